/*
 * Maps printer settings between the printer table and the htspos_printers model. No column carries
 * a tracker, and none of the allow permission methods is overridden.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.storage.ColumnType;
import app.storage.ColumnDef;

public class PrintersModel extends POSModel
{
    // Model Columns:
    ColumnDef                   name                =   new ColumnDef( "pr_name"         ,ColumnType.TString                     , "name"                ,ColumnType.TString                    );
    /**
     * The Java fields use camelCase while the second-side names use underscores; for example,
     * customerDisplay is customer_display on the second side.
     */
    ColumnDef                   address             =   new ColumnDef( "pr_addr"         ,ColumnType.TString                     , "address"             ,ColumnType.TString                    );
    /**
     * Four columns change type between the two sides. client_bypass and sound_drawer are integers
     * on the first side and booleans on the second. connection_type and drawer_type are integers
     * on the first side and strings on the second.
     */
    ColumnDef                   clientBypass        =   new ColumnDef( "pr_control"      ,ColumnType.TInteger                    , "client_bypass"       ,ColumnType.TBoolean                   );
    ColumnDef                   connectionType      =   new ColumnDef( "pr_connect_mode" ,ColumnType.TInteger                    , "connection_type"     ,ColumnType.TString                    );
    ColumnDef                   customerDisplay     =   new ColumnDef( "pr_display_name" ,ColumnType.TString                     , "customer_display"    ,ColumnType.TString                    );
    ColumnDef                   drawerType          =   new ColumnDef( "pr_drawer"       ,ColumnType.TInteger                    , "drawer_type"         ,ColumnType.TString                    );
    ColumnDef                   printerModel        =   new ColumnDef( "pr_type"         ,ColumnType.TString                     , "printer_model"       ,ColumnType.TString                    );
    ColumnDef                   soundDrawer         =   new ColumnDef( "pr_sound"        ,ColumnType.TInteger                    , "sound_drawer"        ,ColumnType.TBoolean                   );
    /**
     * The field order maps pr_order to htspos_order, the same second-side name that ProductModel
     * and ProductGroupsModel use for their ordering columns.
     */
    ColumnDef                   order               =   new ColumnDef( "pr_order"        ,ColumnType.TInteger                    , "htspos_order"        ,ColumnType.TInteger                   );

    public PrintersModel( Context pContext )
    {
        super( pContext );
        init( "htspos_printers", "printer", null, null );
    }
}
