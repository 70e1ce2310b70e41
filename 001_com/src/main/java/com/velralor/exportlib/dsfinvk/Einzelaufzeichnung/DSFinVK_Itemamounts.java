/*
 * Exports per-line gross, net and VAT amounts as CSV rows. One SQL query gathers product and
 * option lines of orders (BON_ID prefix 'O'), invoices ('I') and bons ('B'), each with both
 * discounted and undiscounted amounts. _writeCells turns each cursor row into a base_amount row,
 * plus a discount row holding the differences when the two gross values differ. On TSE terminals,
 * generate also runs a second query once per order id for lines with bp_bezahlt=2, negates their
 * amounts and sends them through the same _writeCells with the payment flag and a rising position.
 * Every row is prefixed with getBasicData() and written to the CSVWriter opened from mFileName and
 * HEADER.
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
 * Each instance exports one file for the day and conditions handed to the superclass, and
 * generate() does the whole export in one call. The helpers it calls (query, getCSVWriter,
 * getBON_ID, convertVat, round5, cut, concat, getBasicData) are inherited.
 */
public class DSFinVK_Itemamounts extends DSFinVKAbstract {
    private static final String TAG = "DSFinVK_Itemamounts";
    private static final String ITEMAMOUNTS__BON_ID = "BON_ID";
    private static final String ITEMAMOUNTS__POS_ZEILE = "POS_ZEILE";
    private static final String ITEMAMOUNTS__TYP = "TYP";
    private static final String ITEMAMOUNTS__UST_SCHLUESSEL = "UST_SCHLUESSEL";
    /**
     * PF_BRUTTO is also spliced into both SQL strings as a column alias. Later outer SELECTs refer
     * to PF_BRUTTO by its literal name, so this constant must keep that exact value.
     */
    private static final String ITEMAMOUNTS__PF_BRUTTO = "PF_BRUTTO";
    private static final String ITEMAMOUNTS__PF_NETTO = "PF_NETTO";
    private static final String ITEMAMOUNTS__PF_UST = "PF_UST";

    /**
     * The order here defines the cell order. _writeCells fills outValues[0..6] in exactly this
     * sequence, and generate sizes outValues from HEADER.length, which is 7.
     */
    private static final String[] HEADER = new String[]{
            ITEMAMOUNTS__BON_ID, ITEMAMOUNTS__POS_ZEILE, ITEMAMOUNTS__TYP,
            ITEMAMOUNTS__UST_SCHLUESSEL, ITEMAMOUNTS__PF_BRUTTO, ITEMAMOUNTS__PF_NETTO,
            ITEMAMOUNTS__PF_UST,
    };

    /**
     * Nothing is stored here; all arguments go to DSFinVKAbstract, and generate later reads
     * mFileName and hasTSE() from there.
     */
    public DSFinVK_Itemamounts(ContentResolver cr, String accountName, String customerNumber, boolean hasTSE, String fileName, Date dayDate, Bundle conditions) {
        super(cr, accountName, customerNumber, hasTSE, fileName, dayDate, conditions);
    }

