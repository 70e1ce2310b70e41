/*
 * Reads and writes a key=value settings file named init.cfg in a micropos folder under the path
 * that VariantHelper.getExternalPath returns, using java.util.Properties. getInstance creates one
 * shared instance and reloads the file on every call, returning null when the read fails. The
 * typed getters read only from memory and turn a missing key or a parse error into a fallback:
 * null for lists and strings, zero or false for primitives. set changes memory only, until store
 * writes every key back to the file.
 */
package com.branovex.core.account;

import android.content.Context;

import app.log.AppLog;

import com.velralor.pos.common.VariantHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class InitFile {

    public static final String INIT_FILE_NAME = "init.cfg";
    /**
     * Key names for callers to pass to get and set; no method in this class reads any of them
     * itself.
     */
    public static final String HW_IDENTIFIER = "hardwareIdentifier";
    public static final String DEFAULT_PRINTER_NAME = "defaultPrinterName";
    public static final String DEFAULT_PRINTER_MODEL = "defaultPrinterModel";
    public static final String DEFAULT_PRINTER_ADDRESS = "defaultPrinterAddress";
    public static final String DEFAULT_PRINTER_TYPE = "defaultPrinterType";
    public static final String DEFAULT_RETAIL_ROOM = "defaultRetailRoom";
    public static final String DEFAULT_RETAIL_TABLE = "defaultRetailTable";
    private static final String TAG = "InitFile";

    /**
     * Default separator for the one-argument list getters; String.split treats it as a regex, and
     * a comma has no special meaning there.
     */
    private static final String ITEM_SEPARATOR = ",";

    /**
     * Holds the last loaded file plus any later set calls; load clears it first, so entries
     * removed from the file do not linger.
     */
    private Properties mInit;

    private String mInitFile;

    /**
     * Shared instance, guarded by the static synchronized getInstance; the constructor is public,
     * so other callers can still build separate instances.
     */
    private static InitFile mInstance;

    /**
     * Only builds the path and an empty Properties; nothing is read until load runs, so getters on
     * a fresh object return their fallbacks.
     */
    public InitFile(Context context) {
        this.mInitFile = VariantHelper.getExternalPath(context) + "/micropos/" + INIT_FILE_NAME;

        this.mInit = new Properties();
    }

    /**
     * Both branches reload, so values set on the shared instance but not stored are lost on the
     * next call. On a failed load mInstance stays assigned, and the next call retries load on the
     * same object.
     */
    public synchronized static InitFile getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new InitFile(context);
            if (!mInstance.load())
                return null;
            AppLog.log(TAG, "new Instance");
        } else {
            if (!mInstance.load())
                return null;
            AppLog.log(TAG, "get Instance");
        }

        return mInstance;
    }

    /**
     * Returns null for a missing key, exactly as getStringValue does.
     */
    public String get(String key) {
        try {
            return this.mInit.getProperty(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * parseBoolean ignores case and maps anything else to false, so "true, no ,TRUE" gives [true,
     * false, true]. A missing key makes split throw, which returns null.
     */
    public List<Boolean> getBooleanList(String key, String separator) {
        try {
            ArrayList<Boolean> aBoolean = new ArrayList<>();

            for (String booleanTemp : this.mInit.getProperty(key).split(separator)) {
                aBoolean.add(Boolean.parseBoolean(booleanTemp.trim()));
            }

            return aBoolean;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing key reaches parseBoolean as null, which gives false rather than an exception.
     */
    public boolean getBooleanValue(String key) {
        try {
            return Boolean.parseBoolean(this.mInit.getProperty(key));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any item that does not parse or falls outside -128..127, such as "200", makes the whole list
     * null rather than skipping that item.
     */
    public List<Byte> getByteList(String key, String separator) {
        try {
            ArrayList<Byte> aByte = new ArrayList<>();

            for (String byteTemp : this.mInit.getProperty(key).split(separator)) {
                aByte.add(Byte.parseByte(byteTemp.trim()));
            }

            return aByte;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike the list items, the value is not trimmed, so trailing spaces give 0, which looks the
     * same as a stored 0.
     */
    public byte getByteValue(String key) {
        try {
            return Byte.parseByte(this.mInit.getProperty(key));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Keeps only the first character of each trimmed item: "a, bc" gives [a, b]. An empty item, as
     * in "a,,b", throws and returns null.
     */
    public List<Character> getCharList(String key, String separator) {
        try {
            ArrayList<Character> aChar = new ArrayList<>();

            for (String charTemp : this.mInit.getProperty(key).split(separator)) {
                aChar.add(charTemp.trim().charAt(0));
            }

            return aChar;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns character 0 for a missing or empty value, since charAt(0) throws in both cases.
     */
    public char getCharValue(String key) {
        try {
            return this.mInit.getProperty(key).charAt(0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Counts keys in memory, including ones added by set but not yet stored.
     */
    public int getConfigSize() {
        return this.mInit.size();
    }

    public List<Double> getDoubleList(String key, String separator) {
        try {
            ArrayList<Double> aDouble = new ArrayList<>();

            for (String doubleTemp : this.mInit.getProperty(key).split(separator)) {
                aDouble.add(Double.parseDouble(doubleTemp.trim()));
            }

            return aDouble;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing key makes parseDouble throw NullPointerException, which is caught and returns 0.
     */
    public double getDoubleValue(String key) {
        try {
            return Double.parseDouble(this.mInit.getProperty(key));
        } catch (Exception e) {
            return 0;
        }
    }

    public List<Float> getFloatList(String key, String separator) {
        try {
            ArrayList<Float> aFloat = new ArrayList<>();

            for (String floatTemp : this.mInit.getProperty(key).split(separator)) {
                aFloat.add(Float.parseFloat(floatTemp.trim()));
            }

            return aFloat;
        } catch (Exception e) {
            return null;
        }
    }

    public float getFloatValue(String key) {
        try {
            return Float.parseFloat(this.mInit.getProperty(key));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "1, 2,3" gives [1, 2, 3]. "1,,3" holds an empty item that parseInt rejects, so the whole
     * result is null.
     */
    public List<Integer> getIntList(String key, String separator) {
        try {
            ArrayList<Integer> aInteger = new ArrayList<>();

            for (String intTemp : this.mInit.getProperty(key).split(separator)) {
                aInteger.add(Integer.parseInt(intTemp.trim()));
            }

            return aInteger;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The value is not trimmed, so "7 " gives 0. Values beyond int range also give 0.
     */
    public int getIntValue(String key) {
        try {
            return Integer.parseInt(this.mInit.getProperty(key));
        } catch (Exception e) {
            return 0;
        }
    }

    public List<Long> getLongList(String key, String separator) {
        try {
            ArrayList<Long> aLong = new ArrayList<>();

            for (String longTemp : this.mInit.getProperty(key).split(separator)) {
                aLong.add(Long.parseLong(longTemp.trim()));
            }

            return aLong;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same fallbacks as getIntValue, with long range.
     */
    public long getLongValue(String key) {
        try {
            return Long.parseLong(this.mInit.getProperty(key));
        } catch (Exception e) {
            return 0;
        }
    }

    public List<Short> getShortList(String key, String separator) {
        try {
            ArrayList<Short> aShort = new ArrayList<>();

            for (String shortTemp : this.mInit.getProperty(key).split(separator)) {
                aShort.add(Short.parseShort(shortTemp.trim()));
            }

            return aShort;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Values outside -32768..32767 give 0.
     */
    public short getShortValue(String key) {
        try {
            return Short.parseShort(this.mInit.getProperty(key));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * split drops trailing empty items, so "a,b,," gives [a, b], while an empty value gives a list
     * holding one empty string.
     */
    public List<String> getStringList(String key, String separator) {
        try {
            ArrayList<String> string = new ArrayList<String>();

            for (String stringTemp : this.mInit.getProperty(key).split(separator)) {
                string.add(stringTemp.trim());
            }

            return string;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same lookup as get; getProperty returns null for a missing key.
     */
    public String getStringValue(String key) {
        try {
            return this.mInit.getProperty(key);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean load() {
        long begin = System.currentTimeMillis();
        AppLog.log(TAG, "load Init file begin");
        boolean success = false;
        try {
            // Clearing first means a failed read leaves the object empty rather than holding
            // values from the previous load.
            this.mInit.clear();
            // try-with-resources closes the stream even when Properties.load throws.
            try (FileInputStream in = new FileInputStream(this.mInitFile)) {
                this.mInit.load(in);
            }
            success = true;
        } catch (IOException e) {
            AppLog.log(TAG, "Config File error: " + e.getMessage());
            success = false;
        }
        long end = System.currentTimeMillis();
        AppLog.log(TAG, "load Config file end, time: " + (end - begin) + "ms");
        return success;
    }

    /**
     * Changes memory only; the file keeps its old value until store succeeds.
     */
    public void set(String key, String value) {
        this.mInit.setProperty(key, value);
    }

    /**
     * FileOutputStream truncates the file, and Properties.store rewrites every key with a date
     * header line. Any comments and key order in the old file are lost.
     */
    public boolean store() {
        try {
            try (FileOutputStream out = new FileOutputStream(this.mInitFile)) {
                mInit.store(out, null);
            }
            return true;
        } catch (IOException e) {
            AppLog.log(TAG, "Config File error: " + e.getMessage());
            return false;
        }
    }

    /**
     * One-argument list getters use the comma separator; for example, getIntList(key) on "4,5"
     * gives [4, 5].
     */
    public List<Boolean> getBooleanList(String key) {
        try {
            return getBooleanList(key, ITEM_SEPARATOR);
        } catch (Exception e) {
            return null;
        }
    }

    public List<Byte> getByteList(String key) {
        try {
            return getByteList(key, ITEM_SEPARATOR);
        } catch (Exception e) {
            return null;
        }
    }

    public List<Character> getCharList(String key) {
        try {
            return getCharList(key, ITEM_SEPARATOR);
        } catch (Exception e) {
            return null;
        }
    }

    public List<Double> getDoubleList(String key) {
        try {
            return getDoubleList(key, ITEM_SEPARATOR);
        } catch (Exception e) {
            return null;
        }
    }

    public List<Float> getFloatList(String key) {
        try {
            return getFloatList(key, ITEM_SEPARATOR);
        } catch (Exception e) {
            return null;
        }
    }

    public List<Integer> getIntList(String key) {
        try {
            return getIntList(key, ITEM_SEPARATOR);
        } catch (Exception e) {
            return null;
        }
    }

    public List<Long> getLongList(String key) {
        try {
            return getLongList(key, ITEM_SEPARATOR);
        } catch (Exception e) {
            return null;
        }
    }

    public List<Short> getShortList(String key) {
        try {
            return getShortList(key, ITEM_SEPARATOR);
        } catch (Exception e) {
            return null;
        }
    }

    public List<String> getStringList(String key) {
        try {
            return getStringList(key, ITEM_SEPARATOR);
        } catch (Exception e) {
            return null;
        }
    }
}
