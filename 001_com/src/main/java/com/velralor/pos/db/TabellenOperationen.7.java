package com.velralor.pos.db;

/**
 * Database operations for the tables.
 * Declares SQL query constants for payment data, printers, products, product
 * options, orders and their temporary tables.
 */
public class TabellenOperationen {

	/**
	 * One row per option set with its number of groups and options. The LEFT JOINs keep sets
	 * without groups, which then show counts of 0. DISTINCT is needed because the joins multiply
	 * rows. For example, 2 groups with 3 options each give 6 joined rows but must count as 2
	 * groups and 6 options. An option shared by two groups counts once. Sets are grouped by name,
	 * so sets with the same name share one row.
	 */
	public static final String SQL_SELECT_PRODUCT_OPTION_SETS= 
					"SELECT mpo._id, mpo.mpo_name, " +
					"COUNT(DISTINCT pog._id) AS anzahl_produkt_optionen_gruppe, " +
	                "COUNT(DISTINCT po._id) AS anzahl_produkt_optionen " +
	                "FROM master_produkt_optionen AS mpo " +
	                "LEFT JOIN produkt_optionen_gruppe AS pog " +
	                 "ON pog._pog_master_produkt_optionen_id=mpo._id " +
	                "LEFT JOIN produkt_optionen_produkt_optionen_gruppe AS popog "+
	                 "ON popog._popog_produkt_optionen_gruppe_id=pog._id " +
	                "LEFT JOIN produkt_optionen AS po "+
	                 "ON po._id=popog._popog_produkt_optionen_id " +
	                "GROUP BY mpo.mpo_name " +
	                "ORDER BY mpo.mpo_name";
	
	
	/**
	 * Price of each line in bestellungen_produkte_tmp, one row per line. p_preis_tmp overrides the
	 * product list price when it is not null. The discount factor is skipped when _ba_rabatte is 0
	 * or the product has p_no_discount = 1. The base price is rounded to 2 decimals on its own.
	 * Options with po_no_discount = 1 are added at full price. Every other option is discounted
	 * and rounded one by one before being summed. Example: base 10.00 at 15 % gives 8.50, a
	 * discountable option 1.99 gives 1.6915, rounded to 1.69, and a no-discount option adds 0.50,
	 * for 10.69. The 100.0 forces real division, so the percentage is not truncated. COALESCE
	 * turns the NULL sums of a line without options into 0, so the price does not become NULL.
	 */
	public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_TMP_2=
			"SELECT bestellungen_produkte_tmp._id, (ROUND((CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END) * (CASE WHEN bestellungen_produkte_tmp._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END), 2) "
					+ "+ COALESCE(produkt_optionen_preis_no_discount, 0) + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) "
					+ "FROM bestellungen_produkte_tmp "
					+ "OUTER LEFT JOIN rabatte "
					+ "ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id "
					+ "JOIN produkte "
					+ "ON bestellungen_produkte_tmp._bp_produkt=produkte._id "
					+ "LEFT JOIN ("
							+ "SELECT bestellungen_produkte_tmp._id AS id, "
							+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, "
							+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, "
							+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded FROM bestellungen_produkte_tmp "
							+ "LEFT JOIN bestellungen_produkte_optionen_tmp "
							+ "ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen "
							+ "LEFT JOIN produkt_optionen "
							+ "ON produkt_optionen._id=bestellungen_produkte_optionen_tmp._bpo_produkte_optionen "
							+ "LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id "
							+ "GROUP BY bestellungen_produkte_tmp._id"
					+ ") "
					+ "ON id=bestellungen_produkte_tmp._id" ;
	
