/*
 * Maps happy-hour definitions between htspos_happy_hour and happyhour, with POSModel's default
 * permissions. Each definition has a name, two time windows and one flag per weekday.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.storage.ColumnType;
import app.storage.ColumnDef;

/**
 * Happy Hour Modell
 */
public class HappyHourModel extends POSModel {
	ColumnDef name = new ColumnDef("hh_name", ColumnType.TString, "name",
			ColumnType.TString);
	/**
	 * Both windows, from1/to1 and from2/to2, are kept as strings on both sides; nothing here
	 * parses or checks them.
	 */
	ColumnDef from1 = new ColumnDef("hh_from", ColumnType.TString, "from1",
			ColumnType.TString);
	ColumnDef to1 = new ColumnDef("hh_to", ColumnType.TString, "to1",
			ColumnType.TString);
	ColumnDef from2 = new ColumnDef("hh_from_sec", ColumnType.TString,
			"from2", ColumnType.TString);
	ColumnDef to2 = new ColumnDef("hh_to_sec", ColumnType.TString, "to2",
			ColumnType.TString);
	/**
	 * Each weekday flag is an integer under its hh_day_ name and a boolean under its _enabled
	 * name.
	 */
	ColumnDef mondayEnabled = new ColumnDef("hh_day_mon", ColumnType.TInteger,
			"monday_enabled", ColumnType.TBoolean);
	ColumnDef tuesdayEnabled = new ColumnDef("hh_day_tue", ColumnType.TInteger,
			"tuesday_enabled", ColumnType.TBoolean);
	ColumnDef wednesdayEnabled = new ColumnDef("hh_day_wed",
			ColumnType.TInteger, "wednesday_enabled", ColumnType.TBoolean);
	ColumnDef thursdayEnabled = new ColumnDef("hh_day_thu",
			ColumnType.TInteger, "thursday_enabled", ColumnType.TBoolean);
	ColumnDef fridayEnabled = new ColumnDef("hh_day_fri", ColumnType.TInteger,
			"friday_enabled", ColumnType.TBoolean);
	ColumnDef saturdayEnabled = new ColumnDef("hh_day_sat", ColumnType.TInteger,
			"saturday_enabled", ColumnType.TBoolean);
	ColumnDef sundayEnabled = new ColumnDef("hh_day_sun", ColumnType.TInteger,
			"sunday_enabled", ColumnType.TBoolean);

	/**
	 * Konstruktor
	 * @param btx Aktuelle Activity
	 */
	public HappyHourModel(Context btx) {
		super(btx);
		String tableName = "htspos_happy_hour";
		String pName = "happyhour";
		init(tableName, pName, null, null);
	}
}
