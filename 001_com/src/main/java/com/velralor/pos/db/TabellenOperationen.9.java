package com.velralor.pos.db;

/*
 * SQL query constants for reading bills, products, discounts, storno reasons,
 * tables and printers from the database.
 */
public class TabellenOperationen {

	/**
	 * The tax column picks p_steuer_sec when bp_steuer_selection > 0. It has no alias, so it can
	 * only be read by position, and the column order must stay fixed. pFreierPreis is 0 whenever
	 * _p_happyhour_id > 0. The bezahlart2 columns are NULL when there is no second payment type.
	 */
	public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB235 = ""
			+ "SELECT produkte._id, produkte.p_name, produkte.p_preis, CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name, bestellungen_produkte._ba_bezahlart_2_value, bezahlart2.ba_name, bezahlart2.ba_fp_paymentTypeIndex, produkte.p_local_tax, CASE WHEN produkte._p_happyhour_id>0 THEN 0 ELSE produkte._p_happyhour_produkt_id END AS pFreierPreis, produkte.p_preis_scale_fac, bp_weight, bp_tara, bp_factor, produkte.p_tara"
			+ " FROM produkte, bestellungen_produkte"
			+ " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			+ " LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id"
			+ " LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id"
			+ " OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id"
			+ " WHERE bestellungen_produkte._bp_produkt=produkte._id"
			+ " AND bestellungen_produkte._id=?";
	
	/**
	 * This returns one row per position, bound by bestellungen_produkte._id. Variant names are
	 * appended to p_name, so "Pizza" with variants "Large" and "Spicy" prints as "Pizza(Large,
	 * Spicy)". The order of names from group_concat is not guaranteed. GROUP BY folds the variant
	 * rows back into one row.
	 */
	public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB236 = ""
			+ "SELECT produkte._id, CASE WHEN pv_name IS NULL THEN produkte.p_name ELSE produkte.p_name || '(' || group_concat(pv_name, ', ') || ')' END AS p_name, produkte.p_preis, CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name, bestellungen_produkte._ba_bezahlart_2_value, bezahlart2.ba_name, bezahlart2.ba_fp_paymentTypeIndex, produkte.p_local_tax, CASE WHEN produkte._p_happyhour_id>0 THEN 0 ELSE produkte._p_happyhour_produkt_id END AS pFreierPreis, produkte.p_preis_scale_fac, bp_weight, bp_tara, bp_factor, produkte.p_tara, produkte.p_type as p_type"
			+ " FROM produkte, bestellungen_produkte"
			+ " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			+ " LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id"
			+ " LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id"
			+ " OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id"
			+ " OUTER LEFT JOIN produkt_variant_produkt ON produkt_variant_produkt._pvp_produkt_id=produkte._id"
			+ " OUTER LEFT JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id"
			+ " WHERE bestellungen_produkte._bp_produkt=produkte._id"
			+ " AND bestellungen_produkte._id=?"
			+ " GROUP BY produkt_variant_produkt._pvp_produkt_id";
	
	/**
	 * This matches the DB236 query with p_no_discount appended as the last column, so readers of
	 * the earlier columns work with both.
	 */
	public static final String SQL_SELECT_PRODUKT_PRINT_BON_DB246 = ""
			+ "SELECT produkte._id, CASE WHEN pv_name IS NULL THEN produkte.p_name ELSE produkte.p_name || '(' || group_concat(pv_name, ', ') || ')' END AS p_name, produkte.p_preis, CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END, rabatte.ra_wert, bestellungen_produkte._ba_rabatte, rabatte.ra_name, bezahlart.ba_name, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen, bezahlart.ba_fp_paymentTypeIndex, bestellungen_produkte.bp_kommentar AS comment, pg_name, bestellungen_produkte._ba_bezahlart_2_value, bezahlart2.ba_name, bezahlart2.ba_fp_paymentTypeIndex, produkte.p_local_tax, CASE WHEN produkte._p_happyhour_id>0 THEN 0 ELSE produkte._p_happyhour_produkt_id END AS pFreierPreis, produkte.p_preis_scale_fac, bp_weight, bp_tara, bp_factor, produkte.p_tara, produkte.p_type as p_type, produkte.p_no_discount"
			+ " FROM produkte, bestellungen_produkte"
			+ " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			+ " LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id"
			+ " LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id"
			+ " OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id"
			+ " OUTER LEFT JOIN produkt_variant_produkt ON produkt_variant_produkt._pvp_produkt_id=produkte._id"
			+ " OUTER LEFT JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id"
			+ " WHERE bestellungen_produkte._bp_produkt=produkte._id"
			+ " AND bestellungen_produkte._id=?"
			+ " GROUP BY produkt_variant_produkt._pvp_produkt_id";

