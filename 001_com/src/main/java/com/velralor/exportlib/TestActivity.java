/*
 * Exports order records from one or more SQLite order databases on external storage into a
 * spreadsheet built from a bundled template, all during onCreate. The template is copied to an
 * export folder. An export class is then loaded by name and driven only through reflection, with
 * mClazz and mLibObj shared by the helper methods. The calls run in a fixed order: initialization
 * opens the template, methodWriteCells runs once per database and returns the next free row, kept
 * in mRowOffset, and methodSaveExcel writes the result. Failures are logged and folded into one
 * success flag instead of stopping the run.
 */
package com.velralor.exportlib;

import app.log.AppLog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

public class TestActivity extends Activity {

    private static final String TAG = "TestActivity";

    /**
     * Subfolder appended directly to the external storage root path, so it carries its own leading
     * and trailing slashes.
     */
    private static String OUTPUT_PATH = "/orderup-export/";

    /**
     * Row at which the next database's rows are written. It starts at 1 in onCreate and is
     * replaced by each successful write's returned offset, so several databases append one after
     * another.
     */
    private int mRowOffset;

    /**
     * Instance of the loaded export class and its Class object, both set by initialization. While
     * they are still null, the reflective helpers throw inside their try blocks and report
     * failure.
     */
    private Object mLibObj;
    private Class<?> mClazz;

    /**
     * Database files to export, looked up directly under the external storage root rather than the
     * export subfolder.
     */
    private String[] dbFileNameList =
            new String[] { "2014-01-03_08-37-03__orderup.db" };

    /**
     * Cell type codes passed to writeCells, one per selected column: 25 entries for query columns
     * A to Y.
     */
    private static final int[] columnTypes = new int[] {
            9, 5, 5, 5, 5,
            5, 5, 5, 5, 6,
            0, 5, 3, 3, 6,
            5, 3, 3, 5, 5,
            5, 6, 5, 2, 3
    };

    /**
     * Type codes for databases above version 90: 27 entries, because payment_time and dwell_time
     * are added to the 25 base columns.
     */
    private static final int[] columnTypesV90 = new int[] {
            9, 5, 5, 5, 5,
            5, 5, 9, 5, 5,
            6, 0, 5, 3, 3,
            6, 5, 3, 3, 5,
            5, 5, 6, 6, 5,
            2, 3
    };

    /**
     * Copies a bundled template into the export folder under the given name, overwriting any
     * existing file. Returns its absolute path, or null when storage is not mounted writable or
     * the copy throws.
     */
    private String copyTemplate(String name) {
        if (isExternalStorageReadOnly() || !isExternalStorageAvailable())
            return null;

        try {
            File testDir = new File(VariantHelper.getExternalPath(getApplicationContext()) + OUTPUT_PATH);
            testDir.mkdirs();

            File targetFile = new File(testDir, name);

            InputStream in;

            // The template is chosen by substring, so "test.xlsm" matches "xlsm" and gets the xlsx
            // template; any other name gets the xls one.
            if (name.contains("xlsx") || name.contains("xlsm"))
                in = getResources().openRawResource(R.raw.template_xlsx);
            else
                in = getResources().openRawResource(R.raw.template_xls);

            FileOutputStream out = null;

            try {
                out = new FileOutputStream(targetFile);

                byte[] buff = new byte[4096];
                int read = 0;

                while ((read = in.read(buff)) != -1)
                    out.write(buff, 0, read);
            }
            finally {
                // The nested finally closes the input stream even when closing the output stream
                // throws.
                try {
                    if (out != null)
                        out.close();
                }
                finally {
                    in.close();
                }
            }

            return targetFile.getAbsolutePath();
        }
        catch (IOException e) {
            AppLog.logError(null, e);
            return null;
        }
    }

    /**
     * Creates the export object by class name and writes the path from getXSBPath into two library
     * classes' resource-directory fields. It then opens the template with the column options and
     * returns false on any exception. The classes are resolved through this activity's class
     * loader; onCreate calls Dexter.loadAllFromAssets before this.
     */
    private boolean initialization(String templatePath, HashMap<String, Boolean> columns) {
        try {
            mClazz = getClassLoader().loadClass("com.velralor.poiwrapperlib.ExcelExport");
            mLibObj = mClazz.getConstructor(Context.class).newInstance(getApplicationContext());

            String resourceDir = (String) mClazz.getMethod("getXSBPath").invoke(mLibObj);

            Class<?> resourceLoaderClass = getClassLoader().loadClass("org.apache.xmlbeans.impl.schema.ClassLoaderResourceLoader");
            Field resourceDirField = resourceLoaderClass.getDeclaredField("mResourceDir");
            // getDeclaredField plus setAccessible lets the write go through whatever the field's
            // access modifier is.
            resourceDirField.setAccessible(true);
            resourceDirField.set(resourceDirField, resourceDir);

            Class<?> metadataReaderClass = getClassLoader().loadClass("org.apache.poi.ss.formula.function.FunctionMetadataReader");
            Field readerResourceField = metadataReaderClass.getDeclaredField("mFunctionReaderResourceDir");
            readerResourceField.setAccessible(true);
            readerResourceField.set(resourceDirField, resourceDir);

            return (Boolean) mClazz.getMethod("openExcel", String.class, HashMap.class).invoke(mLibObj, templatePath, columns);
        }
        catch (Exception e) {
            AppLog.logError(null, e);
            return false;
        }
    }

