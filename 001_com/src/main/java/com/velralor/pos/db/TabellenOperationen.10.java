package com.velralor.pos.db;

import com.velralor.pos.common.CZwischenStandInfo;

public class TabellenOperationen {

    /**
     * This bp_bearbeitet value is excluded by both order list queries and is concatenated into
     * their SQL text.
     */
    public static final int SQL_STORNIERT = 2;
    private static final String P_JSON_COLUMN = "p_ecs_json";
    public static final String SQL_SELECT_USB_PRINTER_ALL_2 = "SELECT * FROM printer WHERE pr_connect_mode=1 AND pr_control=1 AND pr_name=?";
    public static final String SQL_SELECT_USER_COUNT = "SELECT COUNT(1) FROM user";
    /**
     * Only users with u_aktiv of 2 or more match.
     */
    public static final String SQL_SELECT_USER_BY_PWD = "SELECT _id, u_name FROM user WHERE u_pwd=? AND u_aktiv>=2";
    /**
     * Only users with u_aktiv of 2 or more match.
     */
    public static final String SQL_SELECT_USER_BY_ADDIMAT = "SELECT _id, u_name FROM user WHERE u_addimat_pwd=? AND u_aktiv>=2";
    public static final String SQL_SELECT_USER_RIGHTS = "SELECT * FROM user WHERE _id=?";
    /**
     * There is no ORDER BY, so the query does not fix which user comes back.
     */
    public static final String SQL_SELECT_USER_DEFAULT = "SELECT _id FROM user LIMIT 1";
    public static final String SQL_SELECT_USER_BY_ID = "SELECT u_name FROM user WHERE _id=?";
    public static final String SQL_SELECT_USER_BY_NAME = "SELECT _id FROM user WHERE u_name=?";
    public static final String SQL_SELECT_USERS = "SELECT user._id, user.u_name, user.pk_auto_increment FROM user";
    public static final String SQL_SELECT_USER_TMP_COUNT = "SELECT COUNT(1) FROM user_tmp";
    public static final String SQL_SELECT_USER_TMP_BY_PWD = "SELECT _id, u_name FROM user_tmp WHERE u_pwd=? AND u_aktiv>=2";
    public static final String SQL_SELECT_USER_TMP_BY_ADDIMAT = "SELECT _id, u_name FROM user_tmp WHERE u_addimat_pwd=? AND u_aktiv>=2";
    public static final String SQL_SELECT_USER_TMP_RIGHTS = "SELECT * FROM user_tmp WHERE _id=?";

    public static final String SQL_SELECT_ZIEL = "SELECT _id, z_name FROM ziel";

    public static final String SQL_SELECT_ZIELGRUPPEN_FROM_ZIEL = "SELECT _z_ziel_gruppe FROM ziel WHERE _id=?";
    public static final String SQL_SELECT_ZIEL_PK_RAW = "SELECT pk_auto_increment FROM ziel WHERE ziel._id=?";
    public static final String SQL_SELECT_ZIEL_RAW = "SELECT z_name FROM ziel WHERE ziel._id=?";
    public static final String SQL_SELECT_ZIEL_TMP = "SELECT z_name, z_size, _z_ziel_gruppe, z_split FROM ziel_tmp WHERE _id=? AND z_hide=0";
    public static final String SQL_SELECT_ZIEL_BY_CLOUD = "SELECT _id FROM ziel WHERE odoo_id=?";
    /**
     * There is no ORDER BY, so the query does not fix which active, visible table comes back.
     */
    public static final String SQL_SELECT_ZIEL_FIRST_ENTRY = "SELECT _id, odoo_id FROM ziel WHERE z_aktiv=2 AND z_hide=0 LIMIT 1";
    /**
     * RANDOM() gives a new order on every run, so row positions differ between calls.
     */
    public static final String SQL_SELECT_ZIEL_ALL = "SELECT * FROM ziel WHERE z_hide=0 ORDER BY RANDOM()";

    private static final boolean PRODUCTOPTION_ALL_INCLUDED_PRICE_EMMELN = false;
    public static final String SQL_SELECT_ZIELGRUPPEN_TMP = "SELECT zg_name, _zg_erzeugerstandort_id FROM ziel_gruppen_tmp WHERE _id=?";

