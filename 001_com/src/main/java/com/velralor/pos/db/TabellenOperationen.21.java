package com.velralor.pos.db;

import android.text.TextUtils;

import java.util.Collections;

/**
 * Builds SQL text only. Each batch method turns a single-order query into one that covers several
 * orders. The placeholders must be bound in the order each method lays out.
 */
public class TabellenOperationen {

    /** One query for multiple orders: adds the columns {@code _kds_batch_oid} and {@code _kds_batch_gid}. */
    private static String injectKdsBatchOidColumns(String sql) {
        // Both replacements must match, one for each UNION half. If only one matched, the two
        // SELECTs would have different column counts and SQLite would reject the statement. If
        // neither matched, the SQL would run without the batch columns. Matching is exact,
        // including the trailing space, so any edit to a template's select list must keep this
        // text intact.
        String out = sql;
        // Uses the full table name because the no-gang templates do not alias
        // bestellungen_produkte. The gang template uses the alias bp and gets its own injection.
        out = out.replace(
                "0 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name ",
                "0 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name, bestellungen_produkte._bp_bestellung AS _kds_batch_oid, 0 AS _kds_batch_gid ");
        // _kds_batch_gid is fixed at 0 so that no-gang rows carry the same two extra columns as
        // gang rows.
        out = out.replace(
                "1 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name ",
                "1 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name, bestellungen_produkte._bp_bestellung AS _kds_batch_oid, 0 AS _kds_batch_gid ");
        return out;
    }

    /**
     * Gang-grouped KDS: one SQL call for N orders. Repeats the same ({@code _bp_bestellung} = ? AND {@code _ba_gang} = ?)
     * block per order, so each order takes two placeholders: order id, then gang id.
     */
    public static String buildKdsWaiterLineItemsBatchSql(boolean gangDisplayEnabled, int orderCount) {
        // Rejects 0 and negative counts before any placeholder list is built. With 0, the IN list
        // or OR group would be empty.
        if (orderCount < 1) {
            throw new IllegalArgumentException("orderCount must be >= 1");
        }
        if (!gangDisplayEnabled) {
            return buildKdsWaiterLineItemsBatchSqlNoGang(orderCount);
        }
        // The whitespace inside this literal is part of what buildKdsLineItemsBatchSqlGang
        // searches for. Reformatting it stops those replacements from matching.
        String getLineItemsTableContent = "SELECT * FROM (     SELECT         bp._id AS _id,         p.p_name AS Produkt,         bp.bp_bearbeitet AS Bearbeitet,         bp.bp_kommentar AS Kommentar,         CASE WHEN bp.bp_bezahlt < 2 THEN CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert,         bp._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id,         0 AS type,         COALESCE(es.e_name, es_sec.e_name) AS ausgabestelle_name,         GROUP_CONCAT(pv.pv_name, ', ') AS variant_name     FROM bestellungen_produkte bp     JOIN produkte p ON bp._bp_produkt = p._id     LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id     LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id     JOIN bestellungen b ON bp._bp_bestellung = b._id     JOIN ziel z ON z._id = b._b_ziel_id     LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe     LEFT JOIN erzeugerstandort es ON (         ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND p._p_erzeugerstandort_id = es._id )         OR ( p.p_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = es._id )     )     LEFT JOIN erzeugerstandort es_sec ON p._p_erzeugerstandort_sec_id = es_sec._id     WHERE bp._bp_bestellung = ?       AND bp._ba_gang = ?       AND bp.bp_bearbeitet <> 2     GROUP BY bp._id     UNION     SELECT         bpo._id AS _id,         (po.po_name || '(' || p.p_name || ')') AS Produkt,         bpo.bpo_bearbeitet AS Bearbeitet,         '' AS Kommentar,         CASE WHEN bp.bp_bezahlt < 2 THEN CASE WHEN bp._ba_stornogrund < 1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert,         0 AS produkt_option_id,         1 AS type,         e2.e_name AS ausgabestelle_name,         GROUP_CONCAT(pv.pv_name, ', ') AS variant_name     FROM produkt_optionen po     JOIN bestellungen_produkte_optionen bpo ON bpo._bpo_produkte_optionen = po._id     JOIN bestellungen_produkte bp ON bpo._bpo_bestellungen_produkte_produkte_optionen = bp._ba_bestellungen_produkte_produkte_optionen     JOIN produkte p ON bp._bp_produkt = p._id     LEFT JOIN produkt_variant_produkt pvp ON p._id = pvp._pvp_produkt_id     LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id = pv._id     JOIN bestellungen b ON bp._bp_bestellung = b._id     JOIN ziel z ON z._id = b._b_ziel_id     LEFT JOIN ziel_gruppen zg ON zg._id = z._z_ziel_gruppe     LEFT JOIN erzeugerstandort e1 ON (         ( (p.p_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND p._p_erzeugerstandort_id = e1._id )         OR ( p.p_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = e1._id )     )     LEFT JOIN erzeugerstandort e2 ON (         ( (po.po_erzeugerstandort_zg_based = 0 OR zg._zg_erzeugerstandort_id = 0 OR zg._zg_erzeugerstandort_id IS NULL) AND po._po_erzeugerstandort_id = e2._id )         OR ( po.po_erzeugerstandort_zg_based <> 0 AND zg._zg_erzeugerstandort_id = e2._id )     )     WHERE (e1._id <> e2._id OR e2._id IS NULL)       AND bp._bp_bestellung = ?       AND bp._ba_gang = ?       AND bp.bp_bearbeitet <> 2     GROUP BY bpo._id ) AS query ORDER BY type, Storniert";
        return buildKdsLineItemsBatchSqlGang(orderCount, getLineItemsTableContent);
    }

