/*
 * Writes one CSV export of business-case totals: an opening-stock row first, then one row per
 * business-case type, name and VAT key that the four-part SQL union yields. generate() gets a
 * writer for HEADER from the base class and runs the aggregate query. It writes the opening row,
 * then walks the cursor, putting getBasicData() in front of every row through concat. If
 * getCSVWriter returns null, nothing is written. Any exception is logged and the writer is closed,
 * so generate() itself never throws.
 */
package com.velralor.exportlib.dsfinvk.Kassenabschluss;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.Date;

public class DSFinVK_Businesscases extends DSFinVKAbstract {

	private static final String TAG = DSFinVK_Businesscases.class.getSimpleName();

	// Header Fields Businesscases
	private static final String BUSINESSCASES__GV_TYP = "GV_TYP";
	private static final String BUSINESSCASES__GV_NAME = "GV_NAME";
	private static final String BUSINESSCASES__AGENTUR_ID = "AGENTUR_ID";
	private static final String BUSINESSCASES__UST_SCHLUESSEL = "UST_SCHLUESSEL";
	private static final String BUSINESSCASES__Z_UMS_BRUTTO = "Z_UMS_BRUTTO";
	private static final String BUSINESSCASES__Z_UMS_NETTO = "Z_UMS_NETTO";
	private static final String BUSINESSCASES__Z_UST = "Z_UST";

	/**
	 * Every columnValues array below is sized from this array and filled by index 0 to 6 in the
	 * same order, so adding or moving a column means changing both row writers to match.
	 */
	private static final String[] HEADER = { BUSINESSCASES__GV_TYP, BUSINESSCASES__GV_NAME, BUSINESSCASES__AGENTUR_ID, BUSINESSCASES__UST_SCHLUESSEL, BUSINESSCASES__Z_UMS_BRUTTO, BUSINESSCASES__Z_UMS_NETTO, BUSINESSCASES__Z_UST };

	public DSFinVK_Businesscases(ContentResolver contentResolver, String path, String fileName, boolean zip, String tseId, Date startDate, Bundle mailSettings) {
		super(contentResolver, path, fileName, zip, tseId, startDate, mailSettings);
	}

	/**
	 * Reports the value of "Anfangsbestand"
	 */
	private void writeAnfangsbestand(CSVWriter csvWriter) {
		// The opening-stock row has a fixed type text, an empty name, agency 0 and the VAT key for
		// a rate of 0. Gross and net both carry getIstStand() and the VAT column is 0, so an
		// opening stock of 150.0 is written as 150.0, 150.0, 0.0.
		Object[] columnValues = new Object[HEADER.length];
		// Uses the same 30-character limit as the type column of the data rows.
		columnValues[0] = cut("Anfangsbestand", 30);
		columnValues[1] = "";
		columnValues[2] = 0;
		columnValues[3] = convertVat(0f).mId;
		// Read once so that the gross and net columns are given the identical value.
		final float istStand = getIstStand();
		columnValues[4] = round5(istStand);
		columnValues[5] = round5(istStand);
		columnValues[6] = round5(0f);

		csvWriter.writeNext(concat(getBasicData(), columnValues));
	}

