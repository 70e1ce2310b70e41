package com.velralor.pos.ipc;

import logging.AppLog;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velralor.pos.alarmmanager.AlarmOperations;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.databasehelper.SQLArgs;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;
import com.velralor.shareddb.support.ServiceSupporter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Content provider that applies batched writes inside one database command sequence and answers
 * the "FUNCisDBRunning" call; per-batch state is kept in thread locals.
 */
public class POSDataProvider extends ContentProvider {

    /**
     * thread local map of order counters, reset at the start of each batch
     */
    private ThreadLocal<HashMap<String, Integer>> mOrderMap;


    /**
     * Uri Matcher to parse incoming URIs
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);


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
        mOrderMap.set(new HashMap<String,Integer>());

        /** acquire database instance*/
        SharedSQLiteDatabase db = getSharedWritableDB();

        try
        {
            db.startcommandsequence();

            // Stays true through the operation loop and post-processing; the finally block clears
            // it on every exit path.
            mApplyingBatch.set(true);

            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];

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
                return bulkInsertInt(db, match, "geraete", null,
                        POSDataProviderTypes.CONTENT_DEVICE_TABLE, values, null, 113, "g_aktiv");
            case 120:
                return bulkInsertInt(db, match, "ziel", Datenbankzugriff.CONTENT_URI_ZIEL,
                        POSDataProviderTypes.CONTENT_TABLE_TABLE, values, "z_order", 108, "z_aktiv");
            case 140:
                return bulkInsertInt(db, match, "erzeugerstandort", null,
                        POSDataProviderTypes.CONTENT_ISSUEPLACE_TABLE, values, "e_order", 102, "e_aktiv");
            case 150:
                return bulkInsertInt(db, match, "ziel_gruppen", POSDataProviderTypes.CONTENT_ROOM_TABLE,
                        Datenbankzugriff.CONTENT_URI_ZIEL, values, "zg_order", 109, "zg_aktiv");
            case 160:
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
                return bulkInsertInt(db, match, "konfiguration", POSDataProviderTypes.CONTENT_COMMONDATA_TABLE,
                        null, values, null, 103, null);
            case 270:
                return bulkInsertInt(db, match, "produkt_variant_produkt",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTVARIANT_PRODUCT_TABLE, values, null, 112, "pvp_aktiv");
            case 280:
                return bulkInsertInt(db, match, "produkt_variant", Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_VARIANT_TABLE, values, "pv_order", 116, "pv_aktiv");
            case 290:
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
}
