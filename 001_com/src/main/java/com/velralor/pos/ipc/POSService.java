/*
 * An Android bound service whose binder lets other processes register callback listeners, trigger
 * payment and shop-cart events, read point-of-sale identity and state, and write orders, paid
 * orders and payments of existing order items into the local database. Listeners sit in static
 * lists that onCreate creates and onDestroy sets to null, so the static dispatchers also serve
 * callers without a service instance. Broadcast-bus events arriving in onReceiveBroadcast fan out
 * through these dispatchers, which walk each list newest first and drop dead or repeated binders.
 * The three order methods map ids to cluster ids, check permissions and the database lock, stage
 * items in a transaction, then finish through Datenbankzugriff.
 */
package com.velralor.pos.ipc;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import app.log.AppLog;
import app.logout.UserSession;

import com.branovex.core.auth.OdooAccountManager;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OPreferenceManager;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.common.Installation;
import com.velralor.pos.db.CreateTable;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.support.ServiceSupporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;

import app.ipc.BroadcastListener;
import app.ipc.IpcHub;

/**
 * Acts both as the bound service and as a broadcast-bus receiver for six events registered in
 * onCreate. onCreate must have run before any binder registration method is called, because those
 * methods add to the static lists without a null check and the lists are null before onCreate and
 * after onDestroy.
 */
public class POSService extends Service implements BroadcastListener {

    public static final String TAG = "POSService";

    /**
     * Nothing in this class writes this value; getState copies its current value into the second
     * argument of each POSState it builds.
     */
    public static int mOctobxState;
    /**
     * Lock flag for the cloud lock methods: 0 means free and any value above 0 means held. The
     * order methods do not read it; they check Datenbankzugriff.insideDBLock() instead.
     */
    public static int mDBLock;

    /**
     * Static so that the static call* dispatchers can reach the registered callbacks. Each
     * dispatcher checks for null first, since the lists exist only between onCreate and onDestroy.
     */
    private static ArrayList<IPOSServicePaymentCallback> mOpenPaymentListener = null;
    private static ArrayList<IPOSServicePaymentCallback> mClosePaymentListener = null;
    private static ArrayList<IPOSServicePaymentDlgCallback> mClosePaymentDlgListener = null;
    private static ArrayList<IPOSServicePrePaymentDlgCallback> mPrePaymentDlgListener = null;
    private static ArrayList<IPOSServicePrinterCallback> mPrinterListener = null;
    private static ArrayList<IPOSServiceBarcodeCallback> mBarcodeListener = null;
    private static ArrayList<IPOSServiceShopCartCallback> mShopCartListener = null;
    /**
     * Public, and shared by all seven DB dispatchers further down (loaded, blocking end, start,
     * end, update, alter table and load data), so one registration through setDBListener receives
     * every kind of database event.
     */
    public static ArrayList<IPOSServiceDBCallback> mDBListener = null;

