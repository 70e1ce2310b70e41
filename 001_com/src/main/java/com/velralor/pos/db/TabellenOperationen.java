package com.velralor.pos.db;

import com.velralor.pos.common.CZwischenStandInfo;
import android.content.Context;
import com.velralor.pos.R;
import java.util.Arrays;
import java.util.stream.Collectors;
import app.logout.UserSession;
import android.text.TextUtils;
import java.util.Collections;

/**
 * Shared constants for action codes, message types, configuration keys and SQL statements. The
 * numbers here are stored and compared as they are, so existing values must not be reused or
 * renumbered.
 */
/**
 * Holds SQL statements for the order tables as constants. Every ? is a positional parameter, so
 * callers must bind values in exactly the order the placeholders appear in the string, including
 * repeats. The syntax (|| concatenation, GROUP_CONCAT, bare columns next to aggregates) is
 * SQLite's.
 */
/**
 * SQL text whose ? placeholders are bound by position, so reordering conditions changes which
 * argument lands where.
 */
/**
 * SQL query constants used to read orders, order items, options, discounts, taxes and payment types.
 */
/**
 * SQL text shared by the database layer. The ? placeholders are bound positionally by callers, so
 * their order is part of each constant's contract.
 */
/**
 * Database operations for the tables.
 * Declares SQL query constants for payment data, printers, products, product
 * options, orders and their temporary tables.
 */
/**
 * Parameterised SQL. Each ? is bound by position, in the order it appears. A DBnnn suffix marks a
 * variant that differs from its base query in added or changed columns.
 */
/*
 * SQL query constants for reading bills, products, discounts, storno reasons,
 * tables and printers from the database.
 */
/**
 * Static builders of SQL text for the order lists of production stations. Each call returns a new
 * string and holds no state.
 */
/**
 * Static builders for the SQL that lists bons. The query text depends on the schema version of the
 * database being read.
 */
  /**
   * tabellenoperationen Klasse
   * Operationen auf den Tabellen der Datenbank
   *
   */
/**
 * SQL text builders for the POS database. Every method returns a string only and runs nothing.
 */
/**
 * Builds SQL text only. Each batch method turns a single-order query into one that covers several
 * orders. The placeholders must be bound in the order each method lays out.
 */
/**
 * Builds SQL strings for the POS database. Values passed in are concatenated straight into the
 * text, so callers must pass SQL fragments that are already valid.
 */
public class TabellenOperationen {
    public static final int KELLNER_ALLE_INAKTIVEN = 0;
    public static final int KELLNER_ALLE_AKTIVEN = 1;


    public static final int AKTION_NEUE_BESTELLUNG = 1;
    public static final int AKTION_BESTELLUNG_STATUS_UPDATE = 2;
    public static final int AKTION_PRODUKTVERWALTUNG = 3;
    public static final int AKTION_BEARBEITUNG_STATUS_UPDATE = 4;
    public static final int AKTION_CREATE_DB = 5;
    public static final int AKTION_NEUER_KELLNER = 6;
    public static final int AKTION_NEUE_AUSGABESTELLE = 7;
    public static final int AKTION_AUSGABESTELLE_LOESCHEN = 8;
    public static final int AKTION_GERAET_LOESCHEN = 9;
    public static final int AKTION_BESTELLUNG_VERSCHIEBEN = 10;
    public static final int AKTION_NEUER_ZWISCHENSTAND = 11;
    public static final int AKTION_RECHUNG_UPDATE = 12;
    public static final int AKTION_KONFIG = 13;
    public static final int AKTION_HAPPYHOUR = 14;
    public static final int AKTION_NEUER_KUNDE = 15;
    public static final int AKTION_USB_PRINT_CHANGE = 16;

    /**
     * Configuration-change codes start at 100 so that they stay clear of the AKTION codes 1 to 16
     * above.
     */
    public static final int AKTION_KONFIG_CHANGE_PRODUKTE = 100;
    public static final int AKTION_KONFIG_CHANGE_PRODUKTGRUPPEN = 101;
    public static final int AKTION_KONFIG_CHANGE_ERZEUGER = 102;
    public static final int AKTION_KONFIG_CHANGE_KONFIG = 103;
    public static final int AKTION_KONFIG_CHANGE_PRINTER = 104;
    public static final int AKTION_KONFIG_CHANGE_RABATTE = 105;
    public static final int AKTION_KONFIG_CHANGE_BEZAHLART = 106;
    public static final int AKTION_KONFIG_CHANGE_GANG = 107;
    public static final int AKTION_KONFIG_CHANGE_ZIEL = 108;
    public static final int AKTION_KONFIG_CHANGE_ZIELGRUPPEN = 109;
    public static final int AKTION_KONFIG_CHANGE_STORNO = 110;
    public static final int AKTION_KONFIG_CHANGE_USER = 111;
    public static final int AKTION_KONFIG_CHANGE_PRODUKTOPTIONEN = 112;
    public static final int AKTION_KONFIG_CHANGE_GERAETE = 113;
    public static final int AKTION_KONFIG_CHANGE_HAPPYHOUR = 114;
    public static final int AKTION_KONFIG_CHANGE_KUNDEN = 115;
    public static final int AKTION_KONFIG_CHANGE_PRODUKTVARIANT = 116;
    public static final int AKTION_KONFIG_CHANGE_VOUCHER = 117;
    public static final int AKTION_KONFIG_CHANGE_PRODUKTFILTER = 118;

    public static final int NACHRICHT_TYP_NEUE_BESTELLUNG_BEARBEITET = 0;
    public static final int NACHRICHT_TYP_NEUE_BESTELLUNG_TEIL_BEARBEITET = 1;
    public static final int NACHRICHT_TYP_NEUE_BESTELLUNG_NICHT_BEARBEITET = 2;
    public static final int NACHRICHT_TYP_PRODUKTSTATUS_AKTIV = 3;
    public static final int NACHRICHT_TYP_PRODUKTSTATUS_INAKTIV = 4;
    public static final int NACHRICHT_TYP_WLAN_TIMEOUT = 5;
    public static final int NACHRICHT_TYP_NEUE_BESTELLUNG = 6;
    public static final int NACHRICHT_TYP_BESTELLUNG_UPDATE_KONFLIKT = 7;
    public static final int NACHRICHT_TYP_HAPPYHOUR_AKTIV = 8;
    public static final int NACHRICHT_TYP_HAPPYHOUR_INAKTIV = 9;
    public static final int NACHRICHT_TYP_RKSV_ERROR = 10;
    public static final int NACHRICHT_TYP_RKSV_OK = 11;

    // Voucher Bezahlmethoden
    public static final int CASE_VOUCHER_NO_REST = 0;
    public static final int CASE_VOUCHER_REST_RECEIPT = 1;
    public static final int CASE_VOUCHER_REST_PAYMENTMETHOD = 2;
    public static final int CASE_VOUCHER_REST_RETURN_PAYMENTMETHOD = 3;

    public static final String SQL_KONF_KEY_LOKAL = "Lokal";
    public static final String SQL_KONF_KEY_FIRMA = "Firma";
    public static final String SQL_KONF_KEY_ADRESSE = "Adresse";
    public static final String SQL_KONF_KEY_TEL = "Tel";
    public static final String SQL_KONF_KEY_MAIL = "Mail";
    public static final String SQL_KONF_KEY_UID = "UID";
    public static final String SQL_KONF_KEY_BON_NR = "BonNr";
    public static final String SQL_KONF_KEY_STAND_NR = "StandNr";
    public static final String SQL_KONF_KEY_FOOTER = "Footer";
    public static final String SQL_KONF_KEY_RECHNUNGS_NR = "RechnungNr";
    public static final String SQL_KONF_KEY_WAEHRUNG = "Waehrung";
    public static final String SQL_KONF_KEY_WAEHRUNG2 = "Waehrung2";
    public static final String SQL_KONF_KEY_WAEHRUNG2_FACTOR = "Waehrung2Factor";
    public static final String SQL_KONF_KEY_CLIENT_MAX_DEVICES = "MaxDev";
    /**
     * The key stored in the configuration table is "sollStand", not the constant's name. Existing
     * rows are found only by that string.
     */
    public static final String SQL_KONF_KEY_IST_STAND = "sollStand";
    public static final String SQL_KONF_KEY_IST_STAND_NOT_INIT_KEY = "NOT INITIALIZED";
    public static final String SQL_KONF_HOSPITALITY_RECEIPT = "Hospitality_receipt";
    public static final String SQL_KONF_PERM_TABLEPLANNER = "TablePlanner";
    public static final String SQL_KONF_BASKET_CNT = "Basket_cnt";
    public static final String SQL_KONF_FILTER_EBENEN_ID_CLOUD = "filterEbeneId";
    public static final String SQL_KONF_FILTER_EBENEN_ID_LOKAL = "filterEbeneIdLokal";

    public static final int SQL_LOGIN_PERMANENT = 0;
    public static final int SQL_LOGIN_TEMP_BEFORE = 1;
    public static final int SQL_LOGIN_TEMP_AFTER = 2;

    public static final String SQL_KONF_XZ_BON = "xzBonNr";

    /**
     * SQL_BEZAHLT is concatenated into the SQL strings at class initialisation. Changing it
     * changes the bp_bezahlt<= filter in those queries.
     */
    public static final int SQL_NICHT_BEZAHLT = 0;
    public static final int SQL_BEZAHLT =1;

    /**
     * The value is DEL*2 + HH, for example DEL1_HH0 = 1*2 + 0 = 2 and DEL1_HH1 = 3.
     * SQL_AKTIV_DEBITOR_ADD = 4 lies outside that pattern.
     */
    @SuppressWarnings("unused")
    public static final int SQL_AKTIV_DEL0_HH0 = 0;
    @SuppressWarnings("unused")
    public static final int SQL_AKTIV_DEL0_HH1 = 1;
    @SuppressWarnings("unused")
    public static final int SQL_AKTIV_DEL1_HH0 = 2;
    @SuppressWarnings("unused")
    public static final int SQL_AKTIV_DEL1_HH1 = 3;
    public static final int SQL_AKTIV_DEBITOR_ADD = 4;
    
    /**
     * Counts open items for one output station that were ordered before a cut-off time. It binds
     * five parameters in this order: station id, time, station id, station id, time. Items still
     * unpaid or paid are counted, while bp_bezahlt above SQL_BEZAHLT is left out. An item's
     * station is the target group's station when the product is zg_based and the group names a
     * nonzero station. Otherwise it is the product's own station.
     */
    public static final String SQL_SELECT_ANZAHL_NICHT_BEARBEITET = "SELECT COUNT(_id) AS Anzahl" +
            " FROM" +
            " (SELECT bestellungen_produkte._id AS _id" +
            " FROM bestellungen_produkte" +
            " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
            " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id" +
            " JOIN ziel ON ziel._id=bestellungen._b_ziel_id"+
            " LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe"+
            " LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id)" +
            " WHERE bestellungen_produkte.bp_bearbeitet=0 AND bestellungen_produkte.bp_bezahlt<="+SQL_BEZAHLT+" AND erzeugerstandort._id=? AND bestellungen.b_zeit<?" +
            " UNION" +
            " SELECT bestellungen_produkte_optionen._id AS _id" +
            " FROM produkt_optionen" +
            " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
            " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id" +
            " JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" +
            " JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen" +
            " JOIN ziel ON ziel._id=bestellungen._b_ziel_id"+
            " LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe"+
            " LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=e1._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e1._id)"+
            " LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=e2._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)" +
            // DEIN PRODUKT WIRD NUR ABGEHOLT => PRODUKT(e1) <> AUSGABESTELLE(ID)
            " WHERE e1._id<>? AND e2._id=? AND bestellungen_produkte_optionen.bpo_bearbeitet=0 AND bestellungen_produkte.bp_bezahlt<="+SQL_BEZAHLT+" AND bestellungen.b_zeit<?)" +
            " AS query";
    /**
     * Counts orders at the given station whose items are all processed. Both parameters are the
     * same station id. Rows with Bezahlt=2 count as processed. For example, flags 1 and 0 plus one
     * row with Bezahlt=2 give (1+1+0)/3 ≈ 0.67, so that order is not counted. Only the station
     * stored on the product or option is used here, not the target-group station.
     */
    public static final String SQL_SELECT_AUSGABESTELLE_BEARBEITET_STATUS = "SELECT COUNT (1) FROM "+
            "(SELECT _id, AVG(case when Bezahlt=2 then 1 else Bearbeitet end) AS avg_bearbeitet"+
            " FROM" +
            " (SELECT bestellungen._id AS _id, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet" +
            " FROM erzeugerstandort" +
            " JOIN produkte ON produkte._p_erzeugerstandort_id=erzeugerstandort._id" +
            " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
            " JOIN bestellungen_produkte ON bestellungen_produkte._bp_produkt=produkte._id" +
            " WHERE erzeugerstandort._id=?" +
            " UNION" +
            " SELECT bestellungen._id AS _id, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet" +
            " FROM erzeugerstandort" +
            " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
            " JOIN produkt_optionen ON produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id" +
            " JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" +
            " JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen" +
            " WHERE erzeugerstandort._id=?" +
            ") AS query GROUP BY _id"+
            ") WHERE avg_bearbeitet=1";

    /**
     * This is the same query as the one above with the filter reversed (avg_bearbeitet<1). The two
     * counts split the same set of orders, so their JOINs must be changed together.
     */
    public static final String SQL_SELECT_AUSGABESTELLE_NICHT_BEARBEITET_STATUS = "SELECT COUNT (1) FROM "+
            "(SELECT _id, AVG(case when Bezahlt=2 then 1 else Bearbeitet end) AS avg_bearbeitet"+
            " FROM" +
            " (SELECT bestellungen._id AS _id, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet" +
            " FROM erzeugerstandort" +
            " JOIN produkte ON produkte._p_erzeugerstandort_id=erzeugerstandort._id" +
            " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
            " JOIN bestellungen_produkte ON bestellungen_produkte._bp_produkt=produkte._id" +
            " WHERE erzeugerstandort._id=?" +
            " UNION" +
            " SELECT bestellungen._id AS _id, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet" +
            " FROM erzeugerstandort" +
            " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
            " JOIN produkt_optionen ON produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id" +
            " JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" +
            " JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen" +
            " WHERE erzeugerstandort._id=?" +
            ") AS query GROUP BY _id"+
            ") WHERE avg_bearbeitet<1";

    public static final String SQL_SELECT_ALL_PRODUKT_OPTIONEN_GRUPPE = "SELECT _id, pog_name, pog_auswahltyp, pog_optional, pog_order_all FROM produkt_optionen_gruppe " +
            " WHERE _pog_master_produkt_optionen_id=? AND pog_aktiv>=2 ORDER BY pog_order ASC";
    /**
     * The price is rounded to two places inside the name. For example, 1.5 shows as "Cheese (1.5)"
     * because round returns a number, not a fixed two-decimal string.
     */
    public static final String SQL_SELECT_ALL_PRODUKT_OPTION_COMBINED_TMP = "SELECT _id, po_name||' ('||round(po_preis, 2)||')' AS po_name FROM produkt_optionen_tmp WHERE po_aktiv>=2 ORDER BY po_order ASC";

    // Variantenprodukte: Anzeigename (Produktname + Variantennamen)
    private static final String SQL_PRODUKT_VARIANT_JOIN_SUBQUERY =
        "(SELECT pvp._pvp_produkt_id AS pid, GROUP_CONCAT(pv.pv_name, ', ') AS variant_name " +
        "   FROM produkt_variant_produkt pvp " +
        "   LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id " +
        "   GROUP BY pvp._pvp_produkt_id)";

    /**
     * This expects the outer query to contain produktverwaltung_tmp and
     * SQL_PRODUKT_VARIANT_JOIN_SUBQUERY aliased as v. A product without variants, or with an empty
     * variant string, keeps its bare name. Otherwise it shows as, for example, "Shirt (Red, L)".
     */
    private static final String SQL_PRODUKT_VARIANT_DISPLAY_NAME =
        "CASE WHEN v.variant_name IS NOT NULL AND v.variant_name <> '' " +
        "     THEN produktverwaltung_tmp.p_name || ' (' || v.variant_name || ')' " +
        "     ELSE produktverwaltung_tmp.p_name END";
    /**
     * Chooses which of the two product query shapes SQL_SELECT_PRODUKTE returns.
     */
        /**
     * This selects which of the two product list variants SQL_SELECT_ALLE_PRODUKTE builds.
     */
        private static final boolean PRODUCTOPTION_ALL_INCLUDED_PRICE_EMMELN = false;
    /**
     * The query takes only active groups that are not pog_order_all. MIN over no matching groups
     * returns NULL, so a null result must be handled.
     */
    public static final String SQL_CALC_PRODUCT_OPTION_OPTIONAL = "SELECT MIN(pog_optional) FROM produkt_optionen_gruppe WHERE pog_order_all=0 AND pog_aktiv>=2 AND _pog_master_produkt_optionen_id=?";

    /**
     * Returns one row per variant product of the given template, ordered by p_order. Only products
     * with p_aktiv=3 are included, together with links and variants that have aktiv=2. Attributes
     * are joined with ", ", for example "Size: L, Color: Red".
     */
    public static final String SQL_SELECT_ALL_PRODUKT_VARIANTEN = "SELECT produkte._id AS _id, "+
    		"group_concat((pv_attribut || ': ' || pv_name), ', ') AS pv_name, "+
    		"produkte.p_preis AS pv_preis, " +
    		"produkte.p_verfuegbarkeit, " +
    		"produkte.p_price_extra AS pv_extra " +
    		"FROM produkte " +
    		"JOIN produkt_variant_produkt ON produkt_variant_produkt._pvp_produkt_id=produkte._id " +
    		"JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id " +
    		"WHERE produkte.p_aktiv=3 AND produkt_variant_produkt.pvp_aktiv=2 AND produkt_variant.pv_aktiv=2 AND produkte._product_tmpl_id=? " +
    		"GROUP BY produkt_variant_produkt._pvp_produkt_id ORDER BY produkte.p_order";

    /**
     * Column name spliced into SQL both as the source column and as its alias.
     */
        /**
     * This is spliced in as both a produkte column name and its alias, so it must name an existing
     * column.
     */
        private static final String P_JSON_COLUMN = "p_ecs_json";

    // Zeigt alle Ausgabestellen mit denen das Produkt gedruckt wird
    public static final String SQL_SELECT_AUSGABESTELLEN_AUS_PRODUKT = "SELECT "+
            "printer._id AS printerId, " +
            "erzeugerstandort._id AS erzeugerId, "+
            "erzeugerstandort.e_mode, "+
            "produkte.p_type, " +
            "p_copy._id AS printerIdCopy, "+
            "e_copy._id AS erzeugerIdCopy, "+
            "p_2nd._id AS printerId2nd, "+
            "e_2nd._id AS erzeugerId2nd "+
            "FROM produkte, ziel " +
            "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe "+
            "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
            "LEFT JOIN erzeugerstandort e_copy ON produkte._p_erzeugerstandort_id=e_copy._id "+
            "LEFT JOIN erzeugerstandort e_2nd ON produkte._p_erzeugerstandort_sec_id=e_2nd._id "+
            "OUTER LEFT JOIN printer ON erzeugerstandort._e_printer_id=printer._id "+
            "OUTER LEFT JOIN printer p_copy ON e_copy._e_printer_id=p_copy._id "+
            "OUTER LEFT JOIN printer p_2nd ON e_2nd._e_printer_id=p_2nd._id "+
            "WHERE produkte._id=? AND ziel._id=?";
    // Zeigt alle Ausgabestellen mit denen die Produktoption gedruckt wird
    public static final String SQL_SELECT_AUSGABESTELLEN_AUS_PRODUKTOPTION = "SELECT " +
            "printer._id AS printerId, " +
            "erzeugerstandort._id AS erzeugerId, " +
            "e_mode "+
            "FROM produkt_optionen, ziel "+
            "JOIN ziel_gruppen ON ziel_gruppen._id="+
            "ziel._z_ziel_gruppe "+
            "LEFT JOIN erzeugerstandort ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) "+
            "OUTER LEFT JOIN printer ON erzeugerstandort._e_printer_id=printer._id "+
            "WHERE produkt_optionen._id=? AND ziel._id=?";

    /**
     * When a station has no printer assigned, the printer id comes back NULL. The e_mode value is
     * still returned in that case.
     */
    public static final String SQL_SELECT_AUSGABESTELLE_INFO = "SELECT printer._id, erzeugerstandort.e_mode " +
            "FROM erzeugerstandort OUTER "+
            "LEFT JOIN printer ON "+
            "erzeugerstandort._e_printer_id=printer._id "+
            "WHERE erzeugerstandort._id=?";

    /**
     * Only stations with e_aktiv>=2 are counted. Mode 1 and any mode above 4 are never counted.
     */
    public static final String SQL_SELECT_AUSGABESTELLEN_WITH_FEEDBACK = "SELECT COUNT(*) FROM erzeugerstandort " +
            "WHERE (erzeugerstandort.e_mode=0 OR " +
                    "erzeugerstandort.e_mode=2 OR " +
                    "erzeugerstandort.e_mode=3 OR " +
                    "erzeugerstandort.e_mode=4) AND " +
            "erzeugerstandort.e_aktiv>=2";

    /**
     * The first parameter is the target id. Every temporary order item is paired with that target,
     * and its station is resolved by the same product/target-group rule. GROUP BY returns each
     * station once, and items without a station merge into a single NULL row.
     */
    public static final String SQL_SELECT_AUSGABESTELLEN_AUS_BESTELLUNG_TMP = "SELECT erzeugerstandort._id "+
            "FROM bestellungen_produkte_tmp, ziel "+
            "JOIN produkte ON "+
            "bestellungen_produkte_tmp._bp_produkt=produkte._id " +
            "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe "+
            "LEFT JOIN erzeugerstandort ON "+
            "((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) "+
            "WHERE ziel._id=? GROUP BY erzeugerstandort._id";
    public static final String SQL_SELECT_ALL_BESTELLUNGEN_TMP = "SELECT _id FROM bestellungen_produkte_tmp";
    /**
     * The parameter is the device's unique id. Stations in mode 1 and inactive devices are
     * excluded.
     */
    public static final String SQL_SELECT_AUSGABESTELLE_BY_NAME = "SELECT erzeugerstandort._id, erzeugerstandort.e_name "+
            "FROM erzeugerstandort, geraete WHERE geraete.g_unique_id=? AND erzeugerstandort._e_geraete_id=geraete._id AND erzeugerstandort.e_mode<>1 AND geraete.g_aktiv>=2";
    public static final String SQL_SELECT_AUSGABESTELLEN_COUNT = "SELECT COUNT(*) FROM erzeugerstandort WHERE erzeugerstandort.e_aktiv>=2";
    public static final String SQL_SELECT_ALL_HAPPYHOUR = "SELECT * FROM happyhour";
    
    /**
     * These are column names with a leading underscore. Every query that reads or writes them must
     * spell them exactly this way.
     */
    public static final String KDS_BATCH_OID       = "_kds_batch_oid";
    public static final String KDS_BATCH_GID       = "_kds_batch_gid";
    /**
     * This fragment starts with AND, so it has to be appended after an existing WHERE clause that
     * aliases the order-item table as bp. It binds the order id first and then the course.
     */
    private static final String KDS_BP_BESTELLUNG_GANG_PAIR = "      AND bp._bp_bestellung = ? " +
            "      AND bp._ba_gang = ? ";


    /**
     * Takes one parameter, the _id of the user_tmp row.
     */
    public static final String SQL_SELECT_BENUTZER_TMP = "SELECT * FROM user_tmp WHERE _id=?";

    /* Bestellung */
    //////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final String SQL_SELECT_BESTELLTE_PRODUKTE_OPTIONEN =
            "SELECT produkt_optionen._id AS _id, " +
                    "bestellungen_produkte_optionen.bpo_bearbeitet AS source_bpo_bearbeitet " +
                    "FROM bestellungen_produkte_optionen " +
                    "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen " +
                    "WHERE bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=?";

        /**
         * Returns one packed integer per pending order and gang: the order id in the low 32 bits
         * and the gang id shifted above them. For example, order 7 in gang 2 gives 7 + (2 << 32) =
         * 8589934599, which unpacks as value >> 32 = 2 and value & 0xFFFFFFFF = 7. This only
         * unpacks cleanly while order ids are non-negative and below 2^32. A line with no gang is
         * packed as gang 0. Both placeholders take the station id, once for product lines and once
         * for option lines. UNION removes duplicate order, time and gang triples, so an order with
         * several pending lines in the same gang appears once. Lines with bp_bezahlt above 1 are
         * left out. Results come oldest order first by b_zeit.
         */
        public static final String SQL_SELECT_BESTELLUNGEN_NICHT_BEARBEITET_2 =
            "SELECT _id+(GangId<<32)"
            + " FROM ("
            + "SELECT bestellungen_produkte._bp_bestellung AS _id, "
            + " bestellungen.b_zeit AS Zeit, "
            + "CASE WHEN _ba_gang IS NOT NULL THEN _ba_gang ELSE 0 END AS GangID "
            + "FROM bestellungen_produkte "
            + "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung "
            + "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id "
            + "WHERE produkte._p_erzeugerstandort_id=? "
            + "AND bestellungen_produkte.bp_bearbeitet=0 "
            + "AND bestellungen_produkte.bp_bezahlt<=1 "
            + "UNION "
            + "SELECT bestellungen_produkte._bp_bestellung AS _id, "
            + " bestellungen.b_zeit AS Zeit, "
            + "CASE WHEN _ba_gang IS NOT NULL THEN _ba_gang ELSE 0 END AS GangID "
            + "FROM produkt_optionen "
            + "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung "
            + "JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id "
            + "JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen "
            + "WHERE produkt_optionen._po_erzeugerstandort_id=? "
            + "AND bestellungen_produkte_optionen.bpo_bearbeitet=0 "
            + "AND bestellungen_produkte.bp_bezahlt<=1) "
            + "as query "
            + "ORDER BY Zeit ASC";

    /**
     * Takes five parameters in this order: site id, time bound, site id for e1 <> ?, site id for
     * e2 = ?, time bound. Options are listed only when their product belongs to another site, so
     * options of products made at this site are left out. Zeit is always empty, so rows sort by
     * type: products (0) come before options (1). bp_bezahlt<=1 leaves out fully paid rows (2).
     */
    public static String SQL_SELECT_BESTELLUNGEN_NICHT_BEARBEITET_GROUP_PRODUCTS = "SELECT * FROM (SELECT bestellungen_produkte._id AS _id, '' AS Zeit, '' AS Tisch, produkte.p_name AS Produkt, COUNT(produkte._id) AS Anzahl, 0 AS type FROM bestellungen_produkte JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) WHERE bestellungen_produkte.bp_bearbeitet=0 AND bestellungen_produkte.bp_bezahlt<=1 AND erzeugerstandort._id=? AND bestellungen.b_zeit<? GROUP BY produkte._id UNION SELECT bestellungen_produkte_optionen._id AS _id, '' AS Zeit, '' AS Tisch, produkt_optionen.po_name||'('||produkte.p_name||')' AS Produkt, COUNT(produkt_optionen._id) AS Anzahl, 1 AS type FROM produkt_optionen JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=e1._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e1._id) LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=e2._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e2._id) WHERE e1._id<>? AND e2._id=? AND bestellungen_produkte_optionen.bpo_bearbeitet=0 AND bestellungen_produkte.bp_bezahlt<=1 AND bestellungen.b_zeit<? GROUP BY produkt_optionen._id) AS query ORDER BY Zeit, type";

    /**
     * Lists the lines of one order for one station. Bind five values in this order: station,
     * order, station, station, order. A product line's station is the target group's station when
     * p_erzeugerstandort_zg_based is nonzero and the group has a station other than 0 or NULL;
     * otherwise it is the product's own station. Storniert is 0 only when bp_bezahlt < 2 and
     * _ba_stornogrund < 1. A NULL _ba_stornogrund makes the inner CASE fall through to ELSE, so
     * such a line counts as cancelled. An option is listed separately only when its own station is
     * the requested one and its product's station is a different one. Grouping by the line id
     * folds the rows added by the variant joins back into one row per line. MAX then keeps a
     * single variant name. Lines with bp_bearbeitet 2 are excluded. type 0 sorts product lines
     * before type 1 option lines, and within each type active lines come before cancelled ones.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_PRODUKTE = "SELECT * FROM ("
            + "SELECT bestellungen_produkte._id AS _id, "
            + "produkte.p_name AS Produkt, "
            + "bestellungen_produkte.bp_bearbeitet AS Bearbeitet, "
            + "bestellungen_produkte.bp_kommentar AS Kommentar, "
            + "CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN "
            + "CASE WHEN bestellungen_produkte._ba_stornogrund<1 "
            + "THEN 0 ELSE 1 END ELSE 1 END AS Storniert, "
            + "bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, "
            + "0 AS type, "
            + "1 as cnt, "
            + "MAX(pv.pv_name) AS variant_name "
            + "FROM bestellungen_produkte "
            + "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id "
            + "LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id "
            + "LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id "
            + "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id "
            + "JOIN ziel ON ziel._id=bestellungen._b_ziel_id "
            + "LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe "
            + "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) "
            + "WHERE erzeugerstandort._id=? AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 "
            + "GROUP BY bestellungen_produkte._id "
            + "UNION "
            + "SELECT bestellungen_produkte_optionen._id AS _id, "
            + "(produkt_optionen.po_name || '(' || produkte.p_name || ')') AS Produkt, "
            + "bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet, "
            + "'' AS Kommentar, "
            + "CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN "
            + "CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END "
            + "ELSE 1 END AS Storniert, "
            + "0 AS produkt_option_id, "
            + "1 AS type, "
            + "1 as cnt, "
            + "MAX(pv.pv_name) AS variant_name "
            + "FROM produkt_optionen "
            + "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id "
            + "LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id "
            + "LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id "
            + "JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id "
            + "JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen "
            + "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id "
            + "JOIN ziel ON ziel._id=bestellungen._b_ziel_id "
            + "LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe "
            + "LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=e1._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e1._id) "
            + "LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=e2._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)  "
            + "WHERE e1._id<>? AND e2._id=? AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 "
            + "GROUP BY bestellungen_produkte_optionen._id"
            + ") AS query "
            + "ORDER BY type, Storniert";

    /**
     * Same columns as SQL_SELECT_BESTELLUNGEN_PRODUKTE, but for every station. Bind the order id
     * twice. The station condition accepts any matched station and also an unmatched (NULL) one,
     * so it filters out no product line. An option line is kept when it has no station of its own,
     * or when its station differs from its product's station. If the product resolves to no
     * station while the option does, e1._id <> e2._id evaluates to NULL and the option line is
     * dropped.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_PRODUKTE_ALLE =
            "SELECT * FROM ("
                    + "SELECT bestellungen_produkte._id AS _id, "
                    + "produkte.p_name AS Produkt, "
                    + "bestellungen_produkte.bp_bearbeitet AS Bearbeitet, "
                    + "bestellungen_produkte.bp_kommentar AS Kommentar, "
                    + "CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN "
                    + "CASE WHEN bestellungen_produkte._ba_stornogrund<1 "
                    + "THEN 0 ELSE 1 END ELSE 1 END AS Storniert, "
                    + "bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, "
                    + "0 AS type, "
                    + "1 as cnt, "
                    + "MAX(pv.pv_name) AS variant_name "
                    + "FROM bestellungen_produkte "
                    + "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id "
                    + "LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id "
                    + "LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id "
                    + "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id "
                    + "JOIN ziel ON ziel._id=bestellungen._b_ziel_id "
                    + "LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe "
                    + "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) "
                    + "WHERE (erzeugerstandort._id IN (SELECT _id FROM erzeugerstandort) OR erzeugerstandort._id IS NULL) AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 "
                    + "GROUP BY bestellungen_produkte._id "
                    + "UNION "
                    + "SELECT bestellungen_produkte_optionen._id AS _id, "
                    + "(produkt_optionen.po_name || '(' || produkte.p_name || ')') AS Produkt, "
                    + "bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet, "
                    + "'' AS Kommentar, "
                    + "CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN "
                    + "CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END "
                    + "ELSE 1 END AS Storniert, "
                    + "0 AS produkt_option_id, "
                    + "1 AS type, "
                    + "1 as cnt, "
                    + "MAX(pv.pv_name) AS variant_name "
                    + "FROM produkt_optionen "
                    + "JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id "
                    + "JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen "
                    + "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id "
                    + "LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id "
                    + "LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id "
                    + "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id "
                    + "JOIN ziel ON ziel._id=bestellungen._b_ziel_id "
                    + "LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe "
                    + "LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=e1._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e1._id) "
                    + "LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=e2._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)  "
                    + "WHERE (e1._id<>e2._id OR e2._id IS NULL) AND (e2._id IN (SELECT _id FROM erzeugerstandort) OR e2._id IS NULL) AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 "
                    + "GROUP BY bestellungen_produkte_optionen._id"
                    + ") AS query "
                    + "ORDER BY type, Storniert";


    /**
     * Lists one order's lines for one station and one gang, merging identical lines into a single
     * row with a count. Bind seven values: station, order, gang, station, station, order, gang.
     * Product lines merge when product, bp_bezahlt, produkt_option_id and comment are all equal.
     * Produkt then reads as count, space, name, for example three equal lines of "Pils" give "3
     * Pils", and cnt holds the same 3. The " " relies on SQLite reading a double-quoted token that
     * names no column as a string literal. MIN(bp_bearbeitet) makes a merged row count as
     * processed only when every line in it is. _id is taken from one row of the group. Option
     * lines merge by option and bp_bezahlt across all product lines of the order and gang. Unlike
     * the per-order queries, lines with bp_bearbeitet 2 are not excluded here. No variant name is
     * returned.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_PRODUKTE_GANG =
            "SELECT * FROM ("
                    + "SELECT bestellungen_produkte._id AS _id, "
                    + "(COUNT(produkte._id) || \" \" || produkte.p_name) AS Produkt, "
                    + "MIN(bestellungen_produkte.bp_bearbeitet) AS Bearbeitet, "
                    + "MAX(bestellungen_produkte.bp_kommentar) AS Kommentar, "
                    + "CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN "
                    + "CASE WHEN bestellungen_produkte._ba_stornogrund<1 "
                    + "THEN 0 ELSE 1 END ELSE 1 END AS Storniert, "
                    + "bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, "
                    + "0 AS type, "
                    + "COUNT(produkte._id) as cnt "
                    + "FROM bestellungen_produkte "
                    + "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id "
                    + "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id "
                    + "JOIN ziel ON ziel._id=bestellungen._b_ziel_id "
                    + "LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe "
                    + "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) "
                    + "WHERE erzeugerstandort._id=? AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte._ba_gang=? "
                    + "GROUP BY produkte._id, bestellungen_produkte.bp_bezahlt, produkt_option_id ,bestellungen_produkte.bp_kommentar "
                    + "UNION "
                    + "SELECT bestellungen_produkte_optionen._id AS _id, "
                    + "(COUNT(produkt_optionen._id) || \" \" || produkt_optionen.po_name || '(' || produkte.p_name || ')') AS Produkt, "
                    + "MIN(bestellungen_produkte_optionen.bpo_bearbeitet) AS Bearbeitet, "
                    + "'' AS Kommentar, "
                    + "CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN "
                    + "CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END "
                    + "ELSE 1 END AS Storniert, "
                    + "0 AS produkt_option_id, "
                    + "1 AS type, "
                    + "COUNT(produkt_optionen._id) as cnt "
                    + "FROM produkt_optionen "
                    + "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id "
                    + "JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id "
                    + "JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen "
                    + "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id "
                    + "JOIN ziel ON ziel._id=bestellungen._b_ziel_id "
                    + "LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe "
                    + "LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=e1._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e1._id) "
                    + "LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=e2._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)  "
                    + "WHERE e1._id<>? AND e2._id=? AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte._ba_gang=? "
                    + "GROUP BY produkt_optionen._id, bestellungen_produkte.bp_bezahlt"
                    + ") AS query "
                    + "ORDER BY type, Storniert";


    /**
     * this query is intended for the KDS waiter functionality:
     * it gets all ordered products of an order and a gang.
     * <p>
     * the first part of the two unions gets the products and the correspondent variants,
     * the second part gets the selected product options.
     * Expected result columns: _id,Produkt,Bearbeitet,Kommentar,Storniert,
     * produkt_option_id,type,ausgabestelle_name,variant_name
     */
    public static final String SQL_SELECT_BESTELLUNGEN_PRODUKTE_GANG_KDS_WAITER =
            "SELECT * FROM (" +
                    "     SELECT" +
                    "         bp._id AS _id," +
                    "         p.p_name AS Produkt," +
                    "         bp.bp_bearbeitet AS Bearbeitet," +
                    "         bp.bp_kommentar AS Kommentar," +
                    "         CASE WHEN bp.bp_bezahlt < 2 THEN CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert," +
                    "         bp._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id," +
                    "         0 AS type," +
                    "         COALESCE(es.e_name, es_sec.e_name) AS ausgabestelle_name," +
                    "         GROUP_CONCAT(pv.pv_name, ', ') AS variant_name" +
                    "     FROM bestellungen_produkte bp" +
                    "     JOIN produkte p ON bp._bp_produkt = p._id" +
                    "     LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id" +
                    "     LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id" +
                    "     JOIN bestellungen b ON bp._bp_bestellung = b._id" +
                    "     JOIN ziel z ON z._id = b._b_ziel_id" +
                    "     LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe" +
                    "     LEFT JOIN erzeugerstandort es ON (" +
                    "         ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND p._p_erzeugerstandort_id = es._id )" +
                    "         OR ( p.p_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = es._id )" +
                    "     )" +
                    "     LEFT JOIN erzeugerstandort es_sec ON p._p_erzeugerstandort_sec_id = es_sec._id" +
                    "     WHERE bp._bp_bestellung = ?" +
                    "       AND bp._ba_gang = ?" +
                    "       AND bp.bp_bearbeitet <> 2" +
                    "     GROUP BY bp._id" +
                    "     UNION" +
                    "     SELECT" +
                    "         bpo._id AS _id," +
                    "         (po.po_name || '(' || p.p_name || ')') AS Produkt," +
                    "         bpo.bpo_bearbeitet AS Bearbeitet," +
                    "         '' AS Kommentar," +
                    "         CASE WHEN bp.bp_bezahlt < 2 THEN CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert," +
                    "         0 AS produkt_option_id," +
                    "         1 AS type," +
                    "         e2.e_name AS ausgabestelle_name," +
                    "         GROUP_CONCAT(pv.pv_name, ', ') AS variant_name" +
                    "     FROM produkt_optionen po" +
                    "     JOIN bestellungen_produkte_optionen bpo ON bpo._bpo_produkte_optionen = po._id" +
                    "     JOIN bestellungen_produkte bp ON bpo._bpo_bestellungen_produkte_produkte_optionen = bp._ba_bestellungen_produkte_produkte_optionen" +
                    "     JOIN produkte p ON bp._bp_produkt = p._id" +
                    "     LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id" +
                    "     LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id" +
                    "     JOIN bestellungen b ON bp._bp_bestellung = b._id" +
                    "     JOIN ziel z ON z._id = b._b_ziel_id" +
                    "     LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe" +
                    "     LEFT JOIN erzeugerstandort e1 ON (" +
                    "         ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND p._p_erzeugerstandort_id = e1._id )" +
                    "         OR ( p.p_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = e1._id )" +
                    "     )" +
                    "     LEFT JOIN erzeugerstandort e2 ON (" +
                    "         ( (po.po_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND po._po_erzeugerstandort_id = e2._id )" +
                    "         OR ( po.po_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = e2._id )" +
                    "     )" +
                    "     WHERE (e1._id <> e2._id OR e2._id IS NULL)" +
                    "       AND bp._bp_bestellung = ?" +
                    "       AND bp._ba_gang = ?" +
                    "       AND bp.bp_bearbeitet <> 2" +
                    "     GROUP BY bpo._id" +
                    " ) AS query " +
                    "ORDER BY type, Storniert";


    /**
     * Raw tmp line items. _ba_bestellungen_produkte_produkte_optionen is the key bound into
     * SQL_SELECT_BESTELLUNGEN_TMP_OPTION to fetch their options.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_TMP_1=
            "SELECT _bp_produkt, bp_kommentar, _ba_rabatte, p_preis_tmp, bp_steuer_selection, " +
                "_ba_bestellungen_produkte_produkte_optionen " +
            "FROM bestellungen_produkte_tmp";
    /**
     * The single parameter is a line item's _ba_bestellungen_produkte_produkte_optionen value; the
     * query yields one row per chosen option.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_TMP_OPTION =
            "SELECT _bpo_produkte_optionen FROM bestellungen_produkte_optionen_tmp WHERE _bpo_bestellungen_produkte_produkte_optionen=?";

    /**
     * Orders in bestellungen_tmp with a nonzero original_bestellung. Callers read target and time
     * through the aliases Ziel and Zeit.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_TMP_NEUE=
            "SELECT bestellungen_tmp._id AS _id, bestellungen_tmp._b_ziel_id AS Ziel, " +
            "bestellungen_tmp.b_zeit AS Zeit, bestellungen_tmp.original_bestellung AS original_bestellung, " +
            "bestellungen_tmp.b_tischwechsel_count AS b_tischwechsel_count, bestellungen_tmp.b_ziel_split " +
            "FROM bestellungen_tmp WHERE bestellungen_tmp.original_bestellung<>0";

    /**
     * Orders already in bestellungen (original_bestellung = 0) whose tmp copy has a different
     * _b_ziel_id or b_ziel_split. A NULL on either side makes the comparison unknown, so such rows
     * are not returned. The change count is read under the alias count.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_TMP_DIFF =
            "SELECT bestellungen_tmp._id AS _id, bestellungen_tmp.b_tischwechsel_count AS count, bestellungen_tmp._b_ziel_id, bestellungen_tmp.b_ziel_split " +
            "FROM bestellungen_tmp, bestellungen " +
            "WHERE bestellungen._id=bestellungen_tmp._id " +
            "AND (bestellungen_tmp._b_ziel_id<>bestellungen._b_ziel_id OR bestellungen_tmp.b_ziel_split<>bestellungen.b_ziel_split) " +
            "AND bestellungen_tmp.original_bestellung=0";

    /**
     * Priced total for each line in bestellungen_produkte_tmp. It prefers p_preis_tmp over the
     * catalogue price when that is set. The product part is discounted only when _ba_rabatte is
     * nonzero and the product lacks p_no_discount, and is then rounded to two places. Options
     * marked po_no_discount are added at full price. Every other option is discounted and rounded
     * one by one before summing, regardless of the product's p_no_discount. Dividing by 100.0
     * keeps the division real rather than integer. Example at 15 %: 9.99 gives ROUND(8.4915, 2) =
     * 8.49, a discountable option of 2.00 gives 1.70 and a fixed option of 0.50 stays 0.50, so
     * p_preis is 10.69. Options with no matching rabatte row are discounted by 0 % through
     * COALESCE. Lines without options still get a row, because the inner joins are LEFT JOINs and
     * their empty sums COALESCE to 0.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_PRODUKTE_TMP_TMP=
            "SELECT bestellungen_produkte_tmp._id AS _id, " +
            "SUM( " +
            " ROUND((CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END) * " +
            "  (CASE WHEN bestellungen_produkte_tmp._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END), 2) " +
            "  + COALESCE(produkt_optionen_preis_no_discount, 0) " +
            "  + COALESCE(produkt_optionen_preis_discountable_rounded, 0)" +
            ") AS p_preis, bestellungen_produkte_tmp._ba_rabatte " +
            "FROM bestellungen_produkte_tmp, " +
            "(" +
            "SELECT bestellungen_produkte_tmp._id AS id, " +
            "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, " +
            "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, " +
            "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded " +
            "FROM bestellungen_produkte_tmp " +
            "LEFT JOIN bestellungen_produkte_optionen_tmp ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen " +
            "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen_tmp._bpo_produkte_optionen " +
            "LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id " +
            "GROUP BY bestellungen_produkte_tmp._id" +
            ") AS query " +
            "OUTER LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id " +
            "JOIN produkte ON bestellungen_produkte_tmp._bp_produkt=produkte._id " +
            "WHERE query.id=bestellungen_produkte_tmp._id " +
            "GROUP BY bestellungen_produkte_tmp._id";

    /**
     * Same pricing as SQL_SELECT_BESTELLUNGEN_PRODUKTE_TMP_TMP, with two differences. The product
     * price always comes from produkte.p_preis. Option rows are read from
     * bestellungen_produkte_optionen instead of its _tmp table.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_PRODUKTE_TMP=
            "SELECT bestellungen_produkte_tmp._id AS _id, " +
                    "SUM( " +
                    " ROUND(produkte.p_preis * CASE WHEN bestellungen_produkte_tmp._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2) " +
                    "  + COALESCE(produkt_optionen_preis_no_discount, 0) " +
                    "  + COALESCE(produkt_optionen_preis_discountable_rounded, 0)" +
                    ") AS p_preis, bestellungen_produkte_tmp._ba_rabatte " +
                    "FROM bestellungen_produkte_tmp, " +
                    "(" +
                    "SELECT bestellungen_produkte_tmp._id AS id, " +
                    "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, " +
                    "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, " +
                    "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded " +
                    "FROM bestellungen_produkte_tmp " +
                    "LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen " +
                    "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen " +
                    "LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id " +
                    "GROUP BY bestellungen_produkte_tmp._id" +
                    ") AS query " +
                    "OUTER LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id " +
                    "JOIN produkte ON bestellungen_produkte_tmp._bp_produkt=produkte._id " +
                    "WHERE query.id=bestellungen_produkte_tmp._id " +
                    "GROUP BY bestellungen_produkte_tmp._id";

    /**
     * The parameter is the order id; only the ids of that order's tmp lines are returned.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_PRODUKTE_TMP_NEUE=
            "SELECT bestellungen_produkte_tmp._id AS _id FROM bestellungen_produkte_tmp WHERE bestellungen_produkte_tmp._bp_bestellung=?";

    /**
     * Line counts per order in bestellungen_produkte_tmp, skipping the order bound to the
     * parameter. The count column has no alias, so it is read by position.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_PRODUKTE_TMP_NEUE_COUNT=
            "SELECT _bp_bestellung, COUNT(bestellungen_produkte_tmp._id)  FROM bestellungen_produkte_tmp WHERE bestellungen_produkte_tmp._bp_bestellung<>? GROUP BY bestellungen_produkte_tmp._bp_bestellung";

    /**
     * Items of one order and course for one kitchen station. Parameters 1, 2, 5 and 6 take the
     * station id, 3 and 7 the order id, and 4 and 8 the course. A product's station is the
     * location of the ziel_gruppen row of the order's ziel when p_erzeugerstandort_zg_based is
     * nonzero and that group has a nonzero location; otherwise it is the product's own location. A
     * matching secondary location also places the product here. The second branch adds options
     * whose own resolved station is this one while their product resolves to a different one, so
     * they reach this kitchen even though the product does not. An option whose product resolves
     * to no location is left out, since comparing NULL with the parameter is never true. Storniert
     * is 1 when bp_bezahlt is 2 or more, when _ba_stornogrund is 1 or more, or when either is
     * NULL. Products (type 0) sort before options (type 1), and uncancelled rows before cancelled
     * ones within each type.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_PRODUKTE_GANG_WITH_OTHER_KITCHENS =
            "SELECT * FROM ( " +
                    "    SELECT " +
                    "        bp._id AS _id, " +
                    "        p.p_name AS Produkt, " +
                    "        bp.bp_bearbeitet AS Bearbeitet, " +
                    "        bp.bp_kommentar AS Kommentar, " +
                    "        CASE " +
                    "            WHEN bp.bp_bezahlt < 2 THEN " +
                    "                CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END " +
                    "            ELSE 1 " +
                    "        END AS Storniert, " +
                    "        bp._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, " +
                    "        0 AS type, " +
                    "        COALESCE(es.e_name, es_sec.e_name) AS ausgabestelle_name, " +
                    "        GROUP_CONCAT(pv.pv_name, ', ') AS variant_name " + // Varianten verbinden
                    "    FROM bestellungen_produkte bp " +
                    "    JOIN produkte p ON bp._bp_produkt = p._id " +
                    "    LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id " +
                    "    LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id " +
                    "    JOIN bestellungen b ON bp._bp_bestellung = b._id " +
                    "    JOIN ziel z ON z._id = b._b_ziel_id " +
                    "    LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe " +
                    "    LEFT JOIN erzeugerstandort es ON ( " +
                    "        ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) " +
                    "          AND p._p_erzeugerstandort_id = es._id ) " +
                    "        OR ( p.p_erzeugerstandort_zg_based <> 0 " +
                    "             AND zg._zg_erzeugerstandort_id = es._id ) " +
                    "    ) " +
                    "    LEFT JOIN erzeugerstandort es_sec ON p._p_erzeugerstandort_sec_id = es_sec._id " +
                    "    WHERE (es._id = ? OR p._p_erzeugerstandort_sec_id = ?) " +
                    "      AND bp._bp_bestellung = ? " +
                    "      AND bp._ba_gang = ? " +
                    "      AND bp.bp_bearbeitet <> 2 " +
                    "    GROUP BY bp._id " + // Wichtig für GROUP_CONCAT!
                    "    UNION " +
                    "    SELECT " +
                    "        bpo._id AS _id, " +
                    "        (po.po_name || '(' || p.p_name || ')') AS Produkt, " +
                    "        bpo.bpo_bearbeitet AS Bearbeitet, " +
                    "        '' AS Kommentar, " +
                    "        CASE " +
                    "            WHEN bp.bp_bezahlt < 2 THEN " +
                    "                CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END " +
                    "            ELSE 1 " +
                    "        END AS Storniert, " +
                    "        0 AS produkt_option_id, " +
                    "        1 AS type, " +
                    "        e2.e_name AS ausgabestelle_name, " +
                    "        GROUP_CONCAT(pv.pv_name, ', ') AS variant_name " + // Auch hier Varianten
                    "    FROM produkt_optionen po " +
                    "    JOIN bestellungen_produkte_optionen bpo ON bpo._bpo_produkte_optionen = po._id " +
                    "    JOIN bestellungen_produkte bp ON bpo._bpo_bestellungen_produkte_produkte_optionen = bp._ba_bestellungen_produkte_produkte_optionen " +
                    "    JOIN produkte p ON bp._bp_produkt = p._id " +
                    "    LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id " +
                    "    LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id " +
                    "    JOIN bestellungen b ON bp._bp_bestellung = b._id " +
                    "    JOIN ziel z ON z._id = b._b_ziel_id " +
                    "    LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe " +
                    "    LEFT JOIN erzeugerstandort e1 ON ( " +
                    "        ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) " +
                    "          AND p._p_erzeugerstandort_id = e1._id ) " +
                    "        OR ( p.p_erzeugerstandort_zg_based <> 0 " +
                    "             AND zg._zg_erzeugerstandort_id = e1._id ) " +
                    "    ) " +
                    "    LEFT JOIN erzeugerstandort e2 ON ( " +
                    "        ( (po.po_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) " +
                    "          AND po._po_erzeugerstandort_id = e2._id ) " +
                    "        OR ( po.po_erzeugerstandort_zg_based <> 0 " +
                    "             AND zg._zg_erzeugerstandort_id = e2._id ) " +
                    "    ) " +
                    "    WHERE e1._id <> ? " +
                    "      AND e2._id = ? " +
                    "      AND bp._bp_bestellung = ? " +
                    "      AND bp._ba_gang = ? " +
                    "      AND bp.bp_bearbeitet <> 2 " +
                    "    GROUP BY bpo._id " +
                    ") AS query " +
                    "ORDER BY type, Storniert";


    /**
     * Same rows as the station query but for every station, so there are only four parameters:
     * order id and course, twice. Products are kept when they resolve to an existing location,
     * have an existing secondary location, or resolve to none. Options are kept when both resolve
     * and differ from each other, or when the option resolves to none. An option that shares its
     * product's station is therefore shown only with the product.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_PRODUKTE_GANG_WITH_OTHER_KITCHENS_ALLE =
            "SELECT * FROM ( " +
                    "    SELECT " +
                    "        bp._id AS _id, " +
                    "        p.p_name AS Produkt, " +
                    "        bp.bp_bearbeitet AS Bearbeitet, " +
                    "        bp.bp_kommentar AS Kommentar, " +
                    "        CASE WHEN bp.bp_bezahlt < 2 THEN CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, " +
                    "        bp._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, " +
                    "        0 AS type, " +
                    "        COALESCE(es.e_name, es_sec.e_name) AS ausgabestelle_name, " +
                    "        GROUP_CONCAT(pv.pv_name, ', ') AS variant_name " +
                    "    FROM bestellungen_produkte bp " +
                    "    JOIN produkte p ON bp._bp_produkt = p._id " +
                    "    LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id " +
                    "    LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id " +
                    "    JOIN bestellungen b ON bp._bp_bestellung = b._id " +
                    "    JOIN ziel z ON z._id = b._b_ziel_id " +
                    "    LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe " +
                    "    LEFT JOIN erzeugerstandort es ON ( " +
                    "        ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND p._p_erzeugerstandort_id = es._id ) " +
                    "        OR ( p.p_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = es._id ) " +
                    "    ) " +
                    "    LEFT JOIN erzeugerstandort es_sec ON p._p_erzeugerstandort_sec_id = es_sec._id " +
                    "    WHERE (es._id IN (SELECT _id FROM erzeugerstandort) OR p._p_erzeugerstandort_sec_id IN (SELECT _id FROM erzeugerstandort) OR es._id IS NULL) " +
                    "      AND bp._bp_bestellung = ? " +
                    "      AND bp._ba_gang = ? " +
                    "      AND bp.bp_bearbeitet <> 2 " +
                    "    GROUP BY bp._id " +
                    "    UNION " +
                    "    SELECT " +
                    "        bpo._id AS _id, " +
                    "        (po.po_name || '(' || p.p_name || ')') AS Produkt, " +
                    "        bpo.bpo_bearbeitet AS Bearbeitet, " +
                    "        '' AS Kommentar, " +
                    "        CASE WHEN bp.bp_bezahlt < 2 THEN CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, " +
                    "        0 AS produkt_option_id, " +
                    "        1 AS type, " +
                    "        e2.e_name AS ausgabestelle_name, " +
                    "        GROUP_CONCAT(pv.pv_name, ', ') AS variant_name " +
                    "    FROM produkt_optionen po " +
                    "    JOIN bestellungen_produkte_optionen bpo ON bpo._bpo_produkte_optionen = po._id " +
                    "    JOIN bestellungen_produkte bp ON bpo._bpo_bestellungen_produkte_produkte_optionen = bp._ba_bestellungen_produkte_produkte_optionen " +
                    "    JOIN produkte p ON bp._bp_produkt = p._id " +
                    "    LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id " +
                    "    LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id " +
                    "    JOIN bestellungen b ON bp._bp_bestellung = b._id " +
                    "    JOIN ziel z ON z._id = b._b_ziel_id " +
                    "    LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe " +
                    "    LEFT JOIN erzeugerstandort e1 ON ( " +
                    "        ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND p._p_erzeugerstandort_id = e1._id ) " +
                    "        OR ( p.p_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = e1._id ) " +
                    "    ) " +
                    "    LEFT JOIN erzeugerstandort e2 ON ( " +
                    "        ( (po.po_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND po._po_erzeugerstandort_id = e2._id ) " +
                    "        OR ( po.po_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = e2._id ) " +
                    "    ) " +
                    "    WHERE (e1._id <> e2._id OR e2._id IS NULL) AND (e2._id IN (SELECT _id FROM erzeugerstandort) OR e2._id IS NULL) " +
                    "      AND bp._bp_bestellung = ? " +
                    "      AND bp._ba_gang = ? " +
                    "      AND bp.bp_bearbeitet <> 2 " +
                    "    GROUP BY bpo._id " +
                    ") AS query " +
                    "ORDER BY type, Storniert";


    /**
     * Whole order for the waiter view; both parameters take the order id, and every course is
     * included. UNION ALL keeps duplicate rows, and cnt is a constant 1 per row. MAX keeps one
     * variant name per row instead of joining them all. An option is listed on its own only when
     * its location differs from the product's or is 0 or NULL. Ordering and Storniert follow the
     * station queries.
     */
    public static final String SQL_SELECT_BESTELLUNGEN_PRODUKTE_KDS_WAITER =
            "SELECT * FROM (" +
            "SELECT bestellungen_produkte._id AS _id, " +
                    "produkte.p_name AS Produkt, " +
                    "bestellungen_produkte.bp_bearbeitet AS Bearbeitet, " +
                    "bestellungen_produkte.bp_kommentar AS Kommentar, " +
                    "CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, " +
                    "bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, 0 AS type, 1 as cnt, " +
                    "MAX(pv.pv_name) AS variant_name " +
                    "FROM bestellungen_produkte " +
                    "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id " +
                    "LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id " +
                    "LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id " +
                    "WHERE bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 " +
                    "GROUP BY bestellungen_produkte._id " +
                    "UNION ALL " +
                    "SELECT bestellungen_produkte_optionen._id AS _id, " +
                    "(produkt_optionen.po_name || '(' || produkte.p_name || ')') AS Produkt, " +
                    "bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet, " +
                    "'' AS Kommentar, " +
                    "CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, " +
                    "0 AS produkt_option_id, 1 AS type, 1 as cnt, " +
                    "MAX(pv.pv_name) AS variant_name " +
                    "FROM produkt_optionen " +
                    "JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id " +
                    "JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen " +
                    "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id " +
                    "LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id " +
                    "LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id " +
                    "WHERE (produkte._p_erzeugerstandort_id <> produkt_optionen._po_erzeugerstandort_id OR produkt_optionen._po_erzeugerstandort_id = 0 OR produkt_optionen._po_erzeugerstandort_id IS NULL) " +
                    "AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 " +
                    "GROUP BY bestellungen_produkte_optionen._id" +
                    ") AS query " +
                    "ORDER BY type, Storniert";


    /**
     * Lists one order's items with their final price; the single placeholder is the order id. An
     * item with bp_bezahlt=2 is priced at 0. Otherwise the product price is reduced by ra_wert
     * percent and rounded to two places. This is skipped when _ba_rabatte is 0 or p_no_discount is
     * 1. Options with po_no_discount=1 are added at full price. Every other option is discounted
     * and rounded on its own before summing. Example with a 15% discount: product 10.00 gives
     * 8.50, a discountable option 1.99 gives round(1.6915, 2) = 1.69, and a non-discountable
     * option 0.50 stays 0.50, for 10.69 in total. The inner query groups by the item id, so each
     * item yields exactly one row no matter how many options it carries. A nonzero _ba_rabatte
     * with no matching rabatte row makes ra_wert NULL, and the price becomes NULL.
     */
    public final static String SQL_SELECT_BESTELLUNGEN_TMP_PRODUKTE = "" +
            "SELECT " +
            "bestellungen_produkte_tmp._id AS _id, " +
            "produkte.p_name AS Produkt, " +
            "(CASE " +
            "WHEN bestellungen_produkte_tmp.bp_bezahlt=2 THEN 0 " +
            "ELSE " +
            "  ROUND(p_preis * CASE " +
            "WHEN bestellungen_produkte_tmp._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 " +
            "ELSE (100 - rabatte.ra_wert) / 100.0 " +
            "END, 2) " +
            "  + COALESCE(produkt_option_preis_no_discount, 0) " +
            "  + COALESCE(produkt_option_preis_discountable_rounded, 0) " +
            "END) AS Preis, " +
            "bestellungen_produkte_tmp._bp_bestellung AS Bestellung, " +
            "bestellungen_produkte_tmp.bp_bezahlt AS Bezahlt, " +
            "bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id " +
            "FROM " +
            "bestellungen_produkte_tmp, " +
            "(" +
            "SELECT " +
            "bestellungen_produkte_tmp._id AS id, " +
            "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_option_preis_no_discount, " +
            "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_option_preis_discountable, " +
            "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_option_preis_discountable_rounded " +
            "FROM " +
            "bestellungen_produkte_tmp " +
            "LEFT JOIN " +
            "bestellungen_produkte_optionen ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen = bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen " +
            "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen " +
            "LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id " +
            "GROUP BY bestellungen_produkte_tmp._id" +
            ") AS query " +
            "JOIN produkte ON bestellungen_produkte_tmp._bp_produkt=produkte._id " +
            "LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id " +
            "WHERE " +
            "bestellungen_produkte_tmp._bp_produkt=produkte._id " +
            "AND query.id=bestellungen_produkte_tmp._id " +
            "AND bestellungen_produkte_tmp._bp_bestellung=? " +
            "ORDER BY produkte._id ASC";

    // Positionen eines Produkts je Gang, Preis aus dem Produkt
    public final static String SQL_SELECT_BESTELLUNG_CHILD_1 = "SELECT " +
            "    _id, " +
            "    p_name, " +
            "    ( " +
            "        ROUND(p_preis * CASE " +
            "            WHEN rabattId = 0 OR p_no_discount = 1 THEN 1 " +
            "            ELSE (100 - rabattValue) / 100.0 " +
            "        END, 2) " +
            "      + COALESCE(produkt_option_preis_no_discount, 0) " +
            "      + COALESCE(produkt_option_preis_discountable_rounded, 0) " +
            "    ) AS p_preis, " +
            "    p_id, " +
            "    Kommentar, " +
            "    produkt_option_id, " +
            "    0 AS ferierPreis, " +
            "    (CASE " +
            "        WHEN rabattValue = 0 THEN '' " +
            "        ELSE '(-' || rabattValue || '%)' " +
            "     END) AS ba_rabatteName, " +
            "    bp_steuer_selection " +
            "FROM ( " +
            "    SELECT " +
            "        bpt._id AS _id, " +
            "        CASE " +
            "            WHEN pv.pv_name IS NULL THEN p.p_name " +
            "            ELSE p.p_name || '(' || GROUP_CONCAT(DISTINCT pv.pv_name) || ')' " +
            "        END AS p_name, " +
            "        CASE " +
            "            WHEN bpt.p_preis_tmp IS NULL THEN p.p_preis " +
            "            ELSE bpt.p_preis_tmp " +
            "        END AS p_preis, " +
            "        p.p_no_discount AS p_no_discount, " +
            "        p._id AS p_id, " +
            "        bpt.bp_kommentar AS Kommentar, " +
            "        bpt._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, " +
            "        opt.produkt_option_preis_no_discount, " +
            "        opt.produkt_option_preis_discountable, " +
            "        opt.produkt_option_preis_discountable_rounded, " +
            "        bpt.p_preis_tmp, " +
            "        bpt._ba_rabatte AS rabattId, " +
            "        r.ra_wert AS rabattValue, " +
            "        bpt.bp_steuer_selection " +
            "    FROM bestellungen_produkte_tmp bpt " +
            "    JOIN produkte p " +
            "        ON bpt._bp_produkt = p._id " +
            "    LEFT JOIN ( " +
            "        SELECT " +
            "            bpot._bpo_bestellungen_produkte_produkte_optionen AS gruppen_id, " +
            "            SUM(CASE WHEN po.po_no_discount = 1 THEN po.po_preis ELSE 0 END) AS produkt_option_preis_no_discount, " +
            "            SUM(CASE WHEN po.po_no_discount = 1 THEN 0 ELSE po.po_preis END) AS produkt_option_preis_discountable, " +
            "            SUM(CASE WHEN po.po_no_discount = 1 THEN 0 ELSE ROUND(po.po_preis * (100.0 - COALESCE(r2.ra_wert, 0)) / 100.0, 2) END) AS produkt_option_preis_discountable_rounded " +
            "        FROM bestellungen_produkte_optionen_tmp bpot " +
            "        JOIN produkt_optionen po " +
            "            ON po._id = bpot._bpo_produkte_optionen " +
            "        LEFT JOIN bestellungen_produkte_tmp bpt2 " +
            "            ON bpt2._ba_bestellungen_produkte_produkte_optionen = bpot._bpo_bestellungen_produkte_produkte_optionen " +
            "        LEFT JOIN rabatte r2 " +
            "            ON bpt2._ba_rabatte = r2._id " +
            "        GROUP BY bpot._bpo_bestellungen_produkte_produkte_optionen " +
            "    ) opt " +
            "        ON opt.gruppen_id = bpt._ba_bestellungen_produkte_produkte_optionen " +
            "    LEFT JOIN rabatte r " +
            "        ON bpt._ba_rabatte = r._id " +
            "    LEFT JOIN produkt_variant_produkt pvp " +
            "        ON pvp._pvp_produkt_id = p._id " +
            "    LEFT JOIN produkt_variant pv " +
            "        ON pv._id = pvp._pvp_produkt_variant_id " +
            "    WHERE " +
            "        bpt._bp_produkt = ? " +
            "        AND bpt._ba_gang = ? " +
            "    GROUP BY " +
            "        bpt._id, " +
            "        pvp._pvp_produkt_id " +
            "    ORDER BY p._id ASC " +
            ");";

    // Positionen eines Produkts je Gang mit einem bestimmten frei gesetzten Preis
    public final static String SQL_SELECT_BESTELLUNG_CHILD_2 = "SELECT " +
            "    _id, " +
            "    p_name, " +
            "    ( " +
            "        ROUND(p_preis * CASE " +
            "            WHEN rabattId = 0 OR p_no_discount = 1 THEN 1 " +
            "            ELSE (100 - rabattValue) / 100.0 " +
            "        END, 2) " +
            "      + COALESCE(produkt_option_preis_no_discount, 0) " +
            "      + COALESCE(produkt_option_preis_discountable_rounded, 0) " +
            "    ) AS p_preis, " +
            "    p_id, " +
            "    Kommentar, " +
            "    produkt_option_id, " +
            "    1 AS ferierPreis, " +
            "    (CASE " +
            "        WHEN rabattValue = 0 THEN '' " +
            "        ELSE '(-' || rabattValue || '%)' " +
            "     END) AS ba_rabatteName, " +
            "    bp_steuer_selection " +
            "FROM ( " +
            "    SELECT " +
            "        bpt._id AS _id, " +
            "        CASE " +
            "            WHEN pv.pv_name IS NULL THEN p.p_name " +
            "            ELSE p.p_name || '(' || GROUP_CONCAT(DISTINCT pv.pv_name) || ')' " +
            "        END AS p_name, " +
            "        CASE " +
            "            WHEN bpt.p_preis_tmp IS NULL THEN p.p_preis " +
            "            ELSE bpt.p_preis_tmp " +
            "        END AS p_preis, " +
            "        p.p_no_discount AS p_no_discount, " +
            "        p._id AS p_id, " +
            "        bpt.bp_kommentar AS Kommentar, " +
            "        bpt._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, " +
            "        opt.produkt_option_preis_no_discount, " +
            "        opt.produkt_option_preis_discountable, " +
            "        opt.produkt_option_preis_discountable_rounded, " +
            "        bpt.p_preis_tmp, " +
            "        bpt._ba_rabatte AS rabattId, " +
            "        r.ra_wert AS rabattValue, " +
            "        bpt.bp_steuer_selection " +
            "    FROM produkte p " +
            "    JOIN bestellungen_produkte_tmp bpt " +
            "        ON bpt._bp_produkt = p._id " +
            "    LEFT JOIN ( " +
            "        SELECT " +
            "            bpot._bpo_bestellungen_produkte_produkte_optionen AS gruppen_id, " +
            "            SUM(CASE WHEN po.po_no_discount = 1 THEN po.po_preis ELSE 0 END) AS produkt_option_preis_no_discount, " +
            "            SUM(CASE WHEN po.po_no_discount = 1 THEN 0 ELSE po.po_preis END) AS produkt_option_preis_discountable, " +
            "            SUM(CASE WHEN po.po_no_discount = 1 THEN 0 ELSE ROUND(po.po_preis * (100.0 - COALESCE(r2.ra_wert, 0)) / 100.0, 2) END) AS produkt_option_preis_discountable_rounded " +
            "        FROM bestellungen_produkte_optionen_tmp bpot " +
            "        JOIN produkt_optionen po " +
            "            ON po._id = bpot._bpo_produkte_optionen " +
            "        LEFT JOIN bestellungen_produkte_tmp bpt2 " +
            "            ON bpt2._ba_bestellungen_produkte_produkte_optionen = bpot._bpo_bestellungen_produkte_produkte_optionen " +
            "        LEFT JOIN rabatte r2 " +
            "            ON bpt2._ba_rabatte = r2._id " +
            "        GROUP BY bpot._bpo_bestellungen_produkte_produkte_optionen " +
            "    ) opt " +
            "        ON opt.gruppen_id = bpt._ba_bestellungen_produkte_produkte_optionen " +
            "    LEFT JOIN rabatte r " +
            "        ON bpt._ba_rabatte = r._id " +
            "    LEFT JOIN produkt_variant_produkt pvp " +
            "        ON pvp._pvp_produkt_id = p._id " +
            "    LEFT JOIN produkt_variant pv " +
            "        ON pv._id = pvp._pvp_produkt_variant_id " +
            "    WHERE " +
            "        bpt._bp_produkt = ? " +
            "        AND bpt._ba_gang = ? " +
            "        AND round(bpt.p_preis_tmp, 2) = round(?, 2) " +
            "    GROUP BY " +
            "        bpt._id, " +
            "        pvp._pvp_produkt_id " +
            "    ORDER BY p._id ASC " +
            ");";

    /**
     * Returns the discount id of one temporary item, looked up by its _id; 0 there means no
     * discount in the price queries below.
     */
    public final static String SQL_SELECT_BESTELLUNG_PRODUKT_RABATT = "SELECT _ba_rabatte FROM bestellungen_produkte_tmp WHERE bestellungen_produkte_tmp._id=?";
    /**
     * Undiscounted price of one temporary item. p_preis_tmp replaces the product price when it is
     * set, and all option prices are added as they are. Without options the option sum is NULL and
     * counts as 0. The inner query is an aggregate without GROUP BY, so it always returns one row.
     * For an unknown _id that row holds NULL.
     */
    public final static String SQL_SELECT_BESTELLUNG_PRODUKT_PREIS = "SELECT p_preis + case when produkt_option_preis is null then 0 else produkt_option_preis end AS p_preis FROM " +
            "(SELECT bestellungen_produkte_tmp._id AS _id, produkte.p_name AS p_name, CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END AS p_preis, SUM(produkt_optionen.po_preis) AS produkt_option_preis FROM bestellungen_produkte_tmp " +
            "LEFT JOIN bestellungen_produkte_optionen_tmp ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen_tmp._bpo_produkte_optionen LEFT JOIN produkte ON bestellungen_produkte_tmp._bp_produkt=produkte._Id "
            + "WHERE bestellungen_produkte_tmp._id=?)";
    /**
     * Sum and count over every row of bestellungen_produkte_tmp. There is no order filter and no
     * exclusion by bp_bezahlt here. Each item is rounded before it is summed, using the same rules
     * as the list queries, so the total equals the sum of the shown item prices. On an empty table
     * the sum is NULL and the count is 0.
     */
    public final static String SQL_SELECT_BESTELLUNG_SUMME = "SELECT " +
            "  SUM( " +
            "    ROUND(p_preis * CASE " +
            "        WHEN rabattId = 0 OR p_no_discount = 1 THEN 1 " +
            "        ELSE (100 - rabattWert) / 100.0 " +
            "    END, 2) " +
            "    + COALESCE(produkt_option_preis_no_discount, 0) " +
            "    + COALESCE(produkt_option_preis_discountable_rounded, 0) " +
            "  ), " +
            "  COUNT(_ID) " +
            "FROM ( " +
            "  SELECT " +
            "    CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END AS p_preis, " +
            "    produkte.p_no_discount AS p_no_discount, " +
            "    SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_option_preis_no_discount, " +
            "    SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_option_preis_discountable, " +
            "    SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_option_preis_discountable_rounded, " +
            "    bestellungen_produkte_tmp._ba_rabatte AS rabattId, " +
            "    rabatte.ra_wert AS rabattWert, " +
            "    bestellungen_produkte_tmp._id AS _ID " +
            "  FROM bestellungen_produkte_tmp " +
            "  OUTER LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte = rabatte._id " +
            "  LEFT JOIN bestellungen_produkte_optionen_tmp " +
            "    ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen = bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen " +
            "  LEFT JOIN produkt_optionen " +
            "    ON produkt_optionen._id = bestellungen_produkte_optionen_tmp._bpo_produkte_optionen " +
            "  JOIN produkte ON bestellungen_produkte_tmp._bp_produkt = produkte._id " +
            "  GROUP BY bestellungen_produkte_tmp._id " +
            ")";

    /**
     * Like the plain sum, but it returns three columns: the untaxed total, the total with the
     * local tax factor, and the item count. All three placeholders take the factor in percent,
     * bound in this order: product, non-discountable option, discountable option. With 110, a
     * local-tax product of 10.00 counts as 11.00. The factor is applied only where p_local_tax or
     * po_local_tax is 1, and it is applied before the discount and rounding. Non-discountable
     * option amounts are summed unrounded, while discountable ones are rounded per option.
     */
    public final static String SQL_SELECT_BESTELLUNG_SUMME_LOCALTAX = "SELECT " +
            "  SUM( " +
            "   ROUND(p_preis * CASE WHEN rabattId = 0 OR p_no_discount = 1 THEN 1 ELSE (100 - rabattWert) / 100.0 END, 2) " +
            "   + COALESCE(produkt_option_preis_no_discount, 0) " +
            "   + COALESCE(produkt_option_preis_discountable_rounded, 0) " +
            " ), " +
            " SUM( " +
            "   ROUND(p_preis_tax * CASE WHEN rabattId = 0 OR p_no_discount = 1 THEN 1 ELSE (100 - rabattWert) / 100.0 END, 2) " +
            "   + COALESCE(produkt_option_preis_no_discount_tax, 0) " +
            "   + COALESCE(produkt_option_preis_discountable_rounded_tax, 0) " +
            " ), " +
            " COUNT(_ID) " +
            "FROM ( " +
            " SELECT " +
            "   CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END AS p_preis, " +
            "   produkte.p_no_discount AS p_no_discount, " +
            "   (CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END) * CASE WHEN p_local_tax=1 THEN ? / 100.0 ELSE 1 END AS p_preis_tax, " +
            "   SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_option_preis_no_discount, " +
            "   SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_option_preis_discountable_rounded, " +
            "   SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis * CASE WHEN po_local_tax=1 THEN ? / 100.0 ELSE 1 END ELSE 0 END) AS produkt_option_preis_no_discount_tax, " +
            "   SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * CASE WHEN po_local_tax=1 THEN ? / 100.0 ELSE 1 END * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_option_preis_discountable_rounded_tax, " +
            "   bestellungen_produkte_tmp._ba_rabatte AS rabattId, " +
            "   rabatte.ra_wert AS rabattWert, " +
            "   bestellungen_produkte_tmp._id AS _ID " +
            " FROM bestellungen_produkte_tmp " +
            " OUTER LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id " +
            " LEFT JOIN bestellungen_produkte_optionen_tmp ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen " +
            " LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen_tmp._bpo_produkte_optionen " +
            " JOIN produkte ON bestellungen_produkte_tmp._bp_produkt=produkte._id " +
            " GROUP BY bestellungen_produkte_tmp._id)";

    /**
     * Counts processed items (bp_bearbeitet not 0) of one order in the permanent table. Items with
     * bp_bezahlt=2 are left out. The plain count below uses the same exclusion, so the two numbers
     * can be compared directly.
     */
    public final static String SQL_SELECT_BESTELLUNG_FERTIG_COUNT = "SELECT COUNT(bestellungen_produkte._id) FROM bestellungen_produkte "
            + "WHERE bestellungen_produkte.bp_bearbeitet!=0 AND bestellungen_produkte.bp_bezahlt!=2 AND bestellungen_produkte._bp_bestellung=? ";
    /**
     * Counts all items of one order except those with bp_bezahlt=2; the placeholder is the order
     * id.
     */
    public final static String SQL_SELECT_BESTELLUNG_COUNT = "SELECT COUNT(bestellungen_produkte._id) FROM bestellungen_produkte "
            +
            "WHERE bestellungen_produkte.bp_bezahlt!=2 AND bestellungen_produkte._bp_bestellung=? ";
    /**
     * Returns the user id stored on one order.
     */
    public final static String SQL_SELECT_BESTELLUNG_USER = "SELECT bestellungen._b_user_id FROM bestellungen WHERE bestellungen._id=?";
    /**
     * User name, device name and b_tischwechsel_count for one order. Both joins are inner joins,
     * so no row comes back if the user or device record is absent.
     */
    public final static String SQL_SELECT_BESTELUNG_INFO = "SELECT user.u_name, geraete.g_name, bestellungen.b_tischwechsel_count FROM bestellungen JOIN user ON user._id=bestellungen._b_user_id JOIN geraete ON geraete._id=bestellungen._b_geraete_id WHERE bestellungen._Id=?";

    // Child extras
    public final static String SQL_SELECT_BESTELLUNG_SUB_CHILD1 = "SELECT produkt_optionen.po_name, produkt_optionen.po_preis FROM bestellungen_produkte_optionen, produkt_optionen "
            +
            "WHERE bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id AND _bpo_bestellungen_produkte_produkte_optionen=?";
    //Extras je Erzeugerstandort
    public final static String SQL_SELECT_BESTELLUNG_SUB_CHILD2 = "SELECT produkt_optionen.po_name, produkt_optionen.po_preis FROM bestellungen_produkte_optionen "
            + "JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id "

            //hier die erzeuger der optionen filtern
            + "LEFT JOIN bestellungen_produkte ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen "
            + "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id "
            + "JOIN ziel ON ziel._id=bestellungen._b_ziel_id "
            + "LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe "
            + "LEFT JOIN erzeugerstandort ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id) OR "
            + "(produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) "
            + "WHERE erzeugerstandort._id=? AND bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=?";

    /**
     * Returns b_zeit and b_info of one order, looked up by order id in bestellungen.
     */
    public final static String SQL_SELECT_BESTELLUNG_ZEIT_TMP = "SELECT bestellungen.b_zeit, bestellungen.b_info FROM bestellungen "
            + "WHERE bestellungen._id=? ";

    /**
     * Looks up a payment type id by exact name. Nothing here makes names unique, so more than one
     * row can come back.
     */
    public final static String SQL_SELECT_BEZAHLART = "SELECT bezahlart._id FROM bezahlart WHERE ba_name=?";

    /**
     * Collects the distinct ba_generic_config values of the payment types used by the items of one
     * receipt number. It also adds those used by the items linked to one bon. There are two
     * placeholders: receipt number first, then bon id. UNION drops values found by both parts.
     */
    public final static String SQL_SELECT_BEZAHART_FROM_RECHNUNG_BON = "SELECT DISTINCT bezahlart.ba_generic_config FROM bestellungen_produkte JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id WHERE bestellungen_produkte._r_nummer=? " +
            "UNION SELECT DISTINCT bezahlart.ba_generic_config FROM bestellungen_produkte " +
            "JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
            "LEFT JOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id " +
            "JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id WHERE bestellungen_produkte_bons._bpb_bons=?";

    /**
     * Active payment types (ba_aktiv of 2 or more) in ba_order order, with the listed
     * ba_fp_paymentTypeIndex values left out. SELECT * returns columns in table order, so readers
     * that go by column position depend on that layout.
     */
    public final static String SQL_SELECT_BEZAHLART_CASHBOOK = "SELECT * FROM bezahlart WHERE ba_aktiv>=2 AND ba_fp_paymentTypeIndex<>30 AND ba_fp_paymentTypeIndex<>31 AND ba_fp_paymentTypeIndex<>40 AND ba_fp_paymentTypeIndex<>60 AND ba_fp_paymentTypeIndex<>200 ORDER BY ba_order ASC";
    /**
     * Only active payment types with ba_fp_paymentTypeIndex 0, returning just _id and ba_name.
     */
    public final static String SQL_SELECT_BEZAHLART_BAR = "SELECT _id, ba_name FROM bezahlart WHERE ba_aktiv>=2 AND ba_fp_paymentTypeIndex=0 ORDER BY ba_order ASC";

    /**
     * All active payment types except index 200; that index is left out of all three payment type
     * lists here.
     */
    public final static String SQL_SELECT_BEZAHLART_ALL = "SELECT * FROM bezahlart WHERE ba_aktiv>=2 AND ba_fp_paymentTypeIndex<>200 ORDER BY ba_order ASC";

	public static final String SQL_SELECT_BEZAHLART_NAME = "SELECT ba_name FROM bezahlart WHERE _id=?";
	public static final String SQL_SELECT_BEZAHLART_VALUE = "SELECT ba_name FROM bezahlart WHERE ba_fp_paymentTypeIndex=?";
	/**
	 * Reads from bezahlart_tmp, the same table shape as bezahlart, when staged data is checked.
	 */
	public static final String SQL_SELECT_BEZAHLART_TMP = "SELECT ba_name, ba_fp_paymentTypeIndex FROM bezahlart_tmp WHERE _id=?";
	/**
	 * Payment type indexes 30 and 31 are the ones counted by SQL_SELECT_BEZAHLART_DEBITOR_COUNT,
	 * and 40 is the one counted by SQL_SELECT_BEZAHLART_GUTSCHEIN_COUNT. Keep these lists in step
	 * with those counts.
	 */
	public static final String SQL_SELECT_BEZAHLART_NO_DEBITOR =
		"SELECT * FROM bezahlart WHERE ba_aktiv>=2 AND ba_fp_paymentTypeIndex<>30 AND ba_fp_paymentTypeIndex<>31 AND ba_fp_paymentTypeIndex<>200 ORDER BY ba_order ASC";
	public static final String SQL_SELECT_BEZAHLART_NO_DEBITOR_NO_GUTSCHEIN =
		"SELECT * FROM bezahlart WHERE ba_aktiv>=2 AND ba_fp_paymentTypeIndex<>30 AND ba_fp_paymentTypeIndex<>40 AND ba_fp_paymentTypeIndex<>31 AND ba_fp_paymentTypeIndex<>200 ORDER BY ba_order ASC";
	public static final String SQL_SELECT_BEZAHLART_NO_GUTSCHEIN_ALL =
		"SELECT * FROM bezahlart WHERE ba_aktiv>=2 AND ba_fp_paymentTypeIndex<>40 AND ba_fp_paymentTypeIndex<>200 ORDER BY ba_order ASC";
	/**
	 * ba_aktiv>=2 is the same visibility filter the list queries use, so this count matches their
	 * row count only when no index is excluded.
	 */
	public static final String SQL_SELECT_BEZAHLART_COUNT = "SELECT COUNT(*) FROM bezahlart WHERE ba_aktiv>=2";
	public static final String SQL_SELECT_BEZAHLART_DEBITOR_COUNT =
		"SELECT COUNT(*) FROM bezahlart WHERE ba_aktiv>=2 AND (ba_fp_paymentTypeIndex=30 OR ba_fp_paymentTypeIndex=31)";
	public static final String SQL_SELECT_BEZAHLART_GUTSCHEIN_COUNT =
		"SELECT COUNT(*) FROM bezahlart WHERE ba_aktiv>=2 AND ba_fp_paymentTypeIndex=40";
	public static final String SQL_SELECT_BEZAHLART_TYPE_GENERIC_CONFIG =
		"SELECT ba_fp_paymentTypeIndex, ba_generic_config FROM bezahlart WHERE _id=?";
	public static final String SQL_SELECT_BEZAHLART_VALUE_TMP = "SELECT ba_name FROM bezahlart_tmp WHERE ba_fp_paymentTypeIndex=?";
	/**
	 * First parameter is the target id, second is the user to leave out. Returns other users with
	 * u_per_perm1=1 who are recorded on unpaid rows for that target. An empty result means nobody
	 * else is holding it.
	 */
	public static final String SQL_SELECT_BLOCKING_USERS_ON_TABLE =
		"SELECT DISTINCT user.u_name"
			+ " FROM bestellungen_produkte"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " JOIN user ON bestellungen_produkte._bp_bezahlt_user_id=user._id"
			+ " WHERE bestellungen._b_ziel_id=? AND user._id<>? AND user.u_per_perm1=1 AND bestellungen_produkte.bp_bezahlt=0";
	/**
	 * Mode 2 printers with pr_control 0 are listed without a name. With pr_control 1 a name must
	 * be bound.
	 */
	public static final String SQL_SELECT_BT_PRINTER_ALL_1 = "SELECT * FROM printer WHERE pr_connect_mode=2 AND pr_control=0";
	public static final String SQL_SELECT_BT_PRINTER_ALL_2 = "SELECT * FROM printer WHERE pr_connect_mode=2 AND pr_control=1 AND pr_name=?";
	/**
	 * Cash total for paid rows whose payment type index is 0. Each paid row counts its rounded,
	 * discounted product price plus its option prices. Example: price 10.00 with ra_wert 15 gives
	 * 8.50. A discountable option of 1.99 gives ROUND(1.6915, 2) = 1.69, and an option of 0.50
	 * with po_no_discount adds 0.50, so the row is 10.69.
	 */
	public static final String SQL_SELECT_CASHBOOK_TOTAL =
		"SELECT SUM(total), MAX(stand) "
		+ "FROM ( "
		+ "SELECT SUM(ROUND(summe,2)) as total, '' as stand "
		+ "FROM (SELECT ("
		+ "  ROUND(SUM(produkte.p_preis) * CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)"
		+ "   + COALESCE(produkt_optionen_preis_no_discount, 0)"
		+ "   + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) AS summe "
		+ "FROM bestellungen_produkte "
		+ "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id "
		+ "JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart "
		+ "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id "
		+ "LEFT JOIN (SELECT bestellungen_produkte._id AS id, "
		+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, "
		+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, "
		+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded "
		+ "FROM bestellungen_produkte "
		+ "LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen "
		+ "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen "
		+ "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id "
		+ "JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart "
		+ "WHERE bestellungen_produkte.bp_bezahlt=1 AND bezahlart.ba_fp_paymentTypeIndex=0 "
		+ "GROUP BY bestellungen_produkte._id) ON id=bestellungen_produkte._id "
		+ "WHERE bestellungen_produkte.bp_bezahlt=1 AND bezahlart.ba_fp_paymentTypeIndex=0 GROUP BY bestellungen_produkte._id)"
		+ " "
		+ "UNION SELECT SUM(ROUND(gk_diff_sum,2) * -1) as total, '' as stand FROM gutschein_konto JOIN bezahlart ON bezahlart._id=gutschein_konto._gk_bezahlart_id WHERE bezahlart.ba_fp_paymentTypeIndex=0 "
		+ "UNION SELECT 0 as total, k_konfigurations_wert_opt as stand FROM konfiguration WHERE k_konfigurations_typ='sollStand'"
		+ ")";
	/**
	 * Counts users holding all three permissions at once. 0 means no user_tmp row qualifies.
	 */
	public static final String SQL_SELECT_CHECK_BENUTZER_FOR_ADMIN_TMP = "SELECT COUNT(1) FROM user_tmp WHERE u_per_konfigaendern=1 AND u_per_kassaschluss=1 AND u_per_teilnehmerverwaltung=1";
	public static final String SQL_SELECT_CHECK_PRODUKTOPTIONEN_PRODUKT_TMP =
		"SELECT produkt_optionen_produkt_optionen_gruppe_tmp._id FROM produkt_optionen_produkt_optionen_gruppe_tmp" +
		" WHERE produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id=? AND produkt_optionen_produkt_optionen_gruppe_tmp.popog_aktiv=2";
	/**
	 * ALL lists the ids that active rows reference, and the matching MATCH query lists those that
	 * exist in the target table. Ids in ALL but not in MATCH point at missing rows, so both need
	 * the same filters.
	 */
	public static final String SQL_SELECT_CHECK_ALL_PRODUKTOPTIONEN_PRODUKT_TMP =
		"SELECT produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id FROM produkt_optionen_produkt_optionen_gruppe_tmp WHERE produkt_optionen_produkt_optionen_gruppe_tmp.popog_aktiv=2 AND produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id  IS NOT NULL GROUP BY produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id";
	public static final String SQL_SELECT_CHECK_MATCH_PRODUKTOPTIONEN_PRODUKT_TMP =
		"SELECT produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id FROM produkt_optionen_tmp, produkt_optionen_produkt_optionen_gruppe_tmp WHERE produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id=produkt_optionen_tmp._id AND produkt_optionen_produkt_optionen_gruppe_tmp.popog_aktiv=2 GROUP BY produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id";
	/**
	 * Returns NULL, not 0, when no row has a discount or the table is empty.
	 */
	public static final String SQL_SELECT_CHECK_RABATTE_TMP =
		"SELECT MAX(ra_wert) FROM bestellungen_produkte_tmp OUTER LEFT JOIN rabatte ON rabatte._id=bestellungen_produkte_tmp._ba_rabatte";
	public static final String SQL_SELECT_CHECK_PRODUKT_ERZEUGER_TMP = "SELECT produkte_tmp._id FROM produkte_tmp WHERE produkte_tmp._p_erzeugerstandort_id=? AND produkte_tmp.p_aktiv=3";
	/**
	 * The p_type filter must stay identical to the one in the MATCH query, or the two lists stop
	 * being comparable.
	 */
	public static final String SQL_SELECT_CHECK_ALL_PRODUKT_ERZEUGER_TMP =
		"SELECT produkte_tmp._p_erzeugerstandort_id FROM produkte_tmp" +
		" WHERE (p_type=0 OR p_type=203 OR p_type=204 OR p_type=205) AND produkte_tmp.p_aktiv=3 GROUP BY produkte_tmp._p_erzeugerstandort_id";
	public static final String SQL_SELECT_CHECK_MATCH_PRODUKT_ERZEUGER_TMP =
		"SELECT produkte_tmp._p_erzeugerstandort_id FROM produkte_tmp, erzeugerstandort_tmp" +
		" WHERE (p_type=0 OR p_type=203 OR p_type=204 OR p_type=205) AND produkte_tmp._p_erzeugerstandort_id=erzeugerstandort_tmp._id AND produkte_tmp.p_aktiv=3" +
		" GROUP BY produkte_tmp._p_erzeugerstandort_id";
	public static final String SQL_SELECT_CHECK_PRODUKT_PRODUKTGRUPPE_TMP = "SELECT produkte_tmp._id FROM produkte_tmp WHERE produkte_tmp._p_produktgruppe_id=? AND produkte_tmp.p_aktiv=3";
	public static final String SQL_SELECT_CHECK_ALL_PRODUKT_PRODUKTGRUPPE_TMP =
		"SELECT produkte_tmp._p_produktgruppe_id FROM produkte_tmp" +
		" WHERE (p_type=0 OR p_type=203 OR p_type=204 OR p_type=205) AND produkte_tmp.p_aktiv=3 GROUP BY produkte_tmp._p_produktgruppe_id";
	public static final String SQL_SELECT_CHECK_MATCH_PRODUKT_PRODUKTGRUPPE_TMP =
		"SELECT produkte_tmp._p_produktgruppe_id FROM produkte_tmp, produktgruppen_tmp" +
		" WHERE (p_type=0 OR p_type=203 OR p_type=204 OR p_type=205) AND produkte_tmp._p_produktgruppe_id=produktgruppen_tmp._id AND produkte_tmp.p_aktiv=3" +
		" GROUP BY produkte_tmp._p_produktgruppe_id";

	/**
	 * Returns the group id only when at least one product with p_aktiv=3 uses it.
	 */
	public static final String SQL_SELECT_CHECK_PRODUKTGRUPPE_TMP =
		"SELECT produktgruppen_tmp._id FROM produktgruppen_tmp, produkte_tmp" +
		" WHERE produktgruppen_tmp._id=produkte_tmp._p_produktgruppe_id AND produkte_tmp.p_aktiv=3 AND produktgruppen_tmp._id=? ";
	public static final String SQL_SELECT_CHECK_ALL_PRODUKTGRUPPE_TMP =
		"SELECT produktgruppen_tmp._id FROM produktgruppen_tmp, produkte_tmp" +
		" WHERE produktgruppen_tmp._id=produkte_tmp._p_produktgruppe_id AND produkte_tmp.p_aktiv=3 GROUP BY produktgruppen_tmp._id ";
	/**
	 * The comma join with OR yields rows only when both produkte_tmp and ziel_gruppen_tmp have a
	 * row passing their filters. It can repeat the id, so callers should test for presence, not
	 * count.
	 */
	public static final String SQL_SELECT_CHECK_ERZEUGER_TMP =
		"SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp, produkte_tmp, ziel_gruppen_tmp" +
		" WHERE (erzeugerstandort_tmp._id=produkte_tmp._p_erzeugerstandort_id OR erzeugerstandort_tmp._id=ziel_gruppen_tmp._zg_erzeugerstandort_id)" +
		" AND produkte_tmp.p_aktiv=3 AND ziel_gruppen_tmp.zg_aktiv=2 AND ziel_gruppen_tmp.zg_hide=0 AND erzeugerstandort_tmp._id=? ";
	/**
	 * Together with SQL_SELECT_CHECK_ALL_ERZEUGER_TMP_2, this covers both ways
	 * SQL_SELECT_CHECK_ERZEUGER_TMP can reach a location: through products or through target
	 * groups.
	 */
	public static final String SQL_SELECT_CHECK_ALL_ERZEUGER_TMP_1 =
		"SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp, produkte_tmp" +
		" WHERE erzeugerstandort_tmp._id=produkte_tmp._p_erzeugerstandort_id AND produkte_tmp.p_aktiv=3 GROUP BY erzeugerstandort_tmp._id ";
	public static final String SQL_SELECT_CHECK_ALL_ERZEUGER_TMP_2 =
		"SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp, ziel_gruppen_tmp" +
		" WHERE erzeugerstandort_tmp._id=ziel_gruppen_tmp._zg_erzeugerstandort_id AND ziel_gruppen_tmp.zg_hide=0 AND ziel_gruppen_tmp.zg_aktiv=2 GROUP BY erzeugerstandort_tmp._id ";
	/**
	 * Ids of 0 or below are left out, so groups without a location are not reported as dangling.
	 */
	public static final String SQL_SELECT_CHECK_MATCH_ZIELGRUPPE_ERZEUGER_TMP =
		"SELECT ziel_gruppen_tmp._zg_erzeugerstandort_id FROM ziel_gruppen_tmp, erzeugerstandort_tmp WHERE ziel_gruppen_tmp._zg_erzeugerstandort_id=erzeugerstandort_tmp._id AND ziel_gruppen_tmp.zg_aktiv=2 AND ziel_gruppen_tmp._zg_erzeugerstandort_id > 0 AND ziel_gruppen_tmp.zg_hide=0 GROUP BY ziel_gruppen_tmp._zg_erzeugerstandort_id";
	/**
	 * Printer checks apply when e_mode is not 0, and device checks apply when e_mode is 0 or above
	 * 1. So e_mode above 1 needs both a printer and a device.
	 */
	public static final String SQL_SELECT_CHECK_MATCH_PRINTER_ERZEUGER_TMP =
		"SELECT erzeugerstandort_tmp._e_printer_id FROM printer_tmp, erzeugerstandort_tmp WHERE erzeugerstandort_tmp._e_printer_id=printer_tmp._id AND erzeugerstandort_tmp.e_mode<>0 GROUP BY erzeugerstandort_tmp._e_printer_id";
	public static final String SQL_SELECT_CHECK_MATCH_GERAETE_ERZEUGER_TMP =
		"SELECT erzeugerstandort_tmp._e_geraete_id FROM geraete_tmp, erzeugerstandort_tmp WHERE erzeugerstandort_tmp._e_geraete_id=geraete_tmp._id AND (erzeugerstandort_tmp.e_mode=0 OR erzeugerstandort_tmp.e_mode>1) GROUP BY erzeugerstandort_tmp._e_geraete_id";
	public static final String SQL_SELECT_CHECK_PRINTER_ERZEUGER_TMP = "SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp WHERE erzeugerstandort_tmp._e_printer_id=?";
	public static final String SQL_SELECT_CHECK_ALL_PRINTER_ERZEUGER_TMP = "SELECT erzeugerstandort_tmp._e_printer_id FROM erzeugerstandort_tmp WHERE erzeugerstandort_tmp.e_mode<>0 GROUP BY erzeugerstandort_tmp._e_printer_id";
	public static final String SQL_SELECT_CHECK_GERAETE_ERZEUGER_TMP = "SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp WHERE erzeugerstandort_tmp._e_geraete_id=?";
	public static final String SQL_SELECT_CHECK_ALL_GERAETE_ERZEUGER_TMP = "SELECT erzeugerstandort_tmp._e_geraete_id FROM erzeugerstandort_tmp WHERE erzeugerstandort_tmp.e_mode=0 OR erzeugerstandort_tmp.e_mode>1 GROUP BY erzeugerstandort_tmp._e_geraete_id";
	public static final String SQL_SELECT_CHECK_ZIEL_GERAETE_TMP = "SELECT geraete_tmp._id FROM geraete_tmp WHERE geraete_tmp._g_retail_ziel_id=? AND geraete_tmp.g_aktiv=2";
	public static final String SQL_SELECT_CHECK_ZIEL_ZIELGRUPPE_TMP = "SELECT ziel_tmp._id FROM ziel_tmp WHERE ziel_tmp._z_ziel_gruppe=? AND z_hide=0";
	public static final String SQL_SELECT_CHECK_MATCH_ZIEL_ZIELGRUPPE_TMP =
		"SELECT ziel_tmp._z_ziel_gruppe FROM ziel_tmp, ziel_gruppen_tmp WHERE ziel_tmp._z_ziel_gruppe=ziel_gruppen_tmp._id AND ziel_gruppen_tmp.zg_hide=0 AND ziel_tmp.z_hide=0 GROUP BY ziel_tmp._z_ziel_gruppe";
	public static final String SQL_SELECT_CHECK_ZIELGRUPPE_ERZEUGER_TMP = "SELECT ziel_gruppen_tmp._id FROM ziel_gruppen_tmp WHERE ziel_gruppen_tmp._zg_erzeugerstandort_id=? AND ziel_gruppen_tmp.zg_hide=0 AND ziel_gruppen_tmp.zg_aktiv=2";
	public static final String SQL_SELECT_CHECK_ALL_ZIELGRUPPEN_TMP =
		"SELECT ziel_gruppen_tmp._id FROM ziel_gruppen_tmp, ziel_tmp" +
		" WHERE ziel_gruppen_tmp._id=ziel_tmp._z_ziel_gruppe AND ziel_gruppen_tmp.zg_hide=0 AND ziel_tmp.z_hide=0 GROUP BY ziel_gruppen_tmp._id ";
	public static final String SQL_SELECT_CHECK_ALL_ZIELGRUPPE_ERZEUGER_TMP =
		"SELECT ziel_gruppen_tmp._zg_erzeugerstandort_id FROM ziel_gruppen_tmp WHERE ziel_gruppen_tmp.zg_aktiv=2 AND ziel_gruppen_tmp._zg_erzeugerstandort_id > 0 AND ziel_gruppen_tmp.zg_hide=0 GROUP BY ziel_gruppen_tmp._zg_erzeugerstandort_id";
	public static final String SQL_SELECT_CHECK_ALL_ZIEL_ZIELGRUPPE_TMP =
		"SELECT ziel_tmp._z_ziel_gruppe FROM ziel_tmp" +
		" WHERE z_hide=0 GROUP BY ziel_tmp._z_ziel_gruppe";
	public static final String SQL_SELECT_CHECK_ALL_HAPPYHOUR_TMP =
		"SELECT happyhour_tmp._id FROM happyhour_tmp, produkte_tmp" +
		" WHERE happyhour_tmp._id=produkte_tmp._p_happyhour_id AND produkte_tmp.p_aktiv=3 GROUP BY happyhour_tmp._id ";
	public static final String SQL_SELECT_CHECK_PRODUKT_HAPPYHOUR_TMP = "SELECT produkte_tmp._id FROM produkte_tmp WHERE produkte_tmp._p_happyhour_id=? AND produkte_tmp.p_aktiv=3";
	public static final String SQL_SELECT_CHECK_ALL_PRODUKT_HAPPYHOUR_TMP = "SELECT produkte_tmp._p_happyhour_id FROM produkte_tmp WHERE produkte_tmp.p_aktiv=3 GROUP BY produkte_tmp._p_happyhour_id";
	public static final String SQL_SELECT_CHECK_MATCH_PRODUKT_HAPPYHOUR_TMP = "SELECT produkte_tmp._p_happyhour_id FROM produkte_tmp, happyhour_tmp WHERE produkte_tmp._p_happyhour_id=happyhour_tmp._id AND produkte_tmp.p_aktiv=3 GROUP BY produkte_tmp._p_happyhour_id";
	public static final String SQL_SELECT_CHECK_HAPPYHOUR_TMP =
		"SELECT happyhour_tmp._id FROM happyhour_tmp, produkte_tmp" +
		" WHERE happyhour_tmp._id=produkte_tmp._p_happyhour_id AND produkte_tmp.p_aktiv=3 AND happyhour_tmp._id=? ";
	/**
	 * Because of GROUP BY, no match yields no row at all rather than a count of 0.
	 */
	public static final String SQL_SELECT_CHECK_PRODUKT = "SELECT COUNT(erzeugerstandort._id) FROM produkte JOIN erzeugerstandort ON produkte._p_erzeugerstandort_id=erzeugerstandort._id WHERE produkte._id=? AND erzeugerstandort._id=? GROUP BY erzeugerstandort._id";
	/**
	 * The inner join gives no row when the product has no matching location.
	 */
	public static final String SQL_SELECT_CHECK_PRODUKT_GANG = "SELECT e_gang_mode FROM produkte JOIN erzeugerstandort ON produkte._p_erzeugerstandort_id=erzeugerstandort._id WHERE produkte._id=?";
	public static final String SQL_SELECT_COUNT_BESTELLUNGEN_PRODUKTE = "SELECT COUNT(*) FROM bestellungen_produkte";



     public static final String SQL_SELECT_NACHRICHTEN = "SELECT * FROM nachrichten ORDER BY nachrichten.n_zeit DESC";
     /**
      * Counts only messages with n_gelesen=0.
      */
     public static final String SQL_SELECT_NOTREADED_NACHRICHTEN = "SELECT COUNT(nachrichten._id) FROM nachrichten WHERE nachrichten.n_gelesen=0";
     public static final String SQL_SELECT_NACHRICHT_BESTELLUNG_ERZEUGER = "SELECT e_name FROM erzeugerstandort WHERE _id=?";
     public static final String SQL_SELECT_NORMAL_RABATT = "SELECT _id, ra_name FROM rabatte WHERE ra_wert=0 AND ra_aktiv>=2";
     public static final String SQL_SELECT_NEGATIVE_RABATT = "SELECT _id FROM rabatte WHERE ra_wert=200";
     public static final String SQL_SELECT_KUNDEN = "SELECT k_name, k_adresse, k_tel, k_mail, k_info, k_kartennummer, k_steuer_nr, k_zip, k_city, k_room FROM kunden WHERE _id=?";
     public static final String SQL_SELECT_KUNDEN_TMP = "SELECT _id, k_name, k_adresse, k_tel, k_mail, k_info, k_kartennummer, k_steuer_nr, k_tel_2, k_tel_3, k_zip, k_city, k_room, _k_discount_id FROM kunden_tmp WHERE _id=?";
     public static final String SQL_SELECT_KUNDEN_MAIL = "SELECT k_mail FROM kunden WHERE _id=?";
     public static final String SQL_SELECT_GANG_NAME = "SELECT g_name FROM gang WHERE _id=?";
     public static final String SQL_SELECT_GANG_ID_TMP = "SELECT _ba_gang FROM bestellungen_produkte_tmp WHERE _id=?";
     public static final String SQL_SELECT_GANG_NAME_TMP = "SELECT g_name FROM gang_tmp WHERE _id=?";
     public static final String SQL_SELECT_GANG_MODE = "SELECT e_gang_mode FROM erzeugerstandort WHERE _id=?";
     /**
      * Only returns a row when the product has p_aktiv=3 and its master option row exists.
      */
     public static final String SQL_SELECT_MASTER_PRODUKT_OPTIONEN_ID_TMP = "SELECT produkte_tmp._p_master_produkt_optionen_id, master_produkt_optionen_tmp.mpo_optional FROM produkte_tmp, master_produkt_optionen_tmp " +
             " WHERE produkte_tmp._p_master_produkt_optionen_id=master_produkt_optionen_tmp._id AND produkte_tmp.p_aktiv=3 AND produkte_tmp._id=?";
     /**
      * Returns the happy-hour counterpart of the given product only if that counterpart has
      * _p_happyhour_id>0 and a price. Otherwise it returns nothing. The inner columns p_id, hh_id
      * and hh_order are appended to the produkte_tmp columns.
      */
     public static final String SQL_SELECT_GET_HAPPYHOUR_PRODUKT_TMP = "SELECT * FROM produkte_tmp, (SELECT produkte_tmp._p_happyhour_produkt_id AS p_id, produkte_tmp._p_happyhour_id AS hh_id, produkte_tmp.p_order AS hh_order FROM produkte_tmp WHERE produkte_tmp._id=?) AS query WHERE produkte_tmp._id=query.p_id AND produkte_tmp._p_happyhour_id>0 AND produkte_tmp.p_preis IS NOT NULL";
     public static final String SQL_SELECT_GUTSCHEIN = "SELECT * FROM gutschein_konto WHERE _id=?";
     public static final String SQL_SELECT_GERAETE_TMP = "SELECT g_name, g_mode, g_timeout, g_unique_id, g_lagerort, g_type, _g_retail_ziel_id FROM geraete_tmp WHERE _id=?";
     public static final String SQL_SELECT_ERZEUGERSTANDORT_TMP = "SELECT e_name, e_mode, _e_printer_id, _e_geraete_id, e_gang_mode FROM erzeugerstandort_tmp WHERE _id=?";
     public static final String SQL_SELECT_GERAETE = "SELECT _id, g_name, g_unique_id FROM geraete WHERE g_aktiv>=2";
     public static final String SQL_SELECT_GERAETE_BY_ID = "SELECT g_name, g_mode, g_timeout, g_unique_id FROM geraete WHERE _id=?";
     /**
      * The z_aktiv=2 condition drops devices whose _g_retail_ziel_id matches no ziel row. A device
      * with several erzeugerstandort rows is returned once per row, and e_mode is NULL when it has
      * none.
      */
     public static final String SQL_SELECT_GERAETE_BY_IDENTIFIER_TABLE = "SELECT geraete._id, g_name, g_mode, g_timeout, g_lagerort, g_type, _g_retail_ziel_id, erzeugerstandort.e_mode FROM geraete " +
             "OUTER LEFT JOIN erzeugerstandort ON erzeugerstandort._e_geraete_id=geraete._id " +
             "LEFT JOIN ziel ON geraete._g_retail_ziel_id=ziel._id WHERE g_unique_id=? AND g_aktiv>=2 AND z_aktiv=2";
     /**
      * Same lookup without the ziel condition.
      */
     public static final String SQL_SELECT_GERAETE_BY_IDENTIFIER = "SELECT geraete._id, g_name, g_mode, g_timeout, g_lagerort, g_type, _g_retail_ziel_id, erzeugerstandort.e_mode FROM geraete " +
             "OUTER LEFT JOIN erzeugerstandort ON erzeugerstandort._e_geraete_id=geraete._id WHERE g_unique_id=? AND g_aktiv>=2";
     public static final String SQL_SELECT_INTERNAL_TABLE = "SELECT * FROM ziel WHERE z_hide=1";
     /**
      * EXCEPT removes erzeugerstandort rows bound to a device with g_aktiv>=2 and also drops
      * duplicate rows.
      */
     public static final String SQL_SELECT_ERZEUGERSTANDORT_NICHT_ZUGEWIESEN = "SELECT erzeugerstandort._id as _id, erzeugerstandort.e_name as e_name FROM erzeugerstandort WHERE erzeugerstandort.e_mode<>1 " +
             "EXCEPT " +
             "SELECT erzeugerstandort._id as _id, erzeugerstandort.e_name as e_name FROM erzeugerstandort " +
             "JOIN geraete ON erzeugerstandort._e_geraete_id=geraete._id WHERE geraete.g_aktiv>=2";
     public static final String SQL_SELECT_DUMMY_PRINTER = "SELECT _id FROM printer WHERE pr_connect_mode=3 AND pr_aktiv=2";
     public static final String SQL_SELECT_HAPPYHOUR = "SELECT * FROM happyhour WHERE _id=?";
     public static final String SQL_SELECT_HAPPYHOUR_NAME = "SELECT hh_name FROM happyhour WHERE _id=?";
     /**
      * Newest entry first, so reading the first row gives the latest value for the type.
      */
     public static final String SQL_SELECT_KONFIGURATION_TMP = "SELECT konfiguration_tmp.k_konfigurations_wert, konfiguration_tmp.k_konfigurations_wert_opt FROM konfiguration_tmp " +
             "WHERE konfiguration_tmp.k_konfigurations_typ=?" +
             "ORDER BY _id DESC";
     public static final String SQL_SELECT_KONFIGURATION = "SELECT konfiguration.k_konfigurations_wert, konfiguration.k_konfigurations_wert_opt FROM konfiguration " +
             "WHERE konfiguration.k_konfigurations_typ=? " +
             "ORDER BY _id DESC";
     /**
      * The parameter is matched with LIKE, so it may carry % wildcards.
      */
     public static final String SQL_SELECT_KONFIGURATION_2 = "SELECT konfiguration.k_konfigurations_typ, konfiguration.k_konfigurations_wert, konfiguration.k_konfigurations_wert_opt FROM konfiguration " +
             "WHERE konfiguration.k_konfigurations_typ like ? " +
             "ORDER BY _id DESC";
     /**
      * SQLite returns the bare column from the row holding the MAX. On an empty table this yields
      * one row of NULLs, not zero rows.
      */
     public static final String SQL_SELECT_LETZTER_PRODUKT_EINTRAG = "SELECT MAX(bestellungen_produkte_tmp._id) AS letzter_eintrag, _ba_bestellungen_produkte_produkte_optionen FROM bestellungen_produkte_tmp";
     /**
      * Latest product row with its product data. freePrice is 1 when the product has a
      * _p_happyhour_produkt_id above 0.
      */
     public static final String SQL_SELECT_LETZTER_PRODUKT_EINTRAG_2 = "SELECT MAX(bestellungen_produkte._id) AS letzter_eintrag, _bp_produkt, bp_kommentar, _ba_gang, _ba_bestellungen_produkte_produkte_optionen, p_preis, bp_steuer_selection, bp_weight, bp_tara, bp_factor, p_type, " +
             "(CASE WHEN _p_happyhour_produkt_id>0 THEN 1 ELSE 0 END) as freePrice " +
             "FROM bestellungen_produkte " +
             "LEFT JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id";
     public static final String SQL_SELECT_LETZTER_PRODUKT_EINTRAG_2_TMP = "SELECT MAX(bestellungen_produkte_tmp._id) AS letzter_eintrag, _bp_produkt, bp_kommentar, _ba_gang, _ba_bestellungen_produkte_produkte_optionen, p_preis_tmp, bp_steuer_selection, bp_weight, bp_tara, bp_factor, p_type FROM bestellungen_produkte_tmp " +
             "LEFT JOIN produkte ON bestellungen_produkte_tmp._bp_produkt=produkte._id";
     /**
      * Restricted to one _id, so MAX just returns that id, or NULLs if it does not exist.
      */
     public static final String SQL_SELECT_LETZTER_PRODUKT_EINTRAG_3 = "SELECT MAX(bestellungen_produkte._id) AS letzter_eintrag, _bp_produkt, bp_kommentar, _ba_gang, _ba_bestellungen_produkte_produkte_optionen, p_preis, bp_steuer_selection, bp_weight, bp_tara, bp_factor, p_type, " +
             "(CASE WHEN _p_happyhour_produkt_id>0 THEN 1 ELSE 0 END) as freePrice  " +
             "FROM bestellungen_produkte LEFT JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id WHERE bestellungen_produkte._id=?";
     public static final String SQL_SELECT_LETZTER_PRODUKT_EINTRAG_3_TMP = "SELECT MAX(bestellungen_produkte_tmp._id) AS letzter_eintrag, _bp_produkt, bp_kommentar, _ba_gang, _ba_bestellungen_produkte_produkte_optionen, p_preis_tmp, bp_steuer_selection, bp_weight, bp_tara, bp_factor, p_type " +
             "FROM bestellungen_produkte_tmp LEFT JOIN produkte ON bestellungen_produkte_tmp._bp_produkt=produkte._id WHERE bestellungen_produkte_tmp._id=?";
     public static final String SQL_SELECT_GANG_ALL = "SELECT _id, g_name FROM gang WHERE g_aktiv>=2 ORDER BY g_order ASC";
     public static final String SQL_SELECT_GANG_COUNT = "SELECT COUNT(*) FROM gang WHERE g_aktiv>=2";
     /**
      * The WHERE conditions on the outer-joined tables drop NULL rows. Only options whose group,
      * link and option are all active come back, one row per option.
      */
     public static final String SQL_SELECT_COUNT_PRODUKT_OPTIONEN = "SELECT produkt_optionen._id, produkt_optionen_gruppe._id, produkt_optionen_gruppe.pog_order_all FROM master_produkt_optionen " +
             "OUTER LEFT JOIN produkt_optionen_gruppe ON produkt_optionen_gruppe._pog_master_produkt_optionen_id=master_produkt_optionen._id " +
             "OUTER LEFT JOIN produkt_optionen_produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id " +
             "OUTER LEFT JOIN produkt_optionen ON produkt_optionen._id=produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id " +
             "WHERE master_produkt_optionen.mpo_optional=0 AND produkt_optionen_gruppe.pog_aktiv>=2 AND produkt_optionen_produkt_optionen_gruppe.popog_aktiv>=2 AND produkt_optionen.po_aktiv>=2 AND master_produkt_optionen._id=?";
     public final static String SQL_SELECT_HAPPYHOUR_TMP = "SELECT * FROM happyhour_tmp WHERE _id=?";


     public static final String SQL_SELECT_KUNDEN_RABATT = "SELECT _k_discount_id FROM kunden WHERE _id=?";
     public static final String SQL_SELECT_HAS_VOUCHER_BESTELLUNGEN_TMP_1 = "SELECT COUNT(*) FROM bestellungen_produkte_tmp JOIN produkte ON produkte._id=bestellungen_produkte_tmp._bp_produkt WHERE produkte.p_type=203 OR produkte.p_type=204";


     public static final String SQL_SELECT_FILTER_EBENEN = "SELECT _id, pf_name FROM produkte_filter WHERE pf_aktiv=2 ORDER BY pf_order";
     public static final String SQL_SELECT_FILTER_EBENE = "SELECT _id, pf_name FROM produkte_filter WHERE pf_aktiv=2 AND _id=?";
     public static final String SQL_SELECT_HAPPYHOUR_PRODUKTE = "SELECT _id, _p_happyhour_produkt_id, odoo_modified_date FROM produkte WHERE _p_happyhour_id=? AND p_aktiv>=2";
     public static final String SQL_SELECT_GET_ID_FROM_PRODUKT_TMPL_ID_TMP = "SELECT _id, p_price_extra FROM produkte_tmp WHERE _product_tmpl_id=?";
     public static final String SQL_SELECT_GET_PRODUKT_TMPL_ID_TMP = "SELECT _product_tmpl_id FROM produkte_tmp WHERE _id=?";
     /**
      * The first ? is the ziel id and the second is the user id to exclude. Counts unpaid rows
      * booked by other users with u_per_perm1=1.
      */
     public static final String SQL_SELECT_IS_USER_ON_TABLE = "SELECT COUNT(*) FROM bestellungen_produkte " +
             "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung " +
             "JOIN user ON bestellungen_produkte._bp_bezahlt_user_id=user._id " +
             "WHERE bestellungen._b_ziel_id=? AND user._id<>? AND user.u_per_perm1=1 AND bestellungen_produkte.bp_bezahlt=0";
     /**
      * Device ids with the given g_unique_id that are not tied to any erzeugerstandort.
      */
     public static final String SQL_SELECT_KELLNER_BY_NAME = "SELECT geraete._id FROM geraete WHERE geraete.g_aktiv>=2 AND geraete.g_unique_id=? " +
                "EXCEPT " +
                "SELECT geraete._id FROM erzeugerstandort JOIN geraete ON erzeugerstandort._e_geraete_id=geraete._id WHERE geraete.g_aktiv>=2";

    public static String SQL_SELECT_ORDER_INFO = "SELECT b_info FROM bestellungen_produkte LEFT JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id WHERE bestellungen_produkte._id=?";


    /**
     * Sums the amounts over this user's product rows with bp_bezahlt=1. Each ordered product row
     * is one group. The product price is discounted unless _ba_rabatte is 0 or the product has
     * p_no_discount=1. Option prices are split: options with po_no_discount=1 add at full price,
     * and every other option is discounted and rounded to 2 places on its own before adding. For
     * example, a price of 3.00 with ra_wert 10 gives ROUND(2.70, 2) = 2.70, and a 0.50 option
     * gives 0.45, so the row adds up to 3.15. Both ? take the same user id: the first goes to the
     * option subquery and the second to the outer rows. With no matching rows, SUM yields NULL
     * rather than 0.
     */
    public static final String SQL_SELECT_KELLNER_BEZAHLT_STATUS = "SELECT SUM(summe) FROM " +
            "(SELECT (" +
            "  ROUND(SUM(produkte.p_preis) * CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)" +
            "   + COALESCE(produkt_optionen_preis_no_discount, 0)" +
            "   + COALESCE(produkt_optionen_preis_discountable_rounded, 0)" +
            ") AS summe FROM bestellungen_produkte " +
            "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id " +
            "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung " +
            "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id " +
            "LEFT JOIN (" +
            "SELECT bestellungen_produkte._id AS id, " +
            "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, " +
            "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, " +
            "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded " +
            "FROM bestellungen_produkte " +
            "LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen " +
            "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen " +
            "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id " +
            "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung " +
            "WHERE bestellungen_produkte.bp_bezahlt=1 AND bestellungen._b_user_id=? " +
            "GROUP BY bestellungen_produkte._id" +
            ") ON id=bestellungen_produkte._id " +
            "WHERE bestellungen_produkte.bp_bezahlt=1 AND bestellungen._b_user_id=? " +
            "GROUP BY bestellungen_produkte._id" +
            ")";

    /**
     * Same per-row pricing as the paid total, but for this user's rows with bp_bezahlt=0. Both ?
     * again take the same user id.
     */
    public static final String SQL_SELECT_KELLNER_NICHT_BEZAHLT_STATUS = "SELECT SUM(summe) FROM" +
            " (SELECT (" +
            "  ROUND(SUM(produkte.p_preis) * CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)" +
            "   + COALESCE(produkt_optionen_preis_no_discount, 0)" +
            "   + COALESCE(produkt_optionen_preis_discountable_rounded, 0)" +
            ") AS summe FROM bestellungen_produkte JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id " +
            "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung " +
            "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id " +
            "LEFT JOIN (" +
            "SELECT bestellungen_produkte._id AS id, " +
            "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, " +
            "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, " +
            "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded " +
            "FROM bestellungen_produkte " +
            "LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen " +
            "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen " +
            "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id " +
            "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung " +
            "WHERE (bestellungen_produkte.bp_bezahlt=0 OR bestellungen_produkte.bp_bezahlt=NULL) AND bestellungen._b_user_id=? " +
            "GROUP BY bestellungen_produkte._id" +
            ") ON id=bestellungen_produkte._id " +
            "WHERE (bestellungen_produkte.bp_bezahlt=0 OR bestellungen_produkte.bp_bezahlt=NULL) AND bestellungen._b_user_id=? " +
            "GROUP BY bestellungen_produkte._id" +
            ")";


    /**
     * Rows with bp_bezahlt=2 are summed at full price, with no discount applied to products or
     * options. A row without options adds 0 for them.
     */
    public static final String SQL_SELECT_KELLNER_STORNIERT_STATUS = "SELECT SUM(summe) FROM " +
            "(SELECT (SUM(produkte.p_preis)+CASE WHEN produkt_optionen_preis IS NULL THEN 0 ELSE produkt_optionen_preis END) AS summe " +
            "FROM bestellungen_produkte " +
            "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id " +
            "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung " +
            "LEFT JOIN (" +
            "SELECT bestellungen_produkte._id AS id, " +
            "SUM(produkt_optionen.po_preis) AS produkt_optionen_preis " +
            "FROM bestellungen_produkte LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen " +
            "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen " +
            "JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung " +
            "WHERE bestellungen_produkte.bp_bezahlt=2 AND bestellungen._b_user_id=? " +
            "GROUP BY bestellungen_produkte._id" +
            ") ON id=bestellungen_produkte._id " +
            "WHERE bestellungen_produkte.bp_bezahlt=2 AND bestellungen._b_user_id=? " +
            "GROUP BY bestellungen_produkte._id" +
            ")";

    /**
     * Order number relative to the lowest pk_auto_increment still present, so the oldest order
     * counts as 0. With a minimum of 120, order 125 yields 5. Deleting the oldest order shifts
     * every number.
     */
    public static final String SQL_SELECT_ORDER_NUMBER = "SELECT bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) FROM bestellungen " +
            "JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id WHERE bestellungen_produkte._id=?";
    /**
     * Relative order numbers of all orders sharing a bon with the given product row. DISTINCT
     * collapses the many product rows of one order into a single number.
     */
    public static final String SQL_SELECT_ORDER_NUMBER_FROM_BONS = "SELECT DISTINCT bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) FROM bestellungen "+
            "JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id "+
            "LEFT JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte "+
            "WHERE _bpb_bons=(SELECT _bpb_bons FROM bestellungen_produkte_bons WHERE _bpb_bestellungen_produkte=?)";
    /**
     * Same as the bon variant, but grouped by the _r_nummer of the given product row.
     */
    public static final String SQL_SELECT_ORDER_NUMBER_FROM_RECHNUNG = "SELECT DISTINCT bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) FROM bestellungen "+
            "JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id "+
            "WHERE _r_nummer=(SELECT _r_nummer FROM bestellungen_produkte WHERE bestellungen_produkte._id=?)";


	/**
	 * One row per option set with its number of groups and options. The LEFT JOINs keep sets
	 * without groups, which then show counts of 0. DISTINCT is needed because the joins multiply
	 * rows. For example, 2 groups with 3 options each give 6 joined rows but must count as 2
	 * groups and 6 options. An option shared by two groups counts once. Sets are grouped by name,
	 * so sets with the same name share one row.
	 */
	public static final String SQL_SELECT_PRODUCT_OPTION_SETS= 
					"SELECT mpo._id, mpo.mpo_name, " +
					"COUNT(DISTINCT pog._id) AS anzahl_produkt_optionen_gruppe, " +
	                "COUNT(DISTINCT po._id) AS anzahl_produkt_optionen " +
	                "FROM master_produkt_optionen AS mpo " +
	                "LEFT JOIN produkt_optionen_gruppe AS pog " +
	                 "ON pog._pog_master_produkt_optionen_id=mpo._id " +
	                "LEFT JOIN produkt_optionen_produkt_optionen_gruppe AS popog "+
	                 "ON popog._popog_produkt_optionen_gruppe_id=pog._id " +
	                "LEFT JOIN produkt_optionen AS po "+
	                 "ON po._id=popog._popog_produkt_optionen_id " +
	                "GROUP BY mpo.mpo_name " +
	                "ORDER BY mpo.mpo_name";
	
	
	/**
	 * Price of each line in bestellungen_produkte_tmp, one row per line. p_preis_tmp overrides the
	 * product list price when it is not null. The discount factor is skipped when _ba_rabatte is 0
	 * or the product has p_no_discount = 1. The base price is rounded to 2 decimals on its own.
	 * Options with po_no_discount = 1 are added at full price. Every other option is discounted
	 * and rounded one by one before being summed. Example: base 10.00 at 15 % gives 8.50, a
	 * discountable option 1.99 gives 1.6915, rounded to 1.69, and a no-discount option adds 0.50,
	 * for 10.69. The 100.0 forces real division, so the percentage is not truncated. COALESCE
	 * turns the NULL sums of a line without options into 0, so the price does not become NULL.
	 */
	public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_TMP_2=
			"SELECT bestellungen_produkte_tmp._id, (ROUND((CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END) * (CASE WHEN bestellungen_produkte_tmp._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END), 2) "
					+ "+ COALESCE(produkt_optionen_preis_no_discount, 0) + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) "
					+ "FROM bestellungen_produkte_tmp "
					+ "OUTER LEFT JOIN rabatte "
					+ "ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id "
					+ "JOIN produkte "
					+ "ON bestellungen_produkte_tmp._bp_produkt=produkte._id "
					+ "LEFT JOIN ("
							+ "SELECT bestellungen_produkte_tmp._id AS id, "
							+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, "
							+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, "
							+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded FROM bestellungen_produkte_tmp "
							+ "LEFT JOIN bestellungen_produkte_optionen_tmp "
							+ "ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen "
							+ "LEFT JOIN produkt_optionen "
							+ "ON produkt_optionen._id=bestellungen_produkte_optionen_tmp._bpo_produkte_optionen "
							+ "LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id "
							+ "GROUP BY bestellungen_produkte_tmp._id"
					+ ") "
					+ "ON id=bestellungen_produkte_tmp._id" ;
	
	/**
	 * Order view of the temporary order, with lines folded per course, product and p_preis_tmp.
	 * anzahl is the number of lines and p_preis their summed line prices, priced as in
	 * SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_TMP_2. Grouping by p_preis_tmp keeps lines with an
	 * overridden price apart from the same product at list price. Here the discount is skipped
	 * when ra_wert is NULL, so a discount id with no rabatte row counts as no discount. The inner
	 * query is matched to the line through __id.
	 */
	public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_BESTELLANSICHT_TMP= "SELECT _id, COUNT(*) AS anzahl, p_name, produkt_id, gang, gangId, SUM(p_preis) AS p_preis, p_preis_tmp FROM "
					+ "(SELECT bestellungen_produkte_tmp._id AS _id, produkte.p_name AS p_name, produkte._id AS produkt_id, gang.g_name AS gang, bestellungen_produkte_tmp._ba_gang AS gangId, "
					+ "( "
					+ " ROUND((CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END) *  "
					+ " (CASE WHEN rabatte.ra_wert IS NULL OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END), 2) "
					+ "  + COALESCE(produkt_optionen_preis_no_discount, 0) "
					+ "  + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) "
					+ "AS p_preis, bestellungen_produkte_tmp.p_preis_tmp FROM bestellungen_produkte_tmp "
					+ "LEFT JOIN rabatte "
					+ "ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id "
					+ "JOIN produkte "
					+ "ON bestellungen_produkte_tmp._bp_produkt=produkte._id "
					+ "OUTER LEFT JOIN gang "
					+ "ON bestellungen_produkte_tmp._ba_gang=gang._id "
					+ "LEFT JOIN ("
							+ "SELECT bestellungen_produkte_tmp._bp_produkt AS id, "
							+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, "
							+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, "
							+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded, "
							+ "bestellungen_produkte_tmp._id AS __id FROM bestellungen_produkte_tmp "
							+ "LEFT JOIN bestellungen_produkte_optionen_tmp "
							+ "ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen "
							+ "LEFT JOIN produkt_optionen "
							+ "ON produkt_optionen._id=bestellungen_produkte_optionen_tmp._bpo_produkte_optionen "
							+ "LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id "
							+ "GROUP BY bestellungen_produkte_tmp._id"
					+ ") "
					+ "ON __id=bestellungen_produkte_tmp._id) "
					+ "GROUP BY gangId, produkt_id, p_preis_tmp ORDER BY gangId ASC, p_name ASC, _id ASC";
	
	/**
	 * Same as SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_BESTELLANSICHT_TMP except for the sort order.
	 * Within a course, rows follow _id instead of the product name.
	 */
	public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_BESTELLANSICHT_TMP_2= "SELECT _id, COUNT(*) AS anzahl, p_name, produkt_id, gang, gangId, SUM(p_preis) AS p_preis, p_preis_tmp FROM "
			+ "(SELECT bestellungen_produkte_tmp._id AS _id, produkte.p_name AS p_name, produkte._id AS produkt_id, gang.g_name AS gang, bestellungen_produkte_tmp._ba_gang AS gangId, "
			+ "( "
			+ " ROUND((CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END) *  "
			+ " (CASE WHEN rabatte.ra_wert IS NULL OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END), 2) "
			+ "  + COALESCE(produkt_optionen_preis_no_discount, 0) "
			+ "  + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) "
			+ "AS p_preis, bestellungen_produkte_tmp.p_preis_tmp FROM bestellungen_produkte_tmp "
			+ "LEFT JOIN rabatte "
			+ "ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id "
			+ "JOIN produkte "
			+ "ON bestellungen_produkte_tmp._bp_produkt=produkte._id "
			+ "OUTER LEFT JOIN gang "
			+ "ON bestellungen_produkte_tmp._ba_gang=gang._id "
			+ "LEFT JOIN ("
					+ "SELECT bestellungen_produkte_tmp._bp_produkt AS id, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded, "
					+ "bestellungen_produkte_tmp._id AS __id FROM bestellungen_produkte_tmp "
					+ "LEFT JOIN bestellungen_produkte_optionen_tmp "
					+ "ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen "
					+ "LEFT JOIN produkt_optionen "
					+ "ON produkt_optionen._id=bestellungen_produkte_optionen_tmp._bpo_produkte_optionen "
					+ "LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id "
					+ "GROUP BY bestellungen_produkte_tmp._id"
			+ ") "
			+ "ON __id=bestellungen_produkte_tmp._id) "
			+ "GROUP BY gangId, produkt_id, p_preis_tmp ORDER BY gangId ASC, _id ASC";
	
	
	
	/**
	 * Only lines whose _ba_rabatte is not 0, since 0 means no discount. ra_wert is NULL when the
	 * id matches no rabatte row.
	 */
	public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_TMP_3 = 	"SELECT bestellungen_produkte_tmp._id, bestellungen_produkte_tmp._ba_rabatte, rabatte.ra_wert FROM bestellungen_produkte_tmp OUTER LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id WHERE bestellungen_produkte_tmp._ba_rabatte<>0";
	
	/**
	 * Products per order for the target bound to the single parameter, summed per product and
	 * order, with the newest orders first. Lines with bp_bezahlt = 2 add 0 to p_preis but still
	 * count in anzahl. Only the list price produkte.p_preis is used, never a temporary override.
	 * The comma join with "query" acts as an inner join through query.id. The filter on
	 * bestellungen._b_ziel_id drops lines whose order row is missing.
	 */
	public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_GROUP_ANSICHT=
					"SELECT bestellungen_produkte._id AS _id, COUNT(produkte.p_name) AS anzahl, produkte.p_name AS p_name, produkte._id AS produkt_id, "
					+ "SUM(CASE WHEN bestellungen_produkte.bp_bezahlt=2 THEN 0 ELSE "
					+ "  ROUND(produkte.p_preis * CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2) "
					+ "  + COALESCE(produkt_optionen_preis_no_discount, 0) "
					+ "  + COALESCE(produkt_optionen_preis_discountable_rounded, 0) END) AS p_preis, "
					+ "bestellungen_produkte._bp_bestellung AS bestellung FROM bestellungen_produkte, "
					+ "(SELECT bestellungen_produkte._id AS id, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded "
					+ "FROM bestellungen_produkte "
					+ "LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen "
					+ "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen "
					+ "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id "
					+ "GROUP BY bestellungen_produkte._id) AS query "
					+ "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id "
					+ "OUTER LEFT JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id "
					+ "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id "
					+ "WHERE query.id=bestellungen_produkte._id AND bestellungen._b_ziel_id=? GROUP BY produkte._id, bestellungen_produkte._bp_bestellung "
					+ "ORDER BY bestellungen.b_zeit DESC, bestellungen_produkte._id ASC";
	

	/**
	 * Same as SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_GROUP_ANSICHT, narrowed to one user. Bind
	 * the target id first and the user id second.
	 */
	public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_GROUP_ANSICHT_MEINE=
			"SELECT bestellungen_produkte._id AS _id, COUNT(produkte.p_name) AS anzahl, produkte.p_name AS p_name, produkte._id AS produkt_id, "
			+ "SUM(CASE WHEN bestellungen_produkte.bp_bezahlt=2 THEN 0 ELSE "
			+ "  ROUND(produkte.p_preis * CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2) "
			+ "  + COALESCE(produkt_optionen_preis_no_discount, 0) "
			+ "  + COALESCE(produkt_optionen_preis_discountable_rounded, 0) END) AS p_preis, "
			+ "bestellungen_produkte._bp_bestellung AS bestellung FROM bestellungen_produkte, "
			+ "(SELECT bestellungen_produkte._id AS id, "
			+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, "
			+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, "
			+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded "
			+ "FROM bestellungen_produkte "
			+ "LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen "
			+ "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen "
			+ "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id "
			+ "GROUP BY bestellungen_produkte._id) AS query "
			+ "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id "
			+ "OUTER LEFT JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id "
			+ "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id "
			+ "WHERE query.id=bestellungen_produkte._id AND bestellungen._b_ziel_id=? AND bestellungen._b_user_id=? GROUP BY produkte._id, bestellungen_produkte._bp_bestellung "
			+ "ORDER BY bestellungen.b_zeit DESC, bestellungen_produkte._id ASC";



	/**
	 * Products offered for sale from produkte_tmp: p_aktiv of at least 2 and a non-null price.
	 * Happy-hour entries with no linked product (_p_happyhour_id > 0 and _p_happyhour_produkt_id =
	 * 0) are left out. The aliases fix the column names of the result.
	 */
	public static final String SQL_SELECT_PRODUKTE_TMP= "SELECT produkte_tmp._id AS _id, p_name AS Name, p_kurzname AS KurzName, p_preis AS Preis, "
						+ "_p_erzeugerstandort_id AS Erzeugerstandort_id, _p_produktgruppe_id AS Produktgruppe_id, p_verfuegbarkeit AS Aktiv, "
						+ "p_steuer AS Steuer, _p_master_produkt_optionen_id AS Optionen, p_favorit AS Favorit, _p_happyhour_id AS HappyHour, "
						+ "p_erzeugerstandort_zg_based AS zg_based, p_kein_umsatz AS keinUmsatz, p_local_tax AS localTax, p_steuer_sec AS Steuer_sec FROM produkte_tmp WHERE produkte_tmp.p_aktiv>=2 AND NOT(produkte_tmp._p_happyhour_id>0 "
						+ "AND produkte_tmp._p_happyhour_produkt_id=0) AND p_preis IS NOT NULL ORDER BY p_order ASC";

	
	/**
	 * SQL_SELECT_PRODUKTE_TMP, limited to names containing the filter when one is given; the
	 * filter is then the single argument ("%" + filter + "%"). The product editor's list also reads
	 * EANCode, scale and _product_tmpl_id (ProductFragment.PRODUCT_COLUMNS), added around it.
	 */
	public static String SQL_SELECT_PRODUKTE_TMP(Context context, String filter) {
		String sql = filter == null ? SQL_SELECT_PRODUKTE_TMP : SQL_SELECT_PRODUKTE_TMP.replace(" ORDER BY", " AND p_name LIKE ? ORDER BY");
		return "SELECT q.*, p_ean_code AS EANCode, p_preis_scale_fac AS scale, _product_tmpl_id FROM (" + sql
				+ ") q JOIN produkte_tmp ON produkte_tmp._id=q._id ORDER BY p_order ASC";
	}

	public static final String SQL_SELECT_PRINTER= "SELECT * FROM printer WHERE printer._id=?";
	
	/**
	 * Copies every product with p_aktiv = 3 into produktverwaltung_tmp, keeping its _id.
	 */
	public static final String SQL_SELECT_PRODUKTVERWALTUNG_AUS_BESTELLUNG_ALLE_COPY_TMP= "INSERT into produktverwaltung_tmp (_id, p_name, p_preis, _p_produktgruppe_id, p_verfuegbarkeit, _p_happyhour_id, _p_happyhour_produkt_id) SELECT produkte._id, produkte.p_name, produkte.p_preis, produkte._p_produktgruppe_id, produkte.p_verfuegbarkeit, produkte._p_happyhour_id, produkte._p_happyhour_produkt_id FROM produkte WHERE produkte.p_aktiv=3";
	/**
	 * The statement ends at the comparison, so the location id must be appended to the string
	 * before it runs. It copies the same columns as
	 * SQL_SELECT_PRODUKTVERWALTUNG_AUS_BESTELLUNG_ALLE_COPY_TMP, limited to one location.
	 */
	public static final String SQL_SELECT_PRODUKTVERWALTUNG_AUS_BESTELLUNG_COPY_TMP= "INSERT into produktverwaltung_tmp (_id, p_name, p_preis, _p_produktgruppe_id, p_verfuegbarkeit, _p_happyhour_id, _p_happyhour_produkt_id) SELECT produkte._id, produkte.p_name, produkte.p_preis, produkte._p_produktgruppe_id, produkte.p_verfuegbarkeit, produkte._p_happyhour_id, produkte._p_happyhour_produkt_id FROM produkte WHERE produkte.p_aktiv=3 AND produkte._p_erzeugerstandort_id=";
	
	/**
	 * Option ids stored under a line's option key, which is the value of
	 * _ba_bestellungen_produkte_produkte_optionen.
	 */
	public static final String SQL_SELECT_PRODUKTOPTIONEN= "SELECT _bpo_produkte_optionen FROM bestellungen_produkte_optionen WHERE _bpo_bestellungen_produkte_produkte_optionen=?";
	/**
	 * Same lookup as SQL_SELECT_PRODUKTOPTIONEN, read from the temporary table.
	 */
	public static final String SQL_SELECT_PRODUKTOPTIONEN_TMP= "SELECT _bpo_produkte_optionen FROM bestellungen_produkte_optionen_tmp WHERE _bpo_bestellungen_produkte_produkte_optionen=?";
	public static final String SQL_SELECT_PRODUKT= "SELECT * FROM produkte WHERE produkte._id=?";

	
	/**
	 * The LEFT JOINs return one NULL row when the line has no bon. A line linked to several bons
	 * returns one row per bon.
	 */
	public static final String SQL_SELECT_PAYMENT_PROVIDER_DATA_BON_1= 	   "SELECT bons.b_paymentProviderData FROM bestellungen_produkte "
																			 + "LEFT JOIN bestellungen_produkte_bons "
																			 + "ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte "
																			 + "LEFT JOIN bons "
																			 + "ON bestellungen_produkte_bons._bpb_bons=bons._id "
																			 + "WHERE bestellungen_produkte._id=?";
	public static final String SQL_SELECT_PAYMENT_PROVIDER_DATA_BON_2= 		"SELECT b_paymentProviderData FROM bons WHERE _id=?";
	
	/**
	 * Returns NULL when _r_nummer matches no invoice.
	 */
	public static final String SQL_SELECT_PAYMENT_PROVIDER_DATA_RECHNUNGEN_1= 	   "SELECT rechnungen.r_paymentProviderData FROM bestellungen_produkte "
																			 + "LEFT JOIN rechnungen "
																			 + "ON bestellungen_produkte._r_nummer=rechnungen._id "
																			 + "WHERE bestellungen_produkte._id=?";
	public static final String SQL_SELECT_PAYMENT_PROVIDER_DATA_RECHNUNGEN_2= 		"SELECT r_paymentProviderData FROM rechnungen WHERE _id=?";
	
	/**
	 * Returns NULL when the line's payment type has no bezahlart row.
	 */
	public static final String SQL_SELECT_PAYMENT_TYPE= "SELECT ba_fp_paymentTypeIndex FROM bestellungen_produkte "
														  + "LEFT JOIN bezahlart "
														  + "ON bestellungen_produkte._ba_bezahlart=bezahlart._id "
														  + "WHERE bestellungen_produkte._id=?";
	
	public static final String SQL_SELECT_PRODUCT_COUNT_INFO_BESTELLUNGEN= "SELECT b_produkt_count, b_info FROM bestellungen WHERE _id=?";
	
	/**
	 * Uses the same filter as SQL_SELECT_PRINTER_ALL, so the count matches the list. Keep both in
	 * step: pr_aktiv of at least 2 and a connect mode other than 3.
	 */
	public static final String SQL_SELECT_PRINTER_COUNT= "SELECT COUNT(*) FROM printer WHERE pr_aktiv>=2 AND pr_connect_mode<>3";
	
	public static final String SQL_SELECT_PRINTER_ALL= "SELECT * FROM printer WHERE pr_aktiv>=2 AND pr_connect_mode<>3 ORDER BY pr_order ASC";
	
	public static final String SQL_SELECT_PRINTER_TMP= "SELECT pr_name AS Name, pr_addr AS IPAddr, pr_type AS Type, pr_sound AS Sound, "
														+ "pr_drawer AS Drawer, pr_connect_mode AS ConnectMode, pr_display_name AS DisplayName, "
														+ "pr_control AS Control FROM printer_tmp WHERE printer_tmp._id=?";
	
	public static final String SQL_SELECT_PRINTER_BYNAME = "SELECT _id FROM printer WHERE printer.pr_name=?";
	public static final String SQL_SELECT_PRODUKTGRUPPE_TMP= "SELECT pg_name, pg_steuer, pg_color, pg_symbol FROM produktgruppen_tmp WHERE _id=?";

    /**
     * Unfiltered. Unlike the _WHERE variant it keeps happy-hour rows with
     * _p_happyhour_produkt_id=0 and also returns both happy-hour columns.
     */
    public static final String SQL_SELECT_PRODUKTVERWALTUNG_TMP = "SELECT _id, p_name, p_preis, p_verfuegbarkeit, _p_produktgruppe_id, _p_happyhour_produkt_id, _p_happyhour_id FROM produktverwaltung_tmp";

    // Products of one product group (the single bound parameter), with the product's variant names
    // appended to p_name in parentheses, comma-separated.
    public static final String SQL_SELECT_PRODUKTVERWALTUNG_TMP_WHERE = "SELECT produktverwaltung_tmp._id AS _id, " +
            "       CASE WHEN v.variant_name IS NOT NULL AND v.variant_name <> ''" +
            "      THEN produktverwaltung_tmp.p_name || ' (' || v.variant_name || ')'" +
            "      ELSE produktverwaltung_tmp.p_name END AS p_name, " +
            "       produktverwaltung_tmp.p_preis, produktverwaltung_tmp.p_verfuegbarkeit, " +
            "       produktverwaltung_tmp._p_produktgruppe_id " +
            "FROM produktverwaltung_tmp " +
            "LEFT JOIN (SELECT pvp._pvp_produkt_id AS pid, GROUP_CONCAT(pv.pv_name, ', ') AS variant_name" +
            "    FROM produkt_variant_produkt pvp" +
            "    LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id" +
            "    GROUP BY pvp._pvp_produkt_id) v ON v.pid = produktverwaltung_tmp._id " +
            "WHERE _p_produktgruppe_id=? AND NOT(_p_happyhour_id>0 AND _p_happyhour_produkt_id=0) ORDER BY produktverwaltung_tmp.p_name";

    /**
     * Reads table produkte, not produktverwaltung_tmp, despite the constant's name.
     */
    public static final String SQL_SELECT_PRODUKTVERWALTUNG_WHERE = "SELECT _id, p_verfuegbarkeit FROM produkte WHERE _id=?";

    /**
     * Takes no parameter and returns the tmp order lines whose product has a secondary tax rate
     * set.
     */
    public static final String SQL_SELECT_PRODUKT_BESTELLUNGEN_TMP = "SELECT bestellungen_produkte_tmp._id FROM bestellungen_produkte_tmp JOIN produkte ON produkte._id=bestellungen_produkte_tmp._bp_produkt WHERE produkte.p_steuer_sec IS NOT NULL";

    /**
     * Because group_concat is used without GROUP BY, the query always returns exactly one row,
     * even when no order line matches; all columns are then NULL. Variant names are appended with
     * no space before the parenthesis. is_refund is 1 when either the linked bon or the invoice is
     * flagged. COALESCE turns a missing join into 0. pFreierPreis is NULL unless no happy hour id
     * is set (0 or NULL) and _p_happyhour_produkt_id is positive.
     */
    public static final String SQL_SELECT_PRODUKT_DETAILS_PRINT_ERZEUGER = "SELECT produkte._id, CASE WHEN pv_name IS NULL THEN produkte.p_name ELSE produkte.p_name || '(' || group_concat(pv_name, ', ') || ')' END AS p_name, bp_kommentar, p_preis, ra_wert, bp_steuer_selection, bp_weight, bp_tara, bp_factor, produkte.p_tara, "+
            "CASE WHEN (produkte._p_happyhour_id=0 OR produkte._p_happyhour_id IS NULL) AND produkte._p_happyhour_produkt_id>0 THEN produkte._p_happyhour_produkt_id END AS pFreierPreis, produkte.p_no_discount, "+
            "CASE WHEN COALESCE(bons.b_refund, 0) = 1 OR COALESCE(rechnungen.r_refund, 0) = 1 THEN 1 ELSE 0 END AS is_refund "+
            "FROM produkte, bestellungen_produkte OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id OUTER LEFT JOIN produkt_variant_produkt ON produkt_variant_produkt._pvp_produkt_id=produkte._id OUTER LEFT JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id " +
            "LEFT JOIN bestellungen_produkte_bons ON bestellungen_produkte._id = bestellungen_produkte_bons._bpb_bestellungen_produkte "+
            "LEFT JOIN bons ON bestellungen_produkte_bons._bpb_bons = bons._id "+
            "LEFT JOIN rechnungen ON bestellungen_produkte._r_nummer = rechnungen._id "+
            "WHERE bestellungen_produkte._bp_produkt=produkte._id AND bestellungen_produkte._id=?";

    public static final String SQL_SELECT_PRODUKT_INFO = "SELECT produkte.p_name, produkte.p_preis FROM produkte WHERE produkte._id=?";

    /**
     * Returns only products with p_aktiv=3 whose master option id is positive and differs from the
     * bound one; that id is returned as _id.
     */
    public static final String SQL_SELECT_PRODUKT_MIT_PRODUKTOPTIONEN = "SELECT _p_master_produkt_optionen_id AS _id, p_name FROM produkte_tmp WHERE _p_master_produkt_optionen_id > 0 AND _p_master_produkt_optionen_id<>? AND produkte_tmp.p_aktiv=3";

    public static final String SQL_SELECT_PRODUKT_NAME = "SELECT p_name, p_preis, p_preis_low, p_preis_high, p_verfuegbarkeit, p_preis_scale_fac, _p_default_gang, p_steuer, p_steuer_sec, p_tara, p_type FROM produkte WHERE _id=?";

    /**
     * An option is listed only when both the option and its group link have a status of 2 or
     * higher.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN = "SELECT produkt_optionen._id AS _id, po_name, po_preis, po_verfuegbarkeit FROM produkt_optionen JOIN produkt_optionen_produkt_optionen_gruppe ON produkt_optionen._id=produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id WHERE _popog_produkt_optionen_gruppe_id=? AND po_aktiv>=2 AND popog_aktiv>=2 ORDER BY popog_order ASC";

    /**
     * The LEFT JOIN keeps entries whose option row is gone. In that case only
     * _bpo_produkte_optionen is set and the option columns are NULL.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_AUS_BESTELLUNG = "SELECT _bpo_produkte_optionen, produkt_optionen._id, produkt_optionen.po_preis, produkt_optionen.po_steuer, produkt_optionen.po_name, produkt_optionen.po_steuer_sec FROM bestellungen_produkte_optionen LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen WHERE _bpo_bestellungen_produkte_produkte_optionen=?";

    /**
     * Same as SQL_SELECT_PRODUKT_OPTIONEN_AUS_BESTELLUNG on the tmp table, plus bpo_bearbeitet
     * from the tmp entry.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_AUS_BESTELLUNG_TMP = "SELECT _bpo_produkte_optionen, produkt_optionen._id, produkt_optionen.po_preis, produkt_optionen.po_steuer, produkt_optionen.po_name, produkt_optionen.po_steuer_sec, bestellungen_produkte_optionen_tmp.bpo_bearbeitet AS bpo_bearbeitet FROM bestellungen_produkte_optionen_tmp LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen_tmp._bpo_produkte_optionen WHERE _bpo_bestellungen_produkte_produkte_optionen=?";

    public static final String SQL_SELECT_PRODUKT_OPTIONEN_DETAILS_PRINT_ERZEUGER = "SELECT _id, po_name, po_preis, po_no_discount FROM produkt_optionen WHERE _id=?";

    /**
     * The returned option-set id is the value matched against
     * _bpo_bestellungen_produkte_produkte_optionen in the option tables.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_EINTRAG = "SELECT _ba_bestellungen_produkte_produkte_optionen FROM bestellungen_produkte_tmp WHERE _id=?";

    public static final String SQL_SELECT_PRODUKT_OPTIONEN_GRUPPE_TMP = "SELECT _id, pog_name, pog_auswahltyp, pog_optional, pog_order_all FROM produkt_optionen_gruppe_tmp WHERE _pog_master_produkt_optionen_id=? ORDER BY pog_order ASC";

    /**
     * Inner join, so entries whose option no longer exists are left out, unlike
     * SQL_SELECT_PRODUKT_OPTIONEN_AUS_BESTELLUNG.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON = "SELECT produkt_optionen._id, produkt_optionen.po_name, produkt_optionen.po_preis, produkt_optionen.po_steuer FROM bestellungen_produkte_optionen JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id WHERE bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=?";

    /**
     * Same as SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON plus po_local_tax as the last column.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON_DB213 = "SELECT produkt_optionen._id, produkt_optionen.po_name, produkt_optionen.po_preis, produkt_optionen.po_steuer, produkt_optionen.po_local_tax FROM bestellungen_produkte_optionen JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id WHERE bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=?";

    /**
     * The secondary tax applies only when bp_steuer_selection is positive and po_steuer_sec is
     * set; otherwise po_steuer is used. Every order line sharing this option-set id contributes
     * its own copy of each row.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON_DB229 = "SELECT produkt_optionen._id, produkt_optionen.po_name, produkt_optionen.po_preis, CASE WHEN bp_steuer_selection>0 AND produkt_optionen.po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END, produkt_optionen.po_local_tax FROM bestellungen_produkte_optionen JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen WHERE bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=?";

    /**
     * Same as the DB229 query, with po_no_discount appended as the last column.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON_DB246 = "SELECT produkt_optionen._id, produkt_optionen.po_name, produkt_optionen.po_preis, CASE WHEN bp_steuer_selection>0 AND produkt_optionen.po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END, produkt_optionen.po_local_tax, produkt_optionen.po_no_discount FROM bestellungen_produkte_optionen JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen WHERE bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=?";

    /**
     * The producing location comes from the target group only when the option is flagged zg-based
     * and the group has a nonzero location. Otherwise the option's own location is used. e_copy
     * and p_copy always follow the option's own location. The inner JOIN on printer drops options
     * whose chosen location is missing or has no printer. Parameters are bound in order:
     * option-set id, then ziel id.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_PRINT_ERZEUGER = "SELECT produkt_optionen._id, erzeugerstandort._e_printer_id, erzeugerstandort._id, p_copy._id AS printerIdCopy, e_copy._id AS erzeugerIdCopy, erzeugerstandort.e_mode AS mode FROM bestellungen_produkte_optionen, ziel JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id LEFT JOIN erzeugerstandort ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) LEFT JOIN erzeugerstandort e_copy ON produkt_optionen._po_erzeugerstandort_id=e_copy._id JOIN printer ON erzeugerstandort._e_printer_id=printer._id OUTER LEFT JOIN printer p_copy ON e_copy._e_printer_id=p_copy._id WHERE bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=? AND ziel._id=?";

    /**
     * Same routing as SQL_SELECT_PRODUKT_OPTIONEN_PRINT_ERZEUGER, but the options are read from
     * bestellungen_produkte_optionen_tmp.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_PRINT_ERZEUGER_TMP = "SELECT produkt_optionen._id, erzeugerstandort._e_printer_id, erzeugerstandort._id, p_copy._id AS printerIdCopy, e_copy._id AS erzeugerIdCopy, erzeugerstandort.e_mode AS mode FROM bestellungen_produkte_optionen_tmp, ziel JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe JOIN produkt_optionen ON bestellungen_produkte_optionen_tmp._bpo_produkte_optionen=produkt_optionen._id LEFT JOIN erzeugerstandort ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) LEFT JOIN erzeugerstandort e_copy ON produkt_optionen._po_erzeugerstandort_id=e_copy._id JOIN printer ON erzeugerstandort._e_printer_id=printer._id OUTER LEFT JOIN printer p_copy ON e_copy._e_printer_id=p_copy._id WHERE bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen=? AND ziel._id=?";

    /**
     * _id is the link row's id, not the option's. po_id is NULL when the linked option is gone,
     * since the join is outer.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_TMP = "SELECT produkt_optionen_produkt_optionen_gruppe_tmp._id AS _id, produkt_optionen_tmp._id AS po_id, po_preis, popog_order FROM produkt_optionen_produkt_optionen_gruppe_tmp LEFT OUTER JOIN produkt_optionen_tmp ON produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id=produkt_optionen_tmp._id WHERE produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_gruppe_id=? ORDER BY popog_order ASC";

    public static final String SQL_SELECT_PRODUKT_OPTION_TMP = "SELECT * FROM produkt_optionen_tmp WHERE _id=? ORDER BY po_order ASC";

    public static final String SQL_SELECT_PRODUKT_PREIS_COMMENT = "SELECT bp_kommentar, p_preis_tmp FROM bestellungen_produkte_tmp WHERE _id=?";

    /**
     * The group is LEFT JOINed, so pg_name is NULL when the product has no group.
     */
    public static final String SQL_SELECT_PRODUKT_PRINT_BON = "SELECT produkte._id, produkte.p_name, produkte.p_preis, produkte.p_steuer, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name FROM produkte, bestellungen_produkte LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id WHERE bestellungen_produkte._bp_produkt=produkte._id AND bestellungen_produkte._id=?";

    /**
     * Returns nine columns only: no payment type index, comment or group name.
     */
    public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB161 = "SELECT produkte._id, produkte.p_name, produkte.p_preis, produkte.p_steuer, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen FROM produkte, bestellungen_produkte LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id WHERE bestellungen_produkte._bp_produkt=produkte._id AND bestellungen_produkte._id=?";

    /**
     * Adds the second payment method and its amount. ba_name and ba_fp_paymentTypeIndex each
     * appear twice, so they can only be told apart by position. pFreierPreis is 0 when a happy
     * hour id is set, and otherwise the raw _p_happyhour_produkt_id.
     */
    public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB211 = "SELECT produkte._id, produkte.p_name, produkte.p_preis, produkte.p_steuer, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name, bestellungen_produkte._ba_bezahlart_2_value, bezahlart2.ba_name, bezahlart2.ba_fp_paymentTypeIndex, CASE WHEN produkte._p_happyhour_id>0 THEN 0 ELSE produkte._p_happyhour_produkt_id END AS pFreierPreis FROM produkte, bestellungen_produkte LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id WHERE bestellungen_produkte._bp_produkt=produkte._id AND bestellungen_produkte._id=?";

    /**
     * Same layout as DB211, with p_local_tax inserted before pFreierPreis, which moves that column
     * one position later.
     */
    public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB213 = "SELECT produkte._id, produkte.p_name, produkte.p_preis, produkte.p_steuer, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name, bestellungen_produkte._ba_bezahlart_2_value, bezahlart2.ba_name, bezahlart2.ba_fp_paymentTypeIndex, produkte.p_local_tax, CASE WHEN produkte._p_happyhour_id>0 THEN 0 ELSE produkte._p_happyhour_produkt_id END AS pFreierPreis FROM produkte, bestellungen_produkte LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id WHERE bestellungen_produkte._bp_produkt=produkte._id AND bestellungen_produkte._id=?";

    /**
     * The secondary tax is used whenever bp_steuer_selection is positive. Unlike the option
     * queries there is no fallback, so a NULL p_steuer_sec yields a NULL tax. The tax column has
     * no alias, and ba_name appears twice, so those columns can only be read by position.
     */
    public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB229 = "SELECT produkte._id, produkte.p_name, produkte.p_preis, CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name, bestellungen_produkte._ba_bezahlart_2_value, bezahlart2.ba_name, bezahlart2.ba_fp_paymentTypeIndex, produkte.p_local_tax, CASE WHEN produkte._p_happyhour_id>0 THEN 0 ELSE produkte._p_happyhour_produkt_id END AS pFreierPreis, produkte.p_preis_scale_fac FROM produkte, bestellungen_produkte LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id WHERE bestellungen_produkte._bp_produkt=produkte._id AND bestellungen_produkte._id=?";


	/**
	 * The tax column picks p_steuer_sec when bp_steuer_selection > 0. It has no alias, so it can
	 * only be read by position, and the column order must stay fixed. pFreierPreis is 0 whenever
	 * _p_happyhour_id > 0. The bezahlart2 columns are NULL when there is no second payment type.
	 */
	public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB235 = ""
			+ "SELECT produkte._id, produkte.p_name, produkte.p_preis, CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name, bestellungen_produkte._ba_bezahlart_2_value, bezahlart2.ba_name, bezahlart2.ba_fp_paymentTypeIndex, produkte.p_local_tax, CASE WHEN produkte._p_happyhour_id>0 THEN 0 ELSE produkte._p_happyhour_produkt_id END AS pFreierPreis, produkte.p_preis_scale_fac, bp_weight, bp_tara, bp_factor, produkte.p_tara"
			+ " FROM produkte, bestellungen_produkte"
			+ " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			+ " LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id"
			+ " LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id"
			+ " OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id"
			+ " WHERE bestellungen_produkte._bp_produkt=produkte._id"
			+ " AND bestellungen_produkte._id=?";
	
	/**
	 * This returns one row per position, bound by bestellungen_produkte._id. Variant names are
	 * appended to p_name, so "Pizza" with variants "Large" and "Spicy" prints as "Pizza(Large,
	 * Spicy)". The order of names from group_concat is not guaranteed. GROUP BY folds the variant
	 * rows back into one row.
	 */
	public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB236 = ""
			+ "SELECT produkte._id, CASE WHEN pv_name IS NULL THEN produkte.p_name ELSE produkte.p_name || '(' || group_concat(pv_name, ', ') || ')' END AS p_name, produkte.p_preis, CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name, bestellungen_produkte._ba_bezahlart_2_value, bezahlart2.ba_name, bezahlart2.ba_fp_paymentTypeIndex, produkte.p_local_tax, CASE WHEN produkte._p_happyhour_id>0 THEN 0 ELSE produkte._p_happyhour_produkt_id END AS pFreierPreis, produkte.p_preis_scale_fac, bp_weight, bp_tara, bp_factor, produkte.p_tara, produkte.p_type as p_type"
			+ " FROM produkte, bestellungen_produkte"
			+ " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			+ " LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id"
			+ " LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id"
			+ " OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id"
			+ " OUTER LEFT JOIN produkt_variant_produkt ON produkt_variant_produkt._pvp_produkt_id=produkte._id"
			+ " OUTER LEFT JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id"
			+ " WHERE bestellungen_produkte._bp_produkt=produkte._id"
			+ " AND bestellungen_produkte._id=?"
			+ " GROUP BY produkt_variant_produkt._pvp_produkt_id";
	
	/**
	 * This matches the DB236 query with p_no_discount appended as the last column, so readers of
	 * the earlier columns work with both.
	 */
	public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB246 = ""
			+ "SELECT produkte._id, CASE WHEN pv_name IS NULL THEN produkte.p_name ELSE produkte.p_name || '(' || group_concat(pv_name, ', ') || ')' END AS p_name, produkte.p_preis, CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name, bestellungen_produkte._ba_bezahlart_2_value, bezahlart2.ba_name, bezahlart2.ba_fp_paymentTypeIndex, produkte.p_local_tax, CASE WHEN produkte._p_happyhour_id>0 THEN 0 ELSE produkte._p_happyhour_produkt_id END AS pFreierPreis, produkte.p_preis_scale_fac, bp_weight, bp_tara, bp_factor, produkte.p_tara, produkte.p_type as p_type, produkte.p_no_discount"
			+ " FROM produkte, bestellungen_produkte"
			+ " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			+ " LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id"
			+ " LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id"
			+ " OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id"
			+ " OUTER LEFT JOIN produkt_variant_produkt ON produkt_variant_produkt._pvp_produkt_id=produkte._id"
			+ " OUTER LEFT JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id"
			+ " WHERE bestellungen_produkte._bp_produkt=produkte._id"
			+ " AND bestellungen_produkte._id=?"
			+ " GROUP BY produkt_variant_produkt._pvp_produkt_id";

	/**
	 * The result is empty unless the position has bp_gutschein_info. The price is discounted
	 * unless p_no_discount = 1 or no discount row matches, then rounded to two places. For
	 * example, 25.00 at 10 % gives 22.50.
	 */
	public static final String SQL_SELECT_PRODUKT_PRINT_VOUCHER = ""
			+ "SELECT produkte._id, CASE WHEN pv_name IS NULL THEN produkte.p_name ELSE produkte.p_name || '(' || group_concat(pv_name, ', ') || ')' END AS p_name, ROUND(produkte.p_preis * CASE WHEN produkte.p_no_discount = 1 OR rabatte.ra_wert IS NULL THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2), bp_gutschein_info"
			+ " FROM produkte, bestellungen_produkte"
			+ " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			+ " OUTER LEFT JOIN produkt_variant_produkt ON produkt_variant_produkt._pvp_produkt_id=produkte._id"
			+ " OUTER LEFT JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id"
			+ " WHERE bp_gutschein_info IS NOT NULL AND bestellungen_produkte._bp_produkt=produkte._id"
			+ " AND bestellungen_produkte._id=?"
			+ " GROUP BY produkt_variant_produkt._pvp_produkt_id";

	/**
	 * Orders with b_zeit = 0 are selected as invalid.
	 */
	public final static String SQL_SELECT_UNGUELTIGE_BESTELLUNGEN = "SELECT bestellungen._id AS _id"
			+ " FROM bestellungen" + " WHERE bestellungen.b_zeit=0";

	public final static String SQL_SELECT_USB_PRINTER_ALL_1 = "SELECT *"
			+ " FROM printer" + " WHERE pr_connect_mode=1"
			+ " AND pr_control=0";

	/**
	 * Products without a template give one row each, with attribute_cnt 0. Templated products
	 * collapse to one row per _product_tmpl_id. In that row Preis is p_preis minus p_price_extra,
	 * Aktiv is the highest p_verfuegbarkeit in the group, and attribute_cnt is the number of rows
	 * in the group.
	 */
	public final static String SQL_SELECT_PRODUKT_TMP = "SELECT * FROM ("
			+ " SELECT p_name AS Name, p_kurzname AS KurzName, p_preis AS Preis, _p_erzeugerstandort_id AS Erzeugerstandort_id, _p_produktgruppe_id AS Produktgruppe_id, p_verfuegbarkeit AS Aktiv, p_steuer AS Steuer, _p_master_produkt_optionen_id AS Option, p_favorit AS Favorit, p_erzeugerstandort_zg_based AS zg_based, p_kein_umsatz AS keinUmsatz, p_preis_low, p_preis_high, p_local_tax, p_ean_code, p_preis_scale_fac, p_steuer_sec, p_tara, _product_tmpl_id, 0 AS attribute_cnt, produkte_tmp._id AS __id FROM produkte_tmp WHERE (_product_tmpl_id=0 OR _product_tmpl_id IS NULL)"
			+ " UNION"
			+ " SELECT p_name AS Name, p_kurzname AS KurzName, p_preis-p_price_extra AS Preis, _p_erzeugerstandort_id AS Erzeugerstandort_id, _p_produktgruppe_id AS Produktgruppe_id, MAX(p_verfuegbarkeit) AS Aktiv, p_steuer AS Steuer, _p_master_produkt_optionen_id AS Option, p_favorit AS Favorit, p_erzeugerstandort_zg_based AS zg_based, p_kein_umsatz AS keinUmsatz, p_preis_low, p_preis_high, p_local_tax, p_ean_code, p_preis_scale_fac, p_steuer_sec, p_tara, _product_tmpl_id, COUNT(_product_tmpl_id) AS attribute_cnt, produkte_tmp._id AS __id FROM produkte_tmp WHERE _product_tmpl_id>0 GROUP BY _product_tmpl_id"
			+ ") WHERE __id=?";

	public final static String SQL_SELECT_PRODUKT_TMP2 = "SELECT * FROM produkte_tmp WHERE produkte_tmp._id=?";

	public final static String SQL_SELECT_STORNOGRUND_TMP = "SELECT sg_name, sg_schwund FROM stornogrund_tmp WHERE _id=?";

	public final static String SQL_SELECT_RABATTE_TMP = "SELECT ra_name, ra_wert FROM rabatte_tmp WHERE _id=?";

	public final static String SQL_SELECT_RABATT_VALUE = "SELECT ra_wert, ra_name"
			+ " FROM rabatte" + " WHERE _id=?";

	/**
	 * This filter must match SQL_SELECT_RABATT_ALL so that the count equals the number of listed
	 * rows.
	 */
	public final static String SQL_SELECT_RABATT_COUNT = "SELECT COUNT(*)"
			+ " FROM rabatte"
			+ " WHERE ra_order>=0 AND ra_wert<=100 AND ra_aktiv>=2";

	/**
	 * The label is built as "Name (10%)". ra_wert is cast to INTEGER, which truncates, so 12.5
	 * shows as "12%". The double-quoted pieces rely on SQLite reading double-quoted text that
	 * names no column as a string literal.
	 */
	public final static String SQL_SELECT_RABATT_ALL = ""
			+ "SELECT _id, (ra_name || \" (\" || Cast(ra_wert AS INTEGER)  || \"%)\") AS ra_name, ra_wert"
			+ " FROM rabatte"
			+ " WHERE ra_order>=0 AND ra_wert<=100 AND ra_aktiv>=2"
			+ " ORDER BY ra_order ASC";

	/**
	 * Only active discounts (ra_aktiv >= 2) match. Duplicate name and value pairs return several
	 * ids.
	 */
	public final static String SQL_SELECT_RABATT_BY_NAME_AND_VALUE = "SELECT _id"
			+ " FROM rabatte"
			+ " WHERE ra_name=? AND ra_wert=? AND ra_aktiv>=2";

	/**
	 * This filter must match SQL_SELECT_STORNOGRUND_ALL so that the count equals the number of
	 * listed rows.
	 */
	public final static String SQL_SELECT_STORNOGRUND_COUNT = ""
			+ "SELECT COUNT(*)"
			+ " FROM stornogrund"
			+ " WHERE sg_aktiv>=2 AND sg_special_oeffnen=0 ";

	/**
	 * Reasons with sg_special_oeffnen = 1 are left out here and read separately by
	 * SQL_SELECT_REOPEN_STORNOGRUND.
	 */
	public final static String SQL_SELECT_STORNOGRUND_ALL = ""
			+ "SELECT *"
			+ " FROM stornogrund"
			+ " WHERE sg_aktiv>=2 AND sg_special_oeffnen=0"
			+ " ORDER BY sg_order ASC";

	/**
	 * Every reason with the flag set is returned, so this may yield more than one id or none.
	 */
	public final static String SQL_SELECT_REOPEN_STORNOGRUND = ""
			+ "SELECT _id"
			+ " FROM stornogrund"
			+ " WHERE sg_special_oeffnen=1";

	/**
	 * This maps a position id to its order id and product id.
	 */
	public final static String SQL_SELECT_SEARCH_KOMMENTAR = ""
			+ "SELECT bestellungen_produkte._bp_bestellung, bestellungen_produkte._bp_produkt"
			+ " FROM bestellungen_produkte"
			+ " WHERE bestellungen_produkte._id=?";

	/**
	 * Each open position is priced as the product price times (100 - ra_wert) / 100, rounded to
	 * two places. The discount is skipped when _ba_rabatte is 0 or the product has p_no_discount =
	 * 1. For example, 4.50 at 20 % gives 3.60. Both parameters take the same user id, one for the
	 * inner query and one for the outer.
	 */
	public final static String SQL_SELECT_TISCH_MEINE_INFO_OFFENE_BESTELLUNGEN_PREIS = "SELECT"
			+ " SUM("
			+ "CASE WHEN bestellungen_produkte.bp_bezahlt=2"
			+ " THEN 0 ELSE "
			+ "  ROUND(produkte.p_preis * CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)"
			// and option prices
			+ "   + COALESCE(produkt_optionen_preis_no_discount, 0)"
			+ "   + COALESCE(produkt_optionen_preis_discountable_rounded, 0)"
			+ " END) AS preis"
			+ ", COUNT(1) as anzahlOffen"
			+ " FROM bestellungen_produkte"
			+ " OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			// -- for each position sum(option->price*(1-position->discount))
			+ " LEFT JOIN (SELECT bestellungen_produkte._id AS id,"
			// ----- all prices of options without discount
			+ " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount,"
			// ----- all prices of options with discount
			+ " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable,"
			// ----- same as above, but rounded at option level
			+ " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded"
			+ " FROM bestellungen_produkte"
			+ " LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen"
			+ " LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen"
			+ " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " WHERE bestellungen_produkte.bp_bezahlt<=0"
			+ " AND bestellungen._b_user_id=?"
			+ " GROUP BY bestellungen_produkte._id)"
			+ " ON id=bestellungen_produkte._id"
			+ " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " WHERE bestellungen_produkte.bp_bezahlt<=0"
			+ " AND bestellungen._b_user_id=?";

	/**
	 * This counts each order of the user at most once, because the UNION removes duplicate order
	 * ids. An order counts if it has a position with bp_bearbeitet = 0, or an unprocessed option
	 * whose producing location (e2) differs from its product's location (e1). Both parameters take
	 * the same user id.
	 */
	public final static String SQL_SELECT_TISCH_MEINE_INFO_NICHT_BEARBEITET = ""
			+ "SELECT COUNT(1) AS Anzahl"
			+ " FROM"
			+ " (SELECT DISTINCT bestellungen_produkte._bp_bestellung"
			+ " FROM bestellungen_produkte"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " WHERE bestellungen_produkte.bp_bearbeitet=0"
			+ " AND bestellungen_produkte.bp_bezahlt<=2"
			+ " AND bestellungen._b_user_id=?"
			+ " UNION"
			+ " SELECT DISTINCT bestellungen_produkte._bp_bestellung"
			+ " FROM bestellungen_produkte"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
			+ " JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id"
			+ " JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen"
			+ " JOIN ziel ON ziel._id=bestellungen._b_ziel_id"
			+ " LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe"
			+ " LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id = 0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)"
			+ " AND produkte._p_erzeugerstandort_id=e1._id)"
			+ " OR (produkte.p_erzeugerstandort_zg_based<>0"
			+ " AND ziel_gruppen._zg_erzeugerstandort_id=e1._id)"
			+ " LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id = 0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)"
			+ " AND produkt_optionen._po_erzeugerstandort_id=e2._id)"
			+ " OR (produkt_optionen.po_erzeugerstandort_zg_based<>0"
			+ " AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)"
			+ " WHERE e1._id<>e2._id"
			+ " AND bestellungen_produkte_optionen.bpo_bearbeitet=0"
			+ " AND bestellungen_produkte.bp_bezahlt<=2"
			+ " AND bestellungen._b_user_id=?)"
			+ " AS query";

	/**
	 * This uses the same pricing as the per-user query but covers all users, so it takes no
	 * parameters.
	 */
	public final static String SQL_SELECT_TISCH_ALLE_INFO_OFFENE_BESTELLUNGEN_PREIS = "SELECT"
			+ " SUM("
			+ "CASE WHEN bestellungen_produkte.bp_bezahlt=2"
			+ " THEN 0 ELSE "
			+ "  ROUND(produkte.p_preis * CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)"
			// and option prices, with the position discount applied and rounded
			+ "   + COALESCE(produkt_optionen_preis_no_discount, 0)"
			+ "   + COALESCE(produkt_optionen_preis_discountable_rounded, 0)"
			+ " END) AS preis"
			+ ", COUNT(1) as anzahlOffen"
			+ " FROM bestellungen_produkte"
			+ " OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			// -- for each position sum(option->price*(1-position->discount))
			+ " LEFT JOIN (SELECT bestellungen_produkte._id AS id,"
			// ----- all prices of options without discount
			+ " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount,"
			// ----- all prices of options with discount
			+ " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable,"
			// ----- same as above, but rounded at option level
			+ " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded"
			+ " FROM bestellungen_produkte"
			+ " LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen"
			+ " LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen"
			+ " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " WHERE bestellungen_produkte.bp_bezahlt<=0"
			+ " GROUP BY bestellungen_produkte._id)"
			+ " ON id=bestellungen_produkte._id"
			+ " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " WHERE bestellungen_produkte.bp_bezahlt<=0";

	/**
	 * This uses the same rules as the per-user count, but across all users and without parameters.
	 */
	public final static String SQL_SELECT_TISCH_ALLE_INFO_NICHT_BEARBEITET = ""
			+ "SELECT COUNT(1) AS Anzahl"
			+ " FROM"
			+ " (SELECT DISTINCT bestellungen_produkte._bp_bestellung"
			+ " FROM bestellungen_produkte"
			+ " WHERE bestellungen_produkte.bp_bearbeitet=0"
			+ " AND bestellungen_produkte.bp_bezahlt<=2"
			+ " UNION"
			+ " SELECT DISTINCT bestellungen_produkte._bp_bestellung"
			+ " FROM bestellungen_produkte"
			+ " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
			+ " JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id"
			+ " JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen"
			+ " JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id"
			+ " JOIN ziel ON ziel._id=bestellungen._b_ziel_id"
			+ " LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe"
			+ " LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id = 0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)"
			+ " AND produkte._p_erzeugerstandort_id=e1._id)"
			+ " OR (produkte.p_erzeugerstandort_zg_based<>0"
			+ " AND ziel_gruppen._zg_erzeugerstandort_id=e1._id)"
			+ " LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id = 0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)"
			+ " AND produkt_optionen._po_erzeugerstandort_id=e2._id)"
			+ " OR (produkt_optionen.po_erzeugerstandort_zg_based<>0"
			+ " AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)"
			+ " WHERE e1._id<>e2._id"
			+ " AND bestellungen_produkte_optionen.bpo_bearbeitet=0"
			+ " AND bestellungen_produkte.bp_bezahlt<=2"
			+ ")"
			+ " AS query";

	/**
	 * This counts over all orders and matches bp_bezahlt = 0 exactly, while the open-price queries
	 * use <= 0.
	 */
	public final static String SQL_SELECT_UNBEZAHLT = ""
			+ "SELECT COUNT(*)"
			+ " FROM bestellungen_produkte"
			+ " WHERE bestellungen_produkte.bp_bezahlt=0";

	public final static String SQL_SELECT_ROOM_FROM_CUSTOMER = "SELECT k_room"
			+ " FROM kunden" + " WHERE _id=?";


    /**
     * This bp_bearbeitet value is excluded by both order list queries and is concatenated into
     * their SQL text.
     */
    public static final int SQL_STORNIERT = 2;
    public static final String SQL_SELECT_USB_PRINTER_ALL_2 = "SELECT * FROM printer WHERE pr_connect_mode=1 AND pr_control=1 AND pr_name=?";
    public static final String SQL_SELECT_USER_COUNT = "SELECT COUNT(1) FROM user";
    /**
     * Only users with u_aktiv of 2 or more match.
     */
    public static final String SQL_SELECT_USER_BY_PWD = "SELECT _id, u_name FROM user WHERE u_pwd=? AND u_aktiv>=2";
    /**
     * Only users with u_aktiv of 2 or more match.
     */
    public static final String SQL_SELECT_USER_BY_ADDIMAT = "SELECT _id, u_name FROM user WHERE u_addimat_pwd=? AND u_aktiv>=2";
    public static final String SQL_SELECT_USER_RIGHTS = "SELECT * FROM user WHERE _id=?";
    /**
     * There is no ORDER BY, so the query does not fix which user comes back.
     */
    public static final String SQL_SELECT_USER_DEFAULT = "SELECT _id FROM user LIMIT 1";
    public static final String SQL_SELECT_USER_BY_ID = "SELECT u_name FROM user WHERE _id=?";
    public static final String SQL_SELECT_USER_BY_NAME = "SELECT _id FROM user WHERE u_name=?";
    public static final String SQL_SELECT_USERS = "SELECT user._id, user.u_name, user.pk_auto_increment FROM user";
    public static final String SQL_SELECT_USER_TMP_COUNT = "SELECT COUNT(1) FROM user_tmp";
    public static final String SQL_SELECT_USER_TMP_BY_PWD = "SELECT _id, u_name FROM user_tmp WHERE u_pwd=? AND u_aktiv>=2";
    public static final String SQL_SELECT_USER_TMP_BY_ADDIMAT = "SELECT _id, u_name FROM user_tmp WHERE u_addimat_pwd=? AND u_aktiv>=2";
    public static final String SQL_SELECT_USER_TMP_RIGHTS = "SELECT * FROM user_tmp WHERE _id=?";

    public static final String SQL_SELECT_ZIEL = "SELECT _id, z_name FROM ziel";

    public static final String SQL_SELECT_ZIELGRUPPEN_FROM_ZIEL = "SELECT _z_ziel_gruppe FROM ziel WHERE _id=?";
    public static final String SQL_SELECT_ZIEL_PK_RAW = "SELECT pk_auto_increment FROM ziel WHERE ziel._id=?";
    public static final String SQL_SELECT_ZIEL_RAW = "SELECT z_name FROM ziel WHERE ziel._id=?";
    public static final String SQL_SELECT_ZIEL_TMP = "SELECT z_name, z_size, _z_ziel_gruppe, z_split FROM ziel_tmp WHERE _id=? AND z_hide=0";
    public static final String SQL_SELECT_ZIEL_BY_CLOUD = "SELECT _id FROM ziel WHERE odoo_id=?";
    /**
     * There is no ORDER BY, so the query does not fix which active, visible table comes back.
     */
    public static final String SQL_SELECT_ZIEL_FIRST_ENTRY = "SELECT _id, odoo_id FROM ziel WHERE z_aktiv=2 AND z_hide=0 LIMIT 1";
    /**
     * RANDOM() gives a new order on every run, so row positions differ between calls.
     */
    public static final String SQL_SELECT_ZIEL_ALL = "SELECT * FROM ziel WHERE z_hide=0 ORDER BY RANDOM()";
    public static final String SQL_SELECT_ZIELGRUPPEN_TMP = "SELECT zg_name, _zg_erzeugerstandort_id FROM ziel_gruppen_tmp WHERE _id=?";

    /**
     * Only groups with zg_aktiv of 2 or more that are not hidden are returned, in ascending
     * zg_order.
     */
    public static final String SQL_SELECT_ZIELGRUPPEN = "SELECT _id, zg_name, zg_draw_data FROM ziel_gruppen WHERE zg_aktiv>=2 AND zg_hide=0 ORDER BY zg_order ASC";
    public static final String SQL_SELECT_ZIELGRUPPEN_FROM_BESTELLUNG = "SELECT ziel._z_ziel_gruppe FROM ziel, bestellungen  WHERE bestellungen._b_ziel_id=ziel._id AND bestellungen._id=?";

    /**
     * tableString is placed inside a quoted label in front of each table name. limitString goes
     * between the closing parenthesis of the grouped subquery and the final ORDER BY priority
     * DESC.
     */
    public static String FUNC_SQL_SELECT_BESTELLUNGEN(CharSequence tableString, CharSequence orderString,
            CharSequence limitString) {
        // Takes four parameters, all a production-site id: two for the product branch, then two
        // for the option branch. A row's site is the product's own site unless the product is
        // flagged group-based and the table's group names a site other than 0 or NULL. The LEFT
        // JOIN keeps tables that have no group. Per order, avg counts rows that are done, and
        // avg_storno also counts fully paid rows and rows with a cancel reason as done. For
        // example, rows with Bearbeitet 0,1,0, where the first has Stornogrund>0, give avg 0.33
        // and avg_storno 0.67. orderNr is 1 for the lowest stored key, so key 105 with a minimum
        // of 100 gives 6, and the number shifts once older rows are deleted. ziel_split is -1 for
        // tables that are not split. UNION drops rows that match in every column, so such rows
        // count only once in both averages. In the option branch, the status filter reads the
        // parent product's bp_bearbeitet, not the option's.
        return "SELECT * FROM (SELECT _id, Zeit, orderNr , AVG(case when Bezahlt=2 OR Stornogrund>0 then 1 else Bearbeitet end) AS avg_storno, AVG(Bearbeitet) AS avg, 0 AS GangId, orderNr, zielId,  MAX(priority) AS priority, MAX(actual_course) AS actual_course, MAX(status) AS status, MAX(b_info) AS b_info, MAX(ziel_split) AS ziel_split, MAX(table_name) AS table_name FROM (SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  "
                + tableString
                + ": '||ziel.z_name AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet, bestellungen_produkte._ba_stornogrund AS Stornogrund, (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr, ziel._id AS zielId,  bestellungen.b_priority AS priority, bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status, bestellungen.b_info AS b_info, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split, ziel.z_name AS table_name FROM produkte JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung JOIN bestellungen_produkte ON bestellungen_produkte._bp_produkt=produkte._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe WHERE (((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=?) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=?)) AND bestellungen_produkte.bp_bearbeitet<>"
                + TabellenOperationen.SQL_STORNIERT
                + " UNION SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  "
                + tableString
                + ": '||ziel.z_name AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet, bestellungen_produkte._ba_stornogrund AS Stornogrund, (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr, ziel._id AS zielId,  bestellungen.b_priority AS priority, bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status, bestellungen.b_info AS b_info, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split, ziel.z_name AS table_name FROM produkt_optionen JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe WHERE (((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=?) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=?)) AND bestellungen_produkte.bp_bearbeitet<>"
                + TabellenOperationen.SQL_STORNIERT
                + ") AS query GROUP BY _id ORDER BY Zeit) "
                + limitString + " ORDER BY priority DESC";
    }

    public static String FUNC_SQL_SELECT_BESTELLUNGEN_ALLE(CharSequence tableString, CharSequence orderString,
            CharSequence limitString) {
        // Takes no parameters. Any existing production site matches, so orders for every site are
        // listed. The LEFT JOIN on user leaves waiter_name NULL when the user row is missing. The
        // averages, orderNr and ziel_split are built the same way as in
        // FUNC_SQL_SELECT_BESTELLUNGEN.
        return "SELECT * FROM (SELECT _id, Zeit, orderNr, AVG(case when Bezahlt=2 OR Stornogrund>0 then 1 else Bearbeitet end) AS avg_storno, AVG(Bearbeitet) AS avg, 0 AS GangId, orderNr, zielId,  MAX(priority) AS priority, MAX(actual_course) AS actual_course, MAX(status) AS status, MAX(b_info) AS b_info, MAX(waiter_name) AS waiter_name, MAX(waiter_user_id) AS waiter_user_id, MAX(ziel_split) AS ziel_split, MAX(table_name) AS table_name FROM (SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  "
                + tableString
                + ": '||ziel.z_name AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet, bestellungen_produkte._ba_stornogrund AS Stornogrund, (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr, ziel._id AS zielId,  bestellungen.b_priority AS priority, bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status, bestellungen.b_info AS b_info, user.u_name AS waiter_name, bestellungen._b_user_id AS waiter_user_id, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split, ziel.z_name AS table_name FROM produkte JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung JOIN bestellungen_produkte ON bestellungen_produkte._bp_produkt=produkte._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN user ON user._id=bestellungen._b_user_id WHERE (((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort)) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort))) AND bestellungen_produkte.bp_bearbeitet<>"
                + TabellenOperationen.SQL_STORNIERT
                + " UNION SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  "
                + tableString
                + ": '||ziel.z_name AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet, bestellungen_produkte._ba_stornogrund AS Stornogrund, (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr, ziel._id AS zielId,  bestellungen.b_priority AS priority, bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status, bestellungen.b_info AS b_info, user.u_name AS waiter_name, bestellungen._b_user_id AS waiter_user_id, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split, ziel.z_name AS table_name FROM produkt_optionen JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN user ON user._id=bestellungen._b_user_id WHERE (((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort)) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort))) AND bestellungen_produkte.bp_bearbeitet<>"
                + TabellenOperationen.SQL_STORNIERT
                + " ) AS query GROUP BY _id ORDER BY Zeit) "
                + limitString + " ORDER BY priority DESC";
    }

    public static final String SQL_SELECT_VOUCER_CODES = "SELECT g_code, g_used_at, gutschein._id, g_amount FROM gutschein JOIN gutschein_konto ON gutschein_konto._id=gutschein._gutschein_konto_id WHERE g_type=1 AND gutschein_konto._id=?";
    /**
     * Bind the code twice. The used flag puts unused vouchers first, and among used ones the
     * latest g_used_at comes first, so the first row is an open voucher whenever one exists.
     */
    public static final String SQL_SELECT_VOUCER = "SELECT g_used_at, _id, g_amount, g_code, g_valid_from, g_valid_until, 0 AS used, pk_auto_increment FROM gutschein WHERE g_type=1 AND g_code=? AND g_used_at IS NULL" +
            " UNION ALL SELECT g_used_at, _id, g_amount, g_code, g_valid_from, g_valid_until, 1 AS used, pk_auto_increment FROM gutschein WHERE g_type=1 AND g_code=? AND g_used_at IS NOT NULL" +
            " ORDER BY used ASC, g_used_at DESC";


    /**
     * The type is read once when the class loads. The query returns no row until a Z bon has been
     * stored.
     */
    public static final String SQL_SELECT_LAST_Z_BON = "SELECT xz_data FROM xz_bons WHERE xz_type=" + CZwischenStandInfo.XZType.Z_BON.getXZType() + " ORDER BY xz_zeit DESC LIMIT 1";


    /**
     * Returns SQL for the orders of one production station, with one row per order and course,
     * highest priority first. Bind four parameters, the station id each time, in this order: own
     * product station, zone group station, own option station, zone group station. An item uses
     * its zone group's station only when its zg_based flag is set and the group has a nonzero
     * station; otherwise its own station applies. TISCH and GANG are written into single-quoted
     * literals, so they must not contain a quote. STORNO goes between the derived table and ORDER
     * BY, so it must be empty or a clause valid there, such as a WHERE on avg or avg_storno. Items
     * in processing state 2 are left out, and option rows are filtered on their parent's state.
     */
    public static String FUNC_SQL_SELECT_BESTELLUNGEN_GANG(CharSequence TISCH, CharSequence zZiel,
                                                           CharSequence GANG, CharSequence STORNO) {
        // The outer key packs order and course into one long: _id + GangId·2^32. For example,
        // order 7 in course 3 gives 7 + 3·4294967296 = 12884901895. Items without a course use
        // GangId 0, so their key equals the plain order id. avg_storno counts paid (Bezahlt=2) or
        // cancelled items as done, while avg does not. Processing states 1,0,0 with the second
        // item cancelled give avg_storno 2/3 and avg 1/3. orderNr starts at 1 from the smallest
        // pk_auto_increment still in bestellungen: 45 with a minimum of 40 gives 6. These numbers
        // shift when older orders are deleted. UNION drops rows that match in every column, so
        // identical items of one order and course count once in both averages.
        return "SELECT * FROM (" +
                "SELECT _id+(GangId<<32) AS _id, Zeit, orderNr , AVG(case when Bezahlt=2 OR Stornogrund>0 then 1 else Bearbeitet " +
                "end) AS avg_storno, AVG(Bearbeitet) AS avg, GangId, zielId,  MAX(priority) AS priority, MAX(actual_course) AS actual_course, MAX(status) AS status, MAX(b_info) AS b_info, MAX(ziel_split) AS ziel_split, MAX(table_name) AS table_name, MAX(section_name) AS section_name, MAX(gang_order) AS gang_order FROM " +
                "(" +
                "SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  " + TISCH + ": '||ziel.z_name|| (CASE WHEN gang.g_name IS NULL THEN '' ELSE ' " + " " + GANG
                + ": '||gang.g_name END) AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet" +
                ", CASE WHEN gang._id IS NOT NULL THEN gang._id ELSE 0 END AS GangID, bestellungen_produkte._ba_stornogrund AS Stornogrund" +
                ", (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr" +
                ", ziel._id AS zielId" +
                ",  bestellungen.b_priority AS priority"+
                ", bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status"+
                ", bestellungen.b_info AS b_info"+
                ", CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split"+
                ", ziel.z_name AS table_name, gang.g_name AS section_name"+
                ", COALESCE(gang.g_order, 0) AS gang_order FROM produkte" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                " JOIN bestellungen_produkte ON bestellungen_produkte._bp_produkt=produkte._id" +
                " OUTER LEFT JOIN gang ON bestellungen_produkte._ba_gang=gang._id" +
                " JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe" +
                " WHERE (((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)" +
                " AND produkte._p_erzeugerstandort_id=?) OR" +
                " (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=?)) AND bestellungen_produkte.bp_bearbeitet<>2" +
                " UNION" +
                " SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  " + TISCH + ": '||ziel.z_name|| (CASE WHEN gang.g_name IS NULL THEN '' ELSE ' " + " " + GANG
                + ": '||gang.g_name END) AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet" +
                ", CASE WHEN gang._id IS NOT NULL THEN gang._id ELSE 0 END AS GangID, bestellungen_produkte._ba_stornogrund AS Stornogrund" +
                ", (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr" +
                ", ziel._id AS zielId" +
                ",  bestellungen.b_priority AS priority" +
                ",  bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status"+
                ", bestellungen.b_info AS b_info" +
                ", CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split"+
                ", ziel.z_name AS table_name, gang.g_name AS section_name"+
                ", COALESCE(gang.g_order, 0) AS gang_order FROM produkt_optionen" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                " JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" +
                " JOIN bestellungen_produkte ON bestellungen_produkte_optionen" +
                "._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen" +
                " OUTER LEFT JOIN gang ON bestellungen_produkte._ba_gang=gang._id" +
                " JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe" +
                " WHERE (((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)" +
                " AND produkt_optionen._po_erzeugerstandort_id=?) OR" +
                " (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=?)) AND bestellungen_produkte.bp_bearbeitet<>2" +
                " ) AS query" +
                " GROUP BY _id, GangID ORDER BY Zeit" +
                ") " + STORNO +
                " ORDER BY priority DESC";
    }

    /**
     * Builds the same rows as FUNC_SQL_SELECT_BESTELLUNGEN_GANG for every station in
     * erzeugerstandort, with no bound parameters. It adds the waiter and drops gang_order.
     */
    public static String FUNC_SQL_SELECT_BESTELLUNGEN_GANG_ALLE(CharSequence TISCH,
                                                                CharSequence zZiel, CharSequence GANG, CharSequence STORNO) {
        // The user join is a LEFT JOIN, so orders without a matching user keep their row with a
        // NULL waiter_name.
        return "SELECT * FROM (" +
                "SELECT _id+(GangId<<32) AS _id, Zeit, orderNr, AVG(case when Bezahlt=2 OR Stornogrund>0 then 1 else Bearbeitet " +
                "end) AS avg_storno, AVG(Bearbeitet) AS avg, GangId, zielId,  MAX(priority) AS priority, MAX(actual_course) AS actual_course, MAX(status) AS status, MAX(b_info) AS b_info, MAX(waiter_name) AS waiter_name, MAX(waiter_user_id) AS waiter_user_id, MAX(ziel_split) AS ziel_split, MAX(table_name) AS table_name, MAX(section_name) AS section_name FROM " +
                "(" +
                "SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  " + TISCH + ": '||ziel.z_name|| (CASE WHEN gang.g_name IS NULL THEN '' ELSE ' " + " " + GANG
                + ": '||gang.g_name END) AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet" +
                ", CASE WHEN gang._id IS NOT NULL THEN gang._id ELSE 0 END AS GangID, bestellungen_produkte._ba_stornogrund AS Stornogrund" +
                ", (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr" +
                ", ziel._id AS zielId,  bestellungen.b_priority AS priority" +
                ", bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status"+
                ", bestellungen.b_info AS b_info, user.u_name AS waiter_name, bestellungen._b_user_id AS waiter_user_id, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split"+
                ", ziel.z_name AS table_name, gang.g_name AS section_name FROM produkte" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                " JOIN bestellungen_produkte ON bestellungen_produkte._bp_produkt=produkte._id" +
                " OUTER LEFT JOIN gang ON bestellungen_produkte._ba_gang=gang._id" +
                " JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe" +
                " LEFT JOIN user ON user._id=bestellungen._b_user_id" +
                " WHERE (((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)" +
                " AND produkte._p_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort)) OR" +
                " (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort))) AND bestellungen_produkte.bp_bearbeitet<>2" +
                " UNION" +
                " SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  " + TISCH + ": '||ziel.z_name|| (CASE WHEN gang.g_name IS NULL THEN '' ELSE ' " + " " + GANG
                + ": '||gang.g_name END) AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet" +
                ", CASE WHEN gang._id IS NOT NULL THEN gang._id ELSE 0 END AS GangID, bestellungen_produkte._ba_stornogrund AS Stornogrund" +
                ", (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr" +
                ", ziel._id AS zielId" +
                ",  bestellungen.b_priority AS priority" +
                ",  bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status"+
                ", bestellungen.b_info AS b_info, user.u_name AS waiter_name, bestellungen._b_user_id AS waiter_user_id, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split"+
                ", ziel.z_name AS table_name, gang.g_name AS section_name"+
                " FROM produkt_optionen" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                " JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" +
                " JOIN bestellungen_produkte ON bestellungen_produkte_optionen" +
                "._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen" +
                " OUTER LEFT JOIN gang ON bestellungen_produkte._ba_gang=gang._id" +
                " JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe" +
                " LEFT JOIN user ON user._id=bestellungen._b_user_id" +
                " WHERE (((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)" +
                " AND produkt_optionen._po_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort)) OR" +
                " (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort))) AND bestellungen_produkte.bp_bearbeitet<>2" +
                " ) AS query" +
                " GROUP BY _id, GangID ORDER BY Zeit" +
                ") " + STORNO +
                " ORDER BY priority DESC";
    }

    /**
     * Bind five parameters in this order: station id, time limit, station id the parent product
     * must differ from, station id for the option, time limit. Only items created before the time
     * limit, unprocessed (state 0) and with payment state at most 1 are listed.
     */
    public static String FUNC_SQL_SELECT_BESTELLUNGEN_NICHT_BEARBEITET_GROUP_ORDER(
            CharSequence zTable) {
        // The bare columns _id and Zeit come from one row of each group, while Anzahl counts the
        // whole group. Grouping by ziel.z_name merges tables that share a name. Option rows are
        // labelled option(product), e.g. Sauce(Burger). They appear only when the parent product
        // is routed to a station other than the one bound to e1. A parent with no matching station
        // drops the row. Products sort before options at equal Zeit through type 0 and 1.
        return "SELECT * FROM ("
                + "SELECT bestellungen_produkte._id AS _id, bestellungen.b_zeit AS Zeit, '" + zTable
                + ": '||ziel.z_name AS Tisch, produkte.p_name AS Produkt, COUNT(produkte._id) AS Anzahl, 0 AS type FROM bestellungen_produkte"
                + " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
                + " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
                + " JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe" +
                " LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id)" +
                " OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id)" +
                " WHERE bestellungen_produkte.bp_bearbeitet=0 AND bestellungen_produkte.bp_bezahlt<=1 AND erzeugerstandort._id=?" +
                " AND bestellungen.b_zeit<?" +
                " GROUP BY produkte._id, ziel.z_name" +
                " UNION"
                + " SELECT bestellungen_produkte_optionen._id AS _id, bestellungen.b_zeit AS Zeit," +
                " '" + zTable + ": '||ziel.z_name AS Tisch," +
                " produkt_optionen.po_name||'('||produkte.p_name||')' AS Produkt, COUNT(produkt_optionen._id) AS Anzahl, 1 AS type" +
                " FROM produkt_optionen" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id" +
                " JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" +
                " JOIN bestellungen_produkte ON bestellungen_produkte_optionen" +
                "._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen" +
                " JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe" +
                " LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=e1._id) OR" +
                " (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e1._id)" +
                " LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=e2._id) OR" +
                " (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)" +
                " WHERE e1._id<>? AND e2._id=? AND bestellungen_produkte_optionen.bpo_bearbeitet=0" +
                " AND bestellungen_produkte.bp_bezahlt<=1 AND bestellungen.b_zeit<?" +
                " GROUP BY produkt_optionen._id, ziel.z_name" +
                ") AS query ORDER BY Zeit, type";
    }


	// Builds the bon list query matching the schema of the given database version
	public static String FUNC_SQL_SELECT_BONS (CharSequence bon_type_text, CharSequence search_pattern, long database_id, int appversion, String user_id, boolean single_number, int limit, Context context)
	{
		// Escape quotes so the search and bon type texts cannot break out of their literals
		if (search_pattern != null)
			search_pattern = search_pattern.toString().replace("'", "''");
		// Only single quotes are doubled. The LIKE wildcards % and _ in a search pattern still
		// match any text.
		if (bon_type_text != null)
			bon_type_text = bon_type_text.toString().replace("'", "''");
		// The user id is parsed and rebuilt as an integer, so only digits reach the query. Text
		// that is not a number throws NumberFormatException here.
		if (user_id != null)
			user_id = sqlInteger(user_id);

		// Branches run from the newest schema to the oldest, and the first match returns. Every
		// branch yields the same column names. Older schemas put constants (0, '' or NULL) in
		// place of columns they lack, so a reader can use one cursor layout for any version.
		if (appversion >= 232)
		{
			// Each range uses only the first element and the array length, so the values must be
			// consecutive. An empty array throws on index 0.
			int[] pay_types = context.getResources().getIntArray(R.array.payment_types);
			int[] slip_types = context.getResources().getIntArray(R.array.slip_types);
			// Product types in these ranges mark a bon with debStatus 3 or 4
			int pay_first = pay_types[0];
			// For example, a first value of 10 and a length of 3 gives the range 10..12.
			int pay_last = pay_first + pay_types.length - 1;
			int slip_first = slip_types[0];
			int slip_last = slip_first + slip_types.length - 1;

			// Without this permission, bons whose debStatus is 3 or 4 are left out of the list.
			boolean permKasse = UserSession.hasPermission(UserSession.getInstance(context).userId, "u_per_kassenbuch");

			// Each clause is empty when its input is absent. TableNameFilter decides which clauses
			// are joined with AND. With single_number set, the ziel match is dropped but the
			// group's closing parenthesis is still added.
			String esql = Arrays.stream(new String[]{
					(search_pattern != null ? "(bons.bons_sequence LIKE '%"+search_pattern+"%' OR bestellungen.b_info LIKE '%"+search_pattern+"%' OR debName LIKE '%"+search_pattern+"%' OR bezahlart LIKE '%" + search_pattern + "%'"+(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")") : ""),
					(user_id != null ? ("(bestellungen_produkte._bp_bezahlt_user_id="+user_id+")") : ""),
					(!permKasse ? "(debStatus <> 3 AND debStatus <> 4)" : "")
			}).filter(new TableNameFilter()).collect(Collectors.joining(" AND "));

			// WHERE is written only if some clause is left. The trailing space keeps it apart from
			// GROUP BY, which is appended directly.
			if (esql.length() > 0)
				esql = "WHERE " + esql + " ";
			// debStatus is checked in order: payment types give 3, slip types give 4, no debitor
			// status gives 0, ds_bezahlt = 0 gives 1, and anything else gives 2. The filters use
			// the aliases debName, bezahlart, ziel and debStatus, so those names must stay in step
			// with the WHERE clauses. A null bon_type_text shows up as the word null. Newest
			// sequence numbers come first, and limit 0 or below returns every row.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, CASE WHEN produkte.p_type>=" + pay_first + " AND produkte.p_type<=" + pay_last + " THEN 3 ELSE " +
					"CASE WHEN produkte.p_type>=" + slip_first + " AND produkte.p_type<=" + slip_last + " THEN 4 ELSE " +
					"CASE WHEN debitor_status.ds_bezahlt IS NULL THEN 0 ELSE CASE WHEN debitor_status.ds_bezahlt=0 THEN 1 ELSE 2 END END END END AS debStatus, " +
					"CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
					"bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
					"bons.b_refund AS refund, bons.b_has_refund AS hasRefund, gutschein_konto._id AS gutscheinID, bons.b_hash AS b_hash, " +
					"bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, bezahlart._id as bezahlart_id, bons.b_tip as tip, bons.b_change as change, bons.tse_data as tse_data, " +
					"REPLACE(bestellungen.b_info, '\n','') as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					"OUTER LEFT JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id " +
					"OUTER LEFT JOIN debitor_status ON debitor_status._ds_bon_id=bons._id " +
					"OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id " +
					"OUTER LEFT JOIN gutschein_konto ON gutschein_konto._gk_bon_id=bons._id " +
					"OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
					"OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
					esql+
					"GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
		// Versions 228 up to 231 have no product-type ranges and no permission filter. tse_data
		// and info are NULL, and the search does not cover b_info.
		if (appversion >= 228)
		{
			// WHERE opens with the search group. The user condition uses AND only when a search
			// pattern is present.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, " +
					"CASE WHEN debitor_status.ds_bezahlt IS NULL THEN 0 ELSE CASE WHEN debitor_status.ds_bezahlt=0 THEN 1 ELSE 2 END END AS debStatus, " +
					"CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
					"bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
					"bons.b_refund AS refund, bons.b_has_refund AS hasRefund, gutschein_konto._id AS gutscheinID, bons.b_hash AS b_hash, " +
					"bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, bezahlart._id as bezahlart_id, bons.b_tip as tip, bons.b_change as change, NULL as tse_data, NULL as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					"OUTER LEFT JOIN debitor_status ON debitor_status._ds_bon_id=bons._id " +
					"OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id " +
					"OUTER LEFT JOIN gutschein_konto ON gutschein_konto._gk_bon_id=bons._id " +
					"OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
					"OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
					(search_pattern != null ? ("WHERE (bons.bons_sequence LIKE '%" + search_pattern + "%' OR debName LIKE '%" + search_pattern + "%' OR bezahlart LIKE '%" + search_pattern + "%'" +
							(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")")) : "") +
					(user_id != null ? ((search_pattern != null ? " AND " : "WHERE ") + "bestellungen_produkte._bp_bezahlt_user_id=" + user_id) : "") +
					" GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
		else if (appversion >= 214)
		{
			// Versions 214 up to 227 have no tip or change columns, so both are fixed at 0.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, " +
					"CASE WHEN debitor_status.ds_bezahlt IS NULL THEN 0 ELSE CASE WHEN debitor_status.ds_bezahlt=0 THEN 1 ELSE 2 END END AS debStatus, " +
					"CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
					"bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
					"bons.b_refund AS refund, bons.b_has_refund AS hasRefund, gutschein_konto._id AS gutscheinID, bons.b_hash AS b_hash, " +
					"bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, bezahlart._id as bezahlart_id, 0 as tip, 0 as change, NULL as tse_data, NULL as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					"OUTER LEFT JOIN debitor_status ON debitor_status._ds_bon_id=bons._id " +
					"OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id " +
					"OUTER LEFT JOIN gutschein_konto ON gutschein_konto._gk_bon_id=bons._id " +
					"OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
					"OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
					(search_pattern != null ? ("WHERE (bons.bons_sequence LIKE '%" + search_pattern + "%' OR debName LIKE '%" + search_pattern + "%' OR bezahlart LIKE '%" + search_pattern + "%'" +
							(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")")) : "") +
					(user_id != null ? ((search_pattern == null ? "WHERE " : " AND ") + "bestellungen_produkte._bp_bezahlt_user_id=" + user_id) : "") +
					" GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
		else if (appversion >= 212)
		{
			// Versions 212 up to 213 have no gutschein_konto join, so gutscheinID and bezahlart_id
			// are 0.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, " +
					"CASE WHEN debitor_status.ds_bezahlt IS NULL THEN 0 ELSE CASE WHEN debitor_status.ds_bezahlt=0 THEN 1 ELSE 2 END END AS debStatus, " +
					"CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
					"bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
					"bons.b_refund AS refund, bons.b_has_refund AS hasRefund, 0 AS gutscheinID, bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, 0 as bezahlart_id, 0 as tip, 0 as change, NULL as tse_data, NULL as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					"OUTER LEFT JOIN debitor_status ON debitor_status._ds_bon_id=bons._id " +
					"OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id " +
					"OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
					"OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
					(search_pattern != null ? ("WHERE (bons.bons_sequence LIKE '%" + search_pattern + "%' OR debName LIKE '%" + search_pattern + "%' OR bezahlart LIKE '%" + search_pattern + "%'" +
							(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")")) : "") +
					(user_id != null ? ((search_pattern == null ? "WHERE " : " AND ") + "bestellungen_produkte._bp_bezahlt_user_id=" + user_id) : "") +
					" GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
		else if (appversion >= 188)
		{
			// Versions 188 up to 211 have no refund columns and no second payment method.
			// bezahlart holds a single name.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, " +
					"CASE WHEN debitor_status.ds_bezahlt IS NULL THEN 0 ELSE CASE WHEN debitor_status.ds_bezahlt=0 THEN 1 ELSE 2 END END AS debStatus, " +
					"CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
					"bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
					"0 AS refund, 0 AS hasRefund, 0 AS gutscheinID, bezahlart.ba_name as bezahlart, 0 as bezahlart_id, 0 as tip, 0 as change, NULL as tse_data, NULL as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					"OUTER LEFT JOIN debitor_status ON debitor_status._ds_bon_id=bons._id " +
					"OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id " +
					"OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
					(search_pattern != null ? ("WHERE (bons.bons_sequence LIKE '%" + search_pattern + "%' OR debName LIKE '%" + search_pattern + "%' OR bezahlart LIKE '%" + search_pattern + "%'" +
							(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")")) : "") +
					(user_id != null ? ((search_pattern == null ? "WHERE " : " AND ") + "bestellungen_produkte._bp_bezahlt_user_id=" + user_id) : "") +
					" GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
		
		else if (appversion >= 148)
		{
			// Versions 148 up to 187 have no debitor, customer or payment-method joins, so the
			// search covers only the sequence and the target.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, " +
					"0 AS debStatus, " +
					"'' AS debName, 0 AS kundenId, bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
					"0 AS refund, 0 AS hasRefund, 0 AS gutscheinID, '' as bezahlart, 0 as bezahlart_id, 0 as tip, 0 as change, NULL as tse_data, NULL as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					(search_pattern != null ? ("WHERE (bons.bons_sequence LIKE '%" + search_pattern + "%'" +(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")")) : "") +
					(user_id != null ? ((search_pattern == null ? "WHERE " : " AND ") + "bestellungen_produkte._bp_bezahlt_user_id=" + user_id) : "") +
					" GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
		else
		{
			// Below 148 there is no b_ziel_split, so zielSplitId is 0.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, " +
					"0 AS debStatus, " +
					"'' AS debName, 0 AS kundenId, bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, 0 AS zielSplitId, " +
					"0 AS refund, 0 AS hasRefund, 0 AS gutscheinID, '' as bezahlart, 0 as bezahlart_id, 0 as tip, 0 as change, NULL as tse_data, NULL as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					(search_pattern != null ? ("WHERE (bons.bons_sequence LIKE '%" + search_pattern + "%'" +(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")")) : "") +
					(user_id != null ? ((search_pattern == null ? "WHERE " : " AND ") + "bestellungen_produkte._bp_bezahlt_user_id=" + user_id) : "") +
					" GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
	}

	// Renders a numeric id as an SQL integer literal
	private static String sqlInteger(String value)
	{
		// Surrounding spaces are removed and leading zeros drop out, so " 0042 " becomes "42".
		// Values outside the long range throw.
		return Long.toString(Long.parseLong(value.trim()));
	}

	/**
	 * Builds the receipt-detail query for one order product; its single placeholder binds
	 * bestellungen_produkte._id. The title becomes a literal prefix, giving rows like "Title:
	 * <table name>".
	 */
	public static String FUNC_SQL_SELECT_BONS_TISCH_BESTELLUNGEN_PRODUKTE(CharSequence titleOfPickupAll, int dbVersion) {
		return 	"SELECT '" +
				titleOfPickupAll +
				": '||ziel.z_name, bons.b_zeit, user.u_name, bestellungen_produkte.bp_bezahlt_zeit, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS split, stornogrund.sg_name AS stornogrund, rabatte.ra_name AS rabatt " +
				(dbVersion >= 224 ? ", bons.b_location AS location " : "") +
				(dbVersion >= 228 ? ", bons.b_tip AS tip, bons.b_change AS change " : ", 0 as tip, 0 as change ") +
				", COALESCE(bons.b_refund, 0) AS b_refund FROM bestellungen_produkte LEFT JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte LEFT JOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id LEFT JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id LEFT JOIN ziel ON bestellungen._b_ziel_id=ziel._id LEFT JOIN user ON bestellungen_produkte._bp_bezahlt_user_id=user._id LEFT JOIN stornogrund ON bestellungen_produkte._ba_stornogrund=stornogrund._id LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id WHERE bestellungen_produkte._id=?";
	}

	public static String FUNC_SQL_SELECT_CASHBOOK(long dayFilter, int categoryTypeMin, int categoryTypeMax, int taxMin, int taxMax) {
		return FUNC_SQL_SELECT_CASHBOOK(dayFilter, categoryTypeMin, categoryTypeMax, taxMin, taxMax, false);
	}

	public static final String FUNC_SQL_SELECT_CASHBOOK_EXPENSE(int typeMin, int typeMax) {
		// The type bounds are inclusive and concatenated as numbers. Rows with no payment type
		// still count because the LEFT JOIN leaves ba_fp_paymentTypeIndex NULL.
		return(
						"SELECT SUM (b_sum) FROM bestellungen_produkte JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart WHERE produkte.p_type>=" +
						typeMin +
						" AND produkte.p_type<=" +
						typeMax +
						" AND (bezahlart.ba_fp_paymentTypeIndex=0 OR bezahlart.ba_fp_paymentTypeIndex IS NULL)"
						);
	}

	public static final String FUNC_SQL_SELECT_CASHBOOK_OVERALL(int typeMin, int typeMax, int taxMin, int taxMax) {
		// Wraps the six-argument cashbook query with dayFilter 0 and flag true, so that inner
		// query must expose the columns type, preis and tax.
		return(
				"SELECT COUNT(type), SUM(preis), type, tax FROM (" +
				FUNC_SQL_SELECT_CASHBOOK(0L, typeMin, typeMax, taxMin, taxMax, true) +
				") GROUP BY type, tax"
				);
	}

	public static final String FUNC_SQL_SELECT_CASHBOOK_RECEIPT(int typeMin, int typeMax) {
		return(
						"SELECT SUM (b_sum) FROM bestellungen_produkte JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart WHERE produkte.p_type>=" +
						typeMin +
						" AND produkte.p_type<=" +
						typeMax +
						" AND (bezahlart.ba_fp_paymentTypeIndex=0 OR bezahlart.ba_fp_paymentTypeIndex IS NULL)"
						);
	}

	/**
	 * The user here is the order's creator (_b_user_id), not the paying user.
	 */
	public static String FUNC_SQL_SELECT_ERZEUGER_TISCH_BESTELLUNGEN_PRODUKTE(CharSequence titleOfOrders) {
		return(
				"SELECT '" + titleOfOrders + ": '||ziel.z_name, bestellungen.b_zeit, user.u_name, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS split FROM bestellungen_produkte LEFT JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id LEFT JOIN ziel ON bestellungen._b_ziel_id=ziel._id LEFT JOIN user ON bestellungen._b_user_id=user._id WHERE bestellungen_produkte._id=?"
				);
	}

	public static String FUNC_SQL_SELECT_NACHRICHT_BESTELLUNG_ZEIT_TISCH(CharSequence titleOfPlates) {
		// The plain join drops orders whose _b_ziel_id matches no ziel row.
		return(
				"SELECT bestellungen.b_zeit, '" + titleOfPlates + ": '||ziel.z_name FROM bestellungen, ziel WHERE bestellungen._id=? AND ziel._id=bestellungen._b_ziel_id"
				);
	}

	public static final String FUNC_SQL_SELECT_PRODUKTE_FROM_RECHNUNGEN(String additionalWhere, int dbVersion) {
		// additionalWhere must be a complete condition without a leading AND; null adds nothing.
		String additional = additionalWhere!=null ? " AND "+additionalWhere : "";
		// Columns 0 to 11 keep the same positions in every branch, with tax selection at index 10.
		// Version 249 only appends four columns at indices 12 to 15.
		if (dbVersion>=249) {
			return "SELECT bestellungen_produkte._id AS _id, _bp_produkt, bp_kommentar, _ba_bestellungen_produkte_produkte_optionen, _ba_gang, bestellungen_produkte._ba_rabatte, rabatte.ra_wert, bestellungen_produkte._ba_bezahlart_2_value, bestellungen_produkte._ba_bezahlart_2, produkte.p_type, bestellungen_produkte.bp_steuer_selection, _bp_bezahlt_user_id, bp_gutschein_info, bestellungen_produkte.bp_bearbeitet AS source_bp_bearbeitet, bestellungen_produkte.bp_bezahlt AS source_bp_bezahlt, bestellungen_produkte._ba_stornogrund AS source_stornogrund FROM bestellungen_produkte JOIN rechnungen ON rechnungen._id=bestellungen_produkte._r_nummer JOIN produkte ON produkte._id=bestellungen_produkte._bp_produkt OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id WHERE rechnungen.rechnungen_sequence=?"
					+ additional;

		}
		else
			if (dbVersion>=229)
				return "SELECT bestellungen_produkte._id AS _id, _bp_produkt, bp_kommentar, _ba_bestellungen_produkte_produkte_optionen, _ba_gang, bestellungen_produkte._ba_rabatte, rabatte.ra_wert, bestellungen_produkte._ba_bezahlart_2_value, bestellungen_produkte._ba_bezahlart_2, produkte.p_type, bestellungen_produkte.bp_steuer_selection, _bp_bezahlt_user_id FROM bestellungen_produkte JOIN rechnungen ON rechnungen._id=bestellungen_produkte._r_nummer JOIN produkte ON produkte._id=bestellungen_produkte._bp_produkt OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id WHERE rechnungen.rechnungen_sequence=?"
						+ additional;

			// older schemas have no tax selection column, so 0 is selected in its place
			else
				return "SELECT bestellungen_produkte._id AS _id, _bp_produkt, bp_kommentar, _ba_bestellungen_produkte_produkte_optionen, _ba_gang, bestellungen_produkte._ba_rabatte, rabatte.ra_wert, bestellungen_produkte._ba_bezahlart_2_value, bestellungen_produkte._ba_bezahlart_2, produkte.p_type, 0, _bp_bezahlt_user_id FROM bestellungen_produkte JOIN rechnungen ON rechnungen._id=bestellungen_produkte._r_nummer JOIN produkte ON produkte._id=bestellungen_produkte._bp_produkt OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id WHERE rechnungen.rechnungen_sequence=?"
						+ additional;
	}



    /**
     * Builds the SQLite query for the invoice list, one row per invoice, newest first.
     * iDatabaseVersion picks the newest query its schema can run. Every branch returns the same
     * column names and fills columns its schema lacks with 0, '' or NULL, so readers of the result
     * need no version checks. A non-null subTitle adds a substring search. A non-null where keeps
     * only invoices paid by that user id. A limit of zero or less adds no LIMIT. dbName is written
     * as a numeric constant into every row.
     */
    public static String FUNC_SQL_SELECT_RECHNUNGEN(CharSequence t, CharSequence subTitle, long dbName, int iDatabaseVersion, String where, boolean allowTischNummerFreigabe, int limit){

        // Double single quotes so the search text stays inside the LIKE literals
        if(subTitle != null) {
            subTitle = subTitle.toString().replace("'", "''");
        }

        // The label and the user id are written as SQL string literals
        if(t != null) {
            t = t.toString().replace("'", "''");
        }
        // A null where adds no user filter. Quoting makes the id a text literal, never part of the
        // SQL expression.
        if(where != null) {
            where = "'" + where.replace("'", "''") + "'";
        }

        // Thresholds are tested from the highest down, so a new schema level must be checked above
        // this one or an earlier branch would take its versions. For example, version 230 fails
        // this test and runs the >= 228 query.
        if(iDatabaseVersion >= 232) {
            // Schema 232 and up is the only level that reads tse_data and b_info, and the only one
            // that also searches b_info. Newlines are removed from info so each value stays on one
            // line. The query joins one row per ordered product and then groups by
            // rechnungen_sequence to give one row per invoice. The OR search terms sit inside
            // parentheses so the user filter added after them with AND applies to the whole
            // search. The search must be built before the user filter, which opens its own WHERE
            // only when no search was added. debName and bezahlart are result aliases, so the
            // search matches the shown text, including the '' that replaces a missing customer
            // name. When allowTischNummerFreigabe is true, ziel is left out of the search and the
            // group closes with ")" alone.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
                    "CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE 1 END AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "rechnungen.r_refund AS refund, rechnungen.r_has_refund AS hasRefund, " +
                    "gutschein_konto._id AS gutscheinID, rechnungen.r_hash AS r_hash, " +
                    "bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, bezahlart._id as bezahlart_id, " +
                    "rechnungen.r_tip as tip, rechnungen.r_change as change, rechnungen.tse_data as tse_data, REPLACE(bestellungen.b_info, '\n','') as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    "OUTER LEFT JOIN debitor_status ON debitor_status._ds_rechnungen_id=rechnungen._id " +
                    "OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id OR rechnungen._r_kunde_id=kunden._id " +
                    "OUTER LEFT JOIN gutschein_konto ON gutschein_konto._gk_rechnung_id=rechnungen._id " +
                    "OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
                    "OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                            "OR bestellungen.b_info LIKE '%").append(subTitle).append("%' " +
                            "OR debName LIKE '%").append(subTitle).append("%' " +
                            "OR bezahlart LIKE '%").append(subTitle).append("%'")
                            .append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) +
                    " GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else if(iDatabaseVersion >= 228){
            // Schema 228 to 231 reads tip and change from rechnungen. tse_data and info are NULL
            // here, and b_info is not searched.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
                    "CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE 1 END AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "rechnungen.r_refund AS refund, rechnungen.r_has_refund AS hasRefund, " +
                    "gutschein_konto._id AS gutscheinID, rechnungen.r_hash AS r_hash, " +
                    "bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, bezahlart._id as bezahlart_id, " +
                    "rechnungen.r_tip as tip, rechnungen.r_change as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    "OUTER LEFT JOIN debitor_status ON debitor_status._ds_rechnungen_id=rechnungen._id " +
                    "OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id OR rechnungen._r_kunde_id=kunden._id " +
                    "OUTER LEFT JOIN gutschein_konto ON gutschein_konto._gk_rechnung_id=rechnungen._id " +
                    "OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
                    "OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR debName LIKE '%").append(subTitle).append("%' " +
                                    "OR bezahlart LIKE '%").append(subTitle).append("%'")
                            .append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) +
                    " GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else if(iDatabaseVersion >= 214){
            // Schema 214 to 227 adds the gutschein_konto join and the real bezahlart_id. tip and
            // change are fixed at 0.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
                    "CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE 1 END AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "rechnungen.r_refund AS refund, rechnungen.r_has_refund AS hasRefund, " +
                    "gutschein_konto._id AS gutscheinID, rechnungen.r_hash AS r_hash, " +
                    "bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, bezahlart._id as bezahlart_id, " +
                    "0 as tip, 0 as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    "OUTER LEFT JOIN debitor_status ON debitor_status._ds_rechnungen_id=rechnungen._id " +
                    "OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id OR rechnungen._r_kunde_id=kunden._id " +
                    "OUTER LEFT JOIN gutschein_konto ON gutschein_konto._gk_rechnung_id=rechnungen._id " +
                    "OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
                    "OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR debName LIKE '%").append(subTitle).append("%' " +
                                    "OR bezahlart LIKE '%").append(subTitle).append("%'")
                            .append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) +
                    " GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else if(iDatabaseVersion >= 212){
            // Schema 212 to 213 reads the refund flags and a second payment method, appended after
            // '|'. For example, "Cash" with a second method "Card" gives "Cash|Card", and with no
            // second method it stays "Cash". A NULL first name makes the whole value NULL, because
            // || with NULL yields NULL in SQLite. There is no voucher join, so gutscheinID and
            // bezahlart_id are 0.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
                    "CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE 1 END AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "rechnungen.r_refund AS refund, rechnungen.r_has_refund AS hasRefund, " +
                    "0 AS gutscheinID, " +
                    "bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, 0 as bezahlart_id, " +
                    "0 as tip, 0 as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    "OUTER LEFT JOIN debitor_status ON debitor_status._ds_rechnungen_id=rechnungen._id " +
                    "OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id OR rechnungen._r_kunde_id=kunden._id " +
                    "OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
                    "OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR debName LIKE '%").append(subTitle).append("%' " +
                                    "OR bezahlart LIKE '%").append(subTitle).append("%'")
                            .append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) + " " +
                    "GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else if(iDatabaseVersion >= 204){
            // Schema 204 to 211 finds the customer either through debitor_status or through
            // rechnungen._r_kunde_id. It reads only one payment method, and refund and hasRefund
            // are 0.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
                    "CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE 1 END AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "0 AS refund, 0 AS hasRefund, " +
                    "0 AS gutscheinID, " +
                    "bezahlart.ba_name as bezahlart, 0 as bezahlart_id, " +
                    "0 as tip, 0 as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    "OUTER LEFT JOIN debitor_status ON debitor_status._ds_rechnungen_id=rechnungen._id " +
                    "OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id OR rechnungen._r_kunde_id=kunden._id " +
                    "OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR debName LIKE '%").append(subTitle).append("%' " +
                                    "OR bezahlart LIKE '%").append(subTitle).append("%'")
                            .append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) + " " +
                    "GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else if(iDatabaseVersion >= 188){
            // Schema 188 to 203 finds the customer only through debitor_status, so invoices
            // without such a row show kundenId 0, debName '' and debStatus 0.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
                    "CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE 1 END AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "0 AS refund, 0 AS hasRefund, " +
                    "0 AS gutscheinID, " +
                    "bezahlart.ba_name as bezahlart, 0 as bezahlart_id, " +
                    "0 as tip, 0 as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    "OUTER LEFT JOIN debitor_status ON debitor_status._ds_rechnungen_id=rechnungen._id " +
                    "OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id " +
                    "OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR debName LIKE '%").append(subTitle).append("%' " +
                                    "OR bezahlart LIKE '%").append(subTitle).append("%'")
                            .append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) + " " +
                    "GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else if(iDatabaseVersion >= 148){
            // Schema 148 to 187 has no customer or payment joins. Their columns are constants, and
            // the search covers only the sequence and ziel.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "0 AS kundenId, " +
                    "'' AS debName, " +
                    "0 AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "0 AS refund, 0 AS hasRefund, " +
                    "0 AS gutscheinID, " +
                    "'' as bezahlart, 0 as bezahlart_id, " +
                    "0 as tip, 0 as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR ziel LIKE '%").append(subTitle).append("%'").append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) + " " +
                    "GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else {
            // Below schema 148, b_ziel_split is not read, so zielSplitId is always 0. Apart from
            // that, this query matches the one above.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "0 AS kundenId, " +
                    "'' AS debName, " +
                    "0 AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, 0 AS zielSplitId, " +
                    "0 AS refund, 0 AS hasRefund, " +
                    "0 AS gutscheinID, " +
                    "'' as bezahlart, 0 as bezahlart_id, " +
                    "0 as tip, 0 as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR ziel LIKE '%").append(subTitle).append("%'").append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) + " " +
                    "GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        }
    }


    /**
     * SQL SELECT Funktionen
     */

    // Information über Rechnung, Tisch und Benutzer einer einzelnen Bestellposition
    public static String FUNC_SQL_SELECT_RECHNUNGS_TISCH_BESTELLUNGEN_PRODUKTE(CharSequence returnName, int programMajorVersion) {
        // returnName is placed inside a single-quoted SQL literal, so it must not contain a quote.
        // If z_name is NULL, || makes the whole first column NULL.
        return "SELECT '" + returnName + ": '||ziel.z_name, " +
                "rechnungen.r_zeit, user.u_name, bestellungen_produkte.bp_bezahlt_zeit, "+
                "rechnungen.r_debitor_bezahlart, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS split, " +
                "stornogrund.sg_name AS stornogrund, rabatte.ra_name AS rabatt "+
                (programMajorVersion >= 224 ? ", rechnungen.r_location AS location " : "")+
                (programMajorVersion >= 228 ? ", rechnungen.r_tip AS tip, rechnungen.r_change AS change " : ", 0 as tip, 0 as change ")+
                ", COALESCE(rechnungen.r_refund, 0) AS r_refund "+
                "FROM bestellungen_produkte " +
                "LEFT JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                "LEFT JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                "LEFT JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                "LEFT JOIN user ON bestellungen_produkte._bp_bezahlt_user_id=user._id " +
                "LEFT JOIN stornogrund ON bestellungen_produkte._ba_stornogrund=stornogrund._id " +
                "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id " +
                "WHERE bestellungen_produkte._id=?";
    }

    /**
     * productType is concatenated as a number, so the query has no ? to bind.
     */
    public static final String FUNC_SQL_SELECT_SPECIAL_PRODUCT(int productType) {
        // This matches only items of the type that have no price and p_aktiv of 2 or more.
        return "SELECT * FROM produkte WHERE p_type=" + productType + " AND p_preis IS NULL AND p_aktiv>=2";
    }

    // Name des Ziels, mit vorangestellter Bezeichnung
    public static String FUNC_SQL_SELECT_ZIEL(CharSequence returnName) {
        // The one ? is the target id. The query returns no row for an unknown id and NULL when
        // z_name is NULL. returnName must not contain a single quote.
        return "SELECT '" + returnName + ": '||ziel.z_name " +
                "FROM ziel " +
                "WHERE ziel._id=?";
    }

    /**
     * context is not read, and appending the result adds no condition.
     */
    private static final String SQL_FILTER_TMP_ID(Context context) {
        return "";
    }

    /**
     * selection is inserted as raw SQL after "bestellungen._b_ziel_id=? " in three places. It must
     * be empty, or start with an operator such as "AND " and end with a space, because the last
     * insertion is followed directly by "GROUP BY". There are four ? for the target id. Bind order
     * is: target, selection args, target, selection args, target, target, selection args.
     */
    public static final String SQL_SELECT_ALLE_OFFENE_BEZAHLUNGEN_FUNC(String selection) {
        // The column list here must match the UNION branch below: _id, Zeit, PreisNichtBezahlt,
        // Bezahlt, Bearbeitet. The first branch covers orders that still have unpaid items. The
        // second covers orders whose items are all paid, with the price fixed at 0.
        return "SELECT _id_tmp AS _id, Zeit, PreisNichtBezahlt, Bezahlt, Bearbeitet " +
                "FROM bestellungen, " +
                "(SELECT bestellungen_produkte._bp_bestellung AS _id_tmp, " +
                    "bestellungen.b_zeit AS Zeit, " +
                    "(SUM( " + 
                        "ROUND(produkte.p_preis * (CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 " + 
                                                      "THEN 1 " +
                                                      "ELSE (100 - rabatte.ra_wert) / 100.0 END), 2) " +
                        "+ COALESCE(produkt_optionen_preis_no_discount, 0) " +
                        "+ COALESCE(produkt_optionen_preis_discountable_rounded, 0) " +
                        ")) AS PreisNichtBezahlt, " +

                    "0 AS Bezahlt, " +
                    "MIN((bestellungen_produkte.bp_bearbeitet + " +
                        "CASE WHEN bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen<>0 " +
                            "THEN bpo_bearbeitet ELSE 1 END)/2) AS Bearbeitet  " +

                    "FROM  bestellungen_produkte, " +
                            "(SELECT bestellungen_produkte._bp_bestellung AS id, " +
                                    "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, " +
                                    "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, " +
                                    "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded, " +
                                    "MIN(bestellungen_produkte_optionen.bpo_bearbeitet) AS bpo_bearbeitet " +

                             "FROM bestellungen_produkte " +

                             "LEFT JOIN bestellungen_produkte_optionen " +
                                    "ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen = bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen " +
                             "LEFT JOIN produkt_optionen " +
                                    "ON produkt_optionen._id = bestellungen_produkte_optionen._bpo_produkte_optionen " +
                             "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte = rabatte._id " +
                             "JOIN bestellungen ON bestellungen._id = bestellungen_produkte._bp_bestellung " +
                             "WHERE bestellungen_produkte.bp_bezahlt=0 AND " +
                                   "bestellungen._b_ziel_id=? "+selection+" " +
                             "GROUP BY bestellungen_produkte._bp_bestellung) AS query " +

                    "JOIN produkte ON bestellungen_produkte._bp_produkt = produkte._id  " +
                    "JOIN bestellungen ON bestellungen._id = bestellungen_produkte._bp_bestellung  " +
                    "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte = rabatte._id " +

                    "WHERE bestellungen_produkte.bp_bezahlt=0 AND " +
                          "query.id = bestellungen_produkte._bp_bestellung AND " +
                          "bestellungen._b_ziel_id=? "+selection+" " +

                    "GROUP BY bestellungen_produkte._bp_bestellung " +
               "UNION " +
                    "SELECT bestellungen_produkte._bp_bestellung AS _id_tmp, " +
                            "bestellungen.b_zeit AS Zeit, " +
                            "0 AS PreisNichtBezahlt, " +
                            "MIN(bestellungen_produkte.bp_bezahlt) AS Bezahlt, " +
                            "MIN(bestellungen_produkte.bp_bearbeitet) AS Bearbeitet  " +
                    "FROM bestellungen_produkte " +
                    "JOIN produkte ON bestellungen_produkte._bp_produkt = produkte._id " +
                    "JOIN bestellungen ON bestellungen._id = bestellungen_produkte._bp_bestellung " +
                    "WHERE bestellungen._b_ziel_id=?  " +
                    "GROUP BY bestellungen_produkte._bp_bestellung " +
                    "HAVING MIN(bestellungen_produkte.bp_bezahlt)>0) AS query " +

            "JOIN bestellungen_produkte ON bestellungen._id = bestellungen_produkte._bp_bestellung " +
            "WHERE bestellungen._b_ziel_id=? AND " +
                  "bestellungen._id = query._id_tmp "+selection +
            "GROUP BY _id_tmp " +
            "ORDER BY Zeit DESC";
    }

    /**
     * Both variants UNION items without a template (_product_tmpl_id 0 or NULL) with one row per
     * template. The template row takes MAX availability, MAX EAN, p_preis minus p_price_extra, and
     * attribute_cnt as the number of grouped items. The branches must keep the same column count
     * and order.
     */
    public static final String SQL_SELECT_ALLE_PRODUKTE(Context context, String selection) {
        // With this flag set, the price of items without a template also includes the sum of
        // active options (po_aktiv=2) from groups with pog_order_all=1. A missing sum adds 0. The
        // flag also adds the P_JSON_COLUMN column.
        if (PRODUCTOPTION_ALL_INCLUDED_PRICE_EMMELN) {
            // The producer location comes from the target group when the item is group-based and
            // the group has a location that is not 0 or NULL. Otherwise it comes from the item
            // itself. Gang is 0 when no location matches.
            return "SELECT * FROM " +
                    "( " +
                        "SELECT produkte._id AS _id, p_kurzname AS p_name, " +
                                "p_preis+(CASE WHEN produkt_optionen_preis IS NULL " +
                                               "THEN 0 " +
                                               "ELSE produkt_optionen_preis END) AS p_preis, " +
                                "p_verfuegbarkeit, " +
                                "pg_color AS color, " +
                                "(CASE WHEN master_produkt_optionen.mpo_aktiv<2 " +
                                       "THEN 0 " +
                                       "ELSE produkte._p_master_produkt_optionen_id END) AS option_id, " +
                                "master_produkt_optionen.mpo_optional AS option_optional, "+
                                "mpo_optional as option_optional, "+
                                "p_name AS p_name_lang, " +
                                "CASE WHEN produkte._p_happyhour_id>0 AND produkte._p_happyhour_produkt_id=0 THEN 1 ELSE 0 END AS happyhour, " +
                                "CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, " +
                                "p_ean_code AS eanCode, " +
                                "p_steuer_sec, " +
                                "p_preis_scale_fac, " +
                                "_product_tmpl_id, " +
                                "p_order, " +
                                "0 AS attribute_cnt, " +
                                "pg_order, " +
                                "produktgruppen._id as produktgruppen_id, " +
                                "produkte."+P_JSON_COLUMN+" AS "+P_JSON_COLUMN+", " +
                                "produkte.p_type AS p_type " +
                            "FROM produkte, " +
                                  "ziel " +
                                "LEFT JOIN master_produkt_optionen " +
                                    "ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                                "LEFT JOIN (SELECT produkt_optionen_gruppe._pog_master_produkt_optionen_id AS id, " +
                                                  "SUM(produkt_optionen.po_preis) AS produkt_optionen_preis " +
                                            "FROM produkt_optionen " +
                                              "LEFT JOIN produkt_optionen_produkt_optionen_gruppe " +
                                                "ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id=produkt_optionen._id " +
                                              "LEFT JOIN produkt_optionen_gruppe " +
                                                "ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id " +
                                            "WHERE produkt_optionen_gruppe.pog_order_all=1 AND " +
                                                  "produkt_optionen.po_aktiv=2 " +
                                            "GROUP BY id) " +
                                    "ON id=master_produkt_optionen._id " +
                                "LEFT JOIN produktgruppen " +
                                    "ON produkte._p_produktgruppe_id=produktgruppen._id "+
                                "JOIN ziel_gruppen " +
                                    "ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                                "LEFT JOIN erzeugerstandort " +
                                    "ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                            "WHERE produkte.p_aktiv=3 AND " +
                                  "(produkte.p_type=0 " +
                                   "OR produkte.p_type=203 " +
                                   "OR produkte.p_type=204 " +
                                   "OR produkte.p_type=205) AND "+
                                  selection +
                                  "ziel._id=? AND " +
                                  "(_product_tmpl_id=0 OR _product_tmpl_id IS NULL) " +
                            "UNION " +
                            "SELECT produkte._id AS _id, " +
                                    "p_kurzname AS p_name, " +
                                    "(p_preis-p_price_extra) AS p_preis, " +
                                    "MAX(p_verfuegbarkeit) as p_verfuegbarkeit, " +
                                    "pg_color AS color, " +
                                    "(CASE WHEN master_produkt_optionen.mpo_aktiv<2 " +
                                           "THEN 0 " +
                                           "ELSE produkte._p_master_produkt_optionen_id END) AS option_id, " +
                                    "master_produkt_optionen.mpo_optional AS option_optional, " +
                                    "NULL as option_optional, "+
                                    "p_name AS p_name_lang, " +
                                    "0 AS happyhour, " +
                                    "CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, " +
                                    "MAX(p_ean_code) AS eanCode, " +
                                    "p_steuer_sec, " +
                                    "p_preis_scale_fac, " +
                                    "_product_tmpl_id, " +
                                    "p_order, " +
                                    "COUNT(_product_tmpl_id) AS attribute_cnt, " +
                                    "pg_order, " +
                                    "produktgruppen._id as produktgruppen_id, " +
                                    "produkte."+P_JSON_COLUMN+" AS "+P_JSON_COLUMN+", " +
                                    "produkte.p_type AS p_type " +
                           "FROM produkte, " +
                                  "ziel " +
                                "LEFT JOIN master_produkt_optionen " +
                                    "ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                                "LEFT JOIN produktgruppen " +
                                    "ON produkte._p_produktgruppe_id=produktgruppen._id "+
                                "JOIN ziel_gruppen " +
                                    "ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                                "LEFT JOIN erzeugerstandort " +
                                    "ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                                     "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                             "WHERE produkte.p_aktiv=3 AND " +
                                    "(produkte.p_type=0 " +
                                     "OR produkte.p_type=203 " +
                                     "OR produkte.p_type=204 " +
                                     "OR produkte.p_type=205) AND "+
                                    selection +
                                    "ziel._id=? AND " +
                                    "_product_tmpl_id>0 " +
                             "GROUP BY _product_tmpl_id" +
                    ") " +
                    "ORDER BY pg_order, "+
                             "produktgruppen_id, " +
                             "p_order ASC";
        }
        else return "SELECT * FROM " +
                "( " +
                    "SELECT produkte._id AS _id, p_kurzname AS p_name, " +
                            "p_preis, " +
                            "p_verfuegbarkeit, " +
                            "pg_color AS color, " +
                            "(CASE WHEN master_produkt_optionen.mpo_aktiv<2 " +
                                   "THEN 0 " +
                                   "ELSE produkte._p_master_produkt_optionen_id END) AS option_id, " +
                            "master_produkt_optionen.mpo_optional AS option_optional, "+
                            "mpo_optional as option_optional, "+
                            "p_name AS p_name_lang, " +
                            "CASE WHEN produkte._p_happyhour_id>0 AND produkte._p_happyhour_produkt_id=0 THEN 1 ELSE 0 END AS happyhour, " +
                            "CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, " +
                            "p_ean_code AS eanCode, " +
                            "p_steuer_sec, " +
                            "p_preis_scale_fac, " +
                            "_product_tmpl_id, " +
                            "p_order, " +
                            "0 AS attribute_cnt, " +
                            "pg_order, " +
                            "produktgruppen._id as produktgruppen_id, " +
                            "produkte.p_type AS p_type " +
                        "FROM produkte, " +
                              "ziel " +
                            "LEFT JOIN master_produkt_optionen " +
                                "ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                            "LEFT JOIN produktgruppen " +
                                "ON produkte._p_produktgruppe_id=produktgruppen._id "+
                            "JOIN ziel_gruppen " +
                                "ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                            "LEFT JOIN erzeugerstandort " +
                                "ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                                "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                        "WHERE produkte.p_aktiv=3 AND " +
                              "(produkte.p_type=0 " +
                               "OR produkte.p_type=203 " +
                               "OR produkte.p_type=204 " +
                               "OR produkte.p_type=205) AND "+
                              selection+
                              "ziel._id=? AND " +
                              "(_product_tmpl_id=0 OR _product_tmpl_id IS NULL) " +
                        "UNION " +
                        "SELECT produkte._id AS _id, " +
                                "p_kurzname AS p_name, " +
                                "(p_preis-p_price_extra) AS p_preis, " +
                                "MAX(p_verfuegbarkeit) as p_verfuegbarkeit, " +
                                "pg_color AS color, " +
                                "(CASE WHEN master_produkt_optionen.mpo_aktiv<2 " +
                                       "THEN 0 " +
                                       "ELSE produkte._p_master_produkt_optionen_id END) AS option_id, " +
                                "master_produkt_optionen.mpo_optional AS option_optional, "+
                                "mpo_optional as option_optional, "+
                                "p_name AS p_name_lang, " +
                                "0 AS happyhour, " +
                                "CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, " +
                                "MAX(p_ean_code) AS eanCode, " +
                                "p_steuer_sec, " +
                                "p_preis_scale_fac, " +
                                "_product_tmpl_id, " +
                                "p_order, " +
                                "COUNT(_product_tmpl_id) AS attribute_cnt, " +
                                "pg_order, " +
                                "produktgruppen._id as produktgruppen_id, " +
                                "produkte.p_type AS p_type " +
                                "FROM produkte, " +
                                "ziel " +
                                "LEFT JOIN master_produkt_optionen " +
                                "ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                                "LEFT JOIN produktgruppen " +
                                "ON produkte._p_produktgruppe_id=produktgruppen._id "+
                                "JOIN ziel_gruppen " +
                                "ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                                "LEFT JOIN erzeugerstandort " +
                                "ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                                "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                                "WHERE produkte.p_aktiv=3 AND " +
                                "(produkte.p_type=0 " +
                                "OR produkte.p_type=203 " +
                                "OR produkte.p_type=204 " +
                                "OR produkte.p_type=205) AND "+
                                selection+
                         "ziel._id=? AND " +
                         "_product_tmpl_id>0 " +
                        "GROUP BY _product_tmpl_id" +
                ") " +
                "ORDER BY pg_order, "+
                          "produktgruppen_id, " +
                          "p_order ASC";
    }


    /**
     * query is pasted directly before "produkte.p_favorit=1" in both UNION parts, so it must be
     * empty or end with a conjunction and a space, such as "x=1 AND ". Each part has one ? for
     * ziel._id, so the caller binds the target id twice, plus any placeholders in query twice.
     */
    public static final String SQL_SELECT_ALLE_PRODUKTE_FAVORIT(Context context, String query) {
        // In this branch p_preis also includes the summed po_preis of active options (po_aktiv=2)
        // in groups with pog_order_all=1. For example, 4.50 with two such options at 0.50 gives
        // 5.50. The CASE turns NULL, meaning no such options, into 0 so the price stays non-NULL.
        // Template rows in the second UNION part get no option surcharge.
        if (PRODUCTOPTION_ALL_INCLUDED_PRICE_EMMELN) {
            return "SELECT * FROM ( " +
                    "SELECT produkte._id AS _id, p_kurzname AS p_name, p_preis+(CASE WHEN produkt_optionen_preis IS NULL THEN 0 ELSE produkt_optionen_preis END) AS p_preis, p_verfuegbarkeit, pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, mpo_optional as option_optional, p_name AS p_name_lang, CASE WHEN produkte._p_happyhour_id>0 AND produkte._p_happyhour_produkt_id=0 THEN 1 ELSE 0 END AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, p_ean_code AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, 0 AS attribute_cnt, pg_order, produktgruppen._id as produktgruppen_id, produkte."+P_JSON_COLUMN+" AS "+P_JSON_COLUMN+ ", produkte.p_type AS p_type " +
                    "FROM produkte, ziel " +
                    "LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                    "LEFT JOIN (SELECT produkt_optionen_gruppe._pog_master_produkt_optionen_id AS id, SUM(produkt_optionen.po_preis) AS produkt_optionen_preis FROM produkt_optionen " +
                    "LEFT JOIN produkt_optionen_produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id=produkt_optionen._id " +
                    "LEFT JOIN produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id " +
                    "WHERE produkt_optionen_gruppe.pog_order_all=1 AND produkt_optionen.po_aktiv=2 " +
                    "GROUP BY id) " +
                    "ON id=master_produkt_optionen._id " +
                    "LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id " +
                    "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                    "WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND " + query + "produkte.p_favorit=1 AND ziel._id=? AND (_product_tmpl_id=0 OR _product_tmpl_id IS NULL) " +
                    "UNION " +
                    "SELECT produkte._id AS _id, p_kurzname AS p_name, (p_preis-p_price_extra), MAX(p_verfuegbarkeit) as p_verfuegbarkeit, pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, p_name AS p_name_lang, 0 AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, MAX(p_ean_code) AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, COUNT(_product_tmpl_id) AS attribute_cnt, pg_order, produktgruppen._id as produktgruppen_id, produkte."+P_JSON_COLUMN+" AS "+P_JSON_COLUMN+ ", produkte.p_type AS p_type " +
                    "FROM produkte, ziel " +
                    "LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id " +
                    "LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                    "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                    "WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND " + query + "produkte.p_favorit=1 AND ziel._id=? AND _product_tmpl_id>0 " +
                    "GROUP BY _product_tmpl_id) " +
                    "ORDER BY pg_order, produktgruppen_id, p_order ASC";
        } else {
            return "SELECT * FROM ( " +
                    "SELECT produkte._id AS _id, p_kurzname AS p_name, p_preis, p_verfuegbarkeit, pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, mpo_optional as option_optional, p_name AS p_name_lang, CASE WHEN produkte._p_happyhour_id>0 AND produkte._p_happyhour_produkt_id=0 THEN 1 ELSE 0 END AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, p_ean_code AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, 0 AS attribute_cnt, pg_order, produktgruppen._id as produktgruppen_id, produkte.p_type AS p_type " +
                    "FROM produkte, ziel " +
                    "LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                    "LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id " +
                    "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                    "WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND " + query + "produkte.p_favorit=1 AND ziel._id=? AND (_product_tmpl_id=0 OR _product_tmpl_id IS NULL) " +
                    "UNION " +
                    "SELECT produkte._id AS _id, p_kurzname AS p_name, (p_preis-p_price_extra), MAX(p_verfuegbarkeit) as p_verfuegbarkeit, pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, mpo_optional as option_optional, p_name AS p_name_lang, 0 AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, MAX(p_ean_code) AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, COUNT(_product_tmpl_id) AS attribute_cnt, pg_order, produktgruppen._id as produktgruppen_id, produkte.p_type AS p_type " +
                    "FROM produkte, ziel " +
                    "LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id " +
                    "LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                    "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                    "WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND " + query + "produkte.p_favorit=1 AND ziel._id=? AND _product_tmpl_id>0 " +
                    "GROUP BY _product_tmpl_id) " +
                    "ORDER BY pg_order, produktgruppen_id, p_order ASC";
        }
    }

    /**
     * (u_pwd | 47691) - (u_pwd & 47691) equals u_pwd XOR 47691, so only rows whose XOR with 47691
     * is below 10000 are listed. For example, u_pwd = 0 gives 47691 and is left out. Both branches
     * keep this filter; the constraint only adds a name match.
     */
    public static final String SQL_SELECT_ALL_BENUTZER_TMP(CharSequence constraint){
        // Doubling single quotes keeps the text inside the SQL literal. % and _ typed by the user
        // still act as LIKE wildcards. A null constraint drops the name filter. An empty one gives
        // LIKE '%%', which still hides rows whose u_name is NULL. The other *_TMP builders below
        // follow the same rule.
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT * FROM user_tmp " +
                (constraint != null ? "WHERE (((u_pwd | 47691) - (u_pwd & 47691)) < 10000) AND u_name LIKE '%" + escaped + "%'" : "WHERE (((u_pwd | 47691) - (u_pwd & 47691)) < 10000)");
    }

    public static final String SQL_SELECT_ALL_BEZAHLART_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return  "SELECT _id, ba_name, ba_fp_paymentTypeIndex FROM bezahlart_tmp " +
                (constraint != null ? "WHERE ba_name LIKE '%" + escaped + "%' " : "") +
                "ORDER BY ba_order ASC";
    }

    public static final String SQL_SELECT_ALL_ERZEUGERSTANDORT_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT _id, e_name, e_mode, _e_printer_id, _e_geraete_id, e_gang_mode FROM erzeugerstandort_tmp " +
                (constraint != null ? "WHERE e_name LIKE '%" + escaped + "%' " : "") +
                "ORDER BY e_order ASC";
    }

    public static final String SQL_SELECT_ALL_GANG_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT _id, g_name FROM gang_tmp " +
                (constraint != null ? "WHERE g_name LIKE '%" + escaped + "%' " : "") +
                "ORDER BY g_order ASC";
    }

    public static final String SQL_SELECT_ALL_GERAETE_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT _id, g_name, g_mode, g_timeout, g_lagerort, g_type, _g_retail_ziel_id FROM geraete_tmp " +
                (constraint != null ? "WHERE g_name LIKE '%" + escaped + "%'" : "");
    }

    public static final String SQL_SELECT_ALL_GUTSCHEINE(int limit, String constraint){
        if(constraint == null) constraint = "";
        String escaped = constraint.trim().replace("'", "''");
        // A decimal comma is replaced by a dot for the amount match only, so "12,5" finds 12.5
        // while the code match keeps the raw text. A null or blank constraint after trim adds no
        // filter.
        String codeOrAmount;
        if(escaped.length() > 0){
            codeOrAmount = "AND (g_code LIKE '%" + escaped + "%' " +
                    "OR g_amount LIKE '%" + escaped.replace(",", ".") + "%')";
        }else {
            codeOrAmount = "";
        }
        return "SELECT gutschein._id as _id, g_used_at as used, g_amount as amount, g_code as code, g_valid_from as valid_from, g_valid_until as valid_until, " +
                "g_type as type, produkte.p_name as produkt, kunden.k_name as kunde, 0 AS used_order, gutschein.odoo_create_date FROM gutschein " +
                "LEFT JOIN produkte ON gutschein._single_produkte_id=produkte._id " +
                "LEFT JOIN kunden ON gutschein._customer_id=kunden._id " +
                "WHERE (g_type=1 OR g_type=2) AND g_used_at IS NULL " +
                codeOrAmount +
                "UNION ALL " +
                "SELECT gutschein._id as _id, g_used_at as used, g_amount as amount, g_code as code, g_valid_from as valid_from, g_valid_until as valid_until, " +
                "g_type as type, produkte.p_name as produkt, kunden.k_name as kunde, 1 AS used_order, gutschein.odoo_create_date FROM gutschein " +
                "LEFT JOIN produkte ON gutschein._single_produkte_id=produkte._id " +
                "LEFT JOIN kunden ON gutschein._customer_id=kunden._id " +
                "WHERE (g_type=1 OR g_type=2) AND g_used_at IS NOT NULL " +
                codeOrAmount +
                "ORDER BY used_order ASC, g_used_at ASC, gutschein.odoo_create_date DESC " +
                "LIMIT " + limit;
    }

    public static final String SQL_SELECT_ALL_HAPPYHOUR_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT * FROM happyhour_tmp " +
                (constraint != null ? "WHERE hh_name LIKE '%" + escaped + "%'" : "");
    }

    public static final String SQL_SELECT_ALL_KUNDEN_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        // Only customers with k_aktiv>=2 are listed. One constraint is matched as a substring
        // against all nine text fields, so any field hit is enough.
        return "SELECT _id, k_name, k_adresse, k_tel, k_mail, k_info, k_kartennummer, k_steuer_nr, k_zip, k_city, _k_discount_id FROM kunden_tmp WHERE kunden_tmp.k_aktiv>=2 " +
                (constraint != null ? "AND (k_name LIKE '%" + escaped + "%' OR k_adresse LIKE '%"+escaped+"%' OR k_zip LIKE '%"+escaped+"%' OR k_city LIKE '%"+escaped+"%' " +
                        "OR k_tel LIKE '%"+escaped+"%' OR k_mail LIKE '%"+escaped+"%' OR k_info LIKE '%"+escaped+"%' OR k_kartennummer LIKE '%"+escaped+"%' " +
                        "OR k_steuer_nr LIKE '%"+escaped+"%') " : "");
    }

    public static final String SQL_SELECT_ALL_PRINTER_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT _id, pr_name, pr_addr, pr_type, pr_sound, pr_drawer, pr_connect_mode, pr_control FROM printer_tmp " +
                (constraint != null ? "WHERE pr_name LIKE '%" + escaped + "%' " : "") +
                "ORDER BY pr_order ASC";
    }

    public static final String SQL_SELECT_ALL_PRODUKTGRUPPE_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT _id, pg_name, pg_steuer, pg_color, pg_symbol FROM produktgruppen_tmp " +
                (constraint != null ? "WHERE pg_name LIKE '%" + escaped + "%' " : "") +
                "ORDER BY pg_order ASC";
    }

    public static final String SQL_SELECT_ALL_STORNOGRUND_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        // Rows with sg_special_oeffnen<>0 are never listed, with or without a constraint.
        return "SELECT _id, sg_name, sg_schwund FROM stornogrund_tmp " +
                (constraint != null ? "WHERE sg_name LIKE '%" + escaped + "%' AND sg_special_oeffnen=0 " : "WHERE sg_special_oeffnen=0 ") +
                "ORDER BY sg_order ASC";
    }

    public static final String SQL_SELECT_ALL_ZIELGRUPPEN_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT _id, zg_name, _zg_erzeugerstandort_id FROM ziel_gruppen_tmp " +
                (constraint != null ? "WHERE ziel_gruppen_tmp.zg_hide=0 AND zg_name LIKE '%" + escaped + "%' " : "WHERE ziel_gruppen_tmp.zg_hide=0 ") +
                "ORDER BY zg_order ASC";
    }

    public static final String SQL_SELECT_ALL_ZIEL_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        // Targets without a group are kept by the left join. Their zg_name is NULL, so a
        // constraint can only match them through z_name.
        return "SELECT ziel_tmp._id AS _id, z_name, z_size, _z_ziel_gruppe, z_split FROM ziel_tmp " +
                "OUTER LEFT JOIN ziel_gruppen_tmp ON ziel_tmp._z_ziel_gruppe=ziel_gruppen_tmp._id " +
                "WHERE ziel_tmp.z_hide=0 AND ziel_tmp.z_aktiv>=2 " +
                (constraint != null ? "AND (z_name LIKE '%" + escaped + "%' OR zg_name LIKE '%" + escaped + "%') " : "") +
                "ORDER BY ziel_gruppen_tmp.zg_order, z_order ASC";
    }

    public static final String SQL_SELECT_ALL_PRODUKT_OPTIONEN_GRUPPE_TMP(CharSequence constraint){
        // String.valueOf turns a null constraint into "null", so null searches for names starting
        // with "null". The match is a prefix match, not a substring match, and GROUP BY returns
        // one row per distinct name.
        String escaped = String.valueOf(constraint).replace("'", "''");
        return "SELECT _id, pog_name FROM produkt_optionen_gruppe_tmp " +
                "WHERE pog_name LIKE '" + escaped + "%' " +
                "GROUP BY pog_name";
    }

    /**
     * query must be empty or end with a conjunction and a space. The single ? binds the product
     * id.
     */
    public static final String SQL_SELECT_BARCODE_FROM_PRODUKT(Context context, String query){
        return "SELECT produkte.p_ean_code FROM produkte " +
                "WHERE " + query + "p_aktiv=3 AND produkte._id=?";
    }

    public static final String SQL_SELECT_ALL_PRODUKT_OPTION_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return  "SELECT produkt_optionen_tmp._id AS _id, po_name, po_preis, po_steuer, _po_erzeugerstandort_id, po_order, po_aktiv, po_verfuegbarkeit, _po_hauptprodukt_id, po_erzeugerstandort_zg_based, po_lagerstand " +
                "FROM produkt_optionen_tmp " +
                "OUTER LEFT JOIN erzeugerstandort_tmp ON produkt_optionen_tmp._po_erzeugerstandort_id=erzeugerstandort_tmp._id " +
                "WHERE po_aktiv>=2 " +
                (constraint != null ? "AND (po_name LIKE '%" + escaped + "%' OR erzeugerstandort_tmp.e_name LIKE '%" + escaped + "%')" : "") +
                "ORDER BY po_order ASC";
    }

    public static final String SQL_SELECT_ALL_RABATTE_TMP(CharSequence charSequence){
        String escaped = charSequence != null ? charSequence.toString().replace("'", "''") : null;
        // Discounts with negative ra_order or ra_wert above 100 are never returned.
        return charSequence != null
                ? "SELECT _id, ra_name, ra_wert FROM rabatte_tmp WHERE ra_order>=0 AND ra_wert<=100 AND ra_name LIKE '%" + escaped + "%' ORDER BY ra_order ASC"
                : "SELECT _id, ra_name, ra_wert FROM rabatte_tmp WHERE ra_order>=0 AND ra_wert<=100 ORDER BY ra_order ASC";
    }

    public static final String SQL_SELECT_ALL_RABATTE_WITH_PERCENTAGE_TMP(CharSequence charSequence){
        String escaped = charSequence != null ? charSequence.toString().replace("'", "''") : null;
        // The displayed name gets the value appended, for example "Staff" with ra_wert 10 shows
        // "Staff (10%)". ra_wert itself is still returned as its own column.
        return charSequence != null
                ? "SELECT _id, ra_name || ' (' || ra_wert || '%)' AS ra_name, ra_wert FROM rabatte_tmp WHERE ra_order>=0 AND ra_wert<=100 AND ra_name LIKE '%" + escaped + "%' ORDER BY ra_order ASC"
                : "SELECT _id, ra_name || ' (' || ra_wert || '%)' AS ra_name, ra_wert FROM rabatte_tmp WHERE ra_order>=0 AND ra_wert<=100 ORDER BY ra_order ASC";
    }


    public static final String SQL_SELECT_BESTELLUNG_SUB_CHILD_RABATT(String tableName) {
        // Returns the item's discount as a fraction, e.g. ra_wert 15 gives 0.15. With no matching
        // rabatte row the LEFT JOIN yields NULL, which becomes 0.0. tableName is inserted as is
        // and must have _id and _ba_rabatte columns.
        String nutz = "SELECT CASE WHEN ra_wert IS NULL THEN 0.0 ELSE ra_wert/100.0 END" +
                " FROM " + tableName +
                " LEFT JOIN rabatte ON " + tableName + "._ba_rabatte=rabatte._id WHERE " +
                tableName + "._id=?";
        return nutz;
    }

    /**
     * Option names of one ordered item with their prices after the item's discount.
     *
     * @param tableName table holding the ordered items
     * @return the query
     */
    public static final String SQL_SELECT_BESTELLUNG_TMP_SUB_CHILD(String tableName) {

        // The factor is 1 when the option is marked no-discount or the item has no discount (id 0
        // or no rabatte row). Otherwise it is (100 - ra_wert) / 100.0, where 100.0 forces real
        // division. Example: po_preis 2.50 with ra_wert 10 gives 2.25.
        String nutz = "SELECT produkt_optionen.po_name," +
                " ROUND(" +
                "   produkt_optionen.po_preis * (" +
                "     CASE" +
                "       WHEN produkt_optionen.po_no_discount = 1" +
                "         OR rabatte._id = 0 OR rabatte._id IS NULL" +
                "       THEN 1" +
                "       ELSE (100 - rabatte.ra_wert) / 100.0" +
                "     END" +
                "   ), 2" +
                " )" +
                " FROM bestellungen_produkte_optionen_tmp, produkt_optionen" +
                " LEFT JOIN " + tableName + " ON " + tableName + "._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen" +
                " OUTER LEFT JOIN rabatte ON " + tableName + "._ba_rabatte=rabatte._id" +
                " WHERE bestellungen_produkte_optionen_tmp._bpo_produkte_optionen=produkt_optionen._id AND _bpo_bestellungen_produkte_produkte_optionen=?";

        return nutz;

    }

    /**
     * The no-discount columns are only used from database version 246 on.
     */
    public static final String SQL_SELECT_BONS_PRODUKTE(int dbVersion) {

        // Before version 246 the literal 0 stands in for both columns, so "0 = 1" is false and
        // every product and option is treated as discountable.
        String productPoNoDiscountColumn = "0";
        String optionPoNoDiscountColumn = "0";

        if (dbVersion >= 246) {
            productPoNoDiscountColumn = "produkte.p_no_discount";
            optionPoNoDiscountColumn = "produkt_optionen.po_no_discount";
        }

        // Price per ordered item on one bon (bound to the single ?). Items with bp_bezahlt=2 count
        // as 0. The product price is rounded to two places on its own. Each discountable option is
        // rounded separately before summing, so the sum can differ from rounding the total once.
        // On refund bons (b_refund = 1), the no-discount product price and the no-discount option
        // sum are negated. Example: p_preis 10.00, ra_wert 20, one discountable option 1.00 and
        // one no-discount option 0.50 give 8.00 + 0.50 + 0.80 = 9.30.
        String nutz = "SELECT bestellungen_produkte._id AS _id," +
                " produkte.p_name AS Produkt," +
                " CASE WHEN bestellungen_produkte.bp_bezahlt=2 THEN 0" +
                " ELSE" +
                "   ROUND(produkte.p_preis * CASE " +
                "WHEN bestellungen_produkte._ba_rabatte = 0 THEN 1 " +
                "WHEN " + productPoNoDiscountColumn + " = 1 THEN" +
                " CASE WHEN bons.b_refund = 1 THEN -1 ELSE 1 END " +
                "ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)" +
                "   + (COALESCE(produkt_optionen_preis_no_discount, 0) * CASE WHEN bons.b_refund = 1 THEN -1 ELSE 1 END)" +
                "   + COALESCE(produkt_optionen_preis_discountable_rounded, 0) END AS Preis," +
                " rechnungen.rechnungen_sequence AS RechnungsNr," +
                " bestellungen_produkte._bp_bestellung AS bestellId" +
                " FROM bestellungen_produkte" +
                " OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id" +
                " OUTER  LEFT JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id" +
                " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id" +
                " JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte" +
                " JOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id" +
                " LEFT JOIN (SELECT bestellungen_produkte._id AS id," +
                " SUM(CASE WHEN " + optionPoNoDiscountColumn + " = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount," +
                " SUM(CASE WHEN " + optionPoNoDiscountColumn + " = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable," +
                " SUM(CASE WHEN " + optionPoNoDiscountColumn + " = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded" +
                " FROM bestellungen_produkte" +
                " LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen" +
                " LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen" +
                " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id" +
                " GROUP BY bestellungen_produkte._id) ON id=bestellungen_produkte._id" +
                " WHERE bestellungen_produkte_bons._bpb_bons=?";

        return nutz;
    }


    public static final String SQL_SELECT_KUNDEN_FILTER(CharSequence filter, Boolean room_flag) {

        String extra_filter_room = "";

        // A null room_flag adds no room condition. true keeps only customers with a non-empty
        // k_room, false only those with an empty or NULL k_room. The fragment ends with AND
        // because the name condition follows.
        if (room_flag != null && room_flag)
            extra_filter_room = " length(k_room) > 0 AND ";
        else if (room_flag != null && !room_flag)
            extra_filter_room = " (length(k_room) = 0  OR k_room is null) AND ";

        // quotes are doubled so the filter stays inside the SQL string literal
        String escapedFilter = filter == null ? null : filter.toString().replace("'", "''");

        // k_discount reads e.g. "A (10%)" for name A and ra_wert 10. Without a discount row the ||
        // concatenation yields NULL. Customers with k_aktiv below 2 are never listed.
        String nutz = "SELECT kunden._id AS _id, k_name, k_adresse, k_tel, k_mail, k_info, k_kartennummer, k_zip, k_city, k_room" +
                ", rabatte.ra_name || ' (' || rabatte.ra_wert || '%)' AS k_discount" +
                " FROM kunden" +
                " LEFT JOIN rabatte ON rabatte._id=kunden._k_discount_id" +
                " WHERE k_aktiv>=2 AND " +
                extra_filter_room +
                "(k_name LIKE '%" + escapedFilter + "%'" +
                " OR k_adresse LIKE '%" + escapedFilter + "%'" +
                " OR k_zip LIKE '%" + escapedFilter + "%'" +
                " OR k_city LIKE '%" + escapedFilter + "%'" +
                " OR k_tel LIKE '%" + escapedFilter + "%'" +
                " OR k_mail LIKE '%" + escapedFilter + "%'" +
                " OR k_room LIKE '%" + escapedFilter + "%'" +
                " OR k_kartennummer LIKE '%" + escapedFilter + "%'" +
                " OR k_info LIKE '%" + escapedFilter + "%' )" +

                "ORDER BY k_name ASC";

        return nutz;
    }

    /**
     * Same rows and columns as the full filter, but the search text is matched only against name
     * and room.
     */
    public static final String SQL_SELECT_KUNDEN_FILTER_PRIVACY(CharSequence filter, Boolean room_flag) {

        String extra_filter_room = "";

        if (room_flag != null && room_flag)
            extra_filter_room = " length(k_room) > 0 AND ";
        else if (room_flag != null && !room_flag)
            extra_filter_room = " (length(k_room) = 0 OR k_room is null) AND ";

        // quotes are doubled so the filter stays inside the SQL string literal
        String escapedFilter = filter == null ? null : filter.toString().replace("'", "''");

        String nutz = "SELECT kunden._id AS _id, k_name, k_adresse, k_tel, k_mail, k_info, k_kartennummer, k_zip, k_city, k_room" +
                ", rabatte.ra_name || ' (' || rabatte.ra_wert || '%)' AS k_discount" +
                " FROM kunden" +
                " LEFT JOIN rabatte ON rabatte._id=kunden._k_discount_id" +
                " WHERE k_aktiv>=2 AND " +
                extra_filter_room +
                "(k_name LIKE '%" + escapedFilter + "%'" +
                " OR k_room LIKE '%" + escapedFilter + "%' )" +

                "ORDER BY k_name ASC";

        return nutz;
    }

    public static final String SQL_SELECT_KUNDEN_BY_BARCODE(CharSequence barcode) {
        // Matches k_info exactly and case-insensitively, not as a substring. Quotes are doubled,
        // and a null barcode is compared as empty text.
        return "SELECT _id, k_name, k_adresse, k_tel, k_mail, k_info, k_kartennummer, k_zip, k_city, k_room, _k_discount_id, _k_paymentmethod_id" +
                " FROM kunden" +
                " WHERE k_aktiv>=2" +
                " AND (k_info='" + (barcode != null ? barcode.toString().replace("'", "''") : "") + "' COLLATE NOCASE)";
    }


    public static final String SQL_SELECT_KUNDEN_NOFILTER(Boolean room_flag) {

        String extra_filter_room = "";

        // Here the room fragment starts with AND, because it follows the fixed k_aktiv condition.
        if (room_flag != null && room_flag)
            extra_filter_room = " AND length(k_room) > 0 ";
        else if (room_flag != null && !room_flag)
            extra_filter_room = " AND (length(k_room) = 0 OR k_room is null) ";

        String nutz = "SELECT kunden._id AS _id, k_name, k_adresse, k_tel, k_mail, k_info, k_kartennummer, k_zip, k_city, k_room" +
                ", rabatte.ra_name || ' (' || rabatte.ra_wert || '%)' AS k_discount" +
                " FROM kunden" +
                " LEFT JOIN rabatte ON rabatte._id=kunden._k_discount_id" +
                " WHERE k_aktiv>=2 " +
                extra_filter_room +
                "ORDER BY k_name ASC";

        return nutz;
    }


    public static final String SQL_SELECT_LETZTER_PRODUKT_EINTRAG_STORNO(int anz) {

        // Always yields at least one placeholder, e.g. anz 3 gives " ?,  ?,  ?" and anz 1 gives "
        // ?", so the number of bound ids must equal anz. Identical rows are grouped so their count
        // can be read from the first column.
        String nutzcdn = repeat(" ?, ", anz - 1) + " ?";

        String nutz = "SELECT Count(*), _bp_produkt, _ba_rabatte, bp_steuer_selection, bp_weight, bp_tara, bp_factor FROM bestellungen_produkte_tmp" +
                " WHERE _id in (" + nutzcdn + ")" +
                " GROUP BY _bp_produkt, _ba_rabatte, bp_steuer_selection, bp_weight, bp_tara, bp_factor";

        return nutz;
    }

    public static final String SQL_SELECT_LETZTER_PRODUKT_OPTIONEN_EINTRAG_STORNO(int anz) {
        // Same placeholder rule as the product query; anz must equal the number of bound item ids.
        String nutzcdn = repeat(" ?, ", anz - 1) + " ?";
        String nutz = "SELECT COUNT(*), _bpo_produkte_optionen, _ba_rabatte, bp_steuer_selection" +
                " FROM bestellungen_produkte_optionen_tmp JOIN bestellungen_produkte_tmp" +
                " ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen" +
                " WHERE bestellungen_produkte_tmp._id in (" + nutzcdn + ")" +
                " GROUP BY _bpo_produkte_optionen, _ba_rabatte, bp_steuer_selection ";
        return nutz;
    }


    public static String SQL_SELECT_DISCOUNTED_SUM_FOR_TMP_ITEMS(String alias) {
        // Uses the default tmp item table.
        return SQL_SELECT_DISCOUNTED_SUM_FOR_TMP_ITEMS("bestellungen_produkte_tmp", alias);
    }


    public static String SQL_SELECT_GANG_DEFAULT(String suffix) {

        // A null suffix selects the base tmp table; otherwise "_" + suffix is appended.
        String bestellungen_tmp = (suffix == null) ? "bestellungen_produkte_tmp" : "bestellungen_produkte_tmp_" + suffix;

        // Picks the active gang (g_aktiv=2) with the lowest g_order that at least one tmp item
        // refers to. If no item refers to one, the result is empty.
        String nutz =
                "SELECT gang._id FROM gang INNER JOIN " + bestellungen_tmp +
                        " ON " + bestellungen_tmp + "._ba_gang=gang._id" +
                        " WHERE gang.g_aktiv=2" +
                        " GROUP BY gang._id ORDER BY gang.g_order ASC LIMIT 1";

        return nutz;
    }

    public static final String SQL_SELECT_BESTELLUNG_FROM_TABLES(String ziel_ids) {

        // ziel_ids is pasted into the IN list as is, e.g. "3,7". Only items with bp_bezahlt <= 0
        // are returned.
        String nutz = "SELECT bestellungen._id, bestellungen_produkte._id " +
                " FROM bestellungen_produkte JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                " WHERE bestellungen._b_ziel_id in (" + ziel_ids + ") AND bestellungen_produkte.bp_bezahlt<=0";

        return nutz;
    }

    public static final String SQL_SELECT_BESTELLUNGEN_TMP_1__FUNC(String _tmp_ids) {
        // _tmp_ids must carry its own parentheses, e.g. "(1,2)", since IN is followed directly by
        // it.
        String nutz = "SELECT _bp_produkt, bp_kommentar, _ba_rabatte, p_preis_tmp, bp_steuer_selection, _ba_bestellungen_produkte_produkte_optionen" +
                " FROM bestellungen_produkte_tmp" +
                " WHERE bestellungen_produkte_tmp._id IN " + _tmp_ids;
        return nutz;
    }

    /**
     * Orders of one table with item counts, payment and processing states.
     *
     * @param shift_filter additional condition appended to the outer query
     * @return the query
     */
    public static final String SQL_SELECT_BESTELLUNGEN_TMP_FUNC(String shift_filter) {

        // Bearbeitet averages the item's and its options' processing values. Items without options
        // use 1 for the option part. With integer values the division truncates, so 1 and 0 give 0
        // and only 1 and 1 give 1; MIN then makes the order 1 only if every item reaches 1.
        String nutz = "SELECT bestellungen_tmp._id AS _id, bestellungen_tmp.b_zeit AS Zeit" +
                ", COUNT(bestellungen_produkte_tmp._id) AS AnzProdukte" +
                ", MIN(bestellungen_produkte_tmp.bp_bezahlt) AS Bezahlt" +
                ", MIN((bestellungen_produkte_tmp.bp_bearbeitet+case when bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen<>0 then bpo_bearbeitet else 1 end)/2) AS Bearbeitet" +
                ", bestellungen_tmp.original_bestellung AS original_bestellung" +
                ", bestellungen_tmp.b_tischwechsel_count" +
                ", MAX(bestellungen_produkte_tmp.bp_bezahlt) AS BezahltMax" +
                ", bestellungen_tmp.b_ziel_split AS Split" +
                " FROM  bestellungen_produkte_tmp" +
                ", (SELECT bestellungen_tmp._id AS id" +
                ", MIN(bestellungen_produkte_optionen.bpo_bearbeitet) AS bpo_bearbeitet" +
                " FROM bestellungen_produkte_tmp" +
                " LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen" +
                " LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen" +
                " JOIN bestellungen_tmp ON bestellungen_tmp._id=bestellungen_produkte_tmp._bp_bestellung" +
                " WHERE bestellungen_tmp._b_ziel_id=?" +
                " GROUP BY bestellungen_produkte_tmp._bp_bestellung) AS query" +
                " JOIN bestellungen_tmp ON bestellungen_tmp._id=bestellungen_produkte_tmp._bp_bestellung" +
                " JOIN produkte " +
                " ON bestellungen_produkte_tmp._bp_produkt=produkte._id" +
                " WHERE query.id=bestellungen_tmp._id AND bestellungen_tmp._b_ziel_id=? " + shift_filter +
                "GROUP BY bestellungen_produkte_tmp._bp_bestellung ORDER BY Zeit DESC";
        return nutz;
    }


    public static final String SQL_SELECT_BESTELLUNGEN_PRODUKTE_MEINE_FUNC(String shift_filter) {

        // Placeholders bind in the order user, ziel, user, ziel. shift_filter is inserted twice,
        // each time directly before GROUP BY, so it must be empty or end with a space.
        String nutz = "SELECT bestellungen_produkte._id AS _id," +
                "        COUNT(produkte.p_name) AS anzahl," +
                "        produkte.p_name AS p_name," +
                "        SUM(" +
                "           CASE WHEN bestellungen_produkte.bp_bezahlt=2 THEN 0" +
                "                 ELSE ROUND(produkte.p_preis * CASE" +
                "                         WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1" +
                "                         ELSE (100 - rabatte.ra_wert) / 100.0" +
                "                     END, 2)" +
                "                     + COALESCE(produkt_optionen_preis_no_discount, 0)" +
                "                     + COALESCE(produkt_optionen_preis_discountable_rounded, 0)" +
                "            END" +
                "       ) AS p_preis" +
                " FROM bestellungen_produkte OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                // option prices of every ordered item, split by discountability
                " LEFT JOIN (SELECT bestellungen_produkte._id AS id," +
                " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END)" +
                " AS produkt_optionen_preis_no_discount," +
                " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END)" +
                " AS produkt_optionen_preis_discountable," +
                " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE" +
                " ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END)" +
                " AS produkt_optionen_preis_discountable_rounded" +
                " FROM bestellungen_produkte" +
                " LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen" +
                " LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen" +
                " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                " WHERE bestellungen_produkte.bp_bezahlt<=0" +
                " AND bestellungen._b_user_id=? AND bestellungen._b_ziel_id=? " + shift_filter +
                "GROUP BY bestellungen_produkte._id) ON id=bestellungen_produkte._id" +
                " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id" +
                " WHERE bestellungen_produkte.bp_bezahlt<=0" +
                " AND bestellungen._b_user_id=? AND bestellungen._b_ziel_id=? " + shift_filter +
                "GROUP BY produkte.p_name" +
                " ORDER BY bestellungen_produkte._bp_bestellung, bestellungen_produkte._id ASC";
        return nutz;
    }

    public static final String SQL_SELECT_BESTELLUNGEN_PRODUKTE_ALLE_FUNC(String ziel_id) {

        // ziel_id is not bound. It is appended as is after each "_b_ziel_id=? ", twice, and must
        // be empty or end with a space; the two ? both take the ziel id.
        String nutz = "SELECT bestellungen_produkte._id AS _id," +
                " COUNT(produkte.p_name) AS anzahl," +
                " produkte.p_name AS p_name," +
                " SUM(CASE WHEN bestellungen_produkte.bp_bezahlt=2 THEN 0" +
                " ELSE" +
                "   ROUND(produkte.p_preis * CASE" +
                "       WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1" +
                "       ELSE (100 - rabatte.ra_wert) / 100.0" +
                "   END, 2)" +
                "   + COALESCE(produkt_optionen_preis_no_discount, 0)" +
                "   + COALESCE(produkt_optionen_preis_discountable_rounded, 0) END) AS p_preis" +
                " FROM bestellungen_produkte OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                // option prices of every ordered item, split by discountability
                " LEFT JOIN (SELECT bestellungen_produkte._id AS id," +
                " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END)" +
                " AS produkt_optionen_preis_no_discount," +
                " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END)" +
                " AS produkt_optionen_preis_discountable," +
                " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE" +
                " ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END)" +
                " AS produkt_optionen_preis_discountable_rounded" +
                " FROM bestellungen_produkte" +
                " LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen" +
                " LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen" +
                " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                " WHERE bestellungen_produkte.bp_bezahlt<=0" +
                " AND bestellungen._b_ziel_id=? " + ziel_id +
                "GROUP BY bestellungen_produkte._id) ON id=bestellungen_produkte._id" +
                " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id" +
                " WHERE bestellungen_produkte.bp_bezahlt<=0" +
                " AND bestellungen._b_ziel_id=? " + ziel_id +
                "GROUP BY produkte.p_name" +
                " ORDER BY bestellungen_produkte._bp_bestellung, bestellungen_produkte._id ASC";
        return nutz;
    }

    /**
     * Placeholders bind ziel first, then user.
     */
    public static final String SQL_SELECT_MAX_BEZAHL_MIN_MAX_MEINE_FUNC(String shift_filter) {
        // shift_filter follows the last ? with no space, so it must start with one. With no
        // matching rows MIN returns NULL.
        String nutz = "SELECT MIN(bestellungen_produkte.bp_bezahlt) AS min FROM bestellungen_produkte"
                + " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
                + " WHERE bestellungen._b_ziel_id=? AND bestellungen._b_user_id=?" + shift_filter;
        return nutz;
    }

    public static final String SQL_SELECT_MAX_BEZAHL_MIN_MAX_ALLE_FUNC(String shift_filter) {
        String nutz = "SELECT MIN(bestellungen_produkte.bp_bezahlt) AS min FROM bestellungen_produkte"
                + " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
                + " WHERE bestellungen._b_ziel_id=?" + shift_filter;
        return nutz;
    }


    /**
     * Builds one row per order of the current ziel and user, with the unpaid total
     * (PreisNichtBezahlt), a paid flag and a processed flag, newest first. The filter is pasted
     * unchanged into four WHERE clauses where bestellungen is in scope. It must therefore be empty
     * or start with " AND ", and never null, since Java would then insert the text "null". The
     * query has eight placeholders, bound as four (ziel_id, user_id) pairs in order.
     */
    public static final String SQL_SELECT_MEINE_OFFENE_BEZAHLUNGEN_FUNC(final String filter) {
        // Each unpaid line is its product price with the line discount, rounded to 2 places, plus
        // the option sums from the inner query. Example: product 2.50 with a 10 rabatt gives 2.25,
        // a discountable 0.50 option gives 0.45, and a 1.00 no-discount option stays 1.00, so the
        // line adds 3.70. In Bearbeitet, integer division makes (1+0)/2 read 0, so a line reads 1
        // only when the product and its options both do.
        return "SELECT _id_tmp AS _id, Zeit, PreisNichtBezahlt, Bezahlt, Bearbeitet FROM bestellungen, " +
                /* Produktpreise  */
                "(SELECT bestellungen_produkte._bp_bestellung AS _id_tmp, " +
                "        bestellungen.b_zeit AS Zeit, " +
                "        SUM( " +
                "             ROUND(produkte.p_preis * (CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 " +
                "                                           THEN 1 " +
                "                                           ELSE (100 - rabatte.ra_wert) / 100.0 END), 2) " +
                "              + COALESCE(produkt_optionen_preis_no_discount, 0) " +
                "              + COALESCE(produkt_optionen_preis_discountable_rounded, 0) " +
                "       ) AS PreisNichtBezahlt, " +
                "        0 AS Bezahlt, " +
                "        MIN((bestellungen_produkte.bp_bearbeitet + " +
                "             CASE WHEN bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen<>0 " +
                "                  THEN bpo_bearbeitet ELSE 1 END " +
                "        )/2) AS Bearbeitet " +
                /* Produktpreis der offenen Bestellungen nicht bezahlt */
                " FROM bestellungen_produkte, " +
                "      (SELECT bestellungen_produkte._bp_bestellung AS id, " +
                "              SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, " +
                "              SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, " +
                "              SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded, " +

                "              MIN(bestellungen_produkte_optionen.bpo_bearbeitet) AS bpo_bearbeitet " +
                "       FROM bestellungen_produkte " +
                "       LEFT JOIN bestellungen_produkte_optionen " +
                "              ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen = bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen " +
                "       LEFT JOIN produkt_optionen " +
                "              ON produkt_optionen._id = bestellungen_produkte_optionen._bpo_produkte_optionen " +
                "       LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte = rabatte._id " +
                "       JOIN bestellungen ON bestellungen._id = bestellungen_produkte._bp_bestellung " +
                "       WHERE bestellungen_produkte.bp_bezahlt=0 AND " +
                "             bestellungen._b_ziel_id=? AND " +
                "             bestellungen._b_user_id=? " + filter +
                "       GROUP BY bestellungen_produkte._bp_bestellung) AS query " +
                " JOIN produkte ON bestellungen_produkte._bp_produkt = produkte._id " +
                " JOIN bestellungen ON bestellungen._id = bestellungen_produkte._bp_bestellung " +
                " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte = rabatte._id " +
                " WHERE bestellungen_produkte.bp_bezahlt=0 AND " +
                "       query.id = bestellungen_produkte._bp_bestellung AND " +
                "       bestellungen._b_ziel_id=? AND " +
                "       bestellungen._b_user_id=? " + filter +
                " GROUP BY bestellungen_produkte._bp_bestellung " +

                " UNION " +
                /* Bestellungen, deren Produkte alle bezahlt sind */
                " SELECT bestellungen_produkte._bp_bestellung AS _id_tmp, " +
                "        bestellungen.b_zeit AS Zeit, " +
                "        0 AS PreisNichtBezahlt, " +
                "        MIN(bestellungen_produkte.bp_bezahlt) AS Bezahlt, " +
                "        MIN(bestellungen_produkte.bp_bearbeitet) AS Bearbeitet " +
                " FROM bestellungen_produkte " +
                " JOIN produkte ON bestellungen_produkte._bp_produkt = produkte._id " +
                " JOIN bestellungen ON bestellungen._id = bestellungen_produkte._bp_bestellung " +
                " WHERE bestellungen._b_ziel_id=? AND " +
                "       bestellungen._b_user_id=? " + filter +
                " GROUP BY bestellungen_produkte._bp_bestellung " +
                " HAVING MIN(bestellungen_produkte.bp_bezahlt)>0) AS query " +

                "JOIN bestellungen_produkte ON bestellungen._id = bestellungen_produkte._bp_bestellung " +
                "WHERE bestellungen._b_ziel_id=? AND " +
                "      bestellungen._b_user_id=? AND " +
                "      bestellungen._id = query._id_tmp " + filter +
                "GROUP BY _id_tmp ORDER BY Zeit DESC";
    }

    /**
     * aenderungen_filter sits just before "_p_produktgruppe_id=?" in both parts, so it must be
     * empty or end with " AND ". The four placeholders are bound as produktgruppe, ziel,
     * produktgruppe, ziel.
     */
    public static final String SQL_SELECT_PRODUKTE(final Context context, final String aenderungen_filter) {
        // Both branches must keep the same columns in both UNION parts. This branch adds
        // P_JSON_COLUMN to each part and folds the price of auto-ordered options into p_preis.
        if (PRODUCTOPTION_ALL_INCLUDED_PRICE_EMMELN) {
            // Those options are the active ones (po_aktiv=2) in groups with pog_order_all=1,
            // summed per master option. A product with none keeps its own p_preis.
            return /* First the non template products */
                    "SELECT * FROM (SELECT produkte._id AS _id, p_name, " +
                    "p_preis+(CASE WHEN produkt_optionen_preis IS NULL THEN 0 ELSE produkt_optionen_preis END) AS p_preis, " + // includes automatically loaded product options
                    "p_verfuegbarkeit, produktgruppen.pg_color AS color, " +
                    "(CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, " +
                    "master_produkt_optionen.mpo_optional AS option_optional, " +
                    "CASE WHEN produkte._p_happyhour_id>0 AND produkte._p_happyhour_produkt_id=0 THEN 1 ELSE 0 END AS happyhour, " +
                    "CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, " +
                    "p_ean_code AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, 0 AS attribute_cnt, produkte." + P_JSON_COLUMN +
                    " AS " + P_JSON_COLUMN + ", produkte.p_type AS p_type " +
                    "FROM produkte, ziel " +
                    "LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                    "LEFT JOIN (SELECT produkt_optionen_gruppe._pog_master_produkt_optionen_id AS id, " +
                    "SUM(produkt_optionen.po_preis) AS produkt_optionen_preis FROM produkt_optionen " +
                    "LEFT JOIN produkt_optionen_produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id=produkt_optionen._id " +
                    "LEFT JOIN produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id " +
                    "WHERE produkt_optionen_gruppe.pog_order_all=1 AND " +
                    "produkt_optionen.po_aktiv=2 " +
                    "GROUP BY id" +
                    ") ON id=master_produkt_optionen._id " +
                    "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND " +
                    "produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                    "JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id " +
                    "WHERE produkte.p_aktiv=3 AND (" +
                    "produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND " + aenderungen_filter +
                    "_p_produktgruppe_id=? AND ziel._id=? AND (_product_tmpl_id=0 OR _product_tmpl_id IS NULL)" +
                    "UNION " + /* Then the attributes */
                    "SELECT produkte._id AS _id, p_name, (p_preis-p_price_extra) AS p_preis, " +
                    "MAX(p_verfuegbarkeit) as p_verfuegbarkeit, produktgruppen.pg_color AS color, " +
                    "(CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, " +
                    "master_produkt_optionen.mpo_optional AS option_optional, " +
                    "0 AS happyhour, " +
                    "CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, " +
                    "MAX(p_ean_code) AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, " +
                    "COUNT(_product_tmpl_id) AS attribute_cnt, produkte." + P_JSON_COLUMN +
                    " AS " + P_JSON_COLUMN + ", produkte.p_type AS p_type " +
                    "FROM produkte, ziel " +
                    "LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                    "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND " +
                    "produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                    "JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id " +
                    "WHERE produkte.p_aktiv=3 AND (" +
                    "produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND " + aenderungen_filter +
                    "_p_produktgruppe_id=? AND ziel._id=? AND _product_tmpl_id>0 " +
                    "GROUP BY _product_tmpl_id) ORDER BY p_order ASC";
        } else {
            // Here p_preis is the product's own price only, and no JSON column is selected.
            return /* First the non attribute products */
                    "SELECT * FROM (SELECT produkte._id AS _id, p_name, " +
                    "p_preis, " + // does not include automatically loaded product options
                    "p_verfuegbarkeit, produktgruppen.pg_color AS color, " +
                    "(CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, " +
                    "master_produkt_optionen.mpo_optional AS option_optional, " +
                    "CASE WHEN produkte._p_happyhour_id>0 AND produkte._p_happyhour_produkt_id=0 THEN 1 ELSE 0 END AS happyhour, " +
                    "CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, " +
                    "p_ean_code AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, 0 AS attribute_cnt, " +
                    "produkte.p_type AS p_type " +
                    "FROM produkte, ziel " +
                    "LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                    "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND " +
                    "produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                    "JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id " +
                    "WHERE produkte.p_aktiv=3 AND (" +
                    "produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND " + aenderungen_filter +
                    "_p_produktgruppe_id=? AND ziel._id=? AND (_product_tmpl_id=0 OR _product_tmpl_id IS NULL)" +
                    /* Then the attributes */
                    "UNION SELECT produkte._id AS _id, p_name, (p_preis-p_price_extra) AS p_preis, " +
                    "MAX(p_verfuegbarkeit) as p_verfuegbarkeit, produktgruppen.pg_color AS color, " +
                    "(CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, " +
                    "master_produkt_optionen.mpo_optional AS option_optional, " +
                    "0 AS happyhour, " +
                    "CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, " +
                    "MAX(p_ean_code) AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, " +
                    "COUNT(_product_tmpl_id) AS attribute_cnt, " +
                    "produkte.p_type AS p_type " +
                    "FROM produkte, ziel " +
                    "LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                    "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND " +
                    "produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                    "JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id " +
                    "WHERE produkte.p_aktiv=3 AND (" +
                    "produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND " + aenderungen_filter +
                    "_p_produktgruppe_id=? AND ziel._id=? AND _product_tmpl_id>0 " +
                    "GROUP BY _product_tmpl_id) ORDER BY p_order ASC";
        }
    }
    /**
     * A null suffix reads the base tmp table, otherwise bestellungen_produkte_tmp_<suffix>. Both
     * suffix and filter are pasted in raw, and a null filter means no WHERE clause.
     */
    public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_TMP(final String suffix, final String filter){
        String search;
        if (suffix == null)
            search = "bestellungen_produkte_tmp";
        else
            search = "bestellungen_produkte_tmp_" + suffix;
        // Readers go by column position, because the tax CASE column has no alias. It yields
        // p_steuer_sec when bp_steuer_selection > 0, else p_steuer. Rows without a gang have a
        // NULL g_order, which SQLite sorts first in ascending order.
        return "SELECT " + search + "._id, _bp_produkt, bp_bezahlt, bp_kommentar, _bp_bestellung, _ba_bezahlart, _ba_rabatte, " +
                "_ba_stornogrund, bp_bearbeitet, _ba_bestellungen_produkte_produkte_optionen, _ba_gang, p_preis_tmp, _ba_bezahlart_2, _ba_bezahlart_2_value, " +
                "produkte.p_preis, rabatte.ra_wert, CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END, produkte.p_name, bp_steuer_selection, bp_weight, bp_tara, bp_factor, bp_gutschein_info " +
                "FROM " + search + " " +
                "LEFT JOIN gang ON " + search + "._ba_gang=gang._id " +
                "LEFT JOIN produkte ON " + search + "._bp_produkt=produkte._id " +
                "OUTER LEFT JOIN rabatte ON " + search + "._ba_rabatte=rabatte._id " +
                (filter != null ? "WHERE " + filter + " " : "") +
                "ORDER BY gang.g_order ASC, " + search + "._id ASC";
    }

    /**
     * Same columns as SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_TMP except p_preis_tmp, so every column
     * after _ba_gang sits one index lower than there.
     */
    public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_TMP_DIFF_1(final String suffix){
        String search;
        if (suffix == null)
            search = "bestellungen_produkte_tmp";
        else
            search = "bestellungen_produkte_tmp_" + suffix;
        // only rows with bp_bezahlt > 0
        return "SELECT " + search + "._id, _bp_produkt, bp_bezahlt, bp_kommentar, _bp_bestellung, _ba_bezahlart, _ba_rabatte, " +
                "_ba_stornogrund, bp_bearbeitet, _ba_bestellungen_produkte_produkte_optionen, _ba_gang, _ba_bezahlart_2, _ba_bezahlart_2_value, " +
                "produkte.p_preis, rabatte.ra_wert, CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END, produkte.p_name, bp_steuer_selection, bp_weight, bp_tara, bp_factor, bp_gutschein_info " +
                "FROM " + search + " " +
                "LEFT JOIN gang ON " + search + "._ba_gang=gang._id " +
                "LEFT JOIN produkte ON " + search + "._bp_produkt=produkte._id " +
                "OUTER LEFT JOIN rabatte ON " + search + "._ba_rabatte=rabatte._id " +
                "WHERE " + search + ".bp_bezahlt>0 ORDER BY gang.g_order ASC, " + search + "._id ASC";
    }

    /**
     * search is a table name pasted raw. Grouping by produkte._id yields one row per product,
     * where anzahl counts its lines and p_preis sums their totals. Two lines of 3.70 each give
     * anzahl 2 and p_preis 7.40. _id and bestellung come from one row of the group, as SQLite
     * picks it.
     */
    public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_AENDERN_TMP(String search) {
        // Line prices use the same rounding rules as SQL_SELECT_MEINE_OFFENE_BEZAHLUNGEN_FUNC.
        // Each discounted option is rounded on its own before summing, so both queries give the
        // same totals for the same lines.
        return "SELECT " + search + "._id AS _id, COUNT(produkte.p_name) AS anzahl, produkte.p_name AS p_name, produkte._id AS produkt_id, " +
                "SUM(" +
                "  ROUND(produkte.p_preis * CASE WHEN " + search + "._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2) " +
                "  + COALESCE(produkt_optionen_preis_no_discount, 0) " +
                "  + COALESCE(produkt_optionen_preis_discountable_rounded, 0)" +
                ") AS p_preis, " +
                search + "._bp_bestellung AS bestellung FROM " + search + " OUTER LEFT JOIN rabatte ON " + search + "._ba_rabatte=rabatte._id " +
                "LEFT JOIN (SELECT " + search + "._id AS id, " +
                "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, " +
                "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, " +
                "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded " +
                "FROM " + search + " " +
                "LEFT JOIN bestellungen_produkte_optionen ON " +
                search + "._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen " +
                "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen " +
                "LEFT JOIN rabatte ON " + search + "._ba_rabatte=rabatte._id " +
                "GROUP BY " + search + "._id) " +
                "ON id=" + search + "._id " +
                "JOIN produkte ON " + search + "._bp_produkt=produkte._id GROUP BY produkte._id ORDER BY " + search + "._bp_bestellung, " + search + "._id ASC";
    }


    /**
     * bedingung is spliced in raw, directly before "GROUP BY" with no separator, so it must be
     * valid SQL ending in a space. Lines with bp_bezahlt=2 still count in anzahl but add 0 to
     * p_preis. A _ba_rabatte of 0 or p_no_discount=1 keeps the full product price.
     */
    public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_ANSICHT_TMP(String bedingung, String buchhaltung) {
        // Each line's price is the product price times (100 - ra_wert)/100, rounded to cents.
        // Options are added on top: no-discount options at full price, discountable options each
        // discounted and rounded. Example: price 3.99, ra_wert 10, a 0.50 no-discount option and a
        // 2.00 discountable one give 3.59 + 0.50 + 1.80 = 5.89.
        return "SELECT " + buchhaltung +

                "._id AS _id, COUNT(produkte.p_name) AS anzahl, produkte.p_name AS p_name, produkte._id AS produkt_id, SUM(CASE WHEN " + buchhaltung + ".bp_bezahlt=2 THEN 0 ELSE   ROUND(produkte.p_preis * CASE WHEN " + buchhaltung + "._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)   + COALESCE(produkt_optionen_preis_no_discount, 0)   + COALESCE(produkt_optionen_preis_discountable_rounded, 0) END) AS p_preis, " + buchhaltung +

                "._bp_bestellung AS bestellung FROM " + buchhaltung + " OUTER LEFT JOIN rabatte ON " + buchhaltung + "._ba_rabatte=rabatte._id LEFT JOIN (SELECT " + buchhaltung + "._id AS id, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded FROM " + buchhaltung + " LEFT JOIN bestellungen_produkte_optionen ON " + buchhaltung + "._ba_bestellungen_produkte_produkte_optionen" + "=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen LEFT JOIN rabatte ON " + buchhaltung + "._ba_rabatte=rabatte._id GROUP BY " + buchhaltung + "._id) ON id=" + buchhaltung + "._id JOIN produkte ON " +

                buchhaltung + "._bp_produkt=produkte._id WHERE " + bedingung + "GROUP BY produkte._id ORDER BY " + buchhaltung + "._bp_bestellung, " + buchhaltung + "._id ASC";
    }

    /**
     * There are two ? placeholders, both upper bounds on bp_bezahlt: one in the subquery and one
     * in the outer WHERE. Bind the same value twice. A non-NULL p_preis_tmp replaces the catalog
     * price before the discount is applied.
     */
    public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_BEZAHLENSTORNIEREN_TMP(String buchhaltung) {
        // The comma join with the subquery keeps only lines that passed its bp_bezahlt filter.
        // query.id=_id in the outer WHERE pairs each line with its own option sums.
        return "SELECT " + buchhaltung

                + "._id AS _id, COUNT(produkte._id) AS anzahl, produkte.p_name AS p_name, produkte._id AS produkt_id, SUM(  ROUND((CASE WHEN " + buchhaltung + ".p_preis_tmp IS NULL THEN produkte.p_preis ELSE " + buchhaltung + ".p_preis_tmp END) * CASE WHEN " + buchhaltung + "._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)   + COALESCE(produkt_optionen_preis_no_discount, 0)   + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) AS p_preis, " + buchhaltung

                + "._bp_bestellung AS bestellung FROM " + buchhaltung + ", (SELECT " + buchhaltung + "._id AS id, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded FROM " + buchhaltung + " LEFT JOIN bestellungen_produkte_optionen ON " + buchhaltung + "._ba_bestellungen_produkte_produkte_optionen" + "=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen LEFT JOIN rabatte ON " + buchhaltung + "._ba_rabatte=rabatte._id WHERE " + buchhaltung + ".bp_bezahlt<=? GROUP BY " + buchhaltung + "._id) AS query OUTER LEFT JOIN rabatte ON " + buchhaltung + "._ba_rabatte=rabatte._id JOIN produkte ON " +

                buchhaltung + "._bp_produkt=produkte._id WHERE query.id=" + buchhaltung + "._id AND " + buchhaltung + ".bp_bezahlt<=? GROUP BY produkte._id ORDER BY " + buchhaltung + "._bp_bestellung, " + buchhaltung + "._id ASC";
    }

    /**
     * Groups per product and per order, newest order (b_zeit) first. There is no bp_bezahlt filter
     * and no CASE on bp_bezahlt=2, so every row of buchhaltung is priced.
     */
    public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_GROUP_AENDERN_TMP(String buchhaltung) {
        return "SELECT " + buchhaltung +

                "._id AS _id, COUNT(produkte.p_name) AS anzahl, produkte.p_name AS p_name, produkte._id AS produkt_id, SUM(  ROUND(produkte.p_preis * CASE WHEN " + buchhaltung + "._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)   + COALESCE(produkt_optionen_preis_no_discount, 0)   + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) AS p_preis, " + buchhaltung

                + "._bp_bestellung AS bestellung FROM " + buchhaltung + ", (SELECT " + buchhaltung + "._id AS id, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded FROM " + buchhaltung + " LEFT JOIN bestellungen_produkte_optionen ON " + buchhaltung + "._ba_bestellungen_produkte_produkte_optionen" + "=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen LEFT JOIN rabatte ON " + buchhaltung + "._ba_rabatte=rabatte._id GROUP BY " + buchhaltung + "._id) AS query OUTER LEFT JOIN rabatte ON " + buchhaltung + "._ba_rabatte=rabatte._id OUTER LEFT JOIN bestellungen ON " + buchhaltung + "._bp_bestellung=bestellungen._id JOIN produkte ON " +

                buchhaltung + "._bp_produkt=produkte._id WHERE query.id = " + buchhaltung + "._id GROUP BY produkte._id, " + buchhaltung + "._bp_bestellung ORDER BY bestellungen.b_zeit DESC, " + buchhaltung + "._id ASC";
    }

    /**
     * Same grouping as the method above, with bedingung ANDed in. bedingung must end with a space
     * because "GROUP BY" follows it directly. Lines with bp_bezahlt=2 add 0 to p_preis.
     */
    public static String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_GROUP_ANSICHT_TMP(String bedingung, String buchhaltung) {
        return "SELECT " + buchhaltung

                + "._id AS _id, COUNT(produkte.p_name) AS anzahl, produkte.p_name AS p_name, produkte._id AS produkt_id, SUM(CASE WHEN " + buchhaltung + ".bp_bezahlt=2 THEN 0 ELSE   ROUND(produkte.p_preis * CASE WHEN " + buchhaltung + "._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)   + COALESCE(produkt_optionen_preis_no_discount, 0)   + COALESCE(produkt_optionen_preis_discountable_rounded, 0) END) AS p_preis, " + buchhaltung

                + "._bp_bestellung AS bestellung FROM " + buchhaltung + ", (SELECT " + buchhaltung + "._id AS id, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded FROM " + buchhaltung + " LEFT JOIN bestellungen_produkte_optionen ON " + buchhaltung + "._ba_bestellungen_produkte_produkte_optionen" + "=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen LEFT JOIN rabatte ON " + buchhaltung + "._ba_rabatte=rabatte._id GROUP BY " + buchhaltung + "._id) AS query OUTER LEFT JOIN rabatte ON " + buchhaltung + "._ba_rabatte=rabatte._id OUTER LEFT JOIN bestellungen ON " + buchhaltung + "._bp_bestellung=bestellungen._id JOIN produkte ON " +

                buchhaltung + "._bp_produkt=produkte._id WHERE query.id=" + buchhaltung + "._id AND " + bedingung + "GROUP BY produkte._id, " + buchhaltung + "._bp_bestellung ORDER BY bestellungen.b_zeit DESC, " + buchhaltung + "._id ASC";
    }

    /**
     * Grouped per product and order, with the two bp_bezahlt<=? bounds and the p_preis_tmp
     * override; both placeholders take the same value.
     */
    public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_GROUP_BEZAHLENSTORNIEREN_TMP(String buchhaltung) {
        return "SELECT " + buchhaltung

                + "._id AS _id, COUNT(produkte._id) AS anzahl, produkte.p_name AS p_name, produkte._id AS produkt_id, SUM(  ROUND((CASE WHEN " + buchhaltung + ".p_preis_tmp IS NULL THEN produkte.p_preis ELSE " + buchhaltung + ".p_preis_tmp END) * CASE WHEN " + buchhaltung + "._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)   + COALESCE(produkt_optionen_preis_no_discount, 0)   + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) AS p_preis, " + buchhaltung

                + "._bp_bestellung AS bestellung FROM " + buchhaltung + ", (SELECT " + buchhaltung + "._id AS id, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded FROM " + buchhaltung + " LEFT JOIN bestellungen_produkte_optionen ON " + buchhaltung + "._ba_bestellungen_produkte_produkte_optionen" + "=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen LEFT JOIN rabatte ON " + buchhaltung + "._ba_rabatte=rabatte._id WHERE " + buchhaltung + ".bp_bezahlt<=? GROUP BY " + buchhaltung + "._id) AS query OUTER LEFT JOIN rabatte ON " + buchhaltung + "._ba_rabatte=rabatte._id OUTER LEFT JOIN bestellungen ON " + buchhaltung + "._bp_bestellung=bestellungen._id JOIN produkte ON " +

                buchhaltung + "._bp_produkt=produkte._id WHERE query.id=" + buchhaltung + "._id AND " + buchhaltung + ".bp_bezahlt<=? GROUP BY produkte._id, " + buchhaltung + "._bp_bestellung ORDER BY bestellungen.b_zeit DESC, " + buchhaltung + "._id ASC";
    }

    /**
     * Options come from bestellungen_produkte_optionen_tmp. Grouping also by p_preis_tmp keeps
     * lines of one product with different temporary prices as separate rows, and p_preis_tmp is
     * returned. The LEFT JOIN to the subquery keeps lines that have no option rows.
     */
    public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_GROUP_BEZAHLENSTORNIEREN_TMP_TMP(String buchhaltung) {
        return "SELECT " + buchhaltung

                + "._id AS _id, COUNT(produkte._id) AS anzahl, produkte.p_name AS p_name, produkte._id AS produkt_id, SUM(  ROUND((CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END) *   (CASE WHEN " + buchhaltung + "._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END), 2)   + COALESCE(produkt_optionen_preis_no_discount, 0)   + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) AS p_preis, " + buchhaltung

                + "._bp_bestellung AS bestellung, " + buchhaltung + ".p_preis_tmp FROM " + buchhaltung + " LEFT JOIN (SELECT " + buchhaltung + "._id AS id, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded FROM " + buchhaltung + " LEFT JOIN bestellungen_produkte_optionen_tmp ON " + buchhaltung + "._ba_bestellungen_produkte_produkte_optionen" + "=bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen_tmp._bpo_produkte_optionen LEFT JOIN rabatte ON " + buchhaltung + "._ba_rabatte=rabatte._id WHERE " + buchhaltung + ".bp_bezahlt<=? GROUP BY " + buchhaltung + "._id) ON id=" + buchhaltung + "._id OUTER LEFT JOIN rabatte ON " + buchhaltung + "._ba_rabatte=rabatte._id JOIN produkte ON " +

                buchhaltung + "._bp_produkt=produkte._id WHERE " + buchhaltung + ".bp_bezahlt<=? GROUP BY produkte._id, p_preis_tmp ORDER BY " + buchhaltung + "._bp_bestellung, " + buchhaltung + "._id ASC";
    }

    /**
     * A null bedingung means no extra filter; otherwise it is appended as raw SQL after " AND ".
     * The single ? binds bons.bons_sequence.
     */
    public static final String SQL_SELECT_PRODUKTE_FROM_BON(String bedingung, int version) {
        StringBuilder str = new StringBuilder("SELECT bestellungen_produkte._id AS _id, bestellungen_produkte._bp_bestellung AS bestellId, bons.b_printed as printed, _bp_produkt, bp_kommentar, _ba_bestellungen_produkte_produkte_optionen, _ba_gang, bestellungen_produkte._ba_rabatte, rabatte.ra_wert, bestellungen_produkte._ba_bezahlart_2_value, bestellungen_produkte._ba_bezahlart_2, produkte.p_type, ");

        // The selected columns depend on the database schema version.
        if (version >= 249) {
            // The source_ columns exist only from 249 on, so readers must not look for them on
            // older schemas.
            str.append("bestellungen_produkte.bp_steuer_selection, _bp_bezahlt_user_id, bp_gutschein_info, bestellungen_produkte.bp_bearbeitet AS source_bp_bearbeitet, bestellungen_produkte.bp_bezahlt AS source_bp_bezahlt, bestellungen_produkte._ba_stornogrund AS source_stornogrund");
        } else if (version >= 229) {
            str.append("bestellungen_produkte.bp_steuer_selection, _bp_bezahlt_user_id");
        } else {
            // The literal 0 fills the bp_steuer_selection position, so _bp_bezahlt_user_id keeps
            // the same column index as in the 229 branch.
            str.append("0, _bp_bezahlt_user_id");
        }

        str.append(" FROM bestellungen_produkte JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons JOIN produkte ON produkte._id=bestellungen_produkte._bp_produkt JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id WHERE bons.bons_sequence=?");

        str.append((bedingung != null) ? (" AND " + bedingung) : "");

        return str.toString();
    }


    /**
     * Totals the rows of the table named by BESTELLUNG_FILTER that match where. Both arguments go
     * into the SQL text verbatim, and where must be a non-empty condition because WHERE is always
     * emitted. Rows with bp_bezahlt=2 add 0. Each product price (p_preis_tmp when set, else
     * p_preis) is discounted unless _ba_rabatte is 0 or the product has p_no_discount=1, then
     * rounded to 2 places per row. Discountable options are rounded one by one, and options with
     * po_no_discount=1 are added unrounded. Example at 10 %: 9.99 becomes 8.99, a 2.50
     * discountable option becomes 2.25 and a 1.00 excluded option stays 1.00, so the row adds
     * 12.24. With no matching rows SUM yields NULL, not 0.
     */
    public static final String SQL_SELECT_SUMME_PRODUKTE_AUS_BESTELLUNG_TMP_WHERE(String where, String BESTELLUNG_FILTER) {
        return "SELECT " +
                "SUM(CASE WHEN "+BESTELLUNG_FILTER+".bp_bezahlt=2 THEN 0 ELSE " +
                "  ROUND((CASE WHEN "+BESTELLUNG_FILTER+".p_preis_tmp IS NULL THEN produkte.p_preis ELSE "+BESTELLUNG_FILTER+".p_preis_tmp END) * " +
                "CASE WHEN "+BESTELLUNG_FILTER+"._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2) " +
                "  + COALESCE(produkt_optionen_preis_no_discount, 0) " +
                "  + COALESCE(produkt_optionen_preis_discountable_rounded, 0) END) AS p_preis " +

                "FROM "+BESTELLUNG_FILTER+" " +
                "OUTER LEFT JOIN rabatte ON "+BESTELLUNG_FILTER+"._ba_rabatte=rabatte._id " +

                "LEFT JOIN (SELECT "+BESTELLUNG_FILTER+"._id AS id, " +
                "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, " +
                "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, " +
                "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded " +
                "FROM "+BESTELLUNG_FILTER+" " +
                "LEFT JOIN bestellungen_produkte_optionen ON " +
                BESTELLUNG_FILTER+"._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen " +
                "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen " +
                "LEFT JOIN rabatte ON "+BESTELLUNG_FILTER+"._ba_rabatte=rabatte._id " +
                "GROUP BY "+BESTELLUNG_FILTER+"._id) ON id="+BESTELLUNG_FILTER+"._id " +

                "JOIN produkte ON "+BESTELLUNG_FILTER+"._bp_produkt=produkte._id " +
                "WHERE "+where;
    }


    /**
     * Returns rows with pr_connect_mode=1 whose pr_addr contains deviceSeparator. The separator
     * becomes part of a LIKE pattern, so a % or _ in it acts as a wildcard.
     */
    public static final String SQL_SELECT_USB_PRINTER(CharSequence deviceSeparator) {
        return "SELECT * FROM printer WHERE pr_connect_mode=1 AND pr_addr LIKE '%"+deviceSeparator+"%'";
    }

    /**
     * Every user except the given id. The id is inserted unquoted, so it must be a numeric
     * literal.
     */
    public static final String SQL_SELECT_USERS(String id) {
        return "SELECT user._id, user.u_name FROM user WHERE user._id <> "+id;
    }

    /**
     * Lists the visible tables with z_aktiv >= 2 of one ziel group, one row per ziel and split.
     * The first SELECT covers ziel rows with orders. Its split is b_ziel_split capped at z_split,
     * so a split of 3 on a ziel with z_split 2 gives 2. Its bearbeitet is the lowest state of the
     * items, where items with bp_bezahlt=2 count as 1. size_filter is pasted between the GROUP BY
     * and the second SELECT, so it must end with the set operator joining them. The second SELECT
     * adds one row per ziel_size_tmp count up to z_split, with -1 marking no order. The outer
     * GROUP BY leaves one row per ziel and split. Both ? take the same group id.
     */
    public static final String SQL_SELECT_ZIELGRUPPEN_ALLE(String size_filter) {
        return "SELECT z_name, bearbeitet, bezahlt, _id, z_size, split, z_draw_data FROM ( " +
                "SELECT ziel.z_name, MIN(case when bestellungen_produkte.bp_bezahlt=2 then 1 else bestellungen_produkte.bp_bearbeitet end) AS bearbeitet, " +
                "MIN(bestellungen_produkte.bp_bezahlt) AS bezahlt, ziel._id, ziel.z_size, CASE WHEN bestellungen.b_ziel_split<=ziel.z_split THEN bestellungen.b_ziel_split ELSE ziel.z_split END AS split, ziel.z_order, ziel.z_draw_data as z_draw_data FROM bestellungen_produkte " +
                "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                "JOIN ziel ON ziel._id=bestellungen._b_ziel_id " +
                "WHERE ziel.z_hide=0 AND z_aktiv>=2 AND ziel._z_ziel_gruppe=? GROUP BY ziel._id, split " + size_filter +
                " " +
                //Ziele, bei denen gar nicht erst eine Bestellung vorhanden ist
                "SELECT ziel.z_name, -1 AS bearbeitet, -1 AS bezahlt, ziel._id, ziel.z_size, z_size_cnt AS split, ziel.z_order, ziel.z_draw_data as z_draw_data " +
                "FROM ziel, ziel_size_tmp " +
                "WHERE ziel.z_hide=0 AND z_aktiv>=2 AND ziel.z_split>=z_size_cnt" +
                " AND ziel._z_ziel_gruppe=?) AS query " +
                "GROUP BY query._id, split " +
                "ORDER BY query.z_order ASC";
    }

    /**
     * Same shape as SQL_SELECT_ZIELGRUPPEN_ALLE across all groups, adding zg_name and sorting by
     * zg_order, then z_order. It takes no parameters.
     */
    public static final String SQL_SELECT_ZIELGRUPPEN_ALLE_ALLE(String size_filter) {
        return "SELECT z_name, bearbeitet, bezahlt, _id, z_size, split, zg_name FROM ( " +
                "SELECT ziel.z_name, MIN(case when bestellungen_produkte.bp_bezahlt=2 then 1 else bestellungen_produkte.bp_bearbeitet end) AS bearbeitet, " +
                "MIN(bestellungen_produkte.bp_bezahlt) AS bezahlt, ziel._id, ziel.z_size, CASE WHEN bestellungen.b_ziel_split<=ziel.z_split THEN bestellungen.b_ziel_split ELSE ziel.z_split END AS split, ziel_gruppen.zg_name, ziel.z_order, ziel_gruppen.zg_order FROM bestellungen_produkte " +
                "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                "JOIN ziel ON ziel._id=bestellungen._b_ziel_id " +
                "JOIN ziel_gruppen ON ziel._z_ziel_gruppe=ziel_gruppen._id "+
                "WHERE ziel.z_hide=0 AND ziel.z_aktiv>=2 GROUP BY ziel._id, split " + size_filter +
                " " +
                //Ziele, bei denen gar nicht erst eine Bestellung vorhanden ist
                "SELECT ziel.z_name, -1 AS bearbeitet, -1 AS bezahlt, ziel._id, ziel.z_size, z_size_cnt AS split, ziel_gruppen.zg_name, ziel.z_order, ziel_gruppen.zg_order " +
                "FROM ziel, ziel_size_tmp JOIN ziel_gruppen ON ziel._z_ziel_gruppe=ziel_gruppen._id " +
                "WHERE ziel.z_hide=0 AND ziel.z_aktiv>=2 AND ziel.z_split>=z_size_cnt) AS query " +
                "GROUP BY query._id, split " +
                "ORDER BY query.zg_order, query.z_order ASC";
    }

    /**
     * Like SQL_SELECT_ZIELGRUPPEN_ALLE_ALLE, but the first SELECT only counts orders whose
     * _b_user_id matches the single ?. The rows for ziel without orders are not filtered by user.
     */
    public static final String SQL_SELECT_ZIELGRUPPEN_ALLE_MEINE(String size_filter) {
        return "SELECT z_name, bearbeitet, bezahlt, _id, z_size, split, zg_name FROM ( " +
                "SELECT ziel.z_name, MIN(case when bestellungen_produkte.bp_bezahlt=2 then 1 else bestellungen_produkte.bp_bearbeitet end) AS bearbeitet, " +
                "MIN(bestellungen_produkte.bp_bezahlt) AS bezahlt, ziel._id, ziel.z_size, CASE WHEN bestellungen.b_ziel_split<=ziel.z_split THEN bestellungen.b_ziel_split ELSE ziel.z_split END AS split, ziel_gruppen.zg_name, ziel.z_order, ziel_gruppen.zg_order FROM bestellungen_produkte " +
                "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                "JOIN ziel ON ziel._id=bestellungen._b_ziel_id " +
                "JOIN ziel_gruppen ON ziel._z_ziel_gruppe=ziel_gruppen._id "+
                "WHERE ziel.z_hide=0 AND ziel.z_aktiv>=2 AND bestellungen._b_user_id=? GROUP BY ziel._id, split " + size_filter +
                " " +
                //Ziele, bei denen gar nicht erst eine Bestellung vorhanden ist
                "SELECT ziel.z_name, -1 AS bearbeitet, -1 AS bezahlt, ziel._id, ziel.z_size, z_size_cnt AS split, ziel_gruppen.zg_name, ziel.z_order, ziel_gruppen.zg_order " +
                "FROM ziel, ziel_size_tmp JOIN ziel_gruppen ON ziel._z_ziel_gruppe=ziel_gruppen._id " +
                "WHERE ziel.z_hide=0 AND ziel.z_aktiv>=2 AND ziel.z_split>=z_size_cnt) AS query " +
                "GROUP BY query._id, split " +
                "ORDER BY query.zg_order, query.z_order ASC";
    }

    /**
     * Like SQL_SELECT_ZIELGRUPPEN_ALLE restricted to one user's orders. The ? bind as user id,
     * group id, group id, in that order.
     */
    public static final String SQL_SELECT_ZIELGRUPPEN_MEINE(String size_filter) {
        return "SELECT z_name, bearbeitet, bezahlt, _id, z_size, split, z_draw_data FROM ( " +
                "SELECT ziel.z_name, MIN(case when bestellungen_produkte.bp_bezahlt=2 then 1 else bestellungen_produkte.bp_bearbeitet end) AS bearbeitet, " +
                "MIN(bestellungen_produkte.bp_bezahlt) AS bezahlt, ziel._id, ziel.z_size, CASE WHEN bestellungen.b_ziel_split<=ziel.z_split THEN bestellungen.b_ziel_split ELSE ziel.z_split END AS split, ziel.z_order, ziel.z_draw_data as z_draw_data FROM bestellungen_produkte " +
                "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                "JOIN ziel ON ziel._id=bestellungen._b_ziel_id " +
                "WHERE ziel.z_hide=0 AND ziel.z_aktiv>=2 AND bestellungen._b_user_id=? AND ziel._z_ziel_gruppe=? GROUP BY ziel._id, split " + size_filter +
                " " +
                //Ziele, bei denen gar nicht erst eine Bestellung vorhanden ist
                "SELECT ziel.z_name, -1 AS bearbeitet, -1 AS bezahlt, ziel._id, ziel.z_size, z_size_cnt AS split, ziel.z_order, ziel.z_draw_data as z_draw_data " +
                "FROM ziel, ziel_size_tmp " +
                "WHERE ziel.z_hide=0 AND ziel.z_aktiv>=2 AND ziel.z_split>=z_size_cnt" +
                " AND ziel._z_ziel_gruppe=?) AS query " +
                "GROUP BY query._id, split " +
                "ORDER BY query.z_order ASC";
    }

    /**
     * Rows of type X_BON get the X label and x_seq; every other type gets Z and z_seq. X and Z are
     * placed inside single quotes unescaped, so a label containing a quote breaks the statement.
     * xz_zeit is returned as text formatted dd.mm.yyyy hh:mm:ss.
     */
    public static final String SQL_SELECT_ZX_BONS(CharSequence X, CharSequence Z) {

        CZwischenStandInfo.XZType xType = CZwischenStandInfo.XZType.X_BON;
        String sql = "SELECT _id, " +
                "strftime('%d.%m.%Y %H:%M:%S', xz_zeit) as xz_zeit, " +
                "CASE WHEN xz_type="+xType.getXZType()+" THEN '"+X+"' ELSE '"+Z+"' END as xz_type, " +
                "CASE WHEN xz_type="+xType.getXZType()+" THEN x_seq ELSE z_seq END as seq " +
                "FROM xz_bons ORDER BY xz_zeit DESC";
        return sql;
    }

    /**
     * An orderCount below 1 is rejected with IllegalArgumentException before any SQL is chosen.
     * The two flags then select one of four statements.
     */
    public static String buildKdsLineItemsBatchSql(boolean irish, boolean ausgabestelleNotParent, int orderCount) {
        if (orderCount < 1) throw new IllegalArgumentException("orderCount must be >= 1");
        if (!irish && !ausgabestelleNotParent) return buildKdsLineItemsBatchSqlNoGangStandard(orderCount);
        if (!irish && ausgabestelleNotParent) return buildKdsLineItemsBatchSqlNoGangAlle(orderCount);
        // Template with product rows (type 0) whose resolved erzeugerstandort or secondary one
        // matches the given id. It also has option rows (type 1) whose own erzeugerstandort is the
        // given id while the product's is not. The erzeugerstandort comes from the product or
        // option itself when its zg_based flag is 0 or the ziel group has none (0 or NULL);
        // otherwise it comes from the group. Items with bp_bearbeitet=2 are left out. Storniert is
        // 1 when bp_bezahlt >= 2 or _ba_stornogrund is 1 or more or NULL. Sorting puts products
        // before options, and uncancelled items before cancelled ones within each. The eight ?
        // bind as erzeugerstandort, erzeugerstandort, _bp_bestellung, _ba_gang, erzeugerstandort,
        // erzeugerstandort, _bp_bestellung, _ba_gang.
        if (irish && !ausgabestelleNotParent) return buildKdsLineItemsBatchSqlGang(orderCount,
            "SELECT * FROM ( " +
            " SELECT " +
            "     bp._id AS _id, " +
            "     p.p_name AS Produkt, " +
            "     bp.bp_bearbeitet AS Bearbeitet, " +
            "     bp.bp_kommentar AS Kommentar, " +
            "     CASE " +
            "         WHEN bp.bp_bezahlt < 2 THEN " +
            "             CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END " +
            "         ELSE 1 " +
            "     END AS Storniert, " +
            "     bp._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, " +
            "     0 AS type, " +
            "     COALESCE(es.e_name, es_sec.e_name) AS ausgabestelle_name, " +
            "     GROUP_CONCAT(pv.pv_name, ', ') AS variant_name " +
            " FROM bestellungen_produkte bp " +
            " JOIN produkte p ON bp._bp_produkt = p._id " +
            " LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id " +
            " LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id " +
            " JOIN bestellungen b ON bp._bp_bestellung = b._id " +
            " JOIN ziel z ON z._id = b._b_ziel_id " +
            " LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe " +
            " LEFT JOIN erzeugerstandort es ON ( " +
            "     ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) " +
            "       AND p._p_erzeugerstandort_id = es._id ) " +
            "     OR ( p.p_erzeugerstandort_zg_based <> 0 " +
            "          AND zg._zg_erzeugerstandort_id = es._id ) " +
            " ) " +
            " LEFT JOIN erzeugerstandort es_sec ON p._p_erzeugerstandort_sec_id = es_sec._id " +
            " WHERE (es._id = ? OR p._p_erzeugerstandort_sec_id = ?) " +
            "   AND bp._bp_bestellung = ? " +
            "   AND bp._ba_gang = ? " +
            "   AND bp.bp_bearbeitet <> 2 " +
            " GROUP BY bp._id " +
            " UNION " +
            " SELECT " +
            "     bpo._id AS _id, " +
            "     (po.po_name || '(' || p.p_name || ')') AS Produkt, " +
            "     bpo.bpo_bearbeitet AS Bearbeitet, " +
            "     '' AS Kommentar, " +
            "     CASE " +
            "         WHEN bp.bp_bezahlt < 2 THEN " +
            "             CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END " +
            "         ELSE 1 " +
            "     END AS Storniert, " +
            "     0 AS produkt_option_id, " +
            "     1 AS type, " +
            "     e2.e_name AS ausgabestelle_name, " +
            "     GROUP_CONCAT(pv.pv_name, ', ') AS variant_name " +
            " FROM produkt_optionen po " +
            " JOIN bestellungen_produkte_optionen bpo ON bpo._bpo_produkte_optionen = po._id " +
            " JOIN bestellungen_produkte bp ON bpo._bpo_bestellungen_produkte_produkte_optionen = bp._ba_bestellungen_produkte_produkte_optionen " +
            " JOIN produkte p ON bp._bp_produkt = p._id " +
            " LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id " +
            " LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id " +
            " JOIN bestellungen b ON bp._bp_bestellung = b._id " +
            " JOIN ziel z ON z._id = b._b_ziel_id " +
            " LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe " +
            " LEFT JOIN erzeugerstandort e1 ON ( " +
            "     ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) " +
            "       AND p._p_erzeugerstandort_id = e1._id ) " +
            "     OR ( p.p_erzeugerstandort_zg_based <> 0 " +
            "          AND zg._zg_erzeugerstandort_id = e1._id ) " +
            " ) " +
            " LEFT JOIN erzeugerstandort e2 ON ( " +
            "     ( (po.po_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) " +
            "       AND po._po_erzeugerstandort_id = e2._id ) " +
            "     OR ( po.po_erzeugerstandort_zg_based <> 0 " +
            "          AND zg._zg_erzeugerstandort_id = e2._id ) " +
            " ) " +
            " WHERE e1._id <> ? " +
            "   AND e2._id = ? " +
            "   AND bp._bp_bestellung = ? " +
            "   AND bp._ba_gang = ? " +
            "   AND bp.bp_bearbeitet <> 2 " +
            " GROUP BY bpo._id " +
            " ) AS query ORDER BY type, Storniert");
        // Same rows without a given erzeugerstandort. The product condition lets every row
        // through, since es._id is either NULL or an existing id. Options appear when e2 is NULL,
        // or when e1 and e2 are both set and differ. The four ? bind as _bp_bestellung, _ba_gang,
        // _bp_bestellung, _ba_gang.
        return buildKdsLineItemsBatchSqlGang(orderCount,
            "SELECT * FROM ( " +
            " SELECT " +
            "     bp._id AS _id, " +
            "     p.p_name AS Produkt, " +
            "     bp.bp_bearbeitet AS Bearbeitet, " +
            "     bp.bp_kommentar AS Kommentar, " +
            "     CASE WHEN bp.bp_bezahlt < 2 THEN CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, " +
            "     bp._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, " +
            "     0 AS type, " +
            "     COALESCE(es.e_name, es_sec.e_name) AS ausgabestelle_name, " +
            "     GROUP_CONCAT(pv.pv_name, ', ') AS variant_name " +
            " FROM bestellungen_produkte bp " +
            " JOIN produkte p ON bp._bp_produkt = p._id " +
            " LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id " +
            " LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id " +
            " JOIN bestellungen b ON bp._bp_bestellung = b._id " +
            " JOIN ziel z ON z._id = b._b_ziel_id " +
            " LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe " +
            " LEFT JOIN erzeugerstandort es ON ( " +
            "     ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND p._p_erzeugerstandort_id = es._id ) " +
            "     OR ( p.p_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = es._id ) " +
            " ) " +
            " LEFT JOIN erzeugerstandort es_sec ON p._p_erzeugerstandort_sec_id = es_sec._id " +
            " WHERE (es._id IN (SELECT _id FROM erzeugerstandort) OR p._p_erzeugerstandort_sec_id IN (SELECT _id FROM erzeugerstandort) OR es._id IS NULL) " +
            "   AND bp._bp_bestellung = ? " +
            "   AND bp._ba_gang = ? " +
            "   AND bp.bp_bearbeitet <> 2 " +
            " GROUP BY bp._id " +
            " UNION " +
            " SELECT " +
            "     bpo._id AS _id, " +
            "     (po.po_name || '(' || p.p_name || ')') AS Produkt, " +
            "     bpo.bpo_bearbeitet AS Bearbeitet, " +
            "     '' AS Kommentar, " +
            "     CASE WHEN bp.bp_bezahlt < 2 THEN CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, " +
            "     0 AS produkt_option_id, " +
            "     1 AS type, " +
            "     e2.e_name AS ausgabestelle_name, " +
            "     GROUP_CONCAT(pv.pv_name, ', ') AS variant_name " +
            " FROM produkt_optionen po " +
            " JOIN bestellungen_produkte_optionen bpo ON bpo._bpo_produkte_optionen = po._id " +
            " JOIN bestellungen_produkte bp ON bpo._bpo_bestellungen_produkte_produkte_optionen = bp._ba_bestellungen_produkte_produkte_optionen " +
            " JOIN produkte p ON bp._bp_produkt = p._id " +
            " LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id " +
            " LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id " +
            " JOIN bestellungen b ON bp._bp_bestellung = b._id " +
            " JOIN ziel z ON z._id = b._b_ziel_id " +
            " LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe " +
            " LEFT JOIN erzeugerstandort e1 ON ( " +
            "     ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND p._p_erzeugerstandort_id = e1._id ) " +
            "     OR ( p.p_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = e1._id ) " +
            " ) " +
            " LEFT JOIN erzeugerstandort e2 ON ( " +
            "     ( (po.po_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND po._po_erzeugerstandort_id = e2._id ) " +
            "     OR ( po.po_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = e2._id ) " +
            " ) " +
            " WHERE (e1._id <> e2._id OR e2._id IS NULL) AND (e2._id IN (SELECT _id FROM erzeugerstandort) OR e2._id IS NULL) " +
            "   AND bp._bp_bestellung = ? " +
            "   AND bp._ba_gang = ? " +
            "   AND bp.bp_bearbeitet <> 2 " +
            " GROUP BY bpo._id " +
            " ) AS query ORDER BY type, Storniert");
    }


    /** One query for multiple orders: adds the columns {@code _kds_batch_oid} and {@code _kds_batch_gid}. */
    private static String injectKdsBatchOidColumns(String sql) {
        // Both replacements must match, one for each UNION half. If only one matched, the two
        // SELECTs would have different column counts and SQLite would reject the statement. If
        // neither matched, the SQL would run without the batch columns. Matching is exact,
        // including the trailing space, so any edit to a template's select list must keep this
        // text intact.
        String out = sql;
        // Uses the full table name because the no-gang templates do not alias
        // bestellungen_produkte. The gang template uses the alias bp and gets its own injection.
        out = out.replace(
                "0 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name ",
                "0 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name, bestellungen_produkte._bp_bestellung AS _kds_batch_oid, 0 AS _kds_batch_gid ");
        // _kds_batch_gid is fixed at 0 so that no-gang rows carry the same two extra columns as
        // gang rows.
        out = out.replace(
                "1 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name ",
                "1 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name, bestellungen_produkte._bp_bestellung AS _kds_batch_oid, 0 AS _kds_batch_gid ");
        return out;
    }

    /**
     * Gang-grouped KDS: one SQL call for N orders. Repeats the same ({@code _bp_bestellung} = ? AND {@code _ba_gang} = ?)
     * block per order, so each order takes two placeholders: order id, then gang id.
     */
    public static String buildKdsWaiterLineItemsBatchSql(boolean gangDisplayEnabled, int orderCount) {
        // Rejects 0 and negative counts before any placeholder list is built. With 0, the IN list
        // or OR group would be empty.
        if (orderCount < 1) {
            throw new IllegalArgumentException("orderCount must be >= 1");
        }
        if (!gangDisplayEnabled) {
            return buildKdsWaiterLineItemsBatchSqlNoGang(orderCount);
        }
        String getLineItemsTableContent = "SELECT * FROM (     SELECT         bp._id AS _id,         p.p_name AS Produkt,         bp.bp_bearbeitet AS Bearbeitet,         bp.bp_kommentar AS Kommentar,         CASE WHEN bp.bp_bezahlt < 2 THEN CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert,         bp._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id,         0 AS type,         COALESCE(es.e_name, es_sec.e_name) AS ausgabestelle_name,         GROUP_CONCAT(pv.pv_name, ', ') AS variant_name     FROM bestellungen_produkte bp     JOIN produkte p ON bp._bp_produkt = p._id     LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id     LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id     JOIN bestellungen b ON bp._bp_bestellung = b._id     JOIN ziel z ON z._id = b._b_ziel_id     LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe     LEFT JOIN erzeugerstandort es ON (         ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND p._p_erzeugerstandort_id = es._id )         OR ( p.p_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = es._id )     )     LEFT JOIN erzeugerstandort es_sec ON p._p_erzeugerstandort_sec_id = es_sec._id     WHERE bp._bp_bestellung = ?       AND bp._ba_gang = ?       AND bp.bp_bearbeitet <> 2     GROUP BY bp._id     UNION     SELECT         bpo._id AS _id,         (po.po_name || '(' || p.p_name || ')') AS Produkt,         bpo.bpo_bearbeitet AS Bearbeitet,         '' AS Kommentar,         CASE WHEN bp.bp_bezahlt < 2 THEN CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert,         0 AS produkt_option_id,         1 AS type,         e2.e_name AS ausgabestelle_name,         GROUP_CONCAT(pv.pv_name, ', ') AS variant_name     FROM produkt_optionen po     JOIN bestellungen_produkte_optionen bpo ON bpo._bpo_produkte_optionen = po._id     JOIN bestellungen_produkte bp ON bpo._bpo_bestellungen_produkte_produkte_optionen = bp._ba_bestellungen_produkte_produkte_optionen     JOIN produkte p ON bp._bp_produkt = p._id     LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id     LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id     JOIN bestellungen b ON bp._bp_bestellung = b._id     JOIN ziel z ON z._id = b._b_ziel_id     LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe     LEFT JOIN erzeugerstandort e1 ON (         ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND p._p_erzeugerstandort_id = e1._id )         OR ( p.p_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = e1._id )     )     LEFT JOIN erzeugerstandort e2 ON (         ( (po.po_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND po._po_erzeugerstandort_id = e2._id )         OR ( po.po_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = e2._id )     )     WHERE (e1._id <> e2._id OR e2._id IS NULL)       AND bp._bp_bestellung = ?       AND bp._ba_gang = ?       AND bp.bp_bearbeitet <> 2     GROUP BY bpo._id ) AS query ORDER BY type, Storniert";
        return buildKdsLineItemsBatchSqlGang(orderCount, getLineItemsTableContent);
    }

    /** Waiter KDS without gangs: the order id condition becomes an IN list with one placeholder per order. */
    private static String buildKdsWaiterLineItemsBatchSqlNoGang(int orderCount) {
        // For orderCount 3 this gives "?,?,?".
        String placeholders = TextUtils.join(",", Collections.nCopies(orderCount, "?"));
        String getLineItemsTableContent = "SELECT * FROM (SELECT bestellungen_produkte._id AS _id, produkte.p_name AS Produkt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet, bestellungen_produkte.bp_kommentar AS Kommentar, CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, 0 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name FROM bestellungen_produkte JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id WHERE bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 GROUP BY bestellungen_produkte._id UNION ALL SELECT bestellungen_produkte_optionen._id AS _id, (produkt_optionen.po_name || '(' || produkte.p_name || ')') AS Produkt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet, '' AS Kommentar, CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, 0 AS produkt_option_id, 1 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name FROM produkt_optionen JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id WHERE (produkte._p_erzeugerstandort_id <> produkt_optionen._po_erzeugerstandort_id OR produkt_optionen._po_erzeugerstandort_id = 0 OR produkt_optionen._po_erzeugerstandort_id IS NULL) AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 GROUP BY bestellungen_produkte_optionen._id) AS query ORDER BY type, Storniert";
        // String.replace changes every occurrence, so the product half and the option half both
        // get the IN list. The order ids are therefore bound twice; for ids 5 and 8 the arguments
        // are 5, 8, 5, 8.
        getLineItemsTableContent = getLineItemsTableContent.replace(
                "bestellungen_produkte._bp_bestellung=? ",
                "bestellungen_produkte._bp_bestellung IN (" + placeholders + ") ");
        // Rows for all orders come back mixed, sorted only by type and Storniert. _kds_batch_oid
        // is what tells them apart.
        return injectKdsBatchOidColumns(getLineItemsTableContent);
    }

    /** KDS without gangs for all production sites: one IN list placeholder per order. */
    private static String buildKdsLineItemsBatchSqlNoGangAlle(int orderCount) {
        // Same argument layout as the waiter variant: the N order ids, then the same N ids again
        // for the option half.
        String placeholders = TextUtils.join(",", Collections.nCopies(orderCount, "?"));
        String getLineItemsTableContent = "SELECT * FROM (SELECT bestellungen_produkte._id AS _id, produkte.p_name AS Produkt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet, bestellungen_produkte.bp_kommentar AS Kommentar, CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, 0 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name FROM bestellungen_produkte JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) WHERE (erzeugerstandort._id IN (SELECT _id FROM erzeugerstandort) OR erzeugerstandort._id IS NULL) AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 GROUP BY bestellungen_produkte._id UNION SELECT bestellungen_produkte_optionen._id AS _id, (produkt_optionen.po_name || '(' || produkte.p_name || ')') AS Produkt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet, '' AS Kommentar, CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, 0 AS produkt_option_id, 1 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name FROM produkt_optionen JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=e1._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e1._id) LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=e2._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)  WHERE (e1._id<>e2._id OR e2._id IS NULL) AND (e2._id IN (SELECT _id FROM erzeugerstandort) OR e2._id IS NULL) AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 GROUP BY bestellungen_produkte_optionen._id) AS query ORDER BY type, Storniert";
        getLineItemsTableContent = getLineItemsTableContent.replace(
                "bestellungen_produkte._bp_bestellung=? ",
                "bestellungen_produkte._bp_bestellung IN (" + placeholders + ") ");
        return injectKdsBatchOidColumns(getLineItemsTableContent);
    }

    /** KDS without gangs for one production site: the site placeholders stay, the order id becomes an IN list. */
    private static String buildKdsLineItemsBatchSqlNoGangStandard(int orderCount) {
        // Arguments are the site id, the N order ids, the site id for e1, the site id for e2, then
        // the N order ids again. With two orders that is 7 values.
        String placeholders = TextUtils.join(",", Collections.nCopies(orderCount, "?"));
        String getLineItemsTableContent = "SELECT * FROM (SELECT bestellungen_produkte._id AS _id, produkte.p_name AS Produkt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet, bestellungen_produkte.bp_kommentar AS Kommentar, CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, 0 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name FROM bestellungen_produkte JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) WHERE erzeugerstandort._id=? AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 GROUP BY bestellungen_produkte._id UNION SELECT bestellungen_produkte_optionen._id AS _id, (produkt_optionen.po_name || '(' || produkte.p_name || ')') AS Produkt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet, '' AS Kommentar, CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, 0 AS produkt_option_id, 1 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name FROM produkt_optionen JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=e1._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e1._id) LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=e2._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)  WHERE e1._id<>? AND e2._id=? AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 GROUP BY bestellungen_produkte_optionen._id) AS query ORDER BY type, Storniert";
        // Only the order conditions change; the site placeholders stay as single values.
        getLineItemsTableContent = getLineItemsTableContent.replace(
                "bestellungen_produkte._bp_bestellung=? ",
                "bestellungen_produkte._bp_bestellung IN (" + placeholders + ") ");
        return injectKdsBatchOidColumns(getLineItemsTableContent);
    }

    /**
     * Expands the per-order (order, gang) condition into an OR chain. Adds the order id and gang
     * id to the UNION halves as _kds_batch_oid and _kds_batch_gid.
     */
    private static String buildKdsLineItemsBatchSqlGang(int orderCount, String template) {
        StringBuilder in = new StringBuilder();
        // For orderCount 2 the loop builds "(bp._bp_bestellung = ? AND bp._ba_gang = ?) OR
        // (bp._bp_bestellung = ? AND bp._ba_gang = ?)". These are bound as order 1, gang 1, order
        // 2, gang 2.
        for (int i = 0; i < orderCount; i++) {
            if (i > 0) {
                in.append(" OR ");
            }
            in.append("(bp._bp_bestellung = ? AND bp._ba_gang = ?)");
        }
        // The templates are searched with their runs of spaces collapsed, so the station templates
        // (written in pieces) match too; the pair follows WHERE or AND.
        String placeholder = " bp._bp_bestellung = ? AND bp._ba_gang = ? ";
        // The outer parentheses keep the ORs grouped. Without them, AND binds tighter than OR. The
        // conditions before the chain would then apply only to the first pair, and those after it,
        // such as bp.bp_bearbeitet <> 2, only to the last pair.
        String replacement = " (" + in + ") ";
        String out = template.replaceAll("\\s+", " ").replace(placeholder, replacement);
        // Adds the columns to both halves so the UNION keeps equal column counts. Each search
        // string is anchored on its FROM clause to pick its half.
        out = out.replace(
                " GROUP_CONCAT(pv.pv_name, ', ') AS variant_name FROM bestellungen_produkte bp ",
                " GROUP_CONCAT(pv.pv_name, ', ') AS variant_name, bp._bp_bestellung AS _kds_batch_oid, bp._ba_gang AS _kds_batch_gid FROM bestellungen_produkte bp ");
        out = out.replace(
                " GROUP_CONCAT(pv.pv_name, ', ') AS variant_name FROM produkt_optionen po ",
                " GROUP_CONCAT(pv.pv_name, ', ') AS variant_name, bp._bp_bestellung AS _kds_batch_oid, bp._ba_gang AS _kds_batch_gid FROM produkt_optionen po ");
        return out;
    }

    /**
     * Returns "" when times is 0 or less. For example, repeat("?,", 3) gives "?,?,?,".
     */
    public static String repeat(String str, int times) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < times; ++i) {
            out.append(str);
        }
        return out.toString();
    }


    public static String FUNC_SQL_SELECT_CASHBOOK(long dbName, int firstTypeMin, int firstTypeMax, int secondTypeMin, int secondTypeMax, boolean onlyDefaultPaymentType) {
        // One row per bon, because of GROUP BY bons_sequence. In SQLite, bare columns such as tax,
        // type and bezahlart_name come from one of the bon's item rows. The type column is 1 for
        // the first p_type range and 0 for the second. If the ranges overlap, the first range
        // wins. The WHERE clause keeps only those two ranges, so type is never NULL. With
        // onlyDefaultPaymentType, items with no bezahlart row (NULL from the LEFT JOIN) count as
        // the default payment type. There are no placeholders: dbName is put into every row as a
        // literal column.
        return "SELECT bons.bons_sequence AS _id, bons._id AS id, bons.b_sum AS preis, bons.b_zeit as b_zeit, bestellungen.b_info as b_info, bons.b_refund AS refund, bons.b_has_refund AS hasRefund, bons.b_hash AS b_hash, " +
                dbName + " AS dbName, user.u_name as user, CASE WHEN produkte.p_type>=" + firstTypeMin + " AND produkte.p_type<=" + firstTypeMax + " THEN 1 ELSE CASE WHEN produkte.p_type>=" + secondTypeMin + " AND produkte.p_type<=" + secondTypeMax + " THEN 0 END END as type, bons.tse_data as tse_data, bons.b_type AS b_type, produkte.p_steuer as tax, bezahlart.ba_name AS bezahlart_name, bezahlart.ba_fp_paymentTypeIndex AS bezahlart_paymentTypeIndex FROM bestellungen_produkte JOIN ziel ON bestellungen._b_ziel_id=ziel._id JOIN user ON user._id=bestellungen._b_user_id JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id LEFT JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart WHERE ((produkte.p_type>=" + firstTypeMin + " AND produkte.p_type<=" + firstTypeMax + ") OR (produkte.p_type>=" + secondTypeMin + " AND produkte.p_type<=" + secondTypeMax + ")) " + ((onlyDefaultPaymentType) ? "AND (bezahlart.ba_fp_paymentTypeIndex=0 OR bezahlart.ba_fp_paymentTypeIndex IS NULL) " : "") + "GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC";
    }

    /**
     * Returns one discounted_sum over the rows of tableName that match whereClause. Bind the
     * discount factor to the first ? (product price) and the second ? (options), in that order.
     * Any ? inside whereClause is bound after those two.
     */
    public static String SQL_SELECT_DISCOUNTED_SUM_FOR_TMP_ITEMS(String tableName, String whereClause) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT SUM( ");
        // A non-null p_preis_tmp overrides the catalogue price. The product part is rounded to
        // cents before the options are added.
        stringBuilder.append(" ROUND((CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END) ");
        stringBuilder.append("    * (CASE WHEN produkte.p_no_discount = 1 THEN 1.0 ELSE ? END), 2) ");
        // COALESCE covers items with no options, because the LEFT JOIN gives NULL for them.
        // Example with a factor of 0.9: price 10.00 becomes 9.00. A no-discount option of 1.50 is
        // added as is. A discountable option of 2.50 becomes 2.25. The total is 12.75.
        stringBuilder.append("  + COALESCE(produkt_optionen_preis_no_discount, 0) ");
        stringBuilder.append("  + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) ");
        stringBuilder.append("AS discounted_sum ");

        stringBuilder.append("FROM ");
        stringBuilder.append(tableName);
        stringBuilder.append(" JOIN produkte ON ");
        stringBuilder.append(tableName);
        stringBuilder.append("._bp_produkt = produkte._id ");

        stringBuilder.append("LEFT JOIN ( ");
        stringBuilder.append(" SELECT bpt._id AS id, ");
        stringBuilder.append("    SUM(CASE WHEN po.po_no_discount = 1 THEN po.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, ");
        stringBuilder.append("    SUM(CASE WHEN po.po_no_discount = 1 THEN 0 ELSE po.po_preis END) AS produkt_optionen_preis_discountable, ");
        // Each discountable option is rounded on its own before summing. This can differ by a cent
        // from rounding the summed options once.
        stringBuilder.append("    SUM(CASE WHEN po.po_no_discount = 1 THEN 0 ELSE ROUND(po.po_preis * ?, 2) END) AS produkt_optionen_preis_discountable_rounded ");
        stringBuilder.append("  FROM ");
        stringBuilder.append(tableName);
        stringBuilder.append(" bpt ");
        stringBuilder.append("  LEFT JOIN ( ");
        stringBuilder.append("   SELECT _bpo_bestellungen_produkte_produkte_optionen, _bpo_produkte_optionen FROM bestellungen_produkte_optionen ");
        // UNION merges committed and temporary option links and drops duplicate pairs. An option
        // present in both tables is therefore counted once.
        stringBuilder.append("    UNION ");
        stringBuilder.append("    SELECT _bpo_bestellungen_produkte_produkte_optionen, _bpo_produkte_optionen FROM bestellungen_produkte_optionen_tmp ");
        stringBuilder.append(" ) AS combined_options ON bpt._ba_bestellungen_produkte_produkte_optionen = combined_options._bpo_bestellungen_produkte_produkte_optionen ");
        stringBuilder.append("  LEFT JOIN produkt_optionen po ON po._id = combined_options._bpo_produkte_optionen ");
        stringBuilder.append("  GROUP BY bpt._id");
        stringBuilder.append(") AS options_query ON options_query.id = ");
        stringBuilder.append(tableName);

        stringBuilder.append("."+"_id ");
        stringBuilder.append("WHERE ");
        stringBuilder.append(whereClause);
        return stringBuilder.toString();

    }

    /**
     * Returns active products for one ziel. The result is the union of plain products and one row
     * per template (_product_tmpl_id > 0). Each branch has its own ziel._id=?, so the same id must
     * be bound twice. extraCondition sits between "AND " and "ziel._id=?", so it must be empty or
     * end with "AND ".
     */
    public static final String SQL_SELECT_PRODUKTE(Context context, String searchText, String extraCondition) {
        String str;

        // A null searchText adds no search filter. A blank one still adds LIKE '%%', which matches
        // rows with any non-null value in the searched columns.
        if (searchText != null) {
            // quotes are doubled so the search text stays inside the SQL string literals
            str = searchText.trim().replace("'", "''");
        } else {
            str = "";
        }
        // In this path the option prices of groups with pog_order_all=1 and po_aktiv=2 are added
        // into p_preis of plain products. This path also selects P_JSON_COLUMN, so the column set
        // differs from the other path.
        if (PRODUCTOPTION_ALL_INCLUDED_PRICE_EMMELN) {

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT * FROM ( ");
            stringBuilder.append("SELECT produkte._id AS _id, p_name, p_preis+(CASE WHEN produkt_optionen_preis IS NULL THEN 0 ELSE produkt_optionen_preis END) AS p_preis, p_verfuegbarkeit, produktgruppen.pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, CASE WHEN produkte._p_happyhour_id>0 AND produkte._p_happyhour_produkt_id=0 THEN 1 ELSE 0 END AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, p_ean_code AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, 0 AS attribute_cnt, produkte.");
            stringBuilder.append(P_JSON_COLUMN);
            stringBuilder.append(" AS ");
            stringBuilder.append(P_JSON_COLUMN);
            stringBuilder.append(", produkte.p_type AS p_type ");
            stringBuilder.append("FROM produkte, ziel ");
            stringBuilder.append("LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id ");

            stringBuilder.append("LEFT JOIN (SELECT produkt_optionen_gruppe._pog_master_produkt_optionen_id AS id, SUM(produkt_optionen.po_preis) AS produkt_optionen_preis FROM produkt_optionen LEFT JOIN produkt_optionen_produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id=produkt_optionen._id LEFT JOIN produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id WHERE produkt_optionen_gruppe.pog_order_all=1 AND produkt_optionen.po_aktiv=2 GROUP BY id) ON id=master_produkt_optionen._id ");
            stringBuilder.append("JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe ");
            stringBuilder.append("LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) ");
            stringBuilder.append("JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id ");
            stringBuilder.append("WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND ");
            stringBuilder.append(extraCondition);

            stringBuilder.append("ziel._id=? AND (_product_tmpl_id=0 OR _product_tmpl_id IS NULL) ");
            // The comma is replaced by a dot so that a typed "2,5" can match the dot SQLite prints
            // for the rounded price.
            stringBuilder.append((searchText != null) ? ("AND (p_ean_code LIKE '%" + str + "%' OR p_name LIKE '%" + str + "%' OR p_kurzname LIKE '%" + str + "%' OR ROUND(p_preis,2) LIKE '%" + str.replace(",", ".") + "%') ") : "");

            stringBuilder.append("UNION ");
            // Template rows report p_preis minus p_price_extra, MAX of availability and EAN over
            // the variants, and attribute_cnt as the variant count. The template branch gets no
            // options surcharge.
            stringBuilder.append("SELECT produkte._id AS _id, p_name, (p_preis-p_price_extra) AS p_preis, MAX(p_verfuegbarkeit) as p_verfuegbarkeit, produktgruppen.pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, 0 AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, MAX(p_ean_code) AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, COUNT(_product_tmpl_id) AS attribute_cnt, produkte.");
            stringBuilder.append(P_JSON_COLUMN);
            stringBuilder.append(" AS ");
            stringBuilder.append(P_JSON_COLUMN);
            stringBuilder.append(", produkte.p_type AS p_type ");
            stringBuilder.append("FROM produkte, ziel ");
            stringBuilder.append("LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id ");

            stringBuilder.append("JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe ");
            stringBuilder.append("LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) ");
            stringBuilder.append("JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id ");
            stringBuilder.append("WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND ");
            stringBuilder.append(extraCondition);
            stringBuilder.append("ziel._id=? AND _product_tmpl_id>0 ");
            stringBuilder.append((searchText != null) ? ("AND (p_ean_code LIKE '%" + str + "%' OR p_name LIKE '%" + str + "%' OR p_kurzname LIKE '%" + str + "%' OR ROUND(p_preis,2) LIKE '%" + str.replace(",", ".") + "%') ") : "");
            // UNION also drops rows that are identical across both branches. The final order is by
            // group colour, then p_order.
            stringBuilder.append("GROUP BY _product_tmpl_id) ORDER BY color, p_order ASC");

            return stringBuilder.toString();
        }
        // Same query without the options surcharge and without the JSON column. Cursor readers
        // must not expect that column here.
        StringBuilder paramStringBuilder = new StringBuilder();
        paramStringBuilder.append("SELECT * FROM ( ");
        paramStringBuilder.append("SELECT produkte._id AS _id, p_name, p_preis, p_verfuegbarkeit, produktgruppen.pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, CASE WHEN produkte._p_happyhour_id>0 AND produkte._p_happyhour_produkt_id=0 THEN 1 ELSE 0 END AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, p_ean_code AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, 0 AS attribute_cnt, produkte.");
        paramStringBuilder.append("p_type AS p_type ");
        paramStringBuilder.append("FROM produkte, ziel ");
        paramStringBuilder.append("LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id ");

        paramStringBuilder.append("JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe ");
        paramStringBuilder.append("LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) ");
        paramStringBuilder.append("JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id ");
        paramStringBuilder.append("WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND ");
        paramStringBuilder.append(extraCondition);

        paramStringBuilder.append("ziel._id=? AND (_product_tmpl_id=0 OR _product_tmpl_id IS NULL) ");
        paramStringBuilder.append((searchText != null) ? ("AND (p_ean_code LIKE '%" + str + "%' OR p_name LIKE '%" + str + "%' OR p_kurzname LIKE '%" + str + "%' OR ROUND(p_preis,2) LIKE '%" + str.replace(",", ".") + "%') ") : "");

        paramStringBuilder.append("UNION ");
        paramStringBuilder.append("SELECT produkte._id AS _id, p_name, (p_preis-p_price_extra) AS p_preis, MAX(p_verfuegbarkeit) as p_verfuegbarkeit, produktgruppen.pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, 0 AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, MAX(p_ean_code) AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, COUNT(_product_tmpl_id) AS attribute_cnt, produkte.");
        paramStringBuilder.append("p_type AS p_type ");
        paramStringBuilder.append("FROM produkte, ziel ");
        paramStringBuilder.append("LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id ");

        paramStringBuilder.append("JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe ");
        paramStringBuilder.append("LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) ");
        paramStringBuilder.append("JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id ");
        paramStringBuilder.append("WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND ");
        paramStringBuilder.append(extraCondition);
        paramStringBuilder.append("ziel._id=? AND _product_tmpl_id>0 ");
        paramStringBuilder.append((searchText != null) ? ("AND (p_ean_code LIKE '%" + str + "%' OR p_name LIKE '%" + str + "%' OR p_kurzname LIKE '%" + str + "%' OR ROUND(p_preis,2) LIKE '%" + str.replace(",", ".") + "%') ") : "");
        paramStringBuilder.append("GROUP BY _product_tmpl_id) ORDER BY color, p_order ASC");

        return paramStringBuilder.toString();
    }

    /**
     * Filter for the WHERE clauses of FUNC_SQL_SELECT_BONS: only clauses that hold a condition are joined.
     */
    public static boolean isSqlSelectBons(String sql) {
        return sql != null && !sql.isEmpty();
    }
}
