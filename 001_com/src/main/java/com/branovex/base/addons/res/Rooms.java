/*
 * Maps the server model htspos.rooms to a local table of rooms, each with a required name, an
 * optional issue place, an integer htspos_order, a POS machine, a hide flag and drawing data.
 * Records may be created, updated and deleted on the server and deleted locally. defaultDomain
 * keeps records whose active_record is true, narrowed to the machine IDs stored under
 * posMachineIDSDomain when that list is non-empty. onModelUpgrade adds the hide and draw_data
 * columns.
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

public class Rooms extends OModel {

    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.rooms";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);

    /**
     * The column is named Name with a capital N, unlike the field, and is limited to 100
     * characters and required.
     */
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();
    /**
     * Many-to-one link to IssuePlace that is allowed to be cleared.
     */
    OColumn issue_place_id = new OColumn("issue_place_id",IssuePlace.class ,OColumn.RelationType.ManyToOne).setM2OAllowRemovingLink(true);
    OColumn htspos_order = new OColumn("htspos_order", OInteger.class);

    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class,OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());

    /**
     * Defaults to false. The column added for version 24 has no SQL default, so rows that existed
     * before the upgrade hold no value there.
     */
    OColumn hide = new OColumn("hide", OBoolean.class).setDefaultValue(Boolean.FALSE);

    OColumn draw_data = new OColumn("draw_data", OVarchar.class);

    public Rooms(Context context, OUser user) {
        super(context, "htspos.rooms", user);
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


    @Override
    public ODomain defaultDomain() {
        List<Integer> posMachineIDS = new OPreferenceManager(getContext().getApplicationContext(),true).getIntList("posMachineIDSDomain");
        ODomain domain = new ODomain();
        domain.add("active_record", "=", true);
        // With no stored machine IDs, only the active_record condition applies.
        if (posMachineIDS != null && posMachineIDS.size() > 0) {
            domain.add("htspos_machines_ids", "in", posMachineIDS);
        }
        return domain;
    }

    // Failing ALTER TABLE statements (e.g. column already present) are ignored
    @Override
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.info(TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);

        // Guards test newVersion, so each ALTER is retried on every upgrade at or past its
        // version.
        if (newVersion >= 24) {
            AppLog.info(TAG, "Add Column hide");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN hide VARCHAR");
            } catch (Exception ignored) {}
        }

        if (newVersion >= 33) {
            AppLog.info(TAG, "Add Column draw_data");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN draw_data VARCHAR");
            } catch (Exception ignored) {}
        }

        super.onModelUpgrade(db, oldVersion, newVersion);
    }
}