    /**
     * The single stub handed to every client by onBind. Its three order methods are synchronized
     * on this stub instance, so at most one order, paid order or update runs at a time. The other
     * methods run concurrently on whatever binder thread delivers the call.
     */
    private final IPOSService.Stub mBinder = new IPOSService.Stub() {

        // Stores the listener and then broadcasts an argument-free open_payment event. The result
        // arrives later through the open_payment_service broadcast, which callOpenPaymentListener
        // hands to the stored callbacks. The broadcast is sent even when the listener is null or
        // already dead.
        public void openPayment(IPOSServicePaymentCallback listener) {
            if(listener != null) {
                IBinder binder = listener.asBinder();
                // pingBinder and isBinderAlive both fail for a proxy whose remote process has
                // died. Such a listener is only logged and never stored, which keeps the list free
                // of entries that would fail on the first dispatch.
                if ((binder.pingBinder()) && (binder.isBinderAlive())) {
                    // Takes the class lock, the same monitor held by the static synchronized
                    // callOpenPaymentListener, so a registration cannot change this list while
                    // that method is iterating it.
                    synchronized (POSService.class) {
                        mOpenPaymentListener.add(listener);
                    }
                    AppLog.info(TAG, "openPayment(): " + listener.toString() + ", size: " + mOpenPaymentListener.size());
                } else
                    AppLog.info(TAG, "openPayment(): binder death");
            }

            Bundle msgData = new Bundle();

            IpcHub.broadcastBus.send(getApplicationContext(), "com.velralor.pos.ipc.open_payment", msgData);
        }

        // Stores a close-payment listener and broadcasts close_payment with the success flag and
        // optional data. The close_payment_service broadcast later carries a PaymentItems parcel
        // back, and callClosePaymentListener passes it to the stored listeners.
        public void closePayment(boolean successfull, IPOSServicePaymentCallback listener, ClosePaymentData data) {
            AppLog.info(TAG, "closePayment");

            if(listener != null) {
                IBinder binder = listener.asBinder();
                if ((binder.pingBinder()) && (binder.isBinderAlive())) {
                    mClosePaymentListener.add(listener);
                    AppLog.info(TAG, "closePayment(): " + listener.toString() + ", size: " + mClosePaymentListener.size());
                } else
                    AppLog.info(TAG, "closePayment(): binder death");
            }

            Bundle msgData = new Bundle();

            msgData.putBoolean("close_payment_arg_successfull", successfull);

            // The data key is left out when data is null, so receivers have to treat a missing
            // close_payment_arg_data entry as "no data" rather than expect an explicit null.
            if(data != null)
                msgData.putParcelable("close_payment_arg_data", data);

           IpcHub.broadcastBus.send(getApplicationContext(), "com.velralor.pos.ipc.close_payment", msgData);
        }

        // Broadcast only: no listener is stored and no result comes back through this service.
        public void cancelPaymentDlg() {
            AppLog.info(TAG, "cancelPaymentDlg");

            IpcHub.broadcastBus.send(getApplicationContext(), "com.velralor.pos.ipc.close_cancel_payment_dlg", new Bundle());
        }

        // Registration only; nothing is sent here. callClosePaymentDlgListener later asks every
        // stored callback and combines their boolean answers.
        public void closePaymentDlg(IPOSServicePaymentDlgCallback listener) {
            if(listener != null) {
                IBinder binder = listener.asBinder();
                if ((binder.pingBinder()) && (binder.isBinderAlive())) {
                    mClosePaymentDlgListener.add(listener);
                    AppLog.info(TAG, "closePaymentDlg(): " + listener.toString() + ", size: " + mClosePaymentDlgListener.size());
                } else
                    AppLog.info(TAG, "closePaymentDlg(): binder death");
            }
        }



        // Registration only, like closePaymentDlg. callPrePaymentDlgCallback consults these
        // callbacks, and sizeOfPrePaymentDlgListener reports how many entries are currently
        // stored.
        public void prePaymentDlg(IPOSServicePrePaymentDlgCallback listener) {
            if(listener != null) {
                IBinder binder = listener.asBinder();
                if ((binder.pingBinder()) && (binder.isBinderAlive())) {
                    mPrePaymentDlgListener.add(listener);
                    AppLog.info(TAG, "prePaymentDlg(): " + listener.toString() + ", size: " + mPrePaymentDlgListener.size());
                } else
                    AppLog.info(TAG, "prePaymentDlg(): binder death");
            }
        }

        // Reads the int stored under __posConfigID and widens it to long. The default is 0, so 0
        // means that no configuration id has been saved.
        public long getPOSId() {
            OPreferenceManager sp = new OPreferenceManager(getApplicationContext(), true);

            return (long)sp.getInt("__posConfigID", 0);
        }

        // Returns an empty string, not null, when no name has been stored under posConfigName.
        public String getPOSName() {
            OPreferenceManager sp = new OPreferenceManager(getApplicationContext(), true);

            return sp.getString("posConfigName", "");
        }

        // Looks up the currently active account user and asks the login helper for that user's
        // customer number. The result depends on that helper, including when no user is active.
        public String getCustomerNumber() {
            OUser user = OdooAccountManager.getActiveUser(getApplicationContext());

            return com.branovex.core.account.OdooLogin.getCustomerNumber(getApplicationContext(), user);
        }

        public String getDeviceIdentifier() {
            return Installation.id(getApplicationContext());
        }

        // Stored callbacks receive the PrinterItem from each print_service broadcast through
        // callPrintListener.
        public void setPrinterListener(IPOSServicePrinterCallback listener) {
            if(listener != null) {
                IBinder binder = listener.asBinder();
                if ((binder.pingBinder()) && (binder.isBinderAlive())) {
                    mPrinterListener.add(listener);
                    AppLog.info(TAG, "setPrinterListener(): " + listener.toString() + ", size: " + mPrinterListener.size());
                } else
                    AppLog.info(TAG, "setPrinterListener(): binder death");
            }
        }

        // Stored callbacks are asked by callBarcodeListener to resolve scanned barcodes to ids.
        public void setBarcodeListener(IPOSServiceBarcodeCallback listener) {
            if(listener != null) {
                IBinder binder = listener.asBinder();
                if ((binder.pingBinder()) && (binder.isBinderAlive())) {
                    mBarcodeListener.add(listener);
                    AppLog.info(TAG, "setBarcodeListener(): " + listener.toString() + ", size: " + mBarcodeListener.size());
                } else
                    AppLog.info(TAG, "setBarcodeListener(): binder death");
            }
        }

        // Stored callbacks are invoked by callshopCartClickListener for both short and long
        // clicks.
        public void setShopCartListener(IPOSServiceShopCartCallback listener) {
            if(listener != null) {
                IBinder binder = listener.asBinder();
                if ((binder.pingBinder()) && (binder.isBinderAlive())) {
                    mShopCartListener.add(listener);
                    AppLog.info(TAG, "setShopCartListener(): " + listener.toString() + ", size: " + mShopCartListener.size());
                } else
                    AppLog.info(TAG, "setShopCartListener(): binder death");
            }
        }

        // Declares RemoteException because getInterfaceDescriptor, which is called only to put the
        // descriptor in the log line, is a remote call that can throw it.
        public void setDBListener(IPOSServiceDBCallback listener) throws RemoteException  {
            if(listener != null) {
                IBinder binder = listener.asBinder();
                if ((binder.pingBinder()) && (binder.isBinderAlive())) {
                    mDBListener.add(listener);
                    AppLog.info(TAG, "setDBListener(): " + listener.toString() + ", size: " + mDBListener.size() + ", descriptor: " + binder.getInterfaceDescriptor());
                } else
                    AppLog.info(TAG, "setDBListener(): binder death");
            }
        }

        // Builds a new POSState on each call from the server flag, the static mOctobxState, a
        // fixed 0, the system type and the retail table id. Nothing is cached, so the values
        // reflect the moment of the call.
        public POSState getState() {
            return new POSState(ServiceSupporter.getinstance(getApplicationContext()).isServer(),
                                mOctobxState,
                                0,
                                orderup.getSystemType(getApplicationContext()),
                                orderup.getRetailTableID(getApplicationContext())
            );
        }

        // Delegates to cloudReleaseDatabaseLock, which clears the flag whoever holds it.
        public void releaseDatabaseLock() {
            cloudReleaseDatabaseLock();
        }

        // Returns true only to the caller that moves the flag from free to held; see
        // cloudRequestDatabaseLock.
        public boolean requestDatabaseLock() {
            return cloudRequestDatabaseLock();
        }

        // Title and message go into the bundle as given, null included. The link is converted to
        // its string form and added only when present, so receivers cannot tell a missing link
        // apart from one that was never sent.
        public void createNotification(String title, String msg, Uri link) {
            AppLog.info(TAG, "createNotification(), titel: " + title + ", msg: " + msg + ", link: " + link);

            Bundle msgData = new Bundle();

            msgData.putString("external_notification_title", title);
            msgData.putString("external_notification_msg", msg);

            if(link != null)
                msgData.putString("external_notification_link", link.toString());

            IpcHub.broadcastBus.send(getApplicationContext(), "external_notification", msgData);
        }

        // Three outcomes: a null or empty message is only logged; a message equal to the stored
        // payment config is skipped; anything else is written between a grant and a revoke of read
        // permission on the provider Uri for this app's own package.
        public void transferConfig(String msg) {
            if((msg != null) && (msg.length() > 0)) {
                String paymentConfig = com.branovex.core.account.OdooLogin.getPaymentConfig(getApplicationContext());

                // Example: stored config "A" and msg "A" leads to no write at all; msg "B"
                // overwrites the stored value with "B".
                if((paymentConfig != null) && paymentConfig.equals(msg)) {
                    AppLog.info(TAG, "Dont overwrite Payment Config => same as old");
                } else {
                    String packageName = getApplicationContext().getPackageName();
                    // The grant comes before setPaymentConfig and the revoke after it, so the
                    // permission exists only around that single write.
                    getApplicationContext().grantUriPermission(packageName, Uri.parse("com.branovex.core.provider.content"), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    com.branovex.core.account.OdooLogin.setPaymentConfig(getApplicationContext(), msg);
                    getApplicationContext().revokeUriPermission(Uri.parse("com.branovex.core.provider.content"), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    AppLog.info(TAG, "overwrite Payment Config");
                }
            } else
                AppLog.info(TAG, "Payment Connector not configured");
        }

        // Short and long clicks share shopCartClickInt, which differs only by the longClick flag
        // it puts into the bundle.
        public void shopCartClick(long productId, long optionId, long variantId, boolean hasGangFolgen, float price, boolean freePrice, boolean directOptionClick) {
            AppLog.info(TAG, "shopCartClick, productId: " + productId + ", optionId: " + optionId + ", variantId: " + variantId + ", hasGangFolgen: " + hasGangFolgen
                          + ", price: " + price + ", freePrice: " + freePrice + ", directOptionClick: " + directOptionClick);

            shopCartClickInt(false, productId, optionId, variantId, hasGangFolgen, price, freePrice, directOptionClick);
        }

        public void shopCartLongClick(long productId, long optionId, long variantId, boolean hasGangFolgen, float price, boolean freePrice, boolean directOptionClick) {
            AppLog.info(TAG, "shopCartLongClick, productId: " + productId + ", optionId: " + optionId + ", variantId: " + variantId + ", hasGangFolgen: " + hasGangFolgen
                    + ", price: " + price + ", freePrice: " + freePrice + ", directOptionClick: " + directOptionClick);

            shopCartClickInt(true,productId, optionId, variantId, hasGangFolgen, price, freePrice, directOptionClick);
        }

        // Packs the click into a shop_cart_click broadcast. The freePrice flag is not sent itself;
        // it only zeroes the price. Example: price 4.5 with freePrice true sends 0.0, and with
        // freePrice false sends 4.5.
        private void shopCartClickInt(boolean longClick, long productId, long optionId, long variantId, boolean hasGangFolgen, float price, boolean freePrice, boolean directOptionClick) {

            Bundle msgData = new Bundle();

            msgData.putBoolean("shop_cart_click_arg_longclick", longClick);
            msgData.putLong("shop_cart_click_arg_productId", productId);
            msgData.putLong("shop_cart_click_arg_optionId", optionId);
            msgData.putLong("shop_cart_click_arg_variantId", variantId);
            msgData.putBoolean("shop_cart_click_arg_hasGangFolgen", hasGangFolgen);
            msgData.putFloat("shop_cart_click_arg_price", freePrice ? 0 : price);
            msgData.putBoolean("shop_cart_click_arg_directOptionClick", directOptionClick);

            IpcHub.broadcastBus.send(getApplicationContext(), "com.velralor.pos.ipc.shop_cart_click", msgData);
        }



        // Creates an unpaid order. Return codes: 0 success, 1 database locked, 3 missing
        // u_per_bestellen, 10 null data, 11 to 14 table or user problems, 15 and 16 null or empty
        // items, 17 to 19 product or option problems. Items are staged with payment method 0 and
        // discount 0, and no history is built.
        public synchronized int newOrder(OrderData data) {

            AppLog.info(TAG, "newOrder()");

            Datenbankzugriff db = Datenbankzugriff.getInstance(getApplicationContext());
            // The same background database serves the id lookups, the staging writes and the
            // transaction below.
            SQLiteDatabase database = db.getBackgroundDB();


            // data null?
            if(data == null) {
                AppLog.warn(TAG, "data == null");
                return 10;

            }

            // table id
            long tableId = data.getTableId();
            // An id of 0 counts as missing. Every id taken from the caller is a primary key that
            // primaryKeyToClusterId maps to a cluster id, and a mapped result of 0 is treated as
            // no match.
            if(tableId == 0) {
                AppLog.warn(TAG, "tableId == 0");
                return 11;
            }

            long tableClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "ziel", tableId);
            if(tableClusterId == 0) {
                AppLog.warn(TAG, "tableClusterId == 0");
                return 12;
            }


            // user id
            long userId = data.getUserId();
            if(userId == 0){
                AppLog.warn(TAG, "userId == 0");
                return 13;
            }

            long userClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "user", userId);
            if(userClusterId == 0) {
                AppLog.warn(TAG, "userClusterId == 0");
                return 14;
            }


            //Permissions prüfen
            // -> zuerst die Rechte checken, dann die Daten =)
            UserSession session = UserSession.getInstance(getApplicationContext());
            // The permission is checked against the mapped userClusterId, not the raw userId, so a
            // user that cannot be mapped never gets this far (code 14).
            if(!session.hasPermission(userClusterId, "u_per_bestellen")) {
                AppLog.warn(TAG, "no order permission");
                return 3;
            }


            // OrderItems
            ArrayList<OrderDataItems> orderItems = data.getOrderDataItems();

            // Null and empty item lists are told apart by separate codes, 15 and 16.
            if(orderItems == null) {
                AppLog.warn(TAG, "orderItems == null");
                return 15;
            }

            if(orderItems.size() == 0) {
                AppLog.warn(TAG, "orderItems.size() == 0");
                return 16;
            }



            // The lock check comes after all request validation and before the first write, so a
            // request that is invalid and arrives while the database is locked gets its validation
            // code, not 1. Example: tableId 0 during a lock returns 11.
            if(Datenbankzugriff.insideDBLock()){
                AppLog.warn(TAG, "DB locked");
                return 1;
            }



            // Vorbereiten
            database.execSQL(CreateTable.SQL_DROP_BESTELLUNGEN_PRODUKTE_TMP("2"));
            // The staging table with suffix "2" is dropped and recreated so each order starts with
            // no leftover rows; the same "2" is passed to HinzufuegenProdukte and to the finishing
            // call, and all three uses must match.
            database.execSQL(CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_TMP("2"));

            // Every early return inside the loop calls endTransaction without
            // setTransactionSuccessful, so the items already staged by this call are rolled back.
            database.beginTransaction(); // fuer HinzufuegenProdukte(...)

            // Keys are the staging row ids returned by HinzufuegenProdukte, so each item's extra
            // ContentValues stay tied to its own row when the order is finished.
            HashMap<Long, ContentValues> additionalValues = new HashMap<Long, ContentValues>();

            for(OrderDataItems item : orderItems) {

                long productId = item.getProductId();
                // A null option array leaves productOptionsClusterId null, and the product is
                // staged without options.
                long[] productOptions = item.getProductOptions();

                if(productId == 0) {
                    database.endTransaction();
                    AppLog.warn(TAG, "productId == 0");
                    return 17;
                }

                long productClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "produkte", productId);
                if(productClusterId == 0) {
                    database.endTransaction();
                    AppLog.warn(TAG, "productClusterId == 0");
                    return 18;
                }

                // Optionen
                HashSet<Long> productOptionsClusterId = null;
                if(productOptions != null) {
                    // Mapped option ids go into a set, so repeated options collapse. Example:
                    // options [7, 7] that both map to cluster id 40 give the set {40}, and the
                    // option is stored once.
                    productOptionsClusterId = new HashSet<Long>();
                    for (long val : productOptions) {
                        long optionClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "produkt_optionen", val);

                        if (optionClusterId == 0) {
                            database.endTransaction();
                            AppLog.warn(TAG, "optionClusterId == 0");
                            return 19;
                        }
                        productOptionsClusterId.add(optionClusterId);
                    }
                }

                // Comment
                String comment = item.getComment();

                // zweiter Steuersatz, falls beim Produkt vorhanden
                int secTax = 0;
                // secTax becomes 1 only when the item asks for it and the product row has a
                // non-null p_steuer_sec. A product row without that value, or no row at all, gives
                // 0.
                if(item.getSecTaxIfPresent()) {
                    Cursor cursor = database.rawQuery("SELECT p_steuer_sec FROM produkte WHERE _id=?", new String[] {String.valueOf(productClusterId)});
                    secTax = (cursor.moveToFirst() && !cursor.isNull(0)) ? 1 : 0;
                    cursor.close();
                }

                // direct order
                long tempId = db.HinzufuegenProdukte(productClusterId, comment, productOptionsClusterId, 0, item.getFreePrice(), true, "2", 0, 0, 0, null, secTax, 0);

                ContentValues values = item.getAdditionalValues();
                if(values != null)
                    additionalValues.put(tempId, values);
            }

