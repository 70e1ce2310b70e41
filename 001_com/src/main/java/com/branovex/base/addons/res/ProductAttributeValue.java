/*
 * Attribute values of the product.attribute.value model, with a name, a sequence and an attribute
 * name, linked many-to-many to product templates. All four create, update and delete flags return
 * true.
 */
package com.branovex.base.addons.res;

import android.content.Context;


import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.support.OUser;

public class ProductAttributeValue extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.product_attribute_value";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();
    OColumn sequence = new OColumn("Sequence", OInteger.class);
    OColumn attribute_name = new OColumn("attribute_name", OVarchar.class).setSize(100);
    /**
     * The link rows are kept in product_attribute_value_product_product_rel. Its
     * product_attribute_value_id column refers to this record and product_product_id to the
     * template side. setOwnORM(true) is set on this relation, and the label Variants differs from
     * the field name product_ids.
     */
    OColumn product_ids = new OColumn("Variants", ProductTemplate.class,
            OColumn.RelationType.ManyToMany)
            .setRelBaseColumn("product_attribute_value_id")
            .setRelRelationColumn("product_product_id")
            .setRelTableName("product_attribute_value_product_product_rel").setOwnORM(true);

    public ProductAttributeValue(Context context, OUser user) {
        super(context, "product.attribute.value", user);
        setHasMailChatter(false);
    }

    @Override
    public boolean allowCreateRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowDeleteRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowUpdateRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowDeleteRecordInLocal() {
        return true;
    }
}
