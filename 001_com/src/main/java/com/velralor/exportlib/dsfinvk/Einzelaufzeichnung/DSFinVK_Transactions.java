/*
 * Builds the "Transactions" CSV export. One SQL query merges orders, invoices and bons into a
 * shared column layout sorted by start time. Each cursor row is then mapped onto the twenty HEADER
 * columns, prefixed with getBasicData(), and written. With TSE enabled, a row is written once for
 * each entry getTSEData returns, and only BON_ID differs between those copies. Without TSE, it is
 * written exactly once. Exceptions are logged and stop the export, and cursor and writer are
 * closed in every case once the writer exists.
 */
package com.velralor.exportlib.dsfinvk.Einzelaufzeichnung;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * File "Transactions"
 *
 */
public class DSFinVK_Transactions extends DSFinVKAbstract {
    /**
     * Tag used for every debug and error log line of this export.
     */
    private static final String TAG = DSFinVK_Transactions.class.getSimpleName();

    /**
     * Column names handed to getCSVWriter through HEADER; the TRANSACTIONS__ prefix only groups
     * them, and the strings themselves are what gets passed.
     */
    private static final String TRANSACTIONS__BON_ID = "BON_ID";
    private static final String TRANSACTIONS__BON_NR = "BON_NR";
    private static final String TRANSACTIONS__BON_TYP = "BON_TYP";
    private static final String TRANSACTIONS__BON_NAME = "BON_NAME";
    private static final String TRANSACTIONS__TERMINAL_ID = "TERMINAL_ID";
    private static final String TRANSACTIONS__BON_STORNO = "BON_STORNO";
    private static final String TRANSACTIONS__BON_START = "BON_START";
    private static final String TRANSACTIONS__BON_ENDE = "BON_ENDE";
    private static final String TRANSACTIONS__BEDIENER_ID = "BEDIENER_ID";
    private static final String TRANSACTIONS__BEDIENER_NAME = "BEDIENER_NAME";
    private static final String TRANSACTIONS__UMS_BRUTTO = "UMS_BRUTTO";
    private static final String TRANSACTIONS__KUNDE_NAME = "KUNDE_NAME";
    private static final String TRANSACTIONS__KUNDE_ID = "KUNDE_ID";
    private static final String TRANSACTIONS__KUNDE_TYP = "KUNDE_TYP";
    private static final String TRANSACTIONS__KUNDE_STRASSE = "KUNDE_STRASSE";
    private static final String TRANSACTIONS__KUNDE_PLZ = "KUNDE_PLZ";
    private static final String TRANSACTIONS__KUNDE_ORT = "KUNDE_ORT";
    private static final String TRANSACTIONS__KUNDE_LAND = "KUNDE_LAND";
    private static final String TRANSACTIONS__KUNDE_USTID = "KUNDE_USTID";
    private static final String TRANSACTIONS__BON_NOTIZ = "BON_NOTIZ";

    /**
     * The order here fixes the slots in generate(): obj is sized from HEADER.length and filled by
     * index 0 to 19, so adding or moving a name needs the matching obj index changed too.
     */
    private static final String[] HEADER = {
            TRANSACTIONS__BON_ID, TRANSACTIONS__BON_NR, TRANSACTIONS__BON_TYP, TRANSACTIONS__BON_NAME, TRANSACTIONS__TERMINAL_ID,
            TRANSACTIONS__BON_STORNO, TRANSACTIONS__BON_START, TRANSACTIONS__BON_ENDE, TRANSACTIONS__BEDIENER_ID, TRANSACTIONS__BEDIENER_NAME,
            TRANSACTIONS__UMS_BRUTTO, TRANSACTIONS__KUNDE_NAME, TRANSACTIONS__KUNDE_ID, TRANSACTIONS__KUNDE_TYP, TRANSACTIONS__KUNDE_STRASSE,
            TRANSACTIONS__KUNDE_PLZ, TRANSACTIONS__KUNDE_ORT, TRANSACTIONS__KUNDE_LAND, TRANSACTIONS__KUNDE_USTID, TRANSACTIONS__BON_NOTIZ
    };

