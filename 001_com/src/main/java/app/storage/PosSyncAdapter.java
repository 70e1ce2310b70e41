/*
 * Keeps one model's rows in step between the app's local content provider and the POS data
 * provider, in both directions. synchronize runs three passes. First it copies local rows with no
 * POS link (htspos_id=0) into the POS store and writes the new POS key back. Then it copies
 * unlinked POS rows (odoo_id=0) into the local store and writes the new local id back. Last it
 * compares the write timestamps of linked pairs and copies the newer side over the older.
 * pushRelations and pullRelations turn foreign keys from one store's id space into the other's,
 * and they report an abort when a related row is not linked yet, so the caller skips that record
 * until a later run; deleteRecords runs at the end of synchronize, and resynchHashes separately
 * fills empty hash fields in local rows from POS data.
 */
package app.storage;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import androidx.collection.LongSparseArray;

import app.log.AppLog;
import app.log.DeviceHelper;

import com.branovex.core.orm.provider.BaseModelProvider;
import com.branovex.core.utils.ODateUtils;
import com.branovex.core.utils.StringUtils;
import com.branovex.core.utils.logger.OLog;
import com.velralor.pos.POSModel;
import com.velralor.pos.ipc.POSDataProviderTypes;
import com.velralor.pos.rksvhelper.RKSVDepData;
import com.velralor.pos.rksvhelper.Support;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds a resolver and the model mapping for one record key. Local URIs derive from baseUri and
 * POS URIs from posModel.getUri(). Instances keep no mutable state between calls, so each call
 * works only from what the two stores hold at that moment.
 */
public final class PosSyncAdapter {

    public static final String TAG = "OSyncAdapter_" + PosSyncAdapter.class.getSimpleName();
    public final ContentResolver resolver;
    public final POSModel posModel;
    public final String authority;
    public final String recordKey;
    public final Uri baseUri;

    public PosSyncAdapter(Context context, POSModel posModel, String recordKey) {
        resolver = context.getContentResolver();
        this.posModel = posModel;
        // Authority of the local provider; every local applyBatch here uses it, while POS batches
        // name the POS provider authority inline.
        authority = "com.branovex.core.provider.content";
        this.recordKey = recordKey;
        // Local URI for the model's table, scoped by recordKey; most local reads and writes append
        // raw=true to a copy of it.
        baseUri = BaseModelProvider.buildURI(authority, posModel.getOdooModel(), recordKey);
    }

