/*
 * Provides a login screen built in code, together with static helpers over cloud state. The screen
 * collects host, database, user and password and logs in on a worker thread. On success it stores
 * and activates the account and fetches the POS machines, then, on the UI thread, enables sync and
 * answers the AccountManager. The static getters read the cloud preferences; most setters write
 * the preference and the PosConfig row of the active account, optionally syncing that row. The
 * common data helpers read and write Commondata rows keyed by k_konfigurations_typ, and the
 * retrieve methods turn such rows into local flags.
 */
package com.branovex.core.account;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branovex.base.addons.res.Commondata;
import com.branovex.base.addons.res.PosConfig;
import com.branovex.base.addons.res.ResCompany;
import com.branovex.core.auth.OdooAccountManager;
import com.branovex.core.orm.ODataRow;
import com.branovex.core.orm.OValues;
import com.branovex.core.orm.ServerDataHelper;
import com.branovex.core.rpc.helper.utils.gson.OdooResult;
import com.branovex.core.support.OUser;
import com.branovex.core.support.sync.SyncUtils;
import com.branovex.core.utils.OPreferenceManager;
import com.velralor.pos.db.Datenbankzugriff;

import java.util.List;
import java.util.Map;

import app.log.AppLog;
import app.storage.CloudSupporter;

/**
 * Cloud (Odoo) login screen, and the store of the settings that come with the cloud POS
 * configuration. The POS configuration values are the ones the sync keeps in the cloud adapter
 * preferences (see the backup keys of PosConfig); the common data rows live in the Commondata
 * model of the logged-in account.
 */
public class OdooLogin extends AppCompatActivity {
    private static final String TAG = "OdooLogin";

    /** isLicenseActiv: the cloud licence of this POS configuration is active. */
    public static final int LICENSE_ACTIVE = 3;
    /** isLicenseActiv: no active cloud licence is stored. */
    public static final int LICENSE_NOT_ACTIVE = 2;

    /**
     * Created by field in onCreate and read back in onLoginClick.
     */
    private EditText hostEdit;
    private EditText databaseEdit;
    private EditText userEdit;
    private EditText passwordEdit;
    private TextView statusView;