    /**
     * Passes every argument straight to DSFinVKAbstract; this class keeps no state of its own.
     */
    public DSFinVK_Transactions(ContentResolver contentResolver, String uuid, String getFilename, boolean hasTSE, String exportVersion, Date toDate, Bundle options) {
        super(contentResolver, uuid, getFilename, hasTSE, exportVersion, toDate, options);
    }

    @Override
    public void generate() {
        FileLoggerD(TAG, "generate() start");

        // If no writer can be obtained, the query is never run and only the start and end debug
        // lines are logged.
        CSVWriter writer = getCSVWriter(mFileName, HEADER);
        if (writer != null) {
            Cursor cursor = null;
            try {
                String sql;

                // Read once so the SQL and the row loop agree on whether cursor column 14 holds
                // real TSE data or a null placeholder.
                boolean checkTSE = hasTSE();
                // All three branches must keep the same column order. The cursor is read by index
                // (0 BON_ID … 13 BON_NOTIZ, 14 _TSE_DATA), and UNION ALL takes its column names
                // from the first branch. The letter prefix keeps BON_ID unique across tables, e.g.
                // order 7 and invoice 7 become 'O7' and 'I7'. Below schema version 246 the end
                // time doubles as start time. Invoice and bon rows repeat once per joined product
                // line; DISTINCT collapses the identical ones, and bons are grouped to one row each.
                sql = "SELECT * " +
                        "FROM (" +
                        "\n" +
                        "SELECT \n" +
                        "'O' || bestellungen.pk_auto_increment as BON_ID, \n" +
                        "bestellungen.pk_auto_increment as BON_NR, \n" +
                        "-1 as _BON_TYP, \n" +
                        "geraete.g_unique_id as TERMINAL_ID,\n" +
                        (getVersion() < 246 ?
                                "b_zeit as BON_START, \n"
                                :
                                "b_zeit_start as BON_START, \n"
                        ) +
                        "b_zeit as BON_ENDE, \n" +
                        "user.pk_auto_increment as BEDIENER_ID, \n" +
                        "user.u_name as BEDIENER_NAME, \n" +
                        "0 as UMS_BRUTTO,\n" +
                        "'' as KUNDEN_NAME,\n" +
                        "'' as KUNDEN_ID, \n" +
                        "'' as _KUNDEN_ADRESSE,\n" +
                        "'' as KUNDEN_USTID,\n" +
                        "b_info as BON_NOTIZ,\n" +
                        (checkTSE ?
                                "bestellungen.tse_data as _TSE_DATA\n"
                                :
                                "null as _TSE_DATA\n"
                        ) +
                        "FROM bestellungen\n" +
                        "LEFT JOIN user ON user._id=_b_user_id\n" +
                        "LEFT JOIN geraete ON geraete._id=bestellungen._b_geraete_id\n" +
                        "UNION ALL\n" +
                        "SELECT DISTINCT\n" +
                        "'I' || rechnungen.pk_auto_increment as BON_ID, \n" +
                        "rechnungen.rechnungen_sequence as BON_NR,\n" +
                        "0 as _BON_TYP, \n" +
                        "geraete.g_unique_id as TERMINAL_ID,\n" +
                        (getVersion() < 246 ?
                                "r_zeit as BON_START, \n"
                                :
                                "b_zeit_start as BON_START, \n"
                        ) +
                        "r_zeit as BON_ENDE, \n" +
                        "user.pk_auto_increment AS BEDIENER_ID, \n" +
                        "user.u_name as BEDIENER_NAME, \n" +
                        "r_sum as UMS_BRUTTO,\n" +
                        "k_name as KUNDEN_NAME,\n" +
                        "kunden.pk_auto_increment as KUNDEN_ID, \n" +
                        "kunden.k_adresse as _KUNDEN_ADRESSE,\n" +
                        "kunden.k_steuer_nr as KUNDEN_USTID,\n" +
                        "'' as BON_NOTIZ,\n" +
                        (checkTSE ?
                                "rechnungen.tse_data as _TSE_DATA\n"
                                :
                                "null as _TSE_DATA\n"
                        ) +
                        "FROM rechnungen\n" +
                        "JOIN bestellungen_produkte ON bestellungen_produkte._r_nummer=rechnungen._id\n" +
                        "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n" +
                        "LEFT JOIN user ON user._id=bestellungen_produkte._bp_bezahlt_user_id\n" +
                        "LEFT JOIN kunden ON kunden._id=rechnungen._r_kunde_id\n" +
                        "LEFT JOIN geraete ON geraete._id=bestellungen._b_geraete_id\n" +
                        "UNION ALL\n" +
                        "SELECT DISTINCT\n" +
                        "'B' || bons.pk_auto_increment as BON_ID, \n" +
                        "bons.bons_sequence as BON_NR,\n" +
                        "produkte.p_type as _BON_TYP, \n" +
                        "geraete.g_unique_id as TERMINAL_ID,\n" +
                        (getVersion() < 246 ?
                                "bons.b_zeit as BON_START, \n"
                                :
                                "b_zeit_start as BON_START, \n"
                        ) +
                        "bons.b_zeit as BON_ENDE, \n" +
                        "user.pk_auto_increment AS BEDIENER_ID, \n" +
                        "user.u_name as BEDIENER_NAME, \n" +
                        "b_sum as UMS_BRUTTO,\n" +
                        "k_name as KUNDEN_NAME,\n" +
                        "kunden.pk_auto_increment as KUNDEN_ID, \n" +
                        "kunden.k_adresse as _KUNDEN_ADRESSE,\n" +
                        "kunden.k_steuer_nr as KUNDEN_USTID,\n" +
                        "'' as BON_NOTIZ,\n" +
                        (checkTSE ?
                                "bons.tse_data as _TSE_DATA\n"
                                :
                                "null as _TSE_DATA\n"
                        ) +
                        "FROM bons\n" +
                        "JOIN bestellungen_produkte ON bestellungen_produkte_bons._bpb_bons=bons._id\n" +
                        "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id\n" +
                        "JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte\n" +
                        "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n" +
                        "LEFT JOIN user ON user._id=bestellungen_produkte._bp_bezahlt_user_id\n" +
                        "LEFT JOIN debitor_status ON debitor_status._ds_bon_id=bons._id\n" +
                        "LEFT JOIN kunden ON kunden._id=debitor_status._ds_debitor_id\n" +
                        "LEFT JOIN geraete ON geraete._id=bestellungen._b_geraete_id\n" +
                        "GROUP BY bons._id" +
                        ")\n" +
                        "ORDER BY BON_START";

                // The query result columns differ in name from HEADER (KUNDEN_ vs KUNDE_,
                // _BON_TYP, _KUNDEN_ADRESSE); only their positions are used below.
                cursor = query(sql);
                // An empty result writes no data rows, but the finally block still closes the
                // writer.
                if (cursor.moveToFirst()) {
                    do {
                        // One array per cursor row, reused for each TSE entry of that row; every
                        // slot is reassigned on each pass, so no value leaks from one copy to the
                        // next.
                        Object[] obj = new Object[HEADER.length];

                        // mehrfach, bei neuen, alten, echten, unechten TSE-Daten
                        final List<TSEData> tseDataList;
                        // Null second argument: unlike the TSE export, no process type is supplied
                        // here.
                        if (checkTSE) {
                            tseDataList = getTSEData(cursor.getString(14), null);
                        } else {
                            // A single null entry makes the loop below run exactly once per row,
                            // since tsed itself is not read inside the loop.
                            tseDataList = new ArrayList<>();
                            tseDataList.add(null);
                        }

                        // Running index per cursor row, passed to getBON_ID starting at 0 and
                        // incremented after each use, so copies of one bon get indexes 0, 1, 2 and
                        // so on.
                        int i = 0;
                        for (final TSEData tsed : tseDataList) {
                            // The raw id already carries its source prefix, e.g. 'O7'; getBON_ID
                            // combines it with the running index.
                            obj[0] = getBON_ID(cursor.getString(0), i++);   // BON_ID

                            obj[1] = cursor.getLong(1);                     // BON_NR

                            // Column 2 holds -1 for orders, 0 for invoices and the product's
                            // p_type for bons; convertBonTyp turns that code into the type and
                            // name pair cut to 30 and 60 characters.
                            final BonTyp bonTyp = convertBonTyp(cursor.getInt(2));
                            obj[2] = cut(bonTyp.mTyp, 30);                  // BON_TYP
                            obj[3] = cut(bonTyp.mName, 60);                 // BON_NAME

                            // Devices with no matching geraete row yield null here, because of the
                            // LEFT JOIN.
                            obj[4] = cut(cursor.getString(3), 50);          // TERMINAL_ID

                            // BON_STORNO is always written as "0".
                            obj[5] = "0";                                   // BON_STORNO

                            // Both times go through the same date conversion; for schema versions
                            // below 246 they come from the same column and so are equal.
                            obj[6] = convertISO8601andRFC3339Date(cursor.getString(4));         // BON_START
                            obj[7] = convertISO8601andRFC3339Date(cursor.getString(5));         // BON_ENDE

                            // The user key is selected as a number but read with getString, which
                            // gives its text form; a missing user gives null.
                            obj[8] = cut(cursor.getString(6), 50);          // BEDIENER_ID
                            obj[9] = cut(cursor.getString(7), 50);          // BEDIENER_NAME

                            // Orders always carry 0, invoices r_sum and bons b_sum, read as float
                            // and rounded by round2.
                            obj[10] = round2(cursor.getFloat(8));           // UMS_BRUTTO

                            obj[11] = cut(cursor.getString(9), 50);         // KUNDE_NAME
                            obj[12] = cut(cursor.getString(10), 50);        // KUNDE_ID
                            // KUNDE_TYP is always written empty, as is KUNDE_LAND below.
                            obj[13] = "";                                   // KUNDE_TYP

                            // Column 11 holds the customer's k_adresse; for orders it is the empty
                            // string, so street, plz and city come from parsing ''.
                            final Address address = parseAddress(cursor.getString(11));
                            obj[14] = cut(address.street, 60);              // KUNDE_STRASSE
                            obj[15] = cut(address.plz, 10);                 // KUNDE_PLZ
                            obj[16] = cut(address.city, 62);                // KUNDE_ORT
                            obj[17] = "";                                   // KUNDE_LAND

                            // The customer's k_steuer_nr, cut to 15 characters.
                            obj[18] = cut(cursor.getString(12), 15);        // KUNDE_USTID

                            // Only orders supply a note (b_info); invoice and bon rows select an
                            // empty string.
                            obj[19] = cut(cursor.getString(13), 255);       // BON_NOTIZ

                            // Each written line is the base columns from getBasicData() followed
                            // by these twenty values.
                            writer.writeNext(concat(getBasicData(), obj));
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                // Any exception ends the loop; rows already handed to the writer remain, later
                // rows are not written.
                FileLoggerE(TAG, ex);
            } finally {
                // The cursor stays null when query() itself threw, hence the check.
                if (cursor != null) {
                    cursor.close();
                }
                // Closing is wrapped separately so a failure here is logged rather than thrown out
                // of generate().
                try {
                    writer.close();
                } catch (Exception ex) {
                    FileLoggerE(TAG, ex);
                }
            }
        }

        // Logged whether or not a writer was obtained or an exception occurred.
        FileLoggerD(TAG, "generate() end");
    }
}
