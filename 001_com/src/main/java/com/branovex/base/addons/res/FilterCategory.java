/*
 * Defines the filter.category model: a required name and an integer filter_order, with no POS
 * machine link. Unlike the machine-scoped models, defaultDomain filters only on active_record.
 * onModelUpgrade adds the htspos_id column for schema version 41 onward, then defers to the base
 * upgrade. Server and local changes are all allowed.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;

public class FilterCategory extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.pos_filter_category";
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();
    OColumn filter_order = new OColumn("filter_order", OInteger.class);

    public FilterCategory(Context context, OUser user) {
        super(context, "filter.category", user);
        setHasMailChatter(false);
    }


    @Override
    public ODomain defaultDomain() {

        ODomain domain = new ODomain();
        // No preference list is consulted here, so the filter is the same on every device.
        domain.add("active_record", "=", true);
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
        // The gate tests only newVersion, so this ALTER repeats on each later upgrade, and a
        // duplicate-column error is swallowed by the empty catch. The added column defaults to 0,
        // matching the field's default.
        if (newVersion >= 41) {
            AppLog.log(TAG, "Add Column htspos_id");
            try {
                db.execSQL("ALTER TABLE " + this.getTableName() + " ADD COLUMN htspos_id INTEGER DEFAULT 0");
            } catch (Exception ex) {
            }
        }

        super.onModelUpgrade(db, oldVersion, newVersion);
    }
}