	@Override
	public void generate() {
		FileLoggerD(TAG, "generate() start");

		// A null writer means no output file; the whole export is then skipped apart from the
		// start and end log lines.
		CSVWriter csvWriter = getCSVWriter(mFileName, HEADER);

		if (null != csvWriter) {

			try {

				// The inner selects price each order line: a line whose _ba_rabatte is 0 keeps the
				// full price, and a no-discount item keeps its price, negated on a refunded
				// invoice or bon. Any other line gets price*(100-ra_wert)/100. Each price is
				// rounded to 2 places. Net is gross/(VAT key+100)*100, so 11.90 at key 19 gives
				// 10.00. Parts 1 and 2 read invoices and parts 3 and 4 read bons; parts 2 and 4
				// price the options with the options' own VAT keys. The outer query regroups by
				// type, name and key and derives VAT as gross minus net.
				final String sql = ""
					+ "SELECT _GV_TYPE, GV_NAME, _UST_SCHLUESSEL, SUM(Z_UMS_BRUTTO), SUM(Z_UMS_NETTO), SUM(Z_UMS_BRUTTO - Z_UMS_NETTO) as Z_UST FROM ("

				// 1. Zeichnet Businesscases ziehend vom Produkt auf

// @formatter:off
					+ "\nSELECT "
					+ "\nprodukte.p_type as _GV_TYPE,"
					+ "\nCASE WHEN produkte.p_type>0 THEN produkte.p_name ELSE '' END as GV_NAME,"
					+ "\nCASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL,"
					+ "\nSUM(ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END,2)) AS Z_UMS_BRUTTO,"
					+ "\nSUM(ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END)"
					+ " / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100,2)) AS Z_UMS_NETTO"
					+ "\nFROM rechnungen"
					+ "\nJOIN bestellungen_produkte ON bestellungen_produkte._r_nummer=rechnungen._id"
					+ "\nJOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
					+ "\nLEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
					+ "\nGROUP BY _GV_TYPE, GV_NAME, _UST_SCHLUESSEL"

					+ "\nUNION ALL" // 2.

					+ "\nSELECT "
					+ "\nprodukte.p_type as _GV_TYPE,"
					+ "\nCASE WHEN produkte.p_type>0 THEN produkte.p_name ELSE '' END as GV_NAME,"
					+ "\nCASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL,"
					+ "\nSUM(ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END,2)) AS Z_UMS_BRUTTO,"
					+ "\nSUM(ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END)"
					+ " / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100,2)) AS Z_UMS_NETTO"
					+ "\nFROM rechnungen"
					+ "\nJOIN bestellungen_produkte ON bestellungen_produkte._r_nummer=rechnungen._id"
					+ "\nJOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
					+ "\nJOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen"
					+ "\nJOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen"
					+ "\nLEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
					+ "\nGROUP BY _GV_TYPE, GV_NAME, _UST_SCHLUESSEL"

					+ "\nUNION ALL" // 3.

					+ "\nSELECT "
					+ "\nprodukte.p_type as _GV_TYPE,"
					+ "\nCASE WHEN produkte.p_type>0 THEN CASE WHEN produkte.p_type>1 AND length(bestellungen.b_info)>0 THEN produkte.p_name||' - '||bestellungen.b_info ELSE produkte.p_name END ELSE '' END as GV_NAME,"
					+ "\nCASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL,"
					+ "\nSUM(ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END,2)) AS Z_UMS_BRUTTO,"
					+ "\nSUM(ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END)"
					+ " / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100,2)) AS Z_UMS_NETTO"
					+ "\nFROM bons"
					+ "\nJOIN bestellungen_produkte ON bestellungen_produkte_bons._bpb_bons=bons._id"
					+ "\nJOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte"
					+ "\nJOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id"
					+ "\nJOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
					+ "\nLEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
					+ "\nGROUP BY _GV_TYPE, GV_NAME, _UST_SCHLUESSEL"

					+ "\nUNION ALL" // 4.

					+ "\nSELECT "
					+ "\nprodukte.p_type as _GV_TYPE,"
					+ "\nCASE WHEN produkte.p_type>0 THEN CASE WHEN produkte.p_type>1 AND length(bestellungen.b_info)>0 THEN produkte.p_name||' - '||bestellungen.b_info ELSE produkte.p_name END ELSE '' END as GV_NAME,"
					+ "\nCASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL,"
					+ "\nSUM(ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END,2)) AS Z_UMS_BRUTTO,"
					+ "\nSUM(ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END)"
					+ " / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100,2)) AS Z_UMS_NETTO"
					+ "\nFROM bons"
					+ "\nJOIN bestellungen_produkte ON bestellungen_produkte_bons._bpb_bons=bons._id"
					+ "\nJOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte"
					+ "\nJOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id"
					+ "\nJOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
					+ "\nJOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen"
					+ "\nJOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen"
					+ "\nLEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
					+ "\nGROUP BY _GV_TYPE, GV_NAME, _UST_SCHLUESSEL)"
					+ "\nGROUP BY _GV_TYPE, GV_NAME, _UST_SCHLUESSEL"
// @formatter:on

				;

				// The query runs before the opening row is written, but the cursor is read only
				// afterwards, so the opening row always comes first in the file.
				Cursor c = query(sql);

				// Reports the value of "Anfangsbestand"
				writeAnfangsbestand(csvWriter);

				// On an empty result only the header and the opening row are written.
				if (c.moveToFirst()) {
					do {

						Object[] columnValues = new Object[HEADER.length];
						// Cursor column 0 is the product type, which convertGVTyp turns into text;
						// it is cut to the 30-character type limit.
						columnValues[0] = cut(convertGVTyp(c.getInt(0)), 30);
						// The name is empty for type 0. For bon rows of type above 1 with
						// non-empty order info it reads "name - info". It is cut to 40 characters.
						columnValues[1] = cut(c.getString(1), 40);
						// The agency id is always written as 0.
						columnValues[2] = 0;
						// The summed VAT key comes back as a float and is mapped through
						// convertVat to the id that is exported.
						columnValues[3] = convertVat(c.getFloat(2)).mId;
						// Cursor columns 3 to 5 hold the summed gross, net and VAT, each passed
						// through round5.
						columnValues[4] = round5(c.getFloat(3));
						columnValues[5] = round5(c.getFloat(4));
						columnValues[6] = round5(c.getFloat(5));

						// Every data row gets the same basic-data prefix as the opening row.
						csvWriter.writeNext(concat(getBasicData(), columnValues));

					}
					while (c.moveToNext());
				}

				c.close();

				// Closing the writer on the success path finishes the file.
				csvWriter.close();

			}
			catch (Exception e) {
				// After logging, the writer is closed again; a second failure there is swallowed
				// so that generate() returns normally.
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
