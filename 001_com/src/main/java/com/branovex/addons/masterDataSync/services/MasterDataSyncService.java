/*
 * Builds the single sync adapter that carries the point-of-sale master data, such as machines,
 * printers, discounts, products, options, rooms, tables, users, partners and company. getAdapter
 * fills an ordered list of SyncData entries, each pairing a resource class with an optional local
 * model class. The list depends on two stored preferences and on the basic-retail flag.
 * getSyncAdapter delegates to getAdapter, and performDataSync caps each sync run at 80 through the
 * adapter.
 */
package com.branovex.addons.masterDataSync.services;

import android.content.Context;
import android.os.Bundle;

import app.log.AppLog;

import com.branovex.base.addons.res.Commondata;
import com.branovex.base.addons.res.DeleteMethod;
import com.branovex.base.addons.res.Devices;
import com.branovex.base.addons.res.Discounts;
import com.branovex.base.addons.res.FilterCategory;
import com.branovex.base.addons.res.HappyHour;
import com.branovex.base.addons.res.IssuePlace;
import com.branovex.base.addons.res.PaymentMethods;
import com.branovex.base.addons.res.PosCategory;
import com.branovex.base.addons.res.PosConfig;
import com.branovex.base.addons.res.PosMachines;
import com.branovex.base.addons.res.PosSetMachines;
import com.branovex.base.addons.res.Printers;
import com.branovex.base.addons.res.ProductAttributeValue;
import com.branovex.base.addons.res.ProductOptions;
import com.branovex.base.addons.res.ProductOptionsGroups;
import com.branovex.base.addons.res.ProductTemplate;
import com.branovex.base.addons.res.ResCompany;
import com.branovex.base.addons.res.ResPartner;
import com.branovex.base.addons.res.ResUsers;
import com.branovex.base.addons.res.Rooms;
import com.branovex.base.addons.res.SequenceOrder;
import com.branovex.base.addons.res.SetProductOptions;
import com.branovex.base.addons.res.Tables;
import com.branovex.core.account.MultiPOS;
import com.branovex.core.account.OdooLogin;
import com.branovex.core.service.OSyncAdapter;
import com.branovex.core.service.OSyncService;
import com.branovex.core.service.SyncData;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;
import com.velralor.pos.res.CommondataModel;
import com.velralor.pos.res.CustomerModel;
import com.velralor.pos.res.DeleteMethodModel;
import com.velralor.pos.res.DevicesModel;
import com.velralor.pos.res.DiscountsModel;
import com.velralor.pos.res.HappyHourModel;
import com.velralor.pos.res.IssuePlaceModel;
import com.velralor.pos.res.PaymentMethodsModel;
import com.velralor.pos.res.PrintersModel;
import com.velralor.pos.res.ProductAttributeValueModel;
import com.velralor.pos.res.ProductAttributeValueProductModel;
import com.velralor.pos.res.ProductFilterModel;
import com.velralor.pos.res.ProductGroupsModel;
import com.velralor.pos.res.ProductModel;
import com.velralor.pos.res.ProductOptionsGroupsModel;
import com.velralor.pos.res.ProductOptionsModel;
import com.velralor.pos.res.ProductOptionsProductOptionsGroupsModel;
import com.velralor.pos.res.RoomsModel;
import com.velralor.pos.res.SequenceOrderModel;
import com.velralor.pos.res.SetProductOptionsModel;
import com.velralor.pos.res.TablesModel;
import com.velralor.pos.res.UserModel;
import com.velralor.shareddb.printer.Logger2;

import java.util.ArrayList;
import java.util.List;

public class MasterDataSyncService extends OSyncService {
    public static final String TAG = "MasterDataSyncService";
    /**
     * A fixed authority string that sits beside MasterDataSyncProvider, whose authority comes per
     * model from BASE_AUTHORITY.
     */
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.master_data";

