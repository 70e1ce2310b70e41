/*
 * Wraps a bound scale service for a sales screen. getInstance builds one shared object whose init
 * connects the scale manager and binds a separate display service only to hide its display.
 * initView must run next, with the activity and layouts: it retries the connection if needed,
 * clears the digital tare, fills the operator view and an optional customer view, wires the tare,
 * zero and price buttons, and registers a callback that streams net weight, tare and status. Each
 * reading is stored in fields on the callback's thread and drawn on the UI thread, which also sets
 * the stable and zero flags that getData reads to build a CScaleData. mIsScaleSuccess is shared by
 * all of this: the connect callbacks set and clear it, and the polling loops, tare and zero
 * actions and the drawing step check it.
 */
package com.velralor.sunmis2scalelib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;

import com.sunmi.electronicscaleservice.ScaleCallback;
import com.sunmi.electronicscaleservice.ScaleService;
import com.sunmi.scaledisplay.ScaleDisplay;
import com.sunmi.scalelibrary.ScaleManager;

import java.text.DecimalFormat;

import me.drakeet.support.toast.ToastCompat;

/**
 * Warning, singleton object
 */
public class SunmiS2Scale {
    private static final String TAG = "SunmiS2Scale";
    /**
     * Firmware versions at or above this count as OK in the connect log line.
     */
    private static final int SCALE_MIN_FIRMMWAREVERSION = 11051;
    /**
     * Shown as the library version on both views and returned by getScaleLibVersion.
     */
    private static final String SCALE_VERSION_LATEST = "1.8";
    /**
     * Intent action used to bind the display service in sunmiScaleDisplayDisable.
     */
    private static final String ACTION = "ACTION_SCALE_SERVICE";
    /**
     * Package whose versionName getServiceVersion reads.
     */
    private static final String MY_PACKAGE = "com.sunmi.electronicscaleservice";

    // Singleton
    private static SunmiS2Scale mInstance = null;
    /**
     * Volatile because the service callbacks write it while initView and waitUntilConnected poll
     * it from other threads. It is static, so getInstance sees a failed connection of the previous
     * instance and builds a new one.
     */
    private static volatile boolean mIsScaleSuccess = false;
    /**
     * The one display connection held, bound on the application context; a new bind releases it.
     */
    private static Context mDisplayContext = null;
    /**
     * Kept static so that a bind made by one instance is unbound by the next call from any
     * instance.
     */
    private static ServiceConnection mDisplayConnection = null;

    private final LoggingInterface mExternalLogger;
    /**
     * Set to null when the connect callback rejects the device or fails to read firmware; initView
     * treats null as not connected and calls init again.
     */
    private ScaleManager mScaleManager;
    private ScaleService mScale;
    /**
     * Only used to hide the external scale display once the bind completes.
     */
    private ScaleDisplay mDisplayService;
    /**
     * Set by initView only after a connection check passes; the toasts, dialogs and the UI-thread
     * posting all rely on it.
     */
    private Activity mActivity;
    /**
     * The customer-facing view passed to initView; may be null.
     */
    private View mScaleView;
    private int mPnet; // gR to kg /1000
    private int mNet; // gR to kg /1000
    /**
     * Tare in kg as given to initView; getData reports the tare only when mPresetTara differs from
     * it.
     */
    private float mPresetTaraOri;
    /**
     * Tare in kg currently applied, changed by the preset tare dialog after the scale accepts it.
     */
    private float mPresetTara;
    /**
     * Money per kilogram: totals multiply grams by it and divide by 1000.
     */
    private float mScaleFactor;
    /**
     * Status bits from the last reading; bit 1 drives the stable flag and bit 4 the over-max
     * message.
     */
    private int mStatus;
    private int mThemeResId;

    /**
     * Both formats use the default locale, so callers replace a comma decimal separator with a dot
     * before parsing or showing input text.
     */
    private DecimalFormat decimal3Format = new DecimalFormat("0.000");
    private DecimalFormat decimal2Format = new DecimalFormat("0.00");

    /**
     * mIsNull and mIsStable are written on the UI thread while drawing a reading and read by
     * getData.
     */
    private boolean mIsNull;
    private boolean mIsStable;
    private TextView mTvScaleNetDescribe;
    private TextView mTvScaleNet;
    private TextView mTvScalePnet;
    private TextView mTvScaleTotal;
    private ImageView mIvScaleZero;
    private ImageView mIvScaleStable;
    private ImageView mIvScaleNet;
    private TextView mTvScaleOverMax;
    private ImageView mIvScaleOverMax;
    private TextView mTvScalePrice;
    private TextView mTvScaleCustomerNetDescribe;
    private TextView mTvScaleCustomerNet;
    private TextView mTvScaleCustomerPnet;
    private TextView mTvScaleCustomerTotal;
    private TextView mTvScaleCustomerOverMax;
    private ImageView mIvScaleCustomerOverMax;
    private TextView mTvScaleCustomerPrice;
    private ImageView mIvCustomerSunmiLock;


    /**
     * Returns the existing instance only while its connection has reported success; otherwise a
     * new one is built with the new theme and logger, and the old one is dropped.
     */
    public static SunmiS2Scale getInstance(Context app, int themeResId, LoggingInterface externalLogger) {
        if (mInstance == null || !mIsScaleSuccess) {
            mInstance = new SunmiS2Scale(app, themeResId, externalLogger);
        }
        return mInstance;
    }


