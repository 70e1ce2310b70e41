/*
 * Describes cancelled order lines. Each ColumnDef pairs a column of the table named second in init
 * with a field of the model named first. The columns cover the order, discount, user and product
 * references; the price, discount and tax values; the cancel time, quantity and scale readings.
 * The references carry a SyncStatusTracker on both sides naming the referenced model and its table
 * for that side. The copied values price_unit, discount and tax carry a tracker only on the first
 * side. Field initializers run after super(pContext) and before init, so the columns are set when
 * init runs. Only local create and update are permitted.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import app.storage.ColumnType;
import app.storage.ColumnDef;

public class OrderProductsCancellationModel extends POSModel
{
    // Model Columns:
    ColumnDef                   htspos_order_id         = new ColumnDef( "_bps_bestellung"                        , ColumnType.TInteger, new SyncStatusTracker( OrderModel.class   ,    "bestellungen"           ), "htspos_order_id"                            , ColumnType.TInteger, new SyncStatusTracker( OrderModel.class   ,    "htspos_order"           ));
    /**
     * Tracked on both sides through DiscountsModel; the discount value column further down reads
     * from the same first-side table, rabatte.
     */
    ColumnDef                   discount_id             = new ColumnDef( "_bps_rabatte"                           , ColumnType.TInteger, new SyncStatusTracker( DiscountsModel.class,    "rabatte"                ), "discount_id"                                , ColumnType.TInteger, new SyncStatusTracker( DiscountsModel.class,    "htspos_discounts"       ));
    /**
     * The cancelling user is linked to UserModel on both sides, through the user table and
     * res_users.
     */
    ColumnDef                   cancel_user_id          = new ColumnDef( "_bps_user_id"                           , ColumnType.TInteger, new SyncStatusTracker( UserModel.class    ,    "user"                   ), "cancel_user_id"                             , ColumnType.TInteger, new SyncStatusTracker( UserModel.class    ,    "res_users"              ));
    /**
     * The tracker table names produkte and product_product are the two names ProductModel passes
     * to its init.
     */
    ColumnDef                   product_id              = new ColumnDef( "_bps_produkt"                           , ColumnType.TInteger, new SyncStatusTracker( ProductModel.class ,    "produkte"               ), "product_id"                                 , ColumnType.TInteger, new SyncStatusTracker( ProductModel.class ,    "product_product"        ));
    /**
     * The first-side name p_preis is also the first-side name of ProductModel's price column. The
     * second side here is a plain float named price_unit with a null tracker.
     */
    ColumnDef                   price_unit              = new ColumnDef( "p_preis"                                , ColumnType.TFloat  , new SyncStatusTracker( ProductModel.class ,    "produkte"               ), "price_unit"                                 , ColumnType.TFloat  , null                                                                                                                      );
    /**
     * The cancel time has no tracker on either side and is a datetime in both schemas.
     */
    ColumnDef                   cancel_date_time        = new ColumnDef( "bps_storno_zeit"                        , ColumnType.TDatetime                                                                                  , "cancel_date_time"                            , ColumnType.TDatetime                                                                                           );
    /**
     * Only the first side is tracked, through DiscountsModel. That leaves discount_id as the only
     * discount reference tracked in both schemas.
     */
    ColumnDef                   discount                = new ColumnDef( "ra_wert"                                , ColumnType.TFloat  , new SyncStatusTracker( DiscountsModel.class,    "rabatte"                ), "discount"                                   , ColumnType.TFloat  , null                                                                                                                      );
    /**
     * ProductModel also uses p_steuer as a first-side name, but there it maps to hts_tax_value
     * rather than tax.
     */
    ColumnDef                   tax                     = new ColumnDef( "p_steuer"                               , ColumnType.TFloat  , new SyncStatusTracker( ProductModel.class ,    "produkte"               ), "tax"                                        , ColumnType.TFloat  , null                                                                                                                      );
    /**
     * sec_tax is an integer on both sides, while tax above is a float.
     */
    ColumnDef                   sec_tax                 = new ColumnDef( "bps_steuer_selection"                   , ColumnType.TInteger                                                                                   , "sec_tax"                                     , ColumnType.TInteger                                                                                            );
    /**
     * The quantity is a plain integer on both sides with no tracker.
     */
    ColumnDef                   qty                     = new ColumnDef( "bps_qty"                                , ColumnType.TInteger                                                                                   , "qty"                                         , ColumnType.TInteger                                                                                            );
    /**
     * scale_weight, scale_tara and scale_factor are plain floats on both sides with no tracker,
     * and they share the bps_ first-side prefix.
     */
    ColumnDef                   scale_weight            = new ColumnDef( "bps_weight"                             , ColumnType.TFloat                                                                                     , "scale_weight"                                , ColumnType.TFloat                                                                                              );
    ColumnDef                   scale_tara              = new ColumnDef( "bps_tara"                               , ColumnType.TFloat                                                                                     , "scale_tara"                                  , ColumnType.TFloat                                                                                              );
    ColumnDef                   scale_factor            = new ColumnDef( "bps_factor"                             , ColumnType.TFloat                                                                                     , "scale_factor"                                , ColumnType.TFloat                                                                                              );

    public OrderProductsCancellationModel( Context pContext )
    {
        super( pContext );
        init( "htspos_order_product_cancellation", "bestellungen_produkte_storno", null, null );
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
