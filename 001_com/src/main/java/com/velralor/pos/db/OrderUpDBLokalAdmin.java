/*
 * Keeps a separate SQLite database of staging copies of master-data tables, fills it from CSV
 * files and writes it back out to CSV files. Callers get the one shared helper through
 * getInstance, which can also drop and rebuild every staging table through resetDB; createTable
 * adds the same extra bookkeeping columns to each table it creates. loadExtDB opens one CSV file
 * per table and, inside a single transaction, rebuilds and refills each table whose file exists,
 * using one reader method per table. The readers share Hashtables that map each CSV row id to the
 * new row id, so tables read later can point their foreign keys at the right rows. exportDB sends
 * fourteen of the tables through exportTable, writing a header and then the rows in table column
 * order; the import readers read fields by that same position.
 */
package com.velralor.pos.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.log.AppLog;

import com.velralor.exportlib.CSVReader;
import com.velralor.exportlib.CSVWriter;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.Installation;
import com.velralor.pos.common.VariantHelper;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * The open callbacks in this helper only choose the journal mode and create no tables, so a
 * freshly opened database holds no staging tables until resetDB or loadExtDB builds them.
 */
public class OrderUpDBLokalAdmin extends SQLiteOpenHelper {

	private static final String TAG = "OrderUpDBLokalAdmin";

	/**
	 * Taken from the shared database helper, so this staging database uses the same
	 * write-ahead-logging choice; onConfigure, onOpen and onCreate all branch on it.
	 */
	private static final boolean WRITE_AHEAD = SharedDataBaseOpenHelper.WRITE_AHEAD;

	/**
	 * Created once by the synchronized getInstance and then returned to every caller for the life
	 * of the process.
	 */
	private static OrderUpDBLokalAdmin mInstance = null;
	/**
	 * The application context passed in by getInstance; exportDB uses it for the export path and
	 * the config file, while loadExtDB takes its context as a parameter.
	 */
	private Context ctx = null;

	private OrderUpDBLokalAdmin(Context ctx) {
		// The database lives at the path given by orderup.DATENBANK_NAME_AND_PATH_TMP, with the
		// default cursor factory and the fixed version 254. Because onUpgrade only repeats
		// onCreate, raising this number changes no table.
		super(ctx,
		      orderup.DATENBANK_NAME_AND_PATH_TMP,
		      null,
		      254);
		this.ctx = ctx;
	}

	/**
	 * Returns the single shared helper and creates it on the first call. The resetDB flag counts
	 * only on that first call: a later call with resetDB true returns the existing instance and
	 * leaves the tables alone. Example: getInstance(ctx, false) followed by getInstance(ctx, true)
	 * performs no reset at all.
	 */
	public static synchronized OrderUpDBLokalAdmin getInstance(Context ctx, boolean resetDB) {

		// Use the application context, which will ensure that you 
		// don't accidentally leak an Activity's context.
		if (mInstance == null) {
			mInstance = new OrderUpDBLokalAdmin(ctx.getApplicationContext());

			if (resetDB) {
				// getWritableDatabase opens the file and runs onConfigure, then onCreate or
				// onUpgrade if needed, then onOpen, before resetDB receives the handle.
				SQLiteDatabase db = mInstance.getWritableDatabase();
				mInstance.resetDB(db);
			}
		}
		return mInstance;
	}

