/*
 * Exports single receipt lines as CSV rows. generate() runs one union query over order lines
 * ('O'), invoice lines ('I') and bon lines ('B'), plus cancelled product and option lines from
 * schema version 246, sorted by receipt start time. _writeCells maps each row into the 18 HEADER
 * cells and writes them after getBasicData(). When hasTSE() is true, the main rows carry P_STORNO
 * '0', and a second query per order id writes that order's lines with bp_bezahlt=2 as separate
 * cancelled-payment rows. Cursors and the writer are closed in finally blocks, and failures are
 * logged rather than thrown.
 */
package com.velralor.exportlib.dsfinvk.Einzelaufzeichnung;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.Date;

/**
 * Produces one CSV row per sold, invoiced, billed or cancelled line. The column order is fixed
 * jointly by HEADER and by the SELECT lists in generate(), which _writeCells reads by position
 * rather than by name.
 */
public class DSFinVK_Lines extends DSFinVKAbstract {
    /**
     * Log tag passed to FileLoggerD and FileLoggerE in generate().
     */
    private static final String TAG = "DSFinVK_Lines";

    /**
     * These names serve both as CSV header labels and as SQL column aliases in the queries, so
     * renaming one changes the file header and the query text together.
     */
    private static final String LINES__BON_ID = "BON_ID";
    private static final String LINES__POS_ZEILE = "POS_ZEILE";
    private static final String LINES__GUTSCHEIN_NR = "GUTSCHEIN_NR";
    private static final String LINES__ARTIKELTEXT = "ARTIKELTEXT";
    private static final String LINES__POS_TERMINAL_ID = "POS_TERMINAL_ID";
    private static final String LINES__GV_TYP = "GV_TYP";
    private static final String LINES__GV_NAME = "GV_NAME";
    private static final String LINES__INHAUS = "INHAUS";
    private static final String LINES__P_STORNO = "P_STORNO";
    private static final String LINES__AGENTUR_ID = "AGENTUR_ID";
    private static final String LINES__ART_NR = "ART_NR";
    private static final String LINES__GTIN = "GTIN";
    private static final String LINES__WARENGR_ID = "WARENGR_ID";
    private static final String LINES__WARENGR = "WARENGR";
    private static final String LINES__MENGE = "MENGE";
    private static final String LINES__FAKTOR = "FAKTOR";
    private static final String LINES__EINHEIT = "EINHEIT";
    /**
     * STK_BR comes after EINHEIT in HEADER, but no query selects EINHEIT, so its cursor column
     * sits one position lower than its cell.
     */
    private static final String LINES__STK_BR = "STK_BR";

    /**
     * This order sets the CSV column order and the size of the cells array: entry i here is filled
     * as cells[i] in _writeCells.
     */
    private static final String[] HEADER = {
            LINES__BON_ID, LINES__POS_ZEILE, LINES__GUTSCHEIN_NR, LINES__ARTIKELTEXT,
            LINES__POS_TERMINAL_ID, LINES__GV_TYP, LINES__GV_NAME, LINES__INHAUS, LINES__P_STORNO,
            LINES__AGENTUR_ID, LINES__ART_NR, LINES__GTIN, LINES__WARENGR_ID, LINES__WARENGR,
            LINES__MENGE, LINES__FAKTOR, LINES__EINHEIT, LINES__STK_BR
    };

    /**
     * Hands every argument to DSFinVKAbstract unchanged; this class adds no instance fields of its
     * own.
     */
    public DSFinVK_Lines(@Nullable final ContentResolver contentResolver,
                         @NonNull final String fileName,
                         @NonNull final String param1Key,
                         final boolean param2Key,
                         @NonNull final String param3Key,
                         @Nullable final Date dateFrom,
                         @Nullable final Bundle arguments)
    {
        super(contentResolver, fileName, param1Key, param2Key,
              param3Key, dateFrom, arguments);
    }