    /** Waiter KDS without gangs: the order id condition becomes an IN list with one placeholder per order. */
    private static String buildKdsWaiterLineItemsBatchSqlNoGang(int orderCount) {
        // For orderCount 3 this gives "?,?,?".
        String placeholders = TextUtils.join(",", Collections.nCopies(orderCount, "?"));
        String getLineItemsTableContent = "SELECT * FROM (SELECT bestellungen_produkte._id AS _id, produkte.p_name AS Produkt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet, bestellungen_produkte.bp_kommentar AS Kommentar, CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, 0 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name FROM bestellungen_produkte JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id WHERE bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 GROUP BY bestellungen_produkte._id UNION ALL SELECT bestellungen_produkte_optionen._id AS _id, (produkt_optionen.po_name || '(' || produkte.p_name || ')') AS Produkt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet, '' AS Kommentar, CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, 0 AS produkt_option_id, 1 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name FROM produkt_optionen JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id WHERE (produkte._p_erzeugerstandort_id <> produkt_optionen._po_erzeugerstandort_id OR produkt_optionen._po_erzeugerstandort_id = 0 OR produkt_optionen._po_erzeugerstandort_id IS NULL) AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 GROUP BY bestellungen_produkte_optionen._id) AS query ORDER BY type, Storniert";
        // String.replace changes every occurrence, so the product half and the option half both
        // get the IN list. The order ids are therefore bound twice; for ids 5 and 8 the arguments
        // are 5, 8, 5, 8.
        getLineItemsTableContent = getLineItemsTableContent.replace(
                "bestellungen_produkte._bp_bestellung=? ",
                "bestellungen_produkte._bp_bestellung IN (" + placeholders + ") ");
        // Rows for all orders come back mixed, sorted only by type and Storniert. _kds_batch_oid
        // is what tells them apart.
        return injectKdsBatchOidColumns(getLineItemsTableContent);
    }

    /** KDS without gangs for all production sites: one IN list placeholder per order. */
    private static String buildKdsLineItemsBatchSqlNoGangAlle(int orderCount) {
        // Same argument layout as the waiter variant: the N order ids, then the same N ids again
        // for the option half.
        String placeholders = TextUtils.join(",", Collections.nCopies(orderCount, "?"));
        String getLineItemsTableContent = "SELECT * FROM (SELECT bestellungen_produkte._id AS _id, produkte.p_name AS Produkt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet, bestellungen_produkte.bp_kommentar AS Kommentar, CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, 0 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name FROM bestellungen_produkte JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) WHERE (erzeugerstandort._id IN (SELECT _id FROM erzeugerstandort) OR erzeugerstandort._id IS NULL) AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 GROUP BY bestellungen_produkte._id UNION SELECT bestellungen_produkte_optionen._id AS _id, (produkt_optionen.po_name || '(' || produkte.p_name || ')') AS Produkt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet, '' AS Kommentar, CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, 0 AS produkt_option_id, 1 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name FROM produkt_optionen JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=e1._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e1._id) LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=e2._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)  WHERE (e1._id<>e2._id OR e2._id IS NULL) AND (e2._id IN (SELECT _id FROM erzeugerstandort) OR e2._id IS NULL) AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 GROUP BY bestellungen_produkte_optionen._id) AS query ORDER BY type, Storniert";
        getLineItemsTableContent = getLineItemsTableContent.replace(
                "bestellungen_produkte._bp_bestellung=? ",
                "bestellungen_produkte._bp_bestellung IN (" + placeholders + ") ");
        return injectKdsBatchOidColumns(getLineItemsTableContent);
    }

