package com.velralor.pos.db;

/**
 * Holds SQL statements for the order tables as constants. Every ? is a positional parameter, so
 * callers must bind values in exactly the order the placeholders appear in the string, including
 * repeats. The syntax (|| concatenation, GROUP_CONCAT, bare columns next to aggregates) is
 * SQLite's.
 */
public class TabellenOperationen {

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



    public static String SQL_SELECT_BESTELLUNGEN_NICHT_BEARBEITET_GROUP_PRODUCTS;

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

}
