/*
 * Maps cancellation reasons between htspos_delete_method and stornogrund, with POSModel's default
 * permissions.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.storage.ColumnType;
import app.storage.ColumnDef;

/**
 * Stornogründe
 */
public class DeleteMethodModel extends POSModel {

	ColumnDef name = new ColumnDef("sg_name", ColumnType.TString, "name",
			ColumnType.TString);
	/**
	 * Held as an integer under sg_schwund and as a boolean under warehouse_reduction.
	 */
	ColumnDef warehouseReduction = new ColumnDef("sg_schwund",
			ColumnType.TInteger, "warehouse_reduction", ColumnType.TBoolean);
	ColumnDef order = new ColumnDef("sg_order", ColumnType.TInteger,
			"htspos_order", ColumnType.TInteger);
	ColumnDef delete_method_type = new ColumnDef("sg_special_oeffnen",
			ColumnType.TInteger, "delete_method_type", ColumnType.TInteger);

	/**
	 * Konstruktor
	 * @param btx Aktuelle Activity
	 */
	public DeleteMethodModel(Context btx) {
		super(btx);
		String tableName = "htspos_delete_method";
		String pName = "stornogrund";

		init(tableName, pName, null, null);
	}

}
