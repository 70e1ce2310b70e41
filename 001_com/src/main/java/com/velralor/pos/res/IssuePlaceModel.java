/*
 * Maps issue places between htspos_issue_place and erzeugerstandort, with POSModel's default
 * permissions; each issue place references a device and a printer.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import app.storage.ColumnType;
import app.storage.ColumnDef;

/**
 * Ausgabeort
 */
public class IssuePlaceModel extends POSModel {

	ColumnDef name = new ColumnDef("e_name", ColumnType.TString, "name",
			ColumnType.TString);
	/**
	 * Both modes are integers under e_mode and e_gang_mode, and strings under mode and
	 * separate_order_mode.
	 */
	ColumnDef mode = new ColumnDef("e_mode", ColumnType.TInteger, "mode",
			ColumnType.TString);
	ColumnDef separateOrderMode = new ColumnDef("e_gang_mode",
			ColumnType.TInteger, "separate_order_mode", ColumnType.TString);
	/**
	 * The device reference trackers use geraete and htspos_devices, which are DevicesModel's pName
	 * and table name.
	 */
	ColumnDef device = new ColumnDef("_e_geraete_id", ColumnType.TInteger,
			new SyncStatusTracker(DevicesModel.class, "geraete"), "device_id",
			ColumnType.TInteger, new SyncStatusTracker(DevicesModel.class,
					"htspos_devices"));
	ColumnDef printer = new ColumnDef("_e_printer_id", ColumnType.TInteger,
			new SyncStatusTracker(PrintersModel.class, "printer"), "printer_id",
			ColumnType.TInteger, new SyncStatusTracker(PrintersModel.class,
					"htspos_printers"));

	/**
	 * Konstruktor
	 * @param btx Aktuelle Activity
	 */
	public IssuePlaceModel(Context btx) {
		super(btx);
		String tableName = "htspos_issue_place";
		String pName = "erzeugerstandort";
		init(tableName, pName, null, null);
	}

}
