package com.velralor.pos.db;

public class TabellenOperationen {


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

    public static String SQL_SELECT_ORDER_INFO;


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



}
