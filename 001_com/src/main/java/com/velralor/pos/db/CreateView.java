/*
 * Holds CREATE VIEW statements as string constants that reshape the point-of-sale tables into flat
 * views; nothing here runs them, so whoever executes one must do so after its tables exist, and a
 * second run fails once the view name is taken. Each view passes odoo_create_date and
 * odoo_modified_date through. Views with an aktiv flag reduce it to 0 for values below 2 and to 1
 * otherwise. Where tables are linked, the internal _id link is replaced by the linked row's
 * pk_auto_increment. Inner joins drop rows whose link finds no match, whereas stornogrund and
 * rabatte are left-joined and may be absent. Keys taken from produkt_optionen, and line keys of
 * option rows, are raised by 1<<30 = 1073741824, so they stay apart from product and line keys
 * below that value.
 */
package com.velralor.pos.db;

/**
 * Only static String constants, with no state or methods. The \r\n breaks matter because the --
 * comments inside the SQL end at them; joining the lines without breaks would comment out the rest
 * of the statement.
 */
public class CreateView
{
	/**
	 * Lists products joined to their group, plus stock-kept options with no main product; products
	 * whose group is missing are dropped. Prices are shown without tax: p_preis 120 with p_steuer
	 * 20 gives 120/(100+20)*100 = 100. A product passes the WHERE when _p_happyhour_id is 0, or
	 * when its _p_happyhour_produkt_id matches a product found by the self left join. The helper
	 * columns hh_p_id, hh_id and id_tmp exist only for that test and are dropped by the outer
	 * SELECT. Options get a NULL short name and group.
	 */
	public static final String SQL_CREATE_VIEW_ODOO__PRODUKT_VIEW = "CREATE VIEW produkte_view AS\r\n" +
    "SELECT pk_auto_increment, p_name, p_kurzname, p_preis, pk_produktgruppe_id, p_steuer, p_aktiv, odoo_create_date, odoo_modified_date\r\n" +
    "FROM\r\n" +
    "(SELECT produkte.pk_auto_increment AS pk_auto_increment, produkte.p_name AS p_name, produkte.p_kurzname AS p_kurzname, produkte.p_preis/(100+produkte.p_steuer)*100 AS p_preis, \r\n" +
    "produktgruppen.pk_auto_increment AS pk_produktgruppe_id, produkte.p_steuer AS p_steuer, \r\n" +
    "CASE WHEN produkte.p_aktiv<2 THEN 0 ELSE 1 END AS p_aktiv, produkte.odoo_create_date AS odoo_create_date, produkte.odoo_modified_date AS odoo_modified_date, \r\n" +
    "produkte._p_happyhour_produkt_id AS hh_p_id, produkte._p_happyhour_id AS hh_id, produkte_tmp._id AS id_tmp\r\n" +
    "FROM produkte\r\n" +
    "JOIN produktgruppen ON produktgruppen._id=produkte._p_produktgruppe_id\r\n" +
    "OUTER LEFT JOIN produkte AS produkte_tmp ON produkte._p_happyhour_produkt_id=produkte_tmp._id \r\n" +
    "WHERE (hh_p_id=id_tmp) OR hh_id=0\r\n" +
    "\r\n" +
    "UNION\r\n" +
    "\r\n" +
    "-- Alle Produktoptionen die keine Hauptprodukte sind aber einen Lagerstand haben(produkt_optionen.po_lagerstand>0)\r\n" +
    "SELECT produkt_optionen.pk_auto_increment+(1<<30) AS pk_auto_increment, produkt_optionen.po_name AS p_name, NULL AS p_kurzname, produkt_optionen.po_preis/(100+po_steuer)*100 AS p_preis, \r\n" +
    "NULL AS pk_produktgruppe_id, produkt_optionen.po_steuer AS p_steuer, \r\n" +
    "CASE WHEN produkt_optionen.po_aktiv<2 THEN 0 ELSE 1 END AS p_aktiv, produkt_optionen.odoo_create_date AS odoo_create_date, produkt_optionen.odoo_modified_date AS odoo_modified_date, \r\n" +
    "0 AS hh_p_id, 0 AS hh_id, 0 AS id_tmp\r\n" +
    "FROM produkt_optionen\r\n" +
    "WHERE produkt_optionen.po_lagerstand>0 AND produkt_optionen._po_hauptprodukt_id IS NULL)";