    /** KDS without gangs for one production site: the site placeholders stay, the order id becomes an IN list. */
    private static String buildKdsLineItemsBatchSqlNoGangStandard(int orderCount) {
        // Arguments are the site id, the N order ids, the site id for e1, the site id for e2, then
        // the N order ids again. With two orders that is 7 values.
        String placeholders = TextUtils.join(",", Collections.nCopies(orderCount, "?"));
        String getLineItemsTableContent = "SELECT * FROM (SELECT bestellungen_produkte._id AS _id, produkte.p_name AS Produkt, bestellungen_produkte.bp_bearbeitet AS Bearbeitet, bestellungen_produkte.bp_kommentar AS Kommentar, CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen AS produkt_option_id, 0 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name FROM bestellungen_produkte JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) WHERE erzeugerstandort._id=? AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 GROUP BY bestellungen_produkte._id UNION SELECT bestellungen_produkte_optionen._id AS _id, (produkt_optionen.po_name || '(' || produkte.p_name || ')') AS Produkt, bestellungen_produkte_optionen.bpo_bearbeitet AS Bearbeitet, '' AS Kommentar, CASE WHEN bestellungen_produkte.bp_bezahlt<2 THEN CASE WHEN bestellungen_produkte._ba_stornogrund<1 THEN 0 ELSE 1 END ELSE 1 END AS Storniert, 0 AS produkt_option_id, 1 AS type, 1 as cnt, MAX(pv.pv_name) AS variant_name FROM produkt_optionen JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN produkt_variant_produkt pvp ON produkte._id=pvp._pvp_produkt_id LEFT JOIN produkt_variant pv ON pvp._pvp_produkt_variant_id=pv._id JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id JOIN bestellungen_produkte ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id LEFT JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort e1 ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=e1._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e1._id) LEFT JOIN erzeugerstandort e2 ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=e2._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=e2._id)  WHERE e1._id<>? AND e2._id=? AND bestellungen_produkte._bp_bestellung=? AND bestellungen_produkte.bp_bearbeitet<>2 GROUP BY bestellungen_produkte_optionen._id) AS query ORDER BY type, Storniert";
        // Only the order conditions change; the site placeholders stay as single values.
        getLineItemsTableContent = getLineItemsTableContent.replace(
                "bestellungen_produkte._bp_bestellung=? ",
                "bestellungen_produkte._bp_bestellung IN (" + placeholders + ") ");
        return injectKdsBatchOidColumns(getLineItemsTableContent);
    }

    /**
     * Expands the per-order (order, gang) condition into an OR chain. Adds the order id and gang
     * id to the UNION halves as _kds_batch_oid and _kds_batch_gid.
     */
    private static String buildKdsLineItemsBatchSqlGang(int orderCount, String template) {
        StringBuilder in = new StringBuilder();
        // For orderCount 2 the loop builds "(bp._bp_bestellung = ? AND bp._ba_gang = ?) OR
        // (bp._bp_bestellung = ? AND bp._ba_gang = ?)". These are bound as order 1, gang 1, order
        // 2, gang 2.
        for (int i = 0; i < orderCount; i++) {
            if (i > 0) {
                in.append(" OR ");
            }
            in.append("(bp._bp_bestellung = ? AND bp._ba_gang = ?)");
        }
        // Must match the template character for character, including the runs of spaces.
        // String.replace changes nothing where the text is not found.
        String placeholder = "      AND bp._bp_bestellung = ?       AND bp._ba_gang = ? ";
        // The outer parentheses keep the ORs grouped. Without them, AND binds tighter than OR. The
        // conditions before the chain would then apply only to the first pair, and those after it,
        // such as bp.bp_bearbeitet <> 2, only to the last pair.
        String replacement = "      AND (" + in + ") ";
        String out = template.replace(placeholder, replacement);
        // Adds the columns to both halves so the UNION keeps equal column counts. Each search
        // string is anchored on its FROM clause to pick its half.
        out = out.replace(
                "        GROUP_CONCAT(pv.pv_name, ', ') AS variant_name     FROM bestellungen_produkte bp ",
                "        GROUP_CONCAT(pv.pv_name, ', ') AS variant_name, bp._bp_bestellung AS _kds_batch_oid, bp._ba_gang AS _kds_batch_gid     FROM bestellungen_produkte bp ");
        out = out.replace(
                "        GROUP_CONCAT(pv.pv_name, ', ') AS variant_name     FROM produkt_optionen po ",
                "        GROUP_CONCAT(pv.pv_name, ', ') AS variant_name, bp._bp_bestellung AS _kds_batch_oid, bp._ba_gang AS _kds_batch_gid     FROM produkt_optionen po ");
        return out;
    }

    /**
     * Returns "" when times is 0 or less. For example, repeat("?,", 3) gives "?,?,?,".
     */
    public static String repeat(String str, int times) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < times; ++i) {
            out.append(str);
        }
        return out.toString();
    }
}
