/*
 * Writes a CSV with one row per receipt and tax key, holding gross, net and tax amounts for
 * orders, invoices and bons read through the content resolver. generate() opens the writer with
 * HEADER, runs one union query ordered by receipt start time, and hands each cursor row to
 * _writeCells, which maps the first five columns to CSV cells behind the shared basic data. When
 * hasTSE() is true, each order met for the first time is followed by negated rows for its paid
 * items, with one receipt offset per payment timestamp. Any exception is logged and ends the
 * export.
 */
package com.velralor.exportlib.dsfinvk.Einzelaufzeichnung;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import androidx.collection.LongSparseArray;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.Date;

/**
 * Inherits query, getCSVWriter, the conversion helpers and logging from DSFinVKAbstract; its own
 * state is only the static column layout.
 */
public class DSFinVK_TransactionsVat extends DSFinVKAbstract
{
    /**
     * Log tag passed to FileLoggerD and FileLoggerE at the start and end of generate() and on
     * failure.
     */
    private static final String TAG = DSFinVK_TransactionsVat.class.getSimpleName();


    // CSV columns
    private static final String TRANSACTIONSVAT__BON_ID            = "BON_ID";
    /**
     * BON_NETTO is the net total, gross divided by (rate + 100) and multiplied by 100; BON_UST is
     * gross minus net.
     */
    private static final String TRANSACTIONSVAT__BON_BON_NETTO     = "BON_NETTO";
    private static final String TRANSACTIONSVAT__BON_BRUTTO        = "BON_BRUTTO";
    private static final String TRANSACTIONSVAT__UST_SCHLUESSEL    = "UST_SCHLUESSEL";
    private static final String TRANSACTIONSVAT__BON_UST           = "BON_UST";

    /**
     * Column order here must match the cell indices set in _writeCells, which read cursor columns
     * 0 to 4; reordering one without the other puts values under the wrong heading.
     */
    private static final String [] HEADER =
    {
        TRANSACTIONSVAT__BON_ID,
        TRANSACTIONSVAT__UST_SCHLUESSEL,
        TRANSACTIONSVAT__BON_BRUTTO,
        TRANSACTIONSVAT__BON_BON_NETTO,
        TRANSACTIONSVAT__BON_UST,
    };

    /**
     * Passes everything to DSFinVKAbstract; the output file name and the query helper used by
     * generate() come from there.
     */
    public DSFinVK_TransactionsVat(ContentResolver contentResolver, String customerId, String systemId, boolean ignoreSubUnits, String path, Date date, Bundle bundle) {
        super(contentResolver, customerId, systemId, ignoreSubUnits, path, date, bundle);
    }

    /**
     * Fills cells from the first five columns of cur and writes one CSV line. Both the main query
     * and the TSE query put BON_ID, tax rate, gross, net and tax in columns 0 to 4, so the same
     * mapping serves both cursors. offset goes to getBON_ID so rows split off one receipt get
     * distinct ids, with 0 for the receipt itself. All five cells are overwritten on each call, so
     * callers can reuse one array.
     */
    private void _writeCells(CSVWriter csvWriter, Object[] cells, int offset, Cursor cur) {

        cells[0] =      getBON_ID(cur.getString(0) , offset);                           // BON_ID
        // The rate is read as a float and mapped through convertVat; its mId, not the rate itself,
        // is written as the tax key.
        cells[1] =      convertVat(cur.getFloat(1)).mId;                                // UST_SCHLUESSEL
        // The amounts are read back as floats and passed through round5 before being written.
        cells[2] =      round5(cur.getFloat(2));                         // BON_BRUTTO
        cells[3] =      round5(cur.getFloat(3));                          // BON_BON_NETTO
        cells[4] =      round5(cur.getFloat(4));                            // BON_UST

        // getBasicData() supplies the leading fields common to every line; the five cells follow
        // them.
        csvWriter.writeNext(concat(getBasicData() , cells));

    }