	/**
	 * Order view of the temporary order, with lines folded per course, product and p_preis_tmp.
	 * anzahl is the number of lines and p_preis their summed line prices, priced as in
	 * SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_TMP_2. Grouping by p_preis_tmp keeps lines with an
	 * overridden price apart from the same product at list price. Here the discount is skipped
	 * when ra_wert is NULL, so a discount id with no rabatte row counts as no discount. The inner
	 * query is matched to the line through __id.
	 */
	public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_BESTELLANSICHT_TMP= "SELECT _id, COUNT(*) AS anzahl, p_name, produkt_id, gang, gangId, SUM(p_preis) AS p_preis, p_preis_tmp FROM "
					+ "(SELECT bestellungen_produkte_tmp._id AS _id, produkte.p_name AS p_name, produkte._id AS produkt_id, gang.g_name AS gang, bestellungen_produkte_tmp._ba_gang AS gangId, "
					+ "( "
					+ " ROUND((CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END) *  "
					+ " (CASE WHEN rabatte.ra_wert IS NULL OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END), 2) "
					+ "  + COALESCE(produkt_optionen_preis_no_discount, 0) "
					+ "  + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) "
					+ "AS p_preis, bestellungen_produkte_tmp.p_preis_tmp FROM bestellungen_produkte_tmp "
					+ "LEFT JOIN rabatte "
					+ "ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id "
					+ "JOIN produkte "
					+ "ON bestellungen_produkte_tmp._bp_produkt=produkte._id "
					+ "OUTER LEFT JOIN gang "
					+ "ON bestellungen_produkte_tmp._ba_gang=gang._id "
					+ "LEFT JOIN ("
							+ "SELECT bestellungen_produkte_tmp._bp_produkt AS id, "
							+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, "
							+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, "
							+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded, "
							+ "bestellungen_produkte_tmp._id AS __id FROM bestellungen_produkte_tmp "
							+ "LEFT JOIN bestellungen_produkte_optionen_tmp "
							+ "ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen "
							+ "LEFT JOIN produkt_optionen "
							+ "ON produkt_optionen._id=bestellungen_produkte_optionen_tmp._bpo_produkte_optionen "
							+ "LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id "
							+ "GROUP BY bestellungen_produkte_tmp._id"
					+ ") "
					+ "ON __id=bestellungen_produkte_tmp._id) "
					+ "GROUP BY gangId, produkt_id, p_preis_tmp ORDER BY gangId ASC, p_name ASC, _id ASC";
	
	/**
	 * Same as SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_BESTELLANSICHT_TMP except for the sort order.
	 * Within a course, rows follow _id instead of the product name.
	 */
	public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_BESTELLANSICHT_TMP_2= "SELECT _id, COUNT(*) AS anzahl, p_name, produkt_id, gang, gangId, SUM(p_preis) AS p_preis, p_preis_tmp FROM "
			+ "(SELECT bestellungen_produkte_tmp._id AS _id, produkte.p_name AS p_name, produkte._id AS produkt_id, gang.g_name AS gang, bestellungen_produkte_tmp._ba_gang AS gangId, "
			+ "( "
			+ " ROUND((CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END) *  "
			+ " (CASE WHEN rabatte.ra_wert IS NULL OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END), 2) "
			+ "  + COALESCE(produkt_optionen_preis_no_discount, 0) "
			+ "  + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) "
			+ "AS p_preis, bestellungen_produkte_tmp.p_preis_tmp FROM bestellungen_produkte_tmp "
			+ "LEFT JOIN rabatte "
			+ "ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id "
			+ "JOIN produkte "
			+ "ON bestellungen_produkte_tmp._bp_produkt=produkte._id "
			+ "OUTER LEFT JOIN gang "
			+ "ON bestellungen_produkte_tmp._ba_gang=gang._id "
			+ "LEFT JOIN ("
					+ "SELECT bestellungen_produkte_tmp._bp_produkt AS id, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded, "
					+ "bestellungen_produkte_tmp._id AS __id FROM bestellungen_produkte_tmp "
					+ "LEFT JOIN bestellungen_produkte_optionen_tmp "
					+ "ON bestellungen_produkte_tmp._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen_tmp._bpo_bestellungen_produkte_produkte_optionen "
					+ "LEFT JOIN produkt_optionen "
					+ "ON produkt_optionen._id=bestellungen_produkte_optionen_tmp._bpo_produkte_optionen "
					+ "LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id "
					+ "GROUP BY bestellungen_produkte_tmp._id"
			+ ") "
			+ "ON __id=bestellungen_produkte_tmp._id) "
			+ "GROUP BY gangId, produkt_id, p_preis_tmp ORDER BY gangId ASC, _id ASC";
	
	
	
