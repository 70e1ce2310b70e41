/*
 * Maps the line items of an order. Each ColumnDef pairs a column of the table named second in init
 * with a field of the model named first. A line references its order, payment method, discount,
 * DeleteMethodModel, SequenceOrderModel, paying user, product, invoice, receipt and set option
 * through a SyncStatusTracker on both sides. Each tracker names the referenced model and its table
 * for that side. Price, discount, tax and the no-discount flag carry a tracker only on the first
 * side. Paid and prepared state, comment, payment time, scale readings and sec_tax are plain
 * columns. Local create and update are permitted; local delete and every POS-side change are
 * refused.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import app.storage.ColumnType;
import app.storage.ColumnDef;

public class OrderProductsModel extends POSModel
{
    // Model Columns:
    ColumnDef                   htspos_order_id                 = new ColumnDef( "_bp_bestellung"                              ,ColumnType.TInteger, new SyncStatusTracker( OrderModel.class             ,"bestellungen"                      ),"htspos_order_id"                          ,ColumnType.TInteger, new SyncStatusTracker( OrderModel.class             ,"htspos_order"                      ));
    /**
     * paid_status stays an integer in both schemas, whereas prepared_status on the next line is an
     * integer on the first side and a boolean on the second.
     */
    ColumnDef                   paid_status                     = new ColumnDef( "bp_bezahlt"                                  ,ColumnType.TInteger                                                                                          ,"paid_status"                            ,ColumnType.TInteger                                                                                          );
    ColumnDef                   prepared_status                 = new ColumnDef( "bp_bearbeitet"                               ,ColumnType.TInteger                                                                                          ,"prepared_status"                        ,ColumnType.TBoolean                                                                                          );
    /**
     * The comment is a plain string on both sides with no tracker.
     */
    ColumnDef                   comment                         = new ColumnDef( "bp_kommentar"                                ,ColumnType.TString                                                                                           ,"comment"                                ,ColumnType.TString                                                                                           );
    /**
     * The tracker names bezahlart and htspos_payment_method, matching the two names
     * PaymentMethodsModel passes to its init.
     */
    ColumnDef                   payment_method_id               = new ColumnDef( "_ba_bezahlart"                               ,ColumnType.TInteger, new SyncStatusTracker( PaymentMethodsModel.class    ,"bezahlart"                         ),"payment_method_id"                        ,ColumnType.TInteger, new SyncStatusTracker( PaymentMethodsModel.class    ,"htspos_payment_method"             ));
    /**
     * The discount reference is tracked on both sides; the discount value column further down uses
     * the same first-side table, rabatte.
     */
    ColumnDef                   discount_id                     = new ColumnDef( "_ba_rabatte"                                 ,ColumnType.TInteger, new SyncStatusTracker( DiscountsModel.class         ,"rabatte"                           ),"discount_id"                              ,ColumnType.TInteger, new SyncStatusTracker( DiscountsModel.class         ,"htspos_discounts"                  ));
    /**
     * The delete reference points at DeleteMethodModel on both sides.
     */
    ColumnDef                   delete_id                       = new ColumnDef( "_ba_stornogrund"                             ,ColumnType.TInteger, new SyncStatusTracker( DeleteMethodModel.class      ,"stornogrund"                       ),"delete_id"                                ,ColumnType.TInteger, new SyncStatusTracker( DeleteMethodModel.class      ,"htspos_delete_method"              ));
    /**
     * This is the same tracker pair that ProductModel's defaultGang uses, so an order line and a
     * product reference SequenceOrderModel through the same table names.
     */
    ColumnDef                   sequence_id                     = new ColumnDef( "_ba_gang"                                    ,ColumnType.TInteger, new SyncStatusTracker( SequenceOrderModel.class     ,"gang"                              ),"sequence_id"                              ,ColumnType.TInteger, new SyncStatusTracker( SequenceOrderModel.class     ,"htspos_sequence_order"             ));
    /**
     * The paying user is linked to UserModel through the user table and res_users, as
     * cancel_user_id is in the cancellation model.
     */
    ColumnDef                   paid_user_id                    = new ColumnDef( "_bp_bezahlt_user_id"                         ,ColumnType.TInteger, new SyncStatusTracker( UserModel.class              ,"user"                              ),"paid_user_id"                             ,ColumnType.TInteger, new SyncStatusTracker( UserModel.class              ,"res_users"                         ));
    /**
     * The tracker names produkte and product_product, which are the table names ProductModel
     * passes to init.
     */
    ColumnDef                   product_id                      = new ColumnDef( "_bp_produkt"                                 ,ColumnType.TInteger, new SyncStatusTracker( ProductModel.class           ,"produkte"                          ),"product_id"                               ,ColumnType.TInteger, new SyncStatusTracker( ProductModel.class           ,"product_product"                   ));
    /**
     * The invoice and receipt references on this and the next line are tracked on both sides,
     * through InvoiceModel and ReceiptModel.
     */
    ColumnDef                   htspos_invoice_id               = new ColumnDef( "_r_nummer"                                   ,ColumnType.TInteger, new SyncStatusTracker( InvoiceModel.class           ,"rechnungen"                        ),"htspos_invoice_id"                        ,ColumnType.TInteger, new SyncStatusTracker( InvoiceModel.class           ,"htspos_invoice"                    ));
    ColumnDef                   htspos_receipt_id               = new ColumnDef( "_b_nummer"                                   ,ColumnType.TInteger, new SyncStatusTracker( ReceiptModel.class           ,"bons"                              ),"htspos_receipt_id"                        ,ColumnType.TInteger, new SyncStatusTracker( ReceiptModel.class           ,"htspos_receipt"                    ));
    /**
     * This is the same tracker pair as in OrderProductOptionsModel, although the first-side column
     * name here starts with _ba_ rather than _bpo_.
     */
    ColumnDef                   set_order_product_option_id     = new ColumnDef( "_ba_bestellungen_produkte_produkte_optionen" ,ColumnType.TInteger, new SyncStatusTracker( SetOrderProductOptionsModel.class,"bestellungen_produkte_produkte_optionen"),"set_order_product_option_id"          ,ColumnType.TInteger, new SyncStatusTracker( SetOrderProductOptionsModel.class,"htspos_set_order_product_option"       ));

    /**
     * The first-side name p_preis matches ProductModel's price column. The second side is a plain
     * float with a null tracker.
     */
    ColumnDef                   price_unit                      = new ColumnDef( "p_preis"                                     ,ColumnType.TFloat   , new SyncStatusTracker( ProductModel.class          ,"produkte"                          ),"price_unit"                               ,ColumnType.TFloat   , null                                                                                                                      );
    /**
     * The payment time is a datetime with no tracker on either side.
     */
    ColumnDef                   pay_date_time                   = new ColumnDef( "bp_bezahlt_zeit"                             ,ColumnType.TDatetime                                                                                         ,"pay_date_time"                          ,ColumnType.TDatetime                                                                                         );
    /**
     * The discount value is read through DiscountsModel on the first side only; the second side
     * passes null.
     */
    ColumnDef                   discount                        = new ColumnDef( "ra_wert"                                     ,ColumnType.TFloat   , new SyncStatusTracker( DiscountsModel.class        ,"rabatte"                           ),"discount"                                 ,ColumnType.TFloat   , null                                                                                                                      );
    /**
     * p_steuer is ProductModel's first-side tax name; here it maps to tax instead of
     * hts_tax_value.
     */
    ColumnDef                   tax                             = new ColumnDef( "p_steuer"                                    ,ColumnType.TFloat   , new SyncStatusTracker( ProductModel.class          ,"produkte"                          ),"tax"                                      ,ColumnType.TFloat   , null                                                                                                                      );
    /**
     * The three scale columns starting here are plain floats on both sides with no tracker.
     */
    ColumnDef                   scale_weight                    = new ColumnDef( "bp_weight"                                   ,ColumnType.TFloat                                                                                            ,"scale_weight"                           ,ColumnType.TFloat                                                                                            );
    ColumnDef                   scale_tara                      = new ColumnDef( "bp_tara"                                     ,ColumnType.TFloat                                                                                            ,"scale_tara"                             ,ColumnType.TFloat                                                                                            );
    ColumnDef                   scale_factor                    = new ColumnDef( "bp_factor"                                   ,ColumnType.TFloat                                                                                            ,"scale_factor"                           ,ColumnType.TFloat                                                                                            );
    /**
     * sec_tax is an integer on both sides, unlike the float tax column.
     */
    ColumnDef                   sec_tax                         = new ColumnDef( "bp_steuer_selection"                         ,ColumnType.TInteger                                                                                          ,"sec_tax"                                ,ColumnType.TInteger                                                                                          );
    /**
     * The first-side name p_no_discount matches ProductModel's noDiscount column, and only the
     * first side is tracked.
     */
    ColumnDef                   dont_apply_discount             = new ColumnDef( "p_no_discount"                               ,ColumnType.TBoolean , new SyncStatusTracker( ProductModel.class          ,"produkte"                          ),"dont_apply_discount"                      ,ColumnType.TBoolean , null                                                                                                                      );

    /**
     * The field initializers above run after super(pContext) returns and before init, so every
     * column exists when init is called.
     */
    public OrderProductsModel( Context pContext )
    {
        super( pContext );
        init( "htspos_order_product", "bestellungen_produkte", null, null );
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
