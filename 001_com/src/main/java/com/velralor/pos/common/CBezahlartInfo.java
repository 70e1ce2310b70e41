/*
 * Mutable pair of a Name string and a long Type code, stored as given by the full constructor.
 */
package com.velralor.pos.common;

//########################################################
//-- Class: CBezahlartInfo
//--
//-- Bezhalart Info
//##########################################################
public class CBezahlartInfo {

	public String Name;
	public long Type;

	//********************************************************************
	//-- Function: CBezahlartInfo Constructor
	//********************************************************************
	public CBezahlartInfo(String name, long type) {

		super();

		this.Name = name;
		this.Type = type;
	}

	//********************************************************************
	//-- Function: CBezahlartInfo Constructor
	//-- Default Daten
	//********************************************************************
	public CBezahlartInfo() {

		super();

		this.Name = "";
		// The default Type is -1 rather than Java's 0, so a default instance does not match code
		// that compares Type against 0 or any positive value. Name defaults to empty, not null.
		this.Type = -1;
	}


}

//#######################  End of Class  #######################