    /**
     * Writes one or two CSV rows for the current cursor row, reading both queries' fixed layout by
     * index. Columns are 0 BON_ID, 1 POS_ZEILE, 2 VAT rate, 3-5 discounted gross/net/VAT, and 6-8
     * undiscounted gross/net/VAT. outValues is reused, and every slot is overwritten before each
     * write.
     */
    private void _writeCells(CSVWriter csvWriter,
                             Object[] outValues, int pos, boolean payment, Cursor c) {
        // Computed once from column 0 and pos, then reused for the discount row, so both rows of a
        // line carry the same id.
        final String bonId = getBON_ID(c.getString(0), pos);
        outValues[0] = bonId;
        // Suffix _0 marks sale rows and _1 payment rows, so a line exported by both queries gets
        // two distinct POS_ZEILE values. The joined text goes through cut with a limit of 50.
        final String errzeile = payment
                ? cut(c.getString(1) + "_1", 50)
                : cut(c.getString(1) + "_0", 50);
        outValues[1] = errzeile;
        outValues[2] = cut("base_amount", 20);
        // Column 2 holds the rate chosen in SQL: the secondary rate when bp_steuer_selection>0,
        // otherwise the primary one. convertVat maps it to a VatType whose mId is written, and the
        // same key is reused for the discount row.
        final VatType base_vattype = convertVat(c.getFloat(2));
        outValues[3] = base_vattype.mId;
        // Despite the pf_* names, the base row takes columns 6-8, which hold the undiscounted
        // price with its net and VAT. For example, price 11.90 at rate 19 gives 11.90,
        // 11.90/119*100 = 10.00 and 1.90.
        final float pf_brutto = c.getFloat(6);
        outValues[4] = round5(pf_brutto);
        final float pf_netto = c.getFloat(7);
        outValues[5] = round5(pf_netto);
        final float pf_ust = c.getFloat(8);
        outValues[6] = round5(pf_ust);
        // The base row is written before the discount check, so every cursor row yields at least
        // one CSV line.
        csvWriter.writeNext(concat(getBasicData(), outValues));
        // Column 3 is the gross after discount, already rounded to two places in SQL.
        final float pf_brutto_discount = c.getFloat(3);
        // This is an exact float comparison: a discount row follows only when discounted and
        // undiscounted gross differ. For example, price 11.90 with ra_wert 10 gives
        // ROUND(11.90*90/100,2) = 10.71 against 11.90, so a row is written.
        if (pf_brutto_discount != pf_brutto) {
            outValues[0] = bonId;
            outValues[1] = errzeile;
            // Only the type and the three amounts change from the base row; id, line and VAT key
            // are the same values.
            outValues[2] = cut("discount", 20);
            outValues[3] = base_vattype.mId;
            // Discount amounts are discounted minus undiscounted, so a price cut comes out
            // negative: 10.71 - 11.90 = -1.19 gross.
            outValues[4] = round5(pf_brutto_discount - pf_brutto);
            final float pf_netto_discount = c.getFloat(4);
            // Continuing the example, net is ROUND(10.71/119*100,2) = 9.00 minus 10.00, giving
            // -1.00.
            outValues[5] = round5(pf_netto_discount - pf_netto);
            final float pf_ust_discount = c.getFloat(5);
            // Continuing the example, VAT is 10.71 - 9.00 = 1.71 minus 1.90, giving -0.19; the
            // three differences again add up as gross = net + VAT.
            outValues[6] = round5(pf_ust_discount - pf_ust);
            csvWriter.writeNext(concat(getBasicData(), outValues));
        }
    }

