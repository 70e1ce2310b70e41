package com.velralor.pos.db;

import android.content.Context;

import com.velralor.pos.R;

import j$.util.DesugarArrays;
import j$.util.stream.Collectors;

import app.logout.UserSession;

/**
 * Static builders for the SQL that lists bons. The query text depends on the schema version of the
 * database being read.
 */
public class TabellenOperationen
{

	// Builds the bon list query matching the schema of the given database version
	public static String FUNC_SQL_SELECT_BONS (CharSequence bon_type_text, CharSequence search_pattern, long database_id, int appversion, String user_id, boolean single_number, int limit, Context context)
	{
		// Escape quotes so the search and bon type texts cannot break out of their literals
		if (search_pattern != null)
			search_pattern = search_pattern.toString().replace("'", "''");
		// Only single quotes are doubled. The LIKE wildcards % and _ in a search pattern still
		// match any text.
		if (bon_type_text != null)
			bon_type_text = bon_type_text.toString().replace("'", "''");
		// The user id is parsed and rebuilt as an integer, so only digits reach the query. Text
		// that is not a number throws NumberFormatException here.
		if (user_id != null)
			user_id = sqlInteger(user_id);

		// Branches run from the newest schema to the oldest, and the first match returns. Every
		// branch yields the same column names. Older schemas put constants (0, '' or NULL) in
		// place of columns they lack, so a reader can use one cursor layout for any version.
		if (appversion >= 232)
		{
			// Each range uses only the first element and the array length, so the values must be
			// consecutive. An empty array throws on index 0.
			int[] pay_types = context.getResources().getIntArray(R.array.payment_types);
			int[] slip_types = context.getResources().getIntArray(R.array.slip_types);
			// Product types in these ranges mark a bon with debStatus 3 or 4
			int pay_first = pay_types[0];
			// For example, a first value of 10 and a length of 3 gives the range 10..12.
			int pay_last = pay_first + pay_types.length - 1;
			int slip_first = slip_types[0];
			int slip_last = slip_first + slip_types.length - 1;

			// Without this permission, bons whose debStatus is 3 or 4 are left out of the list.
			boolean permKasse = UserSession.hasPermission(UserSession.getInstance(context).settings, "u_per_kassenbuch");

			// Each clause is empty when its input is absent. TableNameFilter decides which clauses
			// are joined with AND. With single_number set, the ziel match is dropped but the
			// group's closing parenthesis is still added.
			String esql = DesugarArrays.stream(new String[]{
					(search_pattern != null ? "(bons.bons_sequence LIKE '%"+search_pattern+"%' OR bestellungen.b_info LIKE '%"+search_pattern+"%' OR debName LIKE '%"+search_pattern+"%' OR bezahlart LIKE '%" + search_pattern + "%'"+(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")") : ""),
					(user_id != null ? ("(bestellungen_produkte._bp_bezahlt_user_id="+user_id+")") : ""),
					(!permKasse ? "(debStatus <> 3 AND debStatus <> 4)" : "")
			}).filter(new TableNameFilter()).collect(Collectors.joining(" AND "));

			// WHERE is written only if some clause is left. The trailing space keeps it apart from
			// GROUP BY, which is appended directly.
			if (esql.length() > 0)
				esql = "WHERE " + esql + " ";
			// debStatus is checked in order: payment types give 3, slip types give 4, no debitor
			// status gives 0, ds_bezahlt = 0 gives 1, and anything else gives 2. The filters use
			// the aliases debName, bezahlart, ziel and debStatus, so those names must stay in step
			// with the WHERE clauses. A null bon_type_text shows up as the word null. Newest
			// sequence numbers come first, and limit 0 or below returns every row.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, CASE WHEN produkte.p_type>=" + pay_first + " AND produkte.p_type<=" + pay_last + " THEN 3 ELSE " +
					"CASE WHEN produkte.p_type>=" + slip_first + " AND produkte.p_type<=" + slip_last + " THEN 4 ELSE " +
					"CASE WHEN debitor_status.ds_bezahlt IS NULL THEN 0 ELSE CASE WHEN debitor_status.ds_bezahlt=0 THEN 1 ELSE 2 END END END END AS debStatus, " +
					"CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
					"bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
					"bons.b_refund AS refund, bons.b_has_refund AS hasRefund, gutschein_konto._id AS gutscheinID, bons.b_hash AS b_hash, " +
					"bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, bezahlart._id as bezahlart_id, bons.b_tip as tip, bons.b_change as change, bons.tse_data as tse_data, " +
					"REPLACE(bestellungen.b_info, '\n','') as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					"OUTER LEFT JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id " +
					"OUTER LEFT JOIN debitor_status ON debitor_status._ds_bon_id=bons._id " +
					"OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id " +
					"OUTER LEFT JOIN gutschein_konto ON gutschein_konto._gk_bon_id=bons._id " +
					"OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
					"OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
					esql+
					"GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
		// Versions 228 up to 231 have no product-type ranges and no permission filter. tse_data
		// and info are NULL, and the search does not cover b_info.
		if (appversion >= 228)
		{
			// WHERE opens with the search group. The user condition uses AND only when a search
			// pattern is present.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, " +
					"CASE WHEN debitor_status.ds_bezahlt IS NULL THEN 0 ELSE CASE WHEN debitor_status.ds_bezahlt=0 THEN 1 ELSE 2 END END AS debStatus, " +
					"CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
					"bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
					"bons.b_refund AS refund, bons.b_has_refund AS hasRefund, gutschein_konto._id AS gutscheinID, bons.b_hash AS b_hash, " +
					"bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, bezahlart._id as bezahlart_id, bons.b_tip as tip, bons.b_change as change, NULL as tse_data, NULL as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					"OUTER LEFT JOIN debitor_status ON debitor_status._ds_bon_id=bons._id " +
					"OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id " +
					"OUTER LEFT JOIN gutschein_konto ON gutschein_konto._gk_bon_id=bons._id " +
					"OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
					"OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
					(search_pattern != null ? ("WHERE (bons.bons_sequence LIKE '%" + search_pattern + "%' OR debName LIKE '%" + search_pattern + "%' OR bezahlart LIKE '%" + search_pattern + "%'" +
							(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")")) : "") +
					(user_id != null ? ((search_pattern != null ? " AND " : "WHERE ") + "bestellungen_produkte._bp_bezahlt_user_id=" + user_id) : "") +
					" GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
		else if (appversion >= 214)
		{
			// Versions 214 up to 227 have no tip or change columns, so both are fixed at 0.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, " +
					"CASE WHEN debitor_status.ds_bezahlt IS NULL THEN 0 ELSE CASE WHEN debitor_status.ds_bezahlt=0 THEN 1 ELSE 2 END END AS debStatus, " +
					"CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
					"bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
					"bons.b_refund AS refund, bons.b_has_refund AS hasRefund, gutschein_konto._id AS gutscheinID, bons.b_hash AS b_hash, " +
					"bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, bezahlart._id as bezahlart_id, 0 as tip, 0 as change, NULL as tse_data, NULL as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					"OUTER LEFT JOIN debitor_status ON debitor_status._ds_bon_id=bons._id " +
					"OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id " +
					"OUTER LEFT JOIN gutschein_konto ON gutschein_konto._gk_bon_id=bons._id " +
					"OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
					"OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
					(search_pattern != null ? ("WHERE (bons.bons_sequence LIKE '%" + search_pattern + "%' OR debName LIKE '%" + search_pattern + "%' OR bezahlart LIKE '%" + search_pattern + "%'" +
							(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")")) : "") +
					(user_id != null ? ((search_pattern == null ? "WHERE " : " AND ") + "bestellungen_produkte._bp_bezahlt_user_id=" + user_id) : "") +
					" GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
		else if (appversion >= 212)
		{
			// Versions 212 up to 213 have no gutschein_konto join, so gutscheinID and bezahlart_id
			// are 0.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, " +
					"CASE WHEN debitor_status.ds_bezahlt IS NULL THEN 0 ELSE CASE WHEN debitor_status.ds_bezahlt=0 THEN 1 ELSE 2 END END AS debStatus, " +
					"CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
					"bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
					"bons.b_refund AS refund, bons.b_has_refund AS hasRefund, 0 AS gutscheinID, bezahlart.ba_name || CASE WHEN bezahlart2.ba_name IS NULL THEN '' ELSE '|' || bezahlart2.ba_name END as bezahlart, 0 as bezahlart_id, 0 as tip, 0 as change, NULL as tse_data, NULL as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					"OUTER LEFT JOIN debitor_status ON debitor_status._ds_bon_id=bons._id " +
					"OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id " +
					"OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
					"OUTER LEFT JOIN bezahlart AS bezahlart2 ON bestellungen_produkte._ba_bezahlart_2=bezahlart2._id " +
					(search_pattern != null ? ("WHERE (bons.bons_sequence LIKE '%" + search_pattern + "%' OR debName LIKE '%" + search_pattern + "%' OR bezahlart LIKE '%" + search_pattern + "%'" +
							(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")")) : "") +
					(user_id != null ? ((search_pattern == null ? "WHERE " : " AND ") + "bestellungen_produkte._bp_bezahlt_user_id=" + user_id) : "") +
					" GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
		else if (appversion >= 188)
		{
			// Versions 188 up to 211 have no refund columns and no second payment method.
			// bezahlart holds a single name.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, " +
					"CASE WHEN debitor_status.ds_bezahlt IS NULL THEN 0 ELSE CASE WHEN debitor_status.ds_bezahlt=0 THEN 1 ELSE 2 END END AS debStatus, " +
					"CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS debName, CASE WHEN kunden._id IS NULL THEN 0 ELSE kunden._id END AS kundenId, " +
					"bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
					"0 AS refund, 0 AS hasRefund, 0 AS gutscheinID, bezahlart.ba_name as bezahlart, 0 as bezahlart_id, 0 as tip, 0 as change, NULL as tse_data, NULL as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					"OUTER LEFT JOIN debitor_status ON debitor_status._ds_bon_id=bons._id " +
					"OUTER LEFT JOIN kunden ON debitor_status._ds_debitor_id=kunden._id " +
					"OUTER LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id " +
					(search_pattern != null ? ("WHERE (bons.bons_sequence LIKE '%" + search_pattern + "%' OR debName LIKE '%" + search_pattern + "%' OR bezahlart LIKE '%" + search_pattern + "%'" +
							(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")")) : "") +
					(user_id != null ? ((search_pattern == null ? "WHERE " : " AND ") + "bestellungen_produkte._bp_bezahlt_user_id=" + user_id) : "") +
					" GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
		
		else if (appversion >= 148)
		{
			// Versions 148 up to 187 have no debitor, customer or payment-method joins, so the
			// search covers only the sequence and the target.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, " +
					"0 AS debStatus, " +
					"'' AS debName, 0 AS kundenId, bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, b_ziel_split AS zielSplitId, " +
					"0 AS refund, 0 AS hasRefund, 0 AS gutscheinID, '' as bezahlart, 0 as bezahlart_id, 0 as tip, 0 as change, NULL as tse_data, NULL as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					(search_pattern != null ? ("WHERE (bons.bons_sequence LIKE '%" + search_pattern + "%'" +(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")")) : "") +
					(user_id != null ? ((search_pattern == null ? "WHERE " : " AND ") + "bestellungen_produkte._bp_bezahlt_user_id=" + user_id) : "") +
					" GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
		else
		{
			// Below 148 there is no b_ziel_split, so zielSplitId is 0.
			return "SELECT bons.bons_sequence AS _id, bons._id AS id, '" + bon_type_text + ": '||ziel.z_name AS ziel, bons.b_sum AS preis, bons.b_zeit as b_zeit, ziel._id AS ziel_id, " +
					"MIN(bestellungen_produkte._r_nummer) AS hatRechnung, " +
					"0 AS debStatus, " +
					"'' AS debName, 0 AS kundenId, bestellungen_produkte._ba_rabatte AS rabattId, " + database_id + " AS dbName, ziel._id AS zielId, 0 AS zielSplitId, " +
					"0 AS refund, 0 AS hasRefund, 0 AS gutscheinID, '' as bezahlart, 0 as bezahlart_id, 0 as tip, 0 as change, NULL as tse_data, NULL as info " +
					"FROM bestellungen_produkte " +
					"JOIN ziel ON bestellungen._b_ziel_id=ziel._id " +
					"JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
					"JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
					"JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id " +
					(search_pattern != null ? ("WHERE (bons.bons_sequence LIKE '%" + search_pattern + "%'" +(!single_number ? (" OR ziel LIKE '%" + search_pattern + "%') ") : ")")) : "") +
					(user_id != null ? ((search_pattern == null ? "WHERE " : " AND ") + "bestellungen_produkte._bp_bezahlt_user_id=" + user_id) : "") +
					" GROUP BY bons.bons_sequence ORDER BY bons.bons_sequence DESC, debStatus ASC " + (limit > 0 ? ("LIMIT "+ limit) : "");
		}
	}

	// Renders a numeric id as an SQL integer literal
	private static String sqlInteger(String value)
	{
		// Surrounding spaces are removed and leading zeros drop out, so " 0042 " becomes "42".
		// Values outside the long range throw.
		return Long.toString(Long.parseLong(value.trim()));
	}
	
}
