/*
 * Stores point-of-sale sessions as the synced model htspos.session. Each session is linked to a
 * config and a machine, and holds start and stop times, a version string, a JSON text field and
 * opening and closing balances. defaultDomain narrows records to the config ID saved in
 * preferences and to recent creation dates. The flag overrides allow creating and updating on the
 * server but refuse deletion there and locally, and they return true for
 * disallowCreateUpdateRecordOnLocal, notCheckForWriteDate and skipUpdateOnLocal. onModelUpgrade
 * adds the columns introduced in later schema versions.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.ODateTime;
import com.branovex.core.orm.fields.types.OFloat;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.ODateUtils;
import com.branovex.core.utils.OPreferenceManager;

public class PosSession extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.session";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn config_id = new OColumn("config_id", PosConfig.class,
            OColumn.RelationType.ManyToOne);
    OColumn start_at = new OColumn("start_at", ODateTime.class);
    OColumn stop_at = new OColumn("stop_at", ODateTime.class);
    /**
     * The default machine comes from getDefaultPOSMachineID(), called while this field initializer
     * runs. Java does that once per instance, after the OModel constructor returns and before
     * setHasMailChatter(false) in the constructor body.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn pos_version = new OColumn("pos_version", OVarchar.class);
    OColumn pos_session_json = new OColumn("pos_session_json", OVarchar.class);
    OColumn htspos_open_balance =  new OColumn("htspos_open_balance",  OFloat.class);
    OColumn htspos_close_balance =  new OColumn("htspos_close_balance",  OFloat.class);
    public PosSession(Context context, OUser user) {
        super(context, "htspos.session", user);
        setHasMailChatter(false);
    }

    @Override
    public ODomain defaultDomain() {
        // The config ID is read from preferences on every call, so a newly stored ID takes effect
        // at the next query. When nothing is stored, the filter compares config_id with 0.
        int poconfig = new OPreferenceManager(getContext().getApplicationContext(),true).getInt("__posConfigID",0);
        ODomain domain = new ODomain();
        domain.add("config_id", "=", poconfig);
        domain.add("create_date", ">=", ODateUtils.getDateBefore(30)); // show session from last 30 days.
        return domain;
    }

    @Override
    public boolean allowCreateRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowDeleteRecordOnServer() {
        return false;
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
    public boolean disallowCreateUpdateRecordOnLocal() {
        return true;
    }

    @Override
    public boolean notCheckForWriteDate() {
        return true;
    }

    @Override
    public boolean skipUpdateOnLocal() {
        return true;
    }


    @Override
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        AppLog.log(TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // These blocks test newVersion, not oldVersion, so every upgrade to 9 or later issues this
        // ALTER again. If the column already exists, execSQL throws and the empty catch lets the
        // next step run. For example, going from 22 to 25 issues all four ALTERs, and only the
        // missing columns are actually added.
        if (newVersion>= 9) {
            AppLog.log(TAG, "Add Column pos_version");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN pos_version TEXT");
            } catch (Exception e) {
            }

        }
        if (newVersion>= 20) {
            AppLog.log(TAG, "Add Column pos_session_json");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN pos_session_json TEXT");
            } catch (Exception e) {
            }

        }
        if (newVersion>= 24) {
            AppLog.log(TAG, "Add Column htspos_open_balance");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN htspos_open_balance REAL");
            } catch (Exception e) {
            }
            AppLog.log(TAG, "Add Column htspos_close_balance");
            // Open and close balances each have their own try, so a failure adding one does not
            // stop the other.
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN htspos_close_balance REAL");
            } catch (Exception e) {
            }
        }
        // The base upgrade is called only after every column addition above.
        super.onModelUpgrade(db, oldVersion, newVersion);
    }
}
