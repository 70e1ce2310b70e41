/*
 * Maps attribute values between the produkt_variant table and the product_attribute_value model,
 * with a name, a sequence and the attribute name as plain columns.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.storage.ColumnType;
import app.storage.ColumnDef;

public class ProductAttributeValueModel extends POSModel
{
    // Model Columns:
    ColumnDef                   name                =  new ColumnDef( "pv_name"      ,ColumnType.TString                       , "name"            ,ColumnType.TString                     );
    ColumnDef                   sequence            =  new ColumnDef( "pv_order"     ,ColumnType.TInteger                      , "sequence"        ,ColumnType.TInteger                    );
    ColumnDef                   attribute_name      =  new ColumnDef( "pv_attribut"  ,ColumnType.TString                       , "attribute_name"  ,ColumnType.TString                     );

    public ProductAttributeValueModel( Context pContext )
    {
        // Unlike the other models here, this constructor passes true as a second argument to the
        // POSModel constructor.
        super( pContext, true );
        init( "product_attribute_value", "produkt_variant", null, null );
    }
}
