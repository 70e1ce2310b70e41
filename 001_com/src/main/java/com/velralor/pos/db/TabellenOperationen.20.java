package com.velralor.pos.db;

import com.velralor.pos.common.CZwischenStandInfo;

public class TabellenOperationen {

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

    public static final String SQL_SELECT_USERS =
            "SELECT user._id, user.u_name, user.pk_auto_increment FROM user";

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

}
