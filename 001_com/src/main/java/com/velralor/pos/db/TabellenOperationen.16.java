package com.velralor.pos.db;

import android.content.Context;

public class TabellenOperationen {

    private static final boolean PRODUCTOPTION_ALL_INCLUDED_PRICE_EMMELN;
    private static final String P_JSON_COLUMN;

    /**
     * query is pasted directly before "produkte.p_favorit=1" in both UNION parts, so it must be
     * empty or end with a conjunction and a space, such as "x=1 AND ". Each part has one ? for
     * ziel._id, so the caller binds the target id twice, plus any placeholders in query twice.
     */
    public static final String SQL_SELECT_ALLE_PRODUKTE_FAVORIT(Context context, String query) {
        // In this branch p_preis also includes the summed po_preis of active options (po_aktiv=2)
        // in groups with pog_order_all=1. For example, 4.50 with two such options at 0.50 gives
        // 5.50. The CASE turns NULL, meaning no such options, into 0 so the price stays non-NULL.
        // Template rows in the second UNION part get no option surcharge.
        if (PRODUCTOPTION_ALL_INCLUDED_PRICE_EMMELN) {
            return "SELECT * FROM ( " +
                    "SELECT produkte._id AS _id, p_kurzname AS p_name, p_preis+(CASE WHEN produkt_optionen_preis IS NULL THEN 0 ELSE produkt_optionen_preis END) AS p_preis, p_verfuegbarkeit, pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, mpo_optional as option_optional, p_name AS p_name_lang, CASE WHEN produkte._p_happyhour_id>0 AND produkte._p_happyhour_produkt_id=0 THEN 1 ELSE 0 END AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, p_ean_code AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, 0 AS attribute_cnt, pg_order, produktgruppen._id as produktgruppen_id, produkte."+P_JSON_COLUMN+" AS "+P_JSON_COLUMN+ ", produkte.p_type AS p_type " +
                    "FROM produkte, ziel " +
                    "LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                    "LEFT JOIN (SELECT produkt_optionen_gruppe._pog_master_produkt_optionen_id AS id, SUM(produkt_optionen.po_preis) AS produkt_optionen_preis FROM produkt_optionen " +
                    "LEFT JOIN produkt_optionen_produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id=produkt_optionen._id " +
                    "LEFT JOIN produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id " +
                    "WHERE produkt_optionen_gruppe.pog_order_all=1 AND produkt_optionen.po_aktiv=2 " +
                    "GROUP BY id) " +
                    "ON id=master_produkt_optionen._id " +
                    "LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id " +
                    "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                    "WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND " + query + "produkte.p_favorit=1 AND ziel._id=? AND (_product_tmpl_id=0 OR _product_tmpl_id IS NULL) " +
                    "UNION " +
                    "SELECT produkte._id AS _id, p_kurzname AS p_name, (p_preis-p_price_extra), MAX(p_verfuegbarkeit) as p_verfuegbarkeit, pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, p_name AS p_name_lang, 0 AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, MAX(p_ean_code) AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, COUNT(_product_tmpl_id) AS attribute_cnt, pg_order, produktgruppen._id as produktgruppen_id, produkte."+P_JSON_COLUMN+" AS "+P_JSON_COLUMN+ ", produkte.p_type AS p_type " +
                    "FROM produkte, ziel " +
                    "LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id " +
                    "LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                    "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                    "WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND " + query + "produkte.p_favorit=1 AND ziel._id=? AND _product_tmpl_id>0 " +
                    "GROUP BY _product_tmpl_id) " +
                    "ORDER BY pg_order, produktgruppen_id, p_order ASC";
        } else {
            return "SELECT * FROM ( " +
                    "SELECT produkte._id AS _id, p_kurzname AS p_name, p_preis, p_verfuegbarkeit, pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, mpo_optional as option_optional, p_name AS p_name_lang, CASE WHEN produkte._p_happyhour_id>0 AND produkte._p_happyhour_produkt_id=0 THEN 1 ELSE 0 END AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, p_ean_code AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, 0 AS attribute_cnt, pg_order, produktgruppen._id as produktgruppen_id, produkte.p_type AS p_type " +
                    "FROM produkte, ziel " +
                    "LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                    "LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id " +
                    "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                    "WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND " + query + "produkte.p_favorit=1 AND ziel._id=? AND (_product_tmpl_id=0 OR _product_tmpl_id IS NULL) " +
                    "UNION " +
                    "SELECT produkte._id AS _id, p_kurzname AS p_name, (p_preis-p_price_extra), MAX(p_verfuegbarkeit) as p_verfuegbarkeit, pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, mpo_optional as option_optional, p_name AS p_name_lang, 0 AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, MAX(p_ean_code) AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, COUNT(_product_tmpl_id) AS attribute_cnt, pg_order, produktgruppen._id as produktgruppen_id, produkte.p_type AS p_type " +
                    "FROM produkte, ziel " +
                    "LEFT JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id " +
                    "LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id " +
                    "JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) " +
                    "WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND " + query + "produkte.p_favorit=1 AND ziel._id=? AND _product_tmpl_id>0 " +
                    "GROUP BY _product_tmpl_id) " +
                    "ORDER BY pg_order, produktgruppen_id, p_order ASC";
        }
    }

    /**
     * (u_pwd | 47691) - (u_pwd & 47691) equals u_pwd XOR 47691, so only rows whose XOR with 47691
     * is below 10000 are listed. For example, u_pwd = 0 gives 47691 and is left out. Both branches
     * keep this filter; the constraint only adds a name match.
     */
    public static final String SQL_SELECT_ALL_BENUTZER_TMP(CharSequence constraint){
        // Doubling single quotes keeps the text inside the SQL literal. % and _ typed by the user
        // still act as LIKE wildcards. A null constraint drops the name filter. An empty one gives
        // LIKE '%%', which still hides rows whose u_name is NULL. The other *_TMP builders below
        // follow the same rule.
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT * FROM user_tmp " +
                (constraint != null ? "WHERE (((u_pwd | 47691) - (u_pwd & 47691)) < 10000) AND u_name LIKE '%" + escaped + "%'" : "WHERE (((u_pwd | 47691) - (u_pwd & 47691)) < 10000)");
    }

    public static final String SQL_SELECT_ALL_BEZAHLART_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return  "SELECT _id, ba_name, ba_fp_paymentTypeIndex FROM bezahlart_tmp " +
                (constraint != null ? "WHERE ba_name LIKE '%" + escaped + "%' " : "") +
                "ORDER BY ba_order ASC";
    }

