/*
 * Maps invoices between htspos_invoice and rechnungen. Each invoice holds a sum, a signature hash
 * and its time, the invoice time, a customer reference, refund flags, a sequence number, payment
 * provider data, tip, change and tse_data. The overrides allow create and update only under Local;
 * deletes are refused everywhere, and so is every POS operation.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import app.storage.ColumnType;
import app.storage.ColumnDef;

/**
 * Rechnungen
 */
public class InvoiceModel extends POSModel {
	
	ColumnDef amount = new ColumnDef("r_sum", ColumnType.TFloat, "amount",
			ColumnType.TFloat);
	/**
	 * The hash has column type TRKSVSignature on one side and is a plain string on the other.
	 */
	ColumnDef hash = new ColumnDef("r_hash", ColumnType.TRKSVSignature,
	      "hash", ColumnType.TString);
	ColumnDef invoice_time = new ColumnDef("r_zeit", ColumnType.TDatetime,
			"invoice_time", ColumnType.TDatetime);
	/**
	 * The customer reference trackers name CustomerModel by kunden and res_partner, which are that
	 * model's pName and table name.
	 */
	ColumnDef customer_id = new ColumnDef("_r_kunde_id", ColumnType.TInteger,
			new SyncStatusTracker(CustomerModel.class, "kunden"), "customer_id",
			ColumnType.TInteger, new SyncStatusTracker(CustomerModel.class,
					"res_partner"));
	/**
	 * The refund flags are integers under r_refund and r_has_refund, and booleans under is_refund
	 * and has_refund.
	 */
	ColumnDef is_refund = new ColumnDef("r_refund", ColumnType.TInteger,
			"is_refund", ColumnType.TBoolean);
	ColumnDef has_refund = new ColumnDef("r_has_refund", ColumnType.TInteger,
			"has_refund", ColumnType.TBoolean);
   /**
    * The sequence number and hash time change type across sides: integer to string, and long to
    * string.
    */
   ColumnDef sequence_number = new ColumnDef("rechnungen_sequence",
         ColumnType.TInteger, "sequence_number",
         ColumnType.TString);
   ColumnDef hash_time = new ColumnDef("r_fp_datetime", ColumnType.TLong,
         "hash_time",
         ColumnType.TString);
   ColumnDef payment_provider_data = new ColumnDef("r_paymentProviderData", ColumnType.TString,
		      "payment_provider_data", ColumnType.TString);
   ColumnDef tip = new ColumnDef("r_tip", ColumnType.TFloat,
		      "tip", ColumnType.TFloat);
   ColumnDef change = new ColumnDef("r_change", ColumnType.TFloat,
		      "change", ColumnType.TFloat);
   
   ColumnDef tse_data = new ColumnDef("tse_data", ColumnType.TString,
         "tse_data", ColumnType.TString);
   

	/**
	 * Konstruktor
	 * @param btx Aktuelle Activity
	 */
	public InvoiceModel(Context btx) {
		super(btx);
		String tableName = "htspos_invoice";
		String pName = "rechnungen";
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
