/*
 * Copies rows between a temporary database and the running database in two background passes,
 * chosen by the integer given to doInBackground. Pass 1 refills each temporary table listed in
 * UpdateDbDialog.syncTables from its running counterpart. Pass 2 merges the temporary tables back:
 * it updates changed rows, inserts new ones and records old-to-new _id pairs in each table's
 * cache. It then rewrites foreign keys that point at remapped ids. Those caches are shared static
 * state, cleared at the start of pass 2 and filled table by table in array order, so
 * remapForeignKeys sees only parents handled earlier and remapBacklinks picks up the rest at the
 * end. Progress goes through the progress field to onProgress, and onPostExecute reports the
 * Boolean result to the dialog listener.
 */
package app.dialogs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.display.DisplayHelper;
import app.log.AppLog;
import app.log.DeviceHelper;
import app.storage.CloudSupporter;
import app.task.BackgroundTask;
import app.wrapper.WrapperHolder;
import app.ipc.IpcHub;

import com.velralor.pos.alarmmanager.AlarmOperations;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CPrinterAddress;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guihelper.MultiSelectListPreference;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.UpdateTableData;
import com.velralor.shareddb.databasehelper.SQLArgs;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * doInBackground does the database work; onProgress and onPostExecute update the dialog's progress
 * views and listener.
 */
public final class DbSyncTask extends BackgroundTask {
    /**
     * Its target is cast to DbSyncTask and receives the publishProgress calls from both passes; it
     * is set to null in onPostExecute.
     */
    public WrapperHolder progressCallback;

    /**
     * Provides the activity context used for database singletons, alarms and preferences, plus the
     * progress bar, status text and result listener; cleared in onPostExecute.
     */
    public UpdateDbDialog dialog;

    /**
     * Percentage written by the background passes before each publishProgress; onProgress caps it
     * at 100 before showing it.
     */
    public int progress;

    /**
     * Replaces foreign key values with the ids that were mapped for their parent table.
     */
    public static void remapForeignKeys(SharedSQLiteDatabase sharedDB, Cursor c, ContentValues values, PrinterJobInfo table) {
        // Each link in table.items names a column of this table in data and a parent's temporary
        // table name in mLock, matched against PrinterJobInfo.name.
        if (table.items != null) {
            for (DisplayHelper helper : table.items) {
                int fkIdx = c.getColumnIndex((String) helper.data);
                // A link whose column is missing from the cursor is skipped; the merged-row cursor
                // holds only TableName, _id and the tag columns, so links on other columns do
                // nothing there.
                if (fkIdx == -1) continue;
                long foreignKey = c.getLong(fkIdx);

                // Stays -1 when the parent's cache has no entry for this value, which leaves the
                // column unchanged.
                long newPrimaryTmp = -1;
                // Only the first table whose temporary name matches is consulted, because of the
                // break below. Its cache holds old _id to inserted _id pairs from the current
                // copyTmpToReal run, so a parent processed after this table still has an empty
                // cache at this point.
                for (PrinterJobInfo table2 : UpdateDbDialog.syncTables) {
                    if (!helper.mLock.equals(table2.name)) continue;
                    Hashtable<Long, Long> mapping = table2.cache;
                    Long resolved = mapping.get(foreignKey);
                    AppLog.log("UpdateDBDialog", "newPrimaryTmp: " + resolved);
                    if (resolved != null) newPrimaryTmp = resolved;
                    // With hasSecondDisplay set, an update is issued on the parent's running table
                    // for the row whose _id is the mapped id, or the original value when unmapped,
                    // writing that same _id back; this happens even when values is null.
                    if (helper.hasSecondDisplay) {
                        long replacementId = newPrimaryTmp != -1 ? newPrimaryTmp : foreignKey;
                        ContentValues cv2 = new ContentValues();
                        cv2.put("_id", replacementId);
                        String[] whereArgs2 = new String[]{String.valueOf(replacementId)};
                        sharedDB.update(table2.title, cv2, "_id=?", whereArgs2);
                    }
                    break;
                }

                // Callers pass null values for rows that exist only in the running table, so for
                // those only the hasSecondDisplay update above runs. Example: fk 12 mapped to 57
                // in the parent cache replaces 12 with 57 under the same column.
                if (newPrimaryTmp == -1 || values == null) continue;
                values.remove((String) helper.data);
                values.put((String) helper.data, newPrimaryTmp);
                // Diagnostic output for the product group column only; it does not change values.
                if ("_p_produktgruppe_id".equals(helper.data)) {
                    DeviceHelper.logError("UpdateDBDialog",
                            "DBG-61dea7 FK-FORWARD childTbl=" + table.title
                            + " fkCol=" + helper.data + " origFkVal=" + foreignKey
                            + " newFkVal=" + newPrimaryTmp + " sameValue=" + (foreignKey == newPrimaryTmp));
                }
            }
        }
    }

    /**
     * Returns the local rowid (_id) for the row where idCol = idValue, or -1 if not found.
     */
    public static long queryRowId(SQLiteDatabase db, String tableName, String idCol, long idValue) {
        // tableName and idCol are concatenated into the SQL, so they must be real table and column
        // names; only idValue is bound as an argument.
        Cursor c = db.rawQuery(
                "SELECT _id FROM " + tableName + " WHERE " + idCol + "=?",
                new String[]{String.valueOf(idValue)});
        // When several rows match, the first row returned is used; the cursor is closed on both
        // paths.
        if (c.moveToFirst()) {
            long id = c.getLong(0);
            c.close();
            return id;
        }
        c.close();
        return -1;
    }

