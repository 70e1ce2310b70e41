package com.velralor.pos.db;

/**
 * SQL text whose ? placeholders are bound by position, so reordering conditions changes which
 * argument lands where.
 */
public class TabellenOperationen {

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

}