            // Commits only when the transaction is still open. Each path that ended it early has
            // already returned, so reaching this point means every item was staged.
            if(database.inTransaction()) {
                database.setTransactionSuccessful();
                database.endTransaction();
            }

            // Alles hochladen
            db.NeueBestellTransaktionAbschliessen(tableClusterId, 0 , 0, null, false, false, 0, userClusterId, "2", additionalValues, false, false, data.getInfo(), 0);



            return 0;
        }




        // Creates an order and its payment in one call. It requires u_per_bestellen and
        // u_per_bezahlen, also u_per_gutschrift for a refund and u_per_rabatte for any item that
        // names a discount. The codes differ from newOrder: here 17 and 18 are refund-id problems,
        // product and option problems are 19, 22 and 23, and 20, 21, 24 and 25 cover payment
        // method, discount, payment mapping and printer.
        public synchronized int newPaidOrder(PaidOrderData data) {

            AppLog.info(TAG, "newPaidOrder()");

            Datenbankzugriff db = Datenbankzugriff.getInstance(getApplicationContext());
            SQLiteDatabase database = db.getBackgroundDB();

            // data null?
            if(data == null) {
                AppLog.warn(TAG, "data == null");
                return 10;

            }

            // table id
            long tableId = data.getTableId();
            if(tableId == 0) {
                AppLog.warn(TAG, "tableId == 0");
                return 11;
            }

            long tableClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "ziel", tableId);
            if(tableClusterId == 0) {
                AppLog.warn(TAG, "tableClusterId == 0");
                return 12;
            }


            // user id
            long userId = data.getUserId();
            if(userId == 0){
                AppLog.warn(TAG, "userId == 0");
                return 13;
            }

            long userClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "user", userId);
            if(userClusterId == 0) {
                AppLog.warn(TAG, "userClusterId == 0");
                return 14;
            }

            //Permissions prüfen
            // -> zuerst die Rechte checken, dann die Daten =)

            UserSession session = UserSession.getInstance(getApplicationContext());
            if(!session.hasPermission(userClusterId, "u_per_bestellen")) {
                AppLog.warn(TAG, "no order permission");
                return 3;
            }

            if(!session.hasPermission(userClusterId, "u_per_bezahlen")) {
                AppLog.warn(TAG, "no payment permission");
                return 3;
            }


            // OrderItems
            ArrayList<PaidOrderDataItems> orderItems = data.getOrderDataItems();

            if(orderItems == null) {
                AppLog.warn(TAG, "orderItems == null");
                return 15;
            }

            if(orderItems.size() == 0) {
                AppLog.warn(TAG, "orderItems.size() == 0");
                return 16;
            }



            // Storno?
            long refundClusterId = 0;
            // For a refund the reason id is mapped against stornogrund, and that one
            // refundClusterId is passed with every staged item; without a refund it stays 0.
            boolean isRefund = data.isRefund();
            if(isRefund) {
                if(!session.hasPermission(userClusterId, "u_per_gutschrift")) {
                    AppLog.warn(TAG, "no refund permission");
                    return 3;
                }

                long refundId = data.getRefundId();
                if(refundId == 0) {
                    AppLog.warn(TAG, "refundId == 0");
                    return 17;
                }
                refundClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "stornogrund", refundId);
                if(refundClusterId == 0){
                    AppLog.warn(TAG, "refundClusterId == 0");
                    return 18;
                }
            }






            if(Datenbankzugriff.insideDBLock()){
                AppLog.warn(TAG, "DB locked");
                return 1;
            }

            // Vorbereiten
            database.execSQL(CreateTable.SQL_DROP_BESTELLUNGEN_PRODUKTE_TMP("2"));
            database.execSQL(CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_TMP("2"));

            database.beginTransaction();

            History history = new History();
            ArrayList<HistorySubElement> elements = new ArrayList<HistorySubElement>();
            HashMap<Long, ContentValues> additionalValues = new HashMap<Long, ContentValues>();

            // Running total for the history record. Each discounted term is computed in double and
            // narrowed back to float by the compound +=.
            float value = 0.0f;
            // Fetched once before the loop. It is 0 when getRabatt returns no rows, and then any
            // non-refund item without its own discount fails with code 21.
            long defaultDiscountId = getDefaultDiscountId(db);

            for(PaidOrderDataItems item : orderItems) {

                long productId = item.getProductId();
                long discountId = item.getDiscountId();
                long paymentMethodId = item.getPaymentMethodId();
                long[] productOptions = item.getProductOptions();

                // productId?
                if(productId == 0) {
                    database.endTransaction();
                    AppLog.warn(TAG, "productId == 0");
                    return 19;
                }

                // paymentMethodId?
                if(paymentMethodId == 0) {
                    database.endTransaction();
                    AppLog.warn(TAG, "paymentMethodId == 0");
                    return 20;
                }


                // Discount Permission?
                if((discountId != 0) && !session.hasPermission(userClusterId, "u_per_rabatte")) {
                    database.endTransaction();
                    AppLog.warn(TAG, "no discount permission");
                    return 3;
                }


                // A refund always uses db.getNegativeRabatt(), whatever discount the item names.
                // Otherwise the item's own discount is mapped, or the default is used when the
                // item has none. Example: a refund item with discountId 5 still gets the negative
                // discount, not the cluster id of 5.
                long discountClusterId;
                if(discountId == 0) {
                    if(isRefund)
                        discountClusterId = db.getNegativeRabatt();
                    else
                        discountClusterId = defaultDiscountId;
                } else {
                    if(isRefund)
                        discountClusterId = db.getNegativeRabatt();
                    else
                        discountClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "rabatte", discountId);
                }

                if(discountClusterId == 0) {
                    database.endTransaction();
                    AppLog.warn(TAG, "discountClusterId == 0");
                    return 21;
                }


                long productClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "produkte", productId);
                if(productClusterId == 0) {
                    database.endTransaction();
                    AppLog.warn(TAG, "productClusterId == 0");
                    return 22;
                }


                // Optionen
                HashSet<Long> productOptionsClusterId = null;
                // Sum of the po_preis values of the item's options; an option without a price adds
                // nothing. Example: options priced 0.5 and 1.0 give priceDiff 1.5.
                float priceDiff = 0;
                if(productOptions != null) {
                    productOptionsClusterId = new HashSet<Long>();
                    for (long val : productOptions) {
                        long optionClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "produkt_optionen", val);

                        if (optionClusterId == 0) {
                            database.endTransaction();
                            AppLog.warn(TAG, "optionClusterId == 0");
                            return 23;
                        }

                        productOptionsClusterId.add(optionClusterId);

                        // getField returns an object that is cast to Float, so these price columns
                        // must yield a Float or null here.
                        Float optionPrice = (Float) POSDataProviderHelper.getField(database, "produkt_optionen", "po_preis", optionClusterId);
                        if(optionPrice != null)
                            priceDiff += optionPrice;
                    }
                }



                // Free Price?
                Float price = (Float)POSDataProviderHelper.getField(database, "produkte", "p_preis", productClusterId);
                Float freePrice = item.getFreePrice();

                // ra_wert is used as a percentage taken off. Example: price 10 with options 2 and
                // ra_wert 20 adds (100 - 20) / 100 * 12 = 9.6; a null ra_wert adds the full 12.
                Float discountPrice = (Float)POSDataProviderHelper.getField(database, "rabatte", "ra_wert", discountClusterId);

                if(price != null) {
                    if(discountPrice == null) {
                        value += price + priceDiff;
                    } else {
                        value += ((100.0d - (double)discountPrice.floatValue()) / 100.0d * (double)(price + priceDiff));
                    }
                } else if (freePrice != null){
                    if(discountPrice == null) {
                        value += freePrice + priceDiff;
                    } else {
                        value += ((100.0d - (double)discountPrice.floatValue()) / 100.0d * (double)(freePrice + priceDiff));
                    }
                }





                long paymentMethodClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "bezahlart", paymentMethodId);
                if(paymentMethodClusterId == 0) {
                    database.endTransaction();
                    AppLog.warn(TAG, "paymentMethodClusterId == 0");
                    return 24;
                }



                // Comment
                String comment = item.getComment();

                // zweiter Steuersatz, falls beim Produkt vorhanden
                int secTax = 0;
                if(item.getSecTaxIfPresent()) {
                    Cursor cursor = database.rawQuery("SELECT p_steuer_sec FROM produkte WHERE _id=?", new String[] {String.valueOf(productClusterId)});
                    secTax = (cursor.moveToFirst() && !cursor.isNull(0)) ? 1 : 0;
                    cursor.close();
                }

                // direct order
                long tempId = db.HinzufuegenProdukte(productClusterId, comment, productOptionsClusterId, 0, freePrice, true, "2", paymentMethodClusterId, discountClusterId, 1, null, secTax, refundClusterId);

                // One history element per staged row links that row id to its discount cluster id
                // for NewHistory.
                elements.add(new HistorySubElement(tempId, 0, discountClusterId));

                ContentValues values = item.getAdditionalValues();
                if(values != null)
                    additionalValues.put(tempId, values);
            }

            if(database.inTransaction()) {
                database.setTransactionSuccessful();
                database.endTransaction();
            }

            // History
            int iDruckModus = ConfigFile.getInstance(getApplicationContext()).getIntValue("defaultPrintMode");
            float inGuteschriftVerwandeltBetrag = data.getTip(); // bei refund negativ

            // Negates the tip for refunds. Example: tip 2.0 becomes -2.0; the double factor is
            // narrowed back to float by *=.
            if(isRefund)
                inGuteschriftVerwandeltBetrag *= (-1.0d);

            float rueckgeldBetrag = data.getChangeMoney();

            // The history is built after the staging commit but before the printer lookup, so a
            // failing printer lookup (code 25) returns with rows staged and the order not
            // finished; the next order call drops the staging table again.
            history.NewHistory(elements, iDruckModus, value, 0, null, null, null, inGuteschriftVerwandeltBetrag, rueckgeldBetrag, false);

            // printer
            long invoicePrinterId = data.getInvoicePrinterId();
            // No separate zero check precedes this mapping; only the mapped result is tested.
            long invoicePrinterClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "printer", invoicePrinterId);
            if(invoicePrinterClusterId == 0) {
                AppLog.warn(TAG, "invoicePrinterClusterId == 0");
                return 25;
            }



            // Alles hochladen
            db.NeueBestellTransaktionAbschliessen(tableClusterId, 0, invoicePrinterClusterId, history, false, isRefund, 0, userClusterId, "2", additionalValues, false, false, data.getInfo(), 0);


            return 0;
        }

        // Pays existing order items. It needs u_per_bezahlen but not u_per_bestellen, plus
        // u_per_gutschrift for a refund and u_per_rabatte for named discounts. Here the codes are
        // 15 and 16 for the refund id, 17 and 18 for the item list, and 19 to 24 for item,
        // payment, discount and printer problems.
        public synchronized int updateOrder(UpdateOrderData data) {

            AppLog.info(TAG, "updateOrder()");

            Datenbankzugriff db = Datenbankzugriff.getInstance(getApplicationContext());
            SQLiteDatabase database = db.getBackgroundDB();

            // data null?
            if(data == null) {
                AppLog.warn(TAG, "data == null");
                return 10;

            }

            // table id
            long tableId = data.getTableId();
            if(tableId == 0) {
                AppLog.warn(TAG, "tableId == 0");
                return 11;
            }

            long tableClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "ziel", tableId);
            if(tableClusterId == 0) {
                AppLog.warn(TAG, "tableClusterId == 0");
                return 12;
            }


            // user id
            long userId = data.getUserId();
            if(userId == 0){
                AppLog.warn(TAG, "userId == 0");
                return 13;
            }

            long userClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "user", userId);
            if(userClusterId == 0) {
                AppLog.warn(TAG, "userClusterId == 0");
                return 14;
            }

            //Permissions prüfen
            // -> zuerst die Rechte checken, dann die Daten =)

            UserSession session = UserSession.getInstance(getApplicationContext());

            if(!session.hasPermission(userClusterId, "u_per_bezahlen")) {
                AppLog.warn(TAG, "no payment permission");
                return 3;
            }


            // Storno?
            long refundClusterId = 0;
            boolean isRefund = data.isRefund();
            if(isRefund) {
                if(!session.hasPermission(userClusterId, "u_per_gutschrift")) {
                    AppLog.warn(TAG, "no refund permission");
                    return 3;
                }

                long refundId = data.getRefundId();
                if(refundId == 0) {
                    AppLog.warn(TAG, "refundId == 0");
                    return 15;
                }
                refundClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "stornogrund", refundId);
                if(refundClusterId == 0){
                    AppLog.warn(TAG, "refundClusterId == 0");
                    return 16;
                }
            }


            // OrderItems
            ArrayList<UpdateOrderDataItems> orderItems = data.getOrderDataItems();

            if(orderItems == null) {
                AppLog.warn(TAG, "orderItems == null");
                return 17;
            }

            if(orderItems.size() == 0) {
                AppLog.warn(TAG, "orderItems.size() == 0");
                return 18;
            }







            if(Datenbankzugriff.insideDBLock()){
                AppLog.warn(TAG, "DB locked");
                return 1;
            }

            // Vorbereiten
            database.execSQL(CreateTable.SQL_DROP_BESTELLUNGEN_PRODUKTE_TMP("2"));
            database.execSQL(CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_TMP("2"));

            database.beginTransaction();

            History history = new History();
            ArrayList<HistorySubElement> elements = new ArrayList<HistorySubElement>();
            HashMap<Long, ContentValues> additionalValues = new HashMap<Long, ContentValues>();

            float value = 0.0f;
            long defaultDiscountId = getDefaultDiscountId(db);

            // Items name rows of bestellungen_produkte rather than products, and the product is
            // read from that row below.
            for(UpdateOrderDataItems item : orderItems) {

                long orderItemId = item.getOrderItemId();
                long discountId = item.getDiscountId();
                long paymentMethodId = item.getPaymentMethodId();

                // orderItemId?
                if(orderItemId == 0) {
                    database.endTransaction();
                    AppLog.warn(TAG, "orderItemId == 0");
                    return 19;
                }

                // paymentMethodId?
                if(paymentMethodId == 0) {
                    database.endTransaction();
                    AppLog.warn(TAG, "paymentMethodId == 0");
                    return 20;
                }


                // Discount Permission?
                if((discountId != 0) && !session.hasPermission(userClusterId, "u_per_rabatte")) {
                    database.endTransaction();
                    AppLog.warn(TAG, "no discount permission");
                    return 3;
                }


                long discountClusterId;
                if(discountId == 0) {
                    if(isRefund)
                        discountClusterId = db.getNegativeRabatt();
                    else
                        discountClusterId = defaultDiscountId;
                } else {
                    if(isRefund)
                        discountClusterId = db.getNegativeRabatt();
                    else
                        discountClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "rabatte", discountId);
                }


                if(discountClusterId == 0) {
                    database.endTransaction();
                    AppLog.warn(TAG, "discountClusterId == 0");
                    return 21;
                }


                long orderItemClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "bestellungen_produkte", orderItemId);
                if(orderItemClusterId == 0) {
                    database.endTransaction();
                    AppLog.warn(TAG, "orderItemClusterId == 0");
                    return 22;
                }


                long paymentMethodClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "bezahlart", paymentMethodId);
                if(paymentMethodClusterId == 0) {
                    database.endTransaction();
                    AppLog.warn(TAG, "paymentMethodClusterId == 0");
                    return 23;
                }

                // internalId holen und in history packen
                long internalId = 0;
                // An order item whose mapped row is missing is skipped without an error: no staged
                // row, no history element and no added value, and the call can still return 0.
                Cursor cursor = database.rawQuery("SELECT _bp_produkt FROM bestellungen_produkte WHERE _id=?", new String[] {String.valueOf(orderItemClusterId)});
                if(cursor.moveToFirst()) {
                    internalId = cursor.getLong(0);

                    // The price here is p_preis of the row's product alone, with no option
                    // surcharges and no free price; ra_wert is looked up only when that price is
                    // present, using the same percentage rule as in newPaidOrder.
                    Float price = (Float)POSDataProviderHelper.getField(database, "produkte", "p_preis", internalId);

                    if(price != null) {
                        Float discountPrice = (Float)POSDataProviderHelper.getField(database, "rabatte", "ra_wert", discountClusterId);

                        if(discountPrice == null) {
                            value += price;
                        } else {
                            value += ((100.0d - (double)discountPrice.floatValue()) / 100.0d * (double)price);
                        }
                    }

                    // Passes the original order item's cluster id so the staged row refers back to
                    // it; internalId is then reused to hold the new staging row id for the history
                    // element.
                    internalId = db.HinzufuegenProdukte(internalId, null, null, 0, null, true, "2", paymentMethodClusterId, discountClusterId, 1, orderItemClusterId, 0, refundClusterId);

                    elements.add(new HistorySubElement(internalId, 0, discountClusterId));
                }
                cursor.close();
            }

            if(database.inTransaction()) {
                database.setTransactionSuccessful();
                database.endTransaction();
            }


            // History
            int iDruckModus = ConfigFile.getInstance(getApplicationContext()).getIntValue("defaultPrintMode");
            // Updates carry no tip and no change money, so both amounts go into the history as 0.
            float inGuteschriftVerwandeltBetrag = 0;

            history.NewHistory(elements, iDruckModus, value, 0, null, null, null, inGuteschriftVerwandeltBetrag, 0, false);

            // printer
            long invoicePrinterId = data.getInvoicePrinterId();
            long invoicePrinterClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "printer", invoicePrinterId);
            if(invoicePrinterClusterId == 0) {
                AppLog.warn(TAG, "invoicePrinterClusterId == 0");
                return 24;
            }



            // Alles hochladen
            db.NeueBestellTransaktionUpdaten(invoicePrinterClusterId, history, tableClusterId, userClusterId, "2", false, data.getInfo());


            return 0;
        }





    };



    /**
     * Returns the first column of the first row from db.getRabatt(), or 0 when the cursor is
     * empty, and closes the cursor in both cases. Static so that putAdditionalShopcartItems can
     * use it as well.
     */
    private static long getDefaultDiscountId(Datenbankzugriff db)
    {
        long defaultDiscountId = 0;
        Cursor cursor = db.getRabatt();
        if(cursor.moveToFirst()) {
            defaultDiscountId = cursor.getLong(0);
        }
        cursor.close();

        return defaultDiscountId;
    }

    /**
     * Stages extra shop-cart items without permission checks, the lock check or the staging-table
     * reset. Returns true on success and also when the list is null or empty (nothing is written),
     * false on a zero or unmapped product or option id and on any exception.
     */
    public static boolean putAdditionalShopcartItems(Context context, ArrayList<ShopCartDataItems> orderItems)
    {
        AppLog.info(TAG, "putAdditionalShopcartItems()");

        SQLiteDatabase database = null;
        try {
            Datenbankzugriff db = Datenbankzugriff.getInstance(context);
            database = db.getBackgroundDB();


            if ((orderItems != null) && (orderItems.size() > 0)) {
                database.beginTransaction();

                for (ShopCartDataItems item : orderItems) {


                    Float freePrice = item.getFreePrice();
                    long discountId = item.getDiscountId();
                    String comment = item.getComment();
                    long productId = item.getProductId();
                    long[] productOptions = item.getProductOptions();


                    // Pruefen
                    if (productId == 0) {
                        database.endTransaction();
                        return false;
                    }

                    // An unknown or absent discount falls back to the default instead of failing.
                    // Example: discountId 9 with no matching row maps to 0 and is replaced by
                    // getDefaultDiscountId.
                    long discountClusterId = 0;
                    if (discountId == 0)
                        discountClusterId = 0;
                    else
                        discountClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "rabatte", discountId);

                    if (discountClusterId == 0) {
                        discountClusterId = getDefaultDiscountId(db);
                    }

                    long productClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "produkte", productId);
                    if (productClusterId == 0) {
                        database.endTransaction();
                        return false;
                    }


                    // Optionen
                    HashSet<Long> productOptionsClusterId = null;
                    if (productOptions != null) {
                        productOptionsClusterId = new HashSet<Long>();
                        for (long val : productOptions) {
                            long optionClusterId = POSDataProviderHelper.primaryKeyToClusterId(database, "produkt_optionen", val);

                            if (optionClusterId == 0) {
                                database.endTransaction();
                                return false;
                            }
                            productOptionsClusterId.add(optionClusterId);
                        }
                    }

                    // Add
                    long id = db.HinzufuegenProdukte(productClusterId, comment, productOptionsClusterId, 0, freePrice, true, null, 0, discountClusterId, 0, null, 0, 0);
                    AppLog.info(TAG, "added product: " + id);
                }

                if(database.inTransaction()) {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }

            }


            return true;
        } catch (Exception e){
            AppLog.error(TAG, e);
            if((database != null) && database.inTransaction())
                database.endTransaction();
        }

        return false;
    }



    /**
     * Calls every live, distinct listener newest first. The iterator starts at the end and moves
     * back with previous, so removing entries through it does not disturb the walk. Example: list
     * [A, A, B] with both A entries on the same binder calls B, then the later A, and removes the
     * earlier A.
     */
    public static synchronized void callOpenPaymentListener(PaymentData data) {
        AppLog.info(TAG, "callOpenPaymentListener(), listener size: " + (mOpenPaymentListener != null ? mOpenPaymentListener.size() : "NULL"));

        if(mOpenPaymentListener != null) {
            ListIterator<IPOSServicePaymentCallback> iterator = mOpenPaymentListener.listIterator(mOpenPaymentListener.size());

            // Holds binder.toString() of each listener already called; a later-visited entry whose
            // binder string matches counts as a duplicate and is removed.
            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServicePaymentCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    AppLog.info(TAG, "callOpenPaymentListener Listener, ping: " + ping + ", alive: " + alive + ", name: " + name);

                    // An entry is removed when ping fails, when the binder is no longer alive or
                    // when its binder string was already served, so each dispatch also prunes the
                    // list.
                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callOpenPaymentListener Listener: " + callback.toString() + ", size: " + mOpenPaymentListener.size());
                    } else {
                        callback.openPaymentCallback(data);
                        set.add(name);
                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callOpenPaymentListener Listener: " + callback.toString() + ", size: " + mOpenPaymentListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }
    }

    /**
     * Same walk and pruning as callOpenPaymentListener, passing the PaymentItems from the
     * close_payment_service broadcast, which may be null.
     */
    public static void callClosePaymentListener(PaymentItems paymentData) {
        AppLog.info(TAG, "callClosePaymentListener(), listener size: " + (mClosePaymentListener != null ? mClosePaymentListener.size() : "NULL"));

        if(mClosePaymentListener != null) {
            ListIterator<IPOSServicePaymentCallback> iterator = mClosePaymentListener.listIterator(mClosePaymentListener.size());

            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServicePaymentCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    AppLog.info(TAG, "callClosePaymentListener Listener, ping: " + ping + ", alive: " + alive + ", name: " + name);

                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callClosePaymentListener Listener: " + callback.toString() + ", size: " + mClosePaymentListener.size());
                    } else {
                        callback.closePaymentCallback(paymentData);
                        set.add(name);
                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callClosePaymentListener Listener: " + callback.toString() + ", size: " + mClosePaymentListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }
    }


    /**
     * Changes the caller's object before dispatch, adds the stored payment config and returns the
     * AND of all live listeners' answers, or true when there are none. Example: answers true then
     * false give false.
     */
    public static boolean callClosePaymentDlgListener(Context context, ClosePaymentDlgData paymentDlgData) {

        // Test
        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_DisableDemoMode", false)) {
            // Unless pref_DisableDemoMode is true, and it defaults to false, both method values
            // are negated. Example: method1 3 becomes -3; applying it twice to the same object
            // gives 3 again.
            paymentDlgData.setMethod1(paymentDlgData.getMethod1() * (-1L));
            paymentDlgData.setMethod2(paymentDlgData.getMethod2() * (-1L));
        }

        paymentDlgData.setPaymentConfig(com.branovex.core.account.OdooLogin.getPaymentConfig(context.getApplicationContext()));

        AppLog.info(TAG, "callClosePaymentDlgListener(), listener size: " + (mClosePaymentDlgListener != null ? mClosePaymentDlgListener.size() : "NULL"));

        boolean paymentDlgRet = true;
        if(mClosePaymentDlgListener != null) {
            ListIterator<IPOSServicePaymentDlgCallback> iterator = mClosePaymentDlgListener.listIterator(mClosePaymentDlgListener.size());

            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServicePaymentDlgCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    AppLog.info(TAG, "callClosePaymentDlgListener Listener, ping: " + ping + ", alive: " + alive + ", name: " + name);

                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callClosePaymentDlgListener Listener: " + callback.toString() + ", size: " + mClosePaymentDlgListener.size());
                    } else {
                        // The non-short-circuit &= still calls every remaining listener after one
                        // has answered false.
                        paymentDlgRet &= callback.closePaymentDlgCallback(paymentDlgData);
                        AppLog.info(TAG, "callClosePaymentDlgListener ret:" + paymentDlgRet);
                        set.add(name);
                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callClosePaymentDlgListener (DO) Listener: " + callback.toString() + ", size: " + mClosePaymentDlgListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }

        return paymentDlgRet;
    }

    /**
     * Same flow as callClosePaymentDlgListener, including the demo negation, but it does not set
     * the payment config and it calls prePaymentDlgCallback.
     */
    public static boolean callPrePaymentDlgCallback(Context context, ClosePaymentDlgData paymentDlgData) {

        // Test
        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_DisableDemoMode", false)) {
            paymentDlgData.setMethod1(paymentDlgData.getMethod1() * (-1L));
            paymentDlgData.setMethod2(paymentDlgData.getMethod2() * (-1L));
        }

        AppLog.info(TAG, "callPrePaymentDlgListener(), listener size: " + (mPrePaymentDlgListener != null ? mPrePaymentDlgListener.size() : "NULL"));

        boolean paymentDlgRet = true;
        if(mPrePaymentDlgListener != null) {
            ListIterator<IPOSServicePrePaymentDlgCallback> iterator = mPrePaymentDlgListener.listIterator(mPrePaymentDlgListener.size());

            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServicePrePaymentDlgCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    AppLog.info(TAG, "callPrePaymentDlgListener Listener, ping: " + ping + ", alive: " + alive + ", name: " + name);

                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callPrePaymentDlgListener Listener: " + callback.toString() + ", size: " + mPrePaymentDlgListener.size());
                    } else {
                        paymentDlgRet &= callback.prePaymentDlgCallback(paymentDlgData);
                        AppLog.info(TAG, "callPrePaymentDlgListener ret:" + paymentDlgRet);
                        set.add(name);
                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callPrePaymentDlgListener (DO) Listener: " + callback.toString() + ", size: " + mPrePaymentDlgListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }

        return paymentDlgRet;
    }

    /**
     * Counts stored entries, dead ones included until a dispatch prunes them; 0 when the list does
     * not exist.
     */
    public static int sizeOfPrePaymentDlgListener() {
        return (mPrePaymentDlgListener != null ? mPrePaymentDlgListener.size() : 0);
    }



    /**
     * Same walk and pruning as the other dispatchers, passing the PrinterItem from a print_service
     * broadcast.
     */
    public static void callPrintListener(PrinterItem printer) {
        AppLog.info(TAG, "callPrintListener(), listener size: " + (mPrinterListener != null ? mPrinterListener.size() : "NULL"));

        if(mPrinterListener != null) {
            ListIterator<IPOSServicePrinterCallback> iterator = mPrinterListener.listIterator(mPrinterListener.size());

            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServicePrinterCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    AppLog.info(TAG, "callPrintListener Listener, ping: " + ping + ", alive: " + alive + ", name: " + name);

                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callPrintListener Listener: " + callback.toString() + ", size: " + mPrinterListener.size());
                    } else {
                        callback.printerCallback(printer);
                        set.add(name);
                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callPrintListener Listener: " + callback.toString() + ", size: " + mPrinterListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }
    }

    /**
     * Counts stored barcode callbacks, dead ones included until a dispatch prunes them; 0 when the
     * list does not exist.
     */
    public static int sizeOfBarcodeListener() {
        return (mBarcodeListener != null ? mBarcodeListener.size() : 0);
    }

    /**
     * Returns the last positive id in walk order, which is the answer of the oldest live listener
     * that gave one, because the walk runs newest first and each positive answer overwrites the
     * last. Example: newest answers 12 and older answers 30, result 30. Zero or negative answers
     * are ignored, and 0 is returned when no listener gives a positive id.
     */
    public static long callBarcodeListener(String barcode) {

        AppLog.info(TAG, "callBarcodeListener(), listener size: " + (mBarcodeListener != null ? mBarcodeListener.size() : "NULL"));

        long ret = 0;
        if(mBarcodeListener != null) {
            ListIterator<IPOSServiceBarcodeCallback> iterator = mBarcodeListener.listIterator(mBarcodeListener.size());

            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServiceBarcodeCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    AppLog.info(TAG, "callBarcodeListener Listener, ping: " + ping + ", alive: " + alive + ", name: " + name);

                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callBarcodeListener Listener: " + callback.toString() + ", size: " + mBarcodeListener.size());
                    } else {
                        long id = callback.barcodeCallback(barcode);
                        if(id > 0)
                            ret = id;
                        set.add(name);
                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callBarcodeListener Listener: " + callback.toString() + ", size: " + mBarcodeListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }
        return ret;
    }

    /**
     * ret is overwritten by each listener called, so the result is the answer of the last one
     * reached, the oldest live entry, or true when none are reached; connectionId is not passed
     * on.
     */
    public static boolean callshopCartClickListener(boolean longClick, long productId, long optionId, long variantId, boolean hasGangFolgen, float price, boolean freePrice, boolean directOptionClick, int connectionId) {

        AppLog.info(TAG, "callshopCartClickListener(), listener size: " + (mShopCartListener != null ? mShopCartListener.size() : "NULL"));

        boolean ret = true;
        if(mShopCartListener != null) {
            ListIterator<IPOSServiceShopCartCallback> iterator = mShopCartListener.listIterator(mShopCartListener.size());

            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServiceShopCartCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    AppLog.info(TAG, "callshopCartClickListener Listener, ping: " + ping + ", alive: " + alive + ", name: " + name);

                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callshopCartClickListener Listener: " + callback.toString() + ", size: " + mShopCartListener.size());
                    } else {
                        if(longClick) {
                            ret = callback.shopCartLongClickCallback(productId, optionId, variantId, hasGangFolgen, price, freePrice, directOptionClick);
                        } else {
                            ret = callback.shopCartClickCallback(productId, optionId, variantId, hasGangFolgen, price, freePrice, directOptionClick);
                        }
                        set.add(name);
                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callshopCartClickListener Listener: " + callback.toString() + ", size: " + mShopCartListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }
        return ret;
    }

    /**
     * Returns without calling any listener while the static orderup.mService is null; otherwise it
     * pushes the POSState to each live, distinct DB listener.
     */
    public static void callOnBlockingDBLoadedCallback(POSState state) {
        AppLog.info(TAG, "callOnBlockingDBLoadedCallback(), listener size: " + (mDBListener != null ? mDBListener.size() : "NULL"));

        if(orderup.mService == null) return;

        if(mDBListener != null) {
            ListIterator<IPOSServiceDBCallback> iterator = mDBListener.listIterator(mDBListener.size());

            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServiceDBCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    AppLog.info(TAG, "callOnBlockingDBLoadedCallback Listener, ping: " + ping + ", alive: " + alive + ", name: " + name);

                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callOnBlockingDBLoadedCallback Listener: " + callback.toString() + ", size: " + mDBListener.size());
                    } else {
                        callback.onBlockingDBLoadedCallback(state);
                        set.add(name);
                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callOnBlockingDBLoadedCallback Listener: " + callback.toString() + ", size: " + mDBListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }

    }

    /**
     * Same guard on orderup.mService and the same walk as callOnBlockingDBLoadedCallback, calling
     * onBlockingDBEndCallback instead.
     */
    public static void callOnBlockingDBEndCallback(POSState state) {
        AppLog.info(TAG, "callOnBlockingDBEndCallback(), listener size: " + (mDBListener != null ? mDBListener.size() : "NULL"));

        if(orderup.mService == null) return;

        if(mDBListener != null) {
            ListIterator<IPOSServiceDBCallback> iterator = mDBListener.listIterator(mDBListener.size());

            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServiceDBCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    AppLog.info(TAG, "callOnBlockingDBEndCallback Listener, ping: " + ping + ", alive: " + alive + ", name: " + name);

                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callOnBlockingDBEndCallback Listener: " + callback.toString() + ", size: " + mDBListener.size());
                    } else {
                        callback.onBlockingDBEndCallback(state);
                        set.add(name);
                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callOnBlockingDBEndCallback Listener: " + callback.toString() + ", size: " + mDBListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }
    }



    /**
     * Reached from the db_start_service broadcast; same guard and walk, calling onDBStartCallback
     * with the received POSState, which may be null.
     */
    public static void callOnDBStartCallback(Context context, POSState state) {
        AppLog.info(TAG, "callOnDBStartCallback(), listener size: " + (mDBListener != null ? mDBListener.size() : "NULL"));

        if(orderup.mService == null) return;

        if(mDBListener != null) {
            ListIterator<IPOSServiceDBCallback> iterator = mDBListener.listIterator(mDBListener.size());

            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServiceDBCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    AppLog.info(TAG, "callOnDBStartCallback Listener, ping: " + ping + ", alive: " + alive + ", name: " + name);

                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callOnDBStartCallback Listener: " + callback.toString() + ", size: " + mDBListener.size());
                    } else {
                        callback.onDBStartCallback(state);
                        set.add(name);
                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callOnDBStartCallback Listener: " + callback.toString() + ", size: " + mDBListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }
    }

    /**
     * Reached from the db_endservice broadcast; same guard and walk, calling onDBEndCallback.
     */
    public static void callOnDBEndCallback(Context context, POSState state) {
        AppLog.info(TAG, "callOnDBEndCallback(), listener size: " + (mDBListener != null ? mDBListener.size() : "NULL"));

        if(orderup.mService == null) return;

        if(mDBListener != null) {
            ListIterator<IPOSServiceDBCallback> iterator = mDBListener.listIterator(mDBListener.size());

            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServiceDBCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    AppLog.info(TAG, "callOnDBEndCallback Listener, ping: " + ping + ", alive: " + alive + ", name: " + name);

                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callOnDBEndCallback Listener: " + callback.toString() + ", size: " + mDBListener.size());
                    } else {
                        callback.onDBEndCallback(state);
                        set.add(name);
                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callOnDBEndCallback Listener: " + callback.toString() + ", size: " + mDBListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }
    }

    /**
     * Reached from the db_update_local_service broadcast; each live, distinct listener receives
     * the same UpdateTableData array, which may be null.
     */
    public static void callOnDBUpdateCallback(UpdateTableData[] data) {
        AppLog.info(TAG, "callOnDBUpdateCallback(), listener size: " + (mDBListener != null ? mDBListener.size() : "NULL"));

        if(orderup.mService == null) return;

        if(mDBListener != null) {
            ListIterator<IPOSServiceDBCallback> iterator = mDBListener.listIterator(mDBListener.size());

            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServiceDBCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    AppLog.info(TAG, "callOnDBUpdateCallback Listener, ping: " + ping + ", alive: " + alive + ", name: " + name);

                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callOnDBUpdateCallback Listener: " + callback.toString() + ", size: " + mDBListener.size());
                    } else {
                        callback.onDBUpdateCallback(data);
                        set.add(name);
                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callOnDBUpdateCallback Listener: " + callback.toString() + ", size: " + mDBListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }
    }

    /**
     * Gathers non-null AlterTableData arrays from live listeners, newest first; the list is empty
     * when orderup.mService is null or nobody answers.
     */
    public static ArrayList<AlterTableData[]> callOnDBAlterTable() {

        AppLog.info(TAG, "callOnDBAlterTable(), listener size: " + (mDBListener != null ? mDBListener.size() : "NULL"));

        ArrayList<AlterTableData[]> dataArrayList = new ArrayList<AlterTableData[]>();

        if(orderup.mService == null) return dataArrayList;

        if(mDBListener != null) {
            ListIterator<IPOSServiceDBCallback> iterator = mDBListener.listIterator(mDBListener.size());

            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServiceDBCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    AppLog.info(TAG, "callOnDBAlterTable Listener, ping: " + ping + ", alive: " + alive + ", name: " + name);

                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callOnDBAlterTable Listener: " + callback.toString() + ", size: " + mDBListener.size());
                    } else {
                        AlterTableData[] data = callback.onDBAlterTableCallback();
                        // A listener that answers null is not added to the served set, so a
                        // later-visited entry with the same binder string is still called instead
                        // of being removed.
                        if(data != null) {
                            AppLog.info(TAG, "alterTableData != null");
                            dataArrayList.add(data);
                            set.add(name);
                        } else
                            AppLog.info(TAG, "alterTableData == null");

                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callOnDBAlterTable Listener: " + callback.toString() + ", size: " + mDBListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }

        return dataArrayList;
    }

    /**
     * Returns one entry per live, distinct listener, newest first, even when a listener returns
     * null, so callers must expect null elements. Each listener receives the same table name and
     * the same cursor object.
     */
    public static ArrayList<ContentValues> callOnDBLoadData(String tableName, POSCursor cursor) {

        ArrayList<ContentValues> contentValuesArrayList = new ArrayList<ContentValues>();

        if(orderup.mService == null) return contentValuesArrayList;
        
        if(mDBListener != null) {
            ListIterator<IPOSServiceDBCallback> iterator = mDBListener.listIterator(mDBListener.size());


            Set<String> set = new HashSet();
            while(iterator.hasPrevious()) {
                IPOSServiceDBCallback callback = iterator.previous();
                try {
                    IBinder binder = callback.asBinder();
                    boolean ping = binder.pingBinder();
                    boolean alive = binder.isBinderAlive();
                    String name = binder.toString();

                    if((!ping || !alive) || (set.contains(name))) {
                        iterator.remove();
                        AppLog.info(TAG, "remove callOnDBLoadData Listener: " + callback.toString() + ", size: " + mDBListener.size());
                    } else {


                        ContentValues values = callback.onDBLoadData(tableName, cursor);

                        contentValuesArrayList.add(values);
                        set.add(name);

                    }
                } catch (DeadObjectException e) {
                    iterator.remove();
                    AppLog.info(TAG, "remove callOnDBLoadData Listener: " + callback.toString() + ", size: " + mDBListener.size());
                } catch (RemoteException e) {
                    AppLog.error(TAG, e);
                }
            }
        }

        return contentValuesArrayList;
    }

    // Cloud events
    public synchronized boolean cloudRequestDatabaseLock() {
        if(mDBLock > 0)
            return false;
        mDBLock = 1;
        return true;
    }

    /**
     * Clears the flag unconditionally; there is no record of which caller took the lock.
     */
    public synchronized void cloudReleaseDatabaseLock() {
        mDBLock = 0;
    }





    /**
     * Every client gets the same stub, so all of them share the static listener lists.
     */
    public IBinder onBind(Intent intent) {
        AppLog.info(TAG, "onBind()");

        return mBinder;
    }

    /**
     * Creates new, empty lists on every onCreate, so registrations from an earlier service
     * instance are lost. Subscribes to the six events handled in onReceiveBroadcast.
     */
    public void onCreate() {
        AppLog.info(TAG, "onCreate()");

        mOpenPaymentListener = new ArrayList<IPOSServicePaymentCallback>();
        mClosePaymentListener = new ArrayList<IPOSServicePaymentCallback>();
        mClosePaymentDlgListener = new ArrayList<IPOSServicePaymentDlgCallback>();
        mPrePaymentDlgListener = new ArrayList<IPOSServicePrePaymentDlgCallback>();
        mPrinterListener = new ArrayList<IPOSServicePrinterCallback>();
        mBarcodeListener = new ArrayList<IPOSServiceBarcodeCallback>();
        mShopCartListener = new ArrayList<IPOSServiceShopCartCallback>();
        mDBListener = new ArrayList<IPOSServiceDBCallback>();

        // Broadcast Receiver
        IpcHub.broadcastBus.register(getApplicationContext(), "com.velralor.pos.ipc.open_payment_service", this);
        IpcHub.broadcastBus.register(getApplicationContext(), "com.velralor.pos.ipc.close_payment_service", this);
        IpcHub.broadcastBus.register(getApplicationContext(), "com.velralor.pos.ipc.db_update_local_service", this);
        IpcHub.broadcastBus.register(getApplicationContext(), "com.velralor.pos.ipc.db_start_service", this);
        IpcHub.broadcastBus.register(getApplicationContext(), "com.velralor.pos.ipc.db_endservice", this);
        IpcHub.broadcastBus.register(getApplicationContext(), "com.velralor.pos.ipc.print_service", this);

        super.onCreate();
    }

    /**
     * Setting the lists to null turns every static dispatcher into a no-op that only logs "NULL";
     * the six bus events are then unsubscribed.
     */
    public void onDestroy() {

        AppLog.info(TAG, "onDestroy()");


        mOpenPaymentListener = null;
        mClosePaymentListener = null;
        mClosePaymentDlgListener = null;
        mPrePaymentDlgListener = null;
        mPrinterListener = null;
        mBarcodeListener = null;
        mShopCartListener = null;
        mDBListener = null;


        // Broadcast Receiver
        IpcHub.broadcastBus.unregister(getApplicationContext(), "com.velralor.pos.ipc.open_payment_service");
        IpcHub.broadcastBus.unregister(getApplicationContext(), "com.velralor.pos.ipc.close_payment_service");
        IpcHub.broadcastBus.unregister(getApplicationContext(), "com.velralor.pos.ipc.db_update_local_service");
        IpcHub.broadcastBus.unregister(getApplicationContext(), "com.velralor.pos.ipc.db_start_service");
        IpcHub.broadcastBus.unregister(getApplicationContext(), "com.velralor.pos.ipc.db_endservice");
        IpcHub.broadcastBus.unregister(getApplicationContext(), "com.velralor.pos.ipc.print_service");

        super.onDestroy();
    }

    /**
     * Each case has its own try so a malformed bundle is logged and the event dropped; events
     * without a case are ignored. Bundle keys must match the senders exactly, and for
     * db_endservice the key reads db_end_service_arg_state.
     */
    public void onReceiveBroadcast(String event, Bundle data) {
        try {
            Context context = getApplicationContext();

            switch (event) {
                case "com.velralor.pos.ipc.open_payment_service":
                    try {
                        int status = data.getInt("open_payment_service_arg_status");
                        float requestAmount = data.getFloat("open_payment_service_arg_amount");
                        // Missing keys give Bundle's defaults, 0 for the status and 0.0 for the
                        // amount, rather than an error.
                        callOpenPaymentListener(new PaymentData(requestAmount, status));
                    } catch (Exception e){
                        AppLog.error(TAG, e);
                    }
                    break;
                case "com.velralor.pos.ipc.close_payment_service":
                    try {
                        PaymentItems paymentData = data.getParcelable("close_payment_service_arg_data");
                        callClosePaymentListener(paymentData);
                    } catch (Exception e){
                        AppLog.error(TAG, e);
                    }
                    break;
                case "com.velralor.pos.ipc.db_update_local_service":
                    try {
                        // A failing cast or lookup is caught by this case's handler and logged,
                        // and the listeners are not called.
                        UpdateTableData[] updateTableData = (UpdateTableData[]) data.getParcelableArray("com.velralor.pos.ipc.db_update_local_service_arg_data");

                        callOnDBUpdateCallback(updateTableData);
                    } catch (Exception e){
                        AppLog.error(TAG, e);
                    }
                    break;
                case "com.velralor.pos.ipc.db_start_service":
                    try {
                        POSState state = data.getParcelable("com.velralor.pos.ipc.db_start_service_arg_state");
                        callOnDBStartCallback(context, state);
                    } catch (Exception e){
                        AppLog.error(TAG, e);
                    }
                    break;
                case "com.velralor.pos.ipc.db_endservice":
                    try {
                        POSState state = data.getParcelable("com.velralor.pos.ipc.db_end_service_arg_state");
                        callOnDBEndCallback(context, state);
                    } catch (Exception e){
                        AppLog.error(TAG, e);
                    }
                    break;
                case "com.velralor.pos.ipc.print_service":
                    try {
                        PrinterItem printerData = data.getParcelable("print_service_arg_data");
                        callPrintListener(printerData);
                    } catch (Exception e){
                        AppLog.error(TAG, e);
                    }
                    break;
            }
        } catch (Exception e){
            AppLog.error(TAG, e);
        }
    }
}
