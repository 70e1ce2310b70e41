package com.velralor.pos.db;

public class TabellenOperationen {
	/**
	 * Builds the receipt-detail query for one order product; its single placeholder binds
	 * bestellungen_produkte._id. The title becomes a literal prefix, giving rows like "Title:
	 * <table name>".
	 */
	public static String FUNC_SQL_SELECT_BONS_TISCH_BESTELLUNGEN_PRODUKTE(CharSequence titleOfPickupAll, int dbVersion) {
		return 	"SELECT '" +
				titleOfPickupAll +
				": '||ziel.z_name, bons.b_zeit, user.u_name, bestellungen_produkte.bp_bezahlt_zeit, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS split, stornogrund.sg_name AS stornogrund, rabatte.ra_name AS rabatt " +
				(dbVersion >= 224 ? ", bons.b_location AS location " : "") +
				(dbVersion >= 228 ? ", bons.b_tip AS tip, bons.b_change AS change " : ", 0 as tip, 0 as change ") +
				", COALESCE(bons.b_refund, 0) AS b_refund FROM bestellungen_produkte LEFT JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte LEFT JOIN bons ON bestellungen_produkte_bons._bpb_bons=bons._id LEFT JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id LEFT JOIN ziel ON bestellungen._b_ziel_id=ziel._id LEFT JOIN user ON bestellungen_produkte._bp_bezahlt_user_id=user._id LEFT JOIN stornogrund ON bestellungen_produkte._ba_stornogrund=stornogrund._id LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id WHERE bestellungen_produkte._id=?";
	}

	public static String FUNC_SQL_SELECT_CASHBOOK(long dayFilter, int categoryTypeMin, int categoryTypeMax, int taxMin, int taxMax) {
		return FUNC_SQL_SELECT_CASHBOOK(dayFilter, categoryTypeMin, categoryTypeMax, taxMin, taxMax, false);
	}

	public static final String FUNC_SQL_SELECT_CASHBOOK_EXPENSE(int typeMin, int typeMax) {
		// The type bounds are inclusive and concatenated as numbers. Rows with no payment type
		// still count because the LEFT JOIN leaves ba_fp_paymentTypeIndex NULL.
		return(
						"SELECT SUM (b_sum) FROM bestellungen_produkte JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart WHERE produkte.p_type>=" +
						typeMin +
						" AND produkte.p_type<=" +
						typeMax +
						" AND (bezahlart.ba_fp_paymentTypeIndex=0 OR bezahlart.ba_fp_paymentTypeIndex IS NULL)"
						);
	}

	public static final String FUNC_SQL_SELECT_CASHBOOK_OVERALL(int typeMin, int typeMax, int taxMin, int taxMax) {
		// Wraps the six-argument cashbook query with dayFilter 0 and flag true, so that inner
		// query must expose the columns type, preis and tax.
		return(
				"SELECT COUNT(type), SUM(preis), type, tax FROM (" +
				FUNC_SQL_SELECT_CASHBOOK(0L, typeMin, typeMax, taxMin, taxMax, true) +
				") GROUP BY type, tax"
				);
	}

	public static final String FUNC_SQL_SELECT_CASHBOOK_RECEIPT(int typeMin, int typeMax) {
		return(
						"SELECT SUM (b_sum) FROM bestellungen_produkte JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id LEFT JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart WHERE produkte.p_type>=" +
						typeMin +
						" AND produkte.p_type<=" +
						typeMax +
						" AND (bezahlart.ba_fp_paymentTypeIndex=0 OR bezahlart.ba_fp_paymentTypeIndex IS NULL)"
						);
	}

