/*
 * Writes a single-row CSV giving the cash amount in the configured currency. The amount adds up
 * paid bon lines whose payment type index is 0, subtracts the voucher-account differences booked
 * to that index, and adds the opening stock. generate() runs one aggregate query, adds
 * getIstStand() to its value and writes the currency code and the amount after getBasicData().
 */
package com.velralor.exportlib.dsfinvk.Kassenabschluss;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.Date;

public class DSFinVK_CashPerCurrency extends DSFinVKAbstract {

	private static final String TAG = DSFinVK_CashPerCurrency.class.getSimpleName();

	// Header Fields
	private static final String CASHPERCURRENCY__ZAHLART_TYP = "ZAHLART_WAEH";
	private static final String CASHPERCURRENCY__ZAHLART_NAME = "ZAHLART_BETRAG_WAEH";

	/**
	 * Only two values are written per row, in this order: the currency code, then the amount.
	 */
	private static final String[] HEADER = { CASHPERCURRENCY__ZAHLART_TYP, CASHPERCURRENCY__ZAHLART_NAME };

	public DSFinVK_CashPerCurrency(ContentResolver contentResolver, String path, String fileName, boolean zip, String tseId, Date startDate, Bundle mailSettings) {
		super(contentResolver, path, fileName, zip, tseId, startDate, mailSettings);
	}

	@Override
	public void generate() {
		FileLoggerD(TAG, "generate() start");

		CSVWriter csvWriter = getCSVWriter(mFileName, HEADER);

		if (null != csvWriter) {

			try {

				// Part 1 totals each paid bon line: the discounted product price, plus no-discount
				// option prices (negated on refund), plus discountable option prices each reduced
				// by the line's discount and rounded. Options are pre-summed per line in the LEFT
				// JOIN subquery, and COALESCE turns a line without options into 0. For example, a
				// product at 10.00 and a discountable option at 2.00 with 10% off give 9.00 + 1.80
				// = 10.80. Part 2 adds the negated gk_diff_sum.
				final String sql = ""
					+ "SELECT SUM(total)"
					+ "\nFROM ("

					// 1.
					+ "\nSELECT SUM(summe) as total FROM"
					+ "\n(SELECT SUM(ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis"
					+ " WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*"
					+ "produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert"
					+ ")/100.0 END, 2)+(CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*COALESCE("
					+ "produkt_optionen_preis_no_discount,0)"
					+ "+COALESCE("
					+ "produkt_optionen_preis_discountable_rounded"
					+ "," + "0)) AS summe"
					+ "\nFROM bestellungen_produkte"
					+ "\nJOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
					+ "\nJOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart"
					+ "\nOUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
					+ "\nJOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte"
					+ "\nJOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id"

					+ "\nLEFT JOIN (SELECT "
					+ "bestellungen_produkte._id AS id, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount=1 THEN produkt_optionen.po_preis ELSE 0 END) AS "
					+ "produkt_optionen_preis_no_discount, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount=0 OR produkt_optionen.po_no_discount IS NULL THEN produkt_optionen.po_preis ELSE 0 END) AS "
					+ "produkt_optionen_preis_discountable, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount=0 OR produkt_optionen.po_no_discount IS NULL THEN ROUND(produkt_optionen.po_preis*(100.0-COALESCE(r_sub.ra_wert,0))/100.0, 2) ELSE 0 END) AS "
					+ "produkt_optionen_preis_discountable_rounded"

					+ "\nFROM bestellungen_produkte"

					+ "\nLEFT JOIN bestellungen_produkte_optionen ON "
					+ "bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen="
					+ "bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen"
					+ "\nLEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen"
					+ "\nJOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart"
					+ "\nLEFT JOIN rabatte AS r_sub ON bestellungen_produkte._ba_rabatte=r_sub._id"

					+ "\nWHERE bestellungen_produkte.bp_bezahlt=1"
					+ " AND bezahlart.ba_fp_paymentTypeIndex=0"
					+ "\nGROUP BY bestellungen_produkte._id)"
					+ " ON id=bestellungen_produkte._id"
					+ "\nWHERE bestellungen_produkte.bp_bezahlt=1"
					+ " AND bezahlart.ba_fp_paymentTypeIndex=0\nGROUP BY bestellungen_produkte._id)"

					// 2.
					+ "\nUNION ALL"
					+ "\nSELECT SUM(gk_diff_sum * -1) as total"
					+ "\nFROM gutschein_konto"
					+ "\nJOIN bezahlart ON bezahlart._id=gutschein_konto._gk_bezahlart_id"
					+ "\nWHERE bezahlart.ba_fp_paymentTypeIndex=0"
					+ ")"
				;

				Cursor c = query(sql);

				// The outer SUM has no GROUP BY, so the query yields one row and this start value
				// is only used if the cursor is empty.
				float betragEur = 0;

				if (c.moveToFirst()) {

					// For example, 420.50 from the query plus an opening stock of 150.00 gives
					// 570.50.
					betragEur = c.getFloat(0);

					// + Anfangsbestand
					betragEur += getIstStand();

					Object[] columnValues = new Object[HEADER.length];
					// config entry 5 holds the currency
					columnValues[0] = cut(getCurrencyISO(getKonfigValue(5)), 3);
					columnValues[1] = round2(betragEur);

					csvWriter.writeNext(concat(getBasicData(), columnValues));
				}

				c.close();

				// The writer is closed here only when the query and write succeed; the catch block
				// below closes it otherwise.
				csvWriter.close();

			}
			catch (Exception e) {
				// The failure is logged and the writer closed; an error while closing is ignored.
				FileLoggerE(TAG, e);
				try {
					csvWriter.close();
				} catch (Exception ignored) {
				}
			}

		}

		FileLoggerD(TAG, "generate() end");
	}

}
