/*
 * Maps discounts, each a name, a floating-point amount and a sort order, between htspos_discounts
 * and rabatte. These are the same two names that the trackers in other models use to reference it.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.storage.ColumnType;
import app.storage.ColumnDef;

/**
 * Rabatte
 */
public class DiscountsModel extends POSModel {

	ColumnDef name = new ColumnDef("ra_name", ColumnType.TString, "name",
			ColumnType.TString);
	ColumnDef value = new ColumnDef("ra_wert", ColumnType.TFloat, "amount",
			ColumnType.TFloat);
	ColumnDef order = new ColumnDef("ra_order", ColumnType.TInteger,
			"htspos_order", ColumnType.TInteger);

	/**
	 * Konstruktor
	 * @param btx Aktuelle Activity
	 */
	public DiscountsModel(Context btx) {
		super(btx);
		String tableName = "htspos_discounts";
		String pName = "rabatte";
		init(tableName, pName, null, null);
	}

}
