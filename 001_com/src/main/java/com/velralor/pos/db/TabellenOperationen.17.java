package com.velralor.pos.db;

public class TabellenOperationen {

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

}