    /**
     * Static, so other code can build the master-data adapter without going through
     * getSyncAdapter. Each call rebuilds the list from the current preferences.
     */
    public static OSyncAdapter getAdapter(OSyncService service, Context context) {

        ArrayList<SyncData> syncDataList = new ArrayList<>();
        // The application context is used so the preference manager does not hold on to the passed
        // context.
        OPreferenceManager mPref = new OPreferenceManager(context.getApplicationContext(), true);

        // PosMachines is added before any preference check, so even a device with no machine IDs
        // still gets this entry.
        syncDataList.add(new SyncData(PosMachines.class, null, null));

        // Entries routed through Logger2.addSyncData get the list passed in with them, unlike the
        // direct add calls.
        Logger2.addSyncData(FilterCategory.class, null, ProductFilterModel.class, syncDataList);

        // Runs before the two preferences are read, so the checks below see whatever state it
        // leaves behind.
        MultiPOS.fetchPosMachine(context, mPref, false, true);

        Logger2.addSyncData(PosSetMachines.class, null, null, syncDataList);

        // A missing list comes back as null, which blocks every entry inside the gate below.
        List<Integer> posMachineIDS = mPref.getIntList("posMachineIDSDomain");
        // Defaults to 0, and any value up to 0 fails the gate. For example, with no stored insert
        // ID, only the entries added above the check remain.
        int posMachineInsertID = mPref.getInt("posMachineInsertID", 0);

        // When this is true, the option and attribute entries below are skipped, and the order and
        // counts of the rest stay the same.
        boolean isBasicRetail = OdooLogin.getBasicRetailVersion(context.getApplicationContext());

        // Both an ID list and a positive insert ID are needed before any per-machine data is
        // listed. Otherwise the adapter is still built, just from the short list.
        if(posMachineIDS != null && posMachineInsertID > 0) {

            syncDataList.add(new SyncData(Commondata.class, null, CommondataModel.class));
            syncDataList.add(new SyncData(Printers.class, null, PrintersModel.class));
            syncDataList.add(new SyncData(Devices.class, null, DevicesModel.class));
            syncDataList.add(new SyncData(DeleteMethod.class, null, DeleteMethodModel.class));
            syncDataList.add(new SyncData(Discounts.class, null, DiscountsModel.class));
            syncDataList.add(new SyncData(PaymentMethods.class, null, PaymentMethodsModel.class));
            syncDataList.add(new SyncData(SequenceOrder.class, null, SequenceOrderModel.class));
            syncDataList.add(new SyncData(PosCategory.class, null, ProductGroupsModel.class));
            syncDataList.add(new SyncData(IssuePlace.class, null, IssuePlaceModel.class));

            Logger2.addSyncData(HappyHour.class, null, HappyHourModel.class, syncDataList);

            // Skipped in basic retail, so a basic-retail list goes straight from HappyHour to
            // ProductTemplate.
            if(!isBasicRetail) {
                syncDataList.add(new SyncData(SetProductOptions.class, null, SetProductOptionsModel.class));
                syncDataList.add(new SyncData(ProductOptions.class, null, ProductOptionsModel.class));
                syncDataList.add(new SyncData(ProductOptionsGroups.class, null, ProductOptionsGroupsModel.class));
                // A null resource class with a model class adds an entry that has only a local
                // model, here the link between options and option groups.
                syncDataList.add(new SyncData(null, null, ProductOptionsProductOptionsGroupsModel.class));

                Logger2.addSyncData(ProductAttributeValue.class, null, ProductAttributeValueModel.class, syncDataList);
            }
            // ProductTemplate is added whatever the retail flag is, while its attribute link entry
            // just below is added only outside basic retail.
            Logger2.addSyncData(ProductTemplate.class, null, ProductModel.class, syncDataList);
            if(!isBasicRetail) {
                Logger2.addSyncData(null, null, ProductAttributeValueProductModel.class, syncDataList);
            }

            syncDataList.add(new SyncData(Rooms.class, null, RoomsModel.class));
            syncDataList.add(new SyncData(Tables.class, null, TablesModel.class));
            syncDataList.add(new SyncData(ResUsers.class, null, UserModel.class));
            syncDataList.add(new SyncData(ResPartner.class, null, CustomerModel.class));
            // PosConfig and ResCompany are listed with no local model class, the same way
            // PosMachines and PosSetMachines are.
            syncDataList.add(new SyncData(PosConfig.class, null, null));
            Logger2.addSyncData(ResCompany.class, null, null, syncDataList);
        } else {
            // Only a warning is logged here, so a missing machine ID does not stop the adapter
            // from being returned.
            AppLog.w(TAG, "No POS Identifaction IDs!");
        }

        // Built with the SyncOdooFirst sync type, where the order adapter uses SyncPOSFirst. The
        // boolean flags also differ between the two adapters.
        return new OSyncAdapter(context, syncDataList, service, true, true,
                OSyncAdapter.SyncType.SyncOdooFirst, true, false,
                true);
    }

    @Override
    public OSyncAdapter getSyncAdapter(OSyncService service, Context context) {

        // Delegates so the framework and any static caller get adapters built from the same list.
        return getAdapter(service, context);
    }

    @Override
    public void performDataSync(OSyncAdapter adapter, Bundle extras, OUser user) {

        // Caps each run at 80 through the adapter, the same limit OrderDataSyncService uses.
        adapter.syncDataLimit(80);
    }
}
