/*
 * Describes the local table of the htspos.order_product model: one row per product on an order,
 * with payment, discount, deletion, invoice, receipt, scale and tax columns. It follows the same
 * upgrade and sync-hook pattern as the other order models. Its distinct part runs after a sync:
 * onSyncFinished first calls is_in_confirm_orders on the server. Only when that call returns false
 * does it call confirm_orders, passing this device's machine id and, if readable, the app version
 * code. Both calls go through the server helper of a freshly built Order model.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.ServerDataHelper;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.OColumn.RelationType;
import com.branovex.core.orm.fields.types.OBoolean;
import com.branovex.core.orm.fields.types.ODateTime;
import com.branovex.core.orm.fields.types.OFloat;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.OArguments;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;

import org.json.JSONArray;

public class OrderProducts extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.order_products";

    OColumn htspos_order_id = new OColumn("htspos_order_id", Order.class, RelationType.ManyToOne).setRequired();
    OColumn paid_status = new OColumn("paid_status", OInteger.class);
    OColumn prepared_status = new OColumn("prepared_status", OBoolean.class);
    OColumn comment = new OColumn("comment", OVarchar.class);
    OColumn payment_method_id = new OColumn("payment_method_id", PaymentMethods.class, RelationType.ManyToOne);
    OColumn discount_id = new OColumn("discount_id", Discounts.class, RelationType.ManyToOne);
    OColumn delete_id = new OColumn("delete_id", DeleteMethod.class, RelationType.ManyToOne);
    OColumn sequence_id = new OColumn("sequence_id", SequenceOrder.class, RelationType.ManyToOne);
    OColumn paid_user_id = new OColumn("paid_user_id", ResUsers.class, RelationType.ManyToOne);
    OColumn product_id = new OColumn("product_id", ProductTemplate.class, RelationType.ManyToOne);
    OColumn set_order_product_option_id = new OColumn("set_order_product_option_id", SetOrderProductOptions.class, RelationType.ManyToOne).setSkippWhenMissingLink(true);
    OColumn price_unit = new OColumn("price_unit", OFloat.class);
    OColumn tax = new OColumn("tax", OFloat.class);
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    /**
     * Both runtime defaults are evaluated once, while this instance is being initialised.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn random_device_id = new OColumn("random_device_id", OInteger.class).setDefaultValueRuntime(getRandomDeviceID());
    OColumn htspos_invoice_id  = new OColumn("htspos_invoice_id", Invoice.class, RelationType.ManyToOne);
    OColumn htspos_receipt_id  = new OColumn("htspos_receipt_id", Receipt.class, RelationType.ManyToOne);
    OColumn pay_date_time = new OColumn("pay_date_time", ODateTime.class);
    OColumn discount = new OColumn("discount", OFloat.class);

    OColumn scale_weight = new OColumn("scale_weight", OFloat.class);
    OColumn scale_tara = new OColumn("scale_tara", OFloat.class);
    OColumn scale_factor = new OColumn("scale_factor", OFloat.class);
    OColumn sec_tax = new OColumn("sec_tax", OInteger.class).setDefaultValue(0);

    OColumn dont_apply_discount = new OColumn("dont_apply_discount", OBoolean.class);

    public OrderProducts(Context context, OUser user) {
        super(context, "htspos.order_product", user);
        setHasMailChatter(false);
    }
    @Override
    public ODomain defaultDomain() {
        ODomain domain = new ODomain();
        domain.add("htspos_id", "=", Integer.MIN_VALUE);
        return domain;
    }

    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        AppLog.info(TAG, "onModelUpgrade, oldVersion: "+oldVersion+", newVersion: "+newVersion);
        // Only newVersion is tested, so each upgrade replays every ALTER whose threshold it meets;
        // the empty catches absorb the duplicate-column errors. The three scale columns use
        // separate try blocks, so one failure does not skip the others.
        if(newVersion >= 10) {
            AppLog.info(TAG, "Add Column tax");
            try{
                String query = "ALTER TABLE " + getTableName() + " ADD COLUMN tax REAL";
                db.execSQL(query);
            }catch (Exception e){
            }
        }
        if(newVersion >= 30){
            AppLog.info(TAG, "Add Column scale_weight");
            try{
                String query = "ALTER TABLE " + getTableName() + " ADD COLUMN scale_weight REAL";
                db.execSQL(query);
            }catch (Exception e){
            }

            AppLog.info(TAG, "Add Column scale_tara");
            try{
                String query = "ALTER TABLE " + getTableName() + " ADD COLUMN scale_tara REAL";
                db.execSQL(query);
            }catch (Exception e){
            }

            AppLog.info(TAG, "Add Column scale_factor");
            try{
                String query = "ALTER TABLE " + getTableName() + " ADD COLUMN scale_factor REAL";
                db.execSQL(query);
            }catch (Exception e){
            }
        }
        if(newVersion >= 34){
            AppLog.info(TAG, "Add Column sec_tax");
            try{
                // DEFAULT 0 makes SQLite fill existing rows with 0, matching the field default of
                // sec_tax.
                String query = "ALTER TABLE " + getTableName() + " ADD COLUMN sec_tax INTEGER DEFAULT 0";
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
     * Returns the negation of the Boolean the server sends back. A server answer of false gives
     * true, which lets confirm_orders run; an answer of true gives false. An exception from the
     * call, a null result or a non-Boolean result all leave the method returning false, so
     * confirmation is skipped when the check cannot be made.
     */
    private boolean inConfirmOrderRPC(Context cont){

        boolean isInConfirmOrder = false;

        // This Order is built only to reach its server helper, and it is given a null user.
        Order mOrder = new Order(cont, null);
        ServerDataHelper serverDataHelper = mOrder.getServerDataHelper();

        OArguments arguments = new OArguments();
        arguments.add(new JSONArray());

        Object result = null;

        try {
            result = serverDataHelper.callMethod(
                    "is_in_confirm_orders", arguments);
        } catch (Exception e){
            AppLog.error(null, e);
        }
        if (result != null && result instanceof Boolean){
            boolean retBool = ((Boolean) result);
            AppLog.info(TAG, "inConfirmOrderRPC(), retBool: "+retBool);
            isInConfirmOrder = !retBool;
        } else {
            AppLog.warn(TAG, "inConfirmOrderRPC(), Error");
        }
        return isInConfirmOrder;
    }

    @Override
    public boolean onSyncFinished(String argument) {
        // Taken only when the check above got false from the server; otherwise the method just
        // logs and skips confirmation.
        if(inConfirmOrderRPC(this.getContext())) {
            // The timer starts after the check. The logged duration covers building the helper and
            // arguments and the confirm_orders call, but not is_in_confirm_orders.
            long startDur = System.currentTimeMillis();
            AppLog.info(TAG, "onSyncFinished() -> call confirm_orders() start");
            Order mOrder = new Order(this.getContext(), null);
            ServerDataHelper serverDataHelper = mOrder.getServerDataHelper();

            OArguments arguments = new OArguments();
            arguments.add(new JSONArray());
            Integer htspos_machines_ids = getDefaultPOSMachineID();
            Integer versionCode = null;
            // If the package info cannot be read, versionCode stays null and is left out of the
            // arguments.
            try {
                PackageInfo pInfo = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                AppLog.error(null, e);
            }

            // Arguments are positional: an empty JSON array, the default machine id, then the
            // version code when known, giving either [[], machineId, versionCode] or [[],
            // machineId].
            arguments.add(htspos_machines_ids);
            if(versionCode != null) {
                arguments.add(versionCode);
            }
            // The result of confirm_orders is not read.
            serverDataHelper.callMethod(
                    "confirm_orders", arguments);

            AppLog.info(TAG, "onSyncFinished() -> call confirm_orders() finished, durration: " + (System.currentTimeMillis() - startDur) + "ms");
        } else {
            AppLog.info(TAG, "onSyncFinished() -> is inside confirm_orders");
        }
        // Returns false on both branches.
        return false;
    }

    /**
     * Constant hook answers shared with the other order models: true for skipping local updates,
     * skipping write-date checks, refusing local create or update, and allowing server create and
     * update; false for deleting on the server or locally.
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
