package com.velralor.pos.db;

/**
 * Static builders of SQL text for the order lists of production stations. Each call returns a new
 * string and holds no state.
 */
public class TabellenOperationen {

    /**
     * Returns SQL for the orders of one production station, with one row per order and course,
     * highest priority first. Bind four parameters, the station id each time, in this order: own
     * product station, zone group station, own option station, zone group station. An item uses
     * its zone group's station only when its zg_based flag is set and the group has a nonzero
     * station; otherwise its own station applies. TISCH and GANG are written into single-quoted
     * literals, so they must not contain a quote. STORNO goes between the derived table and ORDER
     * BY, so it must be empty or a clause valid there, such as a WHERE on avg or avg_storno. Items
     * in processing state 2 are left out, and option rows are filtered on their parent's state.
     */
    public static String FUNC_SQL_SELECT_BESTELLUNGEN_GANG(CharSequence TISCH, CharSequence zZiel,
                                                           CharSequence GANG, CharSequence STORNO) {
        // The outer key packs order and course into one long: _id + GangId·2^32. For example,
        // order 7 in course 3 gives 7 + 3·4294967296 = 12884901895. Items without a course use
        // GangId 0, so their key equals the plain order id. avg_storno counts paid (Bezahlt=2) or
        // cancelled items as done, while avg does not. Processing states 1,0,0 with the second
        // item cancelled give avg_storno 2/3 and avg 1/3. orderNr starts at 1 from the smallest
        // pk_auto_increment still in bestellungen: 45 with a minimum of 40 gives 6. These numbers
        // shift when older orders are deleted. UNION drops rows that match in every column, so
        // identical items of one order and course count once in both averages.
        return "SELECT * FROM (" +
                "SELECT _id+(GangId<<32) AS _id, Zeit, orderNr , AVG(case when Bezahlt=2 OR Stornogrund>0 then 1 else Bearbeitet " +
                "end) AS avg_storno, AVG(Bearbeitet) AS avg, GangId, zielId,  MAX(priority) AS priority, MAX(actual_course) AS actual_course, MAX(status) AS status, MAX(b_info) AS b_info, MAX(ziel_split) AS ziel_split, MAX(table_name) AS table_name, MAX(section_name) AS section_name, MAX(gang_order) AS gang_order FROM " +
                "(" +
                "SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  " + TISCH + ": '||ziel.z_name|| (CASE WHEN gang.g_name IS NULL THEN '' ELSE ' " + " " + GANG
                + ": '||gang.g_name END) AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet" +
                ", CASE WHEN gang._id IS NOT NULL THEN gang._id ELSE 0 END AS GangID, bestellungen_produkte._ba_stornogrund AS Stornogrund" +
                ", (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr" +
                ", ziel._id AS zielId" +
                ",  bestellungen.b_priority AS priority"+
                ", bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status"+
                ", bestellungen.b_info AS b_info"+
                ", CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split"+
                ", ziel.z_name AS table_name, gang.g_name AS section_name"+
                ", COALESCE(gang.g_order, 0) AS gang_order FROM produkte" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                " JOIN bestellungen_produkte ON bestellungen_produkte._bp_produkt=produkte._id" +
                " OUTER LEFT JOIN gang ON bestellungen_produkte._ba_gang=gang._id" +
                " JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe" +
                " WHERE (((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)" +
                " AND produkte._p_erzeugerstandort_id=?) OR" +
                " (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=?)) AND bestellungen_produkte.bp_bearbeitet<>2" +
                " UNION" +
                " SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  " + TISCH + ": '||ziel.z_name|| (CASE WHEN gang.g_name IS NULL THEN '' ELSE ' " + " " + GANG
                + ": '||gang.g_name END) AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet" +
                ", CASE WHEN gang._id IS NOT NULL THEN gang._id ELSE 0 END AS GangID, bestellungen_produkte._ba_stornogrund AS Stornogrund" +
                ", (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr" +
                ", ziel._id AS zielId" +
                ",  bestellungen.b_priority AS priority" +
                ",  bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status"+
                ", bestellungen.b_info AS b_info" +
                ", CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split"+
                ", ziel.z_name AS table_name, gang.g_name AS section_name"+
                ", COALESCE(gang.g_order, 0) AS gang_order FROM produkt_optionen" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                " JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" +
                " JOIN bestellungen_produkte ON bestellungen_produkte_optionen" +
                "._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen" +
                " OUTER LEFT JOIN gang ON bestellungen_produkte._ba_gang=gang._id" +
                " JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe" +
                " WHERE (((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)" +
                " AND produkt_optionen._po_erzeugerstandort_id=?) OR" +
                " (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=?)) AND bestellungen_produkte.bp_bearbeitet<>2" +
                " ) AS query" +
                " GROUP BY _id, GangID ORDER BY Zeit" +
                ") " + STORNO +
                " ORDER BY priority DESC";
    }

