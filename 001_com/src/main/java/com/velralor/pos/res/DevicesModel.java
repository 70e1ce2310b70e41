/*
 * Maps registered devices between htspos_devices and geraete. The overrides allow create, update
 * and delete under Local, and create and update under POS, where deletes are refused.
 * IssuePlaceModel and OrderModel reference devices through trackers naming geraete and
 * htspos_devices.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import app.storage.ColumnType;
import app.storage.ColumnDef;

/**
 * Geräte
 */
public class DevicesModel extends POSModel {
	ColumnDef name = new ColumnDef("g_name", ColumnType.TString, "name",
			ColumnType.TString);
	ColumnDef androidIdentification = new ColumnDef("g_unique_id",
			ColumnType.TString, "android_identification", ColumnType.TString);
	/**
	 * Several columns change type between sides: g_mode and g_type are integers, while login_mode
	 * and type are strings. g_lagerort is an integer, while stock_location is a boolean.
	 */
	ColumnDef loginMode = new ColumnDef("g_mode", ColumnType.TInteger,
			"login_mode", ColumnType.TString);
	ColumnDef loginTimeout = new ColumnDef("g_timeout", ColumnType.TInteger,
			"login_timeout", ColumnType.TInteger);
	/**
	 * The retail table reference names TablesModel as ziel beside _g_retail_ziel_id and as
	 * htspos_tables beside retail_table_id.
	 */
	ColumnDef retailTable = new ColumnDef("_g_retail_ziel_id",
			ColumnType.TInteger, new SyncStatusTracker(TablesModel.class, "ziel"),
			"retail_table_id", ColumnType.TInteger, new SyncStatusTracker(
					TablesModel.class, "htspos_tables"));
	ColumnDef stockLocation = new ColumnDef("g_lagerort", ColumnType.TInteger,
			"stock_location", ColumnType.TBoolean);
	ColumnDef type = new ColumnDef("g_type", ColumnType.TInteger, "type",
			ColumnType.TString);
	ColumnDef deviceInformation = new ColumnDef("g_information",
			ColumnType.TString, "device_information", ColumnType.TString);

	/**
	 * Konstruktor
	 * @param btx Aktuelle Activity
	 */
	public DevicesModel(Context btx) {
		super(btx);
		String tableName = "htspos_devices";
		String pName = "geraete";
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
		return true;
	}

	@Override
	public boolean allowCreateRecordOnPOS() {
		return true;
	}

	@Override
	public boolean allowUpdateRecordOnPOS() {
		return true;
	}

	@Override
	public boolean allowDeleteRecordOnPOS() {
		return false;
	}

}
