/*
 * Maps the "htspos.receipt" model onto a local table holding receipt amount, hash, times, refund
 * flags, payment, tip, change and tse_data. Receipts may be created and updated on the server, but
 * deletion is refused both on the server and locally. The local-side overrides all return true,
 * covering update skipping, the write-date check and local create/update. onModelUpgrade adds
 * newer columns according to the target version and then calls the base upgrade.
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

public class Receipt extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.receipt";
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    OColumn amount = new OColumn("amount", OFloat.class);
    OColumn hash = new OColumn("hash", OText.class);
    OColumn invoice_time = new OColumn("receipt_time", ODateTime.class);
    OColumn customer_id = new OColumn("customer_id", ResPartner.class, OColumn.RelationType.ManyToOne);
    OColumn is_refund = new OColumn("is_refund", OBoolean.class);
    OColumn has_refund = new OColumn("has_refund", OBoolean.class);
    OColumn sequence_number = new OColumn("sequence_number", OVarchar.class);
    /**
     * The default machine link is computed at runtime from getDefaultPOSMachineID() when the field
     * initializers run.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn hash_time = new OColumn("hash_time", OVarchar.class);
    /** Set the default ID for the POS device. */
    OColumn random_device_id = new OColumn("random_device_id", OInteger.class).setDefaultValueRuntime(getRandomDeviceID());
    /** Stores the payment informations of the payment provider */
    OColumn payment_provider_data = new OColumn("payment_provider_data", OText.class);
    /** Tip-value for whole receipt */
    OColumn tip = new OColumn("tip", OFloat.class);
    /** Change for this payment. */
    OColumn change = new OColumn("change", OFloat.class);

    OColumn tse_data = new OColumn("tse_data", OText.class);
    /**
     * Defaults to 0; the upgrade step for schema 24 adds the column with the same default.
     */
    OColumn pos_type = new OColumn("pos_type", OInteger.class).setDefaultValue(0);

    public Receipt(Context context, OUser user) {
        super(context, "htspos.receipt", user);
        setHasMailChatter(false);
    }

    @Override
    public ODomain defaultDomain() {
        ODomain domain = new ODomain();
        // The only condition requires htspos_id to equal Integer.MIN_VALUE (-2147483648), so only
        // records carrying exactly that value satisfy this domain.
        domain.add("htspos_id", "=", Integer.MIN_VALUE);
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

    /**
     * Receipts cannot be deleted on the server.
     */
    @Override
    public boolean allowDeleteRecordOnServer() {
        return false;
    }

    /**
     * Receipts cannot be deleted locally either.
     */
    @Override
    public boolean allowDeleteRecordInLocal() {
        return false;
    }

    /**
     * These three overrides all return true, for skipUpdateOnLocal, notCheckForWriteDate and
     * disallowCreateUpdateRecordOnLocal.
     */
    @Override
    public boolean skipUpdateOnLocal() {
        return true;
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
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.debug(TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // Steps are guarded only by newVersion, so they re-run on every upgrade. When a column
        // already exists, the ALTER TABLE error is caught and ignored.
        if (newVersion >= 5) {
            AppLog.debug(TAG, "Add Column payment_provider_data");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN payment_provider_data TEXT";
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
        if (newVersion >= 13) {
            AppLog.debug(TAG, "Add Column tip");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN tip REAL";
                db.execSQL(sql);
            } catch (Exception e) {
            }
            AppLog.debug(TAG, "Add Column change");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN change REAL";
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
        if (newVersion >= 23) {
            AppLog.debug(TAG, "Add Column tse_data");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN tse_data TEXT";
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
        if (newVersion >= 24) {
            AppLog.debug(TAG, "Add Column pos_type");
            try {
                String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN pos_type INTEGER DEFAULT 0";
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
        // Runs after all column additions.
        super.onModelUpgrade(db, oldVersion, newVersion);
    }

}
