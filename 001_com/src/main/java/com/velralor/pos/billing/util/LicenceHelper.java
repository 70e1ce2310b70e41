/*
 * Works out how many minutes of licence remain, passes that number to the application's licence
 * timer, and reports the outcome as a code. checkLicence stores the listener and asks
 * getInternetTime for network time on a worker thread. With that time, either a beta end date
 * still ahead gives the remaining minutes, or a BillingHelper is set up and its inventory query
 * ends in mGotInventoryListener. That listener picks the newest purchase and subtracts the
 * internet time from the purchase's end. mGetErrorListener and mInternetTime are shared by these
 * callbacks, so checkLicence must set them before the chain starts.
 */
package com.velralor.pos.billing.util;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.application.orderup;

import java.util.GregorianCalendar;

public class LicenceHelper {
    private static final String TAG = "LicenceHelper";
    private BillingHelper mHelper;
    private Context ctx;

    /**
     * Holds network time in milliseconds since 1970. It is set in OnGetTime before billing setup
     * starts, so the inventory listener reads the current value.
     */
    private long mInternetTime = 0;

    private OnGetErrorListener mGetErrorListener = null;

    /**
     * These codes all arrive through OnError, including ERR_LICENCE_OK for success.
     */
    public static final int ERR_NO_TIME_SERVER = 1;
    public static final int ERR_LICENCE_SERVER = 2;
    public static final int ERR_NO_LICENCE = 3;
    public static final int ERR_LICENCE_OK = 4;
    public static final int ERR_LICENCE_GOOGLE_SERVER = 5;
    
    public interface OnGetErrorListener {
        void OnError(int error);
    }
    
    private interface OnGetTimeListener {
        void OnGetTime(long time);
    }

    public LicenceHelper(Context context) {
        ctx = context;

    }

    /**
     * Looper.prepare lets the callbacks that run on this thread, including the billing setup
     * started from OnGetTime, create Handlers. Looper.loop then blocks and serves their messages.
     */
    private void getInternetTime(final OnGetTimeListener onGetTimeListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                FileLogger.d(TAG, "getInternetTime()");

                long time = 0;

                // The servers are tried in order, each with a 1000 ms timeout, and the first that
                // answers wins.
                for (String server: orderup.SNTP_SERVERS) {
                    SntpClient client = new SntpClient();

                    FileLogger.d(TAG, "Timeserver: " + server + " Timeout: 1000");

                    if (client.requestTime(server, 1000)) {
                        // This adds the time elapsed since the exchange to the network time. For
                        // example, NTP time 1,000,000 taken at elapsed 5,000, with elapsed now
                        // 5,300, gives 1,000,300.
                        time = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();

                        GregorianCalendar cal = new GregorianCalendar();
                        cal.setTimeInMillis(time);

                        FileLogger.d(TAG, "Internet Zeit: " + cal);

                        break;
                    }
                }

                // A time of 0 means no server answered. The listener is called without a null
                // check, so checkLicence must have set it.
                if (time == 0)
                    mGetErrorListener.OnError(ERR_NO_TIME_SERVER);
                else {
                    if (onGetTimeListener != null) {
                        onGetTimeListener.OnGetTime(time);
                    }
                }

                Looper.loop();
            }
        }).start();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    BillingHelper.QueryInventoryFinishedListener mGotInventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        // Returns at once if mHelper is null. Otherwise it maps the inventory result to setLicense
        // and one error code, using mInternetTime as "now".
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            FileLogger.d(TAG, "onQueryInventoryFinished()");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if ( inventory == null || result.isFailure()) {
                setLicense(0);
                mGetErrorListener.OnError(ERR_LICENCE_GOOGLE_SERVER);
                return;
            }

            //get newest purchase
            Purchase newestPurchase = null;
            // Starting at Long.MIN_VALUE lets any purchase win the first comparison. With equal
            // times, the earlier one found is kept.
            long newestDate = Long.MIN_VALUE;

            if (inventory != null) {
                for (SkuDetails sku: inventory.getLicenses()) {
                    Purchase purchase = inventory.getPurchase(sku.sku);
                    if (purchase != null) {
                        if (purchase.purchaseTime > newestDate) {
                            newestPurchase = purchase;
                            newestDate = newestPurchase.purchaseTime;
                        }
                    }
                }
            }

            if (newestPurchase == null) {
                setLicense(0);
                mGetErrorListener.OnError(ERR_NO_LICENCE);
            } else {
                // The duration is multiplied by 60,000, so it is taken as minutes. For example, a
                // purchase at time T with duration 43,200 ends at T + 2,592,000,000 ms.
                long endTime = newestPurchase.purchaseTime + orderup.SKU_LICENCE_DURATIONS.get(newestPurchase.sku)*60L*1000;
                long remainingTime = endTime - mInternetTime;

                // Less than one whole minute counts as no licence. For example, 150,000 ms
                // remaining gives 2 minutes, while 59,000 ms gives ERR_NO_LICENCE.
                if (remainingTime < 60*1000) {
                    setLicense(0);
                    mGetErrorListener.OnError(ERR_NO_LICENCE);
                } else {
                    setLicense((int)(remainingTime / (60*1000)));
                    mGetErrorListener.OnError(ERR_LICENCE_OK);
                }
            }
        }
    };

    /**
     * Returns false only when the listener is null. Otherwise the result arrives later through the
     * listener, on the worker thread or on a billing callback.
     */
    public boolean checkLicence(OnGetErrorListener onGetErrorListener) {
        if (onGetErrorListener == null)
            return false;

        mGetErrorListener = onGetErrorListener;

        getInternetTime(new OnGetTimeListener() {
            public void OnGetTime(long internetTime) {
                FileLogger.d(TAG, "OnGetTime()");
                mInternetTime = internetTime;

                GregorianCalendar cal = new GregorianCalendar();
                cal.setTimeInMillis(internetTime);

                // A beta end date later than the internet time grants the remaining minutes
                // without asking billing. For example, 90 minutes ahead is 5,400,000 ms, which
                // gives 90.
                if (orderup.betaEndDate != null && orderup.betaEndDate.after(cal)) {
                    long remaining = orderup.betaEndDate.getTimeInMillis() - cal.getTimeInMillis();

                    setLicense((int) (remaining / (60 * 1000)));
                    mGetErrorListener.OnError(ERR_LICENCE_OK);
                } else {
                    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

                    // mHelper is assigned before startSetup, so the null checks in both billing
                    // callbacks see it.
                    mHelper = new BillingHelper(ctx, base64EncodedPublicKey);
                    mHelper.enableDebugLogging(false);
                    mHelper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(BillingResult result) {
                            FileLogger.d(TAG, "onIabSetupFinished()");
                            if (!result.isSuccess()) {
                                mGetErrorListener.OnError(ERR_LICENCE_SERVER);
                                return;
                            }

                            // Have we been disposed of in the meantime? If so, quit.
                            if (mHelper == null) return;

                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * The application context must be the orderup application class, and its licence timer
     * receives the remaining minutes.
     */
    private void setLicense(int remainingLicense) {
        FileLogger.d(TAG, "setLicense()");
        orderup app = (orderup) ctx.getApplicationContext();

        app.startLicenseTimer(remainingLicense);
    }
}
