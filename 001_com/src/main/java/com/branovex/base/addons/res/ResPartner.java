/*
 * Maps res.partner into the local ORM for one account, with contact, address and reference text
 * columns, an integer id column and two many-to-one links. The four allow overrides each return
 * true, permitting creation and update on the server and deletion both locally and on the server.
 */
package com.branovex.base.addons.res;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.support.OUser;

/**
 * Customers of res.partner, the columns the POS customer table (CustomerModel) is synced with.
 * Created, changed and deleted both locally and on the server.
 */
public class ResPartner extends OModel {

    /**
     * Records without a value get 0.
     */
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    /**
     * The only required column, limited to 100 characters.
     */
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();
    OColumn phone = new OColumn("Phone", OVarchar.class);
    OColumn mobile = new OColumn("Mobile", OVarchar.class);
    OColumn email = new OColumn("Email", OVarchar.class);
    OColumn comment = new OColumn("Comment", OVarchar.class);
    OColumn ref = new OColumn("Reference", OVarchar.class);
    OColumn vat = new OColumn("VAT", OVarchar.class);
    OColumn street = new OColumn("Street", OVarchar.class);
    OColumn city = new OColumn("City", OVarchar.class);
    OColumn zip = new OColumn("Zip", OVarchar.class);
    OColumn room = new OColumn("Room", OVarchar.class);
    /**
     * Points to one Discounts record.
     */
    OColumn htspos_discount = new OColumn("htspos_discount", Discounts.class, OColumn.RelationType.ManyToOne);
    /**
     * Points to one PaymentMethods record.
     */
    OColumn htspos_payment_method = new OColumn("htspos_payment_method", PaymentMethods.class, OColumn.RelationType.ManyToOne);

    public ResPartner(Context context, OUser user) {
        super(context, "res.partner", user);
        setHasMailChatter(false);
    }

    @Override
    public boolean allowCreateRecordOnServer() {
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

    @Override
    public boolean allowDeleteRecordOnServer() {
        return true;
    }
}
