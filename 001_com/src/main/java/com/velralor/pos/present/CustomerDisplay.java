/*
 * Keeps one shared controller for a customer-facing second screen. It starts and binds
 * CustomerDislpayService, and once the connection callback stores the service and sets mBound, it
 * forwards each display command to that service. Every forwarding method does nothing while
 * unbound. On a SUNMI T2mini it calls the service's T2Mini methods; on other devices it calls
 * initDisplay when the needed view field is still null and then acts on that view. Any exception
 * in a forwarding method is logged and triggers reInitialise, which unbinds, clears the bind time
 * and binds again. getInstance creates and drops the instance, following the
 * pref_CustomerScreenEnable setting and the device support check.
 */
package com.velralor.pos.present;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.velralor.loggerlib.FileLogger;

public class CustomerDisplay {
    private static final String TAG = "CustomerDisplay";
    /**
     * Shared instance. getInstance and getInstanceInt replace or clear it under the class lock,
     * since both are static synchronized.
     */
    private static CustomerDisplay mInstance = null;
    /**
     * Set only by onServiceConnected and never cleared, so it can still point at the service after
     * a disconnect.
     */
    private CustomerDislpayService mService;
    /**
     * True only between onServiceConnected and an unbind or disconnect; calling bindService alone
     * leaves it false.
     */
    private boolean mBound;
    /**
     * Wall-clock time of the last bind request. It is 0 until the first request, so the first
     * elapsed-time check passes at once.
     */
    private long mBoundTimeStamp;

    /**
     * On Android 6.0 and later, asks for the draw-over-other-apps permission when it is not yet
     * granted, by opening the system settings page for this package with request code 4568. The
     * T2mini is skipped and any failure is only logged.
     */
    public void permissionsCustomerDisplay(Activity context) {
        try {
            if (CustomerDisplayHelper.isT2Mini())
                return;
            FileLogger.d(TAG, "permissionsCustomerDisplay", new Object[]{});
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    context.startActivityForResult(intent, 4568);
                    FileLogger.d(TAG, "permission requested", new Object[]{});
                }
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
    }