    @Override
    public void generate()
    {
        FileLoggerD(TAG , "generate() start");

        // When getCSVWriter returns null, nothing is queried and only the start and end messages
        // are logged.
        final CSVWriter csvWriter = getCSVWriter(mFileName, HEADER);

        if (csvWriter != null)
        {

            try
            {
                // Read once before the loop; it decides for every row whether the paid items of an
                // order are also exported as negated rows.
                final boolean hasTSE = hasTSE();

                // Three blocks joined by UNION ALL yield receipts from orders (BON_ID prefixed O),
                // invoices (I) and bons (B). Inside each block, product lines and option lines are
                // summed separately per receipt and tax rate, then summed together, and the tax
                // column is gross minus net. The rate is the secondary one when
                // bp_steuer_selection is above 0. Only the order block puts its order id in
                // _BESTELL_ID; the others use 0. The outer SELECT wraps the whole union so ORDER
                // BY _BON_START sorts all receipts together by time.
                final String sql =
                        "SELECT * FROM ("
                        + "\nSELECT BON_ID, _UST_SCHLUESSEL, BON_BRUTTO, BON_NETTO, BON_BRUTTO - BON_NETTO as BON_UST, _BON_START, _BESTELL_ID FROM ("
                        + "\nSELECT BON_ID, _UST_SCHLUESSEL, SUM(BON_BRUTTO) as BON_BRUTTO, SUM(BON_NETTO) as BON_NETTO, _BON_START, _BESTELL_ID FROM ("
                        + "\nSELECT "
                        + "\n'O' || bestellungen.pk_auto_increment as BON_ID,"
                        + "\nCASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL, "
                        + "\nSUM(ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END, 2)) AS BON_BRUTTO,"
                        + "\nSUM(ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100, 2)) AS BON_NETTO,"
                        + "\n_bp_bestellung AS _BESTELL_ID,"
                        + "\nbestellungen.b_zeit as _BON_START"
                        + "\nFROM bestellungen"
                        + "\nJOIN bestellungen_produkte ON bestellungen._id=bestellungen_produkte._bp_bestellung"
                        + "\nJOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
                        + "\nOUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
                        + "\nJOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte"
                        + "\nJOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id"
                        + "\nGROUP BY BON_ID, _UST_SCHLUESSEL"
                        + "\nUNION ALL "
                        + "\nSELECT "
                        + "\n'O' || bestellungen.pk_auto_increment as BON_ID,"
                        + "\nCASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL, "
                        + "\nSUM(ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END, 2)) AS BON_BRUTTO,"
                        + "\nSUM(ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100, 2)) AS BON_NETTO,"
                        + "\n_bp_bestellung AS _BESTELL_ID,"
                        + "\nbestellungen.b_zeit as _BON_START"
                        + "\nFROM bestellungen"
                        + "\nJOIN bestellungen_produkte ON bestellungen._id=bestellungen_produkte._bp_bestellung"
                        + "\nJOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen "
                        + "\nJOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen "
                        + "\nOUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
                        + "\nJOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte"
                        + "\nJOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id"
                        + "\nGROUP BY BON_ID, _UST_SCHLUESSEL)"
                        + "\nGROUP BY BON_ID, _UST_SCHLUESSEL)"
                        + "\nUNION ALL"
                        + "\nSELECT BON_ID, _UST_SCHLUESSEL, BON_BRUTTO, BON_NETTO, BON_BRUTTO - BON_NETTO as BON_UST, _BON_START, _BESTELL_ID FROM ("
                        + "\nSELECT BON_ID, _UST_SCHLUESSEL, SUM(BON_BRUTTO) as BON_BRUTTO, SUM(BON_NETTO) as BON_NETTO, _BON_START, _BESTELL_ID FROM ("
                        + "\nSELECT "
                        + "\n'I' || rechnungen.pk_auto_increment as BON_ID,"
                        + "\nCASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL, "
                        + "\nSUM(ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END, 2)) AS BON_BRUTTO,"
                        + "\nSUM(ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100, 2)) AS BON_NETTO,"
                        + "\n0 AS _BESTELL_ID,"
                        + "\nr_zeit as _BON_START"
                        + "\nFROM rechnungen"
                        + "\nJOIN bestellungen_produkte ON bestellungen_produkte._r_nummer=rechnungen._id"
                        + "\nJOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
                        + "\nOUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
                        + "\nGROUP BY BON_ID, _UST_SCHLUESSEL"
                        + "\nUNION ALL "
                        + "\nSELECT "
                        + "\n'I' || rechnungen.pk_auto_increment as BON_ID,"
                        + "\nCASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL, "
                        + "\nSUM(ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END, 2)) AS BON_BRUTTO,"
                        + "\nSUM(ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100, 2)) AS BON_NETTO,"
                        + "\n0 AS _BESTELL_ID,"
                        + "\nr_zeit as _BON_START"
                        + "\nFROM rechnungen"
                        + "\nJOIN bestellungen_produkte ON bestellungen_produkte._r_nummer=rechnungen._id"
                        + "\nJOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen "
                        + "\nJOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen "
                        + "\nOUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
                        + "\nGROUP BY BON_ID, _UST_SCHLUESSEL)"
                        + "\nGROUP BY BON_ID, _UST_SCHLUESSEL)"
                        + "\n"
                        + "\nUNION ALL"
                        + "\n"
                        + "\nSELECT BON_ID, _UST_SCHLUESSEL, BON_BRUTTO, BON_NETTO, BON_BRUTTO - BON_NETTO as BON_UST, _BON_START, _BESTELL_ID FROM ("
                        + "\nSELECT BON_ID, _UST_SCHLUESSEL, SUM(BON_BRUTTO) as BON_BRUTTO, SUM(BON_NETTO) as BON_NETTO, _BON_START, _BESTELL_ID FROM ("
                        + "\nSELECT "
                        + "\n'B' || bons.pk_auto_increment as BON_ID,"
                        + "\nCASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL, "
                        + "\nSUM(ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END, 2)) AS BON_BRUTTO,"
                        + "\nSUM(ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100, 2)) AS BON_NETTO,"
                        + "\n0 AS _BESTELL_ID,"
                        + "\nbons.b_zeit as _BON_START"
                        + "\nFROM bons"
                        + "\nJOIN bestellungen_produkte ON bestellungen_produkte_bons._bpb_bons=bons._id"
                        + "\nJOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte"
                        + "\nJOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
                        + "\nOUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
                        + "\nGROUP BY BON_ID, _UST_SCHLUESSEL"
                        + "\nUNION ALL "
                        + "\nSELECT "
                        + "\n'B' || bons.pk_auto_increment as BON_ID,"
                        + "\nCASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL, "
                        + "\nSUM(ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END, 2)) AS BON_BRUTTO,"
                        + "\nSUM(ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100, 2)) AS BON_NETTO,"
                        + "\n0 AS _BESTELL_ID,"
                        + "\nbons.b_zeit as _BON_START"
                        + "\nFROM bons"
                        + "\nJOIN bestellungen_produkte ON bestellungen_produkte_bons._bpb_bons=bons._id"
                        + "\nJOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte"
                        + "\nJOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen "
                        + "\nJOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen "
                        + "\nOUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
                        + "\nGROUP BY BON_ID, _UST_SCHLUESSEL)"
                        + "\nGROUP BY BON_ID, _UST_SCHLUESSEL))"
                        + "\nORDER BY _BON_START";

                // Gross per line is the plain price without a discount; for a no-discount item the
                // price, negated on a refund receipt or invoice; otherwise price × (100 − ra_wert)
                // / 100, so 10.00 at 20 gives 8.00. Net per line is gross / (rate + 100) × 100, so
                // 11.90 at rate 19 gives 10.00 and tax 1.90. Each line is rounded to two places
                // before summing, so the tax column absorbs any rounding difference between the
                // gross and net sums.
                Cursor cur = query(sql);

                // An empty result writes no rows; the cursor and writer are still closed below.
                if (cur.moveToFirst()) {

                    // Records order ids whose paid items were already exported. An order with
                    // items under two tax rates yields two main rows with the same _BESTELL_ID,
                    // and this set keeps its paid items from being written twice.
                    final LongSparseArray<Boolean> tseArray = new LongSparseArray<>();

                    do {
                        // A new array per main row; the TSE loop below reuses it, which works
                        // because _writeCells overwrites all five cells each time.
                        final Object[] cells = new Object[HEADER.length];

                        // The receipt row itself is written with offset 0.
                        _writeCells(csvWriter , cells , 0 , cur);

                        // Column 6 is _BESTELL_ID, nonzero only for rows from the order block.
                        final long bestellungenId = cur.getLong(6);
                        // Reset for each main row; with payment timestamps 500, 500 and 700 the
                        // TSE rows get offsets 1, 1 and 2.
                        long lastTimestamp = 0;
                        int offset = 0;

                        if (hasTSE) {
                            // Invoice and bon rows carry 0 and are skipped; an order is handled
                            // only on its first main row.
                            if (bestellungenId > 0 && !tseArray.containsKey(bestellungenId)) {
                                tseArray.append(bestellungenId, true);

                                // The order id comes from the cursor as a long and is joined into
                                // the SQL text as its digits.
                                final String bestellungenStr = String.valueOf(bestellungenId);

                                // Selects this order's items with bp_bezahlt=2, products and
                                // options separately, grouped by payment timestamp and tax rate,
                                // then sums both and multiplies gross, net and tax by -1. Per-line
                                // gross and net follow the main query's formulas, except that a
                                // no-discount item is negated when ra_wert is above 100 rather
                                // than by a refund flag. Columns 0 to 4 line up with the main
                                // query for _writeCells, and column 8 carries the timestamp; ORDER
                                // BY _TIMESTAMP keeps rows of one payment adjacent, which the
                                // offset counting below relies on.
                                final String tseSql =
                                        "SELECT BON_ID, _UST_SCHLUESSEL, SUM(BON_BRUTTO)*(-1) as BON_BRUTTO, SUM(BON_NETTO)*(-1) as BON_NETTO, (SUM(BON_BRUTTO) - SUM(BON_NETTO))*(-1) as BON_UST, _BON_START, NULL as _TSE_DATA, 0 as _BESTELL_ID, _TIMESTAMP FROM ("
                                        + "\nSELECT"
                                        + "\n'O' || bestellungen.pk_auto_increment as BON_ID,"
                                        + "\nCASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL, "
                                        + "\nSUM(ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rabatte.ra_wert>100 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END, 2)) AS BON_BRUTTO,"
                                        + "\nSUM(ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rabatte.ra_wert>100 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100, 2)) AS BON_NETTO,"
                                        + "\nbp_bezahlt_timestamp as _TIMESTAMP,"
                                        + "\nbp_bezahlt_zeit as _BON_START"
                                        + "\nFROM bestellungen_produkte"
                                        + "\nJOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
                                        + "\nJOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
                                        + "\nOUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
                                        + "\nWHERE bp_bezahlt=2 AND _bp_bestellung="
                                        + bestellungenStr
                                        + "\nGROUP BY _TIMESTAMP, _UST_SCHLUESSEL"
                                        + "\nUNION ALL"
                                        + "\nSELECT "
                                        + "\n'O' || bestellungen.pk_auto_increment as BON_ID,"
                                        + "\nCASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL,"
                                        + "\nSUM(ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rabatte.ra_wert>100 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END, 2)) AS BON_BRUTTO,"
                                        + "\nSUM(ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rabatte.ra_wert>100 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100, 2)) AS BON_NETTO,"
                                        + "\nbp_bezahlt_timestamp as _TIMESTAMP,"
                                        + "\nbp_bezahlt_zeit as _BON_START"
                                        + "\nFROM bestellungen_produkte"
                                        + "\nJOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
                                        + "\nOUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
                                        + "\nJOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen"
                                        + "\nJOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen"
                                        + "\nWHERE bp_bezahlt=2 AND _bp_bestellung="
                                        + bestellungenStr
                                        + "\nGROUP BY _TIMESTAMP, _UST_SCHLUESSEL)"
                                        + "\nGROUP BY _TIMESTAMP, _UST_SCHLUESSEL"
                                        + "\nORDER BY _TIMESTAMP";

                                final Cursor tse = query(tseSql);

                                // write the paid parts as negated rows, a new bon offset per payment timestamp
                                if (tse.moveToFirst()) {
                                    do {
                                        // Column 8 is _TIMESTAMP, the payment timestamp shared by
                                        // the grouped items.
                                        final long timestamp = tse.getLong(8);

                                        // A change of timestamp starts a new offset, while rows of
                                        // one payment under different tax rates share the same
                                        // offset.
                                        if (timestamp != lastTimestamp) {
                                            offset++;
                                        }

                                        lastTimestamp = timestamp;

                                        // Writes the negated amounts under the receipt id derived
                                        // from this offset, reusing the main row's cells array.
                                        _writeCells(csvWriter, cells, offset, tse);
                                    } while (tse.moveToNext());
                                }

                                // Closed after each order's query; the main cursor stays open
                                // until its loop ends.
                                tse.close();
                            }
                        }
                    }
                    while (cur.moveToNext());
                }

                // Reached only after the loop completes without an exception.
                cur.close();

                // Closing the writer here finishes the file on success; the catch block closes it
                // on failure.
                csvWriter.close();
            }
            catch (Exception exc) {
                // Any exception from the queries, cursors or writer is logged and the remaining
                // rows are dropped; lines already passed to the writer are kept.
                FileLoggerE(TAG , exc);
                // Closing is attempted again so the writer is released; an exception from this
                // close is ignored.
                try {
                    csvWriter.close();
                } catch (Exception ignored) {
                }
            }
        }

        // Logged on every path, including a null writer and a caught exception.
        FileLoggerD(TAG, "generate() end");
    }

}