	/**
	 * Only lines whose _ba_rabatte is not 0, since 0 means no discount. ra_wert is NULL when the
	 * id matches no rabatte row.
	 */
	public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_TMP_3 = 	"SELECT bestellungen_produkte_tmp._id, bestellungen_produkte_tmp._ba_rabatte, rabatte.ra_wert FROM bestellungen_produkte_tmp OUTER LEFT JOIN rabatte ON bestellungen_produkte_tmp._ba_rabatte=rabatte._id WHERE bestellungen_produkte_tmp._ba_rabatte<>0";
	
	/**
	 * Products per order for the target bound to the single parameter, summed per product and
	 * order, with the newest orders first. Lines with bp_bezahlt = 2 add 0 to p_preis but still
	 * count in anzahl. Only the list price produkte.p_preis is used, never a temporary override.
	 * The comma join with "query" acts as an inner join through query.id. The filter on
	 * bestellungen._b_ziel_id drops lines whose order row is missing.
	 */
	public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_GROUP_ANSICHT=
					"SELECT bestellungen_produkte._id AS _id, COUNT(produkte.p_name) AS anzahl, produkte.p_name AS p_name, produkte._id AS produkt_id, "
					+ "SUM(CASE WHEN bestellungen_produkte.bp_bezahlt=2 THEN 0 ELSE "
					+ "  ROUND(produkte.p_preis * CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2) "
					+ "  + COALESCE(produkt_optionen_preis_no_discount, 0) "
					+ "  + COALESCE(produkt_optionen_preis_discountable_rounded, 0) END) AS p_preis, "
					+ "bestellungen_produkte._bp_bestellung AS bestellung FROM bestellungen_produkte, "
					+ "(SELECT bestellungen_produkte._id AS id, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, "
					+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded "
					+ "FROM bestellungen_produkte "
					+ "LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen "
					+ "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen "
					+ "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id "
					+ "GROUP BY bestellungen_produkte._id) AS query "
					+ "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id "
					+ "OUTER LEFT JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id "
					+ "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id "
					+ "WHERE query.id=bestellungen_produkte._id AND bestellungen._b_ziel_id=? GROUP BY produkte._id, bestellungen_produkte._bp_bestellung "
					+ "ORDER BY bestellungen.b_zeit DESC, bestellungen_produkte._id ASC";
	

	/**
	 * Same as SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_GROUP_ANSICHT, narrowed to one user. Bind
	 * the target id first and the user id second.
	 */
	public static final String SQL_SELECT_PRODUKTE_AUS_BESTELLUNG_WHERE_GROUP_ANSICHT_MEINE=
			"SELECT bestellungen_produkte._id AS _id, COUNT(produkte.p_name) AS anzahl, produkte.p_name AS p_name, produkte._id AS produkt_id, "
			+ "SUM(CASE WHEN bestellungen_produkte.bp_bezahlt=2 THEN 0 ELSE "
			+ "  ROUND(produkte.p_preis * CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2) "
			+ "  + COALESCE(produkt_optionen_preis_no_discount, 0) "
			+ "  + COALESCE(produkt_optionen_preis_discountable_rounded, 0) END) AS p_preis, "
			+ "bestellungen_produkte._bp_bestellung AS bestellung FROM bestellungen_produkte, "
			+ "(SELECT bestellungen_produkte._id AS id, "
			+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, "
			+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, "
			+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded "
			+ "FROM bestellungen_produkte "
			+ "LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen "
			+ "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen "
			+ "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id "
			+ "GROUP BY bestellungen_produkte._id) AS query "
			+ "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id "
			+ "OUTER LEFT JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id "
			+ "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id "
			+ "WHERE query.id=bestellungen_produkte._id AND bestellungen._b_ziel_id=? AND bestellungen._b_user_id=? GROUP BY produkte._id, bestellungen_produkte._bp_bestellung "
			+ "ORDER BY bestellungen.b_zeit DESC, bestellungen_produkte._id ASC";



