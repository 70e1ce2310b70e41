/*
 * Mutable holder for a Locale, several text fields, tip and changeMoney amounts, and an isRefund
 * flag. The eleven-argument constructor forwards to the twelve-argument one with isRefund false,
 * so only callers of the full form can mark a refund.
 */
package com.velralor.pos.common;

import java.util.Locale;

//########################################################
//-- Class: CBonInfo
//--
//-- Bonkopf Info
//##########################################################
public class CBonInfo {

	public Locale locale;
	public String Tisch;
	public String Datum;
	public String Teilnehmer;
	public String DatumBezahlt;
	public String DebitorBezahlart;
	public String Stornogrund;
	public String Rabatt;
	public String Location;
	public float tip;
	public float changeMoney;
	public boolean isRefund;

	//********************************************************************
	//-- Function: CBonInfo Constructor
	//********************************************************************
	public CBonInfo(Locale locale,
					String tisch,
					String datum,
					String teilnehmer,
					String datumBezahlt,
					String debitorBezahlart,
					String stornoGrund,
					String rabatt,
					String location,
					float tip,
					float changeMoney) {

		this(locale, tisch, datum, teilnehmer, datumBezahlt, debitorBezahlart, stornoGrund, rabatt, location, tip, changeMoney, false);
	}

	//********************************************************************
	//-- Function: Constructor
	//********************************************************************
	public CBonInfo(Locale locale,
					String tisch,
					String datum,
					String teilnehmer,
					String datumBezahlt,
					String debitorBezahlart,
					String stornoGrund,
					String rabatt,
					String location,
					float tip,
					float changeMoney,
					boolean isRefund) {

		// The full constructor stores every argument unchanged, including nulls, and does no
		// formatting with the locale.
		super();

		this.locale = locale;
		this.Tisch = tisch;
		this.Datum = datum;
		this.Teilnehmer = teilnehmer;
		this.DatumBezahlt = datumBezahlt;
		this.DebitorBezahlart = debitorBezahlart;
		this.Stornogrund = stornoGrund;
		this.Rabatt = rabatt;
		this.Location = location;

		this.tip = tip;
		this.changeMoney = changeMoney;

		this.isRefund = isRefund;
	}

	//********************************************************************
	//-- Function: CBonInfo Default Construcotr
	//********************************************************************
	public CBonInfo() {

		super();

		// The default locale is null, so code that formats with a default instance must supply a
		// Locale or check for null first.
		this.locale = null;
		this.Tisch = "";
		this.Datum = "";
		this.Teilnehmer = "";
		this.DatumBezahlt = "";
		// Tisch, Datum, Teilnehmer and DatumBezahlt default to empty strings, while
		// DebitorBezahlart, Stornogrund, Rabatt and Location default to null. Readers of a default
		// instance must null-check these four but not the first group.
		this.DebitorBezahlart = null;
		this.Stornogrund = null;
		this.Rabatt = null;
		this.Location = null;

		this.tip = 0.0f;
		this.changeMoney = 0.0f;

		this.isRefund = false; // normaler bon
	}

}

//#######################  End of Class  #######################
