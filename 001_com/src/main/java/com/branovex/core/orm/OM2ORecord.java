package com.branovex.core.orm;

import com.branovex.core.orm.fields.OColumn;

/**
 * The record a many-to-one column points at. It holds that record's local _id (getId) and
 * reads the record with browse.
 */
public class OM2ORecord extends ODataRow {
    private final OModel mRelModel;

    public OM2ORecord(OModel model, String column, Integer id) {
        OColumn col = model.getColumn(column);
        mRelModel = col == null ? null : model.createInstance(col.getType());
        put("_id", id == null ? 0 : id);
        setModel(mRelModel);
    }

    /** The linked record, or null when there is none; inactive records only when asked. */
    public ODataRow browse(boolean withInactive) {
        if (mRelModel == null || getId() <= 0) return null;
        ODataRow row = mRelModel.browse(getId());
        if (row != null && !withInactive && "false".equals(row.getString("_is_active"))) {
            return null;
        }
        return row;
    }
}