	/**
	 * The result is empty unless the position has bp_gutschein_info. The price is discounted
	 * unless p_no_discount = 1 or no discount row matches, then rounded to two places. For
	 * example, 25.00 at 10 % gives 22.50.
	 */
	public static final String SQL_SELECT_PRODUKT_PRINT_VOUCHER = ""
			+ "SELECT produkte._id, CASE WHEN pv_name IS NULL THEN produkte.p_name ELSE produkte.p_name || '(' || group_concat(pv_name, ', ') || ')' END AS p_name, ROUND(produkte.p_preis * CASE WHEN produkte.p_no_discount = 1 OR rabatte.ra_wert IS NULL THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2), bp_gutschein_info"
			+ " FROM produkte, bestellungen_produkte"
			+ " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			+ " OUTER LEFT JOIN produkt_variant_produkt ON produkt_variant_produkt._pvp_produkt_id=produkte._id"
			+ " OUTER LEFT JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id"
			+ " WHERE bp_gutschein_info IS NOT NULL AND bestellungen_produkte._bp_produkt=produkte._id"
			+ " AND bestellungen_produkte._id=?"
			+ " GROUP BY produkt_variant_produkt._pvp_produkt_id";

	/**
	 * Orders with b_zeit = 0 are selected as invalid.
	 */
	public final static String SQL_SELECT_UNGUELTIGE_BESTELLUNGEN = "SELECT bestellungen._id AS _id"
			+ " FROM bestellungen" + " WHERE bestellungen.b_zeit=0";

	public final static String SQL_SELECT_USB_PRINTER_ALL_1 = "SELECT *"
			+ " FROM printer" + " WHERE pr_connect_mode=1"
			+ " AND pr_control=0";

	/**
	 * Products without a template give one row each, with attribute_cnt 0. Templated products
	 * collapse to one row per _product_tmpl_id. In that row Preis is p_preis minus p_price_extra,
	 * Aktiv is the highest p_verfuegbarkeit in the group, and attribute_cnt is the number of rows
	 * in the group.
	 */
	public final static String SQL_SELECT_PRODUKT_TMP = "SELECT * FROM ("
			+ " SELECT p_name AS Name, p_kurzname AS KurzName, p_preis AS Preis, _p_erzeugerstandort_id AS Erzeugerstandort_id, _p_produktgruppe_id AS Produktgruppe_id, p_verfuegbarkeit AS Aktiv, p_steuer AS Steuer, _p_master_produkt_optionen_id AS Option, p_favorit AS Favorit, p_erzeugerstandort_zg_based AS zg_based, p_kein_umsatz AS keinUmsatz, p_preis_low, p_preis_high, p_local_tax, p_ean_code, p_preis_scale_fac, p_steuer_sec, p_tara, _product_tmpl_id, 0 AS attribute_cnt, produkte_tmp._id AS __id FROM produkte_tmp WHERE (_product_tmpl_id=0 OR _product_tmpl_id IS NULL)"
			+ " UNION"
			+ " SELECT p_name AS Name, p_kurzname AS KurzName, p_preis-p_price_extra AS Preis, _p_erzeugerstandort_id AS Erzeugerstandort_id, _p_produktgruppe_id AS Produktgruppe_id, MAX(p_verfuegbarkeit) AS Aktiv, p_steuer AS Steuer, _p_master_produkt_optionen_id AS Option, p_favorit AS Favorit, p_erzeugerstandort_zg_based AS zg_based, p_kein_umsatz AS keinUmsatz, p_preis_low, p_preis_high, p_local_tax, p_ean_code, p_preis_scale_fac, p_steuer_sec, p_tara, _product_tmpl_id, COUNT(_product_tmpl_id) AS attribute_cnt, produkte_tmp._id AS __id FROM produkte_tmp WHERE _product_tmpl_id>0 GROUP BY _product_tmpl_id"
			+ ") WHERE __id=?";