    /**
     * Lowers neg_sqlite_sequence to the smallest negative pk_auto_increment found in the sync tables.
     */
    public static void syncNegSequence(SharedSQLiteDatabase sharedDB, Datenbankzugriff db) {
        try {
            // Reads go through the background connection, while the single write below goes
            // through sharedDB.
            SQLiteDatabase runDB = db.getBackgroundDB();
            StringBuilder minPerTable = new StringBuilder();
            // Starts at 0, so when no table holds a negative value the target is 0, and a stored
            // sequence above 0 is lowered to 0.
            long globalMin = 0;
            for (PrinterJobInfo t : UpdateDbDialog.syncTables) {
                String title = t.title;
                // Tables with an empty running-table title are skipped.
                if (title.isEmpty()) continue;
                // A table without a pk_auto_increment column, or any other query error, is ignored
                // so the remaining tables still count.
                try {
                    Cursor c = runDB.rawQuery(
                            "SELECT MIN(pk_auto_increment) FROM " + title + " WHERE pk_auto_increment < 0", null);
                    if (c.moveToNext() && !c.isNull(0)) {
                        long m = c.getLong(0);
                        if (m < globalMin) globalMin = m;
                        minPerTable.append(title).append('=').append(m).append(' ');
                    }
                    c.close();
                } catch (Exception ignored) {
                }
            }
            // Only the first row of neg_sqlite_sequence is read; with no row the current value is
            // taken as 0.
            Cursor seq = runDB.rawQuery("SELECT neg_seq FROM neg_sqlite_sequence", null);
            long currentSeq = 0;
            if (seq.moveToNext()) currentSeq = seq.getLong(0);
            seq.close();
            // Example: stored -5 and table minima -12 and -3 give globalMin -12, so neg_seq
            // becomes -12; a stored -20 is already lower and is kept.
            if (currentSeq > globalMin) {
                ContentValues v = new ContentValues();
                v.put("neg_seq", globalMin);
                // No where clause, so every row of neg_sqlite_sequence receives the new value.
                sharedDB.update("neg_sqlite_sequence", v, null, null);
                DeviceHelper.logError("UpdateDBDialog",
                        "DBG-61dea7 NEGSEQ-SYNC adjusted curSeq=" + currentSeq + " -> " + globalMin
                        + " usedMins=[" + minPerTable.toString().trim() + "]");
            } else {
                DeviceHelper.logError("UpdateDBDialog",
                        "DBG-61dea7 NEGSEQ-SYNC ok curSeq=" + currentSeq + " globalMin=" + globalMin
                        + " usedMins=[" + minPerTable.toString().trim() + "]");
            }
        } catch (Exception e) {
            // Any failure, including a missing sequence table, is only logged, and copyTmpToReal
            // carries on with the merge.
            AppLog.logException("UpdateDBDialog", e);
        }
    }

    /**
     * Finds rows that exist on only one side of tmpDB.name and runDB.title. The comparison uses
     * every column except the tag columns, the column named by code, pk_auto_increment and the
     * create date, modified date and id columns named in the skip test. Rows are grouped by the
     * compared columns, and a group of one is a row with no identical partner; its origin is
     * 'tmpTable' or 'runTable'. Running rows are limited to code values of 2 or more and, when
     * mode is positive, to values other than mode. Both databases must be attached.
     */
    public static Cursor queryUnmatchedRows(SQLiteDatabase db, PrinterJobInfo table) {
        String tmpTable = table.name;
        String runTable = table.title;
        String circularForeignKey = table.code;
        // Only the column names of this cursor are used.
        Cursor tmpCursor = db.query(tmpTable, null, null, null, null, null, null);
        int mode = table.mode;
        String sqlFilter = "";
        ArrayList<String> columns = new ArrayList<>();
        for (String colName : tmpCursor.getColumnNames()) {
            boolean skipColumn = false;
            for (Object tag : table.tags) {
                if (colName.equals(tag)) {
                    skipColumn = true;
                    break;
                }
            }
            if (colName.equals(circularForeignKey)) {
                skipColumn = true;
            }
            if (colName.equals("pk_auto_increment")) {
                skipColumn = true;
            }
            if (colName.equals("odoo_create_date") || colName.equals("odoo_modified_date") || colName.equals("odoo_id")) {
                skipColumn = true;
            }
            if (skipColumn) continue;
            columns.add(colName);
        }
        tmpCursor.close();
        // _id stays among the compared columns, so a row whose _id matches but whose other columns
        // differ appears once from each side; when only tag columns differ, the pair groups
        // together and is left to queryMergedRows.
        String groupBy = MultiSelectListPreference.join(columns, ",", " ");
        // Example: mode 3 on code column s adds " AND s<>3", so running rows already holding 3 are
        // not reported.
        if (mode > 0) {
            sqlFilter = " AND " + circularForeignKey + "<>" + mode;
        }
        // The outer result starts with the grouped TableName and is followed by the inner row,
        // which repeats TableName first; _id therefore sits at index 2. With a null code the
        // filter is the always-true 2>=2.
        String sql = "SELECT MIN(TableName) as TableName, * FROM (SELECT 'tmpTable' as TableName, * FROM tmpDB." + tmpTable
                + " UNION ALL SELECT 'runTable' as TableName, * FROM runDB." + runTable
                + " WHERE " + (circularForeignKey != null ? circularForeignKey + ">=2" : "2>=2") + sqlFilter
                + ") tmp GROUP BY " + groupBy + "HAVING COUNT(*) = 1 ORDER BY _id";
        return db.rawQuery(sql, null);
    }

    /**
     * Finds rows whose _id and tag values together appear on only one side, so a temporary row
     * with changed tag values is returned even though its _id exists in runDB. Result columns are
     * TableName, _id and the tag columns, in that order. With includeRunTable false only temporary
     * rows come back, which copyTmpToReal uses as the rows to update; copyTmpToRealHelper passes
     * true to see old and new values. Running rows are limited to code values of 2 or more.
     */
    public static Cursor queryMergedRows(SQLiteDatabase db, PrinterJobInfo table, boolean includeRunTable) {
        String tmpTable = table.name;
        String runTable = table.title;
        String circularForeignKey = table.code;
        String columnList = MultiSelectListPreference.join(table.tags, ",", " ");
        String sqlFilter1 = "SELECT * FROM (SELECT TableName,_id,"
                + columnList
                + "FROM (SELECT 'tmpTable' as TableName, _id," + columnList + "FROM tmpDB." + tmpTable
                + " UNION ALL SELECT 'runTable' as TableName, _id," + columnList + "FROM runDB." + runTable
                + " WHERE " + (circularForeignKey != null ? circularForeignKey + ">=2" : "2>=2") + ") tmp1 GROUP BY _id,"
                + columnList
                + "HAVING COUNT(*) = 1 ) tmp2 ";
        // Without this filter a changed _id appears twice, once per side with that side's values.
        sqlFilter1 = sqlFilter1 + (includeRunTable ? "" : "WHERE TableName='tmpTable'");
        return db.rawQuery(sqlFilter1, null);
    }

