/*
 * Groups a sum and a corrected sum, a string-keyed map of CBezahlartRabatteInfo discount rows,
 * optional voucher details and a voucher sum with an int type. The voucher details are held in a
 * map sorted by Integer whose values are Float-keyed detail maps. Both constructors leave
 * voucher_details null.
 */
package com.velralor.pos.common;

import java.util.HashMap;
import java.util.SortedMap;

//########################################################
//-- Class: CBezahlartRabatteInfoMap
//--
//-- Eine Rabatt Zeile pro Bezahlart
//##########################################################
public class CBezahlartRabatteInfoMap {

	//---------------------------------------------
	public double payment_method_sum;
	public double payment_method_sum_corrected;
	//---------------------------------------------
	public HashMap<String, CBezahlartRabatteInfo> discount_values;

	//---------------------------------------------
	// Gutscheine
	public SortedMap<Integer, HashMap<Float, CGutscheinDetails>> voucher_details;
	//---------------------------------------------
	public  double				voucher_sum;
	/**
	 * The three-argument constructor does not assign voucher_sum or bezalartType, so they keep
	 * Java's defaults 0.0 and 0, the same values the default constructor sets.
	 */
	public  int					bezalartType;
	//---------------------------------------------

	//********************************************************************
	//-- Function: CBezahlartRabatteInfoMap Constructor
	//********************************************************************
	public CBezahlartRabatteInfoMap(double payment_method_sum, double payment_method_sum_corrected, HashMap<String, CBezahlartRabatteInfo> discount_values) {

		super();

		this.payment_method_sum = payment_method_sum;
		this.payment_method_sum_corrected = payment_method_sum_corrected;
		// The caller's map is stored by reference, so later changes the caller makes to it show up
		// here.
		this.discount_values = discount_values;
		// voucher_details must be assigned before anything iterates it. Its inner HashMap uses
		// Float keys, which match only by exact Float.equals, so 1.0f and 1.0000001f are distinct
		// keys.
		this.voucher_details = null;
	}

	//********************************************************************
	//-- Function: CBezahlartRabatteInfoMap Constructor
	//-- Default Daten
	//********************************************************************
	public CBezahlartRabatteInfoMap() {

		super();

		this.payment_method_sum = 0.0;
		this.payment_method_sum_corrected = 0.0;
		// discount_values is null here, unlike after the other constructor, so readers must check
		// it before use.
		this.discount_values = null;
		this.voucher_details = null;
		this.voucher_sum = 0.0;
		bezalartType = 0;
	}


}

//#######################  End of Class  #######################
