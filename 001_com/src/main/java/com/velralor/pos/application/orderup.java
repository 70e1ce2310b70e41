package com.velralor.pos.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.BuildConfig;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.StressTestDebug;
import com.velralor.pos.ipc.IPOSService;
import com.velralor.pos.ipc.POSService;
import com.velralor.shareddb.smartorderservice.LicenseExpiredBroadcastReciever;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.ServiceSupporter;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Map;

import app.log.AppLog;
import dagger.hilt.android.HiltAndroidApp;

/**
 * The application: global flags and paths of the POS, the licence timer, and the Hilt root.
 */
@HiltAndroidApp
public class orderup extends OrderUpApplicationBase {
    private static final String TAG = "orderup";

    /** Folder of the POS databases below "<external>/micropos/". */
    public static final String ORDERUP_DB_PATH = "db";
    /** Name (without ".db") of the copy kept of the open orders before they are deleted. */
    public static final String OPEN_ORDER_BACKUP_FILE = "open_orders_backup";
    /** Full path of the temporary database used while updating a database; set in onCreate. */
    public static String DATENBANK_NAME_AND_PATH_TMP;
    /** Time servers asked for the licence time: the setting pref_SntpServers (comma-separated), read in onCreate; none without it. */
    public static String[] SNTP_SERVERS = {};
    /** Licence minutes per in-app product id. */
    public static final Map<String, Integer> SKU_LICENCE_DURATIONS = Collections.emptyMap();
    /** End of the beta period; null in a release build. */
    public static GregorianCalendar betaEndDate = null;

    public static IPOSService mService;
    public static StressTestDebug stressTest;
    public static boolean GlobalLockDB;
    public static boolean mAddimatRelease;
    public static boolean mCreateNullReceiptRunning;
    public static boolean mPrintServiceDialogActive;
    public static boolean mExtDialogActive;

    public boolean tischFragmentVisible;
    public boolean menuLizenzFragmentVisible;
    public boolean ausgabestelleFragmentVisible;
    public boolean pairingActivityVisible;
    /** True while OrderUpActivity is in the foreground. */
    public boolean orderUpActivity;

    /** Told of every change of the remaining licence minutes. */
    public interface OnLicenseChangeListener {
        void onLicenseChange(int licenseTime);
    }

    private final Handler licenseHandler = new Handler(Looper.getMainLooper());
    private final Runnable licenseTick = new Runnable() {
        @Override
        public void run() {
            setLicenseTime(licenseTime - 1);
        }
    };
    /** Remaining licence minutes; 0 = no licence. Held in memory only. */
    private int licenseTime;
    private OnLicenseChangeListener licenseChangeListener;

    @Override
    public void onCreate() {
        super.onCreate();
        DATENBANK_NAME_AND_PATH_TMP = getDatabasePath(BuildConfig.DATENBANK_NAME_TMP + ".db").getAbsolutePath();
        String sntpServers = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_SntpServers", "").trim();
        SNTP_SERVERS = sntpServers.isEmpty() ? new String[0] : sntpServers.split("\\s*,\\s*");
        try {
            ConfigFile config = ConfigFile.getInstance(getApplicationContext());
            enableLogging(getApplicationContext(), config, true);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        bindService(new Intent(this, POSService.class), new PosServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    // ---------------------------------------------------------------- settings

    /** Cloud (Odoo) support: forced or disabled by the config file, else as built. */
    public static boolean isCloudSupported(Context ctx) {
        ConfigFile config = ConfigFile.getInstance(ctx.getApplicationContext());
        if (config.getBooleanValue(ConfigFile.CONFIG_CLOUD_SUPPORT_FORCE)) {
            return true;
        }
        if (config.getBooleanValue(ConfigFile.CONFIG_CLOUD_SUPPORT_DISABLED)) {
            return false;
        }
        return BuildConfig.CLOUD_SUPPORT;
    }

    /** The function of this device: 0 server and client, 1 server, 2 client. */
    public static int getOrderUpFunction(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        try {
            return Integer.parseInt(sp.getString("pref_ConfigServerClient", BuildConfig.orderup_function_default));
        } catch (NumberFormatException e) {
            return Integer.parseInt(BuildConfig.orderup_function_default);
        }
    }

    public static void setOrderUpFunction(Context ctx, int function) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("pref_ConfigServerClient", String.valueOf(function)).commit();
    }

    /** 1 = retail system, 0 = gastronomy. */
    public static int getSystemType(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("pref_systemType", 0);
    }

    /** The default table of a retail device, 0 when none is set. */
    public static long getRetailTableID(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getLong("pref_Retail_default_Table", 0);
    }

    public static boolean isBarcodeScannerEnabled(ConfigFile config) {
        return config.getBooleanValue(ConfigFile.CONFIG_BARCODE_SCANNER_ENABLED);
    }

    /** A Sunmi S2 with its built-in scale. */
    public static boolean isSunmiS2Scale() {
        return "SUNMI".equalsIgnoreCase(android.os.Build.BRAND) && android.os.Build.MODEL != null
                && android.os.Build.MODEL.startsWith("S2");
    }

    /** Switches the file log on or off. */
    public static void enableLogging(Context ctx, ConfigFile config, boolean enable) {
        // the config file's enableLogging (default on) can keep file logging off
        if (enable && config != null) {
            enable = config.getBooleanValue(ConfigFile.CONFIG_ENABLE_LOGGING, true);
        }
        if (enable) {
            FileLogger.init(ctx.getApplicationContext());
        }
        FileLogger.setEnabled(enable);
    }

    // ---------------------------------------------------------------- licence

    /** Starts (or restarts) the licence countdown with the given minutes. */
    public void startLicenseTimer(int minutes) {
        AppLog.log(TAG, "startLicenseTimer(), minutes: " + minutes);
        licenseHandler.removeCallbacks(licenseTick);
        setLicenseTime(minutes);
    }

    public void stopLicenseTimer() {
        AppLog.log(TAG, "stopLicenseTimer()");
        licenseHandler.removeCallbacks(licenseTick);
    }

    public int getLicenseTime() {
        return licenseTime;
    }

    /** True while licence minutes remain. */
    public boolean getIntLicenseStatus() {
        return licenseTime > 0;
    }

    public void setOnLicenseChangeListener(OnLicenseChangeListener listener) {
        licenseChangeListener = listener;
    }

    private void setLicenseTime(int minutes) {
        licenseTime = Math.max(minutes, 0);
        ServicePreferencesNew.getinstance(this).setLizenzgestoppt(this, licenseTime == 0);
        if (licenseChangeListener != null) {
            licenseChangeListener.onLicenseChange(licenseTime);
        }
        if (licenseTime > 0) {
            licenseHandler.postDelayed(licenseTick, 60000L);
        } else {
            Intent expired = new Intent(LicenseExpiredBroadcastReciever.SQL_LICENSE_EXPIRED);
            expired.setPackage(getPackageName());
            expired.putExtra("stop", true);
            sendBroadcast(expired);
        }
    }

    /** Demo mode forced by the user. */
    public boolean getForceDemo() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_ForceDemoMode", false);
    }

    public void setForceDemo(boolean force) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_ForceDemoMode", force).commit();
    }

    // ---------------------------------------------------------------- end

    /** Stops the order service and ends the process. */
    public void killApp() {
        AppLog.log(TAG, "killApp()");
        try {
            ServiceSupporter.getinstance(getApplicationContext()).stoppeservice();
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        Process.killProcess(Process.myPid());
    }
}
