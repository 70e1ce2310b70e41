/*
 * Serves the shared POS database to other components as a content provider. URIs map to codes in
 * blocks of ten per table (whole table, row by _id, row by pk_auto_increment), and query, insert,
 * bulkInsert, update, delete and applyBatch dispatch on those codes to a few shared helpers. Every
 * write runs inside a SharedSQLiteDatabase command sequence, opened with startcommandsequence and
 * finished with closecomandsequence, which receives an SQLArgs action code and the changed URIs; a
 * failed close or an exception leads to manualReleaseCommandSequenceLock. Rows of tables with an
 * active column are marked rather than removed, and updates that touch listed key columns replace
 * a row by deactivating it, inserting a copy and moving foreign keys in dependent tables. Thread
 * locals hold the batch flag, changed URIs and actions, per-table order counters and a happy-hour
 * flag that makes a successful write reschedule alarms.
 */
package com.velralor.pos.ipc;

import app.log.AppLog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import com.velralor.shareddb.databasehelper.SQLArgs;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import logging.QuickToast;
import app.storage.CloudSupporter;
import android.database.AbstractWindowedCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.velralor.pos.alarmmanager.AlarmOperations;
import com.velralor.pos.common.Cryption;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.support.ServiceSupporter;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import app.log.DeviceHelper;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.velralor.pos.db.Datenbankzugriff;
import android.database.sqlite.SQLiteQueryBuilder;
import com.velralor.pos.db.CreateTable;


/**
 * Content provider that applies batched writes inside one database command sequence and answers
 * the "FUNCisDBRunning" call; per-batch state is kept in thread locals.
 */
/**
 * Each table gets three match codes. The base code addresses the whole table, base+1 a row keyed
 * by "_id", and base+2 a row keyed by "pk_auto_increment". Bases step by ten, so a new table must
 * take an unused base. The switch in delete relies on every code being distinct.
 */
/**
 * Content provider through which other processes insert rows into the shared POS database. Each
 * matched URI code maps to one table, and all of them go through insertInt with that table's
 * settings.
 */
public class POSDataProvider extends ContentProvider {
    /**
     * Log tag used only by the constructor; every other log call in the class passes the literal
     * class name instead.
     */
    private static final String TAG = "POSDataProvider";
    /**
     * The switches in insert, bulkInsert, query, update and getTableNameFromUri test literal
     * numbers rather than these names, and only delete uses the names. Renumbering a constant
     * therefore means changing each literal that stands for it as well.
     */
    private static final int PRINTER = 0;
    private static final int PRINTER_ID = 1;
    private static final int PRINTER_PK_ID = 2;
    private static final int PAYMENTTYPE = 10;
    private static final int PAYMENTTYPE_ID = 11;
    private static final int PAYMENTTYPE_PK_ID = 12;
    private static final int DELETEREASON = 20;
    private static final int DELETEREASON_ID = 21;
    private static final int DELETEREASON_PK_ID = 22;
    private static final int DISCOUNT = 30;
    private static final int DISCOUNT_ID = 31;
    private static final int DISCOUNT_PK_ID = 32;
    private static final int CUSTOMER = 40;
    private static final int CUSTOMER_ID = 41;
    private static final int CUSTOMER_PK_ID = 42;
    private static final int PRODUCT = 50;
    private static final int PRODUCT_ID = 51;
    private static final int PRODUCT_PK_ID = 52;
    private static final int PRODUCTGROUP = 60;
    private static final int PRODUCTGROUP_ID = 61;
    private static final int PRODUCTGROUP_PK_ID = 62;
    private static final int PRODUCTOPTION = 70;
    private static final int PRODUCTOPTION_ID = 71;
    private static final int PRODUCTOPTION_PK_ID = 72;
    /**
     * Order-side codes (80, 90, 130, 210 to 240, 260, 310 and 320) are served only by query and
     * update. insert, bulkInsert and delete have no case for them and throw
     * IllegalArgumentException, and getTableNameFromUri returns null for them.
     */
    private static final int ORDERITEMS = 80;
    private static final int ORDERITEMS_ID = 81;
    private static final int ORDERITEMS_PK_ID = 82;
    private static final int ORDER = 90;
    private static final int ORDER_ID = 91;
    private static final int ORDER_PK_ID = 92;
    private static final int USER = 100;
    private static final int USER_ID = 101;
    private static final int USER_PK_ID = 102;
    private static final int DEVICE = 110;
    private static final int DEVICE_ID = 111;
    private static final int DEVICE_PK_ID = 112;
    private static final int TABLE = 120;
    private static final int TABLE_ID = 121;
    private static final int TABLE_PK_ID = 122;
    private static final int BILL = 130;
    private static final int BILL_ID = 131;
    private static final int BILL_PK_ID = 132;
    private static final int ISSUEPLACE = 140;
    private static final int ISSUEPLACE_ID = 141;
    private static final int ISSUEPLACE_PK_ID = 142;
    private static final int ROOM = 150;
    private static final int ROOM_ID = 151;
    private static final int ROOM_PK_ID = 152;
    private static final int HAPPYHOUR = 160;
    private static final int HAPPYHOUR_ID = 161;
    private static final int HAPPYHOUR_PK_ID = 162;
    private static final int SEQUENCEORDER = 170;
    private static final int SEQUENCEORDER_ID = 171;
    private static final int SEQUENCEORDER_PK_ID = 172;
    private static final int PRODUCTOPTIONGROUP = 180;
    private static final int PRODUCTOPTIONGROUP_ID = 181;
    private static final int PRODUCTOPTIONGROUP_PK_ID = 182;
    private static final int PRODUCTOPTION_PRODUCTOPTIONGROUP = 190;
    private static final int PRODUCTOPTION_PRODUCTOPTIONGROUP_ID = 191;
    private static final int PRODUCTOPTION_PRODUCTOPTIONGROUP_PK_ID = 192;
    private static final int SET_PRODUCTOPTIONGROUP = 200;
    private static final int SET_PRODUCTOPTIONGROUP_ID = 201;
    private static final int SET_PRODUCTOPTIONGROUP_PK_ID = 202;
    private static final int RECEIPT = 210;
    private static final int RECEIPT_ID = 211;
    private static final int RECEIPT_PK_ID = 212;
    /**
     * Declared out of numeric order: the 230 block for bestellungen_produkte_optionen comes before
     * the 220 block. Only the values matter to the matcher and to the switches.
     */
    private static final int ORDER_PRODUCT_OPTION = 230;
    private static final int ORDER_PRODUCT_OPTION_ID = 231;
    private static final int ORDER_PRODUCT_OPTION_PK_ID = 232;
    private static final int SET_ORDER_PRODUCT_OPTION = 220;
    private static final int SET_ORDER_PRODUCT_OPTION_ID = 221;
    private static final int SET_ORDER_PRODUCT_OPTION_PK_ID = 222;
    private static final int STAND = 240;
    private static final int STAND_ID = 241;
    private static final int STAND_PK_ID = 242;
    private static final int COMMONDATA = 250;
    private static final int COMMONDATA_ID = 251;
    private static final int COMMONDATA_PK_ID = 252;
    private static final int ORDER_VOUCHER = 260;
    private static final int ORDER_VOUCHER_ID = 261;
    private static final int ORDER_VOUCHER_PK_ID = 262;
	
	/**
	 * 272 is the pk_auto_increment code for this table even though its name lacks "_ID". delete
	 * refers to it by this name.
	 */
	    private static final int PRODUCTVARIANT_PRODUCT = 270;
    private static final int PRODUCTVARIANT_PRODUCT_ID = 271;
    private static final int PRODUCTVARIANT_PRODUCT_PK_ID = 272;
    private static final int PRODUCTVARIANT = 280;
    private static final int PRODUCTVARIANT_ID = 281;
    private static final int PRODUCTVARIANT_PK_ID = 282;
    private static final int VOUCHER = 290;
    private static final int VOUCHER_ID = 291;
    private static final int VOUCHER_PK_ID = 292;
    private static final int PRODUCT_FILTER = 300;
    private static final int PRODUCT_FILTER_ID = 301;
    private static final int PRODUCT_FILTER_PK_ID = 302;
    /**
     * Both cancellation tables can be read through query and written only through update, where
     * values naming any column of their column class are refused with a result of 0.
     */
    private static final int ORDERITEMS_CANCELLATION = 310;
    private static final int ORDERITEMS_CANCELLATION_ID = 311;
    private static final int ORDERITEMS_CANCELLATION_PK_ID = 312;
    private static final int ORDER_PRODUCT_OPTION_CANCELLATION = 320;
    private static final int ORDER_PRODUCT_OPTION_CANCELLATION_ID = 321;
    private static final int ORDER_PRODUCT_OPTION_CANCELLATION_PK_ID = 322;

    /**
     * The matcher's root code is NO_MATCH (-1). A URI that was never registered matches as -1 and
     * reaches the default branch of update, which throws.
     */
        /**
     * Static, so every instance of the provider shares one matcher. The codes it returns are the
     * case labels in insert. NO_MATCH is -1, which lets 0 serve as a real code (printer).
     */
    	
	/**
	 * Static, so one matcher is shared by every instance of this provider. Built with NO_MATCH, so
	 * an unrecognised URI yields -1, which no case handles.
	 */
	    /**
     * Uri Matcher to parse incoming URIs
     */
        private static final UriMatcher mUriMatcher;

    /**
     * query reads the parameters "limit" and "offset" by literal name, not through these
     * constants. A limit is applied only when both are present; either one alone is ignored.
     */
    public static final String QUERY_PARAMETER_LIMIT = "limit";
    public static final String QUERY_PARAMETER_OFFSET = "offset";

