package com.velralor.pos.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import logging.AppLog;
import com.velralor.pos.common.CBenutzerInfo;
import com.velralor.pos.common.CBezahlartInfo;
import com.velralor.pos.common.CErzeugerInfo;
import com.velralor.pos.common.CGangInfo;
import com.velralor.pos.common.CGeraeteInfo;
import com.velralor.pos.common.CHappyHourInfo;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.CKundenInfo;
import com.velralor.pos.common.CMasterProduktOptionen;
import com.velralor.pos.common.Cryption;

/**
 * Data access for the *_tmp tables through the shared static mDb. Exceptions are logged and not
 * thrown, so callers get null, false or 0 instead.
 */
public class DatenbankzugriffLokalAdmin {

	private static OrderUpDBLokalAdmin mDb;
	private Context ctx;
	// Die URI um auf den ContentProvider zuzugreifen
	public static final Uri CONTENT_URI = Uri
			.withAppendedPath(DatenbankzugriffLokalAdmin.AUTHORITY_URI, "lokaldb");

	public static final Uri CONTENT_URI_PRODUK_OPTIONEN_GRUPPE = Uri
			.withAppendedPath(DatenbankzugriffLokalAdmin.AUTHORITY_URI, "produkt_optionen_gruppe");
	public static final Uri CONTENT_URI_PRODUKT_OPTIONEN = Uri
			.withAppendedPath(DatenbankzugriffLokalAdmin.AUTHORITY_URI, "produkt_optionen");

