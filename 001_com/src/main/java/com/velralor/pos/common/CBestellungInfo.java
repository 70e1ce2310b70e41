/*
 * Mutable holder for a User string, a Geraet string and an int Tischwechsel. The full constructor
 * stores its arguments unchanged.
 */
package com.velralor.pos.common;

//########################################################
//-- Class: CBestellungInfo
//--
//-- BestellungInfo
//##########################################################
public class CBestellungInfo {

	public String User;
	public String Geraet;
	public int Tischwechsel;

	//********************************************************************
	//-- Function: CBestellungInfo Constructor
	//********************************************************************
	public CBestellungInfo(String user, String geraet, int tischwechsel) {

		super();

		this.User = user;
		this.Geraet = geraet;
		this.Tischwechsel = tischwechsel;
	}

	//********************************************************************
	//-- Function: CBestellungInfo Construcotr
	//-- Defaultwerte
	//********************************************************************
	public CBestellungInfo() {

		super();

		// Defaults are empty strings and 0, so a default instance holds no null in these fields
		// until a caller assigns one.
		this.User = "";
		this.Geraet = "";
		this.Tischwechsel = 0;
	}

}

//#######################  End of Class  #######################