	/**
	 * Drops the 21 staging tables and creates them again, empty, through createTable, which also
	 * rebuilds each table's bookkeeping columns. It returns nothing and does not check
	 * createTable's result, so a table that could not be created or extended is left as it is.
	 * Because the drops come first, none of the CREATE statements below meets a table that already
	 * exists.
	 */
	public void resetDB(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS produkte_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS produktgruppen_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS erzeugerstandort_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS konfiguration_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS printer_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS rabatte_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS bezahlart_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS gang_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS ziel_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS ziel_gruppen_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS stornogrund_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS user_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS produkt_optionen_gruppe_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS produkt_optionen_produkt_optionen_gruppe_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS produkt_optionen_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS master_produkt_optionen_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS geraete_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS happyhour_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS kunden_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS produkt_variant_produkt_tmp");
	
			db.execSQL("DROP TABLE IF EXISTS produkt_variant_tmp");
	
			// SQLite accepts a FOREIGN KEY that names a table not yet created, so the creation
			// order below does not have to follow the references between the tables.
			createTable(db,
			            "CREATE TABLE produkte_tmp (_id                     INTEGER PRIMARY KEY AUTOINCREMENT,p_name                  TEXT,p_kurzname              TEXT,p_preis                 FLOAT,_p_produktgruppe_id     INTEGER,p_verfuegbarkeit        INTEGER,_p_erzeugerstandort_id  INTEGER,p_steuer                FLOAT,p_order                 INTEGER,_p_master_produkt_optionen_id  INTEGER DEFAULT 0,p_favorit               BOOLEAN,p_aktiv                 INTEGER,_p_happyhour_id         INTEGER DEFAULT 0,_p_happyhour_produkt_id INTEGER DEFAULT 0,p_erzeugerstandort_zg_based  BOOLEAN DEFAULT 0,p_kein_umsatz            BOOLEAN DEFAULT 0,p_preis_low             FLOAT,p_preis_high            FLOAT,p_preis_scale_fac       FLOAT,p_ean_code              TEXT DEFAULT NULL,p_local_tax             BOOLEAN DEFAULT 0,_p_default_gang         INTEGER,p_type                  INTEGER DEFAULT 0,p_steuer_sec            FLOAT,p_tara                  FLOAT,p_price_extra           FLOAT,_product_tmpl_id        INTEGER DEFAULT 0,auto_uuid TEXT,p_filter_id\t\t\t INTEGER DEFAULT 0,p_no_discount           BOOLEAN DEFAULT 0,_p_erzeugerstandort_sec_id  INTEGER,p_generic_config TEXT,FOREIGN KEY (_p_default_gang)  REFERENCES gang(_id),FOREIGN KEY (_p_erzeugerstandort_id)  REFERENCES erzeugerstandort_tmp(_id),FOREIGN KEY (_p_produktgruppe_id)  REFERENCES produktgruppen_tmp(_id),FOREIGN KEY (_p_master_produkt_optionen_id)  REFERENCES master_produkt_optionen_tmp(_id),FOREIGN KEY (_p_happyhour_id)  REFERENCES happyhour_tmp(_id),FOREIGN KEY (_p_happyhour_produkt_id)  REFERENCES produkte_tmp(_id),FOREIGN KEY (p_filter_id)  REFERENCES produkte_filter(_id),FOREIGN KEY (_p_erzeugerstandort_sec_id)  REFERENCES erzeugerstandort_tmp(_id))",
			            "produkte_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE produktgruppen_tmp (_id       INTEGER PRIMARY KEY AUTOINCREMENT,pg_name   TEXT,pg_color  INTEGER DEFAULT -1,pg_steuer FLOAT,pg_order  INTEGER,pg_aktiv  INTEGER DEFAULT 2,pg_symbol INTEGER DEFAULT 0)",
			            "produktgruppen_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE erzeugerstandort_tmp (_id            INTEGER PRIMARY KEY AUTOINCREMENT,e_name         TEXT,e_mode         INTEGER,_e_printer_id  INTEGER,_e_geraete_id  INTEGER,e_order        INTEGER,e_aktiv        INTEGER DEFAULT 2,e_gang_mode    INTEGER DEFAULT 0,FOREIGN KEY (_e_printer_id)  REFERENCES printer_tmp(_id),FOREIGN KEY (_e_geraete_id)  REFERENCES geraete_tmp(_id))",
			            "erzeugerstandort_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE konfiguration_tmp ( _id                         INTEGER PRIMARY KEY NOT NULL, k_konfigurations_typ        TEXT NOT NULL,k_konfigurations_wert       TEXT NOT NULL,k_konfigurations_wert_opt   TEXT)",
			            "konfiguration_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE printer_tmp (_id                     INTEGER PRIMARY KEY AUTOINCREMENT,pr_name                 TEXT,pr_addr                 TEXT,pr_order                INTEGER,pr_aktiv                INTEGER DEFAULT 2,pr_type                 TEXT,pr_sound                BOOLEAN DEFAULT FALSE,pr_drawer               INTEGER DEFAULT 0,pr_connect_mode         INTEGER DEFAULT 0,pr_display_name         TEXT DEFAULT NULL,pr_control              BOOLEAN DEFAULT FALSE)",
			            "printer_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE rabatte_tmp (_id       INTEGER PRIMARY KEY AUTOINCREMENT,ra_name   TEXT,ra_wert   FLOAT,ra_order  INTEGER,ra_aktiv  INTEGER DEFAULT 2)",
			            "rabatte_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE bezahlart_tmp (_id       INTEGER PRIMARY KEY AUTOINCREMENT,ba_name   TEXT,ba_order  INTEGER,ba_aktiv  INTEGER DEFAULT 2,ba_fp_paymentTypeIndex INTEGER,ba_external_control BOOLEAN DEFAULT FALSE,ba_generic_config   TEXT)",
			            "bezahlart_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE gang_tmp (_id      INTEGER PRIMARY KEY AUTOINCREMENT,g_name   TEXT,g_order  INTEGER,g_aktiv  INTEGER DEFAULT 2)",
			            "gang_tmp",
			            null
			);
	
			// Passing {"z_split"} makes createTable add a z_split_timestamp INTEGER column after
			// the bookkeeping columns. ziel_tmp is the only table here that gets such a mapped
			// column.
			createTable(db,
			            "CREATE TABLE ziel_tmp (_id                  INTEGER PRIMARY KEY AUTOINCREMENT,z_name           \t  TEXT,z_size               INTEGER DEFAULT 0,_z_ziel_gruppe       INTEGER,z_order              INTEGER,z_aktiv              INTEGER DEFAULT 2,z_split              INTEGER DEFAULT 0,z_hide               BOOLEAN DEFAULT 0,z_draw_data          TEXT,auto_uuid TEXT,FOREIGN KEY (_z_ziel_gruppe)  REFERENCES ziel_gruppen_tmp(_id))",
			            "ziel_tmp",
			            new String[] {"z_split"}
			);
	
			createTable(db,
			            "CREATE TABLE ziel_gruppen_tmp (_id                     INTEGER PRIMARY KEY AUTOINCREMENT,zg_name                 TEXT,zg_order                INTEGER,zg_aktiv                INTEGER DEFAULT 2,_zg_erzeugerstandort_id INTEGER,zg_hide                 BOOLEAN DEFAULT FALSE,zg_draw_data            TEXT,FOREIGN KEY (_zg_erzeugerstandort_id)  REFERENCES erzeugerstandort_tmp(_id))",
			            "ziel_gruppen_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE stornogrund_tmp (_id         INTEGER PRIMARY KEY AUTOINCREMENT,sg_name     TEXT,sg_order    INTEGER,sg_aktiv    INTEGER DEFAULT 2,sg_schwund  BOOLEAN DEFAULT TRUE,sg_special_oeffnen  BOOLEAN DEFAULT 0)",
			            "stornogrund_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE user_tmp (_id                        INTEGER PRIMARY KEY AUTOINCREMENT,u_name                     TEXT NOT NULL,u_pwd                      INTEGER UNIQUE,u_per_tischwechsel         BOOLEAN DEFAULT TRUE,u_per_stornieren           BOOLEAN DEFAULT TRUE,u_per_bezahlen             BOOLEAN DEFAULT TRUE,u_per_bestellen            BOOLEAN DEFAULT TRUE,u_per_export               BOOLEAN DEFAULT FALSE,u_per_zwischenstand        BOOLEAN DEFAULT TRUE,u_per_teilnehmerverwaltung BOOLEAN DEFAULT FALSE,u_per_allebestellungen     BOOLEAN DEFAULT TRUE,u_per_rabatte              BOOLEAN DEFAULT TRUE,u_per_konfigaendern        BOOLEAN DEFAULT FALSE,u_per_kassaschluss         BOOLEAN DEFAULT TRUE,u_aktiv                    INTEGER DEFAULT 2,u_per_debitor_add          BOOLEAN DEFAULT TRUE,u_per_ext_tischwechsel     BOOLEAN DEFAULT FALSE,u_per_freier_preis         BOOLEAN DEFAULT TRUE,u_per_gutschrift           BOOLEAN DEFAULT FALSE,u_per_kassaschluss_saldo   BOOLEAN DEFAULT FALSE,u_per_lade                 BOOLEAN DEFAULT TRUE,u_per_kassenbuch           BOOLEAN DEFAULT FALSE,u_per_parken               BOOLEAN DEFAULT FALSE,u_per_perm1                BOOLEAN DEFAULT FALSE,u_per_perm2                BOOLEAN DEFAULT FALSE,u_per_perm3                BOOLEAN DEFAULT FALSE,u_per_perm4                BOOLEAN DEFAULT FALSE,u_addimat_pwd\t\t\t\tTEXT)",
			            "user_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE produkt_optionen_gruppe_tmp (_id                        INTEGER PRIMARY KEY AUTOINCREMENT,pog_name                   TEXT,pog_auswahltyp             BOOLEAN,pog_optional               BOOLEAN NOT NULL,_pog_master_produkt_optionen_id   INTEGER,pog_aktiv                  INTEGER DEFAULT 2,pog_order_all                       BOOLEAN,pog_order                           INTEGER,FOREIGN KEY (_pog_master_produkt_optionen_id)  REFERENCES master_produkt_optionen_tmp(_id))",
			            "produkt_optionen_gruppe_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE produkt_optionen_produkt_optionen_gruppe_tmp (_id                                 INTEGER PRIMARY KEY AUTOINCREMENT,_popog_produkt_optionen_id          INTEGER,_popog_produkt_optionen_gruppe_id   INTEGER,popog_aktiv                         INTEGER DEFAULT 2,popog_order                         INTEGER,FOREIGN KEY (_popog_produkt_optionen_id)  REFERENCES produkt_optionen_tmp(_id),FOREIGN KEY (_popog_produkt_optionen_gruppe_id)  REFERENCES produkt_optionen_gruppe_tmp(_id))",
			            "produkt_optionen_produkt_optionen_gruppe_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE produkt_optionen_tmp (_id                        INTEGER PRIMARY KEY AUTOINCREMENT,po_name                    TEXT NOT NULL,po_preis                   FLOAT,po_steuer                  FLOAT,_po_erzeugerstandort_id    INTEGER DEFAULT 0,po_order                   INTEGER,po_aktiv                   INTEGER DEFAULT 2,po_verfuegbarkeit          INTEGER,_po_hauptprodukt_id        INTEGER,po_erzeugerstandort_zg_based  BOOLEAN DEFAULT 0,po_lagerstand              BOOLEAN DEFAULT 1,po_kein_umsatz             BOOLEAN DEFAULT 0,po_local_tax               BOOLEAN DEFAULT 0,po_steuer_sec              FLOAT,auto_uuid TEXT,po_no_discount             BOOLEAN DEFAULT 0,FOREIGN KEY (_po_erzeugerstandort_id)  REFERENCES erzeugerstandort_tmp(_id),FOREIGN KEY (_po_hauptprodukt_id)  REFERENCES produkte(_id))",
			            "produkt_optionen_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE master_produkt_optionen_tmp (_id                        INTEGER PRIMARY KEY AUTOINCREMENT,mpo_optional               BOOLEAN,mpo_name                   TEXT,mpo_aktiv                  INTEGER DEFAULT 2)",
			            "master_produkt_optionen_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE geraete_tmp (_id                     INTEGER PRIMARY KEY AUTOINCREMENT,g_name                  TEXT,g_unique_id             TEXT NOT NULL,g_mode                  INTEGER NOT NULL,g_timeout               INTEGER,g_aktiv                 INTEGER DEFAULT 2,g_lagerort              BOOEAN DEFAULT FALSE,g_type                  INTEGER NOT NULL DEFAULT 0,_g_retail_ziel_id       INTEGER DEFAULT 0,g_information           TEXT,FOREIGN KEY (_g_retail_ziel_id)  REFERENCES ziel_tmp(_id))",
			            "geraete_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE happyhour_tmp (_id                        INTEGER PRIMARY KEY AUTOINCREMENT,hh_name                    TEXT NOT NULL,hh_from                    DATETIME NOT NULL,hh_to                      DATETIME NOT NULL,hh_day_mon                 BOOLEAN DEFAULT TRUE,hh_day_tue                 BOOLEAN DEFAULT TRUE,hh_day_wed                 BOOLEAN DEFAULT TRUE,hh_day_thu                 BOOLEAN DEFAULT TRUE,hh_day_fri                 BOOLEAN DEFAULT TRUE,hh_day_sat                 BOOLEAN DEFAULT TRUE,hh_day_sun                 BOOLEAN DEFAULT TRUE,hh_aktiv                   INTEGER DEFAULT 2,hh_from_sec                DATETIME,hh_to_sec                  DATETIME)",
			            "happyhour_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE kunden_tmp (_id                     INTEGER PRIMARY KEY AUTOINCREMENT,k_name                  TEXT NOT NULL,k_adresse               TEXT,k_tel                   TEXT,k_mail                  TEXT,k_info                  TEXT,k_kartennummer          TEXT,k_aktiv                 INTEGER DEFAULT 2,k_steuer_nr             TEXT,k_tel_2                 TEXT,k_tel_3                 TEXT,k_zip                   TEXT,k_city                  TEXT,k_room                  TEXT,_k_discount_id          INTEGER,_k_paymentmethod_id     INTEGER,FOREIGN KEY (_k_discount_id)  REFERENCES rabatte(_id),FOREIGN KEY (_k_paymentmethod_id)  REFERENCES bezahlart(_id))",
			            "kunden_tmp",
			            null
			);
	
			// These two variant tables declare _id as INTEGER UNIQUE rather than as an
			// autoincrement primary key. An inserted row must therefore supply its own _id, or the
			// column stays NULL, and UNIQUE allows more than one NULL.
			createTable(db,
			            "CREATE TABLE produkt_variant_produkt_tmp (_id                     INTEGER UNIQUE,_pvp_produkt_variant_id INTEGER,_pvp_produkt_id   \t\t INTEGER,pvp_aktiv               INTEGER DEFAULT 2,FOREIGN KEY (_pvp_produkt_variant_id)  REFERENCES produkt_variant_tmp(_id),FOREIGN KEY (_pvp_produkt_id)  REFERENCES produkte_tmp(_id))",
			            "produkt_variant_produkt_tmp",
			            null
			);
	
			createTable(db,
			            "CREATE TABLE produkt_variant_tmp (_id             INTEGER UNIQUE,pv_name         TEXT NOT NULL,pv_order        INTEGER,pv_attribut     TEXT,pv_aktiv        INTEGER DEFAULT 2)",
			            "produkt_variant_tmp",
			            null
			);
	
			try {
				// neg_sqlite_sequence is not in the drop list above, so it survives a reset. On
				// the first run it is created with a single row holding 0; on later runs CREATE
				// TABLE throws, the catch swallows the error, and the stored counter value is
				// kept.
				db.execSQL("CREATE TABLE neg_sqlite_sequence (neg_seq INTEGER)");
	
				db.execSQL("INSERT INTO neg_sqlite_sequence VALUES (0)");
	
				AppLog.info(TAG, "createTable(), Column: neg_seq created to table: neg_sqlite_sequence");
	
			} catch (SQLException e) {
				AppLog.info(TAG, "createTable(), Column: neg_seq created to table: neg_sqlite_sequence");
			}
	
		} catch (Exception e) {
			// Any other exception stops the remaining drops and creates at that point and is only
			// logged, so the caller gets no sign that the reset stopped partway.
			AppLog.error(TAG, e);
		}

	}

	/**
	 * Overload for callers without a database handle; getWritableDatabase may first open the
	 * database and run the helper callbacks.
	 */
	public boolean createTable(String strCreate, String strTableName, String[] strColumnMapped) {
		SQLiteDatabase db = getWritableDatabase();
		return createTable(db, strCreate, strTableName, strColumnMapped);
	}

	/**
	 * Runs the CREATE statement and then adds four bookkeeping columns: pk_auto_increment and the
	 * id column both default to 0, and the two date columns hold VARCHAR text. Returns true only
	 * when the CREATE and every ALTER succeed. The first ALTER that fails returns false and leaves
	 * the table created with only the columns added so far. Any other exception, such as the
	 * CREATE failing because the table already exists, is caught below and also returns false.
	 */
	public boolean createTable(SQLiteDatabase db, String strCreate, String strTableName, String[] strColumnMapped) {

		try {
			// A null statement returns false without touching the database.
			if (strCreate == null)
				return false;

			// The keyword check ignores case, but the table-name check is a case-sensitive
			// substring match. A statement creating produkte_tmp_old would therefore pass for
			// "produkte_tmp". The name must be the real table name, because it is pasted into the
			// ALTER statements below.
			if (!strCreate.toUpperCase().contains("CREATE TABLE") || strTableName == null || !strCreate.contains(strTableName)) {
				AppLog.info(TAG, "createTable(), Wrong CREATE TABLE SQL Statement");
				return false;
			}

			db.execSQL(strCreate);

			// Column pk_auto_increment
			// *************************

			try {
				// ADD COLUMN appends at the end of the table, so these columns follow the declared
				// ones. exportTable leaves out pk_auto_increment and the two date columns by name,
				// not by position.
				db.execSQL("ALTER TABLE " + strTableName + " ADD COLUMN pk_auto_increment INTEGER DEFAULT 0");
				AppLog.info(TAG, "createTable(), Column: pk_auto_increment added to table: " + strTableName);
			} catch (SQLException e) {
				AppLog.info(TAG, "createTable(), Column: pk_auto_increment cannot added to table: " + strTableName);
				return false;
			}

			// Column odoo_create_date
			// ***********************

			try {
				db.execSQL("ALTER TABLE " + strTableName + " ADD COLUMN odoo_create_date VARCHAR");
				AppLog.info(TAG, "createTable(), Column: odoo_create_date added to table: " + strTableName);
			} catch (SQLException e) {
				AppLog.info(TAG, "createTable(), Column: odoo_create_date cannot added to table: " + strTableName);
				return false;
			}

			// Column odoo_modified_date
			// *************************

			try {
				db.execSQL("ALTER TABLE " + strTableName + " ADD COLUMN odoo_modified_date VARCHAR");
				AppLog.info(TAG, "createTable(), Column: odoo_modified_date added to table: " + strTableName);
			} catch (SQLException e) {
				AppLog.info(TAG, "createTable(), Column: odoo_modified_date cannot added to table: " + strTableName);
				return false;
			}

			// Column odoo_id
			// **************

			try {
				// The id column is the only bookkeeping column that exportTable keeps, so it shows
				// up in exported CSV files right after the declared columns.
				db.execSQL("ALTER TABLE " + strTableName + " ADD COLUMN odoo_id INTEGER DEFAULT 0");
				AppLog.info(TAG, "createTable(), Column: odoo_id added to table: " + strTableName);
			} catch (SQLException e) {
				AppLog.info(TAG, "createTable(), Column: odoo_id cannot added to table: " + strTableName);
				return false;
			}

			// Mapped Columns _timestamp
			// *************************

			if (strColumnMapped != null) {
				// A mapped name gets its "_timestamp" column only if the name occurs somewhere in
				// the CREATE text; a name that does not occur is skipped without a message. This
				// is a substring test, so "split" would also match the z_split column.
				for (int a = 0; a < strColumnMapped.length; a++) {
					if (strCreate.contains(strColumnMapped[a])) {
						try {
							db.execSQL("ALTER TABLE " + strTableName + " ADD COLUMN " + strColumnMapped[a] + "_timestamp INTEGER");
							AppLog.info(TAG, "createTable(), Column: " + strColumnMapped[a] + "_timestamp added to table: " + strTableName);
						} catch (SQLException e) {
							AppLog.info(TAG, "createTable(), Column: " + strColumnMapped[a] + "_timestamp cannot added to table: " + strTableName);
							return false;
						}

					}
				}
			}

			return true;

		} catch (Exception e) {
			// Any exception not caught by an inner try, including a failing CREATE, turns into
			// false, and nothing is logged.
			return false;
		}

	}

	/**
	 * Parses a whole-number CSV field. Null, empty, padded or non-integer text returns 0: "12"
	 * gives 12, while " 12", "12.0" and "" all give 0. Callers use it for CSV ids, so an
	 * unreadable id acts like id 0 in the id maps and in the "> 0" and "-1" tests below.
	 */
	private long StrToLong(String strValue) {
		long temp;
		try {
			temp = Long.valueOf(strValue);
		} catch (Exception e) {
			temp = 0;
		}
		return temp;
	}

	/**
	 * Stores SQL NULL instead of an empty string. An empty EAN field therefore ends up NULL, while
	 * a field of only spaces is kept as it is, because the length is checked without trimming.
	 */
	private void putString(ContentValues valuesDest, String key, String value) {
		try {
			if (value != null && value.length() > 0)
				valuesDest.put(key, value);
			else
				valuesDest.putNull(key);
		} catch (Exception e) {
			valuesDest.putNull(key);
		}
	}

	/**
	 * Float.valueOf trims surrounding whitespace before parsing. So " 2.50" is stored as 2.5,
	 * while "2,50", "" or null throw, are caught and stored as NULL. A price written with a comma
	 * as decimal separator therefore imports as NULL.
	 */
	private void putFloat(ContentValues valuesDest, String key, String value) {
		try {
			Float f = Float.valueOf(value);
			if (f != null)
				valuesDest.put(key, f);
			else
				valuesDest.putNull(key);
		} catch (Exception e) {
			valuesDest.putNull(key);
		}
	}

	/**
	 * Works like putFloat for whole numbers, except that Long.valueOf does not trim: "7" is stored
	 * as 7, while " 7", "7.0", "" or null become NULL.
	 */
	private void putLong(ContentValues valuesDest, String key, String value) {
		try {
			Long f = Long.valueOf(value);
			if (f != null)
				valuesDest.put(key, f);
			else
				valuesDest.putNull(key);
		} catch (Exception e) {
			valuesDest.putNull(key);
		}
	}


	// IMPORT
	//########################################################################################################################

	private void closeStream(InputStream is) {
		// Null-safe close used by the finally block in loadExtDB. A stream that was already closed
		// after its import is closed again here, which has no effect on a FileInputStream. An
		// IOException is logged rather than thrown, so one failing close does not stop the others.
		if (is == null)
			return;
		try {
			is.close();
		} catch (IOException e) {
			AppLog.error(TAG, e);
		}
	}

	/**
	 * Returns null when the path does not exist, which loadExtDB takes to mean "no file, keep that
	 * table". An existing path that cannot be opened, such as a directory, throws
	 * FileNotFoundException instead. The caller owns the returned stream and must close it.
	 */
	private InputStream openAndCheckFile(String strPath) throws FileNotFoundException {

		File file = new File(strPath);

		if (!file.exists())
			return null;

		InputStream input = new FileInputStream(file);

		return input;

	}

	/**
	 * Reads produkte.csv into produkte_tmp. The old CSV ids for group, output station, master
	 * options and happy hour are replaced by the new row ids found in the given maps. Each new
	 * product id is stored in hTProdukteID under its CSV id. The links from one product to its
	 * happy-hour product are resolved in a second pass once all rows are in. The result counts the
	 * data rows read, including rows whose insert failed. The reader is not closed here; the
	 * caller closes the stream.
	 */
	private int createProdukte(SQLiteDatabase db, Context ctx, Hashtable<Long,Long> hTProdukteGruppenID, Hashtable<Long,Long> hTErzeugerstandortID, Hashtable<Long,Long> hTMasterProduktOptionenID,
	                           Hashtable<Long,Long> hTHappyHourID, Hashtable<Long,Long> hTProdukteID, Hashtable<Long,Long> hTHappyHourReferredProduktID,
	                           Hashtable<Long,Long> hTHappyHourProduktID, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		// newDecoder() reports malformed bytes instead of replacing them. A file that is not in
		// the configured encoding therefore raises a MalformedInputException, which is an
		// IOException, and loadExtDB returns 2 with everything rolled back.
		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;
		Long tmp1, tmp2, key, value, rowID;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();

			// Field positions follow produkte_tmp's column order as exportTable writes it (0 _id,
			// 1 p_name, 4 _p_produktgruppe_id, 12 _p_happyhour_id, 13 _p_happyhour_produkt_id, up
			// to 20 p_local_tax), so a file written by exportDB reads back by position. p_name is
			// trimmed; p_kurzname is not. A row with fewer than 20 fields throws
			// ArrayIndexOutOfBoundsException.
			valuesDest.put("p_name", arrStr[1].trim());
			valuesDest.put("p_kurzname", arrStr[2]);
			putFloat(valuesDest, "p_preis", arrStr[3]);

			// A plain put stores the field as text. SQLite's column affinity turns numeric text
			// such as "3" into a number in INTEGER and FLOAT columns. putFloat, by contrast,
			// parses in Java and stores NULL for anything it cannot parse.
			valuesDest.put("p_order", arrStr[8]);
			valuesDest.put("p_favorit", arrStr[10]);
			valuesDest.put("p_aktiv", arrStr[11]);
			valuesDest.put("p_erzeugerstandort_zg_based", arrStr[14]);
			valuesDest.put("p_kein_umsatz", arrStr[15]);
			putFloat(valuesDest, "p_preis_low", arrStr[16]);
			putFloat(valuesDest, "p_preis_high", arrStr[17]);
			putFloat(valuesDest, "p_preis_scale_fac", arrStr[18]);
			putString(valuesDest, "p_ean_code", arrStr[19]);
			// Only field 20 may be missing: the wrapped array access lets a row of exactly 20
			// fields import, with p_local_tax left at its default 0.
			try { putString(valuesDest, "p_local_tax", arrStr[20]); } catch (Exception ex) { }

			// foreign key to table: produktgruppen
			tmp1 = StrToLong(arrStr[4]);
			// If a CSV id is not in the map, the column is left out. _p_produktgruppe_id has no
			// default, so it ends up NULL, while _p_master_produkt_optionen_id and _p_happyhour_id
			// default to 0. Example: CSV group 7 imported as row 3 gives the map {7:3}, so 3 is
			// stored; a CSV group 8 that was not in the group file leaves NULL.
			tmp2 = hTProdukteGruppenID.get(tmp1);
			if (tmp2 != null)
				valuesDest.put("_p_produktgruppe_id", String.valueOf(tmp2));

			// foreign key to table: erzeugerstandort_tmp
			tmp1 = StrToLong(arrStr[6]);
			tmp2 = hTErzeugerstandortID.get(tmp1);
			if (tmp2 != null)
				valuesDest.put("_p_erzeugerstandort_id", String.valueOf(tmp2));

			// foreign key to table: master_produkt_optionen_tmp
			tmp1 = StrToLong(arrStr[9]);
			tmp2 = hTMasterProduktOptionenID.get(tmp1);
			if (tmp2 != null)
				valuesDest.put("_p_master_produkt_optionen_id", String.valueOf(tmp2));

			// foreign key to table: happyhour
			tmp1 = StrToLong(arrStr[12]);
			tmp2 = hTHappyHourID.get(tmp1);
			if (tmp2 != null)
				valuesDest.put("_p_happyhour_id", String.valueOf(tmp2));

			valuesDest.put("p_verfuegbarkeit", arrStr[5]);
			valuesDest.put("p_steuer", arrStr[7]);

			// insert returns the new _id, or -1 if the row was rejected. Even -1 is recorded in
			// the maps below, so later lookups can return -1.
			rowID = db.insert("produkte_tmp", null, valuesDest);

			// Bookkeeping for referred produkt in happyhour
			tmp1 = StrToLong(arrStr[13]);
			if (tmp1 > 0)
				hTHappyHourReferredProduktID.put(tmp1, rowID);
			tmp1 = StrToLong(arrStr[0]);
			tmp2 = hTHappyHourReferredProduktID.get(tmp1);
			if (tmp2 != null)
				hTHappyHourProduktID.put(tmp2, rowID);

			hTProdukteID.put(StrToLong(arrStr[0]), rowID);

		}

		// Second pass. For each referring row, it looks up the new id of the product that row
		// named and writes it into _p_happyhour_produkt_id; in the example, entry {9:1} finds
		// {1:4} and sets row 1 to 4. A link resolves only when the named product comes at or after
		// the referring row in the file; otherwise no entry exists and the column keeps its
		// default 0. When several rows name the same CSV id, only the last of them is kept and
		// updated.
		if (hTHappyHourReferredProduktID.size() > 0) {
			for (Map.Entry<Long, Long> entry : java.util.Collections.synchronizedSet(hTHappyHourReferredProduktID.entrySet())) {
				key = entry.getKey();
				value = entry.getValue();
				valuesDest = new ContentValues();

				tmp1 = hTHappyHourReferredProduktID.get(key);
				tmp2 = hTHappyHourProduktID.get(value);

				if (tmp1 != null && tmp2 != null) {
					valuesDest.put("_p_happyhour_produkt_id", tmp2);
					db.update("produkte_tmp", valuesDest, "_id=?", new String[]{String.valueOf(tmp1)});
				}

			}

		}

		return result;

	}

	/**
	 * Reads produktgruppen.csv. Fields 1–5 hold the name (trimmed), color, tax, order and active
	 * flag, in table column order. pg_symbol is not read and stays 0. The CSV id to new id pairs
	 * go into hTProdukteGruppenID, which createProdukte reads, so groups have to be imported
	 * before products.
	 */
	private int createProduktgruppen(SQLiteDatabase db, Context ctx, Hashtable<Long,Long> hTProdukteGruppenID, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;
		Long rowID;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();

			valuesDest.put("pg_name", arrStr[1].trim());
			valuesDest.put("pg_color", arrStr[2]);
			valuesDest.put("pg_steuer", arrStr[3]);
			valuesDest.put("pg_order", arrStr[4]);
			valuesDest.put("pg_aktiv", arrStr[5]);

			rowID = db.insert("produktgruppen_tmp", null, valuesDest);

			hTProdukteGruppenID.put(StrToLong(arrStr[0]), rowID);

		}

		return result;

	}

	/**
	 * Reads ausgabestellen.csv into erzeugerstandort_tmp. Field 3 is a CSV printer id and field 4
	 * a CSV device id; each is replaced by the new id from hTPrinterID or hTGeraeteID, or left
	 * NULL when the map has no entry. Printers therefore have to be loaded first. The new ids go
	 * into hTAusgabeID, which products and ziel groups use.
	 */
	private int createAusgabestellen(SQLiteDatabase db, Context ctx, Hashtable<Long,Long> hTPrinterID, Hashtable<Long,Long> hTGeraeteID, Hashtable<Long,Long> hTAusgabeID,
	                                 InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;
		Long tmp1, tmp2, rowID;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();

			valuesDest.put("e_name", arrStr[1]);
			valuesDest.put("e_mode", arrStr[2]);

			valuesDest.put("e_order", arrStr[5]);
			valuesDest.put("e_aktiv", arrStr[6]);
			valuesDest.put("e_gang_mode", arrStr[7]);

			// foreign key to table: printer
			tmp1 = StrToLong(arrStr[3]);
			tmp2 = hTPrinterID.get(tmp1);
			if (tmp2 != null)
				valuesDest.put("_e_printer_id", String.valueOf(tmp2));

			// foreign key to table: geraete
			tmp1 = StrToLong(arrStr[4]);
			tmp2 = hTGeraeteID.get(tmp1);
			if (tmp2 != null)
				valuesDest.put("_e_geraete_id", String.valueOf(tmp2));

			rowID = db.insert("erzeugerstandort_tmp", null, valuesDest);

			hTAusgabeID.put(StrToLong(arrStr[0]), rowID);

		}

		return result;

	}

	/**
	 * Reads printer.csv fields 1–10 in table column order. pr_type goes through putString, so an
	 * empty type becomes NULL, while pr_display_name is stored as given, empty text included. A
	 * row without field 10 logs the index error and keeps pr_control at its default. The new ids
	 * go into hTPrinterID for createAusgabestellen.
	 */
	private int createPrinter(SQLiteDatabase db, Context ctx, Hashtable<Long,Long> hTPrinterID, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		Long rowID;
		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();

			valuesDest.put("pr_name", arrStr[1]);
			valuesDest.put("pr_addr", arrStr[2]);
			valuesDest.put("pr_order", arrStr[3]);
			valuesDest.put("pr_aktiv", arrStr[4]);
			putString(valuesDest, "pr_type", arrStr[5]);
			valuesDest.put("pr_sound", arrStr[6]);
			valuesDest.put("pr_drawer", arrStr[7]);
			valuesDest.put("pr_connect_mode", arrStr[8]);
			valuesDest.put("pr_display_name", arrStr[9]);
			try { valuesDest.put("pr_control", arrStr[10]); } catch (Exception ex) { AppLog.error(TAG, ex); }

			rowID = db.insert("printer_tmp", null, valuesDest);

			hTPrinterID.put(StrToLong(arrStr[0]), rowID);

		}

		return result;

	}

	/**
	 * Reads option-group rows. Field 3 is a CSV master-option id, remapped through
	 * hTMasterProduktOptionenID; fields 4 and 5 are the optional and active flags. The pog_order
	 * columns are not read. The new ids go into hTProduktOptionsGruppenID, which the join-table
	 * reader needs.
	 */
	private int createProduktOptionsGruppen(SQLiteDatabase db, Context ctx, Hashtable<Long,Long> hTMasterProduktOptionenID, Hashtable<Long,Long> hTProduktOptionsGruppenID,
	                                        InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;
		Long tmp1, tmp2, rowID;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("pog_name", arrStr[1]);
			valuesDest.put("pog_auswahltyp", arrStr[2]);
			valuesDest.put("pog_optional", arrStr[4]);
			valuesDest.put("pog_aktiv", arrStr[5]);

			// foreign key to table: master_produkt_optionen_tmp
			tmp1 = StrToLong(arrStr[3]);
			tmp2 = hTMasterProduktOptionenID.get(tmp1);
			if (tmp2 != null)
				valuesDest.put("_pog_master_produkt_optionen_id", String.valueOf(tmp2));

			rowID = db.insert("produkt_optionen_gruppe_tmp", null, valuesDest);

			hTProduktOptionsGruppenID.put(StrToLong(arrStr[0]), rowID);

		}

		return result;

	}


	/**
	 * Fills the join table between options and option groups by remapping both CSV ids; an id with
	 * no map entry leaves its column NULL. No id map is filled, because no other reader refers to
	 * join rows.
	 */
	private int createProduktOptionsGruppemNM(SQLiteDatabase db, Context ctx, Hashtable<Long,Long> hTProduktOptionsGruppenID, Hashtable<Long,Long> hTProduktOptionsID,
	                                          InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;
		Long tmp1, tmp2;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("popog_aktiv", arrStr[3]);
			valuesDest.put("popog_order", arrStr[4]);

			// foreign key to table: produkt_optionen_tmp
			tmp1 = StrToLong(arrStr[1]);
			tmp2 = hTProduktOptionsID.get(tmp1);
			if (tmp2 != null)
				valuesDest.put("_popog_produkt_optionen_id", String.valueOf(tmp2));

			// foreign key to table: produkt_optionen_gruppe_tmp
			tmp1 = StrToLong(arrStr[2]);
			tmp2 = hTProduktOptionsGruppenID.get(tmp1);
			if (tmp2 != null)
				valuesDest.put("_popog_produkt_optionen_gruppe_id", String.valueOf(tmp2));

			db.insert("produkt_optionen_produkt_optionen_gruppe_tmp", null, valuesDest);

		}

		return result;

	}

	/**
	 * Reads option rows. Field 3 is remapped through hTErzeugerstandortID and keeps the default 0
	 * when there is no match. Field 8 is remapped through hTHauptproduktID and stays NULL when
	 * there is no match. Field 4 goes to po_order and field 5 to po_steuer. The new ids go into
	 * hTProduktOptionsID for the join-table reader.
	 */
	private int createProduktOptionen(SQLiteDatabase db, Context ctx, Hashtable<Long,Long> hTErzeugerstandortID, Hashtable<Long,Long> hTProduktOptionsID, Hashtable<Long,Long> hTHauptproduktID,
	                                  InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;
		Long tmp1, tmp2, rowID;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("po_name", arrStr[1]);
			valuesDest.put("po_preis", arrStr[2]);

			valuesDest.put("po_steuer", arrStr[5]);
			valuesDest.put("po_order", arrStr[4]);
			valuesDest.put("po_aktiv", arrStr[6]);
			valuesDest.put("po_verfuegbarkeit", arrStr[7]);
			valuesDest.put("po_erzeugerstandort_zg_based", arrStr[9]);
			valuesDest.put("po_lagerstand", arrStr[10]);
			valuesDest.put("po_kein_umsatz", arrStr[11]);
			valuesDest.put("po_local_tax", arrStr[12]);

			// foreign key to table: erzeugerstandort_tmp
			tmp1 = StrToLong(arrStr[3]);
			tmp2 = hTErzeugerstandortID.get(tmp1);
			if (tmp2 != null)
				valuesDest.put("_po_erzeugerstandort_id", String.valueOf(tmp2));

			// foreign key to table: produkt
			tmp1 = StrToLong(arrStr[8]);
			tmp2 = hTHauptproduktID.get(tmp1);
			if (tmp2 != null)
				valuesDest.put("_po_hauptprodukt_id", String.valueOf(tmp2));

			rowID = db.insert("produkt_optionen_tmp", null, valuesDest);

			hTProduktOptionsID.put(StrToLong(arrStr[0]), rowID);

		}

		return result;

	}

	/**
	 * Reads happyhour.csv fields 1–13 in table column order; the day flags and times are stored as
	 * the text given. The new ids go into hTHappyHourID, so createProdukte can remap field 12;
	 * happy hours therefore have to be loaded before products.
	 */
	private int createHappyHour(SQLiteDatabase db, Context ctx, Hashtable<Long,Long> hTHappyHourID, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;
		Long rowID;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("hh_name", arrStr[1]);
			valuesDest.put("hh_from", arrStr[2]);
			valuesDest.put("hh_to", arrStr[3]);

			valuesDest.put("hh_day_mon", arrStr[4]);
			valuesDest.put("hh_day_tue", arrStr[5]);
			valuesDest.put("hh_day_wed", arrStr[6]);
			valuesDest.put("hh_day_thu", arrStr[7]);
			valuesDest.put("hh_day_fri", arrStr[8]);
			valuesDest.put("hh_day_sat", arrStr[9]);
			valuesDest.put("hh_day_sun", arrStr[10]);

			valuesDest.put("hh_aktiv", arrStr[11]);
			valuesDest.put("hh_from_sec", arrStr[12]);
			valuesDest.put("hh_to_sec", arrStr[13]);

			rowID = db.insert("happyhour_tmp", null, valuesDest);

			hTHappyHourID.put(StrToLong(arrStr[0]), rowID);

		}

		return result;

	}

	/**
	 * Only mpo_optional is read, from field 1. mpo_name stays NULL and mpo_aktiv takes its default
	 * 2. The new ids go into hTMasterProduktOptionenID.
	 */
	private int createMasterProduktOptionen(SQLiteDatabase db, Context ctx, Hashtable<Long,Long> hTMasterProduktOptionenID, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		Long rowID;
		ContentValues valuesDest;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("mpo_optional", arrStr[1]);

			rowID = db.insert("master_produkt_optionen_tmp", null, valuesDest);
			hTMasterProduktOptionenID.put(StrToLong(arrStr[0]), rowID);

		}

		return result;

	}

	private int createGeraete(SQLiteDatabase db, Context ctx, Hashtable<Long,Long> hTGeraeteID, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		// Returns 1 when a data row was read and 0 when the file has no data rows, whatever the
		// insert itself returned.
		int result = 1;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());

		// only the first data row is imported
		String arrStr[] = new CSVReader(inputStreamReader, delimiter, '"', 1).readNext();
		ContentValues valuesDest;
		Long rowID;

		if (arrStr != null) {

			valuesDest = new ContentValues();
			valuesDest.put("g_name", arrStr[1]);
			valuesDest.put("g_mode", arrStr[2]);
			valuesDest.put("g_timeout", arrStr[3]);
			valuesDest.put("g_aktiv", arrStr[4]);
			valuesDest.put("g_lagerort", arrStr[5]);
			valuesDest.put("g_type", arrStr[6]);
			valuesDest.put("_g_retail_ziel_id", Integer.valueOf(0));
			// g_unique_id comes from Installation.id(ctx) rather than from the file, so the
			// imported row is tied to the device running the import. _g_retail_ziel_id is set to 0
			// whatever the file says.
			valuesDest.put("g_unique_id", Installation.id(ctx));

			rowID = db.insert("geraete_tmp", null, valuesDest);

			hTGeraeteID.put(StrToLong(arrStr[0]), rowID);

		} else {
			result = 0;
		}

		return result;

	}

	/**
	 * Reads ziel.csv fields 1–6 in table column order. Field 3 is a CSV ziel-group id, remapped
	 * through hTZiegruppenID, except that -1 is passed through unchanged. Example: CSV group 4
	 * loaded as row 2 gives _z_ziel_gruppe 2; -1 stays -1; an id of 99 that is not in the map, or
	 * unreadable text (read as 0), leaves NULL. z_split_timestamp is never set here and stays
	 * NULL.
	 */
	private int createZiel(SQLiteDatabase db, Context ctx, Hashtable<Long,Long> hTZiegruppenID, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;
		Long tmp1, tmp2;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("z_name", arrStr[1]);
			valuesDest.put("z_size", arrStr[2]);

			valuesDest.put("z_order", arrStr[4]);
			valuesDest.put("z_aktiv", arrStr[5]);
			valuesDest.put("z_split", arrStr[6]);

			// Foreign Key Ziegruppen
			tmp1 = StrToLong(arrStr[3]);
			if (tmp1 != -1) {
				tmp2 = hTZiegruppenID.get(tmp1);
				if (tmp2 != null) {
					valuesDest.put("_z_ziel_gruppe", String.valueOf(tmp2));
				}
			} else {
				valuesDest.put("_z_ziel_gruppe", -1);
			}

			db.insert("ziel_tmp", null, valuesDest);

		}

		return result;

	}

	/**
	 * Reads zielgruppen.csv. Fields 1 and 2 are name and order; field 3 is not read, so zg_aktiv
	 * takes its default 2. Field 4 is remapped through hTAusgabeID. The new ids go into
	 * hTZiegruppenID for createZiel.
	 */
	private int createZielgruppen(SQLiteDatabase db, Context ctx, Hashtable<Long,Long> hTAusgabeID, Hashtable<Long,Long> hTZiegruppenID, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;
		Long tmp1, tmp2, rowID;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("zg_name", arrStr[1]);
			valuesDest.put("zg_order", arrStr[2]);

			// Referenz auf Erzeugerstandorte
			tmp1 = StrToLong(arrStr[4]);
			tmp2 = hTAusgabeID.get(tmp1);
			if (tmp2 != null) {
				// A mapped id of 0 is stored as NULL rather than 0. An id with no map entry also
				// leaves the column NULL, because the column has no default.
				if (tmp2 == 0) {
					valuesDest.putNull("_zg_erzeugerstandort_id");
				} else {
					valuesDest.put("_zg_erzeugerstandort_id", String.valueOf(tmp2));
				}
			}

			rowID = db.insert("ziel_gruppen_tmp", null, valuesDest);

			hTZiegruppenID.put(StrToLong(arrStr[0]), rowID);

		}

		return result;

	}

	/**
	 * Reads user.csv fields 1–21 in table column order; the permission columns after
	 * u_per_kassenbuch keep their defaults. u_pwd is UNIQUE, so a second row with the same value
	 * makes insert fail and return -1, yet that row is still counted in the result.
	 */
	private int createUser(SQLiteDatabase db, Context ctx, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("u_name", arrStr[1].trim());
			valuesDest.put("u_pwd", arrStr[2]);
			valuesDest.put("u_per_tischwechsel", arrStr[3]);
			valuesDest.put("u_per_stornieren", arrStr[4]);
			valuesDest.put("u_per_bezahlen", arrStr[5]);
			valuesDest.put("u_per_bestellen", arrStr[6]);
			valuesDest.put("u_per_export", arrStr[7]);
			valuesDest.put("u_per_zwischenstand", arrStr[8]);
			valuesDest.put("u_per_teilnehmerverwaltung", arrStr[9]);
			valuesDest.put("u_per_allebestellungen", arrStr[10]);
			valuesDest.put("u_per_rabatte ", arrStr[11]);
			valuesDest.put("u_per_konfigaendern", arrStr[12]);
			valuesDest.put("u_per_kassaschluss", arrStr[13]);
			valuesDest.put("u_aktiv", arrStr[14]);
			valuesDest.put("u_per_debitor_add", arrStr[15]);
			valuesDest.put("u_per_ext_tischwechsel", arrStr[16]);
			valuesDest.put("u_per_freier_preis", arrStr[17]);
			valuesDest.put("u_per_gutschrift", arrStr[18]);
			valuesDest.put("u_per_kassaschluss_saldo", arrStr[19]);
			valuesDest.put("u_per_lade", arrStr[20]);
			valuesDest.put("u_per_kassenbuch", arrStr[21]);

			db.insert("user_tmp", null, valuesDest);

		}

		return result;

	}

	/**
	 * Reads fields 1–4 into stornogrund_tmp in table column order; sg_special_oeffnen is not read
	 * and stays 0.
	 */
	private int createStornogrund(SQLiteDatabase db, Context ctx, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("sg_name", arrStr[1]);
			valuesDest.put("sg_order", arrStr[2]);
			valuesDest.put("sg_aktiv", arrStr[3]);
			valuesDest.put("sg_schwund", arrStr[4]);

			db.insert("stornogrund_tmp", null, valuesDest);

		}

		return result;

	}

	/**
	 * Reads customer fields 1–12 in table column order. The text fields are trimmed; k_aktiv is
	 * not. Fields 11 and 12 may be missing, in which case the error is logged and they are left
	 * NULL. A row with fewer than 11 fields throws. k_room and the two id columns are not read.
	 */
	private int createKunden(SQLiteDatabase db, Context ctx, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("k_name", arrStr[1].trim());
			valuesDest.put("k_adresse", arrStr[2].trim());
			valuesDest.put("k_tel", arrStr[3].trim());
			valuesDest.put("k_mail", arrStr[4].trim());
			valuesDest.put("k_info", arrStr[5].trim());
			valuesDest.put("k_kartennummer", arrStr[6].trim());
			valuesDest.put("k_aktiv", arrStr[7]);
			valuesDest.put("k_steuer_nr", arrStr[8].trim());
			valuesDest.put("k_tel_2", arrStr[9].trim());
			valuesDest.put("k_tel_3", arrStr[10].trim());
			try { valuesDest.put("k_zip", arrStr[11]); } catch (Exception ex) { AppLog.error(TAG, ex); }
			try { valuesDest.put("k_city", arrStr[12]); } catch (Exception ex) { AppLog.error(TAG, ex); }

			db.insert("kunden_tmp", null, valuesDest);

		}

		return result;

	}

	/**
	 * Reads fields 1–3 into gang_tmp, with the name trimmed. No id map is filled for these rows.
	 */
	private int createGangfolgen(SQLiteDatabase db, Context ctx, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("g_name", arrStr[1].trim());
			valuesDest.put("g_order", arrStr[2]);
			valuesDest.put("g_aktiv", arrStr[3]);

			db.insert("gang_tmp", null, valuesDest);

		}

		return result;

	}

	/**
	 * Reads fields 1–4 into bezahlart_tmp. Field 5 may be missing, in which case the error is
	 * logged and ba_external_control stays FALSE. ba_generic_config is not read.
	 */
	private int createBezahlart(SQLiteDatabase db, Context ctx, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("ba_name", arrStr[1]);
			valuesDest.put("ba_order", arrStr[2]);
			valuesDest.put("ba_aktiv", arrStr[3]);
			valuesDest.put("ba_fp_paymentTypeIndex", arrStr[4]);
			try { valuesDest.put("ba_external_control", arrStr[5]); } catch (Exception ex) { AppLog.error(TAG, ex); }

			db.insert("bezahlart_tmp", null, valuesDest);

		}

		return result;

	}

	/**
	 * Reads fields 1–4 into rabatte_tmp in table column order. The CSV id is ignored because no
	 * other reader remaps discount ids.
	 */
	private int createRabatte(SQLiteDatabase db, Context ctx, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;

		while ((arrStr = csvReader.readNext()) != null) {

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("ra_name", arrStr[1]);
			valuesDest.put("ra_wert", arrStr[2]);
			valuesDest.put("ra_order", arrStr[3]);
			valuesDest.put("ra_aktiv", arrStr[4]);

			db.insert("rabatte_tmp", null, valuesDest);

		}

		return result;

	}

	/**
	 * Reads type, value and optional value from fields 1–3. Field 0 is ignored, and _id, an
	 * INTEGER PRIMARY KEY, is assigned by SQLite. Only rows that are kept are counted, so a file
	 * holding only left-out keys adds 0 to loadExtDB's result.
	 */
	private int createKonfiguration(SQLiteDatabase db, Context ctx, InputStream dataInputStream, String encoding, char delimiter) throws IOException {

		int result = 0;

		InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream, Charset.forName(encoding).newDecoder());
		CSVReader csvReader = new CSVReader(inputStreamReader, delimiter, '"', 1);

		String arrStr[];
		ContentValues valuesDest;

		while ((arrStr = csvReader.readNext()) != null) {

			// Rows with any of the keys below are left out. The other rows in the file are still
			// imported.
			if (arrStr[1].equals("ustCounter_prevReceipt"))
				continue;
			if (arrStr[1].equals("aes_cashid"))
				continue;
			if (arrStr[1].equals("net_pwd_user"))
				continue;

			if (arrStr[1].equals("rksvEnabled"))
				continue;
			if (arrStr[1].equals("devicetype_devicemac"))
				continue;

			if (arrStr[1].equals("tid"))
				continue;
			if (arrStr[1].equals("benid"))
				continue;
			if (arrStr[1].equals("pin"))
				continue;
			if (arrStr[1].equals("timeout"))
				continue;

			result++;

			valuesDest = new ContentValues();
			valuesDest.put("k_konfigurations_typ", arrStr[1]);
			valuesDest.put("k_konfigurations_wert", arrStr[2]);
			valuesDest.put("k_konfigurations_wert_opt", arrStr[3]);

			db.insert("konfiguration_tmp", null, valuesDest);

		}

		return result;

	}


	/**
	 * Imports every CSV file present in the import folder into the staging tables. Returns 0 when
	 * at least one row was read, 3 when none was, and 2 when a file could not be opened or reading
	 * failed. Each file that is present replaces its table: the table is dropped, rebuilt through
	 * createTable and filled by its reader. A table whose file is absent keeps its rows.
	 * Everything runs in one transaction on the caller's handle, so a failure rolls back all table
	 * changes made by the call.
	 */
	public int loadExtDB(SQLiteDatabase db, Context ctx) {

		int result = 0;

		// One map per referenced table, from CSV id to new row id. They last only for this call,
		// so a reader sees entries only from tables imported earlier in the same call.
		Hashtable<Long,Long> hTPrinterID = new Hashtable<>();
		Hashtable<Long,Long> hTGeraeteID = new Hashtable<>();
		Hashtable<Long,Long> hTProdukteGruppenID = new Hashtable<>();
		Hashtable<Long,Long> hTErzeugerstandortID = new Hashtable<>();
		Hashtable<Long,Long> hTZielgruppenID = new Hashtable<>();
		Hashtable<Long,Long> hTMasterProduktOptionenID = new Hashtable<>();
		Hashtable<Long,Long> hTHappyHourID = new Hashtable<>();
		Hashtable<Long,Long> hTProdukteID = new Hashtable<>();
		Hashtable<Long,Long> hTHappyHourReferredID = new Hashtable<>();
		Hashtable<Long,Long> hTHappyHourProdukteID = new Hashtable<>();

		// Vorbereitungsschritte, Datein ansteuern
		// ***************************************

		InputStream isProdukte, isProdukteGruppen, isAusgabestellen, isKonfigurationen, isPrinter, isRabatte, isBezahlart, isGang, isZiel, isZielgruppen, isStornogrund, isUser, isHappyHour, isKunden;

		try {

			// Builds the import folder path below VariantHelper's external path; each table has a
			// fixed file name there.
			String strExternalExportStoragePath = VariantHelper.getExternalPath(ctx) + File.separator + "micropos" + File.separator + "importCSV" + File.separator;

			// All files are opened before any table changes, and a missing file gives null here.
			isProdukte = openAndCheckFile(strExternalExportStoragePath + "produkte.csv");
			isProdukteGruppen = openAndCheckFile(strExternalExportStoragePath + "produktgruppen.csv");
			isAusgabestellen = openAndCheckFile(strExternalExportStoragePath + "ausgabestellen.csv");
			isKonfigurationen = openAndCheckFile(strExternalExportStoragePath + "konfiguration.csv");
			isPrinter = openAndCheckFile(strExternalExportStoragePath + "printer.csv");
			isRabatte = openAndCheckFile(strExternalExportStoragePath + "rabatte.csv");
			isBezahlart = openAndCheckFile(strExternalExportStoragePath + "bezahlart.csv");
			isGang = openAndCheckFile(strExternalExportStoragePath + "gang.csv");
			isZiel = openAndCheckFile(strExternalExportStoragePath + "ziel.csv");
			isZielgruppen = openAndCheckFile(strExternalExportStoragePath + "zielgruppen.csv");
			isStornogrund = openAndCheckFile(strExternalExportStoragePath + "stornogrund.csv");
			isUser = openAndCheckFile(strExternalExportStoragePath + "user.csv");
			isHappyHour = openAndCheckFile(strExternalExportStoragePath + "happyhour.csv");
			isKunden = openAndCheckFile(strExternalExportStoragePath + "kunden.csv");

		} catch (FileNotFoundException e) {
			AppLog.error(TAG, e);
			// An open failure returns 2 before any transaction starts, so no table has been
			// touched at this point.
			return 2;
		} catch (Exception ex) {
			AppLog.error(TAG, ex);
			return 2;
		}

		// Konfiguration, eventuelle Codierungsänderung übernehmen
		// *******************************************************

		ConfigFile configFile = ConfigFile.getInstance(ctx.getApplicationContext());

		// Encoding and delimiter come from the app config. An unset encoding falls back to "UTF-8"
		// and a zero delimiter to ';'. An encoding name the JVM does not know makes
		// Charset.forName in the readers throw an IllegalArgumentException, which the IOException
		// catch below does not handle.
		String strCsvEncoding = configFile.getStringValue("csvEncoding");
		if (strCsvEncoding == null)
			strCsvEncoding = "UTF-8";

		char cCsvDelimiter = configFile.getCharValue("csvSeparator");
		if (cCsvDelimiter == 0)
			cCsvDelimiter = ';';

		// ITERIEREN ALLE DATEIEN UND AUSLESEN

		try {

			// Transaction
			// *************************

			db.beginTransaction();

			// The order of the blocks matters: printers before output stations, and groups, output
			// stations and happy hours before products. Ziel groups must come after output
			// stations and before ziel, because each reader remaps ids through maps filled by
			// earlier blocks.
			if (isKunden != null) {

				// The drop comes first because createTable fails on a table that already exists;
				// in that case the old rows would stay and the new ones would be added to them.
				db.execSQL("DROP TABLE IF EXISTS kunden_tmp");

				String strBezahlartTable = "CREATE TABLE kunden_tmp (_id                     INTEGER PRIMARY KEY AUTOINCREMENT,k_name                  TEXT NOT NULL,k_adresse               TEXT,k_tel                   TEXT,k_mail                  TEXT,k_info                  TEXT,k_kartennummer          TEXT,k_aktiv                 INTEGER DEFAULT 2,k_steuer_nr             TEXT,k_tel_2                 TEXT,k_tel_3                 TEXT,k_zip                   TEXT,k_city                  TEXT,k_room                  TEXT,_k_discount_id          INTEGER,_k_paymentmethod_id     INTEGER,FOREIGN KEY (_k_discount_id)  REFERENCES rabatte(_id),FOREIGN KEY (_k_paymentmethod_id)  REFERENCES bezahlart(_id))";

				createTable(db, strBezahlartTable, "kunden_tmp", null);

				// Customers are first, so the plain assignment starts the total; every later block
				// adds to it.
				result = createKunden(db, ctx, isKunden, strCsvEncoding, cCsvDelimiter);
				// Each stream is closed as soon as its reader finishes; the finally block closes
				// it again, which has no effect.
				isKunden.close();

			}

			if (isPrinter != null) {

				db.execSQL("DROP TABLE IF EXISTS printer_tmp");

				String strPrinterTable = "CREATE TABLE printer_tmp (_id                     INTEGER PRIMARY KEY AUTOINCREMENT,pr_name                 TEXT,pr_addr                 TEXT,pr_order                INTEGER,pr_aktiv                INTEGER DEFAULT 2,pr_type                 TEXT,pr_sound                BOOLEAN DEFAULT FALSE,pr_drawer               INTEGER DEFAULT 0,pr_connect_mode         INTEGER DEFAULT 0,pr_display_name         TEXT DEFAULT NULL,pr_control              BOOLEAN DEFAULT FALSE)";

				createTable(db, strPrinterTable, "printer_tmp", null);

				result += createPrinter(db, ctx, hTPrinterID, isPrinter, strCsvEncoding, cCsvDelimiter);
				isPrinter.close();

			}

			if (isStornogrund != null) {

				db.execSQL("DROP TABLE IF EXISTS stornogrund_tmp");

				String strGangfolgeTable = "CREATE TABLE stornogrund_tmp (_id         INTEGER PRIMARY KEY AUTOINCREMENT,sg_name     TEXT,sg_order    INTEGER,sg_aktiv    INTEGER DEFAULT 2,sg_schwund  BOOLEAN DEFAULT TRUE,sg_special_oeffnen  BOOLEAN DEFAULT 0)";

				createTable(db, strGangfolgeTable, "stornogrund_tmp", null);

				result += createStornogrund(db, ctx, isStornogrund, strCsvEncoding, cCsvDelimiter);
				isStornogrund.close();

			}

			if (isRabatte != null) {

				db.execSQL("DROP TABLE IF EXISTS rabatte_tmp");

				String strGangfolgeTable = "CREATE TABLE rabatte_tmp (_id       INTEGER PRIMARY KEY AUTOINCREMENT,ra_name   TEXT,ra_wert   FLOAT,ra_order  INTEGER,ra_aktiv  INTEGER DEFAULT 2)";

				createTable(db, strGangfolgeTable, "rabatte_tmp", null);

				result += createRabatte(db, ctx, isRabatte, strCsvEncoding, cCsvDelimiter);
				isRabatte.close();

			}

			if (isBezahlart != null) {

				db.execSQL("DROP TABLE IF EXISTS bezahlart_tmp");

				String strBezahlartTable = "CREATE TABLE bezahlart_tmp (_id       INTEGER PRIMARY KEY AUTOINCREMENT,ba_name   TEXT,ba_order  INTEGER,ba_aktiv  INTEGER DEFAULT 2,ba_fp_paymentTypeIndex INTEGER,ba_external_control BOOLEAN DEFAULT FALSE,ba_generic_config   TEXT)";

				createTable(db, strBezahlartTable, "bezahlart_tmp", null);

				result += createBezahlart(db, ctx, isBezahlart, strCsvEncoding, cCsvDelimiter);
				isBezahlart.close();

			}

			if (isGang != null) {

				db.execSQL("DROP TABLE IF EXISTS gang_tmp");

				String strGangfolgeTable = "CREATE TABLE gang_tmp (_id      INTEGER PRIMARY KEY AUTOINCREMENT,g_name   TEXT,g_order  INTEGER,g_aktiv  INTEGER DEFAULT 2)";

				createTable(db, strGangfolgeTable, "gang_tmp", null);

				result += createGangfolgen(db, ctx, isGang, strCsvEncoding, cCsvDelimiter);
				isGang.close();

			}

			if (isProdukteGruppen != null) {

				db.execSQL("DROP TABLE IF EXISTS produktgruppen_tmp");

				String strProduktgruppenTable = "CREATE TABLE produktgruppen_tmp (_id       INTEGER PRIMARY KEY AUTOINCREMENT,pg_name   TEXT,pg_color  INTEGER DEFAULT -1,pg_steuer FLOAT,pg_order  INTEGER,pg_aktiv  INTEGER DEFAULT 2,pg_symbol INTEGER DEFAULT 0)";

				createTable(db, strProduktgruppenTable, "produktgruppen_tmp", null);

				result += createProduktgruppen(db, ctx, hTProdukteGruppenID, isProdukteGruppen, strCsvEncoding, cCsvDelimiter);
				isProdukteGruppen.close();

			}

			if (isAusgabestellen != null) {

				db.execSQL("DROP TABLE IF EXISTS erzeugerstandort_tmp");

				String strAusgabestellenTable = "CREATE TABLE erzeugerstandort_tmp (_id            INTEGER PRIMARY KEY AUTOINCREMENT,e_name         TEXT,e_mode         INTEGER,_e_printer_id  INTEGER,_e_geraete_id  INTEGER,e_order        INTEGER,e_aktiv        INTEGER DEFAULT 2,e_gang_mode    INTEGER DEFAULT 0,FOREIGN KEY (_e_printer_id)  REFERENCES printer_tmp(_id),FOREIGN KEY (_e_geraete_id)  REFERENCES geraete_tmp(_id))";

				createTable(db, strAusgabestellenTable, "erzeugerstandort_tmp", null);

				// hTPrinterID holds entries only if printer.csv was imported in this same call;
				// otherwise every _e_printer_id stays NULL.
				result += createAusgabestellen(db, ctx, hTPrinterID, hTGeraeteID, hTErzeugerstandortID, isAusgabestellen, strCsvEncoding, cCsvDelimiter);

				isAusgabestellen.close();

			}

			if (isHappyHour != null) {

				db.execSQL("DROP TABLE IF EXISTS happyhour_tmp");

				String strAusgabestellenTable = "CREATE TABLE happyhour_tmp (_id                        INTEGER PRIMARY KEY AUTOINCREMENT,hh_name                    TEXT NOT NULL,hh_from                    DATETIME NOT NULL,hh_to                      DATETIME NOT NULL,hh_day_mon                 BOOLEAN DEFAULT TRUE,hh_day_tue                 BOOLEAN DEFAULT TRUE,hh_day_wed                 BOOLEAN DEFAULT TRUE,hh_day_thu                 BOOLEAN DEFAULT TRUE,hh_day_fri                 BOOLEAN DEFAULT TRUE,hh_day_sat                 BOOLEAN DEFAULT TRUE,hh_day_sun                 BOOLEAN DEFAULT TRUE,hh_aktiv                   INTEGER DEFAULT 2,hh_from_sec                DATETIME,hh_to_sec                  DATETIME)";

				createTable(db, strAusgabestellenTable, "happyhour_tmp", null);

				result += createHappyHour(db, ctx, hTHappyHourID, isHappyHour, strCsvEncoding, cCsvDelimiter);
				isHappyHour.close();

			}

			if (isProdukte != null) {

				db.execSQL("DROP TABLE IF EXISTS produkte_tmp");

				String strProdukteTable = "CREATE TABLE produkte_tmp (_id                     INTEGER PRIMARY KEY AUTOINCREMENT,p_name                  TEXT,p_kurzname              TEXT,p_preis                 FLOAT,_p_produktgruppe_id     INTEGER,p_verfuegbarkeit        INTEGER,_p_erzeugerstandort_id  INTEGER,p_steuer                FLOAT,p_order                 INTEGER,_p_master_produkt_optionen_id  INTEGER DEFAULT 0,p_favorit               BOOLEAN,p_aktiv                 INTEGER,_p_happyhour_id         INTEGER DEFAULT 0,_p_happyhour_produkt_id INTEGER DEFAULT 0,p_erzeugerstandort_zg_based  BOOLEAN DEFAULT 0,p_kein_umsatz            BOOLEAN DEFAULT 0,p_preis_low             FLOAT,p_preis_high            FLOAT,p_preis_scale_fac       FLOAT,p_ean_code              TEXT DEFAULT NULL,p_local_tax             BOOLEAN DEFAULT 0,_p_default_gang         INTEGER,p_type                  INTEGER DEFAULT 0,p_steuer_sec            FLOAT,p_tara                  FLOAT,p_price_extra           FLOAT,_product_tmpl_id        INTEGER DEFAULT 0,auto_uuid TEXT,p_filter_id\t\t\t INTEGER DEFAULT 0,p_no_discount           BOOLEAN DEFAULT 0,_p_erzeugerstandort_sec_id  INTEGER,p_generic_config TEXT,FOREIGN KEY (_p_default_gang)  REFERENCES gang(_id),FOREIGN KEY (_p_erzeugerstandort_id)  REFERENCES erzeugerstandort_tmp(_id),FOREIGN KEY (_p_produktgruppe_id)  REFERENCES produktgruppen_tmp(_id),FOREIGN KEY (_p_master_produkt_optionen_id)  REFERENCES master_produkt_optionen_tmp(_id),FOREIGN KEY (_p_happyhour_id)  REFERENCES happyhour_tmp(_id),FOREIGN KEY (_p_happyhour_produkt_id)  REFERENCES produkte_tmp(_id),FOREIGN KEY (p_filter_id)  REFERENCES produkte_filter(_id),FOREIGN KEY (_p_erzeugerstandort_sec_id)  REFERENCES erzeugerstandort_tmp(_id))";

				createTable(db, strProdukteTable, "produkte_tmp", null);

				// Products read the group, output-station and happy-hour maps filled above. A
				// table whose file was absent has an empty map, which leaves the matching product
				// columns NULL or at their defaults.
				result += createProdukte(db, ctx, hTProdukteGruppenID, hTErzeugerstandortID, hTMasterProduktOptionenID, hTHappyHourID, hTProdukteID, hTHappyHourReferredID, hTHappyHourProdukteID, isProdukte, strCsvEncoding, cCsvDelimiter);
				isProdukte.close();

			}

			if (isKonfigurationen != null) {

				db.execSQL("DROP TABLE IF EXISTS konfiguration_tmp");

				String strKonfigurationTable = "CREATE TABLE konfiguration_tmp ( _id                         INTEGER PRIMARY KEY NOT NULL, k_konfigurations_typ        TEXT NOT NULL,k_konfigurations_wert       TEXT NOT NULL,k_konfigurations_wert_opt   TEXT)";

				createTable(db, strKonfigurationTable, "konfiguration_tmp", null);

				// The config readers skip the left-out keys, so those keys are missing from
				// konfiguration_tmp after the import.
				result += createKonfiguration(db, ctx, isKonfigurationen, strCsvEncoding, cCsvDelimiter);
				isKonfigurationen.close();

			}

			if (isZielgruppen != null) {

				db.execSQL("DROP TABLE IF EXISTS ziel_gruppen_tmp");

				String strZiegruppenTable = "CREATE TABLE ziel_gruppen_tmp (_id                     INTEGER PRIMARY KEY AUTOINCREMENT,zg_name                 TEXT,zg_order                INTEGER,zg_aktiv                INTEGER DEFAULT 2,_zg_erzeugerstandort_id INTEGER,zg_hide                 BOOLEAN DEFAULT FALSE,zg_draw_data            TEXT,FOREIGN KEY (_zg_erzeugerstandort_id)  REFERENCES erzeugerstandort_tmp(_id))";

				createTable(db, strZiegruppenTable, "ziel_gruppen_tmp", null);

				// Ziel groups remap through hTErzeugerstandortID. Importing zielgruppen.csv
				// without ausgabestellen.csv finds an empty map and leaves every
				// _zg_erzeugerstandort_id NULL.
				result += createZielgruppen(db, ctx, hTErzeugerstandortID, hTZielgruppenID, isZielgruppen, strCsvEncoding, cCsvDelimiter);
				isZielgruppen.close();

			}

			if (isZiel != null) {

				db.execSQL("DROP TABLE IF EXISTS ziel_tmp");

				String strZielTable = "CREATE TABLE ziel_tmp (_id                  INTEGER PRIMARY KEY AUTOINCREMENT,z_name           \t  TEXT,z_size               INTEGER DEFAULT 0,_z_ziel_gruppe       INTEGER,z_order              INTEGER,z_aktiv              INTEGER DEFAULT 2,z_split              INTEGER DEFAULT 0,z_hide               BOOLEAN DEFAULT 0,z_draw_data          TEXT,auto_uuid TEXT,FOREIGN KEY (_z_ziel_gruppe)  REFERENCES ziel_gruppen_tmp(_id))";

				// The same mapped column as in resetDB, so a re-imported ziel_tmp gets the same
				// z_split_timestamp column.
				createTable(db, strZielTable, "ziel_tmp", new String[]{"z_split"});

				result += createZiel(db, ctx, hTZielgruppenID, isZiel, strCsvEncoding, cCsvDelimiter);
				isZiel.close();

			}

			if (isUser != null) {

				db.execSQL("DROP TABLE IF EXISTS user_tmp");

				String strUserTable = "CREATE TABLE user_tmp (_id                        INTEGER PRIMARY KEY AUTOINCREMENT,u_name                     TEXT NOT NULL,u_pwd                      INTEGER UNIQUE,u_per_tischwechsel         BOOLEAN DEFAULT TRUE,u_per_stornieren           BOOLEAN DEFAULT TRUE,u_per_bezahlen             BOOLEAN DEFAULT TRUE,u_per_bestellen            BOOLEAN DEFAULT TRUE,u_per_export               BOOLEAN DEFAULT FALSE,u_per_zwischenstand        BOOLEAN DEFAULT TRUE,u_per_teilnehmerverwaltung BOOLEAN DEFAULT FALSE,u_per_allebestellungen     BOOLEAN DEFAULT TRUE,u_per_rabatte              BOOLEAN DEFAULT TRUE,u_per_konfigaendern        BOOLEAN DEFAULT FALSE,u_per_kassaschluss         BOOLEAN DEFAULT TRUE,u_aktiv                    INTEGER DEFAULT 2,u_per_debitor_add          BOOLEAN DEFAULT TRUE,u_per_ext_tischwechsel     BOOLEAN DEFAULT FALSE,u_per_freier_preis         BOOLEAN DEFAULT TRUE,u_per_gutschrift           BOOLEAN DEFAULT FALSE,u_per_kassaschluss_saldo   BOOLEAN DEFAULT FALSE,u_per_lade                 BOOLEAN DEFAULT TRUE,u_per_kassenbuch           BOOLEAN DEFAULT FALSE,u_per_parken               BOOLEAN DEFAULT FALSE,u_per_perm1                BOOLEAN DEFAULT FALSE,u_per_perm2                BOOLEAN DEFAULT FALSE,u_per_perm3                BOOLEAN DEFAULT FALSE,u_per_perm4                BOOLEAN DEFAULT FALSE,u_addimat_pwd\t\t\t\tTEXT)";

				createTable(db, strUserTable, "user_tmp", null);

				result += createUser(db, ctx, isUser, strCsvEncoding, cCsvDelimiter);
				isUser.close();

			}

			// Success is marked only after every reader has finished. endTransaction in the
			// finally block commits only in that case and otherwise rolls back all drops, creates
			// and inserts.
			db.setTransactionSuccessful();

		} catch (IOException e) {
			AppLog.error(TAG, e);
			// The finally block runs before this return, so the transaction is rolled back.
			// Runtime exceptions, such as short rows or an unknown charset, are not caught here;
			// they reach the caller after the same rollback.
			return 2;
		} finally {
			closeStream(isKunden);
			closeStream(isPrinter);
			closeStream(isStornogrund);
			closeStream(isRabatte);
			closeStream(isBezahlart);
			closeStream(isGang);
			closeStream(isProdukteGruppen);
			closeStream(isAusgabestellen);
			closeStream(isHappyHour);
			closeStream(isProdukte);
			closeStream(isKonfigurationen);
			closeStream(isZielgruppen);
			closeStream(isZiel);
			closeStream(isUser);
			// The transaction is ended after all streams are closed, whether the import succeeded
			// or not.
			db.endTransaction();
		}

		// 0: import finished, 3: nothing imported
		if (result > 0)
			return 0;

		return 3;

	}

	/**
	 * Android runs onConfigure on every open, before onCreate, onUpgrade and onOpen. It sets the
	 * journal mode on both the helper and the connection, according to WRITE_AHEAD. Failures are
	 * only logged as warnings, so the database still opens. The log lines before and after record
	 * the open state, the transaction state and the resulting WAL state.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {

		AppLog.info(TAG, "onConfigure");

		AppLog.info(TAG, "onConfigure 1, isOpen: " + db.isOpen() + ", inTransaction: " + db.inTransaction() + ", isWriteAheadLoggingEnabled: " + db.isWriteAheadLoggingEnabled());

		if (WRITE_AHEAD) {
			try {
				setWriteAheadLoggingEnabled(true);
				db.enableWriteAheadLogging();
			} catch (Exception e) {
				AppLog.warn(TAG, "onConfigure", e);
			}
		} else {
			try {
				setWriteAheadLoggingEnabled(false);
				db.disableWriteAheadLogging();
			} catch (Exception e) {
				AppLog.warn(TAG, "onConfigure", e);
			}
		}

		AppLog.info(TAG, "onConfigure 2, isOpen: " + db.isOpen() + ", inTransaction: " + db.inTransaction() + ", isWriteAheadLoggingEnabled: " + db.isWriteAheadLoggingEnabled());

		super.onConfigure(db);

	}

	@Override
	public void onOpen(SQLiteDatabase db) {

		// With logging off, WAL is disabled again after any create or upgrade, just before the
		// database is handed out.
		if (!WRITE_AHEAD) {

			db.disableWriteAheadLogging();

		}

		super.onOpen(db);

	}

	/**
	 * Creates no tables: a new database file stays empty until resetDB or loadExtDB runs. In the
	 * branch with logging off there is no catch, unlike onConfigure, so an exception there stops
	 * the open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		if (WRITE_AHEAD) {
			try {
				setWriteAheadLoggingEnabled(true);
				AppLog.info(TAG, "OnCreate, isOpen: " + db.isOpen() + ", inTransaction: " + db.inTransaction() + ", isWriteAheadLoggingEnabled: " + db.isWriteAheadLoggingEnabled());
				db.enableWriteAheadLogging();
			} catch (Exception e) {
				AppLog.warn(TAG, "OnCreate", e);
			}
		} else {
			setWriteAheadLoggingEnabled(false);
			db.disableWriteAheadLogging();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change only repeats onCreate. Existing staging tables and their rows are
		// kept, and no columns are migrated.
		onCreate(db);
	}

	/**
	 * Exports 14 staging tables to CSV files in an export folder under the same external path. The
	 * file names match those loadExtDB reads, so an export folder can serve as an import folder.
	 * Returns the total number of data rows, or -1 as soon as one table fails; files written
	 * before that failure stay on disk. Uses the ctx field set by the constructor.
	 */
	public int exportDB(SQLiteDatabase db) {

		String strExternalExportStoragePath = VariantHelper.getExternalPath(ctx) + File.separator + "micropos" + File.separator + "exportCSV";

		File outputDirectory = new File(strExternalExportStoragePath);
		// mkdir creates only the last folder level and its result is ignored, so if the parent
		// folder is missing, the first non-empty table fails to open its file and -1 is returned.
		if (!outputDirectory.exists()) outputDirectory.mkdir();

		strExternalExportStoragePath += File.separator;
		String strFileName;

		int result = 0;
		int count;

		// Konfiguration, eventuelle Codierungsänderung übernehmen
		// *******************************************************

		ConfigFile configFile = ConfigFile.getInstance(ctx.getApplicationContext());

		String strCsvEncoding = configFile.getStringValue("csvEncoding");
		if (strCsvEncoding == null)
			strCsvEncoding = "UTF-8";

		// Uses the same config keys and fallbacks as loadExtDB, so both sides use the same
		// encoding and delimiter.
		char cCsvDelimiter = configFile.getCharValue("csvSeparator");
		if (cCsvDelimiter == 0)
			cCsvDelimiter = ';';

		// 1 KUNDEN_TMP
		strFileName = strExternalExportStoragePath + "kunden.csv";
		count = exportTable(db, "kunden_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		// 2 PRINTER_TMP
		strFileName = strExternalExportStoragePath + "printer.csv";
		count = exportTable(db, "printer_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		// 3 STORNOGRUENDE_TMP
		strFileName = strExternalExportStoragePath + "stornogrund.csv";
		count = exportTable(db, "stornogrund_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		// 4 RABATTE_TMP
		strFileName = strExternalExportStoragePath + "rabatte.csv";
		count = exportTable(db, "rabatte_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		// 5 BEZAHLART_TMP
		strFileName = strExternalExportStoragePath + "bezahlart.csv";
		count = exportTable(db, "bezahlart_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		// 6 GANG_TMP
		strFileName = strExternalExportStoragePath + "gang.csv";
		count = exportTable(db, "gang_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		// 7 PRODUKTGRUPPEN_TMP
		strFileName = strExternalExportStoragePath + "produktgruppen.csv";
		count = exportTable(db, "produktgruppen_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		// 8 ERZEUGERSTANDORTE_TMP
		strFileName = strExternalExportStoragePath + "ausgabestellen.csv";
		// erzeugerstandort_tmp goes to ausgabestellen.csv, the name that loadExtDB reads for that
		// table.
		count = exportTable(db, "erzeugerstandort_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		// 9 HAPPYHOUR_TMP
		strFileName = strExternalExportStoragePath + "happyhour.csv";
		count = exportTable(db, "happyhour_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		// 10 PRODUKTE_TMP
		strFileName = strExternalExportStoragePath + "produkte.csv";
		count = exportTable(db, "produkte_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		// 11 KONFIGURATION_TMP
		strFileName = strExternalExportStoragePath + "konfiguration.csv";
		count = exportTable(db, "konfiguration_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		// 12 ZIELEGRUPPEN_TMP
		strFileName = strExternalExportStoragePath + "zielgruppen.csv";
		count = exportTable(db, "ziel_gruppen_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		// 13 ZIELE_TMP
		strFileName = strExternalExportStoragePath + "ziel.csv";
		count = exportTable(db, "ziel_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		// 14 USER_TMP
		strFileName = strExternalExportStoragePath + "user.csv";
		count = exportTable(db, "user_tmp", strFileName, strCsvEncoding, cCsvDelimiter);
		if (count == -1) return -1;
		result += count;

		return result;

	}

	/**
	 * Writes one header line and one line per row, and returns the number of data rows, so an
	 * empty table returns 0. An empty table writes no file and does not delete an older file of
	 * the same name, so a file from an earlier export can remain. Any exception is logged and
	 * returns -1.
	 */
	private int exportTable(SQLiteDatabase db, String strTable, String strFileName, String strCsvEncoding, char cCsvDelimiter) {

		// SELECT ALL TABLE CONTENTS AND COPY INTO CSV FILE
		String strSQL = "SELECT * FROM " + strTable;

		Cursor cursorTemp = null;
		OutputStream output = null;

		try {

			// The table name is pasted into the query text, so callers pass only the fixed staging
			// table names.
			cursorTemp = db.rawQuery(strSQL, null);

			int row = 0;

			if (cursorTemp.moveToFirst()) {

				File file = new File(strFileName);
				// The old file is removed only after the cursor proves that there is at least one
				// row.
				if (file.exists()) file.delete();

				output = new FileOutputStream(strFileName);
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(output, Charset.forName(strCsvEncoding).newEncoder());

				CSVWriter csvWriter = new CSVWriter(outputStreamWriter, cCsvDelimiter, '\0', '\0', "\n");

				String column;
				String arrStr[];
				ArrayList<String> arrAttributes;

				// Prepare index for ignore columm list for data exchange
				// *****************************************************

				int idx_odoo_create_date = cursorTemp.getColumnIndex("odoo_create_date");
				// getColumnIndex returns -1 for a column that does not exist, and -1 never equals
				// a real index, so a table without these columns exports all of its columns.
				int idx_odoo_modified_date = cursorTemp.getColumnIndex("odoo_modified_date");
				int idx_pk_auto_increment = cursorTemp.getColumnIndex("pk_auto_increment");

				int count_columns_count = cursorTemp.getColumnCount();

				// First write/add Column names to String-Array
				// ****************************************

				arrAttributes = new ArrayList<>();
				// The header holds the names of the kept columns in cursor order: declared columns
				// first, then the id column and any _timestamp columns added by createTable. The
				// same filter is applied to every row, so header and values line up.
				for (int c = 0; c < count_columns_count; c++) {

					if (
							c != idx_odoo_create_date &&
							c != idx_odoo_modified_date &&
							c != idx_pk_auto_increment
					) arrAttributes.add(cursorTemp.getColumnName(c));

				}
				arrStr = arrAttributes.toArray(new String[arrAttributes.size()]);
				csvWriter.writeNext(arrStr);

				// Loop through the cursor
				// ***********************

				do {

					// Write/add column to String-Array
					// ********************************

					arrAttributes = new ArrayList<>();

					for (int c = 0; c < count_columns_count; c++) { // Process columns, skipping the ignored ones

						if (
								c != idx_odoo_create_date &&
								c != idx_odoo_modified_date &&
								c != idx_pk_auto_increment
						) {

							// getString returns null for an SQL NULL; null values skip the quoting
							// test and are passed on to the writer as null.
							column = cursorTemp.getString(c);
							// A value holding the delimiter, a quote or a line break is quoted, its
							// quotes doubled, as the import's CSVReader reads it back.
							if (column != null && (column.indexOf(cCsvDelimiter) >= 0 || column.indexOf('"') >= 0
									|| column.indexOf('\n') >= 0 || column.indexOf('\r') >= 0))
								column = '"' + column.replace("\"", "\"\"") + '"';
							arrAttributes.add(column);

						}

					}

					arrStr = arrAttributes.toArray(new String[arrAttributes.size()]);
					csvWriter.writeNext(arrStr);

					// Only data rows are counted, not the header line.
					row++;

				} while (cursorTemp.moveToNext());

				// The writer is closed only on the success path; the catch below closes the raw
				// stream instead.
				csvWriter.close();

			}

			cursorTemp.close();

			return row;

		} catch (Exception e) {
			// On failure the cursor and the output stream are closed. A file that was partly
			// written keeps the lines written before the error.
			AppLog.error(TAG, e);
			if (cursorTemp != null)
				cursorTemp.close();
			if (output != null) {
				try {
					output.close();
				} catch (IOException ex) {
					AppLog.error(TAG, ex);
				}
			}
			return -1;
		}

	}

}
