package com.velralor.pos.db;

/**
 * Parameterised SQL. Each ? is bound by position, in the order it appears. A DBnnn suffix marks a
 * variant that differs from its base query in added or changed columns.
 */
public class TabellenOperationen {
    /**
     * Unfiltered. Unlike the _WHERE variant it keeps happy-hour rows with
     * _p_happyhour_produkt_id=0 and also returns both happy-hour columns.
     */
    public static final String SQL_SELECT_PRODUKTVERWALTUNG_TMP = "SELECT _id, p_name, p_preis, p_verfuegbarkeit, _p_produktgruppe_id, _p_happyhour_produkt_id, _p_happyhour_id FROM produktverwaltung_tmp";

    // Products of one product group (the single bound parameter), with the product's variant names
    // appended to p_name in parentheses, comma-separated.
    public static final String SQL_SELECT_PRODUKTVERWALTUNG_TMP_WHERE = "SELECT produktverwaltung_tmp._id AS _id, " +
            "       CASE WHEN v.variant_name IS NOT NULL AND v.variant_name <> ''" +
            "      THEN produktverwaltung_tmp.p_name || ' (' || v.variant_name || ')'" +
            "      ELSE produktverwaltung_tmp.p_name END AS p_name, " +
            "       produktverwaltung_tmp.p_preis, produktverwaltung_tmp.p_verfuegbarkeit, " +
            "       produktverwaltung_tmp._p_produktgruppe_id " +
            "FROM produktverwaltung_tmp " +
            "LEFT JOIN (SELECT pvp._pvp_produkt_id AS pid, GROUP_CONCAT(pv.pv_name, ', ') AS variant_name" +
            "    FROM produkt_variant_produkt pvp" +
            "    LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id" +
            "    GROUP BY pvp._pvp_produkt_id) v ON v.pid = produktverwaltung_tmp._id " +
            "WHERE _p_produktgruppe_id=? AND NOT(_p_happyhour_id>0 AND _p_happyhour_produkt_id=0) ORDER BY produktverwaltung_tmp.p_name";

    /**
     * Reads table produkte, not produktverwaltung_tmp, despite the constant's name.
     */
    public static final String SQL_SELECT_PRODUKTVERWALTUNG_WHERE = "SELECT _id, p_verfuegbarkeit FROM produkte WHERE _id=?";

    /**
     * Takes no parameter and returns the tmp order lines whose product has a secondary tax rate
     * set.
     */
    public static final String SQL_SELECT_PRODUKT_BESTELLUNGEN_TMP = "SELECT bestellungen_produkte_tmp._id FROM bestellungen_produkte_tmp JOIN produkte ON produkte._id=bestellungen_produkte_tmp._bp_produkt WHERE produkte.p_steuer_sec IS NOT NULL";

    /**
     * Because group_concat is used without GROUP BY, the query always returns exactly one row,
     * even when no order line matches; all columns are then NULL. Variant names are appended with
     * no space before the parenthesis. is_refund is 1 when either the linked bon or the invoice is
     * flagged. COALESCE turns a missing join into 0. pFreierPreis is NULL unless no happy hour id
     * is set (0 or NULL) and _p_happyhour_produkt_id is positive.
     */
    public static final String SQL_SELECT_PRODUKT_DETAILS_PRINT_ERZEUGER = "SELECT produkte._id, CASE WHEN pv_name IS NULL THEN produkte.p_name ELSE produkte.p_name || '(' || group_concat(pv_name, ', ') || ')' END AS p_name, bp_kommentar, p_preis, ra_wert, bp_steuer_selection, bp_weight, bp_tara, bp_factor, produkte.p_tara, "+
            "CASE WHEN (produkte._p_happyhour_id=0 OR produkte._p_happyhour_id IS NULL) AND produkte._p_happyhour_produkt_id>0 THEN produkte._p_happyhour_produkt_id END AS pFreierPreis, produkte.p_no_discount, "+
            "CASE WHEN COALESCE(bons.b_refund, 0) = 1 OR COALESCE(rechnungen.r_refund, 0) = 1 THEN 1 ELSE 0 END AS is_refund "+
            "FROM produkte, bestellungen_produkte OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id OUTER LEFT JOIN produkt_variant_produkt ON produkt_variant_produkt._pvp_produkt_id=produkte._id OUTER LEFT JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id " +
            "LEFT JOIN bestellungen_produkte_bons ON bestellungen_produkte._id = bestellungen_produkte_bons._bpb_bestellungen_produkte "+
            "LEFT JOIN bons ON bestellungen_produkte_bons._bpb_bons = bons._id "+
            "LEFT JOIN rechnungen ON bestellungen_produkte._r_nummer = rechnungen._id "+
            "WHERE bestellungen_produkte._bp_produkt=produkte._id AND bestellungen_produkte._id=?";

