/*
 * Defines the htspos.invoice model: amount, hash and hash time, invoice time, refund flags,
 * sequence number, customer and machine links, a random device id, payment provider data, tip,
 * change and TSE data. defaultDomain returns a condition no row satisfies. The flags allow
 * creating and updating on the server but forbid deletion on the server and locally. They also
 * return true for notCheckForWriteDate, disallowCreateUpdateRecordOnLocal and skipUpdateOnLocal.
 * onModelUpgrade adds later columns in three version steps before calling the base upgrade.
 */
package com.branovex.base.addons.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OBoolean;
import com.branovex.core.orm.fields.types.ODateTime;
import com.branovex.core.orm.fields.types.OFloat;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OText;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;

public class Invoice extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.invoice";
    OColumn htspos_id;
    OColumn amount;
    OColumn hash;
    OColumn invoice_time;
    OColumn customer_id = new OColumn("customer_id", ResPartner.class, OColumn.RelationType.ManyToOne);
    OColumn is_refund = new OColumn("is_refund", OBoolean.class);
    OColumn has_refund = new OColumn("has_refund", OBoolean.class);
    OColumn sequence_number = new OColumn("sequence_number", OVarchar.class);
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn hash_time = new OColumn("hash_time", OVarchar.class);
    /**
     * getRandomDeviceID() runs once at field initialization, so every record given this default
     * through one instance receives the same value.
     */
    OColumn random_device_id = new OColumn("random_device_id", OInteger.class).setDefaultValueRuntime(getRandomDeviceID());
    OColumn payment_provider_data;
    OColumn tip;
    OColumn change;
    OColumn tse_data;

    public Invoice(Context context, OUser user) {
        super(context, "htspos.invoice", user);
        // These eight columns are assigned after super() and after the inline field initializers,
        // so they are created last.
        htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
        amount = new OColumn("amount", OFloat.class);
        hash = new OColumn("hash", OText.class);
        invoice_time = new OColumn("invoice_time", ODateTime.class);
        payment_provider_data = new OColumn("payment_provider_data", OText.class);
        tip = new OColumn("tip", OFloat.class);
        change = new OColumn("change", OFloat.class);
        tse_data = new OColumn("tse_data", OText.class);
        setHasMailChatter(false);
    }


    @Override
    public ODomain defaultDomain() {

        // Domain that matches no record
        ODomain domain = new ODomain();
        // htspos_id defaults to 0, so no row created with that default carries this value.
        domain.add("htspos_id", "=", Integer.MIN_VALUE);
        return domain;
    }


    @Override
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.log(TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);

        // Each step tests newVersion alone, so all steps up to the target run on every upgrade.
        // For example, upgrading to 13 attempts payment_provider_data, tip and change, and any
        // already-present column fails silently in its catch block.
        if (newVersion >= 5) {
            AppLog.log(TAG, "Add Column payment_provider_data");
            try {
                db.execSQL("ALTER TABLE " + this.getTableName() + " ADD COLUMN payment_provider_data TEXT");
            } catch (Exception ex) {
            }
        }

        if (newVersion >= 13) {
            AppLog.log(TAG, "Add Column tip");
            try {
                db.execSQL("ALTER TABLE " + this.getTableName() + " ADD COLUMN tip REAL");
            } catch (Exception ex) {
            }
            // tip and change have separate try blocks, so an existing tip column does not stop
            // change from being added.
            AppLog.log(TAG, "Add Column change");
            try {
                db.execSQL("ALTER TABLE " + this.getTableName() + " ADD COLUMN change REAL");
            } catch (Exception ex) {
            }

        }
        if (newVersion >= 23) {
            AppLog.log(TAG, "Add Column tse_data");
            try {
                db.execSQL("ALTER TABLE " + this.getTableName() + " ADD COLUMN tse_data TEXT");
            } catch (Exception ex) {
            }
        }

        super.onModelUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public boolean allowCreateRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowUpdateRecordOnServer() {
        return true;
    }

    /**
     * Invoices may be created and updated on the server but never deleted, either there or
     * locally.
     */
    @Override
    public boolean allowDeleteRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowDeleteRecordInLocal() {
        return false;
    }

    @Override
    public boolean notCheckForWriteDate() {
        return true;
    }

    @Override
    public boolean disallowCreateUpdateRecordOnLocal() {
        return true;
    }

    @Override
    public boolean skipUpdateOnLocal() {
        return true;
    }
}
