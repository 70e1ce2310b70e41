/*
 * Maps payment methods between the bezahlart table and the htspos_payment_method model using four
 * plain columns with no trackers. Other models here track references to it under those two names.
 * It overrides none of the allow permission methods.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.storage.ColumnType;
import app.storage.ColumnDef;

public class PaymentMethodsModel extends POSModel
{
    // Model Columns:
    ColumnDef                   name                =  new ColumnDef( "ba_name"           ,ColumnType.TString                       , "name"          ,ColumnType.TString                     );
    ColumnDef                   htspos_order        =  new ColumnDef( "ba_order"          ,ColumnType.TInteger                      , "htspos_order"  ,ColumnType.TInteger                    );
    /**
     * The first-side column ba_fp_paymentTypeIndex is paired with the second-side field
     * discount_value. The Java field takes the second-side name.
     */
    ColumnDef                   discount_value      =  new ColumnDef( "ba_fp_paymentTypeIndex", ColumnType.TInteger                 , "discount_value",ColumnType.TInteger                    );
    ColumnDef                   generic_config      =  new ColumnDef( "ba_generic_config" , ColumnType.TString                      , "generic_config",ColumnType.TString                     );

    public PaymentMethodsModel( Context pContext )
    {
        super( pContext );
        init( "htspos_payment_method", "bezahlart", null, null );
    }
}
