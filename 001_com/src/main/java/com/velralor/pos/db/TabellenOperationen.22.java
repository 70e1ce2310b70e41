package com.velralor.pos.db;

import android.content.Context;

/**
 * Builds SQL strings for the POS database. Values passed in are concatenated straight into the
 * text, so callers must pass SQL fragments that are already valid.
 */
public class TabellenOperationen {

    public static String FUNC_SQL_SELECT_CASHBOOK(long dbName, int firstTypeMin, int firstTypeMax, int secondTypeMin, int secondTypeMax, boolean onlyDefaultPaymentType) {
        // One row per bon, because of GROUP BY bons_sequence. In SQLite, bare columns such as tax,
        // type and bezahlart_name come from one of the bon's item rows. The type column is 1 for
        // the first p_type range and 0 for the second. If the ranges overlap, the first range
        // wins. The WHERE clause keeps only those two ranges, so type is never NULL. With
        // onlyDefaultPaymentType, items with no bezahlart row (NULL from the LEFT JOIN) count as
        // the default payment type. There are no placeholders: dbName is put into every row as a
        // literal column.
        return "SELECT bons.bons_sequence AS _id, bons._id AS id, bons.b_sum AS preis, bons.b_zeit as b_zeit, bestellungen.b_info as b_info, bons.b_refund AS refund, bons.b_has_refund AS hasRefund, bons.b_hash AS b_hash, " +
                dbName + " AS dbName, user.u_name as user, CASE WHEN produkte.p_type>=" + firstTypeMin + " AND produkte.p_type<=" + firstTypeMax + " THEN 1 ELSE CASE WHEN produkte.p_type>=" + secondTypeMin + " AND produkte.p_type<=" + secondTypeMax + " THEN 0 END END as type, bons.tse_data as tse_data, bons.b_type AS b_type, produkte.p_steuer as tax, bezahlart.ba_name AS bezahlart_name, bezahlart.ba_fp_paymentTypeIndex AS bezahlart_paymentTypeIndex FROM bestellungen_produkte JOIN ziel ON bestellungen._b_ziel_id=ziel._id JOIN user ON user._id=bestellungen._b_user_id JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id LEFT JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart WHERE ((produkte.p_type>=" + firstTypeMin + " AND produkte.p_type<=" + firstTypeMax + ") OR (produkte.p_type>=" + secondTypeMin + " AND produkte.p_type<=" + secondTypeMax + ")) " + ((onlyDefaultPaymentType) ? "AND (bezahlart.ba_fp_paymentTypeIndex=0 OR bezahlart.ba_fp_paymentTypeIndex IS NULL) " : "") + "GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC";
    }

    /**
     * Returns one discounted_sum over the rows of tableName that match whereClause. Bind the
     * discount factor to the first ? (product price) and the second ? (options), in that order.
     * Any ? inside whereClause is bound after those two.
     */
    public static String SQL_SELECT_DISCOUNTED_SUM_FOR_TMP_ITEMS(String tableName, String whereClause) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT SUM( ");
        // A non-null p_preis_tmp overrides the catalogue price. The product part is rounded to
        // cents before the options are added.
        stringBuilder.append(" ROUND((CASE WHEN p_preis_tmp IS NULL THEN produkte.p_preis ELSE p_preis_tmp END) ");
        stringBuilder.append("    * (CASE WHEN produkte.p_no_discount = 1 THEN 1.0 ELSE ? END), 2) ");
        // COALESCE covers items with no options, because the LEFT JOIN gives NULL for them.
        // Example with a factor of 0.9: price 10.00 becomes 9.00. A no-discount option of 1.50 is
        // added as is. A discountable option of 2.50 becomes 2.25. The total is 12.75.
        stringBuilder.append("  + COALESCE(produkt_optionen_preis_no_discount, 0) ");
        stringBuilder.append("  + COALESCE(produkt_optionen_preis_discountable_rounded, 0)) ");
        stringBuilder.append("AS discounted_sum ");

        stringBuilder.append("FROM ");
        stringBuilder.append(tableName);
        stringBuilder.append(" JOIN produkte ON ");
        stringBuilder.append(tableName);
        stringBuilder.append("._bp_produkt = produkte._id ");

        stringBuilder.append("LEFT JOIN ( ");
        stringBuilder.append(" SELECT bpt._id AS id, ");
        stringBuilder.append("    SUM(CASE WHEN po.po_no_discount = 1 THEN po.po_preis ELSE 0 END) AS produkt_optionen_preis_no_discount, ");
        stringBuilder.append("    SUM(CASE WHEN po.po_no_discount = 1 THEN 0 ELSE po.po_preis END) AS produkt_optionen_preis_discountable, ");
        // Each discountable option is rounded on its own before summing. This can differ by a cent
        // from rounding the summed options once.
        stringBuilder.append("    SUM(CASE WHEN po.po_no_discount = 1 THEN 0 ELSE ROUND(po.po_preis * ?, 2) END) AS produkt_optionen_preis_discountable_rounded ");
        stringBuilder.append("  FROM ");
        stringBuilder.append(tableName);
        stringBuilder.append(" bpt ");
        stringBuilder.append("  LEFT JOIN ( ");
        stringBuilder.append("   SELECT _bpo_bestellungen_produkte_produkte_optionen, _bpo_produkte_optionen FROM bestellungen_produkte_optionen ");
        // UNION merges committed and temporary option links and drops duplicate pairs. An option
        // present in both tables is therefore counted once.
        stringBuilder.append("    UNION ");
        stringBuilder.append("    SELECT _bpo_bestellungen_produkte_produkte_optionen, _bpo_produkte_optionen FROM bestellungen_produkte_optionen_tmp ");
        stringBuilder.append(" ) AS combined_options ON bpt._ba_bestellungen_produkte_produkte_optionen = combined_options._bpo_bestellungen_produkte_produkte_optionen ");
        stringBuilder.append("  LEFT JOIN produkt_optionen po ON po._id = combined_options._bpo_produkte_optionen ");
        stringBuilder.append("  GROUP BY bpt._id");
        stringBuilder.append(") AS options_query ON options_query.id = ");
        stringBuilder.append(tableName);

        stringBuilder.append("."+"_id ");
        stringBuilder.append("WHERE ");
        stringBuilder.append(whereClause);
        return stringBuilder.toString();

    }

