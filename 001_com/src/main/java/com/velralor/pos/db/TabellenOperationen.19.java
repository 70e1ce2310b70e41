package com.velralor.pos.db;

public class TabellenOperationen {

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
}