    public static final String SQL_SELECT_PRODUKT_INFO = "SELECT produkte.p_name, produkte.p_preis FROM produkte WHERE produkte._id=?";

    /**
     * Returns only products with p_aktiv=3 whose master option id is positive and differs from the
     * bound one; that id is returned as _id.
     */
    public static final String SQL_SELECT_PRODUKT_MIT_PRODUKTOPTIONEN = "SELECT _p_master_produkt_optionen_id AS _id, p_name FROM produkte_tmp WHERE _p_master_produkt_optionen_id > 0 AND _p_master_produkt_optionen_id<>? AND produkte_tmp.p_aktiv=3";

    public static final String SQL_SELECT_PRODUKT_NAME = "SELECT p_name, p_preis, p_preis_low, p_preis_high, p_verfuegbarkeit, p_preis_scale_fac, _p_default_gang, p_steuer, p_steuer_sec, p_tara, p_type FROM produkte WHERE _id=?";

    /**
     * An option is listed only when both the option and its group link have a status of 2 or
     * higher.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN = "SELECT produkt_optionen._id AS _id, po_name, po_preis, po_verfuegbarkeit FROM produkt_optionen JOIN produkt_optionen_produkt_optionen_gruppe ON produkt_optionen._id=produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id WHERE _popog_produkt_optionen_gruppe_id=? AND po_aktiv>=2 AND popog_aktiv>=2 ORDER BY popog_order ASC";

    /**
     * The LEFT JOIN keeps entries whose option row is gone. In that case only
     * _bpo_produkte_optionen is set and the option columns are NULL.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_AUS_BESTELLUNG = "SELECT _bpo_produkte_optionen, produkt_optionen._id, produkt_optionen.po_preis, produkt_optionen.po_steuer, produkt_optionen.po_name, produkt_optionen.po_steuer_sec FROM bestellungen_produkte_optionen LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen WHERE _bpo_bestellungen_produkte_produkte_optionen=?";

    /**
     * Same as SQL_SELECT_PRODUKT_OPTIONEN_AUS_BESTELLUNG on the tmp table, plus bpo_bearbeitet
     * from the tmp entry.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_AUS_BESTELLUNG_TMP = "SELECT _bpo_produkte_optionen, produkt_optionen._id, produkt_optionen.po_preis, produkt_optionen.po_steuer, produkt_optionen.po_name, produkt_optionen.po_steuer_sec, bestellungen_produkte_optionen_tmp.bpo_bearbeitet AS bpo_bearbeitet FROM bestellungen_produkte_optionen_tmp LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen_tmp._bpo_produkte_optionen WHERE _bpo_bestellungen_produkte_produkte_optionen=?";

    public static final String SQL_SELECT_PRODUKT_OPTIONEN_DETAILS_PRINT_ERZEUGER = "SELECT _id, po_name, po_preis, po_no_discount FROM produkt_optionen WHERE _id=?";

    /**
     * The returned option-set id is the value matched against
     * _bpo_bestellungen_produkte_produkte_optionen in the option tables.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_EINTRAG = "SELECT _ba_bestellungen_produkte_produkte_optionen FROM bestellungen_produkte_tmp WHERE _id=?";

    public static final String SQL_SELECT_PRODUKT_OPTIONEN_GRUPPE_TMP = "SELECT _id, pog_name, pog_auswahltyp, pog_optional, pog_order_all FROM produkt_optionen_gruppe_tmp WHERE _pog_master_produkt_optionen_id=? ORDER BY pog_order ASC";

    /**
     * Inner join, so entries whose option no longer exists are left out, unlike
     * SQL_SELECT_PRODUKT_OPTIONEN_AUS_BESTELLUNG.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON = "SELECT produkt_optionen._id, produkt_optionen.po_name, produkt_optionen.po_preis, produkt_optionen.po_steuer FROM bestellungen_produkte_optionen JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id WHERE bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=?";

    /**
     * Same as SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON plus po_local_tax as the last column.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON_DB213 = "SELECT produkt_optionen._id, produkt_optionen.po_name, produkt_optionen.po_preis, produkt_optionen.po_steuer, produkt_optionen.po_local_tax FROM bestellungen_produkte_optionen JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id WHERE bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=?";

    /**
     * The secondary tax applies only when bp_steuer_selection is positive and po_steuer_sec is
     * set; otherwise po_steuer is used. Every order line sharing this option-set id contributes
     * its own copy of each row.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON_DB229 = "SELECT produkt_optionen._id, produkt_optionen.po_name, produkt_optionen.po_preis, CASE WHEN bp_steuer_selection>0 AND produkt_optionen.po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END, produkt_optionen.po_local_tax FROM bestellungen_produkte_optionen JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen WHERE bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=?";

    /**
     * Same as the DB229 query, with po_no_discount appended as the last column.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_PRINT_BON_DB246 = "SELECT produkt_optionen._id, produkt_optionen.po_name, produkt_optionen.po_preis, CASE WHEN bp_steuer_selection>0 AND produkt_optionen.po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END, produkt_optionen.po_local_tax, produkt_optionen.po_no_discount FROM bestellungen_produkte_optionen JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen WHERE bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=?";

    /**
     * The producing location comes from the target group only when the option is flagged zg-based
     * and the group has a nonzero location. Otherwise the option's own location is used. e_copy
     * and p_copy always follow the option's own location. The inner JOIN on printer drops options
     * whose chosen location is missing or has no printer. Parameters are bound in order:
     * option-set id, then ziel id.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_PRINT_ERZEUGER = "SELECT produkt_optionen._id, erzeugerstandort._e_printer_id, erzeugerstandort._id, p_copy._id AS printerIdCopy, e_copy._id AS erzeugerIdCopy, erzeugerstandort.e_mode AS mode FROM bestellungen_produkte_optionen, ziel JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id LEFT JOIN erzeugerstandort ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) LEFT JOIN erzeugerstandort e_copy ON produkt_optionen._po_erzeugerstandort_id=e_copy._id JOIN printer ON erzeugerstandort._e_printer_id=printer._id OUTER LEFT JOIN printer p_copy ON e_copy._e_printer_id=p_copy._id WHERE bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=? AND ziel._id=?";

    /**
     * Same routing as SQL_SELECT_PRODUKT_OPTIONEN_PRINT_ERZEUGER, but the options are read from
     * bestellungen_produkte_optionen_tmp.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_PRINT_ERZEUGER_TMP = "SELECT produkt_optionen._id, erzeugerstandort._e_printer_id, erzeugerstandort._id, p_copy._id AS printerIdCopy, e_copy._id AS erzeugerIdCopy, erzeugerstandort.e_mode AS mode FROM bestellungen_produkte_optionen_tmp, ziel JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe JOIN produkt_optionen ON bestellungen_produkte_optionen_tmp._bpo_produkte_optionen=produkt_optionen._id LEFT JOIN erzeugerstandort ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) LEFT JOIN erzeugerstandort e_copy ON produkt_optionen._po_erzeugerstandort_id=e_copy._id JOIN printer ON erzeugerstandort._e_printer_id=printer._id OUTER LEFT JOIN printer p_copy ON e_copy._e_printer_id=p_copy._id WHERE bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen=? AND ziel._id=?";

    /**
     * _id is the link row's id, not the option's. po_id is NULL when the linked option is gone,
     * since the join is outer.
     */
    public static final String SQL_SELECT_PRODUKT_OPTIONEN_TMP = "SELECT produkt_optionen_produkt_optionen_gruppe_tmp._id AS _id, produkt_optionen_tmp._id AS po_id, po_preis, popog_order FROM produkt_optionen_produkt_optionen_gruppe_tmp LEFT OUTER JOIN produkt_optionen_tmp ON produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id=produkt_optionen_tmp._id WHERE produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_gruppe_id=? ORDER BY popog_order ASC";