    /**
     * init needs mExternalLogger, so it is assigned first.
     */
    private SunmiS2Scale(Context app, int themeResId, LoggingInterface externalLogger) {
        mThemeResId = themeResId;
        mExternalLogger = externalLogger;
        init(app);
    }


    /**
     * Connects asynchronously: the callback, not this method, decides whether the connection
     * counts as a success. It then rebinds the display service to hide that display.
     */
    private void init(Context context) {
        // init scale module
        mScaleManager = ScaleManager.getInstance(context);
        mScaleManager.connectService(new ScaleManager.ScaleServiceConnection() {
            @Override
            public void onServiceConnected() {
                try {
                    // A rooted device makes the connection fail: the manager is dropped and the
                    // success flag stays false.
                    boolean isRooted = TamperingProtection.isRooted();
                    mExternalLogger.LogD(TAG, "1. Device is rooted: " + isRooted);

                    // The firmware read is the first remote call, so a RemoteException here also
                    // drops the manager.
                    int firmwareVersion = mScaleManager.getFirmwareVersion();
                    boolean isFirmwareOk = firmwareVersion >= SCALE_MIN_FIRMMWAREVERSION;
                    mExternalLogger.LogD(TAG, "2. SunmiS2Scale Firmware version: " + firmwareVersion + ", is OK: " + isFirmwareOk);


                    if (!isRooted) {
                        mExternalLogger.LogD(TAG, "SunmiS2Scale connected");
                        mIsScaleSuccess = true;
                    } else {
                        mScaleManager = null;
                        mExternalLogger.LogE(TAG, "Wrong SunmiS2Scale Firmware version");
                    }
                } catch (RemoteException e) {
                    mExternalLogger.LogE(TAG, "Error getting Sunmi SunmiS2Scale Firmware version");
                    mScaleManager = null;
                }
            }

            @Override
            public void onServiceDisconnect() {
                // Clearing the flag disables the scale view on the next reading and makes
                // getInstance build a new instance.
                mIsScaleSuccess = false;
                mExternalLogger.LogD(TAG, "SunmiS2Scale Service disconnected");
            }
        });
        sunmiScaleDisplayDisable(context);
    }