    /**
     * Only groups with zg_aktiv of 2 or more that are not hidden are returned, in ascending
     * zg_order.
     */
    public static final String SQL_SELECT_ZIELGRUPPEN = "SELECT _id, zg_name, zg_draw_data FROM ziel_gruppen WHERE zg_aktiv>=2 AND zg_hide=0 ORDER BY zg_order ASC";
    public static final String SQL_SELECT_ZIELGRUPPEN_FROM_BESTELLUNG = "SELECT ziel._z_ziel_gruppe FROM ziel, bestellungen  WHERE bestellungen._b_ziel_id=ziel._id AND bestellungen._id=?";

    /**
     * Takes five parameters in this order: site id, time bound, site id for e1 <> ?, site id for
     * e2 = ?, time bound. Options are listed only when their product belongs to another site, so
     * options of products made at this site are left out. Zeit is always empty, so rows sort by
     * type: products (0) come before options (1). bp_bezahlt<=1 leaves out fully paid rows (2).
     */
    public static String SQL_SELECT_BESTELLUNGEN_NICHT_BEARBEITET_GROUP_PRODUCTS = "SELECT * FROM (SELECT bestellungen_produkte._id AS _id, '' AS Zeit, '' AS Tisch, produkte.p_name AS Produkt, COUNT(produkte._id) AS Anzahl, 0 AS type FROM bestellungen_produkte JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) WHERE bestellungen_produkte.bp_bearbeitet=0 AND bestellungen_produkte.bp_bezahlt<=1 AND erzeugerstandort._id=? AND bestellungen.b_zeit<? GROUP BY produkte._id UNION SELECT bestellungen_produkte_optionen._id AS _id, '' AS Zeit, '' AS Tisch, produkt_optionen.po_name||'('||produkte.p_name||')' AS Produkt, COUNT(produkt_optionen._id) AS Anzahl, 1 AS type FROM produkt_optionen JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=e1._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e1._id) LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=e2._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e2._id) WHERE e1._id<>? AND e2._id=? AND bestellungen_produkte_optionen.bpo_bearbeitet=0 AND bestellungen_produkte.bp_bezahlt<=1 AND bestellungen.b_zeit<? GROUP BY produkt_optionen._id) AS query ORDER BY Zeit, type";

    public static String SQL_SELECT_ORDER_INFO = "SELECT b_info FROM bestellungen_produkte LEFT JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id WHERE bestellungen_produkte._id=?";

    /**
     * tableString is placed inside a quoted label in front of each table name. limitString goes
     * between the closing parenthesis of the grouped subquery and the final ORDER BY priority
     * DESC.
     */
    public static String FUNC_SQL_SELECT_BESTELLUNGEN(CharSequence tableString, CharSequence orderString,
            CharSequence limitString) {
        // Takes four parameters, all a production-site id: two for the product branch, then two
        // for the option branch. A row's site is the product's own site unless the product is
        // flagged group-based and the table's group names a site other than 0 or NULL. The LEFT
        // JOIN keeps tables that have no group. Per order, avg counts rows that are done, and
        // avg_storno also counts fully paid rows and rows with a cancel reason as done. For
        // example, rows with Bearbeitet 0,1,0, where the first has Stornogrund>0, give avg 0.33
        // and avg_storno 0.67. orderNr is 1 for the lowest stored key, so key 105 with a minimum
        // of 100 gives 6, and the number shifts once older rows are deleted. ziel_split is -1 for
        // tables that are not split. UNION drops rows that match in every column, so such rows
        // count only once in both averages. In the option branch, the status filter reads the
        // parent product's bp_bearbeitet, not the option's.
        return "SELECT * FROM (SELECT _id, Zeit, orderNr , AVG(case when Bezahlt=2 OR Stornogrund>0 then 1 else Bearbeitet end) AS avg_storno, AVG(Bearbeitet) AS avg, 0 AS GangId, orderNr, zielId,  MAX(priority) AS priority, MAX(actual_course) AS actual_course, MAX(status) AS status, MAX(b_info) AS b_info, MAX(ziel_split) AS ziel_split, MAX(table_name) AS table_name FROM (SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  "
                + tableString
                + ": '||ziel.z_name AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet, bestellungen_produkte._ba_stornogrund AS Stornogrund, (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr, ziel._id AS zielId,  bestellungen.b_priority AS priority, bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status, bestellungen.b_info AS b_info, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split, ziel.z_name AS table_name FROM produkte JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung JOIN bestellungen_produkte ON bestellungen_produkte._bp_produkt=produkte._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe WHERE (((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=?) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=?)) AND bestellungen_produkte.bp_bearbeitet<>"
                + TabellenOperationen.SQL_STORNIERT
                + " UNION SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  "
                + tableString
                + ": '||ziel.z_name AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet, bestellungen_produkte._ba_stornogrund AS Stornogrund, (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr, ziel._id AS zielId,  bestellungen.b_priority AS priority, bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status, bestellungen.b_info AS b_info, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split, ziel.z_name AS table_name FROM produkt_optionen JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe WHERE (((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=?) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=?)) AND bestellungen_produkte.bp_bearbeitet<>"
                + TabellenOperationen.SQL_STORNIERT
                + ") AS query GROUP BY _id ORDER BY Zeit) "
                + limitString + " ORDER BY priority DESC";
    }

