/*
 * Defines the htspos.delete_method model: named methods with a warehouse-reduction flag, an order
 * value, a type integer and a link to a POS machine. defaultDomain limits rows to active records
 * and, when preferences hold a machine id list, to those machines. onModelUpgrade adds the
 * delete_method_type column for schema version 14 onward before handing over to the base upgrade.
 * All four allow flags return true.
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

public class DeleteMethod extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.delete_method";
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();
    OColumn warehouse_reduction = new OColumn("warehouse_reduction", OBoolean.class);
    OColumn htspos_order = new OColumn("htspos_order", OInteger.class);
    /**
     * The default machine id is computed once, when this field is initialized during construction.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn delete_method_type = new OColumn("delete_method_type", OInteger.class).setDefaultValue(0);

    public DeleteMethod(Context context, OUser user) {
        super(context, "htspos.delete_method", user);
        setHasMailChatter(false);
    }


    @Override
    public ODomain defaultDomain() {
        OPreferenceManager preferenceManager = new OPreferenceManager(getContext().getApplicationContext(), true);
        List<Integer> logins = preferenceManager.getIntList("posMachineIDSDomain");

        ODomain domain = new ODomain();
        domain.add("active_record", "=", true);
        // A null or empty list adds no machine filter, leaving only the active_record condition.
        if (logins != null && logins.size() > 0)
            domain.add("htspos_machines_ids", "in", logins);

        return domain;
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
    public boolean allowDeleteRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowDeleteRecordInLocal() {
        return true;
    }

    @Override
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.log(TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // The check uses newVersion only, so the ALTER runs on every upgrade to 14 or later. The
        // empty catch absorbs the failure SQLite raises when the column already exists, e.g. on a
        // later upgrade from 14 to 15.
        if (newVersion >= 14) {
            AppLog.log(TAG, "Add Column delete_method_type");
            try {
                db.execSQL("ALTER TABLE " + this.getTableName() + " ADD COLUMN delete_method_type INTEGER DEFAULT 0");
            } catch (Exception ex) {
            }
        }

        // The base upgrade runs after the column change.
        super.onModelUpgrade(db, oldVersion, newVersion);
    }
}