    /**
     * True only when storage is mounted read-write; the read-only mounted state is a different
     * value and is checked separately.
     */
    private static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static boolean isExternalStorageReadOnly() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Asks the export object to save the workbook; any reflection or library exception yields
     * false.
     */
    private boolean methodSaveExcel() {
        try {
            return (Boolean) mClazz.getMethod("saveExcel").invoke(mLibObj);
        }
        catch (Exception e) {
            AppLog.logError(null, e);
            return false;
        }
    }

    /**
     * Writes the cursor's rows starting at writeStartRow and returns the library's result, which
     * onCreate uses as the next start row; -1 means the call threw.
     */
    private int methodWriteCells(Cursor cursor, int writeStartRow, int[] cellTypes) {
        try {
            Class<?>[] paramTypes = new Class<?>[] { Cursor.class, int.class, int[].class };

            return (Integer) mClazz.getMethod("writeCells", paramTypes).invoke(mLibObj, cursor, writeStartRow, cellTypes);
        }
        catch (Exception e) {
            AppLog.logError(null, e);
            return -1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String extPath = VariantHelper.getExternalPath(getApplicationContext());

        AppLog.logInfo(TAG, "copy template to: " + "test.xlsm");
        String templatePath = copyTemplate("test.xlsm");
        boolean copied = templatePath != null;
        AppLog.logInfo(TAG, "copy finished: " + copied);

        AppLog.logInfo(TAG, "load Library DexFiles...");

        // Starts from the copy result, so a failed template copy already marks the run as failed,
        // even though the dex load is still attempted.
        boolean dexLoaded = copied;

        try {
            Dexter.loadAllFromAssets(getApplicationContext());
        }
        catch (Exception e) {
            AppLog.logError(null, e);
            dexLoaded = false;
        }

        AppLog.logInfo(TAG, "Library DexFiles loaded: " + dexLoaded);

        AppLog.logInfo(TAG, "initialization...");

        HashMap<String, Boolean> columns = new HashMap<String, Boolean>();

        // Option map handed to openExcel; only payment_method is set here.
        columns.put("payment_method", true);

        // should be called always before starting to write
        // load library and do some initialization
        boolean success = dexLoaded & initialization(templatePath, columns);

        // The & above always evaluates initialization, even when dexLoaded is false, and
        // templatePath may be null at that point.
        AppLog.logInfo(TAG, "initialization done: " + success);

        // Writing begins at row 1; each database's returned offset moves it forward.
        mRowOffset = 1;

        for (String dbFileName : dbFileNameList) {
            // With a storage root of /sdcard, the path becomes
            // /sdcard/2014-01-03_08-37-03__orderup.db.
            String path = extPath + "/" + dbFileName;

            AppLog.logInfo(TAG, "load data... " + path);

            // This local shadows the static array of the same name and is swapped for the
            // version-90 types below.
            int[] columnTypes = TestActivity.columnTypes;
            Cursor cursor = null;
            SQLiteDatabase db = null;

            try {
                // Opened read-only. If opening or querying throws, the cursor stays null, success
                // is cleared, and the loop still calls the write step with the null cursor.
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);

                // Left empty for version 90 and below, so the query then adds neither payment_time
                // nor dwell_time.
                String index_time_delay_column_line = "";
                String index_time_delay_payment_end_time = "";
                String db_column_dwell_time = "";
                String db_column_dwell_date = "";

                    // DB versions above 90 contain the payment time, from which the dwell time is derived
                    if (db.getVersion() > 90) {
                        db_column_dwell_date = "payment_time, ";
                        db_column_dwell_time = "bestellungen_produkte.bp_bezahlt_zeit AS payment_time, ";
                        // A computed dwell time of 0 becomes NULL in the outer query, so
                        // zero-minute rows leave the cell empty.
                        index_time_delay_column_line = "case when dwell_time = 0 then Null else dwell_time end as dwell_time, ";
                        // dwell_time is the whole minutes between order and payment: 10:00:00 to
                        // 10:12:30 is 750 seconds, and divided by 60 that gives 12.
                        index_time_delay_payment_end_time = "(strftime('%s', bestellungen_produkte.bp_bezahlt_zeit) - strftime('%s', bestellungen.b_zeit)) / 60 as dwell_time, ";
                        // Two extra columns need two extra type codes, or the codes would shift
                        // against the columns.
                        columnTypes = columnTypesV90;
                    }

                // Localised labels are inserted into the SQL as quoted literals. bp_bezahlt 0 maps
                // to paidDeletedNo, 1 to paidDeletedYes, and any other value to paidDeletedRem.
                String paidDeletedNo = getResources().getText(R.string.paid_deleted_notpaid).toString();
                String paidDeletedYes = getResources().getText(R.string.paid_deleted_paid).toString();
                String paidDeletedRem = getResources().getText(R.string.paid_deleted_deleted).toString();

                // strftime('%w') counts Sunday as 0, so 0 maps to weekDay7 and 1 to 5 to weekDay1
                // to weekDay5; the else branch catches 6 for weekDay6.
                String weekDay1 = getResources().getText(R.string.week_monday).toString();
                String weekDay2 = getResources().getText(R.string.week_tuesday).toString();
                String weekDay3 = getResources().getText(R.string.week_wednesday).toString();
                String weekDay4 = getResources().getText(R.string.week_thursday).toString();
                String weekDay5 = getResources().getText(R.string.week_friday).toString();
                String weekDay6 = getResources().getText(R.string.week_saturday).toString();
                String weekDay7 = getResources().getText(R.string.week_sunday).toString();

                // column letters refer to the layout without the payment time and dwell time columns
                String query =

                        "SELECT " +

                        // Column A
                        "  order_time, " +

                        // Column B
                        "  product, " +

                        // Column C
                        "  product_group, " +

                        // Column D
                        "  issue_place, " +

                        // Column E
                        "  destination, " +

                        // Column F
                        "  paid_deleted, " +

                        // Column G
                        "  payment_method, " +

                        ((!"".equals(db_column_dwell_date)) ? (db_column_dwell_date) : ("")) +

                        // Column H
                        "  discount, " +

                        // Column I
                        "  delete_reason, " +

                        // Column J
                        "  payment_number, " +

                        // Column K
                        "  order_done, " +

                        // Column L
                        "  user, " +

                        // Column M
                        "  product_price, " +

                        // Column N
                        "  tax," +

                        // Column O
                        "  table_swap_count, " +

                        // Column P
                        "  comment, " +

                        // Column Q
                        "  price_with_discount, " +

                        // Column R
                        "  price_with_discount / (1 + tax) AS price_clear, " +

                        // Column S
                        "  week, " +

                        // Column T
                        "  month||'/'||year AS month, " +

                        // Column U
                        "  substr('00'||calendar_week, -2, 2)||'/'||year AS calendar_week, " +

                        // Column V
                        "  hour, " +

                        // dwell time, only for DB versions above 90
                        index_time_delay_column_line +

                        // Column W
                        "turn_time, " +

                        // Column X
                        "turn_date, " +

                        // Column Y
                        "price_with_discount * (tax / (1 + tax)) AS tax_price " +

                        "FROM (" +
                        "SELECT " +

                        "  bestellungen.b_zeit AS order_time, " +

                        "  produkte.p_name AS product, " +
                        "  produktgruppen.pg_name AS product_group, " +
                        "  erzeugerstandort.e_name AS issue_place, " +

                        "' " + getResources().getText(R.string.table) + ": " + "'|| ziel.z_name AS destination, " +

                        "  case when bestellungen_produkte.bp_bezahlt = 0 then '" + paidDeletedNo + "' else case when bestellungen_produkte.bp_bezahlt = 1 then '" + paidDeletedYes + "' else '" + paidDeletedRem + "' end end AS paid_deleted, " +

                        "  bezahlart.ba_name AS payment_method, " +

                        db_column_dwell_time +

                        "  rabatte.ra_name AS discount, " +

                        "  stornogrund.sg_name AS delete_reason, " +

                        "  case when rechnungen.rechnungen_sequence = 0 then Null else rechnungen.rechnungen_sequence end AS payment_number, " +

                        "  bestellungen_produkte.bp_bearbeitet AS order_done, " +

                        "  user.netzwerk_name AS user, " +

                        "  produkte.p_preis AS product_price, " +

                        "  produkte.p_steuer / 100 AS tax, " +

                        "  bestellungen_produkte.bp_kommentar AS comment, " +

                        "  bestellungen.b_tischwechsel_count AS table_swap_count, " +

                        "  case when bestellungen_produkte.bp_bezahlt = 1 then ROUND(CASE WHEN produkte.p_no_discount=1 THEN (CASE WHEN rabatte.ra_wert>100 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis * (100.0 - rabatte.ra_wert) / 100 END,2) else 0 end AS price_with_discount, " +

                        "  case cast (strftime('%w', bestellungen.b_zeit) as integer)" +
                        "     when 0 then '" + weekDay7 + "'" +
                        "     when 1 then '" + weekDay1 + "'" +
                        "     when 2 then '" + weekDay2 + "'" +
                        "     when 3 then '" + weekDay3 + "'" +
                        "     when 4 then '" + weekDay4 + "'" +
                        "     when 5 then '" + weekDay5 + "'" +
                        "     else '" + weekDay6 + "' end AS week, " +

                        "  strftime('%m', bestellungen.b_zeit) AS month, " +

                        "  strftime('%W', bestellungen.b_zeit) + 1 AS calendar_week, " +

                        "  cast (strftime('%H', bestellungen.b_zeit) as integer) AS hour, " +

                        "  strftime('%Y', bestellungen.b_zeit) AS year, " +

                        index_time_delay_payment_end_time +

                        "  (SELECT strftime('%H:%M', datetime(min(bestellungen.b_zeit))) || ' - ' || strftime('%H:%M', datetime(max(bestellungen.b_zeit))) FROM bestellungen) as turn_time, " +

                        "  (SELECT bestellungen.b_zeit FROM bestellungen) as turn_date " +

                        "FROM  " +
                        "bestellungen_produkte  " +
                        "LEFT OUTER JOIN bestellungen ON (bestellungen_produkte._bp_bestellung = bestellungen._id)  " +
                        "LEFT OUTER JOIN rechnungen ON (bestellungen_produkte._r_nummer = rechnungen._id)  " +
                        "LEFT OUTER JOIN rabatte ON (bestellungen_produkte._ba_rabatte = rabatte._id)  " +
                        "LEFT OUTER JOIN stornogrund stornogrund ON (bestellungen_produkte._ba_stornogrund = stornogrund._id)  " +
                        "LEFT OUTER JOIN bezahlart ON (bestellungen_produkte._ba_bezahlart = bezahlart._id)  " +
                        "LEFT OUTER JOIN user ON (bestellungen._b_user_id = user._id)  " +
                        "LEFT OUTER JOIN kellner ON (user._u_kellner_id = kellner._id)  " +
                        "LEFT OUTER JOIN ziel ON (bestellungen._b_ziel_id = ziel._id)  " +
                        "LEFT OUTER JOIN produkte ON (bestellungen_produkte._bp_produkt = produkte._id)  " +
                        "LEFT OUTER JOIN produktgruppen ON (produkte._p_produktgruppe_id = produktgruppen._id)  " +
                        "LEFT OUTER JOIN erzeugerstandort ON (produkte._p_erzeugerstandort_id = erzeugerstandort._id) " +
                        "ORDER BY bestellungen.b_zeit" +

                        ")";

                // The inner query joins each ordered product to its order, bill, discount, payment
                // method, user and product data, sorted by order time; the outer query formats it.
                // Paid items get the price cut by ra_wert percent (10.00 with 20 gives 8.00);
                // unpaid items get 0. Calendar week '02' plus 1 is 3, padded to '003' and cut to
                // '03/2014'. turn_time and turn_date come from subqueries over all orders, so
                // every row carries the same value.
                cursor = db.rawQuery(query, null);
            }
            catch (Exception e) {
                AppLog.logError(null, e);
                cursor = null;
                success = false;
            }

            AppLog.logInfo(TAG, "load data done: " + success);

            AppLog.logInfo(TAG, "write cells...");

            // Called even when the query failed. A -1 return clears success and leaves mRowOffset
            // unchanged; otherwise the returned value becomes the next start row.
            int offset = methodWriteCells(cursor, mRowOffset, columnTypes);

            if (offset == -1)
                success = false;
            else
                mRowOffset = offset;

            AppLog.logInfo(TAG, "write done: " + success + " offset: " + mRowOffset);

            // Closed per database only after writing, since the library reads the cursor during
            // writeCells.
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }

        AppLog.logInfo(TAG, "save...");

        // The & evaluates methodSaveExcel even after earlier failures, so a save is still
        // attempted; saved reports the combined result.
        boolean saved = success & methodSaveExcel();

        AppLog.logInfo(TAG, "save done: " + saved);
    }
}