    /**
     * A thread that never entered applyBatch holds no value in the ThreadLocal, so get() returns
     * null and the method answers false instead of unboxing null. applyBatch sets true before its
     * operations and false in its finally block. insertInt, updateInt and deleteInt branch on this
     * answer to decide whether they open and close their own command sequence or only record their
     * changes.
     */
    private boolean applyingBatch() {
        return mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    /**
     * Variant of buildProjectionMap that takes the table name as a parameter instead of reading
     * the class's TABLE field, so the same column class can be mapped under an alias. query uses
     * it with "erzeugerstandort_2" for the second join of erzeugerstandort. Every column is
     * entered bare and as "tblName.column", each mapped to itself.
     */
    private HashMap<String, String> buildProjectionMap(Class cls, String tblName) {
        String[] fields = {"_id", "pk_auto_increment", "odoo_id", "odoo_modified_date", "odoo_create_date"};

        HashMap<String, String> projectionMap;
        projectionMap = new HashMap<String, String>();

        // Only the class's own declared fields are read. getField turns each static final field
        // into its String constant, which serves as the column name.
        Field[] dbFields = cls.getDeclaredFields();
        String field;
        for (Field dbField : dbFields) {
            field = getField(dbField);
            projectionMap.put(field, field);
            projectionMap.put(tblName + "." + field, tblName + "." + field);
        }

        // Add explicit fields
        for (String field2 : fields) {
            // The key columns are added under tblName as well, so with the alias
            // "erzeugerstandort_2" a projection may name "erzeugerstandort_2._id" or
            // "erzeugerstandort_2.pk_auto_increment".
            projectionMap.put(field2, field2);
            projectionMap.put(tblName + "." + field2, tblName + "." + field2);
        }
        return projectionMap;
    }

    // Inlines the selection arguments as quoted literals in place of the '?' placeholders.
    private String buildSQLQuery(String query, String[] selectionArgs) {
        String sql = "";
        if (query != null) {
            if (selectionArgs != null) {
                StringBuilder newQuery = new StringBuilder(query);
                int start = newQuery.indexOf("?");
                int i = 0;
                do {
                    String arg = selectionArgs[i++];
                    String literal = "'" + (arg != null ? arg.replace("'", "''") : null) + "'";
                    newQuery.replace(start, start + 1, literal);
                    start = newQuery.indexOf("?", start + literal.length());
                } while (start != -1 && i < selectionArgs.length);
                return newQuery.toString();
            }
            return query;
        } else
            return sql;
    }

    /**
     * Inserts every row of values inside one command sequence. Thread locals are reset, the
     * sequence is opened, and insertInt runs once per row with b set to true. Each row therefore
     * takes insertInt's first branch: no sequence of its own, per-call order numbers, and its URI
     * and action recorded. The sequence is closed once with the action for commandSequence. The
     * method returns the row count when the close succeeds and 0 when the close reports failure.
     * When anything throws, it releases the lock and throws SQLException. An empty array opens and
     * closes a sequence with nothing inserted and returns 0.
     */
    private int bulkInsertInt(SharedSQLiteDatabase db, int iFlag, String table, Uri uriNotification, Uri uriDelete, ContentValues[] values, String updateString, int commandSequence, String ignoreColumnLastModifiedDate) {
        int count = 0;
        try {
            // Begin and end of the command synchronisation block
            mChangedUris.set(new HashSet<Uri>());
            mChangedAction.set(new HashSet<Integer>());
            // A fresh order map makes getNewOrder count from one again for every table in this
            // call. Without it, counters left by an earlier bulk call on the same thread would
            // carry over into these rows.
            mOrderMap.set(new HashMap<String,Integer>());
            // Opened once for the whole array. The per-row insertInt calls never open or close a
            // sequence because b is true.
            db.startcommandsequence();
            // A null array throws here inside the try, so it ends in the SQLException below after
            // the lock is released.
            int valuesSize = values.length;
            for (int i = 0; i < valuesSize; i++) {
                // Arguments pass by position: uriNotification becomes insertInt's uri, uriDelete
                // its baseUri, updateString its order_field, commandSequence its action and
                // ignoreColumnLastModifiedDate its delete_row_field. The returned row URI is
                // dropped. A failing row throws SQLException, which ends the loop and reaches the
                // outer catch, so no count is returned at all.
                insertInt(db, iFlag, table, uriNotification, uriDelete, values[i], updateString, commandSequence, true, ignoreColumnLastModifiedDate);
                count++;
            }
            ArrayList<Uri> changedUris = null;
            // The close gets a list holding only the notification URI, or null when the table has
            // none, as for geraete, erzeugerstandort, happyhour and konfiguration.
            if (uriNotification != null) {
                changedUris = new ArrayList<Uri>(Arrays.asList(uriNotification));
            }

            // All codes that bulkInsert passes are positive, so getAction never returns null here;
            // the SQLArgs carries the code in its info field.
            SQLArgs action = getAction(commandSequence);
            try {
                // Success returns the number of rows handed to insertInt. Example: an array of 4
                // rows that all insert returns 4.
                if (db.closecomandsequence(action, changedUris)) {
                    return count;
                } else {
                    // A close that answers false leaves the lock to be released here, and the
                    // caller sees 0 even though insertInt already ran for every row.
                    db.manualReleaseCommandSequenceLock();
                    return 0;
                }
            } catch (Exception e) {
                // An exception from the close itself releases the lock and falls through to the
                // SQLException at the end of the method.
                db.manualReleaseCommandSequenceLock();
            }
        } catch (Exception e) {
            db.manualReleaseCommandSequenceLock();
        }

        // Reached only after one of the catch blocks; every path through a completed close returns
        // earlier.
        throw new SQLException("Failed to add a record into: " + table);
    }

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Every table registers three patterns under this authority: the bare table path, "path/#"
        // for a row by _id and "path/PK/#" for a row by pk_auto_increment. "#" accepts only a
        // segment of digits, so a URI such as "printer/abc" or "printer/PK" matches nothing and
        // yields -1.
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "printer", PRINTER);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "printer/#", PRINTER_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "printer/PK/#", PRINTER_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bezahlart", PAYMENTTYPE);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bezahlart/#", PAYMENTTYPE_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bezahlart/PK/#", PAYMENTTYPE_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "stornogrund", DELETEREASON);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "stornogrund/#", DELETEREASON_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "stornogrund/PK/#", DELETEREASON_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "rabatte", DISCOUNT);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "rabatte/#", DISCOUNT_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "rabatte/PK/#", DISCOUNT_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "kunden", CUSTOMER);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "kunden/#", CUSTOMER_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "kunden/PK/#", CUSTOMER_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkte", PRODUCT);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkte/#", PRODUCT_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkte/PK/#", PRODUCT_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produktgruppen", PRODUCTGROUP);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produktgruppen/#", PRODUCTGROUP_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produktgruppen/PK/#", PRODUCTGROUP_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_optionen", PRODUCTOPTION);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_optionen/#", PRODUCTOPTION_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_optionen/PK/#", PRODUCTOPTION_PK_ID);
        // bestellungen_produkte is the first table registered here that insert, bulkInsert and
        // delete do not handle; its URIs reach only query and update.
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte", ORDERITEMS);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte/#", ORDERITEMS_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte/PK/#", ORDERITEMS_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen", ORDER);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen/#", ORDER_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen/PK/#", ORDER_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "user", USER);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "user/#", USER_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "user/PK/#", USER_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "geraete", DEVICE);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "geraete/#", DEVICE_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "geraete/PK/#", DEVICE_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "ziel", TABLE);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "ziel/#", TABLE_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "ziel/PK/#", TABLE_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "rechnungen", BILL);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "rechnungen/#", BILL_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "rechnungen/PK/#", BILL_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "erzeugerstandort", ISSUEPLACE);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "erzeugerstandort/#", ISSUEPLACE_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "erzeugerstandort/PK/#", ISSUEPLACE_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "ziel_gruppen", ROOM);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "ziel_gruppen/#", ROOM_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "ziel_gruppen/PK/#", ROOM_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "happyhour", HAPPYHOUR);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "happyhour/#", HAPPYHOUR_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "happyhour/PK/#", HAPPYHOUR_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "gang", SEQUENCEORDER);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "gang/#", SEQUENCEORDER_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "gang/PK/#", SEQUENCEORDER_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_optionen_gruppe", PRODUCTOPTIONGROUP);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_optionen_gruppe/#", PRODUCTOPTIONGROUP_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_optionen_gruppe/PK/#", PRODUCTOPTIONGROUP_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_optionen_produkt_optionen_gruppe", PRODUCTOPTION_PRODUCTOPTIONGROUP);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_optionen_produkt_optionen_gruppe/#", PRODUCTOPTION_PRODUCTOPTIONGROUP_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_optionen_produkt_optionen_gruppe/PK/#", PRODUCTOPTION_PRODUCTOPTIONGROUP_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "master_produkt_optionen", SET_PRODUCTOPTIONGROUP);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "master_produkt_optionen/#", SET_PRODUCTOPTIONGROUP_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "master_produkt_optionen/PK/#", SET_PRODUCTOPTIONGROUP_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bons", RECEIPT);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bons/#", RECEIPT_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bons/PK/#", RECEIPT_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte_optionen", ORDER_PRODUCT_OPTION);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte_optionen/#", ORDER_PRODUCT_OPTION_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte_optionen/PK/#", ORDER_PRODUCT_OPTION_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte_produkte_optionen", SET_ORDER_PRODUCT_OPTION);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte_produkte_optionen/#", SET_ORDER_PRODUCT_OPTION_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte_produkte_optionen/PK/#", SET_ORDER_PRODUCT_OPTION_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "zwischenstand", STAND);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "zwischenstand/#", STAND_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "zwischenstand/PK/#", STAND_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "konfiguration", COMMONDATA);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "konfiguration/#", COMMONDATA_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "konfiguration/PK/#", COMMONDATA_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "gutschein_konto", ORDER_VOUCHER);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "gutschein_konto/#", ORDER_VOUCHER_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "gutschein_konto/PK/#", ORDER_VOUCHER_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_variant_produkt", PRODUCTVARIANT_PRODUCT);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_variant_produkt/#", PRODUCTVARIANT_PRODUCT_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_variant_produkt/PK/#", PRODUCTVARIANT_PRODUCT_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_variant", PRODUCTVARIANT);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_variant/#", PRODUCTVARIANT_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkt_variant/PK/#", PRODUCTVARIANT_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "gutschein", VOUCHER);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "gutschein/#", VOUCHER_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "gutschein/PK/#", VOUCHER_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkte_filter", PRODUCT_FILTER);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkte_filter/#", PRODUCT_FILTER_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "produkte_filter/PK/#", PRODUCT_FILTER_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte_storno", ORDERITEMS_CANCELLATION);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte_storno/#", ORDERITEMS_CANCELLATION_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte_storno/PK/#", ORDERITEMS_CANCELLATION_PK_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte_optionen_storno", ORDER_PRODUCT_OPTION_CANCELLATION);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte_optionen_storno/#", ORDER_PRODUCT_OPTION_CANCELLATION_ID);
        mUriMatcher.addURI("com.velralor.pos.ipc.POSDataProvider", "bestellungen_produkte_optionen_storno/PK/#", ORDER_PRODUCT_OPTION_CANCELLATION_PK_ID);
    }


    /**
     * thread local flag that is set while a batch is being applied
     */
        private final ThreadLocal<Boolean> mApplyingBatch;

    /**
     * thread local collection of URIs that have been modified within a batch
     */
        private final ThreadLocal<Set<Uri>> mChangedUris;
    /**
     * thread local collection of Actions that have been modified within a batch
     */
        private final ThreadLocal<Set<Integer>> mChangedAction;

    /**
     * thread local map of order counters, reset at the start of each batch
     */
        private ThreadLocal<HashMap<String, Integer>> mOrderMap;
    private ThreadLocal<Boolean> mSetHappyHourFlag;

    /**
     * Creates a new {@link POSDataProvider} object.
     */
    public POSDataProvider() {
        // Each provider instance owns its ThreadLocal objects. The values inside them start unset
        // on every thread, so applyingBatch and getHappyHour answer false until a write on that
        // thread sets them.
        AppLog.log(TAG, "POSDataProvider()");
        mApplyingBatch = new ThreadLocal<>();
        mSetHappyHourFlag = new ThreadLocal<>();
        mChangedUris = new ThreadLocal<>();
        mChangedAction = new ThreadLocal<>();
        mOrderMap = new ThreadLocal<>();
    }

    /**
     * Looks up pk_auto_increment for the row with the given _id and appends it to uri. The result
     * is, for example, ".../15/42" when row 15 has pk_auto_increment 42. When no row has that _id,
     * 0 is appended instead, so the result always has exactly one more segment than the input.
     * insertInt and applyBatch use it to extend a ".../_id" result URI.
     */
    private Uri appendPK(Uri uri, String table, long lID) {
        String sql = "SELECT pk_auto_increment FROM " + table + " WHERE _id=?";
        Cursor c = getSharedReadableDB().rawQuery(sql, new String[]{String.valueOf(lID)});
        Uri uriRet;
        if (c.moveToFirst()) {
            uriRet = ContentUris.withAppendedId(uri, c.getLong(0));
        } else {
            // A row that cannot be found still yields a URI, ending in 0, rather than null.
            uriRet = ContentUris.withAppendedId(uri, 0);
        }
        c.close();
        return uriRet;
    }

	
	// Master-Produkt-Optionen
	// optionale P-Optionen Gruppe
	private void calcMPOOptionalFromSet(SharedSQLiteDatabase sdb,long masterId,boolean pog_optional){
		// Recomputes mpo_optional of one master_produkt_optionen row after an option group was
		// inserted. The start value is the new group's pog_optional. It is ANDed with pog_optional
		// of every produkt_optionen_gruppe row pointing at the master, whatever their status, and
		// the result is written. Example: start true with groups at 1 and 0 gives false.
		boolean mpo_optional_tmp;
		mpo_optional_tmp = pog_optional;
		SQLiteDatabase db = getSharedReadableDB();
	    // The groups are read through the readable handle, while the write below goes through sdb,
	    // the writable database of the current command sequence.
	    Cursor cursor = db.rawQuery("SELECT pog_optional"  + 
	    		" FROM produkt_optionen_gruppe"+
	    		" WHERE _pog_master_produkt_optionen_id=?" + 
	    		"",
	    		new String[] { String.valueOf(masterId) });
	    
	    if (cursor.moveToFirst()) {
			do{
				// Any group with pog_optional 0 turns the result false; once false it stays false
				// for the rest of the loop.
				mpo_optional_tmp &= (cursor.getInt(0) > 0);
			}while(cursor.moveToNext());
			{
				ContentValues values = new ContentValues();
				values.put("mpo_optional", mpo_optional_tmp);
				// The master row is written once after the loop, not once per group.
				sdb
						.update("master_produkt_optionen", values, "_id=?", 
								new String[]{String.valueOf(masterId)});
			}
	    }else{
			// No group points at the master, so the master's own stored flag takes part instead.
			// Since insertInt sets mpo_optional true on every master row it inserts, such a master
			// ends up equal to the start value. When the master row does not exist either, nothing
			// is written.
			Cursor masterCursor = db.rawQuery("SELECT mpo_optional" + 
		    		" FROM master_produkt_optionen"+
		    		" WHERE _id="+masterId+"" +
		    		"",
		    		null);
			if(masterCursor.moveToFirst()){
				mpo_optional_tmp &= (masterCursor.getInt(0) > 0);
				{
					ContentValues values = new ContentValues();
					values.put("mpo_optional", mpo_optional_tmp);
					sdb
							.update("master_produkt_optionen", values, "_id=?",
									new String[]{String.valueOf(masterId)});
				}
			}
			masterCursor.close();
	    }
	    cursor.close();
	}
	
	/**
	 * Despite its name it looks for one exact name in columns, with no class and no table prefix
	 * involved. A null array gives false, and any exception is swallowed as false. query uses it
	 * to add the option joins when the projection asks for "type".
	 */
	private boolean containColumnFromClass(String[] columns,String fieldName) {
		try{
		if(columns != null){
			HashSet<String> s = new HashSet<String>(Arrays.asList(columns));
			if(s.contains(fieldName))
				return true;
		}
	}catch(Exception ex){
	}
		
		return false;
	}

	
	/**
	 * True when columns holds fieldName bare or qualified as "prefix.fieldName". Example: with
	 * prefix "produkte", both "p_preis_hh" and "produkte.p_preis_hh" count, while "tmp.p_preis_hh"
	 * does not.
	 */
	private boolean containColumns(String[] columns,String fieldName,String prefix) {
		if(columns != null){
			HashSet<String> s = new HashSet<String>(Arrays.asList(columns));
			if(s.contains(fieldName) || s.contains(prefix+"."+fieldName))
				return true;
		}
		return false;
	}
	
	/**
	 * Lets update test the keys of a ContentValues against a column class. The keys are copied
	 * into an array and checked by the String[] overload. Empty values give an empty array and
	 * therefore false, which lets the update through.
	 */
	private boolean containColumnsFromClass(ContentValues values,Class createClass){
		final String[] valueNames = new String[values.size()];
		Iterator<String> names = values.keySet().iterator();
		int x;
		
		// x starts at -1 so that the pre-increment writes the first key to index 0 and the last
		// one to size-1.
		x = -1;
		while(names.hasNext()){
			valueNames[++x] = names.next();
		}
		
		return containColumnsFromClass(valueNames,createClass);
	}
	
	/**
	 * Copies the current cursor row into values, one entry per column name. Blob columns are
	 * copied as byte arrays only when the cursor is an AbstractWindowedCursor, whose isBlob can
	 * tell. Every other column, numbers included, is copied as its string form, and SQL NULL
	 * becomes a null entry. updateInt uses this to clone a row before inserting its replacement.
	 */
	@SuppressWarnings("deprecation")
	private void cursorRowToContentValuesEx(Cursor cusor, ContentValues values) {
		AbstractWindowedCursor mCursor = null;
		if(cusor instanceof AbstractWindowedCursor){
			mCursor = (AbstractWindowedCursor)cusor;
		}
		
		String[] columns_arr = cusor.getColumnNames();
		int columns_arr_length = columns_arr.length;
		
		for (int i = 0; i < columns_arr_length; i++) {
			if(mCursor != null && mCursor.isBlob(i))
				values.put(columns_arr[i], cusor.isNull(i) ? null : cusor
					.getBlob(i));
			else
				values.put(columns_arr[i], cusor.isNull(i) ? null : cusor
					.getString(i));
		}
	}

	/**
	 * Handles a single row whose IdentityField equals Identity, narrowed further by the caller's
	 * selection when one is given. Example: Identity "5", IdentityField "_id" and selection
	 * "pr_name=?" with args {"x"} become "_id=? and (pr_name=?)" with args {"5","x"}. The id
	 * placeholder always comes first, which is why its argument is prepended.
	 */
	private int deleteIdInt(SharedSQLiteDatabase db,int uriType,String Identity,String IdentityField,String tableName,String selection,String[] selectionArgs,
			Uri uri,String deleteApplyCounterName,int action) {
		// TextUtils.isEmpty treats both null and "" as no selection, so the id test stands alone
		// and the caller's arguments are dropped.
		if (TextUtils.isEmpty(selection)) {
			selection = IdentityField+"=?";
			selectionArgs = new String[]{Identity};
			return deleteInt(db,uriType,tableName
					, selection , selectionArgs ,uri,deleteApplyCounterName,action);
		} else {
			return deleteInt(db,uriType,tableName
					, IdentityField+"=? and ("+selection+")" , prependArg(Identity, selectionArgs) ,uri,deleteApplyCounterName,action);
		}
	}

	/**
	 * Builds a new array with first at index 0 followed by rest. Example: first "5" and rest
	 * {"a","b"} give {"5","a","b"}, and a null or empty rest gives {"5"}. The input array is not
	 * modified.
	 */
	private String[] prependArg(String first, String[] rest) {
		int restLength = rest != null ? rest.length : 0;
		String[] args = new String[restLength + 1];
		args[0] = first;
		if (restLength > 0)
			System.arraycopy(rest, 0, args, 1, restLength);
		return args;
	}
	
	/**
	 * Removes rows of tableName that match selection. With a counter column the rows are only
	 * marked. The live rows (counter 2, or 3 for products) are counted, their counter is set to 0
	 * (1 for products), and that count is returned. Without a counter column the rows are deleted
	 * with db.delete and its count is returned. Outside a batch the work is wrapped in its own
	 * command sequence; inside a batch the URI and action are only recorded.
	 */
	private int deleteInt(SharedSQLiteDatabase db,int uriType,String tableName,String selection,String[] selectionArgs
			,Uri uri,String deleteApplyCounterName,int action) {
		int returnvalue = 0;
		try {
			Cursor cr ;
			// Inside applyBatch the batch's sequence is already open, so only a standalone delete
			// opens one and starts from empty change sets.
			if(!applyingBatch()){
				mChangedUris.set(new HashSet<Uri>());
				mChangedAction.set(new HashSet<Integer>());
				db.startcommandsequence();
			}
			if(deleteApplyCounterName != null){
			// uriTypeMatch(uriType, 50) holds for codes 50 to 52, so all three product URI forms
			// take the happy-hour branch.
			if(uriTypeMatch(uriType, 50)){
				cr = getSharedReadableDB().query(tableName,new String[]{"_p_happyhour_produkt_id", "_p_happyhour_id"}, selection, selectionArgs, null, null, null);
				if(cr.moveToFirst()){
					do{
						long happyhourID = cr.getLong(0);
						long HappyhourIdEx = cr.getLong(1);
						// Each selected product that has a happy hour and a linked row lowers the
						// linked row's counter by 2. Example: a product at 3 whose linked row is
						// at 2 leaves the linked row at 0, while the product itself is handled by
						// the update below.
						if(happyhourID > 0 && HappyhourIdEx > 0)
							db.execSQL("UPDATE "+tableName+" SET "+deleteApplyCounterName+"="+deleteApplyCounterName
								+"-2 WHERE _id="+String.valueOf(happyhourID));

					}while(cr.moveToNext());
				}
				cr.close();
				
			}
			// Only rows at the live value are counted and changed: 3 for products, 2 otherwise. A
			// row that is already marked, at 0 or 1, is neither counted again nor changed.
			String queryTxt = "";
			if(uriTypeMatch(uriType, 50)){
				queryTxt = deleteApplyCounterName + "=3";
			}else{
				queryTxt = deleteApplyCounterName + "=2";
			}
			
			String[] queryArgs = null;
			// An empty selection leaves only the counter test, so a whole-table URI without a
			// selection marks every live row of the table.
			if(!TextUtils.isEmpty(selection)){
				queryTxt += " AND (" + selection + ")";
				queryArgs = selectionArgs;
			}
			// The count is taken before the update, so it reports how many rows are about to be
			// marked.
			cr=getSharedReadableDB().rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE " + queryTxt,queryArgs);
            if (cr.moveToFirst()) {
            	returnvalue = cr.getInt(0);
            }
			cr.close();
			ContentValues counterValues = new ContentValues();
			// The marked value is the live value minus 2: products go from 3 to 1, other tables
			// from 2 to 0. Example: two live printers and no selection return 2, and both end with
			// pr_aktiv 0.
			counterValues.put(deleteApplyCounterName, uriTypeMatch(uriType, 50) ? 1 : 0);
			// The update reuses the WHERE text and arguments of the count. A negative answer from
			// the update turns the result into 0.
			if( db.update(tableName, counterValues, queryTxt, queryArgs) < 0){
				returnvalue = 0;
			}
			}
			else{
				// konfiguration and gutschein pass no counter column, so their rows are really
				// removed and db.delete supplies the count.
				returnvalue = db.delete(tableName, selection, selectionArgs);
			}
			
			ArrayList<Uri> uriArray = null;
			if(uri != null)
				 uriArray = new ArrayList<Uri>(Arrays.asList(uri));
			// A standalone delete closes its own sequence with its action and URI. A failing close
			// releases the lock and returns 0, even though rows may already be marked.
			if(!applyingBatch()){
				if(!db.closecomandsequence(getAction(action), uriArray)){
					db.manualReleaseCommandSequenceLock();
					return 0;
				}
			}else{
				// In a batch the URI and action go into the thread-local sets, which applyBatch
				// hands to its single close.
				mChangedUris.get().add(uri);
				mChangedAction.get().add(action);
			}
			return returnvalue;
		} catch (Exception e) {
			// Any exception, including one from the counter update, releases the lock and becomes
			// an SQLException naming the table; the original exception is not attached.
			db.manualReleaseCommandSequenceLock();
			throw new SQLException("Failed to delete a record from: "
					+ tableName);
		}
	}
	/**
	 * Wraps an action code in SQLArgs for closecomandsequence. -1 means no action and gives null;
	 * any other value, 0 included, is stored in the info field. Example: 104 becomes an SQLArgs
	 * with info 104.
	 */
	private SQLArgs getAction(int action){
		SQLArgs q = null;
		if(action != -1){
			q = new SQLArgs();
			q.info = action;
		}
		return q;
	}
	/**
	 * Returns the value of a static final field as a column name, or null for any other field. A
	 * failed read, such as a non-String constant whose cast throws or an access the runtime
	 * refuses, is swallowed and also gives null.
	 */
	private String getField(Field field){
		String fieldName = null;
		int modifiers = field.getModifiers();
		if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
			try {
				fieldName = (String) field.get(null);
			} catch (Exception e) {
			}
		}
		return fieldName ;
	}

	/**
	 * ThreadLocal.get returns null on a thread where setHappyHour was never called, and unboxing
	 * that null throws; the catch turns it into false.
	 */
	private boolean getHappyHour(){
		try{
		if(mSetHappyHourFlag != null)
			return mSetHappyHourFlag.get();
		}catch (Exception e) {
	}
		return false;
	}

	/**
	 * Returns the next order number for column order_field of table db: the current MAX plus one.
	 * With increase_seqences the thread's per-table counter in mOrderMap is raised by one and
	 * added as well, so rows inserted one after another in a batch get growing values. Example:
	 * MAX 7 and no counter yet give 7 + 1 + 1 = 9 and store counter 1. Any exception is logged and
	 * the value reached so far is returned.
	 */
	private int getNewOrder(String db,String order_field,boolean increase_seqences){
		 int order = 0;
		 try{
		  	Cursor cursor = getSharedReadableDB().rawQuery("SELECT MAX("+order_field+") FROM "+db,null);
            if (cursor.moveToFirst()) {
            	// MAX over an empty table, or over only NULL values, is NULL, which getInt reads
            	// as 0, so the first row of a table gets order 1.
            	order = cursor.getInt(0) + 1;
            }else
            	order = 0;
            cursor.close();

            if(increase_seqences){
            	// mOrderMap must have been set on this thread by applyBatch or bulkInsertInt; both
            	// reset it at their start.
            	HashMap<String,Integer> map = mOrderMap.get();
            	Integer o = map.get(db);
            	if(o == null)
            		o = 0;
            	o = o + 1;
            	map.put(db, o);
            	// The counter is added on top of MAX plus one. Example: after counter 1 with MAX
            	// still 7, the next row gets 8 + 2 = 10.
            	order += o;
            }
		}catch(Exception ex){
			QuickToast.logException("POSDataProvider", ex);
		}
		return order;
	}

	/**
	 * Walks the chain of ServiceSupporter instance, running check, database helper and readable
	 * database, throwing at the first link that is absent. Every failure is logged and turned into
	 * null rather than an exception, so a caller receives null when the database service is not
	 * available.
	 */
	private SQLiteDatabase getSharedReadableDB() {
		try{
			if(!ServiceSupporter.hasinstance())
				throw new SQLException("getSharedReadableDB(), Database service not running 4");
			ServiceSupporter supporter = ServiceSupporter.getinstance(getContext().getApplicationContext());
			if(supporter == null || !supporter.isknotengeRunning())
				throw new SQLException("getSharedReadableDB(), Database service not running 1");
			SharedDataBaseOpenHelper dbHelper = supporter.getdatabasehelper();
			if(dbHelper ==  null)
				throw new SQLException("getSharedReadableDB(), Database service not running 2");
			SQLiteDatabase readableDB =dbHelper.getReadableDatabase();
			if(readableDB ==  null)
				throw new SQLException("getSharedReadableDB(), Database service not running 3");
			return readableDB;
		}catch (Exception e) {
			QuickToast.logException("POSDataProvider", e);
		}
		return null;
	}
	
	/**
	 * Same chain as getSharedReadableDB, but a failure is logged and rethrown as SQLException with
	 * the cause kept. The public write methods therefore fail before they touch any table.
	 */
	private SharedSQLiteDatabase getSharedWritableDB() {
		try{
			if(!ServiceSupporter.hasinstance())
				throw new SQLException("getSharedWritableDB(), Database service not running 4");
			ServiceSupporter supporter = ServiceSupporter.getinstance(getContext().getApplicationContext());
			if(supporter == null || !supporter.isknotengeRunning())
				throw new SQLException("getSharedWritableDB(), Database service not running 1");
			SharedDataBaseOpenHelper dbHelper = supporter.getdatabasehelper();
			if(dbHelper ==  null)
				throw new SQLException("getSharedWritableDB(), Database service not running 2");
			SharedSQLiteDatabase writeableDB = dbHelper.getWritableDatabase();
			if(writeableDB ==  null)
				throw new SQLException("getSharedWritableDB(), Database service not running 3");
			return writeableDB;
		}catch (Exception e) {
			QuickToast.logException("POSDataProvider", e);
			throw new SQLException("getSharedWritableDB(), Database service not running", e);
		}
	}
	
	
	/**
	 * Reads the static final String field TABLE of a column class, which the projection and column
	 * helpers use as the table prefix. A class without that field is logged and gives null; a
	 * field that is not static final, or one whose value cannot be read, also gives null.
	 */
	private String getTableField(Class createClass){
		String TABLE = null;
		Field tableField;
		try {
			tableField = createClass.getDeclaredField("TABLE");
			int modifiers = tableField.getModifiers();
			if (Modifier.isStatic(modifiers)) {
				if(Modifier.isFinal(modifiers))
				try {
					TABLE= (String) tableField.get(null);
				} catch (Exception e) {
				}
			}
		} catch (NoSuchFieldException e) {
			QuickToast.logException("POSDataProvider", e);
			return TABLE;
		}
		return TABLE;
	}

	/**
	 * Maps the base code of a table URI to its table name for applyBatch. Only the whole-table
	 * codes of tables that insert accepts are listed. Row codes such as 11, and the order-side
	 * codes, give null, and applyBatch then keeps the result it got from the operation.
	 */
	private String getTableNameFromUri(int uri){

		String tableName = null;
		switch(uri){

			case 10 :
				tableName = "bezahlart";
			break;			
			case 20 :
				tableName = "stornogrund";
			break;	
			case 30 :
				tableName = "rabatte";
			break;
			case 40 :
				tableName = "kunden";
			break;
			case 50 :
				tableName = "produkte";
			break;		
			case 60 :
				tableName = "produktgruppen";
			break;	
			case 70 :
				tableName = "produkt_optionen";
			break;	

			case 100 :
				tableName = "user";
			break;
			case 110 :
				tableName = "geraete";
			break;
			case 120 :
				tableName = "ziel";
			break;
			case 140 :
				tableName = "erzeugerstandort";
			break;
			case 150 :
				tableName = "ziel_gruppen";
			break;
			case 160 :
				tableName = "happyhour";
			break;			
			case 170 :
				tableName = "gang";
			break;			
			case 180 :
				tableName = "produkt_optionen_gruppe";
			break;			
			case 190 :
				tableName = "produkt_optionen_produkt_optionen_gruppe";
			break;
			case 200 :
				tableName = "master_produkt_optionen";
			break;	

			case 250 :
				tableName = "konfiguration";
			break;
			case 270 :
				tableName = "produkt_variant_produkt";
			break;			
			case 280 :
				tableName = "produkt_variant";
			break;	
			case 290 :
				tableName = "gutschein";
			break;		
			case 300 :
				tableName = "produkte_filter";
			break;			
			case 0 :
				tableName = "printer";
			break;
	}

		return tableName;
	}
	
	/**
	 * Inserts one row into tableName and returns its URI. Before the insert, the active column is
	 * defaulted, p_preis_hh is taken out of values, and an order number is assigned when
	 * order_field is absent. After it, products, option groups and happy hours get follow-up work.
	 * Inside a batch, or with b true as bulkInsertInt passes, it only records the change and
	 * returns baseUri with the _id. Otherwise it runs in its own command sequence and returns
	 * baseUri/_id/pk_auto_increment, or null if the close fails.
	 */
	private Uri insertInt(SharedSQLiteDatabase db,int uriType,String tableName,Uri uri,Uri baseUri,ContentValues values,String order_field,int action,boolean b,String delete_row_field) throws SQLException {
		Uri returnUri = null;
		long aff = 0;
		try {
			
			// Only insertIntSpecialProduct can set this, and only for a product inserted without
			// p_preis. When set, it makes the method ask CloudSupporter to sync products offline
			// for the calling package.
			boolean dbchanged = false; // chheck ob fuer die db update noetig sind
			
			if(uriTypeMatch(uriType, 100)){
				if (values.containsKey("u_pwd"))
					values.put("u_pwd", Cryption
						.decryptGlobal(values.getAsInteger("u_pwd")));
			}
			
			Long odoo_id = null;
			// Default active value when the caller leaves the column out: 2, or 3 for products.
			// When the caller supplies the column, delete_row_value stays 2 even for products, and
			// insertIntSpecialProduct receives that 2. A null delete_row_field, as konfiguration
			// and gutschein pass, skips the default entirely.
			int delete_row_value = 2;
			if(delete_row_field != null && !values.containsKey(delete_row_field)){
				if(uriTypeMatch(uriType, 50))
					delete_row_value = 3;
				values.put(delete_row_field, delete_row_value);
			}
				
			Float preis = 0.0f;
			// p_preis_hh is not stored in the product row. It is removed here and its value kept
			// in preis, defaulting to 0, to become the price of the happy-hour row.
			if(uriTypeMatch(uriType, 50) && values.containsKey("p_preis_hh")){
				preis = values.getAsFloat("p_preis_hh");
				if(preis == null){
					preis = 0.0f;
				}
				values.remove("p_preis_hh");
			}
			
			// b is true only for bulkInsertInt; insert passes false, so a standalone insert takes
			// the else branch unless it runs inside applyBatch.
			if(applyingBatch() || b){
				
					// Inside a batch the order uses the per-call counter, so several new rows of
					// one table get distinct, increasing values.
					if(order_field != null && !values.containsKey(order_field))
						values.put(order_field, getNewOrder(tableName,order_field, true));

					// Every new master_produkt_optionen row starts with mpo_optional true,
					// whatever the caller sent. Inserts of option groups then lower it through
					// calcMPOOptionalFromSet.
					if(uriTypeMatch(uriType, 200))
							values.put("mpo_optional", true);
					
					// aff is the _id that db.insert reports for the new row. It is used for the
					// follow-up work and for the result URI.
					aff  = db.insert(tableName, null, values);
					if(uriTypeMatch(uriType, 50)){
						odoo_id = null;
						// odoo_id is passed on as 0 when the key is absent or its value is null.
						if(values.containsKey("odoo_id")){
							odoo_id = values.getAsLong("odoo_id");
							if(odoo_id == null)
								odoo_id = 0l;
						}
						dbchanged =	insertIntSpecialProduct(db,tableName,aff,values,preis,delete_row_value,(odoo_id != null ? odoo_id : 0l));
						// Marks the thread so alarms get rescheduled once the surrounding sequence
						// closes successfully. Inside a batch, applyBatch reads and clears this
						// flag.
						setHappyHour(true);
					}else if(uriTypeMatch(uriType, 180)){
						// Option groups recompute the optional flag of their master only when they
						// name a master id above 0. A failing read of that id is logged and leaves
						// 0.
						Long MasterOptId = 0l;
						try{
						if(values.containsKey("_pog_master_produkt_optionen_id"))
							MasterOptId = values.getAsLong("_pog_master_produkt_optionen_id");		    	
						}catch(Exception ex){
							QuickToast.logException("POSDataProvider", ex);
						}
						if(MasterOptId != null && MasterOptId > 0){ 
							Boolean pog_optional = values.getAsBoolean("pog_optional");
							calcMPOOptionalFromSet(db, MasterOptId,pog_optional != null ? pog_optional : false);
						}
						dbchanged = false;
					}else if(uriTypeMatch(uriType, 160)){
						setHappyHour(true);
					}else
						dbchanged = false;
					

					// The URI and action join the thread-local sets. For b true these sets were
					// reset by bulkInsertInt itself; inside applyBatch they collect every
					// operation of the batch.
					mChangedUris.get().add(uri);
					mChangedAction.get().add(action);
				
					// The batch result carries only the _id. applyBatch appends the pk afterwards,
					// while bulkInsertInt discards the URI.
					returnUri = ContentUris.withAppendedId(baseUri, aff);
					
					// In this branch the product sync runs right away, before the batch's sequence
					// is closed.
					if(dbchanged){
						new CloudSupporter(getContext().getApplicationContext()).syncProductsOffline(getCallingPackage());
					}
					return returnUri;
				
			}else{
				// Standalone path: fresh change sets and a sequence that this call owns and closes
				// further down.
				mChangedUris.set(new HashSet<Uri>());
				mChangedAction.set(new HashSet<Integer>());
				db.startcommandsequence();

				// Without the per-call counter the order is simply MAX plus one. Example: MAX 7
				// gives 8.
				if(order_field != null && !values.containsKey(order_field))
					values.put(order_field, getNewOrder(tableName,order_field, false));

				if(uriTypeMatch(uriType, 200))
						values.put("mpo_optional", true);
				
				aff  = db.insert(tableName, null, values);
				if(uriTypeMatch(uriType, 50)){
					odoo_id = null;
					if(values.containsKey("odoo_id")){
						odoo_id = values.getAsLong("odoo_id");
						if(odoo_id == null)
							odoo_id = 0l;
					}
					dbchanged =	insertIntSpecialProduct(db,tableName,aff,values,preis,delete_row_value,(odoo_id != null ? odoo_id : 0l));
					setHappyHour(true);
				}else if(uriTypeMatch(uriType, 180)){
					Long MasterOptId = values.getAsLong("_pog_master_produkt_optionen_id");
					if(MasterOptId != null && MasterOptId > 0){ 
						Boolean pog_optional = values.getAsBoolean("pog_optional");
						calcMPOOptionalFromSet(db, MasterOptId,pog_optional != null ? pog_optional : false);
					}
					dbchanged = false;
				}else if(uriTypeMatch(uriType, 160)){
					setHappyHour(true);
				}else
					dbchanged = false;
			}
			ArrayList<Uri> uriArray = null;
			if(uri != null)
				 uriArray = new ArrayList<Uri>(Arrays.asList(new Uri[]{uri}));
			// The close receives the action for this table and a list holding uri, or null when
			// uri is null.
			boolean closed = db.closecomandsequence(getAction(action), uriArray);
			returnUri = ContentUris.withAppendedId(baseUri, aff);
			// The returned URI ends in _id and pk_auto_increment, for example ".../15/42". The pk
			// lookup happens before the close result is checked.
			returnUri = appendPK(returnUri,tableName,aff);
			// A failed close releases the lock here and returns null; alarms and sync are then
			// skipped.
			if(!closed){
				db.manualReleaseCommandSequenceLock();
				return null;
			}
			// Alarms are rescheduled only after a successful close of an insert that set the flag,
			// which product and happy-hour inserts do.
			if(getHappyHour()){
				new AlarmOperations();
				AlarmOperations.scheduleAlarms(getContext().getApplicationContext());
				AlarmOperations.scheduleAlarmsManual(getContext().getApplicationContext());
			}
			// The flag is cleared after every successful standalone insert, so it cannot carry
			// over to the next call on this thread.
			setHappyHour(false);
			if(dbchanged){
				new CloudSupporter(getContext().getApplicationContext()).syncProductsOffline(getCallingPackage());
			}
		} catch (Exception e) {
			// Any failure is logged, the lock released and an SQLException naming the table
			// thrown; the original exception is not attached.
			QuickToast.logException("POSDataProvider", e);
			db.manualReleaseCommandSequenceLock();
			throw new SQLException("Failed to add a record into: " + tableName);
		}
		
		return returnUri;
	}
		
	/**
	 * Follow-up for a product row with _id id that was just inserted from values. Without p_preis,
	 * the row links to itself through _p_happyhour_produkt_id and true is returned, which triggers
	 * the product sync. With p_preis and a happy hour id above 0, a second row is inserted from a
	 * copy of values with the happy-hour price pref, a pk from getNegSequence and odoo_id, and the
	 * original links to it. With p_preis but no happy hour, the link is reset to 0.
	 */
	private boolean insertIntSpecialProduct(SharedSQLiteDatabase db,String tableName,final long id, ContentValues values,float pref,int action,long odoo_id){
		boolean dbchanged = false;
		Float preis = values.getAsFloat("p_preis");
		String odoo_modified_date = values.getAsString("odoo_modified_date");
		if(preis == null){
			ContentValues cv = new ContentValues();
			if(odoo_modified_date != null)
				cv.put("odoo_modified_date", odoo_modified_date);
			cv.put("_p_happyhour_produkt_id", id);
			db.update(tableName, cv, "_id=?", new String[]{String.valueOf(id)});
			dbchanged = true;
		}else{
			boolean resetHappyHour = true;
			if(values.containsKey("_p_happyhour_id")){
				Long happyhourId = values.getAsLong("_p_happyhour_id");
				if(happyhourId != null && happyhourId > 0){
					long returnvalue = 0l;

					// The pair of active values depends on action. Action 2 gives the original row
					// 2 and the happy-hour row 3. Any other action, such as the default 3, gives
					// the original row 3 and the happy-hour row 2.
					int action_tmp_org = 3;
					int action_tmp = 2;
					if(action == 2){
						action_tmp_org = 2;
						action_tmp = 3;
					}

					ContentValues cv = new ContentValues();
					cv.putAll(values);
					cv.put("p_aktiv", action_tmp);
					cv.put("p_preis", pref);
					// The happy-hour row takes its pk_auto_increment from getNegSequence. Product
					// queries keep only rows with pk_auto_increment above 0, so this row appears
					// in them only if that value is positive.
					cv.put("pk_auto_increment",db.getNegSequence());
					cv.put("odoo_id",odoo_id);

					returnvalue = db.insert(tableName, null, cv);
					cv = new ContentValues();
					cv.put("p_aktiv", action_tmp_org);
					// The original row now points at the new row. That link is how query finds the
					// happy-hour price through its "tmp" join.
					cv.put("_p_happyhour_produkt_id", returnvalue);
					if(odoo_modified_date != null)
						cv.put("odoo_modified_date", odoo_modified_date);
					db.update(tableName, cv, "_id=?", new String[]{String.valueOf(id)});
					resetHappyHour = false;
				}
			}

			if(resetHappyHour){
				ContentValues cv = new ContentValues();
				cv.put("_p_happyhour_produkt_id", 0);
				if(odoo_modified_date != null)
					cv.put("odoo_modified_date", odoo_modified_date);
				// A priced product without a happy hour gets link 0, clearing any link that an
				// earlier happy hour left.
				db.update(tableName, cv, "_id=?", new String[]{String.valueOf(id)});
			}
		}
		// This write changes only the values object after both rows exist; it does not alter the
		// inserted rows. In updateInt the same map is reused for the following rows, which then
		// carry this p_aktiv.
		values.put("p_aktiv", action);
		return dbchanged;
	}
	
	private String[] removeColumns(String[] columns,String fieldName,String prefix) {
		if(columns != null){
			LinkedHashSet<String> s = new LinkedHashSet<String>(Arrays.asList(columns));
			if(s.contains(fieldName) || s.contains(prefix+"."+fieldName)){
				s.remove(fieldName);
				String [] c = new String[s.size()];
				return s.toArray(c);
			}
		}
		return columns;
	}


	/**
	 * mSetHappyHourFlag is not final, so a null ThreadLocal is recreated before the value is
	 * stored for the current thread.
	 */
	private void setHappyHour(boolean happyHour) {
		if(mSetHappyHourFlag == null) {
			mSetHappyHourFlag = new ThreadLocal<>();
		}
		mSetHappyHourFlag.set(happyHour);
	}
	
	/**
	 * Qualifies the requested columns with the table name given by the static final TABLE field of the contract class.
	 * Returns an empty array when no columns are given or the table name cannot be read.
	 */
	private String[] replaceAllColumns(String[] aColumns, Class<?> table) {
		Set<String> lColums = new HashSet<>();
		if(aColumns != null) {
			Set<String> lRequested = new HashSet<>(Arrays.asList(aColumns));
			
			String lTableName = null;
			try {
				Field f = table.getDeclaredField("TABLE");
				int modifiers = f.getModifiers();
				
				if(Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
					try { lTableName = (String) f.get(null); } catch (Exception e) {}
				}				
			} catch (NoSuchFieldException e) {
				AppLog.logException("POSDataProvider", e);
			}
			
			if(lTableName != null) {
				Field[] lFields = table.getDeclaredFields();
				for (Field field : lFields) {
					int lModifiers = field.getModifiers();
					if(Modifier.isStatic(lModifiers) && Modifier.isFinal(lModifiers)) {
						String lName = null;
						try { lName = (String) field.get(null); } catch (Exception e) {}
						
						if(lName != null && !lName.contains(".")){
							if(lRequested.contains(lTableName+"."+lName)) {
								lColums.add(lName);
							}
							else if(lRequested.contains(lName)) {
								lColums.add(lTableName+"."+lName+" AS "+lName);
							}
						}
					}
				}	
				
				for (String string : lRequested) {
					if(lColums.contains(string) != true && lColums.contains(lTableName+"."+string+" AS "+string) != true) {
						lColums.add(string);
					}
				}
			}			
		}

		return lColums.toArray(new String[lColums.size()]);
	}
	
	/**
	 * Returns a copy of aColumns in which every entry equal to aColumn or "aTable.aColumn" is
	 * replaced by aNewColumn, with positions kept. Example: {"p_name","produkte.p_preis_hh"} with
	 * "p_preis_hh", "produkte" and "tmp.p_preis AS p_preis_hh" gives {"p_name","tmp.p_preis AS
	 * p_preis_hh"}. Null input gives null, and the input array is not modified.
	 */
	private String[] replaceColumns(String[] aColumns, String aColumn, String aTable, String aNewColumn) {
		if(aColumns != null) {
			String[] lColums = new String[aColumns.length];
			for (int i = 0; i < aColumns.length; i++) {
				if(aColumns[i].equals(aColumn) || aColumns[i].equals(aTable+"."+aColumn))
					lColums[i] = aNewColumn;
				else
					lColums[i] = aColumns[i];
			}
			
			return lColums;
		}
		
		return null;
	}
	
	/**
	 * Keeps the first occurrence of each projection entry and moves a repeated entry that contains
	 * aColumn to the aNewColumn table. Example: {"erzeugerstandort.x","erzeugerstandort.x"} with
	 * "erzeugerstandort" and "erzeugerstandort_2" gives
	 * {"erzeugerstandort.x","erzeugerstandort_2.x"}. A repeat without a dot, or one not containing
	 * aColumn, collapses into the first, because the set keeps insertion order and drops
	 * duplicates.
	 */
	private String[] replaceDuplicates(String[] aColumns, String aColumn, String aNewColumn) {
		if(aColumns != null) {
			LinkedHashSet<String> lSet = new LinkedHashSet<String>();
			
			for (int i = 0; i < aColumns.length; i++) {
				if(lSet.contains(aColumns[i]) && aColumns[i].contains(aColumn)) {
					int lTabIdx = aColumns[i].indexOf('.');
					if(lTabIdx != -1) {
						lSet.add(aNewColumn + aColumns[i].substring(lTabIdx));
					}
					else {
						lSet.add(aColumns[i]);
					}
				}
				else {
					lSet.add(aColumns[i]);
				}
			}
			
			return lSet.toArray(new String[lSet.size()]);
		}

		return null;
	}
	
	/**
	 * Returns the text between the last aEnd and the last aStart before it, or null if one of them is missing.
	 */
	private String substringBetween(String aText, String aStart, String aEnd) {
		if(aText != null && aStart != null && aEnd != null) {
			// Example: text "FOREIGN KEY (_a_id)  REFERENCES produkte(_id)" with start "FOREIGN
			// KEY (" and end ")  REFERENCES produkte(_id)" yields "_a_id". Because the search runs
			// from the end, only the last of several matching keys is found.
			int lEndIdx = aText.lastIndexOf(aEnd);
			if(lEndIdx != -1) {
				int lStartIdx = aText.lastIndexOf(aStart, lEndIdx);
				if(lStartIdx != -1) {
					return aText.substring(aStart.length() + lStartIdx, lEndIdx);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Row form of updateInt. The id test comes first, and the caller's where is ANDed in
	 * parentheses with the id prepended to its arguments. Example: id "7", column
	 * "pk_auto_increment" and where "x=?" with {"1"} become "pk_auto_increment=? and (x=?)" with
	 * {"7","1"}. An empty where gives just "pk_auto_increment=?" with {"7"}.
	 */
	private int updateIdInt(SharedSQLiteDatabase database, int aMatch, String aId, String aIdColumn, String aTable, String aSelection,
			String[] aSelectionArgs, Uri aUri, ContentValues aValues, int aAction, Set<String> aReplaceKeys, String aStatusColumn, String[] aDependentTables) {
		if(TextUtils.isEmpty(aSelection)) {
			return updateInt(database, aMatch, aTable, aIdColumn+"=?", new String[]{aId}, aUri, aValues, aAction, aReplaceKeys,
					aStatusColumn, aDependentTables);
		}
		
		String[] lArgs = new String[(aSelectionArgs != null ? aSelectionArgs.length : 0) + 1];
		lArgs[0] = aId;
		if(aSelectionArgs != null) {
			System.arraycopy(aSelectionArgs, 0, lArgs, 1, aSelectionArgs.length);
		}
		
		return updateInt(database, aMatch, aTable, aIdColumn+"=? and ("+aSelection+")", lArgs, aUri, aValues, aAction, aReplaceKeys, aStatusColumn, aDependentTables);
	}
	
	/**
	 * Updates rows of aTable and returns how many live rows matched before the change. Without a
	 * replace key in aValues the rows are updated in place. With one, every matching live row is
	 * marked inactive, a copy carrying the new values is inserted, and foreign keys in
	 * aDependentTables move to the copy. Products and option groups get extra work for happy-hour
	 * rows and master optional flags. Outside a batch the work runs in its own command sequence;
	 * in a batch only the URI and action are recorded.
	 */
	private int updateInt(SharedSQLiteDatabase database, int aMatch, String aTable, String aSelection, String[] aSelectionArgs, Uri aUri,
			ContentValues aValues, int aAction, Set<String> aReplaceKeys, String aStatusColumn, String[] aDependentTables) {
		if(!applyingBatch()) {
			mChangedUris.set(new HashSet<>());
			mChangedAction.set(new HashSet<>());
		}
		
		try {
			// A null selection is treated as an empty one, which leaves only the status part, if
			// any.
			String lWhere = aSelection != null ? aSelection : "";
			boolean lIsProducts = uriTypeMatch(aMatch, 50);
			
			String lWherePart;
			String lStatusPart;
			// With a status column the counted and selected rows are limited to live ones, unless
			// the caller's where already mentions that column. The test is a plain substring
			// check: where "pr_aktiv=0" turns the limit off so that inactive rows can be
			// addressed.
			if(aStatusColumn != null) {
				if(lWhere.length() > 0) {
					lWherePart = " WHERE ".concat(lWhere);
					if(lWhere.contains(aStatusColumn)) {
						lStatusPart = "";
					}
					else if(lIsProducts) {
						// Live products have status 2 or more and either no happy hour, or a happy
						// hour together with a link to their happy-hour row.
						lStatusPart = " AND (("+aStatusColumn+">=2 AND _p_happyhour_id=0) OR ("+aStatusColumn
								+">=2 AND _p_happyhour_id>0  AND _p_happyhour_produkt_id>0))";
					}
					else {
						lStatusPart = " AND "+aStatusColumn+"=2";
					}
				}
				else {
					// With no caller where, the status test must open the WHERE itself and
					// lWherePart stays empty. Example for printer: " WHERE pr_aktiv=2".
					lStatusPart = lIsProducts
							? " WHERE (("+aStatusColumn+">=2 AND _p_happyhour_id=0) OR ("+aStatusColumn
							+">=2 AND _p_happyhour_id>0  AND _p_happyhour_produkt_id>0))"
							: " WHERE "+aStatusColumn+"=2";
					lWherePart = "";
				}
			}
			else {
				lStatusPart = "";
				// Order-side tables pass no status column, so their count and selection use the
				// caller's where alone.
				lWherePart = lWhere.length() > 0 ? " WHERE ".concat(lWhere) : "";
			}
			
			// Arguments are passed only when the caller's where is part of the SQL, because the
			// status part has no placeholders.
			String[] lWhereArgs = lWherePart.length() > 0 ? aSelectionArgs : null;
			
			// This count, taken before any write, is what the method returns unless the close
			// fails. Example: "SELECT COUNT(*) FROM printer WHERE _id=? AND pr_aktiv=2" with {"5"}
			// gives 1 for a live printer 5.
			Cursor lCountCursor = getSharedReadableDB().rawQuery("SELECT COUNT(*) FROM "+aTable+lWherePart+lStatusPart, lWhereArgs);
			int lCount;
			if(lCountCursor.moveToFirst()) {
				lCount = lCountCursor.getInt(0);
			}
			else {
				lCount = 0;
			}
			lCountCursor.close();
			
			if(uriTypeMatch(aMatch, 100) && aValues.containsKey("u_pwd")) {
				aValues.put("u_pwd", Integer.valueOf(Cryption.decryptGlobal(aValues.getAsInteger("u_pwd").intValue())));
			}
			
			//happy hour price is not a column of the product row, it is handled by insertIntSpecialProduct
			Float lHappyHourPrice = 0.0F;
			if(lIsProducts && aValues.containsKey("p_preis_hh")) {
				lHappyHourPrice = aValues.getAsFloat("p_preis_hh");
				if(lHappyHourPrice == null) {
					lHappyHourPrice = 0.0F;
				}
				aValues.remove("p_preis_hh");
			}
			
			//rows are replaced (old one deactivated, new one inserted) when one of these keys is changed
			boolean lReplace = false;
			// aReplaceKeys is null for the order-side tables, so their updates are always made in
			// place.
			if(aReplaceKeys != null) {
				for (String lKey : aReplaceKeys) {
					if(aValues.containsKey(lKey)) {
						lReplace = true;
						break;
					}
				}
			}
			
			if(!applyingBatch()) {
				// Inside a batch the batch's own sequence is already open and is reused.
				database.startcommandsequence();
			}
			
			// Products and happy hours mark the thread so that alarms are rescheduled after a
			// successful close. In a batch, applyBatch reads and clears the flag.
			if(lIsProducts || uriTypeMatch(aMatch, 160)) {
				setHappyHour(true);
			}
			
			if(!lReplace) {
				// The write uses only the caller's selection and arguments, without the status
				// part that the count above added.
				database.update(aTable, aValues, aSelection, aSelectionArgs);
				
				if(lIsProducts) {
					// The same values are then written onto the happy-hour row of each live
					// product that has one, which keeps both rows in step.
					Cursor lHhCursor = getSharedReadableDB().rawQuery("SELECT _id, "+aStatusColumn
							+",_p_happyhour_produkt_id,_p_happyhour_id FROM "+aTable+lWherePart+lStatusPart, lWhereArgs);
					if(lHhCursor.moveToFirst()) {
						do {
							long lHhProductId = lHhCursor.getLong(2);
							long lHhId = lHhCursor.getLong(3);
							if(lHhProductId > 0L && lHhId > 0L) {
								database.update(aTable, aValues, "_id=?", new String[]{String.valueOf(lHhProductId)});
							}
						} while (lHhCursor.moveToNext());
					}
					lHhCursor.close();
				}
			}
			else {
				Cursor lCursor;
				// The rows to replace are the live rows of the same WHERE text; products also read
				// their happy-hour link and happy hour id.
				if(lIsProducts) {
					lCursor = getSharedReadableDB().rawQuery("SELECT _id, "+aStatusColumn
							+",_p_happyhour_produkt_id,_p_happyhour_id FROM "+aTable+lWherePart+lStatusPart, lWhereArgs);
				}
				else {
					lCursor = getSharedReadableDB().rawQuery("SELECT _id, "+aStatusColumn+" FROM "+aTable+lWherePart+lStatusPart, lWhereArgs);
				}
				
				//deactivate the old rows
				if(lCursor.moveToFirst()) {
					do {
						String[] lIdArgs = new String[1];
						long lId = lCursor.getLong(0);
						int lStatus = lCursor.getInt(1);
						ContentValues lStatusValues = new ContentValues();
						// Marking subtracts 2 from the status: 2 becomes 0 and a product at 3
						// becomes 1. The old row also gets a fresh pk_auto_increment from
						// getNegSequence.
						lStatusValues.put(aStatusColumn, Integer.valueOf(lStatus - 2));
						lStatusValues.put("pk_auto_increment", Long.valueOf(database.getNegSequence()));
						lIdArgs[0] = String.valueOf(lId);
						database.update(aTable, lStatusValues, "_id=?", lIdArgs);
						
						if(lIsProducts) {
							long lHhProductId = lCursor.getLong(2);
							long lHhId = lCursor.getLong(3);
							if(lHhProductId > 0L && lHhId > 0L) {
								// A product's happy-hour row is marked the same way through raw
								// SQL, with its own fresh sequence value.
								database.execSQL("UPDATE "+aTable+" SET "+aStatusColumn+"="+aStatusColumn
										+"-2, pk_auto_increment="
										+String.valueOf(database.getNegSequence())+" WHERE _id="
										+String.valueOf(lHhProductId));
							}
						}
					} while (lCursor.moveToNext());
				}
				lCursor.close();
				
				//insert the new rows with the changed values
				Cursor lRows = getSharedReadableDB().rawQuery("SELECT * FROM "+aTable+lWherePart+lStatusPart, lWhereArgs);
				if(lRows.moveToFirst()) {
					do {
						ContentValues lRowValues = new ContentValues();
						cursorRowToContentValuesEx(lRows, lRowValues);
						Long lOldId = lRowValues.getAsLong("_id");
						// The copy drops _id, so the database assigns a new one, and both odoo
						// date columns. Its pk_auto_increment is whatever this query returned for
						// the row.
						lRowValues.remove("_id");
						lRowValues.remove("odoo_create_date");
						lRowValues.remove("odoo_modified_date");
						
						if(lIsProducts) {
							// Product defaults are written into aValues itself, so they also apply
							// to every later row of this loop. Without _p_happyhour_id in the
							// caller's values, the copy gets no happy hour and status 3; with a
							// zero or null one, it gets p_aktiv 3.
							if(!aValues.containsKey("_p_master_produkt_optionen_id")) {
								aValues.put("_p_master_produkt_optionen_id", Integer.valueOf(0));
							}
							if(!aValues.containsKey("_p_happyhour_id")) {
								aValues.put("_p_happyhour_id", Integer.valueOf(0));
								aValues.put(aStatusColumn, Integer.valueOf(3));
							}
							else {
								Long lHhId = aValues.getAsLong("_p_happyhour_id");
								if(lHhId == null || lHhId.longValue() == 0L) {
									aValues.put("p_aktiv", Integer.valueOf(3));
								}
							}
						}
						
						// Caller values override the copied ones. The copy is then inserted, and
						// lNewId is its new _id.
						lRowValues.putAll(aValues);
						long lNewId = database.insert(aTable, null, lRowValues);
						
						// For produkte and produktgruppen, each replace-insert is logged at debug
						// level with the old and new id and a few row values.
						if("produkte".equals(aTable) || "produktgruppen".equals(aTable)) {
							StringBuilder builder = new StringBuilder();
							builder.append("DBG-61dea7 REPLACE-INSERT table=");
							builder.append(aTable);
							builder.append(" oldId=");
							builder.append(lOldId);
							builder.append(" newId=");
							builder.append(lNewId);
							if(!"produkte".equals(aTable)) {
								builder.append(" pgName=");
								builder.append(lRowValues.getAsString("pg_name"));
								builder.append(" pgAktiv=");
								builder.append(lRowValues.getAsInteger("pg_aktiv"));
							}
							else {
								builder.append(" prodGroupFK=");
								builder.append(lRowValues.getAsLong("_p_produktgruppe_id"));
								builder.append(" issuePlaceFK=");
								builder.append(lRowValues.getAsLong("_p_erzeugerstandort_id"));
								builder.append(" name=");
								builder.append(lRowValues.getAsString("p_name"));
								builder.append(" preis=");
								builder.append(lRowValues.getAsFloat("p_preis"));
								builder.append(" valuesFromCaller=");
								builder.append(aValues);
							}
							DeviceHelper.logDebug("POSDataProvider", builder.toString());
						}
						
						//point the foreign keys of the dependent tables to the new row
						if(aDependentTables != null) {
							// For each dependent table, the foreign key column that references
							// aTable(_id) is read from the table's CREATE statement in
							// sqlite_master. Every row pointing at the old _id is then moved to
							// the new one, together with the marker string in odoo_modified_date.
							// The end pattern contains two spaces before REFERENCES and must match
							// the stored statement text exactly.
							for (String lDepTable : aDependentTables) {
								Cursor lSqlCursor = getSharedReadableDB()
										.rawQuery("SELECT sql FROM sqlite_master WHERE name=?", new String[]{lDepTable});
								if(lSqlCursor.moveToFirst()) {
									String lSql = lSqlCursor.getString(0);
									// The step is skipped when the dependent table has no
									// statement text or the copied row had no _id.
									if(lSql != null && lOldId != null) {
										String lFkColumn = substringBetween(lSql, "FOREIGN KEY (",
												")  REFERENCES "+aTable+"(_id)");
										ContentValues lFkValues = new ContentValues();
										lFkValues.put(lFkColumn, Long.valueOf(lNewId));
										lFkValues.put("odoo_modified_date", "remove_odoo_modified_date");
										database.update(lDepTable, lFkValues, lFkColumn+"=?",
												new String[]{String.valueOf(lOldId)});
									}
								}
								lSqlCursor.close();
							}
						}
						
						if(lIsProducts) {
							int lActive;
							// The happy-hour handling for the new product uses the p_aktiv of the
							// row as it was read, or 3 when the column is absent.
							int lActiveIdx = lRows.getColumnIndex("p_aktiv");
							if(lActiveIdx < 0) {
								lActive = 3;
							}
							else {
								lActive = lRows.getInt(lActiveIdx);
							}
							
							// SELECT * returns odoo_id whenever the table has that column, even as
							// NULL, which then becomes 0. Only in that case does
							// insertIntSpecialProduct run, with aValues, the kept happy-hour price
							// and the new _id.
							if(lRowValues.containsKey("odoo_id")) {
								Long lOdooId = lRowValues.getAsLong("odoo_id");
								if(lOdooId == null) {
									lOdooId = 0L;
								}
								float lPrice = lHappyHourPrice;
								long lOdooIdValue = lOdooId;
								insertIntSpecialProduct(database, aTable, lNewId, aValues, lPrice, lActive, lOdooIdValue);
							}
						}
					} while (lRows.moveToNext());
				}
				lRows.close();
			}
			
			ArrayList<Uri> lUris;
			if(aUri != null) {
				lUris = new ArrayList<>(Arrays.asList(new Uri[]{aUri}));
			}
			else {
				lUris = null;
			}
			
			//keep the optional flag of the master product options in sync
			if(uriTypeMatch(aMatch, 180) && aValues.containsKey("pog_optional")) {
				// For each updated option group, the master's mpo_optional is recomputed, using
				// the new pog_optional for this group and the stored value for its live siblings.
				Cursor lOptCursor = getSharedReadableDB()
						.rawQuery("SELECT _pog_master_produkt_optionen_id,_id FROM "+aTable+lWherePart+lStatusPart, lWhereArgs);
				if(lOptCursor.moveToFirst()) {
					do {
						String[] lMasterArgs = new String[1];
						long lMasterId = lOptCursor.getLong(0);
						long lId = lOptCursor.getLong(1);
						lMasterArgs[0] = String.valueOf(lMasterId);
						Boolean lOptional = aValues.getAsBoolean("pog_optional");
						if(lOptional == null) {
							lOptional = Boolean.FALSE;
						}
						
						// Setting a group optional makes the master optional only when all live
						// groups of that master are optional. Example: siblings at 1 and this
						// group set true give true, while one sibling at 0 gives false.
						if(lOptional) {
							Cursor lGroupCursor = getSharedReadableDB()
									.rawQuery("SELECT pog_optional,_id FROM "+aTable
									+" WHERE "+aStatusColumn+"=2 AND _pog_master_produkt_optionen_id="+lMasterId, null);
							if(lGroupCursor.moveToFirst()) {
								boolean lAllOptional = true;
								do {
									lAllOptional &= lId != lGroupCursor.getLong(1) ? lGroupCursor.getInt(0) > 0
											: lOptional.booleanValue();
								} while (lGroupCursor.moveToNext());
								ContentValues lMasterValues = new ContentValues();
								lMasterValues.put("mpo_optional", Boolean.valueOf(lAllOptional));
								lMasterValues.put("odoo_modified_date", "remove_odoo_modified_date");
								database.update("master_produkt_optionen", lMasterValues, "_id=?", lMasterArgs);
							}
							lGroupCursor.close();
						}
						else {
							// Setting a group non-optional always makes its master non-optional,
							// with no look at the siblings.
							ContentValues lMasterValues = new ContentValues();
							lMasterValues.put("mpo_optional", lOptional);
							lMasterValues.put("odoo_modified_date", "remove_odoo_modified_date");
							database.update("master_produkt_optionen", lMasterValues, "_id=?", lMasterArgs);
						}
					} while (lOptCursor.moveToNext());
				}
				lOptCursor.close();
			}
			
			// A standalone update closes its own sequence. On failure the lock is released and 0
			// is returned instead of the count.
			if(!applyingBatch()) {
				if(!database.closecomandsequence(getAction(aAction), lUris)) {
					database.manualReleaseCommandSequenceLock();
					lCount = 0;
				}
				else if(getHappyHour()) {
					// After a successful close, alarms are cancelled and scheduled again when the
					// happy-hour flag is set. The flag is cleared in both cases.
					new AlarmOperations();
					AlarmOperations.cancelAlarms(getContext().getApplicationContext());
					AlarmOperations.scheduleAlarms(getContext().getApplicationContext());
				}
				setHappyHour(false);
			}
			else {
				// In a batch only the URI and action are recorded, and the happy-hour flag stays
				// set for applyBatch to read.
				mChangedUris.get().add(aUri);
				mChangedAction.get().add(aAction);
			}
			
			return lCount;
		} catch (Exception e) {
			AppLog.logException("POSDataProvider", e);
			// The lock is released and an SQLException naming the table is thrown; the cause is
			// only logged.
			database.manualReleaseCommandSequenceLock();
			throw new SQLException("Failed to update a record into " + aTable);
		}
	}


    /**
     * Runs all operations inside one command sequence. Returns the results with primary keys
     * appended, or null when closing the sequence fails; any exception releases the sequence lock
     * and becomes an SQLException.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
    {
        /** reset the thread local change collections for this batch run*/
        mChangedUris.set(new HashSet<Uri>());
        // Thread locals are reset on every call, so nothing collected by an earlier batch on the
        // same thread carries over.
        mChangedAction.set(new HashSet<Integer>());
        // A fresh order map lets getNewOrder number new rows of each table from one within this
        // batch.
        mOrderMap.set(new HashMap<String,Integer>());

        /** acquire database instance*/
        SharedSQLiteDatabase db = getSharedWritableDB();

        try
        {
            // The sequence is opened before the flag is set. From then on, insertInt, updateInt
            // and deleteInt find the flag true and neither open nor close a sequence of their own.
            db.startcommandsequence();

            // Stays true through the operation loop and post-processing; the finally block clears
            // it on every exit path.
            mApplyingBatch.set(true);

            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];

            // ContentProviderOperation.apply calls back into insert, update or delete of this
            // provider on the same thread, where applyingBatch() answers true.
            for (int i = 0; i < numOperations; i++)
            {
                // Passing the results array and index lets an operation resolve back-references to
                // results of earlier operations in this batch.
                results[i] = operations.get(i).apply(this, results, i);
            }

            /** collect the actions of all changed entries, action 0 is skipped*/
            Set<Integer> actions = mChangedAction.get();

            ArrayList<SQLArgs> arr;
            // When no action set exists, arr stays null and the SQLArgs below carries a null list.
            if (actions != null)
            {
                arr = new ArrayList<>(actions.size());
                for (Integer action : actions)
                {
                    // Action 0 is collected like any other but never turned into SQLArgs.
                    if (action != 0)
                    {
                        // Each action becomes its own SQLArgs; their order follows the HashSet and
                        // is not defined.
                        arr.add(getAction(action));
                    }
                }
            }
            else
            {
                arr = null;
            }
            SQLArgs action = new SQLArgs();
            action.argsArray = arr;
            // The sequence receives a snapshot list of the changed URIs; its result decides
            // between returning results and returning null.
            boolean completesuccess=db.closecomandsequence(action, new ArrayList<Uri>(mChangedUris.get()));

            /** append the primary key to the result URIs of rows in known tables*/
            for (int i = 0; i < numOperations; i++)
            {
                Uri uri = results[i].uri;
                // Update and delete results carry a count and no URI, so they are left unchanged.
                if (uri == null)
                {
                    continue;
                }

                ContentProviderOperation operation = operations.get(i);
                // The code is taken from the operation's URI, not from the result, so only
                // whole-table insert URIs resolve to a table name.
                int uriCode = mUriMatcher.match(operation.getUri());
                String tableName = getTableNameFromUri(uriCode);
                // URI codes without a table name keep their original result.
                if (tableName == null)
                {
                    continue;
                }

                // A non-numeric last path segment throws NumberFormatException, which ends in the
                // catch block below.
                long id = Long.valueOf(uri.getLastPathSegment());
                // appendPK adds the pk of the row as one more segment, so ".../15" becomes
                // ".../15/42" when row 15 has pk_auto_increment 42.
                uri = appendPK(uri, tableName, id);
                results[i] = new ContentProviderResult(uri);
            }


            // Alarms are rescheduled only after a successful close and only when the happy hour
            // flag was set during this batch.
            if (completesuccess)
            { /** successfull close commandsequence*/
                boolean happyHour = getHappyHour();
                if (happyHour)
                {
                    AlarmOperations myAo = new AlarmOperations();
                    myAo.scheduleAlarms(getContext().getApplicationContext());
                    myAo.scheduleAlarmsManual(getContext().getApplicationContext());
                }
            }
            else
            {
                /** manual release of the command sequence lock*/
                db.manualReleaseCommandSequenceLock();
                // The happy hour flag is cleared on both the failure and success paths so it
                // cannot leak into the next batch.
                setHappyHour(false);
                return null;
            }

            /** reset the happy hour flag*/
            setHappyHour(false);
            return results;

        }
        catch (Exception e)
        {
            // Any failure, including one thrown by an operation, releases the lock and is rethrown
            // without its cause; the cause is only logged.
            db.manualReleaseCommandSequenceLock();
            AppLog.warn("POSDataProvider", "Apply Batch error:");
            AppLog.exception("POSDataProvider", e);
            throw new SQLException("Failed to apply batch");
        }
        finally
        {
            // Runs on every exit, including the null return and the rethrow, so the thread is
            // never left in batch mode.
            mApplyingBatch.set(false);
        }
    }

    /**
     * inserts the rows into the table matching the given uri
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Each table has its own match code, a multiple of 10. Arguments per table: table name,
        // two URIs, the rows, the order column or null, a numeric code and the active column or
        // null.
        int match = mUriMatcher.match(uri);
        // The writable database is fetched before the URI is matched. When the database service is
        // not running, the call fails with SQLException even for a URI that would be rejected.
        SharedSQLiteDatabase db = getSharedWritableDB();
        switch (match) {
            case 0:
                return bulkInsertInt(db, match, "printer", Datenbankzugriff.CONTENT_URI_PRINTER,
                        POSDataProviderTypes.CONTENT_PRINTER_TABLE, values, "pr_order", 104, "pr_aktiv");
            case 10:
                return bulkInsertInt(db, match, "bezahlart", Datenbankzugriff.CONTENT_URI_BEZAHLART,
                        POSDataProviderTypes.CONTENT_PAYMENTTYPE_TABLE, values, "ba_order", 106, "ba_aktiv");
            case 20:
                return bulkInsertInt(db, match, "stornogrund", Datenbankzugriff.CONTENT_URI_STORNOGRUND,
                        POSDataProviderTypes.CONTENT_DELETEREASON_TABLE, values, "sg_order", 110, "sg_aktiv");
            case 30:
                return bulkInsertInt(db, match, "rabatte", Datenbankzugriff.CONTENT_URI_RABATTE,
                        POSDataProviderTypes.CONTENT_DISCOUNT_TABLE, values, "ra_order", 105, "ra_aktiv");
            case 40:
                return bulkInsertInt(db, match, "kunden", Datenbankzugriff.CONTENT_URI_KUNDEN,
                        POSDataProviderTypes.CONTENT_CUSTOMER_TABLE, values, null, 115, "k_aktiv");
            case 50:
                // Product rows get insertInt's happy-hour handling, and a missing p_aktiv defaults
                // to 3 instead of 2.
                return bulkInsertInt(db, match, "produkte", Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCT_TABLE, values, "p_order", 100, "p_aktiv");
            case 60:
                return bulkInsertInt(db, match, "produktgruppen", Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTGROUP_TABLE, values, "pg_order", 101, "pg_aktiv");
            case 70:
                // Several product option tables pass the same code 112.
                return bulkInsertInt(db, match, "produkt_optionen", Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTOPTION_TABLE, values, "po_order", 112, "po_aktiv");
            case 100:
                return bulkInsertInt(db, match, "user", Datenbankzugriff.CONTENT_URI_USER,
                        POSDataProviderTypes.CONTENT_USER_TABLE, values, null, 111, "u_aktiv");
            case 110:
                // geraete passes null as its notification URI, so the single close at the end of
                // bulkInsertInt receives a null URI list.
                return bulkInsertInt(db, match, "geraete", null,
                        POSDataProviderTypes.CONTENT_DEVICE_TABLE, values, null, 113, "g_aktiv");
            case 120:
                return bulkInsertInt(db, match, "ziel", Datenbankzugriff.CONTENT_URI_ZIEL,
                        POSDataProviderTypes.CONTENT_TABLE_TABLE, values, "z_order", 108, "z_aktiv");
            case 140:
                return bulkInsertInt(db, match, "erzeugerstandort", null,
                        POSDataProviderTypes.CONTENT_ISSUEPLACE_TABLE, values, "e_order", 102, "e_aktiv");
            case 150:
                return bulkInsertInt(db, match, "ziel_gruppen", Datenbankzugriff.CONTENT_URI_ZIEL,
                        POSDataProviderTypes.CONTENT_ROOM_TABLE, values, "zg_order", 109, "zg_aktiv");
            case 160:
                // Happy-hour rows set the thread's happy-hour flag through insertInt.
                return bulkInsertInt(db, match, "happyhour", null,
                        POSDataProviderTypes.CONTENT_HAPPYHOUR_TABLE, values, null, 114, "hh_aktiv");
            case 170:
                return bulkInsertInt(db, match, "gang", Datenbankzugriff.CONTENT_URI_GANG,
                        POSDataProviderTypes.CONTENT_SEQUENCEORDER_TABLE, values, "g_order", 107, "g_aktiv");
            case 180:
                return bulkInsertInt(db, match, "produkt_optionen_gruppe",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTOPTIONGROUP_TABLE, values, null, 112, "pog_aktiv");
            case 190:
                return bulkInsertInt(db, match, "produkt_optionen_produkt_optionen_gruppe",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTOPTION_PRODUCTOPTIONGROUP_TABLE, values, "popog_order",
                        112, "popog_aktiv");
            case 200:
                return bulkInsertInt(db, match, "master_produkt_optionen",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_SET_PRODUCTOPTIONGROUP_TABLE, values, null, 112, "mpo_aktiv");
            case 250:
                // konfiguration has neither an order column nor an active column, so its rows are
                // inserted exactly as given.
                return bulkInsertInt(db, match, "konfiguration", null,
                        POSDataProviderTypes.CONTENT_COMMONDATA_TABLE, values, null, 103, null);
            case 270:
                return bulkInsertInt(db, match, "produkt_variant_produkt",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTVARIANT_PRODUCT_TABLE, values, null, 112, "pvp_aktiv");
            case 280:
                return bulkInsertInt(db, match, "produkt_variant", Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_VARIANT_TABLE, values, "pv_order", 116, "pv_aktiv");
            case 290:
                // gutschein passes no active column either, so its rows keep whatever active value
                // the caller supplies.
                return bulkInsertInt(db, match, "gutschein", Datenbankzugriff.CONTENT_URI_GUTSCHEINE,
                        POSDataProviderTypes.CONTENT_VOUCHER_TABLE, values, null, 117, null);
            case 300:
                return bulkInsertInt(db, match, "produkte_filter", Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTFILTER_TABLE, values, null, 118, "pf_aktiv");
            // URIs without a bulk insert mapping are rejected instead of ignored.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    @Nullable
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // A Bundle is always returned; methods other than "FUNCisDBRunning" get an empty one.
        Bundle bundle = new Bundle();
        AppLog.info("POSDataProvider", "call(), method: " + method + ", arg: " + arg);

        if (method.equals("FUNCisDBRunning")) {
            boolean isDBRunning = false;
            try {
                // Without an existing ServiceSupporter instance the result stays false.
                if (ServiceSupporter.hasinstance()){
                    ServiceSupporter tester = ServiceSupporter.getinstance(getContext().getApplicationContext());
                    // The database counts as running only on a server device where
                    // isknotengeRunning() is true.
                    isDBRunning = tester != null && tester.isknotengeRunning() && tester.isServer();
                    if (isDBRunning) {
                        SharedDataBaseOpenHelper dbHelper = tester.getdatabasehelper();
                        isDBRunning = dbHelper != null;
                        if (isDBRunning) {
                            // The final probe opens a readable database; a null result or any
                            // exception reports false.
                            isDBRunning = dbHelper.getReadableDatabase() != null;
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.exception("POSDataProvider", e);
                isDBRunning = false;
            }

            // add value to bundle for method
            bundle.putBoolean("isDBRunning", isDBRunning);
            AppLog.info("POSDataProvider", "call(), isDBRunning: " + isDBRunning);
        }
        return bundle;
    }

    
  	// Maps each URI match code to its table and deletes rows by selection, by "_id" or by "pk_auto_increment".
  	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		// delete is synchronized on the provider instance, so two deletes through the same
		// instance never run their helper calls concurrently. Other methods share this lock only
		// if they are synchronized too. Every case assigns count and the default throws, so the
		// returned value always comes from a helper.
		int count = 0;
		// The raw match code is handed on to the helpers as well as the table and column names.
		int i = mUriMatcher.match(uri);
		SharedSQLiteDatabase sqldb;
		// The writable handle is fetched before the URI is examined, so it is obtained even for a
		// URI that ends in the exception below.
		sqldb = getSharedWritableDB();
		
    	switch(i) {
    	case PRINTER:
    		// Both helpers take the same tail of arguments: table name, caller's selection and
    		// args, a content URI, the table's *_aktiv column name and a trailing number.
    		// deleteIdInt also takes the id string and the key column before the table. All three
    		// cases of a table pass identical values for the tail, so keep them aligned when one
    		// is edited.
    		count = deleteInt(sqldb, i, "printer", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRINTER, "pr_aktiv", 104);
    		break;
    	case PRINTER_ID:
    	    // The id is the raw last path segment passed as a string. A URI ending in "/printer/5"
    	    // yields "5". Nothing is parsed or checked here, so a non-numeric segment reaches
    	    // deleteIdInt unchanged.
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "printer", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRINTER, "pr_aktiv", 104);
    	    break;
    	case PRINTER_PK_ID:
    		// Same call with pk_auto_increment as the key column; the pk and the _id of a row are
    		// separate numbers.
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "printer", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRINTER, "pr_aktiv", 104);
    	    break;
    	
    	case PAYMENTTYPE:
    		count = deleteInt(sqldb, i, "bezahlart", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_BEZAHLART, "ba_aktiv", 106);
    		break;
    	case PAYMENTTYPE_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "bezahlart", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_BEZAHLART, "ba_aktiv", 106);
    	    break;
    	case PAYMENTTYPE_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "bezahlart", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_BEZAHLART, "ba_aktiv", 106);
    	    break;
    	    
    	case DELETEREASON:
    		count = deleteInt(sqldb, i, "stornogrund", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_STORNOGRUND, "sg_aktiv", 110);
    		break;
    	case DELETEREASON_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "stornogrund", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_STORNOGRUND, "sg_aktiv", 110);
    	    break;
    	case DELETEREASON_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "stornogrund", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_STORNOGRUND, "sg_aktiv", 110);
    	    break;

    	case DISCOUNT:
    		count = deleteInt(sqldb, i, "rabatte", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_RABATTE, "ra_aktiv", 105);
    		break;
    	case DISCOUNT_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "rabatte", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_RABATTE, "ra_aktiv", 105);
    	    break;
    	case DISCOUNT_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "rabatte", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_RABATTE, "ra_aktiv", 105);
    	    break;

    	case CUSTOMER:
    		count = deleteInt(sqldb, i, "kunden", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_KUNDEN, "k_aktiv", 115);
    		break;
    	case CUSTOMER_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "kunden", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_KUNDEN, "k_aktiv", 115);
    	    break;
    	case CUSTOMER_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "kunden", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_KUNDEN, "k_aktiv", 115);
    	    break;

    	case PRODUCT:
    		// For products, deleteInt also lowers the counter of each linked happy-hour row by 2,
    		// and marks the product from 3 to 1 instead of from 2 to 0.
    		count = deleteInt(sqldb, i, "produkte", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "p_aktiv", 100);
    		break;
    	case PRODUCT_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkte", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "p_aktiv", 100);
    	    break;
    	case PRODUCT_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkte", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "p_aktiv", 100);
    	    break;

    	case PRODUCTGROUP:
    		// All product-related tables pass CONTENT_URI_PRODUKTVERWALTUNG. These are products,
    		// groups, options, option groups, variants and filters.
    		count = deleteInt(sqldb, i, "produktgruppen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pg_aktiv", 101);
    		break;
    	case PRODUCTGROUP_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produktgruppen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pg_aktiv", 101);
    	    break;
    	case PRODUCTGROUP_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produktgruppen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pg_aktiv", 101);
    	    break;

    	case PRODUCTOPTION:
    		// The trailing number 112 is shared by produkt_optionen and the three option-group
    		// tables below. 116 is likewise shared by both variant tables.
    		count = deleteInt(sqldb, i, "produkt_optionen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "po_aktiv", 112);
    		break;
    	case PRODUCTOPTION_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkt_optionen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "po_aktiv", 112);
    	    break;
    	case PRODUCTOPTION_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkt_optionen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "po_aktiv", 112);
    	    break;

    	case USER:
    		count = deleteInt(sqldb, i, "user", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_USER, "u_aktiv", 111);
    		break;
    	case USER_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "user", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_USER, "u_aktiv", 111);
    	    break;
    	case USER_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "user", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_USER, "u_aktiv", 111);
    	    break;
    	    
    	case DEVICE:
    		// geraete passes null in place of a content URI, as do erzeugerstandort, happyhour and
    		// konfiguration.
    		count = deleteInt(sqldb, i, "geraete", selection, selectionArgs, null, "g_aktiv", 113);
    		break;
    	case DEVICE_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "geraete", selection, selectionArgs, null, "g_aktiv", 113);
    	    break;
    	case DEVICE_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "geraete", selection, selectionArgs, null, "g_aktiv", 113);
    	    break;

    	case TABLE:
    		count = deleteInt(sqldb, i, "ziel", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_ZIEL, "z_aktiv", 108);
    		break;
    	case TABLE_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "ziel", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_ZIEL, "z_aktiv", 108);
    	    break;
    	case TABLE_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "ziel", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_ZIEL, "z_aktiv", 108);
    	    break;

    	case ISSUEPLACE:
    		count = deleteInt(sqldb, i, "erzeugerstandort", selection, selectionArgs, null, "e_aktiv", 102);
    		break;
    	case ISSUEPLACE_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "erzeugerstandort", selection, selectionArgs, null, "e_aktiv", 102);
    	    break;
    	case ISSUEPLACE_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "erzeugerstandort", selection, selectionArgs, null, "e_aktiv", 102);
    	    break;

    	case ROOM:
    		// ziel_gruppen passes CONTENT_URI_ZIEL, the same URI as ziel, but its own column
    		// "zg_aktiv".
    		count = deleteInt(sqldb, i, "ziel_gruppen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_ZIEL, "zg_aktiv", 109);
    		break;
    	case ROOM_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "ziel_gruppen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_ZIEL, "zg_aktiv", 109);
    	    break;    	    
    	case ROOM_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "ziel_gruppen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_ZIEL, "zg_aktiv", 109);
    	    break;
    	    
    	case HAPPYHOUR:
    		count = deleteInt(sqldb, i, "happyhour", selection, selectionArgs, null, "hh_aktiv", 114);
    		break;
    	case HAPPYHOUR_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "happyhour", selection, selectionArgs, null, "hh_aktiv", 114);
    	    break;    	    
    	case HAPPYHOUR_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "happyhour", selection, selectionArgs, null, "hh_aktiv", 114);
    	    break;
    	    
    	case SEQUENCEORDER:
    		// "g_aktiv" is the same column name geraete passes. Since the table name is passed
    		// alongside, each refers to its own table's column.
    		count = deleteInt(sqldb, i, "gang", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_GANG, "g_aktiv", 107);
    		break;
    	case SEQUENCEORDER_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "gang", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_GANG, "g_aktiv", 107);
    	    break;    	    
    	case SEQUENCEORDER_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "gang", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_GANG, "g_aktiv", 107);
    	    break;

    	case PRODUCTOPTIONGROUP:
    		count = deleteInt(sqldb, i, "produkt_optionen_gruppe", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pog_aktiv", 112);
    		break;
    	case PRODUCTOPTIONGROUP_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkt_optionen_gruppe", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pog_aktiv", 112);
    	    break;    	    
    	case PRODUCTOPTIONGROUP_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkt_optionen_gruppe", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pog_aktiv", 112);
    	    break;    	    
    	    
    	case PRODUCTOPTION_PRODUCTOPTIONGROUP:
    		count = deleteInt(sqldb, i, "produkt_optionen_produkt_optionen_gruppe", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "popog_aktiv", 112);
    		break;
    	case PRODUCTOPTION_PRODUCTOPTIONGROUP_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkt_optionen_produkt_optionen_gruppe", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "popog_aktiv", 112);
    	    break;    	    
    	case PRODUCTOPTION_PRODUCTOPTIONGROUP_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkt_optionen_produkt_optionen_gruppe", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "popog_aktiv", 112);
    	    break;    	    

    	case SET_PRODUCTOPTIONGROUP:
    		count = deleteInt(sqldb, i, "master_produkt_optionen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "mpo_aktiv", 112);
    		break;
    	case SET_PRODUCTOPTIONGROUP_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "master_produkt_optionen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "mpo_aktiv", 112);
    	    break;    	    
    	case SET_PRODUCTOPTIONGROUP_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "master_produkt_optionen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "mpo_aktiv", 112);
    	    break;    	    
    	    
    	case COMMONDATA:
    		// konfiguration passes null for both the content URI and the *_aktiv column. gutschein
    		// passes null only for the column.
    		count = deleteInt(sqldb, i, "konfiguration", selection, selectionArgs, null, null, 103);
    		break;
    	case COMMONDATA_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "konfiguration", selection, selectionArgs, null, null, 103);
    	    break;    	    
    	case COMMONDATA_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "konfiguration", selection, selectionArgs, null, null, 103);
    	    break; 
    	    
		case PRODUCTVARIANT_PRODUCT:
			count = deleteInt(sqldb, i, "produkt_variant_produkt", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pvp_aktiv", 116);
    		break;
    	case PRODUCTVARIANT_PRODUCT_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkt_variant_produkt", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pvp_aktiv", 116);
    	    break;
    	case PRODUCTVARIANT_PRODUCT_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkt_variant_produkt", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pvp_aktiv", 116);
    	    break;
    	    
    	case PRODUCTVARIANT:
    		count = deleteInt(sqldb, i, "produkt_variant", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pv_aktiv", 116);
    		break;
    	case PRODUCTVARIANT_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkt_variant", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pv_aktiv", 116);
    	    break;
    	case PRODUCTVARIANT_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkt_variant", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pv_aktiv", 116);
    	    break;	    
    	    
    	case VOUCHER:
    		// Voucher rows are also physically removed, since no active column is passed.
    		count = deleteInt(sqldb, i, "gutschein", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_GUTSCHEINE, null, 117);
    		break;
    	case VOUCHER_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "gutschein", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_GUTSCHEINE, null, 117);
    	    break;    	    
    	case VOUCHER_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "gutschein", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_GUTSCHEINE, null, 117);
    	    break; 
    	    
    	case PRODUCT_FILTER:
    		count = deleteInt(sqldb, i, "produkte_filter", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pf_aktiv", 118);
    		break;
    	case PRODUCT_FILTER_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkte_filter", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pf_aktiv", 118);
    	    break;
    	case PRODUCT_FILTER_PK_ID:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkte_filter", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pf_aktiv", 118);
    	    break;	    
    	    
    	// Also reached for -1, which the matcher returns for any URI it does not know. It is
    	// equally reached for a code that matches but has no case here. Such a URI throws
    	// IllegalArgumentException instead of reporting 0 deleted rows.
    	default:
    		throw new IllegalArgumentException("Unknown URI: " + uri);
    	}
    	return count;    	
    }




    /**
     * Synchronized on the provider instance, so inserts arriving on several binder threads run one
     * at a time against the shared database.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Create the requested row.

        int u = mUriMatcher.match(uri);
        // Stays null only if a case leaves it unset. Every listed case assigns it, and any other
        // code throws instead.
        Uri newUri = null;
        // The writable database is taken before the URI is checked, so it is fetched even for a
        // URI that ends in the exception below.
        SharedSQLiteDatabase db = this.getSharedWritableDB();

        switch (u)
        {
            //erzeugerstandort
            case 140:

                // No second URI is passed here. The same holds for konfiguration, happyhour and
                // geraete.
                newUri = insertInt(
                        db,
                        u,
                        "erzeugerstandort",
                        null,
                        POSDataProviderTypes.CONTENT_ISSUEPLACE_TABLE,
                        values,
                        "e_order",
                        102,
                        false,
                        "e_aktiv"
                );
                break;

            //kunden
            case 40:

                // Customers pass no order column, unlike most tables in this switch.
                newUri = insertInt(
                        db,
                        u,
                        "kunden",
                        Datenbankzugriff.CONTENT_URI_KUNDEN,
                        POSDataProviderTypes.CONTENT_CUSTOMER_TABLE,
                        values,
                        null,
                        115,
                        false,
                        "k_aktiv"
                );
                break;

            //produkte
            case 50:

                // Products take the longest path in insertInt. p_preis_hh is split off into a
                // happy-hour row, p_aktiv defaults to 3, the happy-hour flag is set, and a product
                // without p_preis triggers CloudSupporter.syncProductsOffline after the close.
                newUri = insertInt(
                        db,
                        u,
                        "produkte",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCT_TABLE,
                        values,
                        "p_order",
                        100,
                        false,
                        "p_aktiv"
                );
                break;

            //produktgruppen
            case 60:

                // Product groups get pg_order as MAX plus one when the caller leaves it out.
                newUri = insertInt(
                        db,
                        u,
                        "produktgruppen",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTGROUP_TABLE,
                        values,
                        "pg_order",
                        101,
                        false,
                        "pg_aktiv"
                );
                break;


            //rabatte
            case 30:

                newUri = insertInt(
                        db,
                        u,
                        "rabatte",
                        Datenbankzugriff.CONTENT_URI_RABATTE,
                        POSDataProviderTypes.CONTENT_DISCOUNT_TABLE,
                        values,
                        "ra_order",
                        105,
                        false,
                        "ra_aktiv"
                );
                break;


            //ziel_gruppen
            case 150:

                newUri = insertInt(
                        db,
                        u,
                        "ziel_gruppen",
                        Datenbankzugriff.CONTENT_URI_ZIEL,
                        POSDataProviderTypes.CONTENT_ROOM_TABLE,
                        values,
                        "zg_order",
                        109,
                        false,
                        "zg_aktiv"
                );
                break;

            //tische
            case 120:

                // The label says tische, but the table written is "ziel". That is a different
                // table from "ziel_gruppen" in case 150, though both cases pass the same
                // CONTENT_URI_ZIEL.
                newUri = insertInt(
                        db,
                        u,
                        "ziel",
                        Datenbankzugriff.CONTENT_URI_ZIEL,
                        POSDataProviderTypes.CONTENT_TABLE_TABLE,
                        values,
                        "z_order",
                        108,
                        false,
                        "z_aktiv"
                );
                break;


            //bezahlarten
            case 10:

                newUri = insertInt(
                        db,
                        u,
                        "bezahlart",
                        Datenbankzugriff.CONTENT_URI_BEZAHLART,
                        POSDataProviderTypes.CONTENT_PAYMENTTYPE_TABLE,
                        values,
                        "ba_order",
                        106,
                        false,
                        "ba_aktiv"
                );
                break;


            //produkt_optionen_gruppe
            case 180:

                // The value 112 is shared by all four option tables (cases 180, 70, 190 and 200).
                // Changing it for one case leaves the others as they are.
                newUri = insertInt(
                        db,
                        u,
                        "produkt_optionen_gruppe",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTOPTIONGROUP_TABLE,
                        values,
                        null,
                        112,
                        false,
                        "pog_aktiv"
                );
                break;

            //produkt_optionen
            case 70:

                newUri = insertInt(
                        db,
                        u,
                        "produkt_optionen",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTOPTION_TABLE,
                        values,
                        "po_order",
                        112,
                        false,
                        "po_aktiv"
                );
                break;


            //produkt_optionen_produkt_optionen_gruppe
            case 190:

                newUri = insertInt(
                        db,
                        u,
                        "produkt_optionen_produkt_optionen_gruppe",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTOPTION_PRODUCTOPTIONGROUP_TABLE,
                        values,
                        "popog_order",
                        112,
                        false,
                        "popog_aktiv"
                );
                break;


            //commondata
            case 250:

                // The commondata code writes to the table "konfiguration". It passes neither an
                // order nor an active column.
                newUri = insertInt(
                        db,
                        u,
                        "konfiguration",
                        null,
                        POSDataProviderTypes.CONTENT_COMMONDATA_TABLE,
                        values,
                        null,
                        103,
                        false,
                        null
                );
                break;

            //deletereason
            case 20:

                newUri = insertInt(
                        db,
                        u,
                        "stornogrund",
                        Datenbankzugriff.CONTENT_URI_STORNOGRUND,
                        POSDataProviderTypes.CONTENT_DELETEREASON_TABLE,
                        values,
                        "sg_order",
                        110,
                        false,
                        "sg_aktiv"
                );
                break;

            //happyhour
            case 160:

                // A happy-hour insert sets the thread's happy-hour flag, so alarms are rescheduled
                // after a successful close.
                newUri = insertInt(
                        db,
                        u,
                        "happyhour",
                        null,
                        POSDataProviderTypes.CONTENT_HAPPYHOUR_TABLE,
                        values,
                        null,
                        114,
                        false,
                        "hh_aktiv"
                );
                break;

            //devices
            case 110:

                // The active column here is "g_aktiv", the same name the gang case (170) passes
                // for its own table.
                newUri = insertInt(
                        db,
                        u,
                        "geraete",
                        null,
                        POSDataProviderTypes.CONTENT_DEVICE_TABLE,
                        values,
                        null,
                        113,
                        false,
                        "g_aktiv"
                );
                break;

            //user
            case 100:

                newUri = insertInt(
                        db,
                        u,
                        "user",
                        Datenbankzugriff.CONTENT_URI_USER,
                        POSDataProviderTypes.CONTENT_USER_TABLE,
                        values,
                        null,
                        111,
                        false,
                        "u_aktiv"
                );
                break;

            //gang
            case 170:

                newUri = insertInt(
                        db,
                        u,
                        "gang",
                        Datenbankzugriff.CONTENT_URI_GANG,
                        POSDataProviderTypes.CONTENT_SEQUENCEORDER_TABLE,
                        values,
                        "g_order",
                        107,
                        false,
                        "g_aktiv"
                );
                break;

            //master_produkt_optionen
            case 200:

                // insertInt forces mpo_optional to true on the new master row, whatever the caller
                // sent.
                newUri = insertInt(
                        db,
                        u,
                        "master_produkt_optionen",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_SET_PRODUCTOPTIONGROUP_TABLE,
                        values,
                        null,
                        112,
                        false,
                        "mpo_aktiv"
                );
                break;

            //printer
            case 0:

                // For printers, an absent pr_order is filled with MAX(pr_order)+1 and an absent
                // pr_aktiv with 2.
                newUri = insertInt(
                        db,
                        u,
                        "printer",
                        Datenbankzugriff.CONTENT_URI_PRINTER,
                        POSDataProviderTypes.CONTENT_PRINTER_TABLE,
                        values,
                        "pr_order",
                        104,
                        false,
                        "pr_aktiv"
                );
                break;


            //voucher
            case 290:

                // Vouchers pass no active column, the only table besides konfiguration to do so.
                newUri = insertInt(
                        db,
                        u,
                        "gutschein",
                        Datenbankzugriff.CONTENT_URI_GUTSCHEINE,
                        POSDataProviderTypes.CONTENT_VOUCHER_TABLE,
                        values,
                        null,
                        117,
                        false,
                        null
                );
                break;



            //produkt_variants
            case 280:

                // Variants and the variant-product link table (case 270) both pass 116.
                newUri = insertInt(
                        db,
                        u,
                        "produkt_variant",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_VARIANT_TABLE,
                        values,
                        "pv_order",
                        116,
                        false,
                        "pv_aktiv"
                );
                break;


            //produkt_variants_produkt
            case 270:

                newUri = insertInt(
                        db,
                        u,
                        "produkt_variant_produkt",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTVARIANT_PRODUCT_TABLE,
                        values,
                        null,
                        116,
                        false,
                        "pvp_aktiv"
                );
                break;


            //produkte_filter
            case 300:

                newUri = insertInt(
                        db,
                        u,
                        "produkte_filter",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTFILTER_TABLE,
                        values,
                        null,
                        118,
                        false,
                        "pf_aktiv"
                );
                break;


            //default
            default:
                // Any URI the matcher does not recognise lands here, NO_MATCH included. Binder
                // carries IllegalArgumentException back to a caller in another process, so that
                // caller sees it thrown from its own insert call.
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        // The value returned is whatever insertInt produced for the matched table.
        return newUri;

    }

    /**
     * Runs when the provider is loaded, on the main thread of the hosting process. It only logs,
     * so no database work happens at startup.
     */
    @Override
    public boolean onCreate()
    {
        AppLog.log("POSDataProvider" ,"POSDataProvider created");

        // Returning true tells the platform the provider loaded successfully and may receive
        // calls.
        return true;
    }


	/**
	 * Builds a read for the matched code with SQLiteQueryBuilder. LEFT OUTER JOINs are added only
	 * for column classes the projection names, projection_map lists every accepted column, and
	 * some projection entries are rewritten into SQL expressions. Catalogue tables hide inactive
	 * rows unless the selection names their active column. The cursor is registered for change
	 * notifications on the request URI. Unknown codes throw IllegalArgumentException, and query
	 * errors are logged with the projection and rethrown.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
								String sortOrder) {
		// Extra product condition, set only when the happy-hour price is requested.
		String whereFilter = "";
		String projection_string_array[];
		SQLiteQueryBuilder builder;
		SQLiteDatabase db = getSharedReadableDB();
		String limit;
		String offset;
		String limitString = null;
		HashMap<String, String> projection_map;
		boolean hasProductOptionColumns;

		// Starts as the caller's projection. Cases that rewrite columns replace it with a new
		// array and leave projection unchanged, and the join tests keep reading projection.
		projection_string_array = projection;
		projection_map = new HashMap<String, String>();
		builder = new SQLiteQueryBuilder();

		switch (mUriMatcher.match(uri)) {
			case 0:
				builder.setTables("printer");
				projection_map.putAll(buildProjectionMap(PrinterColumns.class));
				// The default filter is skipped whenever the selection text contains the column
				// name. Example: selection "pr_aktiv=0" reads deleted printers, while a null
				// selection reads only rows with pr_aktiv 2.
				if (selection == null || !selection.contains("pr_aktiv")) {
					builder.appendWhere("pr_aktiv=2");
				}
				break;
			// Printer by _id. The bare "_id" is unambiguous because printer is queried without
			// joins.
			case 1:
				builder.setTables("printer");
				projection_map.putAll(buildProjectionMap(PrinterColumns.class));
				// appendWhere adds raw text, so the id test opens the clause and the status test
				// below needs its own " AND ". The builder wraps all appended text in parentheses
				// and ANDs it with the caller's selection.
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pr_aktiv")) {
					builder.appendWhere(" AND pr_aktiv=2");
				}
				break;
			case 2:
				builder.setTables("printer");
				projection_map.putAll(buildProjectionMap(PrinterColumns.class));
				// Printer by pk_auto_increment; the segment is compared with that column, not with
				// _id.
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pr_aktiv")) {
					builder.appendWhere(" AND pr_aktiv=2");
				}
				break;
			case 10:
				builder.setTables("bezahlart");
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				if (selection == null || !selection.contains("ba_aktiv")) {
					builder.appendWhere("ba_aktiv=2");
				}
				break;
			case 11:
				builder.setTables("bezahlart");
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("ba_aktiv")) {
					builder.appendWhere(" AND ba_aktiv=2");
				}
				break;
			case 12:
				builder.setTables("bezahlart");
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("ba_aktiv")) {
					builder.appendWhere(" AND ba_aktiv=2");
				}
				break;
			case 20:
				builder.setTables("stornogrund");
				projection_map.putAll(buildProjectionMap(DeleteReasonColumns.class));
				if (selection == null || !selection.contains("sg_aktiv")) {
					builder.appendWhere("sg_aktiv=2");
				}
				break;
			case 21:
				builder.setTables("stornogrund");
				projection_map.putAll(buildProjectionMap(DeleteReasonColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("sg_aktiv")) {
					builder.appendWhere(" AND sg_aktiv=2");
				}
				break;
			case 22:
				builder.setTables("stornogrund");
				projection_map.putAll(buildProjectionMap(DeleteReasonColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("sg_aktiv")) {
					builder.appendWhere(" AND sg_aktiv=2");
				}
				break;
			case 30:
				builder.setTables("rabatte");
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				if (selection == null || !selection.contains("ra_aktiv")) {
					builder.appendWhere("ra_aktiv=2");
				}
				break;
			case 31:
				builder.setTables("rabatte");
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("ra_aktiv")) {
					builder.appendWhere(" AND ra_aktiv=2");
				}
				break;
			case 32:
				builder.setTables("rabatte");
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("ra_aktiv")) {
					builder.appendWhere(" AND ra_aktiv=2");
				}
				break;
			case 40:
				// Joins are added only when the projection names a column of the joined class,
				// either bare or qualified with that class's TABLE value. The projection map lists
				// all three classes either way.
				builder.setTables("kunden"
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON kunden._k_discount_id=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class)
						? " LEFT OUTER JOIN bezahlart ON kunden._k_paymentmethod_id=bezahlart._id" : ""));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				if (selection == null || !selection.contains("k_aktiv")) {
					// Customers count as visible at status 2 or more, not only at exactly 2.
					builder.appendWhere("k_aktiv>=2");
				}
				break;
			case 41:
				builder.setTables("kunden"
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON kunden._k_discount_id=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class)
						? " LEFT OUTER JOIN bezahlart ON kunden._k_paymentmethod_id=bezahlart._id" : ""));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				// The id test is qualified with kunden because joined tables have an _id of their
				// own.
				builder.appendWhere("kunden._id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("k_aktiv")) {
					builder.appendWhere(" AND k_aktiv>=2");
				}
				break;
			case 42:
				builder.setTables("kunden"
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON kunden._k_discount_id=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class)
						? " LEFT OUTER JOIN bezahlart ON kunden._k_paymentmethod_id=bezahlart._id" : ""));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				builder.appendWhere("kunden.pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("k_aktiv")) {
					builder.appendWhere(" AND k_aktiv>=2");
				}
				break;
			case 50:
				// Up to seven tables can be joined. erzeugerstandort is joined twice, once for the
				// primary issue place and once as erzeugerstandort_2 for the secondary one, and
				// both joins depend on the same IssuePlaceColumns test.
				builder.setTables("produkte"
						+ (containColumnsFromClass(projection, ProductGroupColumns.class)
						? " LEFT OUTER JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id" : "")
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON produkte._p_erzeugerstandort_id=erzeugerstandort._id" : "")
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort AS erzeugerstandort_2 ON produkte._p_erzeugerstandort_sec_id=erzeugerstandort_2._id" : "")
						+ (containColumnsFromClass(projection, HappyHourColumns.class)
						? " LEFT OUTER JOIN happyhour ON produkte._p_happyhour_id=happyhour._id" : "")
						+ (containColumnsFromClass(projection, SetProductOptionColumns.class)
						? " LEFT OUTER JOIN master_produkt_optionen ON produkte._p_master_produkt_optionen_id=master_produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON produkte._p_default_gang=gang._id" : "")
						+ (containColumnsFromClass(projection, ProductFilterColumns.class)
						? " LEFT OUTER JOIN produkte_filter ON produkte.p_filter_id=produkte_filter._id" : ""));
				// A second occurrence of an erzeugerstandort column in the projection is
				// redirected to erzeugerstandort_2. Example: "erzeugerstandort.x" named twice
				// reads the primary place first and the secondary place second.
				projection_string_array = replaceDuplicates(projection, "erzeugerstandort", "erzeugerstandort_2");
				// p_preis_hh is not a column of produkte. The request joins produkte again as tmp,
				// the row linked through _p_happyhour_produkt_id when it has a happy hour, and
				// reads that row's p_preis under the name p_preis_hh. Products without such a
				// linked row get NULL.
				if (containColumns(projection_string_array, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection_string_array, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					// With strict mode on, a projection entry must be a key of projection_map, so
					// each rewritten expression is also put into the map.
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
					// With the price requested, rows that have a happy hour but a zero link are
					// left out of the result.
					whereFilter = " AND (NOT(produkte._p_happyhour_produkt_id=0 AND produkte._p_happyhour_id>0))";
				}
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductGroupColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(HappyHourColumns.class));
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				projection_map.putAll(buildProjectionMap(ProductFilterColumns.class));
				// The issue-place columns are mapped a second time under the alias, so
				// "erzeugerstandort_2.x" passes the strict check.
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class, "erzeugerstandort_2"));
				if (selection == null || !selection.contains("p_aktiv")) {
					// Products always need pk_auto_increment above 0; a selection mentioning
					// p_aktiv drops only the status test.
					builder.appendWhere("produkte.p_aktiv>=2 AND produkte.pk_auto_increment>0" + whereFilter);
				} else {
					builder.appendWhere("produkte.pk_auto_increment>0" + whereFilter);
				}
				break;
			case 51:
				builder.setTables("produkte"
						+ (containColumnsFromClass(projection, ProductGroupColumns.class)
						? " LEFT OUTER JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id" : "")
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON produkte._p_erzeugerstandort_id=erzeugerstandort._id" : "")
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort AS erzeugerstandort_2 ON produkte._p_erzeugerstandort_sec_id=erzeugerstandort_2._id" : "")
						+ (containColumnsFromClass(projection, HappyHourColumns.class)
						? " LEFT OUTER JOIN happyhour ON produkte._p_happyhour_id=happyhour._id" : "")
						+ (containColumnsFromClass(projection, SetProductOptionColumns.class)
						? " LEFT OUTER JOIN master_produkt_optionen ON produkte._p_master_produkt_optionen_id=master_produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON produkte._p_default_gang=gang._id" : "")
						+ (containColumnsFromClass(projection, ProductFilterColumns.class)
						? " LEFT OUTER JOIN produkte_filter ON produkte.p_filter_id=produkte_filter._id" : ""));
				projection_string_array = replaceDuplicates(projection, "erzeugerstandort", "erzeugerstandort_2");
				if (containColumns(projection_string_array, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection_string_array, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
					whereFilter = " AND (NOT(produkte._p_happyhour_produkt_id=0 AND produkte._p_happyhour_id>0))";
				}
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductGroupColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(HappyHourColumns.class));
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				projection_map.putAll(buildProjectionMap(ProductFilterColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class, "erzeugerstandort_2"));

				// The id test comes first, and the status and pk tests follow with a leading " AND
				// ".
				builder.appendWhere("produkte._id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("p_aktiv")) {
					builder.appendWhere(" AND produkte.p_aktiv>=2 AND produkte.pk_auto_increment>0" + whereFilter);
				}  else {
					builder.appendWhere(" AND produkte.pk_auto_increment>0" + whereFilter );
				}
				break;
			case 52:
				builder.setTables("produkte"
						+ (containColumnsFromClass(projection, ProductGroupColumns.class)
						? " LEFT OUTER JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id" : "")
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON produkte._p_erzeugerstandort_id=erzeugerstandort._id" : "")
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort AS erzeugerstandort_2 ON produkte._p_erzeugerstandort_sec_id=erzeugerstandort_2._id" : "")
						+ (containColumnsFromClass(projection, HappyHourColumns.class)
						? " LEFT OUTER JOIN happyhour ON produkte._p_happyhour_id=happyhour._id" : "")
						+ (containColumnsFromClass(projection, SetProductOptionColumns.class)
						? " LEFT OUTER JOIN master_produkt_optionen ON produkte._p_master_produkt_optionen_id=master_produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON produkte._p_default_gang=gang._id" : "")
						+ (containColumnsFromClass(projection, ProductFilterColumns.class)
						? " LEFT OUTER JOIN produkte_filter ON produkte.p_filter_id=produkte_filter._id" : ""));
				projection_string_array = replaceDuplicates(projection, "erzeugerstandort", "erzeugerstandort_2");
				if (containColumns(projection_string_array, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection_string_array, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
					whereFilter = " AND (NOT(produkte._p_happyhour_produkt_id=0 AND produkte._p_happyhour_id>0))";

				}
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductGroupColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(HappyHourColumns.class));
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				projection_map.putAll(buildProjectionMap(ProductFilterColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class, "erzeugerstandort_2"));

				builder.appendWhere("produkte.pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("p_aktiv")) {
					builder.appendWhere(" AND produkte.p_aktiv>=2 AND produkte.pk_auto_increment>0" + whereFilter);
				}   else {
					builder.appendWhere(" AND produkte.pk_auto_increment>0" + whereFilter);
				}
				break;
			case 60:
				builder.setTables("produktgruppen");
				projection_map.putAll(buildProjectionMap(ProductGroupColumns.class));
				if (selection == null || !selection.contains("pg_aktiv")) {
					builder.appendWhere("pg_aktiv=2");
				}
				break;
			case 61:
				builder.setTables("produktgruppen");
				projection_map.putAll(buildProjectionMap(ProductGroupColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pg_aktiv")) {
					builder.appendWhere(" AND pg_aktiv=2");
				}
				break;
			case 62:
				builder.setTables("produktgruppen");
				projection_map.putAll(buildProjectionMap(ProductGroupColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pg_aktiv")) {
					builder.appendWhere(" AND pg_aktiv=2");
				}
				break;
			case 70:
				// Options can join their issue place and their main product. The happy-hour price
				// works as for products, through the produkte join.
				builder.setTables("produkt_optionen"
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id" : "")
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON produkt_optionen._po_hauptprodukt_id=produkte._id" : ""));

				// Here the test reads the caller's projection directly, since nothing has been
				// rewritten yet in this case.
				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				if (selection == null || !selection.contains("po_aktiv")) {
					builder.appendWhere("po_aktiv=2");
				}
				break;
			case 71:
				builder.setTables("produkt_optionen"
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id" : "")
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON produkt_optionen._po_hauptprodukt_id=produkte._id" : ""));

				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				builder.appendWhere("produkt_optionen._id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("po_aktiv")) {
					builder.appendWhere(" AND po_aktiv=2");
				}
				break;
			case 72:
				builder.setTables("produkt_optionen"
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id" : "")
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON produkt_optionen._po_hauptprodukt_id=produkte._id" : ""));
				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				builder.appendWhere("produkt_optionen.pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("po_aktiv")) {
					builder.appendWhere(" AND po_aktiv=2");
				}
				break;

			case 80:
				// The option flag is read before the joins because it decides both the option
				// joins and the "type" rewrite further down.
				hasProductOptionColumns = containColumnsFromClass(projection, ProductOptionColumns.class);
				builder.setTables(
						"bestellungen_produkte"
							+ (containColumnsFromClass(projection, ProductColumns.class) ? " LEFT OUTER JOIN produkte ON _bp_produkt=produkte._id" : "")
							+ (containColumnsFromClass(projection, OrderColumns.class) ? " LEFT OUTER JOIN bestellungen ON _bp_bestellung=bestellungen._id" : "")
							+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _bp_bezahlt_user_id=user._id" : "")
							+ (containColumnsFromClass(projection, DiscountColumns.class) ? " LEFT OUTER JOIN rabatte ON _ba_rabatte=rabatte._id" : "")
							+ (containColumnsFromClass(projection, PaymentTypeColumns.class) ? " LEFT OUTER JOIN bezahlart ON _ba_bezahlart=bezahlart._id" : "")
							+ (containColumnsFromClass(projection, DeleteReasonColumns.class) ? " LEFT OUTER JOIN stornogrund ON _ba_stornogrund=stornogrund._id" : "")
							+ (containColumnsFromClass(projection, SequenceOrderColumns.class) ? " LEFT OUTER JOIN gang ON _ba_gang=gang._id" : "")
							+ (containColumnsFromClass(projection, BillColumns.class) ? " LEFT OUTER JOIN rechnungen ON _r_nummer=rechnungen._id" : "")
							+ (containColumnsFromClass(projection, TableColumns.class) ? " LEFT OUTER JOIN ziel ON _b_ziel_id=ziel._id" : "")
							+ (containColumnsFromClass(projection, SetOrderProductOptionsColumns.class) ? " LEFT OUTER JOIN bestellungen_produkte_produkte_optionen ON _ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" : "")
							+ (hasProductOptionColumns || containColumnFromClass(projection, "type") ? " LEFT OUTER JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen  LEFT OUTER JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" : "")
							+ (containColumnsFromClass(projection, ReceiptColumns.class) ? " LEFT OUTER JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte  LEFT OUTER JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons" : "")
				);

				// Same happy-hour price rewrite as for products, through the tmp self-join of
				// produkte.
				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}

				// A requested p_steuer becomes a choice per order line: bp_steuer_selection above
				// 0 reads p_steuer_sec, otherwise p_steuer. Example: a line with
				// bp_steuer_selection 1 reports the product's secondary tax. The test runs on the
				// array already rewritten for p_preis_hh.
				if(containColumns(projection_string_array, "p_steuer", "produkte")) {
					projection_string_array = replaceColumns(
							projection_string_array,
							"p_steuer",
							"produkte",
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer"
					);
					projection_map.put("CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer",
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
				}

				projection_map.putAll(buildProjectionMap(OrderItemsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				projection_map.putAll(buildProjectionMap(DeleteReasonColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));

				// "type" is rewritten to 1 when an option row is joined and to 0 otherwise, but
				// only when option columns are requested too. "type" alone adds the option joins
				// without the rewrite.
				if(hasProductOptionColumns && containColumns(projection_string_array, "type", "bestellungen_produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "type", "bestellungen_produkte",
							"CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type");
					projection_map.put("CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type",
							"CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type");
				}

				// Order items have no active column, so no status filter is added.
				break;
			case 81:
				hasProductOptionColumns = containColumnsFromClass(projection, ProductOptionColumns.class);
				builder.setTables("bestellungen_produkte"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON _bp_produkt=produkte._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bp_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bp_bezahlt_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _ba_rabatte=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class)
						? " LEFT OUTER JOIN bezahlart ON _ba_bezahlart=bezahlart._id" : "")
						+ (containColumnsFromClass(projection, DeleteReasonColumns.class)
						? " LEFT OUTER JOIN stornogrund ON _ba_stornogrund=stornogrund._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON _ba_gang=gang._id" : "")
						+ (containColumnsFromClass(projection, BillColumns.class)
						? " LEFT OUTER JOIN rechnungen ON _r_nummer=rechnungen._id" : "")
						+ (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _b_ziel_id=ziel._id" : "")
						+ (containColumnsFromClass(projection, SetOrderProductOptionsColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_produkte_optionen ON _ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" : "")
						+ (hasProductOptionColumns || containColumnFromClass(projection, "type")
						? " LEFT OUTER JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen  LEFT OUTER JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, ReceiptColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte  LEFT OUTER JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons" : ""));

				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				if (containColumns(projection_string_array, "p_steuer", "produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "p_steuer", "produkte",
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
					projection_map.put("CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer",
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderItemsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				projection_map.putAll(buildProjectionMap(DeleteReasonColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				if (hasProductOptionColumns && containColumns(projection_string_array, "type", "bestellungen_produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "type", "bestellungen_produkte",
							"CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type");
					projection_map.put("CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type",
							"CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type");
				}
				// Qualified with the table name because each joined table has its own _id.
				builder.appendWhere("bestellungen_produkte._id=" + uri.getLastPathSegment());
				break;
			case 82:
				hasProductOptionColumns = containColumnsFromClass(projection, ProductOptionColumns.class);
				builder.setTables("bestellungen_produkte"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON _bp_produkt=produkte._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bp_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bp_bezahlt_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _ba_rabatte=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class)
						? " LEFT OUTER JOIN bezahlart ON _ba_bezahlart=bezahlart._id" : "")
						+ (containColumnsFromClass(projection, DeleteReasonColumns.class)
						? " LEFT OUTER JOIN stornogrund ON _ba_stornogrund=stornogrund._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON _ba_gang=gang._id" : "")
						+ (containColumnsFromClass(projection, BillColumns.class)
						? " LEFT OUTER JOIN rechnungen ON _r_nummer=rechnungen._id" : "")
						+ (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _b_ziel_id=ziel._id" : "")
						+ (containColumnsFromClass(projection, SetOrderProductOptionsColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_produkte_optionen ON _ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" : "")
						+ (hasProductOptionColumns || containColumnFromClass(projection, "type")
						? " LEFT OUTER JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen  LEFT OUTER JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, ReceiptColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte  LEFT OUTER JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons" : ""));
				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				if (containColumns(projection_string_array, "p_steuer", "produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "p_steuer", "produkte",
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
					projection_map.put("CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer",
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderItemsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				projection_map.putAll(buildProjectionMap(DeleteReasonColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				if (hasProductOptionColumns && containColumns(projection_string_array, "type", "bestellungen_produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "type", "bestellungen_produkte",
							"CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type");
					projection_map.put("CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type",
							"CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type");
				}
				builder.appendWhere("bestellungen_produkte.pk_auto_increment=" + uri.getLastPathSegment());
				break;
			// Orders can join user, table, device and current course, each only on demand, and
			// have no status filter.
			case 90:
				builder.setTables("bestellungen"
						+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _b_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _b_ziel_id=ziel._id" : "")
						+ (containColumnsFromClass(projection, DeviceColumns.class)
						? " LEFT OUTER JOIN geraete ON _b_geraete_id=geraete._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
								? " LEFT OUTER JOIN gang ON b_actual_course=gang._id" : ""));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				break;
			case 91:
				builder.setTables("bestellungen"
						+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _b_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _b_ziel_id=ziel._id" : "")
						+ (containColumnsFromClass(projection, DeviceColumns.class)
						? " LEFT OUTER JOIN geraete ON _b_geraete_id=geraete._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON b_actual_course=gang._id" : ""));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				builder.appendWhere("bestellungen._id=" + uri.getLastPathSegment());
				break;
			case 92:
				builder.setTables("bestellungen"
						+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _b_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _b_ziel_id=ziel._id" : "")
						+ (containColumnsFromClass(projection, DeviceColumns.class)
						? " LEFT OUTER JOIN geraete ON _b_geraete_id=geraete._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON b_actual_course=gang._id" : ""));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				builder.appendWhere("bestellungen.pk_auto_increment=" + uri.getLastPathSegment());
				break;
			case 100:
				builder.setTables("user");
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_string_array = replaceColumns(projection, "u_pwd", "user",
						"(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd");
				projection_map.put("(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd",
						"(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd");
				if (selection == null || !selection.contains("u_aktiv")) {
					builder.appendWhere("u_aktiv=2");
				}
				break;
			case 101:
				builder.setTables("user");
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_string_array = replaceColumns(projection, "u_pwd", "user",
						"(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd");
				projection_map.put("(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd",
						"(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd");
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("u_aktiv")) {
					builder.appendWhere(" AND u_aktiv=2");
				}
				break;
			case 102:
				builder.setTables("user");
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_string_array = replaceColumns(projection, "u_pwd", "user",
						"(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd");
				projection_map.put("(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd",
						"(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd");
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("u_aktiv")) {
					builder.appendWhere(" AND u_aktiv=2");
				}
				break;
			case 110:
				// Devices can join their retail table (ziel) through _g_retail_ziel_id when table
				// columns are requested.
				builder.setTables("geraete" + (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _g_retail_ziel_id=ziel._id" : ""));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				if (selection == null || !selection.contains("g_aktiv")) {
					builder.appendWhere("g_aktiv=2");
				}
				break;
			case 111:
				builder.setTables("geraete" + (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _g_retail_ziel_id=ziel._id" : ""));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				builder.appendWhere("geraete._id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("g_aktiv")) {
					builder.appendWhere(" AND g_aktiv=2");
				}
				break;
			case 112:
				builder.setTables("geraete" + (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _g_retail_ziel_id=ziel._id" : ""));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				builder.appendWhere("geraete.pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("g_aktiv")) {
					builder.appendWhere(" AND g_aktiv=2");
				}
				break;
			case 120:
				// Tables (ziel) can join their group, ziel_gruppen, when room columns are
				// requested.
				builder.setTables("ziel" + (containColumnsFromClass(projection, RoomColumns.class)
						? " LEFT OUTER JOIN ziel_gruppen ON _z_ziel_gruppe=ziel_gruppen._id" : ""));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(RoomColumns.class));
				if (selection == null || !selection.contains("z_aktiv")) {
					builder.appendWhere("z_aktiv=2");
				}
				break;
			case 121:
				builder.setTables("ziel" + (containColumnsFromClass(projection, RoomColumns.class)
						? " LEFT OUTER JOIN ziel_gruppen ON _z_ziel_gruppe=ziel_gruppen._id" : ""));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(RoomColumns.class));
				builder.appendWhere("ziel._id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("z_aktiv")) {
					builder.appendWhere(" AND z_aktiv=2");
				}
				break;
			case 122:
				builder.setTables("ziel" + (containColumnsFromClass(projection, RoomColumns.class)
						? " LEFT OUTER JOIN ziel_gruppen ON _z_ziel_gruppe=ziel_gruppen._id" : ""));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(RoomColumns.class));
				builder.appendWhere("ziel.pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("z_aktiv")) {
					builder.appendWhere(" AND z_aktiv=2");
				}
				break;
			case 130:
				// Bills (rechnungen) fill the map before setting tables and have no status filter;
				// the customer join is added on demand.
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				builder.setTables("rechnungen"
						+ (containColumnsFromClass(projection, CustomerColumns.class) ? " LEFT OUTER JOIN kunden ON _r_kunde_id=kunden._id"
						: ""));
				break;
			case 131:
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				builder.setTables("rechnungen"
						+ (containColumnsFromClass(projection, CustomerColumns.class) ? " LEFT OUTER JOIN kunden ON _r_kunde_id=kunden._id"
						: ""));
				builder.appendWhere("rechnungen._id=" + uri.getLastPathSegment());
				break;
			case 132:
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				builder.setTables("rechnungen"
						+ (containColumnsFromClass(projection, CustomerColumns.class) ? " LEFT OUTER JOIN kunden ON _r_kunde_id=kunden._id"
						: ""));
				builder.appendWhere("rechnungen.pk_auto_increment=" + uri.getLastPathSegment());
				break;
			case 140:
				// Issue places can join their printer and their device, each on demand.
				builder.setTables("erzeugerstandort"
						+ (containColumnsFromClass(projection, PrinterColumns.class)
						? " LEFT OUTER JOIN printer ON _e_printer_id=printer._id" : "")
						+ (containColumnsFromClass(projection, DeviceColumns.class)
						? " LEFT OUTER JOIN geraete ON _e_geraete_id=geraete._id" : ""));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(PrinterColumns.class));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				if (selection == null || !selection.contains("e_aktiv")) {
					builder.appendWhere("e_aktiv=2");
				}
				break;
			case 141:
				builder.setTables("erzeugerstandort"
						+ (containColumnsFromClass(projection, PrinterColumns.class)
						? " LEFT OUTER JOIN printer ON _e_printer_id=printer._id" : "")
						+ (containColumnsFromClass(projection, DeviceColumns.class)
						? " LEFT OUTER JOIN geraete ON _e_geraete_id=geraete._id" : ""));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(PrinterColumns.class));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				builder.appendWhere("erzeugerstandort._id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("e_aktiv")) {
					builder.appendWhere(" AND e_aktiv=2");
				}
				break;
			case 142:
				builder.setTables("erzeugerstandort"
						+ (containColumnsFromClass(projection, PrinterColumns.class)
						? " LEFT OUTER JOIN printer ON _e_printer_id=printer._id" : "")
						+ (containColumnsFromClass(projection, DeviceColumns.class)
						? " LEFT OUTER JOIN geraete ON _e_geraete_id=geraete._id" : ""));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(PrinterColumns.class));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				builder.appendWhere("erzeugerstandort.pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("e_aktiv")) {
					builder.appendWhere(" AND e_aktiv=2");
				}
				break;
			case 150:
				// Table groups can join their issue place through _zg_erzeugerstandort_id.
				builder.setTables("ziel_gruppen"
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id" : ""));
				projection_map.putAll(buildProjectionMap(RoomColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				if (selection == null || !selection.contains("zg_aktiv")) {
					builder.appendWhere("zg_aktiv=2");
				}
				break;
			case 151:
				builder.setTables("ziel_gruppen"
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id" : ""));
				projection_map.putAll(buildProjectionMap(RoomColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				builder.appendWhere("ziel_gruppen._id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("zg_aktiv")) {
					builder.appendWhere(" AND zg_aktiv=2");
				}
				break;
			case 152:
				builder.setTables("ziel_gruppen"
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id" : ""));
				projection_map.putAll(buildProjectionMap(RoomColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				builder.appendWhere("ziel_gruppen.pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("zg_aktiv")) {
					builder.appendWhere(" AND zg_aktiv=2");
				}
				break;
			case 160:
				builder.setTables("happyhour");
				projection_map.putAll(buildProjectionMap(HappyHourColumns.class));
				if (selection == null || !selection.contains("hh_aktiv")) {
					builder.appendWhere("hh_aktiv=2");
				}
				break;
			case 161:
				builder.setTables("happyhour");
				projection_map.putAll(buildProjectionMap(HappyHourColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("hh_aktiv")) {
					builder.appendWhere(" AND hh_aktiv=2");
				}
				break;
			case 162:
				builder.setTables("happyhour");
				projection_map.putAll(buildProjectionMap(HappyHourColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("hh_aktiv")) {
					builder.appendWhere(" AND hh_aktiv=2");
				}
				break;
			case 170:
				builder.setTables("gang");
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				if (selection == null || !selection.contains("g_aktiv")) {
					builder.appendWhere("g_aktiv=2");
				}
				break;
			case 171:
				builder.setTables("gang");
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("g_aktiv")) {
					builder.appendWhere(" AND g_aktiv=2");
				}
				break;
			case 172:
				builder.setTables("gang");
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("g_aktiv")) {
					builder.appendWhere(" AND g_aktiv=2");
				}
				break;
			case 180:
				// Option groups can join their master row; the master's columns are always in the
				// map.
				builder.setTables("produkt_optionen_gruppe"
						+ (containColumnsFromClass(projection, SetProductOptionColumns.class)
						? " LEFT OUTER JOIN master_produkt_optionen ON produkt_optionen_gruppe._pog_master_produkt_optionen_id=master_produkt_optionen._id" : ""));
				projection_map.putAll(buildProjectionMap(ProductOptionGroupsColumns.class));
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				if (selection == null || !selection.contains("pog_aktiv")) {
					builder.appendWhere("pog_aktiv=2");
				}
				break;
			case 181:
				builder.setTables("produkt_optionen_gruppe"
						+ (containColumnsFromClass(projection, SetProductOptionColumns.class)
						? " LEFT OUTER JOIN master_produkt_optionen ON produkt_optionen_gruppe._pog_master_produkt_optionen_id=master_produkt_optionen._id" : ""));
				projection_map.putAll(buildProjectionMap(ProductOptionGroupsColumns.class));
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				builder.appendWhere("produkt_optionen_gruppe._id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pog_aktiv")) {
					builder.appendWhere(" AND pog_aktiv=2");
				}
				break;
			case 182:
				builder.setTables("produkt_optionen_gruppe"
						+ (containColumnsFromClass(projection, SetProductOptionColumns.class)
						? " LEFT OUTER JOIN master_produkt_optionen ON produkt_optionen_gruppe._pog_master_produkt_optionen_id=master_produkt_optionen._id" : ""));
				projection_map.putAll(buildProjectionMap(ProductOptionGroupsColumns.class));
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				builder.appendWhere("produkt_optionen_gruppe.pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pog_aktiv")) {
					builder.appendWhere(" AND pog_aktiv=2");
				}
				break;
			case 190:
				// The option-to-group link table can join both the option and the group.
				builder.setTables("produkt_optionen_produkt_optionen_gruppe"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, ProductOptionGroupsColumns.class)
						? " LEFT OUTER JOIN produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id" : ""));
				projection_map.putAll(buildProjectionMap(ProductOptionProductOptionGroupsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionGroupsColumns.class));
				if (selection == null || !selection.contains("popog_aktiv")) {
					builder.appendWhere("popog_aktiv=2");
				}
				break;
			case 191:
				builder.setTables("produkt_optionen_produkt_optionen_gruppe"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, ProductOptionGroupsColumns.class)
						? " LEFT OUTER JOIN produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id" : ""));
				projection_map.putAll(buildProjectionMap(ProductOptionProductOptionGroupsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionGroupsColumns.class));
				builder.appendWhere("produkt_optionen_produkt_optionen_gruppe._id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("popog_aktiv")) {
					builder.appendWhere(" AND popog_aktiv=2");
				}
				break;
			case 192:
				builder.setTables("produkt_optionen_produkt_optionen_gruppe"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, ProductOptionGroupsColumns.class)
						? " LEFT OUTER JOIN produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id" : ""));
				projection_map.putAll(buildProjectionMap(ProductOptionProductOptionGroupsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionGroupsColumns.class));
				builder.appendWhere("produkt_optionen_produkt_optionen_gruppe.pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("popog_aktiv")) {
					builder.appendWhere(" AND popog_aktiv=2");
				}
				break;
			case 200:
				builder.setTables("master_produkt_optionen");
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				if (selection == null || !selection.contains("mpo_aktiv")) {
					builder.appendWhere("mpo_aktiv=2");
				}
				break;
			case 201:
				builder.setTables("master_produkt_optionen");
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("mpo_aktiv")) {
					builder.appendWhere(" AND mpo_aktiv=2");
				}
				break;
			case 202:
				builder.setTables("master_produkt_optionen");
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("mpo_aktiv")) {
					builder.appendWhere(" AND mpo_aktiv=2");
				}
				break;

			case 210:
				// Receipts reach customers through debitor_status, so requesting customer columns
				// adds two joins. Receipts have no status filter.
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				builder.setTables("bons"
						+ (containColumnsFromClass(projection, CustomerColumns.class)
						? " LEFT OUTER JOIN debitor_status ON bons._id=debitor_status._ds_bon_id LEFT OUTER JOIN kunden ON  debitor_status._ds_debitor_id =kunden._id" : ""));
				break;
			case 211:
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				builder.setTables("bons"
						+ (containColumnsFromClass(projection, CustomerColumns.class)
						? " LEFT OUTER JOIN debitor_status ON bons._id=debitor_status._ds_bon_id LEFT OUTER JOIN kunden ON  debitor_status._ds_debitor_id =kunden._id" : ""));
				builder.appendWhere("bons._id=" + uri.getLastPathSegment());
				break;
			case 212:
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				builder.setTables("bons"
						+ (containColumnsFromClass(projection, CustomerColumns.class)
						? " LEFT OUTER JOIN debitor_status ON bons._id=debitor_status._ds_bon_id LEFT OUTER JOIN kunden ON  debitor_status._ds_debitor_id =kunden._id" : ""));
				builder.appendWhere("bons.pk_auto_increment=" + uri.getLastPathSegment());
				break;

			case 220:
				// The option-set table has no joins and no status filter.
				builder.setTables("bestellungen_produkte_produkte_optionen");
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				break;
			case 221:
				builder.setTables("bestellungen_produkte_produkte_optionen");
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case 222:
				builder.setTables("bestellungen_produkte_produkte_optionen");
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;

			case 230:
				builder.setTables("bestellungen_produkte_optionen"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON _bpo_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, SetOrderProductOptionsColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_produkte_optionen ON _bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" : ""));
				// A requested po_steuer also joins bestellungen_produkte to read
				// bp_steuer_selection, and the secondary tax is used only when it is not NULL.
				// Example: flag 1 with po_steuer_sec NULL still reports po_steuer.
				if (containColumns(projection, "po_steuer", "produkt_optionen")) {
					builder.setTables(builder.getTables()
							+ " LEFT JOIN bestellungen_produkte ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen");
					projection_string_array = replaceColumns(projection, "po_steuer", "produkt_optionen",
							"CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
					projection_map.put("CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer",
							"CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				break;
			case 231:
				builder.setTables("bestellungen_produkte_optionen"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON _bpo_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, SetOrderProductOptionsColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_produkte_optionen ON _bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" : ""));
				if (containColumns(projection, "po_steuer", "produkt_optionen")) {
					builder.setTables(builder.getTables()
							+ " LEFT JOIN bestellungen_produkte ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen");
					projection_string_array = replaceColumns(projection, "po_steuer", "produkt_optionen",
							"CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
					projection_map.put("CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer",
							"CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				builder.appendWhere("bestellungen_produkte_optionen._id=" + uri.getLastPathSegment());
				break;
			case 232:
				builder.setTables("bestellungen_produkte_optionen"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON _bpo_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, SetOrderProductOptionsColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_produkte_optionen ON _bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" : ""));
				if (containColumns(projection, "po_steuer", "produkt_optionen")) {
					builder.setTables(builder.getTables()
							+ " LEFT JOIN bestellungen_produkte ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen");
					projection_string_array = replaceColumns(projection, "po_steuer", "produkt_optionen",
							"CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
					projection_map.put("CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer",
							"CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				builder.appendWhere("bestellungen_produkte_optionen.pk_auto_increment=" + uri.getLastPathSegment());
				break;
			case 240:
				// Intermediate states (zwischenstand) are read without joins or filters.
				projection_map.putAll(buildProjectionMap(StandColumns.class));
				builder.setTables("zwischenstand");
				break;
			case 241:

				projection_map.putAll(buildProjectionMap(StandColumns.class));
				builder.setTables("zwischenstand");
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case 242:
				builder.setTables("zwischenstand");
				projection_map.putAll(buildProjectionMap(StandColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;

			case 250:
				// konfiguration has no active column and therefore no status filter.
				builder.setTables("konfiguration");
				projection_map.putAll(buildProjectionMap(CommonDataColumns.class));
				break;
			case 251:
				builder.setTables("konfiguration");
				projection_map.putAll(buildProjectionMap(CommonDataColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case 252:
				builder.setTables("konfiguration");
				projection_map.putAll(buildProjectionMap(CommonDataColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;

			case 260:
				// Voucher accounts can join user, discount, payment type, bill and receipt, each
				// on demand.
				builder.setTables("gutschein_konto"
						+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _gk_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class) ? " LEFT OUTER JOIN rabatte ON _gk_rabatt_id=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class) ? " LEFT OUTER JOIN bezahlart ON _gk_bezahlart_id=bezahlart._id"
						: "")
						+ (containColumnsFromClass(projection, BillColumns.class) ? " LEFT OUTER JOIN rechnungen ON _gk_rechnung_id=rechnungen._id" : "")
						+ (containColumnsFromClass(projection, ReceiptColumns.class) ? " LEFT OUTER JOIN bons ON _gk_bon_id=bons._id"
						: ""));
				projection_map.putAll(buildProjectionMap(OrderVoucherColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				break;
			case 261:
				builder.setTables("gutschein_konto"
						+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _gk_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class) ? " LEFT OUTER JOIN rabatte ON _gk_rabatt_id=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class) ? " LEFT OUTER JOIN bezahlart ON _gk_bezahlart_id=bezahlart._id"
						: "")
						+ (containColumnsFromClass(projection, BillColumns.class) ? " LEFT OUTER JOIN rechnungen ON _gk_rechnung_id=rechnungen._id" : "")
						+ (containColumnsFromClass(projection, ReceiptColumns.class) ? " LEFT OUTER JOIN bons ON _gk_bon_id=bons._id"
						: ""));
				projection_map.putAll(buildProjectionMap(OrderVoucherColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				builder.appendWhere("gutschein_konto._id=" + uri.getLastPathSegment());
				break;

			case 262:
				builder.setTables("gutschein_konto"
						+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _gk_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class) ? " LEFT OUTER JOIN rabatte ON _gk_rabatt_id=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class) ? " LEFT OUTER JOIN bezahlart ON _gk_bezahlart_id=bezahlart._id"
						: "")
						+ (containColumnsFromClass(projection, BillColumns.class) ? " LEFT OUTER JOIN rechnungen ON _gk_rechnung_id=rechnungen._id" : "")
						+ (containColumnsFromClass(projection, ReceiptColumns.class) ? " LEFT OUTER JOIN bons ON _gk_bon_id=bons._id"
						: ""));
				projection_map.putAll(buildProjectionMap(OrderVoucherColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				builder.appendWhere("gutschein_konto.pk_auto_increment=" + uri.getLastPathSegment());
				break;
			case 270:
				// Variant links can join product and variant. The happy-hour price works as for
				// products, through the produkte join.
				builder.setTables("produkt_variant_produkt"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON produkt_variant_produkt._pvp_produkt_id=produkte._id" : "")
						+ (containColumnsFromClass(projection, ProductVariantColumns.class)
						? " LEFT OUTER JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id" : ""));
				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				projection_map.putAll(buildProjectionMap(ProductVariantProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductVariantColumns.class));
				if (selection == null || !selection.contains("pvp_aktiv")) {
					builder.appendWhere("pvp_aktiv=2");
				}
				break;
			case 271:
				builder.setTables("produkt_variant_produkt"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON produkt_variant_produkt._pvp_produkt_id=produkte._id" : "")
						+ (containColumnsFromClass(projection, ProductVariantColumns.class)
						? " LEFT OUTER JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id" : ""));
				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				projection_map.putAll(buildProjectionMap(ProductVariantProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductVariantColumns.class));
				builder.appendWhere("produkt_variant_produkt._id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pvp_aktiv")) {
					builder.appendWhere(" AND pvp_aktiv=2");
				}
				break;
			case 272:
				builder.setTables("produkt_variant_produkt"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON produkt_variant_produkt._pvp_produkt_id=produkte._id" : "")
						+ (containColumnsFromClass(projection, ProductVariantColumns.class)
						? " LEFT OUTER JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id" : ""));
				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				projection_map.putAll(buildProjectionMap(ProductVariantProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductVariantColumns.class));
				builder.appendWhere("produkt_variant_produkt.pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pvp_aktiv")) {
					builder.appendWhere(" AND pvp_aktiv=2");
				}
				break;
			case 280:
				builder.setTables("produkt_variant");
				projection_map.putAll(buildProjectionMap(ProductVariantColumns.class));
				if (selection == null || !selection.contains("pv_aktiv")) {
					builder.appendWhere("pv_aktiv=2");
				}
				break;
			case 281:
				builder.setTables("produkt_variant");
				projection_map.putAll(buildProjectionMap(ProductVariantColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pv_aktiv")) {
					builder.appendWhere(" AND pv_aktiv=2");
				}
				break;
			case 282:
				builder.setTables("produkt_variant");
				projection_map.putAll(buildProjectionMap(ProductVariantColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pv_aktiv")) {
					builder.appendWhere(" AND pv_aktiv=2");
				}
				break;
			case 290:
				// Vouchers can join a single product, their account and a customer; the happy-hour
				// price rewrite is the same as for products.
				builder.setTables("gutschein"+
				(containColumnsFromClass(projection, ProductColumns.class) ? " LEFT OUTER JOIN produkte ON gutschein._single_produkte_id=produkte._id" : "")+
				(containColumnsFromClass(projection, OrderVoucherColumns.class) ? " LEFT OUTER JOIN gutschein_konto ON gutschein._gutschein_konto_id=gutschein_konto._id" : "")+
				(containColumnsFromClass(projection, CustomerColumns.class) ? " LEFT OUTER JOIN kunden ON gutschein._customer_id=kunden._id" : "")
				);

				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}

				projection_map.putAll(buildProjectionMap(VoucherColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderVoucherColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				break;
			case 291:
				builder.setTables("gutschein"+
					(containColumnsFromClass(projection, ProductColumns.class) ? " LEFT OUTER JOIN produkte ON gutschein._single_produkte_id=produkte._id" : "")+
					(containColumnsFromClass(projection, OrderVoucherColumns.class) ? " LEFT OUTER JOIN gutschein_konto ON gutschein._gutschein_konto_id=gutschein_konto._id" : "")+
					(containColumnsFromClass(projection, CustomerColumns.class) ? " LEFT OUTER JOIN kunden ON gutschein._customer_id=kunden._id" : "")
				);

				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}

				projection_map.putAll(buildProjectionMap(VoucherColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderVoucherColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));

				builder.appendWhere("gutschein._id=" + uri.getLastPathSegment());
				break;

			case 292:
				builder.setTables("gutschein"+
					(containColumnsFromClass(projection, ProductColumns.class) ? " LEFT OUTER JOIN produkte ON gutschein._single_produkte_id=produkte._id" : "")+
					(containColumnsFromClass(projection, OrderVoucherColumns.class) ? " LEFT OUTER JOIN gutschein_konto ON gutschein._gutschein_konto_id=gutschein_konto._id" : "")+
					(containColumnsFromClass(projection, CustomerColumns.class) ? " LEFT OUTER JOIN kunden ON gutschein._customer_id=kunden._id" : "")
				);

				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}

				projection_map.putAll(buildProjectionMap(VoucherColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderVoucherColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));

				builder.appendWhere("gutschein.pk_auto_increment=" + uri.getLastPathSegment());
				break;

			case 300:
				builder.setTables("produkte_filter");
				projection_map.putAll(buildProjectionMap(ProductFilterColumns.class));
				if (selection == null || !selection.contains("pf_aktiv")) {
					builder.appendWhere("pf_aktiv=2");
				}
				break;
			case 301:
				builder.setTables("produkte_filter");
				projection_map.putAll(buildProjectionMap(ProductFilterColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pf_aktiv")) {
					builder.appendWhere(" AND pf_aktiv=2");
				}
				break;
			case 302:
				builder.setTables("produkte_filter");
				projection_map.putAll(buildProjectionMap(ProductFilterColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pf_aktiv")) {
					builder.appendWhere(" AND pf_aktiv=2");
				}
				break;

			case 310:
				// Cancelled order lines mirror order items with fewer joins, and the tax choice
				// reads bps_steuer_selection instead.
				builder.setTables("bestellungen_produkte_storno"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON _bps_produkt=produkte._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bps_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bps_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _bps_rabatte=rabatte._id" : ""));
				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				if (containColumns(projection_string_array, "p_steuer", "produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "p_steuer", "produkte",
							"CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
					projection_map.put("CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer",
							"CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
				}

				projection_map.putAll(buildProjectionMap(OrderItemsCancellationColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				break;
			case 311:
				builder.setTables("bestellungen_produkte_storno"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON _bps_produkt=produkte._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bps_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bps_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _bps_rabatte=rabatte._id" : ""));
				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				if (containColumns(projection_string_array, "p_steuer", "produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "p_steuer", "produkte",
							"CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
					projection_map.put("CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer",
							"CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderItemsCancellationColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				builder.appendWhere("bestellungen_produkte_storno._id=" + uri.getLastPathSegment());
				break;
			case 312:
				builder.setTables("bestellungen_produkte_storno"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON _bps_produkt=produkte._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bps_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bps_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _bps_rabatte=rabatte._id" : ""));
				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				if (containColumns(projection_string_array, "p_steuer", "produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "p_steuer", "produkte",
							"CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
					projection_map.put("CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer",
							"CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderItemsCancellationColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				builder.appendWhere("bestellungen_produkte_storno.pk_auto_increment=" + uri.getLastPathSegment());
				break;

			case 320:
				builder.setTables("bestellungen_produkte_optionen_storno"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON _bpos_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bpos_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bpos_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _bpos_rabatte=rabatte._id" : ""));
				// Cancelled options choose the option tax from bpos_steuer_selection, using
				// po_steuer_sec only when it is not NULL, and add no extra join for it.
				if(containColumns(projection, "po_steuer", "produkt_optionen")) {
					projection_string_array = replaceColumns(projection, "po_steuer", "produkt_optionen", "CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
					projection_map.put("CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer", "CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderProductOptionCancellationColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				break;
			case 321:
				builder.setTables("bestellungen_produkte_optionen_storno"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON _bpos_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bpos_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bpos_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _bpos_rabatte=rabatte._id" : ""));
				if(containColumns(projection, "po_steuer", "produkt_optionen")) {
					projection_string_array = replaceColumns(projection, "po_steuer", "produkt_optionen", "CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
					projection_map.put("CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer", "CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderProductOptionCancellationColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				builder.appendWhere("bestellungen_produkte_optionen_storno._id=" + uri.getLastPathSegment());
				break;
			case 322:
				builder.setTables("bestellungen_produkte_optionen_storno"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON _bpos_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bpos_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bpos_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _bpos_rabatte=rabatte._id" : ""));
				if(containColumns(projection, "po_steuer", "produkt_optionen")) {
					projection_string_array = replaceColumns(projection, "po_steuer", "produkt_optionen", "CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
					projection_map.put("CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer", "CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderProductOptionCancellationColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				builder.appendWhere("bestellungen_produkte_optionen_storno.pk_auto_increment=" + uri.getLastPathSegment());
				break;

			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		limit = uri.getQueryParameter("limit");
		offset = uri.getQueryParameter("offset");
		// Example: "?limit=20&offset=40" gives "40,20", which SQLite reads as skipping 40 rows and
		// returning 20.
		if ((limit != null) && (offset != null)) {
			limitString = offset + "," + limit;
		}
		try {
			// Strict mode makes the builder reject any projection entry that is not a key of
			// projection_map.
			builder.setStrict(true);
			builder.setProjectionMap(projection_map);
			Cursor cursor;
			cursor = builder.query(db, projection_string_array, selection, selectionArgs, null, null, sortOrder, limitString);
			// The cursor is registered for change notifications on the request URI, so
			// notifications for that URI reach it.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		} catch (Exception e1) {
			DeviceHelper.logExceptionWithTag("POSDataProvider", e1);
			DeviceHelper.logWarning("POSDataProvider", "Query Error, projection: " + (projection_string_array != null ? Arrays.toString(projection_string_array) : "NULL") + ", selection: "
					+ selection + ", selectionArgs: " + (selectionArgs != null ? Arrays.toString(selectionArgs) : "NULL") + ", sortOrder: " + sortOrder
					+ ", limitString: " + limitString);
			String projections = "";
			for (String key : projection_map.keySet()) {
				projections += key + ", ";
				DeviceHelper.logWarning("POSDataProvider", "projection key: " + key);
			}
			// The original exception is rethrown after the projection keys have been logged one by
			// one.
			throw e1;
		}

	}


    /**
     * synchronized serialises every update through this provider instance. Provider calls can
     * arrive on several binder threads at once, and only update holds the lock here.
     */
    @Override
    public synchronized int update(Uri uri,  ContentValues values, String where,
            String[] whereArgs) {
        
        int match = mUriMatcher.match(uri);

        String id = null;
        // The writable database is fetched before dispatch. It is obtained even for a URI that
        // ends in the IllegalArgumentException below, and for guarded order updates that return 0.
        SharedSQLiteDatabase database = getSharedWritableDB();

        // Each table uses three match codes: whole table, single row by _id, single row by pk_auto_increment.
        switch (match) {
        case 0:
            // CreateTable.printerUpdateCol holds the keys that turn this update into a replace,
            // and CreateTable.printerForeignTables the tables whose foreign keys follow the
            // replacement row. The other catalogue tables pass their own pair the same way.
            return updateInt(database, match, "printer", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRINTER, values, 104,
                    CreateTable.printerUpdateCol, "pr_aktiv",
                    CreateTable.printerForeignTables);

        case 1:
            // The id is the raw last path segment, handed on as a string. It isn't parsed or
            // range-checked here, and the where clause and its arguments are passed along beside
            // it unchanged.
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "printer",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRINTER, values,
                    104, CreateTable.printerUpdateCol,
                    "pr_aktiv", CreateTable.printerForeignTables);

        // Same row lookup as the _id case, but the segment is matched against pk_auto_increment
        // instead. The two keys can differ for the same row, so a caller must use the code that
        // fits the key it holds.
        case 2:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "printer", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_PRINTER, values,
                    104, CreateTable.printerUpdateCol,
                    "pr_aktiv", CreateTable.printerForeignTables);

        case 10:
            return updateInt(database, match, "bezahlart", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_BEZAHLART, values,
                    106, CreateTable.bezahlartUpdateCol,
                    "ba_aktiv", CreateTable.bezahlartForeignTables);

        case 11:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "bezahlart",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_BEZAHLART, values,
                    106,
                    CreateTable.bezahlartUpdateCol, "ba_aktiv",
                    CreateTable.bezahlartForeignTables);

        case 12:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bezahlart", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_BEZAHLART, values,
                    106,
                    CreateTable.bezahlartUpdateCol, "ba_aktiv",
                    CreateTable.bezahlartForeignTables);

        case 20:
            return updateInt(database, match, "stornogrund", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_STORNOGRUND, values,
                    110,
                    CreateTable.stornogrundUpdateCol, "sg_aktiv",
                    CreateTable.stornogrundForeignTables);

        case 21:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "stornogrund", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_STORNOGRUND, values,
                    110,
                    CreateTable.stornogrundUpdateCol, "sg_aktiv",
                    CreateTable.stornogrundForeignTables);

        case 22:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "stornogrund", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_STORNOGRUND, values,
                    110,
                    CreateTable.stornogrundUpdateCol, "sg_aktiv",
                    CreateTable.stornogrundForeignTables);

        case 30:
            return updateInt(database, match, "rabatte", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_RABATTE, values,
                    105, CreateTable.rabatteUpdateCol,
                    "ra_aktiv", CreateTable.rabatteForeignTables);

        case 31:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "rabatte",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_RABATTE, values,
                    105, CreateTable.rabatteUpdateCol,
                    "ra_aktiv", CreateTable.rabatteForeignTables);

        case 32:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "rabatte", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_RABATTE, values,
                    105, CreateTable.rabatteUpdateCol,
                    "ra_aktiv", CreateTable.rabatteForeignTables);

        case 40:
            return updateInt(database, match, "kunden", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_KUNDEN, values,
                    115, CreateTable.kundenUpdateCol,
                    "k_aktiv", CreateTable.kundenForeignTables);

        case 41:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "kunden",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_KUNDEN, values,
                    115, CreateTable.kundenUpdateCol,
                    "k_aktiv", CreateTable.kundenForeignTables);

        case 42:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "kunden", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_KUNDEN, values,
                    115, CreateTable.kundenUpdateCol,
                    "k_aktiv", CreateTable.kundenForeignTables);

        // produkte, produktgruppen, the product-option tables, the variant tables and
        // produkte_filter all pass CONTENT_URI_PRODUKTVERWALTUNG. A change to any of them goes out
        // under that one URI.
        case 50:
            // For products, updateInt also keeps the happy-hour row in step, takes out p_preis_hh,
            // and sets the happy-hour flag.
            return updateInt(database, match, "produkte", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    100,
                    CreateTable.produkteUpdateCol, "p_aktiv",
                    CreateTable.produkteForeignTables);

        case 51:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "produkte",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 100,
                    CreateTable.produkteUpdateCol, "p_aktiv",
                    CreateTable.produkteForeignTables);

        case 52:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkte", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    100,
                    CreateTable.produkteUpdateCol, "p_aktiv",
                    CreateTable.produkteForeignTables);

        case 60:
            return updateInt(database, match, "produktgruppen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    101,
                    CreateTable.produktgruppenUpdateCol, "pg_aktiv",
                    CreateTable.produktgruppenForeignTables);

        case 61:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produktgruppen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    101,
                    CreateTable.produktgruppenUpdateCol, "pg_aktiv",
                    CreateTable.produktgruppenForeignTables);

        case 62:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produktgruppen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    101,
                    CreateTable.produktgruppenUpdateCol, "pg_aktiv",
                    CreateTable.produktgruppenForeignTables);

        // 112 is passed for four different tables here and in the cases after it, so the number is
        // not unique to a table.
        case 70:
            return updateInt(database, match, "produkt_optionen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.produkt_optionenUpdateCol, "po_aktiv",
                    CreateTable.produkt_optionenForeignTables);

        case 71:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produkt_optionen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.produkt_optionenUpdateCol, "po_aktiv",
                    CreateTable.produkt_optionenForeignTables);

        case 72:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkt_optionen",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 112,
                    CreateTable.produkt_optionenUpdateCol, "po_aktiv",
                    CreateTable.produkt_optionenForeignTables);

        case 80:
            // Order-side tables refuse an update whose values touch any column declared in their
            // column class. Nothing is written and 0 is returned, the same result as an update
            // that matched no rows, so a caller can't tell the two apart by the count alone. The
            // same guard repeats in every whole-table and single-row case of these tables, always
            // before the id is read.
            if (containColumnsFromClass(values, OrderItemsColumns.class)) {
                return 0;
            }
            // Order-side tables pass 0 and null for the numeric argument, the update-column list,
            // the active-flag column and the foreign-table list. updateInt gets none of the
            // per-table metadata the catalogue tables supply.
            return updateInt(database, match, "bestellungen_produkte",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN,
                    values, 0,
                    null, null, null);

        case 81:
            if (containColumnsFromClass(values, OrderItemsColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "bestellungen_produkte", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 82:
            if (containColumnsFromClass(values, OrderItemsColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bestellungen_produkte",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN,
                    values, 0, null,
                    null, null);

        case 90:
            if (containColumnsFromClass(values, OrderColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "bestellungen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null, null, null);

        case 91:
            if (containColumnsFromClass(values, OrderColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "bestellungen",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN,
                    values, 0, null,
                    null, null);

        case 92:
            if (containColumnsFromClass(values, OrderColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bestellungen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 100:
            return updateInt(database, match, "user", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_USER, values,
                    111, CreateTable.userUpdateCol,
                    "u_aktiv", CreateTable.userForeignTables);

        case 101:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "user", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_USER, values,
                    111, CreateTable.userUpdateCol,
                    "u_aktiv", CreateTable.userForeignTables);

        case 102:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "user", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_USER, values,
                    111, CreateTable.userUpdateCol,
                    "u_aktiv", CreateTable.userForeignTables);

        // geraete passes null where most tables pass a CONTENT_URI_ constant. erzeugerstandort,
        // happyhour and konfiguration do the same.
        case 110:
            return updateInt(database, match, "geraete", where, whereArgs,
                    null, values,
                    113, CreateTable.geraeteUpdateCol,
                    "g_aktiv", CreateTable.geraeteForeignTables);

        case 111:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "geraete",
                    where, whereArgs, null, values,
                    113, CreateTable.geraeteUpdateCol,
                    "g_aktiv", CreateTable.geraeteForeignTables);

        case 112:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "geraete", where,
                    whereArgs, null, values,
                    113, CreateTable.geraeteUpdateCol,
                    "g_aktiv", CreateTable.geraeteForeignTables);

        case 120:
            return updateInt(database, match, "ziel", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ZIEL, values,
                    108, CreateTable.zielUpdateCol,
                    "z_aktiv", CreateTable.zielForeignTables);

        case 121:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "ziel", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ZIEL, values,
                    108, CreateTable.zielUpdateCol,
                    "z_aktiv", CreateTable.zielForeignTables);

        case 122:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "ziel", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ZIEL, values,
                    108, CreateTable.zielUpdateCol,
                    "z_aktiv", CreateTable.zielForeignTables);

        // rechnungen, bons, zwischenstand, gutschein_konto and the storno tables follow the order
        // pattern. Each has its own column-class guard, then 0 and null metadata, and all pass
        // CONTENT_URI_ALLE_BESTELLUNGEN.
        case 130:
            if (containColumnsFromClass(values, BillColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "rechnungen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 131:
            if (containColumnsFromClass(values, BillColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "rechnungen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 132:
            if (containColumnsFromClass(values, BillColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "rechnungen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 140:
            return updateInt(database, match, "erzeugerstandort", where,
                    whereArgs, null, values,
                    102,
                    CreateTable.erzeugerstandortUpdateCol, "e_aktiv",
                    CreateTable.erzeugerstandortForeignTables);

        case 141:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "erzeugerstandort", where, whereArgs, null, values,
                    102,
                    CreateTable.erzeugerstandortUpdateCol, "e_aktiv",
                    CreateTable.erzeugerstandortForeignTables);

        case 142:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "erzeugerstandort",
                    where, whereArgs, null, values,
                    102,
                    CreateTable.erzeugerstandortUpdateCol, "e_aktiv",
                    CreateTable.erzeugerstandortForeignTables);

        // ziel_gruppen shares CONTENT_URI_ZIEL with ziel rather than having its own.
        case 150:
            return updateInt(database, match, "ziel_gruppen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ZIEL, values,
                    109,
                    CreateTable.ziel_gruppenUpdateCol, "zg_aktiv",
                    CreateTable.ziel_gruppenForeignTables);

        case 151:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "ziel_gruppen", where, whereArgs, Datenbankzugriff.CONTENT_URI_ZIEL,
                    values, 109,
                    CreateTable.ziel_gruppenUpdateCol, "zg_aktiv",
                    CreateTable.ziel_gruppenForeignTables);

        case 152:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "ziel_gruppen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ZIEL, values,
                    109,
                    CreateTable.ziel_gruppenUpdateCol, "zg_aktiv",
                    CreateTable.ziel_gruppenForeignTables);

        case 160:
            return updateInt(database, match, "happyhour", where,
                    whereArgs, null, values,
                    114, CreateTable.happyhourUpdateCol,
                    "hh_aktiv", CreateTable.happyhourForeignTables);

        case 161:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "happyhour",
                    where, whereArgs, null, values,
                    114, CreateTable.happyhourUpdateCol,
                    "hh_aktiv", CreateTable.happyhourForeignTables);

        case 162:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "happyhour", where,
                    whereArgs, null, values,
                    114, CreateTable.happyhourUpdateCol,
                    "hh_aktiv", CreateTable.happyhourForeignTables);

        case 170:
            // gang passes the same active-flag column name, g_aktiv, as geraete. The flag name
            // alone doesn't identify the table.
            return updateInt(database, match, "gang", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_GANG, values, 107,
                    CreateTable.gangUpdateCol, "g_aktiv",
                    CreateTable.gangForeignTables);

        case 171:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "gang", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_GANG, values,
                    107, CreateTable.gangUpdateCol,
                    "g_aktiv", CreateTable.gangForeignTables);

        case 172:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "gang", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_GANG, values,
                    107, CreateTable.gangUpdateCol,
                    "g_aktiv", CreateTable.gangForeignTables);

        case 180:
            // Updates of option groups that include pog_optional recompute mpo_optional of each
            // affected master.
            return updateInt(database, match, "produkt_optionen_gruppe", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.produkt_optionen_gruppeUpdateCol, "pog_aktiv",
                    CreateTable.produkt_optionen_gruppeForeignTables);

        case 181:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produkt_optionen_gruppe", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.produkt_optionen_gruppeUpdateCol, "pog_aktiv",
                    CreateTable.produkt_optionen_gruppeForeignTables);

        case 182:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkt_optionen_gruppe",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 112,
                    CreateTable.produkt_optionen_gruppeUpdateCol, "pog_aktiv",
                    CreateTable.produkt_optionen_gruppeForeignTables);

        case 190:
            return updateInt(database, match, "produkt_optionen_produkt_optionen_gruppe", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.produkt_optionen_produkt_optionen_gruppeUpdateCol, "popog_aktiv",
                    CreateTable.produkt_optionen_produkt_optionen_gruppeForeignTables);

        case 191:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produkt_optionen_produkt_optionen_gruppe", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.produkt_optionen_produkt_optionen_gruppeUpdateCol, "popog_aktiv",
                    CreateTable.produkt_optionen_produkt_optionen_gruppeForeignTables);

        case 192:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkt_optionen_produkt_optionen_gruppe",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 112,
                    CreateTable.produkt_optionen_produkt_optionen_gruppeUpdateCol, "popog_aktiv",
                    CreateTable.produkt_optionen_produkt_optionen_gruppeForeignTables);

        case 200:
            return updateInt(database, match, "master_produkt_optionen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.master_produkt_optionenUpdateCol, "mpo_aktiv",
                    CreateTable.master_produkt_optionenForeignTables);

        case 201:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "master_produkt_optionen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.master_produkt_optionenUpdateCol, "mpo_aktiv",
                    CreateTable.master_produkt_optionenForeignTables);

        case 202:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "master_produkt_optionen",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 112,
                    CreateTable.master_produkt_optionenUpdateCol, "mpo_aktiv",
                    CreateTable.master_produkt_optionenForeignTables);

        case 210:
            if (containColumnsFromClass(values, ReceiptColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "bons", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 211:
            if (containColumnsFromClass(values, ReceiptColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "bons", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 212:
            if (containColumnsFromClass(values, ReceiptColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bons", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 220:
            if (containColumnsFromClass(values, SetOrderProductOptionsColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "bestellungen_produkte_produkte_optionen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 221:
            if (containColumnsFromClass(values, SetOrderProductOptionsColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "bestellungen_produkte_produkte_optionen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 222:
            if (containColumnsFromClass(values, SetOrderProductOptionsColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bestellungen_produkte_produkte_optionen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 230:
            if (containColumnsFromClass(values, OrderProductOptionColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "bestellungen_produkte_optionen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 231:
            if (containColumnsFromClass(values, OrderProductOptionColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "bestellungen_produkte_optionen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 232:
            if (containColumnsFromClass(values, OrderProductOptionColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bestellungen_produkte_optionen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 240:
            if (containColumnsFromClass(values, StandColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "zwischenstand", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 241:
            if (containColumnsFromClass(values, StandColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "zwischenstand", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 242:
            if (containColumnsFromClass(values, StandColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "zwischenstand", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        // konfiguration passes null for the active-flag column, as gutschein does, while keeping
        // its update-column and foreign-table lists.
        case 250:
            // With no active column, updateInt counts and selects rows by the caller's where
            // alone.
            return updateInt(database, match, "konfiguration", where, whereArgs,
                    null, values,
                    103,
                    CreateTable.konfigurationUpdateCol, null,
                    CreateTable.konfigurationForeignTables);

        case 251:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "konfiguration", where, whereArgs, null, values,
                    103,
                    CreateTable.konfigurationUpdateCol, null,
                    CreateTable.konfigurationForeignTables);

        case 252:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "konfiguration",
                    where, whereArgs, null, values,
                    103,
                    CreateTable.konfigurationUpdateCol, null,
                    CreateTable.konfigurationForeignTables);

        case 260:
            if (containColumnsFromClass(values, OrderVoucherColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "gutschein_konto", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 261:
            if (containColumnsFromClass(values, OrderVoucherColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "gutschein_konto", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 262:
            if (containColumnsFromClass(values, OrderVoucherColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "gutschein_konto", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 270:
            return updateInt(database, match, "produkt_variant_produkt", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    116,
                    CreateTable.produkt_varianten_produktUpdateCol, "pvp_aktiv",
                    CreateTable.produkt_varianten_produktForeignTables);

        case 271:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produkt_variant_produkt", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    116,
                    CreateTable.produkt_varianten_produktUpdateCol, "pvp_aktiv",
                    CreateTable.produkt_varianten_produktForeignTables);

        case 272:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkt_variant_produkt",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 116,
                    CreateTable.produkt_varianten_produktUpdateCol, "pvp_aktiv",
                    CreateTable.produkt_varianten_produktForeignTables);

        case 280:
            return updateInt(database, match, "produkt_variant", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    116,
                    CreateTable.produkt_variantenUpdateCol, "pv_aktiv",
                    CreateTable.produkt_variantenForeignTables);

        case 281:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produkt_variant", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    116,
                    CreateTable.produkt_variantenUpdateCol, "pv_aktiv",
                    CreateTable.produkt_variantenForeignTables);

        case 282:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkt_variant",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 116,
                    CreateTable.produkt_variantenUpdateCol, "pv_aktiv",
                    CreateTable.produkt_variantenForeignTables);

        case 290:
            return updateInt(database, match, "gutschein", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_GUTSCHEINE, values,
                    117, CreateTable.gutscheinUpdateCol,
                    null, CreateTable.gutscheinForeignTables);

        case 291:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "gutschein", where, whereArgs, Datenbankzugriff.CONTENT_URI_GUTSCHEINE,
                    values, 117, CreateTable.gutscheinUpdateCol,
                    null, CreateTable.gutscheinForeignTables);

        case 292:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "gutschein",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_GUTSCHEINE, values,
                    117, CreateTable.gutscheinUpdateCol,
                    null, CreateTable.gutscheinForeignTables);

        case 300:
            return updateInt(database, match, "produkte_filter", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    118,
                    CreateTable.produktefilterUpdateCol, "pf_aktiv",
                    CreateTable.produktefilterForeignTables);

        case 301:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produkte_filter", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    118,
                    CreateTable.produktefilterUpdateCol, "pf_aktiv",
                    CreateTable.produktefilterForeignTables);

        case 302:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkte_filter",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 118,
                    CreateTable.produktefilterUpdateCol, "pf_aktiv",
                    CreateTable.produktefilterForeignTables);

        case 310:
            if (containColumnsFromClass(values, OrderItemsCancellationColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "bestellungen_produkte_storno", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 311:
            if (containColumnsFromClass(values, OrderItemsCancellationColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "bestellungen_produkte_storno", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 312:
            if (containColumnsFromClass(values, OrderItemsCancellationColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bestellungen_produkte_storno", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 320:
            if (containColumnsFromClass(values, OrderProductOptionCancellationColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "bestellungen_produkte_optionen_storno", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 321:
            if (containColumnsFromClass(values, OrderProductOptionCancellationColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "bestellungen_produkte_optionen_storno", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 322:
            if (containColumnsFromClass(values, OrderProductOptionCancellationColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bestellungen_produkte_optionen_storno", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        // Every code without a case lands here, including -1 for an unregistered URI. So do codes
        // 3 to 9 inside a table's block of ten, even though uriTypeMatch accepts them for that
        // table.
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Reports true as soon as one field declared by columnsClass appears among the given column
     * names. A null array, an empty array or a null table name all give false. Repeated names
     * collapse in the set and don't change the result.
     */
    private boolean containColumnsFromClass(String[] columns, Class columnsClass) {
        boolean containSomeColumns = false;
        if (columns == null) {
            return containSomeColumns;
        }
        // A set gives one lookup per declared field instead of a scan of the array for each.
        HashSet<String> keys = new HashSet<>(Arrays.asList(columns));
        String tableField = getTableField(columnsClass);
        // Without a table name there is no qualified form to compare against, so the method
        // answers false even when bare column names would match.
        if (tableField == null) {
            return containSomeColumns;
        }
        // getDeclaredFields returns only the fields the class itself declares, in no fixed order.
        // Inherited fields are never checked, and order doesn't matter because the first hit ends
        // the loop.
        Field[] fields = columnsClass.getDeclaredFields();
        for (Field f : fields) {
            String textField = getField(f);
            // A column counts whether it is given bare or qualified with the table name. For table
            // "t" and field text "c", either "c" or "t.c" in the columns makes the result true.
            if (textField != null && keys.contains(textField) || keys.contains(tableField + "." + textField)) {
                containSomeColumns = true;
                break;
            }
        }
        return containSomeColumns;
    }

    // Maps every column of the class, plain and table-qualified, plus the common key columns to itself.
    private HashMap<String, String> buildProjectionMap(Class columnsClass) {
        // These key columns are added for every class, so a projection can name them even when the
        // column class doesn't declare them.
        String[] commonColumns = {"_id", "pk_auto_increment", "odoo_id", "odoo_modified_date", "odoo_create_date"};
        String tableField = getTableField(columnsClass);
        HashMap<String, String> projectionMap = new HashMap<>();
        Field[] fields = columnsClass.getDeclaredFields();
        for (Field f : fields) {
            String textField = getField(f);
            // Each entry maps a name to itself, once bare and once qualified with the table name.
            // A put on a name already present overwrites it with the same value, so a field that
            // is also a common column adds nothing twice. A class with 3 fields and no overlap
            // yields 3×2 + 5×2 = 16 entries.
            projectionMap.put(textField, textField);
            projectionMap.put(tableField + "." + textField, tableField + "." + textField);
        }
        for (String column : commonColumns) {
            projectionMap.put(column, column);
            projectionMap.put(tableField + "." + column, tableField + "." + column);
        }
        return projectionMap;
    }

    // A match code belongs to a table when it lies in the block of ten codes starting at the table's base.
    private boolean uriTypeMatch(int match, int baseMatch) {
        // Both ends are inclusive. For base 130 the codes 130 to 139 match and 140 belongs to the
        // next table, so blocks must stay ten apart for codes not to overlap.
        return match >= baseMatch && match <= baseMatch + 9;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI; getType always answers null.
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
