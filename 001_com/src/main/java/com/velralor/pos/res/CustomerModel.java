/*
 * Describes customer records for POSModel, mapped between res_partner and kunden. Each record has
 * string contact and address fields plus two references, one to a discount and one to a payment
 * method. No permission overrides exist here, so POSModel's own answers apply.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import app.storage.ColumnType;
import app.storage.ColumnDef;

/**
 * Kunden
 */
public class CustomerModel extends POSModel {

	/**
	 * Columns are renamed between sides, for example k_tel becomes phone, k_tel_2 becomes mobile
	 * and k_info becomes comment.
	 */
	ColumnDef name = new ColumnDef("k_name", ColumnType.TString, "name",
			ColumnType.TString);
	ColumnDef phone = new ColumnDef("k_tel", ColumnType.TString, "phone",
			ColumnType.TString);
	ColumnDef mobile = new ColumnDef("k_tel_2", ColumnType.TString, "mobile",
			ColumnType.TString);
	ColumnDef email = new ColumnDef("k_mail", ColumnType.TString, "email",
			ColumnType.TString);
	ColumnDef info = new ColumnDef("k_info", ColumnType.TString, "comment",
			ColumnType.TString);
	ColumnDef ref = new ColumnDef("k_kartennummer", ColumnType.TString, "ref",
			ColumnType.TString);
	ColumnDef vat = new ColumnDef("k_steuer_nr", ColumnType.TString, "vat",
			ColumnType.TString);
	ColumnDef street = new ColumnDef("k_adresse", ColumnType.TString, "street",
			ColumnType.TString);
	ColumnDef city = new ColumnDef("k_city", ColumnType.TString, "city",
			ColumnType.TString);
	ColumnDef zip = new ColumnDef("k_zip", ColumnType.TString, "zip",
			ColumnType.TString);
	ColumnDef room = new ColumnDef("k_room", ColumnType.TString, "room",
			ColumnType.TString);
	/**
	 * A reference column carries one tracker per side. The first names DiscountsModel by its pName
	 * rabatte and the second by its table htspos_discounts, in the same order as the two column
	 * names.
	 */
	ColumnDef discount = new ColumnDef("_k_discount_id", ColumnType.TInteger,
			new SyncStatusTracker(DiscountsModel.class, "rabatte"),
			"htspos_discount", ColumnType.TInteger,
			new SyncStatusTracker(DiscountsModel.class, "htspos_discounts"));
	/**
	 * Same pattern for payment methods: bezahlart goes with _k_paymentmethod_id, and
	 * htspos_payment_method goes with the column of the same name.
	 */
	ColumnDef paymenttype = new ColumnDef("_k_paymentmethod_id",
			ColumnType.TInteger,
			new SyncStatusTracker(PaymentMethodsModel.class, "bezahlart"),
			"htspos_payment_method", ColumnType.TInteger,
			new SyncStatusTracker(PaymentMethodsModel.class,
					"htspos_payment_method"));

	/**
	 * Konstruktor
	 * @param btx Aktuelle Activity
	 */
	public CustomerModel(Context btx) {
		super(btx);
		String tableName = "res_partner";
		String pName = "kunden";
		init(tableName, pName, null, null);
	}
}