    public static final String SQL_SELECT_PRODUKT_OPTION_TMP = "SELECT * FROM produkt_optionen_tmp WHERE _id=? ORDER BY po_order ASC";

    public static final String SQL_SELECT_PRODUKT_PREIS_COMMENT = "SELECT bp_kommentar, p_preis_tmp FROM bestellungen_produkte_tmp WHERE _id=?";

    /**
     * The group is LEFT JOINed, so pg_name is NULL when the product has no group.
     */
    public static final String SQL_SELECT_PRODUKT_PRINT_BON = "SELECT produkte._id, produkte.p_name, produkte.p_preis, produkte.p_steuer, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name FROM produkte, bestellungen_produkte LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id WHERE bestellungen_produkte._bp_produkt=produkte._id AND bestellungen_produkte._id=?";

    /**
     * Returns nine columns only: no payment type index, comment or group name.
     */
    public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB161 = "SELECT produkte._id, produkte.p_name, produkte.p_preis, produkte.p_steuer, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen FROM produkte, bestellungen_produkte LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id WHERE bestellungen_produkte._bp_produkt=produkte._id AND bestellungen_produkte._id=?";

    /**
     * Adds the second payment method and its amount. ba_name and ba_fp_paymentTypeIndex each
     * appear twice, so they can only be told apart by position. pFreierPreis is 0 when a happy
     * hour id is set, and otherwise the raw _p_happyhour_produkt_id.
     */
    public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB211 = "SELECT produkte._id, produkte.p_name, produkte.p_preis, produkte.p_steuer, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name, bestellungen_produkte._ba_bezahlart_2_value, bezahlart2.ba_name, bezahlart2.ba_fp_paymentTypeIndex, CASE WHEN produkte._p_happyhour_id>0 THEN 0 ELSE produkte._p_happyhour_produkt_id END AS pFreierPreis FROM produkte, bestellungen_produkte LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id WHERE bestellungen_produkte._bp_produkt=produkte._id AND bestellungen_produkte._id=?";