    public static final String SQL_SELECT_ALL_ERZEUGERSTANDORT_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT _id, e_name, e_mode, _e_printer_id, _e_geraete_id, e_gang_mode FROM erzeugerstandort_tmp " +
                (constraint != null ? "WHERE e_name LIKE '%" + escaped + "%' " : "") +
                "ORDER BY e_order ASC";
    }

    public static final String SQL_SELECT_ALL_GANG_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT _id, g_name FROM gang_tmp " +
                (constraint != null ? "WHERE g_name LIKE '%" + escaped + "%' " : "") +
                "ORDER BY g_order ASC";
    }

    public static final String SQL_SELECT_ALL_GERAETE_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT _id, g_name, g_mode, g_timeout, g_lagerort, g_type, _g_retail_ziel_id FROM geraete_tmp " +
                (constraint != null ? "WHERE g_name LIKE '%" + escaped + "%'" : "");
    }

    public static final String SQL_SELECT_ALL_GUTSCHEINE(int limit, String constraint){
        if(constraint == null) constraint = "";
        String escaped = constraint.trim().replace("'", "''");
        // A decimal comma is replaced by a dot for the amount match only, so "12,5" finds 12.5
        // while the code match keeps the raw text. A null or blank constraint after trim adds no
        // filter.
        String codeOrAmount;
        if(escaped.length() > 0){
            codeOrAmount = "AND (g_code LIKE '%" + escaped + "%' " +
                    "OR g_amount LIKE '%" + escaped.replace(",", ".") + "%')";
        }else {
            codeOrAmount = "";
        }
        return "SELECT gutschein._id as _id, g_used_at as used, g_amount as amount, g_code as code, g_valid_from as valid_from, g_valid_until as valid_until, " +
                "g_type as type, produkte.p_name as produkt, kunden.k_name as kunde, 0 AS used_order, gutschein.odoo_create_date FROM gutschein " +
                "LEFT JOIN produkte ON gutschein._single_produkte_id=produkte._id " +
                "LEFT JOIN kunden ON gutschein._customer_id=kunden._id " +
                "WHERE (g_type=1 OR g_type=2) AND g_used_at IS NULL " +
                codeOrAmount +
                "UNION ALL " +
                "SELECT gutschein._id as _id, g_used_at as used, g_amount as amount, g_code as code, g_valid_from as valid_from, g_valid_until as valid_until, " +
                "g_type as type, produkte.p_name as produkt, kunden.k_name as kunde, 1 AS used_order, gutschein.odoo_create_date FROM gutschein " +
                "LEFT JOIN produkte ON gutschein._single_produkte_id=produkte._id " +
                "LEFT JOIN kunden ON gutschein._customer_id=kunden._id " +
                "WHERE (g_type=1 OR g_type=2) AND g_used_at IS NOT NULL " +
                codeOrAmount +
                "ORDER BY used_order ASC, g_used_at ASC, gutschein.odoo_create_date DESC " +
                "LIMIT " + limit;
    }

    public static final String SQL_SELECT_ALL_HAPPYHOUR_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT * FROM happyhour_tmp " +
                (constraint != null ? "WHERE hh_name LIKE '%" + escaped + "%'" : "");
    }

    public static final String SQL_SELECT_ALL_KUNDEN_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        // Only customers with k_aktiv>=2 are listed. One constraint is matched as a substring
        // against all nine text fields, so any field hit is enough.
        return "SELECT _id, k_name, k_adresse, k_tel, k_mail, k_info, k_kartennummer, k_steuer_nr, k_zip, k_city, _k_discount_id FROM kunden_tmp WHERE kunden_tmp.k_aktiv>=2 " +
                (constraint != null ? "AND (k_name LIKE '%" + escaped + "%' OR k_adresse LIKE '%"+escaped+"%' OR k_zip LIKE '%"+escaped+"%' OR k_city LIKE '%"+escaped+"%' " +
                        "OR k_tel LIKE '%"+escaped+"%' OR k_mail LIKE '%"+escaped+"%' OR k_info LIKE '%"+escaped+"%' OR k_kartennummer LIKE '%"+escaped+"%' " +
                        "OR k_steuer_nr LIKE '%"+escaped+"%') " : "");
    }

    public static final String SQL_SELECT_ALL_PRINTER_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT _id, pr_name, pr_addr, pr_type, pr_sound, pr_drawer, pr_connect_mode, pr_control FROM printer_tmp " +
                (constraint != null ? "WHERE pr_name LIKE '%" + escaped + "%' " : "") +
                "ORDER BY pr_order ASC";
    }

    public static final String SQL_SELECT_ALL_PRODUKTGRUPPE_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT _id, pg_name, pg_steuer, pg_color, pg_symbol FROM produktgruppen_tmp " +
                (constraint != null ? "WHERE pg_name LIKE '%" + escaped + "%' " : "") +
                "ORDER BY pg_order ASC";
    }

    public static final String SQL_SELECT_ALL_STORNOGRUND_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        // Rows with sg_special_oeffnen<>0 are never listed, with or without a constraint.
        return "SELECT _id, sg_name, sg_schwund FROM stornogrund_tmp " +
                (constraint != null ? "WHERE sg_name LIKE '%" + escaped + "%' AND sg_special_oeffnen=0 " : "WHERE sg_special_oeffnen=0 ") +
                "ORDER BY sg_order ASC";
    }

    public static final String SQL_SELECT_ALL_ZIELGRUPPEN_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return "SELECT _id, zg_name, _zg_erzeugerstandort_id FROM ziel_gruppen_tmp " +
                (constraint != null ? "WHERE ziel_gruppen_tmp.zg_hide=0 AND zg_name LIKE '%" + escaped + "%' " : "WHERE ziel_gruppen_tmp.zg_hide=0 ") +
                "ORDER BY zg_order ASC";
    }

    public static final String SQL_SELECT_ALL_ZIEL_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        // Targets without a group are kept by the left join. Their zg_name is NULL, so a
        // constraint can only match them through z_name.
        return "SELECT ziel_tmp._id AS _id, z_name, z_size, _z_ziel_gruppe, z_split FROM ziel_tmp " +
                "OUTER LEFT JOIN ziel_gruppen_tmp ON ziel_tmp._z_ziel_gruppe=ziel_gruppen_tmp._id " +
                "WHERE ziel_tmp.z_hide=0 AND ziel_tmp.z_aktiv>=2 " +
                (constraint != null ? "AND (z_name LIKE '%" + escaped + "%' OR zg_name LIKE '%" + escaped + "%') " : "") +
                "ORDER BY ziel_gruppen_tmp.zg_order, z_order ASC";
    }

    public static final String SQL_SELECT_ALL_PRODUKT_OPTIONEN_GRUPPE_TMP(CharSequence constraint){
        // String.valueOf turns a null constraint into "null", so null searches for names starting
        // with "null". The match is a prefix match, not a substring match, and GROUP BY returns
        // one row per distinct name.
        String escaped = String.valueOf(constraint).replace("'", "''");
        return "SELECT _id, pog_name FROM produkt_optionen_gruppe_tmp " +
                "WHERE pog_name LIKE '" + escaped + "%' " +
                "GROUP BY pog_name";
    }

    /**
     * query must be empty or end with a conjunction and a space. The single ? binds the product
     * id.
     */
    public static final String SQL_SELECT_BARCODE_FROM_PRODUKT(Context context, String query){
        return "SELECT produkte.p_ean_code FROM produkte " +
                "WHERE " + query + "p_aktiv=3 AND produkte._id=?";
    }

    public static final String SQL_SELECT_ALL_PRODUKT_OPTION_TMP(CharSequence constraint){
        String escaped = constraint != null ? constraint.toString().replace("'", "''") : null;
        return  "SELECT produkt_optionen_tmp._id AS _id, po_name, po_preis, po_steuer, _po_erzeugerstandort_id, po_order, po_aktiv, po_verfuegbarkeit, _po_hauptprodukt_id, po_erzeugerstandort_zg_based, po_lagerstand " +
                "FROM produkt_optionen_tmp " +
                "OUTER LEFT JOIN erzeugerstandort_tmp ON produkt_optionen_tmp._po_erzeugerstandort_id=erzeugerstandort_tmp._id " +
                "WHERE po_aktiv>=2 " +
                (constraint != null ? "AND (po_name LIKE '%" + escaped + "%' OR erzeugerstandort_tmp.e_name LIKE '%" + escaped + "%')" : "") +
                "ORDER BY po_order ASC";
    }

    public static final String SQL_SELECT_ALL_RABATTE_TMP(CharSequence charSequence){
        String escaped = charSequence != null ? charSequence.toString().replace("'", "''") : null;
        // Discounts with negative ra_order or ra_wert above 100 are never returned.
        return charSequence != null
                ? "SELECT _id, ra_name, ra_wert FROM rabatte_tmp WHERE ra_order>=0 AND ra_wert<=100 AND ra_name LIKE '%" + escaped + "%' ORDER BY ra_order ASC"
                : "SELECT _id, ra_name, ra_wert FROM rabatte_tmp WHERE ra_order>=0 AND ra_wert<=100 ORDER BY ra_order ASC";
    }

    public static final String SQL_SELECT_ALL_RABATTE_WITH_PERCENTAGE_TMP(CharSequence charSequence){
        String escaped = charSequence != null ? charSequence.toString().replace("'", "''") : null;
        // The displayed name gets the value appended, for example "Staff" with ra_wert 10 shows
        // "Staff (10%)". ra_wert itself is still returned as its own column.
        return charSequence != null
                ? "SELECT _id, ra_name || ' (' || ra_wert || '%)' AS ra_name, ra_wert FROM rabatte_tmp WHERE ra_order>=0 AND ra_wert<=100 AND ra_name LIKE '%" + escaped + "%' ORDER BY ra_order ASC"
                : "SELECT _id, ra_name || ' (' || ra_wert || '%)' AS ra_name, ra_wert FROM rabatte_tmp WHERE ra_order>=0 AND ra_wert<=100 ORDER BY ra_order ASC";
    }
}
