package com.velralor.pos.ipc;

import util.MiscHelpers;

import app.log.AppLog;

import android.content.ContentValues;
import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;


import com.velralor.pos.application.orderup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class POSDataProviderHelper {
    private static final String TAG = "POSDataProviderHelper";

    /**
     * Builds an ALTER TABLE ADD COLUMN statement. Type codes 0 and 1 both give INTEGER. Any other
     * code leaves the column with no declared type, which SQLite accepts.
     */
    public static String alterTableStringBuilder(String tbl_from_main, AlterTableItems alterTableElement) {
        String tmp_string = MiscHelpers.INSTANCE.concatThree("ALTER TABLE ", tbl_from_main, " ADD COLUMN ").append(alterTableElement.getField()).append(" ").toString();

        switch (alterTableElement.getFieldType()) {
            case 0:
            case 1:
                tmp_string = tmp_string + "INTEGER";
                break;
            case 2:
                tmp_string = tmp_string + "TEXT";
                break;
            case 3:
                tmp_string = tmp_string + "BLOB";
                break;
            case 4:
                tmp_string = tmp_string + "DATETIME";
                break;
            case 5:
                tmp_string = tmp_string + "FLOAT";
                break;
            case 6:
                tmp_string = tmp_string + "DOUBLE";
                break;
        }
        return tmp_string;
    }

    // Verify if a column exists in a table.
    public static boolean columnExistsInTable(SQLiteDatabase db, String tableName, String column) {

        Cursor cursor = null;
        // A missing table raises SQLiteException and is reported as false rather than thrown.
        try {
            // use a query that is guaranteed to return no rows,
            // but still sets up the cursor with the column names
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            int idx = cursor.getColumnIndex(column);
            if (idx != -1) {
                return true;
            }
        } catch (SQLiteException e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // get a field in a row by looking up row id
    public static Object getField(SQLiteDatabase db, String table, String field, long _id) {
        // Returns the first column of the first row with this _id. Null means either no such row
        // or a NULL value, and the two cannot be told apart.
        String statement = "SELECT " + field + " FROM " + table + " WHERE _id=?";
        Cursor cursor = db.rawQuery(statement, new String[]{String.valueOf(_id)});
        Object result = null;

        if (cursor.moveToFirst()) {
            switch (cursor.getType(0)) {
                case Cursor.FIELD_TYPE_NULL:
                    result = null;
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    result = cursor.getLong(0);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    // REAL values are read as float, so double precision is not kept.
                    result = cursor.getFloat(0);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    result = cursor.getString(0);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    result = cursor.getBlob(0);
                    break;
            }
        }
        cursor.close();
        return result;
    }

    // Copies the given cursor into a CursorWindow-backed POSCursor that can be handed to POSService.
    // Nothing is copied when the service is not bound.
    public static RemoteCursorBundle loadDBInitRemoteCursor(Cursor c) {
        POSCursor retCursor = null;
        CrossProcessCursorWrapper ccursor = null;
        try {

            // With no bound service, both members of the bundle stay null.
            if (orderup.mService != null) {
                // create new cursor window
                CursorWindow window = new CursorWindow("OctoboxCursorWindow");

                // create new CrossProcessCursor from existing cursor
                ccursor = new CrossProcessCursorWrapper(c);

                // fill window
                ccursor.fillWindow(0, window);

                // create POSCursor from window
                retCursor = new POSCursor(window);

                // Save the number of rows and the columns (projection)
                retCursor.numColumns = c.getCount();
                retCursor.fillColumns(c.getColumnNames());
                // The first loadDBcallRemoteCursor call then sees row 0.
                retCursor.moveToFirst();

            } else {
                ccursor = null;
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
        // The wrapper is returned with the POSCursor so loadDBcloseRemoteCursor can close both. If
        // an exception occurs partway through, whatever was built is still returned.
        return new RemoteCursorBundle(retCursor, ccursor);
    }

    // Asks POSService for data for the given phase and merges every returned set of values
    // whose keys all belong to the cursor's projection. Errors are swallowed and the collected values returned.
    public static ContentValues
    loadDBcallRemoteCursor(String DBphase, RemoteCursorBundle remoteCursorBundle, ContentValues aggregatedHashMap) {

        try {
            ArrayList<ContentValues> messages = POSService.callOnDBLoadData(DBphase, remoteCursorBundle.mPOSCursor);
            // Advance after every call, so the next call with this bundle sees the following row.
            remoteCursorBundle.mPOSCursor.moveToNext();
            /* Only keep what's valid for the cursor:
             * every set of values obtained via IPC must contain only keys within the projection.
			 * */
            for (ContentValues message : messages) {
                if (null != message) { // Make sure all keys are in the projection before putting them in the aggregatedHashMap.
                    HashMap<String, Integer> projection = remoteCursorBundle.mPOSCursor.getProjection();
                    Set<String> incomers = message.keySet();
                    boolean proceed = true;
                    for (String k : incomers) {
                        if (!projection.containsKey(k)) { // A key outside the projection rejects the whole set.
                            proceed = false;
                            break;
                        }
                    }
                    // Later sets overwrite earlier values for the same key. An empty set passes
                    // the check and adds nothing.
                    if (proceed) aggregatedHashMap.putAll(message);
                }
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        } finally {
            // Returning from finally also drops any exception from the try. The caller always gets
            // the map back, possibly unchanged.
            return aggregatedHashMap;
        }
    }

    /**
     * Accepts a null bundle or null members. If closing the wrapper throws, the POSCursor is not
     * closed.
     */
    public static void loadDBcloseRemoteCursor(RemoteCursorBundle remoteCursorBundle) {
        // Close the cross-process wrapper first, then the POSCursor.
        if (null != remoteCursorBundle) {
            try {
                if (null != remoteCursorBundle.mCrossProcessCursorWrapper) {
                    remoteCursorBundle.mCrossProcessCursorWrapper.close();
                }
                if (null != remoteCursorBundle.mPOSCursor) {
                    remoteCursorBundle.mPOSCursor.close();
                }
            } catch (Exception ex) {
                AppLog.logException(TAG, ex);
            }
        }
    }

    // convert primary key to cluster id.
    // if primary key is not found, _id will be 0. _id is 1 based and thus no key can have _id 0 normally.
    public static long primaryKeyToClusterId(SQLiteDatabase db, String table, long primaryKey) {
        // This column name must stay equal to POSBaseColumns.PK_ID.
        String statement = "SELECT _id FROM " + table + " WHERE pk_auto_increment=?";
        Cursor cursor = db.rawQuery(statement, new String[]{String.valueOf(primaryKey)});
        long _id = 0;

        if (cursor.moveToFirst()) {
            _id = cursor.getLong(0);
        }
        cursor.close();
        return _id;
    }
}
