/*
 * Bridges point-of-sale lifecycle callbacks to cloud synchronisation. It opens and closes local
 * POS session rows and pushes local model data through POSSync, either directly (the offline path)
 * or by asking SyncUtils for sync runs. At day end it deletes rows that are already synced. The
 * end-of-day callback runs a full direct sync first; only if that succeeds does it optionally wait
 * for an order-data sync, close the session, prune local tables, and request another order sync.
 * Static helpers send voucher and permission calls through ServerDataHelper, and scan fixed table
 * lists for rows not yet uploaded; most failures are logged and returned as false or null rather
 * than thrown.
 */
package com.velralor.pos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branovex.App;
import com.branovex.base.addons.res.Commondata;
import com.branovex.base.addons.res.Invoice;
import com.branovex.base.addons.res.Order;
import com.branovex.base.addons.res.OrderProductOptions;
import com.branovex.base.addons.res.OrderProductOptionsCancellation;
import com.branovex.base.addons.res.OrderProducts;
import com.branovex.base.addons.res.OrderProductsCancellation;
import com.branovex.base.addons.res.OrderVoucher;
import com.branovex.base.addons.res.PosSession;
import com.branovex.base.addons.res.Receipt;
import com.branovex.base.addons.res.ResUsers;
import com.branovex.base.addons.res.SetOrderProductOptions;
import com.branovex.base.addons.res.Stand;
import com.branovex.base.addons.res.Voucher;
import com.branovex.core.account.OdooLogin;
import com.branovex.core.orm.ODataRow;
import com.branovex.core.orm.OValues;
import com.branovex.core.orm.ServerDataHelper;
import com.branovex.core.rpc.helper.OArguments;
import com.branovex.core.rpc.helper.utils.gson.OdooResult;
import com.branovex.core.service.SyncData;
import com.branovex.core.support.OUser;
import com.branovex.core.support.sync.SyncUtils;
import com.branovex.core.utils.ODateUtils;
import com.branovex.core.utils.OPreferenceManager;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.ipc.POSState;
import com.velralor.pos.res.CommondataModel;
import com.velralor.pos.res.CustomerModel;
import com.velralor.pos.res.DeleteMethodModel;
import com.velralor.pos.res.DevicesModel;
import com.velralor.pos.res.DiscountsModel;
import com.velralor.pos.res.HappyHourModel;
import com.velralor.pos.res.InvoiceModel;
import com.velralor.pos.res.IssuePlaceModel;
import com.velralor.pos.res.OrderModel;
import com.velralor.pos.res.OrderProductOptionsCancellationModel;
import com.velralor.pos.res.OrderProductOptionsModel;
import com.velralor.pos.res.OrderProductsCancellationModel;
import com.velralor.pos.res.OrderProductsModel;
import com.velralor.pos.res.OrderVoucherModel;
import com.velralor.pos.res.PaymentMethodsModel;
import com.velralor.pos.res.PrintersModel;
import com.velralor.pos.res.ProductAttributeValueModel;
import com.velralor.pos.res.ProductAttributeValueProductModel;
import com.velralor.pos.res.ProductGroupsModel;
import com.velralor.pos.res.ProductModel;
import com.velralor.pos.res.ProductOptionsGroupsModel;
import com.velralor.pos.res.ProductOptionsModel;
import com.velralor.pos.res.ProductOptionsProductOptionsGroupsModel;
import com.velralor.pos.res.ReceiptModel;
import com.velralor.pos.res.RoomsModel;
import com.velralor.pos.res.SequenceOrderModel;
import com.velralor.pos.res.SetOrderProductOptionsModel;
import com.velralor.pos.res.SetProductOptionsModel;
import com.velralor.pos.res.StandModel;
import com.velralor.pos.res.TablesModel;
import com.velralor.pos.res.UserModel;
import com.velralor.pos.res.VoucherModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * Instances hold only the application context. Each callback builds its own models, preference
 * managers and sync helpers per call, so calls share no in-memory state; they meet only through
 * shared preferences, the local SQLite tables and SyncUtils.
 */
public class CloudSupporter {
    private static final String TAG = "CloudSupporter";

    private Context mCtx = null;

    public CloudSupporter(Context ctx) {
        FileLogger.d(TAG, "CloudSupporter");
        // The application context is stored, so this helper does not keep the caller's component
        // alive however long callbacks keep using it.
        mCtx = ctx.getApplicationContext();
    }

    /**
     * The task's background work is startSession. Only after it completes does onPostExecute turn
     * sync on, so the new local session row and the orders moved onto it exist before any order or
     * master data sync is requested.
     */
    private class startSessionThread extends
            AdvancedAsyncTask<Balance, Void, Void> {

        @Override
        protected Void doInBackground(Balance balance) {
            startSession(balance.startBalance, balance.endBalance);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // A failure while switching on auto sync is only logged; the periodic alarm and the
            // master data request below still run.
            try {
                Log.d(TAG, "Switch on cloud sync");
                SyncUtils syncUtils = SyncUtils.get(mCtx);
                syncUtils.setAutoSync(
                        "com.branovex.core.provider.content.sync.order_data", true);
                syncUtils.setAutoSync("com.branovex.core.provider.content.sync.master_data",
                        true);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
            // final_call is true, so enableSync only arms the periodic alarm and does not cancel
            // syncs already running for either authority.
            enableSync(true, true);
            // High priority, so the master data pull for the new session is requested ahead of
            // ordinary work.
            manualMasterDataSynch(true);
        }

        @Override
        protected void onBackgroundError(Exception e) {
            FileLogger.d(TAG, "onBackgroundError", e);
        }
    }

    /**
     * Carries both balances into the task as its single parameter object. endBalance is written
     * onto a previous session that was left open; startBalance becomes the new session's opening
     * balance.
     */
    static class Balance {
        Float startBalance;
        Float endBalance;

        public Balance(Float startBalance, Float endBalance) {
            this.startBalance = startBalance;
            this.endBalance = endBalance;
        }
    }

    //-------------------------------------------------------------------------

    public boolean onCloudBlockingDBEndCallback(POSState state,
                                                boolean RKSV,
                                                String zBonData,
                                                float endBalance) {
        // End-of-day path, and the only public caller of closeSession and cleanUp. Its return
        // value is exactly syncOffline's result; when that is false, the session stays open and no
        // local rows are deleted.
        FileLogger.d(TAG, "onCloudBlockingDBEndCallback(), " +
                "zBonData: " + (zBonData != null));
        final OUser user = OUser.current(mCtx);
        // Read once and reused: the same flag gates the permission RPC below and is passed on to
        // closeSession.
        final boolean internetConnection = 
            CloudSupporter.readDataConnectionState(mCtx, user);
        FileLogger.d(TAG, "onCloudBlockingDBEndCallback() DB End, " +
                    "State: " + state.getState() +
                    ", Session State: " + state.getSessionState() +
                    ", Internet connection: " + internetConnection +
                    ", endBalance: " + endBalance);

        // Pushes common, order and master data directly, plus the RKSV re-sync of stand, invoice
        // and receipt when RKSV is set. Closing and pruning depend on this succeeding, so a failed
        // push leaves the day's rows in place for a later attempt.
        boolean ret = syncOffline(true, true, true, RKSV, user);
        if (ret) {
            Boolean bCreateZON = false;
            // The permission RPC is made only when a network is connected; offline, bCreateZON
            // stays false and the blocking order sync is skipped.
            if (internetConnection) {
                bCreateZON = CloudSupporter.checkPermission(mCtx,
                        "group_htspos_account");
            }
            // checkPermission returns null when the call fails or the reply is not a string, so
            // null is treated the same as "no".
            if (bCreateZON != null && bCreateZON) {
                // Blocking request: manualOrderDataSynch waits in manualSynchBlocking until the
                // order sync stops or times out, so the order upload is over before closeSession
                // sends its close RPC.
                manualOrderDataSynch(true, false, false);
            }
            closeSession(internetConnection, zBonData, endBalance);
            // Runs after closeSession, so only rows that are already synced and active are
            // deleted. Unsynced rows, and rows still referenced by unpaid products, survive into
            // the next session.
            cleanUp();
            syncCommonData();
            // Non-blocking and normal priority; it only queues another order-data run after the
            // local changes made by closing and cleanup.
            manualOrderDataSynch(false, false, false);
        }
        return ret;
    }

    /**
     * Acts only when state is 1. Session state 4 starts a new session in the background task,
     * closing a previous one that was left open. Any other session state only requests master data
     * and re-arms the periodic alarm. The numbers are compared exactly as POSState returns them.
     */
    public void onCloudDBStartCallback(POSState state, float startBalance, float endBalance)
            throws RemoteException {
    	FileLogger.d(TAG, "onCloudDBStartCallback() DB loaded, " +
                "State: " + state.getState() +
                ", Session State: " + state.getSessionState());
        if (state.getState() == 1) {
            if (state.getSessionState() == 4) {
            	FileLogger.d(TAG, "Start Session...");
                (new startSessionThread()).execute(new Balance(startBalance,
                                                               endBalance));
            } else {
                // Requests master data at high priority without waiting. Then the alarm is set
                // with enable false and right after with true, so it is registered again with the
                // interval currently stored under sync_interval.
                manualMasterDataSynch(true);
                enableSync(false, true);
                enableSync(true, true);
            }
        }
    }


    /**
     * The order sync request depends on the sync_demand preference, which defaults to true. The
     * local broadcast is sent in every case, with type 1, so listeners learn that order data
     * changed even when no sync was queued.
     */
    public void onCloudOrderChange() {
    	FileLogger.d(TAG, "onCloudOrderChange()");
        manualOrderDataSynchDemand();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mCtx);
        Intent intent = new Intent();
        intent.setAction(MANUAL_SYNC_ACTION);
        intent.putExtra(MANUAL_SYNC_ACTION_TYPE, MANUAL_SYNC_ACTION_TYPE_ORDER_DATA);
        bm.sendBroadcast(intent);
    }