	/**
	 * The user here is the order's creator (_b_user_id), not the paying user.
	 */
	public static String FUNC_SQL_SELECT_ERZEUGER_TISCH_BESTELLUNGEN_PRODUKTE(CharSequence titleOfOrders) {
		return(
				"SELECT '" + titleOfOrders + ": '||ziel.z_name, bestellungen.b_zeit, user.u_name, CASE WHEN ziel.z_split>0 THEN bestellungen.b_ziel_split ELSE -1 END AS split FROM bestellungen_produkte LEFT JOIN bestellungen ON bestellungen_produkte._bp_bestellung=bestellungen._id LEFT JOIN ziel ON bestellungen._b_ziel_id=ziel._id LEFT JOIN user ON bestellungen._b_user_id=user._id WHERE bestellungen_produkte._id=?"
				);
	}

	public static String FUNC_SQL_SELECT_NACHRICHT_BESTELLUNG_ZEIT_TISCH(CharSequence titleOfPlates) {
		// The plain join drops orders whose _b_ziel_id matches no ziel row.
		return(
				"SELECT bestellungen.b_zeit, '" + titleOfPlates + ": '||ziel.z_name FROM bestellungen, ziel WHERE bestellungen._id=? AND ziel._id=bestellungen._b_ziel_id"
				);
	}

	public static final String FUNC_SQL_SELECT_PRODUKTE_FROM_RECHNUNGEN(String additionalWhere, int dbVersion) {
		// additionalWhere must be a complete condition without a leading AND; null adds nothing.
		String additional = additionalWhere!=null ? " AND "+additionalWhere : "";
		// Columns 0 to 11 keep the same positions in every branch, with tax selection at index 10.
		// Version 249 only appends four columns at indices 12 to 15.
		if (dbVersion>=249) {
			return "SELECT bestellungen_produkte._id AS _id, _bp_produkt, bp_kommentar, _ba_bestellungen_produkte_produkte_optionen, _ba_gang, bestellungen_produkte._ba_rabatte, rabatte.ra_wert, bestellungen_produkte._ba_bezahlart_2_value, bestellungen_produkte._ba_bezahlart_2, produkte.p_type, bestellungen_produkte.bp_steuer_selection, _bp_bezahlt_user_id, bp_gutschein_info, bestellungen_produkte.bp_bearbeitet AS source_bp_bearbeitet, bestellungen_produkte.bp_bezahlt AS source_bp_bezahlt, bestellungen_produkte._ba_stornogrund AS source_stornogrund FROM bestellungen_produkte JOIN rechnungen ON rechnungen._id=bestellungen_produkte._r_nummer JOIN produkte ON produkte._id=bestellungen_produkte._bp_produkt OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id WHERE rechnungen.rechnungen_sequence=?"
					+ additional;

		}
		else
			if (dbVersion>=229)
				return "SELECT bestellungen_produkte._id AS _id, _bp_produkt, bp_kommentar, _ba_bestellungen_produkte_produkte_optionen, _ba_gang, bestellungen_produkte._ba_rabatte, rabatte.ra_wert, bestellungen_produkte._ba_bezahlart_2_value, bestellungen_produkte._ba_bezahlart_2, produkte.p_type, bestellungen_produkte.bp_steuer_selection, _bp_bezahlt_user_id FROM bestellungen_produkte JOIN rechnungen ON rechnungen._id=bestellungen_produkte._r_nummer JOIN produkte ON produkte._id=bestellungen_produkte._bp_produkt OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id WHERE rechnungen.rechnungen_sequence=?"
						+ additional;

			// older schemas have no tax selection column, so 0 is selected in its place
			else
				return "SELECT bestellungen_produkte._id AS _id, _bp_produkt, bp_kommentar, _ba_bestellungen_produkte_produkte_optionen, _ba_gang, bestellungen_produkte._ba_rabatte, rabatte.ra_wert, bestellungen_produkte._ba_bezahlart_2_value, bestellungen_produkte._ba_bezahlart_2, produkte.p_type, 0, _bp_bezahlt_user_id FROM bestellungen_produkte JOIN rechnungen ON rechnungen._id=bestellungen_produkte._r_nummer JOIN produkte ON produkte._id=bestellungen_produkte._bp_produkt OUTER LEFT JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id WHERE rechnungen.rechnungen_sequence=?"
						+ additional;
	}
}