	/**
	 * Products offered for sale from produkte_tmp: p_aktiv of at least 2 and a non-null price.
	 * Happy-hour entries with no linked product (_p_happyhour_id > 0 and _p_happyhour_produkt_id =
	 * 0) are left out. The aliases fix the column names of the result.
	 */
	public static final String SQL_SELECT_PRODUKTE_TMP= "SELECT produkte_tmp._id AS _id, p_name AS Name, p_kurzname AS KurzName, p_preis AS Preis, "
						+ "_p_erzeugerstandort_id AS Erzeugerstandort_id, _p_produktgruppe_id AS Produktgruppe_id, p_verfuegbarkeit AS Aktiv, "
						+ "p_steuer AS Steuer, _p_master_produkt_optionen_id AS Optionen, p_favorit AS Favorit, _p_happyhour_id AS HappyHour, "
						+ "p_erzeugerstandort_zg_based AS zg_based, p_kein_umsatz AS keinUmsatz, p_local_tax AS localTax, p_steuer_sec AS Steuer_sec FROM produkte_tmp WHERE produkte_tmp.p_aktiv>=2 AND NOT(produkte_tmp._p_happyhour_id>0 "
						+ "AND produkte_tmp._p_happyhour_produkt_id=0) AND p_preis IS NOT NULL ORDER BY p_order ASC";

	
	public static final String SQL_SELECT_PRINTER= "SELECT * FROM printer WHERE printer._id=?";
	
	/**
	 * Copies every product with p_aktiv = 3 into produktverwaltung_tmp, keeping its _id.
	 */
	public static final String SQL_SELECT_PRODUKTVERWALTUNG_AUS_BESTELLUNG_ALLE_COPY_TMP= "INSERT into produktverwaltung_tmp (_id, p_name, p_preis, _p_produktgruppe_id, p_verfuegbarkeit, _p_happyhour_id, _p_happyhour_produkt_id) SELECT produkte._id, produkte.p_name, produkte.p_preis, produkte._p_produktgruppe_id, produkte.p_verfuegbarkeit, produkte._p_happyhour_id, produkte._p_happyhour_produkt_id FROM produkte WHERE produkte.p_aktiv=3";
	/**
	 * The statement ends at the comparison, so the location id must be appended to the string
	 * before it runs. It copies the same columns as
	 * SQL_SELECT_PRODUKTVERWALTUNG_AUS_BESTELLUNG_ALLE_COPY_TMP, limited to one location.
	 */
	public static final String SQL_SELECT_PRODUKTVERWALTUNG_AUS_BESTELLUNG_COPY_TMP= "INSERT into produktverwaltung_tmp (_id, p_name, p_preis, _p_produktgruppe_id, p_verfuegbarkeit, _p_happyhour_id, _p_happyhour_produkt_id) SELECT produkte._id, produkte.p_name, produkte.p_preis, produkte._p_produktgruppe_id, produkte.p_verfuegbarkeit, produkte._p_happyhour_id, produkte._p_happyhour_produkt_id FROM produkte WHERE produkte.p_aktiv=3 AND produkte._p_erzeugerstandort_id=";
	
