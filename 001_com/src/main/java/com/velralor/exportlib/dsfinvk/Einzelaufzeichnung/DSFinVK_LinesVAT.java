/*
 * Writes the per-line VAT table: one CSV row per sold product or product option, each with its
 * receipt id, position, tax rate key, gross, net and tax amount. generate() opens a writer with
 * HEADER and runs one query with three branches. The branches tag the receipt id with 'O' (order),
 * 'I' (invoice) or 'B' (receipt) and each cover both products and options; every row goes to
 * _writeCells. When hasTSE() is true, the first row seen for each order with a positive order id
 * also runs a second query. That query writes negated clearing lines for the order's items with
 * bp_bezahlt=2. One reusable cell array is shared by all writes, and every row is prefixed with
 * getBasicData().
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
 * Takes all configuration through the base class; its only work is generate(), which writes the
 * whole file in one pass.
 */
public class DSFinVK_LinesVAT extends DSFinVKAbstract {
	private static final String TAG = DSFinVK_LinesVAT.class.getSimpleName();

	private static final String LINESVAT__BON_ID = "BON_ID";
	private static final String LINESVAT__POS_ZEILE = "POS_ZEILE";
	private static final String LINESVAT__UST_SCHLUESSEL = "UST_SCHLUESSEL";
	private static final String LINESVAT__POS_BRUTTO = "POS_BRUTTO";
	private static final String LINESVAT__POS_NETTO = "POS_NETTO";
	private static final String LINESVAT__POS_UST = "POS_UST";
	/**
	 * The order of these names is the index order of the cells array filled in _writeCells (0
	 * BON_ID to 5 POS_UST); reordering one without the other puts values under the wrong headers.
	 */
	private static final String[] HEADER = {
			LINESVAT__BON_ID,					//** ID des Bons, auf dem die Bon-Position ausgewiesen wird.
			LINESVAT__POS_ZEILE,				//** Eindeutige Nummer der Bon-Position innerhalb des Bons.
			LINESVAT__UST_SCHLUESSEL,			//** USt-Schlüssel der Bon-Position.
			LINESVAT__POS_BRUTTO,				//** Brutto-Wert der Bon-Position.
			LINESVAT__POS_NETTO,				//** Netto-Wert der Bon-Position.
			LINESVAT__POS_UST,					//** Im Brutto-Wert enthaltener Umsatzsteuerbetrag.
	};

	/**
	 * Forwards every argument unchanged; mFileName, used by generate(), is inherited from the base
	 * class.
	 */
	public DSFinVK_LinesVAT(ContentResolver contentResolver, String fileName, String deviceType, boolean rewriteHeader, String existedHeader, Date firstDate, Bundle settings) {
		super(contentResolver, fileName, deviceType, rewriteHeader, existedHeader, firstDate, settings);
	}
	
