/*
 * Defines a two-column table holding a name and an integer order. Its order maps to
 * "htspos_order", as the order columns of the rooms, tables and product-option models do.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import static app.storage.ColumnType.*;
import app.storage.ColumnDef;

public class SequenceOrderModel extends POSModel
{
    ColumnDef name;
    ColumnDef order;
    
    public SequenceOrderModel(Context ctx)
    {
        super(ctx);
        name = new ColumnDef("g_name", TString, "name", TString);
        order = new ColumnDef("g_order", TInteger, "htspos_order", TInteger);
        init("htspos_sequence_order", "gang", null, null);
    }
}
