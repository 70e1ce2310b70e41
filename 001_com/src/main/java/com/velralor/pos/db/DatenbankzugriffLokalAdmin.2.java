package com.velralor.pos.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import app.log.AppLog;
import com.velralor.pos.common.Cryption;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;
import java.security.SecureRandom;

/**
 * Write access to the *_tmp configuration tables. Every write notifies observers of CONTENT_URI,
 * so any change here reaches every observer of that single URI, whichever table changed.
 */
public class DatenbankzugriffLokalAdmin {

	/**
	 * Shared by all tables in this class. Observers cannot tell which table changed from the URI
	 * alone.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DatenbankzugriffLokalAdmin.AUTHORITY_URI,
			"lokaldb");

	/**
	 * Static, so all instances of this class share one database helper.
	 */
	private static OrderUpDBLokalAdmin mDb;

	/**
	 * Used after every write to send the change notification.
	 */
	private Context ctx;

	/********************************************************************************************************************************/
	/******************************************************** Rabatte ***************************************************************/
	/********************************************************************************************************************************/
	public long InsertRabatte(String name, float rabatt) {
		// Stays -1 when an exception is caught. SQLiteDatabase.insert also returns -1 on failure
		// without throwing, and the notification is still sent then.
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("ra_name", name);
			args.put("ra_wert", rabatt);
			// The position comes from getNewOrder for the same table and column that the row is
			// inserted into.
			args.put("ra_order", getNewOrder("rabatte_tmp", "ra_order"));
			id = mDb.getWritableDatabase().insert("rabatte_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	public void DeleteRabatte(long id) {
		try {
			// Deleting an id that does not exist removes nothing but still sends a notification.
			mDb.getWritableDatabase().delete("rabatte_tmp", "rabatte_tmp._id = ?", new String[] { String.valueOf(id) });
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/********************************************************************************************************************************/
	/******************************************************** Stornogrund ***********************************************************/
	/********************************************************************************************************************************/
	public long InsertStornogrund(String name) {
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("sg_name", name);
			args.put("sg_order", getNewOrder("stornogrund_tmp", "sg_order"));
			id = mDb.getWritableDatabase().insert("stornogrund_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	public void DeleteStornogrund(long id) {
		try {
			mDb.getWritableDatabase().delete("stornogrund_tmp", "stornogrund_tmp._id = ?", new String[] { String.valueOf(id) });
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/********************************************************************************************************************************/
	/******************************************************* Zielgruppen ************************************************************/
	/********************************************************************************************************************************/
	public long InsertZielgruppen(String name) {
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("zg_name", name);
			args.put("zg_order", getNewOrder("ziel_gruppen_tmp", "zg_order"));
			args.put("zg_hide", 0);
			id = mDb.getWritableDatabase().insert("ziel_gruppen_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	public void DeleteZielgruppen(long id) {
		try {
			mDb.getWritableDatabase().delete("ziel_gruppen_tmp", "ziel_gruppen_tmp._id = ?", new String[] { String.valueOf(id) });
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/********************************************************************************************************************************/
	/************************************************************ Druckziele ********************************************************/
	/********************************************************************************************************************************/
	public long InsertZiel(String name, int size, long printerNr, int split) {
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("z_name", name);
			args.put("z_size", size);
			args.put("z_split", split);
			args.put("z_hide", 0);
			args.put("_z_ziel_gruppe", printerNr);
			args.put("z_order", getNewOrder("ziel_tmp", "z_order"));
			id = mDb.getWritableDatabase().insert("ziel_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	public void DeleteZiel(long id) {
		try {
			mDb.getWritableDatabase().delete("ziel_tmp", "ziel_tmp._id = ?", new String[] { String.valueOf(id) });
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/********************************************************************************************************************************/
	/***************************************************** Bezahlarten **************************************************************/
	/********************************************************************************************************************************/
	public long InsertBezahlart(String name) {
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("ba_name", name);
			// Unlike the other tables, one is added to the value from getNewOrder before storing
			// it.
			args.put("ba_order", getNewOrder("bezahlart_tmp", "ba_order") + 1);
			id = mDb.getWritableDatabase().insert("bezahlart_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/*************************************************** Erzeugerstandorte **********************************************************/
	/********************************************************************************************************************************/
	public long InsertErzeuger(final String name, int mode, final long printerId, Long geraete_id) {
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("e_name", name);
			args.put("e_mode", mode);
			args.put("_e_printer_id", printerId);
			// geraete_id may be null, in which case the column is written as NULL.
			args.put("_e_geraete_id", geraete_id);
			args.put("e_order", getNewOrder("erzeugerstandort_tmp", "e_order"));
			id = mDb.getWritableDatabase().insert("erzeugerstandort_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/********************************************************* Geraete **************************************************************/
	/********************************************************************************************************************************/
	public long InsertGeraete(final String name, int mode, int timeout, boolean lagerort) {
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("g_name", name);
			args.put("g_mode", mode);
			args.put("g_timeout", timeout);
			// The boolean is stored by SQLite as 1 or 0.
			args.put("g_lagerort", lagerort);
			id = mDb.getWritableDatabase().insert("geraete_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/***************************************************** printers *****************************************************************/
	/********************************************************************************************************************************/
	public long InsertPrinter(final String name, final String addr) {
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("pr_name", name);
			args.put("pr_addr", addr);
			args.put("pr_order", getNewOrder("printer_tmp", "pr_order"));
			id = mDb.getWritableDatabase().insert("printer_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/**************************************************** produktgruppen ************************************************************/
	/********************************************************************************************************************************/

	public long InsertProduktgruppe(final String name, float steuer) {
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("pg_name", name);
			args.put("pg_steuer", steuer);
			args.put("pg_order", getNewOrder("produktgruppen_tmp", "pg_order"));
			id = mDb.getWritableDatabase().insert("produktgruppen_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/********************************************************* gang *****************************************************************/
	/********************************************************************************************************************************/
	public long InsertGang(final String name) {
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("g_name", name);
			args.put("g_order", getNewOrder("gang_tmp", "g_order"));
			id = mDb.getWritableDatabase().insert("gang_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/******************************************************** kunden ****************************************************************/
	/********************************************************************************************************************************/
	public long InsertKunden(String name) {
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("k_name", name);
			// No order column is set for customers, unlike most other tables here.
			id = mDb.getWritableDatabase().insert("kunden_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/******************************************************* happy hours ************************************************************/
	/********************************************************************************************************************************/
	public long InsertHappyHour(String name) {
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("hh_name", name);
			args.put("hh_from", "");
			args.put("hh_to", "");
			args.put("hh_day_mon", 1);
			args.put("hh_day_tue", 1);
			args.put("hh_day_wed", 1);
			args.put("hh_day_thu", 1);
			args.put("hh_day_fri", 1);
			args.put("hh_day_sat", 1);
			args.put("hh_day_sun", 1);
			args.put("hh_from_sec", "");
			args.put("hh_to_sec", "");
			id = mDb.getWritableDatabase().insert("happyhour_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/******************************************************** produkte **************************************************************/
	/********************************************************************************************************************************/
	public long InsertProdukt(
			String name,
			String kurzname,
			Float price,
			long pg_id,
			long ez_id,
			boolean mwst,
			float steuer,
			boolean favoriten,
			boolean erzeugerstandort_zg_based,
			boolean kein_umsatz,
			Float price_low,
			Float price_high,
			Float price_scale_fac,
			Float steuer_secondary,
			Float preis_tara) {

		long id = -1;
		try {

			ContentValues args = new ContentValues();
			args.put("p_name", name);
			args.put("p_kurzname", kurzname);
			args.put("p_preis", price);
			args.put("_p_produktgruppe_id", pg_id);
			args.put("_p_erzeugerstandort_id", ez_id);
			args.put("p_erzeugerstandort_zg_based", erzeugerstandort_zg_based);
			args.put("p_kein_umsatz", kein_umsatz);
			args.put("p_preis_low", price_low);
			args.put("p_preis_high", price_high);
			args.put("p_preis_scale_fac", price_scale_fac);
			args.put("p_tara", preis_tara);
			// The mwst flag is written to p_verfuegbarkeit, not to a tax column.
			args.put("p_verfuegbarkeit", mwst);
			args.put("p_steuer", steuer);
			args.put("p_steuer_sec", steuer_secondary);
			args.put("p_favorit", favoriten);
			// Every new product starts with p_aktiv at 3.
			args.put("p_aktiv", 3);
			args.put("p_order", getNewOrder("produkte_tmp", "p_order"));
			id = mDb.getWritableDatabase().insert("produkte_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/************************************************** produktoptionen *************************************************************/
	/********************************************************************************************************************************/
	public long InsertProduktOption(
			String name,
			Float price,
			long ez_id,
			boolean mwst,
			float steuer,
			Long parent_id,
			boolean erzeugerstandort_zg_based,
			boolean lagerstand,
			boolean kein_umsatz,
			boolean local_tax,
			Float steuer_secondary) {
		long id = -1;
		try {
			ContentValues args = new ContentValues();
			args.put("po_name", name);
			args.put("po_preis", price);
			args.put("po_steuer", steuer);
			args.put("po_steuer_sec", steuer_secondary);
			args.put("_po_erzeugerstandort_id", ez_id);
			args.put("po_erzeugerstandort_zg_based", erzeugerstandort_zg_based);
			args.put("po_lagerstand", lagerstand);
			args.put("po_verfuegbarkeit", mwst);
			args.put("po_kein_umsatz", kein_umsatz);
			args.put("po_local_tax", local_tax);
			// When parent_id is null the column is left out of the insert, so the table's own
			// default applies instead of an explicit value.
			if (parent_id != null)
				args.put("_po_hauptprodukt_id", parent_id);
			args.put("po_order", getNewOrder("produkt_optionen_tmp", "po_order"));
			id = mDb.getWritableDatabase().insert("produkt_optionen_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/********************************************************************************************************************************/
	/******************************************************* konfiguration **********************************************************/
	/********************************************************************************************************************************/
	public void KonfigLoeschen() {
		mDb.resetDB(mDb.getWritableDatabase());
		// Sent only after the reset returned, so observers never see this notification for a
		// failed reset.
		ctx.getContentResolver().notifyChange(CONTENT_URI, null);
	}

	/********************************************************************************************************************************/
	/********************************************************* benutzer *************************************************************/
	/********************************************************************************************************************************/
	public long InsertBenutzer(String name) {
		long id = -1;
		try {
			SecureRandom random = new SecureRandom();
			int pwd;
			boolean exists;
			// Zufallspasswort erzeugen, bis kein aktiver Benutzer dasselbe hat
			do {
				// nextInt(9999) yields 0 to 9998 before encryption. The loop ends only once no
				// user with u_aktiv >= 2 holds the same encrypted value.
				pwd = Cryption.encryptGlobal(random.nextInt(9999));
				SQLiteDatabase db = mDb.getReadableDatabase();
				Cursor cur = db.rawQuery("SELECT _id, u_name FROM user_tmp WHERE u_pwd=? AND u_aktiv>=2",
						new String[] { String.valueOf(pwd) });
				exists = cur.moveToFirst();
				// The cursor is closed on every pass, so repeated draws do not leave cursors open.
				cur.close();
			} while (exists);

			ContentValues args = new ContentValues();
			args.put("u_name", name);
			// The value is stored already encrypted, with no check of the database version, unlike
			// UpdateBenutzer.
			args.put("u_pwd", pwd);
			args.putNull("u_addimat_pwd");
			args.put("u_per_tischwechsel", 1);
			args.put("u_per_stornieren", 1);
			args.put("u_per_bezahlen", 1);
			args.put("u_per_bestellen", 1);
			args.put("u_per_export", 0);
			args.put("u_per_zwischenstand", 1);
			args.put("u_per_teilnehmerverwaltung", 0);
			args.put("u_per_allebestellungen", 1);
			args.put("u_per_rabatte", 1);
			args.put("u_per_konfigaendern", 0);
			args.put("u_per_kassaschluss", 1);
			args.put("u_per_debitor_add", 1);
			args.put("u_per_ext_tischwechsel", 0);
			args.put("u_per_freier_preis", 1);
			args.put("u_per_gutschrift", 0);
			args.put("u_per_kassaschluss_saldo", 0);
			args.put("u_per_lade", 1);
			args.put("u_per_kassenbuch", 0);
			args.put("u_per_parken", 0);
			args.put("u_per_perm1", 0);
			args.put("u_per_perm2", 0);
			args.put("u_per_perm3", 0);
			args.put("u_per_perm4", 0);
			id = mDb.getWritableDatabase().insert("user_tmp", null, args);
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return id;
	}

	/**
	 * Updates one user row inside a transaction. A constraint violation from the update rolls the
	 * transaction back and returns false. Any other exception is only logged and still returns
	 * true. The adapter and updateAdapter parameters are not read here.
	 */
	public boolean UpdateBenutzer(long id, String name, int pwd, boolean tischwechsel, boolean stornieren,
			boolean bezahlen, boolean bestellen, boolean exportieren, boolean zwischenstand,
			boolean teilnehmerverwaltung, boolean allebestellungen, boolean rabatte, boolean konfigaendern,
			boolean kassaschluss, boolean debitor_add, boolean ext_tischwechsel, boolean freier_preis,
			boolean gutschrift, boolean kassaschluss_saldo, boolean lade, boolean kassenbuch, boolean parken,
			boolean perm1, boolean perm2, boolean perm3, boolean perm4, MyKonfigurationsListAdapter adapter, boolean updateAdapter) {
		try {

			// The transaction is opened on the writable handle. The finally block closes it, and
			// endTransaction only commits if setTransactionSuccessful was reached before.
			mDb.getWritableDatabase().beginTransaction();

			ContentValues args = new ContentValues();
			args.put("u_name", name);
			// ab Datenbankversion 205 wird das Passwort verschlüsselt gespeichert
			if (mDb.getReadableDatabase().getVersion() >= 205)
				args.put("u_pwd", Cryption.encryptGlobal(pwd));
			else
				args.put("u_pwd", pwd);

			args.put("u_per_tischwechsel", tischwechsel);
			args.put("u_per_stornieren", stornieren);
			args.put("u_per_bezahlen", bezahlen);
			args.put("u_per_bestellen", bestellen);
			args.put("u_per_export", exportieren);
			args.put("u_per_zwischenstand", zwischenstand);
			args.put("u_per_teilnehmerverwaltung", teilnehmerverwaltung);
			args.put("u_per_allebestellungen", allebestellungen);
			args.put("u_per_rabatte", rabatte);
			args.put("u_per_konfigaendern", konfigaendern);
			args.put("u_per_kassaschluss", kassaschluss);
			args.put("u_per_debitor_add", debitor_add);
			args.put("u_per_ext_tischwechsel", ext_tischwechsel);
			args.put("u_per_freier_preis", freier_preis);
			args.put("u_per_gutschrift", gutschrift);
			args.put("u_per_kassaschluss_saldo", kassaschluss_saldo);
			args.put("u_per_lade", lade);
			args.put("u_per_kassenbuch", kassenbuch);
			args.put("u_per_parken", parken);
			args.put("u_per_perm1", perm1);
			args.put("u_per_perm2", perm2);
			args.put("u_per_perm3", perm3);
			args.put("u_per_perm4", perm4);

			// Matching no row is not an error: update then changes nothing and the method still
			// reports true.
			mDb.getWritableDatabase().update("user_tmp", args, "_id=?", new String[] { String.valueOf(id) });
			mDb.getWritableDatabase().setTransactionSuccessful();

			// Observers are notified while the transaction is still open. The commit happens in
			// the finally block below.
			ctx.getContentResolver().notifyChange(CONTENT_URI, null);

		} catch (SQLiteConstraintException e) {
			try {
				// Ending here without setTransactionSuccessful discards the update. The finally
				// block then sees no open transaction and skips its own endTransaction.
				mDb.getWritableDatabase().endTransaction();
			} catch (Exception e1) {
				// Transaktion war bereits beendet
			}
			return false;
		} catch (Exception e) {
			AppLog.logException("DatenbankzugriffLokalAd", e);
		} finally {
			// This only commits if setTransactionSuccessful was reached. If an exception came
			// first, the update is rolled back.
			if (mDb.getWritableDatabase().inTransaction()) {
				try {
					mDb.getWritableDatabase().endTransaction();
				} catch (Exception e1) {
				}
			}
		}
		return true;
	}
}
