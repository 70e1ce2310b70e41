/*
 * Defines a table with a single name column, registered with init under
 * "product_option_groups_set" and "master_produkt_optionen" with no filters.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import static app.storage.ColumnType.*;
import app.storage.ColumnDef;

public class SetProductOptionsModel extends POSModel
{
    ColumnDef name;
    
    public SetProductOptionsModel(Context ctx)
    {
        super(ctx);
        name = new ColumnDef("mpo_name", TString, "name", TString);
        init("product_option_groups_set", "master_produkt_optionen", null, null);
    }
}