    /**
     * Fills cells from the current cursor row and writes them as one CSV line. Cursor columns 0 to
     * 15 go to cells 0 to 15, and column 16 goes to cell 17; columns from 17 on are not read here.
     * Both callers select the same layout for columns 0 to 16, so main-query rows and
     * cancelled-payment rows share this mapping. Every slot of cells is assigned on each call, so
     * a reused array carries no values from the previous row.
     */
    private void _writeCells(@NonNull final CSVWriter csv, @NonNull final Object[] cells, final int _addonBonId, final boolean _isStornoPayment, @NonNull final Cursor cursor) {
        // getBON_ID gets the raw receipt id, already prefixed 'O', 'I' or 'B' by the query, plus
        // _addonBonId. That value is 0 for main-query rows and a payment-group number starting at
        // 1 for cancelled-payment rows.
        cells[0] = getBON_ID(cursor.getString(0), _addonBonId);
        if (_isStornoPayment) {
            cells[1] = cut(cursor.getString(1) + "_1", 50);
        }
        else {
            cells[1] = cut(cursor.getString(1) + "_0", 50);
        }
        // Each text value goes through cut with the width limit given as the second argument; the
        // limits differ per column.
        cells[2] = cut(cursor.getString(2), 50);
        cells[3] = cut(cursor.getString(3), 255);
        cells[4] = cut(cursor.getString(4), 50);
        // Column 5 is the raw product type (_GV_TYPE), read as an int and turned into text by
        // convertGVTyp before the width limit.
        cells[5] = cut(convertGVTyp(cursor.getInt(5)), 30);
        // The queries fill GV_NAME with the product name only for product types above 0. Bon rows
        // with a type above 1 and a non-empty b_info append it, so name 'A' with info 'B' becomes
        // 'A - B'.
        cells[6] = cut(cursor.getString(6), 40);
        // INHAUS and P_STORNO are written without a width limit; every query branch yields '1' or
        // '0' for them.
        cells[7] = cursor.getString(7);
        cells[8] = cursor.getString(8);
        // AGENTUR_ID is read as a number; every query branch, the follow-up query included,
        // selects the literal 0.
        cells[9] = cursor.getLong(9);
        cells[10] = cut(cursor.getString(10), 50);
        cells[11] = cut(cursor.getString(11), 50);
        cells[12] = cut(cursor.getString(12), 40);
        cells[13] = cut(cursor.getString(13), 50);
        // In the main query, MENGE for weighed lines (version 235 on) is the price divided by
        // bp_factor. Otherwise it is the price divided by p_preis_scale_fac when that is positive,
        // or else 1. STK_BR takes the matching divisor, or the price. Example: price 6.00 with
        // scale factor 2.00 gives MENGE 3.0 and STK_BR 2.0.
        final float fAmount = cursor.getFloat(14);
        // A MENGE of 0 replaces both quantity and factor with 1 and ignores the FAKTOR column.
        // MENGE 2.5 with FAKTOR 1 writes round3(2.5) and round3(1), while MENGE 0 writes round3(1)
        // twice.
        if (fAmount != 0f) {
            cells[14] = round3(fAmount);
            cells[15] = round3(cursor.getFloat(15));
        }
        else {
            cells[14] = round3(1f);
            cells[15] = round3(1f);
        }
        // EINHEIT stays empty because none of the queries select a unit.
        cells[16] = "";
        // Cursor column 16 is STK_BR, one index below its cell because EINHEIT has no query
        // column.
        cells[17] = round5(cursor.getFloat(16));

        // The values from getBasicData() come first on each line, followed by the 18 line cells.
        csv.writeNext(concat(getBasicData(), cells));
    }

