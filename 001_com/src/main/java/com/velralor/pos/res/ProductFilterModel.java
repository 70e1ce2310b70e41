/*
 * Maps filter categories between the produkte_filter table and the filter_category model.
 * ProductModel's filter_id column tracks this model under exactly those two names.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.storage.ColumnType;
import app.storage.ColumnDef;

public class ProductFilterModel extends POSModel
{
    // Model Columns:
    ColumnDef                   name                = new ColumnDef( "pf_name"       ,ColumnType.TString                      , "name"            ,ColumnType.TString            );
    ColumnDef                   filter_order        = new ColumnDef( "pf_order"      ,ColumnType.TInteger                     , "filter_order"    ,ColumnType.TInteger           );

    public ProductFilterModel( Context pContext )
    {
        super( pContext );
        init( "filter_category", "produkte_filter", null, null );
    }
}
