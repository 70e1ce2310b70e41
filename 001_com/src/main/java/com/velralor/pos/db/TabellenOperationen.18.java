package com.velralor.pos.db;

import android.content.Context;

/**
 * SQL text builders for the POS database. Every method returns a string only and runs nothing.
 */
public class TabellenOperationen {

    /**
     * Column name spliced into SQL both as the source column and as its alias.
     */
    private static final String P_JSON_COLUMN;
    /**
     * Chooses which of the two product query shapes SQL_SELECT_PRODUKTE returns.
     */
    private static final boolean PRODUCTOPTION_ALL_INCLUDED_PRICE_EMMELN;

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
}
