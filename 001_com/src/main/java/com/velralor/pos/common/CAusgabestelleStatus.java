/*
 * Mutable holder for three float amounts (bezahlt, nichtBezahlt, storniert) and two int counts
 * (bearbeitet, nicht_bearbeitet). The full constructor copies its arguments, and the default one
 * starts every field at zero.
 */
package com.velralor.pos.common;

//########################################################
//-- Class: CAusgabestelleStatus
//--
//-- bezahlt, nicht bezahlt, storniert, bearbeitet, nicht bearbeitet
//##########################################################
public class CAusgabestelleStatus {

	public float    bezahlt;
	public float    nichtBezahlt;
	public float    storniert;
	public int    bearbeitet;
	public int    nicht_bearbeitet;


	//********************************************************************
	//-- Function: CAusgabestelleStatus Constructor
	//********************************************************************
	public CAusgabestelleStatus(float bezahlt,
								float nichtBezahlt,
								float storniert,
								int   bearbeitet,
								int   nicht_bearbeitet) {

		super();

		this.bezahlt = bezahlt;
		this.nichtBezahlt = nichtBezahlt;
		this.storniert = storniert;
		this.bearbeitet = bearbeitet;
		this.nicht_bearbeitet = nicht_bearbeitet;
	}

	//********************************************************************
	//-- Function: CAusgabestelleStatus Default Constructor
	//********************************************************************
	public CAusgabestelleStatus() {

		super();

		// Java already initialises these fields to zero, so these assignments keep the same values
		// explicitly. A default instance reads as all-zero totals.
		bezahlt = 0;
		nichtBezahlt = 0;
		storniert = 0;
		bearbeitet = 0;
		nicht_bearbeitet = 0;
	}
}

//#######################  End of Class  #######################
