/*
 * Describes the local table of the htspos.order_product_option model. Each row links a product
 * option to a set of order product options and carries tax, unit price, a prepared flag and a
 * dont-apply-discount flag. Machine and random device defaults are taken when the instance is
 * built, and rows are filtered by a fixed domain on htspos_id. Upgrades add the tax, price and
 * discount columns, and its sync hooks return the same constants as Order's.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.OColumn.RelationType;
import com.branovex.core.orm.fields.types.OBoolean;
import com.branovex.core.orm.fields.types.OFloat;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;

public class OrderProductOptions extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.order_product_options";

    OColumn product_option_id = new OColumn("product_option_id", ProductOptions.class, RelationType.ManyToOne);
    OColumn set_order_product_option_id = new OColumn("set_order_product_option_id", SetOrderProductOptions.class, RelationType.ManyToOne);
    OColumn tax = new OColumn("tax", OFloat.class);
    OColumn price_unit = new OColumn("price_unit", OFloat.class);
    OColumn prepared_status = new OColumn("prepared_status", OBoolean.class);
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    /**
     * Both runtime defaults are computed once, when these initializers run during construction,
     * and stay fixed for this instance.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn random_device_id = new OColumn("random_device_id", OInteger.class).setDefaultValueRuntime(getRandomDeviceID());
    OColumn dont_apply_discount = new OColumn("dont_apply_discount", OBoolean.class);

    public OrderProductOptions(Context context, OUser user) {
        super(context, "htspos.order_product_option", user);
        setHasMailChatter(false);
    }
    @Override
    public ODomain defaultDomain() {
        // Matches only htspos_id equal to Integer.MIN_VALUE, which the column's default of 0 never
        // equals.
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
        // Version 10 adds tax and price_unit in separate try blocks, so an existing tax column
        // does not keep price_unit from being added. Only newVersion is tested, so later upgrades
        // repeat these ALTERs, and the empty catches swallow the resulting duplicate-column
        // errors.
        AppLog.info(TAG, "onModelUpgrade, oldVersion: "+oldVersion+", newVersion: "+newVersion);
        if(newVersion >= 10) {
            AppLog.info(TAG, "Add Column tax");
            try{
                String query = "ALTER TABLE " + getTableName() + " ADD COLUMN tax REAL";
                db.execSQL(query);
            }catch (Exception e){
            }
            AppLog.info(TAG, "Add Column price_unit");
            try{
                String query = "ALTER TABLE " + getTableName() + " ADD COLUMN price_unit REAL";
                db.execSQL(query);
            }catch (Exception e){
            }
        }
        if(newVersion >= 47){
            AppLog.info(TAG, "Add Column dont_apply_discount");
            try{
                String query = "ALTER TABLE " + getTableName() + " ADD COLUMN dont_apply_discount VARCHAR";
                db.execSQL(query);
            }catch (Exception e){
            }
        }
        super.onModelUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Fixed hook answers, as in Order: true for the local-skip, write-date, local create-update
     * and server create and update hooks; false for both delete hooks.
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
