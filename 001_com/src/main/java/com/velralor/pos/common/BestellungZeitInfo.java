/*
 * Mutable pair of a time string and an info string. The constructor stores both references as
 * given, with no null or format check, and callers read the public fields directly.
 */
package com.velralor.pos.common;

//########################################################
//-- Class: BestellungZeitInfo
//--
//-- BestellungZeit info
//##########################################################
public class BestellungZeitInfo {

	public String mZeit;
	public String mInfo;

	//********************************************************************
	//-- Function: Constructor
	//********************************************************************
	public BestellungZeitInfo(String zeit, String info)
	{
		super();

		mZeit = zeit;
		mInfo = info;
	}
}
