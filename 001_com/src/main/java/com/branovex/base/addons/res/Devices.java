/*
 * Defines the htspos.devices model: a named device with an Android identifier, login mode and
 * timeout, a type, a stock-location flag, an optional table link, free-text device information and
 * a POS machine link. defaultDomain filters rows to active records and, when the
 * "posMachineIDSDomain" preference list is non-empty, to those machine ids. onModelUpgrade adds
 * device_information for schema version 35 onward, then calls the base upgrade. Server create,
 * update and delete, and local delete, are all allowed.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OBoolean;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OSelection;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

import java.util.List;

public class Devices extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.devices";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();
    OColumn android_identification = new OColumn("android_identification", OVarchar.class);

    OColumn login_mode = new OColumn("login_mode", OSelection.class);
    OColumn login_timeout = new OColumn("login_timeout", OInteger.class);

    OColumn retail_table_id = new OColumn("retail_table_id", Tables.class, OColumn.RelationType.ManyToOne).setM2OAllowRemovingLink(true);
    OColumn stock_location = new OColumn("stock_location", OBoolean.class);
    OColumn type = new OColumn("type", OSelection.class);

    /**
     * The default machine id is taken once, at field initialization during construction.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn device_information = new OColumn("device_information", OVarchar.class);

    public Devices(Context context, OUser user) {
        super(context, "htspos.devices", user);
        setHasMailChatter(false);
    }


    @Override
    public ODomain defaultDomain() {
        OPreferenceManager preferenceManager = new OPreferenceManager(getContext().getApplicationContext(), true);
        List<Integer> logins = preferenceManager.getIntList("posMachineIDSDomain");

        ODomain domain = new ODomain();
        domain.add("active_record", "=", true);
        // With no stored list or an empty one, only the active_record condition applies.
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
        // Runs on any upgrade whose target is 35 or higher. If the column already exists, SQLite
        // throws and the empty catch ignores it, so repeated upgrades do not stop here.
        if (newVersion >= 35) {
            AppLog.log(TAG, "Add Column device_information");
            try {
                db.execSQL("ALTER TABLE " + this.getTableName() + " ADD COLUMN device_information VARCHAR");
            } catch (Exception ex) {
            }
        }

        // super is called last, after the column change.
        super.onModelUpgrade(db, oldVersion, newVersion);
    }
}
