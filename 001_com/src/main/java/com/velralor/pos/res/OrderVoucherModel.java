/*
 * Maps voucher bookings attached to orders. Each ColumnDef pairs a column of the gutschein_konto
 * table with a field of the htspos_order_voucher model. Balance, value and code are plain columns.
 * The payment method, discount, paying user, invoice and receipt references carry a
 * SyncStatusTracker on both sides, naming the referenced model with its table for that side. Local
 * create and update are allowed; local delete and all POS-side changes are refused.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import app.storage.ColumnType;
import app.storage.ColumnDef;

public class OrderVoucherModel extends POSModel
{
    // Model Columns:
    ColumnDef                   voucher_balance                 = new ColumnDef( "gk_diff_sum"   , ColumnType.TFloat                                                                             , "voucher_balance"                        , ColumnType.TFloat                                  );
    /**
     * Neither voucher_value nor voucher_balance has a tracker, so neither float is tied to another
     * model.
     */
    ColumnDef                   voucher_value                   = new ColumnDef( "gk_value"      , ColumnType.TFloat                                                                             , "voucher_value"                          , ColumnType.TFloat                                  );
    /**
     * The tracker table names match those PaymentMethodsModel passes to init, bezahlart and
     * htspos_payment_method.
     */
    ColumnDef                   voucher_payment_method_id       = new ColumnDef( "_gk_bezahlart_id", ColumnType.TInteger, new SyncStatusTracker( PaymentMethodsModel.class,"bezahlart"            ), "voucher_payment_method_id"             , ColumnType.TInteger, new SyncStatusTracker( PaymentMethodsModel.class, "htspos_payment_method" ));
    ColumnDef                   voucher_discount_id             = new ColumnDef( "_gk_rabatt_id" , ColumnType.TInteger, new SyncStatusTracker( DiscountsModel.class     ,"rabatte"               ), "voucher_discount_id"                   , ColumnType.TInteger, new SyncStatusTracker( DiscountsModel.class       , "htspos_discounts"     ));
    ColumnDef                   voucher_paid_user_id            = new ColumnDef( "_gk_user_id"   , ColumnType.TInteger, new SyncStatusTracker( UserModel.class          ,"user"                  ), "voucher_paid_user_id"                  , ColumnType.TInteger, new SyncStatusTracker( UserModel.class            , "res_users"            ));
    /**
     * The invoice and receipt on this and the next line are tracked on both sides through
     * InvoiceModel and ReceiptModel.
     */
    ColumnDef                   voucher_invoice_id              = new ColumnDef( "_gk_rechnung_id" , ColumnType.TInteger, new SyncStatusTracker( InvoiceModel.class   ,"rechnungen"           ), "voucher_invoice_id"                , ColumnType.TInteger, new SyncStatusTracker( InvoiceModel.class         , "htspos_invoice"       ));
    ColumnDef                   voucher_receipt_id              = new ColumnDef( "_gk_bon_id"      , ColumnType.TInteger, new SyncStatusTracker( ReceiptModel.class      ,"bons"                  ), "voucher_receipt_id"                    , ColumnType.TInteger, new SyncStatusTracker( ReceiptModel.class         , "htspos_receipt"       ));
    /**
     * The voucher code is stored in the first-side column gk_extradata, so the field name matches
     * only the second-side name.
     */
    ColumnDef                   voucher_code                    = new ColumnDef( "gk_extradata"  , ColumnType.TString                                                                            , "voucher_code"                           , ColumnType.TString                                 );

    public OrderVoucherModel( Context pContext )
    {
        super( pContext );
        init( "htspos_order_voucher", "gutschein_konto", null, null );
    }
    /**
     * Local delete returns false and local update and create return true. All three POS-side
     * permissions return false.
     */
    @Override
    public boolean allowDeleteRecordOnLocal()   { return false; }
    @Override
    public boolean allowUpdateRecordOnLocal()   { return true;  }
    @Override
    public boolean allowCreateRecordOnLocal()   { return true;  }
    @Override
    public boolean allowDeleteRecordOnPOS()     { return false; }
    @Override
    public boolean allowUpdateRecordOnPOS()     { return false; }
    @Override
    public boolean allowCreateRecordOnPOS()     { return false; }
}
