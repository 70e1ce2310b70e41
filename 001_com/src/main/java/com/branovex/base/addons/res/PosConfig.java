/*
 * Maps the local pos.config table for one POS configuration record and mirrors parts of it to
 * files under the micropos folder of the external path. Many column declarations pass
 * getOdooPOSConfidID() and a preference key to setBackupPref, so the stored configuration id is
 * read from preferences while the model is built. onModelUpgrade adds columns by schema version,
 * and the allow* overrides let local edits reach the server only as updates. onSyncFinished runs
 * after a sync and writes the logo images and config.cfg to disk. When the record holds no
 * configuration, it instead reads config.cfg back into the record.
 */
package com.branovex.base.addons.res;

import app.log.AppLog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.branovex.core.orm.ODataRow;
import com.branovex.core.orm.OModel;
import com.branovex.core.orm.OValues;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OBlob;
import com.branovex.core.orm.fields.types.OBoolean;
import com.branovex.core.orm.fields.types.ODateTime;
import com.branovex.core.orm.fields.types.OInteger;
import com.branovex.core.orm.fields.types.OSelection;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.support.OUser;
import com.velralor.pos.common.VariantHelper;
import com.branovex.core.utils.BitmapUtils;
import com.branovex.core.utils.ODateUtils;
import com.branovex.core.utils.OPreferenceManager;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * The record of interest is the one whose id equals getOdooPOSConfidID(); every select and update
 * in this class filters on that id with "id=?".
 */
public class PosConfig extends OModel {
    public static final String TAG = PosConfig.class.getSimpleName();

    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.pos_config";

