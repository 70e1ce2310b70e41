/*
 * Maps order product options between two schemas. Each ColumnDef pairs a column name and type from
 * the table named second in init with a field name and type from the model named first in init. A
 * column may also carry a SyncStatusTracker on either side, naming a referenced model class and a
 * table. Java runs these field initializers after super(pContext) returns and before init(...), so
 * every column is set when init is called. The six allow overrides report that records may be
 * created and updated locally but not deleted, and that no change is permitted on the POS side.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import app.storage.ColumnType;
import app.storage.ColumnDef;

public class OrderProductOptionsModel extends POSModel
{
    // Model Columns:
    ColumnDef                   product_option_id               = new ColumnDef( "_bpo_produkte_optionen"                      , ColumnType.TInteger, new SyncStatusTracker( ProductOptionsModel.class      ,    "bestellungen_produkte_optionen"   ), "product_option_id"                    , ColumnType.TInteger, new SyncStatusTracker( ProductOptionsModel.class      ,    "product_options"                   ));
    /**
     * The first side declares this flag as an integer and the second side as a boolean, so the two
     * schemas store it in different types.
     */
    ColumnDef                   prepared_status                 = new ColumnDef( "bpo_bearbeitet"                              , ColumnType.TInteger                                                                                          , "prepared_status"                       , ColumnType.TBoolean                                                                                          );
    /**
     * Both trackers name SetOrderProductOptionsModel, one with its first-side table and one with
     * its second-side table, so this reference is tracked on both sides.
     */
    ColumnDef                   set_order_product_option_id     = new ColumnDef( "_bpo_bestellungen_produkte_produkte_optionen", ColumnType.TInteger, new SyncStatusTracker( SetOrderProductOptionsModel.class,    "bestellungen_produkte_produkte_optionen"), "set_order_product_option_id"   , ColumnType.TInteger, new SyncStatusTracker( SetOrderProductOptionsModel.class,    "htspos_set_order_product_option"  ));

    /**
     * price_unit, tax and dont_apply_discount take their first-side columns from the
     * produkt_optionen table tracked through ProductOptionsModel. They pass null as the second
     * tracker, so only the first side carries a reference for them.
     */
    ColumnDef                   price_unit                      = new ColumnDef( "po_preis"                                    , ColumnType.TFloat  , new SyncStatusTracker( ProductOptionsModel.class      ,    "produkt_optionen"                 ), "price_unit"                           , ColumnType.TFloat  , null                                                                                    );
    ColumnDef                   tax                             = new ColumnDef( "po_steuer"                                   , ColumnType.TFloat  , new SyncStatusTracker( ProductOptionsModel.class      ,    "produkt_optionen"                 ), "tax"                                  , ColumnType.TFloat  , null                                                                                    );
    ColumnDef                   dont_apply_discount             = new ColumnDef( "po_no_discount"                              , ColumnType.TBoolean, new SyncStatusTracker( ProductOptionsModel.class      ,    "produkt_optionen"                 ), "dont_apply_discount"                  , ColumnType.TBoolean, null                                                                                    );

    public OrderProductOptionsModel( Context pContext )
    {
        super( pContext );
        init( "htspos_order_product_option", "bestellungen_produkte_optionen", null, null );
    }
    /**
     * Local deletion is refused while local update and create are allowed, so option rows can be
     * added and edited on this side but not removed.
     */
    @Override
    public boolean allowDeleteRecordOnLocal()   { return false; }
    @Override
    public boolean allowUpdateRecordOnLocal()   { return true;  }
    @Override
    public boolean allowCreateRecordOnLocal()   { return true;  }
    /**
     * All three POS-side permissions return false.
     */
    @Override
    public boolean allowDeleteRecordOnPOS()     { return false; }
    @Override
    public boolean allowUpdateRecordOnPOS()     { return false; }
    @Override
    public boolean allowCreateRecordOnPOS()     { return false; }
}