    @Override
    public void generate() {
        FileLoggerD(TAG, "generate() start");
        // getCSVWriter receives HEADER. A null result skips the whole export, and only the start
        // and end log lines appear.
        final CSVWriter writer = getCSVWriter(mFileName, HEADER);
        if (writer != null) {
            try {
                // Read once before the loop; it gates all payment rows.
                final boolean hasTSE = hasTSE();

                // Three outer SELECTs joined by UNION ALL, one per BON_ID prefix, each wrapping a
                // product branch and an option branch. The 'O' and 'B' parts use the same joins
                // over bestellungen_produkte_bons and bons, while 'I' joins rechnungen by
                // _r_nummer. PF_BRUTTO keeps the price when _ba_rabatte is 0. When p_no_discount
                // is 1 it is the price, negated on refunds; otherwise it is
                // price*(100-ra_wert)/100. PF_NETTO divides by rate+100 and multiplies by 100.
                // Only 'O' rows carry a nonzero _BESTELL_ID.
                String sql = "SELECT BON_ID, POS_ZEILE, _UST_SCHLUESSEL, "+ITEMAMOUNTS__PF_BRUTTO+", PF_NETTO, PF_BRUTTO - PF_NETTO as PF_UST"+
                        ", _PF_BRUTTO, _PF_NETTO, _PF_BRUTTO - _PF_NETTO as _PF_UST, _BESTELL_ID, _BON_START FROM (\n"+
                        "SELECT\n"+
                        "'O' || bestellungen.pk_auto_increment as BON_ID,\n"+
                        "bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n"+
                        "CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL,\n"+
                        "ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END, 2) AS "+ITEMAMOUNTS__PF_BRUTTO+",\n"+
                        "ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100, 2) AS "+ITEMAMOUNTS__PF_NETTO+",\n"+
                        "produkte.p_preis as _PF_BRUTTO,\n"+
                        "produkte.p_preis / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100 AS _PF_NETTO,\n"+
                        "_bp_bestellung AS _BESTELL_ID,\n"+
                        "bestellungen.b_zeit as _BON_START\n"+
                        "FROM bestellungen_produkte\n"+
                        "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n"+
                        "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id\n"+
                        "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n"+
                        "JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte\n"+
                        "JOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id\n"+
                        "UNION ALL\n"+
                        "SELECT\n"+
                        "'O' || bestellungen.pk_auto_increment as BON_ID,\n"+
                        "bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n"+
                        "CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL,\n"+
                        "ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END, 2) AS "+ITEMAMOUNTS__PF_BRUTTO+",\n"+
                        "ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100, 2) AS "+ITEMAMOUNTS__PF_NETTO+",\n"+
                        "produkt_optionen.po_preis AS _PF_BRUTTO,\n"+
                        "produkt_optionen.po_preis / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100 AS _PF_NETTO,\n"+
                        "_bp_bestellung AS _BESTELL_ID,\n"+
                        "bestellungen.b_zeit as _BON_START\n"+
                        "FROM bestellungen_produkte\n"+
                        "JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen\n"+
                        "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n"+
                        "JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen\n"+
                        "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n"+
                        "JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte\n"+
                        "JOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id)\n"+
                        "UNION ALL\n"+
                        "SELECT BON_ID, POS_ZEILE, _UST_SCHLUESSEL, PF_BRUTTO, PF_NETTO, PF_BRUTTO - PF_NETTO as PF_UST, _PF_BRUTTO, _PF_NETTO, _PF_BRUTTO - _PF_NETTO as _PF_UST, _BESTELL_ID, _BON_START FROM (\n"+
                        "SELECT\n"+
                        "'I' || rechnungen.pk_auto_increment as BON_ID,\n"+
                        "bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n"+
                        "CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL,\n"+
                        "ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END, 2) AS "+ITEMAMOUNTS__PF_BRUTTO+",\n"+
                        "ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100, 2) AS "+ITEMAMOUNTS__PF_NETTO+",\n"+
                        "produkte.p_preis AS _PF_BRUTTO,\n"+
                        "produkte.p_preis / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100 AS _PF_NETTO,\n"+
                        "0 AS _BESTELL_ID,\n"+
                        "r_zeit as _BON_START\n"+
                        "FROM bestellungen_produkte\n"+
                        "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n"+
                        "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id\n"+
                        "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n"+
                        "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id\n"+
                        "UNION ALL\n"+
                        "SELECT\n"+
                        "'I' || rechnungen.pk_auto_increment as BON_ID,\n"+
                        "bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n"+
                        "CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL,\n"+
                        "ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END, 2) AS "+ITEMAMOUNTS__PF_BRUTTO+",\n"+
                        "ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100, 2) AS "+ITEMAMOUNTS__PF_NETTO+",\n"+
                        "produkt_optionen.po_preis AS _PF_BRUTTO,\n"+
                        "produkt_optionen.po_preis / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100 AS _PF_NETTO,\n"+
                        "0 AS _BESTELL_ID,\n"+
                        "r_zeit as _BON_START\n"+
                        "FROM bestellungen_produkte\n"+
                        "JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen\n"+
                        "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n"+
                        "JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen\n"+
                        "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n"+
                        "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id)\n"+
                        "UNION ALL\n"+
                        "SELECT BON_ID, POS_ZEILE, _UST_SCHLUESSEL, PF_BRUTTO, PF_NETTO, PF_BRUTTO - PF_NETTO as PF_UST, _PF_BRUTTO, _PF_NETTO, _PF_BRUTTO - _PF_NETTO as _PF_UST, _BESTELL_ID, _BON_START FROM (\n"+
                        "SELECT\n"+
                        "'B' || bons.pk_auto_increment as BON_ID,\n"+
                        "bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n"+
                        "CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL,\n"+
                        "ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END, 2) AS "+ITEMAMOUNTS__PF_BRUTTO+",\n"+
                        "ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100, 2) AS "+ITEMAMOUNTS__PF_NETTO+",\n"+
                        "produkte.p_preis AS _PF_BRUTTO,\n"+
                        "produkte.p_preis / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100 AS _PF_NETTO,\n"+
                        "0 AS _BESTELL_ID,\n"+
                        "bons.b_zeit as _BON_START\n"+
                        "FROM bestellungen_produkte\n"+
                        "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n"+
                        "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id\n"+
                        "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n"+
                        "JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte\n"+
                        "JOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id\n"+
                        "UNION ALL\n"+
                        "SELECT\n"+
                        "'B' || bons.pk_auto_increment as BON_ID,\n"+
                        "bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n"+
                        "CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL,\n"+
                        "ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END, 2) AS "+ITEMAMOUNTS__PF_BRUTTO+",\n"+
                        "ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100, 2) AS "+ITEMAMOUNTS__PF_NETTO+",\n"+
                        "produkt_optionen.po_preis AS _PF_BRUTTO,\n"+
                        "produkt_optionen.po_preis / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100 AS _PF_NETTO,\n"+
                        "0 AS _BESTELL_ID,\n"+
                        "bons.b_zeit as _BON_START\n"+
                        "FROM bestellungen_produkte\n"+
                        "JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen\n"+
                        "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n"+
                        "JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen\n"+
                        "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n"+
                        "JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte\n"+
                        "JOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id)";

                // The column positions of this result are what _writeCells and the loop read by
                // index (9 = _BESTELL_ID). Reordering any outer SELECT list shifts every reader.
                Cursor c = query(sql);
                // An empty result writes no data rows; the cursor and writer are still closed
                // below.
                if (c.moveToFirst()) {
                    // Keyed by order id, this marks orders whose payment rows were already
                    // written. Many sale lines share one order, so without it the payment rows
                    // would repeat once per line.
                    final LongSparseArray<Boolean> has_cashpayments = new LongSparseArray<Boolean>();
                    do {
                        // A fresh array per sale row. The payment loop below reuses it, which
                        // works because _writeCells overwrites every slot.
                        final Object[] outValues = new Object[HEADER.length];
                        // Sale rows use pos 0 and the _0 suffix.
                        _writeCells(writer, outValues, 0, false, c);
                        // 'I' and 'B' rows select 0 here, so only 'O' rows can pass the
                        // bestell_id>0 test.
                        final long bestell_id = c.getLong(9);
                        if (hasTSE && bestell_id>0 && has_cashpayments.containsKey(bestell_id)==false) {
                            // The order is marked before querying, so an order with no paid lines
                            // is not queried again either.
                            has_cashpayments.append(bestell_id, true);
                            // append BON_ID, POS_ZEILE for payments.
                            sql = "SELECT BON_ID, POS_ZEILE, _UST_SCHLUESSEL, "+ITEMAMOUNTS__PF_BRUTTO+", PF_NETTO, PF_BRUTTO - PF_NETTO as PF_UST"+
                                    ", _PF_BRUTTO, _PF_NETTO, _PF_BRUTTO - _PF_NETTO as _PF_UST, _BESTELL_ID, _BON_START, _TIMESTAMP FROM (\n"+
                                    "SELECT\n"+
                                    "'O' || bestellungen.pk_auto_increment as BON_ID,\n"+
                                    "bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n"+
                                    "CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL,\n"+
                                    "ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rabatte.ra_wert>100 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END)*(-1), 2) AS "+ITEMAMOUNTS__PF_BRUTTO+",\n"+
                                    "ROUND(((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rabatte.ra_wert>100 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100)*(-1), 2) AS "+ITEMAMOUNTS__PF_NETTO+",\n"+
                                    "produkte.p_preis*(-1) AS _PF_BRUTTO,\n"+
                                    "(produkte.p_preis / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100)*(-1) AS _PF_NETTO,\n"+
                                    "_bp_bestellung AS _BESTELL_ID,\n"+
                                    "bp_bezahlt_timestamp as _TIMESTAMP,\n"+
                                    "bestellungen.b_zeit as _BON_START\n"+
                                    "FROM bestellungen_produkte\n"+
                                    "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n"+
                                    "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id\n"+
                                    "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n"+
                                    "WHERE bp_bezahlt=2 AND _bp_bestellung="+bestell_id+"\n"+
                                    "UNION ALL\n"+
                                    "SELECT\n"+
                                    "'O' || bestellungen.pk_auto_increment as BON_ID,\n"+
                                    "bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n"+
                                    "CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL,\n"+
                                    "ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rabatte.ra_wert>100 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END)*(-1), 2) AS "+ITEMAMOUNTS__PF_BRUTTO+",\n"+
                                    "ROUND(((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rabatte.ra_wert>100 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100)*(-1), 2) AS "+ITEMAMOUNTS__PF_NETTO+",\n"+
                                    "produkt_optionen.po_preis*(-1) AS _PF_BRUTTO,\n"+
                                    "(produkt_optionen.po_preis / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100)*(-1) AS _PF_NETTO,\n"+
                                    "_bp_bestellung AS _BESTELL_ID,\n"+
                                    "bp_bezahlt_timestamp as _TIMESTAMP,\n"+
                                    "bestellungen.b_zeit as _BON_START\n"+
                                    "FROM bestellungen_produkte\n"+
                                    "JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen\n"+
                                    "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n"+
                                    "JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen\n"+
                                    "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n"+
                                    "WHERE bp_bezahlt=2 AND _bp_bestellung="+bestell_id+")\n"+
                                    "ORDER BY _TIMESTAMP";
                            // The payment query mirrors columns 0-10 of the sale query,
                            // multiplying every amount by -1, and keeps only this order's lines
                            // with bp_bezahlt=2. It adds _TIMESTAMP (bp_bezahlt_timestamp) as
                            // column 11 and sorts by it. For p_no_discount lines, the sign follows
                            // rabatte.ra_wert>100 instead of a refund flag. For example, a paid
                            // 11.90 line at 19% writes a base row of -11.90, -10.00 and -1.90.
                            final Cursor c_paid = query(sql);
                            // An order without such lines adds nothing.
                            if (c_paid.moveToFirst()) {
                                // Column 11 is the _TIMESTAMP alias, so consecutive lines paid at
                                // the same moment share one payid: timestamps T1, T1, T2 give
                                // payid 1, 1, 2. Because this starts at 0, a first row whose
                                // timestamp reads as 0 would keep payid at 0.
                                long last_bestell_id = 0;
                                // payid is raised before the first write, so payment rows start at
                                // 1 and never reuse pos 0 of the sale rows. It rises again
                                // whenever column 11 changes between consecutive rows.
                                int payid = 0;
                                do {
                                    final long curr_bestell_id = c_paid.getLong(11);
                                    if (curr_bestell_id!=last_bestell_id)
                                        payid++;
                                    // payid goes to getBON_ID as pos and payment=true adds the _1
                                    // suffix. Each payment group thus gets its own bon id, while
                                    // POS_ZEILE keeps the line number.
                                    _writeCells(writer, outValues, payid, true, c_paid);
                                    last_bestell_id = curr_bestell_id;
                                } while (c_paid.moveToNext());
                            }
                            // Closed per order inside the loop, so at most one payment cursor is
                            // open beside c.
                            c_paid.close();
                        }
                    } while (c.moveToNext());
                }
                // After the last row, c is closed, and then the writer is closed to finish the
                // file.
                c.close();
                writer.close();
            } catch (Exception e) {
                // Any failure, in either query or while writing, stops the export at that row. The
                // error is logged and the writer closed, and errors from that close are swallowed.
                FileLoggerE(TAG, e);
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Logged whether or not a writer was obtained or an exception occurred.
        FileLoggerD(TAG, "generate() end");
    }
}