    /**
     * Every produktgruppen row appears, with pg_aktiv reduced to 0 or 1 (1 gives 0, 3 gives 1).
     * Its pk_auto_increment is the key that produkte_view publishes as pk_produktgruppe_id.
     */
    public static final String SQL_CREATE_VIEW_ODOO__PRODUKGRUPPEN_VIEW = "CREATE VIEW produktgruppen_view AS\r\n" +
    "SELECT pk_auto_increment, pg_name, CASE WHEN pg_aktiv<2 THEN 0 ELSE 1 END AS pg_aktiv, odoo_create_date, odoo_modified_date \r\n" +
    "FROM produktgruppen";

    /**
     * The inner join to ziel_gruppen drops any ziel whose _z_ziel_gruppe matches no group. It
     * shows the group's pk_auto_increment as pk_z_ziel_gruppe instead of the _id link, matching
     * the key used by ziel_gruppen_view.
     */
    public static final String SQL_CREATE_VIEW_ODOO__ZIEL_VIEW = "CREATE VIEW ziel_view AS\r\n" +
    "SELECT ziel.pk_auto_increment AS pk_auto_increment, z_name, ziel_gruppen.pk_auto_increment AS pk_z_ziel_gruppe, \r\n" +
    "CASE WHEN z_aktiv<2 THEN 0 ELSE 1 END AS z_aktiv,\r\n" +
    "ziel.odoo_create_date AS odoo_create_date,\r\n" +
    "ziel.odoo_modified_date AS odoo_modified_date\r\n" +
    "FROM ziel\r\n" +
    "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe";

    /**
     * Every ziel_gruppen row appears with zg_aktiv reduced the same way. Its pk_auto_increment is
     * what ziel_view shows as pk_z_ziel_gruppe.
     */
    public static final String SQL_CREATE_VIEW_ODOO__ZIEL_GRUPPEN_VIEW = "CREATE VIEW ziel_gruppen_view AS\r\n" +
    "SELECT pk_auto_increment, zg_name, CASE WHEN zg_aktiv<2 THEN 0 ELSE 1 END AS zg_aktiv, odoo_create_date, odoo_modified_date\r\n" +
    "FROM ziel_gruppen";

    /**
     * Every user row appears. u_name, u_pwd and u_per_konfigaendern pass through as stored, and
     * only u_aktiv is reduced to 0 or 1.
     */
    public static final String SQL_CREATE_VIEW_ODOO__USER_VIEW = "CREATE VIEW user_view AS\r\n" +
    "SELECT pk_auto_increment, u_name, u_pwd, CASE WHEN u_aktiv<2 THEN 0 ELSE 1 END AS u_aktiv, u_per_konfigaendern, odoo_create_date, odoo_modified_date\r\n" +
    "FROM user";

    /**
     * Every geraete row appears under the name device_view. g_name, g_unique_id and g_lagerort
     * pass through as stored, and g_aktiv is reduced to 0 or 1. Its pk_auto_increment matches
     * pk_geraete in bestellungen_produkte_view.
     */
    public static final String SQL_CREATE_VIEW_ODOO__DEVICE_VIEW = "CREATE VIEW device_view AS\r\n" +
    "SELECT pk_auto_increment, g_name, g_unique_id, g_lagerort, CASE WHEN g_aktiv<2 THEN 0 ELSE 1 END AS g_aktiv, odoo_create_date, odoo_modified_date \r\n" +
    "FROM geraete";

