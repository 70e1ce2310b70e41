package com.branovex.core.utils;

import app.log.AppLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.branovex.base.addons.res.PreferenceModel;
import com.branovex.core.orm.ODataRow;
import com.branovex.core.orm.OValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * OPreferenceManager
 * An Odoo enabled shared preference manager
 * Handles the shared preference functions with the local backup
 */

public class OPreferenceManager {
    public static final String TAG = OPreferenceManager.class.getSimpleName();

    /**
     * This is either the default preference file or "cloudAdapter_prefs". mPrefModel mirrors
     * entries into a database table keyed by "key".
     */
    private SharedPreferences mPref = null;
    private final PreferenceModel mPrefModel;

    /**
     * MODE_MULTI_PROCESS makes getSharedPreferences reload the named file when another process has
     * changed it.
     */
    public OPreferenceManager(Context context, boolean cloudAdapter) {
        if (!cloudAdapter)
            mPref = PreferenceManager.getDefaultSharedPreferences(context);
        else
            mPref = context.getSharedPreferences("cloudAdapter_prefs",
                    Context.MODE_MULTI_PROCESS);
        mPrefModel = new PreferenceModel(context, null);
    }

    /**
     * Converting a string in comma separated format to an integer list
     * @param strInt string type integers with comma separators
     * @return integer list
     */
    private ArrayList<Integer> stringToIntList(String strInt) {
        if (strInt != null) {
            // "1,2,3" gives [1, 2, 3], and "" gives an empty list. A token with spaces or
            // non-digits throws NumberFormatException. A null input returns null.
            String[] tokens = TextUtils.split(strInt, ",");
            if (tokens != null) {
                ArrayList<String> listString = new ArrayList<>(Arrays.asList(tokens));
                ArrayList<Integer> listInteger = new ArrayList<>();
                for (String item : listString) {
                    listInteger.add(Integer.parseInt(item));
                }
                return listInteger;
            }
        }
        return null;
    }

