/*
 * Maps the server model "htspos.tables" onto a local table holding a required name, a room link,
 * layout selections, an order, a hide flag, drawing data and a UUID. Create, update and delete are
 * allowed on the server, and delete locally. defaultDomain pulls active records, narrowed to the
 * POS machine IDs stored in preferences when that list is non-empty. onModelUpgrade adds the
 * columns that later schema versions introduced, then hands over to the base upgrade.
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

public class Tables extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.tables";

    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setRequired();
    OColumn room_id = new OColumn("room_id", Rooms.class, OColumn.RelationType.ManyToOne);
    OColumn size = new OColumn("size", OSelection.class);
    OColumn split = new OColumn("split", OSelection.class);
    OColumn htspos_order = new OColumn("htspos_order", OInteger.class);
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn hide = new OColumn("hide", OBoolean.class).setDefaultValue(false);
    OColumn draw_data = new OColumn("draw_data", OVarchar.class);
    /**
     * The column is declared as "UUID" while the upgrade adds "uuid". SQLite compares identifiers
     * without regard to case, so both name the same column.
     */
    OColumn uuid = new OColumn("UUID", OVarchar.class).setSize(50);

    public Tables(Context context, OUser user) {
        super(context, "htspos.tables", user);
        setHasMailChatter(false);
    }

    @Override
    public ODomain defaultDomain() {
        OPreferenceManager preferenceManager = new OPreferenceManager(getContext().getApplicationContext(), true);
        List<Integer> posMachineIDSDomain = preferenceManager.getIntList("posMachineIDSDomain");
        ODomain domain = new ODomain();
        domain.add("active_record", "=", true);
        // A null or empty list means no machine filter, leaving only the active_record condition.
        if(posMachineIDSDomain != null && posMachineIDSDomain.size() > 0) {
            domain.add("htspos_machines_ids", "in", posMachineIDSDomain);
        }
        return domain;
    }

    @Override
    public boolean allowCreateRecordOnServer() {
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
    public boolean allowUpdateRecordOnServer() {
        return true;
    }

    @Override
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.log(OModel.TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // Each step tests only newVersion, so an upgrade to 38 or later attempts all three ALTERs.
        // For example, 35 to 40 retries hide and draw_data, which throw if those columns already
        // exist, and adds uuid.
        if(newVersion >= 24) {
            AppLog.log(OModel.TAG,  "Add Column hide");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN "+"hide"+" VARCHAR");
            } catch (Exception ignored) {}
        }
        if(newVersion >= 33) {
            AppLog.log(OModel.TAG,  "Add Column draw_data");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN "+"draw_data"+" VARCHAR");
            } catch (Exception ignored) {}
        }
        if(newVersion >= 38) {
            AppLog.log(OModel.TAG,  "Add Column uuid");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN "+"uuid"+" VARCHAR");
            } catch (Exception ignored) {}
        }
        // The base upgrade runs only after the added columns are in place.
        super.onModelUpgrade(db, oldVersion, newVersion);
    }
}