	public synchronized boolean copyProduktOptionen(long id,
			long masterProduktOptionenId) {
		boolean returncode = false;
		try {
			// kopiert die Gruppen samt ihren Zuordnungen zu den
			// produkt_optionen_tmp auf den neuen Master
			Cursor cursor = mDb.getReadableDatabase().rawQuery(
					"SELECT _id," + " pog_name,"
					+ " pog_auswahltyp," + " pog_optional,"
					+ " pog_order_all"
					+ " FROM produkt_optionen_gruppe_tmp"
					+ " WHERE _pog_master_produkt_optionen_id=?"
					+ " ORDER BY pog_order ASC", new String[] { id + "" });
			// A transaction is only opened when the source master has groups. With none, the
			// finally block finds no transaction and sends no change notification.
			if (cursor.moveToFirst()) {
				// begin transaction
				mDb.getWritableDatabase().beginTransaction();

				do {
					ContentValues values_produkt_optionen_gruppe = new ContentValues();
					long obj_id = cursor.getLong(0);

					values_produkt_optionen_gruppe.put(
							"_pog_master_produkt_optionen_id",
							masterProduktOptionenId);
					values_produkt_optionen_gruppe.put("pog_name",
							cursor.getString(1));
					values_produkt_optionen_gruppe.put("pog_auswahltyp",
							cursor.getInt(2));
					values_produkt_optionen_gruppe.put("pog_optional",
							cursor.getInt(3));
					values_produkt_optionen_gruppe.put("pog_order_all",
							cursor.getInt(4));

					// The new group is written to the same table it is read from, under the target
					// master. pog_order is not copied, only pog_order_all.
					long last_id = mDb.getWritableDatabase().insert(
							"produkt_optionen_gruppe_tmp",
							null, values_produkt_optionen_gruppe);

					if (last_id > 0) {
						// obj_id is the source group's id. The copy links to the existing
						// produkt_optionen_tmp rows (po_id) and does not duplicate the options
						// themselves.
						Cursor rel_cursor = mDb
								.getReadableDatabase()
								.rawQuery(
										"SELECT produkt_optionen_produkt_optionen_gruppe_tmp._id AS _id,"
												+ " produkt_optionen_tmp._id AS po_id,"
												+ " po_preis,"
												+ " popog_order"
												+ " FROM produkt_optionen_produkt_optionen_gruppe_tmp"
												+ " LEFT OUTER JOIN produkt_optionen_tmp ON produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id=produkt_optionen_tmp._id"
												+ " WHERE produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_gruppe_id=?"
												+ " ORDER BY popog_order ASC",
										new String[] { obj_id + "" });
						if (rel_cursor.moveToFirst()) {
							do {
								ContentValues values_produkt_optionen_produkt_optionen_gruppe = new ContentValues();
								values_produkt_optionen_produkt_optionen_gruppe
										.put("_popog_produkt_optionen_id",
												rel_cursor.getLong(1));
								values_produkt_optionen_produkt_optionen_gruppe
										.put("_popog_produkt_optionen_gruppe_id",
												last_id);
								// The order value is requested anew for each inserted row instead
								// of being copied. Source rows are read in popog_order, so the
								// requests follow that sequence.
								values_produkt_optionen_produkt_optionen_gruppe
										.put("popog_order", getNewOrder(
												"produkt_optionen_produkt_optionen_gruppe_tmp",
												"popog_order"));
								long rel_last_id = mDb
										.getWritableDatabase()
										.insert("produkt_optionen_produkt_optionen_gruppe_tmp",
												null,
												values_produkt_optionen_produkt_optionen_gruppe);
								if (rel_last_id > 0)
									returncode = true;
							} while (rel_cursor.moveToNext());

						}
						rel_cursor.close();
					}

				} while (cursor.moveToNext());
			} // cursor fetch end
			cursor.close();
			if (returncode) {
				// endTransaction commits only when this flag is set, so a run that copies groups
				// but no option assignments rolls back the new groups too and returns false.
				mDb.getWritableDatabase().setTransactionSuccessful();
			}
		} // try close
		catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		} finally {
			// Notifications are sent whenever a transaction was open, whether it was committed or
			// rolled back.
			if (mDb.getWritableDatabase().inTransaction()) {
				mDb.getWritableDatabase().endTransaction();
				ctx.getContentResolver().notifyChange(
						CONTENT_URI_PRODUK_OPTIONEN_GRUPPE, null);
				ctx.getContentResolver().notifyChange(
						CONTENT_URI_PRODUKT_OPTIONEN, null);
			}

		}// finally end
		System.gc();
		return returncode;
	}

	public Cursor getAllProduktOptionenGruppen(CharSequence WHERE) {
		Cursor cursor;
		cursor = null;

		try {
			// Returns null if the query fails. Otherwise the caller owns the cursor and must close
			// it.
			cursor = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen.SQL_SELECT_ALL_PRODUKT_OPTIONEN_GRUPPE_TMP(WHERE),
					null);

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}
		return cursor;

	}

	public void delProduktGruppe(long id) {

		try {
			// The group and its option assignments are deleted in one transaction. The options in
			// produkt_optionen_tmp are not touched.
			mDb.getWritableDatabase().beginTransaction();
			mDb.getWritableDatabase()
					.delete("produkt_optionen_gruppe_tmp",
							"produkt_optionen_gruppe_tmp" + "._id" + " = ?",
							new String[] { id + "" });

			mDb.getWritableDatabase()
					.delete("produkt_optionen_produkt_optionen_gruppe_tmp",
							"produkt_optionen_produkt_optionen_gruppe_tmp"
									+ "."
									+ "_popog_produkt_optionen_gruppe_id"
									+ " = ?", new String[] { id + "" });

			ctx.getContentResolver().notifyChange(
					CONTENT_URI_PRODUK_OPTIONEN_GRUPPE, null);
			mDb.getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e) {

			AppLog.error("DatenbankzugriffLokalAd", e);
		} finally {
			mDb.getWritableDatabase().endTransaction();
		}
	}

	public void delProduktHappHour(long id) {
		Cursor cursor;
		cursor = null;

		try {
			// Looks up the happy-hour product that row id points to via _p_happyhour_produkt_id.
			// It only matches if that product has _p_happyhour_id > 0 and a non-null p_preis.
			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT * FROM produkte_tmp, (SELECT produkte_tmp._p_happyhour_produkt_id AS p_id, produkte_tmp._p_happyhour_id AS hh_id, produkte_tmp.p_order AS hh_order FROM produkte_tmp WHERE produkte_tmp._id=?) AS query WHERE produkte_tmp._id=query.p_id AND produkte_tmp._p_happyhour_id>0 AND produkte_tmp.p_preis IS NOT NULL",
							new String[] { id + "" });

			mDb.getWritableDatabase().beginTransaction();

			if (cursor.moveToFirst()) {

				// SELECT * puts the produkte_tmp columns first, so column 0 is the first column of
				// the linked product row.
				long p_id = cursor.getLong(0);
				mDb.getWritableDatabase().delete("produkte_tmp",
						"_id=?",
						new String[] { p_id + "" });

				// The success flag is set only on this path. If p_id is 0, the delete above is
				// rolled back by endTransaction in the finally block.
				if (p_id > 0) {
					ContentValues noHappyHour = new ContentValues();
					noHappyHour.put("_p_happyhour_id", 0);
					noHappyHour.put("_p_happyhour_produkt_id", 0);
					// Clears both links on the base product, so it no longer points to the deleted
					// happy-hour row.
					mDb.getWritableDatabase().update("produkte_tmp",
							noHappyHour, // values
							"_id=?", // selection, columns[]=value
							new String[] { id + "" }); // whereArgs
					mDb.getWritableDatabase().setTransactionSuccessful();

					ctx.getContentResolver().notifyChange(CONTENT_URI, null);

				}

			}
			cursor.close();

		}

		catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		} finally {
			if (mDb.getWritableDatabase().inTransaction()) {
				try {
					mDb.getWritableDatabase().endTransaction();
				} catch (Exception e) {

				}

			}
		}

	}

	public int exportDB() {

		// Exports using the readable database handle. The int result comes straight from
		// mDb.exportDB.
		return mDb.exportDB(mDb.getReadableDatabase());

	}

	public synchronized CBenutzerInfo getBenutzer(long id) {

		CBenutzerInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " * FROM user_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.moveToFirst()) {
				// Columns 1 to 19 are read by position from SELECT *, so they depend on the column
				// order of user_tmp. The later permissions are looked up by name.
				String userName = cursor.getString(1);
				// The password is stored as an int and decrypted with the global key before being
				// handed to CBenutzerInfo.
				int userPW = cursor.getInt(2);
				int per_parken = cursor.getColumnIndex("u_per_parken");
				int per_lade = cursor.getColumnIndex("u_per_lade");
				int per_kassenbuch = cursor.getColumnIndex("u_per_kassenbuch");
				int per_perm1 = cursor.getColumnIndex("u_per_perm1");
				int per_perm2 = cursor.getColumnIndex("u_per_perm2");
				int per_perm3 = cursor.getColumnIndex("u_per_perm3");
				int per_perm4 = cursor.getColumnIndex("u_per_perm4");
				int per_addimat_pwd = cursor.getColumnIndex("u_addimat_pwd");

				// u_addimat_pwd may be NULL. In that case null is passed on, not an empty string.
				String userAddiMatPW = cursor.isNull(per_addimat_pwd) ? null 
						: cursor.getString(per_addimat_pwd);

				// Spalte 14 wird nicht ausgewertet
				obj = new CBenutzerInfo(
						userName,
						Cryption.decryptGlobal(userPW),
						cursor.getInt(3) > 0,
						cursor.getInt(4) > 0,
						cursor.getInt(5) > 0,
						cursor.getInt(6) > 0,
						cursor.getInt(7) > 0,
						cursor.getInt(8) > 0,
						cursor.getInt(9) > 0,
						cursor.getInt(10) > 0,
						cursor.getInt(11) > 0,
						cursor.getInt(12) > 0,
						cursor.getInt(13) > 0,
						cursor.getInt(15) > 0,
						cursor.getInt(16) > 0,
						cursor.getInt(17) > 0,
						cursor.getInt(18) > 0,
						cursor.getInt(19) > 0,
						cursor.getInt(per_lade) > 0,
						cursor.getInt(per_kassenbuch) > 0,
						cursor.getInt(per_parken) > 0,
						cursor.getInt(per_perm1) > 0,
						cursor.getInt(per_perm2) > 0,
						cursor.getInt(per_perm3) > 0,
						cursor.getInt(per_perm4) > 0,
						userAddiMatPW);

			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);
		}

		return obj;

	}

	public synchronized CBezahlartInfo getBezahlart(long id) {

		CBezahlartInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " ba_name,"
									+ " ba_fp_paymentTypeIndex"
									+ " FROM bezahlart_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.moveToFirst()) {

				String name = cursor.getString(0);
				// ba_fp_paymentTypeIndex is read as a long and passed unchanged together with the
				// name.
				long pidx = cursor.getLong(1);

				obj = new CBezahlartInfo(name, pidx);

			}
			cursor.close();

		} catch (Exception e) {

			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

	public CMasterProduktOptionen getCreateMasterProduktOptionen(
			long itemId) {

		Cursor cursor;
		CMasterProduktOptionen obj = null;

		cursor = null;

		try {

			// An existing master is only reused for products with p_aktiv=3. Any other product
			// gets a new master here even if one is already referenced.
			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT produkte_tmp._p_master_produkt_optionen_id,"
									+ " master_produkt_optionen_tmp.mpo_optional"
									+ " FROM produkte_tmp,"
									+ " master_produkt_optionen_tmp "
									+ " WHERE produkte_tmp._p_master_produkt_optionen_id=master_produkt_optionen_tmp._id"
									+ " AND produkte_tmp.p_aktiv=3"
									+ " AND produkte_tmp._id=?",
									new String[] { itemId + "" });

			obj = new CMasterProduktOptionen();

			if (cursor.moveToFirst()) {

				obj.mpoId = cursor.getLong(0);
				if (cursor.getInt(1) == 0)
					obj.mpoOptional = false;
				else
					obj.mpoOptional = true;

			} else {
				// neue master erzeugen

				ContentValues nm_produkt_optionen = new ContentValues();

				// A new master starts as optional, and SQLite stores true as 1. This matches the
				// reading branch, where any non-zero value means optional.
				obj.mpoOptional = true;
				nm_produkt_optionen.put("mpo_optional", true);

				// These inserts and updates run without a transaction, so an exception part way
				// through can leave the master created but not referenced. The caller then gets
				// null.
				long last_id = mDb.getWritableDatabase().insert(
						"master_produkt_optionen_tmp",
						null, nm_produkt_optionen);

				obj.mpoId = last_id;

				ContentValues ReferenzeProdukt = new ContentValues();

				ReferenzeProdukt.put("_p_master_produkt_optionen_id",
						last_id);

				mDb.getWritableDatabase().update(
						"produkte_tmp", // tables
						ReferenzeProdukt // values
						, "_id=?", // selection, columns[]=value
						new String[] { itemId + "" });// whereArgs

				// Same happy-hour lookup as in delProduktHappHour. The linked happy-hour product
				// is pointed at the new master, so both share one option set.
				Cursor cursorHappyHour = mDb
						.getReadableDatabase()
						.rawQuery(
										"SELECT * FROM produkte_tmp, (SELECT produkte_tmp._p_happyhour_produkt_id AS p_id, produkte_tmp._p_happyhour_id AS hh_id, produkte_tmp.p_order AS hh_order FROM produkte_tmp WHERE produkte_tmp._id=?) AS query WHERE produkte_tmp._id=query.p_id AND produkte_tmp._p_happyhour_id>0 AND produkte_tmp.p_preis IS NOT NULL",
										new String[] { itemId + "" });

				if (cursorHappyHour.moveToFirst()) { // Happy-Hour-Produkt auf denselben Master setzen
					long fk_produkt_id = cursorHappyHour.getLong(0);
					ContentValues HappyHourProdukt = new ContentValues();

					HappyHourProdukt.put("_p_master_produkt_optionen_id",
							last_id);

					mDb.getWritableDatabase().update(
							"produkte_tmp", // tables
							HappyHourProdukt // values
							, "_id=?", // selection, columns[]=value
							new String[] { fk_produkt_id + "" });

				}
				cursorHappyHour.close();

				ctx.getContentResolver().notifyChange(
						CONTENT_URI_PRODUK_OPTIONEN_GRUPPE, null);

			}
		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);
			obj = null;

		}

		return obj;

	}

	public synchronized CErzeugerInfo getErzeuger(long id) {

		CErzeugerInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " e_name,"
									+ " e_mode,"
									+ " _e_printer_id,"
									+ " _e_geraete_id,"
									+ " e_gang_mode"
									+ " FROM erzeugerstandort_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.moveToFirst()) {

				// Returns null if there is no row with this id.
				obj = new CErzeugerInfo(cursor.getString(0), cursor
						.getInt(1), cursor.getLong(2), cursor.getLong(3),
						cursor.getInt(4));

			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

	public synchronized boolean getErzeugerStatus(long id) {

		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " e_name,"
									+ " e_mode,"
									+ " _e_printer_id,"
									+ " _e_geraete_id,"
									+ " e_gang_mode"
									+ " FROM erzeugerstandort_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			// Returns true if a row with this id exists. Query errors are logged and also give
			// false, the same as a missing row.
			if (cursor.getCount() != 0) {
				cursor.close();
				return true;
			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return false;

	}

	public synchronized CGangInfo getGang(long id) {

		CGangInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase().rawQuery(
					"SELECT g_name" + " FROM gang_tmp WHERE _id=?",
					new String[] { id + "" });

			if (cursor.moveToFirst()) {

				obj = new CGangInfo(cursor.getString(0));

			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

	public synchronized CGeraeteInfo getGeraete(long id) {

		CGeraeteInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " g_name,"
									+ " g_mode,"
									+ " g_timeout,"
									+ " g_unique_id,"
									+ " g_lagerort,"
									+ " g_type,"
									+ " _g_retail_ziel_id"
									+ " FROM geraete_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.moveToFirst()) {

				// The first argument is always 0L and the last always null here. g_lagerort is
				// turned into a boolean, so any value above 0 is true.
				obj = new CGeraeteInfo(0L, cursor.getString(0),
						cursor.getInt(1), cursor.getInt(2),
						cursor.getString(3),
						cursor.getInt(4) > 0 ? true : false,
						cursor.getInt(5), cursor.getLong(6), null);

			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

	public synchronized boolean getGeraeteStatus(long id) {

		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " g_name,"
									+ " g_mode,"
									+ " g_timeout,"
									+ " g_unique_id,"
									+ " g_lagerort,"
									+ " g_type,"
									+ " _g_retail_ziel_id"
									+ " FROM geraete_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			// Returns true if a row with this id exists. Query errors are logged and also give
			// false, the same as a missing row.
			if (cursor.getCount() != 0) {
				cursor.close();
				return true;

			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return false;

	}

	public synchronized CHappyHourInfo getHappyHour(long id) {

		CHappyHourInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT *" + " FROM happyhour_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.moveToFirst()) {

				// Positional read from SELECT *. Columns 12 and 13 are passed before the flags in
				// columns 4 to 10, and column 11 is not used. Any value above 0 counts as true.
				obj = new CHappyHourInfo(cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(12), cursor.getString(13), cursor
						.getInt(4) > 0 ? true : false, cursor
						.getInt(5) > 0 ? true : false, cursor
						.getInt(6) > 0 ? true : false, cursor
						.getInt(7) > 0 ? true : false, cursor
						.getInt(8) > 0 ? true : false, cursor
						.getInt(9) > 0 ? true : false, cursor
						.getInt(10) > 0 ? true : false);
			}
			cursor.close();

		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

	/**
	 * liest konfigInfo aus der lokaldb; bei mehreren Einträgen gilt der
	 * zuletzt angelegte.
	 * 
	 * @param KONFIG_STAT_TYP
	 * @return CKonfigInfo oder null
	 */
	public CKonfigInfo getKonfigValue(String KONFIG_STAT_TYP) {

		CKonfigInfo obj = null;
		Cursor cursor;

		try {

			cursor = mDb
					.getReadableDatabase()
					.rawQuery(
							"SELECT"
									+ " konfiguration_tmp.k_konfigurations_wert,"
									+ " konfiguration_tmp.k_konfigurations_wert_opt"
									+ " FROM konfiguration_tmp"
									+ " WHERE konfiguration_tmp.k_konfigurations_typ=?"
									+ "ORDER BY _id DESC",
									new String[] { KONFIG_STAT_TYP });

			if (cursor.moveToFirst()) {

				obj = new CKonfigInfo(cursor.getString(0),
						cursor.getString(1));
			}
			cursor.close();
		} catch (Exception e) {
			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

	public synchronized CKundenInfo getKunden(long id) {

		CKundenInfo obj = null;
		Cursor cursor;
		cursor = null;

		try {

			cursor = mDb.getReadableDatabase()
					.rawQuery(
							"SELECT _id,"
									+ " k_name,"
									+ " k_adresse,"
									+ " k_tel,"
									+ " k_mail,"
									+ " k_info,"
									+ " k_kartennummer,"
									+ " k_steuer_nr,"
									+ " k_tel_2,"
									+ " k_tel_3,"
									+ " k_zip,"
									+ " k_city,"
									+ " k_room,"
									+ " _k_discount_id"
									+ " FROM kunden_tmp"
									+ " WHERE _id=?",
									new String[] { id + "" });

			if (cursor.moveToFirst()) {

				// Column 0 (_id) is selected but not passed on. The constructor gets columns 1 to
				// 13.
				obj = new CKundenInfo(cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getString(6), cursor.getString(7),
						cursor.getString(8), cursor.getString(9),
						cursor.getString(10), cursor.getString(11),
						cursor.getString(12), cursor.getLong(13));

			}
			cursor.close();

		} catch (Exception e) {

			AppLog.error("DatenbankzugriffLokalAd", e);

		}

		return obj;

	}

}