	public final static String SQL_SELECT_PRODUKT_TMP2 = "SELECT * FROM produkte_tmp WHERE produkte_tmp._id=?";

	public final static String SQL_SELECT_STORNOGRUND_TMP = "SELECT sg_name, sg_schwund FROM stornogrund_tmp WHERE _id=?";

	public final static String SQL_SELECT_RABATTE_TMP = "SELECT ra_name, ra_wert FROM rabatte_tmp WHERE _id=?";

	public final static String SQL_SELECT_RABATT_VALUE = "SELECT ra_wert, ra_name"
			+ " FROM rabatte" + " WHERE _id=?";

	/**
	 * This filter must match SQL_SELECT_RABATT_ALL so that the count equals the number of listed
	 * rows.
	 */
	public final static String SQL_SELECT_RABATT_COUNT = "SELECT COUNT(*)"
			+ " FROM rabatte"
			+ " WHERE ra_order>=0 AND ra_wert<=100 AND ra_aktiv>=2";

	/**
	 * The label is built as "Name (10%)". ra_wert is cast to INTEGER, which truncates, so 12.5
	 * shows as "12%". The double-quoted pieces rely on SQLite reading double-quoted text that
	 * names no column as a string literal.
	 */
	public final static String SQL_SELECT_RABATT_ALL = ""
			+ "SELECT _id, (ra_name || \" (\" || Cast(ra_wert AS INTEGER)  || \"%)\") AS ra_name, ra_wert"
			+ " FROM rabatte"
			+ " WHERE ra_order>=0 AND ra_wert<=100 AND ra_aktiv>=2"
			+ " ORDER BY ra_order ASC";

	/**
	 * Only active discounts (ra_aktiv >= 2) match. Duplicate name and value pairs return several
	 * ids.
	 */
	public final static String SQL_SELECT_RABATT_BY_NAME_AND_VALUE = "SELECT _id"
			+ " FROM rabatte"
			+ " WHERE ra_name=? AND ra_wert=? AND ra_aktiv>=2";

	/**
	 * This filter must match SQL_SELECT_STORNOGRUND_ALL so that the count equals the number of
	 * listed rows.
	 */
	public final static String SQL_SELECT_STORNOGRUND_COUNT = ""
			+ "SELECT COUNT(*)"
			+ " FROM stornogrund"
			+ " WHERE sg_aktiv>=2 AND sg_special_oeffnen=0 ";

	/**
	 * Reasons with sg_special_oeffnen = 1 are left out here and read separately by
	 * SQL_SELECT_REOPEN_STORNOGRUND.
	 */
	public final static String SQL_SELECT_STORNOGRUND_ALL = ""
			+ "SELECT *"
			+ " FROM stornogrund"
			+ " WHERE sg_aktiv>=2 AND sg_special_oeffnen=0"
			+ " ORDER BY sg_order ASC";

	/**
	 * Every reason with the flag set is returned, so this may yield more than one id or none.
	 */
	public final static String SQL_SELECT_REOPEN_STORNOGRUND = ""
			+ "SELECT _id"
			+ " FROM stornogrund"
			+ " WHERE sg_special_oeffnen=1";

