/*
 * Maps link rows between attribute values and products. There are two integer columns, each
 * tracked on both sides through ProductAttributeValueModel or ProductModel. The trackers use the
 * same table names those models pass to init.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import app.storage.ColumnType;
import app.storage.ColumnDef;

public class ProductAttributeValueProductModel extends POSModel
{
    // Model Columns:
    ColumnDef                   product_attribute_value_id = new ColumnDef( "_pvp_produkt_variant_id" ,ColumnType.TInteger, new SyncStatusTracker( ProductAttributeValueModel.class,"produkt_variant"               ), "product_attribute_value_id"                 , ColumnType.TInteger, new SyncStatusTracker( ProductAttributeValueModel.class  ,"product_attribute_value"      ));
    ColumnDef                   product_product_id         = new ColumnDef( "_pvp_produkt_id"         ,ColumnType.TInteger, new SyncStatusTracker( ProductModel.class                  ,"produkte"                       ), "product_product_id"                         , ColumnType.TInteger, new SyncStatusTracker( ProductModel.class                 ,"product_product"              ));

    public ProductAttributeValueProductModel( Context pContext )
    {
        super( pContext );
        init( "product_attribute_value_product_product_rel", "produkt_variant_produkt", null, null );
    }
    /**
     * This is the only model here that overrides allowPermDeleteRecordOnLocal, and it returns
     * true; the other permission methods are not overridden.
     */
    @Override
    public boolean allowPermDeleteRecordOnLocal()   { return true; }
}