    /**
     * Runs the export. It opens the writer, runs the union query and writes each row. With a TSE,
     * it also writes an order's cancelled-payment rows right after the first main row of that
     * order.
     */
    @Override
    public void generate() {
        // The start and end markers are logged even when no writer could be created.
        FileLoggerD(TAG, "generate() start");

        // A null writer skips all querying and writing; only the end marker follows.
        CSVWriter csv = getCSVWriter(mFileName, HEADER);
        if (csv != null) {
            try {
                final Cursor cursor;

                // With a TSE, the main query fixes P_STORNO at '0', selects tse_data and takes
                // cancellations from the per-order follow-up query. Without one, P_STORNO is
                // derived from bp_bezahlt=2 on each line and no follow-up query runs.
                final boolean useStornoColumn = hasTSE();

                // The SELECT list fixes the positions the code relies on: 0 to 16 are line values,
                // 17 is _TSE_DATA and 18 is _BESTELL_ID. The order and cancellation branches carry
                // the order id. Invoice and bon branches select 0, so their rows never trigger the
                // follow-up query. UNION ALL does not merge rows, so a product line that also
                // belongs to an invoice or bon appears under each matching branch.
                cursor = query(// [0..9]
                               "SELECT " +
                               LINES__BON_ID + ", " +
                               LINES__POS_ZEILE + ", " +
                               LINES__GUTSCHEIN_NR + ", " +
                               LINES__ARTIKELTEXT + ", " +
                               LINES__POS_TERMINAL_ID + ", " +
                               "_GV_TYPE, " +
                               LINES__GV_NAME + ", " +
                               LINES__INHAUS + ", " +
                               LINES__P_STORNO + ", " +
                               LINES__AGENTUR_ID + ", " +

                               LINES__ART_NR + ", " +
                               LINES__GTIN + ", " +
                               LINES__WARENGR_ID + ", " +
                               LINES__WARENGR + ", " +
                               LINES__MENGE + ", " +
                               LINES__FAKTOR + ", " +
                               LINES__STK_BR + ", " +
                               "_TSE_DATA, " +
                               "_BESTELL_ID " +
                               "FROM (\n" +

                               "SELECT \n" +
                               "'O' || bestellungen.pk_auto_increment as " + LINES__BON_ID + ",\n" +
                               "bestellungen_produkte.pk_auto_increment as " + LINES__POS_ZEILE + ",\n" +
                               "'' as " + LINES__GUTSCHEIN_NR + ",\n" +
                               "produkte.p_name as " + LINES__ARTIKELTEXT + ",\n" +
                               "geraete.g_unique_id as " + LINES__POS_TERMINAL_ID + ",\n" +
                               "produkte.p_type as _GV_TYPE,\n" +
                               "CASE WHEN produkte.p_type>0 THEN produkte.p_name ELSE '' END as " + LINES__GV_NAME + ",\n" +
                               "'1' as " + LINES__INHAUS + ",\n" +
                               (useStornoColumn ? ("'0' as " + LINES__P_STORNO + ",\n") : ("CASE WHEN bestellungen_produkte.bp_bezahlt=2 THEN '1' ELSE '0' END as " + LINES__P_STORNO + ",\n")) +
                               "0 as " + LINES__AGENTUR_ID + ",\n" +
                               "'' as " + LINES__ART_NR + ",\n" +
                               "produkte.p_ean_code as " + LINES__GTIN + ",\n" +
                               "produktgruppen.pk_auto_increment as " + LINES__WARENGR_ID + ",\n" +
                               "produktgruppen.pg_name as " + LINES__WARENGR + ",\n" +
                               "CASE " +
                                 (getVersion() >= 235 ?
                                 "   WHEN bestellungen_produkte.bp_weight > 0 THEN produkte.p_preis / bestellungen_produkte.bp_factor " : "") +
                               "   WHEN produkte.p_preis_scale_fac > 0 THEN produkte.p_preis / produkte.p_preis_scale_fac " +
                               "   ELSE 1 END AS " + LINES__MENGE + ",\n" +
                               "1 as " + LINES__FAKTOR + ",\n" +
                               "CASE " +
                                   (getVersion() >= 235 ?
                                   "   WHEN bestellungen_produkte.bp_weight > 0 THEN bestellungen_produkte.bp_factor " : "") +
                                   "   WHEN produkte.p_preis_scale_fac > 0 THEN produkte.p_preis_scale_fac " +
                                   "   ELSE produkte.p_preis END AS " + LINES__STK_BR + ",\n" +
                               (useStornoColumn ? "tse_data as _TSE_DATA,\n" : "null as _TSE_DATA,\n") +
                               "_bp_bestellung AS _BESTELL_ID,\n" +
                               "b_zeit as _BON_START\n" +
                               "FROM bestellungen_produkte\n" +
                               "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id\n" +
                               "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id\n" +
                               "LEFT JOIN produktgruppen ON produktgruppen._id=produkte._p_produktgruppe_id\n" +
                               "LEFT JOIN geraete ON geraete._id=bestellungen._b_geraete_id\n" +
                               "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n" +

                               "UNION ALL\n" +

                               "SELECT \n" +
                               "'I' || rechnungen.pk_auto_increment as BON_ID,\n" +
                               "bestellungen_produkte.pk_auto_increment as " + LINES__POS_ZEILE + ",\n" +
                               "'' as " + LINES__GUTSCHEIN_NR + ",\n" +
                               "produkte.p_name as " + LINES__ARTIKELTEXT + ",\n" +
                               "geraete.g_unique_id as " + LINES__POS_TERMINAL_ID + ",\n" +
                               "produkte.p_type as _GV_TYPE,\n" +
                               "CASE WHEN produkte.p_type>0 THEN produkte.p_name ELSE '' END as " + LINES__GV_NAME + ",\n" +
                               "'1' as " + LINES__INHAUS + ",\n" +
                               (useStornoColumn ? ("'0' as " + LINES__P_STORNO + ",\n") : ("CASE WHEN bestellungen_produkte.bp_bezahlt=2 THEN '1' ELSE '0' END as " + LINES__P_STORNO + ",\n")) +
                               "0 as " + LINES__AGENTUR_ID + ",\n" +
                               "'' as " + LINES__ART_NR + ",\n" +
                               "produkte.p_ean_code as " + LINES__GTIN + ",\n" +
                               "produktgruppen.pk_auto_increment as " + LINES__WARENGR_ID + ",\n" +
                               "produktgruppen.pg_name as " + LINES__WARENGR + ",\n" +
                               "CASE " +
                               (getVersion() >= 235 ?
                               "   WHEN bestellungen_produkte.bp_weight > 0 THEN produkte.p_preis / bestellungen_produkte.bp_factor " : "") +
                               "   WHEN produkte.p_preis_scale_fac > 0 THEN produkte.p_preis / produkte.p_preis_scale_fac " +
                               "   ELSE 1 END AS " + LINES__MENGE + ",\n" +
                               "1 as " + LINES__FAKTOR + ",\n" +
                               "CASE " +
                                   (getVersion() >= 235 ?
                                   "   WHEN bestellungen_produkte.bp_weight > 0 THEN bestellungen_produkte.bp_factor " : "") +
                                   "   WHEN produkte.p_preis_scale_fac > 0 THEN produkte.p_preis_scale_fac " +
                                   "   ELSE produkte.p_preis END AS " + LINES__STK_BR + ",\n" +
                               (useStornoColumn ? "rechnungen.tse_data as _TSE_DATA,\n" : "null as _TSE_DATA,\n") +
                               "0 AS _BESTELL_ID,\n" +
                               "b_zeit as _BON_START\n" +
                               "FROM rechnungen\n" +
                               "JOIN bestellungen_produkte ON bestellungen_produkte._r_nummer=rechnungen._id\n" +
                               "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id\n" +
                               "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id\n" +
                               "LEFT JOIN produktgruppen ON produktgruppen._id=produkte._p_produktgruppe_id\n" +
                               "LEFT JOIN geraete ON geraete._id=bestellungen._b_geraete_id\n" +
                               "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n" +

                               "UNION ALL\n" +

                               "SELECT \n" +
                               "'B' || bons.pk_auto_increment as BON_ID,\n" +
                               "bestellungen_produkte.pk_auto_increment as " + LINES__POS_ZEILE + ",\n" +
                               "'' as " + LINES__GUTSCHEIN_NR + ",\n" +
                               "produkte.p_name as " + LINES__ARTIKELTEXT + ",\n" +
                               "geraete.g_unique_id as " + LINES__POS_TERMINAL_ID + ",\n" +
                               "produkte.p_type as _GV_TYPE,\n" +
                               "CASE WHEN produkte.p_type>0 THEN CASE WHEN produkte.p_type>1 AND length(bestellungen.b_info)>0 THEN produkte.p_name||' - '||bestellungen.b_info ELSE produkte.p_name END ELSE '' END as " + LINES__GV_NAME + ",\n" +
                               "'1' as " + LINES__INHAUS + ",\n" +
                               (useStornoColumn ? ("'0' as " + LINES__P_STORNO + ",\n") : ("CASE WHEN bestellungen_produkte.bp_bezahlt=2 THEN '1' ELSE '0' END as " + LINES__P_STORNO + ",\n")) +
                               "0 as " + LINES__AGENTUR_ID + ",\n" +
                               "'' as " + LINES__ART_NR + ",\n" +
                               "produkte.p_ean_code as " + LINES__GTIN + ",\n" +
                               "produktgruppen.pk_auto_increment as " + LINES__WARENGR_ID + ",\n" +
                               "produktgruppen.pg_name as " + LINES__WARENGR + ",\n" +
                               "CASE " +
                               (getVersion() >= 235 ?
                               "   WHEN bestellungen_produkte.bp_weight > 0 THEN produkte.p_preis / bestellungen_produkte.bp_factor " : "") +
                               "   WHEN produkte.p_preis_scale_fac > 0 THEN produkte.p_preis / produkte.p_preis_scale_fac " +
                               "   ELSE 1 END AS " + LINES__MENGE + ",\n" +
                               "1 as " + LINES__FAKTOR + ",\n" +
                               "CASE " +
                                   (getVersion() >= 235 ?
                                   "   WHEN bestellungen_produkte.bp_weight > 0 THEN bestellungen_produkte.bp_factor " : "") +
                                   "   WHEN produkte.p_preis_scale_fac > 0 THEN produkte.p_preis_scale_fac " +
                                   "   ELSE produkte.p_preis END AS " + LINES__STK_BR + ",\n" +

                               (useStornoColumn ? "bons.tse_data as _TSE_DATA,\n" : "null as _TSE_DATA,\n") +
                               "0 AS _BESTELL_ID,\n" +
                               "bons.b_zeit as _BON_START\n" +
                               "FROM bons\n" +
                               "JOIN bestellungen_produkte ON bestellungen_produkte_bons._bpb_bons=bons._id\n" +
                               "JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte\n" +
                               "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id\n" +
                               "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id\n" +
                               "LEFT JOIN produktgruppen ON produktgruppen._id=produkte._p_produktgruppe_id\n" +
                               "LEFT JOIN geraete ON geraete._id=bestellungen._b_geraete_id\n" +
                               "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n" +
                                (
                                        getVersion() >= 246 ?
                                        "UNION ALL\n" +

                                        "SELECT \n" +
                                        "'O' || bestellungen.pk_auto_increment as " + LINES__BON_ID + ",\n" +
                                        "bestellungen_produkte_storno.pk_auto_increment as " + LINES__POS_ZEILE + ",\n" +
                                        "'' as " + LINES__GUTSCHEIN_NR + ",\n" +
                                        "produkte.p_name as " + LINES__ARTIKELTEXT + ",\n" +
                                        "geraete.g_unique_id as " + LINES__POS_TERMINAL_ID + ",\n" +
                                        "produkte.p_type as _GV_TYPE,\n" +
                                        "CASE WHEN produkte.p_type>0 THEN produkte.p_name ELSE '' END as " + LINES__GV_NAME + ",\n" +
                                        "'1' as " + LINES__INHAUS + ",\n" +
                                        "'1' as " + LINES__P_STORNO + ",\n" +
                                        "0 as " + LINES__AGENTUR_ID + ",\n" +
                                        "'' as " + LINES__ART_NR + ",\n" +
                                        "produkte.p_ean_code as " + LINES__GTIN + ",\n" +
                                        "produktgruppen.pk_auto_increment as " + LINES__WARENGR_ID + ",\n" +
                                        "produktgruppen.pg_name as " + LINES__WARENGR + ",\n" +
                                        "CASE " +
                                        (getVersion() < 235 ?
                                        "bestellungen_produkte_storno.bps_qty AS " + LINES__MENGE + ",\n" : "") +
                                        (getVersion() >= 235 ?
                                        "   WHEN bestellungen_produkte_storno.bps_weight > 0 THEN produkte.p_preis / bestellungen_produkte_storno.bps_factor " : "") +
                                        "   WHEN produkte.p_preis_scale_fac > 0 THEN produkte.p_preis / produkte.p_preis_scale_fac " +
                                        "   ELSE bestellungen_produkte_storno.bps_qty END AS " + LINES__MENGE + ",\n" +
                                        "1 as " + LINES__FAKTOR + ",\n" +
                                        "CASE " +
                                            (getVersion() < 235 ?
                                            "produkte.p_preis AS " + LINES__STK_BR + ",\n" : "") +
                                            (getVersion() >= 235 ?
                                            "   WHEN bestellungen_produkte_storno.bps_weight > 0 THEN bestellungen_produkte_storno.bps_factor " : "") +
                                            "   WHEN produkte.p_preis_scale_fac > 0 THEN produkte.p_preis_scale_fac " +
                                            "   ELSE produkte.p_preis END AS " + LINES__STK_BR + ",\n" +
                                        (useStornoColumn ? "tse_data as _TSE_DATA,\n" : "null as _TSE_DATA,\n") +
                                        "_bps_bestellung AS _BESTELL_ID,\n" +
                                        "b_zeit as _BON_START\n" +
                                        "FROM bestellungen_produkte_storno\n" +
                                        "JOIN bestellungen ON bestellungen_produkte_storno._bps_bestellung=bestellungen._id\n" +
                                        "JOIN produkte ON bestellungen_produkte_storno._bps_produkt=produkte._id\n" +
                                        "LEFT JOIN produktgruppen ON produktgruppen._id=produkte._p_produktgruppe_id\n" +
                                        "LEFT JOIN geraete ON geraete._id=bestellungen._b_geraete_id\n" +
                                        "LEFT JOIN rabatte ON bestellungen_produkte_storno._bps_rabatte=rabatte._id\n" +
                                        "UNION ALL\n" +

                                        "SELECT \n" +
                                        "'O' || bestellungen.pk_auto_increment as " + LINES__BON_ID + ",\n" +
                                        "bestellungen_produkte_optionen_storno.pk_auto_increment as " + LINES__POS_ZEILE + ",\n" +
                                        "'' as " + LINES__GUTSCHEIN_NR + ",\n" +
                                        "produkt_optionen.po_name as " + LINES__ARTIKELTEXT + ",\n" +
                                        "geraete.g_unique_id as " + LINES__POS_TERMINAL_ID + ",\n" +
                                        "0 as _GV_TYPE,\n" +
                                        "produkt_optionen.po_name as " + LINES__GV_NAME + ",\n" +
                                        "'1' as " + LINES__INHAUS + ",\n" +
                                        "'1' as " + LINES__P_STORNO + ",\n" +
                                        "0 as " + LINES__AGENTUR_ID + ",\n" +
                                        "'' as " + LINES__ART_NR + ",\n" +
                                        "'' as " + LINES__GTIN + ",\n" +
                                        "0 as " + LINES__WARENGR_ID + ",\n" +
                                        "'' as " + LINES__WARENGR + ",\n" +
                                        "bestellungen_produkte_optionen_storno.bpos_qty AS " + LINES__MENGE + ",\n" +
                                        "1 as " + LINES__FAKTOR + ",\n" +
                                        "produkt_optionen.po_preis AS " + LINES__STK_BR + ",\n" +
                                        (useStornoColumn ? "tse_data as _TSE_DATA,\n" : "null as _TSE_DATA,\n") +
                                        "_bpos_bestellung AS _BESTELL_ID,\n" +
                                        "b_zeit as _BON_START\n" +
                                        "FROM bestellungen_produkte_optionen_storno\n" +
                                        "JOIN bestellungen ON bestellungen_produkte_optionen_storno._bpos_bestellung=bestellungen._id\n" +
                                        "JOIN produkt_optionen ON bestellungen_produkte_optionen_storno._bpos_produkte_optionen=produkt_optionen._id\n" +
                                        "LEFT JOIN geraete ON geraete._id=bestellungen._b_geraete_id\n" +
                                        "LEFT JOIN rabatte ON bestellungen_produkte_optionen_storno._bpos_rabatte=rabatte._id\n" : ""
                                ) +

                               ")" +
                               "ORDER BY _BON_START");
                // This inner try closes the cursor even if writing a row throws; the exception
                // then reaches the outer catch.
                try {

                // An empty result writes no rows.
                if (cursor.moveToFirst()) {
                    // Holds the order ids whose cancelled-payment rows were already written. The
                    // main cursor returns one row per line, so without this set an order with
                    // three lines would be queried and written three times.
                    final LongSparseArray<Boolean> writtenStornoBons = new LongSparseArray<Boolean>();

                    do {
                        // A fresh array per main row; the follow-up rows for the same order reuse
                        // it, which works because _writeCells overwrites every slot.
                        final Object [] cells = new Object[HEADER.length];

                        // Main-query rows are written with addon 0 and the '_0' position suffix.
                        _writeCells(csv, cells, 0, false, cursor);

                        // Column 18 is _BESTELL_ID: the order id for order and cancellation rows,
                        // 0 for invoice and bon rows.
                        final long bonId = cursor.getLong(18);
                        // The follow-up query runs only with a TSE, only for positive order ids,
                        // and only on the first main row of each order, which is marked in the set
                        // before querying.
                        if (useStornoColumn && (bonId > 0) && !writtenStornoBons.containsKey(bonId)) {
                            writtenStornoBons.append(bonId, true);

                            // Fetches the order's lines with bp_bezahlt=2, using the main query's
                            // layout for columns 0 to 16, ordered by payment timestamp. MENGE is
                            // the discounted price per scale unit, rounded to two places. Price
                            // 10.00, discount 20 and scale factor 2 give (10 × 80 / 100) / 2 =
                            // 4.00. FAKTOR is 1 over the scale factor, and STK_BR is the scale
                            // factor itself. Column 18 here is _TIMESTAMP, not an order id.
                            final Cursor cursor2 = query(
                                  "SELECT\n" +
                                      "'O' || bestellungen.pk_auto_increment as " + LINES__BON_ID + ",\n" +
                                      "bestellungen_produkte.pk_auto_increment as " + LINES__POS_ZEILE + ",\n" +
                                      "'' as " + LINES__GUTSCHEIN_NR + ",\n" +
                                      "produkte.p_name as " + LINES__ARTIKELTEXT + ",\n" +
                                      "geraete.g_unique_id as " + LINES__POS_TERMINAL_ID + ",\n" +
                                      "produkte.p_type as _GV_TYPE,\n" +
                                      "CASE WHEN produkte.p_type>0 THEN produkte.p_name ELSE '' END as " + LINES__GV_NAME + ",\n" +
                                      "'1' as " + LINES__INHAUS + ",\n" +
                                      "'0' as " + LINES__P_STORNO + ",\n" +
                                      "0 as " + LINES__AGENTUR_ID + ",\n" +
                                      "'' as " + LINES__ART_NR + ",\n" +
                                      "produkte.p_ean_code as " + LINES__GTIN + ",\n" +
                                      "produktgruppen.pk_auto_increment as " + LINES__WARENGR_ID + ",\n" +
                                      "produktgruppen.pg_name as " + LINES__WARENGR + ",\n" +
                                      "ROUND((produkte.p_preis*(100-rabatte.ra_wert)/100) / produkte.p_preis_scale_fac,2) as " + LINES__MENGE + ",\n" +
                                      "1 / produkte.p_preis_scale_fac as " + LINES__FAKTOR + ",\n" +
                                      "produkte.p_preis_scale_fac as " + LINES__STK_BR + ",\n" +
                                      "NULL as _TSE_DATA,\n" +
                                      "bp_bezahlt_timestamp as _TIMESTAMP,\n" +
                                      "bp_bezahlt_zeit as _BON_START\n" +
                                      "FROM bestellungen_produkte\n" +
                                      "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n" +
                                      "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id\n" +
                                      "LEFT JOIN produktgruppen ON produktgruppen._id=produkte._p_produktgruppe_id\n" +
                                      "LEFT JOIN geraete ON geraete._id=bestellungen._b_geraete_id\n" +
                                      "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n" +
                                      "WHERE bp_bezahlt=2 AND _bp_bestellung=" + String.valueOf(bonId) +
                                      "\nORDER BY _TIMESTAMP\n"
                            );
                            // Closes cursor2 even if writing one of its rows fails.
                            try {
                            if (cursor2.moveToFirst()) {
                                // Both start at 0, so the first row whose timestamp is not 0 opens
                                // payment group 1.
                                long prevBonId = 0;
                                int addonBonId = 0;
                                do {
                                    // rowBonId holds column 18, which in this query is
                                    // bp_bezahlt_timestamp; rows with equal timestamps form one
                                    // payment group.
                                    final long rowBonId = cursor2.getLong(18);

                                    // Rows are ordered by _TIMESTAMP, so equal values are adjacent
                                    // and each timestamp gets one number. Example: timestamps T1,
                                    // T1, T2 give addon numbers 1, 1, 2.
                                    if (rowBonId != prevBonId) {
                                        addonBonId += 1;
                                    }
                                    // Written with the '_1' position suffix and the group number,
                                    // reusing the cells array of the main row that triggered the
                                    // query.
                                    _writeCells(csv, cells, addonBonId, true, cursor2);

                                    prevBonId = rowBonId;
                                } while(cursor2.moveToNext());
                            }
                            } finally {
                            // Releases the follow-up cursor before the main loop moves on to its
                            // next row.
                            cursor2.close();
                            }
                        }

                    } while(cursor.moveToNext());
                }
                } finally {
                // Closes the main cursor on both normal completion and failure.
                cursor.close();
                }
            }
            catch(Exception e) {
                // Any failure while querying or writing stops the export at that row. It is logged
                // and not rethrown, and the writer is still closed below.
                FileLoggerE(TAG, e);
            }
            finally {
                // Closing has its own try, so a failure there is logged instead of escaping
                // generate().
                try {
                    csv.close();
                }
                catch(Exception e) {
                    FileLoggerE(TAG, e);
                }
            }
        }
        // Logged after the writer is closed, or right away when no writer was created.
        FileLoggerD(TAG, "generate() end");
    }

}