	@Override
	public void generate() {
		FileLoggerD(TAG, "generate() start");
		// With a null writer nothing is queried or written; the method only logs its end and
		// returns.
		CSVWriter csvWriter = getCSVWriter(mFileName, HEADER);
		if (csvWriter == null) {
			FileLoggerD(TAG, "generate() end");
			return;
		}

		try {
			// Read once before the loop; when false, no clearing lines are written for any order.
			boolean tse = hasTSE();

			// Three UNION ALL branches. Order lines attached to a receipt get 'O' plus the order
			// number and keep their order id in _BESTELL_ID. Invoice lines get 'I' plus the
			// invoice number, receipt lines get 'B' plus the receipt number, and both select
			// _BESTELL_ID 0. Each branch unions product rows with option rows. Gross is the list
			// price when _ba_rabatte is 0, the price negated on refund for no-discount items,
			// otherwise price*(100-ra_wert)/100. Net is gross/(rate+100)*100, both rounded to 2
			// places, and POS_UST is their difference.
			Cursor cursor = query(
					"SELECT BON_ID, POS_ZEILE, _UST_SCHLUESSEL, POS_BRUTTO, POS_NETTO, POS_BRUTTO - POS_NETTO as POS_UST, _BESTELL_ID, _BON_START FROM (\n" +
							"SELECT\n" +
							"'O' || bestellungen.pk_auto_increment as BON_ID,\n" +
							"bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n" +
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL,\n" +
							"ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END, 2) AS POS_BRUTTO,\n" +
							"ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100, 2) AS POS_NETTO,\n" +
							"_bp_bestellung AS _BESTELL_ID,\n" +
							"bestellungen.b_zeit as _BON_START\n" +
							"FROM bestellungen_produkte\n" +
							"JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n" +
							"JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id\n" +
							"OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n" +
							"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte\n" +
							"JOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id\n" +
							"UNION ALL\n" +
							"SELECT\n" +
							"'O' || bestellungen.pk_auto_increment as BON_ID,\n" +
							"bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n" +
							"CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL,\n" +
							"ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END, 2) AS POS_BRUTTO,\n" +
							"ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100, 2) AS POS_NETTO,\n" +
							"_bp_bestellung AS _BESTELL_ID,\n" +
							"bestellungen.b_zeit as _BON_START\n" +
							"FROM bestellungen_produkte\n" +
							"JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen\n" +
							"JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n" +
							"JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen\n" +
							"OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n" +
							"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte\n" +
							"JOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id)\n" +
							"UNION ALL\n" +
							"SELECT BON_ID, POS_ZEILE, _UST_SCHLUESSEL, POS_BRUTTO, POS_NETTO, POS_BRUTTO - POS_NETTO as POS_UST, _BESTELL_ID, _BON_START FROM (\n" +
							"SELECT\n" +
							"'I' || rechnungen.pk_auto_increment as BON_ID,\n" +
							"bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n" +
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL,\n" +
							"ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END, 2) AS POS_BRUTTO,\n" +
							"ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100, 2) AS POS_NETTO,\n" +
							"0 AS _BESTELL_ID,\n" +
							"r_zeit as _BON_START\n" +
							"FROM bestellungen_produkte\n" +
							"JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n" +
							"JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id\n" +
							"OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n" +
							"JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id\n" +
							"UNION ALL\n" +
							"SELECT\n" +
							"'I' || rechnungen.pk_auto_increment as BON_ID,\n" +
							"bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n" +
							"CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL,\n" +
							"ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END, 2) AS POS_BRUTTO,\n" +
							"ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rechnungen.r_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100, 2) AS POS_NETTO,\n" +
							"0 AS _BESTELL_ID,\n" +
							"r_zeit as _BON_START\n" +
							"FROM bestellungen_produkte\n" +
							"JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen\n" +
							"JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n" +
							"JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen\n" +
							"OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n" +
							"JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id)\n" +
							"UNION ALL\n" +
							"SELECT BON_ID, POS_ZEILE, _UST_SCHLUESSEL, POS_BRUTTO, POS_NETTO, POS_BRUTTO - POS_NETTO as POS_UST, _BESTELL_ID, _BON_START FROM (\n" +
							"SELECT\n" +
							"'B' || bons.pk_auto_increment as BON_ID,\n" +
							"bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n" +
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL,\n" +
							"ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END, 2) AS POS_BRUTTO,\n" +
							"ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100, 2) AS POS_NETTO,\n" +
							"0 AS _BESTELL_ID,\n" +
							"bons.b_zeit as _BON_START\n" +
							"FROM bestellungen_produkte\n" +
							"JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n" +
							"JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id\n" +
							"OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n" +
							"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte\n" +
							"JOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id\n" +
							"UNION ALL\n" +
							"SELECT\n" +
							"'B' || bons.pk_auto_increment as BON_ID,\n" +
							"bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n" +
							"CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL,\n" +
							"ROUND(CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END, 2) AS POS_BRUTTO,\n" +
							"ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN bons.b_refund=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100, 2) AS POS_NETTO,\n" +
							"0 AS _BESTELL_ID,\n" +
							"bons.b_zeit as _BON_START\n" +
							"FROM bestellungen_produkte\n" +
							"JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen\n" +
							"JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n" +
							"JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen\n" +
							"OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n" +
							"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte\n" +
							"JOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id)");
			// With an empty result no data rows are written; the cursor and writer are still
			// closed below.
			if (cursor.moveToFirst()) {
				// Allocated once and reused for every row; _writeCells overwrites all six slots on
				// each call, so no value carries over from one row to the next.
				Object[] cells = new Object[HEADER.length];
				// Set to 0 before each clearing cursor is read; it holds the last column-8 value
				// seen so that a change can be detected.
				long prevBestellId;
				// Order ids whose clearing lines are already written; the main query returns one
				// row per line, so without this set the clearing block would repeat for every line
				// of the same order.
				LongSparseArray<Boolean> processedOrders = new LongSparseArray<>();
				do {
					// Main-query rows always use sequence 0 and the '_0' position suffix.
					_writeCells(csvWriter, cells, 0, false, cursor);
					// print "Clearing" for paid orders
					long nBestellId = cursor.getLong(6);
					// Only 'O' rows can carry a positive _BESTELL_ID, because the 'I' and 'B'
					// branches select 0. Each order's clearing lines are therefore written
					// directly after the first of its rows in cursor order.
					if (tse && nBestellId > 0 && !processedOrders.containsKey(nBestellId)) {
						// Marked before the query runs, so later rows of the same order skip this
						// block.
						processedOrders.append(nBestellId, true);
						// Comes from a long, so the text inserted into both WHERE clauses is a
						// plain decimal number.
						String bestellId = String.valueOf(nBestellId);
						// Selects this order's items with bp_bezahlt=2, products and options
						// alike, with gross and net multiplied by -1. For no-discount items the
						// sign depends on ra_wert>100 instead of a refund flag. The query adds
						// _TIMESTAMP (bp_bezahlt_timestamp) as column 8 and sorts by it.
						Cursor clearingCursor = query(
								"SELECT BON_ID, POS_ZEILE, _UST_SCHLUESSEL, POS_BRUTTO, POS_NETTO, POS_BRUTTO - POS_NETTO as POS_UST, _BESTELL_ID, _BON_START, _TIMESTAMP FROM (\n" +
										"SELECT\n" +
										"'O' || bestellungen.pk_auto_increment as BON_ID,\n" +
										"bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n" +
										"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END as _UST_SCHLUESSEL,\n" +
										"ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rabatte.ra_wert>100 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END)*(-1), 2) AS POS_BRUTTO,\n" +
										"ROUND(((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkte.p_preis WHEN produkte.p_no_discount=1 THEN (CASE WHEN rabatte.ra_wert>100 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END + 100) * 100)*(-1), 2) AS POS_NETTO,\n" +
										"_bp_bestellung AS _BESTELL_ID,\n" +
										"bp_bezahlt_timestamp as _TIMESTAMP,\n" +
										"bestellungen.b_zeit as _BON_START\n" +
										"FROM bestellungen_produkte\n" +
										"JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n" +
										"JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id\n" +
										"OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n" +
										"WHERE bp_bezahlt=2 AND _bp_bestellung=" + bestellId + "\n" +
										"UNION ALL\n" +
										"SELECT\n" +
										"'O' || bestellungen.pk_auto_increment as BON_ID,\n" +
										"bestellungen_produkte.pk_auto_increment as POS_ZEILE,\n" +
										"CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END as _UST_SCHLUESSEL,\n" +
										"ROUND((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rabatte.ra_wert>100 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END)*(-1), 2) AS POS_BRUTTO,\n" +
										"ROUND(((CASE WHEN bestellungen_produkte._ba_rabatte=0 THEN produkt_optionen.po_preis WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN rabatte.ra_wert>100 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100-rabatte.ra_wert)/100 END) / (CASE WHEN bp_steuer_selection>0 THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END + 100) * 100)*(-1), 2) AS POS_NETTO,\n" +
										"_bp_bestellung AS _BESTELL_ID,\n" +
										"bp_bezahlt_timestamp as _TIMESTAMP,\n" +
										"bestellungen.b_zeit as _BON_START\n" +
										"FROM bestellungen_produkte\n" +
										"JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen\n" +
										"JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n" +
										"JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen\n" +
										"OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id\n" +
										"WHERE bp_bezahlt=2 AND _bp_bestellung=" + bestellId + ")\n" +
										"ORDER BY _TIMESTAMP"
						);
						// Sequence number handed to getBON_ID: the main rows use 0, and clearing
						// rows get 1, 2 and so on, counted per run of equal timestamps.
						int nBon = 0;
						if (clearingCursor.moveToFirst()) {
							prevBestellId = 0;
							do {
								// Column 8 is _TIMESTAMP, not an order id; since rows are sorted
								// by it, each new payment time starts a new sequence. Example:
								// timestamps 100, 100, 250 give nBon 1, 1, 2.
								long cBestellId = clearingCursor.getLong(8);
								if (cBestellId != prevBestellId) {
									nBon++;
									prevBestellId = cBestellId;
								}
								// The '_1' suffix keeps a clearing line's POS_ZEILE different from
								// the '_0' line of the same position.
								_writeCells(csvWriter, cells, nBon, true, clearingCursor);
							} while (clearingCursor.moveToNext());
						}
						// Closed after each order, so at most one clearing cursor is open next to
						// the main cursor on the normal path.
						clearingCursor.close();
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
			// On success the writer is closed here; the catch block closes it when anything above
			// throws.
			csvWriter.close();
		} catch (Exception e) {
			// Any failure, including one partway through the loop, is logged and not rethrown;
			// generate() still returns normally.
			FileLoggerE(TAG, e);
			try {
				// A failure while closing is ignored so that the end log below still runs.
				csvWriter.close();
			} catch (Exception ignored) {
			}
		}
		FileLoggerD(TAG, "generate() end");
	}
	
	/**
	 * Fills cells from a cursor whose first six columns follow HEADER order, then writes one CSV
	 * line. It serves both the main and the clearing cursor, because both select BON_ID to POS_UST
	 * at indexes 0 to 5.
	 */
	private void _writeCells(CSVWriter csvWriter, Object[] cells, int nBon, boolean isClearing, Cursor cursor) {
		// The tagged raw id ('O', 'I' or 'B' plus a number) is passed together with nBon to
		// getBON_ID.
		cells[0] = getBON_ID(cursor.getString(0), nBon); // LINESVAT__BON_ID
		if (isClearing) {
			// The suffix is appended before cut, so the limit of 50 applies to the combined text.
			cells[1] = cut(cursor.getString(1) + "_1", 50); // LINESVAT__POS_ZEILE
		} else {
			cells[1] = cut(cursor.getString(1) + "_0", 50); // LINESVAT__POS_ZEILE
		}
		// The rate arrives as a percentage (for example 19, matching the /(rate+100)*100 net
		// formula). convertVat maps it to an object whose mId is exported as the tax key.
		cells[2] = convertVat(cursor.getFloat(2)).mId; // LINESVAT__UST_SCHLUESSEL
		// Amounts arrive from the query already rounded to 2 places. For example, price 11.90 at
		// rate 19 with a 10 percent discount gives gross 11.90*90/100=10.71, net
		// 10.71/119*100=9.00 and tax 1.71, each then passed through round5.
		cells[3] = round5(cursor.getFloat(3)); // LINESVAT__POS_BRUTTO
		cells[4] = round5(cursor.getFloat(4)); //LINESVAT__POS_NETTO
		cells[5] = round5(cursor.getFloat(5)); //LINESVAT__POS_UST

		// The getBasicData() columns come first, followed by the six line columns, so each row is
		// longer than HEADER.
		csvWriter.writeNext(concat(getBasicData(), cells));
	}
}