    /**
     * Required name, limited to 100 characters; like most columns here it is registered for backup
     * under its preference key together with the current configuration id.
     */
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100).setBackupPref(getOdooPOSConfidID(), "posConfigName").setRequired();

    /**
     * Unlike most columns, in_use, system_type, tse_info and the logo and configuration columns
     * with their dates get no backup preference.
     */
    OColumn in_use = new OColumn("in_use", OBoolean.class);
    OColumn active_license = new OColumn("active_license", OBoolean.class).setBackupPref(getOdooPOSConfidID(), "posConfigLicenseStatus");
    OColumn maxdev = new OColumn("maxdev", OInteger.class).setBackupPref(getOdooPOSConfidID(), "posConfigMaxClientLicense");

    OColumn system_type = new OColumn("system_type", OInteger.class);

    OColumn tse_enabled = new OColumn("tse_enabled", OBoolean.class).setBackupPref(getOdooPOSConfidID(), "posConfigTSEEnabled");
    OColumn tse_id = new OColumn("tse_id", OVarchar.class).setBackupPref(getOdooPOSConfidID(), "posConfigTSEId");
    OColumn tse_devicetype = new OColumn("tse_devicetype", OVarchar.class).setBackupPref(getOdooPOSConfidID(), "posConfigTSEDeviceType");
    OColumn tse_qrcode = new OColumn("tse_qrcode", OBoolean.class).setBackupPref(getOdooPOSConfidID(), "posConfigTSEQRCode");
    OColumn tse_api_key = new OColumn("tse_api_key", OVarchar.class).setBackupPref(getOdooPOSConfidID(), "posConfigTSEApiKey");
    OColumn tse_api_secret = new OColumn("tse_api_secret", OVarchar.class).setBackupPref(getOdooPOSConfidID(), "posConfigTSEApiSecret");
    OColumn tse_api_puk = new OColumn("tse_api_puk", OVarchar.class).setBackupPref(getOdooPOSConfidID(), "posConfigTSEApiPUK");
    OColumn tse_api_pin = new OColumn("tse_api_pin", OVarchar.class).setBackupPref(getOdooPOSConfidID(), "posConfigTSEApiPIN");
    OColumn tse_fiskaly_model = new OColumn("tse_fiskaly_model", OInteger.class).setBackupPref(getOdooPOSConfidID(), "posConfigTSEApiKModel");

    /**
     * Defaults: cash_book and cash_book_no_validation start false, cash_book_print_receipt starts
     * true.
     */
    OColumn cash_book = new OColumn("cash_book", OBoolean.class).setBackupPref(getOdooPOSConfidID(), "posConfigCashBookEnabled").setDefaultValue(false);
    OColumn cash_book_print_receipt = new OColumn("cash_book_print_receipt", OBoolean.class).setBackupPref(getOdooPOSConfidID(), "posConfigCashBookPrintReceipt").setDefaultValue(true);
    OColumn cash_book_no_validation = new OColumn("cash_book_no_validation", OBoolean.class).setBackupPref(getOdooPOSConfidID(), "posConfigCashBookNoValidation").setDefaultValue(false);

    OColumn customer_type = new OColumn("customer_type", OSelection.class).setBackupPref(getOdooPOSConfidID(), "posConfigCustomerType");
    OColumn special_subscription = new OColumn("special_subscription", OBoolean.class).setBackupPref(getOdooPOSConfidID(), "posConfigSpecialSubscription").setDefaultValue(false);

    /**
     * Logo blobs are read back as strings in onSyncFinished and decoded through
     * BitmapUtils.getBitmapImage; each *_date column is compared with the last sync time to decide
     * whether its file is rewritten.
     */
    OColumn pos_logo = new OColumn("pos_logo", OBlob.class);
    OColumn pos_logo_date = new OColumn("pos_logo_date", ODateTime.class);
    OColumn pos_customer_screen_logo = new OColumn("pos_customer_screen_logo", OBlob.class);
    OColumn pos_customer_screen_logo_date = new OColumn("pos_customer_screen_logo_date", ODateTime.class);
    /**
     * Holds the text of config.cfg in java.util.Properties format; onSyncFinished copies it to the
     * file or fills it from the file.
     */
    OColumn pos_configuration = new OColumn("pos_configuration", OVarchar.class);
    OColumn pos_configuration_date = new OColumn("pos_configuration_date", ODateTime.class);

    OColumn pos_payment_connector_data = new OColumn("pos_payment_connector_data", OVarchar.class).setBackupPref(getOdooPOSConfidID(), "posPaymentConfig");

    OColumn tse_info = new OColumn("tse_info", OVarchar.class);

    OColumn cash_book_reset = new OColumn("cash_book_reset", OBoolean.class).setBackupPref(getOdooPOSConfidID(), "posConfigCashBookReset").setDefaultValue(false);
    OColumn cash_book_Incognito = new OColumn("cash_book_Incognito", OBoolean.class).setBackupPref(getOdooPOSConfidID(), "posConfigCashBookIncognito").setDefaultValue(false);
    OColumn cash_book_other_paymentmethods_allowed = new OColumn("cash_book_other_paymentmethods_allowed", OBoolean.class).setBackupPref(getOdooPOSConfidID(), "posConfigCashBookOtherPaymentmethodsAllowed").setDefaultValue(false);


    /**
     * Binds the model to the server model pos.config for the given user and turns off mail chatter
     * for it.
     */
    public PosConfig(Context context, OUser user) {
        super(context, "pos.config", user);
        setHasMailChatter(false);
    }

    /**
     * Overwrites the file at path with fileData using FileWriter and the platform default charset;
     * any error, such as a missing directory, is logged and swallowed, so callers cannot detect a
     * failed write.
     */
    private void saveFile(Context c, String fileData, String path) {
        try {
            File file = new File(path);
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            try {
                writer.write(fileData);
            } finally {
                writer.close();
            }
        }
        catch (Exception e) {
            AppLog.w(TAG, "saveFile() ERROR, path: " + path, e);
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100, replacing any file at path; a null bitmap or a
     * stream that cannot be opened fails inside the try and is only logged.
     */
    private void saveJPGE(Bitmap image, String path) {
        File logofile = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(logofile);
            // Flush only runs when compress reports success; the stream is closed on every path.
            if (image.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            AppLog.w(TAG, "saveJPGE() ERROR, path: " + path, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    AppLog.w(TAG, "saveJPGE() close ERROR, path: " + path, e);
                }
            }
        }
    }

    /**
     * Builds a new OPreferenceManager on the application context on each call and reads
     * "__posConfigID", returning 0 when the key is absent.
     */
    public int getOdooPOSConfidID() {
        OPreferenceManager preferenceManager = new OPreferenceManager(getContext().getApplicationContext(), true);
        return preferenceManager.getInt("__posConfigID", 0);
    }

    /**
     * Each block checks only newVersion, so an upgrade from 30 to 48 re-runs every ALTER from
     * version 16 upward. SQLite rejects ALTERs for columns that already exist, and the empty catch
     * blocks skip those, so only the missing columns are added. Boolean fields are added with SQL
     * type VARCHAR.
     */
    @Override
    public void onModelUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.info(TAG, "onModelUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);

        // Example: an upgrade from 15 to 16 adds active_license and maxdev, and every later
        // upgrade retries both and fails silently.
        if (newVersion >= 16) {
            AppLog.info(TAG, "Add Column active_license");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN active_license VARCHAR");
            } catch (Exception e) {}
        }
        if (newVersion >= 16) {
            AppLog.info(TAG, "Add Column maxdev");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN maxdev INTEGER");
            } catch (Exception e) {}
        }

        if (newVersion >= 21) {
            AppLog.info(TAG, "Add Column system_type");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN system_type INTEGER");
            } catch (Exception e) {}
        }

        if (newVersion >= 22) {
            AppLog.info(TAG, "Add Column tse_enabled");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN tse_enabled VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column tse_id");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN tse_id VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column tse_devicetype");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN tse_devicetype VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column tse_qrcode");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN tse_qrcode VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column tse_api_key");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN tse_api_key VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column tse_api_secret");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN tse_api_secret VARCHAR");
            } catch (Exception e) {}
        }

        if (newVersion >= 24) {
            AppLog.info(TAG, "Add Column cash_book");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN cash_book VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column cash_book_print_receipt");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN cash_book_print_receipt VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column cash_book_no_validation");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN cash_book_no_validation VARCHAR");
            } catch (Exception e) {}
        }

        if (newVersion >= 26) {
            AppLog.info(TAG, "Add Column tse_api_puk");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN tse_api_puk VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column tse_api_pin");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN tse_api_pin VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column tse_fiskaly_model");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN tse_fiskaly_model INTEGER");
            } catch (Exception e) {}
        }

        if (newVersion >= 27) {
            AppLog.info(TAG, "Add Column customer_type");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN customer_type VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column special_subscription");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN special_subscription VARCHAR");
            } catch (Exception e) {}
        }

        if (newVersion >= 28) {
            AppLog.info(TAG, "Add Column pos_logo");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN pos_logo BLOB");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column pos_logo_date");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN pos_logo_date VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column pos_customer_screen_logo");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN pos_customer_screen_logo BLOB");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column pos_customer_screen_logo_date");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN pos_customer_screen_logo_date VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column pos_configuration");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN pos_configuration VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column pos_configuration_date");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN pos_configuration_date VARCHAR");
            } catch (Exception e) {}
        }

        if (newVersion >= 29) {
            AppLog.info(TAG, "Add Column pos_payment_connector_data");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN pos_payment_connector_data VARCHAR");
            } catch (Exception e) {}
        }

        if (newVersion >= 42) {
            AppLog.info(TAG, "Add Column cash_book_Incognito");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN cash_book_Incognito VARCHAR");
            } catch (Exception e) {}
            AppLog.info(TAG, "Add Column cash_book_reset");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN cash_book_reset VARCHAR");
            } catch (Exception e) {}
        }

        if (newVersion >= 43) {
            AppLog.info(TAG, "Add Column tse_info");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN tse_info VARCHAR");
            } catch (Exception e) {}
        }

        if (newVersion >= 48) {
            AppLog.info(TAG, "Add Column cash_book_other_paymentmethods_allowed");
            try {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN cash_book_other_paymentmethods_allowed VARCHAR");
            } catch (Exception e) {}
        }

        // Runs after every ALTER above has been attempted, so the base upgrade sees the added
        // columns.
        super.onModelUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Records originate on the server: local changes may go back only as updates, never as creates
     * or deletes, while deleting rows locally is allowed.
     */
    @Override
    public boolean allowCreateRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowUpdateRecordOnServer() {
        return true;
    }

    @Override
    public boolean allowDeleteRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowDeleteRecordInLocal() {
        return true;
    }

    /**
     * result is parsed as the last sync time in "yyyy-MM-dd HH:mm:ss" form. The method returns
     * true only on the branch where the stored configuration is empty; that happens whether or not
     * config.cfg could be read. Every other path returns false.
     */
    @Override
    public boolean onSyncFinished(String result) {
        if (result != null) {
            Date lastSync = ODateUtils.createDateObject(result, "yyyy-MM-dd HH:mm:ss", true);
            String[] filter = new String[]{String.valueOf(getOdooPOSConfidID())};
            // This first query fetches only the dates and the configuration text; each logo blob
            // is selected separately, and only when its file must be rewritten.
            List<ODataRow> records = select(new String[]{"pos_logo_date", "pos_customer_screen_logo_date", "pos_configuration_date", "pos_configuration"}, "id=?", filter);
            if (records.size() > 0) {
                AppLog.info(TAG, "POS Config, last sync: " + lastSync);
                // Logo.jpg, CustomerScreen.jpg and config.cfg all live in this folder; nothing
                // here creates the folder.
                String path =  VariantHelper.getExternalPath(getContext()) + "/micropos/";
                Date posLogoDate = ODateUtils.createDateObject(records.get(0).getString("pos_logo_date"), "yyyy-MM-dd HH:mm:ss", true);
                Date posCustLogoDate = ODateUtils.createDateObject(records.get(0).getString("pos_customer_screen_logo_date"), "yyyy-MM-dd HH:mm:ss", true);
                Date posConfigDate = ODateUtils.createDateObject(records.get(0).getString("pos_configuration_date"), "yyyy-MM-dd HH:mm:ss", true);
                String logoPath = path + "Logo.jpg";
                File file = new File(logoPath);
                // && binds tighter than ||, so the logo is rewritten when its date is later than
                // the last sync or whenever Logo.jpg is missing. Example: with a logo date of
                // 10:05 and a last sync at 10:00 it is rewritten; with a date of 09:00 and the
                // file present it is skipped.
                if (posLogoDate != null && posLogoDate.after(lastSync) || !file.exists()) {
                    AppLog.info(TAG, "update Logo");
                    List<ODataRow> logoRecords = select(new String[]{"pos_logo"}, "id=?", filter);
                    if (logoRecords.size() > 0) {
                        String logo = logoRecords.get(0).getString("pos_logo");
                        // A null value or the literal string "false" counts as no logo, and the
                        // existing file is deleted. delete returns false when the file was already
                        // absent, which is only logged.
                        if (logo != null && !logo.equals("false")) {
                            AppLog.info(TAG, "save Logo");
                            saveJPGE(BitmapUtils.getBitmapImage(getContext(), logo), logoPath);
                        } else {

                            AppLog.info(TAG, "delete logo, ret: " + file.delete());
                        }
                    }
                }

                String customerLogoPath = path + "CustomerScreen.jpg";
                file = new File(customerLogoPath);
                // Same rule as the main logo: a newer date or a missing CustomerScreen.jpg
                // triggers a rewrite, and an empty value deletes the file.
                if (posCustLogoDate != null && posCustLogoDate.after(lastSync) || !file.exists()) {
                    AppLog.info(TAG, "update Customer Logo");
                    List<ODataRow> customerLogoRecords = select(new String[]{"pos_customer_screen_logo"}, "id=?", filter);
                    if (customerLogoRecords.size() > 0) {
                        String customerLogo = customerLogoRecords.get(0).getString("pos_customer_screen_logo");
                        if (customerLogo != null && !customerLogo.equals("false")) {
                            AppLog.info(TAG, "update customer logo");
                            saveJPGE(BitmapUtils.getBitmapImage(getContext(), customerLogo), customerLogoPath);
                        } else {
                            AppLog.info(TAG, "delete customer logo, ret: " + file.delete());
                        }
                    }
                }

                // This value decides the direction of the copy. Empty or "false" pushes the local
                // config.cfg up into the record; otherwise a newer record version is written down
                // to config.cfg.
                String posConfigData = records.get(0).getString("pos_configuration");
                if (posConfigData == null || posConfigData.equals("false")) {
                    // Loading config.cfg into Properties and storing it again writes it in
                    // Properties format, with escaped characters and the comment line that store
                    // adds. If config.cfg is missing, FileInputStream throws and the catch only
                    // logs, leaving the record unchanged.
                    try {
                        File fileCfg = new File(path + "config.cfg");
                        Properties prop = new Properties();
                        FileInputStream cfgStream = new FileInputStream(fileCfg);
                        try {
                            prop.load(cfgStream);
                        } finally {
                            cfgStream.close();
                        }
                        // store writes into memory rather than to the file, so config.cfg itself
                        // is left as it was.
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        prop.store(outputStream, null);
                        String dbValue = outputStream.toString();

                        AppLog.info(TAG, "dbValue: " + dbValue);

                        dbValue.replace("Um die Kassenlade noch vor dem Drucken zu öffnen. Manche Kunden habens eilig", "");

                        // Only pos_configuration is changed, on the same id filter as the earlier
                        // select.
                        OValues values = new OValues();
                        values.put("pos_configuration", dbValue);
                        AppLog.info(TAG, "upload Config File, ret: " + update("id=?", filter, values));
                    } catch (Exception e) {
                        AppLog.w(TAG, "Load/Store Config File error: " + e);
                    }
                    // Returned after any attempt on this branch, including a failed file read.
                    return true;
                } else {
                    // With stored text present, config.cfg is rewritten only if
                    // pos_configuration_date is later than the last sync; a null or older date
                    // leaves the file untouched.
                    if (posConfigDate != null && posConfigDate.after(lastSync)) {
                        AppLog.info(TAG, "update Config File");
                        // Re-queries the row with the same id before writing.
                        if (select(new String[]{"pos_configuration"}, "id=?", filter).size() > 0 && !posConfigData.equals("false")) {
                            AppLog.info(TAG, "update configuration");
                            saveFile(getContext(), posConfigData, path + "config.cfg");
                            // After saveFile, an explicit broadcast goes to the ConfigFileChanged
                            // receiver class in this app's own package. It is sent even when
                            // saveFile only logged an error.
                            Intent brIntent = new Intent();
                            brIntent.setComponent(new ComponentName(getContext().getPackageName(), "com.velralor.pos.broadcastreceiver.ConfigFileChanged"));
                            getContext().sendBroadcast(brIntent);
                        }
                    }
                }
            }
        }
        // Reached when result is null, when no row has the configured id, or after the
        // record-to-file branch.
        return false;
    }
}
