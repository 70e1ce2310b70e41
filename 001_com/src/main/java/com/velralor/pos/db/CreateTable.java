/*
 * Holds the SQLite schema of the point-of-sale database as string constants and brings an existing
 * database up to that schema. The CREATE strings cover the main tables, their *_tmp counterparts
 * and uuid-suffixed copies built by the static helpers, and the DROP strings remove the same
 * tables by name. Most strings are not executed here; onUpgradeDB runs a few of them and otherwise
 * issues its own ALTER TABLE ... ADD COLUMN statements, each wrapped so that a failure is logged
 * and the next step still runs. That lets the upgrade be repeated on a database that already has
 * some or all of its changes. The per-table NotUpdateCol, UpdateCol and ForeignTables members pair
 * column names and referencing table names with each table, and the upgrade ends by storing a
 * computed service version.
 */
package com.velralor.pos.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;

import app.log.DeviceHelper;

import com.velralor.pos.application.orderup;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.ServiceSupporter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CreateTable {

	/**
	 * Log tag passed to every DeviceHelper call in onUpgradeDB.
	 */
	private static final String TAG = "CreateTable";

	/**
	 * _id is declared INTEGER UNIQUE, not INTEGER PRIMARY KEY, so it is not an alias of the rowid.
	 * SQLite never fills it in: an insert must supply it, a second row with the same value is
	 * rejected, and several rows may still hold NULL. The same rule applies to every other table
	 * here declared with _id INTEGER UNIQUE. The columns from tse_data through b_status, and
	 * b_info, are also added by onUpgradeDB, so older databases gain them at the end of the column
	 * list.
	 */
	public static final String SQL_CREATE_BESTELLUNGEN = "CREATE TABLE bestellungen ("
			+ "_id                  INTEGER UNIQUE,"
			+ "b_zeit               DATETIME NOT NULL,"
			+ "b_tischwechsel_count INTEGER DEFAULT 0,"
			+ "_b_ziel_id           INTEGER NOT NULL,"
			+ "_b_user_id           INTEGER NOT NULL,"
			+ "_b_geraete_id        INTEGER NOT NULL,"
			+ "b_ziel_split         INTEGER DEFAULT 0,"
			+ "b_produkt_count      INTEGER DEFAULT 0,"
			+ "b_info               TEXT,"
			+ "tse_data TEXT,"
			+ "b_zeit_start         DATETIME,"
			+ "b_priority           INTEGER DEFAULT 0,"
			+ "b_type               INTEGER DEFAULT 0,"
			+ "b_actual_course      INTEGER,"
			+ "b_status             INTEGER DEFAULT 0,"
			+ "FOREIGN KEY (_b_user_id)  REFERENCES user(_id),"
			+ "FOREIGN KEY (_b_ziel_id)  REFERENCES ziel(_id),"
			+ "FOREIGN KEY (_b_geraete_id)  REFERENCES geraete(_id),"
			+ "FOREIGN KEY (b_actual_course)  REFERENCES gang(_id))";

	/**
	 * Each row points at one bestellungen row and one produkte row; _bp_bestellung, _bp_produkt,
	 * bp_bezahlt, bp_bearbeitet and _bp_bezahlt_user_id are NOT NULL with no default, so an insert
	 * must supply all five. _ba_bestellungen_produkte_produkte_optionen is UNIQUE, so one
	 * bestellungen_produkte_produkte_optionen row can be linked to at most one line here, while
	 * any number of lines may leave it NULL. _ba_bezahlart and _ba_bezahlart_2 both reference
	 * bezahlart, and the second is paired with the FLOAT _ba_bezahlart_2_value.
	 */
	public static final String SQL_CREATE_BESTELLUNGEN_PRODUKTE = "CREATE TABLE bestellungen_produkte ("
			+ "_id                                          INTEGER UNIQUE,"
			+ "_bp_produkt                                  INTEGER NOT NULL,"
			+ "_bp_bestellung                               INTEGER NOT NULL,"
			+ "bp_bezahlt                                   INTEGER NOT NULL,"
			+ "bp_bearbeitet                                BOOLEAN NOT NULL,"
			+ "bp_bezahlt_zeit                              DATETIME,"
			+ "bp_kommentar                                 TEXT,"
			+ "_ba_bezahlart                                INTEGER,"
			+ "_ba_rabatte                                  INTEGER,"
			+ "_ba_stornogrund                              INTEGER,"
			+ "_r_nummer                                    INTEGER DEFAULT 0,"
			+ "_ba_bestellungen_produkte_produkte_optionen  INTEGER UNIQUE,"
			+ "_ba_gang                                     INTEGER DEFAULT 0,"
			+ "_bp_bezahlt_user_id                          INTEGER NOT NULL,"
			+ "_ba_bezahlart_2                              INTEGER,"
			+ "_ba_bezahlart_2_value                        FLOAT,"
			+ "uuid                                         TEXT,"
			+ "bp_steuer_selection                          INTEGER DEFAULT 0,"
			+ "bp_weight                                    FLOAT,"
			+ "bp_tara                                      FLOAT,"
			+ "bp_factor                                    FLOAT,"
			+ "_bp_gutschein                                INTEGER,"
			+ "bp_gutschein_info                            TEXT,"
			+ "FOREIGN KEY (_r_nummer)  REFERENCES rechnungen(_id),"
			+ "FOREIGN KEY (_bp_bestellung)  REFERENCES bestellungen(_id),"
			+ "FOREIGN KEY (_bp_produkt)  REFERENCES produkte(_id),"
			+ "FOREIGN KEY (_ba_bezahlart)  REFERENCES bezahlart(_id),"
			+ "FOREIGN KEY (_ba_rabatte)  REFERENCES rabatte(_id),"
			+ "FOREIGN KEY (_ba_stornogrund)  REFERENCES stornogrund(_id),"
			+ "FOREIGN KEY (_ba_bestellungen_produkte_produkte_optionen)  REFERENCES bestellungen_produkte_produkte_optionen(_id),"
			+ "FOREIGN KEY (_ba_gang)  REFERENCES gang(_id),"
			+ "FOREIGN KEY (_bp_bezahlt_user_id)  REFERENCES user(_id),"
			+ "FOREIGN KEY (_ba_bezahlart_2)  REFERENCES bezahlart(_id),"
			+ "FOREIGN KEY (_bp_gutschein)  REFERENCES gutschein(_id))";

	/**
	 * The only data column is produkt_option_count. Both bestellungen_produkte and
	 * bestellungen_produkte_optionen reference this table's _id, so one id here joins a line to
	 * its option rows: the line holds it in _ba_bestellungen_produkte_produkte_optionen and each
	 * option row holds it in _bpo_bestellungen_produkte_produkte_optionen. onUpgradeDB adds
	 * produkt_option_count to older databases with default 0.
	 */
	public static final String SQL_CREATE_BESTELLUNGEN_PRODUKTE_PRODUKTE_OPTIONEN = "CREATE TABLE bestellungen_produkte_produkte_optionen ("
			+ "_id          INTEGER UNIQUE, "
			+ "produkt_option_count INTEGER DEFAULT 0)";

	/**
	 * Link table between bestellungen_produkte and bons. Both link columns are nullable and only
	 * _id is UNIQUE, so nothing in the schema stops the same line and bon from being linked twice.
	 */
	public static final String SQL_CREATE_BESTELLUNGEN_PRODUKTE_BONS = "CREATE TABLE bestellungen_produkte_bons ("
			+ "_id                         INTEGER UNIQUE,"
			+ "_bpb_bestellungen_produkte  INTEGER,"
			+ "_bpb_bons                   INTEGER,"
			+ "FOREIGN KEY (_bpb_bestellungen_produkte)  REFERENCES bestellungen_produkte(_id),"
			+ "FOREIGN KEY (_bpb_bons)  REFERENCES bons(_id))";

	/**
	 * Each option row needs both references and bpo_bearbeitet. None of them has a default, so an
	 * insert that omits any of the three fails on its NOT NULL constraint.
	 */
	public static final String SQL_CREATE_BESTELLUNGEN_PRODUKTE_OPTIONEN = "CREATE TABLE bestellungen_produkte_optionen ("
			+ "_id                                           INTEGER UNIQUE,"
			+ "_bpo_produkte_optionen                        INTEGER NOT NULL,"
			+ "_bpo_bestellungen_produkte_produkte_optionen  INTEGER NOT NULL,"
			+ "bpo_bearbeitet                                BOOLEAN NOT NULL,"
			+ "FOREIGN KEY (_bpo_produkte_optionen)  REFERENCES produkt_optionen(_id),"
			+ "FOREIGN KEY (_bpo_bestellungen_produkte_produkte_optionen)  REFERENCES bestellungen_produkte_produkte_optionen(_id)"
			+ ")";

	/**
	 * _bps_bestellung is NOT NULL DEFAULT 0, so an insert that omits it stores 0 instead of
	 * failing. bps_weight, bps_tara and bps_factor have the same names and types as bp_weight,
	 * bp_tara and bp_factor in bestellungen_produkte. onUpgradeDB creates this table on older
	 * databases through the shared database helper.
	 */
	public static final String SQL_CREATE_BESTELLUNGEN_PRODUKTE_STORNO = "CREATE TABLE bestellungen_produkte_storno ("
			+ "_id                     INTEGER UNIQUE,"
			+ "_bps_produkt            INTEGER NOT NULL,"
			+ "_bps_bestellung         INTEGER NOT NULL DEFAULT 0,"
			+ "bps_storno_zeit         DATETIME,"
			+ "_bps_rabatte            INTEGER,"
			+ "_bps_user_id            INTEGER NOT NULL,"
			+ "bps_steuer_selection    INTEGER DEFAULT 0,"
			+ "bps_qty                 INTEGER,"
			+ "bps_weight              FLOAT,"
			+ "bps_tara                FLOAT,"
			+ "bps_factor              FLOAT,"
			+ "FOREIGN KEY (_bps_bestellung)  REFERENCES bestellungen(_id),"
			+ "FOREIGN KEY (_bps_produkt)  REFERENCES produkte(_id),"
			+ "FOREIGN KEY (_bps_rabatte)  REFERENCES rabatte(_id),"
			+ "FOREIGN KEY (_bps_user_id)  REFERENCES user(_id))";

	/**
	 * Same pattern as bestellungen_produkte_storno but for option rows. _bpos_bestellung defaults
	 * to 0 when omitted, and there are no weight, tara or factor columns. _bpos_produkte_optionen
	 * points at produkt_optionen.
	 */
	public static final String SQL_CREATE_BESTELLUNGEN_PRODUKTE_OPTIONEN_STORNO = "CREATE TABLE bestellungen_produkte_optionen_storno ("
			+ "_id                      INTEGER UNIQUE,"
			+ "_bpos_bestellung         INTEGER NOT NULL DEFAULT 0,"
			+ "_bpos_produkte_optionen  INTEGER NOT NULL,"
			+ "bpos_steuer_selection    INTEGER DEFAULT 0,"
			+ "bpos_qty                 INTEGER,"
			+ "bpos_storno_zeit         DATETIME,"
			+ "_bpos_rabatte            INTEGER,"
			+ "_bpos_user_id            INTEGER NOT NULL,"
			+ "FOREIGN KEY (_bpos_bestellung)  REFERENCES bestellungen(_id),"
			+ "FOREIGN KEY (_bpos_rabatte)  REFERENCES rabatte(_id),"
			+ "FOREIGN KEY (_bpos_user_id)  REFERENCES user(_id),"
			+ "FOREIGN KEY (_bpos_produkte_optionen)  REFERENCES produkt_optionen(_id))";

	/**
	 * ba_aktiv defaults to 2, as do most *_aktiv columns in this class. ba_external_control
	 * defaults to FALSE. ba_generic_config is also added by onUpgradeDB, both here and in
	 * bezahlart_tmp.
	 */
	public static final String SQL_CREATE_BEZAHLART = "CREATE TABLE bezahlart ("
			+ "_id       INTEGER UNIQUE,"
			+ "ba_name   TEXT,"
			+ "ba_order  INTEGER,"
			+ "ba_aktiv  INTEGER DEFAULT 2,"
			+ "ba_fp_paymentTypeIndex INTEGER,"
			+ "ba_external_control BOOLEAN DEFAULT FALSE,"
			+ "ba_generic_config   TEXT)";

	/**
	 * b_sum is NOT NULL with no default, so every insert must give it. b_tip and b_change default
	 * to 0 in this definition, but onUpgradeDB adds them without a DEFAULT. On an upgraded
	 * database, rows that already existed hold NULL there, and so does any later insert that omits
	 * them. Most columns have an r_ counterpart in rechnungen; b_printed and b_type exist only
	 * here.
	 */
	public static final String SQL_CREATE_BONS = "CREATE TABLE bons ("
			+ "_id            INTEGER UNIQUE,"
			+ "b_zeit         DATETIME,"
			+ "b_sum          FLOAT NOT NULL,"
			+ "b_hash         BLOB,"
			+ "b_printed      BOOLEAN,"
			+ "b_fp_number    INTEGER,"
			+ "b_fp_datetime  DATETIME,"
			+ "b_fp_amount    FLOAT,"
			+ "b_refund       BOOLEAN DEFAULT FALSE,"
			+ "b_has_refund   BOOLEAN DEFAULT FALSE,"
			+ "b_paymentProviderData TEXT,"
			+ "b_location TEXT,"
			+ "b_tip          FLOAT DEFAULT 0,"
			+ "b_change       FLOAT DEFAULT 0,"
			+ "tse_data TEXT,"
			+ "b_type         INTEGER DEFAULT 0)";

	/**
	 * Every column is nullable. The account name is kept as text in dk_debitor_name, not as a
	 * reference, while payment method, discount, user and device are foreign keys.
	 */
	public static final String SQL_CREATE_DEBITOR_KONTO = "CREATE TABLE debitor_konto ("
			+ "_id                 INTEGER UNIQUE,"
			+ "dk_sum              FLOAT,"
			+ "_dk_bezahlart_id    INTEGER,"
			+ "_dk_rabatte_id      INTEGER,"
			+ "_dk_user_id         INTEGER,"
			+ "_dk_geraete_id      INTEGER,"
			+ "dk_debitor_name     TEXT,"
			+ "FOREIGN KEY (_dk_bezahlart_id)  REFERENCES bezahlart(_id),"
			+ "FOREIGN KEY (_dk_rabatte_id)  REFERENCES rabatte(_id),"
			+ "FOREIGN KEY (_dk_user_id)  REFERENCES user(_id),"
			+ "FOREIGN KEY (_dk_geraete_id)  REFERENCES geraete(_id))";

	/**
	 * _ds_debitor_id references kunden, not debitor_konto. A row can point at a bon, a rechnung or
	 * both, since each of those two columns is nullable.
	 */
	public static final String SQL_CREATE_DEBITOR_STATUS = "CREATE TABLE debitor_status ("
			+ "_id                     INTEGER UNIQUE,"
			+ "ds_bezahlt              BOOLEAN,"
			+ "_ds_debitor_id          INTEGER,"
			+ "_ds_bon_id              INTEGER,"
			+ "_ds_rechnungen_id       INTEGER,"
			+ "FOREIGN KEY (_ds_debitor_id)  REFERENCES kunden(_id),"
			+ "FOREIGN KEY (_ds_bon_id)  REFERENCES bons(_id),"
			+ "FOREIGN KEY (_ds_rechnungen_id)  REFERENCES rechnungen(_id))";

	/**
	 * e_name is required. produkte references this table twice (_p_erzeugerstandort_id and
	 * _p_erzeugerstandort_sec_id), and produkt_optionen and ziel_gruppen reference it once each;
	 * erzeugerstandortForeignTables below lists those three tables.
	 */
	public static final String SQL_CREATE_ERZEUGERSTANDORT = "CREATE TABLE erzeugerstandort ("
			+ "_id             INTEGER UNIQUE,"
			+ "e_name          TEXT NOT NULL,"
			+ "e_mode          INTEGER,"
			+ "_e_printer_id   INTEGER,"
			+ "_e_geraete_id   INTEGER,"
			+ "e_order         INTEGER,"
			+ "e_aktiv         INTEGER DEFAULT 2,"
			+ "e_gang_mode     INTEGER DEFAULT 0,"
			+ "FOREIGN KEY (_e_printer_id)  REFERENCES printer(_id),"
			+ "FOREIGN KEY (_e_geraete_id)  REFERENCES geraete(_id))";

	/**
	 * Referenced by bestellungen.b_actual_course, bestellungen_produkte._ba_gang and
	 * produkte._p_default_gang; gangForeignTables names only produkte.
	 */
	public static final String SQL_CREATE_GANG = "CREATE TABLE gang ("
			+ "_id      INTEGER UNIQUE,"
			+ "g_name   TEXT,"
			+ "g_order  INTEGER,"
			+ "g_aktiv  INTEGER DEFAULT 2)";

	/**
	 * g_unique_id and g_mode are required and have no default. g_type is NOT NULL DEFAULT 0, so
	 * omitting it stores 0. _g_retail_ziel_id defaults to 0 and references ziel. g_information is
	 * also added by onUpgradeDB.
	 */
	public static final String SQL_CREATE_GERAETE = "CREATE TABLE geraete ("
			+ "_id                     INTEGER UNIQUE,"
			+ "g_name                  TEXT NOT NULL,"
			+ "g_unique_id             TEXT NOT NULL,"
			+ "g_mode                  INTEGER NOT NULL,"
			+ "g_timeout               INTEGER,"
			+ "g_aktiv                 INTEGER DEFAULT 2,"
			+ "g_lagerort              BOOEAN DEFAULT FALSE,"
			+ "g_type                  INTEGER NOT NULL DEFAULT 0,"
			+ "_g_retail_ziel_id       INTEGER DEFAULT 0,"
			+ "g_information           TEXT,"
			+ "FOREIGN KEY (_g_retail_ziel_id)  REFERENCES ziel(_id))";

	/**
	 * g_used_at DEFAULT NULL behaves the same as having no default. g_type defaults to 1, unlike
	 * the 0 defaults of the other *_type columns here. onUpgradeDB creates this table and later
	 * adds g_json. When the table was just created from this string, that ALTER fails with a
	 * duplicate-column error and is only logged.
	 */
	public static final String SQL_CREATE_GUTSCHEIN = "CREATE TABLE gutschein ("
			+ "_id                 INTEGER UNIQUE,"
			+ "_gutschein_konto_id INTEGER,"
			+ "_single_produkte_id INTEGER,"
			+ "g_code              TEXT,"
			+ "g_valid_from        DATETIME,"
			+ "g_valid_until       DATETIME,"
			+ "g_used_at           DATETIME DEFAULT NULL,"
			+ "g_type              INTEGER DEFAULT 1,"
			+ "g_amount            FLOAT,"
			+ "_customer_id        INTEGER,"
			+ "g_json              TEXT,"
			+ "FOREIGN KEY (_gutschein_konto_id)  REFERENCES gutschein_konto(_id),"
			+ "FOREIGN KEY (_single_produkte_id)  REFERENCES produkte(_id),"
			+ "FOREIGN KEY (_customer_id)  REFERENCES kunden(_id))";

	/**
	 * gk_diff_sum and gk_value are NOT NULL with no default. _gk_rabatt_id and _gk_user_id carry
	 * no FOREIGN KEY clause, unlike the bezahlart, rechnung and bon columns beside them.
	 */
	public static final String SQL_CREATE_GUTSCHEIN_KONTO = "CREATE TABLE gutschein_konto ("
			+ "_id                 INTEGER UNIQUE,"
			+ "gk_diff_sum         FLOAT NOT NULL,"
			+ "gk_value            FLOAT NOT NULL,"
			+ "_gk_bezahlart_id    INTEGER,"
			+ "_gk_rabatt_id       INTEGER,"
			+ "_gk_user_id         INTEGER,"
			+ "_gk_rechnung_id     INTEGER,"
			+ "_gk_bon_id          INTEGER,"
			+ "gk_extradata        TEXT,"
			+ "FOREIGN KEY (_gk_bezahlart_id)  REFERENCES bezahlart(_id),"
			+ "FOREIGN KEY (_gk_rechnung_id)  REFERENCES rechnungen(_id),"
			+ "FOREIGN KEY (_gk_bon_id)  REFERENCES bons(_id))";

	/**
	 * hh_from and hh_to are required. A row that omits the seven hh_day_* flags gets all of them
	 * set to TRUE. hh_from_sec and hh_to_sec are optional and have no default.
	 */
	public static final String SQL_CREATE_HAPPYHOUR = "CREATE TABLE happyhour ("
			+ "_id                        INTEGER UNIQUE,"
			+ "hh_name                    TEXT NOT NULL,"
			+ "hh_from                    DATETIME NOT NULL,"
			+ "hh_to                      DATETIME NOT NULL,"
			+ "hh_day_mon                 BOOLEAN DEFAULT TRUE,"
			+ "hh_day_tue                 BOOLEAN DEFAULT TRUE,"
			+ "hh_day_wed                 BOOLEAN DEFAULT TRUE,"
			+ "hh_day_thu                 BOOLEAN DEFAULT TRUE,"
			+ "hh_day_fri                 BOOLEAN DEFAULT TRUE,"
			+ "hh_day_sat                 BOOLEAN DEFAULT TRUE,"
			+ "hh_day_sun                 BOOLEAN DEFAULT TRUE,"
			+ "hh_aktiv                   INTEGER DEFAULT 2,"
			+ "hh_from_sec                DATETIME,"
			+ "hh_to_sec                  DATETIME)";

	/**
	 * Two required TEXT columns and an optional third. k_konfigurations_typ is not UNIQUE, so the
	 * same value can appear in several rows, and a lookup by it may return more than one.
	 */
	public static final String SQL_CREATE_KONFIGURATION = "CREATE TABLE konfiguration ("
			+ "_id                         INTEGER UNIQUE,"
			+ "k_konfigurations_typ        TEXT NOT NULL,"
			+ "k_konfigurations_wert       TEXT NOT NULL,"
			+ "k_konfigurations_wert_opt   TEXT)";

	/**
	 * Only k_name is required. _k_discount_id references rabatte and _k_paymentmethod_id
	 * references bezahlart; onUpgradeDB adds both columns to kunden and kunden_tmp. gutschein,
	 * debitor_status and rechnungen reference this table.
	 */
	public static final String SQL_CREATE_KUNDEN = "CREATE TABLE kunden ("
			+ "_id                     INTEGER UNIQUE,"
			+ "k_name                  TEXT NOT NULL,"
			+ "k_adresse               TEXT,"
			+ "k_tel                   TEXT,"
			+ "k_mail                  TEXT,"
			+ "k_info                  TEXT,"
			+ "k_kartennummer          TEXT,"
			+ "k_aktiv                 INTEGER DEFAULT 4,"
			+ "k_steuer_nr             TEXT,"
			+ "k_tel_2                 TEXT,"
			+ "k_tel_3                 TEXT,"
			+ "k_zip                   TEXT,"
			+ "k_city                  TEXT,"
			+ "k_room                  TEXT,"
			+ "_k_discount_id          INTEGER,"
			+ "_k_paymentmethod_id     INTEGER,"
			+ "FOREIGN KEY (_k_discount_id)  REFERENCES rabatte(_id),"
			+ "FOREIGN KEY (_k_paymentmethod_id)  REFERENCES bezahlart(_id))";

	/**
	 * mpo_optional is NOT NULL with no default, so an insert must set it; mpo_name is optional and
	 * is also added by onUpgradeDB. produkte and produkt_optionen_gruppe point here.
	 */
	public static final String SQL_CREATE_MASTER_PRODUKT_OPTIONEN = "CREATE TABLE master_produkt_optionen ("
			+ "_id                        INTEGER UNIQUE,"
			+ "mpo_optional               BOOLEAN NOT NULL,"
			+ "mpo_name                   TEXT,"
			+ "mpo_aktiv                  INTEGER DEFAULT 2)";

	/**
	 * Among the non-tmp tables, only this one uses _id INTEGER PRIMARY KEY AUTOINCREMENT. SQLite
	 * assigns _id when an insert omits it, each value larger than any used before in this table,
	 * even after deletions. The \t sequences are tab characters inside the SQL and count only as
	 * whitespace. n_erzeugerstandort_id carries no FOREIGN KEY clause.
	 */
	public static final String SQL_CREATE_NACHRICHTEN = "CREATE TABLE nachrichten ("
			+ "_id             \t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "n_zeit          \t\tDATETIME NOT NULL,"
			+ "n_typ           \t\tINTEGER,"
			+ "n_gelesen       \t\tBOOLEAN NOT NULL,"
			+ "n_data          \t\tINTEGER,"
			+ "n_erzeugerstandort_id\tINTEGER,"
			+ "n_info\t            TEXT)";

	/**
	 * Used only by onUpgradeDB. IF NOT EXISTS makes it do nothing when xz_bons already exists, so
	 * a table made earlier from SQL_CREATE_XZBONS stays without pk_auto_increment. Only a database
	 * with no xz_bons gets the table from this string. pk_auto_increment is INTEGER PRIMARY KEY
	 * AUTOINCREMENT, so it aliases the rowid and is filled in when an insert omits it.
	 */
	private static final String SQL_CREATE_ON_THE_FLY_XZBONS = "CREATE TABLE"
			+ " IF NOT EXISTS xz_bons ("
			+ "_id INTEGER UNIQUE,"
			+ "xz_zeit DATETIME,"
			+ "xz_type INTEGER,"
			+ "x_seq INTEGER,"
			+ "z_seq INTEGER,"
			+ "xz_data TEXT,"
			+ "pk_auto_increment INTEGER PRIMARY KEY AUTOINCREMENT)";

	/**
	 * printer_tmp repeats these columns with the same defaults, differing only in its _id key.
	 * erzeugerstandort references this table through _e_printer_id.
	 */
	public static final String SQL_CREATE_PRINTER = "CREATE TABLE printer ("
			+ "_id                     INTEGER UNIQUE,"
			+ "pr_name                 TEXT,"
			+ "pr_addr                 TEXT,"
			+ "pr_order                INTEGER,"
			+ "pr_aktiv                INTEGER DEFAULT 2,"
			+ "pr_type                 TEXT,"
			+ "pr_sound                BOOLEAN DEFAULT FALSE,"
			+ "pr_drawer               INTEGER DEFAULT 0,"
			+ "pr_connect_mode         INTEGER DEFAULT 0,"
			+ "pr_display_name         TEXT DEFAULT NULL,"
			+ "pr_control              BOOLEAN DEFAULT FALSE)";

	/**
	 * Only p_name is required. _p_happyhour_produkt_id references produkte itself, which SQLite
	 * accepts in a CREATE TABLE. p_preis, p_steuer and p_steuer_sec are the columns held in
	 * produkteUpdateCol. produkte_tmp has the same columns, but its keys point at *_tmp tables,
	 * except _p_default_gang, which still points at gang, and p_filter_id, which points at
	 * produkte_filter.
	 */
	public static final String SQL_CREATE_PRODUKTE = "CREATE TABLE produkte ("
			+ "_id                     INTEGER UNIQUE,"
			+ "p_name                  TEXT NOT NULL,"
			+ "p_kurzname              TEXT,"
			+ "p_preis                 FLOAT,"
			+ "_p_produktgruppe_id     INTEGER,"
			+ "p_verfuegbarkeit        INTEGER,"
			+ "_p_erzeugerstandort_id  INTEGER,"
			+ "p_steuer                FLOAT,"
			+ "p_order                 INTEGER,"
			+ "_p_master_produkt_optionen_id  INTEGER DEFAULT 0,"
			+ "p_favorit               BOOLEAN,"
			+ "p_aktiv                 INTEGER,"
			+ "_p_happyhour_id         INTEGER DEFAULT 0,"
			+ "_p_happyhour_produkt_id INTEGER DEFAULT 0,"
			+ "p_erzeugerstandort_zg_based  BOOLEAN DEFAULT 0,"
			+ "p_kein_umsatz           BOOLEAN DEFAULT 0,"
			+ "p_preis_low             FLOAT,"
			+ "p_preis_high            FLOAT,"
			+ "p_preis_scale_fac       FLOAT,"
			+ "p_ean_code              TEXT DEFAULT NULL,"
			+ "p_local_tax             BOOLEAN DEFAULT 0,"
			+ "_p_default_gang         INTEGER,"
			+ "p_type                  INTEGER DEFAULT 0,"
			+ "p_steuer_sec            FLOAT,"
			+ "p_tara                  FLOAT,"
			+ "p_price_extra           FLOAT,"
			+ "_product_tmpl_id        INTEGER DEFAULT 0,"
			+ "auto_uuid TEXT,"
			+ "p_filter_id\t\t\t INTEGER DEFAULT 0,"
			+ "p_no_discount           BOOLEAN DEFAULT 0,"
			+ "_p_erzeugerstandort_sec_id  INTEGER,"
			+ "p_generic_config TEXT,"
			+ "FOREIGN KEY (_p_default_gang)  REFERENCES gang(_id),"
			+ "FOREIGN KEY (_p_erzeugerstandort_id)  REFERENCES erzeugerstandort(_id),"
			+ "FOREIGN KEY (_p_produktgruppe_id)  REFERENCES produktgruppen(_id),"
			+ "FOREIGN KEY (_p_master_produkt_optionen_id)  REFERENCES master_produkt_optionen(_id),"
			+ "FOREIGN KEY (_p_happyhour_id)  REFERENCES happyhour(_id),"
			+ "FOREIGN KEY (_p_happyhour_produkt_id)  REFERENCES produkte(_id),"
			+ "FOREIGN KEY (p_filter_id)  REFERENCES produkte_filter(_id),"
			+ "FOREIGN KEY (_p_erzeugerstandort_sec_id)  REFERENCES erzeugerstandort(_id))";

	/**
	 * pg_name is required. pg_color defaults to -1 and pg_symbol to 0 when omitted.
	 * produktgruppen_tmp drops the NOT NULL on pg_name.
	 */
	public static final String SQL_CREATE_PRODUKTGRUPPEN = "CREATE TABLE produktgruppen ("
			+ "_id       INTEGER UNIQUE,"
			+ "pg_name   TEXT NOT NULL,"
			+ "pg_color  INTEGER DEFAULT -1,"
			+ "pg_steuer FLOAT,"
			+ "pg_order  INTEGER,"
			+ "pg_aktiv  INTEGER DEFAULT 2,"
			+ "pg_symbol INTEGER DEFAULT 0)";

	/**
	 * produkte.p_filter_id points here. This class has no produkte_filter_tmp; onUpgradeDB creates
	 * this table on older databases through the shared helper.
	 */
	public static final String SQL_CREATE_PRODUKTE_FILTER = "CREATE TABLE produkte_filter ("
			+ "_id      INTEGER UNIQUE,"
			+ "pf_name  TEXT,"
			+ "pf_order INTEGER,"
			+ "pf_aktiv INTEGER DEFAULT 2)";

	/**
	 * po_name, po_preis and po_steuer are NOT NULL with no default, so an insert must give all
	 * three. po_lagerstand defaults to 1, while the other flags default to 0. _po_hauptprodukt_id
	 * references produkte, and produkteForeignTables lists this table for that reason.
	 */
	public static final String SQL_CREATE_PRODUKT_OPTIONEN = "CREATE TABLE produkt_optionen ("
			+ "_id                        INTEGER UNIQUE,"
			+ "po_name                    TEXT NOT NULL,"
			+ "po_preis                   FLOAT NOT NULL,"
			+ "po_steuer                  FLOAT NOT NULL,"
			+ "_po_erzeugerstandort_id    INTEGER DEFAULT 0,"
			+ "po_order                   INTEGER,"
			+ "po_aktiv                   INTEGER DEFAULT 2,"
			+ "po_verfuegbarkeit          INTEGER,"
			+ "_po_hauptprodukt_id        INTEGER,"
			+ "po_erzeugerstandort_zg_based  BOOLEAN DEFAULT 0,"
			+ "po_lagerstand              BOOLEAN DEFAULT 1,"
			+ "po_kein_umsatz             BOOLEAN DEFAULT 0,"
			+ "po_local_tax               BOOLEAN DEFAULT 0,"
			+ "po_steuer_sec              FLOAT,"
			+ "auto_uuid TEXT,"
			+ "po_no_discount             BOOLEAN DEFAULT 0,"
			+ "FOREIGN KEY (_po_erzeugerstandort_id)  REFERENCES erzeugerstandort(_id),"
			+ "FOREIGN KEY (_po_hauptprodukt_id)  REFERENCES produkte(_id))";

	/**
	 * pog_auswahltyp and pog_optional are required booleans with no default. pog_order_all and
	 * pog_order are added by onUpgradeDB, where pog_order_all is declared INTEGER; SQLite stores 0
	 * and 1 as integers under that type or under BOOLEAN.
	 */
	public static final String SQL_CREATE_PRODUKT_OPTIONEN_GRUPPE = "CREATE TABLE produkt_optionen_gruppe ("
			+ "_id                        INTEGER UNIQUE,"
			+ "pog_name                   TEXT NOT NULL,"
			+ "pog_auswahltyp             BOOLEAN NOT NULL,"
			+ "pog_optional               BOOLEAN NOT NULL,"
			+ "_pog_master_produkt_optionen_id   INTEGER DEFAULT 0,"
			+ "pog_aktiv                  INTEGER DEFAULT 2,"
			+ "pog_order_all              BOOLEAN,"
			+ "pog_order                  INTEGER,"
			+ "FOREIGN KEY (_pog_master_produkt_optionen_id)  REFERENCES master_produkt_optionen(_id))";

	/**
	 * Link table between produkt_optionen and produkt_optionen_gruppe that carries its own order
	 * and aktiv value per link. Only _id is UNIQUE, so the same option can be linked to the same
	 * group more than once.
	 */
	public static final String SQL_CREATE_PRODUKT_OPTIONEN_PRODUKT_OPTIONEN_GRUPPE = "CREATE TABLE produkt_optionen_produkt_optionen_gruppe ("
			+ "_id                                 INTEGER UNIQUE,"
			+ "_popog_produkt_optionen_id          INTEGER,"
			+ "_popog_produkt_optionen_gruppe_id   INTEGER,"
			+ "popog_aktiv                         INTEGER DEFAULT 2,"
			+ "popog_order                         INTEGER,"
			+ "FOREIGN KEY (_popog_produkt_optionen_id)  REFERENCES produkt_optionen(_id),"
			+ "FOREIGN KEY (_popog_produkt_optionen_gruppe_id)  REFERENCES produkt_optionen_gruppe(_id))";

	/**
	 * Carries IF NOT EXISTS, so executing it where produkt_variant already exists does nothing
	 * instead of throwing. onUpgradeDB passes it to the shared helper's createTable.
	 */
	public static final String SQL_CREATE_PRODUKT_VARIANT = "CREATE TABLE IF NOT EXISTS produkt_variant ("
			+ "_id             INTEGER UNIQUE,"
			+ "pv_name         TEXT NOT NULL,"
			+ "pv_order        INTEGER,"
			+ "pv_attribut     TEXT,"
			+ "pv_aktiv        INTEGER DEFAULT 2)";

	/**
	 * Also carries IF NOT EXISTS. It references produkt_variant, and onUpgradeDB hands it over
	 * before SQL_CREATE_PRODUKT_VARIANT, which works because SQLite accepts a FOREIGN KEY naming a
	 * table that does not exist yet.
	 */
	public static final String SQL_CREATE_PRODUKT_VARIANT_PRODUKT = "CREATE TABLE IF NOT EXISTS produkt_variant_produkt ("
			+ "_id                     INTEGER UNIQUE,"
			+ "_pvp_produkt_variant_id INTEGER,"
			+ "_pvp_produkt_id   \t\t INTEGER,"
			+ "pvp_aktiv               INTEGER DEFAULT 2,"
			+ "FOREIGN KEY (_pvp_produkt_variant_id)  REFERENCES produkt_variant(_id),"
			+ "FOREIGN KEY (_pvp_produkt_id)  REFERENCES produkte(_id))";

	/**
	 * ra_wert is the one column in rabatteUpdateCol. kunden._k_discount_id points here, which is
	 * why rabatteForeignTables names kunden.
	 */
	public static final String SQL_CREATE_RABATTE = "CREATE TABLE rabatte ("
			+ "_id       INTEGER UNIQUE,"
			+ "ra_name   TEXT,"
			+ "ra_wert   FLOAT,"
			+ "ra_order  INTEGER,"
			+ "ra_aktiv  INTEGER DEFAULT 2)";

	/**
	 * r_sum is required. _r_kunde_id references kunden. bestellungen_produkte._r_nummer,
	 * debitor_status and gutschein_konto point here. r_tip and r_change default to 0 here, but
	 * onUpgradeDB adds them without a DEFAULT, so on upgraded databases existing rows hold NULL
	 * there.
	 */
	public static final String SQL_CREATE_RECHNUNGEN = "CREATE TABLE rechnungen ("
			+ "_id            INTEGER UNIQUE,"
			+ "r_zeit         DATETIME,"
			+ "r_sum          FLOAT NOT NULL,"
			+ "r_hash         BLOB,"
			+ "r_fp_number    INTEGER,"
			+ "r_fp_datetime  DATETIME,"
			+ "r_fp_amount    FLOAT,"
			+ "r_debitor_bezahlart TEXT,"
			+ "_r_kunde_id    INTEGER,"
			+ "r_refund       BOOLEAN DEFAULT FALSE,"
			+ "r_has_refund   BOOLEAN DEFAULT FALSE,"
			+ "r_paymentProviderData TEXT,"
			+ "r_location TEXT,"
			+ "r_tip          FLOAT DEFAULT 0,"
			+ "r_change       FLOAT DEFAULT 0,"
			+ "tse_data TEXT,"
			+ "FOREIGN KEY (_r_kunde_id)  REFERENCES kunden(_id))";

	/**
	 * sg_schwund defaults to TRUE and sg_special_oeffnen to 0. onUpgradeDB adds sg_special_oeffnen
	 * with the same default, so existing rows read 0 after the upgrade.
	 */
	public static final String SQL_CREATE_STORNOGRUND = "CREATE TABLE stornogrund ("
			+ "_id         INTEGER UNIQUE,"
			+ "sg_name     TEXT,"
			+ "sg_order    INTEGER,"
			+ "sg_aktiv    INTEGER DEFAULT 2,"
			+ "sg_schwund  BOOLEAN DEFAULT TRUE,"
			+ "sg_special_oeffnen  BOOLEAN DEFAULT 0)";

	/**
	 * u_name and u_pwd are required, and u_pwd is an INTEGER without UNIQUE, so two users may
	 * share a value. A row that sets only those two columns takes every u_per_* flag from its
	 * DEFAULT. onUpgradeDB adds u_per_lade (default 1), and u_per_kassenbuch, u_per_parken and
	 * u_per_perm1 to u_per_perm4 (default 0).
	 */
	public static final String SQL_CREATE_USER = "CREATE TABLE user ("
			+ "_id                        INTEGER UNIQUE,"
			+ "u_name                     TEXT NOT NULL,"
			+ "u_pwd                      INTEGER NOT NULL,"
			+ "u_per_tischwechsel         BOOLEAN DEFAULT TRUE,"
			+ "u_per_stornieren           BOOLEAN DEFAULT TRUE,"
			+ "u_per_bezahlen             BOOLEAN DEFAULT TRUE,"
			+ "u_per_bestellen            BOOLEAN DEFAULT TRUE,"
			+ "u_per_export               BOOLEAN DEFAULT FALSE,"
			+ "u_per_zwischenstand        BOOLEAN DEFAULT TRUE,"
			+ "u_per_teilnehmerverwaltung BOOLEAN DEFAULT FALSE,"
			+ "u_per_allebestellungen     BOOLEAN DEFAULT TRUE,"
			+ "u_per_rabatte              BOOLEAN DEFAULT TRUE,"
			+ "u_per_konfigaendern        BOOLEAN DEFAULT FALSE,"
			+ "u_per_kassaschluss         BOOLEAN DEFAULT TRUE,"
			+ "u_aktiv                    INTEGER DEFAULT 2,"
			+ "u_per_debitor_add          BOOLEAN DEFAULT TRUE,"
			+ "u_per_ext_tischwechsel     BOOLEAN DEFAULT FALSE,"
			+ "u_per_freier_preis         BOOLEAN DEFAULT TRUE,"
			+ "u_per_gutschrift           BOOLEAN DEFAULT FALSE,"
			+ "u_per_kassaschluss_saldo   BOOLEAN DEFAULT FALSE,"
			+ "u_per_lade                 BOOLEAN DEFAULT TRUE,"
			+ "u_per_kassenbuch           BOOLEAN DEFAULT FALSE,"
			+ "u_per_parken               BOOLEAN DEFAULT FALSE,"
			+ "u_per_perm1                BOOLEAN DEFAULT FALSE,"
			+ "u_per_perm2                BOOLEAN DEFAULT FALSE,"
			+ "u_per_perm3                BOOLEAN DEFAULT FALSE,"
			+ "u_per_perm4                BOOLEAN DEFAULT FALSE,"
			+ "u_addimat_pwd\t\t\t\tTEXT)";

	/**
	 * z_name and _z_ziel_gruppe are required. z_size is NOT NULL DEFAULT 0, so omitting it stores
	 * 0. bestellungen, bestellungen_tmp and geraete reference this table; zielForeignTables names
	 * only geraete.
	 */
	public static final String SQL_CREATE_ZIEL = "CREATE TABLE ziel ("
			+ "_id                  INTEGER UNIQUE,"
			+ "z_name           \t  TEXT NOT NULL,"
			+ "z_size               INTEGER NOT NULL DEFAULT 0,"
			+ "_z_ziel_gruppe       INTEGER NOT NULL,"
			+ "z_order              INTEGER,"
			+ "z_aktiv              INTEGER DEFAULT 2,"
			+ "z_split              INTEGER DEFAULT 0,"
			+ "z_hide               BOOLEAN DEFAULT 0,"
			+ "z_draw_data          TEXT,"
			+ "auto_uuid TEXT,"
			+ "FOREIGN KEY (_z_ziel_gruppe)  REFERENCES ziel_gruppen(_id))";

	/**
	 * _zg_erzeugerstandort_id references erzeugerstandort. zg_hide and zg_draw_data are also added
	 * by onUpgradeDB, to both ziel_gruppen and ziel_gruppen_tmp.
	 */
	public static final String SQL_CREATE_ZIEL_GRUPPEN = "CREATE TABLE ziel_gruppen ("
			+ "_id                     INTEGER UNIQUE,"
			+ "zg_name                 TEXT NOT NULL,"
			+ "zg_order                INTEGER,"
			+ "zg_aktiv                INTEGER DEFAULT 2,"
			+ "_zg_erzeugerstandort_id INTEGER,"
			+ "zg_hide                 BOOLEAN DEFAULT 0,"
			+ "zg_draw_data            TEXT,"
			+ "FOREIGN KEY (_zg_erzeugerstandort_id)  REFERENCES erzeugerstandort(_id))";

	/**
	 * Unlike SQL_CREATE_ON_THE_FLY_XZBONS, this has no IF NOT EXISTS and no pk_auto_increment
	 * column. onUpgradeDB also adds three more columns to xz_bons that this definition does not
	 * contain.
	 */
	public static final String SQL_CREATE_XZBONS = "CREATE TABLE xz_bons ("
			+ "_id INTEGER UNIQUE,"
			+ "xz_zeit DATETIME,"
			+ "xz_type INTEGER,"
			+ "x_seq INTEGER,"
			+ "z_seq INTEGER,"
			+ "xz_data TEXT)";

	/**
	 * No foreign keys; zs_hash is stored as a BLOB, and every column but _id has no constraint.
	 */
	public static final String SQL_CREATE_ZWISCHENSTAND = "CREATE TABLE zwischenstand ("
			+ "_id     INTEGER UNIQUE,"
			+ "zs_zeit DATETIME,"
			+ "zs_type INTEGER,"
			+ "zs_hash BLOB)";

	/**
	 * _id is AUTOINCREMENT, so SQLite numbers these rows independently of bestellungen._id.
	 * original_bestellung defaults to 0 and carries no FOREIGN KEY. The only foreign key is to
	 * ziel. _b_geraete_id, b_produkt_count, tse_data and b_zeit_start from bestellungen are
	 * absent, and b_actual_course defaults to 0 here but has no default in bestellungen.
	 */
	public static final String SQL_CREATE_BESTELLUNGEN_TMP = "CREATE TABLE bestellungen_tmp ("
			+ "_id                  INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "b_zeit               DATETIME NOT NULL,"
			+ "b_tischwechsel_count INTEGER DEFAULT 0,"
			+ "_b_ziel_id           INTEGER NOT NULL,"
			+ "original_bestellung  INTEGER DEFAULT 0,"
			+ "_b_user_id           INTEGER NOT NULL,"
			+ "b_info               TEXT,"
			+ "b_ziel_split         INTEGER,"
			+ "b_priority           INTEGER DEFAULT 0,"
			+ "b_type               INTEGER DEFAULT 0,"
			+ "b_actual_course      INTEGER DEFAULT 0,"
			+ "b_status             INTEGER DEFAULT 0,"
			+ "FOREIGN KEY (_b_ziel_id)  REFERENCES ziel(_id))";

	/**
	 * Builds the CREATE statement for a line table: uuid_str null gives bestellungen_produkte_tmp,
	 * and uuid_str "42" gives bestellungen_produkte_tmp_42. uuid_str is pasted unquoted into the
	 * table name, so it must contain only characters valid in an SQL identifier; a value with a
	 * hyphen makes the statement fail to parse. Compared with bestellungen_produkte,
	 * _bp_bestellung is nullable, p_preis_tmp is added, uuid and _bp_bezahlt_user_id are absent,
	 * and the option reference points at bestellungen_produkte_produkte_optionen_tmp.
	 */
	public static final String SQL_CREATE_BESTELLUNGEN_PRODUKTE_TMP(String uuid_str) {
		return "CREATE TABLE "
				+ (uuid_str == null ? "bestellungen_produkte_tmp" : "bestellungen_produkte_tmp_" + uuid_str) + " ("
				+ "_id             INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_bp_produkt     INTEGER NOT NULL,"
				+ "_bp_bestellung  INTEGER,"
				+ "bp_bezahlt      INTEGER NOT NULL,"
				+ "bp_bearbeitet   BOOLEAN NOT NULL,"
				+ "bp_kommentar    TEXT,"
				+ "_ba_bezahlart   INTEGER,"
				+ "_ba_rabatte     INTEGER,"
				+ "_ba_stornogrund INTEGER,"
				+ "_r_nummer       INTEGER DEFAULT 0,"
				+ "_ba_bestellungen_produkte_produkte_optionen  INTEGER UNIQUE,"
				+ "_ba_gang        INTEGER DEFAULT 0,"
				+ "p_preis_tmp     FLOAT,"
				+ "_ba_bezahlart_2 INTEGER,"
				+ "_ba_bezahlart_2_value FLOAT,"
				+ "bp_steuer_selection INTEGER DEFAULT 0,"
				+ "bp_weight FLOAT,"
				+ "bp_tara FLOAT,"
				+ "bp_factor FLOAT,"
				+ "_bp_gutschein INTEGER,"
				+ "bp_gutschein_info TEXT,"
				+ "FOREIGN KEY (_bp_produkt)  REFERENCES produkte(_id),"
				+ "FOREIGN KEY (_ba_bezahlart)  REFERENCES bezahlart(_id),"
				+ "FOREIGN KEY (_ba_rabatte)  REFERENCES rabatte(_id),"
				+ "FOREIGN KEY (_ba_stornogrund)  REFERENCES stornogrund(_id),"
				+ "FOREIGN KEY (_ba_bestellungen_produkte_produkte_optionen)  REFERENCES "
				+ "bestellungen_produkte_produkte_optionen_tmp(_id),"
				+ "FOREIGN KEY (_ba_gang)  REFERENCES gang(_id),"
				+ "FOREIGN KEY (_ba_bezahlart_2)  REFERENCES bezahlart(_id),"
				+ "FOREIGN KEY (_bp_gutschein)  REFERENCES gutschein(_id))";
	}

	/**
	 * Uses the same naming rule as SQL_CREATE_BESTELLUNGEN_PRODUKTE_TMP: null drops
	 * bestellungen_produkte_tmp, and any other value drops bestellungen_produkte_tmp_ followed by
	 * that value. IF EXISTS makes it succeed when the table is absent.
	 */
	public static final String SQL_DROP_BESTELLUNGEN_PRODUKTE_TMP(String uuid_str) {
		return "DROP TABLE IF EXISTS "
				+ (uuid_str == null ? "bestellungen_produkte_tmp" : "bestellungen_produkte_tmp_" + uuid_str);
	}

	/**
	 * CREATE TABLE ... AS SELECT copies every row of bestellungen_produkte_tmp into
	 * bestellungen_produkte_tmp_<uuid_str>. The copy keeps column names and affinities but no
	 * PRIMARY KEY, AUTOINCREMENT, UNIQUE, NOT NULL, DEFAULT or FOREIGN KEY. It throws if the
	 * target already exists, so SQL_DROP_BESTELLUNGEN_PRODUKTE_TMP with the same uuid_str must run
	 * first for a rerun. Java string concatenation turns a null uuid_str into
	 * bestellungen_produkte_tmp_null.
	 */
	public static final String SQL_COPY_BESTELLUNGEN_PRODUKTE_TMP(String uuid_str) {
		return "CREATE TABLE bestellungen_produkte_tmp_" + uuid_str + ""
				+ " AS SELECT * FROM bestellungen_produkte_tmp";
	}

	/**
	 * WHERE 0 is never true, so this creates the same constraint-free column layout as
	 * SQL_COPY_BESTELLUNGEN_PRODUKTE_TMP but with zero rows.
	 */
	public static final String SQL_COPY_BESTELLUNGEN_PRODUKTE_TMP_2(String uuid_str) {
		return "CREATE TABLE bestellungen_produkte_tmp_" + uuid_str + ""
				+ " AS SELECT * FROM bestellungen_produkte_tmp WHERE 0";
	}

	/**
	 * The only column is the AUTOINCREMENT _id, so a new row can only be inserted with INSERT ...
	 * DEFAULT VALUES or with an explicit _id. The produkt_option_count column of the main table is
	 * absent here.
	 */
	public static final String SQL_CREATE_BESTELLUNGEN_PRODUKTE_PRODUKTE_OPTIONEN_TMP = "CREATE TABLE bestellungen_produkte_produkte_optionen_tmp ("
			+ "_id          INTEGER PRIMARY KEY AUTOINCREMENT)";

	/**
	 * Unlike the main bestellungen_produkte_optionen, both references are nullable, while
	 * bpo_bearbeitet stays NOT NULL with no default.
	 */
	public static final String SQL_CREATE_BESTELLUNGEN_PRODUKTE_OPTIONEN_TMP = "CREATE TABLE bestellungen_produkte_optionen_tmp ("
			+ "_id                                          INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_bpo_produkte_optionen                       INTEGER,"
			+ "_bpo_bestellungen_produkte_produkte_optionen INTEGER,"
			+ "bpo_bearbeitet                               BOOLEAN NOT NULL,"
			+ "FOREIGN KEY (_bpo_produkte_optionen)  REFERENCES produkt_optionen(_id),"
			+ "FOREIGN KEY (_bpo_bestellungen_produkte_produkte_optionen)  REFERENCES "
			+ "bestellungen_produkte_produkte_optionen_tmp(_id)" + ")";

	/**
	 * e_name is nullable here. The printer and device keys point at printer_tmp and geraete_tmp,
	 * not at the main tables.
	 */
	public static final String SQL_CREATE_ERZEUGERSTANDORT_TMP = "CREATE TABLE erzeugerstandort_tmp ("
			+ "_id            INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "e_name         TEXT,"
			+ "e_mode         INTEGER,"
			+ "_e_printer_id  INTEGER,"
			+ "_e_geraete_id  INTEGER,"
			+ "e_order        INTEGER,"
			+ "e_aktiv        INTEGER DEFAULT 2,"
			+ "e_gang_mode    INTEGER DEFAULT 0,"
			+ "FOREIGN KEY (_e_printer_id)  REFERENCES printer_tmp(_id),"
			+ "FOREIGN KEY (_e_geraete_id)  REFERENCES geraete_tmp(_id))";

	/**
	 * Same columns and defaults as printer. Only the key differs: an AUTOINCREMENT _id that SQLite
	 * assigns when an insert omits it.
	 */
	public static final String SQL_CREATE_PRINTER_TMP = "CREATE TABLE printer_tmp ("
			+ "_id                     INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "pr_name                 TEXT,"
			+ "pr_addr                 TEXT,"
			+ "pr_order                INTEGER,"
			+ "pr_aktiv                INTEGER DEFAULT 2,"
			+ "pr_type                 TEXT,"
			+ "pr_sound                BOOLEAN DEFAULT FALSE,"
			+ "pr_drawer               INTEGER DEFAULT 0,"
			+ "pr_connect_mode         INTEGER DEFAULT 0,"
			+ "pr_display_name         TEXT DEFAULT NULL,"
			+ "pr_control              BOOLEAN DEFAULT FALSE)";

	/**
	 * g_name is nullable here, while g_unique_id and g_mode stay required. _g_retail_ziel_id
	 * references ziel_tmp.
	 */
	public static final String SQL_CREATE_GERAETE_TMP = "CREATE TABLE geraete_tmp ("
			+ "_id                     INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "g_name                  TEXT,"
			+ "g_unique_id             TEXT NOT NULL,"
			+ "g_mode                  INTEGER NOT NULL,"
			+ "g_timeout               INTEGER,"
			+ "g_aktiv                 INTEGER DEFAULT 2,"
			+ "g_lagerort              BOOEAN DEFAULT FALSE,"
			+ "g_type                  INTEGER NOT NULL DEFAULT 0,"
			+ "_g_retail_ziel_id       INTEGER DEFAULT 0,"
			+ "g_information           TEXT,"
			+ "FOREIGN KEY (_g_retail_ziel_id)  REFERENCES ziel_tmp(_id))";

	/**
	 * Same columns as gang, with an AUTOINCREMENT key.
	 */
	public static final String SQL_CREATE_GANG_TMP = "CREATE TABLE gang_tmp ("
			+ "_id      INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "g_name   TEXT,"
			+ "g_order  INTEGER,"
			+ "g_aktiv  INTEGER DEFAULT 2)";

	/**
	 * Keeps the NOT NULL constraints of happyhour on hh_name, hh_from and hh_to.
	 */
	public static final String SQL_CREATE_HAPPYHOUR_TMP = "CREATE TABLE happyhour_tmp ("
			+ "_id                        INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "hh_name                    TEXT NOT NULL,"
			+ "hh_from                    DATETIME NOT NULL,"
			+ "hh_to                      DATETIME NOT NULL,"
			+ "hh_day_mon                 BOOLEAN DEFAULT TRUE,"
			+ "hh_day_tue                 BOOLEAN DEFAULT TRUE,"
			+ "hh_day_wed                 BOOLEAN DEFAULT TRUE,"
			+ "hh_day_thu                 BOOLEAN DEFAULT TRUE,"
			+ "hh_day_fri                 BOOLEAN DEFAULT TRUE,"
			+ "hh_day_sat                 BOOLEAN DEFAULT TRUE,"
			+ "hh_day_sun                 BOOLEAN DEFAULT TRUE,"
			+ "hh_aktiv                   INTEGER DEFAULT 2,"
			+ "hh_from_sec                DATETIME,"
							+ "hh_to_sec                  DATETIME)";

	/**
	 * INTEGER PRIMARY KEY without AUTOINCREMENT makes _id a plain rowid alias. An insert that
	 * omits it gets one more than the largest current _id, so an id can be reused. With rows 1, 2
	 * and 5, the next id is 6; after that row is deleted, the next id is 6 again.
	 */
	public static final String SQL_CREATE_KONFIGURATION_TMP = "CREATE TABLE konfiguration_tmp ( "
			+ "_id                         INTEGER PRIMARY KEY NOT NULL, "
			+ "k_konfigurations_typ        TEXT NOT NULL,"
			+ "k_konfigurations_wert       TEXT NOT NULL,"
			+ "k_konfigurations_wert_opt   TEXT)";

	/**
	 * k_aktiv defaults to 2 here. _k_discount_id and _k_paymentmethod_id reference the main
	 * rabatte and bezahlart tables, not their _tmp counterparts.
	 */
	public static final String SQL_CREATE_KUNDEN_TMP = "CREATE TABLE kunden_tmp ("
			+ "_id                     INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "k_name                  TEXT NOT NULL,"
			+ "k_adresse               TEXT,"
			+ "k_tel                   TEXT,"
			+ "k_mail                  TEXT,"
			+ "k_info                  TEXT,"
			+ "k_kartennummer          TEXT,"
			+ "k_aktiv                 INTEGER DEFAULT 2,"
			+ "k_steuer_nr             TEXT,"
			+ "k_tel_2                 TEXT,"
			+ "k_tel_3                 TEXT,"
			+ "k_zip                   TEXT,"
			+ "k_city                  TEXT,"
			+ "k_room                  TEXT,"
			+ "_k_discount_id          INTEGER,"
							+ "_k_paymentmethod_id     INTEGER,"
			+ "FOREIGN KEY (_k_discount_id)  REFERENCES rabatte(_id),"
			+ "FOREIGN KEY (_k_paymentmethod_id)  REFERENCES bezahlart(_id))";

	/**
	 * mpo_optional is nullable here, unlike in master_produkt_optionen.
	 */
	public static final String SQL_CREATE_MASTER_PRODUKT_OPTIONEN_TMP = "CREATE TABLE master_produkt_optionen_tmp ("
			+ "_id                        INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "mpo_optional               BOOLEAN,"
			+ "mpo_name                   TEXT,"
			+ "mpo_aktiv                  INTEGER DEFAULT 2)";

	/**
	 * Holds a subset of the produkte columns. Only _p_produktgruppe_id has a FOREIGN KEY, and it
	 * points at the main produktgruppen; the happy-hour columns have no clause.
	 */
	public static final String SQL_CREATE_PRODUKTVERWALTUNG_TMP = "CREATE TABLE produktverwaltung_tmp ("
			+ "_id                     INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "p_name                  TEXT,"
			+ "p_preis                 FLOAT,"
			+ "_p_produktgruppe_id     INTEGER,"
			+ "p_verfuegbarkeit        INTEGER,"
			+ "_p_happyhour_id         INTEGER,"
			+ "_p_happyhour_produkt_id INTEGER,"
			+ "FOREIGN KEY (_p_produktgruppe_id)  REFERENCES produktgruppen(_id))";

	/**
	 * po_preis and po_steuer are nullable here. _po_erzeugerstandort_id points at
	 * erzeugerstandort_tmp, while _po_hauptprodukt_id still points at the main produkte.
	 */
	public static final String SQL_CREATE_PRODUKT_OPTIONEN_TMP = "CREATE TABLE produkt_optionen_tmp ("
			+ "_id                        INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "po_name                    TEXT NOT NULL,"
			+ "po_preis                   FLOAT,"
			+ "po_steuer                  FLOAT,"
			+ "_po_erzeugerstandort_id    INTEGER DEFAULT 0,"
			+ "po_order                   INTEGER,"
			+ "po_aktiv                   INTEGER DEFAULT 2,"
			+ "po_verfuegbarkeit          INTEGER,"
			+ "_po_hauptprodukt_id        INTEGER,"
			+ "po_erzeugerstandort_zg_based  BOOLEAN DEFAULT 0,"
			+ "po_lagerstand              BOOLEAN DEFAULT 1,"
			+ "po_kein_umsatz             BOOLEAN DEFAULT 0,"
			+ "po_local_tax               BOOLEAN DEFAULT 0,"
			+ "po_steuer_sec              FLOAT,"
			+ "auto_uuid TEXT,"
			+ "po_no_discount             BOOLEAN DEFAULT 0,"
			+ "FOREIGN KEY (_po_erzeugerstandort_id)  REFERENCES erzeugerstandort_tmp(_id),"
			+ "FOREIGN KEY (_po_hauptprodukt_id)  REFERENCES produkte(_id))";

	/**
	 * pog_name and pog_auswahltyp lose their NOT NULL here, while pog_optional keeps it with no
	 * default.
	 */
	public static final String SQL_CREATE_PRODUKT_OPTIONEN_GRUPPE_TMP = "CREATE TABLE produkt_optionen_gruppe_tmp ("
			+ "_id                        INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "pog_name                   TEXT,"
			+ "pog_auswahltyp             BOOLEAN,"
			+ "pog_optional               BOOLEAN NOT NULL,"
			+ "_pog_master_produkt_optionen_id   INTEGER,"
			+ "pog_aktiv                  INTEGER DEFAULT 2,"
			+ "pog_order_all                       BOOLEAN,"
			+ "pog_order                           INTEGER,"
			+ "FOREIGN KEY (_pog_master_produkt_optionen_id)  REFERENCES master_produkt_optionen_tmp(_id))";

	/**
	 * Both link columns reference the _tmp tables for options and groups.
	 */
	public static final String SQL_CREATE_PRODUKT_OPTIONEN_PRODUKT_OPTIONEN_GRUPPE_TMP = "CREATE TABLE produkt_optionen_produkt_optionen_gruppe_tmp ("
			+ "_id                                 INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_popog_produkt_optionen_id          INTEGER,"
			+ "_popog_produkt_optionen_gruppe_id   INTEGER,"
			+ "popog_aktiv                         INTEGER DEFAULT 2,"
			+ "popog_order                         INTEGER,"
			+ "FOREIGN KEY (_popog_produkt_optionen_id)  REFERENCES produkt_optionen_tmp(_id),"
			+ "FOREIGN KEY (_popog_produkt_optionen_gruppe_id)  REFERENCES "
			+ "produkt_optionen_gruppe_tmp(_id))";

	/**
	 * Unlike most *_tmp tables, _id is INTEGER UNIQUE rather than AUTOINCREMENT, so inserts must
	 * supply ids. There is also no IF NOT EXISTS, so executing it where produkt_variant_tmp exists
	 * throws.
	 */
	public static final String SQL_CREATE_PRODUKT_VARIANT_TMP = "CREATE TABLE produkt_variant_tmp ("
			+ "_id             INTEGER UNIQUE,"
			+ "pv_name         TEXT NOT NULL,"
			+ "pv_order        INTEGER,"
			+ "pv_attribut     TEXT,"
			+ "pv_aktiv        INTEGER DEFAULT 2)";

	/**
	 * _pvp_produkt_id references produkte_tmp, while the main table points at produkte. _id is
	 * INTEGER UNIQUE, as in produkt_variant_tmp.
	 */
	public static final String SQL_CREATE_PRODUKT_VARIANT_PRODUKT_TMP = "CREATE TABLE "
			+ "produkt_variant_produkt_tmp ("
			+ "_id                     INTEGER UNIQUE,"
			+ "_pvp_produkt_variant_id INTEGER,"
			+ "_pvp_produkt_id   \t\t INTEGER,"
			+ "pvp_aktiv               INTEGER DEFAULT 2,"
			+ "FOREIGN KEY (_pvp_produkt_variant_id)  REFERENCES "
			+ "produkt_variant_tmp(_id),"
			+ "FOREIGN KEY (_pvp_produkt_id)  REFERENCES produkte_tmp(_id))";

	/**
	 * Same defaults as produktgruppen, without the NOT NULL on pg_name.
	 */
	public static final String SQL_CREATE_PRODUKTGRUPPEN_TMP = "CREATE TABLE produktgruppen_tmp ("
			+ "_id       INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "pg_name   TEXT,"
			+ "pg_color  INTEGER DEFAULT -1,"
			+ "pg_steuer FLOAT,"
			+ "pg_order  INTEGER,"
			+ "pg_aktiv  INTEGER DEFAULT 2,"
			+ "pg_symbol INTEGER DEFAULT 0)";

	/**
	 * Same column list as produkte, but p_name is optional. The erzeugerstandort, produktgruppen,
	 * master options, happy-hour and self references point at *_tmp tables.
	 */
	public static final String SQL_CREATE_PRODUKTE_TMP = "CREATE TABLE produkte_tmp ("
			+ "_id                     INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "p_name                  TEXT,"
			+ "p_kurzname              TEXT,"
			+ "p_preis                 FLOAT,"
			+ "_p_produktgruppe_id     INTEGER,"
			+ "p_verfuegbarkeit        INTEGER,"
			+ "_p_erzeugerstandort_id  INTEGER,"
			+ "p_steuer                FLOAT,"
			+ "p_order                 INTEGER,"
			+ "_p_master_produkt_optionen_id  INTEGER DEFAULT 0,"
			+ "p_favorit               BOOLEAN,"
			+ "p_aktiv                 INTEGER,"
			+ "_p_happyhour_id         INTEGER DEFAULT 0,"
			+ "_p_happyhour_produkt_id INTEGER DEFAULT 0,"
			+ "p_erzeugerstandort_zg_based  BOOLEAN DEFAULT 0,"
			+ "p_kein_umsatz            BOOLEAN DEFAULT 0,"
			+ "p_preis_low             FLOAT,"
			+ "p_preis_high            FLOAT,"
			+ "p_preis_scale_fac       FLOAT,"
			+ "p_ean_code              TEXT DEFAULT NULL,"
			+ "p_local_tax             BOOLEAN DEFAULT 0,"
			+ "_p_default_gang         INTEGER,"
			+ "p_type                  INTEGER DEFAULT 0,"
			+ "p_steuer_sec            FLOAT,"
			+ "p_tara                  FLOAT,"
			+ "p_price_extra           FLOAT,"
			+ "_product_tmpl_id        INTEGER DEFAULT 0,"
			+ "auto_uuid TEXT,"
			+ "p_filter_id\t\t\t INTEGER DEFAULT 0,"
			+ "p_no_discount           BOOLEAN DEFAULT 0,"
			+ "_p_erzeugerstandort_sec_id  INTEGER,"
			+ "p_generic_config TEXT,"
			+ "FOREIGN KEY (_p_default_gang)  REFERENCES gang(_id),"
			+ "FOREIGN KEY (_p_erzeugerstandort_id)  REFERENCES erzeugerstandort_tmp(_id),"
			+ "FOREIGN KEY (_p_produktgruppe_id)  REFERENCES produktgruppen_tmp(_id),"
			+ "FOREIGN KEY (_p_master_produkt_optionen_id)  REFERENCES master_produkt_optionen_tmp(_id),"
			+ "FOREIGN KEY (_p_happyhour_id)  REFERENCES happyhour_tmp(_id),"
			+ "FOREIGN KEY (_p_happyhour_produkt_id)  REFERENCES produkte_tmp(_id),"
			+ "FOREIGN KEY (p_filter_id)  REFERENCES produkte_filter(_id),"
			+ "FOREIGN KEY (_p_erzeugerstandort_sec_id)  REFERENCES erzeugerstandort_tmp(_id))";

	/**
	 * Same columns and defaults as rabatte, with an AUTOINCREMENT key.
	 */
	public static final String SQL_CREATE_RABATTE_TMP = "CREATE TABLE rabatte_tmp ("
			+ "_id       INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "ra_name   TEXT,"
			+ "ra_wert   FLOAT,"
			+ "ra_order  INTEGER,"
			+ "ra_aktiv  INTEGER DEFAULT 2)";

	/**
	 * Same columns and defaults as bezahlart, with an AUTOINCREMENT key.
	 */
	public static final String SQL_CREATE_BEZAHLART_TMP = "CREATE TABLE bezahlart_tmp ("
			+ "_id       INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "ba_name   TEXT,"
			+ "ba_order  INTEGER,"
			+ "ba_aktiv  INTEGER DEFAULT 2,"
			+ "ba_fp_paymentTypeIndex INTEGER,"
			+ "ba_external_control BOOLEAN DEFAULT FALSE,"
			+ "ba_generic_config   TEXT)";

	/**
	 * Same columns and defaults as stornogrund, with an AUTOINCREMENT key.
	 */
	public static final String SQL_CREATE_STORNOGRUND_TMP = "CREATE TABLE stornogrund_tmp ("
			+ "_id         INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "sg_name     TEXT,"
			+ "sg_order    INTEGER,"
			+ "sg_aktiv    INTEGER DEFAULT 2,"
			+ "sg_schwund  BOOLEAN DEFAULT TRUE,"
			+ "sg_special_oeffnen  BOOLEAN DEFAULT 0)";

	/**
	 * u_pwd is INTEGER UNIQUE here and nullable, whereas user has it NOT NULL without UNIQUE. In
	 * this table two rows cannot share a value, but several may hold NULL.
	 */
	public static final String SQL_CREATE_USER_TMP = "CREATE TABLE user_tmp ("
			+ "_id                        INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "u_name                     TEXT NOT NULL,"
			+ "u_pwd                      INTEGER UNIQUE,"
			+ "u_per_tischwechsel         BOOLEAN DEFAULT TRUE,"
			+ "u_per_stornieren           BOOLEAN DEFAULT TRUE,"
			+ "u_per_bezahlen             BOOLEAN DEFAULT TRUE,"
			+ "u_per_bestellen            BOOLEAN DEFAULT TRUE,"
			+ "u_per_export               BOOLEAN DEFAULT FALSE,"
			+ "u_per_zwischenstand        BOOLEAN DEFAULT TRUE,"
			+ "u_per_teilnehmerverwaltung BOOLEAN DEFAULT FALSE,"
			+ "u_per_allebestellungen     BOOLEAN DEFAULT TRUE,"
			+ "u_per_rabatte              BOOLEAN DEFAULT TRUE,"
			+ "u_per_konfigaendern        BOOLEAN DEFAULT FALSE,"
			+ "u_per_kassaschluss         BOOLEAN DEFAULT TRUE,"
			+ "u_aktiv                    INTEGER DEFAULT 2,"
			+ "u_per_debitor_add          BOOLEAN DEFAULT TRUE,"
			+ "u_per_ext_tischwechsel     BOOLEAN DEFAULT FALSE,"
			+ "u_per_freier_preis         BOOLEAN DEFAULT TRUE,"
			+ "u_per_gutschrift           BOOLEAN DEFAULT FALSE,"
			+ "u_per_kassaschluss_saldo   BOOLEAN DEFAULT FALSE,"
			+ "u_per_lade                 BOOLEAN DEFAULT TRUE,"
			+ "u_per_kassenbuch           BOOLEAN DEFAULT FALSE,"
			+ "u_per_parken               BOOLEAN DEFAULT FALSE,"
			+ "u_per_perm1                BOOLEAN DEFAULT FALSE,"
			+ "u_per_perm2                BOOLEAN DEFAULT FALSE,"
			+ "u_per_perm3                BOOLEAN DEFAULT FALSE,"
			+ "u_per_perm4                BOOLEAN DEFAULT FALSE,"
							+ "u_addimat_pwd\t\t\t\tTEXT)";

	/**
	 * z_name and _z_ziel_gruppe are nullable here, and the group reference points at
	 * ziel_gruppen_tmp.
	 */
	public static final String SQL_CREATE_ZIEL_TMP = "CREATE TABLE ziel_tmp ("
			+ "_id                  INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "z_name           \t  TEXT,"
			+ "z_size               INTEGER DEFAULT 0,"
			+ "_z_ziel_gruppe       INTEGER,"
			+ "z_order              INTEGER,"
			+ "z_aktiv              INTEGER DEFAULT 2,"
			+ "z_split              INTEGER DEFAULT 0,"
			+ "z_hide               BOOLEAN DEFAULT 0,"
			+ "z_draw_data          TEXT,"
			+ "auto_uuid TEXT,"
			+ "FOREIGN KEY (_z_ziel_gruppe)  REFERENCES ziel_gruppen_tmp(_id))";

	/**
	 * A single-column table with no key of its own. Rows are told apart only by SQLite's hidden
	 * rowid, and SQL_DROP_ZIEL_HELPER_TMP removes it.
	 */
	public static final String SQL_CREATE_ZIEL_HELPER_TMP = "CREATE TABLE ziel_size_tmp ("
			+ "z_size_cnt INTEGER)";

	/**
	 * zg_name is nullable, and _zg_erzeugerstandort_id points at erzeugerstandort_tmp.
	 */
	public static final String SQL_CREATE_ZIEL_GRUPPEN_TMP = "CREATE TABLE ziel_gruppen_tmp ("
			+ "_id                     INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "zg_name                 TEXT,"
			+ "zg_order                INTEGER,"
			+ "zg_aktiv                INTEGER DEFAULT 2,"
			+ "_zg_erzeugerstandort_id INTEGER,"
			+ "zg_hide                 BOOLEAN DEFAULT FALSE,"
			+ "zg_draw_data            TEXT,"
			+ "FOREIGN KEY (_zg_erzeugerstandort_id)  REFERENCES "
			+ "erzeugerstandort_tmp(_id))";

	/**
	 * Every DROP string uses IF EXISTS, so dropping a table that is not there succeeds without
	 * error and these can run whatever tables the database currently holds.
	 */
	public static final String SQL_DROP_BESTELLUNGEN = "DROP TABLE IF EXISTS bestellungen";
	public static final String SQL_DROP_BESTELLUNGEN_PRODUKTE = "DROP TABLE IF EXISTS bestellungen_produkte";
	public static final String SQL_DROP_BESTELLUNGEN_PRODUKTE_BONS = "DROP TABLE IF EXISTS bestellungen_produkte_bons";
	/**
	 * Holds exactly the same statement as SQL_DROP_BESTELLUNGEN_PRODUKTE_BONS, so either constant
	 * drops the same table.
	 */
	public static final String SQL_DROP_BETELLUNGEN_PRODUKTE_BONS = "DROP TABLE IF EXISTS bestellungen_produkte_bons";
	public static final String SQL_DROP_BESTELLUNGEN_PRODUKTE_STORNO = "DROP TABLE IF EXISTS bestellungen_produkte_storno";
	public static final String SQL_DROP_BESTELLUNGEN_PRODUKTE_OPTIONEN = "DROP TABLE IF EXISTS bestellungen_produkte_optionen";
	public static final String SQL_DROP_BESTELLUNGEN_PRODUKTE_OPTIONEN_STORNO = "DROP TABLE IF EXISTS bestellungen_produkte_optionen_storno";
	public static final String SQL_DROP_BESTELLUNGEN_PRODUKTE_OPTIONEN_TMP = "DROP TABLE IF EXISTS bestellungen_produkte_optionen_tmp";
	public static final String SQL_DROP_BESTELLUNGEN_PRODUKTE_PRODUKTE_OPTIONEN = "DROP TABLE IF EXISTS bestellungen_produkte_produkte_optionen";
	public static final String SQL_DROP_BESTELLUNGEN_PRODUKTE_PRODUKTE_OPTIONEN_TMP = "DROP TABLE IF EXISTS bestellungen_produkte_produkte_optionen_tmp";
	public static final String SQL_DROP_BEZAHLART = "DROP TABLE IF EXISTS bezahlart";
	public static final String SQL_DROP_BONS = "DROP TABLE IF EXISTS bons";
	public static final String SQL_DROP_DEBITOR_KONTO = "DROP TABLE IF EXISTS debitor_konto";
	public static final String SQL_DROP_DEBITOR_STATUS = "DROP TABLE IF EXISTS debitor_status";
	public static final String SQL_DROP_ERZEUGERSTANDORT = "DROP TABLE IF EXISTS erzeugerstandort";
	public static final String SQL_DROP_GANG = "DROP TABLE IF EXISTS gang";
	public static final String SQL_DROP_GERAETE = "DROP TABLE IF EXISTS geraete";
	public static final String SQL_DROP_GUTSCHEIN = "DROP TABLE IF EXISTS gutschein";
	public static final String SQL_DROP_GUTSCHEIN_KONTO = "DROP TABLE IF EXISTS gutschein_konto";
	public static final String SQL_DROP_HAPPYHOUR = "DROP TABLE IF EXISTS happyhour";
	public static final String SQL_DROP_KONFIGURATION = "DROP TABLE IF EXISTS konfiguration";
	public static final String SQL_DROP_KUNDEN = "DROP TABLE IF EXISTS kunden";
	public static final String SQL_DROP_MASTER_PRODUKT_OPTIONEN = "DROP TABLE IF EXISTS master_produkt_optionen";
	public static final String SQL_DROP_NACHRICHTEN = "DROP TABLE IF EXISTS nachrichten";
	public static final String SQL_DROP_PRINTER = "DROP TABLE IF EXISTS printer";
	public static final String SQL_DROP_PRODUKTE = "DROP TABLE IF EXISTS produkte";
	public static final String SQL_DROP_PRODUKTGRUPPEN = "DROP TABLE IF EXISTS produktgruppen";
	public static final String SQL_DROP_PRODUKT_OPTIONEN = "DROP TABLE IF EXISTS produkt_optionen";
	public static final String SQL_DROP_PRODUKT_VARIANT = "DROP TABLE IF EXISTS produkt_variant";
	public static final String SQL_DROP_PRODUKT_VARIANT_PRODUKT = "DROP TABLE IF EXISTS produkt_variant_produkt";
	public static final String SQL_DROP_PRODUKT_OPTIONEN_GRUPPE = "DROP TABLE IF EXISTS produkt_optionen_gruppe";
	public static final String SQL_DROP_PRODUKT_OPTIONEN_PRODUKT_OPTIONEN_GRUPPE = "DROP TABLE IF EXISTS produkt_optionen_produkt_optionen_gruppe";
	public static final String SQL_DROP_RABATTE = "DROP TABLE IF EXISTS rabatte";
	public static final String SQL_DROP_RECHNUNGEN = "DROP TABLE IF EXISTS rechnungen";
	public static final String SQL_DROP_STORNOGRUND = "DROP TABLE IF EXISTS stornogrund";
	public static final String SQL_DROP_USER = "DROP TABLE IF EXISTS user";
	public static final String SQL_DROP_ZIEL = "DROP TABLE IF EXISTS ziel";
	public static final String SQL_DROP_ZIEL_GRUPPEN = "DROP TABLE IF EXISTS ziel_gruppen";
	public static final String SQL_DROP_ZWISCHENSTAND = "DROP TABLE IF EXISTS zwischenstand";
	/**
	 * Drops bestellungen_tmp; the uuid-suffixed line tables are dropped through
	 * SQL_DROP_BESTELLUNGEN_PRODUKTE_TMP(String) instead.
	 */
	public static final String SQL_DROP_BESTELLUNGEN_TMP = "DROP TABLE IF EXISTS bestellungen_tmp";
	/**
	 * Drops xz_bons whichever of the two xz_bons definitions created it.
	 */
	public static final String SQL_DROP_XZBONS = "DROP TABLE IF EXISTS xz_bons";
	public static final String SQL_DROP_ERZEUGERSTANDORT_TMP = "DROP TABLE IF EXISTS erzeugerstandort_tmp";
	public static final String SQL_DROP_GANG_TMP = "DROP TABLE IF EXISTS gang_tmp";
	public static final String SQL_DROP_GERAETE_TMP = "DROP TABLE IF EXISTS geraete_tmp";
	public static final String SQL_DROP_HAPPYHOUR_TMP = "DROP TABLE IF EXISTS happyhour_tmp";
	public static final String SQL_DROP_KONFIGURATION_TMP = "DROP TABLE IF EXISTS konfiguration_tmp";
	public static final String SQL_DROP_KUNDEN_TMP = "DROP TABLE IF EXISTS kunden_tmp";
	public static final String SQL_DROP_MASTER_PRODUKT_OPTIONEN_TMP = "DROP TABLE IF EXISTS master_produkt_optionen_tmp";
	public static final String SQL_DROP_PRINTER_TMP = "DROP TABLE IF EXISTS printer_tmp";
	public static final String SQL_DROP_PRODUKTVERWALTUNG_TMP = "DROP TABLE IF EXISTS produktverwaltung_tmp";
	public static final String SQL_DROP_PRODUKT_OPTIONEN_TMP = "DROP TABLE IF EXISTS produkt_optionen_tmp";
	public static final String SQL_DROP_PRODUKT_OPTIONEN_GRUPPE_TMP = "DROP TABLE IF EXISTS produkt_optionen_gruppe_tmp";
	public static final String SQL_DROP_PRODUKT_OPTIONEN_PRODUKT_OPTIONEN_GRUPPE_TMP = "DROP TABLE IF EXISTS produkt_optionen_produkt_optionen_gruppe_tmp";
	public static final String SQL_DROP_PRODUKT_VARIANT_TMP = "DROP TABLE IF EXISTS produkt_variant_tmp";
	public static final String SQL_DROP_PRODUKT_VARIANT_PRODUKT_TMP = "DROP TABLE IF EXISTS produkt_variant_produkt_tmp";
	public static final String SQL_DROP_PRODUKTGRUPPEN_TMP = "DROP TABLE IF EXISTS produktgruppen_tmp";
	public static final String SQL_DROP_PRODUKTE_TMP = "DROP TABLE IF EXISTS produkte_tmp";
	/**
	 * Drops the main produkte_filter table even though it sits among the *_tmp drops.
	 */
	public static final String SQL_DROP_PRODUKTE_FILTER = "DROP TABLE IF EXISTS produkte_filter";
	public static final String SQL_DROP_RABATTE_TMP = "DROP TABLE IF EXISTS rabatte_tmp";
	public static final String SQL_DROP_BEZAHLART_TMP = "DROP TABLE IF EXISTS bezahlart_tmp";
	public static final String SQL_DROP_STORNOGRUND_TMP = "DROP TABLE IF EXISTS stornogrund_tmp";
	public static final String SQL_DROP_USER_TMP = "DROP TABLE IF EXISTS user_tmp";
	public static final String SQL_DROP_ZIEL_TMP = "DROP TABLE IF EXISTS ziel_tmp";
	/**
	 * Removes ziel_size_tmp, the table created by SQL_CREATE_ZIEL_HELPER_TMP.
	 */
	public static final String SQL_DROP_ZIEL_HELPER_TMP = "DROP TABLE IF EXISTS ziel_size_tmp";
	public static final String SQL_DROP_ZIEL_GRUPPEN_TMP = "DROP TABLE IF EXISTS ziel_gruppen_tmp";

	/**
	 * Each set is a HashSet filled from an array via Arrays.asList, so membership tests by column
	 * name take constant time. Apart from geraete's set, which leaves out g_lagerort, and
	 * produkte's, which leaves out _p_happyhour_produkt_id, each NotUpdateCol set lists every
	 * column of its table except _id, the table's *_aktiv column where it has one, and the columns
	 * in its UpdateCol set.
	 */
	public static final Set<String> printerNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "pr_name", "pr_addr",
					"pr_order", "pr_type", "pr_sound", "pr_drawer",
					"pr_connect_mode", "pr_display_name", "pr_control" }));
	/**
	 * Null here and in most tables. Only rabatte, produkte and produkt_optionen have a non-null
	 * UpdateCol set, so any reader must check for null before calling contains.
	 */
	public static final Set<String> printerUpdateCol = null;
	/**
	 * Each ForeignTables array names tables whose CREATE string above declares a FOREIGN KEY into
	 * this table; here erzeugerstandort references printer via _e_printer_id. The lists are not
	 * complete: for example, bestellungen_produkte references stornogrund, yet
	 * stornogrundForeignTables is null.
	 */
	public static final String[] printerForeignTables = new String[] { "erzeugerstandort" };

	/**
	 * Lists the geraete columns other than _id, g_aktiv and g_lagerort.
	 */
	public static final Set<String> geraeteNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "g_name", "g_mode",
					"g_timeout", "g_type", "g_unique_id",
					"g_information", "_g_retail_ziel_id" }));
	public static final Set<String> geraeteUpdateCol = null;
	public static final String[] geraeteForeignTables = new String[] { "erzeugerstandort" };

	public static final Set<String> stornogrundNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "sg_name", "sg_order",
					"sg_schwund", "sg_special_oeffnen" }));
	public static final Set<String> stornogrundUpdateCol = null;
	/**
	 * Null, so the same null check as for the UpdateCol sets is needed before iterating.
	 */
	public static final String[] stornogrundForeignTables = null;

	public static final Set<String> rabatteNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "ra_name", "ra_order" }));
	/**
	 * ra_wert is kept apart from ra_name and ra_order. Together the two sets cover every rabatte
	 * column except _id and ra_aktiv.
	 */
	public static final Set<String> rabatteUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "ra_wert" }));
	/**
	 * kunden._k_discount_id references rabatte.
	 */
	public static final String[] rabatteForeignTables = new String[] { "kunden" };

	public static final Set<String> bezahlartNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "ba_name", "ba_order",
					"ba_fp_paymentTypeIndex", "ba_external_control", "ba_generic_config" }));
	public static final Set<String> bezahlartUpdateCol = null;
	/**
	 * kunden._k_paymentmethod_id references bezahlart.
	 */
	public static final String[] bezahlartForeignTables = new String[] {
			"kunden" };

	public static final Set<String> gangNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "g_name", "g_order" }));
	public static final Set<String> gangUpdateCol = null;
	/**
	 * produkte._p_default_gang references gang.
	 */
	public static final String[] gangForeignTables = new String[] { "produkte" };

	public static final Set<String> produktgruppenNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "pg_name",
					"pg_color", "pg_steuer", "pg_order", "pg_symbol" }));
	public static final Set<String> produktgruppenUpdateCol = null;
	/**
	 * produkte._p_produktgruppe_id references produktgruppen.
	 */
	public static final String[] produktgruppenForeignTables = new String[] { "produkte" };

	public static final Set<String> erzeugerstandortNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "e_name", "e_mode",
					"_e_printer_id", "_e_geraete_id", "e_order",
					"e_gang_mode" }));
	public static final Set<String> erzeugerstandortUpdateCol = null;
	/**
	 * ziel_gruppen, produkt_optionen and produkte each declare a key into erzeugerstandort.
	 */
	public static final String[] erzeugerstandortForeignTables = new String[] {
			"ziel_gruppen", "produkt_optionen", "produkte" };

	public static final Set<String> happyhourNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "hh_name",
					"hh_from", "hh_to", "hh_day_mon", "hh_day_tue",
					"hh_day_wed", "hh_day_thu", "hh_day_fri", "hh_day_sat",
					"hh_day_sun", "hh_from_sec", "hh_to_sec" }));
	public static final Set<String> happyhourUpdateCol = null;
	/**
	 * produkte._p_happyhour_id references happyhour.
	 */
	public static final String[] happyhourForeignTables = new String[] { "produkte" };

	public static final Set<String> master_produkt_optionenNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "mpo_optional",
					"mpo_name" }));
	public static final Set<String> master_produkt_optionenUpdateCol = null;
	/**
	 * produkte and produkt_optionen_gruppe both hold a _..._master_produkt_optionen_id key to this
	 * table.
	 */
	public static final String[] master_produkt_optionenForeignTables = new String[] {
			"produkte", "produkt_optionen_gruppe" };

	public static final Set<String> produkteNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "p_name", "p_kurzname",
					"_p_produktgruppe_id", "p_verfuegbarkeit",
					"_p_erzeugerstandort_id", "p_order",
					"_p_master_produkt_optionen_id", "p_favorit",
					"_p_happyhour_id", "p_kein_umsatz",
					"p_erzeugerstandort_zg_based", "p_preis_low",
					"p_preis_high", "p_preis_scale_fac", "p_ean_code",
					"p_local_tax", "_p_default_gang", "p_type", "p_tara",
					"p_price_extra", "_product_tmpl_id", "auto_uuid",
					"p_filter_id", "p_no_discount", "_p_erzeugerstandort_sec_id", "p_generic_config" }));
	/**
	 * The three price and tax columns of produkte are held apart from the columns in
	 * produkteNotUpdateCol; the two sets share no name.
	 */
	public static final Set<String> produkteUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "p_preis", "p_steuer", "p_steuer_sec" }));
	/**
	 * produkt_optionen (_po_hauptprodukt_id), produkt_variant_produkt (_pvp_produkt_id) and
	 * gutschein (_single_produkte_id) reference produkte.
	 */
	public static final String[] produkteForeignTables = new String[] {
			"produkt_optionen", "produkt_variant_produkt", "gutschein" };

	public static final Set<String> produkt_optionen_gruppeNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "pog_name",
					"pog_auswahltyp", "pog_optional",
					"_pog_master_produkt_optionen_id", "pog_order_all", "pog_order" }));
	public static final Set<String> produkt_optionen_gruppeUpdateCol = null;
	public static final String[] produkt_optionen_gruppeForeignTables = new String[] { "produkt_optionen_produkt_optionen_gruppe" };

	public static final Set<String> produkt_optionenNotUpdateCol = new HashSet<>(
											Arrays.asList(new String[] { "po_name", "po_order",
											"_po_erzeugerstandort_id", "po_verfuegbarkeit",
											"_po_hauptprodukt_id",
											"po_erzeugerstandort_zg_based", "po_lagerstand", "po_kein_umsatz", "po_local_tax",
											"auto_uuid", "po_no_discount" }));
	/**
	 * Mirrors produkteUpdateCol with the po_ price and tax columns.
	 */
	public static final Set<String> produkt_optionenUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "po_preis", "po_steuer", "po_steuer_sec" }));
	public static final String[] produkt_optionenForeignTables = new String[] { "produkt_optionen_produkt_optionen_gruppe" };

	public static final Set<String> produkt_varianten_produktNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "_pvp_produkt_variant_id", "_pvp_produkt_id" }));
	public static final Set<String> produkt_varianten_produktUpdateCol = null;
	/**
	 * Null, like the UpdateCol member above it, so both need a null check.
	 */
	public static final String[] produkt_varianten_produktForeignTables = null;

	public static final Set<String> produkt_variantenNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "pv_name", "pv_order", "pv_attribut" }));
	public static final Set<String> produkt_variantenUpdateCol = null;
	/**
	 * produkt_variant_produkt._pvp_produkt_variant_id references produkt_variant.
	 */
	public static final String[] produkt_variantenForeignTables = new String[] { "produkt_variant_produkt" };

	public static final Set<String> produkt_optionen_produkt_optionen_gruppeNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "_popog_produkt_optionen_id",
					"_popog_produkt_optionen_gruppe_id", "popog_order" }));
	public static final Set<String> produkt_optionen_produkt_optionen_gruppeUpdateCol = null;
	public static final String[] produkt_optionen_produkt_optionen_gruppeForeignTables = null;

	public static final Set<String> ziel_gruppenNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "zg_name", "zg_order",
					"_zg_erzeugerstandort_id", "zg_hide", "zg_draw_data" }));
	public static final Set<String> ziel_gruppenUpdateCol = null;
	/**
	 * ziel._z_ziel_gruppe references ziel_gruppen.
	 */
	public static final String[] ziel_gruppenForeignTables = new String[] { "ziel" };

	public static final Set<String> zielNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "z_name", "z_size",
					"_z_ziel_gruppe", "z_order", "z_split", "z_hide", "z_draw_data", "auto_uuid" }));
	public static final Set<String> zielUpdateCol = null;
	/**
	 * geraete._g_retail_ziel_id references ziel.
	 */
	public static final String[] zielForeignTables = new String[] { "geraete" };

	public static final Set<String> konfigurationNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "k_konfigurations_typ",
					"k_konfigurations_wert", "k_konfigurations_wert_opt" }));
	public static final Set<String> konfigurationUpdateCol = null;
	public static final String[] konfigurationForeignTables = null;

	/**
	 * Every u_per_* flag, u_name, u_pwd and u_addimat_pwd are listed; only _id and u_aktiv are
	 * left out.
	 */
	public static final Set<String> userNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "u_name", "u_pwd",
					"u_per_tischwechsel", "u_per_stornieren", "u_per_bezahlen",
					"u_per_bestellen", "u_per_export", "u_per_zwischenstand",
					"u_per_teilnehmerverwaltung", "u_per_allebestellungen",
					"u_per_rabatte", "u_per_konfigaendern",
					"u_per_kassaschluss", "u_per_debitor_add",
					"u_per_ext_tischwechsel", "u_per_freier_preis",
					"u_per_gutschrift", "u_per_kassaschluss_saldo",
					"u_per_lade", "u_per_kassenbuch", "u_addimat_pwd",
					"u_per_parken", "u_per_perm1", "u_per_perm2",
					"u_per_perm3", "u_per_perm4" }));
	public static final Set<String> userUpdateCol = null;
	public static final String[] userForeignTables = null;

	public static final Set<String> kundenNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "k_name",
					"k_adresse", "k_tel", "k_mail", "k_info",
					"k_kartennummer", "k_steuer_nr", "k_tel_2", "k_tel_3",
					"k_zip", "k_city", "k_room", "_k_discount_id", "_k_paymentmethod_id" }));
	public static final Set<String> kundenUpdateCol = null;
	/**
	 * gutschein._customer_id references kunden.
	 */
	public static final String[] kundenForeignTables = new String[] {
			"gutschein" };

	public static final Set<String> gutscheinNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "_gutschein_konto_id",
					"g_json", "_single_produkte_id", "g_code", "g_valid_from", "g_valid_until",
					"g_type", "g_used_at", "g_amount", "_customer_id" }));
	public static final Set<String> gutscheinUpdateCol = null;
	public static final String[] gutscheinForeignTables = null;

	public static final Set<String> produktefilterNotUpdateCol = new HashSet<>(
			Arrays.asList(new String[] { "pf_name",
					"pf_order" }));
	public static final Set<String> produktefilterUpdateCol = null;
	/**
	 * produkte.p_filter_id references produkte_filter.
	 */
	public static final String[] produktefilterForeignTables = new String[] { "produkte" };

	// Adds missing tables and columns to the main database and, unless withoutTmp is set, to the tmp database.
	public static void onUpgradeDB(final Context ctx, SQLiteDatabase db,
			int oldVersion, int versionToUpdate, boolean withoutTmp) {
		// oldVersion and versionToUpdate appear only in this log line. No step below is chosen or
		// skipped by them, so every step runs on every call and each must cope with a database
		// that already has its change.
		DeviceHelper.logFormattedI(TAG, "****** onUpgradeDB start *******, oldVersion: " + oldVersion
				+ ", newVersion: " + versionToUpdate);
		// Both stay null when withoutTmp is true or when opening the tmp database throws.
		SQLiteDatabase dbTmp = null;
		OrderUpDBLokalAdmin tmpOrderUpDBLokalAdmin = null;
		if (!withoutTmp) {
			try {
				// OPEN_READWRITE without CREATE_IF_NECESSARY throws if the file at
				// DATENBANK_NAME_AND_PATH_TMP does not exist. The catch only logs it, so dbTmp
				// stays null and each later dbTmp step throws inside its own try and is logged.
				dbTmp = SQLiteDatabase.openDatabase(
						orderup.DATENBANK_NAME_AND_PATH_TMP, null,
						SQLiteDatabase.OPEN_READWRITE);
				// Runs only after openDatabase has returned, so a failed open leaves
				// tmpOrderUpDBLokalAdmin null as well, which the produkt_variant step below
				// checks.
				tmpOrderUpDBLokalAdmin = OrderUpDBLokalAdmin.getInstance(ctx,
						true);
			} catch (Exception e) {
				DeviceHelper.logExceptionWithTag(TAG, e);
			}
		}
		// Apart from the xz_bons step, each statement has its own try, so SQLite's "duplicate
		// column name" or "no such table" error is logged with its message and the next step still
		// runs. This is what makes a second call harmless.
		DeviceHelper.logFormattedI(TAG, "Add Column r_paymentProviderData in rechnungen");
		try {
			String command = "ALTER TABLE rechnungen ADD COLUMN r_paymentProviderData TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column b_paymentProviderData in bons");
		try {
			String command = "ALTER TABLE bons ADD COLUMN b_paymentProviderData TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column sg_special_oeffnen in stornogrund");
		try {
			String command = "ALTER TABLE stornogrund ADD COLUMN sg_special_oeffnen BOOLEAN DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		// Only *_tmp tables living in the tmp database go through dbTmp, and only when withoutTmp
		// is false.
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column sg_special_oeffnen in stornogrund_tmp");
			try {
				String command = "ALTER TABLE stornogrund_tmp ADD COLUMN sg_special_oeffnen BOOLEAN DEFAULT 0";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		// Existing rows get 0 in produkt_option_count because the column is added with DEFAULT 0.
		DeviceHelper.logFormattedI(TAG,
				"Add Column produkt_option_count in bestellungen_produkte_produkte_optionen");
		try {
			String command = "ALTER TABLE bestellungen_produkte_produkte_optionen ADD COLUMN produkt_option_count INTEGER DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column r_location in rechnungen");
		try {
			String command = "ALTER TABLE rechnungen ADD COLUMN r_location TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column b_location in bons");
		try {
			String command = "ALTER TABLE bons ADD COLUMN b_location TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column uuid in bestellungen_produkte");
		try {
			String command = "ALTER TABLE bestellungen_produkte ADD COLUMN uuid TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column _p_default_gang in produkte");
		try {
			String command = "ALTER TABLE produkte ADD COLUMN _p_default_gang INTEGER";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column _p_default_gang in produkte_tmp");
			try {
				String command = "ALTER TABLE produkte_tmp ADD COLUMN _p_default_gang INTEGER";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column p_type in produkte");
		try {
			String command = "ALTER TABLE produkte ADD COLUMN p_type INTEGER DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column p_type in produkte_tmp");
			try {
				String command = "ALTER TABLE produkte_tmp ADD COLUMN p_type INTEGER DEFAULT 0";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		// Added without a DEFAULT, so existing rechnungen rows read NULL in r_tip after this step;
		// the same holds for r_change, b_tip and b_change below.
		DeviceHelper.logFormattedI(TAG, "Add Column r_tip in rechnungen");
		try {
			String command = "ALTER TABLE rechnungen ADD COLUMN r_tip FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column r_change in rechnungen");
		try {
			String command = "ALTER TABLE rechnungen ADD COLUMN r_change FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column b_tip in bons");
		try {
			String command = "ALTER TABLE bons ADD COLUMN b_tip FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column b_change in rechnungen");
		try {
			String command = "ALTER TABLE bons ADD COLUMN b_change FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column p_steuer_sec in produkte");
		try {
			String command = "ALTER TABLE produkte ADD COLUMN p_steuer_sec FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column p_steuer_sec in produkte_tmp");
			try {
				String command = "ALTER TABLE produkte_tmp ADD COLUMN p_steuer_sec FLOAT";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column po_steuer_sec in produkt_optionen");
		try {
			String command = "ALTER TABLE produkt_optionen ADD COLUMN po_steuer_sec FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column po_steuer_sec in produkt_optionen_tmp");
			try {
				String command = "ALTER TABLE produkt_optionen_tmp ADD COLUMN po_steuer_sec FLOAT";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG,
				"Add Column bp_steuer_selection in bestellungen_produkte");
		try {
			String command = "ALTER TABLE bestellungen_produkte ADD COLUMN bp_steuer_selection INTEGER DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		// bestellungen_produkte_tmp is altered through db, not dbTmp, and without the withoutTmp
		// guard. The same applies to the other bestellungen_produkte_tmp and bestellungen_tmp
		// columns further down.
		DeviceHelper.logFormattedI(TAG,
				"Add Column bp_steuer_selection in bestellungen_produkte_tmp");
		try {
			String command = "ALTER TABLE bestellungen_produkte_tmp ADD COLUMN bp_steuer_selection INTEGER DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column b_info in bestellungen");
		try {
			String command = "ALTER TABLE bestellungen ADD COLUMN b_info TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		// The CREATE and the three ALTERs share one try. On a second call the CREATE does nothing,
		// the first ALTER throws "duplicate column name", and the remaining ALTERs are skipped
		// with it.
		DeviceHelper.logFormattedI(TAG, "Add Table xz_bons");
		try {
			String command = SQL_CREATE_ON_THE_FLY_XZBONS;
			db.execSQL(command);

			command = "ALTER TABLE xz_bons ADD COLUMN odoo_create_date VARCHAR";
			db.execSQL(command);

			command = "ALTER TABLE xz_bons ADD COLUMN odoo_modified_date VARCHAR";
			db.execSQL(command);

			command = "ALTER TABLE xz_bons ADD COLUMN odoo_id INTEGER DEFAULT 0";
			db.execSQL(command);

		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		// The same tse_data column goes into bestellungen, rechnungen and bons, each in its own
		// step, so a table that already has it does not block the other two.
		DeviceHelper.logFormattedI(TAG, "Add Column tse_data in bestellungen");
		try {
			String command = "ALTER TABLE bestellungen ADD COLUMN tse_data TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column tse_data in rechnungen");
		try {
			String command = "ALTER TABLE rechnungen ADD COLUMN tse_data TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column tse_data in bons");
		try {
			String command = "ALTER TABLE bons ADD COLUMN tse_data TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		// DEFAULT 1 here means every user that already exists reads u_per_lade as 1 after the
		// upgrade.
		DeviceHelper.logFormattedI(TAG, "Add Column u_per_lade in user");
		try {
			String command = "ALTER TABLE user ADD COLUMN u_per_lade BOOLEAN DEFAULT 1";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column u_per_lade in user_tmp");
			try {
				String command = "ALTER TABLE user_tmp ADD COLUMN u_per_lade BOOLEAN DEFAULT 1";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column z_hide in ziel");
		try {
			String command = "ALTER TABLE ziel ADD COLUMN z_hide BOOLEAN DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column z_hide in ziel_tmp");
			try {
				String command = "ALTER TABLE ziel_tmp ADD COLUMN z_hide BOOLEAN DEFAULT 0";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column zg_hide in ziel_gruppen");
		try {
			String command = "ALTER TABLE ziel_gruppen ADD COLUMN zg_hide BOOLEAN DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column zg_hide in ziel_gruppen_tmp");
			try {
				String command = "ALTER TABLE ziel_gruppen_tmp ADD COLUMN zg_hide BOOLEAN DEFAULT 0";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		// DEFAULT 0 gives every existing user u_per_kassenbuch = 0; the later u_per_parken and
		// u_per_perm1 to u_per_perm4 steps behave the same way.
		DeviceHelper.logFormattedI(TAG, "Add Column u_per_kassenbuch in user");
		try {
			String command = "ALTER TABLE user ADD COLUMN u_per_kassenbuch BOOLEAN DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column u_per_kassenbuch in user_tmp");
			try {
				String command = "ALTER TABLE user_tmp ADD COLUMN u_per_kassenbuch BOOLEAN DEFAULT 0";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column b_type in bons");
		try {
			String command = "ALTER TABLE bons ADD COLUMN b_type INTEGER DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		// bp_weight, bp_tara and bp_factor are added first to bestellungen_produkte and then to
		// bestellungen_produkte_tmp, both through db.
		DeviceHelper.logFormattedI(TAG, "Add Column bp_weight in bestellungen_produkte");
		try {
			String command = "ALTER TABLE bestellungen_produkte ADD COLUMN bp_weight FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column bp_weight in bestellungen_produkte_tmp");
		try {
			String command = "ALTER TABLE bestellungen_produkte_tmp ADD COLUMN bp_weight FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column bp_tara in bestellungen_produkte");
		try {
			String command = "ALTER TABLE bestellungen_produkte ADD COLUMN bp_tara FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column bp_tara in bestellungen_produkte_tmp");
		try {
			String command = "ALTER TABLE bestellungen_produkte_tmp "
					+ "ADD COLUMN bp_tara FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG,
				"Add Column bp_factor in bestellungen_produkte");
		try {
			String command = "ALTER TABLE bestellungen_produkte "
					+ "ADD COLUMN bp_factor FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG,
				"Add Column bp_factor in bestellungen_produkte_tmp");
		try {
			String command = "ALTER TABLE bestellungen_produkte_tmp "
					+ "ADD COLUMN bp_factor FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column p_tara in produkte");
		try {
			String command = "ALTER TABLE produkte "
					+ "ADD COLUMN p_tara FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column p_tara in produkte_tmp");
		try {
			String command = "ALTER TABLE produkte_tmp "
					+ "ADD COLUMN p_tara FLOAT";
			dbTmp.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}

		// From here the produkt_variant tables are handed to the writable database of the shared
		// helper from ServiceSupporter, not executed on db directly.
		SharedDataBaseOpenHelper helper = ServiceSupporter
				.getinstance(ctx.getApplicationContext())
				.getdatabasehelper();
		// produkt_variant_produkt is passed before produkt_variant; SQLite accepts the forward
		// FOREIGN KEY, and both strings carry IF NOT EXISTS.
		helper.getWritableDatabase()
				.createTable(SQL_CREATE_PRODUKT_VARIANT_PRODUKT,
						"produkt_variant_produkt", null, null, null);
		helper.getWritableDatabase()
				.createTable(SQL_CREATE_PRODUKT_VARIANT,
						"produkt_variant", null, null, null);
		// Needs both a false withoutTmp and a tmp admin instance, so a failed tmp open skips these
		// two calls instead of throwing.
		if (!withoutTmp && tmpOrderUpDBLokalAdmin != null) {
			// Passes the main db handle, together with the _tmp CREATE string and table name, to
			// the tmp admin instance.
			tmpOrderUpDBLokalAdmin.createTable(db,
					SQL_CREATE_PRODUKT_VARIANT_PRODUKT_TMP,
					"produkt_variant_produkt_tmp", null);
			tmpOrderUpDBLokalAdmin.createTable(db,
					SQL_CREATE_PRODUKT_VARIANT_TMP,
					"produkt_variant_tmp", null);
		}
		DeviceHelper.logFormattedI(TAG, "Add Column p_price_extra in produkte");
		try {
			String command = "ALTER TABLE produkte "
					+ "ADD COLUMN p_price_extra FLOAT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column p_price_extra in produkte_tmp");
			try {
				String command = "ALTER TABLE produkte_tmp "
						+ "ADD COLUMN p_price_extra FLOAT";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG,
				"Add Column _product_tmpl_id in produkte");
		try {
			String command = "ALTER TABLE produkte "
					+ "ADD COLUMN _product_tmpl_id INTEGER DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG,
					"Add Column _product_tmpl_id in produkte_tmp");
			try {
				String command = "ALTER TABLE produkte_tmp "
						+ "ADD COLUMN _product_tmpl_id INTEGER DEFAULT 0";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column auto_uuid in produkte");
		try {
			String command = "ALTER TABLE produkte ADD COLUMN auto_uuid TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column auto_uuid in produkte_tmp");
			try {
				String command = "ALTER TABLE produkte_tmp ADD COLUMN auto_uuid TEXT";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column auto_uuid in produkt_optionen");
		try {
			String command = "ALTER TABLE produkt_optionen ADD COLUMN auto_uuid TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column auto_uuid in produkt_optionen_tmp");
			try {
				String command = "ALTER TABLE produkt_optionen_tmp ADD COLUMN auto_uuid TEXT";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column z_draw_data in ziel");
		try {
			String command = "ALTER TABLE ziel ADD COLUMN z_draw_data TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column z_draw_data in ziel_tmp");
			try {
				String command = "ALTER TABLE ziel_tmp ADD COLUMN z_draw_data TEXT";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column zg_draw_data in ziel_gruppen");
		try {
			String command = "ALTER TABLE ziel_gruppen ADD COLUMN zg_draw_data TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column zg_draw_data in ziel_gruppen_tmp");
			try {
				String command = "ALTER TABLE ziel_gruppen_tmp ADD COLUMN zg_draw_data TEXT";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		// p_filter_id is added as INTEGER without a DEFAULT, while SQL_CREATE_PRODUKTE gives it
		// DEFAULT 0. Existing produkte rows therefore hold NULL there.
		DeviceHelper.logFormattedI(TAG, "Add Column p_filter_id in produkte");
		try {
			String command = "ALTER TABLE produkte ADD COLUMN p_filter_id INTEGER";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column p_filter_id in produkte_tmp");
			try {
				String command = "ALTER TABLE produkte_tmp ADD COLUMN p_filter_id INTEGER";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column u_per_parken in user");
		try {
			String command = "ALTER TABLE user ADD COLUMN u_per_parken BOOLEAN DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column u_per_parken in user_tmp");
			try {
				String command = "ALTER TABLE user_tmp ADD COLUMN u_per_parken BOOLEAN DEFAULT 0";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column u_per_perm1 in user");
		try {
			String command = "ALTER TABLE user ADD COLUMN u_per_perm1 BOOLEAN DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column u_per_perm1 in user_tmp");
			try {
				String command = "ALTER TABLE user_tmp ADD COLUMN u_per_perm1 BOOLEAN DEFAULT 0";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column u_per_perm2 in user");
		try {
			String command = "ALTER TABLE user ADD COLUMN u_per_perm2 BOOLEAN DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column u_per_perm2 in user_tmp");
			try {
				String command = "ALTER TABLE user_tmp ADD COLUMN u_per_perm2 BOOLEAN DEFAULT 0";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column u_per_perm3 in user");
		try {
			String command = "ALTER TABLE user ADD COLUMN u_per_perm3 BOOLEAN DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column u_per_perm3 in user_tmp");
			try {
				String command = "ALTER TABLE user_tmp ADD COLUMN u_per_perm3 BOOLEAN DEFAULT 0";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column u_per_perm4 in user");
		try {
			String command = "ALTER TABLE user ADD COLUMN u_per_perm4 BOOLEAN DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column u_per_perm4 in user_tmp");
			try {
				String command = "ALTER TABLE user_tmp ADD COLUMN u_per_perm4 BOOLEAN DEFAULT 0";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}

		// g_information is added to geraete, and to geraete_tmp when the tmp database is in use.
		DeviceHelper.logFormattedI(TAG, "Add Column g_information in geraete");
		try {
			String command = "ALTER TABLE geraete ADD COLUMN g_information TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column g_information in geraete_tmp");
			try {
				String command = "ALTER TABLE geraete_tmp ADD COLUMN g_information TEXT";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column _k_discount_id in kunden");
		try {
			String command = "ALTER TABLE kunden ADD COLUMN _k_discount_id INTEGER";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column _k_discount_id in kunden_tmp");
			try {
				String command = "ALTER TABLE kunden_tmp ADD COLUMN _k_discount_id INTEGER";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		// Declared INTEGER here but BOOLEAN in the CREATE strings; SQLite stores 0 and 1 as
		// integers under either type.
		DeviceHelper.logFormattedI(TAG, "Add Column pog_order_all in produkt_optionen_gruppe");
		try {
			String command = "ALTER TABLE produkt_optionen_gruppe ADD COLUMN pog_order_all INTEGER";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column pog_order_all in produkt_optionen_gruppe_tmp");
			try {
				String command = "ALTER TABLE produkt_optionen_gruppe_tmp ADD COLUMN pog_order_all INTEGER";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column pog_order in produkt_optionen_gruppe");
		try {
			String command = "ALTER TABLE produkt_optionen_gruppe ADD COLUMN pog_order INTEGER";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column pog_order in produkt_optionen_gruppe_tmp");
			try {
				String command = "ALTER TABLE produkt_optionen_gruppe_tmp ADD COLUMN pog_order INTEGER";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}

		DeviceHelper.logFormattedI(TAG, "Add Column auto_uuid in ziel");
		try {
			String command = "ALTER TABLE ziel ADD COLUMN auto_uuid TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column auto_uuid in ziel_tmp");
			try {
				String command = "ALTER TABLE ziel_tmp ADD COLUMN auto_uuid TEXT";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		// gutschein is created through the shared helper before g_json is added below. When this
		// creates the table from SQL_CREATE_GUTSCHEIN, the later ALTER fails as a duplicate column
		// and is only logged.
		ServiceSupporter
				.getinstance(ctx.getApplicationContext())
				.getdatabasehelper()
				.getWritableDatabase()
				.createTable(SQL_CREATE_GUTSCHEIN,
						"gutschein", null, null, null);
		// produkte_filter has no *_tmp counterpart, so nothing is created for the tmp database
		// here.
		ServiceSupporter
				.getinstance(ctx.getApplicationContext())
				.getdatabasehelper()
				.getWritableDatabase()
				.createTable(SQL_CREATE_PRODUKTE_FILTER,
						"produkte_filter", null, null, null);
		// A separate local reference to the same ServiceSupporter helper, used for both storno
		// tables.
		SharedDataBaseOpenHelper stornoHelper = ServiceSupporter
				.getinstance(ctx.getApplicationContext())
				.getdatabasehelper();
		stornoHelper.getWritableDatabase()
				.createTable(SQL_CREATE_BESTELLUNGEN_PRODUKTE_STORNO,
						"bestellungen_produkte_storno", null, null, null);
		// The options storno table references produkt_optionen, bestellungen, rabatte and user,
		// all of which exist by this point on an upgraded database.
		stornoHelper.getWritableDatabase()
				.createTable(
						SQL_CREATE_BESTELLUNGEN_PRODUKTE_OPTIONEN_STORNO,
						"bestellungen_produkte_optionen_storno", null, null,
						null);
		DeviceHelper.logFormattedI(TAG, "Add Column p_no_discount in produkte");
		try {
			String command = "ALTER TABLE produkte ADD COLUMN p_no_discount BOOLEAN DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column p_no_discount in produkte_tmp");
			try {
				String command = "ALTER TABLE produkte_tmp ADD COLUMN p_no_discount BOOLEAN DEFAULT 0";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column po_no_discount in produkt_optionen");
		try {
			String command = "ALTER TABLE produkt_optionen ADD COLUMN po_no_discount BOOLEAN DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column po_no_discount in produkt_optionen_tmp");
			try {
				String command = "ALTER TABLE produkt_optionen_tmp ADD COLUMN po_no_discount BOOLEAN DEFAULT 0";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		// ba_generic_config is added as plain TEXT with no default, so existing bezahlart rows
		// hold NULL.
		DeviceHelper.logFormattedI(TAG, "Add Column ba_generic_config in bezahlart");
		try {
			String command = "ALTER TABLE bezahlart ADD COLUMN ba_generic_config TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column ba_generic_config in bezahlart_tmp");
			try {
				String command = "ALTER TABLE bezahlart_tmp ADD COLUMN ba_generic_config TEXT";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		// b_zeit_start is added only to bestellungen; bestellungen_tmp has no such column.
		DeviceHelper.logFormattedI(TAG, "Add Column b_zeit_start in bestellungen");
		try {
			String command = "ALTER TABLE bestellungen ADD COLUMN b_zeit_start DATETIME";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column g_json in gutschein");
		try {
			String command = "ALTER TABLE gutschein ADD COLUMN g_json TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		// _bp_gutschein is added without the FOREIGN KEY that SQL_CREATE_BESTELLUNGEN_PRODUKTE
		// declares, because ALTER TABLE ADD COLUMN is given only a name and type here.
		DeviceHelper.logFormattedI(TAG, "Add Column _bp_gutschein in bestellungen_produkte");
		try {
			String command = "ALTER TABLE bestellungen_produkte ADD COLUMN _bp_gutschein INTEGER";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column _bp_gutschein in bestellungen_produkte_tmp");
		try {
			String command = "ALTER TABLE bestellungen_produkte_tmp ADD COLUMN _bp_gutschein INTEGER";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column bp_gutschein_info in bestellungen_produkte");
		try {
			String command = "ALTER TABLE bestellungen_produkte ADD COLUMN bp_gutschein_info TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column bp_gutschein_info in bestellungen_produkte_tmp");
		try {
			String command = "ALTER TABLE bestellungen_produkte_tmp ADD COLUMN bp_gutschein_info TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column _p_erzeugerstandort_sec_id in produkte");
		try {
			String command = "ALTER TABLE produkte ADD COLUMN _p_erzeugerstandort_sec_id INTEGER";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column _p_erzeugerstandort_sec_id in produkte_tmp");
			try {
				String command = "ALTER TABLE produkte_tmp ADD COLUMN _p_erzeugerstandort_sec_id INTEGER";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column p_generic_config in produkte");
		try {
			String command = "ALTER TABLE produkte ADD COLUMN p_generic_config TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column p_generic_config in produkte_tmp");
			try {
				String command = "ALTER TABLE produkte_tmp ADD COLUMN p_generic_config TEXT";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		// mpo_name is nullable TEXT, so existing master_produkt_optionen rows read NULL.
		DeviceHelper.logFormattedI(TAG, "Add Column mpo_name in master_produkt_optionen");
		try {
			String command = "ALTER TABLE master_produkt_optionen ADD COLUMN mpo_name TEXT";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column mpo_name in master_produkt_optionen_tmp");
			try {
				String command = "ALTER TABLE master_produkt_optionen_tmp ADD COLUMN mpo_name TEXT";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}
		DeviceHelper.logFormattedI(TAG, "Add Column _k_paymentmethod_id in kunden");
		try {
			String command = "ALTER TABLE kunden ADD COLUMN _k_paymentmethod_id INTEGER";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		if (!withoutTmp) {
			DeviceHelper.logFormattedI(TAG, "Add Column _k_paymentmethod_id in kunden_tmp");
			try {
				String command = "ALTER TABLE kunden_tmp ADD COLUMN _k_paymentmethod_id INTEGER";
				dbTmp.execSQL(command);
			} catch (Exception e) {
				DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
			}
		}

		// b_priority, b_type, b_actual_course and b_status are each added first to bestellungen
		// and then to bestellungen_tmp, all through db.
		DeviceHelper.logFormattedI(TAG, "Add Column b_priority in bestellungen");
		try {
			String command = "ALTER TABLE bestellungen ADD COLUMN b_priority INTEGER DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column b_priority in bestellungen_tmp");
		try {
			String command = "ALTER TABLE bestellungen_tmp ADD COLUMN b_priority INTEGER DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column b_type in bestellungen");
		try {
			String command = "ALTER TABLE bestellungen ADD COLUMN b_type INTEGER DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column b_type in bestellungen_tmp");
		try {
			String command = "ALTER TABLE bestellungen_tmp ADD COLUMN b_type INTEGER DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		// Added without a DEFAULT, so existing bestellungen rows hold NULL in b_actual_course.
		DeviceHelper.logFormattedI(TAG, "Add Column b_actual_course in bestellungen");
		try {
			String command = "ALTER TABLE bestellungen ADD COLUMN b_actual_course INTEGER";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column b_actual_course in bestellungen_tmp");
		try {
			String command = "ALTER TABLE bestellungen_tmp ADD COLUMN b_actual_course INTEGER";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column b_status in bestellungen");
		try {
			String command = "ALTER TABLE bestellungen ADD COLUMN b_status INTEGER DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}
		DeviceHelper.logFormattedI(TAG, "Add Column b_status in bestellungen_tmp");
		try {
			String command = "ALTER TABLE bestellungen_tmp ADD COLUMN b_status INTEGER DEFAULT 0";
			db.execSQL(command);
		} catch (Exception e) {
			DeviceHelper.logFormattedI(TAG, "Msg: " + e.getLocalizedMessage());
		}

		// Closes the tmp database only if it was opened, before the version bookkeeping, which
		// does not touch it.
		if (!withoutTmp && dbTmp != null) {
			try {
				dbTmp.close();
			} catch (Exception e) {
				DeviceHelper.logExceptionWithTag(TAG, e);
			}
		}
		try {
			// A missing pref_DisableDemoMode key reads as false, which adds the 1000 described
			// below.
			boolean demoDisabled = PreferenceManager.getDefaultSharedPreferences(ctx)
					.getBoolean("pref_DisableDemoMode", false);
			final ServicePreferencesNew servicePrefs = ServicePreferencesNew
					.getinstance(ctx);
			// Read before the new value is computed, so the comparison below can detect whether
			// the stored value changes.
			final int actualVersion = servicePrefs.getVersion(ctx);
			// base version, plus 1000 while demo mode is enabled, plus 10000 for TCP over UDP
			final int newVersion = 170000244
					+ (demoDisabled ? 0 : 1000)
					+ (servicePrefs.getTCPoverUDP(ctx) ? 10000 : 0);
			// Worked example: demo mode enabled and TCPoverUDP true give 170000244 + 1000 + 10000
			// = 170011244. If getVersion already returns that, nothing is stored or scheduled.
			if (actualVersion != newVersion) {
				// Stored before the Handler is created, so if scheduling fails the new version is
				// already saved even though resetVersion never runs.
				servicePrefs.setVersion(ctx, newVersion);
				// new Handler() binds to the calling thread's Looper and throws on a thread
				// without one. That exception lands in the catch below and is logged, and
				// resetVersion is not scheduled.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs on the Handler's thread about 2000 ms later, using the captured
						// final ctx and newVersion.
						ServiceSupporter.getinstance(ctx).resetVersion(newVersion);
					}
				}, 2000);
			}
			// Logs both values even when they are equal and nothing was scheduled.
			DeviceHelper.logFormattedI(TAG, "actual Version: " + actualVersion
					+ ", this version: " + newVersion);
		} catch (Exception e) {
			DeviceHelper.logExceptionWithTag(TAG, e);
		}

		// Reached even when the version block threw, since its catch only logs.
		DeviceHelper.logFormattedI(TAG, "****** onUpgradeDB end ******");
	}
}
