/*
 * Describes the local table of the htspos.order_product_option_cancellation model. Each row
 * records a cancelled product option: who cancelled it and when, the order it belonged to, and the
 * quantity, price, tax, discount and secondary tax. Most of these columns are marked required, and
 * the machine and random device defaults are taken once, when the model is built. Unlike its
 * sibling models, it adds no columns on upgrade.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.OColumn.RelationType;
import com.branovex.core.orm.fields.types.ODateTime;
import com.branovex.core.orm.fields.types.OFloat;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;

public class OrderProductOptionsCancellation extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.order_product_option_cancellation";

    OColumn product_option_id = new OColumn("product_option_id", ProductOptions.class, RelationType.ManyToOne).setRequired();
    OColumn cancel_user_id = new OColumn("cancel_user_id", ResUsers.class, RelationType.ManyToOne).setRequired();
    OColumn cancel_date_time = new OColumn("cancel_date_time", ODateTime.class).setRequired();
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn htspos_order_id = new OColumn("htspos_order_id", Order.class, RelationType.ManyToOne);
    OColumn discount = new OColumn("discount", OFloat.class).setRequired();
    OColumn price_unit = new OColumn("price_unit", OFloat.class).setRequired();
    OColumn tax = new OColumn("tax", OFloat.class).setRequired();
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn random_device_id = new OColumn("random_device_id", OInteger.class).setDefaultValueRuntime(getRandomDeviceID());
    /**
     * An integer, unlike the float tax column; it defaults to 0 and is also marked required.
     */
    OColumn sec_tax = new OColumn("sec_tax", OInteger.class).setDefaultValue(0).setRequired();
    OColumn discount_id = new OColumn("discount_id", Discounts.class, RelationType.ManyToOne);

    OColumn qty = new OColumn("qty",OInteger.class).setRequired();

    public OrderProductOptionsCancellation(Context context, OUser user) {
        super(context, "htspos.order_product_option_cancellation", user);
        setHasMailChatter(false);
    }
    @Override
    public ODomain defaultDomain() {
        // Filters on htspos_id equal to Integer.MIN_VALUE; new rows default that column to 0, so
        // they do not match.
        ODomain domain = new ODomain();
        domain.add("htspos_id", "=", Integer.MIN_VALUE);
        return domain;
    }

    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Only logs the versions and delegates to the base upgrade. A column added to this model
        // later must get its own version-gated ALTER block here, as in Order.
        AppLog.info(TAG, "onModelUpgrade, oldVersion: "+oldVersion+", newVersion: "+newVersion);
        super.onModelUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Same constant hook answers as the other order models: creation and update on the server
     * return true, and both delete hooks return false.
     */
    public boolean skipUpdateOnLocal(){
        return true;
    }
    public boolean notCheckForWriteDate(){
        return true;
    }
    public boolean disallowCreateUpdateRecordOnLocal(){
        return true;
    }
    public boolean  allowCreateRecordOnServer(){
        return true;
    }
    public boolean  allowUpdateRecordOnServer(){
        return true;
    }
    public boolean  allowDeleteRecordOnServer(){
        return false;
    }
    public boolean  allowDeleteRecordInLocal(){
        return false;
    }
}
