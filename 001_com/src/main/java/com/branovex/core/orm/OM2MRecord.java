/*
 * Handle to one record's many-to-many field: it stores the owning model, the column and the record
 * id, and delegates each query to the model's selectManyToManyRecords.
 */
package com.branovex.core.orm;

import com.branovex.core.orm.fields.OColumn;

import java.util.ArrayList;
import java.util.List;

public class OM2MRecord {
    public static final String TAG = "OM2MRecord";
    private OModel mDatabase;
    private OColumn mCol;
    private int mId;

    public OM2MRecord(OModel model, OColumn col, int id) {
        mDatabase = model;
        mCol = col;
        mId = id;
    }

    /**
     * The null projection is passed through to the model unchanged, and the caller's flag chooses
     * which set of related rows comes back.
     */
    public List<ODataRow> browseEach(boolean model_records) {
        List<ODataRow> records = mDatabase
                .selectManyToManyRecords(null, mCol.getName(), mId, model_records);
        return records;
    }

    /**
     * Asks for only the "_id" column with the flag set to false, then collects those ids in row
     * order; no related rows gives an empty list.
     */
    public List<Integer> getRelIds() {
        List<Integer> ids = new ArrayList<>();
        List<ODataRow> records = mDatabase.selectManyToManyRecords(new String[]{"_id"},
                mCol.getName(), mId, false);
        for (ODataRow row : records) {
            ids.add(row.getInt("_id"));
        }
        return ids;
    }
}
