/*
 * Builds the sync adapter for point-of-sale transaction data: sessions, stands, orders, invoices,
 * receipts, vouchers, order lines and cancellations. getSyncAdapter fills an ordered SyncData list
 * only when stored machine IDs exist, and leaves out the option-related entries in basic retail.
 * performDataSync sets a limit of 80 on the adapter it is handed.
 */
package com.branovex.addons.orderDataSync.services;

import android.content.Context;
import android.os.Bundle;

import app.log.AppLog;

import com.branovex.base.addons.res.Invoice;
import com.branovex.base.addons.res.Order;
import com.branovex.base.addons.res.OrderProductOptions;
import com.branovex.base.addons.res.OrderProductOptionsCancellation;
import com.branovex.base.addons.res.OrderProducts;
import com.branovex.base.addons.res.OrderProductsCancellation;
import com.branovex.base.addons.res.OrderVoucher;
import com.branovex.base.addons.res.PosSession;
import com.branovex.base.addons.res.Receipt;
import com.branovex.base.addons.res.SetOrderProductOptions;
import com.branovex.base.addons.res.Stand;
import com.branovex.base.addons.res.Voucher;
import com.branovex.core.account.OdooLogin;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.service.SyncData;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;
import com.velralor.pos.res.InvoiceModel;
import com.velralor.pos.res.OrderModel;
import com.velralor.pos.res.OrderProductOptionsCancellationModel;
import com.velralor.pos.res.OrderProductOptionsModel;
import com.velralor.pos.res.OrderProductsCancellationModel;
import com.velralor.pos.res.OrderProductsModel;
import com.velralor.pos.res.OrderVoucherModel;
import com.velralor.pos.res.ReceiptModel;
import com.velralor.pos.res.SetOrderProductOptionsModel;
import com.velralor.pos.res.StandModel;
import com.velralor.pos.res.VoucherModel;
import com.velralor.shareddb.printer.Logger2;

import java.util.ArrayList;
import java.util.List;

public class OrderDataSyncService extends OSyncService {
    public static final String TAG = "OrderDataSyncService";
    /**
     * A fixed authority string that sits beside OrderDataSyncProvider, whose authority comes per
     * model from BASE_AUTHORITY.
     */
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.order_data";

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {

        ArrayList<SyncData> syncDataList = new ArrayList<>();
        // The preferences are opened through the service's own application context, while the
        // retail flag below uses the passed context.
        OPreferenceManager mPref = new OPreferenceManager(getApplicationContext(), true);

        List<Integer> posMachineIDS = mPref.getIntList("posMachineIDSDomain");
        int posMachineInsertID = mPref.getInt("posMachineInsertID", 0);

        boolean isBasicRetail = OdooLogin.getBasicRetailVersion(context.getApplicationContext());

        // This uses the same gate as the master-data adapter: a null ID list or an insert ID of 0
        // or less leaves the list empty, and the adapter is built with no entries.
        if(posMachineIDS != null && posMachineInsertID > 0) {

            syncDataList.add(new SyncData(PosSession.class, null, null));
            Logger2.addSyncData(Stand.class, null, StandModel.class, syncDataList);
            // In basic retail, both option entries are dropped, so PosSession and Stand are
            // followed directly by Order.
            if(!isBasicRetail) {
                syncDataList.add(new SyncData(SetOrderProductOptions.class, null, SetOrderProductOptionsModel.class));
                Logger2.addSyncData(OrderProductOptions.class, null, OrderProductOptionsModel.class, syncDataList);
            }
            // Order is added before Invoice, Receipt and the order lines, so the order headers
            // come ahead of the records listed after them.
            syncDataList.add(new SyncData(Order.class, null, OrderModel.class));
            syncDataList.add(new SyncData(Invoice.class, null, InvoiceModel.class));
            syncDataList.add(new SyncData(Receipt.class, null, ReceiptModel.class));
            syncDataList.add(new SyncData(OrderVoucher.class, null, OrderVoucherModel.class));

            Logger2.addSyncData(OrderProducts.class, null, OrderProductsModel.class, syncDataList);

            // Voucher entries are added only outside basic retail, while OrderVoucher above is
            // listed in both modes.
            if(!isBasicRetail) {
                syncDataList.add(new SyncData(Voucher.class, null, VoucherModel.class));
                Logger2.addSyncData(Voucher.class, null, VoucherModel.class, syncDataList);
            }

            // The cancellation entries come last, after the order lines they correspond to.
            syncDataList.add(new SyncData(OrderProductsCancellation.class, null, OrderProductsCancellationModel.class));
            Logger2.addSyncData(OrderProductOptionsCancellation.class, null, OrderProductOptionsCancellationModel.class, syncDataList);
        } else {
            // Only logs here, so the caller still gets an adapter, one with an empty list.
            AppLog.w(TAG, "No POS Identifaction IDs!");
        }

        // Uses SyncPOSFirst, unlike the master adapter's SyncOdooFirst, with a different set of
        // boolean flags.
        return new OSyncAdapter(context, syncDataList, service, true,
                false, OSyncAdapter.SyncType.SyncPOSFirst, false, true,
                false);
    }

    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {

        // Passes 80 as the adapter's data limit, matching the master-data service.
        adapter.syncDataLimit(80);
    }
}
