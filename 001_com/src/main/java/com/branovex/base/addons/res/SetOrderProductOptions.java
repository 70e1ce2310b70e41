/*
 * Maps the server model htspos.set_order_product_option to a local table holding a POS machine
 * link, a product option count and a random device ID. Records may be created and updated on the
 * server, but the delete overrides return false for both server and local.
 * disallowCreateUpdateRecordOnLocal, skipUpdateOnLocal and notCheckForWriteDate all return true.
 * defaultDomain asks only for htspos_id equal to Integer.MIN_VALUE.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;

public class SetOrderProductOptions extends OModel {

    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.set_order_product_options";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);

    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids",PosSetMachines.class,OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn product_option_count = new OColumn("product_option_count", OInteger.class).setDefaultValue(0);

    /**
     * The default comes from getRandomDeviceID, called once when this field is initialized for the
     * model instance.
     */
    OColumn random_device_id = new OColumn("random_device_id", OInteger.class).setDefaultValueRuntime(getRandomDeviceID());

    public SetOrderProductOptions(Context context, OUser user) {
        super(context, "htspos.set_order_product_option", user);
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
        return false;
    }

    @Override
    public boolean allowDeleteRecordOnServer() {
        return false;
    }

    @Override
    public boolean disallowCreateUpdateRecordOnLocal() {
        return true;
    }

    @Override
    public boolean skipUpdateOnLocal() {
        return true;
    }

    @Override
    public boolean notCheckForWriteDate() {
        return true;
    }

    @Override
    public ODomain defaultDomain() {
        ODomain domain = new ODomain();
        // Only a record whose htspos_id is -2147483648 would match this single condition, while
        // new local rows default htspos_id to 0.
        domain.add("htspos_id", "=", Integer.MIN_VALUE);
        return domain;
    }


    // Failing ALTER TABLE statements (e.g. column already present) are ignored
    @Override
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.info(TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // Tests newVersion, so the ALTER is retried on every upgrade to version 8 or later.
        if (newVersion >= 8) {
            AppLog.info(TAG, "Add Column product_option_count");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN product_option_count INTEGER");
            } catch (Exception ignored) {}
        }

        super.onModelUpgrade(db, oldVersion, newVersion);
    }

}