    /**
     * Fallback save - copies shared preferences that are missing from the database
     * into it and logs the stored values.
     */
    public void fallbackSave() {
        // Save existing preferences to database
        Map<String, ?> allEntries = mPref.getAll();
        // A preference with no database row is written back through putInt, putString or
        // setBoolean, which also inserts the row. Existing rows are only read and logged, never
        // overwritten.
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();
            AppLog.info(TAG, "PREF key: " + key + ", val: " + val.toString());
            if (val instanceof Integer) {
                int i = -1;
                String where = "key=?";
                String[] whereArgs = {key};
                List<ODataRow> rows = mPrefModel.select(new String[]{"value"}, where, whereArgs);
                if (!rows.isEmpty()) {
                    // Database values are text, so they are parsed back. Booleans are stored as 1
                    // or 0 by setBoolean, so parseInt works for them too.
                    i = Integer.parseInt(rows.get(0).getString("value"));
                } else
                    putInt(key, (Integer) val);
                AppLog.info(TAG, "DB key: " + key + ", val: " + i);
            } else
            if (val instanceof String) {
                String s = "ERROR";
                String where = "key=?";
                String[] whereArgs = {key};
                List<ODataRow> rows = mPrefModel.select(new String[]{"value"}, where, whereArgs);
                if (!rows.isEmpty()) {
                    s = rows.get(0).getString("value");
                    // The database value "false" is treated as no value, as getString does.
                    if (s.equals("false"))
                        s = "ERROR";
                } else {
                    putString(key, val.toString());
                }
                AppLog.info(TAG, "DB key: " + key + ", val: " + s);
            } else
            if (val instanceof Boolean) {
                int i = -1;
                String where = "key=?";
                String[] whereArgs = {key};
                List<ODataRow> rows = mPrefModel.select(new String[]{"value"}, where, whereArgs);
                if (!rows.isEmpty()) {
                    i = Integer.parseInt(rows.get(0).getString("value"));
                } else
                    setBoolean(key, (Boolean) val);
                AppLog.info(TAG, "DB key: " + key + ", val: " + i);
            } else
                AppLog.warn(TAG, "ERROR key: " + key + ", val: " + val.toString());
        }
    }

    /**
     *
     * @param key - name of the preference
     * @param defValue - value to be returned if no such preference in database exists
     * @return preference value or default value
     */
    public boolean getBoolean(String key, boolean defValue) {
        // The preference file is read first. On a miss, and only when a user exists, the database
        // row is used and written back to the file so the next read hits it. Any stored value
        // greater than 0 counts as true. A parse failure is logged and defValue is returned.
        boolean ret = defValue;
        if (mPref.contains(key)) {
            ret = mPref.getBoolean(key, defValue);
            return ret;
        } else {
            AppLog.info(TAG, "Fallback (B), key: " + key);
            if (mPrefModel.getUser() == null)
                return ret;
            try {
                String where = "key=?";
                String[] whereArgs = {key};
                List<ODataRow> rows = mPrefModel.select(new String[]{"value"}, where, whereArgs);
                if (!rows.isEmpty()) {
                    int val = Integer.parseInt(rows.get(0).getString("value"));
                    AppLog.info(TAG, "Fallback save back, key: " + key + ", val: " + val);
                    setBoolean(key, val > 0);
                    ret = val > 0;
                }
            } catch (Exception e) {
                AppLog.info(TAG, "ERROR: " + e.getMessage());
            }
        }
        return ret;
    }

    /**
     *
     * @param key - name of the preference
     * @param defValue - value to be returned if no such preference in database exists
     * @return preference value or default value
     */
    public int getInt(String key, int defValue) {
        int ret = defValue;
        if (mPref.contains(key)) {
            try {
                ret = mPref.getInt(key, defValue);
            } catch (Exception e) {
                try {
                    // An entry stored as a String makes getInt throw ClassCastException. It is
                    // then parsed as a float and truncated, so "3.7" gives 3. If every attempt
                    // fails, defValue is returned.
                    ret = (int) Float.parseFloat(mPref.getString(key, ("" + defValue)));
                } catch (Exception e2) {
                    try {
                        ret = Integer.parseInt(mPref.getString(key, ("" + defValue)));
                    } catch (Exception e3) {
                        AppLog.error(TAG, e3);
                        AppLog.warn(TAG, "getInt: " + key);
                    }
                }
            }
            return ret;
        } else {
            AppLog.info(TAG, "Fallback (I), key: " + key);
            if (mPrefModel.getUser() == null)
                return ret;
            try {
                String where = "key=?";
                String[] whereArgs = {key};
                List<ODataRow> rows = mPrefModel.select(new String[]{"value"}, where, whereArgs);
                if (!rows.isEmpty()) {
                    ret = Integer.parseInt(rows.get(0).getString("value"));
                    AppLog.info(TAG, "Fallback save back, key: " + key + ", val: " + ret);
                    putInt(key, ret);
                }
            } catch (Exception e) {
                AppLog.error(null, e);
            }
        }
        return ret;
    }

    /**
     *
     * @param key - name of the preference
     * @return preference value list (integers) or null
     */
    public List<Integer> getIntList(String key) {
        // Lists are stored as one comma-joined string. A database value of "false" is treated as
        // absent and gives null.
        if (mPref.contains(key)) {
            String strInt = mPref.getString(key, null);
            return stringToIntList(strInt);
        } else {
            AppLog.info(TAG, "Fallback (IL), key: " + key);
            if (mPrefModel.getUser() == null)
                return null;
            try {
                String where = "key=?";
                String[] whereArgs = {key};
                List<ODataRow> rows = mPrefModel.select(new String[]{"value"}, where, whereArgs);
                if (!rows.isEmpty()) {
                    String valString = rows.get(0).getString("value");
                    if (!valString.equals("false")) {
                        ArrayList<Integer> listInteger = stringToIntList(valString);
                        AppLog.info(TAG, "Fallback save back, key: " + key + ", val: " + valString);
                        putIntList(key, listInteger);
                        return listInteger;
                    }
                }
            } catch (Exception e) {
                AppLog.error(null, e);
            }
            return null;
        }
    }

    /**
     *
     * @param key - name of the preference
     * @param defValue - value to be returned if no such preference in database exists
     * @return preference value or default value
     */
    public String getString(String key, String defValue) {
        // Same fallback order as getBoolean. A database value of "false" is treated as absent, and
        // defValue is returned instead.
        String ret = defValue;
        if (mPref.contains(key)) {
            ret = mPref.getString(key, defValue);
            return ret;
        } else {
            AppLog.info(TAG, "Fallback (S), key: " + key);
            if (mPrefModel.getUser() == null)
                return ret;
            try {
                String where = "key=?";
                String[] whereArgs = {key};
                List<ODataRow> rows = mPrefModel.select(new String[]{"value"}, where, whereArgs);
                if (!rows.isEmpty()) {
                    String valString = rows.get(0).getString("value");
                    if (!valString.equals("false")) {
                        ret = valString;
                        AppLog.info(TAG, "Fallback save back, key: " + key + ", val: " + valString);
                        putString(key, valString);
                    }
                }
            } catch (Exception e) {
                AppLog.error(null, e);
            }
        }
        return ret;
    }

    /**
     *
     * @param key - name of the preference
     * @return list of string set type preference items
     */
    public List<String> getStringSet(String key) {
        // There is no database fallback. A missing key gives an empty list, and the order follows
        // the Set's iteration order.
        List<String> listString = new ArrayList<>();
        Set<String> setString = mPref.getStringSet(key, null);
        if (setString != null)
            listString.addAll(setString);
        return listString;
    }

    /**
     * Store an int key-value pair to default and local shared preference
     * @param key key string
     * @param value key value
     * @return boolean status of the save
     */
    public boolean putInt(String key, int value) {
        // commit writes synchronously. The returned status covers only the file write. The
        // database copy is made only when a user exists, and its errors are only logged.
        SharedPreferences.Editor editor = mPref.edit();
        AppLog.info(TAG, "Save Key: " + key + ", val: " + value);
        editor.putInt(key, value);
        boolean ret = editor.commit();

        if (mPrefModel.getUser() == null)
            return ret;
        try {
            // Store to local preferences
            OValues cv = new OValues();
            cv.put("key", key);
            cv.put("value", value);
            mPrefModel.insertOrUpdate("key=?", new String[]{key}, cv);
        } catch (Exception e) {
            AppLog.error(null, e);
        }
        return ret;
    }

    /**
     * Store int list to default and local shared preference
     * @param key key string
     * @param value key value
     * @return boolean status of the save
     */
    public boolean putIntList(String key, List<Integer> value) {
        SharedPreferences.Editor editor = mPref.edit();
        if (value != null) {
            Integer[] intArray = new Integer[value.size()];
            // [1, 2, 3] is stored as "1,2,3".
            String strInt = TextUtils.join(",", value.toArray(intArray));
            AppLog.info(TAG, "Save Key: " + key + ", val: " + strInt);
            editor.putString(key, strInt);
            if (mPrefModel.getUser() == null)
                return editor.commit();
            try {
                // Store to local preferences
                OValues cv = new OValues();
                cv.put("key", key);
                cv.put("value", strInt);
                mPrefModel.insertOrUpdate("key=?", new String[]{key}, cv);
            } catch (Exception e) {
                AppLog.error(null, e);
            }
        } else {
            // A null string removes the key from the file. The database row is left unchanged.
            editor.putString(key, null);
        }
        return editor.commit();
    }

    /**
     * Store a String key-value pair to default and local shared preference
     * @param key key string
     * @param value key value
     */
    public void putString(String key, String value) {
        // A null value removes the key from the file.
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(key, value);
        editor.commit();
        if (mPrefModel.getUser() == null)
            return;
        try {
            // Store to local preferences
            OValues cv = new OValues();
            cv.put("key", key);
            cv.put("value", value);
            mPrefModel.insertOrUpdate("key=?", new String[]{key}, cv);
        } catch (Exception e) {
            AppLog.error(null, e);
        }
    }

    /**
     * Store a List<String> key-value pair to shared preference
     * @param key key string
     * @param value key value
     * @return boolean status of the save
     */
    public boolean putStringSet(String key, List<String> value) {
        // Not mirrored to the database. Duplicates collapse into one entry.
        SharedPreferences.Editor editor = mPref.edit();
        Set<String> set = new HashSet<>(value);
        editor.putStringSet(key, set);
        return editor.commit();
    }

    /**
     * Store a boolean key-value pair to default and local shared prefenences
     * @param key key string
     * @param value key value
     */
    public void setBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
        if (mPrefModel.getUser() == null)
            return;
        try {
            OValues cv = new OValues();
            int iVal = 0;
            if (value)
                iVal = 1;
            cv.put("key", key);
            // Stored as 1 or 0, matching what getBoolean and fallbackSave parse back.
            cv.put("value", iVal);
            mPrefModel.insertOrUpdate("key=?", new String[]{key}, cv);
        } catch (Exception e) {
            AppLog.error(null, e);
        }
    }
}
