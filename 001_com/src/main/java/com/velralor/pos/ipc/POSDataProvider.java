package com.velralor.pos.ipc;

import logging.AppLog;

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

public class POSDataProvider extends ContentProvider {
    private static final String TAG = "POSDataProvider";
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
    private static final int ORDERITEMS_CANCELLATION = 310;
    private static final int ORDERITEMS_CANCELLATION_ID = 311;
    private static final int ORDERITEMS_CANCELLATION_PK_ID = 312;
    private static final int ORDER_PRODUCT_OPTION_CANCELLATION = 320;
    private static final int ORDER_PRODUCT_OPTION_CANCELLATION_ID = 321;
    private static final int ORDER_PRODUCT_OPTION_CANCELLATION_PK_ID = 322;

    private static final UriMatcher mUriMatcher;

    public static final String QUERY_PARAMETER_LIMIT = "limit";
    public static final String QUERY_PARAMETER_OFFSET = "offset";

    private boolean applyingBatch() {
        return mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    private HashMap<String, String> buildProjectionMap(Class cls, String tblName) {
        String[] fields = {"_id", "pk_auto_increment", "odoo_id", "odoo_modified_date", "odoo_create_date"};

        HashMap<String, String> projectionMap;
        projectionMap = new HashMap<String, String>();

        Field[] dbFields = cls.getDeclaredFields();
        String field;
        for (Field dbField : dbFields) {
            field = getField(dbField);
            projectionMap.put(field, field);
            projectionMap.put(tblName + "." + field, tblName + "." + field);
        }

        // Add explicit fields
        for (String field2 : fields) {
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

    private int bulkInsertInt(SharedSQLiteDatabase db, int iFlag, String table, Uri uriNotification, Uri uriDelete, ContentValues[] values, String updateString, int commandSequence, String ignoreColumnLastModifiedDate) {
        int count = 0;
        try {
            // Begin and end of the command synchronisation block
            db.startcommandsequence();
            int valuesSize = values.length;
            for (int i = 0; i < valuesSize; i++) {
                insertInt(db, iFlag, table, uriNotification, uriDelete, values[i], updateString, commandSequence, true, ignoreColumnLastModifiedDate);
                count++;
            }
            ArrayList<Uri> changedUris = null;
            if (uriNotification != null) {
                changedUris = new ArrayList<Uri>(Arrays.asList(uriNotification));
            }

            SQLArgs action = getAction(commandSequence);
            try {
                if (db.closecomandsequence(action, changedUris)) {
                    return count;
                } else {
                    db.manualReleaseCommandSequenceLock();
                    return 0;
                }
            } catch (Exception e) {
                db.manualReleaseCommandSequenceLock();
            }
        } catch (Exception e) {
            db.manualReleaseCommandSequenceLock();
        }

        throw new SQLException("Failed to add a record into: " + table);
    }

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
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

    private final ThreadLocal<Boolean> mApplyingBatch;
    private final ThreadLocal<Set<Uri>> mChangedUris;
    private final ThreadLocal<Set<Integer>> mChangedAction;

    private ThreadLocal<HashMap<String, Integer>> mOrderMap;
    private ThreadLocal<Boolean> mSetHappyHourFlag;

    /**
     * Creates a new {@link POSDataProvider} object.
     */
    public POSDataProvider() {
        AppLog.log(TAG, "POSDataProvider()");
        mApplyingBatch = new ThreadLocal<>();
        mSetHappyHourFlag = new ThreadLocal<>();
        mChangedUris = new ThreadLocal<>();
        mChangedAction = new ThreadLocal<>();
        mOrderMap = new ThreadLocal<>();
    }

    private Uri appendPK(Uri uri, String table, long lID) {
        String sql = "SELECT pk_auto_increment FROM " + table + " WHERE _id=?";
        Cursor c = getSharedReadableDB().rawQuery(sql, new String[]{String.valueOf(lID)});
        Uri uriRet;
        if (c.moveToFirst()) {
            uriRet = ContentUris.withAppendedId(uri, c.getLong(0));
        } else {
            uriRet = ContentUris.withAppendedId(uri, 0);
        }
        c.close();
        return uriRet;
    }

}
