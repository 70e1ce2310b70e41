/*
 * Holds one user's permission flags as a map from rights column name to boolean, built from the
 * current row of a database cursor. Each public constant is both the column read and the map key,
 * so a caller asking Authentication.getAccessBoolean about a right passes one of these constants.
 * The constructor fills an entry for each of the 23 columns, so the map holds every listed right.
 */
package com.velralor.pos.authentication;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class CRights {

	// Datenbank Strings zum Zugriff auf Recht Spalten 
	public static final String perTischwechselDBStr = "u_per_tischwechsel";
	public static final String perStornierenDBStr = "u_per_stornieren";
	public static final String perBezahlenDBStr = "u_per_bezahlen";
	public static final String perBestellenDBStr = "u_per_bestellen";
	public static final String perExportDBStr = "u_per_export";
	public static final String perZwischenstandDBStr = "u_per_zwischenstand";
	public static final String perTeilnehmerverwaltungDBStr = "u_per_teilnehmerverwaltung";
	public static final String perAllebestellungenDBStr = "u_per_allebestellungen";
	public static final String perRabatteDBStr = "u_per_rabatte";
	public static final String perKonfigaendernDBStr = "u_per_konfigaendern";
	public static final String perKassaschlussDBStr = "u_per_kassaschluss";
	public static final String perDebitorAddDBStr = "u_per_debitor_add";
	public static final String perExtTischwechselDBStr = "u_per_ext_tischwechsel";
	public static final String perFreierPreisDBStr ="u_per_freier_preis";
	public static final String perGutschriftDBStr ="u_per_gutschrift";
	public static final String perKassaschlussSaldoDBStr ="u_per_kassaschluss_saldo";
	public static final String perLadeDBStr ="u_per_lade";
	public static final String perKassenbuchDBStr ="u_per_kassenbuch";
	public static final String perParkenDBStr ="u_per_parken";
	public static final String perPerm1DBStr ="u_per_perm1";
	public static final String perPerm2DBStr ="u_per_perm2";
	public static final String perPerm3DBStr ="u_per_perm3";
	public static final String perPerm4DBStr ="u_per_perm4";
	
	/**
	 * Public and mutable; Authentication reads it with get and unboxes the result, so a name
	 * outside the constants yields null rather than false.
	 */
	public Map<String, Boolean> mBooleanRights;
	
	/**
	 * The cursor must already sit on a row, and its result must contain every listed column,
	 * because getColumnIndex returns -1 for an absent column and the read then fails. The cursor
	 * is only read, never moved or closed here.
	 */
	public CRights(final Cursor cur) {
		mBooleanRights = new HashMap<>();
		
		// Any positive stored value grants the right, while 0 or a negative value stores false;
		// for example, 1 gives true and 0 gives false.
		mBooleanRights.put(perTischwechselDBStr, (cur.getInt(cur.getColumnIndex(perTischwechselDBStr)) > 0 ));
		mBooleanRights.put(perStornierenDBStr, (cur.getInt(cur.getColumnIndex(perStornierenDBStr)) > 0 ));
		mBooleanRights.put(perBezahlenDBStr, (cur.getInt(cur.getColumnIndex(perBezahlenDBStr)) > 0 ));
		mBooleanRights.put(perBestellenDBStr, (cur.getInt(cur.getColumnIndex(perBestellenDBStr)) > 0 ));
		mBooleanRights.put(perExportDBStr, (cur.getInt(cur.getColumnIndex(perExportDBStr)) > 0 ));
		mBooleanRights.put(perZwischenstandDBStr, (cur.getInt(cur.getColumnIndex(perZwischenstandDBStr)) > 0 ));
		mBooleanRights.put(perTeilnehmerverwaltungDBStr, (cur.getInt(cur.getColumnIndex(perTeilnehmerverwaltungDBStr)) > 0 ));
		mBooleanRights.put(perAllebestellungenDBStr, (cur.getInt(cur.getColumnIndex(perAllebestellungenDBStr)) > 0 ));
		mBooleanRights.put(perRabatteDBStr, (cur.getInt(cur.getColumnIndex(perRabatteDBStr)) > 0 ));
		mBooleanRights.put(perKonfigaendernDBStr, (cur.getInt(cur.getColumnIndex(perKonfigaendernDBStr)) > 0 ));
		mBooleanRights.put(perKassaschlussDBStr, (cur.getInt(cur.getColumnIndex(perKassaschlussDBStr)) > 0 ));
		mBooleanRights.put(perDebitorAddDBStr, (cur.getInt(cur.getColumnIndex(perDebitorAddDBStr)) > 0 ));
		mBooleanRights.put(perExtTischwechselDBStr, (cur.getInt(cur.getColumnIndex(perExtTischwechselDBStr)) > 0 ));
		
		// The remaining ten columns follow the same rule as the thirteen above.
		mBooleanRights.put(perFreierPreisDBStr, (cur.getInt(cur.getColumnIndex(perFreierPreisDBStr)) > 0 ));
		mBooleanRights.put(perGutschriftDBStr, (cur.getInt(cur.getColumnIndex(perGutschriftDBStr)) > 0 ));
		mBooleanRights.put(perKassaschlussSaldoDBStr, (cur.getInt(cur.getColumnIndex(perKassaschlussSaldoDBStr)) > 0 ));
		mBooleanRights.put(perLadeDBStr, (cur.getInt(cur.getColumnIndex(perLadeDBStr)) > 0 ));
		mBooleanRights.put(perKassenbuchDBStr, (cur.getInt(cur.getColumnIndex(perKassenbuchDBStr)) > 0 ));
		mBooleanRights.put(perParkenDBStr, (cur.getInt(cur.getColumnIndex(perParkenDBStr)) > 0 ));
		mBooleanRights.put(perPerm1DBStr, (cur.getInt(cur.getColumnIndex(perPerm1DBStr)) > 0 ));
		mBooleanRights.put(perPerm2DBStr, (cur.getInt(cur.getColumnIndex(perPerm2DBStr)) > 0 ));
		mBooleanRights.put(perPerm3DBStr, (cur.getInt(cur.getColumnIndex(perPerm3DBStr)) > 0 ));
		mBooleanRights.put(perPerm4DBStr, (cur.getInt(cur.getColumnIndex(perPerm4DBStr)) > 0 ));
	}
}
