/*
 * Stores voucher data for an order: balance and value, the code, and links to payment method,
 * discount, paying user, invoice and receipt. The server-side create and update flags are on,
 * while local create/update is disallowed and local updates are skipped. Deletes are refused
 * everywhere. The default domain filters on an impossible htspos_id, so this model only carries
 * records toward the server.
 */
package com.branovex.base.addons.res;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OFloat;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.support.OUser;

public class OrderVoucher extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.order_voucher";

    /**
     * Defaults to 0, so a row that was never given another id stays outside the Integer.MIN_VALUE
     * filter in defaultDomain.
     */
    OColumn htspos_id = new OColumn("htspos_id", OInteger.class).setDefaultValue(0);
    /**
     * None of the voucher columns is required; a row can hold any subset, such as a code with no
     * balance.
     */
    OColumn voucher_balance = new OColumn("voucher_balance", OFloat.class);
    OColumn voucher_value = new OColumn("voucher_value", OFloat.class);
    OColumn voucher_payment_method_id = new OColumn("voucher_payment_method_id", PaymentMethods.class, OColumn.RelationType.ManyToOne);
    OColumn voucher_discount_id = new OColumn("voucher_discount_id", Discounts.class, OColumn.RelationType.ManyToOne);
    OColumn voucher_paid_user_id = new OColumn("voucher_paid_user_id", ResUsers.class, OColumn.RelationType.ManyToOne);
    OColumn voucher_invoice_id = new OColumn("voucher_invoice_id", Invoice.class, OColumn.RelationType.ManyToOne);
    OColumn voucher_receipt_id = new OColumn("voucher_receipt_id", Receipt.class, OColumn.RelationType.ManyToOne);
    OColumn voucher_code = new OColumn("voucher_code", OVarchar.class);
    /**
     * Machine and device defaults come from base-class helpers, evaluated when this instance's
     * fields are initialised.
     */
    OColumn htspos_machines_ids = new OColumn("htspos_machines_ids", PosSetMachines.class, OColumn.RelationType.ManyToOne).setDefaultRelationValueRuntime(getDefaultPOSMachineID());
    OColumn random_device_id = new OColumn("random_device_id", OInteger.class).setDefaultValueRuntime(getRandomDeviceID());

    public OrderVoucher(Context context, OUser user) {
        // The string passed to super names the model these rows belong to.
        super(context, "htspos.order_voucher", user);
        setHasMailChatter(false);
    }

    @Override
    public ODomain defaultDomain() {
        ODomain domain = new ODomain();

        domain.add("htspos_id", "=", Integer.MIN_VALUE); // Never display data from this model via searching
        return domain;
    }

    /**
     * Server create and update are enabled, while local writes are disabled by the flag after
     * them.
     */
    @Override
    public boolean allowCreateRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowUpdateRecordOnServer() {
        return true;
    }

    @Override
    public boolean disallowCreateUpdateRecordOnLocal() {
        return true;
    }

    /**
     * Deletion is refused both locally and on the server, so voucher rows persist once written.
     */
    @Override
    public boolean allowDeleteRecordInLocal() {
        return false;
    }

    @Override
    public boolean allowDeleteRecordOnServer() {
        return false;
    }

    /**
     * Local updates are skipped and write dates are not checked, matching the one-way handling of
     * this model.
     */
    @Override
    public boolean skipUpdateOnLocal() {
        return true;
    }

    @Override
    public boolean notCheckForWriteDate() {
        return true;
    }
}