    /**
     * Starts and binds the service unless the customer screen preference is off; the preference
     * counts as on when it was never set.
     */
    public void initCustomerDisplay(Context context) {
        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_CustomerScreenEnable", true)){
            FileLogger.d(TAG, "skip Customer screen", new Object[]{});
            return;
        }
        try {
            FileLogger.d(TAG, "initCustomerDisplay", new Object[]{});
            // do not rebind again within 5 seconds of the last bind request
            if (!mBound  && (System.currentTimeMillis() - mBoundTimeStamp) > 5000) {
                FileLogger.d(TAG, "bound new...", new Object[]{});
                Intent intent = new Intent(context, CustomerDislpayService.class);
                // Stopping before starting restarts a service left running from an earlier bind,
                // as long as nothing is still bound to it.
                context.stopService(intent);
                context.startService(intent);
                context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                // mBound stays false until the connection callback runs, so this time stamp is
                // what keeps a second call in the next 5000 ms from binding twice; for example, a
                // call 3000 ms later takes the else branch.
                mBoundTimeStamp = System.currentTimeMillis();
            } else {
                FileLogger.d(TAG, "just bounded", new Object[]{});
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
    }

    /**
     * Unbinds and stops the service only when bound. If the connection has already dropped, mBound
     * is false and nothing is stopped.
     */
    public void stopCustomerDisplay(Context context) {
        try {
            FileLogger.d(TAG, "stopCustomerDisplay", new Object[]{});
            if (mBound) {
                context.unbindService(mConnection);
                mBound = false;
                Intent intent = new Intent(context, CustomerDislpayService.class);
                context.stopService(intent);
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
    }

    /**
     * Returns null and releases any existing instance when CustomerDisplayHelper reports no
     * supported display. Otherwise it creates the instance on first use and starts its bind at
     * once.
     */
    synchronized public static CustomerDisplay getInstanceInt(Context context) {
        FileLogger.d(TAG, "Brand: " + Build.BRAND + ", Model: " + Build.MODEL, new Object[]{});

        if(!CustomerDisplayHelper.isSupported(context)) {
            if (mInstance != null) {
                mInstance.unBound(context);
                mInstance = null;
            }
            return null;
        }

        if (mInstance == null) {
            mInstance = new CustomerDisplay();
            mInstance.initCustomerDisplay(context);
        }
        return mInstance;
    }

    /**
     * Public entry point. With the customer screen preference on, it delegates to getInstanceInt;
     * with it off, it unbinds and stops the service of any existing instance and returns null.
     */
    synchronized public static CustomerDisplay getInstance(Context context) {
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_CustomerScreenEnable", true)){
            mInstance = getInstanceInt(context);
        } else {
            FileLogger.d(TAG, "skip Customer screen", new Object[]{});
            if (mInstance != null) {
                mInstance.stopCustomerDisplay(context);
            }
            mInstance = null;
        }
        return mInstance;
    }

    /**
     * Rebinds the service; the catch lets initCustomerDisplay run even when unbindService throws.
     */
    public void reCreate(Context context) {
        try {
            FileLogger.d(TAG, "reCreate", new Object[]{});
            // Unbinding also clears the last bind time, so initCustomerDisplay binds again at once.
            if (mBound) {
                context.unbindService(mConnection);
                mBound = false;
                mBoundTimeStamp = 0;
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
        initCustomerDisplay(context);
    }

    public boolean isBound() {
        return mBound;
    }

    /**
     * Clears mBound before calling unbindService, so the flag is false even if the call throws.
     * The bind time stamp is kept, so initCustomerDisplay still waits out the 5000 ms window.
     */
    public void unBound(Context context) {
        try {
            FileLogger.d(TAG, "unBound", new Object[]{});
            mBound = false;
            context.unbindService(mConnection);
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
    }

    /**
     * Connection callbacks for the bind started in initCustomerDisplay.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            FileLogger.d(TAG, "onServiceConnected", new Object[]{});
            CustomerDislpayService.CustomerDislpayBinder binder = (CustomerDislpayService.CustomerDislpayBinder) service;
            // The service is stored before mBound is set, so every forwarding method that checks
            // mBound finds mService set. The image/video screen is then shown as the first view
            // after each bind.
            mService = binder.getService();
            mBound = true;
            showVideoDisplay();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            FileLogger.d(TAG, "onServiceDisconnected", new Object[]{});
            // Only the flag is cleared; forwarding methods then do nothing until a new bind
            // connects.
            mBound = false;
        }
    };

    /**
     * Recovery path for the forwarding methods' catch blocks. It uses the service's application
     * context, so it relies on mService having been set by an earlier connection.
     */
    private void reInitialise(){
        FileLogger.d(TAG, "reInitialise()", new Object[]{});
        reCreate(mService.getApplicationContext());
    }
        /**
         * Hands a new cursor to the image/video menu view; the T2mini has no such view and is
         * skipped.
         */
        public void imageVideoChangeCursor(Cursor cursor) {
            FileLogger.d(TAG, "imageVideoChangeCursor()", new Object[]{});
            try {
                if(mBound && !CustomerDisplayHelper.isT2Mini()) {
                    // Same lazy step as in the other forwarding methods: the service builds its
                    // views through initDisplay the first time one is needed.
                    if (mService.mImageVideoMenuDisplay == null) {
                        mService.initDisplay(mService.getApplicationContext());
                    }
                    mService.mImageVideoMenuDisplay.changeCursor(cursor);
                }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
                reInitialise();
            }
        }

        /**
         * On a T2mini the cursor goes to setT2MiniPaymentMethod; elsewhere it replaces the text
         * view's cursor.
         */
        public void textChangeCursor(Cursor cursor) {
            FileLogger.d(TAG, "textChangeCursor()", new Object[]{});
            try {
                if(mBound) {
                    if (CustomerDisplayHelper.isT2Mini()) {
                        mService.setT2MiniPaymentMethod(cursor);
                    } else {
                        if (mService.mTextDisplay == null) {
                            mService.initDisplay(mService.getApplicationContext());
                        }
                        mService.mTextDisplay.changeCursor(cursor);
                    }
                }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
                reInitialise();
            }
        }

        /**
         * Moves the selected row to position, through setT2MiniSelection on the T2mini and on the
         * text view elsewhere.
         */
        public void textChangeSetSelection(final int position) {
            FileLogger.d(TAG, "textChangeSetSelection()", new Object[]{});
            try {
                if(mBound) {
                    if (CustomerDisplayHelper.isT2Mini()) {
                        mService.setT2MiniSelection(position);
                    } else {
                        if (mService.mTextDisplay == null) {
                            mService.initDisplay(mService.getApplicationContext());
                        }
                        mService.mTextDisplay.setSelect(position);
                    }
                }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
                reInitialise();
            }
        }

        /**
         * Shows the total amount string, either sent to the T2mini or written to the menu view's
         * total field.
         */
        public void setTotal(String amount) {
            FileLogger.d(TAG, "setTotal()", new Object[]{});
            try {
                if(mBound) {
                    if (CustomerDisplayHelper.isT2Mini()) {
                        mService.sendT2MiniAmount(amount);
                    } else {
                        if (mService.mImageVideoMenuDisplay == null) {
                            mService.initDisplay(mService.getApplicationContext());
                        }
                        mService.mImageVideoMenuDisplay.setTotalView(amount);
                    }
                }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
                reInitialise();
            }
        }

        /**
         * The animation flag lives on the service, so a value set while unbound is dropped, and
         * the getter then reports false.
         */
        public void setAnimationState(boolean mAnimationState) {
            if(mBound) {
                mService.mAnimationState = mAnimationState;
            }
        }
        public boolean getAnimationState() {
            if(mBound) {
                return mService.mAnimationState;
            } else {
                return false;
            }
        }

        /**
         * Returns the screen to its image/video state; on the T2mini this clears the screen
         * instead. It is called on every new connection.
         */
        public void showVideoDisplay() {
            FileLogger.d(TAG, "showVideoDisplay()", new Object[]{});
            try {
                if(mBound) {
                    if (CustomerDisplayHelper.isT2Mini()) {
                        mService.sendT2MiniClear();
                    } else {
                        if (mService.mImageVideoDisplay == null) {
                            mService.initDisplay(mService.getApplicationContext());
                        }
                        mService.mImageVideoDisplay.show();
                    }
                }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
                reInitialise();
            }
        }
        /**
         * On the T2mini this sends a null amount rather than showing a view.
         */
        public void showVideoMenuDisplay() {
            FileLogger.d(TAG, "showVideoMenuDisplay()", new Object[]{});
            try {
                if(mBound) {
                    if (CustomerDisplayHelper.isT2Mini()) {
                        mService.sendT2MiniAmount(null);
                    } else {
                        if (mService.mImageVideoMenuDisplay == null) {
                            mService.initDisplay(mService.getApplicationContext());
                        }
                        mService.mImageVideoMenuDisplay.show();
                    }
                }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
                reInitialise();
            }
        }
        /**
         * This method and the hide methods below act on the three service views and skip the
         * T2mini entirely.
         */
        public void showTextDisplay() {
            FileLogger.d(TAG, "showTextDisplay()", new Object[]{});
            try {
                if(mBound && !CustomerDisplayHelper.isT2Mini()) {
                    if (mService.mTextDisplay == null) {
                        mService.initDisplay(mService.getApplicationContext());
                    }
                    mService.mTextDisplay.show();
                }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
                reInitialise();
            }
        }
        public void hideVideoDisplay() {
            FileLogger.d(TAG, "hideVideoDisplay()", new Object[]{});
            try {
                if(mBound && !CustomerDisplayHelper.isT2Mini()) {
                    if (mService.mImageVideoDisplay == null) {
                        mService.initDisplay(mService.getApplicationContext());
                    }
                    mService.mImageVideoDisplay.hide();
                }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
                reInitialise();
            }
        }
        public void hideVideoMenuDisplay() {
            FileLogger.d(TAG, "hideVideoMenuDisplay()", new Object[]{});
            try {
                if(mBound && !CustomerDisplayHelper.isT2Mini()) {
                    if (mService.mImageVideoMenuDisplay == null) {
                        mService.initDisplay(mService.getApplicationContext());
                    }
                    mService.mImageVideoMenuDisplay.hide();
                }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
                reInitialise();
            }
        }
        public void hideTextDisplay() {
            FileLogger.d(TAG, "hideTextDisplay()", new Object[]{});
            try {
                if(mBound && !CustomerDisplayHelper.isT2Mini()) {
                    if (mService.mTextDisplay == null) {
                        mService.initDisplay(mService.getApplicationContext());
                    }
                    mService.mTextDisplay.hide();
                }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
                reInitialise();
            }
        }

        /**
         * Updates the title, message and iSign state on the text view; on the T2mini only the
         * title is sent, through sendT2MiniAmountPaymentMethod.
         */
        public void textDisplayUpdate(String title, String message, int iSign) {
            FileLogger.d(TAG, "textDisplayUpdate(), state: " + iSign, new Object[]{});
            try {
                if(mBound) {
                    if (CustomerDisplayHelper.isT2Mini()) {
                        mService.sendT2MiniAmountPaymentMethod(title);
                    } else {
                        if (mService.mTextDisplay == null) {
                            mService.initDisplay(mService.getApplicationContext());
                        }
                        mService.mTextDisplay.update(title, message, iSign);
                    }
                }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
                reInitialise();
            }
        }

        /**
         * Reports whether the text view is showing; returns false when unbound, on a T2mini, or
         * after an exception.
         */
        public boolean textDisplayIsShow() {
            FileLogger.d(TAG, "textDisplayIsShow()", new Object[]{});
            try {
                if(mBound) {
                    if (CustomerDisplayHelper.isT2Mini()){
                        return false;
                    } else {
                        if (mService.mTextDisplay == null) {
                            mService.initDisplay(mService.getApplicationContext());
                        }
                        return mService.mTextDisplay.isShow;
                    }
                }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
                reInitialise();
            }
            return false;
        }

        /**
         * Returns the scale view of whichever view is showing, checking the menu view first so it
         * wins when both show. It returns null when neither shows or on any exception, such as a
         * null service or view.
         */
        public View getScaleView() {
            View scaleView = null;

            try {
                if (mService.mImageVideoMenuDisplay.isShow) {
                    scaleView = mService.mImageVideoMenuDisplay.getScaleView();
                } else if (mService.mImageVideoDisplay.isShow) {
                    scaleView = mService.mImageVideoDisplay.getScaleView();
                }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
            }
            return scaleView;
        }

        /**
         * Rebinds through reCreate when a display is added, passing the service as the Context;
         * display changes and removals are only logged.
         */
        private final DisplayManager.DisplayListener mDisplayListener =
                new DisplayManager.DisplayListener()
            {
                @Override
                public void onDisplayAdded(int displayId) {
                    FileLogger.d(TAG, "onDisplayAdded(), displayId "+displayId, new Object[]{});
                    reCreate(mService);
                }

                @Override
                public void onDisplayChanged(int displayId) {
                    FileLogger.d(TAG, "onDisplayRemoved(), displayId "+displayId, new Object[]{});
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                    FileLogger.d(TAG, "onDisplayRemoved(), displayId "+displayId, new Object[]{});
                }
            };
    }
