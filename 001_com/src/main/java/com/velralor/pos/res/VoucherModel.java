/*
 * Defines the voucher table. Two columns reference other models through trackers per side:
 * single_purpose_product_id points at ProductModel, and partner_id points at CustomerModel. The
 * remaining columns hold a code, validity dates, a use time, a type, an amount and a string named
 * json.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import static app.storage.ColumnType.*;
import app.storage.ColumnDef;

public class VoucherModel extends POSModel
{
    ColumnDef single_purpose_product_id;
    ColumnDef code;
    ColumnDef valid_from;
    ColumnDef valid_until;
    ColumnDef used_at;
    ColumnDef type;
    ColumnDef amount;
    ColumnDef partner_id;
    ColumnDef json;

    public VoucherModel(Context ctx)
    {
        super(ctx);

        single_purpose_product_id = new ColumnDef("_single_produkte_id", TInteger, new SyncStatusTracker(ProductModel.class, "produkte"), "single_purpose_product_id", TInteger, new SyncStatusTracker(ProductModel.class, "product_product"));
        code = new ColumnDef("g_code", TString, "code", TString);
        // valid_from and valid_until use the date type on both sides, while used_at uses the
        // datetime type.
        valid_from = new ColumnDef("g_valid_from", TDate, "valid_from", TDate);
        valid_until = new ColumnDef("g_valid_until", TDate, "valid_until", TDate);
        used_at = new ColumnDef("g_used_at", TDatetime, "used_at", TDatetime);
        // type is an integer on the first side but a string on the second.
        type = new ColumnDef("g_type", TInteger, "type", TString);
        amount = new ColumnDef("g_amount", TFloat, "amount", TFloat);
        // partner_id's first-side column is "_customer_id", and it uses the same CustomerModel
        // tracker pair, "kunden" and "res_partner", as ReceiptModel's customer_id.
        partner_id = new ColumnDef("_customer_id", TInteger, new SyncStatusTracker(CustomerModel.class, "kunden"), "partner_id", TInteger, new SyncStatusTracker(CustomerModel.class, "res_partner"));
        json = new ColumnDef("g_json", TString, "json", TString);
        init("htspos_voucher", "gutschein", null, null);

    }
}
