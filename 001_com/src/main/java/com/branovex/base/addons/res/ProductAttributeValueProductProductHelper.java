/*
 * Model named product.attribute_value_product_product_rel that holds only an htspos_id column.
 * skipModelCreation returns true, and its flags allow deletion on the server only, refusing server
 * creates and updates as well as local deletes. Its name, apart from the dot, is that of the link
 * table declared in ProductAttributeValue.
 */
package com.branovex.base.addons.res;

import android.content.Context;


import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.support.OUser;

public class ProductAttributeValueProductProductHelper extends OModel {

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);

    public ProductAttributeValueProductProductHelper(Context context, OUser user) {
        super(context, "product.attribute_value_product_product_rel", user);
        setHasMailChatter(false);
    }

    @Override
    public boolean allowCreateRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowDeleteRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowUpdateRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowDeleteRecordInLocal() {
        return false;
    }

    @Override
    public boolean skipModelCreation() {
        return true;
    }
}