	/**
	 * Option ids stored under a line's option key, which is the value of
	 * _ba_bestellungen_produkte_produkte_optionen.
	 */
	public static final String SQL_SELECT_PRODUKTOPTIONEN= "SELECT _bpo_produkte_optionen FROM bestellungen_produkte_optionen WHERE _bpo_bestellungen_produkte_produkte_optionen=?";
	/**
	 * Same lookup as SQL_SELECT_PRODUKTOPTIONEN, read from the temporary table.
	 */
	public static final String SQL_SELECT_PRODUKTOPTIONEN_TMP= "SELECT _bpo_produkte_optionen FROM bestellungen_produkte_optionen_tmp WHERE _bpo_bestellungen_produkte_produkte_optionen=?";
	public static final String SQL_SELECT_PRODUKT= "SELECT * FROM produkte WHERE produkte._id=?";

	
	/**
	 * The LEFT JOINs return one NULL row when the line has no bon. A line linked to several bons
	 * returns one row per bon.
	 */
	public static final String SQL_SELECT_PAYMENT_PROVIDER_DATA_BON_1= 	   "SELECT bons.b_paymentProviderData FROM bestellungen_produkte "
																			 + "LEFT JOIN bestellungen_produkte_bons "
																			 + "ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte "
																			 + "LEFT JOIN bons "
																			 + "ON bestellungen_produkte_bons._bpb_bons=bons._id "
																			 + "WHERE bestellungen_produkte._id=?";
	public static final String SQL_SELECT_PAYMENT_PROVIDER_DATA_BON_2= 		"SELECT b_paymentProviderData FROM bons WHERE _id=?";
	
	/**
	 * Returns NULL when _r_nummer matches no invoice.
	 */
	public static final String SQL_SELECT_PAYMENT_PROVIDER_DATA_RECHNUNGEN_1= 	   "SELECT rechnungen.r_paymentProviderData FROM bestellungen_produkte "
																			 + "LEFT JOIN rechnungen "
																			 + "ON bestellungen_produkte._r_nummer=rechnungen._id "
																			 + "WHERE bestellungen_produkte._id=?";
	public static final String SQL_SELECT_PAYMENT_PROVIDER_DATA_RECHNUNGEN_2= 		"SELECT r_paymentProviderData FROM rechnungen WHERE _id=?";
	
	/**
	 * Returns NULL when the line's payment type has no bezahlart row.
	 */
	public static final String SQL_SELECT_PAYMENT_TYPE= "SELECT ba_fp_paymentTypeIndex FROM bestellungen_produkte "
														  + "LEFT JOIN bezahlart "
														  + "ON bestellungen_produkte._ba_bezahlart=bezahlart._id "
														  + "WHERE bestellungen_produkte._id=?";
	
	public static final String SQL_SELECT_PRODUCT_COUNT_INFO_BESTELLUNGEN= "SELECT b_produkt_count, b_info FROM bestellungen WHERE _id=?";
	
	/**
	 * Uses the same filter as SQL_SELECT_PRINTER_ALL, so the count matches the list. Keep both in
	 * step: pr_aktiv of at least 2 and a connect mode other than 3.
	 */
	public static final String SQL_SELECT_PRINTER_COUNT= "SELECT COUNT(*) FROM printer WHERE pr_aktiv>=2 AND pr_connect_mode<>3";
	
	public static final String SQL_SELECT_PRINTER_ALL= "SELECT * FROM printer WHERE pr_aktiv>=2 AND pr_connect_mode<>3 ORDER BY pr_order ASC";
	
	public static final String SQL_SELECT_PRINTER_TMP= "SELECT pr_name AS Name, pr_addr AS IPAddr, pr_type AS Type, pr_sound AS Sound, "
														+ "pr_drawer AS Drawer, pr_connect_mode AS ConnectMode, pr_display_name AS DisplayName, "
														+ "pr_control AS Control FROM printer_tmp WHERE printer_tmp._id=?";
	
	public static final String SQL_SELECT_PRINTER_BYNAME = "SELECT _id FROM printer WHERE printer.pr_name=?";
	public static final String SQL_SELECT_PRODUKTGRUPPE_TMP= "SELECT pg_name, pg_steuer, pg_color, pg_symbol FROM produktgruppen_tmp WHERE _id=?";
	

}