    public static String FUNC_SQL_SELECT_BESTELLUNGEN_ALLE(CharSequence tableString, CharSequence orderString,
            CharSequence limitString) {
        // Takes no parameters. Any existing production site matches, so orders for every site are
        // listed. The LEFT JOIN on user leaves waiter_name NULL when the user row is missing. The
        // averages, orderNr and ziel_split are built the same way as in
        // FUNC_SQL_SELECT_BESTELLUNGEN.
        return "SELECT * FROM (SELECT _id, Zeit, orderNr, AVG(case when Bezahlt=2 OR Stornogrund>0 then 1 else Bearbeitet end) AS avg_storno, AVG(Bearbeitet) AS avg, 0 AS GangId, orderNr, zielId,  MAX(priority) AS priority, MAX(actual_course) AS actual_course, MAX(status) AS status, MAX(b_info) AS b_info, MAX(waiter_name) AS waiter_name, MAX(waiter_user_id) AS waiter_user_id, MAX(ziel_split) AS ziel_split, MAX(table_name) AS table_name FROM (SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  "
                + tableString
                + ": '||ziel.z_name AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet, bestellungen_produkte._ba_stornogrund AS Stornogrund, (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr, ziel._id AS zielId,  bestellungen.b_priority AS priority, bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status, bestellungen.b_info AS b_info, user.u_name AS waiter_name, bestellungen._b_user_id AS waiter_user_id, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split, ziel.z_name AS table_name FROM produkte JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung JOIN bestellungen_produkte ON bestellungen_produkte._bp_produkt=produkte._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN user ON user._id=bestellungen._b_user_id WHERE (((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort)) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort))) AND bestellungen_produkte.bp_bearbeitet<>"
                + TabellenOperationen.SQL_STORNIERT
                + " UNION SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  "
                + tableString
                + ": '||ziel.z_name AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet, bestellungen_produkte._ba_stornogrund AS Stornogrund, (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr, ziel._id AS zielId,  bestellungen.b_priority AS priority, bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status, bestellungen.b_info AS b_info, user.u_name AS waiter_name, bestellungen._b_user_id AS waiter_user_id, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split, ziel.z_name AS table_name FROM produkt_optionen JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN user ON user._id=bestellungen._b_user_id WHERE (((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort)) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort))) AND bestellungen_produkte.bp_bearbeitet<>"
                + TabellenOperationen.SQL_STORNIERT
                + " ) AS query GROUP BY _id ORDER BY Zeit) "
                + limitString + " ORDER BY priority DESC";
    }

    public static final String SQL_SELECT_VOUCER_CODES = "SELECT g_code, g_used_at, gutschein._id, g_amount FROM gutschein JOIN gutschein_konto ON gutschein_konto._id=gutschein._gutschein_konto_id WHERE g_type=1 AND gutschein_konto._id=?";
    /**
     * Bind the code twice. The used flag puts unused vouchers first, and among used ones the
     * latest g_used_at comes first, so the first row is an open voucher whenever one exists.
     */
    public static final String SQL_SELECT_VOUCER = "SELECT g_used_at, _id, g_amount, g_code, g_valid_from, g_valid_until, 0 AS used, pk_auto_increment FROM gutschein WHERE g_type=1 AND g_code=? AND g_used_at IS NULL" +
            " UNION ALL SELECT g_used_at, _id, g_amount, g_code, g_valid_from, g_valid_until, 1 AS used, pk_auto_increment FROM gutschein WHERE g_type=1 AND g_code=? AND g_used_at IS NOT NULL" +
            " ORDER BY used ASC, g_used_at DESC";


    /**
     * The type is read once when the class loads. The query returns no row until a Z bon has been
     * stored.
     */
    public static final String SQL_SELECT_LAST_Z_BON = "SELECT xz_data FROM xz_bons WHERE xz_type=" + CZwischenStandInfo.XZType.Z_BON.getXZType() + " ORDER BY xz_zeit DESC LIMIT 1";
}
