/*
 * Defines a link table that joins product option groups to product options. Each of its two
 * columns references one of those models through a SyncStatusTracker per side, and init gets the
 * two table names with no filters.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import static app.storage.ColumnType.*;
import app.storage.ColumnDef;

public class ProductOptionsProductOptionsGroupsModel extends POSModel
{
    ColumnDef product_option_group_id;
    ColumnDef product_option_id;

    /**
     * Permits permanent deletion of these link rows on the local side; no other model shown here
     * overrides this method.
     */
    @Override public boolean allowPermDeleteRecordOnLocal() { return true; }

    public ProductOptionsProductOptionsGroupsModel(Context ctx)
    {
        super(ctx);

        product_option_group_id = new ColumnDef("_popog_produkt_optionen_gruppe_id", TInteger, new SyncStatusTracker(ProductOptionsGroupsModel.class, "produkt_optionen_gruppe"), "product_option_group_id", TInteger, new SyncStatusTracker(ProductOptionsGroupsModel.class, "product_options_groups"));
        product_option_id = new ColumnDef("_popog_produkt_optionen_id", TInteger, new SyncStatusTracker(ProductOptionsModel.class, "produkt_optionen"), "product_option_id", TInteger, new SyncStatusTracker(ProductOptionsModel.class, "product_options"));
        init("product_options_product_options_groups_rel", "produkt_optionen_produkt_optionen_gruppe", null, null);
    }
}
