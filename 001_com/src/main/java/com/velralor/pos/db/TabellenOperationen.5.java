package com.velralor.pos.db;

/**
 * SQL text shared by the database layer. The ? placeholders are bound positionally by callers, so
 * their order is part of each constant's contract.
 */
public class TabellenOperationen
{
	public static final String SQL_SELECT_BEZAHLART_NAME = "SELECT ba_name FROM bezahlart WHERE _id=?";
	public static final String SQL_SELECT_BEZAHLART_VALUE = "SELECT ba_name FROM bezahlart WHERE ba_fp_paymentTypeIndex=?";
	/**
	 * Reads from bezahlart_tmp, the same table shape as bezahlart, when staged data is checked.
	 */
	public static final String SQL_SELECT_BEZAHLART_TMP = "SELECT ba_name, ba_fp_paymentTypeIndex FROM bezahlart_tmp WHERE _id=?";
	/**
	 * Payment type indexes 30 and 31 are the ones counted by SQL_SELECT_BEZAHLART_DEBITOR_COUNT,
	 * and 40 is the one counted by SQL_SELECT_BEZAHLART_GUTSCHEIN_COUNT. Keep these lists in step
	 * with those counts.
	 */
	public static final String SQL_SELECT_BEZAHLART_NO_DEBITOR =
		"SELECT * FROM bezahlart WHERE ba_aktiv>=2 AND ba_fp_paymentTypeIndex<>30 AND ba_fp_paymentTypeIndex<>31 AND ba_fp_paymentTypeIndex<>200 ORDER BY ba_order ASC";
	public static final String SQL_SELECT_BEZAHLART_NO_DEBITOR_NO_GUTSCHEIN =
		"SELECT * FROM bezahlart WHERE ba_aktiv>=2 AND ba_fp_paymentTypeIndex<>30 AND ba_fp_paymentTypeIndex<>40 AND ba_fp_paymentTypeIndex<>31 AND ba_fp_paymentTypeIndex<>200 ORDER BY ba_order ASC";
	public static final String SQL_SELECT_BEZAHLART_NO_GUTSCHEIN_ALL =
		"SELECT * FROM bezahlart WHERE ba_aktiv>=2 AND ba_fp_paymentTypeIndex<>40 AND ba_fp_paymentTypeIndex<>200 ORDER BY ba_order ASC";
	/**
	 * ba_aktiv>=2 is the same visibility filter the list queries use, so this count matches their
	 * row count only when no index is excluded.
	 */
	public static final String SQL_SELECT_BEZAHLART_COUNT = "SELECT COUNT(*) FROM bezahlart WHERE ba_aktiv>=2";
	public static final String SQL_SELECT_BEZAHLART_DEBITOR_COUNT =
		"SELECT COUNT(*) FROM bezahlart WHERE ba_aktiv>=2 AND (ba_fp_paymentTypeIndex=30 OR ba_fp_paymentTypeIndex=31)";
	public static final String SQL_SELECT_BEZAHLART_GUTSCHEIN_COUNT =
		"SELECT COUNT(*) FROM bezahlart WHERE ba_aktiv>=2 AND ba_fp_paymentTypeIndex=40";
	public static final String SQL_SELECT_BEZAHLART_TYPE_GENERIC_CONFIG =
		"SELECT ba_fp_paymentTypeIndex, ba_generic_config FROM bezahlart WHERE _id=?";
	public static final String SQL_SELECT_BEZAHLART_VALUE_TMP = "SELECT ba_name FROM bezahlart_tmp WHERE ba_fp_paymentTypeIndex=?";
	/**
	 * First parameter is the target id, second is the user to leave out. Returns other users with
	 * u_per_perm1=1 who are recorded on unpaid rows for that target. An empty result means nobody
	 * else is holding it.
	 */
	public static final String SQL_SELECT_BLOCKING_USERS_ON_TABLE =
		"SELECT DISTINCT user.u_name"
			+ " FROM bestellungen_produkte"
			+ " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
			+ " JOIN user ON bestellungen_produkte._bp_bezahlt_user_id=user._id"
			+ " WHERE bestellungen._b_ziel_id=? AND user._id<>? AND user.u_per_perm1=1 AND bestellungen_produkte.bp_bezahlt=0";
	/**
	 * Mode 2 printers with pr_control 0 are listed without a name. With pr_control 1 a name must
	 * be bound.
	 */
	public static final String SQL_SELECT_BT_PRINTER_ALL_1 = "SELECT * FROM printer WHERE pr_connect_mode=2 AND pr_control=0";
	public static final String SQL_SELECT_BT_PRINTER_ALL_2 = "SELECT * FROM printer WHERE pr_connect_mode=2 AND pr_control=1 AND pr_name=?";
	/**
	 * Cash total for paid rows whose payment type index is 0. Each paid row counts its rounded,
	 * discounted product price plus its option prices. Example: price 10.00 with ra_wert 15 gives
	 * 8.50. A discountable option of 1.99 gives ROUND(1.6915, 2) = 1.69, and an option of 0.50
	 * with po_no_discount adds 0.50, so the row is 10.69.
	 */
	public static final String SQL_SELECT_CASHBOOK_TOTAL =
		"SELECT SUM(total), MAX(stand) "
		+ "FROM ( "
		+ "SELECT SUM(ROUND(summe,2)) as total, '' as stand "
		+ "FROM (SELECT ("
		+ "  ROUND(SUM(produkte.p_preis) * CASE WHEN bestellungen_produkte._ba_rabatte = 0 OR produkte.p_no_discount = 1 THEN 1 ELSE (100 - rabatte.ra_wert) / 100.0 END, 2)"
		+ "   + COALESCE(produkt_optionen_preis_no_discount, 0)"
		+ "   + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) AS summe "
		+ "FROM bestellungen_produkte "
		+ "JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id "
		+ "JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart "
		+ "OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id "
		+ "LEFT JOIN (SELECT bestellungen_produkte._id AS id, "
		+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN produkt_optionen.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, "
		+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE produkt_optionen.po_preis END) AS produkt_optionen_preis_discountable, "
		+ "SUM(CASE WHEN produkt_optionen.po_no_discount = 1 THEN 0 ELSE ROUND(produkt_optionen.po_preis * (100.0 - COALESCE(rabatte.ra_wert, 0)) / 100.0, 2) END) AS produkt_optionen_preis_discountable_rounded "
		+ "FROM bestellungen_produkte "
		+ "LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen "
		+ "LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen "
		+ "LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id "
		+ "JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart "
		+ "WHERE bestellungen_produkte.bp_bezahlt=1 AND bezahlart.ba_fp_paymentTypeIndex=0 "
		+ "GROUP BY bestellungen_produkte._id) ON id=bestellungen_produkte._id "
		+ "WHERE bestellungen_produkte.bp_bezahlt=1 AND bezahlart.ba_fp_paymentTypeIndex=0 GROUP BY bestellungen_produkte._id)"
		+ " "
		+ "UNION SELECT SUM(ROUND(gk_diff_sum,2) * -1) as total, '' as stand FROM gutschein_konto JOIN bezahlart ON bezahlart._id=gutschein_konto._gk_bezahlart_id WHERE bezahlart.ba_fp_paymentTypeIndex=0 "
		+ "UNION SELECT 0 as total, k_konfigurations_wert_opt as stand FROM konfiguration WHERE k_konfigurations_typ='sollStand'"
		+ ")";
	/**
	 * Counts users holding all three permissions at once. 0 means no user_tmp row qualifies.
	 */
	public static final String SQL_SELECT_CHECK_BENUTZER_FOR_ADMIN_TMP = "SELECT COUNT(1) FROM user_tmp WHERE u_per_konfigaendern=1 AND u_per_kassaschluss=1 AND u_per_teilnehmerverwaltung=1";
	public static final String SQL_SELECT_CHECK_PRODUKTOPTIONEN_PRODUKT_TMP =
		"SELECT produkt_optionen_produkt_optionen_gruppe_tmp._id FROM produkt_optionen_produkt_optionen_gruppe_tmp" +
		" WHERE produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id=? AND produkt_optionen_produkt_optionen_gruppe_tmp.popog_aktiv=2";
	/**
	 * ALL lists the ids that active rows reference, and the matching MATCH query lists those that
	 * exist in the target table. Ids in ALL but not in MATCH point at missing rows, so both need
	 * the same filters.
	 */
	public static final String SQL_SELECT_CHECK_ALL_PRODUKTOPTIONEN_PRODUKT_TMP =
		"SELECT produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id FROM produkt_optionen_produkt_optionen_gruppe_tmp WHERE produkt_optionen_produkt_optionen_gruppe_tmp.popog_aktiv=2 AND produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id  IS NOT NULL GROUP BY produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id";
	public static final String SQL_SELECT_CHECK_MATCH_PRODUKTOPTIONEN_PRODUKT_TMP =
		"SELECT produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id FROM produkt_optionen_tmp, produkt_optionen_produkt_optionen_gruppe_tmp WHERE produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id=produkt_optionen_tmp._id AND produkt_optionen_produkt_optionen_gruppe_tmp.popog_aktiv=2 GROUP BY produkt_optionen_produkt_optionen_gruppe_tmp._popog_produkt_optionen_id";
	/**
	 * Returns NULL, not 0, when no row has a discount or the table is empty.
	 */
	public static final String SQL_SELECT_CHECK_RABATTE_TMP =
		"SELECT MAX(ra_wert) FROM bestellungen_produkte_tmp OUTER LEFT JOIN rabatte ON rabatte._id=bestellungen_produkte_tmp._ba_rabatte";
	public static final String SQL_SELECT_CHECK_PRODUKT_ERZEUGER_TMP = "SELECT produkte_tmp._id FROM produkte_tmp WHERE produkte_tmp._p_erzeugerstandort_id=? AND produkte_tmp.p_aktiv=3";
	/**
	 * The p_type filter must stay identical to the one in the MATCH query, or the two lists stop
	 * being comparable.
	 */
	public static final String SQL_SELECT_CHECK_ALL_PRODUKT_ERZEUGER_TMP =
		"SELECT produkte_tmp._p_erzeugerstandort_id FROM produkte_tmp" +
		" WHERE (p_type=0 OR p_type=203 OR p_type=204 OR p_type=205) AND produkte_tmp.p_aktiv=3 GROUP BY produkte_tmp._p_erzeugerstandort_id";
	public static final String SQL_SELECT_CHECK_MATCH_PRODUKT_ERZEUGER_TMP =
		"SELECT produkte_tmp._p_erzeugerstandort_id FROM produkte_tmp, erzeugerstandort_tmp" +
		" WHERE (p_type=0 OR p_type=203 OR p_type=204 OR p_type=205) AND produkte_tmp._p_erzeugerstandort_id=erzeugerstandort_tmp._id AND produkte_tmp.p_aktiv=3" +
		" GROUP BY produkte_tmp._p_erzeugerstandort_id";
	public static final String SQL_SELECT_CHECK_PRODUKT_PRODUKTGRUPPE_TMP = "SELECT produkte_tmp._id FROM produkte_tmp WHERE produkte_tmp._p_produktgruppe_id=? AND produkte_tmp.p_aktiv=3";
	public static final String SQL_SELECT_CHECK_ALL_PRODUKT_PRODUKTGRUPPE_TMP =
		"SELECT produkte_tmp._p_produktgruppe_id FROM produkte_tmp" +
		" WHERE (p_type=0 OR p_type=203 OR p_type=204 OR p_type=205) AND produkte_tmp.p_aktiv=3 GROUP BY produkte_tmp._p_produktgruppe_id";
	public static final String SQL_SELECT_CHECK_MATCH_PRODUKT_PRODUKTGRUPPE_TMP =
		"SELECT produkte_tmp._p_produktgruppe_id FROM produkte_tmp, produktgruppen_tmp" +
		" WHERE (p_type=0 OR p_type=203 OR p_type=204 OR p_type=205) AND produkte_tmp._p_produktgruppe_id=produktgruppen_tmp._id AND produkte_tmp.p_aktiv=3" +
		" GROUP BY produkte_tmp._p_produktgruppe_id";

	/**
	 * Returns the group id only when at least one product with p_aktiv=3 uses it.
	 */
	public static final String SQL_SELECT_CHECK_PRODUKTGRUPPE_TMP =
		"SELECT produktgruppen_tmp._id FROM produktgruppen_tmp, produkte_tmp" +
		" WHERE produktgruppen_tmp._id=produkte_tmp._p_produktgruppe_id AND produkte_tmp.p_aktiv=3 AND produktgruppen_tmp._id=? ";
	public static final String SQL_SELECT_CHECK_ALL_PRODUKTGRUPPE_TMP =
		"SELECT produktgruppen_tmp._id FROM produktgruppen_tmp, produkte_tmp" +
		" WHERE produktgruppen_tmp._id=produkte_tmp._p_produktgruppe_id AND produkte_tmp.p_aktiv=3 GROUP BY produktgruppen_tmp._id ";
	/**
	 * The comma join with OR yields rows only when both produkte_tmp and ziel_gruppen_tmp have a
	 * row passing their filters. It can repeat the id, so callers should test for presence, not
	 * count.
	 */
	public static final String SQL_SELECT_CHECK_ERZEUGER_TMP =
		"SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp, produkte_tmp, ziel_gruppen_tmp" +
		" WHERE (erzeugerstandort_tmp._id=produkte_tmp._p_erzeugerstandort_id OR erzeugerstandort_tmp._id=ziel_gruppen_tmp._zg_erzeugerstandort_id)" +
		" AND produkte_tmp.p_aktiv=3 AND ziel_gruppen_tmp.zg_aktiv=2 AND ziel_gruppen_tmp.zg_hide=0 AND erzeugerstandort_tmp._id=? ";
	/**
	 * Together with SQL_SELECT_CHECK_ALL_ERZEUGER_TMP_2, this covers both ways
	 * SQL_SELECT_CHECK_ERZEUGER_TMP can reach a location: through products or through target
	 * groups.
	 */
	public static final String SQL_SELECT_CHECK_ALL_ERZEUGER_TMP_1 =
		"SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp, produkte_tmp" +
		" WHERE erzeugerstandort_tmp._id=produkte_tmp._p_erzeugerstandort_id AND produkte_tmp.p_aktiv=3 GROUP BY erzeugerstandort_tmp._id ";
	public static final String SQL_SELECT_CHECK_ALL_ERZEUGER_TMP_2 =
		"SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp, ziel_gruppen_tmp" +
		" WHERE erzeugerstandort_tmp._id=ziel_gruppen_tmp._zg_erzeugerstandort_id AND ziel_gruppen_tmp.zg_hide=0 AND ziel_gruppen_tmp.zg_aktiv=2 GROUP BY erzeugerstandort_tmp._id ";
	/**
	 * Ids of 0 or below are left out, so groups without a location are not reported as dangling.
	 */
	public static final String SQL_SELECT_CHECK_MATCH_ZIELGRUPPE_ERZEUGER_TMP =
		"SELECT ziel_gruppen_tmp._zg_erzeugerstandort_id FROM ziel_gruppen_tmp, erzeugerstandort_tmp WHERE ziel_gruppen_tmp._zg_erzeugerstandort_id=erzeugerstandort_tmp._id AND ziel_gruppen_tmp.zg_aktiv=2 AND ziel_gruppen_tmp._zg_erzeugerstandort_id > 0 AND ziel_gruppen_tmp.zg_hide=0 GROUP BY ziel_gruppen_tmp._zg_erzeugerstandort_id";
	/**
	 * Printer checks apply when e_mode is not 0, and device checks apply when e_mode is 0 or above
	 * 1. So e_mode above 1 needs both a printer and a device.
	 */
	public static final String SQL_SELECT_CHECK_MATCH_PRINTER_ERZEUGER_TMP =
		"SELECT erzeugerstandort_tmp._e_printer_id FROM printer_tmp, erzeugerstandort_tmp WHERE erzeugerstandort_tmp._e_printer_id=printer_tmp._id AND erzeugerstandort_tmp.e_mode<>0 GROUP BY erzeugerstandort_tmp._e_printer_id";
	public static final String SQL_SELECT_CHECK_MATCH_GERAETE_ERZEUGER_TMP =
		"SELECT erzeugerstandort_tmp._e_geraete_id FROM geraete_tmp, erzeugerstandort_tmp WHERE erzeugerstandort_tmp._e_geraete_id=geraete_tmp._id AND (erzeugerstandort_tmp.e_mode=0 OR erzeugerstandort_tmp.e_mode>1) GROUP BY erzeugerstandort_tmp._e_geraete_id";
	public static final String SQL_SELECT_CHECK_PRINTER_ERZEUGER_TMP = "SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp WHERE erzeugerstandort_tmp._e_printer_id=?";
	public static final String SQL_SELECT_CHECK_ALL_PRINTER_ERZEUGER_TMP = "SELECT erzeugerstandort_tmp._e_printer_id FROM erzeugerstandort_tmp WHERE erzeugerstandort_tmp.e_mode<>0 GROUP BY erzeugerstandort_tmp._e_printer_id";
	public static final String SQL_SELECT_CHECK_GERAETE_ERZEUGER_TMP = "SELECT erzeugerstandort_tmp._id FROM erzeugerstandort_tmp WHERE erzeugerstandort_tmp._e_geraete_id=?";
	public static final String SQL_SELECT_CHECK_ALL_GERAETE_ERZEUGER_TMP = "SELECT erzeugerstandort_tmp._e_geraete_id FROM erzeugerstandort_tmp WHERE erzeugerstandort_tmp.e_mode=0 OR erzeugerstandort_tmp.e_mode>1 GROUP BY erzeugerstandort_tmp._e_geraete_id";
	public static final String SQL_SELECT_CHECK_ZIEL_GERAETE_TMP = "SELECT geraete_tmp._id FROM geraete_tmp WHERE geraete_tmp._g_retail_ziel_id=? AND geraete_tmp.g_aktiv=2";
	public static final String SQL_SELECT_CHECK_ZIEL_ZIELGRUPPE_TMP = "SELECT ziel_tmp._id FROM ziel_tmp WHERE ziel_tmp._z_ziel_gruppe=? AND z_hide=0";
	public static final String SQL_SELECT_CHECK_MATCH_ZIEL_ZIELGRUPPE_TMP =
		"SELECT ziel_tmp._z_ziel_gruppe FROM ziel_tmp, ziel_gruppen_tmp WHERE ziel_tmp._z_ziel_gruppe=ziel_gruppen_tmp._id AND ziel_gruppen_tmp.zg_hide=0 AND ziel_tmp.z_hide=0 GROUP BY ziel_tmp._z_ziel_gruppe";
	public static final String SQL_SELECT_CHECK_ZIELGRUPPE_ERZEUGER_TMP = "SELECT ziel_gruppen_tmp._id FROM ziel_gruppen_tmp WHERE ziel_gruppen_tmp._zg_erzeugerstandort_id=? AND ziel_gruppen_tmp.zg_hide=0 AND ziel_gruppen_tmp.zg_aktiv=2";
	public static final String SQL_SELECT_CHECK_ALL_ZIELGRUPPEN_TMP =
		"SELECT ziel_gruppen_tmp._id FROM ziel_gruppen_tmp, ziel_tmp" +
		" WHERE ziel_gruppen_tmp._id=ziel_tmp._z_ziel_gruppe AND ziel_gruppen_tmp.zg_hide=0 AND ziel_tmp.z_hide=0 GROUP BY ziel_gruppen_tmp._id ";
	public static final String SQL_SELECT_CHECK_ALL_ZIELGRUPPE_ERZEUGER_TMP =
		"SELECT ziel_gruppen_tmp._zg_erzeugerstandort_id FROM ziel_gruppen_tmp WHERE ziel_gruppen_tmp.zg_aktiv=2 AND ziel_gruppen_tmp._zg_erzeugerstandort_id > 0 AND ziel_gruppen_tmp.zg_hide=0 GROUP BY ziel_gruppen_tmp._zg_erzeugerstandort_id";
	public static final String SQL_SELECT_CHECK_ALL_ZIEL_ZIELGRUPPE_TMP =
		"SELECT ziel_tmp._z_ziel_gruppe FROM ziel_tmp" +
		" WHERE z_hide=0 GROUP BY ziel_tmp._z_ziel_gruppe";
	public static final String SQL_SELECT_CHECK_ALL_HAPPYHOUR_TMP =
		"SELECT happyhour_tmp._id FROM happyhour_tmp, produkte_tmp" +
		" WHERE happyhour_tmp._id=produkte_tmp._p_happyhour_id AND produkte_tmp.p_aktiv=3 GROUP BY happyhour_tmp._id ";
	public static final String SQL_SELECT_CHECK_PRODUKT_HAPPYHOUR_TMP = "SELECT produkte_tmp._id FROM produkte_tmp WHERE produkte_tmp._p_happyhour_id=? AND produkte_tmp.p_aktiv=3";
	public static final String SQL_SELECT_CHECK_ALL_PRODUKT_HAPPYHOUR_TMP = "SELECT produkte_tmp._p_happyhour_id FROM produkte_tmp WHERE produkte_tmp.p_aktiv=3 GROUP BY produkte_tmp._p_happyhour_id";
	public static final String SQL_SELECT_CHECK_MATCH_PRODUKT_HAPPYHOUR_TMP = "SELECT produkte_tmp._p_happyhour_id FROM produkte_tmp, happyhour_tmp WHERE produkte_tmp._p_happyhour_id=happyhour_tmp._id AND produkte_tmp.p_aktiv=3 GROUP BY produkte_tmp._p_happyhour_id";
	public static final String SQL_SELECT_CHECK_HAPPYHOUR_TMP =
		"SELECT happyhour_tmp._id FROM happyhour_tmp, produkte_tmp" +
		" WHERE happyhour_tmp._id=produkte_tmp._p_happyhour_id AND produkte_tmp.p_aktiv=3 AND happyhour_tmp._id=? ";
	/**
	 * Because of GROUP BY, no match yields no row at all rather than a count of 0.
	 */
	public static final String SQL_SELECT_CHECK_PRODUKT = "SELECT COUNT(erzeugerstandort._id) FROM produkte JOIN erzeugerstandort ON produkte._p_erzeugerstandort_id=erzeugerstandort._id WHERE produkte._id=? AND erzeugerstandort._id=? GROUP BY erzeugerstandort._id";
	/**
	 * The inner join gives no row when the product has no matching location.
	 */
	public static final String SQL_SELECT_CHECK_PRODUKT_GANG = "SELECT e_gang_mode FROM produkte JOIN erzeugerstandort ON produkte._p_erzeugerstandort_id=erzeugerstandort._id WHERE produkte._id=?";
	public static final String SQL_SELECT_COUNT_BESTELLUNGEN_PRODUKTE = "SELECT COUNT(*) FROM bestellungen_produkte";

}
