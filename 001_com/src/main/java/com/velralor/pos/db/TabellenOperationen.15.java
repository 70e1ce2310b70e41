package com.velralor.pos.db;

import android.content.Context;

  /**
   * tabellenoperationen Klasse
   * Operationen auf den Tabellen der Datenbank
   *
   */
public class TabellenOperationen {
    /**
     * This selects which of the two product list variants SQL_SELECT_ALLE_PRODUKTE builds.
     */
    private static final boolean PRODUCTOPTION_ALL_INCLUDED_PRICE_EMMELN;
    /**
     * This is spliced in as both a produkte column name and its alias, so it must name an existing
     * column.
     */
    private static final String P_JSON_COLUMN;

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
}
