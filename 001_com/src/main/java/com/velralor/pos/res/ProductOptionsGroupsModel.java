/*
 * Maps option groups between the produkt_optionen_gruppe table and the product_options_groups
 * model, with selection rules, ordering and a link to an option group set. The link uses the same
 * tracker pair as ProductModel's productOptionGroupSet, so both models reference
 * SetProductOptionsModel under the same table names.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import app.storage.ColumnType;
import app.storage.ColumnDef;

public class ProductOptionsGroupsModel extends POSModel
{
    // Model Columns:
    ColumnDef                   name                    = new ColumnDef( "pog_name"                                    ,ColumnType.TString                   , "name"                                     ,ColumnType.TString                 );
    /**
     * multiple_selection is a boolean on both sides.
     */
    ColumnDef                   multiple_selection      = new ColumnDef( "pog_auswahltyp"                              ,ColumnType.TBoolean                  , "multiple_selection"                       ,ColumnType.TBoolean                );
    /**
     * optional and order_all are integers on the first side and booleans on the second.
     */
    ColumnDef                   optional                = new ColumnDef( "pog_optional"                                ,ColumnType.TInteger                  , "optional"                                 ,ColumnType.TBoolean                );
    ColumnDef                   productOptionGroupSet   = new ColumnDef( "_pog_master_produkt_optionen_id"             ,ColumnType.TInteger, new SyncStatusTracker( SetProductOptionsModel.class, "master_produkt_optionen" ) ,"product_option_group_set_id"  ,ColumnType.TInteger       ,new SyncStatusTracker( SetProductOptionsModel.class, "product_option_groups_set"  ));
    ColumnDef                   order_all               = new ColumnDef( "pog_order_all"                               ,ColumnType.TInteger                  , "order_all"                                ,ColumnType.TBoolean                );
    /**
     * The field sequence maps the first-side column pog_order, an integer on both sides.
     */
    ColumnDef                   sequence                = new ColumnDef( "pog_order"                                   ,ColumnType.TInteger                  , "sequence"                                 ,ColumnType.TInteger                );

    public ProductOptionsGroupsModel( Context pContext )
    {
        super( pContext );
        init( "product_options_groups", "produkt_optionen_gruppe", null, null );
    }
}
