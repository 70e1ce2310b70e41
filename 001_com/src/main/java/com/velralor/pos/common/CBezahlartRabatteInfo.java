/*
 * Mutable pair of doubles, discount_sum and discount_sum_corrected. The constructor stores both
 * unchanged and never derives one from the other.
 */
package com.velralor.pos.common;

//########################################################
//-- Class: CBezahlartRabatteInfo
//--
//-- Eine Rabatt Zeile für beispielsweise Bargeld
//##########################################################
public class CBezahlartRabatteInfo {

	public double discount_sum;
	public double discount_sum_corrected;

	//********************************************************************
	//-- Function: CBezahlartRabatteInfo Constructor
	//********************************************************************
	public CBezahlartRabatteInfo(double discount_sum, double discount_sum_corrected) {

		super();

		this.discount_sum = discount_sum;
		this.discount_sum_corrected = discount_sum_corrected;
	}

	//********************************************************************
	//-- Function: CBezahlartRabatteInfo Constructor
	//-- Default Daten
	//********************************************************************
	public CBezahlartRabatteInfo() {

		super();

		// Both start at 0.0, which is also Java's field default. These are doubles, unlike the
		// float amounts held by CAusgabestelleStatus and CBonInfo.
		this.discount_sum = 0.0;
		this.discount_sum_corrected = 0.0;
	}


}

//#######################  End of Class  #######################
