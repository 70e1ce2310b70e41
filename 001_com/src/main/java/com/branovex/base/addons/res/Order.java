/*
 * Describes the local table of the htspos.order model: its columns and their defaults, a fixed
 * default domain, the columns it adds on database upgrade, and constant answers to the base
 * model's sync hooks. Several column defaults are computed in field initializers from the current
 * machine, a random device id and the stored POS session id, so they are taken once when an Order
 * is built. OrderProducts and OrderProductOptionsCancellation point at it through their
 * htspos_order_id columns. OrderProducts also builds an Order only to reach its server helper.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.OColumn.RelationType;
import com.branovex.core.orm.fields.types.ODateTime;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OText;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;

public class Order extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.order";
    OColumn table_id = new OColumn("table_id", Tables.class, RelationType.ManyToOne).setRequired();
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn device_id = new OColumn("device_id", Devices.class, RelationType.ManyToOne);
    /**
     * The argument is evaluated when this initializer runs, so the machine default is fixed for
     * the life of this model instance rather than looked up per record; the same holds for the
     * random device id and session id defaults below.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn random_device_id = new OColumn("random_device_id", OInteger.class).setDefaultValueRuntime(getRandomDeviceID());
    OColumn order_user_id = new OColumn("order_user_id", ResUsers.class, RelationType.ManyToOne);
    OColumn htspos_session_id = new OColumn("htspos_session_id", PosSession.class, RelationType.ManyToOne).setDefaultValueRuntime(getPOSSessionID());
    OColumn order_line_count = new OColumn("order_line_count", OInteger.class);
    OColumn order_info = new OColumn("order_info", OVarchar.class);
    OColumn table_change_count = new OColumn("table_change_count", OInteger.class);
    OColumn table_split  = new OColumn("table_split", OInteger.class);
    OColumn tse_data = new OColumn("tse_data", OText.class);
    OColumn order_time_2 = new OColumn("order_time_2", ODateTime.class);
    OColumn order_start = new OColumn("order_start", ODateTime.class);

    /**
     * Reads the session id stored under the preference key, giving 0 if none is stored. It is
     * called from the htspos_session_id initializer, which Java runs after the super constructor
     * returns, so the value is read once per Order instance.
     */
    private int getPOSSessionID(){
        OPreferenceManager shPre = new OPreferenceManager(getContext().getApplicationContext(), true);
        return shPre.getInt("_posSessionInsertID",0);
    }

    public Order(Context context, OUser user) {
        super(context, "htspos.order", user);
        setHasMailChatter(false);
    }
    @Override
    public ODomain defaultDomain() {
        // Compares htspos_id with Integer.MIN_VALUE; new rows default htspos_id to 0, so rows left
        // at that default do not match this domain.
        ODomain domain = new ODomain();
        domain.add("htspos_id", "=", Integer.MIN_VALUE);
        return domain;
    }

    /* MODEL CAN IMPLEMENT THIS METHOD IF NEEDED
     * @param db - SQLiteDatabase instance.
     * @param oldVersion - old database version.
     * @param newVersion - new database version.
     */
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Each block tests only newVersion, not oldVersion, so every upgrade to version 43 or
        // later reissues all five ALTER statements. The empty catch blocks absorb the SQLite error
        // for a column that already exists. Each column has its own try, so one failure does not
        // stop the rest.
        AppLog.info(TAG, "onModelUpgrade, oldVersion: "+oldVersion+", newVersion: "+newVersion);

        if(newVersion >= 3){
            AppLog.info(TAG, "Add Column order_line_count");
            try{
                String query = "ALTER TABLE " + getTableName() + " ADD COLUMN order_line_count INTEGER";
                db.execSQL(query);
            }catch (Exception e){
            }
        }

        if(newVersion >= 6){
            AppLog.info(TAG, "Add Column htspos_session_id");
            try{
                String query = "ALTER TABLE " + getTableName() + " ADD COLUMN htspos_session_id INTEGER";
                db.execSQL(query);
            }catch (Exception e){
            }
        }
        if(newVersion >= 19){
            AppLog.info(TAG, "Add Column order_info");
            try{
                String query = "ALTER TABLE " + getTableName() + " ADD COLUMN order_info VARCHAR";
                db.execSQL(query);
            }catch (Exception e){
            }
        }
        if(newVersion >= 23){
            AppLog.info(TAG, "Add Column tse_data");
            try{
                String query = "ALTER TABLE " + getTableName() + " ADD COLUMN tse_data TEXT";
                db.execSQL(query);
            }catch (Exception e){
            }
        }
        if(newVersion >= 43){
            AppLog.info(TAG, "Add Column order_start");
            try{
                String query = "ALTER TABLE " + getTableName() + " ADD COLUMN order_start VARCHAR";
                db.execSQL(query);
            }catch (Exception e){
            }
        }
        super.onModelUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Constant answers that depend on no state: the first five hooks return true, and the two
     * delete hooks return false.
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