	/**
	 * This maps a position id to its order id and product id.
	 */
	public final static String SQL_SELECT_SEARCH_KOMMENTAR = ""
			+ "SELECT bestellungen_produkte._bp_bestellung, bestellungen_produkte._bp_produkt"
			+ " FROM bestellungen_produkte"
			+ " WHERE bestellungen_produkte._id=?";

	/**
	 * Each open position is priced as the product price times (100 - ra_wert) / 100, rounded to
	 * two places. The discount is skipped when _ba_rabatte is 0 or the product has p_no_discount =
	 * 1. For example, 4.50 at 20 % gives 3.60. Both parameters take the same user id, one for the
	 * inner query and one for the outer.
	 */
	public final static String SQL_SELECT_TISCH_MEINE_INFO_OFFENE_BESTELLUNGEN_PREIS = "SELECT"
			+ " SUM("
			+ "CASE WHEN bestellungen_produkte.bp_bezahlt=2"
			+ " THEN 0 ELSE "
			+ "  ROUND(produkte.p_preis * CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)"
			// and option prices
			+ "   + COALESCE(produkt_optionen_preis_no_discount, 0)"
			+ "   + COALESCE(produkt_optionen_preis_discountable_rounded, 0)"
			+ " END) AS preis"
			+ ", COUNT(1) as anzahlOffen"
			+ " FROM bestellungen_produkte"
			+ " OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			// -- for each position sum(option->price*(1-position->discount))
			+ " LEFT JOIN (SELECT bestellungen_produkte._id AS id,"
			// ----- all prices of options without discount
			+ " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount,"
			// ----- all prices of options with discount
			+ " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable,"
			// ----- same as above, but rounded at option level
			+ " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded"
			+ " FROM bestellungen_produkte"
			+ " LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen"
			+ " LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen"
			+ " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " WHERE bestellungen_produkte.bp_bezahlt<=0"
			+ " AND bestellungen._b_user_id=?"
			+ " GROUP BY bestellungen_produkte._id)"
			+ " ON id=bestellungen_produkte._id"
			+ " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " WHERE bestellungen_produkte.bp_bezahlt<=0"
			+ " AND bestellungen._b_user_id=?";

	/**
	 * This counts each order of the user at most once, because the UNION removes duplicate order
	 * ids. An order counts if it has a position with bp_bearbeitet = 0, or an unprocessed option
	 * whose producing location (e2) differs from its product's location (e1). Both parameters take
	 * the same user id.
	 */
	public final static String SQL_SELECT_TISCH_MEINE_INFO_NICHT_BEARBEITET = ""
			+ "SELECT COUNT(1) AS Anzahl"
			+ " FROM"
			+ " (SELECT DISTINCT bestellungen_produkte._bp_bestellung"
			+ " FROM bestellungen_produkte"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " WHERE bestellungen_produkte.bp_bearbeitet=0"
			+ " AND bestellungen_produkte.bp_bezahlt<=2"
			+ " AND bestellungen._b_user_id=?"
			+ " UNION"
			+ " SELECT DISTINCT bestellungen_produkte._bp_bestellung"
			+ " FROM bestellungen_produkte"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
			+ " JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id"
			+ " JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen"
			+ " JOIN ziel ON ziel._id=bestellungen._b_ziel_id"
			+ " LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe"
			+ " LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id = 0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)"
			+ " AND produkte._p_erzeugerstandort_id=e1._id)"
			+ " OR (produkte.p_erzeugerstandort_zg_based<>0"
			+ " AND ziel_gruppen._zg_erzeugerstandort_id=e1._id)"
			+ " LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id = 0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)"
			+ " AND produkt_optionen._po_erzeugerstandort_id=e2._id)"
			+ " OR (produkt_optionen.po_erzeugerstandort_zg_based<>0"
			+ " AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)"
			+ " WHERE e1._id<>e2._id"
			+ " AND bestellungen_produkte_optionen.bpo_bearbeitet=0"
			+ " AND bestellungen_produkte.bp_bezahlt<=2"
			+ " AND bestellungen._b_user_id=?)"
			+ " AS query";

