package com.velralor.pos.db;

/**
 * Shared constants for action codes, message types, configuration keys and SQL statements. The
 * numbers here are stored and compared as they are, so existing values must not be reused or
 * renumbered.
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

    private static final boolean PRODUCTOPTION_ALL_INCLUDED_PRICE_EMMELN;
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
    private static final String P_JSON_COLUMN;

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
}
