/*
 * Maps product groups between the produktgruppen table and the htspos_productgroups model using
 * five plain columns. ProductModel's productGroup column tracks this model under those two names.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.storage.ColumnType;
import app.storage.ColumnDef;

public class ProductGroupsModel extends POSModel
{
    // Model Columns:
    ColumnDef                   name                  = new ColumnDef( "pg_name"        ,ColumnType.TString                  , "name"             ,ColumnType.TString             );
    ColumnDef                   color                 = new ColumnDef( "pg_color"       ,ColumnType.TInteger                 , "color"            ,ColumnType.TInteger            );
    /**
     * The field tax maps to hts_tax_value, the same second-side name ProductModel gives its tax.
     * The fields order and symbol map to htspos_-prefixed names.
     */
    ColumnDef                   tax                   = new ColumnDef( "pg_steuer"      ,ColumnType.TFloat                   , "hts_tax_value"    ,ColumnType.TFloat              );
    ColumnDef                   order                 = new ColumnDef( "pg_order"       ,ColumnType.TInteger                 , "htspos_order"     ,ColumnType.TInteger            );
    ColumnDef                   symbol                = new ColumnDef( "pg_symbol"      ,ColumnType.TInteger                 , "htspos_symbol"    ,ColumnType.TInteger            );

    public ProductGroupsModel( Context pContext )
    {
        super( pContext );
        init( "htspos_productgroups", "produktgruppen", null, null );
    }
}