    /**
     * Builds the same rows as FUNC_SQL_SELECT_BESTELLUNGEN_GANG for every station in
     * erzeugerstandort, with no bound parameters. It adds the waiter and drops gang_order.
     */
    public static String FUNC_SQL_SELECT_BESTELLUNGEN_GANG_ALLE(CharSequence TISCH,
                                                                CharSequence zZiel, CharSequence GANG, CharSequence STORNO) {
        // The user join is a LEFT JOIN, so orders without a matching user keep their row with a
        // NULL waiter_name.
        return "SELECT * FROM (" +
                "SELECT _id+(GangId<<32) AS _id, Zeit, orderNr, AVG(case when Bezahlt=2 OR Stornogrund>0 then 1 else Bearbeitet " +
                "end) AS avg_storno, AVG(Bearbeitet) AS avg, GangId, zielId,  MAX(priority) AS priority, MAX(actual_course) AS actual_course, MAX(status) AS status, MAX(b_info) AS b_info, MAX(waiter_name) AS waiter_name, MAX(waiter_user_id) AS waiter_user_id, MAX(ziel_split) AS ziel_split, MAX(table_name) AS table_name, MAX(section_name) AS section_name FROM " +
                "(" +
                "SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  " + TISCH + ": '||ziel.z_name|| (CASE WHEN gang.g_name IS NULL THEN '' ELSE ' " + " " + GANG
                + ": '||gang.g_name END) AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet" +
                ", CASE WHEN gang._id IS NOT NULL THEN gang._id ELSE 0 END AS GangID, bestellungen_produkte._ba_stornogrund AS Stornogrund" +
                ", (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr" +
                ", ziel._id AS zielId,  bestellungen.b_priority AS priority" +
                ", bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status"+
                ", bestellungen.b_info AS b_info, user.u_name AS waiter_name, bestellungen._b_user_id AS waiter_user_id, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split"+
                ", ziel.z_name AS table_name, gang.g_name AS section_name FROM produkte" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                " JOIN bestellungen_produkte ON bestellungen_produkte._bp_produkt=produkte._id" +
                " OUTER LEFT JOIN gang ON bestellungen_produkte._ba_gang=gang._id" +
                " JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe" +
                " LEFT JOIN user ON user._id=bestellungen._b_user_id" +
                " WHERE (((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)" +
                " AND produkte._p_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort)) OR" +
                " (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort))) AND bestellungen_produkte.bp_bearbeitet<>2" +
                " UNION" +
                " SELECT bestellungen._id AS _id, bestellungen.b_zeit AS Zeit, '  " + TISCH + ": '||ziel.z_name|| (CASE WHEN gang.g_name IS NULL THEN '' ELSE ' " + " " + GANG
                + ": '||gang.g_name END) AS Tisch, bestellungen_produkte.bp_bezahlt AS Bezahlt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet" +
                ", CASE WHEN gang._id IS NOT NULL THEN gang._id ELSE 0 END AS GangID, bestellungen_produkte._ba_stornogrund AS Stornogrund" +
                ", (bestellungen.pk_auto_increment - (SELECT MIN(pk_auto_increment) FROM bestellungen) + 1) as orderNr" +
                ", ziel._id AS zielId" +
                ",  bestellungen.b_priority AS priority" +
                ",  bestellungen.b_actual_course AS actual_course, bestellungen.b_status AS status"+
                ", bestellungen.b_info AS b_info, user.u_name AS waiter_name, bestellungen._b_user_id AS waiter_user_id, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS ziel_split"+
                ", ziel.z_name AS table_name, gang.g_name AS section_name"+
                " FROM produkt_optionen" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                " JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" +
                " JOIN bestellungen_produkte ON bestellungen_produkte_optionen" +
                "._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen" +
                " OUTER LEFT JOIN gang ON bestellungen_produkte._ba_gang=gang._id" +
                " JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe" +
                " LEFT JOIN user ON user._id=bestellungen._b_user_id" +
                " WHERE (((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL)" +
                " AND produkt_optionen._po_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort)) OR" +
                " (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id IN (SELECT _id FROM erzeugerstandort))) AND bestellungen_produkte.bp_bearbeitet<>2" +
                " ) AS query" +
                " GROUP BY _id, GangID ORDER BY Zeit" +
                ") " + STORNO +
                " ORDER BY priority DESC";
    }

