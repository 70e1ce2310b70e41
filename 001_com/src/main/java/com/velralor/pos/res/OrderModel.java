/*
 * Maps orders between htspos_order and bestellungen. Each order holds two times, a table and
 * split, device and user references, line and table-change counts, info text and tse_data. Like
 * InvoiceModel, it allows create and update only under Local, and refuses deletes and every POS
 * operation.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import app.storage.ColumnType;
import app.storage.ColumnDef;

/**
 * Bestellungen
 */
public class OrderModel extends POSModel {

	ColumnDef order_time_2 = new ColumnDef("b_zeit", ColumnType.TDatetime,
			"order_time_2", ColumnType.TDatetime);
	ColumnDef table_split = new ColumnDef("b_ziel_split", ColumnType.TInteger,
			"table_split", ColumnType.TInteger);
	/**
	 * Three references carry one tracker per side. The table goes through TablesModel (ziel,
	 * htspos_tables), the device through DevicesModel (geraete, htspos_devices), and the user
	 * through UserModel (user, res_users).
	 */
	ColumnDef table_id = new ColumnDef("_b_ziel_id", ColumnType.TInteger,
			new SyncStatusTracker(TablesModel.class, "ziel"), "table_id",
			ColumnType.TInteger, new SyncStatusTracker(TablesModel.class,
					"htspos_tables"));
	ColumnDef device_id = new ColumnDef("_b_geraete_id", ColumnType.TInteger,
			new SyncStatusTracker(DevicesModel.class, "geraete"), "device_id",
			ColumnType.TInteger, new SyncStatusTracker(DevicesModel.class,
					"htspos_devices"));
	ColumnDef order_user_id = new ColumnDef("_b_user_id", ColumnType.TInteger,
			new SyncStatusTracker(UserModel.class, "user"), "order_user_id",
			ColumnType.TInteger, new SyncStatusTracker(UserModel.class,
					"res_users"));
	/**
	 * The counts, like the split value, are integers on both sides.
	 */
	ColumnDef order_line_count = new ColumnDef("b_produkt_count",
			ColumnType.TInteger, "order_line_count", ColumnType.TInteger);
	ColumnDef table_change_count = new ColumnDef("b_tischwechsel_count",
			ColumnType.TInteger, "table_change_count", ColumnType.TInteger);
	ColumnDef order_info = new ColumnDef("b_info", ColumnType.TString,
			"order_info", ColumnType.TString);
	ColumnDef tse_data = new ColumnDef("tse_data", ColumnType.TString,
	      "tse_data", ColumnType.TString);
	/**
	 * b_zeit_start is a second datetime next to b_zeit and maps to order_start.
	 */
	ColumnDef order_start = new ColumnDef("b_zeit_start", ColumnType.TDatetime,
	      "order_start", ColumnType.TDatetime);

	/**
	 * Konstruktor
	 * @param btx Aktuelle Activity
	 */
	public OrderModel(Context btx) {
		super(btx);
		String tableName = "htspos_order";
		String pName = "bestellungen";
		init(tableName, pName, null, null);
	}

	@Override
	public boolean allowCreateRecordOnLocal() {
		return true;
	}

	@Override
	public boolean allowUpdateRecordOnLocal() {
		return true;
	}

	@Override
	public boolean allowDeleteRecordOnLocal() {
		return false;
	}

	@Override
	public boolean allowCreateRecordOnPOS() {
		return false;
	}

	@Override
	public boolean allowUpdateRecordOnPOS() {
		return false;
	}

	@Override
	public boolean allowDeleteRecordOnPOS() {
		return false;
	}

}
