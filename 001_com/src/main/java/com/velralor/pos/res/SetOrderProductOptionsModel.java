/*
 * Defines a table with one integer column, product_option_count. Records can be created and
 * updated only on the local side, and deletion is refused on both sides.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import static app.storage.ColumnType.*;
import app.storage.ColumnDef;

public class SetOrderProductOptionsModel extends POSModel
{
    ColumnDef product_option_count;

    /**
     * These six overrides match those in ReceiptModel and StandModel: local create and update
     * return true, and every other one returns false.
     */
    @Override public boolean allowCreateRecordOnLocal() { return true; }
    @Override public boolean allowUpdateRecordOnLocal() { return true; }
    @Override public boolean allowDeleteRecordOnLocal() { return false; }
    @Override public boolean allowCreateRecordOnPOS() { return false; }
    @Override public boolean allowUpdateRecordOnPOS() { return false; }
    @Override public boolean allowDeleteRecordOnPOS() { return false; }
    
    public SetOrderProductOptionsModel(Context ctx)
    {
        super(ctx);
        product_option_count = new ColumnDef("produkt_option_count", TInteger, "product_option_count", TInteger);
        init("htspos_set_order_product_option", "bestellungen_produkte_produkte_optionen", null, null);
    }
}
