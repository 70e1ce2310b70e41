package com.velralor.pos.db;

/**
 * SQL query constants used to read orders, order items, options, discounts, taxes and payment types.
 */
public class TabellenOperationen {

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

}