    // ---------------------------------------------------------------- screen

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code; each field call appends its view, so the call order is the
        // on-screen order.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        hostEdit = field(layout, "https://");
        databaseEdit = field(layout, "database");
        userEdit = field(layout, "user");
        passwordEdit = field(layout, "password");
        // Masks the password as it is typed.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(this);
        login.setText(android.R.string.ok);
        login.setOnClickListener(this::onLoginClick);
        layout.addView(login);
        layout.addView(statusView);
        setContentView(layout);
        // Prefills host, database and user from an active account; the password is never
        // prefilled.
        OUser user = OdooAccountManager.getActiveUser(this);
        if (user != null) {
            hostEdit.setText(user.getHost());
            databaseEdit.setText(user.getDatabase());
            userEdit.setText(user.getUsername());
            statusView.setText(user.getAndroidName());
        }
    }

    /**
     * Adds the field to the layout as a side effect, besides returning it.
     */
    private EditText field(LinearLayout layout, String hint) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setSingleLine(true);
        layout.addView(edit);
        return edit;
    }

    /**
     * Logs in on the server through the JSON-RPC client; only a login the server accepts is stored
     * as the active account (with the ids the server gave) with this device's POS configuration,
     * reported back to the AccountManager, and its sync set up. A refused login shows its message
     * and makes no account.
     */
    private void onLoginClick(View v) {
        OUser user = new OUser();
        // Host, database and user are trimmed; the password is taken exactly as typed.
        user.setHost(hostEdit.getText().toString().trim());
        user.setDatabase(databaseEdit.getText().toString().trim());
        user.setUsername(userEdit.getText().toString().trim());
        user.setPassword(passwordEdit.getText().toString());
        // An empty host, database or user returns silently with the button still enabled; an empty
        // password is allowed.
        if (user.getHost().isEmpty() || user.getDatabase().isEmpty() || user.getUsername().isEmpty()) {
            return;
        }
        // Disabled while the worker runs; only the failure path enables it again, and success
        // finishes the activity.
        v.setEnabled(false);
        // The login and the account setup do network and database work, so they run off the UI
        // thread.
        new Thread(() -> {
            try {
                OdooResult result = new ServerDataHelper(getApplicationContext(), null, user).login();
                user.setUserId(result.getInt("uid"));
                user.setPartnerId(result.getInt("partner_id"));
                user.setCompanyId(result.getInt("company_id"));
                // The name is set only when the result holds a string.
                if (result.get("name") instanceof String) {
                    user.setName(result.getString("name"));
                }
                // The timezone is taken only when user_context is a map whose tz is a string.
                if (result.get("user_context") instanceof Map && ((Map<?, ?>) result.get("user_context")).get("tz") instanceof String) {
                    user.setTimezone((String) ((Map<?, ?>) result.get("user_context")).get("tz"));
                }
                user.setActive(true);
                // The account is created before login selects it by its android name.
                OdooAccountManager.createAccount(this, user);
                OdooAccountManager.login(this, user.getAndroidName());
                // Runs on the worker thread, after the account is active.
                MultiPOS.fetchPosMachine(this, cloudPrefs(this), true, true); // this device's POS configuration and machines
                // UI work must go back to the main thread.
                runOnUiThread(() -> onLoggedIn(user));
            } catch (Exception e) {
                AppLog.error(TAG, e);
                runOnUiThread(() -> {
                    // Shows the exception's message in the status line.
                    statusView.setText(e.getMessage());
                    v.setEnabled(true);
                });
            }
        }).start();
    }

    /** Sets up the sync of the stored, active account as the session start does. */
    private void onLoggedIn(OUser user) {
        AppLog.info(TAG, "login, account: " + user.getAndroidName());
        // Auto sync is turned on for both the order data and the master data authorities of this
        // account.
        SyncUtils syncUtils = SyncUtils.get(this, user);
        syncUtils.setAutoSync("com.branovex.core.provider.content.sync.order_data", true);
        syncUtils.setAutoSync("com.branovex.core.provider.content.sync.master_data", true);
        CloudSupporter cloudSupporter = new CloudSupporter(this);
        cloudSupporter.enableSync(true, true);
        cloudSupporter.syncMasterDataManually(true);
        // The response is present only when the AccountManager started this screen.
        AccountAuthenticatorResponse response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, user.getAndroidName());
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, OdooAccountManager.KEY_ACCOUNT_TYPE);
            response.onResult(result);
        }
        // RESULT_OK is set even when no AccountManager response was waiting.
        setResult(RESULT_OK);
        finish();
    }

    // ---------------------------------------------------------------- cloud state

    private static OPreferenceManager cloudPrefs(Context ctx) {
        // A new manager is created on each call, always with the application context.
        return new OPreferenceManager(ctx.getApplicationContext(), true);
    }

    /** An Odoo account is logged in. */
    public static boolean isCloudSetup(Context ctx) {
        return OdooAccountManager.getActiveUser(ctx.getApplicationContext()) != null;
    }

    /**
     * The licence state of the cloud POS configuration as the last sync stored it: LICENSE_ACTIVE
     * only when an account is logged in and its POS configuration carries an active licence.
     */
    public static int isLicenseActiv(Context ctx) {
        // Needs both an account and the stored flag; a flag that was never synced counts as false.
        if (isCloudSetup(ctx) && cloudPrefs(ctx).getBoolean("posConfigLicenseStatus", false)) {
            return LICENSE_ACTIVE;
        }
        return LICENSE_NOT_ACTIVE;
    }

    /** Terminals the cloud licence allows; -1 (no limit known) without a cloud account or synced limit. */
    public static int getMaxClients(Context ctx) {
        if (!isCloudSetup(ctx)) {
            return -1;
        }
        // A missing key also gives -1.
        return cloudPrefs(ctx).getInt("posConfigMaxClientLicense", -1);
    }

    public static String getCompanyName(Context ctx, OUser user) {
        return companyValue(ctx, user, "name");
    }

    public static String getCustomerNumber(Context ctx, OUser user) {
        return companyValue(ctx, user, "c_number");
    }

    /**
     * Returns an empty string for no user, no matching row, a null value or an exception.
     */
    private static String companyValue(Context ctx, OUser user, String column) {
        if (user == null) {
            return "";
        }
        try {
            // Selects the company row by the account's company id.
            List<ODataRow> rows = new ResCompany(ctx, user).select(new String[]{column}, "id=?",
                    new String[]{String.valueOf(user.getCompanyId())});
            if (!rows.isEmpty() && rows.get(0).getString(column) != null) {
                return rows.get(0).getString(column);
            }
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
        return "";
    }

    // ---------------------------------------------------------------- common data

    /**
     * Value and optional value of the common data row of this type; both null when there is no
     * such row (or no account).
     */
    public static String[] getCommonDataValue(Context ctx, OUser user, String type) {
        // Both slots stay null unless a row is found.
        String[] ret = new String[2];
        if (user == null) {
            return ret;
        }
        try {
            List<ODataRow> rows = new Commondata(ctx, user).select(
                    new String[]{"k_konfigurations_wert", "k_konfigurations_wert_opt"},
                    "k_konfigurations_typ=?", new String[]{type});
            // If several rows share the type, only the first is read.
            if (!rows.isEmpty()) {
                ret[0] = rows.get(0).getString("k_konfigurations_wert");
                ret[1] = rows.get(0).getString("k_konfigurations_wert_opt");
            }
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
        return ret;
    }

    /** Writes (or adds) the common data row of this type; the sync sends it to the server. */
    public static boolean setCommonDataValue(Context ctx, OUser user, String value, String valueOpt, String type) {
        if (user == null) {
            return false;
        }
        try {
            OValues values = new OValues();
            values.put("k_konfigurations_typ", type);
            values.put("k_konfigurations_wert", value);
            values.put("k_konfigurations_wert_opt", valueOpt);
            // Updates the row with this type or inserts one; success means the call reported more
            // than 0. For example, type TablePlanner with value "true" creates or overwrites that
            // single row.
            return new Commondata(ctx, user).insertOrUpdate("k_konfigurations_typ=?", new String[]{type}, values) > 0;
        } catch (Exception e) {
            AppLog.error(TAG, e);
            return false;
        }
    }

    // ---------------------------------------------------------------- POS configuration

    private static boolean getConfigBoolean(Context ctx, String key, boolean def) {
        return cloudPrefs(ctx).getBoolean(key, def);
    }

    private static String getConfigString(Context ctx, String key) {
        // A missing key reads as an empty string.
        return cloudPrefs(ctx).getString(key, "");
    }

    /**
     * Stores a value of the POS configuration: in the preferences and in the local PosConfig row
     * of the logged-in account; with sync set, the row is sent to the server at once.
     */
    private static void setConfigValue(Context ctx, String prefKey, String column, Object value, boolean sync) {
        OPreferenceManager pref = cloudPrefs(ctx);
        // Picks the preference call by type: Boolean and Integer get typed entries, and anything
        // else, including null, is stored as a string.
        if (value instanceof Boolean) {
            pref.setBoolean(prefKey, (Boolean) value);
        } else if (value instanceof Integer) {
            pref.putInt(prefKey, (Integer) value);
        } else {
            pref.putString(prefKey, value == null ? null : value.toString());
        }
        // The preference is written even without an account; only the row update and the sync need
        // one.
        OUser user = OdooAccountManager.getActiveUser(ctx.getApplicationContext());
        if (user == null) {
            return;
        }
        try {
            PosConfig model = new PosConfig(ctx, user);
            OValues values = new OValues();
            values.put(column, value);
            // Updates the single row whose id is getOdooPOSConfidID.
            model.update("id=?", new String[]{String.valueOf(model.getOdooPOSConfidID())}, values);
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
        // The sync runs even after a failed row update, and is skipped only by the early return.
        if (sync) {
            syncPOSConfig(ctx);
        }
    }

    /** Exchanges the POS configuration with the server now. */
    public static void syncPOSConfig(Context ctx) {
        OUser user = OdooAccountManager.getActiveUser(ctx.getApplicationContext());
        if (user == null) {
            return;
        }
        try {
            // Failures are logged and not reported to the caller.
            new PosConfig(ctx, user).quickSyncRecords(null, false);
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
    }

    public static boolean getCashBookEnabled(Context ctx) {
        return getConfigBoolean(ctx, "posConfigCashBookEnabled", false);
    }

    public static void setCashBookEnabled(Context ctx, boolean value) {
        // The cash book and payment setters always sync at once; the TSE setters below pass their
        // sync flag through.
        setConfigValue(ctx, "posConfigCashBookEnabled", "cash_book", value, true);
    }

    public static boolean getCashBookPrintReceipt(Context ctx) {
        // Defaults to true, unlike the other cash book flags.
        return getConfigBoolean(ctx, "posConfigCashBookPrintReceipt", true);
    }

    public static void setCashBookPrintReceipt(Context ctx, boolean value) {
        setConfigValue(ctx, "posConfigCashBookPrintReceipt", "cash_book_print_receipt", value, true);
    }

    public static boolean getCashBookNoValiditaion(Context ctx) {
        return getConfigBoolean(ctx, "posConfigCashBookNoValidation", false);
    }

    public static void setCashBookNoValiditaion(Context ctx, boolean value) {
        setConfigValue(ctx, "posConfigCashBookNoValidation", "cash_book_no_validation", value, true);
    }

    public static boolean getCashBookReset(Context ctx) {
        return getConfigBoolean(ctx, "posConfigCashBookReset", false);
    }

    public static void setCashBookReset(Context ctx, boolean value) {
        setConfigValue(ctx, "posConfigCashBookReset", "cash_book_reset", value, true);
    }

    public static boolean getCashBookIncognito(Context ctx) {
        return getConfigBoolean(ctx, "posConfigCashBookIncognito", false);
    }

    public static void setCashBookIncognito(Context ctx, boolean value) {
        setConfigValue(ctx, "posConfigCashBookIncognito", "cash_book_Incognito", value, true);
    }

    public static boolean getCashBookOtherPaymentmethodsAllowed(Context ctx) {
        return getConfigBoolean(ctx, "posConfigCashBookOtherPaymentmethodsAllowed", false);
    }

    public static void setCashBookOtherPaymentmethodsAllowed(Context ctx, boolean value) {
        setConfigValue(ctx, "posConfigCashBookOtherPaymentmethodsAllowed", "cash_book_other_paymentmethods_allowed", value, true);
    }

    public static String getPaymentConfig(Context ctx) {
        return getConfigString(ctx, "posPaymentConfig");
    }

    public static void setPaymentConfig(Context ctx, String value) {
        setConfigValue(ctx, "posPaymentConfig", "pos_payment_connector_data", value, true);
    }

    // ---------------------------------------------------------------- TSE

    public static boolean getTSEEnabled(Context ctx) {
        return getConfigBoolean(ctx, "posConfigTSEEnabled", false);
    }

    public static void setTSEEnabled(Context ctx, boolean value) {
        setConfigValue(ctx, "posConfigTSEEnabled", "tse_enabled", value, true);
    }

    public static boolean getTSEQRCode(Context ctx) {
        return getConfigBoolean(ctx, "posConfigTSEQRCode", false);
    }

    public static void setTSEQRCode(Context ctx, boolean value) {
        setConfigValue(ctx, "posConfigTSEQRCode", "tse_qrcode", value, true);
    }

    public static String getTSEId(Context ctx) {
        return getConfigString(ctx, "posConfigTSEId");
    }

    public static void setTSEId(Context ctx, String value, boolean sync) {
        setConfigValue(ctx, "posConfigTSEId", "tse_id", value, sync);
    }

    public static String getTSEDeviceType(Context ctx) {
        return getConfigString(ctx, "posConfigTSEDeviceType");
    }

    public static void setTSEDeviceType(Context ctx, String value, boolean sync) {
        setConfigValue(ctx, "posConfigTSEDeviceType", "tse_devicetype", value, sync);
    }

    public static String getTSEApiKey(Context ctx) {
        return getConfigString(ctx, "posConfigTSEApiKey");
    }

    public static void setTSEApiKey(Context ctx, String value, boolean sync) {
        setConfigValue(ctx, "posConfigTSEApiKey", "tse_api_key", value, sync);
    }

    public static String getTSEApiSecret(Context ctx) {
        return getConfigString(ctx, "posConfigTSEApiSecret");
    }

    public static void setTSEApiSecret(Context ctx, String value, boolean sync) {
        setConfigValue(ctx, "posConfigTSEApiSecret", "tse_api_secret", value, sync);
    }

    public static String getTSEApiPUK(Context ctx) {
        return getConfigString(ctx, "posConfigTSEApiPUK");
    }

    public static void setTSEApiPUK(Context ctx, String value, boolean sync) {
        setConfigValue(ctx, "posConfigTSEApiPUK", "tse_api_puk", value, sync);
    }

    public static String getTSEApiPIN(Context ctx) {
        return getConfigString(ctx, "posConfigTSEApiPIN");
    }

    public static void setTSEApiPIN(Context ctx, String value, boolean sync) {
        setConfigValue(ctx, "posConfigTSEApiPIN", "tse_api_pin", value, sync);
    }

    public static int getTSEApiModel(Context ctx) {
        // Read as an int with a default of 0, and written through the Integer branch of
        // setConfigValue.
        return cloudPrefs(ctx).getInt("posConfigTSEApiKModel", 0);
    }

    public static void setTSEApiModel(Context ctx, int value, boolean sync) {
        setConfigValue(ctx, "posConfigTSEApiKModel", "tse_fiskaly_model", value, sync);
    }

    /** The fiskaly API's base address; the POS configuration has no column for it, so it is kept in the preferences only (empty: the address the device names). */
    public static String getTSEApiUrl(Context ctx) {
        return getConfigString(ctx, "posConfigTSEApiUrl");
    }

    /** The TSE info (JSON) goes to the PosConfig row only; it has no preference. */
    public static void setTSEInfo(Context ctx, String info, boolean sync) {
        // Mirrors the row update and sync of setConfigValue, without the preference write.
        OUser user = OdooAccountManager.getActiveUser(ctx.getApplicationContext());
        if (user == null) {
            return;
        }
        try {
            PosConfig model = new PosConfig(ctx, user);
            OValues values = new OValues();
            values.put("tse_info", info);
            model.update("id=?", new String[]{String.valueOf(model.getOdooPOSConfidID())}, values);
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
        if (sync) {
            syncPOSConfig(ctx);
        }
    }

    // ---------------------------------------------------------------- features from the cloud

    public static boolean getBasicRetailVersion(Context ctx) {
        // Kept only in the preferences, with no PosConfig column.
        return cloudPrefs(ctx).getBoolean("basicRetailVersion", false);
    }

    public static void setBasicRetailVersion(Context ctx, boolean value) {
        cloudPrefs(ctx).setBoolean("basicRetailVersion", value);
    }

    public static void retrieveBasicRetailVersion(Context ctx) {
        // With no common data row or no account the value is null, so the flag is stored as false.
        setBasicRetailVersion(ctx, commonDataFlag(ctx, "basicRetailVersion"));
    }

    /** The table plan is switched by the "TablePlanner" row of the POS configuration table. */
    public static void setTablePlanner(Context ctx, boolean value) {
        // Written to the local configuration table as "true" or "false".
        Datenbankzugriff.getInstance(ctx.getApplicationContext()).setKonfigValue("TablePlanner", String.valueOf(value), null, null);
    }

    public static void retrieveTablePlanner(Context ctx) {
        setTablePlanner(ctx, commonDataFlag(ctx, "TablePlanner"));
    }

    public static void setFilterProduct(Context ctx, boolean value) {
        cloudPrefs(ctx).setBoolean("filterProduct", value);
    }

    public static void retrieveFilterProduct(Context ctx) {
        setFilterProduct(ctx, commonDataFlag(ctx, "filterProduct"));
    }

    /** The common data row of this type holds "true" as its value. */
    private static boolean commonDataFlag(Context ctx, String type) {
        String[] value = getCommonDataValue(ctx, OdooAccountManager.getActiveUser(ctx.getApplicationContext()), type);
        // Case-insensitive: "TRUE" gives true, while "1" or null give false.
        return Boolean.parseBoolean(value[0]);
    }
}
