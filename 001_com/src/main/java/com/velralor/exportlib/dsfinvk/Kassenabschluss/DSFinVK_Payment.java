/*
 * Writes per-payment-type totals. The four parts add up invoice shares, voucher differences on
 * invoices, bon shares and voucher differences on bons. The outer query sums them by payment type
 * index and name, and each result row becomes one CSV line with the converted type text, the name
 * and the amount, after getBasicData(). A null writer skips the export, and failures are logged
 * with the writer closed.
 */
package com.velralor.exportlib.dsfinvk.Kassenabschluss;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.Date;

public class DSFinVK_Payment extends DSFinVKAbstract {

	private static final String TAG = DSFinVK_Payment.class.getSimpleName();

	// Header Fields
	private static final String PAYMENT__ZAHLART_TYP = "ZAHLART_TYP";
	private static final String PAYMENT__ZAHLART_NAME = "ZAHLART_NAME";
	private static final String PAYMENT__ZAHLWAEH_CODE = "Z_ZAHLART_BETRAG";

	/**
	 * The three values of each row are written in this order.
	 */
	private static final String[] HEADER = { PAYMENT__ZAHLART_TYP, PAYMENT__ZAHLART_NAME, PAYMENT__ZAHLWAEH_CODE };

	public DSFinVK_Payment(ContentResolver contentResolver, String path, String fileName, boolean zip, String tseId, Date startDate, Bundle mailSettings) {
		super(contentResolver, path, fileName, zip, tseId, startDate, mailSettings);
	}

	@Override
	public void generate() {
		FileLoggerD(TAG, "generate() start");

		// A null writer leaves only the start and end log lines.
		CSVWriter csvWriter = getCSVWriter(mFileName, HEADER);

		if (null != csvWriter) {

			try {

				// Grouping by rb_id keeps one amount per invoice or bon and payment type, its lines'
				// part of r_sum or b_sum (sumShare), even though every order line joins to it. Two
				// receipts with equal amounts stay separate because their ids differ. Voucher
				// differences are negated. Bons enter only through lines whose
				// product type is at most 1. Rows are grouped by type index and name, so one index
				// with two names gives two rows.
				final String sql = ""
					+ "SELECT _ZAHLART_TYP, ZAHLART_NAME, SUM(Z_ZAHLART_BETRAG)"
					+ " FROM ("

					// 1.
					+ "\nSELECT"
					+ "\nba_fp_paymentTypeIndex as _ZAHLART_TYP,"
					+ "\nba_name as ZAHLART_NAME,"
					+ "\n" + sumShare("r_sum", "bestellungen_produkte l WHERE l._r_nummer=rechnungen._id") + " as Z_ZAHLART_BETRAG,"
					+ "\nrechnungen._id as rb_id"
					+ "\nFROM rechnungen"
					+ "\nJOIN bestellungen_produkte ON bestellungen_produkte._r_nummer=rechnungen._id"
					+ "\nJOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart"
					+ "\nGROUP BY rb_id, _ZAHLART_TYP, ZAHLART_NAME"

					// 2.
					+ "\nUNION ALL"
					+ "\nSELECT"
					+ "\nba_fp_paymentTypeIndex as _ZAHLART_TYP,"
					+ "\nba_name as ZAHLART_NAME,"
					+ "\ngk_diff_sum*(-1) as Z_ZAHLART_BETRAG,"
					+ "\nrechnungen._id as rb_id"
					+ "\nFROM rechnungen"
					+ "\nJOIN bezahlart ON bezahlart._id=gutschein_konto._gk_bezahlart_id"
					+ "\nJOIN gutschein_konto ON gutschein_konto._gk_rechnung_id=rechnungen._id"

					// 3.
					+ "\nUNION ALL"
					+ "\nSELECT"
					+ "\nba_fp_paymentTypeIndex as _ZAHLART_TYP,"
					+ "\nba_name as ZAHLART_NAME,"
					+ "\n" + sumShare("b_sum", "bestellungen_produkte_bons lb JOIN bestellungen_produkte l ON l._id=lb._bpb_bestellungen_produkte WHERE lb._bpb_bons=bons._id") + " as Z_ZAHLART_BETRAG,"
					+ "\nbons._id as rb_id"
					+ "\nFROM bons"
					+ "\nJOIN bestellungen_produkte ON bestellungen_produkte_bons._bpb_bons=bons._id"
					+ "\nJOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte"
					+ "\nJOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart"
					+ "\nJOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"

					+ "\nWHERE produkte.p_type<=1"
					+ "\nGROUP BY rb_id, _ZAHLART_TYP, ZAHLART_NAME"

					// 4.
					+ "\nUNION ALL"
					+ "\nSELECT"
					+ "\nba_fp_paymentTypeIndex as _ZAHLART_TYP,"
					+ "\nba_name as ZAHLART_NAME,"
					+ "\ngk_diff_sum*(-1) as Z_ZAHLART_BETRAG,"
					+ "\nbons._id as rb_id"
					+ "\nFROM bons"
					+ "\nJOIN bezahlart ON bezahlart._id=gutschein_konto._gk_bezahlart_id"
					+ "\nJOIN gutschein_konto ON gutschein_konto._gk_bon_id=bons._id"

					+ ")"

					+ "\nGROUP BY _ZAHLART_TYP, ZAHLART_NAME"
				;

				// sumShare builds the amount expression from the receipt's total column and a
				// subquery over that receipt's lines; the bon part also limits rows to product
				// types of at most 1.
				Cursor c = query(sql);

				// With no payments found, the file holds only its header.
				if (c.moveToFirst()) {
					do {

						Object[] columnValues = new Object[HEADER.length];
						// The payment type index is turned into its export text by
						// convertPaymentTyp and cut to 25 characters.
						columnValues[0] = cut(convertPaymentTyp(c.getInt(0)), 25);
						// The payment name is cut to 60 characters.
						columnValues[1] = cut(c.getString(1), 60);
						// This column holds the total summed over all four parts for this type and
						// name, voucher differences already negated.
						columnValues[2] = round2(c.getFloat(2));

						csvWriter.writeNext(concat(getBasicData(), columnValues));

					}
					while (c.moveToNext());
				}

				c.close();

				// The writer is closed after the last row on the success path; the catch block
				// closes it on failure.
				csvWriter.close();

			}
			catch (Exception e) {
				// An exception while closing is swallowed so that generate() still reaches its end
				// log line.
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