    /**
     * Puts the POS row's relation-index columns into values, converted for the local store,
     * reading from cursor at offsets counted from baseStartIndex. Returns true when a referenced
     * related row has no local counterpart yet; the caller then drops the whole record, and values
     * may be left half filled. Returns false otherwise, including when the model has no relation
     * index entries.
     */
    public final boolean pushRelations(Cursor cursor, ContentValues values, int baseStartIndex) {
        boolean abort = false;

        // Entries whose column has a fallbackValue are handled as foreign keys; the rest are
        // copied as plain values further down.
        ArrayList<IndexedColumn> indexMap = posModel.getPOSRelationIndex();
        if (indexMap.size() > 0) {
            for (IndexedColumn key : indexMap) {
                ColumnDef column = key.column;
                if (column.fallbackValue != null) {
                    // baseStartIndex is where the relation columns begin in the projection. With
                    // baseStartIndex 7 and key.index 2, the POS foreign key is read at 9, and the
                    // related row's sync id two columns further on, at 11.
                    int xPath = baseStartIndex + key.index;
                    long posTableId = cursor.getLong(xPath);
                    // A POS foreign key of 0 means no relation; the else branch stores 0 without
                    // any lookup.
                    if (posTableId != 0) {
                        long relCloudAdapterId = cursor.getLong(xPath + 2);
                        String colXPOS = column.alias;

                        //DEBUG 61dea7
                        if ("htspos_product_group_id".equals(colXPOS) || "htspos_issue_place_id".equals(colXPOS) || "htspos_issue_place_sec_id".equals(colXPOS)) {
                            // Diagnostic logging for three named columns only. Any exception from
                            // the read at xPath + 3 is swallowed and leaves 0, so logging cannot
                            // abort the record.
                            long relPosId = 0;
                            try {
                                relPosId = cursor.getLong(xPath + 3); // joined name/id col якщо є
                            } catch (Exception ignored) {}
                            DeviceHelper.logError(TAG, "DBG-61dea7 PUSH-FK posTable=" + posModel.getPOSTable()
                                    + " odooCol=" + colXPOS
                                    + " relTable=" + (String) column.fallbackValue.store
                                    + " pk_id(pk_auto_increment)=" + posTableId
                                    + " sync_id(odoo_id)=" + relCloudAdapterId
                                    + " joined_id=" + relPosId);
                        }
                        //DEBUG 61dea7

                        if (relCloudAdapterId == 0) {
                            // The joined sync id is 0, so the related local row is looked up
                            // directly by its htspos_id, the column that holds the POS key of the
                            // related row.
                            final String relPosTable = (String) column.fallbackValue.store;
                            AppLog.logInfo(TAG, "Table: " + relPosTable);
                            // The model name comes from the store name by turning only its first
                            // underscore into a dot, so a_b_c becomes a.b_c.
                            final Uri uriRel = BaseModelProvider
                                    .buildURI(
                                            authority,
                                            relPosTable.replaceFirst("_", "."),
                                            recordKey)
                                    .buildUpon()
                                    .appendQueryParameter("raw", "true")
                                    .build();
                            final String[] projectionRel = new String[]{"_id"};
                            //Where condition
                            String whereStrRel = String.format("" +
                                    "%1$s.htspos_id=%2$s AND " +
                                    "((%1$s._is_active = 'true' OR %1$s._is_active = 'false') AND (%1$s._is_deleted = 'true' OR %1$s._is_deleted = 'false')" +
                                    ")", relPosTable, String.valueOf(posTableId));
                            // The where clause accepts both values of _is_active and of
                            // _is_deleted, so the related row is matched whatever its active or
                            // deleted state. posTableId is concatenated into the clause as a
                            // number.
                            Cursor relCur = resolver.query(uriRel, projectionRel, whereStrRel, null, null);
                            // Only the first matching row counts; no row, or an _id of 0 or less,
                            // sets abort.
                            if (relCur.moveToFirst()) {
                                relCloudAdapterId = relCur.getLong(0);
                                if (relCloudAdapterId > 0) {
                                    abort = false;
                                    AppLog.logInfo(TAG, "Abort workaround, snyc_id: " + relCloudAdapterId);
                                    values.put(colXPOS, relCloudAdapterId);
                                } else {
                                    abort = true;
                                }
                            } else {
                                abort = true;
                            }
                            relCur.close();
                            // An abort returns at once and skips the remaining columns. On
                            // success, continue skips the put below, since the resolved id is
                            // already stored under the same alias.
                            if (abort) {
                                return true;
                            }
                            continue;
                        }
                        values.put(colXPOS, relCloudAdapterId);
                    } else {
                        // A relation that is defined but unset on the POS row is stored as 0 on
                        // the local side.
                        values.put(column.alias, 0);
                    }
                } else {
                    // Plain columns are copied only when the cursor projects them by that name; an
                    // absent column is left out of values without error.
                    int colIdx = cursor.getColumnIndex(column.name);
                    if (colIdx != -1) {
                        posModel.convertPOSToOdooTypes(values, column.alias, cursor, colIdx, column.type, column.fallbackType);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Does for the local-to-POS direction what pushRelations does the other way: it turns the
     * local row's relation columns into POS ids inside values. Returns true when a related local
     * row has no POS link yet, so the caller skips the record; otherwise returns false. Entries
     * whose column has a value are handled as foreign keys.
     */
    public final boolean pullRelations(Cursor cursor, ContentValues values, int baseStartIndex) {
        ArrayList<IndexedColumn> indexMap = posModel.getOdooRelationIndex();

        if (indexMap.size() > 0) {
            for (IndexedColumn key : indexMap) {
                ColumnDef column = key.column;
                if (column.value != null) {
                    int xPath = baseStartIndex + key.index;
                    // The local foreign key; the POS table stores this number in its odoo_id
                    // column. 0 means no relation and is written as 0 in the else branch.
                    long htspos_id = cursor.getLong(xPath);
                    if (htspos_id != 0) {
                        String posTable = (String) column.value.store;
                        // Sync id of the related local row, read two columns after the foreign
                        // key. 0 means the related row has not been copied to POS, so the
                        // reference cannot be translated and the record is skipped.
                        long relPosTableID = cursor.getLong(xPath + 2);
                        if (relPosTableID == 0) {
                            // Abort
                            AppLog.logInfo(TAG, "Table: " + posTable);
                            return true;
                        } else {
                            // The POS table is addressed by its store name under the POS content
                            // base; the query maps the local key back to the POS _id.
                            Uri uriRel = Uri.parse(POSDataProviderTypes.CONTENT_BASIC + "/" + posTable);
                            String[] projectionRel = new String[]{"_id"};
                            String whereStrRel = "odoo_id=?";
                            String[] wherePPPRel = new String[]{String.valueOf(htspos_id)};
                            Cursor relCur = resolver.query(uriRel, projectionRel, whereStrRel, wherePPPRel, null);

                            // If no POS row matches, column.name is not put into values and the
                            // record still proceeds; a null _id is stored as null.
                            if (relCur.moveToNext()) {
                                Long resolvedPosRelId = relCur.isNull(0) ? null : relCur.getLong(0);
                                values.put(column.name, resolvedPosRelId);

                                //DEBUG 61dea7
                                String colName = column.name;
                                // Diagnostic logging for three named columns; it does not change
                                // values.
                                if ("_p_produktgruppe_id".equals(colName) || "_p_erzeugerstandort_id".equals(colName) || "_p_erzeugerstandort_sec_id".equals(colName)) {
                                    DeviceHelper.logError(TAG, "DBG-61dea7 PULL-FK odooTable="
                                            + posModel.getOdooTable()
                                            + " posCol=" + colName
                                            + " relTable=" + posTable
                                            + " pk_id(cloudAdapter_id)=" + htspos_id
                                            + " sync_id(htspos_id)=" + relPosTableID
                                            + " resolvedPOS_id=" + resolvedPosRelId);
                                }
                                //DEBUG 61dea7
                            }
                            relCur.close();
                        }
                    } else {
                        values.put(column.name, 0);
                    }
                } else {
                    // Plain columns go through the same converter as in pushRelations, keyed by
                    // alias and copied only when the cursor projects them.
                    int colIdx = cursor.getColumnIndex(column.name);
                    if (colIdx != -1) {
                        posModel.convertPOSToOdooTypes(values, column.alias, cursor, colIdx, column.type, column.fallbackType);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Removes links whose counterpart is gone, and only when the model allows deletes on both
     * sides. It gathers the POS keys that local rows reference and the primary keys of linked POS
     * rows; a key missing from the other set counts as deleted there. Returns true only when both
     * the local delete batch and its POS reset batch ran. POS deletes alone return false, and any
     * provider exception is logged and returns false.
     */
    public final boolean deleteRecords() {
        if (posModel.allowDeleteRecordOnLocal() && posModel.allowDeleteRecordOnPOS()) {
            DeviceHelper.logError(TAG, "Check for deletes in POS DB and local DB...");
            // Values are stored as false and lookups pass true as the default, so a true result
            // means the key is absent. Example: local keys {5, 7} and POS keys {5, 9} delete local
            // row 7 and POS row 9.
            LongSparseArray<Boolean> localRecord = new LongSparseArray<>();
            LongSparseArray<Boolean> posRecord = new LongSparseArray<>();

            // Collect current IDs from Odoo
            Uri uri = baseUri.buildUpon().appendQueryParameter("raw", "true").build();
            String[] projection = new String[]{"htspos_id"};
            // The model filter is appended directly after the condition, so a non-empty filter has
            // to begin with its own connector.
            String where = "htspos_id>0" + posModel.getOdooFilter();

            Cursor cur = resolver.query(uri, projection, where, null, null);
            if (cur.moveToFirst()) {
                int idxidxPath = cur.getColumnIndex("htspos_id");
                do {
                    localRecord.put(cur.getLong(idxidxPath), false);
                } while (cur.moveToNext());
            }
            cur.close();

            // Collect current IDs from POS
            Uri posUri = posModel.getUri();
            // On the POS side, only primary keys of rows already linked (odoo_id>0) are collected,
            // under the model's POS filter.
            projection = new String[]{"pk_auto_increment"};
            where = "odoo_id>0" + posModel.getPOSFilter();
            cur = resolver.query(posUri, projection, where, null, null);
            if (cur.moveToFirst()) {
                int idxidxPath = cur.getColumnIndex("pk_auto_increment");
                do {
                    posRecord.put(cur.getLong(idxidxPath), false);
                } while (cur.moveToNext());
            }
            cur.close();

            //Delete local records
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ArrayList<ContentProviderOperation> opsDatPos = new ArrayList<>();
            for (int itr = 0; itr < localRecord.size(); itr++) {
                long idKey = localRecord.keyAt(itr);
                // The local row points at a POS key that no linked POS row has, so the local row
                // is removed and that POS key's odoo_id is cleared below.
                if (posRecord.get(idKey, true) && posModel.allowDeleteRecordOnLocal()) {
                    // A permanent delete first looks up the local _id and deletes it by id with
                    // permDel=true. The soft path instead sets _is_active to false on every local
                    // row with that htspos_id.
                    if (posModel.allowPermDeleteRecordOnLocal()) {
                        // PERM delete on local DB
                        Uri uriDelLocal = baseUri.buildUpon().appendQueryParameter("raw", "true").build();
                        String[] projectionDelLocal = new String[]{"_id"};
                        String whereDelLocal = "htspos_id=" + String.valueOf(idKey);

                        Cursor curDelLocal = resolver.query(uriDelLocal, projectionDelLocal, whereDelLocal, null, null);
                        ContentProviderOperation.Builder bEntityOpDelLocal = null;
                        if (curDelLocal.moveToFirst()) {
                            long id = curDelLocal.getLong(0);

                            Uri uriBaseNPerm = baseUri.buildUpon().appendQueryParameter("permDel", "true").build();
                            Uri permDelUri = Uri.withAppendedPath(uriBaseNPerm, id + "");
                            bEntityOpDelLocal = ContentProviderOperation.newDelete(permDelUri);

                        }
                        ops.add(bEntityOpDelLocal.build());
                        curDelLocal.close();
                    } else {
                        // SOFT delete on local DB
                        ContentValues valuesUpdateDelLocal = new ContentValues();
                        valuesUpdateDelLocal.put("_is_active", "false");
                        ContentProviderOperation.Builder b2 = ContentProviderOperation.newUpdate(
                                baseUri.buildUpon()
                                        .appendQueryParameter("raw", "true")
                                        .build());
                        b2.withValues(valuesUpdateDelLocal);
                        b2.withSelection(
                                "htspos_id=?",
                                new String[]{String.valueOf(idKey)});


                        ops.add(b2.build());
                    }

                    //Reset odoo_id of the POS record
                    Uri.Builder build = posModel.getUri().buildUpon();
                    build.appendPath("PK");
                    build.appendPath(String.valueOf(idKey));

                    ContentValues valuesReset = new ContentValues();
                    valuesReset.put("odoo_id", 0);
                    ContentProviderOperation.Builder bReset = ContentProviderOperation.newUpdate(build.build());
                    bReset.withValues(valuesReset);
                    opsDatPos.add(bReset.build());
                }
            }

            // Delete pos records
            ArrayList<ContentProviderOperation> opsPos = new ArrayList<>();
            ArrayList<ContentProviderOperation> opsLocalPos = new ArrayList<>();
            for (int itr = 0; itr < posRecord.size(); itr++) {
                long idKey = posRecord.keyAt(itr);
                // No local row points at this POS row, so the POS row is deleted and htspos_id is
                // set to 0 on any local row that still holds the key.
                if (localRecord.get(idKey, true) && posModel.allowDeleteRecordOnPOS()) {
                    //Delete
                    Uri.Builder build = posModel.getUri().buildUpon();
                    build.appendPath("PK");
                    build.appendPath(String.valueOf(idKey));

                    ContentProviderOperation.Builder b2 = ContentProviderOperation.newDelete(build.build());
                    opsPos.add(b2.build());

                    ContentValues valuesReset = new ContentValues();
                    valuesReset.put("htspos_id", 0);
                    // Only this reset adds raw_update=true; the other local writes here use raw
                    // alone.
                    ContentProviderOperation.Builder bReset = ContentProviderOperation.newUpdate(
                            baseUri.buildUpon()
                                    .appendQueryParameter("raw", "true")
                                    .appendQueryParameter("raw_update", "true")
                                    .build());
                    bReset.withValues(valuesReset);
                    bReset.withSelection(
                            "htspos_id=?",
                            new String[]{String.valueOf(idKey)});

                    opsLocalPos.add(bReset.build());
                }
            }

            // POS deletes run first, and their local resets follow only when the result count
            // matches. Then local deletes run with their POS resets. Each pair of lists is built
            // one entry for one, so the counts match when a batch returns one result per
            // operation.
            try {
                if (opsPos.size() > 0) {
                    ContentProviderResult[] results = resolver.applyBatch("com.velralor.pos.ipc.POSDataProvider", opsPos);
                    if (results.length == opsLocalPos.size()) {
                        resolver.applyBatch(authority, opsLocalPos);
                    }
                }
                boolean deleted = false;
                if (ops.size() > 0) {
                    ContentProviderResult[] results = resolver.applyBatch(authority, ops);
                    if (results.length == opsDatPos.size()) {
                        resolver.applyBatch("com.velralor.pos.ipc.POSDataProvider", opsDatPos);
                        deleted = true;
                    }
                }
                // opsLocalPos has one entry per POS delete and opsDatPos one per local delete, so
                // these counts are the deletions queued on each side, whichever batches actually
                // ran.
                DeviceHelper.logError(TAG, "Deleting on POS DB, count: " + opsLocalPos.size() + ", Deleting on local DB, count: " + opsDatPos.size());
                return deleted;
            } catch (Exception ignored) {
                OLog.log("ERROR Provider Delete Records");
            }
        }
        return false;
    }

    /**
     * When local updates are allowed, fills local rows whose hash or time field is empty from the
     * matching POS row. All updates go into one batch applied at the end. A failure reading or
     * decoding one POS row is logged and skips only that row, while the final applyBatch can throw
     * the declared exceptions to the caller.
     */
    public final void resynchHashes() throws OperationApplicationException, RemoteException {
        AppLog.logInfo(TAG, "doRKSVSynch, Model class: " + posModel.getClass().getName());
        if (posModel.allowUpdateRecordOnLocal()) {
            ColumnDef hashCol = null;
            ColumnDef timeCol = null;
            Uri.Builder build = baseUri.buildUpon().appendQueryParameter("raw", "true");
            // Columns are matched by alias. If several columns carry an accepted time alias, the
            // last one wins; both columns must be found, or nothing is done.
            for (ColumnDef column : posModel.getColumns()) {
                if (column.alias.equals("hash")) {
                    hashCol = posModel.getColumn(column.name);
                }
                if (column.alias.equals("stand_time") || column.alias.equals("hash_time")) {
                    timeCol = posModel.getColumn(column.name);
                }
            }

            if (hashCol != null && timeCol != null) {
                // One UTC timestamp is taken before the loop and written to every updated row as
                // ob_write_date. synchronize compares that field with the POS odoo_modified_date
                // to choose which way to copy a linked pair.
                String uDate = ODateUtils.getUTCDate();
                // Selects rows where either field is NULL or has zero length, with each column
                // qualified by the table name.
                String whereStr = "((" + posModel.getOdooTable() + "." + hashCol.alias + " IS NULL OR LENGTH(" + posModel.getOdooTable() + "." + hashCol.alias + ")=0) OR (" + posModel.getOdooTable() + "." + timeCol.alias + " IS NULL OR LENGTH(" + posModel.getOdooTable() + "." + timeCol.alias + ")=0))";
                AppLog.logInfo(TAG, "whereStr: " + whereStr);
                Uri uri = build.build();
                String[] projection = new String[]{"htspos_id"};
                Cursor cur = resolver.query(uri, projection, whereStr, null, null);
                if (cur.moveToFirst()) {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                    do {
                        long syncId = 0;
                        Cursor curPos = null;
                        try {
                            syncId = cur.getLong(0);


                            Uri uriPos = posModel.getUri();
                            projection = new String[]{hashCol.name, timeCol.name};
                            // The local htspos_id is the POS primary key, so it selects the single
                            // matching POS row.
                            String whereStrPos = posModel.getPOSTable() + ".pk_auto_increment=" + String.valueOf(syncId);
                            curPos = resolver.query(uriPos, projection, whereStrPos, null, null);
                            if (curPos.moveToFirst()) {
                                byte[] hash = curPos.getBlob(0);
                                String hashTime = curPos.getString(1);
                                // Only a row with a hash blob and a non-empty time is written. The
                                // blob is deserialized, and its signed compact representation is
                                // stored as text in the hash alias column.
                                if (hash != null && hashTime.length() > 0) {
                                    RKSVDepData rsvkDeps = (RKSVDepData) Support.deserializearray(hash);
                                    ContentValues values = new ContentValues();
                                    values.put("ob_write_date", uDate);
                                    values.put("_is_active", "true");
                                    values.put(hashCol.alias, rsvkDeps.mSignedJWSCompactRep);
                                    values.put(timeCol.alias, hashTime);
                                    ContentProviderOperation.Builder b2 = ContentProviderOperation.newUpdate(
                                            baseUri.buildUpon()
                                                    .appendQueryParameter("raw", "true")
                                                    .build());
                                    b2.withValues(values);
                                    b2.withSelection(
                                            "htspos_id=?",
                                            new String[]{String.valueOf(syncId)});

                                    ops.add(b2.build());
                                } else {
                                    AppLog.logWarning(TAG, "ERROR resynch hash: " + hash + ", hashTime: " + hashTime);
                                }
                            }
                            curPos.close();
                        } catch (Exception e) {
                            if (curPos != null && !curPos.isClosed()) curPos.close();
                            AppLog.logWarning(TAG, "ERROR resynch syncID: " + syncId);
                            AppLog.logError(null, e);
                        }

                    } while (cur.moveToNext());

                    if (ops.size() > 0) {
                        resolver.applyBatch(authority, ops);
                    }

                    AppLog.logInfo(TAG, "resynch with timestamp: " + uDate + ", sync count: " + ops.size());
                }
                cur.close();
            }
        }
    }

    /**
     * Runs the insert pass in each direction the model permits, then the timestamp-based update
     * pass, then deleteRecords. When anyAborts is not null, it is set to true whenever a record is
     * skipped because a relation could not be resolved; this method only sets it and does not
     * reset it. Returns true when the latest insert page to reach write-back wrote links, when any
     * local row was updated, or when deleteRecords returned true.
     */
    public final boolean synchronize(Flag anyAborts) {
        AppLog.logInfo(TAG, "doSynchronization, Model class: " + posModel.getClass().getName());
        boolean anyUpdates = false;

        // Local-to-POS insert pass; it is gated separately from the reverse pass, so a model may
        // allow either direction alone.
        if (posModel.allowCreateRecordOnPOS()) {
            /**
             * Push records to POS part
             */
            DeviceHelper.logError(TAG, "Adding new Records from local DB to POS DB...");
            // The offset counts skipped rows only. Inserted rows get a non-zero htspos_id before
            // the next query and drop out of the htspos_id=0 filter, while aborted rows stay and
            // must be stepped over. With 3 aborts in a page of 80, the next page starts at offset
            // 3.
            int itOffset = 0;

            while (true) {
                //query local DB for new records
                String[] baseColums = posModel.getOdooColumnsName();
                // Relation columns start after the two leading columns and the base columns. With
                // 10 base columns they begin at index 12, the baseStartIndex passed to the
                // converter and to pullRelations.
                int idxPath = baseColums.length + 2;
                String[] baseCols = new String[]{
                        posModel.getOdooTable() + "._id",
                        posModel.getOdooTable() + ".ob_write_date"};

                String[] relCols = posModel.getOdooRelationColumnsName();
                String[] projection = StringUtils.ConcatStrings(
                        baseCols,
                        baseColums,
                        relCols);

                int size = projection.length;
                // Maps each projected name to its position, so the _id and write-date indexes are
                // found by name rather than assumed.
                Map<String, Integer> indexMap = new HashMap<>(size, 1);

                for (int i = 0; i < size; i++) {
                    indexMap.put(projection[i], i);
                }

                String[] relFields = posModel.getOdooRelationJoins();
                // A page holds at most 80 rows; a page that returns fewer rows ends the loop.
                int limit = 80;
                Uri.Builder build = baseUri.buildUpon().appendQueryParameter("raw", "true")
                        .appendQueryParameter("limit", String.valueOf(limit))
                        .appendQueryParameter("offset", String.valueOf(itOffset));
                for (String entry : relFields) {
                    build.appendQueryParameter("join", entry);
                }
                Uri uri = build.build();

                // Only local rows with no POS link are fetched; the model filter is appended
                // directly after the condition.
                String where = String.format("%s.htspos_id=0%s", posModel.getOdooTable(), posModel.getOdooFilter());
                Cursor cur = resolver.query(uri, projection, where, null, null);
                boolean hasRec = cur.moveToFirst();
                int recCount = cur.getCount();
                if (hasRec) {
                    ArrayList<ContentProviderOperation> PenOps = new ArrayList<>();
                    LinkedHashMap<Long, String> map = new LinkedHashMap<>();

                    Integer n_ID = indexMap.get(posModel.getOdooTable() + "._id");
                    int idx_ID = n_ID != null ? n_ID : -1;
                    Integer n_WD = indexMap.get(posModel.getOdooTable() + ".ob_write_date");
                    int idx_WD = n_WD != null ? n_WD : -1;

                    while (true) {
                        long idx = cur.getLong(idx_ID);
                        int baseStartIndex = idxPath;
                        // The local id and write date go in as odoo_id and odoo_modified_date, so
                        // the new POS row carries the link and the same timestamp as its source.
                        ContentValues values = posModel.convertOdooToPOS(cur, baseStartIndex);
                        String writeDate = cur.getString(idx_WD);
                        values.put("odoo_modified_date", writeDate);
                        values.put("odoo_id", idx);

                        boolean abort = pullRelations(cur, values, baseStartIndex);
                        if (!abort) {
                            ContentProviderOperation.Builder builderEntryOp = ContentProviderOperation.newInsert(posModel.getUri());
                            builderEntryOp.withValues(values);
                            PenOps.add(builderEntryOp.build());
                            // The LinkedHashMap keeps insertion order, which matches PenOps,
                            // because results are paired with the map entries by position.
                            map.put(idx, writeDate);
                        } else {
                            // skip and on next synch
                            String logS = "Abort Line, odoo_id: " + idx;
                            DeviceHelper.logError(TAG, logS);
                            itOffset++;
                            if (anyAborts != null) anyAborts.value = true;
                        }

                        if (!cur.moveToNext()) {
                            break;
                        }
                    }

                    if (PenOps.size() > 0) {
                        try {
                            // New POS rows are inserted in one batch, and each result URI ends
                            // with the new POS primary key.
                            ContentProviderResult[] results = resolver.applyBatch("com.velralor.pos.ipc.POSDataProvider", PenOps);
                            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                            int itx = 0, itx2 = 0;
                            // If the result count differs from the number of entries, no link is
                            // written back and ops stays empty, so the error branch below logs it.
                            if (results.length == map.size()) {
                                for (Map.Entry<Long, String> entry : map.entrySet()) {
                                    long idkey = entry.getKey();
                                    String writeDate = entry.getValue();

                                    //Write back the new POS PK and the sync timestamp to local DB
                                    long id = Long.valueOf(results[itx++].uri.getLastPathSegment());
                                    if (id > 0) {
                                        //write back POS PK id
                                        ContentValues valuesDetail = new ContentValues();
                                        // Setting the POS id and both local write dates to the
                                        // copied timestamp leaves the pair with equal dates, so
                                        // the update pass does not copy it again.
                                        valuesDetail.put("htspos_id", id);
                                        valuesDetail.put("ob_write_date", writeDate);
                                        valuesDetail.put("_write_date", writeDate);
                                        valuesDetail.put("_is_dirty", "false");
                                        // The local row is addressed by its _id appended to
                                        // baseUri.
                                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                                                Uri.withAppendedPath(baseUri,
                                                        idkey + "")
                                                        .buildUpon()
                                                        .appendQueryParameter("raw", "true")
                                                        .build());
                                        builder.withValues(valuesDetail);
                                        ops.add(builder.build());
                                        itx2++;
                                    } else {
                                        String[] sParam = new String[1];
                                        sParam[0] = "ERROR Insert Record on POS, ID:" + idkey;
                                        OLog.log(sParam);
                                    }
                                }
                            } else {
                                OLog.log("ERROR Insert Record on POS, result have differnt size");
                            }

                            //Update local DB with new PK from POS DB and the sync timestamp
                            if (ops.size() > 0) {
                                ContentProviderResult[] resultOps = null;
                                int BackOff = 0;
                                // The write-back is tried up to 20 times with 200 ms pauses, about
                                // 4 seconds at most; resultOps stays null if every try fails.
                                while (BackOff < 20) {
                                    try {
                                        resultOps = resolver.applyBatch(authority, ops);
                                        break;
                                    } catch (Exception e) {
                                        String[] sParam = new String[1];
                                        sParam[0] = "Update on local error => retry, cnt: " + BackOff;
                                        OLog.log(sParam);
                                    }
                                    BackOff++;

                                    try {
                                        Thread.sleep(200);
                                    } catch (Exception ignored) {
                                    }
                                }
                                DeviceHelper.logError(TAG, "Insert on POS DB, count: " + itx2);
                                DeviceHelper.logError(TAG, "Update on local DB, count: " + (resultOps != null ? resultOps.length : "NULL"));
                                DeviceHelper.logError(TAG, "Insert Relation on POS DB, count: " + 0);
                                // This assigns rather than combines, so a later page or the
                                // POS-to-local pass replaces this value.
                                anyUpdates = itx2 > 0;
                                // Without the write-back the inserted rows keep htspos_id=0 and
                                // would be fetched and inserted again, so paging stops by forcing
                                // recCount below the limit.
                                if (resultOps == null) recCount = 0;
                            } else {
                                DeviceHelper.logError(TAG, "Insert on POS DB, ERROR");
                            }
                        } catch (Exception ignored) {
                            OLog.log("ERROR Provider Insert Record on POS");
                            // A failure of the insert batch or of the pairing step also ends
                            // paging for this pass.
                            recCount = 0;
                        }


                    }
                }
                cur.close();
                if (recCount < limit) {
                    break;
                }
            }
        }

        // POS-to-local insert pass, gated by its own model flag.
        if (posModel.allowCreateRecordOnLocal()) {
            /**
             * Push remaining records to Local part
             */
            DeviceHelper.logError(TAG, "Adding new Records from POS DB to local DB...");

            // The same offset rule as the first pass applies: inserted POS rows get a non-zero
            // odoo_id and leave the odoo_id=0 filter, so the offset only steps over aborted rows.
            int itOffset = 0;

            while (true) {
                // Logs a marker line for each page when the POS table is named produkte; it
                // changes no data.
                if (posModel.getPOSTable().equals("produkte"))
                    DeviceHelper.logError(TAG, "#####");

                String[] posColums = posModel.getPOSColumnsName();
                // Relation columns start after the two leading columns and the POS columns, less
                // the model's start-index correction. With 10 POS columns and a correction of 1,
                // that index is 11.
                int idxPath = posColums.length + 2 - posModel.getStartIdxCorrection();

                String[] projection = StringUtils.ConcatStrings(
                        new String[]{
                                posModel.getPOSTable() + ".pk_auto_increment",
                                posModel.getPOSTable() + ".odoo_modified_date"},
                        posColums,
                        posModel.getPOSRelationColumnsName());

                int size = projection.length;
                Map<String, Integer> indexMap = new HashMap<>(size, 1);

                for (int i = 0; i < size; i++) {
                    indexMap.put(projection[i], i);
                }

                int limit = 80;
                Uri uri = posModel.getUri().buildUpon()
                        .appendQueryParameter("limit", String.valueOf(limit))
                        .appendQueryParameter("offset", String.valueOf(itOffset))
                        .build();

                String where = String.format("%s.odoo_id=0%s", posModel.getPOSTable(), posModel.getPOSFilter());
                Cursor curPos = resolver.query(uri, projection, where, null, null);
                boolean hasRec = curPos.moveToFirst();
                int recCount = curPos.getCount();
                if (hasRec) {

                    ArrayList<ContentProviderOperation> PenOps = new ArrayList<>();
                    ArrayList<Long> sortIx = new ArrayList<>();

                    Integer n_WD = indexMap.get(posModel.getPOSTable() + ".odoo_modified_date");
                    int idx_WD = n_WD != null ? n_WD : -1;
                    Integer n_ID = indexMap.get(posModel.getPOSTable() + ".pk_auto_increment");
                    int idx_ID = n_ID != null ? n_ID : -1;


                    while (true) {
                        final long idx = curPos.getLong(idx_ID);
                        int baseStartIndex = idxPath;
                        ContentValues values = posModel.convertPOSToOdoo(curPos, baseStartIndex);
                        // odoo_modified_date is removed from the converted values. The POS write
                        // date goes in as ob_write_date instead, and the POS primary key as
                        // htspos_id.
                        values.remove("odoo_modified_date");

                        final String writeDate = curPos.getString(idx_WD);
                        values.put("ob_write_date", writeDate);
                        values.put("htspos_id", idx);

                        boolean abort = pushRelations(curPos, values, baseStartIndex);

                        if (!abort) {
                            ContentProviderOperation.Builder builderEntryOp = ContentProviderOperation.newInsert(baseUri
                                    .buildUpon()
                                    .appendQueryParameter("raw", "true")
                                    .build());
                            builderEntryOp.withValues(values);
                            PenOps.add(builderEntryOp.build());
                            // sortIx records the POS keys in the same order as PenOps, so results
                            // can be paired with them by position.
                            sortIx.add(idx);
                        } else {
                            // skip and on next synch
                            String logS = "Abort Line, htspos_id: " + idx;
                            DeviceHelper.logError(TAG, logS);
                            itOffset++;
                            if (anyAborts != null) anyAborts.value = true;
                        }

                        if (!curPos.moveToNext()) {
                            break;
                        }
                    }

                    if (PenOps.size() > 0) {
                        try {
                            // Local inserts go to the local authority. Each result URI ends with
                            // the new local id, which becomes the POS row's odoo_id.
                            ContentProviderResult[] results = resolver.applyBatch(authority, PenOps);
                            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                            int ipx = 0, ipx2 = 0;
                            if (results.length == sortIx.size()) {
                                for (final Long entry : sortIx) {
                                    final Long idkey = entry;

                                    //Write back the new PK in local DB
                                    long id = Long.valueOf(results[ipx++].uri.getLastPathSegment());

                                    if (id > 0) {
                                        //write back new local PK id
                                        ContentValues valuesDetail = new ContentValues();
                                        valuesDetail.put("odoo_id", id);
                                        valuesDetail.put("odoo_modified_date", "remove_odoo_modified_date");
                                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                                                posModel.getUri().buildUpon()
                                                        .appendPath("PK")
                                                        .appendPath(String.valueOf(idkey))
                                                        .build());
                                        builder.withValues(valuesDetail);
                                        ops.add(builder.build());
                                        ipx2++;
                                    } else {
                                        String[] sParam = new String[1];
                                        sParam[0] = "ERROR Insert Record on local DB, ID:" + idkey;
                                        OLog.log(sParam);
                                    }
                                }
                            } else {
                                OLog.log("ERROR Insert Record on Local DB, result have differnt size");
                            }

                            //Update POS DB with new PK from local part
                            if (ops.size() > 0) {
                                ContentProviderResult[] resultsPOS = null;
                                int BackOff = 0;
                                // The same 20-try, 200 ms retry loop as in the first pass, here
                                // against the POS provider.
                                while (BackOff < 20) {
                                    try {
                                        resultsPOS = resolver.applyBatch("com.velralor.pos.ipc.POSDataProvider", ops);
                                        break;
                                    } catch (Exception e) {
                                        String[] sParam = new String[1];
                                        sParam[0] = "Update on POS error => retry, cnt: " + BackOff;
                                        OLog.log(sParam);
                                    }
                                    BackOff++;

                                    try {
                                        Thread.sleep(200);
                                    } catch (Exception ignored) {
                                    }
                                }
                                DeviceHelper.logError(TAG, "Insert on local DB, count: " + ipx2);
                                DeviceHelper.logError(TAG, "Update on POS DB, count: " + (resultsPOS != null ? resultsPOS.length : "NULL"));
                                DeviceHelper.logError(TAG, "Insert Relation on local DB, count: " + 0);
                                DeviceHelper.logError(TAG, "LocalOperations.size(): " + PenOps.size() + ", results.length: " + results.length + ", resultsPOS.length: " + (resultsPOS != null ? resultsPOS.length : "NULL"));
                                anyUpdates = ipx2 > 0;
                                // As in the first pass, a failed write-back stops paging, so the
                                // same POS rows are not fetched and inserted locally a second
                                // time.
                                if (resultsPOS == null) recCount = 0;
                            } else {
                                DeviceHelper.logError(TAG, "Insert on local DB, ERROR");
                            }
                        } catch (Exception ignored) {
                            OLog.log("ERROR Provider Insert Record on POS");
                            recCount = 0;
                        }
                    }
                }
                curPos.close();
                if (recCount < limit) {
                    break;
                }
            }
        }

        /**
         * Check sync-timestamp mismatches, update outdated records and push
         * changes
         *
         * sync timestamp = timestamp from last write (POS DB = odoo_modified_date
         * local DB = ob_write_date)
         */
        DeviceHelper.logError(TAG, "Check for changes in POS DB and local DB...");
        int updateCount = 0;
        int posUpacount = 0;
        int recCount = 0;

        String[] baseCols = new String[]{posModel.getOdooTable() + ".htspos_id", posModel.getOdooTable() + ".ob_write_date", posModel.getOdooTable() + "._id"};

        Uri.Builder build = baseUri.buildUpon().appendQueryParameter("raw", "true");
        // This URI is built before the joins are appended below, so the listing query has no joins
        // while the per-record reloads do.
        Uri uri = build.build();
        // Linked local rows of either active state are listed, under the model filter.
        String where = String.format("%s.htspos_id>0 AND (_is_active = 'true' OR _is_active = 'false')%s", posModel.getOdooTable(), posModel.getOdooFilter());
        Cursor cur = resolver.query(uri, baseCols, where, null, null);
        LongSparseArray<SizedName> odooSparseArray = new LongSparseArray<>();
        if (cur.moveToFirst()) {
            recCount = cur.getCount();
            // IDs + Dates from local
            do {
                long idkey = cur.getLong(0);
                long size = cur.getLong(2);
                String date = cur.getString(1);

                // SizedName is used as a pair here: sizeBytes holds the local _id and fileName
                // holds ob_write_date, both keyed by htspos_id.
                SizedName val = new SizedName();
                val.sizeBytes = size;
                val.fileName = date;
                odooSparseArray.put(idkey, val);
            } while (cur.moveToNext());
        }
        cur.close();

        String[] posColums = new String[]{
                posModel.getPOSTable() + ".pk_auto_increment",
                posModel.getPOSTable() + ".odoo_modified_date"
        };

        Uri uriPos = posModel.getUri();
        // Unlike the local listing, the POS listing applies no model filter.
        String whereP = String.format("%s.odoo_id>0", posModel.getPOSTable());
        cur = resolver.query(uriPos, posColums, whereP, null, null);
        LongSparseArray<String> posSparseArray = new LongSparseArray<>();
        if (cur.moveToFirst()) {
            // IDs + Dates from pos
            do {
                long IdKey = cur.getLong(0);
                String ModDate = cur.getString(1);
                posSparseArray.put(IdKey, ModDate);
            } while (cur.moveToNext());
        }
        cur.close();

        String[] posCols = posModel.getPOSColumnsName();
        // The projection has two leading columns (odoo_modified_date, pk_auto_increment). As in
        // the insert phase, the model's start-index correction is subtracted here.
        int idxPathPOS = posCols.length + 2 - posModel.getStartIdxCorrection();
        // Used only to reload a single POS row when the POS side is newer; relation columns start
        // at idxPathPOS.
        String[] projection = StringUtils.ConcatStrings(
                new String[]{
                        posModel.getPOSTable() + ".odoo_modified_date",
                        posModel.getPOSTable() + ".pk_auto_increment"},
                posCols,
                posModel.getPOSRelationColumnsName());

        String[] odooColums = posModel.getOdooColumnsName();
        // The local projection has three leading columns, _id, htspos_id and ob_write_date, so
        // relation columns start at the column count plus 3; with 10 columns that is 13.
        int idxPathOdoo = odooColums.length + 3;

        String[] projection2 = StringUtils.ConcatStrings(
                new String[]{
                        posModel.getOdooTable() + "._id",
                        posModel.getOdooTable() + ".htspos_id",
                        posModel.getOdooTable() + ".ob_write_date"},
                odooColums,
                posModel.getOdooRelationColumnsName());

        String[] relFields = posModel.getOdooRelationJoins();

        for (String entry : relFields) {
            build.appendQueryParameter("join", entry);
        }
        uri = build.build();

        // Only pairs present on both sides are compared. A local link whose POS key is missing
        // from the POS listing is left to deleteRecords.
        for (int itr = 0; itr < odooSparseArray.size(); itr++) {
            long idx = odooSparseArray.keyAt(itr);
            SizedName valOdoo = odooSparseArray.get(idx);
            String datePOS = posSparseArray.get(idx);
            if (datePOS != null) {
                // Both timestamps are parsed with the same pattern. Equal times take neither
                // branch, so the pair is left untouched.
                Date dOdoo = ODateUtils.createDateObject(valOdoo.fileName, "yyyy-MM-dd HH:mm:ss", false);
                Date dPOS = ODateUtils.createDateObject(datePOS, "yyyy-MM-dd HH:mm:ss", false);

                if (dOdoo.after(dPOS)) {
                    // Sync Odoo to POS DB
                    if (posModel.allowUpdateRecordOnPOS()) {
                        //Query local RELATION DB
                        where = posModel.getOdooTable() + ".htspos_id=" + String.valueOf(idx) + posModel.getOdooFilter();
                        // Reloads the full local row with relation joins under the model filter;
                        // if no row comes back, nothing is written and no abort is flagged.
                        cur = resolver.query(uri, projection2, where, null, null);
                        if (cur.moveToFirst()) {
                            ContentValues values = posModel.convertOdooToPOS(cur, idxPathOdoo);
                            // The link and the local write date are not copied as data. The local
                            // date is set as odoo_modified_date below, so afterwards both sides
                            // hold the same time.
                            values.remove("htspos_id");
                            values.remove("ob_write_date");

                            boolean abort = pullRelations(cur, values, idxPathOdoo);
                            if (!abort) {
                                values.put("odoo_modified_date", valOdoo.fileName);

                                Uri.Builder build2 = posModel.getUri().buildUpon();
                                build2.appendPath("PK");
                                build2.appendPath(String.valueOf(idx));
                                Uri writUri = build2.build();
                                // Updates the POS row by primary key; the affected-row count is
                                // only logged.
                                posUpacount += resolver.update(writUri, values, null, null);
                            } else {
                                // skip and on next synch
                                AppLog.logInfo(TAG, "skip and on next synch");
                                if (anyAborts != null) anyAborts.value = true;
                            }
                        }
                        cur.close();
                    }
                } else if (dOdoo.before(dPOS)) {
                    // Sync POS to Local DB
                    if (posModel.allowUpdateRecordOnLocal()) {
                        Uri uriLookup = posModel.getUri();
                        String whereStr = posModel.getPOSTable() + ".pk_auto_increment=?";
                        String[] wherePPP = new String[]{String.valueOf(idx)};
                        // Reloads the POS row by primary key with the full projection, bound as a
                        // selection argument.
                        cur = resolver.query(uriLookup, projection, whereStr, wherePPP, null);
                        if (cur.moveToFirst()) {
                            ContentValues values = posModel.convertPOSToOdoo(cur, idxPathPOS);

                            //Replace odoo_modified_date with odoo date: ob_write_date
                            values.remove("pk_auto_increment");
                            values.remove("odoo_modified_date");

                            boolean abort = pushRelations(cur, values, idxPathPOS);

                            if (!abort) {
                                // The local row takes the POS write date, so the pair compares
                                // equal on the next run, and is marked active. It is addressed by
                                // the local _id held in sizeBytes.
                                values.put("ob_write_date", datePOS);
                                values.put("_is_active", "true");
                                String sUriBuilder = valOdoo.sizeBytes + "";
                                Uri locatUri = Uri.withAppendedPath(baseUri, sUriBuilder);
                                Uri.Builder builderlLO = locatUri.buildUpon();
                                builderlLO.appendQueryParameter("raw", "true");
                                updateCount += resolver.update(builderlLO.build(), values, null, null);
                            } else {
                                AppLog.logInfo(TAG, "skip and on next synch");
                                if (anyAborts != null) anyAborts.value = true;
                            }
                        }
                        cur.close();
                    }
                }
            }
        }

        DeviceHelper.logError(TAG, "Update on local DB, count: " + updateCount + ", Update on POS DB, count: " + posUpacount + ", updateCount: " + recCount);

        // Only local updates count toward the result; POS updates are logged but do not set
        // anyUpdates.
        anyUpdates |= updateCount > 0;
        // deleteRecords runs on every call after the update pass, whatever the earlier passes did;
        // it does nothing unless the model allows deletes on both sides.
        anyUpdates |= deleteRecords();

        AppLog.logInfo(TAG, "Model class: " + posModel.getClass().getName() + ", finished, anyAborts: " + (anyAborts != null && anyAborts.value));

        return anyUpdates;
    }


}
