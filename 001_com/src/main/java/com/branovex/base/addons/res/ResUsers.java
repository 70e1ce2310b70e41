/*
 * Maps the server model res.users to a local table of POS users, holding a name, login, PIN code,
 * a link to a POS machine and a set of boolean right flags. All four allow* overrides return true,
 * so records may be created, updated and deleted on the server and deleted locally. defaultDomain
 * keeps only active POS users that are not customers. When the preference posMachineIDSDomain
 * holds machine IDs, it also keeps only users linked to one of them. onModelUpgrade adds columns
 * introduced by later schema versions and then hands over to the base upgrade.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OBoolean;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

import java.util.List;

public class ResUsers extends OModel {

    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.user";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);

    OColumn name = new OColumn("name",OVarchar.class);
    OColumn login = new OColumn("login", OVarchar.class).setDefaultValue(false);

    /**
     * Defaults to true, and customer below defaults to false, so a user created with defaults
     * meets the htspos_pos_user and customer conditions of defaultDomain.
     */
    OColumn htspos_pos_user = new OColumn("htspos_pos_user", OBoolean.class).setDefaultValue(Boolean.TRUE);
    OColumn customer = new OColumn("customer", OBoolean.class).setDefaultValue(Boolean.FALSE);

    OColumn htspos_pincode = new OColumn("htspos_pincode", OVarchar.class).setDefaultValue("");

    // Rights
    OColumn htspos_right_change_table = new OColumn("htspos_right_change_table", OBoolean.class);
    OColumn htspos_right_pay = new OColumn("htspos_right_pay", OBoolean.class);
    OColumn htspos_right_export = new OColumn("htspos_right_export", OBoolean.class);
    OColumn htspos_right_user_admin = new OColumn("htspos_right_user_admin", OBoolean.class);
    OColumn htspos_right_discounts = new OColumn("htspos_right_discounts", OBoolean.class);
    OColumn htspos_right_cash_close = new OColumn("htspos_right_cash_close", OBoolean.class);
    OColumn htspos_right_delete = new OColumn("htspos_right_delete", OBoolean.class);
    OColumn htspos_right_refund = new OColumn("htspos_right_refund", OBoolean.class);
    OColumn htspos_right_change_table_res = new OColumn("htspos_right_change_table_res", OBoolean.class);
    OColumn htspos_right_order = new OColumn("htspos_right_order", OBoolean.class);
    OColumn htspos_right_report = new OColumn("htspos_right_report", OBoolean.class);
    OColumn htspos_right_other_orders = new OColumn("htspos_right_other_orders", OBoolean.class);
    OColumn htspos_right_masterdata = new OColumn("htspos_right_masterdata", OBoolean.class);
    OColumn htspos_right_debitors = new OColumn("htspos_right_debitors", OBoolean.class);
    OColumn htspos_right_free_price = new OColumn("htspos_right_free_price", OBoolean.class);
    OColumn htspos_right_cash_close_input = new OColumn("htspos_right_cash_close_input", OBoolean.class);

    /**
     * The default is obtained by calling getDefaultPOSMachineID while this field initializer runs.
     * Java runs it after the OModel constructor has returned, once per model instance.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids",PosSetMachines.class,OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());

    OColumn htspos_addimat = new OColumn("htspos_addimat", OVarchar.class);
    /**
     * Defaults to true, matching the DEFAULT 'true' used when onModelUpgrade adds this column, so
     * rows that existed before the upgrade and new rows both start with the right granted.
     */
    OColumn htspos_right_cashdrawer = new OColumn("htspos_right_cashdrawer", OBoolean.class).setDefaultValue(Boolean.TRUE);
    OColumn htspos_right_cashbook = new OColumn("htspos_right_cashbook", OBoolean.class);
    OColumn htspos_right_park_invoice = new OColumn("htspos_right_park_invoice", OBoolean.class);

    /**
     * Four spare boolean rights, all added together in the version 35 upgrade block.
     */
    OColumn htspos_right_placeholder1 = new OColumn("htspos_right_placeholder1", OBoolean.class);
    OColumn htspos_right_placeholder2 = new OColumn("htspos_right_placeholder2", OBoolean.class);
    OColumn htspos_right_placeholder3 = new OColumn("htspos_right_placeholder3", OBoolean.class);
    OColumn htspos_right_placeholder4 = new OColumn("htspos_right_placeholder4", OBoolean.class);


    /**
     * Binds to the server model res.users and turns off mail chatter for it.
     */
    public ResUsers(Context context, OUser user) {
        super(context, "res.users", user);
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

    // Only active POS users that are not customers, limited to the configured POS machines if any
    @Override
    public ODomain defaultDomain() {

        ODomain domain = new ODomain();

        domain.add("htspos_pos_user", "=", true);
        domain.add("active", "=", true);
        domain.add("customer", "=", false);
        // The machine ID list is read from preferences each time the domain is built, so a changed
        // setting takes effect in the next domain without recreating the model.
        List<Integer> posMachineIDS = new OPreferenceManager(getContext().getApplicationContext(),true).getIntList("posMachineIDSDomain");
        // A null or empty list adds no machine condition, leaving users of every machine. For
        // example, a stored list [3, 5] adds htspos_machines_ids in [3, 5].
        if (posMachineIDS != null && posMachineIDS.size() > 0){
            domain.add("htspos_machines_ids", "in", posMachineIDS);
        }

        return domain;
    }

    // Failing ALTER TABLE statements (e.g. column already present) are ignored
    @Override
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.info(TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // Each block tests newVersion rather than oldVersion, so it runs on every upgrade whose
        // target is at or past that version. Upgrading from 30 to 35 runs all four blocks, and the
        // ALTERs for columns that are already present fail and are swallowed.
        if (newVersion >= 7) {
            AppLog.info(TAG, "Add Column htspos_addimat");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN htspos_addimat VARCHAR");
            } catch (Exception ignored) {}
        }

        if (newVersion >= 23) {
            AppLog.info(TAG, "Add Column htspos_right_cashdrawer");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN htspos_right_cashdrawer VARCHAR DEFAULT 'true'");
            } catch (Exception ignored) {}
        }

        if (newVersion >= 24) {
            AppLog.info(TAG, "Add Column htspos_right_cashbook");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN htspos_right_cashbook VARCHAR");
            } catch (Exception ignored) {}
        }

        // Each of the five columns has its own try, so one failing ALTER does not stop the later
        // ones from being added.
        if (newVersion >= 35) {
            AppLog.info(TAG, "Add Column htspos_right_park_invoice");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN htspos_right_park_invoice VARCHAR");
            } catch (Exception ignored) {}
            AppLog.info(TAG, "Add Column htspos_right_placeholder1");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN htspos_right_placeholder1 VARCHAR");
            } catch (Exception ignored) {}
            AppLog.info(TAG, "Add Column htspos_right_placeholder2");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN htspos_right_placeholder2 VARCHAR");
            } catch (Exception ignored) {}
            AppLog.info(TAG, "Add Column htspos_right_placeholder3");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN htspos_right_placeholder3 VARCHAR");
            } catch (Exception ignored) {}
            AppLog.info(TAG, "Add Column htspos_right_placeholder4");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN htspos_right_placeholder4 VARCHAR");
            } catch (Exception ignored) {}
        }

        // The base upgrade is called last, after all these ALTERs have been attempted.
        super.onModelUpgrade(db, oldVersion, newVersion);
    }
}
