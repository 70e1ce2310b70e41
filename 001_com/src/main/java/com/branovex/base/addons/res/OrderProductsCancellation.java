/*
 * Defines the local record of a cancelled order line, linked to an order, the cancelling user, a
 * product and optionally a discount, and holding price, tax, quantity and scale readings. Records
 * are pushed from the device to the server: the flags below allow server create and update, block
 * local create/update and skip local updates. Deletion is refused on both sides. The default
 * domain keeps searches empty, so these rows are written and synced but never listed.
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
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;

public class OrderProductsCancellation extends OModel {

    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.order_product_cancellation";

    /**
     * Starts at 0; the default domain compares this column with Integer.MIN_VALUE, which a row
     * still holding the 0 default never matches.
     */
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);

    /**
     * Order, user, product, price and the numeric fields after it are all marked required, while
     * discount_id and the scale columns may stay empty.
     */
    OColumn htspos_order_id = new OColumn("htspos_order_id", Order.class, OColumn.RelationType.ManyToOne).setRequired();
    OColumn discount_id = new OColumn("discount_id", Discounts.class, OColumn.RelationType.ManyToOne);
    OColumn cancel_user_id = new OColumn("cancel_user_id", ResUsers.class, OColumn.RelationType.ManyToOne).setRequired();
    OColumn product_id = new OColumn("product_id", ProductTemplate.class, OColumn.RelationType.ManyToOne).setRequired();
    OColumn price_unit = new OColumn("price_unit", OFloat.class).setRequired();
    /**
     * Both runtime defaults are computed by base-class helpers when this instance's field
     * initialisers run, so each model instance carries the POS machine and device id current at
     * construction.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn random_device_id = new OColumn("random_device_id", OInteger.class).setDefaultValueRuntime(getRandomDeviceID());

    OColumn cancel_date_time = new OColumn("cancel_date_time", ODateTime.class).setRequired();
    OColumn discount = new OColumn("discount", OFloat.class).setRequired();
    OColumn tax = new OColumn("tax", OFloat.class).setRequired();
    /**
     * sec_tax is an integer column with a default of 0, unlike the float tax column before it.
     */
    OColumn sec_tax = new OColumn("sec_tax", OInteger.class).setDefaultValue(0).setRequired();
    OColumn qty = new OColumn("qty", OInteger.class).setRequired();
    OColumn scale_weight = new OColumn("scale_weight", OFloat.class);
    OColumn scale_tara = new OColumn("scale_tara", OFloat.class);
    OColumn scale_factor = new OColumn("scale_factor", OFloat.class);

    public OrderProductsCancellation(Context context, OUser user) {
        // The string passed to super is the model name this class maps to.
        super(context, "htspos.order_product_cancellation", user);
        setHasMailChatter(false);
    }

    @Override
    public ODomain defaultDomain() {
        ODomain domain = new ODomain();

        // Matches no record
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
     * Returning true blocks local create/update through the base class, while the two server flags
     * above still permit sending records up.
     */
    @Override
    public boolean disallowCreateUpdateRecordOnLocal() {
        return true;
    }

    /**
     * Both delete flags are false, so a cancellation stays recorded locally and on the server.
     */
    @Override
    public boolean allowDeleteRecordInLocal() {
        return false;
    }

    @Override
    public boolean allowDeleteRecordOnServer() {
        return false;
    }

    @Override
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the versions; the column set comes entirely from the base upgrade, with no
        // extra ALTER step as in the other models.
        AppLog.log(TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        super.onModelUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Write dates are not compared, and local updates are skipped as well.
     */
    @Override
    public boolean notCheckForWriteDate() {
        return true;
    }

    @Override
    public boolean skipUpdateOnLocal() {
        return true;
    }

}