    /**
     * Online, this only queues a master data request. Offline, it syncs master data directly and
     * synchronously through syncOffline. Either way a type 2 broadcast follows.
     */
    public void onCloudDBUpdateCallbackOffline() {
    	final boolean internetConnection = 
            CloudSupporter.readDataConnectionState(mCtx, null);
        FileLogger.d(TAG, "onCloudDBUpdateCallbackOffline(), connection: " + 
        internetConnection);
        if (internetConnection) {
            manualMasterDataSynch(false);
        } else {
            // Master data only: syncCommonData is false, so the RKSV preference block is skipped,
            // and RKSV is false, so no stand, invoice or receipt re-sync runs. The result is only
            // logged.
            boolean ret = syncOffline(false, false, true, false, 
                OUser.current(mCtx));
            FileLogger.d(TAG, "syncOffline(), ret: " + ret);
        }

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mCtx);
        Intent intent = new Intent();
        intent.setAction(MANUAL_SYNC_ACTION);
        intent.putExtra(MANUAL_SYNC_ACTION_TYPE, MANUAL_SYNC_ACTION_TYPE_MASTER_DATA);
        bm.sendBroadcast(intent);
    }

    /**
     * Same as the offline variant's online branch: a non-blocking, normal-priority master data
     * request followed by a type 2 broadcast, with no connectivity check.
     */
    public void onCloudDBUpdateCallback() {
    	FileLogger.d(TAG, "onCloudDBUpdateCallback()");
        manualMasterDataSynch(false);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mCtx);
        Intent intent = new Intent();
        intent.setAction(MANUAL_SYNC_ACTION);
        intent.putExtra(MANUAL_SYNC_ACTION_TYPE, MANUAL_SYNC_ACTION_TYPE_MASTER_DATA);
        bm.sendBroadcast(intent);
    }

    /**
     * Synchronously re-syncs the product model only, for a request that comes from another
     * package.
     */
    public void syncProductsOffline(String packageName) {
        FileLogger.d(TAG, "syncProductsOffline()");
        final String currentPackage = mCtx.getPackageName();
        // Skips the work when the named package is this app itself. Any other name, including one
        // that names no real package, runs the sync.
        if (!currentPackage.equals(packageName)) {
            try {
                OUser user = OUser.current(mCtx);
                // The grant goes to this app's own package for the provider URI and is revoked
                // after the sync. Both use the same URI string, so they stay paired.
                mCtx.grantUriPermission(currentPackage,
                        Uri.parse("com.branovex.core.provider.content"),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                POSModel posmodel = new POSModel(mCtx)
                                        .createInstance(ProductModel.class);
                // A fresh abort tracker that is not checked afterwards, so an abort during this
                // product sync is not retried here, unlike in syncOffline.
                POSSync.AbortType abort_type = new POSSync.AbortType();
                POSSync product_sync = new POSSync(mCtx, posmodel,
                                                   "com.branovex.core.provider.content",
                                                   user.getAndroidName());
                product_sync.doSynchronization(abort_type);
                mCtx.revokeUriPermission(Uri.parse("com.branovex.core.provider.content"),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            catch (Exception ex) {
                FileLogger.e(ex);
                FileLogger.e(TAG,"Product offline free Price sync");
            }
        } else {
            FileLogger.d(TAG, "syncProductsOffline() skipped");
        }
        FileLogger.d(TAG, "syncProductsOffline() end");
    }

    /**
     * Builds one ordered list of SyncData entries from the three flags. An RKSV re-sync runs first
     * if requested, then the list is synced directly through syncPOS, once more if any model
     * aborted. It returns true only when every pass succeeded; with all three flags false and RKSV
     * false, the list is empty and it returns true.
     */
    private boolean syncOffline(boolean syncCommonData,
                                boolean syncOrderData,
                                boolean syncMasterData,
                                boolean RKSV,
                                OUser user) {
        final ArrayList<SyncData> _models = new ArrayList<SyncData>();
        final long time = System.currentTimeMillis();
        boolean ret = true;

        FileLogger.d(TAG, "syncOffline() start, " +
                    "commanData: " + syncCommonData +
                    ", orderData: " + syncOrderData +
                    ", masterData: " + syncMasterData +
                    ", RKSV: " + RKSV);

        // Common data goes first in the list, so CommondataModel is synced before any master or
        // order model.
        if (syncCommonData) {
            //--------------------------------------------
            // RKSV Workaround: START
            try {
                final SharedPreferences sharedPref = 
                    PreferenceManager.getDefaultSharedPreferences(
                        mCtx.getApplicationContext());
                FileLogger.d(TAG, "RKSV Workaround: " + "start, rewrite values");
                // The turnover counter and previous receipt value are pushed to the server's
                // common data only when a preference flag says they were updated. With the flag
                // unset, nothing is sent and an error is logged.
                Boolean prevReceiptVal_turnOverVal_updated = 
                    sharedPref.getBoolean("prevReceiptVal_turnOverVal_updated",
                        false);
                if (prevReceiptVal_turnOverVal_updated) {
                    Long sharedTurnOverVal;
                    String sharedPrevReceiptVal;
                    Boolean sharedTurnOverValExist = 
                        sharedPref.contains("turnOverVal");
                    // getLong falls back to 0 and getString to null when a key is missing. The
                    // contains checks below make sure only values that were really stored get
                    // sent.
                    sharedTurnOverVal = sharedPref.getLong("turnOverVal", 0);
                    Boolean sharedPrevReceiptValExist = 
                        sharedPref.contains("prevReceiptVal");
                    sharedPrevReceiptVal =
                        sharedPref.getString("prevReceiptVal", null);
                    FileLogger.d(TAG, "RKSV Workaround: " + "sharedTurnOverValExist: " + 
                                sharedTurnOverValExist + 
                                ", sharedPrevReceiptValExist: " + 
                                sharedPrevReceiptValExist + 
                                ", (sharedTurnOverVal: " + sharedTurnOverVal +
                                "), (sharedPrevReceiptVal: " + 
                                sharedPrevReceiptVal + ")");
                    // Both keys must exist: with only one of them stored, nothing is sent for
                    // either.
                    if (sharedTurnOverValExist && sharedPrevReceiptValExist) {
                        // Sends the turnover as a decimal string and the previous receipt value as
                        // stored, under the common data key ustCounter_prevReceipt. The result is
                        // only logged, and any exception in this block is caught so the common
                        // data sync below still gets added.
                        boolean result = OdooLogin.setCommonDataValue(
                            mCtx.getApplicationContext(),
                            user,
                            String.valueOf(sharedTurnOverVal),
                            sharedPrevReceiptVal,
                            "ustCounter_prevReceipt");
                        FileLogger.d(TAG, "RKSV Workaround: " + "ret: " + result);
                    }
                } else {
                    FileLogger.e(TAG, "RKSV Workaround: " + 
                        "prevReceiptVal_turnOverVal_updated == false");
                }
                FileLogger.d(TAG, "RKSV Workaround: " + "end");
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
            // RKSV Workaround: END
            //--------------------------------------------
            _models.add(new SyncData(null, null, CommondataModel.class));
        }

        // Read once and used for both the master and the order lists; in the basic version every
        // option and attribute model is left out.
        final boolean basicVersion = OdooLogin.getBasicRetailVersion(
                                                mCtx.getApplicationContext());
        // syncPOS walks the list in insertion order. Printers, devices, methods, discounts,
        // sequences, groups, issue places and happy hours therefore sync before products, and
        // products before rooms, tables, users and customers.
        if (syncMasterData) {
            _models.add(new SyncData(null, null, PrintersModel.class));
            _models.add(new SyncData(null, null, DevicesModel.class));
            _models.add(new SyncData(null, null, DeleteMethodModel.class));
            _models.add(new SyncData(null, null, DiscountsModel.class));
            _models.add(new SyncData(null, null, PaymentMethodsModel.class));
            _models.add(new SyncData(null, null, SequenceOrderModel.class));
            _models.add(new SyncData(null, null, ProductGroupsModel.class));
            _models.add(new SyncData(null, null, IssuePlaceModel.class));
            _models.add(new SyncData(null, null, HappyHourModel.class));
            // Option and attribute models are synced only in the full version, and always before
            // ProductModel, so they are present when the products sync.
            if (!basicVersion) {
                _models.add(new SyncData(null, null,
                                         SetProductOptionsModel.class));
                _models.add(new SyncData(null, null,
                                         ProductOptionsModel.class));
                _models.add(new SyncData(null, null,
                                         ProductOptionsGroupsModel.class));
                _models.add(new SyncData(null, null,
                                         ProductOptionsProductOptionsGroupsModel.class));
                _models.add(new SyncData(null, null,
                                         ProductAttributeValueModel.class));
                _models.add(new SyncData(null, null,
                                         ProductAttributeValueProductModel.class));
            }
            _models.add(new SyncData(null, null, ProductModel.class));
            _models.add(new SyncData(null, null, RoomsModel.class));
            _models.add(new SyncData(null, null, TablesModel.class));
            _models.add(new SyncData(null, null, UserModel.class));
            _models.add(new SyncData(null, null, CustomerModel.class));
        }

        // Stand comes first, then option sets, then orders, invoices, receipts and order vouchers,
        // and the order product lines only after those. Cancellations come last.
        if (syncOrderData) {
            _models.add(new SyncData(null, null, StandModel.class));
            if (!basicVersion) {
                _models.add(new SyncData(null, null,
                                         SetOrderProductOptionsModel.class));
                _models.add(new SyncData(null, null,
                                         OrderProductOptionsModel.class));
            }
            _models.add(new SyncData(null, null, OrderModel.class));
            _models.add(new SyncData(null, null, InvoiceModel.class));
            _models.add(new SyncData(null, null, ReceiptModel.class));
            _models.add(new SyncData(null, null, OrderVoucherModel.class));
            _models.add(new SyncData(null, null, OrderProductsModel.class));
            // VoucherModel is added only in the full version, between the order product lines and
            // the cancellations.
            if (!basicVersion) {
                _models.add(new SyncData(null, null, VoucherModel.class));
            }
            _models.add(new SyncData(null, null,
                                     OrderProductsCancellationModel.class));
            _models.add(new SyncData(null, null,
                                     OrderProductOptionsCancellationModel.class));
        }

        //---------------------------------------------------------------------

        boolean retPOS;

        final POSSync.AbortType abort_type = new POSSync.AbortType();

        // When RKSV is set, stand, invoice and receipt are re-synced through doRKSVReSynch before
        // the normal pass. The normal list may still contain them again if syncOrderData is true.
        if (RKSV) {
            //---------------------------------------------------------------------
            // POS RKSV execution, Stand, Invoice and Receipt re-synch only

            ArrayList<SyncData> _RKSV_models = new ArrayList<SyncData>();

            _RKSV_models.add(new SyncData(null, null, StandModel.class));
            _RKSV_models.add(new SyncData(null, null, InvoiceModel.class));
            _RKSV_models.add(new SyncData(null, null, ReceiptModel.class));

            // A failure here makes the final result false, but the normal sync below still runs.
            retPOS = syncRKSVPOS(user, _RKSV_models);
            //---------------------------------------------------------------------
        } else {
            // Without RKSV the starting value is true, so the result depends only on the normal
            // pass.
            retPOS = true;
        }

        // POS normal execution
        retPOS &= syncPOS(user, _models, abort_type);

        // abort_type is shared by every model in the pass. If any of them reported an abort, the
        // whole list is synced once more with the same tracker; aborts in that second pass are
        // logged but not retried.
        if (abort_type.get()) {
            FileLogger.d(TAG, "resynch because there was aborts...");
            retPOS &= syncPOS(user, _models, abort_type);
            FileLogger.d(TAG, "resynched, anyAborts: " + abort_type.get());
        }
        //---------------------------------------------------------------------

        ret &= retPOS;

        FileLogger.d(TAG, "syncOffline() end, " +
                              "ret " + ret +
                              ", time: " + 
                                (System.currentTimeMillis() - time) +
                                "ms");

        return ret;
    }

    /**
     * Each entry gets a fresh POSModel and a POSSync bound to the content provider authority and
     * the user's account name. Entries with no model class are skipped. One failing model sets the
     * result to false but does not stop the loop: if the second of three throws, the third still
     * syncs and false is returned.
     */
    private boolean syncPOS(OUser user,
                            ArrayList<SyncData> _models,
                            POSSync.AbortType abort_type) {
        final long time = System.currentTimeMillis();
        boolean ret = true;
        FileLogger.d(TAG, "syncPOS(), start");
        for (SyncData m : _models) {
            if (m.mPOSModel != null) {
                POSModel posmodel = new POSModel(mCtx)
                                        .createInstance(m.mPOSModel);
                try {
                    POSSync product_sync = new POSSync(mCtx, posmodel,
                                                       "com.branovex.core.provider.content",
                                                       user.getAndroidName());
                    product_sync.doSynchronization(abort_type);
                } catch (Exception ex) {
                    FileLogger.e(ex);
                    FileLogger.e(TAG, "RKSV POS error sync");
                    ret = false;
                }
            }
        }
        FileLogger.d(TAG, "syncPOS() end, " +
                              "ret: " + ret +
                              ", time: " + 
                                (System.currentTimeMillis() - time) +
                                "ms");
        return ret;
    }

    /**
     * Same loop as syncPOS, but each model runs doRKSVReSynch, and no abort tracker is passed or
     * checked.
     */
    private boolean syncRKSVPOS(OUser user,
                                ArrayList<SyncData> _models) {
        final long time = System.currentTimeMillis();
        boolean ret = true;
        FileLogger.d(TAG, "syncRKSVPOS(), start");
        for (SyncData m : _models) {
            if (m.mPOSModel != null) {
                POSModel posmodel = new POSModel(mCtx)
                                        .createInstance(m.mPOSModel);
                try {
                    POSSync product_sync = new POSSync(mCtx,
                                                       posmodel,
                                                       "com.branovex.core.provider.content",
                                                       user.getAndroidName());
                    product_sync.doRKSVReSynch();
                } catch (Exception ex) {
                    FileLogger.e(ex);
                    FileLogger.e(TAG, "POS error sync RKSV");
                    ret = false;
                }
            }
        }
        FileLogger.d(TAG, "syncRKSVPOS() end, " +
                              "ret: " + ret +
                              ", time: " + 
                                (System.currentTimeMillis() - time) +
                                "ms");
        return ret;
    }

    /**
     * Asks the server whether the current user holds the named permission. The result has three
     * states: true for a "yes" reply, false for any other string, and null when the call throws or
     * returns something that is not a string.
     */
    public static Boolean checkPermission(Context ctx, String permission) {
        FileLogger.d(TAG, "checkPermission(), Permission: " + permission);
        final long time = System.currentTimeMillis();
        Boolean retBool = null;
        ResUsers resUsers = new ResUsers(ctx, null);
        ServerDataHelper serverDataHelper = resUsers.getServerDataHelper();
        final OArguments arguments = new OArguments();
        // Every server call in this class starts its argument list with an empty JSON array and
        // puts its own parameters after it.
        arguments.add(new JSONArray());
        arguments.add(permission);
        Object obj;
        try {
            obj = serverDataHelper.callMethod("get_permissions_str", arguments);
            if (obj instanceof String) {
                // Compared in lower case, so "Yes" and "YES" give true; "no", or an empty string,
                // gives false.
                retBool = ((String)obj).toLowerCase().equals("yes");
                FileLogger.d(TAG, "checkPermission(), " +
                        "retBool: " + retBool +
                        ", raw ret: " + obj.toString());
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        FileLogger.d(TAG, "checkPermission(), " +
                          "finished, " +
                          "durration: " + 
                          (System.currentTimeMillis() - time) +
                          "ms");
        return retBool;
    }

    /**
     * Dispatches on voucher type: 3 and above go to the external voucher call with code, amount
     * and type. Lower types go to the internal call, which identifies the voucher by server id and
     * optional use time. extra is passed to the external branch but not put into its arguments.
     */
    public static boolean setVoucherServer(Context ctx,
                                           long serverId,
                                           String usedAt,
                                           int type,
                                           String code,
                                           float amount,
                                           String extra) {
        if (type >= 3) {
            return setVoucherServerExt(ctx, code, amount, type, extra);
        } else {
            return setVoucherServerInt(ctx, serverId, usedAt);
        }
    }

    /**
     * Reports an external voucher's use to the server. It returns true only for a "yes" reply; a
     * failure, a non-string reply or any other string gives false.
     */
    private static boolean setVoucherServerExt(Context ctx,
                                               String code,
                                               float amount,
                                               int type,
                                               String extra) {
        FileLogger.d(TAG, "setVoucherServerExt(), code: " + code);

        boolean retBool = false;

        final long time = System.currentTimeMillis();
        try {
            final Voucher voucher = new Voucher(ctx, null);
            final ServerDataHelper serverDataHelper = 
                voucher.getServerDataHelper();
            final OArguments arguments = new OArguments();
            arguments.add(new JSONArray());
            arguments.add(code);
            arguments.add(amount);
            arguments.add(type);
            Object obj;
            obj = serverDataHelper.callMethod("set_external_voucher",
                arguments);
            if (obj instanceof String) {
                retBool = ((String)obj).toLowerCase().equals("yes");
                FileLogger.d(TAG, 
                        "setVoucherServerExt(), " +
                        "retBool: " + retBool +
                        ", raw ret: " + obj.toString());
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        
        FileLogger.d(TAG, 
                "setVoucherServerExt(), " +
                "finished, " +
                "durration: " + (System.currentTimeMillis() - time) +
                "ms");

        return retBool;
    }

    /**
     * Marks an internal voucher on the server by its server id. It returns true only for a "yes"
     * reply; a parse error, an RPC error or any other reply gives false.
     */
    private static boolean setVoucherServerInt(Context ctx,
                                               long serverId,
                                               String usedAt) {
        FileLogger.d(TAG, "setVoucherServerInt(), serverId: " + serverId);

        boolean retBool = false;

        final long time = System.currentTimeMillis();
        try {
            final Voucher voucher = new Voucher(ctx, null);
            final ServerDataHelper serverDataHelper = voucher.getServerDataHelper();
            final OArguments arguments = new OArguments();
            arguments.add(new JSONArray());
            arguments.add(serverId);
            // usedAt is read as local time in the device's default zone and reformatted in UTC
            // with the same pattern. On a device two hours ahead of UTC, a time part of 14:00:00
            // is sent as 12:00:00.
            if (usedAt != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A usedAt string that does not match the pattern throws here and is caught below,
                // so no call is made and false is returned.
                Date tmp = sdf.parse(usedAt);
                SimpleDateFormat fmt = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                usedAt = fmt.format(tmp);
                // The time is added only when usedAt was given; otherwise the server receives just
                // the server id.
                arguments.add(usedAt);
            }
            Object obj;
            obj = serverDataHelper.callMethod("set_voucher_data",
                arguments);
            if (obj instanceof String) {
                retBool = ((String)obj).toLowerCase().equals("yes");
                FileLogger.d(TAG, 
                        "setVoucherServerInt(), " +
                        "retBool: " + retBool +
                        ", raw ret: " + obj.toString());
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        
        FileLogger.d(TAG, 
                "setVoucherServerInt(), " +
                "finished, " +
                "durration: " + (System.currentTimeMillis() - time) +
                "ms");

        return retBool;
    }

    /**
     * Plain result holder for voucher lookups. External lookups leave mServerId at 0 and mExtra at
     * null; any date that could not be read stays null.
     */
    public static class VoucerData {
        public float mAmount = 0.0f;
        public Date mUsedAt = null;
        public Date mValidFrom = null;
        public Date mValidUntil = null;
        public long mServerId = 0;
        public String mExtra = null;

        public VoucerData(float amount,
                Date usedAt,
                Date validFrom,
                Date validUntil,
                long serverId,
                String extra) {
            mAmount = amount;
            mUsedAt = usedAt;
            mValidFrom = validFrom;
            mValidUntil = validUntil;
            mServerId = serverId;
            mExtra = extra;
        }
    }

    /**
     * Same type split as setVoucherServer: 3 and above look up by code and type on the external
     * call, lower types look up by code alone on the internal one. null means no voucher could be
     * read.
     */
    public static VoucerData getVoucherServer(Context ctx,
                                              String code,
                                              int type,
                                              String extra) {
        if (type >= 3) {
            return getVoucherServerExt(ctx, code, type, extra);
        } else {
            return getVoucherServerInt(ctx, code);
        }
    }

    /**
     * Returns null when the call throws, when the reply is not an OdooResult, when the result is
     * empty, or when amount cannot be read. Each date is parsed in its own try, so one bad date
     * field leaves only that field null.
     */
    private static VoucerData getVoucherServerExt(Context ctx,
                                                  String code,
                                                  int type,
                                                  String extra) {
        FileLogger.d(TAG, "getVoucherServeExt(), code: " + code);

        VoucerData voucerData = null;

        final long time = System.currentTimeMillis();

        final Voucher voucher = new Voucher(ctx, null);
        final ServerDataHelper serverDataHelper = voucher.getServerDataHelper();

        final OArguments arguments = new OArguments();
        arguments.add(new JSONArray());
        arguments.add(code);
        arguments.add(type);
            
        try {
            Object obj = serverDataHelper.callMethod("get_external_voucher",
                                                     arguments);
            if (obj instanceof OdooResult) {
                OdooResult res = (OdooResult) obj;
                if (res.size() > 0) {
                    float amount = 0;
                    Date usedAt = null;
                    Date validFrom = null;
                    Date validUntil = null;
                    SimpleDateFormat fmtUsedAt = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    SimpleDateFormat fmtValidFromUntil = new SimpleDateFormat(
                        "yyyy-MM-dd");
                    try {
                        // amount is read inside the outer try. If it is missing or not numeric,
                        // the catch below logs the error and the method returns null, even if the
                        // dates would have parsed.
                        amount = res.getDouble("amount").floatValue();
                        try {
                            String usedAtString = res.getString("used_at");
                            // normalize the time stamp: cut fraction to
                            // milliseconds, drop the colon of the zone offset
                            usedAtString = usedAtString.replaceAll(
                                "\\.(\\d{3})\\d*", ".$1");
                            // Worked example: a time part of 10:15:30.123456+02:00 is first cut to
                            // 10:15:30.123+02:00 and then becomes 10:15:30.123+0200, which the Z
                            // pattern accepts.
                            usedAtString = usedAtString.replaceAll(
                                ":(?=[0-9]{2}$)", "");
                            // If used_at is missing, replaceAll has already thrown on the null
                            // string; the empty catch then leaves usedAt null.
                            if (usedAtString != null) {
                                usedAt = fmtUsedAt.parse(usedAtString);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            // Only the leading yyyy-MM-dd part is parsed, and DateFormat.parse
                            // ignores any trailing text, so a time after the date is dropped. The
                            // regex rewrites therefore only matter for odd inputs.
                            String validFromString = res.getString("valid_from");
                            if (validFromString != null) {
                                validFromString = validFromString.replaceAll(
                                    "\\.(\\d{3})\\d*", ".$1");
                                validFromString = validFromString.replaceAll(
                                    ":(?=[0-9]{2}$)", "");
                                validFrom = fmtValidFromUntil.parse(
                                    validFromString);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            String validUntilString = 
                                res.getString("valid_until");
                            if (validUntilString != null) {
                                validUntilString = validUntilString.replaceAll(
                                    "\\.(\\d{3})\\d*", ".$1");
                                validUntilString = validUntilString.replaceAll(
                                    ":(?=[0-9]{2}$)", "");
                                validUntil = fmtValidFromUntil.parse(
                                    validUntilString);
                            }
                        } catch (Exception e) {
                        }
                        // The external service supplies no server id here, so 0 is stored and
                        // extra is left null.
                        voucerData = new VoucerData(
                            amount,
                            usedAt,
                            validFrom,
                            validUntil,
                            0,
                            null);
                        FileLogger.d(TAG, 
                                "getVoucherServeExt(), " +
                                "amount: " + amount +
                                ", usedAt: " + usedAt +
                                ", from: " + validFrom +
                                ", until: " + validUntil);
                    } catch (Exception e) {
                        FileLogger.e(TAG, e);
                    }
                } else {
                    FileLogger.d(TAG, "getVoucherServeExt(), nodata");
                }
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        FileLogger.d(TAG, 
                "getVoucherServeExt(), " +
                "finished, " +
                "durration: " + (System.currentTimeMillis() - time) +
                "ms");

        return voucerData;
    }

    /**
     * Internal lookup by code. A result is built only when the reply has exactly five fields. A
     * reply with more or fewer fields, or a missing amount or id, returns null.
     */
    private static VoucerData getVoucherServerInt(Context ctx,
                                                  String code) {
        FileLogger.d(TAG, "getVoucherServerInt(), code: " + code);

        VoucerData voucerData = null;

        final long time = System.currentTimeMillis();

        final Voucher voucher = new Voucher(ctx, null);
        final ServerDataHelper serverDataHelper = voucher.getServerDataHelper();

        final OArguments arguments = new OArguments();
        arguments.add(new JSONArray());
        arguments.add(code);
            
        try {
            Object obj;
            obj = serverDataHelper.callMethod("get_voucher_data", arguments);
            if (obj instanceof OdooResult) {
                OdooResult res = (OdooResult) obj;
                // expected fields: amount, used_at, valid_from, valid_until, id
                if (res.size() == 5) {
                    long serverId = 0;
                    float amount = 0;
                    Date usedAt = null;
                    Date validFrom = null;
                    Date validUntil = null;
                    SimpleDateFormat fmtUsedAt = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat fmtValidFromUntil = new SimpleDateFormat(
                        "yyyy-MM-dd");
                    try {
                        amount = res.getDouble("amount").floatValue();
                        try {
                            String usedAtString = res.getString("used_at");
                            if (usedAtString != null) {
                                // used_at is parsed in the device's default time zone. No
                                // conversion back from UTC happens here, unlike
                                // setVoucherServerInt, which converts to UTC when sending.
                                usedAt = fmtUsedAt.parse(usedAtString);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            String validFromString = res.getString("valid_from");
                            if (validFromString != null) {
                                validFrom = fmtValidFromUntil.parse(
                                    validFromString);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            String validUntilString = 
                                res.getString("valid_until");
                            if (validUntilString != null) {
                                validUntil = fmtValidFromUntil.parse(
                                    validUntilString);
                            }
                        } catch (Exception e) {
                        }
                        // The id arrives as a number and is read as a double, then truncated to a
                        // long. If id is missing, the outer catch runs and null is returned,
                        // although amount and the dates were parsed.
                        serverId = res.getDouble("id").longValue();
                        voucerData = new VoucerData(
                            amount,
                            usedAt,
                            validFrom,
                            validUntil,
                            serverId,
                            null);
                        FileLogger.d(TAG, 
                                "getVoucherServerInt(), " +
                                "serverId: " + serverId +
                                ", amount: " + amount +
                                ", usedAt: " + usedAt +
                                ", from: " + validFrom +
                                ", until: " + validUntil);
                    } catch (Exception e) {
                        FileLogger.e(TAG, e);
                    }
                } else {
                    FileLogger.d(TAG, "getVoucherServerInt(), nodata");
                }
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        FileLogger.d(TAG, 
                "getVoucherServerInt(), " +
                "finished, " +
                "durration: " + (System.currentTimeMillis() - time) +
                "ms");

        return voucerData;
    }

    //-------------------------------------------------------------------------

    public static boolean readDataConnectionState(Context ctx, OUser user) {
        // Only checks whether the active network reports itself connected, not whether the server
        // is reachable. An exception, for example from a null ConnectivityManager, counts as
        // offline.
        boolean hasConnection = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo n = cm.getActiveNetworkInfo();
            hasConnection = (n != null && n.isConnected());
        } catch (Exception e) {
            FileLogger.e(e);
        }
        return hasConnection;
    }

    /**
     * Runs as the start task's background work. It first closes the newest local session if it is
     * still open, then inserts a new one for the configured POS, moves unpaid orders onto it and
     * stores its local row id. Any exception ends the method early with only a log entry.
     */
    private void startSession(float startBalance, float endBalance) {
        final long time = System.currentTimeMillis();
        FileLogger.d(TAG, "startSession(), start, " +
                "endBalance: " + endBalance + ", " +
                "startBalance: " + startBalance);
        try {
            OPreferenceManager opref = new OPreferenceManager(mCtx, true);
            // The key __posConfigID is used only for the close RPC of the previous session. The
            // new session's config comes from posConfigID, read further down, and the two keys can
            // hold different ids.
            Integer configId = opref.getInt("__posConfigID", 0);

            PosSession pos_session = new PosSession(mCtx, null);
            // One UTC timestamp serves as both the old session's stop time and the new session's
            // start time, so the two sessions meet without a gap.
            String session_time = ODateUtils.getUTCDate();
            // maxId 0 means the local session table is empty, and the close step is skipped.
            int maxId = getMaxSessionId(pos_session);
            if (maxId > 0) {
                ODataRow row = pos_session.browse(new String[] { 
                    "stop_at" 
                }, maxId);
                String stopAt = (row != null) ? row.getString("stop_at") : null;
                // Open means stop_at is unset or holds the text "false", compared in lower case;
                // "FALSE" also counts as open. Any other value means the session was already
                // closed.
                if ((stopAt == null) || (stopAt.toLowerCase().equals("false"))) {
                    FileLogger.d(TAG, "Closing previous Session");
                    OValues updateValues = new OValues();
                    updateValues.put("stop_at", session_time);
                    updateValues.put("htspos_close_balance", endBalance);
                    pos_session.update(maxId, updateValues);

                    // The open session is updated locally first and then closed on the server with
                    // the __posConfigID value.
                    closeSessionRPC(pos_session, configId);
                }
            }

            configId = opref.getInt("posConfigID", 0);
            // The default of 0 means no POS config is known. Then no session is inserted, no
            // orders are moved, and _posSessionInsertID keeps its previous value.
            if (configId > 0) {
                OValues values = new OValues();
                values.put("start_at", session_time);
                values.put("config_id", configId);
                values.put("pos_version", getAppVersion());
                values.put("htspos_open_balance", startBalance);
                // Every inserted session carries htspos_id 1.
                values.put("htspos_id", 1);

                int row_id = pos_session.insert(values);
                // Unpaid orders are moved onto the new row's local id. transferSession does
                // nothing for a row id of 0 or less, such as a failed insert.
                transferSession(row_id);
                FileLogger.d(TAG, "Session created at: " + session_time +
                        ", _id: " + row_id +
                        ", POS config ID: " + configId);
                // The same row id is stored under _posSessionInsertID for later reads, including
                // when the insert returned 0 or less.
                opref.putInt("_posSessionInsertID", row_id);
            } else {
                FileLogger.e(TAG, "Session cannot created because no POS config found");
            }
        } catch (Exception e) {
            FileLogger.e(e);
        }
        FileLogger.d(TAG, "startSession() end, " +
                "time: " + (System.currentTimeMillis() - time) +
                "ms");
    }

    /**
     * The version name goes into the session row as pos_version. If the package cannot be looked
     * up, an empty string is returned.
     */
    private String getAppVersion() {
        String appVersion = "";
        try {
            PackageInfo pInfo = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.e(e);
        }
        return appVersion;
    }

    /**
     * Closes the newest local session row: it writes the stop time, the JSON passed by the caller
     * and the closing balance, then calls the close RPC. With no session rows, nothing is written
     * and no RPC is made.
     */
    private void closeSession(boolean internetConnection,
                              String posSessionJson,
                              float endBalance) {
        long time = System.currentTimeMillis();
        FileLogger.d(TAG, "closeSession(), start, " +
                "endBalance: " + endBalance);
        try {
            String session_time = ODateUtils.getUTCDate();
            OPreferenceManager opref = new OPreferenceManager(mCtx, true);
            Integer configId = opref.getInt("__posConfigID", 0);

            PosSession pos_session = new PosSession(mCtx, null);
            int maxId = getMaxSessionId(pos_session);
            boolean ok = false;
            // Whether the local update succeeded, the RPC is made in either case; ok only feeds
            // the log line.
            if (maxId > 0) {
                OValues values = new OValues();
                values.put("stop_at", session_time);
                values.put("pos_session_json", posSessionJson);
                values.put("htspos_close_balance", endBalance);
                ok = pos_session.update(maxId, values);
                closeSessionRPC(pos_session, configId);
            }
            FileLogger.d(TAG, "Session closed at: " + session_time + ", id: " + maxId + ", ret: " +
                    ok);
        } catch (Exception e) {
            FileLogger.e(e);
        }
        time = System.currentTimeMillis() - time;
        FileLogger.d(TAG, "closeSession() end, " +
                "time: " + time + "ms");
    }

    /**
     * The server's reply to action_octobox_close is ignored. An error is logged with its duration
     * and not passed on, so callers cannot tell whether the server closed the session.
     */
    private void closeSessionRPC(PosSession posSession, Integer configId) {
        long time = System.currentTimeMillis();
        try {
            FileLogger.d(TAG, "Closing Session over RPC Call -> " +
                    "call action_octobox_close() start");
            ServerDataHelper serverDataHelper = posSession.getServerDataHelper();
            final OArguments arguments = new OArguments();
            arguments.add(new JSONArray());
            arguments.add(configId);
            serverDataHelper.callMethod("action_octobox_close", arguments);
            time = System.currentTimeMillis() - time;
            FileLogger.d(TAG, "Closing Session over RPC Call -> " +
                    "call action_octobox_close() finished, " +
                    "durration: " + time +
                    "ms");
        } catch (Exception e) {
            time = System.currentTimeMillis() - time;
            FileLogger.e(TAG, "Closing Session over RPC Call -> ERROR, " +
                    "durration: " + time +
                    "ms");
            FileLogger.e(e);
        }
    }

    /**
     * Polls is_in_confirm_orders once a second. A false reply returns true at once; a true reply
     * keeps polling. A failed call or a non-Boolean reply returns false right away. The loop gives
     * up and returns false after 25,000,000 ms.
     */
    private boolean inConfirmOrderRPC(Context ctx) {
        FileLogger.d(TAG, "inConfirmOrderRPC(), start");
        final Order order = new Order(ctx, null);
        ServerDataHelper serverDataHelper = order.getServerDataHelper();
        final OArguments arguments = new OArguments();
        arguments.add(new JSONArray());
        Object obj;
        boolean retBool = false;
        long time = System.currentTimeMillis();
        do {
            try {
                obj = serverDataHelper.callMethod("is_in_confirm_orders", 
                    arguments);
            } catch (Exception e) {
                FileLogger.e(e);
                obj = null;
            }
            if (obj != null && obj instanceof Boolean) {
                retBool = (Boolean)obj;
                FileLogger.d(TAG, "inConfirmOrderRPC(), retBool: " + retBool);
                if (!retBool) {
                    FileLogger.d(TAG, "inConfirmOrderRPC(), successfull, " +
                        "durration: " + (System.currentTimeMillis() - time) +
                        "ms");
                    return true;
                }
            } else {
                FileLogger.e(TAG, "inConfirmOrderRPC(), Error");
                return false;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                FileLogger.e(e);
            }
        } while (System.currentTimeMillis() - time < 25000000);
        FileLogger.e(TAG, "inConfirmOrderRPC(), timeout is over, " +
            "durration: " + (System.currentTimeMillis() - time) +
            "ms");
        return false;
    }

    /**
     * SQLite returns a bare column next to MAX() from the row that holds the maximum, so column 0
     * equals the largest _id. On an empty table the single result row is NULL, getInt reads that
     * as 0, and 0 is returned.
     */
    private int getMaxSessionId(PosSession pos_session) {
        int maxId = 0;
        try {
            SQLiteDatabase db = pos_session.getReadableDatabase();
            Cursor c = db.rawQuery("SELECT _id, MAX(_id) FROM " + pos_session
                    .getTableName(), null);
            if (c.moveToFirst()) {
                maxId = c.getInt(0);
                FileLogger.d(TAG, "maxId: " + maxId);
            }
            c.close();
        } catch (Exception e) {
            FileLogger.e(e);
        }
        return maxId;
    }

    /**
     * Attaches every order that still has an unpaid product line to the given session and marks it
     * dirty with fresh write dates, so the next order sync uploads it. Orders with id 0 are then
     * moved too.
     */
    private void transferSession(int session_row_id) {
        if (session_row_id <= 0) {
            return;
        }
        FileLogger.d(TAG, "transferSession(), start");
        final long time = System.currentTimeMillis();
        Order order = new Order(mCtx, null);
        OrderProducts orderProds = new OrderProducts(mCtx, null);
        SQLiteDatabase db = orderProds.getWritableDatabase();
        try {
            // Unpaid means paid_status is 0, the text 'false' or NULL. GROUP BY gives each order
            // id only once, even when it has several unpaid lines.
            String query = "SELECT htspos_order_id FROM htspos_order_product " +
                    "WHERE paid_status=0 OR paid_status='false' OR paid_status IS NULL " +
                    "GROUP BY htspos_order_id";
            Cursor c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                int count = c.getCount();
                // The transaction is started only when there is at least one row. With an empty
                // result, the endTransaction in finally has nothing to end.
                db.beginTransaction();
                String time_stamp = ODateUtils.getUTCDate();
                int updated = 0;
                do {
                    ContentValues values = new ContentValues();
                    values.put("htspos_session_id", session_row_id);
                    values.put("_is_dirty", "true");
                    values.put("_write_date", time_stamp);
                    values.put("ob_write_date", time_stamp);
                    long single_id = c.getLong(0);
                    // Only positive order ids are updated. updated counts rows actually changed,
                    // so it can be lower than count, which counts distinct order ids.
                    if (single_id > 0) {
                        updated += db.update(order.getTableName(), values, "_id=?",
                                new String[] { String
                                        .valueOf(single_id) });
                    }
                } while (c.moveToNext());
                db.setTransactionSuccessful();
                FileLogger.d(TAG, "transferSession successfull, " +
                        "htspos_order lines: " + count + ", " +
                        "updated: " + updated);
            }
            c.close();
        } catch (Exception e) {
            FileLogger.e(e);
        } finally {
            try {
                // The empty catch absorbs the error endTransaction raises when no transaction was
                // started because the query found no rows.
                db.endTransaction();
            } catch (Exception e) {
            }
        }
        FileLogger.d(TAG, "transferSession(), end " +
                "time: " + (System.currentTimeMillis() - time) +
                "ms");
        try {
            ContentValues values = new ContentValues();
            values.put("htspos_session_id", session_row_id);
            // Runs outside the transaction above, on every order whose session id is still 0,
            // whether or not it has unpaid lines. Unlike the first update, it does not set the
            // dirty flag or the write dates.
            int updated = db.update(order.getTableName(), values, "htspos_session_id=?",
                    new String[] { String.valueOf(0) });
            FileLogger.d(TAG, "transferSession(), " +
                    "workaround, cnt: " + updated);
        } catch (Exception e) {
            FileLogger.e(e);
        }
    }

    /**
     * Deletes synced, active, paid order product lines, plus the receipts, invoices, orders and
     * option sets that only such lines still referenced, all in one transaction on the order
     * product database. Synced cancellations, stands and order vouchers are deleted
     * unconditionally apart from their sync filter.
     */
    private void cleanUp() {
        SetOrderProductOptions setOptions = new SetOrderProductOptions(mCtx, null);
        SQLiteDatabase db = setOptions.getWritableDatabase();

        // The transaction begins before the try. An exception in any step skips
        // setTransactionSuccessful, so endTransaction in finally rolls back every delete made
        // through db.
        db.beginTransaction();
        long time = System.currentTimeMillis();
        FileLogger.d(TAG, "cleanUp(), start");

        OrderProductOptions orderOptions;
        Order order;
        Invoice invoice;
        Receipt receipt;
        OrderProductsCancellation orderProductsCancellation;
        OrderProductOptionsCancellation orderProductOptionsCancellation;
        OrderProducts orderProds;
        try {
            FileLogger.d(TAG, "perform cleanup OrderProducts");
            // orderProds cleanup
            orderOptions = new OrderProductOptions(mCtx, null);
            order = new Order(mCtx, null);
            invoice = new Invoice(mCtx, null);
            receipt = new Receipt(mCtx, null);
            orderProductsCancellation = new OrderProductsCancellation(mCtx,
                    null);
            orderProductOptionsCancellation = new OrderProductOptionsCancellation(
                    mCtx, null);
            orderProds = new OrderProducts(mCtx, null);
            // Order ids that still have a cancellation row which is unsynced or inactive. Orders
            // in these sets are never deleted below.
            HashSet<Long> setOrderIdsCancellationOption = new HashSet<>();
            Cursor c2 = db.rawQuery("SELECT id, htspos_order_id FROM " +
                            "htspos_order_product_option_cancellation" +
                            " WHERE NOT (" +
                            "_is_dirty='false' AND " +
                            "_is_active='true'" +
                            ")",
                    null);
            if (c2.moveToFirst()) {
                do {
                    setOrderIdsCancellationOption.add(c2
                            .getLong(1));
                } while (c2.moveToNext());
            }
            c2.close();
            HashSet<Long> setOrderIdsCancellation = new HashSet<>();
            c2 = db.rawQuery("SELECT id, htspos_order_id FROM " +
                            "htspos_order_product_cancellation" +
                            " WHERE NOT (" +
                            "_is_dirty='false' AND " +
                            "_is_active='true'" +
                            ")",
                    null);
            if (c2.moveToFirst()) {
                do {
                    setOrderIdsCancellation.add(c2.getLong(1));
                } while (c2.moveToNext());
            }
            c2.close();
            // Each of these four sets collects ids from product lines that will be kept, meaning
            // lines that are unsynced, unpaid, id-less or inactive. A receipt, invoice, order or
            // option set referenced by any kept line must survive.
            HashSet<Long> setONullablereceiptIds = new HashSet<>();
            HashSet<Long> setONullableinvoiceIds = new HashSet<>();
            HashSet<Long> setOrderIds = new HashSet<>();
            HashSet<Long> setOptionIds = new HashSet<>();
            // ids still referenced by order products that are kept
            c2 = db.rawQuery(
                    "SELECT htspos_order_product.id, " +
                            "htspos_order_product.htspos_receipt_id, " +
                            "htspos_order_product.htspos_invoice_id, " +
                            "htspos_order_product.htspos_order_id, " +
                            "htspos_order_product.set_order_product_option_id" +
                            " FROM htspos_order_product" +
                            " WHERE NOT (" +
                            "htspos_order_product._is_dirty='false' AND " +
                            "IFNULL(htspos_order_product.paid_status, 0)>0 AND " +
                            "htspos_order_product.id>0 AND " +
                            "htspos_order_product._is_active='true'" +
                            ")",
                    null);
            // A NULL foreign key is read by getLong as 0, so 0 can enter each set. Because the
            // checks below require an id greater than 0, that 0 is never used.
            if (c2.moveToFirst()) {
                do {
                    long nullablereceiptId = c2.getLong(1);
                    long nullableinvoiceId = c2.getLong(2);
                    long orderId = c2.getLong(3);
                    long optionId = c2.getLong(4);
                    setONullablereceiptIds.add(nullablereceiptId);
                    setONullableinvoiceIds.add(nullableinvoiceId);
                    setOrderIds.add(orderId);
                    setOptionIds.add(optionId);
                } while (c2.moveToNext());
            }
            c2.close();
            // The lines that will be deleted: synced, paid, holding a server id and active. This
            // is the complement of the kept-lines query above, except that a NULL paid_status
            // matches neither one.
            c2 = db.rawQuery(
                "SELECT htspos_order_product.id, " +
                "htspos_order_product.htspos_receipt_id, " +
                "htspos_order_product.htspos_invoice_id, " +
                "htspos_order_product.htspos_order_id, " +
                "htspos_order_product.set_order_product_option_id" +
                " FROM htspos_order_product" +
                " WHERE " +
                "htspos_order_product._is_dirty='false' AND " +
                "htspos_order_product.paid_status>0 AND " +
                "htspos_order_product.id>0 AND " +
                "htspos_order_product._is_active='true'"
                ,
                null);
            int ocnt = 0;
            int rcnt = 0;
            int icnt = 0;
            int scnt = 0;
            int pcnt = 0;
            int tcnt = 0;
            if (c2.moveToFirst()) {
                tcnt = c2.getCount();
                do {
                    long id = c2.getLong(0);
                    long nullablereceiptId = c2.getLong(1);
                    long nullableinvoiceId = c2.getLong(2);
                    long orderId = c2.getLong(3);
                    long optionId = c2.getLong(4);
                    // Example: receipt 7 is referenced by a paid line, but another line with
                    // paid_status 0 also points to 7, so 7 is in the kept set and survives. If
                    // only paid lines point to it, it is deleted. The DELETE also requires the
                    // receipt itself to be synced, active and holding a server id.
                    if (nullablereceiptId > 0 &&
                            !setONullablereceiptIds
                                    .contains(nullablereceiptId)) {
                        String cleanupSQL = "DELETE FROM " +
                                receipt.getTableName() +
                                " WHERE " + 
                                "_is_dirty='false' " + "AND "
                                + "id>0 " +
                                "AND " +
                                "_is_active='true' " +
                                "AND _id=" + 
                                    String.valueOf(nullablereceiptId);
                        // Row ids for these deletes come from the tables as numbers and are
                        // written straight into the SQL text. The same id can be deleted more than
                        // once when several paid lines share it; the repeated DELETE matches
                        // nothing, but rcnt still counts it.
                        db.execSQL(cleanupSQL);
                        rcnt++;
                    }
                    if (nullableinvoiceId > 0 &&
                            !setONullableinvoiceIds
                                    .contains(nullableinvoiceId)) {
                        String cleanupSQL = "DELETE FROM " +
                                invoice.getTableName() +
                                " WHERE "
                                + "_is_dirty='false' " + "AND "
                                + "id>0 " +
                                "AND " +
                                "_is_active='true' AND _id=" +
                                String.valueOf(nullableinvoiceId);
                        db.execSQL(cleanupSQL);
                        icnt++;
                    }
                    // An order is deleted only if no kept line and no unsynced or inactive
                    // cancellation row of either kind refers to it.
                    if (orderId > 0 &&
                            !setOrderIds.contains(orderId) &&
                            !setOrderIdsCancellation
                                    .contains(orderId) &&
                            !setOrderIdsCancellationOption
                                    .contains(orderId)) {
                        String cleanupSQL = "DELETE FROM " +
                                order.getTableName() +
                                " WHERE "
                                + "_is_dirty='false' " + "AND "
                                + "id>0 " +
                                "AND " +
                                "_is_active='true' AND _id=" +
                                String.valueOf(orderId);
                        db.execSQL(cleanupSQL);
                        ocnt++;
                    }
                    // Deleting an option set also deletes its order product options by
                    // set_order_product_option_id, with the same synced and active conditions.
                    if (optionId > 0 && !setOptionIds.contains(optionId)) {
                        String cleanupSQL = "DELETE FROM " +
                                setOptions.getTableName() +
                                " WHERE "
                            + "_is_dirty='false' " + "AND "
                            + "id>0 " +
                            "AND " +
                            "_is_active='true' AND _id=" +
                            String.valueOf(optionId);
                        db.execSQL(cleanupSQL);
                        cleanupSQL = "DELETE FROM " +
                                orderOptions.getTableName() +
                                " WHERE "
                            + "_is_dirty='false' " + "AND "
                            + "id>0 " +
                            "AND " +
                            "_is_active='true' AND set_order_product_option_id=" +
                            String.valueOf(optionId);
                        db.execSQL(cleanupSQL);
                        scnt++;
                    }
                    // pcnt counts every paid line visited, and the DELETE below removes exactly
                    // that set of lines in one statement.
                    pcnt++;
                } while (c2.moveToNext());
            }
            c2.close();

            // delete POS orderProducts
            String cleanupSQL = "DELETE FROM " +
                    orderProds.getTableName() +
                    " WHERE " +
                    "htspos_order_product._is_dirty='false' " +
                    "AND " +
                    "htspos_order_product.paid_status>0 AND " +
                    "htspos_order_product.id>0 " +
                    "AND " +
                    "htspos_order_product._is_active='true'";
            // The paid lines are deleted only after their referenced rows were handled, because
            // the reference ids were read from these lines.
            db.execSQL(cleanupSQL);

            // delete POS cancellation
            cleanupSQL = "DELETE FROM " + orderProductsCancellation.getTableName() +
                    " WHERE "
                    + "_is_dirty='false' " +
                    "AND "
                    + "_is_active='true'";
            // Every synced, active cancellation row is removed, without the id>0 test that the
            // other tables use.
            db.execSQL(cleanupSQL);

            // delete POS cancellation
            cleanupSQL = "DELETE FROM " +
                    orderProductOptionsCancellation
                            .getTableName() +
                    " WHERE "
                    + "_is_dirty='false' " +
                    "AND "
                    + "_is_active='true'";
            db.execSQL(cleanupSQL);

            // cleanup stand
            FileLogger.d(TAG, "perform cleanup stand");
            Stand stand = new Stand(mCtx, null);
            // Stands and order vouchers are deleted through the handle each model returns. These
            // deletes follow the same filter: synced, active and holding a server id.
            SQLiteDatabase db2 = stand.getWritableDatabase();
            cleanupSQL = "DELETE FROM " +
                    stand.getTableName() +
                    " WHERE "
                    + "_is_dirty='false' " + "AND "
                    + "id>0 " +
                    "AND " +
                    "_is_active='true'";
            db2.execSQL(cleanupSQL);

            // cleanup voucher
            FileLogger.d(TAG, "perform cleanup voucher");
            OrderVoucher vouchers = new OrderVoucher(mCtx, null);
            db2 = vouchers.getWritableDatabase();
            cleanupSQL = "DELETE FROM " +
                    vouchers.getTableName() +
                    " WHERE "
                    + "_is_dirty='false' " +
                    "AND "
                    + "id>0 " +
                    "AND " +
                    "_is_active='true'";
            db2.execSQL(cleanupSQL);

            // Marked successful before the count queries, so the deletes are committed even if a
            // count query throws afterwards.
            db.setTransactionSuccessful();
            FileLogger.d(TAG, "cleanup successfull, htspos_order_product lines: " + tcnt +
                    ", receiptCount: " + rcnt +
                    ", invoiceCount: " + icnt +
                    ", orderCount: " + ocnt +
                    ", orderProductOptionCount: " + scnt +
                    ", orderProductCount: " + pcnt);

            // remaining rows after cleanup
            Cursor c3 = db.rawQuery("SELECT COUNT(*) FROM " + receipt.getTableName(), null);
            // These counts only feed the log line. A count is null if the query returns no row.
            Integer remainingReceiptCount = c3.moveToFirst() ? Integer.valueOf(c3.getInt(0)) : null;
            c3.close();
            c3 = db.rawQuery("SELECT COUNT(*) FROM " + invoice.getTableName(), null);
            Integer remainingInvoiceCount = c3.moveToFirst() ? Integer.valueOf(c3.getInt(0)) : null;
            c3.close();
            c3 = db.rawQuery("SELECT COUNT(*) FROM " + order.getTableName(), null);
            Integer remainingOrderCount = c3.moveToFirst() ? Integer.valueOf(c3.getInt(0)) : null;
            c3.close();
            c3 = db.rawQuery("SELECT COUNT(*) FROM " + setOptions.getTableName(), null);
            Integer remainingSetOrderProductOptions = c3.moveToFirst() ? Integer.valueOf(c3.getInt(0)) : null;
            c3.close();
            c3 = db.rawQuery("SELECT COUNT(*) FROM " + orderOptions.getTableName(), null);
            Integer remainingOrderProductOptions = c3.moveToFirst() ? Integer.valueOf(c3.getInt(0)) : null;
            c3.close();
            c3 = db.rawQuery("SELECT COUNT(*) FROM " + orderProds.getTableName(), null);
            Integer remainingOrderProduct = c3.moveToFirst() ? Integer.valueOf(c3.getInt(0)) : null;
            c3.close();
            c3 = db.rawQuery("SELECT COUNT(*) FROM " + orderProductsCancellation.getTableName(), null);
            Integer remainingOrderProductsCancellation = c3.moveToFirst() ? Integer.valueOf(c3.getInt(0)) : null;
            c3.close();
            c3 = db.rawQuery("SELECT COUNT(*) FROM " + orderProductOptionsCancellation.getTableName(), null);
            Integer remainingOrderProductOptionsCancellation = c3.moveToFirst() ? Integer.valueOf(c3.getInt(0)) : null;
            c3.close();
            FileLogger.d(TAG, "cleanup after results, remainingReceiptCount: " + remainingReceiptCount +
                    ", remainingInvoiceCount: " + remainingInvoiceCount +
                    ", remainingOrderCount: " + remainingOrderCount +
                    ", remainingSetOrderProductOptions: " + remainingSetOrderProductOptions +
                    ", remainingOrderProductOptions: " + remainingOrderProductOptions +
                    ", remainingOrderProduct: " + remainingOrderProduct +
                    ", remainingOrderProductsCancellation: " + remainingOrderProductsCancellation +
                    ", remainingOrderProductOptionsCancellation: " + remainingOrderProductOptionsCancellation);
        } catch (Exception e) {
            FileLogger.e(e);
        } finally {
            db.endTransaction();
        }
        time = System.currentTimeMillis() - time;
        FileLogger.d(TAG, "cleanUp(), end " +
                "time: " + time + "ms");
    }

    //-------------------------------------------------------------------------

    private void manualMasterDataSynch(boolean highPriority) {
        // Queues a master data run with the flags below and returns at once, without waiting for
        // the sync to finish.
        long time = System.currentTimeMillis();
        FileLogger.d(TAG, "manualMasterDataSynch(), start");
        try {
            SyncUtils syncUtils = SyncUtils.get(mCtx);
            Bundle params = new Bundle();
            // The run is asked to sync POS models first and to run aborted models again;
            // highPriority is passed through as the thread priority flag.
            params.putBoolean("extra_pos_first", true);
            params.putBoolean("extra_resynch_aborts", true);
            params.putBoolean("extra_thread_high_priority",
                    highPriority);
            syncUtils.requestSyncAll("com.branovex.core.provider.content.sync.master_data",
                    params);
        } catch (Exception e) {
            FileLogger.e(e);
        }
        time = System.currentTimeMillis() - time;
        FileLogger.d(TAG, "manualMasterDataSynch() end, " +
                "time: " + time + "ms");
    }

    /**
     * Action name and extra key of the local broadcasts sent after order changes (type 1) and
     * master data updates (type 2).
     */
    public static final String MANUAL_SYNC_ACTION = "manual_sync_action";
    public static final String MANUAL_SYNC_ACTION_TYPE = "manual_sync_action_type";
    public static final int MANUAL_SYNC_ACTION_TYPE_ORDER_DATA = 1;
    public static final int MANUAL_SYNC_ACTION_TYPE_MASTER_DATA = 2;

    private void manualOrderDataSynchDemand() {
        try {
            // The sync_demand preference defaults to true, so an order change queues an order sync
            // unless the preference was set to false.
            final OPreferenceManager opref = new OPreferenceManager(mCtx, true);
            final boolean on_demand = opref.getBoolean("sync_demand", true);
            if (on_demand) {
                manualOrderDataSynch(false, false, false);
            }
        } catch (Exception e) {
            FileLogger.e(e);
        }
    }

    /**
     * Queues an order data sync. When wait is true, it blocks until manualSynchBlocking decides
     * the run has ended and returns its verdict. Without waiting, it returns false even when the
     * request was queued, so the return value carries meaning only for blocking calls.
     */
    private boolean manualOrderDataSynch(boolean wait,
                                         boolean resynchAborts,
                                         boolean highPriority) {
        long time = System.currentTimeMillis();
        FileLogger.d(TAG, "manualOrderDataSynch() start, " +
                "blocking: " + wait + ", " +
                "resynchAborts: " + resynchAborts);
        boolean ok = false;
        try {
            SyncUtils syncUtils = SyncUtils.get(mCtx);
            Bundle params = new Bundle();
            params.putBoolean("extra_resynch_aborts", resynchAborts);
            params.putBoolean("extra_thread_high_priority", highPriority);
            syncUtils.requestSyncAll("com.branovex.core.provider.content.sync.order_data", params);
            if (wait) {
                ok = manualSynchBlocking("com.branovex.core.provider.content.sync.order_data", syncUtils);
            }
        } catch (Exception e) {
            FileLogger.e(e);
        }
        FileLogger.d(TAG, "manualOrderDataSynch() end, " +
                "ret: " + ok + ", " +
                "time: " + (System.currentTimeMillis() - time) +
                "ms");
        return ok;
    }

    /**
     * Sets or clears the periodic sync alarm. When final_call is false, both order and master data
     * syncs are cancelled first; callers passing true leave running syncs alone.
     */
    public void enableSync(boolean enable, boolean final_call) {
        try {
            FileLogger.d(TAG, "enableSync, enable: " + enable);
            final SyncUtils syncUtils = SyncUtils.get(mCtx);
            if (!final_call) {
                syncUtils.cancelSync("com.branovex.core.provider.content.sync.order_data");
                syncUtils.cancelSync("com.branovex.core.provider.content.sync.master_data");
            }
            // The interval defaults to 5, both when the preference is missing and when reading it
            // throws.
            int sync_interval = 5;
            try {
                final OPreferenceManager opref = new OPreferenceManager(mCtx, true);
                sync_interval = opref.getInt("sync_interval", 5);
            } catch (Exception e) {
                FileLogger.e(e);
            }
            FileLogger.d(TAG, "sync_interval: " + sync_interval);
            // The interval and the enable flag come from the caller and the preferences; 60 and 1
            // are passed to SyncUtils unchanged.
            syncUtils.setSyncPeriodicAlarm(sync_interval, 60L, 1L, enable);
        } catch (Exception e) {
            FileLogger.e(e);
        }
    }

    //-------------------------------------------------------------------------

    private boolean syncCommonData() {
        // Runs Commondata.quickSyncRecords synchronously and returns true unless it throws.
        long time = System.currentTimeMillis();
        FileLogger.d(TAG, "syncCommonData() start");
        boolean ret = false;
        try {
            final Commondata commondata = new Commondata(mCtx, null);
            commondata.quickSyncRecords();
            ret = true;
        } catch (Exception ex) {
            FileLogger.e(ex);
        }
        FileLogger.d(TAG, "syncCommonData() end, " +
                "ret: " + ret + ", " +
                "time: " + (System.currentTimeMillis() - time) +
                "ms");
        return ret;
    }

    /**
     * Returns false and cancels the sync for the authority when the final isSyncAllFinished check
     * is true after the loop; otherwise it returns true.
     */
    private boolean manualSynchBlocking(String sync_authority_type, SyncUtils syncUtils) {
        long time = System.currentTimeMillis();
        FileLogger.d(TAG, "manualSynchBlocking(), start");
        boolean done = true;
        int cnt = 0;
        int failCntDone = 0;
        // This polls every 500 ms. isSyncAllFinished returns true while a sync is still running or
        // pending. The loop ends after five polls in a row that find no sync running, or after
        // 1,500,000 ms. A poll that finds a sync running resets the streak.
        do {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            if (!syncUtils.isSyncAllFinished(sync_authority_type)) {
                failCntDone++;
            } else {
                failCntDone = 0;
            }
            cnt++;
        } while (failCntDone <= 4 && (System.currentTimeMillis() - time < 1500000));
        // The verdict comes from this one final check. The polling above only decides how long to
        // wait.
        done = syncUtils.isSyncAllFinished(sync_authority_type);
        if (done) {
            // cnt/2 turns poll counts into whole seconds by integer division: with 9 polls of 500
            // ms, the log reports 4 s.
            FileLogger.d(TAG, "Very Bad! Sync cannot be completed, waiting: " + cnt / 2 + "s");
            syncUtils.cancelSync(sync_authority_type);
            return false;
        } else {
            FileLogger.d(TAG, "perform manual Sync finished, waiting: " + cnt / 2 + "s");
        }
        time = System.currentTimeMillis() - time;
        FileLogger.d(TAG, "manualSynchBlocking() end, " +
                "time: " + time + "ms");
        return true;
    }

    //-------------------------------------------------------------------------

    static final String[] orderTables = new String[] {
        "htspos_order_product",
        "htspos_order",
        "htspos_invoice",
        "htspos_receipt",
        "htspos_set_order_product_option",
        "htspos_order_product_option",
        "htspos_session",
        "htspos_stand",
        "htspos_order_voucher",
    };

    /**
     * Together with orderTables, this is the fixed list of local tables that the status checks
     * scan. A listed table that is missing from the database makes the query throw, and the
     * callers count that as unsynced.
     */
    static final String[] masterTables = new String[] {
        "htspos_commondata",
        "htspos_printers",
        "htspos_devices",
        "htspos_delete_method",
        "htspos_discounts",
        "htspos_payment_method",
        "htspos_sequence_order",
        "htspos_productgroups",
        "htspos_issue_place",
        "htspos_happy_hour",
        "product_option_groups_set",
        "product_options",
        "product_options_groups",
        "product_attribute_value",
        "product_product",
        "htspos_rooms",
        "htspos_tables",
        "res_users",
        "res_partner",
        "pos_config",
        "htspos_voucher",
        "filter_category",
    };

    /**
     * Polarity differs from the two methods below: this one returns true when unsynced rows exist,
     * or when the check fails, in either order or master tables.
     */
    public static boolean getAllDataSyncStatus(Context ctx) {
        boolean unsyncedRecordsFound = false;
        try {
            OUser user = OUser.current(ctx);
            SQLiteDatabase db = App.getSQLite(user.getAndroidName())
                                    .getReadableDatabase();
            long time = System.currentTimeMillis();
            // The check stops at the first table with unsynced rows, and master tables are scanned
            // only when all order tables are clean.
            if (!checkSyncStatus(db, orderTables) || 
                    !checkSyncStatus(db, masterTables)) {
                unsyncedRecordsFound = true;
            } else {
                unsyncedRecordsFound = false;
            }
            time = System.currentTimeMillis() - time;
            FileLogger.d(TAG, "Sync Status: " + unsyncedRecordsFound + ", " +
                                "time: " + time + "ms");
        } catch (Exception ex) {
            FileLogger.e(ex);
            unsyncedRecordsFound = true;
        }
        return unsyncedRecordsFound;
    }

    /**
     * Returns true only when every order table is fully synced. An exception, such as a missing
     * user or table, gives false.
     */
    public static boolean getOrderDataSyncStatus(Context ctx) {
        boolean unsyncedRecordsFound = false;
        try {
            OUser user = OUser.current(ctx);
            SQLiteDatabase db = App.getSQLite(user.getAndroidName())
                                    .getReadableDatabase();
            if (!checkSyncStatus(db, orderTables)) {
                unsyncedRecordsFound = true;
            } else {
                unsyncedRecordsFound = false;
            }
        } catch (Exception ex) {
            FileLogger.e(ex);
            unsyncedRecordsFound = true;
        }
        return !unsyncedRecordsFound;
    }

    /**
     * Returns true only when every master table is fully synced. Any exception gives false.
     */
    public static boolean getMasterDataSyncStatus(Context ctx) {
        boolean unsyncedRecordsFound = false;
        try {
            OUser user = OUser.current(ctx);
            SQLiteDatabase db = App.getSQLite(user.getAndroidName())
                                    .getReadableDatabase();
            if (!checkSyncStatus(db, masterTables)) {
                unsyncedRecordsFound = true;
            } else {
                unsyncedRecordsFound = false;
            }
        } catch (Exception ex) {
            FileLogger.e(ex);
            unsyncedRecordsFound = true;
        }
        return !unsyncedRecordsFound;
    }

    /**
     * Returns false at the first table that has at least one active row that is dirty or has no
     * server id, and true when no listed table has such a row. An empty list gives true.
     */
    private static boolean checkSyncStatus(SQLiteDatabase db,
            String[] tables) {
        boolean retBool = true;
        for (String s : tables) {
            // A row counts as unsynced only when it is active and either dirty or has id 0.
            // Example: an active row with _is_dirty 'false' and id 0 counts; an inactive dirty row
            // does not.
            String sql = "SELECT COUNT(*) FROM " + s + " WHERE _is_active='true' " +
                "AND (_is_dirty='true' OR id=0)";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                int cnt = cursor.getInt(0);
                if (cnt > 0) {
                    cursor.close();
                    FileLogger.e(TAG, "Unsynced, table: " + s + 
                            ", cnt: " + cnt);
                    return false;
                }
            }
            cursor.close();
        }
        return retBool;
    }

    //-------------------------------------------------------------------------

    // TSE
    public static void setTSEApiPIN(Context ctx, String TSEApiPIN, boolean convert) {
        // The TSE and POS config members forward their arguments unchanged to OdooLogin. The
        // convert flag is passed through without being read here.
        OdooLogin.setTSEApiPIN(ctx, TSEApiPIN, convert);
    }

    public static void setTSEApiPUK(Context ctx, String TSEApiPUK, boolean convert) {
        OdooLogin.setTSEApiPUK(ctx, TSEApiPUK, convert);
    }

    public static void setTSEId(Context ctx, String TSEId, boolean convert) {
        OdooLogin.setTSEId(ctx, TSEId, convert);
    }

    public static void setTSEInfo(Context ctx, String TSEInfo, boolean convert) {
        OdooLogin.setTSEInfo(ctx, TSEInfo, convert);
    }

    public static void syncPOSConfig(Context ctx) {
    	OdooLogin.syncPOSConfig(ctx);
    }

    public static int getTSEApiModel(Context ctx) {
        return OdooLogin.getTSEApiModel(ctx);
    }

    public static String getTSEApiPIN(Context ctx) {
        return OdooLogin.getTSEApiPIN(ctx);
    }

}