    /**
     * Despite returning the bind result, the display is hidden only later, when onServiceConnected
     * runs. A null context binds nothing and returns false.
     */
    public boolean sunmiScaleDisplayDisable(Context context) {
        boolean scaleDisplayConnect = false;
        if (context != null) {
            // Unbinds the previous connection first so at most one display connection is held.
            // unbindService throws IllegalArgumentException when the connection is no longer
            // registered, which is ignored.
            if (mDisplayConnection != null) {
                try {
                    mDisplayContext.unbindService(mDisplayConnection);
                } catch (IllegalArgumentException ignored) {
                }
                mDisplayConnection = null;
            }
            // Binds on the application context so the binding does not belong to the activity
            // passed in.
            mDisplayContext = context.getApplicationContext();
            Intent intent = new Intent(ACTION);
            intent.setPackage("com.sunmi.scaledisplay");
            mDisplayConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (mExternalLogger != null) {
                        mExternalLogger.LogD(TAG, "scaledisplay, connect()");
                    }
                    // Converts the raw binder into the display interface; only hideDisplay is
                    // called on it.
                    mDisplayService = ScaleDisplay.Stub.asInterface(service);

                    try {
                        mDisplayService.hideDisplay();
                    } catch (RemoteException e) {
                        if (mExternalLogger != null) {
                            mExternalLogger.LogE(TAG, e);
                        }
                    }
                    if (mExternalLogger != null) {
                        mExternalLogger.LogD(TAG, "scaledisplay, display hidden");
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (mExternalLogger != null) {
                        mExternalLogger.LogD(TAG, "scaledisplay, disconnect()");
                    }
                }
            };
            // BIND_AUTO_CREATE starts the display service if it is not running.
            scaleDisplayConnect = mDisplayContext.bindService(intent, mDisplayConnection, Context.BIND_AUTO_CREATE);
            if (mExternalLogger != null) {
                mExternalLogger.LogD(TAG, "scaledisplay, connect(), bind ret: " + scaleDisplayConnect);
            }
        }
        return scaleDisplayConnect;
    }


    /**
     * Returns the installed service's versionName, or "---" when the package is not installed.
     */
    public static String getServiceVersion(Context context) {
        try {
            PackageInfo pi;
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(MY_PACKAGE, 0);

            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "---";
        }
    }


    // Disconnect
    public void disconnect() {
        // Stops the data stream and hides the customer view. A null customer view or manager
        // throws inside the try and is only logged; cancelGetData has already run when only the
        // view is null.
        try {
            mScaleManager.cancelGetData();

            mScaleView.setVisibility(View.GONE);

            mExternalLogger.LogD(TAG, "disconnect()");
        } catch (Exception e) {
            mExternalLogger.LogE(TAG, e);
        }
    }

    // Destroy
    public void destroy() {
        // Stops the data stream without touching any view; a null manager is caught and logged.
        try {
            mScaleManager.cancelGetData();
            mExternalLogger.LogD(TAG, "destroy()");
        } catch (Exception e) {
            mExternalLogger.LogE(TAG, e);
        }
    }

    // 去皮
    private void tare() {
        // Does nothing while disconnected. The toast text is chosen from the tare held before this
        // call: with mPnet 0 a tare is being set, otherwise an existing tare is being cleared.
        try {
            if (mIsScaleSuccess) {
                mScaleManager.tare();
                mExternalLogger.LogD(TAG, "Tare");
                ToastCompat.makeText(mActivity, mPnet == 0 ? R.string.more_peele : R.string.more_clear_peele, Toast.LENGTH_SHORT).show();
            }

        } catch (RemoteException e) {
            mExternalLogger.LogE(TAG, e);
        }
    }

    // 归零
    private void zero() {
        // Does nothing while disconnected; a remote failure is logged and no toast is shown.
        try {
            if (mIsScaleSuccess) {
                mScaleManager.zero();
                mExternalLogger.LogD(TAG, "Zero");
                ToastCompat.makeText(mActivity, R.string.more_clear, Toast.LENGTH_SHORT).show();
            }

        } catch (RemoteException e) {
            mExternalLogger.LogE(TAG, e);
        }
    }

    // 设置皮重  max 5.998kg
    private boolean setNumPnet(int numPnet) {
        // numPnet is in grams and must be 1 to 5998; 0, negatives and larger values return false
        // without a remote call. Example: 0.25 kg arrives as 250 and is sent; 6 kg arrives as 6000
        // and is rejected.
        boolean ret = false;
        if (numPnet > 0 && numPnet <= 5998 && mIsScaleSuccess) {
            try {
                mScaleManager.digitalTare(numPnet);
                mExternalLogger.LogD(TAG, "New Tara: " + numPnet);
                ret = true;
            } catch (RemoteException e) {
                mExternalLogger.LogE(TAG, e);
            }
        }
        return ret;
    }


    /**
     * Opens a dialog to enter a tare in kg, prefilled with the current preset tare and fully
     * selected so typing replaces it.
     */
    private void showPresetTare() {
        View presetTareView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_scale_tare, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, mThemeResId);
        builder.setTitle(mActivity.getString(R.string.more_num_peele) + "/kg");
        builder.setView(presetTareView);

        final EditText infoEt = presetTareView.findViewById(R.id.dlg_scale_tare);
        infoEt.setText(decimal3Format.format(mPresetTara).replace(",", "."));
        infoEt.setSelection(0, infoEt.getText().toString().length());

        // The builder's positive listener is empty because a builder button always dismisses the
        // dialog; the real handler is attached to the button in onShow so bad input keeps the
        // dialog open.
        builder.setPositiveButton(R.string.txt_scale_tare_dlg_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setNegativeButton(R.string.txt_scale_tare_dlg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        // Not cancelable, so only the two buttons close it.
        alert.setCancelable(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean ret = false;
                        // Empty text skips parsing and shows the error toast. Input such as "0.5"
                        // becomes 500 g; unparsable text leaves tare at 0 and is rejected.
                        final String inputSt = infoEt.getText().toString();
                        if (!TextUtils.isEmpty(inputSt)) {
                            float tare = 0;
                            try {
                                tare = Float.parseFloat(inputSt);
                            } catch (NumberFormatException e) {
                                // tare stays 0, which setNumPnet rejects
                            }
                            ret = setNumPnet((int)(tare * 1000));

                            if(ret){
                                // The preset tare changes only after the scale accepts the value,
                                // so getData reports only applied tares.
                                mPresetTara = (float) tare;
                            }
                        }

                        if (ret) {
                            alert.dismiss();
                        } else {
                            ToastCompat.makeText(mActivity, R.string.txt_scale_tare_dlg_error, Toast.LENGTH_SHORT).show();
                            // Reselects the text so the next entry replaces the rejected one.
                            infoEt.setSelection(0, infoEt.getText().toString().length());
                        }
                    }
                });
            }
        });
        alert.show();
    }

    /**
     * Same dialog layout and button handling as the tare dialog, but edits the price per kg, with
     * the currency in the title.
     */
    private void showPresetFactor(String finalCurrency) {
        View presetTareView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_scale_tare, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, mThemeResId);
        String scale_factor = mActivity.getString(R.string.scale_factor, finalCurrency);
        builder.setTitle(mActivity.getString(R.string.more_scale_factor) + " " + scale_factor);
        builder.setView(presetTareView);

        final EditText infoEt = presetTareView.findViewById(R.id.dlg_scale_tare);
        infoEt.setText(decimal2Format.format(mScaleFactor).replace(",", "."));
        infoEt.setSelection(0, infoEt.getText().toString().length());

        builder.setPositiveButton(R.string.txt_scale_tare_dlg_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setNegativeButton(R.string.txt_scale_tare_dlg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a positive number is accepted; empty, unparsable, zero or negative
                        // input shows the error toast and keeps the dialog open.
                        boolean ret = false;
                        final String inputSt = infoEt.getText().toString();
                        if (!TextUtils.isEmpty(inputSt)) {
                            float price = 0;
                            try {
                                price = Float.parseFloat(inputSt);
                            } catch (NumberFormatException e) {
                                // price stays 0 and is rejected below
                            }

                            if(price > 0){
                                ret = true;
                                // The new factor is used by the next reading's total and by
                                // getData; both price fields show it at once.
                                mScaleFactor = price;

                                String newScaleFactorString = decimal2Format.format(mScaleFactor);
                                mTvScalePrice.setText(newScaleFactorString);
                                if(mTvScaleCustomerPrice != null){
                                    mTvScaleCustomerPrice.setText(newScaleFactorString);
                                }

                                alert.dismiss();
                            }
                        }

                        if(!ret){
                            ToastCompat.makeText(mActivity, R.string.txt_scale_tare_dlg_error, Toast.LENGTH_SHORT).show();
                            infoEt.setSelection(0, infoEt.getText().toString().length());
                        }
                    }
                });
            }
        });
        alert.show();
    }


    /**
     * Disables or enables the button and greys or blackens its text to match.
     */
    private void setButtonState(TextView button, boolean enable) {
        button.setEnabled(enable);
        if (enable) {
            button.setTextColor(button.getResources().getColor(R.color.scale_black));
        } else {
            button.setTextColor(button.getResources().getColor(R.color.scale_grey_2));
        }
    }


    /**
     * Returns false when activity is null, when the scale is still not connected after the retry
     * wait (none on the main thread), when a firmware read fails, or when registering the data
     * callback fails. The customer view may be null.
     */
    public boolean initView(Activity activity, View view, View customerScaleView, String productName, float scaleFactor, String finalCurrency, Float productTare, String posVersion) {
        // Returns early without a retry when activity is null.
        if(activity == null){
            mExternalLogger.LogE(TAG, "initView(), activity==null");
            return false;
        }else{
            // A null manager or missing success flag triggers a new connection attempt before any
            // view is touched.
            if(mScaleManager == null || !mIsScaleSuccess){

                mExternalLogger.LogE(TAG, "initView(), Error");

                // Try again
                init(activity.getApplicationContext());
                long millis = System.currentTimeMillis();
                // Polls for up to 1000 ms in 50 ms steps, sleeping on the calling thread. The connect
                // callback runs on the main thread, which can't take it while sleeping, so the main
                // thread doesn't wait.
                while (!mIsScaleSuccess && Looper.myLooper() != Looper.getMainLooper() && System.currentTimeMillis() < millis + 1000) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }

                if(!mIsScaleSuccess){
                    return false;
                }
            }
            // mActivity is only replaced after the connection check, so a failed call leaves the
            // previous activity in place.
            mActivity = activity;
        }

        // Hides the scale display again for each product view; the bind uses the application context.
        sunmiScaleDisplayDisable(activity);

        mExternalLogger.LogD(TAG, "initView(), productName: " + productName + ", scaleFactor: " + scaleFactor + ", productTara: "+productTare);

        // mScaleView is replaced even when null, so later null checks skip the customer views.
        mScaleFactor = scaleFactor;
        mScaleView = customerScaleView;
        try {
            mExternalLogger.LogD(TAG, "Initialize digital Tare");
            // Calls the manager directly because setNumPnet rejects 0; this clears any tare left
            // from a previous product. The call also acts as a liveness check, since a
            // RemoteException starts the reconnect below.
            mScaleManager.digitalTare(0);
        } catch (RemoteException e) {
            mExternalLogger.LogE(TAG, e);
            // Hard restart
            try {
                mExternalLogger.LogD(TAG, "destroy()");
            } catch (Exception e1) {
                mExternalLogger.LogE(TAG, e1);
            }

            mExternalLogger.LogD(TAG, "Reinit Scalemanager...");

            try {
                // Short pause before reconnecting after the remote failure.
                Thread.sleep(100);
            } catch (InterruptedException e1) {
            }
            // The flag is cleared before init, so the wait below ends only when the new connection
            // reports success. initView carries on after 1500 ms even when the reinit has not
            // succeeded, and at once on the main thread, where the connect callback runs.
            mIsScaleSuccess = false;
            init(mActivity.getApplicationContext());

            long millis = System.currentTimeMillis();
            while (!mIsScaleSuccess && Looper.myLooper() != Looper.getMainLooper() && System.currentTimeMillis() < millis + 1500) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e1) {
                }
            }

            long reinitTime = System.currentTimeMillis() - millis;
            mExternalLogger.LogD(TAG, "Reinit completed in: " + reinitTime + "ms");
        }

        // The operator view must contain these ids; the scale info root is shown and given focus.
        final View scaleView = view.findViewById(R.id.scale_info_root);
        scaleView.setVisibility(View.VISIBLE);
        scaleView.requestFocus();
        Resources res = mActivity.getResources();

        final ImageView ivSunmiLock = view.findViewById(R.id.iv_sunmi_lock);
        final TextView tvSunmiVersion = view.findViewById(R.id.tv_sunmi_scale_version);
        final TextView tvPosScaleVersion = view.findViewById(R.id.tv_pos_scale_version);
        final TextView tvPosVersion = view.findViewById(R.id.tv_pos_version);
        final TextView tvServiceVersion = view.findViewById(R.id.tv_service_version);
        mTvScaleNetDescribe = view.findViewById(R.id.tv_scale_net_describe);
        mTvScaleNet = view.findViewById(R.id.tv_scale_net);
        mTvScalePnet = view.findViewById(R.id.tv_scale_pnet);
        mTvScaleTotal = view.findViewById(R.id.tv_scale_total);
        mIvScaleZero = view.findViewById(R.id.iv_scale_zero);
        mIvScaleStable = view.findViewById(R.id.iv_scale_stable);
        mIvScaleNet = view.findViewById(R.id.iv_scale_net);
        mTvScaleOverMax = view.findViewById(R.id.tv_scale_over_max);
        mIvScaleOverMax = view.findViewById(R.id.iv_scale_over_max);
        final TextView btnClearTare = view.findViewById(R.id.btn_scale_clear_tare);
        final TextView btnZero = view.findViewById(R.id.btn_scale_zero);
        final TextView btnTare = view.findViewById(R.id.btn_scale_tare);
        final TextView btnNumTare = view.findViewById(R.id.btn_scale_numb_tare);
        mTvScalePrice = view.findViewById(R.id.tv_scale_price);

        TextView tvScaleTotalLabel = view.findViewById(R.id.tv_scale_total_label);
        TextView tvScaleFactorLabel = view.findViewById(R.id.tv_scale_factor_label);
        TextView btnFactor = view.findViewById(R.id.btn_scale_factor);

        // Labels carry the currency string formatted into the resource text.
        tvScaleTotalLabel.setText(mActivity.getString(R.string.scale_total_money, finalCurrency));
        tvScaleFactorLabel.setText(mActivity.getString(R.string.scale_price, finalCurrency));
        mTvScalePrice.setText(decimal2Format.format(mScaleFactor));

        // A failed firmware read returns false before the tare preset, button listeners and data
        // callback are set up.
        String fwVersion = "";
        try {
            fwVersion = res.getText(R.string.sunmi_scale_version) + ":" + mScaleManager.getFirmwareVersion();
            tvSunmiVersion.setText(fwVersion);
        } catch (RemoteException e) {
            mExternalLogger.LogE(TAG, e);
            return false;
        }

        String libVersion = ""+res.getText(R.string.pos_scale_version) + ":" + SCALE_VERSION_LATEST;
        tvPosScaleVersion.setText(libVersion);
        tvPosVersion.setText(res.getText(R.string.pos_version) + ":" + posVersion);

        // Shows "---" when the service package is not installed.
        String serviceVersion = getServiceVersion(mActivity);
        tvServiceVersion.setText(res.getText(R.string.service_version) + ":" + serviceVersion);

        mExternalLogger.LogD(TAG, "Build Scale views finished");

        // A product tare in kg is sent in grams, e.g. 0.25 becomes 250. Manual tare and clear are
        // disabled, leaving only the numeric tare dialog; its result is ignored, so a value
        // outside 1 to 5998 g is not sent.
        if (productTare != null) {
            mPresetTara = productTare;
            mPresetTaraOri = (float) productTare;

            setButtonState(btnClearTare, false);
            setButtonState(btnTare, false);
            setButtonState(btnNumTare, true);

            setNumPnet((int)(productTare*1000));

        } else {
            // Without a product tare the preset is 0, the manual tare buttons are enabled and the
            // numeric tare dialog button is disabled.
            mPresetTara = 0;
            mPresetTaraOri = 0;
            setButtonState(btnClearTare, true);
            setButtonState(btnTare, true);
            setButtonState(btnNumTare, false);
        }

        btnClearTare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is allowed only when tare plus net is exactly 0 grams, i.e. the scale
                // reads empty; otherwise a failure toast is shown.
                if (mPnet + mNet == 0 && mIsScaleSuccess) {
                    tare();
                } else {
                    ToastCompat.makeText(mActivity, R.string.scale_tips_clearfail, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zero();
            }
        });

        btnTare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tare();
            }
        });

        btnNumTare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPresetTare();
            }
        });

        // The handler captures finalCurrency for the dialog title.
        btnFactor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPresetFactor(finalCurrency);
            }
        });

        // The customer view repeats the product name, versions, price and labels. Its fields stay
        // set until the next initView, and every later use checks them for null.
        if(mScaleView != null){

            mScaleView.setVisibility(View.VISIBLE);

            TextView tvCustomerProductHeader = mScaleView.findViewById(R.id.tv_customer_product_text);
            tvCustomerProductHeader.setText(productName);

            mTvScaleCustomerNetDescribe = mScaleView.findViewById(R.id.tv_customer_scale_net_describe);
            mTvScaleCustomerNet = mScaleView.findViewById(R.id.tv_customer_scale_net);
            mTvScaleCustomerPnet = mScaleView.findViewById(R.id.tv_customer_scale_pnet);
            mTvScaleCustomerTotal = mScaleView.findViewById(R.id.tv_customer_scale_total);
            mTvScaleCustomerOverMax = mScaleView.findViewById(R.id.tv_customer_scale_over_max);
            mIvScaleCustomerOverMax = mScaleView.findViewById(R.id.iv_customer_scale_over_max);

            mTvScaleCustomerPrice = mScaleView.findViewById(R.id.tv_customer_scale_price);
            TextView tvScaleCustomerTotalLabel = mScaleView.findViewById(R.id.tv_customer_scale_total_label);
            TextView tvScaleCustomerFactorLabel = mScaleView.findViewById(R.id.tv_customer_scale_factor_label);

            tvScaleCustomerTotalLabel.setText(mActivity.getString(R.string.scale_total_money, finalCurrency));
            tvScaleCustomerFactorLabel.setText(mActivity.getString(R.string.scale_price, finalCurrency));

            mIvCustomerSunmiLock = mScaleView.findViewById(R.id.iv_customer_sunmi_lock);

            final TextView tvCustomerSunmiVersion = mScaleView.findViewById(R.id.tv_customer_sunmi_scale_version);
            final TextView tvCustomerPosScaleVersion = mScaleView.findViewById(R.id.tv_customer_pos_scale_version);
            final TextView tvCustomerPosVersion = mScaleView.findViewById(R.id.tv_customer_pos_version);
            final TextView tvCustomerServiceVersion = mScaleView.findViewById(R.id.tv_customer_service_version);

            mTvScaleCustomerPrice.setText(decimal2Format.format(mScaleFactor));
            mExternalLogger.LogD(TAG, "Build Scale customer views finished");

            try {
                String ADFWVersion = res.getText(R.string.sunmi_scale_version) + ":" + mScaleManager.getFirmwareVersion();
                tvCustomerSunmiVersion.setText(ADFWVersion);
                mExternalLogger.LogD(TAG, "ADFWVersion: " + ADFWVersion);
            } catch (RemoteException e) {
                mExternalLogger.LogE(TAG, e);
                return false;
            }

            String ScaleLibVersion =  res.getText(R.string.pos_scale_version) + ":" + SCALE_VERSION_LATEST;
            tvCustomerPosScaleVersion.setText(ScaleLibVersion);
            mExternalLogger.LogD(TAG, "ScaleLibVersion: " + ScaleLibVersion);

            String posVersionString = res.getText(R.string.pos_version) + ":" + posVersion;
            tvCustomerPosVersion.setText(posVersionString);
            mExternalLogger.LogD(TAG, "posVersion: " + posVersionString);

            String serviceVersionString = res.getText(R.string.service_version) + ":" + getServiceVersion(mActivity);
            tvCustomerServiceVersion.setText(serviceVersionString);
            mExternalLogger.LogD(TAG, "serviceVersion: " + serviceVersionString);
        }else{
            mExternalLogger.LogE(TAG, "Customer screen not availible");
        }

        try {
            // Registers the streaming callback. A failure to register returns false after all
            // views and buttons are already set up.
            mScaleManager.getData(new ScaleCallback.Stub() {

                @Override
                public void error(int errorCode) throws RemoteException {
                    // Error code 0 shows the closed lock icon on both views; any other code shows
                    // the open lock and is logged.
                    if (errorCode == 0) {
                        ivSunmiLock.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.baseline_lock_outline_24));
                        if (mIvCustomerSunmiLock != null) {
                            mIvCustomerSunmiLock.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.baseline_lock_outline_24));
                        }
                    } else {
                        ivSunmiLock.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.baseline_lock_open_24));
                        if (mIvCustomerSunmiLock != null) {
                            mIvCustomerSunmiLock.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.baseline_lock_open_24));
                        }
                        mExternalLogger.LogE(TAG, "error(), errorCode: " + errorCode);
                    }

                }


                @Override
                public void getData(final int net, final int pnet, final int status) throws RemoteException {
                    // Stored on the callback thread before posting; the posted runnable reads
                    // these fields when it runs, so it draws the latest values, which may be from
                    // a newer reading than the one that posted it.
                    mPnet = pnet;
                    mNet = net;
                    mStatus = status;

                    mActivity.runOnUiThread(new Runnable() {
                        private int[] mAccDataOld = new int[3];

                        @Override
                        public void run() {
                            // While disconnected the whole scale view is disabled and nothing is
                            // redrawn.
                            if (!mIsScaleSuccess) {
                                scaleView.setEnabled(false);
                                return;
                            }
                            scaleView.setEnabled(true);


                            // The net label changes depending on whether any tare is held.
                            if (mPnet == 0) {
                                mTvScaleNetDescribe.setText(R.string.scale_net_nopnet);
                                if (mTvScaleCustomerNetDescribe != null) {
                                    mTvScaleCustomerNetDescribe.setText(R.string.scale_net_nopnet);
                                }
                            } else {
                                mTvScaleNetDescribe.setText(R.string.scale_net_kg);
                                if (mTvScaleCustomerNetDescribe != null) {
                                    mTvScaleCustomerNetDescribe.setText(R.string.scale_net_kg);

                                }
                            }

                            // Weights arrive in grams and are shown in kg, e.g. 1250 becomes
                            // "1.250".
                            String newQuantity = formatQuality(mNet);
                            mTvScaleNet.setText(newQuantity);

                            if (mTvScaleCustomerNet != null) {
                                mTvScaleCustomerNet.setText(newQuantity);
                            }

                            String newQuantityReserve = formatQuality(mPnet);
                            mTvScalePnet.setText(newQuantityReserve);
                            if (mTvScaleCustomerPnet != null) {
                                mTvScaleCustomerPnet.setText(newQuantityReserve);
                            }

                            // Keep update
                            String newTotal = formatTotalMoney(mNet, mScaleFactor);
                            mTvScaleTotal.setText(newTotal);

                            if (mTvScaleCustomerTotal != null) {
                                mTvScaleCustomerTotal.setText(newTotal);
                            }

                            // The zero icon lights when the net reading is exactly 0 g.
                            mIsNull = mNet == 0;
                            mIvScaleZero.setActivated(mIsNull);

                            mIsStable = ((mStatus & 1) == 1);
                            mIvScaleStable.setActivated(mIsStable);

                            // The tare icon lights for any positive tare.
                            mIvScaleNet.setActivated(mPnet > 0);
                            // An unstable reading turns all three icons off, overriding what was
                            // set just above, so getData returns null until the scale settles.
                            if ((mStatus & 1) != 1) {
                                mIsStable = false;
                                mIvScaleStable.setActivated(mIsStable);
                                mIvScaleNet.setActivated(false);
                                mIsNull = false;
                                mIvScaleZero.setActivated(mIsNull);
                            }

                            // Bit 4 takes priority over the low-reading check. The over-max text
                            // and icon replace the net weight; the visibility check means they are
                            // only switched on once, not on every reading.
                            if ((mStatus & 4) == 4) {
                                mIsStable = false;
                                mIvScaleStable.setActivated(mIsStable);
                                mIvScaleNet.setActivated(false);
                                mIsNull = false;
                                mIvScaleZero.setActivated(mIsNull);
                                if (mTvScaleOverMax.getVisibility() == View.GONE) {
                                    mTvScaleOverMax.setVisibility(View.VISIBLE);
                                    mTvScaleOverMax.setSelected(true);
                                    mIvScaleOverMax.setVisibility(View.VISIBLE);
                                    mIvScaleOverMax.setSelected(true);
                                    mTvScaleNet.setVisibility(View.GONE);
                                    mTvScaleOverMax.setText(R.string.scale_over_max);
                                }
                                if (mTvScaleCustomerOverMax != null && mIvScaleCustomerOverMax != null && mTvScaleCustomerNet != null && mTvScaleCustomerOverMax.getVisibility() == View.GONE) {
                                    mTvScaleCustomerOverMax.setVisibility(View.VISIBLE);
                                    mTvScaleCustomerOverMax.setSelected(true);
                                    mIvScaleCustomerOverMax.setVisibility(View.VISIBLE);

                                    mIvScaleCustomerOverMax.setSelected(true);
                                    mTvScaleCustomerNet.setVisibility(View.GONE);
                                    mTvScaleCustomerOverMax.setText(R.string.scale_over_max);
                                }

                            } else if (mPnet + mNet < -40) {
                                mIsStable = false;
                                mIvScaleStable.setActivated(mIsStable);
                                mIvScaleNet.setActivated(false);
                                mIsNull = false;
                                mIvScaleZero.setActivated(mIsNull);
                                if (mTvScaleOverMax.getVisibility() == View.GONE) {
                                    mTvScaleOverMax.setVisibility(View.VISIBLE);
                                    mTvScaleOverMax.setSelected(false);
                                    mIvScaleOverMax.setVisibility(View.VISIBLE);
                                    mIvScaleOverMax.setSelected(false);
                                    mTvScaleNet.setVisibility(View.GONE);
                                    mTvScaleOverMax.setText(R.string.scale_over_mix);
                                }
                                if (mTvScaleCustomerOverMax != null && mIvScaleCustomerOverMax != null && mTvScaleCustomerNet != null && mTvScaleCustomerOverMax.getVisibility() == View.GONE) {
                                    mTvScaleCustomerOverMax.setVisibility(View.VISIBLE);
                                    mTvScaleCustomerOverMax.setSelected(false);
                                    mIvScaleCustomerOverMax.setVisibility(View.VISIBLE);

                                    mIvScaleCustomerOverMax.setSelected(false);
                                    mTvScaleCustomerNet.setVisibility(View.GONE);
                                    mTvScaleCustomerOverMax.setText(R.string.scale_over_mix);
                                }

                            } else {
                                // In range, any warning is hidden and the net weight is shown
                                // again on both views.
                                if (mTvScaleOverMax.getVisibility() == View.VISIBLE) {
                                    mTvScaleOverMax.setVisibility(View.GONE);
                                    mIvScaleOverMax.setVisibility(View.GONE);
                                }

                                if (mTvScaleCustomerOverMax != null && mIvScaleCustomerOverMax != null && mTvScaleCustomerOverMax.getVisibility() == View.VISIBLE) {
                                    mTvScaleCustomerOverMax.setVisibility(View.GONE);
                                    mIvScaleCustomerOverMax.setVisibility(View.GONE);
                                }

                                if (mTvScaleNet.getVisibility() == View.GONE) {
                                    mTvScaleNet.setVisibility(View.VISIBLE);

                                }
                                if (mTvScaleCustomerNet != null && mTvScaleCustomerNet.getVisibility() == View.GONE) {
                                    mTvScaleCustomerNet.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    });
                }

                // Price results from the service are ignored; totals are computed locally from
                // weight and factor.
                @Override
                public void getPrice(int sendStatus, int errorCode, int usedTime, String priceTotal, String saleQuantity, int radio) throws RemoteException {

                }
            });
        } catch (RemoteException e) {
            mExternalLogger.LogE(TAG, e);
            return false;
        }
        return true;
    }


    /**
     * Converts grams to a kg string with three decimals; the separator follows the default locale.
     */
    private String formatQuality(int quality){
        return decimal3Format.format((float) quality / 1000);
    }

    /**
     * Grams times price per kg over 1000, two decimals. Example: 1200 g at 2.5 gives "3.00".
     */
    private String formatTotalMoney(int weightSm, float scaleFactor){
        return decimal2Format.format(((float) weightSm * scaleFactor / 1000));
    }

    /*
     * @return data if available, or else null.
     */
    public CScaleData getData() {
        // Only a stable, non-zero reading gives data; a negative total returns null as well.
        CScaleData data = null;
        if(mIsStable && !mIsNull) {

            float totalSum = (float) mNet * mScaleFactor / 1000;

            if(totalSum < 0){
                return null;
            }

            // Round-trips the factor through two-decimal text so the result matches what the price
            // field shows, then truncates to cents. Example: 2.499 becomes "2.50", then 250 cents,
            // then 2.5.
            double scaleFactorDouble = Double.parseDouble(decimal2Format.format(mScaleFactor).replace(",", "."));
            scaleFactorDouble = (int)(scaleFactorDouble * 100.0);
            scaleFactorDouble /= 100.0;

            // The tare goes through the same three-decimal text and is held as whole grams, e.g.
            // 0.25 kg becomes 250 and is reported as 0.25.
            double presetTaraDouble = Double.parseDouble(decimal3Format.format(mPresetTara).replace(",", "."));
            presetTaraDouble = (int)(presetTaraDouble * 1000.0);

            // The preset tare is passed only when the dialog changed it from the value given to
            // initView; otherwise null.
            data = new CScaleData(PRundenSimple(totalSum), mNet, mPnet, mPresetTara != mPresetTaraOri ? (presetTaraDouble/1000.0) : null, scaleFactorDouble);

            if(mExternalLogger != null){
                mExternalLogger.LogD(TAG, "getData(), scaleData: " + data.toString());
            }
        }
        return data;
    }

    /**
     * Truncates to three decimals, then rounds to two through text. Example: 3.4567 becomes 3456,
     * then 3.456, then "3.46", then 3.46. The comma replace covers locales where String.format
     * writes a comma.
     */
    public static float PRundenSimple(float a){
        int a1000 = (int)(a*1000f);
        double re = a1000/1000.0;
        String rex = String.format("%.02f", re);
        String nrex = rex.replace(",",".");
        return Float.parseFloat(nrex);
    }


    /**
     * Reports the flag only; no remote call is made.
     */
    public boolean isScaleConnected(){
        return mIsScaleSuccess;
    }

    /**
     * Returns -1 when the manager is null, the connection does not come up within the wait, or the
     * remote read fails.
     */
    public int getSunmiFirmwareVersion(){
        int firmwareVersion = -1;
        try {
            if(mScaleManager != null){
                if(waitUntilConnected()){
                    firmwareVersion = mScaleManager.getFirmwareVersion();
                }
            }
        } catch (RemoteException e) {
            mExternalLogger.LogE(TAG, e);
        }
        if(mExternalLogger != null){
            mExternalLogger.LogD(TAG, "getSunmiFirmwareVersion(), firmware: " + firmwareVersion);
        }
        return firmwareVersion;
    }

    public String getScaleLibVersion(){
        return SCALE_VERSION_LATEST;
    }

    /**
     * Returns -1 when the manager is null, the connection does not come up within the wait, or the
     * remote read fails; otherwise the service's value unchanged.
     */
    public int getCalibrationStatus(){
        int calibrationStatus = -1;
        if(mScaleManager != null){
            if(waitUntilConnected()){
                try {
                    calibrationStatus = mScaleManager.getCalStatus();
                } catch (RemoteException e) {
                    mExternalLogger.LogE(TAG, e);
                }
            }
        }
        if(mExternalLogger != null){
            mExternalLogger.LogD(TAG, "getCalibrationStatus(), status: " + calibrationStatus);
        }
        return calibrationStatus;
    }

    /**
     * Same fallback rules as getCalibrationStatus, for the seal state.
     */
    public int getSealStatus(){
        int sealState = -1;
        if(mScaleManager != null){
            if(waitUntilConnected()){
                try {
                    sealState = mScaleManager.readSealState();
                } catch (RemoteException e) {
                    mExternalLogger.LogE(TAG, e);
                }
            }
        }
        if(mExternalLogger != null){
            mExternalLogger.LogD(TAG, "getSealStatus(), status: " + sealState);
        }
        return sealState;
    }

    /**
     * Polls every 100 ms for up to 1500 ms and returns the flag at the end. Unlike the loops in
     * initView, it does not check which thread is calling, so a caller on the main thread can
     * block for the full wait.
     */
    private boolean waitUntilConnected(){
        long millis = System.currentTimeMillis();
        while (!mIsScaleSuccess && System.currentTimeMillis() < millis + 1500) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        if(mExternalLogger != null){
            mExternalLogger.LogD(TAG, "waitUntilConnected(), time: " + (System.currentTimeMillis() - millis) + "ms");
        }
        return mIsScaleSuccess;
    }

}