    /**
     * Runs after all tables are merged and rewrites child foreign keys for every old-to-new pair
     * in a parent's cache. A child is any sync table with a link whose mLock names the parent's
     * temporary table; that link's data column is updated from the old id to the new one through
     * sharedDB. Each parent and link pair gets its own command sequence. This reaches child rows
     * that remapForeignKeys never saw, such as unchanged rows or children processed before their
     * parent.
     */
    public final void remapBacklinks(SharedSQLiteDatabase sharedDB) {
        for (PrinterJobInfo t : UpdateDbDialog.syncTables) {
            for (PrinterJobInfo backLinked : UpdateDbDialog.syncTables) {
                DisplayHelper[] links = backLinked.items;
                String children = backLinked.title;
                if (links == null) continue;
                for (DisplayHelper link : links) {
                    String parentName = t.name;
                    String linkedParent = (String) link.mLock;
                    String linkingColumn = (String) link.data;
                    if (!parentName.equals(linkedParent)) continue;
                    Hashtable<Long, Long> tableTmp = t.cache;
                    // Parents with no inserts in this run have nothing to remap.
                    if (tableTmp == null || tableTmp.size() <= 0) continue;
                    boolean sequenceOpen = false;
                    try {
                        AppLog.log("UpdateDBDialog", "startcommandsequence");
                        sharedDB.startcommandsequence();
                        sequenceOpen = true;
                        for (Map.Entry<Long, Long> entry : tableTmp.entrySet()) {
                            long oldId = entry.getKey();
                            Long newId = entry.getValue();
                            AppLog.log("UpdateDBDialog", "adjustForeignKeysBacklink(), id: " + oldId + ", newId: " + (long) newId);

                            // Debug output of the child rows that reference the old id
                            try {
                                // This diagnostic query lists at most 30 child rows, and its
                                // failures are caught right below so they never stop the update
                                // that follows.
                                Datenbankzugriff db = Datenbankzugriff.getInstance(dialog.getActivity().getApplicationContext());
                                StringBuilder sb = new StringBuilder();
                                SQLiteDatabase rdb = db.getSharedReadableDB();
                                String circCol = backLinked.code != null ? ", " + backLinked.code : "";
                                // Extra columns are added only when the child is produkte.
                                String extraCols = children.equals("produkte") ? ", p_name, pk_auto_increment" : "";
                                String bqSql = "SELECT _id, " + linkingColumn + circCol + extraCols
                                        + " FROM " + children + " WHERE " + linkingColumn + "=? LIMIT 30";
                                Cursor bqC = rdb.rawQuery(bqSql, new String[]{String.valueOf(oldId)}, null);
                                int bqCount = 0;
                                if (bqC.moveToFirst()) {
                                    do {
                                        sb.append("[");
                                        for (int ci = 0; ci < bqC.getColumnCount(); ci++) {
                                            if (ci > 0) sb.append(",");
                                            sb.append(bqC.getColumnName(ci)).append("=").append(bqC.getString(ci));
                                        }
                                        sb.append("]");
                                        bqCount++;
                                    } while (bqC.moveToNext());
                                }
                                bqC.close();
                                DeviceHelper.logError("UpdateDBDialog",
                                        "DBG-61dea7 BACKLINK-FK masterTbl=" + t.title + " childTbl=" + children
                                        + " fkCol=" + linkingColumn + " oldId=" + oldId + " newId=" + (long) newId
                                        + " idsMatch=" + (oldId == newId) + " affected=" + bqCount
                                        + " rows=" + sb);
                            } catch (Exception e) {
                                AppLog.logException("UpdateDBDialog", e);
                            }

                            // Each pair becomes one update over all child rows that hold the old
                            // id; pairs are applied in the cache's iteration order.
                            ContentValues v = new ContentValues();
                            v.put(linkingColumn, newId);
                            String whereClause = linkingColumn + "=?";
                            String[] whereArgs = new String[]{String.valueOf(oldId)};
                            sharedDB.update(children, v, whereClause, whereArgs);
                        }
                        // Cleared before closing, so a failure inside closecomandsequence is not
                        // followed by a second close in the catch block.
                        sequenceOpen = false;
                        // The sequence is closed with the parent table's uri.
                        sharedDB.closecomandsequence(null, new ArrayList<>(Arrays.asList(new Uri[]{t.uri})));
                        AppLog.log("UpdateDBDialog", "closecomandsequence");
                    } catch (Exception e) {
                        AppLog.logException("UpdateDBDialog", e);
                        // After a failure only a sequence that was actually opened is closed, and
                        // errors from that close are only logged.
                        if (sequenceOpen) {
                            try {
                                sharedDB.closecomandsequence(null, new ArrayList<>(Arrays.asList(new Uri[]{t.uri})));
                            } catch (Exception e2) {
                                AppLog.logException("UpdateDBDialog", e2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves queued print jobs of printers whose address changed to the new address.
     */
    public final void copyTmpToRealHelper(SQLiteDatabase tmp) {
        try {
            // The printer tables are compared on _id and pr_addr only, with both sides returned,
            // so only printers whose address differs or that exist on one side appear.
            Cursor cursor = queryMergedRows(tmp,
                    new PrinterJobInfo("printer_tmp", "printer", "pr_aktiv", new HashSet<>(Arrays.asList(new String[]{"pr_addr"})),
                            null, 0, false, null, null, false, 0), true);
            // For each _id, the tmp row's pr_addr is the new address and the run row's pr_addr
            // sets mOldAddress. A printer seen on one side only keeps the other address null, and
            // its queue is not moved.
            if (cursor.moveToFirst()) {
                HashMap<Long, CPrinterAddress> addresses = new HashMap<>();
                // Rows for one _id can come in either order. A running row seen first creates an
                // entry holding the old address, and a later temporary row copies that old address
                // into its new entry; a running row seen later just sets mOldAddress on the
                // existing entry.
                do {
                    ContentValues values = new ContentValues();
                    UpdateDbDialog.copyCursorToValues(cursor, values);
                    Long printerId = values.getAsLong("_id");
                    CPrinterAddress address = addresses.get(printerId);
                    String prAddr = values.getAsString("pr_addr");
                    if ("runTable".equals(values.getAsString("TableName"))) {
                        if (address == null) {
                            address = new CPrinterAddress(null, null);
                            addresses.put(printerId, address);
                        }
                        address.mOldAddress = prAddr;
                    } else {
                        CPrinterAddress updated = new CPrinterAddress(null, prAddr);
                        if (address != null) {
                            updated.mOldAddress = address.mOldAddress;
                        }
                        addresses.put(printerId, updated);
                    }
                } while (cursor.moveToNext());
                // Only printers with both an old and a new address have their whole queue moved
                // from one address to the other.
                for (Map.Entry<Long, CPrinterAddress> entry : addresses.entrySet()) {
                    CPrinterAddress address = entry.getValue();
                    if (address.mOldAddress == null || address.mNewAddress == null) continue;
                    ServiceStatesDBOpenHelper.getinstance(dialog.getActivity().getApplicationContext())
                            .changeAddressEntirePrinterQueue(address.mOldAddress, address.mNewAddress);
                }
            }
            cursor.close();
        } catch (Exception e) {
            // Any error is logged and the merge goes on without moving queues.
            AppLog.logException("UpdateDBDialog", e);
        }
    }

    /**
     * Merges every sync table from the temporary database into the running one and returns false
     * when any per-table step or sequence close failed. For each table it first writes changed tag
     * columns onto existing rows. It then inserts rows found only in the temporary table and
     * clears the 2 bit of the code column on rows found only in the running table. Finally it
     * closes the command sequence with the new ids. Both databases are attached to one connection
     * as tmpDB and runDB.
     */
    public final boolean copyTmpToReal(boolean isCloudSupported) {
        boolean backRes = true;
        DeviceHelper.logFormatted("UpdateDBDialog", "copyTmpToReal() Begin");

        // Caches are cleared first so ids mapped in an earlier run cannot leak into this one; a
        // table with a null cache records no mappings.
        for (PrinterJobInfo info : UpdateDbDialog.syncTables) {
            if (info.cache == null) continue;
            int prev = info.cache.size();
            info.cache.clear();
            if (prev > 0) {
                DeviceHelper.logError("UpdateDBDialog",
                        "DBG-61dea7 PKMAP-CLEAR table=" + info.title + " prevSize=" + prev);
            }
        }

        // Flags 0 opens the file read-write; the same file is also attached below as tmpDB.
        SQLiteDatabase tmp = SQLiteDatabase.openDatabase(orderup.DATENBANK_NAME_AND_PATH_TMP, null, 0);
        ArrayList<UpdateTableData> listUpdateTable = new ArrayList<>();
        // outcome of the table updates, returned to the caller
        boolean success = true;
        // Tracks whether insideHH was acquired, so the finally block releases it only if it is
        // still held.
        boolean hhLocked = false;
        try {
            Datenbankzugriff db = Datenbankzugriff.getInstance(dialog.getActivity().getApplicationContext());
            String runDBPath = db.getDBName();
            if (Datenbankzugriff.insideHH != null) {
                Datenbankzugriff.insideHH.acquire();
                hhLocked = true;
            }
            // The attachments let queries address tables as tmpDB.x and runDB.x over this one
            // connection; writes to the running database still go through sharedDB.
            tmp.execSQL("attach database ? as tmpDB", new String[]{orderup.DATENBANK_NAME_AND_PATH_TMP});
            tmp.execSQL("attach database ? as runDB", new String[]{runDBPath});

            // Runs before the tables are merged, while the running printer rows still hold their
            // old addresses.
            copyTmpToRealHelper(tmp);

            SharedSQLiteDatabase sharedDB = db.getSharedDB();
            // Lowers neg_sqlite_sequence to the smallest negative pk_auto_increment in use before
            // rows below take values from getNegSequence.
            syncNegSequence(sharedDB, db);

            PrinterJobInfo[] tableArray = UpdateDbDialog.syncTables;
            int tableCounter = 0;
            boolean hhAlarmSet = false;
            for (PrinterJobInfo table : tableArray) {
                SQLArgs argsTmp = null;
                // A count of -1 means no SQLArgs; otherwise count goes into info, and after the
                // table the new ids go into idArray.
                if (table.count != -1) {
                    argsTmp = new SQLArgs();
                    argsTmp.info = table.count;
                }
                // Rows to update are temporary rows whose tag values differ from the running row
                // with the same _id.
                Cursor tmpCursor = queryMergedRows(tmp, table, false);
                String runTable = table.title;
                // When enabled is set, the first changed row of this table triggers alarm
                // rescheduling.
                boolean doAlarmUpdate = table.enabled;
                String circularForeignKey = table.code;
                // set once a command sequence has been opened for this table
                boolean sequenceStarted = false;
                // sequenceStarted is set before the try, so the sequence is still closed further
                // down when this block fails midway.
                if (tmpCursor.moveToFirst()) {
                    sequenceStarted = true;
                    try {
                        DeviceHelper.logFormatted("UpdateDBDialog", "startcommandsequence");
                        sharedDB.startcommandsequence();
                        UpdateTableData updateTable = new UpdateTableData();
                        updateTable.setTableName(runTable);
                        ArrayList<Long> idList = new ArrayList<>();
                        do {
                            // Column 1 is _id, since the merged query returns TableName first.
                            long tmpID = tmpCursor.getLong(1);
                            String logStr = DatabaseUtils.dumpCurrentRowToString(tmpCursor);

                            // A continue inside this do-while jumps to the moveToNext test, so
                            // skipped rows are neither logged as updates nor added to idList.
                            if (runTable.equals("konfiguration")) {
                                // with cloud support existing configuration rows are left untouched
                                if (isCloudSupported) {
                                    continue;
                                }
                                int idx = tmpCursor.getColumnIndex("k_konfigurations_typ");
                                String tagData = idx != -1 ? tmpCursor.getString(idx) : null;

                                // Rows of these configuration types keep their running values; the
                                // temporary values are never written.
                                if (tagData != null && (tagData.equals("ustCounter_prevReceipt") ||
                                        tagData.equals("aes_cashid") ||
                                        tagData.equals("devicetype_devicemac") ||
                                        tagData.equals("tid") ||
                                        tagData.equals("benid") ||
                                        tagData.equals("timeout") ||
                                        tagData.equals("pin") ||
                                        tagData.equals("net_pwd_user") ||
                                        tagData.equals("rksvEnabled") ||
                                        tagData.equals("RechnungNr") ||
                                        tagData.equals("BonNr") ||
                                        tagData.equals("xzBonNr") ||
                                        tagData.equals("StandNr"))) {
                                    DeviceHelper.logFormatted("UpdateDBDialog", "skip data: " + tagData);
                                    continue;
                                }
                            }
                            DeviceHelper.logFormatted("UpdateDBDialog", "UPDATE: " + logStr);
                            idList.add(tmpID);

                            // Scheduled at most once per run, on the first processed row of any
                            // enabled table; the flag is set in finally, so a failing call is not
                            // retried.
                            if (doAlarmUpdate && !hhAlarmSet) {
                                DeviceHelper.logFormatted("UpdateDBDialog", "Alte HH Alarme löschen, Update");
                                try {
                                    new AlarmOperations();
                                    AlarmOperations.scheduleAlarms(this.dialog.getActivity().getApplicationContext());
                                } finally {
                                    hhAlarmSet = true;
                                }
                            }

                            // Once the bookkeeping columns are removed, only the tag columns
                            // remain; _id moves into the where clause, and the code column is
                            // never overwritten here.
                            ContentValues values3 = new ContentValues();
                            UpdateDbDialog.copyCursorToValues(tmpCursor, values3);
                            values3.remove("_id");
                            values3.remove("TableName");
                            values3.remove("odoo_modified_date");
                            // Tag columns that are foreign keys get the parent's new id if the
                            // parent was inserted earlier in this run.
                            remapForeignKeys(sharedDB, tmpCursor, values3, table);
                            if (circularForeignKey != null) {
                                values3.remove(circularForeignKey);
                            }
                            sharedDB.update(runTable, values3, "_id=?", new String[]{String.valueOf(tmpID)});
                        } while (tmpCursor.moveToNext());
                        tmpCursor.close();
                        updateTable.setUpdateData(idList);
                        listUpdateTable.add(updateTable);
                    } catch (Exception e3) {
                        // A failure ends this table's updates, but the loop still goes on to its
                        // inserts and to later tables; the method then returns false.
                        DeviceHelper.logExceptionWithTag("UpdateDBDialog", e3);
                        success = false;
                    }
                }
                // Closing again after the try already closed the cursor does nothing, and it
                // covers the empty and failing cases.
                tmpCursor.close();
                // Rows present on only one side, with _id included in the comparison.
                Cursor tmpCursor2 = queryUnmatchedRows(tmp, table);
                boolean run = tmpCursor2.moveToFirst();
                Hashtable<Long, Long> tableTmp = table.cache;
                // Tables without a code column get no inserts or state changes in this step.
                if (run && circularForeignKey != null) {
                    try {
                        if (!sequenceStarted) {
                            DeviceHelper.logFormatted("UpdateDBDialog", "startcommandsequence");
                            sharedDB.startcommandsequence();
                            sequenceStarted = true;
                        }
                        // label names a column pointing to another row of the same table;
                        // circularChanges holds those links until every row of the table has its
                        // new id.
                        String circularColumn = table.label;
                        Hashtable<Long, Long> circularChanges = null;
                        if (circularColumn != null) {
                            circularChanges = new Hashtable<>();
                        }
                        UpdateTableData updateTable = new UpdateTableData();
                        updateTable.setTableName(runTable);
                        ArrayList<Long> idList = new ArrayList<>();
                        do {
                            // Column 0 is the grouped origin and column 2 the _id, because the
                            // inner row repeats TableName at column 1.
                            String tableName = tmpCursor2.getString(0);
                            long tmpID = tmpCursor2.getLong(2);
                            String logStr = DatabaseUtils.dumpCurrentRowToString(tmpCursor2);
                            DeviceHelper.logFormatted("UpdateDBDialog", "INSERT: " + logStr);
                            // The same configuration types as in the update step are skipped, but
                            // here whether or not cloud support is on.
                            if (runTable.equals("konfiguration")) {
                                int idx = tmpCursor2.getColumnIndex("k_konfigurations_typ");
                                if (idx != -1) {
                                    String tagData = tmpCursor2.getString(idx);
                                    if (tagData != null
                                            && (tagData.equals("ustCounter_prevReceipt") || tagData.equals("aes_cashid") || tagData.equals("devicetype_devicemac") || tagData.equals("tid") || tagData.equals("benid")
                                            || tagData.equals("timeout") || tagData.equals("pin") || tagData.equals("net_pwd_user") || tagData.equals("rksvEnabled")
                                            || tagData.equals("RechnungNr") || tagData.equals("BonNr") || tagData.equals("xzBonNr") || tagData.equals("StandNr"))) {
                                        DeviceHelper.logFormatted("UpdateDBDialog", "skip data: " + tagData);
                                        continue;
                                    }
                                }
                            }
                            idList.add(tmpID);

                            if (doAlarmUpdate && !hhAlarmSet) {
                                DeviceHelper.logFormatted("UpdateDBDialog", "Alte HH Alarme löschen, Insert");
                                try {
                                    new AlarmOperations();
                                    AlarmOperations.scheduleAlarms(this.dialog.getActivity().getApplicationContext());
                                } finally {
                                    hhAlarmSet = true;
                                }
                            }

                            // A row found only in the temporary table is inserted into the running
                            // table as a new row with a fresh _id.
                            if (tableName.equals("tmpTable")) {
                                ContentValues values2 = new ContentValues();
                                UpdateDbDialog.copyCursorToValues(tmpCursor2, values2);
                                values2.remove("_id");
                                values2.remove("TableName");
                                values2.remove("odoo_create_date");
                                values2.remove("odoo_modified_date");
                                remapForeignKeys(sharedDB, tmpCursor2, values2, table);
                                // A pk_auto_increment of 0 is dropped from the insert. Otherwise,
                                // including when the column is absent, any running row holding the
                                // old _id is first given the next getNegSequence value, while the
                                // inserted row keeps the temporary value.
                                if (values2.containsKey("pk_auto_increment") && values2.getAsLong("pk_auto_increment") == 0) {
                                    values2.remove("pk_auto_increment");
                                } else {
                                    ContentValues negVals = new ContentValues();
                                    negVals.put("pk_auto_increment", sharedDB.getNegSequence());
                                    sharedDB.update(runTable, negVals, "_id=?", new String[]{String.valueOf(tmpID)});
                                }
                                // The returned id is stored as old _id to new _id in this table's
                                // cache, which later rows, child tables and remapBacklinks read.
                                long newId = sharedDB.insert(runTable, null, values2);
                                if (tableTmp != null) {
                                    tableTmp.put(tmpID, newId);
                                }
                                if (runTable.equals("produkte") || runTable.equals("produktgruppen")) {
                                    DeviceHelper.logError("UpdateDBDialog",
                                            "DBG-61dea7 PKMAP-PUT table=" + runTable
                                            + " oldId=" + tmpID + " newId=" + newId
                                            + " idsMatch=" + (tmpID == newId)
                                            + " tableIdentifier=" + tableName
                                            + " fkProductGroup=" + values2.getAsLong("_p_produktgruppe_id")
                                            + " name=" + values2.getAsString(runTable.equals("produkte") ? "p_name" : "pg_name")
                                            + " pk_auto_increment=" + values2.getAsLong("pk_auto_increment")
                                            + " odoo_id=" + values2.getAsLong("odoo_id"));
                                }
                                // A positive self-reference is resolved after the loop, once its
                                // target has a new id too. A null or zero value triggers the
                                // reverse step: a running row whose label column holds the old _id
                                // is pointed at the new row right away.
                                if (circularColumn != null && values2.containsKey(circularColumn)) {
                                    Long foreignKeyId = values2.getAsLong(circularColumn);
                                    if (foreignKeyId != null && foreignKeyId > 0) {
                                        circularChanges.put(newId, foreignKeyId);
                                    } else {
                                        long realPrimaryId = queryRowId(db.getBackgroundDB(), runTable, circularColumn, tmpID);
                                        if (realPrimaryId != -1) {
                                            ContentValues fkValues = new ContentValues();
                                            fkValues.put(circularColumn, newId);
                                            sharedDB.update(runTable, fkValues, "_id=?",
                                                    new String[]{String.valueOf(realPrimaryId)});
                                        }
                                    }
                                }
                            } else if (tableName.equals("runTable")) {
                                // clear bit 2 of the state column on rows that exist only in the run database
                                ContentValues values4 = new ContentValues();
                                // Example: a value of 3 becomes 1 and 2 becomes 0, both below the
                                // >=2 filter used by the sync queries.
                                values4.put(circularForeignKey, tmpCursor2.getInt(tmpCursor2.getColumnIndex(circularForeignKey)) & (~2));
                                sharedDB.update(runTable, values4, "_id=?", new String[]{String.valueOf(tmpID)});
                                // With null values, only the hasSecondDisplay parent updates in
                                // remapForeignKeys run for this row.
                                remapForeignKeys(sharedDB, tmpCursor2, null, table);
                            }
                        } while (tmpCursor2.moveToNext());
                        tmpCursor2.close();
                        updateTable.setUpdateData(idList);
                        listUpdateTable.add(updateTable);

                        // Key is the referencing row's new id, value the referenced row's old id.
                        // Example: a row with old id 5 (circular column 7) is inserted as 40, and
                        // old id 7 as 41. That gives {40→7} and cache {5→40, 7→41}, so row 40 gets
                        // 41. Two rows pointing at the same old id each keep their entry. An
                        // unmapped target leaves the reference as it is.
                        if (circularChanges != null) {
                            Iterator<Map.Entry<Long, Long>> sqli = circularChanges.entrySet().iterator();
                            while (sqli.hasNext()) {
                                Long newCircularFki;
                                Long oldCircularFki;
                                Map.Entry<Long, Long> entry = sqli.next();
                                oldCircularFki = entry.getValue();
                                newCircularFki = entry.getKey();
                                // The old target id is looked up in the cache filled by the
                                // inserts above.
                                Long newCircularPrimaryId = tableTmp.get(oldCircularFki);
                                DeviceHelper.logFormatted("UpdateDBDialog", "newCircularPrimaryId: " + newCircularPrimaryId);
                                if (newCircularPrimaryId != null && newCircularFki != null) {
                                    ContentValues newCircularPrimaryContent = new ContentValues();
                                    newCircularPrimaryContent.put(circularColumn, newCircularPrimaryId);
                                    // When the target's new id differs from the referencing row's
                                    // own new id, the target row first gets the next negative
                                    // sequence value in pk_auto_increment.
                                    if (newCircularPrimaryId.longValue() != newCircularFki.longValue()) {
                                        ContentValues prIncrement = new ContentValues();
                                        prIncrement.put("pk_auto_increment", sharedDB.getNegSequence());
                                        sharedDB.update(runTable, prIncrement, "_id=?", new String[]{String.valueOf(newCircularPrimaryId)});
                                    }

                                    sharedDB.update(runTable, newCircularPrimaryContent, "_id=?", new String[]{String.valueOf(newCircularFki)});
                                }
                            }
                        }
                    } catch (Exception e6) {
                        // A failure skips the rest of this table's inserts and the deferred links
                        // and marks the run failed; the sequence is still closed below.
                        DeviceHelper.logExceptionWithTag("UpdateDBDialog", e6);
                        success = false;
                    }
                }

                // Closes the cursor also when the block above was skipped or failed.
                tmpCursor2.close();

                if (sequenceStarted) {
                    // idArray lists only the new ids, in cache iteration order, without their old
                    // ids.
                    if (argsTmp != null && tableTmp != null) {
                        argsTmp.idArray = new long[tableTmp.size()];
                        int x = 0;
                        Iterator<Map.Entry<Long, Long>> sqliterator = tableTmp.entrySet().iterator();
                        while (sqliterator.hasNext()) {
                            Long newUUId = sqliterator.next().getValue();
                            argsTmp.idArray[x++] = newUUId;
                        }
                    }
                    final Uri[] arrayOfUri = new Uri[1];
                    arrayOfUri[0] = table.uri;
                    // Any close that reports failure makes the whole merge return false.
                    success &= sharedDB.closecomandsequence(argsTmp, new ArrayList<>(Arrays.asList(arrayOfUri)));
                    DeviceHelper.logFormatted("UpdateDBDialog", "closecomandsequence");
                }

                // updating the progressbar
                {
                    DbSyncTask task = (DbSyncTask) progressCallback.getTarget();
                    // Computed before the counter moves on, so with 4 tables the bar reads 0, 25,
                    // 50 and 75 percent; 100 is never sent from here.
                    int v = (int) ((float) tableCounter / UpdateDbDialog.syncTables.length * 100.0F);
                    tableCounter++;
                    task.progress = v;
                    task.publishProgress(null);
                }
            }

            // Runs once after all tables, when every parent cache is complete.
            remapBacklinks(sharedDB);

            // Released before the alarm calls, and hhLocked is cleared so finally does not release
            // it a second time.
            if (Datenbankzugriff.insideHH != null) {
                Datenbankzugriff.insideHH.release();
                hhLocked = false;
            }
            new AlarmOperations();
            // Alarms are set again only if an enabled table changed in this run; the auto close
            // alarm is set every time.
            if (hhAlarmSet) {
                DeviceHelper.logFormatted("UpdateDBDialog", "Neue HH Alarme setzten");
                AlarmOperations.scheduleAlarmsManual(this.dialog.getActivity().getApplicationContext());
            }

            AlarmOperations.setAutoCloseAlarm(this.dialog.getActivity().getApplicationContext());
            backRes = success;
        } catch (Exception e) {
            DeviceHelper.logExceptionWithTag("UpdateDBDialog", e);
            // The returned value is the success flag gathered up to the failure.
            backRes = success;
        } finally {
            // The connection with both attachments is closed on every path, and the lock is
            // released here only if it is still held.
            if (tmp != null) {
                tmp.close();
            }
            if (Datenbankzugriff.insideHH != null && hhLocked) {
                Datenbankzugriff.insideHH.release();
            }
        }

        // the counts the screens read (courses, printers, payment types ...) follow the merged data
        Datenbankzugriff.refreshCounts();
        // Every table that processed rows adds its UpdateTableData with the _ids taken from the
        // compared rows, and the array is sent even when the merge failed or the array is empty.
        Bundle mandator = new Bundle();
        mandator.putParcelableArray("com.velralor.pos.ipc.db_update_local_service_arg_data",
                listUpdateTable.toArray(new UpdateTableData[listUpdateTable.size()]));
        // The list of changed tables and rows is sent through IpcHub under the
        // db_update_local_service action.
        IpcHub.INSTANCE.send(dialog.getActivity().getApplicationContext(), "com.velralor.pos.ipc.db_update_local_service", mandator);

        try {
            // The cloud follow-up runs after the local merge; its failures are only logged and do
            // not change the result.
            if (orderup.isCloudSupported(dialog.getActivity())) {
                CloudSupporter cloudSup = new CloudSupporter(this.dialog.getActivity().getApplicationContext());
                cloudSup.onDbUpdateOffline();
            }
        } catch (Exception e1) {
            DeviceHelper.logExceptionWithTag("UpdateDBDialog", e1);
        }

        DeviceHelper.logFormatted("UpdateDBDialog", "copyTmpToReal() End");

        return backRes;
    }

    @Override
    public final void onBackgroundError(Exception e) {
        // Only logs the error.
        AppLog.log("UpdateDBDialog", "onBackgroundError", e);
    }

    @Override
    public final Object doInBackground(Object o) {
        boolean doRun = false;
        Integer intParam = (Integer) o;
        AppLog.log("UpdateDBDialog", "UpdateDBTask doInBackground()");
        boolean cloudSupported = orderup.isCloudSupported(dialog.getActivity());

        if (intParam == 1) {
            DatenbankzugriffLokalAdmin.destroySingleton();

            SQLiteDatabase tmp;
            try {
                // If the temporary database cannot be opened, pass 1 ends with false.
                tmp = SQLiteDatabase.openDatabase(orderup.DATENBANK_NAME_AND_PATH_TMP, null, 0);
            } catch (Exception e) {
                return false;
            }
            try {
                try {
                    File fTmp = new File(orderup.DATENBANK_NAME_AND_PATH_TMP);
                    long sizeTmp = fTmp.length();
                    AppLog.log("UpdateDBDialog", "TMP DB file size: " + sizeTmp);
                    // A file under 50000 bytes is treated as newly created unless
                    // pref_DisableDemoMode is set; then KonfigLoeschen is called and the admin
                    // singleton is dropped again.
                    if (sizeTmp < 50000 && !PreferenceManager.getDefaultSharedPreferences(dialog.getActivity().getApplicationContext()).getBoolean("pref_DisableDemoMode", false)) {
                        AppLog.log("UpdateDBDialog", "TMP DB created new");
                        DatenbankzugriffLokalAdmin.getInstance(this.dialog.getActivity().getApplicationContext()).KonfigLoeschen();
                        DatenbankzugriffLokalAdmin.destroySingleton();
                    }
                } catch (Exception e) {
                    // Returning inside this try still closes tmp through the outer finally.
                    return false;
                }
                try {
                    Datenbankzugriff db = Datenbankzugriff.getInstance(this.dialog.getActivity().getApplicationContext());
                    String runDBPath = db.getDBName();
                    // a different last column means the table layouts of both databases differ
                    for (PrinterJobInfo pji : UpdateDbDialog.syncTables) {
                        // Each table pair is read with LIMIT 1 only to get its column list; an
                        // empty table still reports its columns.
                        Cursor runDB = db.getSharedReadableDB().rawQuery("SELECT * FROM " + pji.title + " LIMIT 1", null, null);
                        Cursor tmpDB = tmp.rawQuery("SELECT * FROM " + pji.name + " LIMIT 1", null, null);
                        boolean shouldDeleteDb = !runDB.getColumnName(runDB.getColumnCount() - 1).equals(
                                tmpDB.getColumnName(tmpDB.getColumnCount() - 1));
                        runDB.close();
                        tmpDB.close();

                        // On a mismatch KonfigLoeschen is called and pass 1 fails before anything
                        // is copied.
                        if (shouldDeleteDb) {
                            DatenbankzugriffLokalAdmin.getInstance(this.dialog.getActivity().getApplicationContext()).KonfigLoeschen();
                            return false;
                        }
                    }

                    tmp.execSQL("attach database ? as tmpDB", new String[]{orderup.DATENBANK_NAME_AND_PATH_TMP});
                    tmp.execSQL("attach database ? as runDB", new String[]{runDBPath});

                    int totalProgress = 0;
                    for (PrinterJobInfo t : UpdateDbDialog.syncTables) {
                        // Each temporary table is emptied first, so it holds exactly the rows
                        // copied below.
                        tmp.execSQL("delete from " + t.name);// clear tmpDB table

                        String tmpTable = t.name;
                        String runTable = t.title;
                        String circularForeignKey = t.code;
                        if (circularForeignKey == null) {
                            // INSERT with SELECT * relies on both tables having the same columns
                            // in the same order.
                            tmp.execSQL("INSERT INTO " + tmpTable + " SELECT * FROM runDB." + runTable);
                        } else {
                            int mode = t.mode;
                            // With a positive mode, running rows whose code column equals mode are
                            // reset to 2 first so they pass the >=2 filter; for example, mode 3
                            // turns every 3 into 2. Failures are only logged and the copy goes
                            // ahead.
                            if (mode > 0) {
                                SharedSQLiteDatabase sharedDB = db.getSharedDB();
                                try {
                                    sharedDB.startcommandsequence();
                                    ContentValues values = new ContentValues();
                                    values.put(circularForeignKey, 2);
                                    sharedDB.update(runTable, values, circularForeignKey + "=?", new String[]{String.valueOf(mode)});
                                    sharedDB.closecomandsequence(null, null);
                                } catch (Exception e) {
                                    AppLog.logException("UpdateDBDialog", e);
                                }
                            }

                            // Only rows with a code value of 2 or more are copied; the merge
                            // queries use the same filter on the running side.
                            tmp.execSQL("INSERT INTO " + tmpTable + " SELECT * FROM runDB." + runTable + " WHERE " + circularForeignKey + ">=2");
                        }

                        // As in pass 2, progress runs from 0 up to (n-1)/n of 100.
                        int progress = (int) ((float) totalProgress / UpdateDbDialog.syncTables.length * 100.0F);
                        DbSyncTask task = (DbSyncTask) progressCallback.getTarget();
                        task.progress = progress;
                        task.publishProgress(null);
                        totalProgress++;
                    }
                    doRun = true;
                } catch (Exception e) {
                    AppLog.logException("UpdateDBDialog", e);
                    doRun = false;
                    // On failure the lock flag is reset here; in pass 2 it is reset after the
                    // merge.
                    POSService.mDBLock = 0;
                }
            } finally {
                tmp.close();
            }

        } else if (intParam == 2) {
            doRun = copyTmpToReal(cloudSupported);
            // The lock flag is reset after the merge, whatever its result.
            POSService.mDBLock = 0;
        }

        return doRun;
    }

    @Override
    public final void onProgress(Object o) {
        // A null dialog, as after onPostExecute, only logs.
        if (dialog == null) {
            AppLog.log("UpdateDBDialog", "onProgressUpdate() mFragment=null");
        } else {
            int progress = this.progress;
            // Values above 100 are capped, and the text shows the same number followed by a
            // percent sign.
            if (progress > 100) {
                progress = 100;
            }
            dialog.progressBar.setProgress(progress);
            dialog.statusText.setText(String.valueOf(progress) + "%");
        }
    }

    @Override
    public final void onPostExecute(Object o) {
        Boolean result = (Boolean) o;
        AppLog.log("UpdateDBDialog", "UpdateDBTask onPostExecute() result: " + result);
        UpdateDbDialog finishedDialog = this.dialog;
        boolean success = result;
        AppLog.log("UpdateDBDialog", "taskFinished()");
        DialogClickListener3 listener = finishedDialog.listener;
        if (listener != null) {
            // The listener receives request code 4935 and the result; it is cleared below, so this
            // call happens at most once per dialog.
            listener.onDialogClick(4935, success, null);
        }
        finishedDialog.listener = null;
        finishedDialog.dismiss();
        // Both references are dropped so the finished task keeps no dialog or callback.
        progressCallback = null;
        dialog = null;
    }
}
