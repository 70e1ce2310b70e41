package app.logout;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import androidx.collection.LongSparseArray;

import java.util.HashMap;
import java.util.Map;

import app.log.AppLog;

import com.velralor.pos.R;
import com.velralor.pos.authentication.CRights;
import com.velralor.pos.common.CGeraeteInfo;
import com.velralor.pos.common.Installation;
import com.velralor.pos.db.Datenbankzugriff;

/**
 * The logged-in user of this device, its rights and the device info (mode, timeout, type). The
 * user id is kept in the preferences, so it survives a restart of the process.
 */
public final class UserSession {
    private static final String TAG = "Authentication";
    private static final String USER_ID = "user_id";
    private static final String USER_ID_STR = "user_id_str";

    /** Application context; never an Activity. */
    public static Context appContext;
    /** Device row of this installation; null until loaded. */
    public static CGeraeteInfo deviceInfo;
    private static UserSession instance;
    private static LongSparseArray<CRights> rightsCache;

    public long userId;

    /** Products added to / removed from the basket per user ("Basket_cnt_<userId>" rows). */
    private Map<Long, Integer> addProductCnt;
    private Map<Long, Integer> removeProductCnt;
    /** Set on payment: the next removal empties the basket and is not counted. */
    private boolean removeProductAll;

    private UserSession(Context context) {
        appContext = context.getApplicationContext();
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
            userId = sp.getLong(USER_ID, 0);
        } catch (Exception ignore) {
            userId = 0;
        }
    }

    public static synchronized UserSession getInstance(Context context) {
        if (instance == null) {
            instance = new UserSession(context);
        }
        if (deviceInfo == null) {
            loadDeviceInfo();
        }
        if (rightsCache == null) {
            rightsCache = new LongSparseArray<>();
        }
        return instance;
    }

    /** Drops the instance, the cached data and the stored user id. */
    public static synchronized void destroyInstance(Context context) {
        AppLog.log(TAG, "destroySingleton()");
        instance = null;
        try {
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
            ed.remove(USER_ID);
            ed.remove(USER_ID_STR);
            ed.commit();
        } catch (Exception ignore) {
        }
        deviceInfo = null;
        rightsCache = null;
    }

    /** Clears the cached device info and rights; the user stays logged in. */
    public static synchronized void logout() {
        deviceInfo = null;
        rightsCache = null;
    }

    public static void loadDeviceInfo() {
        try {
            deviceInfo = Datenbankzugriff.getInstance(appContext).getGeraetInfo(Installation.id(appContext));
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /** Device mode of this installation, -1 when the device row is missing. */
    public static int getDeviceMode() {
        if (deviceInfo == null) {
            loadDeviceInfo();
        }
        return deviceInfo != null ? deviceInfo.Mode : -1;
    }

    public static int getMode() {
        return getDeviceMode();
    }

    public void setUserId(long id) {
        AppLog.log(TAG, "setUserId(), userId: " + id);
        if (userId == id) {
            return;
        }
        if (id > 0) {
            cachedRights(id);
        }
        userId = id;
        try {
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
            ed.putLong(USER_ID, userId);
            ed.putString(USER_ID_STR, String.valueOf(userId));
            ed.commit();
        } catch (Exception ignore) {
        }
    }

    public String getUserName() {
        if (userId > 0) {
            return Datenbankzugriff.getInstance(appContext).getUserFromId(userId);
        }
        return "<" + appContext.getText(R.string.txt_auth_no_user) + ">";
    }

    /** Device type; 2 (retail) also when a default retail table or system type 1 is set. */
    public int getDeviceType() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        if (deviceInfo == null) {
            loadDeviceInfo();
        }
        if (deviceInfo == null) {
            return -1;
        }
        if (sp.getLong("pref_Retail_default_Table", 0) > 0 || sp.getInt("pref_systemType", 0) == 1) {
            return 2;
        }
        return deviceInfo.Type;
    }

    /** 1 while a user is logged in on this device, else 0. */
    public static int getLoggedInCount() {
        return instance != null && instance.userId > 0 ? 1 : 0;
    }

    /** The logged-in session, null when nobody is logged in. */
    public static UserSession getActiveUser() {
        return getLoggedInCount() > 0 ? instance : null;
    }

    /** Whether the user holds the boolean right; ids of 0 or below hold none. */
    public static boolean hasPermission(long id, String right) {
        boolean granted = false;
        if (id > 0) {
            try {
                CRights rights = cachedRights(id);
                granted = rights.mBooleanRights.get(right);
            } catch (Exception e) {
                granted = false;
            }
        }
        AppLog.log(TAG, "getAccessBoolean(), userId: " + id + " Right: " + right + " Value: " + granted);
        return granted;
    }

    private static synchronized CRights cachedRights(long id) {
        if (rightsCache == null) {
            rightsCache = new LongSparseArray<>();
        }
        CRights rights = rightsCache.get(id);
        if (rights == null) {
            rights = Datenbankzugriff.getInstance(appContext).getUserRights(id, false);
            if (rights != null) {
                rightsCache.put(id, rights);
            }
        }
        return rights;
    }

    // ---------------------------------------------------------------- basket statistic

    /** Counts products added (inc > 0) or removed (inc < 0) by the current user. */
    public void changeProductCnt(int inc) {
        try {
            if (addProductCnt == null || removeProductCnt == null) {
                loadChangeProductCnt();
            }
            if (inc > 0) {
                Integer cur = addProductCnt.get(userId);
                addProductCnt.put(userId, (cur != null ? cur : 0) + inc);
            } else if (inc < 0) {
                if (removeProductAll) {
                    removeProductAll = false;
                    return;
                }
                Integer cur = removeProductCnt.get(userId);
                removeProductCnt.put(userId, (cur != null ? cur : 0) - inc);
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /** The basket is emptied by a payment: its next removal is not counted. */
    public void closeChangeProductCnt() {
        removeProductAll = true;
    }

    private void loadChangeProductCnt() {
        addProductCnt = new HashMap<>();
        removeProductCnt = new HashMap<>();
        try (Cursor cur = Datenbankzugriff.getInstance(appContext).getSharedReadableDB().rawQuery(
                "SELECT k_konfigurations_typ, k_konfigurations_wert, k_konfigurations_wert_opt FROM konfiguration"
                        + " WHERE k_konfigurations_typ like ? ORDER BY _id DESC", new String[]{"Basket_cnt_%"})) {
            while (cur.moveToNext()) {
                try {
                    long id = Long.parseLong(cur.getString(0).substring(11));
                    addProductCnt.put(id, Integer.parseInt(cur.getString(1)));
                    removeProductCnt.put(id, Integer.parseInt(cur.getString(2)));
                } catch (Exception e) {
                    AppLog.log(TAG, "skip basket row: " + cur.getString(0));
                }
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /** Stores the counters of every user; nothing happens before they were loaded. */
    public void saveChangeProductCnt() {
        if (addProductCnt == null || removeProductCnt == null) {
            return;
        }
        try {
            Datenbankzugriff db = Datenbankzugriff.getInstance(appContext);
            for (Long key : removeProductCnt.keySet()) {
                if (!addProductCnt.containsKey(key)) {
                    addProductCnt.put(key, 0);
                }
            }
            for (Map.Entry<Long, Integer> e : addProductCnt.entrySet()) {
                Integer removed = removeProductCnt.get(e.getKey());
                db.setKonfigValue("Basket_cnt_" + e.getKey(), String.valueOf(e.getValue()),
                        String.valueOf(removed != null ? removed : 0), null);
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /** The app's version name, shown in the navigation drawer; "" when it cannot be read. */
    public String getVersionText() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
