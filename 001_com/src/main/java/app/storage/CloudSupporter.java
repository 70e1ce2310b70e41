/*
 * Coordinates this point-of-sale app's local SQLite data with its server across the session
 * lifecycle. The DB-start, DB-update and order-change callbacks turn background sync on or request
 * it, and they tell listeners through local broadcasts. The blocking end-of-day path runs a full
 * synchronous sync through syncOffline and syncPOS. After that it closes the newest local session
 * over RPC, prunes synced and paid order rows in cleanUp, refreshes common data and queues a last
 * order sync. The static helpers cover other server calls (vouchers, permissions, session close)
 * and checks for pending sync; every instance method shares the context field.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.log.AppLog;
import app.log.DeviceHelper;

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
import com.branovex.core.orm.OValues;
import com.branovex.core.orm.ServerDataHelper;
import com.branovex.core.rpc.helper.OArguments;
import com.branovex.core.rpc.helper.utils.gson.OdooResult;
import com.branovex.core.service.SyncData;
import com.branovex.core.support.OUser;
import com.branovex.core.support.sync.SyncUtils;
import com.branovex.core.utils.ODateUtils;
import com.branovex.core.utils.OPreferenceManager;
import com.velralor.pos.POSModel;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;

public final class CloudSupporter {
	/**
	 * Holds the application context set by the constructor; every instance method builds its
	 * models, preference managers and SyncUtils from it.
	 */
	public Context context = null;

	/**
	 * Tables of session and order data. isSyncPending checks them first for active rows that are
	 * dirty or still have no server id (id=0).
	 */
	public static final String[] orderTableNames = {
			"htspos_order_product",
			"htspos_order",
			"htspos_invoice",
			"htspos_receipt",
			"htspos_set_order_product_option",
			"htspos_order_product_option",
			"htspos_session",
			"htspos_stand",
			"htspos_order_voucher"
	};

	/**
	 * Master and common data tables. isSyncPending checks them only when every order table reports
	 * no pending rows.
	 */
	public static final String[] commonTableNames = {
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
			"filter_category"
	};

	/**
	 * Stores the application context rather than the given one, so an instance kept for the
	 * process lifetime does not hold on to an Activity.
	 */
	public CloudSupporter(Context context) {
		AppLog.info("CloudSupporter", "CloudSupporter");
		this.context = context.getApplicationContext();
	}

	/**
	 * Returns the syncOffline result. When that is false, nothing else runs: the session stays
	 * open, nothing is pruned and no follow-up sync is requested. zBonData is stored as the
	 * session JSON and sumOfAllFlags as the closing balance of the newest local session row.
	 */
	public boolean onBlockingDbEnd(POSState state, boolean rksv, String zBonData, float sumOfAllFlags) {
		AppLog.info("CloudSupporter", "onCloudBlockingDBEndCallback(), zBonData: " + (zBonData != null));
		OUser user = OUser.current(context);
		boolean hasInternetConnection = isNetworkConnected(context);
		AppLog.info("CloudSupporter", "onCloudBlockingDBEndCallback() DB End, State: " + state.getState() + ", Session State: " + state.getSessionState() + ", Internet connection: " + hasInternetConnection + ", endBalance: " + sumOfAllFlags);

		// Pushes common, master and order data synchronously first. cleanUp only deletes rows with
		// _is_dirty='false', so local changes must be sent before pruning.
		boolean ret = syncOffline(true, true, rksv, user);

		if (ret) {
			// Stays false when offline; checkPermission can also return null, which the check
			// below treats as false.
			Boolean hasAccountCurrAndPastYearPermission = false;

			// The permission RPC is tried only with an active network. Offline, the flag stays
			// false and the blocking order sync is skipped.
			if (hasInternetConnection) {
				hasAccountCurrAndPastYearPermission = checkPermission(this.context, "group_htspos_account");
			}

			// Users with this group wait for a full order sync, up to the 25-minute limit in
			// waitForSyncBlocking, before the session is closed.
			if (hasAccountCurrAndPastYearPermission != null && hasAccountCurrAndPastYearPermission) {
				syncOrderDataManually(true);
			}

			long time = System.currentTimeMillis();
			AppLog.info("CloudSupporter", "closeSession(), start" + ", endBalance: " + sumOfAllFlags);

			try {
				String stopTime = ODateUtils.getUTCDate();
				// The POS config id defaults to 0 when the preference is missing, and it is passed
				// unchanged to the close RPC.
				Integer posConfigID = new OPreferenceManager(this.context, true).getInt("__posConfigID", 0);

				PosSession currentSession = new PosSession(this.context, null);
				// The session row with the highest local _id counts as the current one. A result
				// of 0 (empty table or failed query) skips both the local update and the RPC.
				int maxId = getMaxId(currentSession);
				boolean retBool = false;

				if (maxId > 0) {
					OValues values = new OValues();
					values.put("stop_at", stopTime);
					values.put("pos_session_json", zBonData);
					values.put("htspos_close_balance", sumOfAllFlags);
					// retBool only reports whether a row changed and is used just for the log
					// line; the RPC below is sent either way.
					retBool = currentSession.update(maxId, values) > 0;

					// Errors from the RPC are caught and logged inside closeSessionRpc, so a
					// server failure does not stop cleanUp from running.
					closeSessionRpc(currentSession, posConfigID);
				}

				AppLog.info("CloudSupporter", "Session closed at: " + stopTime + ", id: " + maxId + ", ret: " + retBool);
			} catch (Exception ex) {
				AppLog.error(null, ex);
			}

			AppLog.info("CloudSupporter", "closeSession() end, time: " + (System.currentTimeMillis() - time) + "ms");

			// Runs even when the session close above threw, because that exception is caught and
			// only logged.
			cleanUp();

			time = System.currentTimeMillis();
			AppLog.info("CloudSupporter", "syncCommonData() start");

			boolean retSyncCommonData = false;

			try {
				// Refreshes common data after pruning; a failure only leaves retSyncCommonData
				// false for the log and does not change the return value.
				new Commondata(this.context, null).quickSyncRecords();
				retSyncCommonData = true;
			} catch (Exception ex2) {
				AppLog.error(null, ex2);
			}

			AppLog.info("CloudSupporter", "syncCommonData() end, ret: " + retSyncCommonData + ", time: " + (System.currentTimeMillis() - time) + "ms");

			// Queues a non-blocking order sync at the end; its outcome is not waited for and does
			// not affect the result.
			syncOrderDataManually(false);
		}

		return ret;
	}

	/**
	 * Builds an ordered list of models, optionally rehashes RKSV models, then runs syncPOS over
	 * the list, plus one retry pass when the shared Flag is set. Master data models are always
	 * included; common data only when syncCommonData is set and order data only when syncOrderData
	 * is set. Returns true only when every step succeeded.
	 */
	public boolean syncOffline(boolean syncCommonData, boolean syncOrderData, boolean rksv, OUser user) {
		ArrayList<SyncData> arrayList = new ArrayList<>();
		long time = System.currentTimeMillis();

		AppLog.info("CloudSupporter", "syncOffline() start" + ", commanData: " + syncCommonData + ", orderData: " + syncOrderData + ", masterData: " + true + ", RKSV: " + rksv);

		if (syncCommonData) {
			try {
				Context applicationContext = this.context.getApplicationContext();

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
				AppLog.info("CloudSupporter", "RKSV Workaround: start, rewrite values");

				// RKSV workaround: when the update marker preference is set and both the turnover
				// and previous-receipt keys exist, their values are written through
				// OdooLogin.setCommonDataValue under the "ustCounter_prevReceipt" name before
				// common data is synced. For example, a stored turnover of 12345 is sent as the
				// string "12345".
				if (preferences.getBoolean("prevReceiptVal_turnOverVal_updated", false)) {
					boolean tovEx = preferences.contains("turnOverVal");
					long tovVal = preferences.getLong("turnOverVal", 0);

					boolean prerEx = preferences.contains("prevReceiptVal");
					String prerVal = preferences.getString("prevReceiptVal", null);

					AppLog.info("CloudSupporter", "RKSV Workaround: sharedTurnOverValExist: " + tovEx + ", sharedPrevReceiptValExist: " + prerEx + ", (sharedTurnOverVal: " + tovVal + "), (sharedPrevReceiptVal: " + prerVal + ")");

					// Both keys must exist; the 0 and null defaults above are only seen in the log
					// when one is missing.
					if (tovEx && prerEx) {
						boolean ret = OdooLogin.setCommonDataValue(applicationContext, user, String.valueOf(tovVal), prerVal, "ustCounter_prevReceipt");
						AppLog.info("CloudSupporter", "RKSV Workaround: ret: " + ret);
					}
				} else {
					AppLog.warning("CloudSupporter", "RKSV Workaround: prevReceiptVal_turnOverVal_updated == false");
				}

				AppLog.info("CloudSupporter", "RKSV Workaround: end");
			} catch (Exception ex) {
				AppLog.error("CloudSupporter", ex);
			}

			// This is the first list entry when common data is requested, so common data syncs
			// before every other model.
			arrayList.add(new SyncData(null, null, CommondataModel.class));
		}

		// When the basic retail flag is true, the product option, attribute and voucher models are
		// left out of both the master and the order lists.
		boolean basicRetailVersion = OdooLogin.getBasicRetailVersion(this.context.getApplicationContext());

		// Master data models are added on every call, so even onDbUpdateOffline's call with both
		// flags false syncs them.
		arrayList.add(new SyncData(null, null, PrintersModel.class));
		arrayList.add(new SyncData(null, null, DevicesModel.class));
		arrayList.add(new SyncData(null, null, DeleteMethodModel.class));
		arrayList.add(new SyncData(null, null, DiscountsModel.class));
		arrayList.add(new SyncData(null, null, PaymentMethodsModel.class));
		arrayList.add(new SyncData(null, null, SequenceOrderModel.class));
		arrayList.add(new SyncData(null, null, ProductGroupsModel.class));
		arrayList.add(new SyncData(null, null, IssuePlaceModel.class));
		arrayList.add(new SyncData(null, null, HappyHourModel.class));

		if (!basicRetailVersion) {
			arrayList.add(new SyncData(null, null, SetProductOptionsModel.class));
			arrayList.add(new SyncData(null, null, ProductOptionsModel.class));
			arrayList.add(new SyncData(null, null, ProductOptionsGroupsModel.class));
			arrayList.add(new SyncData(null, null, ProductOptionsProductOptionsGroupsModel.class));
			arrayList.add(new SyncData(null, null, ProductAttributeValueModel.class));
			arrayList.add(new SyncData(null, null, ProductAttributeValueProductModel.class));
		}

		arrayList.add(new SyncData(null, null, ProductModel.class));
		arrayList.add(new SyncData(null, null, RoomsModel.class));
		arrayList.add(new SyncData(null, null, TablesModel.class));
		arrayList.add(new SyncData(null, null, UserModel.class));
		arrayList.add(new SyncData(null, null, CustomerModel.class));

		if (syncOrderData) {
			// Order data starts with stands and option sets and ends with cancellations; syncPOS
			// handles the list strictly in this order.
			arrayList.add(new SyncData(null, null, StandModel.class));

			if (!basicRetailVersion) {
				arrayList.add(new SyncData(null, null, SetOrderProductOptionsModel.class));
				arrayList.add(new SyncData(null, null, OrderProductOptionsModel.class));
			}

			// Orders come after stands and option sets and before their products, invoices and
			// receipts in the sequence syncPOS follows.
			arrayList.add(new SyncData(null, null, OrderModel.class));
			arrayList.add(new SyncData(null, null, InvoiceModel.class));
			arrayList.add(new SyncData(null, null, ReceiptModel.class));
			arrayList.add(new SyncData(null, null, OrderVoucherModel.class));
			arrayList.add(new SyncData(null, null, OrderProductsModel.class));

			if (!basicRetailVersion) {
				arrayList.add(new SyncData(null, null, VoucherModel.class));
			}

			arrayList.add(new SyncData(null, null, OrderProductsCancellationModel.class));
			arrayList.add(new SyncData(null, null, OrderProductOptionsCancellationModel.class));
		}

		// One Flag is shared by every adapter in a pass; its value is read after the main pass to
		// decide whether to retry.
		Flag flag = new Flag();

		// Starts true and is ANDed with each step, so one failure makes the method return false
		// while the remaining steps still run.
		boolean retBool = true;

		// The RKSV pass covers only stand, invoice and receipt models. It calls resynchHashes on
		// each and runs before the main sync, and an exception in one model does not stop the
		// others.
		if (rksv) {
			// Sync RKSV Data
			ArrayList<SyncData> rksvOrder = new ArrayList<>();
			rksvOrder.add(new SyncData(null, null, StandModel.class));
			rksvOrder.add(new SyncData(null, null, InvoiceModel.class));
			rksvOrder.add(new SyncData(null, null, ReceiptModel.class));

			long time2 = System.currentTimeMillis();
			AppLog.info("CloudSupporter", "syncRKSVPOS(), start");
			Iterator<SyncData> it = rksvOrder.iterator();

			while (it.hasNext()) {
				SyncData syncData = it.next();

				// Entries without a model class are skipped and do not change the result.
				if (syncData.mPOSModel != null) {
					// A fresh POSModel and a fresh adapter are created for each entry, so no
					// adapter state carries over between models.
					POSModel posModel = new POSModel(this.context).createInstance(syncData.mPOSModel);
					boolean ret = true;
					try {
						new PosSyncAdapter(this.context, posModel, user.getAndroidName()).resynchHashes();
					} catch (Exception ex) {
						AppLog.error(null, ex);
						AppLog.warning("CloudSupporter", "POS error sync RKSV");
						ret = false;
					}

					retBool &= ret;
				}
			}

			AppLog.info("CloudSupporter", "syncRKSVPOS() end, ret: " + retBool + ", time: " + (System.currentTimeMillis() - time2) + "ms");
		}

		// Main pass over the whole list, in the order it was built above.
		boolean syncOk = syncPOS(user, arrayList, flag);

		retBool &= syncOk;

		// At most one retry pass runs, with the same Flag and without clearing it first, so the
		// logged anyAborts is whatever the flag holds after the second pass.
		if (flag.value) {
			AppLog.info("CloudSupporter", "resynch because there was aborts...");
			syncOk = syncPOS(user, arrayList, flag);

			retBool &= syncOk;

			AppLog.info("CloudSupporter", "resynched, anyAborts: " + flag.value);
		}

		AppLog.info("CloudSupporter", "syncOffline() end, ret " + retBool + ", time: " + (System.currentTimeMillis() - time) + "ms");

		return retBool;
	}

	/**
	 * Walks the list in order, making a new model and adapter per entry and calling synchronize.
	 * An exception is logged and marks the result false, and the loop moves on to the next entry.
	 * Returns true only if every entry finished without an exception; an empty list gives true.
	 */
	public boolean syncPOS(OUser user, ArrayList<SyncData> arrayList, Flag flag) {
		long time = System.currentTimeMillis();
		boolean result = true;

		AppLog.info("CloudSupporter", "syncPOS(), start");

		Iterator<SyncData> it = arrayList.iterator();
		while (it.hasNext()) {

			SyncData syncData = it.next();

			if (syncData.mPOSModel != null) {
				POSModel instance = new POSModel(this.context).createInstance(syncData.mPOSModel);
				boolean ret = true;

				try {
					new PosSyncAdapter(this.context, instance, user.getAndroidName()).synchronize(flag);
				} catch (Exception ex) {
					AppLog.error(null, ex);
					AppLog.warning("CloudSupporter", "RKSV POS error sync");
					ret = false;
				}

				result &= ret;
			}
		}

		AppLog.info("CloudSupporter", "syncPOS() end, ret: " + result + ", time: " + (System.currentTimeMillis() - time) + "ms");

		return result;
	}

	/**
	 * Only requests a master data sync through SyncUtils and returns without waiting; any failure
	 * to request it is logged and swallowed.
	 */
	public void syncMasterDataManually(boolean highPriority) {
		long time = System.currentTimeMillis();
		AppLog.info("CloudSupporter", "manualMasterDataSynch(), start");

		try {
			SyncUtils syncUtils = SyncUtils.get(this.context);
			Bundle extras = new Bundle();
			// Asks for POS data first and for aborted records to be synced again; highPriority is
			// passed through unchanged.
			extras.putBoolean("extra_pos_first", true);
			extras.putBoolean("extra_resynch_aborts", true);
			extras.putBoolean("extra_thread_high_priority", highPriority);
			syncUtils.requestSyncAll("com.branovex.core.provider.content.sync.master_data", extras);
		} catch (Exception ex) {
			AppLog.error(null, ex);
		}

		AppLog.info("CloudSupporter", "manualMasterDataSynch() end, time: " + (System.currentTimeMillis() - time) + "ms");
	}

	/**
	 * Requests an order data sync with abort resync off and normal priority. When blocking is true
	 * it polls through waitForSyncBlocking on the calling thread. That outcome only appears in the
	 * log because the method returns nothing.
	 */
	public void syncOrderDataManually(boolean blocking) {
		long time = System.currentTimeMillis();
		boolean ret = false;

		AppLog.info("CloudSupporter", "manualOrderDataSynch() start" + ", blocking: " + blocking + ", resynchAborts: " + false);

		try {
			SyncUtils syncUtils = SyncUtils.get(this.context);
			Bundle extras = new Bundle();
			extras.putBoolean("extra_resynch_aborts", false);
			extras.putBoolean("extra_thread_high_priority", false);
			syncUtils.requestSyncAll("com.branovex.core.provider.content.sync.order_data", extras);

			if (blocking) {
				ret = waitForSyncBlocking(syncUtils);
			}
		} catch (Exception ex) {
			AppLog.error(null, ex);
		}

		AppLog.info("CloudSupporter", "manualOrderDataSynch() end, ret: " + ret + ", time: " + (System.currentTimeMillis() - time) + "ms");
	}

	/**
	 * Polls isSyncAllFinished on the order data authority every 500 ms. The loop ends after five
	 * false results in a row or after 25 minutes. A final check then decides the result: if it
	 * reports true, the sync is cancelled and false is returned; otherwise true is returned.
	 */
	public static boolean waitForSyncBlocking(SyncUtils syncUtils) {
		long time = System.currentTimeMillis();
		final long maxTime = 1500000; // 25min * 60s * 1000ms = 1500000ms
		AppLog.info("CloudSupporter", "manualSynchBlocking(), start");

		int cntSync = 0;
		int bailoutCounter = 0;
		// poll every 500ms until five consecutive checks report false, or the time limit is reached
		do {
			try {
				Thread.sleep(500);
			} catch (InterruptedException ignored) {
			}

			if (!syncUtils.isSyncAllFinished("com.branovex.core.provider.content.sync.order_data")) {
				// A true result resets the counter, so the five false results must come one after
				// another.
				bailoutCounter += 1;
			} else {
				bailoutCounter = 0;
			}

			// Counts polls of about 500 ms each; cntSync / 2 in the logs turns this into whole
			// seconds with integer division, so 11 polls log as 5 s.
			cntSync += 1;

		} while (bailoutCounter <= 4 && (System.currentTimeMillis() - time) < maxTime);

		// Checked once more after the loop, since the last poll inside it cannot end the wait on
		// its own.
		if (syncUtils.isSyncAllFinished("com.branovex.core.provider.content.sync.order_data")) {
			AppLog.info("CloudSupporter", "Very Bad! Sync cannot be completed, waiting: " + cntSync / 2 + "s");

			//Sync is taking way too long, abort sync
			syncUtils.cancelSync("com.branovex.core.provider.content.sync.order_data");
			return false;
		}

		AppLog.info("CloudSupporter", "perform manual Sync finished, waiting: " + cntSync / 2 + "s");

		AppLog.info("CloudSupporter", "manualSynchBlocking() end, time: " + (System.currentTimeMillis() - time) + "ms");

		return true;
	}

	/**
	 * Re-arms the periodic sync alarm with the interval from preferences and the fixed arguments
	 * 60 and 1; autoSync is passed through. Pending order and master syncs are cancelled first
	 * only when cancelAll is false. onDbStart passes true, so nothing is cancelled there.
	 */
	public void enableSync(boolean autoSync, boolean cancelAll) {
		Context appContext = this.context;
		try {
			AppLog.info("CloudSupporter", "enableSync, enable: " + autoSync);

			SyncUtils syncUtils = SyncUtils.get(appContext);

			if (!cancelAll) {
				syncUtils.cancelSync("com.branovex.core.provider.content.sync.order_data");
				syncUtils.cancelSync("com.branovex.core.provider.content.sync.master_data");
			}

			int syncInterval = 5;
			try {
				OPreferenceManager preferenceManager = new OPreferenceManager(appContext, true);
				// Falls back to 5 when the preference is missing, and keeps 5 if reading it
				// throws.
				syncInterval = preferenceManager.getInt("sync_interval", 5);
			} catch (Exception ex2) {
				AppLog.error(null, ex2);
			}
			AppLog.info("CloudSupporter", "sync_interval: " + syncInterval);

			syncUtils.setSyncPeriodicAlarm(syncInterval, 60, 1, autoSync);
		} catch (Exception ex) {
			AppLog.error(null, ex);
		}
	}

	/**
	 * In SQLite a bare column next to MAX() takes its value from the row holding the maximum, so
	 * column 0 is the highest _id. Any exception leaves the result at 0, which callers read as no
	 * session.
	 */
	public static int getMaxId(PosSession currentSession) {
		int retInt = 0;
		try {
			Cursor cursor = currentSession.getReadableDatabase().rawQuery("SELECT _id, MAX(_id) FROM " + currentSession.getTableName(), null);
			if (cursor.moveToFirst()) {
				retInt = cursor.getInt(0);
				AppLog.info("CloudSupporter", "maxId: " + retInt);
			}
			cursor.close();
		} catch (Exception ex) {
			AppLog.error(null, ex);
		}
		return retInt;
	}

	/**
	 * Calls the server method action_octobox_close with an empty JSONArray followed by the config
	 * id, the same argument layout as the other RPCs in this class. The reply is ignored and
	 * failures are only logged with their duration.
	 */
	public static void closeSessionRpc(PosSession currentSession, Integer configId) {
		long time = System.currentTimeMillis();

		try {
			AppLog.info("CloudSupporter", "Closing Session over RPC Call -> call action_octobox_close() start");
			ServerDataHelper dataHelper = currentSession.getServerDataHelper();
			OArguments arguments = new OArguments();
			arguments.add(new JSONArray());
			arguments.add(configId);

			dataHelper.callMethod("action_octobox_close", arguments);

			time = System.currentTimeMillis() - time;

			AppLog.info("CloudSupporter", "Closing Session over RPC Call -> call action_octobox_close() finished, durration: " + time + "ms");
		} catch (Exception ex) {
			time = System.currentTimeMillis() - time;
			AppLog.warning("CloudSupporter", "Closing Session over RPC Call -> ERROR, durration: " + time + "ms");
			AppLog.error(null, ex);
		}
	}

	/**
	 * In one transaction on the option-set database, deletes order products that are synced, paid,
	 * active and have a server id. Their receipts, invoices, orders and option sets go only when
	 * no remaining product still refers to them. After that it removes synced cancellations,
	 * stands and order vouchers, and logs how many rows remain. An exception before
	 * setTransactionSuccessful rolls the whole transaction back.
	 */
	public void cleanUp() {
		SetOrderProductOptions setOrderProductOptions = new SetOrderProductOptions(this.context, null);
		SQLiteDatabase db = setOrderProductOptions.getWritableDatabase();
		db.beginTransaction();
		long time = System.currentTimeMillis();
		DeviceHelper.logFormatted("CloudSupporter", "cleanUp(), start");
		try {
			DeviceHelper.logFormatted("CloudSupporter", "perform cleanup OrderProducts");

			OrderProductOptions orderProductOptions = new OrderProductOptions(this.context, null);
			Order order = new Order(this.context, null);
			Invoice invoice = new Invoice(this.context, null);
			Receipt receipt = new Receipt(this.context, null);

			int cntOrderProduct = 0;
			int cntReceipt = 0;
			int cntInvoice = 0;
			int cntOrder = 0;
			int cntOrderProductOptions = 0;

			OrderProductsCancellation orderProductsCancellation = new OrderProductsCancellation(this.context, null);
			OrderProductOptionsCancellation orderProductOptionsCancellation = new OrderProductOptionsCancellation(this.context, null);
			OrderProducts orderProducts = new OrderProducts(this.context, null);

			HashSet<Long> htsposOrderCancellations = new HashSet<>();
			// Orders that still have open option cancellations (dirty or inactive) go into this
			// set, and the order deletion below skips them.
			Cursor cursor = db.rawQuery("SELECT id, htspos_order_id FROM htspos_order_product_option_cancellation WHERE NOT (_is_dirty='false' AND _is_active='true')", null);
			if (cursor.moveToFirst()) {
				do {
					htsposOrderCancellations.add(Long.valueOf(cursor.getLong(1)));
				} while (cursor.moveToNext());
			}
			cursor.close();

			HashSet<Long> htsposOrderProductCancellations = new HashSet<>();
			// Same collection for product cancellations; an order in either set is kept.
			cursor = db.rawQuery("SELECT id, htspos_order_id FROM htspos_order_product_cancellation WHERE NOT (_is_dirty='false' AND _is_active='true'" + "" + ")", null);
			if (cursor.moveToFirst()) {
				do {
					htsposOrderProductCancellations.add(Long.valueOf(cursor.getLong(1)));
				} while (cursor.moveToNext());
			}
			cursor.close();

			// ids still referenced by order products that are not yet synced and paid
			HashSet<Long> htsposReceiptOrderProducts = new HashSet<>();
			HashSet<Long> htsposInvoiceOrderProducts = new HashSet<>();
			HashSet<Long> htsposOrderOrderProducts = new HashSet<>();
			HashSet<Long> setOrderProductOptionOrderProducts = new HashSet<>();
			cursor = db.rawQuery("SELECT htspos_order_product.id, htspos_order_product.htspos_receipt_id, htspos_order_product.htspos_invoice_id, htspos_order_product.htspos_order_id, htspos_order_product.set_order_product_option_id FROM htspos_order_product WHERE NOT (htspos_order_product._is_dirty='false' AND IFNULL(htspos_order_product.paid_status, 0)>0 AND htspos_order_product.id>0 AND htspos_order_product._is_active='true'" + "" + ")", null);
			if (cursor.moveToFirst()) {
				do {
					long orderProductReceipt = cursor.getLong(1);
					long orderProductInvoice = cursor.getLong(2);
					long orderProductOrder = cursor.getLong(3);
					long spo = cursor.getLong(4);

					htsposReceiptOrderProducts.add(Long.valueOf(orderProductReceipt));
					htsposInvoiceOrderProducts.add(Long.valueOf(orderProductInvoice));
					htsposOrderOrderProducts.add(Long.valueOf(orderProductOrder));
					setOrderProductOptionOrderProducts.add(Long.valueOf(spo));
				} while (cursor.moveToNext());
			}
			cursor.close();

			int cnt;
			// The exact opposite of the query above: only these products are deleted. A NULL
			// paid_status makes paid_status>0 not true, so such rows stay out.
			cursor = db.rawQuery("SELECT htspos_order_product.id, htspos_order_product.htspos_receipt_id, htspos_order_product.htspos_invoice_id, htspos_order_product.htspos_order_id, htspos_order_product.set_order_product_option_id FROM htspos_order_product WHERE htspos_order_product._is_dirty='false' AND htspos_order_product.paid_status>0 AND htspos_order_product.id>0 AND htspos_order_product._is_active='true'" + "", null);
			if (cursor.moveToFirst()) {
				cnt = cursor.getCount();

				do {
					cntOrderProduct += 1;

					long id = cursor.getLong(0);
					long receiptId = cursor.getLong(1);
					long invoiceId = cursor.getLong(2);
					long orderId = cursor.getLong(3);
					long setOrderProductId = cursor.getLong(4);

					// A receipt is deleted only when no kept product points at it and the receipt
					// itself is synced and active. Several deletable products sharing one receipt
					// each run this DELETE, so cntReceipt counts attempts, not rows removed.
					if (receiptId > 0 && !htsposReceiptOrderProducts.contains(Long.valueOf(receiptId))) {
						db.execSQL("DELETE FROM " + receipt.getTableName() + " WHERE _is_dirty='false' AND id>0 AND _is_active='true' AND _id=" + String.valueOf(receiptId));
						cntReceipt += 1;
					}

					if (invoiceId > 0 && !htsposInvoiceOrderProducts.contains(Long.valueOf(invoiceId))) {
						db.execSQL("DELETE FROM " + invoice.getTableName() + " WHERE _is_dirty='false' AND id>0 AND _is_active='true' AND _id=" + String.valueOf(invoiceId));
						cntInvoice += 1;
					}

					// Besides not being referenced by kept products, an order must have no open
					// product or option cancellation.
					if (orderId > 0 && !htsposOrderOrderProducts.contains(Long.valueOf(orderId))) {
						if (!htsposOrderProductCancellations.contains(Long.valueOf(orderId)) && !htsposOrderCancellations.contains(Long.valueOf(orderId))) {
							db.execSQL("DELETE FROM " + order.getTableName() + " WHERE _is_dirty='false' AND id>0 AND _is_active='true' AND _id=" + String.valueOf(orderId));
							cntOrder += 1;
						}
					}

					// Removes the option set together with all of its options, matched by
					// set_order_product_option_id, under the same synced-and-active condition.
					if (setOrderProductId > 0 && !setOrderProductOptionOrderProducts.contains(Long.valueOf(setOrderProductId))) {
						db.execSQL("DELETE FROM " + setOrderProductOptions.getTableName() + " WHERE _is_dirty='false' AND id>0 AND _is_active='true' AND _id=" + String.valueOf(setOrderProductId));
						db.execSQL("DELETE FROM " + orderProductOptions.getTableName() + " WHERE _is_dirty='false' AND id>0 AND _is_active='true' AND set_order_product_option_id=" + String.valueOf(setOrderProductId));
						cntOrderProductOptions++;
					}
				} while (cursor.moveToNext());
			} else {
				cnt = 0;
			}
			cursor.close();

			// Products are deleted only after the loop, because the loop has to read them first to
			// find their parents; the condition matches the select above.
			db.execSQL("DELETE FROM " + orderProducts.getTableName() + " WHERE htspos_order_product._is_dirty='false' AND htspos_order_product.paid_status>0 AND htspos_order_product.id>0 AND htspos_order_product._is_active='true'");
			// Synced, active cancellations are removed whatever the paid state of their order.
			db.execSQL("DELETE FROM " + orderProductsCancellation.getTableName() + " WHERE _is_dirty='false' AND _is_active='true'");
			db.execSQL("DELETE FROM " + orderProductOptionsCancellation.getTableName() + " WHERE _is_dirty='false' AND _is_active='true'");

			DeviceHelper.logFormatted("CloudSupporter", "perform cleanup stand");
			Stand stand = new Stand(this.context, null);
			// Stands and order vouchers are deleted through their own models' writable database
			// handles, with the same synced-active-with-server-id condition.
			stand.getWritableDatabase().execSQL("DELETE FROM " + stand.getTableName() + " WHERE _is_dirty='false' AND id>0 AND _is_active='true'");

			DeviceHelper.logFormatted("CloudSupporter", "perform cleanup voucher");
			OrderVoucher orderVoucher = new OrderVoucher(this.context, null);
			orderVoucher.getWritableDatabase().execSQL("DELETE FROM " + orderVoucher.getTableName() + " WHERE _is_dirty='false' AND id>0 AND _is_active='true'");

			// Marked successful before the counting queries. An exception in those queries is only
			// logged, and endTransaction still commits the deletes.
			db.setTransactionSuccessful();
			DeviceHelper.logFormatted("CloudSupporter", "cleanup successfull" + ", htspos_order_product lines: " + cnt + ", receiptCount: " + cntReceipt + ", invoiceCount: " + cntInvoice + ", orderCount: " + cntOrder + ", orderProductOptionCount: " + cntOrderProductOptions + ", orderProductCount: " + cntOrderProduct);

			// These counts run inside the transaction and are only used for the log; a null means
			// the count query gave no row.
			cursor = db.rawQuery("SELECT COUNT(*) FROM " + receipt.getTableName(), null);
			Integer remainingReceiptCount = null;
			if (cursor.moveToFirst()) {
				remainingReceiptCount = Integer.valueOf(cursor.getInt(0));
			}
			cursor.close();

			cursor = db.rawQuery("SELECT COUNT(*) FROM " + invoice.getTableName(), null);
			Integer remainingInvoiceCount = null;
			if (cursor.moveToFirst()) {
				remainingInvoiceCount = Integer.valueOf(cursor.getInt(0));
			}
			cursor.close();

			cursor = db.rawQuery("SELECT COUNT(*) FROM " + order.getTableName(), null);
			Integer remainingOrderCount = null;
			if (cursor.moveToFirst()) {
				remainingOrderCount = Integer.valueOf(cursor.getInt(0));
			}
			cursor.close();

			cursor = db.rawQuery("SELECT COUNT(*) FROM " + setOrderProductOptions.getTableName(), null);
			Integer remainingSetOrderProductOptions = null;
			if (cursor.moveToFirst()) {
				remainingSetOrderProductOptions = Integer.valueOf(cursor.getInt(0));
			}
			cursor.close();

			cursor = db.rawQuery("SELECT COUNT(*) FROM " + orderProductOptions.getTableName(), null);
			Integer remainingOrderProductOptions = null;
			if (cursor.moveToFirst()) {
				remainingOrderProductOptions = Integer.valueOf(cursor.getInt(0));
			}
			cursor.close();

			cursor = db.rawQuery("SELECT COUNT(*) FROM " + orderProducts.getTableName(), null);
			Integer remainingOrderProduct = null;
			if (cursor.moveToFirst()) {
				remainingOrderProduct = Integer.valueOf(cursor.getInt(0));
			}
			cursor.close();

			cursor = db.rawQuery("SELECT COUNT(*) FROM " + orderProductsCancellation.getTableName(), null);
			Integer remainingOrderProductsCancellation = null;
			if (cursor.moveToFirst()) {
				remainingOrderProductsCancellation = Integer.valueOf(cursor.getInt(0));
			}
			cursor.close();

			cursor = db.rawQuery("SELECT COUNT(*) FROM " + orderProductOptionsCancellation.getTableName(), null);
			Integer remainingOrderProductOptionsCancellation = null;
			if (cursor.moveToFirst()) {
				remainingOrderProductOptionsCancellation = Integer.valueOf(cursor.getInt(0));
			}
			cursor.close();

			DeviceHelper.logFormatted("CloudSupporter", "cleanup after results, remainingReceiptCount: " + remainingReceiptCount + ", remainingInvoiceCount: " + remainingInvoiceCount + ", remainingOrderCount: " + remainingOrderCount + ", remainingSetOrderProductOptions: " + remainingSetOrderProductOptions + ", remainingOrderProductOptions: " + remainingOrderProductOptions + ", remainingOrderProduct: " + remainingOrderProduct + ", remainingOrderProductsCancellation: " + remainingOrderProductsCancellation + ", remainingOrderProductOptionsCancellation: " + remainingOrderProductOptionsCancellation);
		} catch (Exception e) {
			DeviceHelper.logException(e);
		} finally {
			db.endTransaction();
		}

		DeviceHelper.logFormatted("CloudSupporter", "cleanUp(), end time: " + (System.currentTimeMillis() - time) + "ms");
	}

	/**
	 * Looks up a voucher by code over RPC. voucherFunction 3 or higher uses get_external_voucher
	 * with the code and function; lower values use get_voucher_data with the code only. Returns a
	 * RecordInfo, or null when the reply is not a result, has no data, or the call fails. Each
	 * date that fails to parse becomes null without affecting the others.
	 */
	public static RecordInfo getVoucher(final Context context, int voucherFunction, String voucherValue) {
		RecordInfo ret = null;

		if (voucherFunction >= 3) {
			AppLog.info("CloudSupporter", "getVoucherServeExt(), code: " + voucherValue);
			long time = System.currentTimeMillis();
			// Z in SimpleDateFormat needs an offset without a colon, such as +0100, hence the
			// rewrites below; both formats use the device's default time zone.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			DateFormat formatBasic = new SimpleDateFormat("yyyy-MM-dd");
			ServerDataHelper dataHelper;
			dataHelper = new Voucher(context, null).getServerDataHelper();

			OArguments arguments = new OArguments();
			arguments.add(new JSONArray());
			arguments.add(voucherValue);
			arguments.add(Integer.valueOf(voucherFunction));

			try {
				Object retObj = dataHelper.callMethod("get_external_voucher", arguments);
				if (!(retObj instanceof OdooResult)) {
					ret = null;
				} else {
					OdooResult retOdooResult = (OdooResult) retObj;

					// An empty result means the code is unknown, and null is returned.
					if (retOdooResult.size() <= 0) {
						AppLog.info("CloudSupporter", "getVoucherServeExt(), nodata");
						ret = null;
					} else {
						// The amount is read as a double and narrowed to float; an exception here
						// is caught below and leaves ret null.
						float amount = retOdooResult.getDouble("amount").floatValue();

						Date usedAt = null;
						Date validFrom = null;
						Date validUntil = null;

						try {
							String usedAtStr = retOdooResult.getString("used_at");
							if (usedAtStr != null) {
								//To be safe, removing excessive amount of milliseconds in xxx (ISO8601 only allows max length of 3 and 2015-07-29T11:31:11.987256+00:00 would throw an exception)
								usedAtStr = usedAtStr.replaceAll("\\.(\\d{3})\\d*", ".$1");
								//+01:00 is not accepted by the Z pattern and has to be converted to +0100
								usedAtStr = usedAtStr.replaceAll(":(?=[0-9]{2}$)", "");
								usedAt = format.parse(usedAtStr);
							}
						} catch (Exception ex) {
							usedAt = null;
						}

						try {
							String usedAtStr = retOdooResult.getString("valid_from");
							if (usedAtStr != null) {
								//To be safe, removing excessive amount of milliseconds in xxx (ISO8601 only allows max length of 3 and 2015-07-29T11:31:11.987256+00:00 would throw an exception)
								usedAtStr = usedAtStr.replaceAll("\\.(\\d{3})\\d*", ".$1");
								//+01:00 is not accepted by the Z pattern and has to be converted to +0100
								usedAtStr = usedAtStr.replaceAll(":(?=[0-9]{2}$)", "");
								// Only the date prefix is read: DateFormat.parse(String) stops
								// after the pattern and ignores trailing text, so a valid_from
								// timestamp becomes local midnight of its day.
								validFrom = formatBasic.parse(usedAtStr);
							}
						} catch (Exception ex) {
							validFrom = null;
						}

						try {
							String usedAtStr = retOdooResult.getString("valid_until");
							if (usedAtStr != null) {
								//To be safe, removing excessive amount of milliseconds in xxx (ISO8601 only allows max length of 3 and 2015-07-29T11:31:11.987256+00:00 would throw an exception)
								usedAtStr = usedAtStr.replaceAll("\\.(\\d{3})\\d*", ".$1");
								//+01:00 is not accepted by the Z pattern and has to be converted to +0100
								usedAtStr = usedAtStr.replaceAll(":(?=[0-9]{2}$)", "");
								validUntil = formatBasic.parse(usedAtStr);
							}
						} catch (Exception ex) {
							validUntil = null;
						}

						// External vouchers get server id 0; the external branch of
						// setVoucherOnServer does not use it.
						ret = new RecordInfo(amount, 0L,
								usedAt,
								validFrom,
								validUntil,
								null);

						AppLog.info("CloudSupporter", "getVoucherServeExt(), amount: " + amount + ", usedAt: " + usedAt + ", from: " + validFrom + ", until: " + validUntil);
					}
				}
			} catch (Exception e) {
				AppLog.error("CloudSupporter", e);
			}
			AppLog.info("CloudSupporter", "getVoucherServeExt(), finished, durration: " + (System.currentTimeMillis() - time) + "ms");
		} else {
			AppLog.info("CloudSupporter", "getVoucherServerInt(), code: " + voucherValue);

			long time = System.currentTimeMillis();
			// Internal timestamps have no offset or fraction, so they are parsed as device-local
			// time without the cleanup used on the external branch.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			DateFormat formatBasic = new SimpleDateFormat("yyyy-MM-dd");

			ServerDataHelper dataHelper;
			dataHelper = new Voucher(context, null).getServerDataHelper();

			OArguments arguments = new OArguments();
			arguments.add(new JSONArray());
			arguments.add(voucherValue);

			try {
				Object retObj = dataHelper.callMethod("get_voucher_data", arguments);
				if (!(retObj instanceof OdooResult)) {
					ret = null;
				} else {
					OdooResult retOdooResult = (OdooResult) retObj;

					// The reply must have exactly five fields; any other size is treated as no
					// data.
					if (retOdooResult.size() == 5) {
						float amount = retOdooResult.getDouble("amount").floatValue();

						Date usedAt = null;
						Date validFrom = null;
						Date validUntil = null;

						try {
							String usedAtStr = retOdooResult.getString("used_at");
							if (usedAtStr != null)
								usedAt = format.parse(usedAtStr);
						} catch (Exception ex) {
							usedAt = null;
						}

						try {
							String usedAtStr = retOdooResult.getString("valid_from");
							if (usedAtStr != null)
								validFrom = formatBasic.parse(usedAtStr);
						} catch (Exception ex) {
							validFrom = null;
						}

						try {
							String usedAtStr = retOdooResult.getString("valid_until");
							if (usedAtStr != null)
								validUntil = formatBasic.parse(usedAtStr);
						} catch (Exception ex) {
							validUntil = null;
						}

						// The id comes back as a number read through getDouble and is truncated to
						// a long.
						long id = retOdooResult.getDouble("id").longValue();

						ret = new RecordInfo(amount, id,
								usedAt,
								validFrom,
								validUntil,
								null);

						AppLog.info("CloudSupporter", "getVoucherServerInt(), serverId: " + id + ", amount: " + amount + ", usedAt: " + usedAt + ", from: " + validFrom + ", until: " + validUntil);
					} else {
						AppLog.info("CloudSupporter", "getVoucherServerInt(), nodata");
						ret = null;
					}
				}
			} catch (Exception e) {
				AppLog.error("CloudSupporter", e);
			}
			AppLog.info("CloudSupporter", "getVoucherServerInt(), finished, durration: " + (System.currentTimeMillis() - time) + "ms");
		}

		return ret;
	}

	/**
	 * Marks a voucher as used on the server. Function 3 or higher sends code, order amount and
	 * function to set_external_voucher; lower values send the server id and an optional usage time
	 * to set_voucher_data. Returns true only when the reply is a string equal to "yes" in any
	 * case; other replies and exceptions give false.
	 */
	public static boolean setVoucherOnServer(final Context context, long serverId, String usedAt, String voucherValue, float orderAmount, int voucherFunction) {
		boolean retBool = false;

		if (voucherFunction >= 3) {
			AppLog.info("CloudSupporter", "setVoucherServerExt(), code: " + voucherValue);
			long time = System.currentTimeMillis();
			ServerDataHelper dataHelper;

			try {
				dataHelper = new Voucher(context, null).getServerDataHelper();

				OArguments arguments = new OArguments();
				arguments.add(new JSONArray());
				arguments.add(voucherValue);
				arguments.add(Float.valueOf(orderAmount));
				arguments.add(Integer.valueOf(voucherFunction));

				Object response = dataHelper.callMethod("set_external_voucher", arguments);

				if (response instanceof String) {
					String string = (String) response;
					retBool = string.toLowerCase().equals("yes");

					AppLog.info("CloudSupporter", "setVoucherServerExt(), retBool: " + retBool + ", raw ret: " + response.toString());
				}
			} catch (Exception e) {
				AppLog.error("CloudSupporter", e);
			}
			AppLog.info("CloudSupporter", "setVoucherServerExt(), finished, durration: " + (System.currentTimeMillis() - time) + "ms");
		} else {
			AppLog.info("CloudSupporter", "setVoucherServerInt(), serverId: " + serverId);
			long time = System.currentTimeMillis();

			ServerDataHelper dataHelper;

			try {
				dataHelper = new Voucher(context, null).getServerDataHelper();

				OArguments arguments = new OArguments();
				arguments.add(new JSONArray());
				arguments.add(Long.valueOf(serverId));

				// Without usedAt the argument list holds only the empty array and the server id.
				if (usedAt != null) {
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					// parse as local time, send as UTC
					Date usedAtDate = format.parse(usedAt);

					// The formatter parses in the default zone and is switched to UTC only for
					// output. With a device at UTC+1, 12:00:00 is sent as 11:00:00.
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					arguments.add(format.format(usedAtDate));
				}
				Object response = dataHelper.callMethod("set_voucher_data", arguments);

				if (response instanceof String) {
					String string = (String) response;
					retBool = string.toLowerCase().equals("yes");

					AppLog.info("CloudSupporter", "setVoucherServerInt(), retBool: " + retBool + ", raw ret: " + response.toString());
				}
			} catch (Exception e) {
				AppLog.error("CloudSupporter", e);
			}
			AppLog.info("CloudSupporter", "setVoucherServerInt(), finished, durration: " + (System.currentTimeMillis() - time) + "ms");
		}

		return retBool;
	}

	/**
	 * Moves every order that still has unpaid products into the new session and marks it dirty
	 * with fresh write dates, so the next sync uploads the change. A non-positive id does nothing.
	 * Afterwards, orders with session id 0 are also moved, without being marked dirty.
	 */
	public void transferSession(int newSessionId) {
		if (newSessionId <= 0) {
			return;
		}

		AppLog.info("CloudSupporter", "transferSession(), start");
		long time = System.currentTimeMillis();

		Order order = new Order(this.context, null);
		OrderProducts orderProducts = new OrderProducts(this.context, null);

		SQLiteDatabase db = orderProducts.getWritableDatabase();

		try {
			// orders that still have unpaid products are moved to the new session
			Cursor cursor = db.rawQuery("SELECT htspos_order_id FROM htspos_order_product WHERE paid_status=0 OR paid_status='false' OR paid_status IS NULL GROUP BY htspos_order_id", null);
			if (cursor.moveToFirst()) {
				int cnt = cursor.getCount();
				int updated = 0;
				// The transaction is opened only when there are rows. endTransaction below is
				// wrapped in its own try because it throws when no transaction is open.
				db.beginTransaction();

				final String currentDate = ODateUtils.getUTCDate();

				do {
					ContentValues cv = new ContentValues();
					cv.put("htspos_session_id", newSessionId);

					cv.put("_is_dirty", "true");

					cv.put("_write_date", currentDate);
					cv.put("ob_write_date", currentDate);

					long orderId = cursor.getLong(0);
					// Products without an order (id 0) are skipped; updated counts the order rows
					// actually changed.
					if (orderId > 0) {
						updated += db.update(order.getTableName(), cv, "_id=?", new String[]{String.valueOf(orderId)});
					}
				} while (cursor.moveToNext());

				db.setTransactionSuccessful();

				AppLog.info("CloudSupporter", "transferSession successfull" + ", htspos_order lines: " + cnt + ", updated: " + updated);
			}
			cursor.close();
		} catch (Exception e) {
			AppLog.error(null, e);
		} finally {
			try {
				db.endTransaction();
			} catch (Exception ignored) {
			}
		}

		AppLog.info("CloudSupporter", "transferSession(), end time: " + (System.currentTimeMillis() - time) + "ms");

		// Runs outside the transaction and moves orders still on session 0 to the new one. These
		// rows are not marked dirty, so this alone does not queue them for upload.
		try {
			ContentValues cv = new ContentValues();
			cv.put("htspos_session_id", newSessionId);
			int htsposSessionId = 0;
			int cnt = db.update(order.getTableName(), cv, "htspos_session_id=?", new String[]{String.valueOf(htsposSessionId)});

			AppLog.info("CloudSupporter", "transferSession(), workaround, cnt: " + cnt);
		} catch (Exception e) {
			AppLog.error(null, e);
		}
	}

	/**
	 * Returns true (pending) unless a current user and its SQLite helper exist and every listed
	 * table reports no pending rows. A missing user or helper, or any exception, leaves it at
	 * true.
	 */
	public static boolean isSyncPending(Context context) {
		boolean result = true;

		try {
			OUser user = OUser.current(context);

			if (user != null) {
				SQLiteOpenHelper sqliteHelper = App.getSQLite(user.getAndroidName());
				if (sqliteHelper != null) {
					SQLiteDatabase db = sqliteHelper.getReadableDatabase();

					long time = System.currentTimeMillis();

					// The && short-circuits, so the common tables are checked only when the order
					// tables report nothing pending.
					result = !(isSynced(db, orderTableNames) && isSynced(db, commonTableNames));
					AppLog.info("CloudSupporter", "Sync Status: " + result + ", time: " + (System.currentTimeMillis() - time) + "ms");
				}
			}
		} catch (Exception ex) {
			AppLog.error(null, ex);
		}

		return result;
	}

	/**
	 * A row counts as pending when it is active and either dirty or without a server id (id=0).
	 * Returns false at the first table with such rows, true for an empty array, and lets query
	 * exceptions pass to the caller.
	 */
	public static boolean isSynced(SQLiteDatabase db, String[] tableNames) {
		for (String tableName : tableNames) {
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE _is_active='true' AND (_is_dirty='true' OR id=0)", null);
			if (cursor.moveToFirst()) {
				int count = cursor.getInt(0);

				if (count > 0) {
					cursor.close();

					AppLog.warning("CloudSupporter", "Unsynced, table: " + tableName + ", cnt: " + count);
					return false;
				}
			}
			cursor.close();
		}

		return true;
	}

	/**
	 * Always turns on auto sync for both authorities. When the state is 1 and the session state is
	 * 4, it starts a BackgroundTask given the old in and out values as a FloatRange. For any other
	 * session state under state 1, it runs a high-priority master sync and re-arms the periodic
	 * alarm off and then on. Other states get nothing beyond auto sync.
	 */
	public void onDbStart(POSState state, float oldvalueIn, float oldvalueOu) {
		AppLog.info("CloudSupporter", "onCloudDBStartCallback() DB loaded, State: " + state.getState() + ", Session State: " + state.getSessionState());

		SyncUtils syncUtils = SyncUtils.get(this.context);
		syncUtils.setAutoSync("com.branovex.core.provider.content.sync.order_data", true);
		syncUtils.setAutoSync("com.branovex.core.provider.content.sync.master_data", true);

		if (state.getState() == 1) {
			if (state.getSessionState() == 4) {
				// Start Session here
				AppLog.info("CloudSupporter", "Start Session...");
				BackgroundTask task = new BackgroundTask(this, 0);
				FloatRange range = new FloatRange();
				range.low = oldvalueIn;
				range.high = oldvalueOu;
				task.execute(range);
			} else {
				syncMasterDataManually(true);
				// Calls enableSync twice, first with autoSync false and then true, both times with
				// cancelAll true, so no pending sync is cancelled.
				enableSync(false, true);
				enableSync(true, true);
			}
		}
	}

	public void onDbUpdate() {
		AppLog.info("CloudSupporter", "onCloudDBUpdateCallback()");
		// Only requests the master sync, then tells local listeners at once with action type 2,
		// before that sync has run.
		syncMasterDataManually(false);

		LocalBroadcastManager bmgr = LocalBroadcastManager.getInstance(this.context);
		Intent localIntent = new Intent();
		localIntent.setAction("manual_sync_action");
		localIntent.putExtra("manual_sync_action_type", 2);

		bmgr.sendBroadcast(localIntent);
	}

	/**
	 * With a network, requests a background master data sync. Without one, it runs syncOffline on
	 * the calling thread with common data, order data and RKSV off, which leaves only the master
	 * data models. Either way it then broadcasts action type 2.
	 */
	public void onDbUpdateOffline() {
		Context appContext = this.context;

		boolean hasInternetConnection = isNetworkConnected(appContext);
		AppLog.info("CloudSupporter", "onCloudDBUpdateCallbackOffline()" + ", connection: " + hasInternetConnection);

		if (hasInternetConnection) {
			syncMasterDataManually(false);
		} else {
			OUser user = OUser.current(this.context);
			boolean syncRet = syncOffline(false, false, false, user);
			AppLog.info("CloudSupporter", "syncOffline(), ret: " + syncRet);
		}

		LocalBroadcastManager bmgr = LocalBroadcastManager.getInstance(appContext);

		Intent localIntent = new Intent();
		localIntent.setAction("manual_sync_action");
		localIntent.putExtra("manual_sync_action_type", 2);

		bmgr.sendBroadcast(localIntent);
	}

	/**
	 * Requests a non-blocking order sync when the sync_demand preference is true, which is also
	 * its default. The broadcast with action type 1 is sent even if reading the preference fails.
	 */
	public void onOrderChange() {
		Context appContext = this.context;

		AppLog.info("CloudSupporter", "onCloudOrderChange()");

		try {
			OPreferenceManager preferenceManager = new OPreferenceManager(appContext, true);
			if (preferenceManager.getBoolean("sync_demand", true)) {
				// Demand-Synch
				syncOrderDataManually(false);
			}
		} catch (Exception ex) {
			AppLog.error(null, ex);
		}

		LocalBroadcastManager bmgr = LocalBroadcastManager.getInstance(appContext);

		Intent localIntent = new Intent();
		localIntent.setAction("manual_sync_action");
		localIntent.putExtra("manual_sync_action_type", 1);

		bmgr.sendBroadcast(localIntent);
	}

	/**
	 * Runs only when the given package name differs from this app's. Read permission on the
	 * provider URI is granted to this package, ProductModel is synced through a single adapter,
	 * and the grant is revoked afterwards. The Flag result is ignored, and exceptions are logged.
	 */
	public void syncProductsOffline(String odooAPI) {
		AppLog.info("CloudSupporter", "syncProductsOffline()");

		Context appContext = this.context;
		String myAPI = appContext.getPackageName();

		if (!myAPI.equals(odooAPI)) {
			try {
				OUser user = OUser.current(appContext);

				appContext.grantUriPermission(myAPI, Uri.parse("com.branovex.core.provider.content"), Intent.FLAG_GRANT_READ_URI_PERMISSION);

				POSModel productModel = new POSModel(appContext).createInstance(ProductModel.class);

				Flag flag = new Flag();
				PosSyncAdapter adapter = new PosSyncAdapter(this.context, productModel, user.getAndroidName());

				adapter.synchronize(flag);

				appContext.revokeUriPermission(Uri.parse("com.branovex.core.provider.content"), Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (Exception ex) {
				AppLog.error(null, ex);
				AppLog.warning("CloudSupporter", "Product offline free Price sync");
			}
		} else {
			AppLog.info("CloudSupporter", "syncProductsOffline() skipped");
		}

		AppLog.info("CloudSupporter", "syncProductsOffline() end");
	}

	/**
	 * True only when an active network exists and reports being connected; no active network or
	 * any exception gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean isConnected = false;

		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected())
				isConnected = true;
		} catch (Exception ex) {
			AppLog.error(null, ex);
		}

		return isConnected;
	}

	/**
	 * Can return three values: TRUE when the server answers "yes" in any case, FALSE for any other
	 * string, and null when the reply is not a string or the call throws. Callers must check for
	 * null. The helper is built before the try, so failures there reach the caller.
	 */
	public static Boolean checkPermission(final Context context, final String perm) {
		AppLog.info("CloudSupporter", "checkPermission(), Permission: " + perm);
		long time = System.currentTimeMillis();

		Boolean ret = null;
		ServerDataHelper dataHelper;
		dataHelper = new ResUsers(context, null).getServerDataHelper();

		OArguments arguments = new OArguments();
		arguments.add(new JSONArray());
		arguments.add(perm);

		try {
			Object retObj = dataHelper.callMethod("get_permissions_str", arguments);
			if (retObj instanceof String) {
				String retString = ((String) retObj);

				boolean retBool = retString.toLowerCase().equals("yes");
				ret = retBool;

				AppLog.info("CloudSupporter", "checkPermission(), retBool: " + retBool + ", raw ret: " + retObj.toString());
			}
		} catch (Exception e) {
			AppLog.error("CloudSupporter", e);
		}

		AppLog.info("CloudSupporter", "checkPermission(), finished, durration: " + (System.currentTimeMillis() - time) + "ms");

		return ret;
	}

}