    /**
     * Same layout as DB211, with p_local_tax inserted before pFreierPreis, which moves that column
     * one position later.
     */
    public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB213 = "SELECT produkte._id, produkte.p_name, produkte.p_preis, produkte.p_steuer, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name, bestellungen_produkte._ba_bezahlart_2_value, bezahlart2.ba_name, bezahlart2.ba_fp_paymentTypeIndex, produkte.p_local_tax, CASE WHEN produkte._p_happyhour_id>0 THEN 0 ELSE produkte._p_happyhour_produkt_id END AS pFreierPreis FROM produkte, bestellungen_produkte LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id WHERE bestellungen_produkte._bp_produkt=produkte._id AND bestellungen_produkte._id=?";

    /**
     * The secondary tax is used whenever bp_steuer_selection is positive. Unlike the option
     * queries there is no fallback, so a NULL p_steuer_sec yields a NULL tax. The tax column has
     * no alias, and ba_name appears twice, so those columns can only be read by position.
     */
    public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB229 = "SELECT produkte._id, produkte.p_name, produkte.p_preis, CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name, bestellungen_produkte._ba_bezahlart_2_value, bezahlart2.ba_name, bezahlart2.ba_fp_paymentTypeIndex, produkte.p_local_tax, CASE WHEN produkte._p_happyhour_id>0 THEN 0 ELSE produkte._p_happyhour_produkt_id END AS pFreierPreis, produkte.p_preis_scale_fac FROM produkte, bestellungen_produkte LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id WHERE bestellungen_produkte._bp_produkt=produkte._id AND bestellungen_produkte._id=?";

}