    /**
     * Unions five branches into one row per ordered item: products without happy-hour link (p_type
     * 0), happy-hour lines priced from the ordered product but keyed to the product pointing at
     * it, free-price lines keyed to their target, options tied to a main product (p_type 1), and
     * stock-kept free options (p_type 2, key plus 1<<30). Product branches add net prices of
     * options with po_lagerstand 0: net 100 plus an option of 12 at tax 20 gives 110, and none
     * gives NULL, read as 0. Outside, ra_wert 10 turns 110 into 99, b_bezahlt 2 takes sg_schwund
     * as b_lagerbewegung, and anzahl counts grouped rows.
     */
    public static final String SQL_CREATE_VIEW_ODOO__BESTELLUNGEN_PRODUKTE_VIEW = "CREATE VIEW bestellungen_produkte_view AS \r\n" +
    "SELECT b_pk AS pk_auto_increment, COUNT(1) AS anzahl, pk_bp_produkt, bestellungen.pk_auto_increment AS pk_bp_bestellung, bp_bezahlt_zeit,\r\n" +
    "\t   CASE b_bezahlt \r\n" +
    "\t   WHEN 2 THEN stornogrund.sg_schwund \r\n" +
    "\t   ELSE b_bezahlt END AS b_lagerbewegung,\r\n" +
    "\t   user.pk_auto_increment AS pk_bp_bezahlt_user_id, geraete.pk_auto_increment AS pk_geraete, \r\n" +
    "\t   b_create_date AS odoo_create_date, b_modified_date AS odoo_modified_date, p_type, \r\n" +
    "      p_preis*(100-CASE WHEN rabatte.ra_wert IS NULL THEN 0 ELSE rabatte.ra_wert END)/100 AS p_preis\r\n" +
    "FROM \r\n" +
    "( \r\n" +
    "SELECT b_create_date, b_modified_date, b_pk, pk_bp_produkt, p_name, p_preis, p_type, _bp_bestellung, \r\n" +
    "\t   _bp_bezahlt_user_id, _ba_stornogrund, b_bezahlt, bp_bezahlt_zeit, _ba_rabatte\r\n" +
    "FROM \r\n" +
    "( \r\n" +
    "-- Dieses SELECT holt alle bestellten Hauptprodukte die nicht in der Happy Hour waren oder gar keine haben (p_type=0) \r\n" +
    "-- Rechnet außerdem noch den Preis von Produkt Optionen die keinen lagerstandort(produkt_optionen.po_lagerstand=0) haben mit ein\r\n" +
    "SELECT  \r\n" +
    "   bestellungen_produkte.odoo_create_date AS b_create_date, \r\n" +
    "   bestellungen_produkte.odoo_modified_date AS b_modified_date, \r\n" +
    "   bestellungen_produkte.bp_bezahlt AS b_bezahlt, \r\n" +
    "   bestellungen_produkte.pk_auto_increment AS b_pk,  \r\n" +
    "   bestellungen_produkte.bp_bezahlt_zeit AS bp_bezahlt_zeit, \r\n" +
    "   produkte.pk_auto_increment AS pk_bp_produkt, \r\n" +
    "   produkte.p_name AS p_name,  \r\n" +
    "   (produkte.p_preis/(100+produkte.p_steuer)*100)+CASE WHEN produkt_optionen_preis IS NULL THEN 0 ELSE produkt_optionen_preis END AS p_preis, \r\n" +
    "   produkte._p_happyhour_produkt_id AS hh_p_id,  \r\n" +
    "   produkte._p_happyhour_id AS hh_id, \r\n" +
    "   produkte_tmp._id AS id_tmp, \r\n" +
    "   0 AS p_type, \r\n" +
    "   _bp_bestellung, \r\n" +
    "   _bp_bezahlt_user_id,\r\n" +
    "   _ba_stornogrund,\r\n" +
    "   _ba_rabatte\r\n" +
    "FROM bestellungen_produkte\r\n" +
    "OUTER LEFT JOIN\r\n" +
    "  (SELECT bestellungen_produkte._id AS id, SUM(produkt_optionen.po_preis/(100+po_steuer)*100) AS produkt_optionen_preis \r\n" +
    "   FROM bestellungen_produkte \r\n" +
    "   LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen  \r\n" +
    "   LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen \r\n" +
    "   WHERE produkt_optionen.po_lagerstand=0\r\n" +
    "   GROUP BY bestellungen_produkte._id) ON id=bestellungen_produkte._id\r\n" +
    "JOIN produkte ON produkte._id=bestellungen_produkte._bp_produkt \r\n" +
    "OUTER LEFT JOIN produkte AS produkte_tmp ON produkte._p_happyhour_produkt_id=produkte_tmp._id \r\n" +
    "WHERE ((hh_p_id=id_tmp) OR hh_id=0) AND hh_p_id=0 \r\n" +
    " \r\n" +
    "UNION \r\n" +
    " \r\n" +
    "-- Dieses SELECT holt alle bestellten Hauptprodukte in der Happy Hour waren (p_type=0) \r\n" +
    "-- Rechnet außerdem noch den Preis von Produkt Optionen die keinen lagerstandort(produkt_optionen.po_lagerstand=0) haben mit ein\r\n" +
    "SELECT  \r\n" +
    "   bestellungen_produkte.odoo_create_date AS b_create_date, \r\n" +
    "   bestellungen_produkte.odoo_modified_date AS b_modified_date, \r\n" +
    "   bestellungen_produkte.bp_bezahlt AS b_bezahlt, \r\n" +
    "   bestellungen_produkte.pk_auto_increment AS b_pk,  \r\n" +
    "   bestellungen_produkte.bp_bezahlt_zeit AS bp_bezahlt_zeit, \r\n" +
    "   produkte.pk_auto_increment AS pk_bp_produkt, \r\n" +
    "   produkte.p_name AS p_name,  \r\n" +
    "   (produkte_tmp.p_preis/(100+produkte_tmp.p_steuer)*100)+CASE WHEN produkt_optionen_preis IS NULL THEN 0 ELSE produkt_optionen_preis END AS p_preis,      \r\n" +
    "   produkte._p_happyhour_produkt_id AS hh_p_id,  \r\n" +
    "   produkte._p_happyhour_id AS hh_id, \r\n" +
    "   produkte_tmp._id AS id_tmp, \r\n" +
    "   0 AS p_type, \r\n" +
    "   _bp_bestellung, \r\n" +
    "   _bp_bezahlt_user_id,\r\n" +
    "   _ba_stornogrund, \r\n" +
    "   _ba_rabatte \r\n" +
    "FROM bestellungen_produkte\r\n" +
    "OUTER LEFT JOIN\r\n" +
    "  (SELECT bestellungen_produkte._id AS id, SUM(produkt_optionen.po_preis/(100+po_steuer)*100) AS produkt_optionen_preis \r\n" +
    "   FROM bestellungen_produkte \r\n" +
    "   LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen  \r\n" +
    "   LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen \r\n" +
    "   WHERE produkt_optionen.po_lagerstand=0\r\n" +
    "   GROUP BY bestellungen_produkte._id) ON id=bestellungen_produkte._id\r\n" +
    "JOIN produkte ON produkte._p_happyhour_produkt_id=bestellungen_produkte._bp_produkt \r\n" +
    "OUTER LEFT JOIN produkte AS produkte_tmp ON produkte._p_happyhour_produkt_id=produkte_tmp._id \r\n" +
    "WHERE produkte_tmp._p_happyhour_id>0 \r\n" +
    "\r\n" +
    "UNION\r\n" +
    "\r\n" +
    "-- Dieses SELECT holt alle bestellten Hauptprodukte mit freien Preis (p_type=0) \r\n" +
    "-- Info: Produkte mit freien Preis zeigen über das feld _p_happyhour_produkt_id aufs Hauptprodukt\r\n" +
    "-- Rechnet außerdem noch den Preis von Produkt Optionen die keinen lagerstandort(produkt_optionen.po_lagerstand=0) haben mit ein\r\n" +
    "SELECT  \r\n" +
    "   bestellungen_produkte.odoo_create_date AS b_create_date, \r\n" +
    "   bestellungen_produkte.odoo_modified_date AS b_modified_date, \r\n" +
    "   bestellungen_produkte.bp_bezahlt AS b_bezahlt, \r\n" +
    "   bestellungen_produkte.pk_auto_increment AS b_pk,  \r\n" +
    "   bestellungen_produkte.bp_bezahlt_zeit AS bp_bezahlt_zeit, \r\n" +
    "   produkte_tmp.pk_auto_increment AS pk_bp_produkt, \r\n" +
    "   produkte.p_name AS p_name,  \r\n" +
    "   (produkte.p_preis/(100+produkte_tmp.p_steuer)*100)+CASE WHEN produkt_optionen_preis IS NULL THEN 0 ELSE produkt_optionen_preis END AS p_preis,      \r\n" +
    "   produkte._p_happyhour_produkt_id AS hh_p_id,  \r\n" +
    "   produkte._p_happyhour_id AS hh_id, \r\n" +
    "   produkte_tmp._id AS id_tmp, \r\n" +
    "   0 AS p_type, \r\n" +
    "   _bp_bestellung, \r\n" +
    "   _bp_bezahlt_user_id,\r\n" +
    "   _ba_stornogrund, \r\n" +
    "   _ba_rabatte \r\n" +
    "FROM bestellungen_produkte\r\n" +
    "OUTER LEFT JOIN\r\n" +
    "  (SELECT bestellungen_produkte._id AS id, SUM(produkt_optionen.po_preis/(100+po_steuer)*100) AS produkt_optionen_preis \r\n" +
    "   FROM bestellungen_produkte \r\n" +
    "   LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen  \r\n" +
    "   LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen \r\n" +
    "   WHERE produkt_optionen.po_lagerstand=0\r\n" +
    "   GROUP BY bestellungen_produkte._id) ON id=bestellungen_produkte._id\r\n" +
    "JOIN produkte ON produkte._id=bestellungen_produkte._bp_produkt\r\n" +
    "OUTER LEFT JOIN produkte AS produkte_tmp ON produkte._p_happyhour_produkt_id=produkte_tmp._id \r\n" +
    "WHERE id_tmp IS NOT NULL AND hh_id=0 AND hh_p_id>0 \r\n" +
    "UNION \r\n" +
    " \r\n" +
    "-- Dieses SELECT holt alle bestellten ProduktOptionen die einem Hauptprodukt zugewiesen sind(p_type=1) \r\n" +
    "SELECT  \r\n" +
    "   bestellungen_produkte.odoo_create_date AS b_create_date, \r\n" +
    "   bestellungen_produkte.odoo_modified_date AS b_modified_date, \r\n" +
    "   bestellungen_produkte.bp_bezahlt AS b_bezahlt, \r\n" +
    "   bestellungen_produkte.pk_auto_increment+(1<<30) AS b_pk,  \r\n" +
    "   bestellungen_produkte.bp_bezahlt_zeit AS bp_bezahlt_zeit, \r\n" +
    "   produkte.pk_auto_increment AS pk_bp_produkt,  \r\n" +
    "   produkt_optionen.po_name AS p_name,  \r\n" +
    "   produkt_optionen.po_preis/(100+po_steuer)*100 AS p_preis,  \r\n" +
    "   0 AS hh_p_id,  \r\n" +
    "   0 AS hh_id, \r\n" +
    "   0 AS id_tmp, \r\n" +
    "   1 AS p_type, \r\n" +
    "   _bp_bestellung, \r\n" +
    "   _bp_bezahlt_user_id,\r\n" +
    "   _ba_stornogrund,\r\n" +
    "   _ba_rabatte\r\n" +
    "FROM bestellungen_produkte  \r\n" +
    "JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen  \r\n" +
    "JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen \r\n" +
    "JOIN produkte ON produkt_optionen._po_hauptprodukt_id=produkte._id \r\n" +
    " \r\n" +
    "UNION  \r\n" +
    " \r\n" +
    "-- Dieses SELECT holt alle bestellten ProduktOptionen die keinem Hauptprodukt zugewiesen sind aber einen Lagerstand haben(p_type=2) \r\n" +
    "SELECT  \r\n" +
    "   bestellungen_produkte.odoo_create_date AS b_create_date, \r\n" +
    "   bestellungen_produkte.odoo_modified_date AS b_modified_date, \r\n" +
    "   bestellungen_produkte.bp_bezahlt AS b_bezahlt, \r\n" +
    "   bestellungen_produkte.pk_auto_increment+(1<<30) AS b_pk,  \r\n" +
    "   bestellungen_produkte.bp_bezahlt_zeit AS bp_bezahlt_zeit, \r\n" +
    "   produkt_optionen.pk_auto_increment+(1<<30) AS pk_bp_produkt,  \r\n" +
    "   produkt_optionen.po_name AS p_name,  \r\n" +
    "   produkt_optionen.po_preis/(100+po_steuer)*100 AS p_preis,   \r\n" +
    "   0 AS hh_p_id,  \r\n" +
    "   0 AS hh_id, \r\n" +
    "   0 AS id_tmp, \r\n" +
    "   2 AS p_type, \r\n" +
    "   _bp_bestellung, \r\n" +
    "   _bp_bezahlt_user_id,\r\n" +
    "   _ba_stornogrund,\r\n" +
    "   _ba_rabatte\r\n" +
    "FROM bestellungen_produkte  \r\n" +
    "JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen  \r\n" +
    "JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen \r\n" +
    "WHERE produkt_optionen._po_hauptprodukt_id IS NULL AND produkt_optionen.po_lagerstand>0) \r\n" +
    " \r\n" +
    "ORDER BY p_type) AS query \r\n" +
    "\r\n" +
    "JOIN bestellungen ON bestellungen._id=query._bp_bestellung \r\n" +
    "JOIN ziel ON ziel._id=bestellungen._b_ziel_id \r\n" +
    "OUTER LEFT JOIN stornogrund ON stornogrund._id=query._ba_stornogrund\r\n" +
    "OUTER LEFT JOIN rabatte ON rabatte ._id=query._ba_rabatte\r\n" +
    "JOIN user ON user._id=query._bp_bezahlt_user_id\r\n" +
    "JOIN geraete ON geraete._id=bestellungen._b_geraete_id\r\n" +
    "GROUP BY pk_bp_produkt, p_preis, pk_bp_bestellung, bp_bezahlt_zeit, b_create_date, b_modified_date, bp_bezahlt_zeit, b_lagerbewegung, ra_wert, pk_geraete";

    /**
     * One row per order, with b_zeit as stored and the linked ziel and user given by
     * pk_auto_increment rather than _id. The inner joins leave out any order whose _b_ziel_id or
     * _b_user_id finds no row. Its pk_auto_increment is the key that bestellungen_produkte_view
     * reports as pk_bp_bestellung.
     */
    public static final String SQL_CREATE_VIEW_ODOO__BESTELLUNGEN_VIEW = "CREATE VIEW bestellungen_view AS\r\n" +
    "SELECT bestellungen.pk_auto_increment AS pk_auto_increment, b_zeit, ziel.pk_auto_increment AS pk_b_ziel_id, user.pk_auto_increment AS pk_b_user_id, \r\n" +
    "bestellungen.odoo_create_date AS odoo_create_date, \r\n" +
    "bestellungen.odoo_modified_date AS odoo_modified_date\r\n" +
    "FROM bestellungen\r\n" +
    "JOIN ziel ON ziel._id=bestellungen._b_ziel_id\r\n" +
    "JOIN user ON user._id=bestellungen._b_user_id";
}