    /**
     * Bind five parameters in this order: station id, time limit, station id the parent product
     * must differ from, station id for the option, time limit. Only items created before the time
     * limit, unprocessed (state 0) and with payment state at most 1 are listed.
     */
    public static String FUNC_SQL_SELECT_BESTELLUNGEN_NICHT_BEARBEITET_GROUP_ORDER(
            CharSequence zTable) {
        // The bare columns _id and Zeit come from one row of each group, while Anzahl counts the
        // whole group. Grouping by ziel.z_name merges tables that share a name. Option rows are
        // labelled option(product), e.g. Sauce(Burger). They appear only when the parent product
        // is routed to a station other than the one bound to e1. A parent with no matching station
        // drops the row. Products sort before options at equal Zeit through type 0 and 1.
        return "SELECT * FROM ("
                + "SELECT bestellungen_produkte._id AS _id, bestellungen.b_zeit AS Zeit, '" + zTable
                + ": '||ziel.z_name AS Tisch, produkte.p_name AS Produkt, COUNT(produkte._id) AS Anzahl, 0 AS type FROM bestellungen_produkte"
                + " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung"
                + " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id"
                + " JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe" +
                " LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id)" +
                " OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id)" +
                " WHERE bestellungen_produkte.bp_bearbeitet=0 AND bestellungen_produkte.bp_bezahlt<=1 AND erzeugerstandort._id=?" +
                " AND bestellungen.b_zeit<?" +
                " GROUP BY produkte._id, ziel.z_name" +
                " UNION"
                + " SELECT bestellungen_produkte_optionen._id AS _id, bestellungen.b_zeit AS Zeit," +
                " '" + zTable + ": '||ziel.z_name AS Tisch," +
                " produkt_optionen.po_name||'('||produkte.p_name||')' AS Produkt, COUNT(produkt_optionen._id) AS Anzahl, 1 AS type" +
                " FROM produkt_optionen" +
                " JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung" +
                " JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id" +
                " JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" +
                " JOIN bestellungen_produkte ON bestellungen_produkte_optionen" +
                "._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen" +
                " JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe" +
                " LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=e1._id) OR" +
                " (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e1._id)" +
                " LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=e2._id) OR" +
                " (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)" +
                " WHERE e1._id<>? AND e2._id=? AND bestellungen_produkte_optionen.bpo_bearbeitet=0" +
                " AND bestellungen_produkte.bp_bezahlt<=1 AND bestellungen.b_zeit<?" +
                " GROUP BY produkt_optionen._id, ziel.z_name" +
                ") AS query ORDER BY Zeit, type";
    }
}