	/**
	 * This uses the same pricing as the per-user query but covers all users, so it takes no
	 * parameters.
	 */
	public final static String SQL_SELECT_TISCH_ALLE_INFO_OFFENE_BESTELLUNGEN_PREIS = "SELECT"
			+ " SUM("
			+ "CASE WHEN bestellungen_produkte.bp_bezahlt=2"
			+ " THEN 0 ELSE "
			+ "  ROUND(produkte.p_preis * CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)"
			// and option prices, with the position discount applied and rounded
			+ "   + COALESCE(produkt_optionen_preis_no_discount, 0)"
			+ "   + COALESCE(produkt_optionen_preis_discountable_rounded, 0)"
			+ " END) AS preis"
			+ ", COUNT(1) as anzahlOffen"
			+ " FROM bestellungen_produkte"
			+ " OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			// -- for each position sum(option->price*(1-position->discount))
			+ " LEFT JOIN (SELECT bestellungen_produkte._id AS id,"
			// ----- all prices of options without discount
			+ " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount,"
			// ----- all prices of options with discount
			+ " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable,"
			// ----- same as above, but rounded at option level
			+ " SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded"
			+ " FROM bestellungen_produkte"
			+ " LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen"
			+ " LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen"
			+ " LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " WHERE bestellungen_produkte.bp_bezahlt<=0"
			+ " GROUP BY bestellungen_produkte._id)"
			+ " ON id=bestellungen_produkte._id"
			+ " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " WHERE bestellungen_produkte.bp_bezahlt<=0";

	/**
	 * This uses the same rules as the per-user count, but across all users and without parameters.
	 */
	public final static String SQL_SELECT_TISCH_ALLE_INFO_NICHT_BEARBEITET = ""
			+ "SELECT COUNT(1) AS Anzahl"
			+ " FROM"
			+ " (SELECT DISTINCT bestellungen_produkte._bp_bestellung"
			+ " FROM bestellungen_produkte"
			+ " WHERE bestellungen_produkte.bp_bearbeitet=0"
			+ " AND bestellungen_produkte.bp_bezahlt<=2"
			+ " UNION"
			+ " SELECT DISTINCT bestellungen_produkte._bp_bestellung"
			+ " FROM bestellungen_produkte"
			+ " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
			+ " JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id"
			+ " JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen"
			+ " JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id"
			+ " JOIN ziel ON ziel._id=bestellungen._b_ziel_id"
			+ " LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe"
			+ " LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id = 0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)"
			+ " AND produkte._p_erzeugerstandort_id=e1._id)"
			+ " OR (produkte.p_erzeugerstandort_zg_based<>0"
			+ " AND ziel_gruppen._zg_erzeugerstandort_id=e1._id)"
			+ " LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id = 0"
			+ " OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)"
			+ " AND produkt_optionen._po_erzeugerstandort_id=e2._id)"
			+ " OR (produkt_optionen.po_erzeugerstandort_zg_based<>0"
			+ " AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)"
			+ " WHERE e1._id<>e2._id"
			+ " AND bestellungen_produkte_optionen.bpo_bearbeitet=0"
			+ " AND bestellungen_produkte.bp_bezahlt<=2"
			+ ")"
			+ " AS query";

	/**
	 * This counts over all orders and matches bp_bezahlt = 0 exactly, while the open-price queries
	 * use <= 0.
	 */
	public final static String SQL_SELECT_UNBEZAHLT = ""
			+ "SELECT COUNT(*)"
			+ " FROM bestellungen_produkte"
			+ " WHERE bestellungen_produkte.bp_bezahlt=0";

	public final static String SQL_SELECT_ROOM_FROM_CUSTOMER = "SELECT k_room"
			+ " FROM kunden" + " WHERE _id=?";

}
