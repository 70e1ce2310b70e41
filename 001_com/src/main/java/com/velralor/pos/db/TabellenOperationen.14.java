package com.velralor.pos.db;

public class TabellenOperationen {


    /**
     * Builds the SQLite query for the invoice list, one row per invoice, newest first.
     * iDatabaseVersion picks the newest query its schema can run. Every branch returns the same
     * column names and fills columns its schema lacks with 0, '' or NULL, so readers of the result
     * need no version checks. A non-null subTitle adds a substring search. A non-null where keeps
     * only invoices paid by that user id. A limit of zero or less adds no LIMIT. dbName is written
     * as a numeric constant into every row.
     */
    public static String FUNC_SQL_SELECT_RECHNUNGEN(CharSequence t, CharSequence subTitle, long dbName, int iDatabaseVersion, String where, boolean allowTischNummerFreigabe, int limit){

        // Double single quotes so the search text stays inside the LIKE literals
        if(subTitle != null) {
            subTitle = subTitle.toString().replace("'", "''");
        }

        // The label and the user id are written as SQL string literals
        if(t != null) {
            t = t.toString().replace("'", "''");
        }
        // A null where adds no user filter. Quoting makes the id a text literal, never part of the
        // SQL expression.
        if(where != null) {
            where = "'" + where.replace("'", "''") + "'";
        }

        // Thresholds are tested from the highest down, so a new schema level must be checked above
        // this one or an earlier branch would take its versions. For example, version 230 fails
        // this test and runs the >= 228 query.
        if(iDatabaseVersion >= 232) {
            // Schema 232 and up is the only level that reads tse_data and b_info, and the only one
            // that also searches b_info. Newlines are removed from info so each value stays on one
            // line. The query joins one row per ordered product and then groups by
            // rechnungen_sequence to give one row per invoice. The OR search terms sit inside
            // parentheses so the user filter added after them with AND applies to the whole
            // search. The search must be built before the user filter, which opens its own WHERE
            // only when no search was added. debName and bezahlart are result aliases, so the
            // search matches the shown text, including the '' that replaces a missing customer
            // name. When allowTischNummerFreigabe is true, ziel is left out of the search and the
            // group closes with ")" alone.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
                    "CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE 1 END AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "rechnungen.r_refund AS refund, rechnungen.r_has_refund AS hasRefund, " +
                    "gutschein_konto._id AS gutscheinID, rechnungen.r_hash AS r_hash, " +
                    "bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, bezahlart._id as bezahlart_id, " +
                    "rechnungen.r_tip as tip, rechnungen.r_change as change, rechnungen.tse_data as tse_data, REPLACE(bestellungen.b_info, '\n','') as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    "OUTER LEFT JOIN debitor_status ON debitor_status._ds_rechnungen_id=rechnungen._id " +
                    "OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id OR rechnungen._r_kunde_id=kunden._id " +
                    "OUTER LEFT JOIN gutschein_konto ON gutschein_konto._gk_rechnung_id=rechnungen._id " +
                    "OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
                    "OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                            "OR bestellungen.b_info LIKE '%").append(subTitle).append("%' " +
                            "OR debName LIKE '%").append(subTitle).append("%' " +
                            "OR bezahlart LIKE '%").append(subTitle).append("%'")
                            .append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) +
                    " GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else if(iDatabaseVersion >= 228){
            // Schema 228 to 231 reads tip and change from rechnungen. tse_data and info are NULL
            // here, and b_info is not searched.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
                    "CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE 1 END AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "rechnungen.r_refund AS refund, rechnungen.r_has_refund AS hasRefund, " +
                    "gutschein_konto._id AS gutscheinID, rechnungen.r_hash AS r_hash, " +
                    "bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, bezahlart._id as bezahlart_id, " +
                    "rechnungen.r_tip as tip, rechnungen.r_change as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    "OUTER LEFT JOIN debitor_status ON debitor_status._ds_rechnungen_id=rechnungen._id " +
                    "OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id OR rechnungen._r_kunde_id=kunden._id " +
                    "OUTER LEFT JOIN gutschein_konto ON gutschein_konto._gk_rechnung_id=rechnungen._id " +
                    "OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
                    "OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR debName LIKE '%").append(subTitle).append("%' " +
                                    "OR bezahlart LIKE '%").append(subTitle).append("%'")
                            .append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) +
                    " GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else if(iDatabaseVersion >= 214){
            // Schema 214 to 227 adds the gutschein_konto join and the real bezahlart_id. tip and
            // change are fixed at 0.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
                    "CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE 1 END AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "rechnungen.r_refund AS refund, rechnungen.r_has_refund AS hasRefund, " +
                    "gutschein_konto._id AS gutscheinID, rechnungen.r_hash AS r_hash, " +
                    "bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, bezahlart._id as bezahlart_id, " +
                    "0 as tip, 0 as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    "OUTER LEFT JOIN debitor_status ON debitor_status._ds_rechnungen_id=rechnungen._id " +
                    "OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id OR rechnungen._r_kunde_id=kunden._id " +
                    "OUTER LEFT JOIN gutschein_konto ON gutschein_konto._gk_rechnung_id=rechnungen._id " +
                    "OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
                    "OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR debName LIKE '%").append(subTitle).append("%' " +
                                    "OR bezahlart LIKE '%").append(subTitle).append("%'")
                            .append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) +
                    " GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else if(iDatabaseVersion >= 212){
            // Schema 212 to 213 reads the refund flags and a second payment method, appended after
            // '|'. For example, "Cash" with a second method "Card" gives "Cash|Card", and with no
            // second method it stays "Cash". A NULL first name makes the whole value NULL, because
            // || with NULL yields NULL in SQLite. There is no voucher join, so gutscheinID and
            // bezahlart_id are 0.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
                    "CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE 1 END AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "rechnungen.r_refund AS refund, rechnungen.r_has_refund AS hasRefund, " +
                    "0 AS gutscheinID, " +
                    "bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, 0 as bezahlart_id, " +
                    "0 as tip, 0 as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    "OUTER LEFT JOIN debitor_status ON debitor_status._ds_rechnungen_id=rechnungen._id " +
                    "OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id OR rechnungen._r_kunde_id=kunden._id " +
                    "OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
                    "OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR debName LIKE '%").append(subTitle).append("%' " +
                                    "OR bezahlart LIKE '%").append(subTitle).append("%'")
                            .append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) + " " +
                    "GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else if(iDatabaseVersion >= 204){
            // Schema 204 to 211 finds the customer either through debitor_status or through
            // rechnungen._r_kunde_id. It reads only one payment method, and refund and hasRefund
            // are 0.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
                    "CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE 1 END AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "0 AS refund, 0 AS hasRefund, " +
                    "0 AS gutscheinID, " +
                    "bezahlart.ba_name as bezahlart, 0 as bezahlart_id, " +
                    "0 as tip, 0 as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    "OUTER LEFT JOIN debitor_status ON debitor_status._ds_rechnungen_id=rechnungen._id " +
                    "OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id OR rechnungen._r_kunde_id=kunden._id " +
                    "OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR debName LIKE '%").append(subTitle).append("%' " +
                                    "OR bezahlart LIKE '%").append(subTitle).append("%'")
                            .append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) + " " +
                    "GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else if(iDatabaseVersion >= 188){
            // Schema 188 to 203 finds the customer only through debitor_status, so invoices
            // without such a row show kundenId 0, debName '' and debStatus 0.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
                    "CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, " +
                    "CASE WHEN kunden._id IS NULL THEN 0 ELSE 1 END AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "0 AS refund, 0 AS hasRefund, " +
                    "0 AS gutscheinID, " +
                    "bezahlart.ba_name as bezahlart, 0 as bezahlart_id, " +
                    "0 as tip, 0 as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    "OUTER LEFT JOIN debitor_status ON debitor_status._ds_rechnungen_id=rechnungen._id " +
                    "OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id " +
                    "OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR debName LIKE '%").append(subTitle).append("%' " +
                                    "OR bezahlart LIKE '%").append(subTitle).append("%'")
                            .append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) + " " +
                    "GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else if(iDatabaseVersion >= 148){
            // Schema 148 to 187 has no customer or payment joins. Their columns are constants, and
            // the search covers only the sequence and ziel.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "0 AS kundenId, " +
                    "'' AS debName, " +
                    "0 AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
                    "0 AS refund, 0 AS hasRefund, " +
                    "0 AS gutscheinID, " +
                    "'' as bezahlart, 0 as bezahlart_id, " +
                    "0 as tip, 0 as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR ziel LIKE '%").append(subTitle).append("%'").append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) + " " +
                    "GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        } else {
            // Below schema 148, b_ziel_split is not read, so zielSplitId is always 0. Apart from
            // that, this query matches the one above.
            return "" +
                    "SELECT rechnungen.rechnungen_sequence AS _id, rechnungen._id AS id, '" + t + ": '||ziel.z_name AS ziel, rechnungen.r_sum AS preis, rechnungen.r_zeit as r_zeit, " +
                    "0 AS kundenId, " +
                    "'' AS debName, " +
                    "0 AS debStatus, " + dbName + " AS dbName, " +
                    "ziel._id AS zielId, 0 AS zielSplitId, " +
                    "0 AS refund, 0 AS hasRefund, " +
                    "0 AS gutscheinID, " +
                    "'' as bezahlart, 0 as bezahlart_id, " +
                    "0 as tip, 0 as change, NULL as tse_data, NULL as info " +
                    "FROM bestellungen_produkte " +
                    "JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
                    "JOIN rechnungen ON bestellungen_produkte._r_nummer=rechnungen._id " +
                    "JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
                    ((subTitle != null) ? new StringBuilder("WHERE (rechnungen.rechnungen_sequence LIKE '%").append(subTitle).append("%' " +
                                    "OR ziel LIKE '%").append(subTitle).append("%'").append(!allowTischNummerFreigabe ? " OR ziel LIKE '%" + subTitle + "%') " : ")" ).toString()
                            : "") +
                    ((where != null) ? ((subTitle == null) ? "WHERE bestellungen_produkte._bp_bezahlt_user_id=" + where : " AND bestellungen_produkte._bp_bezahlt_user_id=" + where) : "" ) + " " +
                    "GROUP BY rechnungen.rechnungen_sequence " +
                    "ORDER BY rechnungen.rechnungen_sequence DESC " + ((limit > 0) ? "LIMIT " + limit : "");
        }
    }

}