    /**
     * Returns active products for one ziel. The result is the union of plain products and one row
     * per template (_product_tmpl_id > 0). Each branch has its own ziel._id=?, so the same id must
     * be bound twice. extraCondition sits between "AND " and "ziel._id=?", so it must be empty or
     * end with "AND ".
     */
    public static final String SQL_SELECT_PRODUKTE(Context context, String searchText, String extraCondition) {
        String str;

        // A null searchText adds no search filter. A blank one still adds LIKE '%%', which matches
        // rows with any non-null value in the searched columns.
        if (searchText != null) {
            // quotes are doubled so the search text stays inside the SQL string literals
            str = searchText.trim().replace("'", "''");
        } else {
            str = "";
        }
        // In this path the option prices of groups with pog_order_all=1 and po_aktiv=2 are added
        // into p_preis of plain products. This path also selects P_JSON_COLUMN, so the column set
        // differs from the other path.
        if (PRODUCTOPTION_ALL_INCLUDED_PRICE_EMMELN) {

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT * FROM ( ");
            stringBuilder.append("SELECT produkte._id AS _id, p_name, p_preis+(CASE WHEN produkt_optionen_preis IS NULL THEN 0 ELSE produkt_optionen_preis END) AS p_preis, p_verfuegbarkeit, produktgruppen.pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, CASE WHEN produkte._p_happyhour_id>0 AND produkte._p_happyhour_produkt_id=0 THEN 1 ELSE 0 END AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, p_ean_code AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, 0 AS attribute_cnt, produkte.");
            stringBuilder.append(P_JSON_COLUMN);
            stringBuilder.append(" AS ");
            stringBuilder.append(P_JSON_COLUMN);
            stringBuilder.append(", produkte.p_type AS p_type ");
            stringBuilder.append("FROM produkte, ziel ");
            stringBuilder.append("LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id ");

            stringBuilder.append("LEFT JOIN (SELECT produkt_optionen_gruppe._pog_master_produkt_optionen_id AS id, SUM(produkt_optionen.po_preis) AS produkt_optionen_preis FROM produkt_optionen LEFT JOIN produkt_optionen_produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id=produkt_optionen._id LEFT JOIN produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id WHERE produkt_optionen_gruppe.pog_order_all=1 AND produkt_optionen.po_aktiv=2 GROUP BY id) ON id=master_produkt_optionen._id ");
            stringBuilder.append("JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe ");
            stringBuilder.append("LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) ");
            stringBuilder.append("JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id ");
            stringBuilder.append("WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND ");
            stringBuilder.append(extraCondition);

            stringBuilder.append("ziel._id=? AND (_product_tmpl_id=0 OR _product_tmpl_id IS NULL) ");
            // The comma is replaced by a dot so that a typed "2,5" can match the dot SQLite prints
            // for the rounded price.
            stringBuilder.append((searchText != null) ? ("AND (p_ean_code LIKE '%" + str + "%' OR p_name LIKE '%" + str + "%' OR p_kurzname LIKE '%" + str + "%' OR ROUND(p_preis,2) LIKE '%" + str.replace(",", ".") + "%') ") : "");

            stringBuilder.append("UNION ");
            // Template rows report p_preis minus p_price_extra, MAX of availability and EAN over
            // the variants, and attribute_cnt as the variant count. The template branch gets no
            // options surcharge.
            stringBuilder.append("SELECT produkte._id AS _id, p_name, (p_preis-p_price_extra) AS p_preis, MAX(p_verfuegbarkeit) as p_verfuegbarkeit, produktgruppen.pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, 0 AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, MAX(p_ean_code) AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, COUNT(_product_tmpl_id) AS attribute_cnt, produkte.");
            stringBuilder.append(P_JSON_COLUMN);
            stringBuilder.append(" AS ");
            stringBuilder.append(P_JSON_COLUMN);
            stringBuilder.append(", produkte.p_type AS p_type ");
            stringBuilder.append("FROM produkte, ziel ");
            stringBuilder.append("LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id ");

            stringBuilder.append("JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe ");
            stringBuilder.append("LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) ");
            stringBuilder.append("JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id ");
            stringBuilder.append("WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND ");
            stringBuilder.append(extraCondition);
            stringBuilder.append("ziel._id=? AND _product_tmpl_id>0 ");
            stringBuilder.append((searchText != null) ? ("AND (p_ean_code LIKE '%" + str + "%' OR p_name LIKE '%" + str + "%' OR p_kurzname LIKE '%" + str + "%' OR ROUND(p_preis,2) LIKE '%" + str.replace(",", ".") + "%') ") : "");
            // UNION also drops rows that are identical across both branches. The final order is by
            // group colour, then p_order.
            stringBuilder.append("GROUP BY _product_tmpl_id) ORDER BY color, p_order ASC");

            return stringBuilder.toString();
        }
        // Same query without the options surcharge and without the JSON column. Cursor readers
        // must not expect that column here.
        StringBuilder paramStringBuilder = new StringBuilder();
        paramStringBuilder.append("SELECT * FROM ( ");
        paramStringBuilder.append("SELECT produkte._id AS _id, p_name, p_preis, p_verfuegbarkeit, produktgruppen.pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, CASE WHEN produkte._p_happyhour_id>0 AND produkte._p_happyhour_produkt_id=0 THEN 1 ELSE 0 END AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, p_ean_code AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, 0 AS attribute_cnt, produkte.");
        paramStringBuilder.append("p_type AS p_type ");
        paramStringBuilder.append("FROM produkte, ziel ");
        paramStringBuilder.append("LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id ");

        paramStringBuilder.append("JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe ");
        paramStringBuilder.append("LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) ");
        paramStringBuilder.append("JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id ");
        paramStringBuilder.append("WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND ");
        paramStringBuilder.append(extraCondition);

        paramStringBuilder.append("ziel._id=? AND (_product_tmpl_id=0 OR _product_tmpl_id IS NULL) ");
        paramStringBuilder.append((searchText != null) ? ("AND (p_ean_code LIKE '%" + str + "%' OR p_name LIKE '%" + str + "%' OR p_kurzname LIKE '%" + str + "%' OR ROUND(p_preis,2) LIKE '%" + str.replace(",", ".") + "%') ") : "");

        paramStringBuilder.append("UNION ");
        paramStringBuilder.append("SELECT produkte._id AS _id, p_name, (p_preis-p_price_extra) AS p_preis, MAX(p_verfuegbarkeit) as p_verfuegbarkeit, produktgruppen.pg_color AS color, (CASE WHEN master_produkt_optionen.mpo_aktiv<2 THEN 0 ELSE produkte._p_master_produkt_optionen_id END) AS option_id, master_produkt_optionen.mpo_optional AS option_optional, 0 AS happyhour, CASE WHEN erzeugerstandort.e_gang_mode>0 THEN 1 ELSE 0 END AS Gang, MAX(p_ean_code) AS eanCode, p_steuer_sec, p_preis_scale_fac, _product_tmpl_id, p_order, COUNT(_product_tmpl_id) AS attribute_cnt, produkte.");
        paramStringBuilder.append("p_type AS p_type ");
        paramStringBuilder.append("FROM produkte, ziel ");
        paramStringBuilder.append("LEFT JOIN master_produkt_optionen ON master_produkt_optionen._id=produkte._p_master_produkt_optionen_id ");

        paramStringBuilder.append("JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe ");
        paramStringBuilder.append("LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) ");
        paramStringBuilder.append("JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id ");
        paramStringBuilder.append("WHERE produkte.p_aktiv=3 AND (produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205) AND ");
        paramStringBuilder.append(extraCondition);
        paramStringBuilder.append("ziel._id=? AND _product_tmpl_id>0 ");
        paramStringBuilder.append((searchText != null) ? ("AND (p_ean_code LIKE '%" + str + "%' OR p_name LIKE '%" + str + "%' OR p_kurzname LIKE '%" + str + "%' OR ROUND(p_preis,2) LIKE '%" + str.replace(",", ".") + "%') ") : "");
        paramStringBuilder.append("GROUP BY _product_tmpl_id) ORDER BY color, p_order ASC");

        return paramStringBuilder.toString();
    }

    private static final boolean PRODUCTOPTION_ALL_INCLUDED_PRICE_EMMELN;
    private static final String P_JSON_COLUMN;

}
