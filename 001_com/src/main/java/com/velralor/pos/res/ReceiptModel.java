/*
 * Defines the receipt table. Thirteen columns each pair a name and type on both sides, and
 * customer_id references CustomerModel through a tracker per side. The six permission overrides
 * allow records to be created and updated only on the local side. Several columns change type
 * between sides: integer flags become booleans, and the integer sequence number becomes a string.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import static app.storage.ColumnType.*;
import app.storage.ColumnDef;

public class ReceiptModel extends POSModel
{
    ColumnDef amount;
    ColumnDef hash;
    ColumnDef invoice_time;
    ColumnDef customer_id;
    ColumnDef is_refund;
    ColumnDef has_refund;
    ColumnDef sequence_number;
    ColumnDef hash_time;
    ColumnDef payment_provider_data;
    ColumnDef tip;
    ColumnDef change;
    ColumnDef tse_data;
    ColumnDef pos_type;

    /**
     * Local create and update return true, but local delete returns false, and every POS-side
     * operation is refused, so neither side's delete flag permits removing a receipt.
     */
    @Override public boolean allowCreateRecordOnLocal() { return true; }
    @Override public boolean allowUpdateRecordOnLocal() { return true; }
    @Override public boolean allowDeleteRecordOnLocal() { return false; }
    @Override public boolean allowCreateRecordOnPOS() { return false; }
    @Override public boolean allowUpdateRecordOnPOS() { return false; }
    @Override public boolean allowDeleteRecordOnPOS() { return false; }

    public ReceiptModel(Context ctx)
    {
        super(ctx);

        amount = new ColumnDef("b_sum", TFloat, "amount", TFloat);
        // The hash uses the TRKSVSignature column type on the first side and is a plain string on
        // the second.
        hash = new ColumnDef("b_hash", TRKSVSignature, "hash", TString);
        invoice_time = new ColumnDef("b_zeit", TDatetime, "invoice_time", TDatetime);
        customer_id = new ColumnDef("_b_kunde_id", TInteger, new SyncStatusTracker(CustomerModel.class, "kunden"), "customer_id", TInteger, new SyncStatusTracker(CustomerModel.class, "res_partner"));
        is_refund = new ColumnDef("b_refund", TInteger, "is_refund", TBoolean);
        has_refund = new ColumnDef("b_has_refund", TInteger, "has_refund", TBoolean);
        sequence_number = new ColumnDef("bons_sequence", TInteger, "sequence_number", TString);
        // hash_time is a long on the first side and a string on the second.
        hash_time = new ColumnDef("b_fp_datetime", TLong, "hash_time", TString);
        payment_provider_data = new ColumnDef("b_paymentProviderData", TString, "payment_provider_data", TString);
        tip = new ColumnDef("b_tip", TFloat, "tip", TFloat);
        change = new ColumnDef("b_change", TFloat, "change", TFloat);
        tse_data = new ColumnDef("tse_data", TString, "tse_data", TString);
        pos_type = new ColumnDef("b_type", TInteger, "pos_type", TInteger);
        init("htspos_receipt", "bons", null, null);
    }
}
