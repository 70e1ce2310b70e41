/*
 * Mutable record of a count and four long IDs (child, product option, gang, ziel), which the
 * constructor stores unchanged in parameter order.
 */
package com.velralor.pos.common;

//########################################################
//-- Class: CAdditionalPrinterData
//--
//-- Reihe Printer Table
//---- Produkt Count
//---- Produkt Child ID
//##########################################################
public class CAdditionalPrinterData {

	/**
	 * cnt is an int and every later field is a long, so swapping two IDs at a call site still
	 * compiles.
	 */
	public int cnt;
	public long childId;
	public long produktOptionId;
	public long gangId;
	public long zielId;

	//********************************************************************
	//-- Function: CAdditionalPrinterData
	//********************************************************************
	public CAdditionalPrinterData(int cnt, long childId, long produktOptionId, long gangId, long zielId) {
		super();

		this.cnt = cnt;
		this.childId = childId;
		this.produktOptionId = produktOptionId;
		this.gangId = gangId;
		this.zielId = zielId;
	}
}
