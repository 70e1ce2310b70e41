/*
 * Mutable holder for Date, Ziel and ausgabestelle strings. The full constructor stores the given
 * references unchanged.
 */
package com.velralor.pos.common;

//########################################################
//-- Class: CBestellung
//--
//-- Bestellungsinfo
//##########################################################
public class CBestellung {

	public String Date;
	public String Ziel;
	public String ausgabestelle;

	//********************************************************************
	//-- Function: Constructor
	//********************************************************************
	public CBestellung(String date, String ziel, String ausgabestelle) {

		super();

		this.Date = date;
		this.Ziel = ziel;
		this.ausgabestelle = ausgabestelle;
	}

	//********************************************************************
	//-- Function: Default Constructor
	//********************************************************************
	public CBestellung() {

		super();

		// Defaults are empty strings, not null, so calling string methods on a default instance's
		// fields does not throw.
		this.Date = "";
		this.Ziel = "";
		this.ausgabestelle = "";
	}

}

//#######################  End of Class  #######################
