/*
 * Builds the start-screen settings screen of the point-of-sale app from two preference XML
 * resources, then prunes and wires it according to the device's order-up function mode, the
 * demo-mode flag and whether a customer display exists. Sensitive entries open a PasswordDialog,
 * and only callbacks carrying dialog ID 823731 are acted on: they enable or disable groups of
 * preferences, revert a checkbox or dismiss an already open edit dialog. TSE and cashbook values
 * are read from OdooLogin getters into the widgets when the screen opens and written back through
 * one-shot BackgroundTask subclasses that show a progress dialog. Other values live in the default
 * SharedPreferences, and the init* helpers keep their summaries in step through setEditTextSummary
 * and setListSummary. The Dropbox token lives in its own preferences file, which onResume,
 * DBClearKeys and DBCheckAuth read and write. Changing the function mode restarts the activity, so
 * onCreate runs again and redoes the pruning for the new mode.
 */
package com.velralor.pos.einstellungen;

import app.toast.ToastHelper;

import app.display.CustomerDisplayManager;

import app.log.AppLog;
import app.log.DeviceHelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import changelog.ChangeLogDialog;

import com.andreabaccega.widget.FormEditText;
import com.dropbox.core.android.Auth;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.CSearchDBFiles;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.Cryption;
import com.velralor.pos.common.Installation;
import com.velralor.pos.validator.AESKeyValidator;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.CharBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import app.task.BackgroundTask;

import app.dialogs.DialogClickListener3;
import app.dialogs.DropboxRestoreDialog;
import app.dialogs.PasswordDialog;
import app.dialogs.StorageRestoreDialog;

/**
 * All wiring happens in onCreate, whose calls to findPreference cast their results directly and so
 * expect each key to be present in the inflated XML at that moment. The lock* helpers check each
 * lookup for null instead, because by the time they run the mode-dependent pruning may already
 * have removed some of their keys.
 */
public class StartScreenEinstellungenFragment extends PreferenceFragment {
    /**
     * Log tag for AppLog calls made by the fragment itself; the inner task classes pass the same
     * literal directly.
     */
    private static final String TAG = "StartScreenEinstFrag...";

    /**
     * Name of the private SharedPreferences file that holds only the Dropbox token and user id.
     * Keeping it apart from the default preferences lets DBClearKeys wipe the whole file without
     * touching any app setting.
     */
    public static final String DB_ACCOUNT_PREFS_NAME = "octobox_db_prefs";
    // API info for actual dropbox server
    final static public String DB_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final static public String DB_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    /**
     * Set only by DBCheckAuth, from whether the token key exists. The Dropbox click listener reads
     * it to decide between disconnect and connect, which is why DBCheckAuth is called before that
     * listener is installed.
     */
    private boolean mDBConnected;
    /**
     * Assigned only inside the RKSV/TSE branch of onCreate; when that branch is skipped the field
     * stays null and no AES dialog handling is installed.
     */
    private AESKeyPreference mAESKeyPref;
    int mResultCode = 0;

    /**
     * Key inside DB_ACCOUNT_PREFS_NAME under which the OAuth2 access token is stored. Its mere
     * presence, whatever the value, counts as "connected" in DBCheckAuth.
     */
    public static final String DB_ACCESS_SECRET_NAME = "DB_ACCESS_SECRET";
    /**
     * Key inside DB_ACCOUNT_PREFS_NAME for the Dropbox user id; onResume rewrites it whenever Auth
     * reports a different uid.
     */
    public static final String DB_ACCESS_USER_ID = "DB_ACCESS_USER_ID";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the main settings tree. Every findPreference call up to the second
        // addPreferencesFromResource near the end of onCreate searches only the entries from this
        // resource.
        addPreferencesFromResource(R.xml.einstellungen_startscreen);

        // Customer Screen
        Preference mCustomerScreen = findPreference("pref_CustomerScreenEnable");
        // Without a customer display the toggle is taken out of the pref_KatScreen category, so no
        // listener is needed; with one, the helper attaches the listener and sets the on/off
        // summary.
        if (DeviceHelper.hasCustomerDisplay(getActivity().getApplicationContext()) == true) {
            initBenachrichtigungCustomerScreen("pref_CustomerScreenEnable");
        } else {
             PreferenceGroup category = (PreferenceGroup)
                    findPreference("pref_KatScreen");
            category.removePreference(mCustomerScreen);
        }

        // Dropbox
        final Preference mDropboxPref = findPreference("pref_DropboxConnectDisconnect");

        // Sets mDBConnected and the button title before the click listener exists, so the first
        // click already sees the stored state.
        DBCheckAuth();
        mDropboxPref
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // Disconnect path: wiping the whole Dropbox preferences file removes the
                        // token key, so the following DBCheckAuth turns the title back to the
                        // start text.
                        if (mDBConnected) {
                            DBClearKeys();
                            DBCheckAuth();
                        } else {
                            // If a login flow has just completed, Auth already holds the token and
                            // it is stored at once. Otherwise the Dropbox login is started and the
                            // token is collected later in onResume. The DBCheckAuth call that
                            // follows therefore flips the title only in the first case.
                            String oauth2AccessToken = Auth.getOAuth2Token();
                            if (oauth2AccessToken != null) {
                                SharedPreferences prefs = getActivity().getSharedPreferences(DB_ACCOUNT_PREFS_NAME, 0);
                                prefs.edit().putString(DB_ACCESS_SECRET_NAME, oauth2AccessToken).apply();
                            } else {
                                Auth.startOAuth2Authentication(getActivity(), DB_APP_KEY);
                            }
                            DBCheckAuth();
                        }
                        // Returning true marks the click as handled by this listener.
                        return true;
                    }
                });

        Preference mDropboxRestore = findPreference("pref_DropboxRestore");
        // Restore from Dropbox is gated by a password. The boolean result is passed to
        // lockDropboxRestore, which shows the confirmation dialog only for a correct password and
        // does nothing otherwise.
        mDropboxRestore.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
           	 // Show PasswordDialog
           	 FragmentManager fm = getActivity().getFragmentManager();
           	 PasswordDialog passwordDialog = PasswordDialog.newInstance("azx", new DialogClickListener3() {
         		@Override
         	    public void onDialogClick(int dialogID, boolean bOK, Bundle bundle) {
    	 			// Only callbacks carrying dialog ID 823731 are acted on; any other ID reaching
    	 			// this listener is ignored.
    	 			if (dialogID == 823731 ){
    	  					lockDropboxRestore(bOK);
    	 			}
         		}});
           	 passwordDialog.show(fm, "SystemFunctionPWDDialog");	
           	 return true;
            }
        });
        
        // Filesystem
        final Context ctx = getActivity().getApplicationContext();
        final Activity activity = getActivity();
        // Fallback shown as summary when the stored location cannot be read; "/" is also the
        // default passed to getString.
        String path = "/";
        final Preference fsLocationPref = findPreference("pref_FilesystemLocation");
        try {
            SharedPreferences pref = fsLocationPref.getSharedPreferences();
            path = pref.getString("pref_FilesystemLocation", "/");
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        // Shows the stored location as the summary before any click, so the user sees the current
        // folder at once.
        fsLocationPref.setSummary(path);
        fsLocationPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                try {
                    SharedPreferences pref = fsLocationPref.getSharedPreferences();
                    pref.getString("pref_FilesystemLocation", "/");
                } catch (Exception e) {
                    AppLog.logException(TAG, e);
                }
                // Set up the directory chooser: folders only. The chosen path is committed at once
                // and shown as the summary. The chooser asks for the storage permission before it
                // shows itself.
                new ChooserDialog(activity)
                        .withFilter(true, false, "")
                        .withChosenListener(new ChooserDialog.Result() {
                            @Override
                            public void onChoosePath(String path, File pathFile) {
                                // The chosen folder is committed synchronously, so the value is on
                                // disk before the summary is changed to match it.
                                SharedPreferences.Editor editor = fsLocationPref.getEditor();
                                editor.putString("pref_FilesystemLocation", path);
                                editor.commit();
                                fsLocationPref.setSummary(path);
                            }
                        })
                        .build()
                        .show();

                return true;
            }
        });

        Preference mFilesystemRestore = findPreference("pref_FilesystemRestore");
        // Same password-then-confirm flow as the Dropbox restore, ending in lockFilesystemRestore,
        // which opens the local storage restore dialog instead.
        mFilesystemRestore.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
           	 // Show PasswordDialog
           	 FragmentManager fm = getActivity().getFragmentManager();
           	 PasswordDialog passwordDialog = PasswordDialog.newInstance("azx", new DialogClickListener3() {
         		@Override
         	    public void onDialogClick(int dialogID, boolean bOK, Bundle bundle) {
    	 			if (dialogID == 823731 ){
    	  					lockFilesystemRestore(bOK);
    	 			}
         		}});
           	 passwordDialog.show(fm, "SystemFunctionPWDDialog");	
           	 return true;
            }
        });

        // List Config
        // Server or Client
        initListOrderUpFunction("pref_ConfigServerClient");

        // Config Screen
        FragmentManager fm = getActivity().getFragmentManager();

        Preference mConfigScreen = findPreference("pref_Config");
        // A wrong password passes false to lockConfigPreferences and so actively disables the
        // configuration entries; a correct one enables them.
        mConfigScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // Show PasswordDialog
                PasswordDialog passwordDialog = PasswordDialog.newInstance("7AjcWN", new DialogClickListener3() {
                    @Override
                    public void onDialogClick(int dialogID, boolean bOK, Bundle bundle) {
                        if (dialogID == 823731) {
                            lockConfigPreferences(bOK);
                        }
                    }
                });
                passwordDialog.show(fm, "SystemFunctionPWDDialog");
                return true;
            }
        });

        // Copy Android Id to Clipboard
        Preference mCopyAndroidId = findPreference("pref_ConfigCopyAndroidId");
        // Installation.id supplies the identifier; it is turned into a String once here and reused
        // for both the summary and the clipboard text.
        final String androidId = String.valueOf(Installation.id(ctx));
        mCopyAndroidId.setSummary(androidId);
        mCopyAndroidId.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is plain text labelled "Android ID"; a toast confirms the copy
                // afterwards.
                clipboard.setPrimaryClip(ClipData.newPlainText("Android ID", androidId));
                ToastHelper.makeText(getActivity(),R.string.pref_config_copy_android_id_header_copy_android_id_suc, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The stored flag is false unless set; together with the function mode it decides below
        // whether the RKSV and TSE screens are kept.
        boolean disableDemoMode = sharedPref.getBoolean("pref_DisableDemoMode", false);

        // Both screens are looked up before the branch so the else branch can empty them and
        // remove them from the configuration category.
        PreferenceScreen pscreenRKSV =  (PreferenceScreen)findPreference("pref_RKSV");
        PreferenceScreen pscreenTSE =  (PreferenceScreen)findPreference("pref_TSE");
        PreferenceGroup category;
        category = (PreferenceGroup) findPreference("pref_KatConfig");
        findPreference("pref_ConfigDisableUpdates");
        // Remove network preferences
        category = (PreferenceGroup) findPreference("pref_Communication");
        // The WIFI sub-category is removed from the communication screen in every mode.
        category.removePreference((PreferenceGroup) findPreference("pref_KatCommunicationWIFI")); // Remove it from Preference Category
        // RKSV and TSE settings are kept only when the function mode is not 2 and
        // pref_DisableDemoMode is true. For example, mode 0 with the flag false, or mode 2 with
        // any flag, takes the else branch, which removes both screens.
        if (orderup.getOrderUpFunction(ctx) != 2
        		&& disableDemoMode) {
            final Preference loadDBWebService = findPreference("pref_ConfigRKSV_LoadDB");
            // Fills the RKSV settings from the first local database that has RKSV enabled and a
            // complete key/cash-id pair, then refreshes the affected summaries.
            loadDBWebService.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // CSearchDBFiles.search returns the candidate databases; for each entry
                        // the file named by latestDBFileName is opened and queried directly below.
                        ArrayList<CDBNameInfo> cashIdList = CSearchDBFiles.search(getActivity(), false,
                                false,
                                false,
                                "SELECT k_konfigurations_wert FROM konfiguration WHERE k_konfigurations_typ='rksvEnabled'",
                                0, 0);
                        // A null or empty result skips the loop and falls through to the error
                        // toast after it.
                        if (cashIdList != null && cashIdList.size() > 0) {
                            for (CDBNameInfo cDBNameInfo : cashIdList) {
                                String selectedFileName = cDBNameInfo.latestDBFileName;
                                SQLiteDatabase db = CSearchDBFiles.openDB(ctx, selectedFileName);
                                Cursor c = db.rawQuery("SELECT k_konfigurations_wert FROM konfiguration WHERE k_konfigurations_typ='rksvEnabled'",null);
                                boolean rksvEnabled;
                                // Boolean.parseBoolean yields true only for the text "true",
                                // ignoring case, so any other stored value, or a missing row,
                                // moves on to the next database. Each skip closes the cursor and
                                // database it opened before continuing.
                                if (c.moveToFirst()) {
                                    String s = c.getString(0);
                                    rksvEnabled = Boolean.parseBoolean(s);
                                    if (!rksvEnabled) {
                                        c.close();
                                        db.close();
                                        continue;
                                    }
                                } else {
                                    c.close();
                                    db.close();
                                    continue;
                                }

                                // Column 0 holds the encrypted AES key, which
                                // Cryption.decryptGlobal turns into plain text; column 1 holds the
                                // cash id. Both must be non-empty, otherwise this database is
                                // skipped with all three handles closed.
                                Cursor cAes = db.rawQuery(
                                        "SELECT k_konfigurations_wert,k_konfigurations_wert_opt FROM konfiguration WHERE k_konfigurations_typ='aes_cashid'",
                                        null);

                                String aes = null;
                                String cashid = null;
                                if (cAes.moveToFirst()) {
                                    aes = Cryption.decryptGlobal(cAes.getString(0));
                                    cashid = cAes.getString(1);

                                    if (aes == null || aes.length() == 0 || cashid == null
                                            || cashid.length() == 0) {
                                        cAes.close();
                                        c.close();
                                        db.close();
                                        continue;
                                    }
                                } else {
                                    cAes.close();
                                    c.close();
                                    db.close();
                                    continue;
                                }

                                // The remaining settings are optional: a missing row keeps the
                                // default set just before the query. Here that is "0" for the
                                // signature unit and "" for the device address.
                                Cursor c1 = db.rawQuery(
                                        "SELECT k_konfigurations_wert,k_konfigurations_wert_opt FROM konfiguration WHERE k_konfigurations_typ='devicetype_devicemac'",
                                        null);
                                String signaturerstellungseinheit = "0";
                                String deviceips = "";
                                if (c1.moveToFirst()) {
                                    signaturerstellungseinheit = c1.getString(0);
                                    deviceips = c1.getString(1);
                                }
                                c1.close();

                                // The same cursor variable is reused for each single-row lookup
                                // and closed before the next query.
                                c1 = db.rawQuery(
                                        "SELECT k_konfigurations_wert FROM konfiguration WHERE k_konfigurations_typ='tid'",
                                        null);
                                String tid = "";
                                if (c1.moveToFirst()) {
                                    tid = c1.getString(0);
                                }
                                c1.close();

                                c1 = db.rawQuery(
                                        "SELECT k_konfigurations_wert FROM konfiguration WHERE k_konfigurations_typ='benid'",
                                        null);
                                String benid = "";
                                if (c1.moveToFirst()) {
                                    benid = c1.getString(0);
                                }
                                c1.close();

                                c1 = db.rawQuery(
                                        "SELECT k_konfigurations_wert FROM konfiguration WHERE k_konfigurations_typ='pin'",
                                        null);
                                String pin = "";
                                if (c1.moveToFirst()) {
                                    // The PIN is stored encrypted and decrypted the same way as
                                    // the AES key; a missing row leaves it empty.
                                    pin = Cryption.decryptGlobal(c1.getString(0));
                                }
                                c1.close();

                                c1 = db.rawQuery(
                                        "SELECT k_konfigurations_wert FROM konfiguration WHERE k_konfigurations_typ='timeout'",
                                        null);
                                // Default timeout text when the database has no timeout row.
                                String timeout = "2000";
                                if (c1.moveToFirst()) {
                                    timeout = c1.getString(0);
                                }
                                c1.close();

                                c1 = db.rawQuery(
                                        "SELECT k_konfigurations_wert,k_konfigurations_wert_opt FROM konfiguration WHERE k_konfigurations_typ='net_pwd_user'",
                                        null);
                                String npwd = "";
                                String nuser = "";
                                if (c1.moveToFirst()) {
                                    // Column 0 holds the encrypted network password and column 1
                                    // the user name; both stay empty if the row is missing.
                                    npwd = Cryption.decryptGlobal(c1.getString(0));
                                    nuser = c1.getString(1);
                                }
                                c1.close();

                                // Setze Preferences
                                SharedPreferences sharedPref = PreferenceManager
                                        .getDefaultSharedPreferences(ctx);

                                // All values are staged in one editor and written together by the
                                // commit further down, after the database handles are closed.
                                SharedPreferences.Editor editor = sharedPref.edit();

                                editor.putString("pref_ConfigRKSV_AES", aes);
                                editor.putString("pref_ConfigCashID", cashid);
                                editor.putString("pref_ConfigRKSV_Signaturerstellungseinheit",
                                        signaturerstellungseinheit);
                                editor.putString("pref_ConfigRKSV_DeviceAddress", deviceips);
                                // By this point rksvEnabled can only be true, because every false
                                // or missing case continued the loop earlier.
                                editor.putBoolean("pref_RKSVActivate", rksvEnabled);
                                editor.putString("pref_ConfigRKSV_webservice_tid", tid);
                                editor.putString("pref_ConfigRKSV_webservice_benid", benid);
                                editor.putString("pref_ConfigRKSV_webservice_pin", pin);
                                editor.putString("pref_ConfigRKSV_Timeout", timeout);
                                editor.putString("pref_ConfigRKSV_Signaturerstellungseinheit_Passwort", npwd);
                                editor.putString("pref_ConfigRKSV_Signaturerstellungseinheit_User", nuser);

                                cAes.close();
                                c.close();
                                db.close();
                                // commit writes synchronously, so the summaries refreshed below
                                // and reflectATrustOnlineAccount read the new values.
                                editor.commit();

                                ToastHelper.makeText(getActivity(),R.string.pref_rksv_header_download_webservice_db_message_suc, Toast.LENGTH_SHORT).show();

                                // und Preferences neu laden
                                Preference mConfigRKSV_AES = (EditTextPreference) findPreference(
                                        "pref_ConfigRKSV_AES");
                                // The AES summary shows a short check value instead of the key;
                                // buildAESCheckKey returns null for an empty key, which selects
                                // the invalid-key text.
                                String text = buildAESCheckKey(aes);
                                if(text!= null){
                                	String description = getResources()
                                        .getString(R.string.pref_rksv_header_aes_summary);
                                	text = description + " " + text;
                                	setEditTextSummary((EditTextPreference)mConfigRKSV_AES,
                                        true, text, 0);                                	
                                }else{
                                	String description = getResources()
                                            .getString(R.string.pref_rksv_header_aes_summary_invalid);
                                	setEditTextSummary((EditTextPreference)mConfigRKSV_AES,
                                            true, description, 0);
                                }
                                	
                                Preference mConfigRKSV_CashID = (EditTextPreference) findPreference(
                                        "pref_ConfigCashID");
                                // Widgets do not reload by themselves after the editor write, so
                                // each summary is set explicitly from the values just read.
                                setEditTextSummary((EditTextPreference)mConfigRKSV_CashID,
                                        true, cashid, 0);
                                ((CheckBoxPreference) findPreference("pref_RKSVActivate"))
                                        .setChecked(rksvEnabled);

                                // Update Signaturerstellungseinheit
                                initList("pref_ConfigRKSV_Signaturerstellungseinheit");

                                Preference mConfigDeviceAddress = (EditTextPreference) findPreference(
                                        "pref_ConfigRKSV_DeviceAddress");
                                setEditTextSummary((EditTextPreference)mConfigDeviceAddress, true,
                                        deviceips, 0);

                                Preference mConfigRKSVWebServiceTid = (EditTextPreference) findPreference(
                                        "pref_ConfigRKSV_webservice_tid");
                                setEditTextSummary((EditTextPreference)mConfigRKSVWebServiceTid, true, tid, 0);

                                Preference mConfigRKSVWebServiceBenId = (EditTextPreference) findPreference(
                                        "pref_ConfigRKSV_webservice_benid");
                                setEditTextSummary((EditTextPreference)mConfigRKSVWebServiceBenId, true, benid,
                                        0);

                                Preference mConfigRKSVPIN = (EditTextPreference) findPreference(
                                        "pref_ConfigRKSV_webservice_pin");
                                setEditTextSummary((EditTextPreference)mConfigRKSVPIN, true, pin, 0);

                                // The list value written above is read back and parsed; a
                                // non-numeric value throws here and is caught by the outer
                                // handler, which only logs it.
                                ListPreference lp = (ListPreference) findPreference(
                                        "pref_ConfigRKSV_Signaturerstellungseinheit");
                                String mStr = lp.getValue();
                                int mInt = Integer.valueOf(mStr);

                                // reflectATrustOnlineAccount also rewrites
                                // pref_ConfigRKSV_DeviceAddress and its summary with its own value
                                // for the unit type, replacing the address stored from the
                                // database a few lines earlier.
                                reflectATrustOnlineAccount(ctx, mInt);
                                // Stops after the first usable database; any remaining entries in
                                // the list are not examined.
                                return false;
                            }
                        }

                        // Reached only when no database passed every check.
                        ToastHelper.makeText(getActivity(), R.string.pref_rksv_header_download_webservice_db_message_err, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // Any exception, including a failed parse or database error, is only
                        // logged; no toast is shown in that case.
                        AppLog.logException(TAG, e);
                    }

                    return false;
                }
            });

            initList("pref_ConfigRKSV_Signaturerstellungseinheit");
            ListPreference mConfigSignatureStorageDevice = (ListPreference) findPreference(
                    "pref_ConfigRKSV_Signaturerstellungseinheit");

            // A missing or non-numeric stored value makes Integer.valueOf throw, which leaves mInt
            // at 0, so reflectATrustOnlineAccount takes its default branch.
            String mStr = mConfigSignatureStorageDevice.getValue();
            int mInt = 0;
            try {
                mInt = Integer.valueOf(mStr);
            } catch (Exception e) {
            }

            reflectATrustOnlineAccount(ctx, mInt);

            // A preference holds one change listener, so this one replaces the listener initList
            // attached a moment ago; that is why it updates the list summary itself before
            // returning.
            mConfigSignatureStorageDevice
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {
                            ListPreference listPref = (ListPreference) preference;
                            String newValS = (String) newValue;
                            // The new value is parsed before it is stored, so the dependent
                            // entries are adjusted to match the selection right away.
                            int newVal = Integer.valueOf(newValS);
                            reflectATrustOnlineAccount(ctx, newVal);

                            setListSummary(listPref, newValS);

                            return true;
                        }
                    });

            // RKSV QR code size
            initList("pref_ConfigRKSV_QRCodeSize");

            // Cash id starts from default 0; summary updates just echo the entered text.
            initIntPref("pref_ConfigCashID", 0, 0);

            // The AES entry shows a derived check value instead of the key itself; see
            // initStringAESSecretPref.
            initStringAESSecretPref("pref_ConfigRKSV_AES", "", 0);
            initStringPref("pref_ConfigRKSV_DeviceAddress", R.string.pref_rksv_header_device_address_summary_invalid,0);
            initStringPref("pref_ConfigRKSV_webservice_tid", "",0);
            initStringPref("pref_ConfigRKSV_webservice_benid", "",0);
            // PIN and password summaries are masked with asterisks, or show the given resource
            // text when empty.
            initStringSecretPref("pref_ConfigRKSV_webservice_pin", R.string.pref_rksv_header_pin_summary,0);

            // Username/Passwort

            initStringSecretPref("pref_ConfigRKSV_Signaturerstellungseinheit_Passwort",
                    R.string.init_usb_password_status_missing,0);
            initStringPref("pref_ConfigRKSV_Signaturerstellungseinheit_User", "",0);


            final FragmentManager fragmentManager = getActivity().getFragmentManager();
            final CheckBoxPreference rksvEnablePref = (CheckBoxPreference) findPreference("pref_RKSVActivate");
            final CheckBoxPreference tseEnablePref = (CheckBoxPreference) findPreference("pref_TSEActivate");
            final CheckBoxPreference tseQRCodePref = (CheckBoxPreference) findPreference("pref_TSEQRCode");
            final EditTextPreference tseId = (EditTextPreference) findPreference("pref_TSE_ID");
            final EditTextPreference tseModel = (EditTextPreference) findPreference("pref_TSE_MODEL");
            final EditTextPreference tseApiKey = (EditTextPreference) findPreference("pref_TSE_API_KEY");
            final EditTextPreference tseApiSecret = (EditTextPreference) findPreference("pref_TSE_API_SECRET");
            final EditTextPreference tseApiPUKPref = (EditTextPreference) findPreference("pref_TSE_API_PUK");
            final EditTextPreference tseApiPINPref = (EditTextPreference) findPreference("pref_TSE_API_PIN");
            final ListPreference tseDeviceTypePref = (ListPreference) findPreference("pref_TSE_DeviceType");

            // TSE settings are sourced from OdooLogin, not from the preferences' own storage.
            // setChecked and setText also persist into the preference store, so each time the
            // screen opens the stored values are brought back in line with OdooLogin.
            boolean tseEnabledVal = OdooLogin.getTSEEnabled(getActivity().getApplicationContext());
            tseEnablePref.setChecked(tseEnabledVal);
            boolean tseQRCodeVal = OdooLogin.getTSEQRCode(getActivity().getApplicationContext());
            tseQRCodePref.setChecked(tseQRCodeVal);

            String tseIdVal = OdooLogin.getTSEId(getActivity().getApplicationContext());
            tseId.setText(tseIdVal);
            tseId.setSummary(tseIdVal);

            int mfgVal = OdooLogin.getTSEApiModel(getActivity().getApplicationContext());
            tseModel.setText(String.valueOf(mfgVal));
            tseModel.setSummary(String.valueOf(mfgVal));

            String tseApiKeyVal = OdooLogin.getTSEApiKey(getActivity().getApplicationContext());
            tseApiKey.setText(tseApiKeyVal);
            tseApiKey.setSummary(tseApiKeyVal);

            String tseApiSecretVal = OdooLogin.getTSEApiSecret(getActivity().getApplicationContext());
            tseApiSecret.setText(tseApiSecretVal);
            // Secrets are never shown: an empty value gives an empty summary, anything else gives
            // one asterisk per character.
            if (tseApiSecretVal == null || (tseApiSecretVal != null && tseApiSecretVal.length() == 0)) {
                tseApiSecret.setSummary("");
            } else {
                // CharBuffer.allocate(n) is zero-filled, so its string is n NUL characters, and
                // replace turns each into '*'. For example, a 6-character secret becomes "******".
                String s = CharBuffer.allocate(tseApiSecretVal.length()).toString();
                tseApiSecret.setSummary(s.replace('\0','*'));
            }

            String tseApiPUKVal = OdooLogin.getTSEApiPUK(getActivity().getApplicationContext());
            tseApiPUKPref.setText(tseApiPUKVal);
            if (tseApiPUKVal == null || (tseApiPUKVal != null && tseApiPUKVal.length() == 0)) {
                tseApiPUKPref.setSummary("");
            } else {
                String s = CharBuffer.allocate(tseApiPUKVal.length()).toString();
                tseApiPUKPref.setSummary(s.replace('\0','*'));
            }

            String tseApiPINVal = OdooLogin.getTSEApiPIN(getActivity().getApplicationContext());
            tseApiPINPref.setText(tseApiPINVal);
            if (tseApiPINVal == null || (tseApiPINVal != null && tseApiPINVal.length() == 0)) {
                tseApiPINPref.setSummary("");
            } else {
                String s = CharBuffer.allocate(tseApiPINVal.length()).toString();
                tseApiPINPref.setSummary(s.replace('\0','*'));
            }

            // The device type is stored as the index text. It is parsed to pick the matching label
            // from tse_devicetype_list_values, and an unparseable or out-of-range value falls back
            // to label 0.
            String tseDeviceTypeVal = OdooLogin.getTSEDeviceType(getActivity().getApplicationContext());

            tseDeviceTypePref.setValue(tseDeviceTypeVal);
            final String[] tseDeviceTypeList = ctx.getResources().getStringArray(R.array.tse_devicetype_list_values);
            try {
                tseDeviceTypePref.setSummary(tseDeviceTypeList[Integer.valueOf(tseDeviceTypeVal)]);
            } catch (Exception e) {
                tseDeviceTypePref.setSummary(tseDeviceTypeList[0]);
            }

            // RKSV and TSE activation are mutually exclusive. Switching one on while the other is
            // checked shows an error toast and returns false, so the change is rejected before any
            // password is asked.
            rksvEnablePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean newVal = (Boolean) newValue;
                    if (newVal && tseEnablePref.isChecked()) {
                        ToastHelper.makeText(getActivity(), R.string.tse_activation_rksv_error, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // Show PasswordDialog
                    PasswordDialog passwordDialog = PasswordDialog.newInstance("7AjcWN",
                            new DialogClickListener3() {
                                @Override
                                public void onDialogClick(int dialogID, boolean bOK, Bundle bundle) {
                                    if (dialogID == 823731) {
                                        if (bOK) {
                                            // On a correct password the new state is kept; on a
                                            // wrong one the checkbox is set back to the opposite
                                            // of the requested value.
                                            rksvEnablePref.setChecked(newVal);
                                        } else {
                                            rksvEnablePref.setChecked(!newVal);
                                        }
                                    }
                                }
                            });
                    passwordDialog.show(fragmentManager, "SystemFunctionPWDDialog");
                    // Returning true lets the framework store newVal immediately; the password
                    // callback later confirms it or flips it back through setChecked.
                    return true;
                }
            });

            // Same exclusion and password gate as RKSV activation, but here the final state must
            // also reach OdooLogin.
            tseEnablePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean newVal = (Boolean) newValue;
                    if (newVal && rksvEnablePref.isChecked()) {
                        ToastHelper.makeText(getActivity(), R.string.tse_activation_rksv_error, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // Show PasswordDialog
                    PasswordDialog passwordDialog = PasswordDialog.newInstance("7AjcWN",
                            new DialogClickListener3() {
                                @Override
                                public void onDialogClick(int dialogID, boolean bOK, Bundle bundle) {
                                    if (dialogID == 823731) {
                                        // A fresh task is created per callback because a
                                        // BackgroundTask instance is executed once. It receives
                                        // the state that actually ends up in the checkbox, so a
                                        // wrong password writes back the reverted value.
                                        BackgroundTask update = new TSEEnableTask();
                                        if (bOK) {
                                            tseEnablePref.setChecked(newVal);
                                            update.execute(Boolean.valueOf(newVal));
                                        } else {
                                            tseEnablePref.setChecked(!newVal);
                                            update.execute(Boolean.valueOf(!newVal));
                                        }
                                    }
                                }
                            });
                    passwordDialog.show(fragmentManager, "SystemFunctionPWDDialog");
                    return true;
                }

                // Shared shape of every task in this fragment: onPreExecute shows a non-cancelable
                // progress dialog, the Object overloads cast and delegate to typed overloads, the
                // typed background step calls one OdooLogin setter, and onPostExecute dismisses
                // the dialog.
                public class TSEEnableTask extends BackgroundTask {
                    private ProgressDialog progressDialog;

                    @Override
                    public Object doInBackground(Object value) {
                        // BackgroundTask passes values as Object, so the cast selects the Boolean
                        // overload below; passing anything other than a Boolean would throw
                        // ClassCastException.
                        return doInBackground((Boolean) value);
                    }

                    @Override
                    public void onBackgroundError(Exception e) {
                        // Background failures are only logged; the stored preference value is not
                        // rolled back.
                        AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        onPostExecute((Void) result);
                    }

                    @Override
                    public void onPreExecute() {
                        // Set a progressbar or dialog to notify the user, the task has started
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.msg_updating));
                        // Non-cancelable so the user cannot leave the dialog while the setter is
                        // running.
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                    }

                    public Void doInBackground(Boolean value) {
                        boolean s = value;
                        // Runs off the UI thread and calls getActivity() there, so the fragment
                        // must still be attached when the task executes.
                        OdooLogin.setTSEEnabled(getActivity().getApplicationContext(), s);
                        return null;
                    }

                    /**
                     * Dismisses the dialog created in onPreExecute, which is the only place
                     * progressDialog is assigned.
                     */
                    public void onPostExecute(Void aVoid) {
                        // Notify the user that the task is done
                        progressDialog.dismiss();

                    }
                }
            });

            // The QR code flag is written straight away, without a password, through the same task
            // pattern.
            tseQRCodePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean newVal = (Boolean) newValue;
                    newVal.booleanValue();
                    BackgroundTask update = new TSEQRCodeTask();
                    update.execute(newVal);
                    return true;
                }

                // Same pattern as TSEEnableTask; the Boolean arrives as the execute argument and
                // goes to OdooLogin.setTSEQRCode.
                public class TSEQRCodeTask extends BackgroundTask {
                    private ProgressDialog progressDialog;

                    @Override
                    public Object doInBackground(Object value) {
                        return doInBackground((Boolean) value);
                    }

                    @Override
                    public void onBackgroundError(Exception e) {
                        AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        onPostExecute((Void) result);
                    }

                    @Override
                    public void onPreExecute() {
                        // Set a progressbar or dialog to notify the user, the task has started
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.msg_updating));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    public Void doInBackground(Boolean value) {
                        boolean s = value;
                        OdooLogin.setTSEQRCode(getActivity().getApplicationContext(), s);
                        return null;
                    }

                    public void onPostExecute(Void aVoid) {
                        // Notify the user that the task is done
                        progressDialog.dismiss();

                    }
                }
            });

            // The TSE id is written to OdooLogin in the background while the summary immediately
            // shows the new text unmasked.
            tseId.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    BackgroundTask update = new TSEIdTask();
                    String val = (String) newValue;
                    update.execute(val);
                    preference.setSummary(val);
                    return true;
                }

                // Typed overload takes the String id; OdooLogin.setTSEId receives it with the
                // third argument true.
                public class TSEIdTask extends BackgroundTask {
                    private ProgressDialog progressDialog;

                    @Override
                    public Object doInBackground(Object value) {
                        return doInBackground((String) value);
                    }

                    @Override
                    public void onBackgroundError(Exception e) {
                        AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        onPostExecute((Void) result);
                    }

                    @Override
                    public void onPreExecute() {
                        // Set a progressbar or dialog to notify the user, the task has started
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.msg_updating));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    public Void doInBackground(String s) {
                        OdooLogin.setTSEId(getActivity().getApplicationContext(), s, true);
                        return null;
                    }

                    public void onPostExecute(Void aVoid) {
                        // Notify the user that the task is done
                        progressDialog.dismiss();

                    }
                }
            });

            // The model is edited as text but kept in OdooLogin as an int.
            tseModel.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    BackgroundTask update = new TSEModelTask();
                    String s = (String) newValue;
                    update.execute(s);
                    preference.setSummary(s);
                    return true;
                }

                public class TSEModelTask extends BackgroundTask {
                    private ProgressDialog progressDialog;

                    @Override
                    public Object doInBackground(Object value) {
                        return doInBackground((String) value);
                    }

                    @Override
                    public void onBackgroundError(Exception e) {
                        AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        onPostExecute((Void) result);
                    }

                    @Override
                    public void onPreExecute() {
                        // Set a progressbar or dialog to notify the user, the task has started
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.msg_updating));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    public Void doInBackground(String s) {
                        try {
                            // A non-numeric entry makes parseInt throw and the catch skips the
                            // setter, so OdooLogin keeps its previous model while the summary
                            // shows the typed text.
                            int mfg = Integer.parseInt(s);
                            OdooLogin.setTSEApiModel(getActivity().getApplicationContext(), mfg, true);
                        } catch (Exception e) {

                        }
                        return null;
                    }

                    public void onPostExecute(Void aVoid) {
                        // Notify the user that the task is done
                        progressDialog.dismiss();

                    }
                }
            });

            // The API key is written in the background and shown unmasked in the summary.
            tseApiKey.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    BackgroundTask update = new TSEApiKeyTask();
                    String s = (String) newValue;
                    update.execute(s);
                    preference.setSummary(s);
                    return true;
                }

                public class TSEApiKeyTask extends BackgroundTask {
                    private ProgressDialog progressDialog;

                    @Override
                    public Object doInBackground(Object value) {
                        return doInBackground((String) value);
                    }

                    @Override
                    public void onBackgroundError(Exception e) {
                        AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        onPostExecute((Void) result);
                    }

                    @Override
                    public void onPreExecute() {
                        // Set a progressbar or dialog to notify the user, the task has started
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.msg_updating));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    public Void doInBackground(String s) {
                        OdooLogin.setTSEApiKey(getActivity().getApplicationContext(), s, true);
                        return null;
                    }

                    public void onPostExecute(Void aVoid) {
                        // Notify the user that the task is done
                        progressDialog.dismiss();

                    }
                }
            });

            // The API secret summary is masked through getStringWithLengthAndFilledWithCharacter;
            // for example an 8-character secret shows as "********".
            tseApiSecret.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    BackgroundTask update = new TSEApiSecretTask();
                    String s = (String) newValue;
                    update.execute(s);
                    preference.setSummary(getStringWithLengthAndFilledWithCharacter(s.length(), '*'));
                    return true;
                }

                public class TSEApiSecretTask extends BackgroundTask {
                    private ProgressDialog progressDialog;

                    @Override
                    public Object doInBackground(Object value) {
                        return doInBackground((String) value);
                    }

                    @Override
                    public void onBackgroundError(Exception e) {
                        AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        onPostExecute((Void) result);
                    }

                    @Override
                    public void onPreExecute() {
                        // Set a progressbar or dialog to notify the user, the task has started
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.msg_updating));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    public Void doInBackground(String s) {
                        OdooLogin.setTSEApiSecret(getActivity().getApplicationContext(), s, true);
                        return null;
                    }

                    public void onPostExecute(Void aVoid) {
                        // Notify the user that the task is done
                        progressDialog.dismiss();

                    }
                }
            });

            // DialogPreference opens its edit dialog in onClick before this listener runs, so the
            // password dialog appears on top of it. A wrong password dismisses the edit dialog; a
            // correct one leaves it open for editing.
            tseApiPUKPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Show PasswordDialog
                    PasswordDialog passwordDialog = PasswordDialog.newInstance("7AjcWN",
                            new DialogClickListener3() {
                                @Override
                                public void onDialogClick(int dialogID, boolean bOK, Bundle bundle) {
                                    if (dialogID == 823731) {
                                        if (!bOK) {
                                            tseApiPUKPref.getDialog().dismiss();
                                        }
                                    }
                                }
                            });
                    passwordDialog.show(fragmentManager, "SystemFunctionPWDDialog");
                    return false;
                }
            });

            // The entered PUK is written through OdooLogin in the background, and the summary is
            // set to the text as entered.
            tseApiPUKPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    BackgroundTask update = new TSEApiPUKTask();
                    String s = (String) newValue;
                    update.execute(s);
                    preference.setSummary(s);
                    return true;
                }

                public class TSEApiPUKTask extends BackgroundTask {
                    private ProgressDialog progressDialog;

                    @Override
                    public Object doInBackground(Object value) {
                        return doInBackground((String) value);
                    }

                    @Override
                    public void onBackgroundError(Exception e) {
                        AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        onPostExecute((Void) result);
                    }

                    @Override
                    public void onPreExecute() {
                        // Set a progressbar or dialog to notify the user, the task has started
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.msg_updating));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    public Void doInBackground(String s) {
                        OdooLogin.setTSEApiPUK(getActivity().getApplicationContext(), s, true);
                        return null;
                    }

                    public void onPostExecute(Void aVoid) {
                        // Notify the user that the task is done
                        progressDialog.dismiss();

                    }
                }
            });

            // Same gate as the PUK entry: the password dialog sits over the already open PIN
            // editor and closes it on a wrong password.
            tseApiPINPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Show PasswordDialog
                    PasswordDialog passwordDialog = PasswordDialog.newInstance("7AjcWN",
                            new DialogClickListener3() {
                                @Override
                                public void onDialogClick(int dialogID, boolean bOK, Bundle bundle) {
                                    if (dialogID == 823731) {
                                        if (!bOK) {
                                            tseApiPINPref.getDialog().dismiss();
                                        }
                                    }
                                }
                            });
                    passwordDialog.show(fragmentManager, "SystemFunctionPWDDialog");
                    return false;
                }
            });

            // The PIN summary is masked with one asterisk per character, matching the initial
            // summary built when the screen opened.
            tseApiPINPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    BackgroundTask update = new TSEApiPINTask();
                    String s = (String) newValue;
                    update.execute(s);
                    preference.setSummary(getStringWithLengthAndFilledWithCharacter(s.length(), '*'));
                    return true;
                }

                public class TSEApiPINTask extends BackgroundTask {
                    private ProgressDialog progressDialog;

                    @Override
                    public Object doInBackground(Object value) {
                        return doInBackground((String) value);
                    }

                    @Override
                    public void onBackgroundError(Exception e) {
                        AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        onPostExecute((Void) result);
                    }

                    @Override
                    public void onPreExecute() {
                        // Set a progressbar or dialog to notify the user, the task has started
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.msg_updating));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    public Void doInBackground(String s) {
                        OdooLogin.setTSEApiPIN(getActivity().getApplicationContext(), s, true);
                        return null;
                    }

                    public void onPostExecute(Void aVoid) {
                        // Notify the user that the task is done
                        progressDialog.dismiss();

                    }
                }
            });

            // Guards the device type list dialog the same way as PUK and PIN.
            tseDeviceTypePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Show PasswordDialog
                    PasswordDialog passwordDialog = PasswordDialog.newInstance("7AjcWN",
                            new DialogClickListener3() {
                                @Override
                                public void onDialogClick(int dialogID, boolean bOK, Bundle bundle) {
                                    if (dialogID == 823731) {
                                        if (!bOK) {
                                            tseDeviceTypePref.getDialog().dismiss();
                                        }
                                    }
                                }
                            });
                    passwordDialog.show(fragmentManager, "SystemFunctionPWDDialog");
                    return false;
                }
            });

            // The selected index chooses the label and which credential fields stay editable. For
            // example, "1" shows label 1 and disables id, model, API key and secret.
            tseDeviceTypePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    BackgroundTask update = new TSEDeviceTypeTask();
                    String s = (String) newValue;
                    update.execute(s);
                    int index = Integer.valueOf(s);
                    // The label comes from the array loaded in onCreate; an index outside that
                    // array throws here.
                    preference.setSummary(tseDeviceTypeList[index]);
                    Preference tseIdPref = findPreference("pref_TSE_ID");
                    Preference tseModelPref = findPreference("pref_TSE_MODEL");
                    Preference tseApiKeyPref = findPreference("pref_TSE_API_KEY");
                    Preference tseApiSecretPref = findPreference("pref_TSE_API_SECRET");
                    // Only indexes 0 and 1 change the enabled state; any other index leaves the
                    // four fields as they were.
                    if (index == 0) {
                        tseIdPref.setEnabled(true);
                        tseModelPref.setEnabled(true);
                        tseApiKeyPref.setEnabled(true);
                        tseApiSecretPref.setEnabled(true);
                    } else if (index == 1) {
                        tseIdPref.setEnabled(false);
                        tseModelPref.setEnabled(false);
                        tseApiKeyPref.setEnabled(false);
                        tseApiSecretPref.setEnabled(false);
                    }
                    return true;
                }

                public class TSEDeviceTypeTask extends BackgroundTask {
                    private ProgressDialog progressDialog;

                    @Override
                    public Object doInBackground(Object value) {
                        return doInBackground((String) value);
                    }

                    @Override
                    public void onBackgroundError(Exception e) {
                        AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        onPostExecute((Void) result);
                    }

                    @Override
                    public void onPreExecute() {
                        // Set a progressbar or dialog to notify the user, the task has started
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.msg_updating));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    public Void doInBackground(String s) {
                        OdooLogin.setTSEDeviceType(getActivity().getApplicationContext(), s, true);
                        return null;
                    }

                    public void onPostExecute(Void aVoid) {
                        // Notify the user that the task is done
                        progressDialog.dismiss();

                    }
                }
            });

            // AES key preference with generate button
            mAESKeyPref = (AESKeyPreference) findPreference("pref_ConfigRKSV_AES");
	        // The custom layout supplies the et_aes field and the btn_generate_aes button used by
	        // the click listener below.
	        mAESKeyPref.setDialogLayoutResource(R.layout.dialog_aes_key);
	        mAESKeyPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			    public boolean onPreferenceClick(Preference preference) {
			    	// getDialog() is already set here because the preference opened its dialog
			    	// before this listener was called.
			    	final Dialog dialog = mAESKeyPref.getDialog();
					// Non-cancelable, so back presses and outside touches do not close the key
					// dialog; it closes only through its own buttons or the dismiss calls below.
					dialog.setCancelable(false);
					String defaultValue = mAESKeyPref.getText(); 
					

	                // Validator
			    	final FormEditText aesEt = (FormEditText)dialog.findViewById(R.id.et_aes);
					// Hands the layout's FormEditText to AESKeyPreference and attaches
					// AESKeyValidator with the invalid-length message.
					mAESKeyPref.setEditText(aesEt);
			    	aesEt.addValidator(new AESKeyValidator(getResources().getString(R.string.pref_rksv_error_message_generate_aes_key_invalid_length)));
					
					
			    	Button ok = (Button)dialog.findViewById(R.id.btn_generate_aes);
			    	ok.setOnClickListener(new View.OnClickListener() {
			    		
						@Override
						public void onClick(View v) {
							// generateRandomKey has already committed the new key to the
							// preferences; here it is only shown, and any earlier validation error
							// is cleared.
							String value = generateRandomKey();
							aesEt.setText(value);
							aesEt.setError(null);
						}						
					});
			    	
			    	// An existing key is shown only after the password: a wrong password closes
			    	// the dialog, a correct one fills the field from the stored preference. With
			    	// no stored key the field starts empty.
			    	if(defaultValue != null && defaultValue.length() > 0){
		           	 // Show PasswordDialog
		           	 PasswordDialog passwordDialog = PasswordDialog.newInstance("azx", new DialogClickListener3() {
		         		@Override
		         	    public void onDialogClick(int dialogID, boolean bOK, Bundle bundle) {
		    	 			if (dialogID == 823731 ){
		    	 				if(!bOK){
		    	 					mAESKeyPref.getDialog().dismiss();
		    	 				}else{
			    			    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
			    			        String value = sharedPref.getString("pref_ConfigRKSV_AES", "");
			    			        aesEt.setText(value);
		    	 				}
		    	 			}
		         		}});
		           	 passwordDialog.show(fragmentManager, "SystemFunctionPWDDialog");	
			    	}else{
			    		aesEt.setText("");
			    	}
					return true;
			    }
			});

            // CashID
            final EditTextPreference prefCashId = (EditTextPreference) findPreference("pref_ConfigCashID");
            // Editing a cash id that is already set needs the password; "0", the default from
            // initIntPref, counts as not set.
            prefCashId.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    String value = prefCashId.getText();
                    if(value != null && value.length() > 0 && !value.equals("0")){
		           		 // Show PasswordDialog
	           			 PasswordDialog passwordDialog = PasswordDialog.newInstance("azx", new DialogClickListener3() {
	           				@Override
	           			    public void onDialogClick(int dialogID, boolean bOK, Bundle bundle) {
	      	 					if (dialogID == 823731 ){
	      	 						// A wrong password closes the already open cash id editor
	      	 						// without saving.
	      	 						if ( !bOK){
	    	 							prefCashId.getDialog().dismiss();		      	 							
	      	 						}
	      	 					}
	           				}});
	           			 passwordDialog.show(fragmentManager, "SystemFunctionPWDDialog");
                    }					    	
			    	return true;
                }
	        });
        } else {
            // Remove RKSV Einstellungen
            pscreenRKSV.removeAll();
            category      =  (PreferenceGroup) findPreference("pref_KatConfig");
            category.removePreference((PreferenceGroup) pscreenRKSV);

            pscreenTSE.removeAll();
            category      =  (PreferenceGroup) findPreference("pref_KatConfig");
            category.removePreference((PreferenceGroup) pscreenTSE);
        }

        final FragmentManager fragmentManager = getActivity().getFragmentManager();
        final Preference cashbook = findPreference("pref_cashbook");
        // A correct password enables the cashbook options through lockExtraPreferences; a wrong
        // one disables them.
        cashbook.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Show PasswordDialog
                PasswordDialog passwordDialog = PasswordDialog.newInstance("7AjcWN", new DialogClickListener3() {
                    @Override
                    public void onDialogClick(int dialogID, boolean bOK, Bundle bundle) {
                        if (dialogID == 823731) {
                            lockExtraPreferences(bOK);
                        }
                    }
                });
                passwordDialog.show(fragmentManager, "SystemFunctionPWDDialog");
                return true;
            }
        });

        // Each cashbook checkbox below follows the same shape: its state is loaded from an
        // OdooLogin getter, and a change is written back by a background task without a password.
        CheckBoxPreference pref = (CheckBoxPreference) findPreference("pref_CashbookActivation");
        boolean val = OdooLogin.getCashBookEnabled(getActivity().getApplicationContext());
        pref.setChecked(val);
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                BackgroundTask update = new CashbookActivationTask();
                Boolean s = (Boolean) newValue;
                s.booleanValue();
                update.execute(s);
                return true;
            }

            // Same task pattern as the TSE tasks; here the flag goes to
            // OdooLogin.setCashBookEnabled.
            public class CashbookActivationTask extends BackgroundTask {
                private ProgressDialog progressDialog;

                @Override
                public Object doInBackground(Object value) {
                    return doInBackground((Boolean) value);
                }

                @Override
                public void onBackgroundError(Exception e) {
                    AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                }

                @Override
                public void onPostExecute(Object result) {
                    onPostExecute((Void) result);
                }

                @Override
                public void onPreExecute() {
                    // Set a progressbar or dialog to notify the user, the task has started
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.msg_updating));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                public Void doInBackground(Boolean value) {
                    boolean s = value;
                    OdooLogin.setCashBookEnabled(getActivity().getApplicationContext(), s);
                    return null;
                }

                public void onPostExecute(Void aVoid) {
                    // Notify the user that the task is done
                    progressDialog.dismiss();

                }
            }
        });

        // The pref variable is reused for each cashbook checkbox; each gets its own listener and
        // task class.
        pref = (CheckBoxPreference) findPreference("pref_CashbookPrintReceipt");
        val = OdooLogin.getCashBookPrintReceipt(getActivity().getApplicationContext());
        pref.setChecked(val);
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                BackgroundTask update = new CashbookPrintReceiptTask();
                Boolean s = (Boolean) newValue;
                s.booleanValue();
                update.execute(s);
                return true;
            }

            // Writes the print-receipt flag through OdooLogin.setCashBookPrintReceipt.
            public class CashbookPrintReceiptTask extends BackgroundTask {
                private ProgressDialog progressDialog;

                @Override
                public Object doInBackground(Object value) {
                    return doInBackground((Boolean) value);
                }

                @Override
                public void onBackgroundError(Exception e) {
                    AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                }

                @Override
                public void onPostExecute(Object result) {
                    onPostExecute((Void) result);
                }

                @Override
                public void onPreExecute() {
                    // Set a progressbar or dialog to notify the user, the task has started
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.msg_updating));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                public Void doInBackground(Boolean value) {
                    boolean s = value;
                    OdooLogin.setCashBookPrintReceipt(getActivity().getApplicationContext(), s);
                    return null;
                }

                public void onPostExecute(Void aVoid) {
                    // Notify the user that the task is done
                    progressDialog.dismiss();

                }
            }
        });

        // The getter and setter for this flag are spelled getCashBookNoValiditaion and
        // setCashBookNoValiditaion in OdooLogin.
        pref = (CheckBoxPreference) findPreference("pref_CashbookNoValidation");
        val = OdooLogin.getCashBookNoValiditaion(getActivity().getApplicationContext());
        pref.setChecked(val);
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                BackgroundTask update = new CashbookNoValidationPrefTask();
                Boolean s = (Boolean) newValue;
                s.booleanValue();
                update.execute(s);
                return true;
            }

            // Writes the no-validation flag through OdooLogin.setCashBookNoValiditaion.
            public class CashbookNoValidationPrefTask extends BackgroundTask {
                private ProgressDialog progressDialog;

                @Override
                public Object doInBackground(Object value) {
                    return doInBackground((Boolean) value);
                }

                @Override
                public void onBackgroundError(Exception e) {
                    AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                }

                @Override
                public void onPostExecute(Object result) {
                    onPostExecute((Void) result);
                }

                @Override
                public void onPreExecute() {
                    // Set a progressbar or dialog to notify the user, the task has started
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.msg_updating));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                public Void doInBackground(Boolean value) {
                    boolean s = value;
                    OdooLogin.setCashBookNoValiditaion(getActivity().getApplicationContext(), s);
                    return null;
                }

                public void onPostExecute(Void aVoid) {
                    // Notify the user that the task is done
                    progressDialog.dismiss();

                }
            }
        });

        // Reset flag loaded from and written back to OdooLogin.
        pref = (CheckBoxPreference) findPreference("pref_CashbookReset");
        val = OdooLogin.getCashBookReset(getActivity().getApplicationContext());
        pref.setChecked(val);
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                BackgroundTask update = new CashbookResetPrefTask();
                Boolean s = (Boolean) newValue;
                s.booleanValue();
                update.execute(s);
                return true;
            }

            // Writes the reset flag through OdooLogin.setCashBookReset.
            public class CashbookResetPrefTask extends BackgroundTask {
                private ProgressDialog progressDialog;

                @Override
                public Object doInBackground(Object value) {
                    return doInBackground((Boolean) value);
                }

                @Override
                public void onBackgroundError(Exception e) {
                    AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                }

                @Override
                public void onPostExecute(Object result) {
                    onPostExecute((Void) result);
                }

                @Override
                public void onPreExecute() {
                    // Set a progressbar or dialog to notify the user, the task has started
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.msg_updating));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                public Void doInBackground(Boolean value) {
                    boolean s = value;
                    OdooLogin.setCashBookReset(getActivity().getApplicationContext(), s);
                    return null;
                }

                public void onPostExecute(Void aVoid) {
                    // Notify the user that the task is done
                    progressDialog.dismiss();

                }
            }
        });

        // Incognito flag loaded from and written back to OdooLogin.
        pref = (CheckBoxPreference) findPreference("pref_CashbookIncognito");
        val = OdooLogin.getCashBookIncognito(getActivity().getApplicationContext());
        pref.setChecked(val);
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                BackgroundTask update = new CashbookIncognitoPrefTask();
                Boolean s = (Boolean) newValue;
                s.booleanValue();
                update.execute(s);
                return true;
            }

            // Writes the incognito flag through OdooLogin.setCashBookIncognito.
            public class CashbookIncognitoPrefTask extends BackgroundTask {
                private ProgressDialog progressDialog;

                @Override
                public Object doInBackground(Object value) {
                    return doInBackground((Boolean) value);
                }

                @Override
                public void onBackgroundError(Exception e) {
                    AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                }

                @Override
                public void onPostExecute(Object result) {
                    onPostExecute((Void) result);
                }

                @Override
                public void onPreExecute() {
                    // Set a progressbar or dialog to notify the user, the task has started
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.msg_updating));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                public Void doInBackground(Boolean value) {
                    boolean s = value;
                    OdooLogin.setCashBookIncognito(getActivity().getApplicationContext(), s);
                    return null;
                }

                public void onPostExecute(Void aVoid) {
                    // Notify the user that the task is done
                    progressDialog.dismiss();

                }
            }
        });

        // Other-payment-methods flag loaded from and written back to OdooLogin.
        pref = (CheckBoxPreference) findPreference("pref_CashbookOtherPaymentmethodsAllowed");
        val = OdooLogin.getCashBookOtherPaymentmethodsAllowed(getActivity().getApplicationContext());
        pref.setChecked(val);
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                BackgroundTask update = new CashbookOtherPaymentmethodsAllowedPrefTask();
                Boolean s = (Boolean) newValue;
                s.booleanValue();
                update.execute(s);
                return true;
            }

            // Writes the flag through OdooLogin.setCashBookOtherPaymentmethodsAllowed.
            public class CashbookOtherPaymentmethodsAllowedPrefTask extends BackgroundTask {
                private ProgressDialog progressDialog;

                @Override
                public Object doInBackground(Object value) {
                    return doInBackground((Boolean) value);
                }

                @Override
                public void onBackgroundError(Exception e) {
                    AppLog.error("StartScreenEinstFrag...", "onBackgroundError", e);
                }

                @Override
                public void onPostExecute(Object result) {
                    onPostExecute((Void) result);
                }

                @Override
                public void onPreExecute() {
                    // Set a progressbar or dialog to notify the user, the task has started
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.msg_updating));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                public Void doInBackground(Boolean value) {
                    boolean s = value;
                    OdooLogin.setCashBookOtherPaymentmethodsAllowed(getActivity().getApplicationContext(), s);
                    return null;
                }

                public void onPostExecute(Void aVoid) {
                    // Notify the user that the task is done
                    progressDialog.dismiss();

                }
            }
        });

        // With cloud support the RKSV fields are disabled for editing, while the standby, QR size
        // and timeout entries stay usable when RKSV is active; see lockRKSVPreferences.
        if (orderup.isCloudSupported(ctx)) {
            lockRKSVPreferences(false);
        }

        // Communication Configuration
        // PasswordDialog
        final FragmentManager fragmentManager2 = getActivity().getFragmentManager();
        Preference mNetworkScreen = findPreference("pref_Communication");
        // The password result enables or disables the network fields through
        // lockNetworkPreferences.
        mNetworkScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
           	 // Show PasswordDialog
           	 PasswordDialog passwordDialog = PasswordDialog.newInstance("azx", new DialogClickListener3() {
         		@Override
         	    public void onDialogClick(int dialogID, boolean bOK, Bundle bundle) {
    	 			if (dialogID == 823731 ){
    	  					lockNetworkPreferences(bOK);
    	 			}
         		}});
           	 passwordDialog.show(fragmentManager2, "SystemFunctionPWDDialog");	
           	 return true;
            }
        });

        // Client ports only for functions 0 and 1
        if (orderup.getOrderUpFunction(ctx) == 0 || orderup.getOrderUpFunction(ctx) == 1) {
            initIntPref("pref_Communication_ClientPort", 5001, R.string.pref_comm_port_summary);
            initIntPref("pref_Communication_TCPClientPort", 6001, R.string.pref_comm_port_summary);
        } else {
            category = (PreferenceGroup) findPreference("pref_KatCommunicationPort");
            category.removePreference(findPreference("pref_Communication_ClientPort"));

            category = (PreferenceGroup) findPreference("pref_KatCommunicationTCPPort");
            category.removePreference(findPreference("pref_Communication_TCPClientPort"));
        }

        // Modes 0 and 2 keep the server IP with its static toggle and the server ports, with
        // defaults 5002 and 6002; mode 1 removes them. So mode 0 keeps client and server entries,
        // mode 1 client only and mode 2 server only.
        if (orderup.getOrderUpFunction(ctx) == 0
        	|| orderup.getOrderUpFunction(ctx) == 2) {
            // Ipbroadcastconfiguration
            initIPAddress("pref_Communication_ServerIP",
                    "pref_CommunicationStatic_Enable", -1062731775,
                    R.string.pref_comm_port_summary);
            initIntPref("pref_Communication_ServerPort", 5002, R.string.pref_comm_port_summary);
            initIntPref("pref_Communication_TCPServerPort", 6002, R.string.pref_comm_port_summary);
        } else {
            category = (PreferenceGroup) findPreference("pref_KatCommunicationIP");
            category.removePreference(findPreference("pref_CommunicationStatic_Enable"));
            category.removePreference(findPreference("pref_Communication_ServerIP"));

            category = (PreferenceGroup) findPreference("pref_KatCommunicationPort");
            category.removePreference(findPreference("pref_Communication_ServerPort"));

            category = (PreferenceGroup) findPreference("pref_KatCommunicationTCPPort");
            category.removePreference(findPreference("pref_Communication_TCPServerPort"));
        }

        // External sync only for functions 0 and 1
        if (orderup.getOrderUpFunction(ctx) != 0 && orderup.getOrderUpFunction(ctx) != 1) {
            category = (PreferenceScreen) findPreference("pref_KatCommunicationMain");
            PreferenceGroup katExtSync = (PreferenceGroup) findPreference("pref_KatExtSync");
            katExtSync.removePreference((PreferenceScreen) findPreference("pref_ExtSync"));
            category.removePreference(katExtSync);
        }

        if (orderup.getOrderUpFunction(ctx) == 0 || orderup.getOrderUpFunction(ctx) == 1) {
            final FragmentManager fragmentManager3 = getActivity().getFragmentManager();
            Preference syncScreen = findPreference("pref_ExtSync");
            // The sync fields are editable only after the password, through lockSyncPreferences.
            syncScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Show PasswordDialog
                    PasswordDialog passwordDialog = PasswordDialog.newInstance("azx",
                            new DialogClickListener3() {
                                @Override
                                public void onDialogClick(int dialogID, boolean bOK, Bundle bundle) {
                                    if (dialogID == 823731) {
                                        lockSyncPreferences(bOK);
                                    }
                                }
                            });
                    passwordDialog.show(fragmentManager3, "SystemFunctionPWDDialog");
                    return true;
                }
            });
            // The IP field's summary falls back to the sync-enable text while the checkbox is off;
            // the other sync fields use the same resource as their disabled summary.
            initIPAddress("pref_ExtSync_ServerIP", "pref_ExtSync_Enable", -1062731676,
                    R.string.pref_sync_enable_summary);
            initIntPref("pref_ExtSync_ServerPort", 22, R.string.pref_sync_enable_summary);
            initStringPref("pref_ExtSync_Username", "", R.string.pref_sync_enable_summary);
            initPWDPref("pref_ExtSync_Pwd", "", R.string.pref_sync_enable_summary);
            initIntPref("pref_ExtSync_Interval", 300, R.string.pref_sync_enable_summary);
            initStringPref("pref_ExtSync_WorkingDir", "", R.string.pref_sync_enable_summary);
        }

        // Lade Preference Ressource
        addPreferencesFromResource(R.xml.einstellungen_more);

        // Remove RKSV Funktionen
        PreferenceScreen pscreenRKSVMore =  (PreferenceScreen)findPreference("pref_RKSV_functions");
        // The RKSV functions screen from the second resource is removed in every mode, whatever
        // the RKSV settings.
        pscreenRKSVMore.removeAll();
        category      =  (PreferenceGroup) findPreference("pref_KatMore");
        category.removePreference((PreferenceGroup) pscreenRKSVMore);

        ConfigFile config = ConfigFile.getInstance(getActivity().getApplicationContext());
        config.getBooleanValue("disableProductTour");
        // The product tour entry is always removed
        category      =  (PreferenceGroup) findPreference("pref_KatMore");
        // Removed from pref_KatMore regardless of the value read from the config file just above.
        category.removePreference(findPreference("pref_Produkttour"));

        // Version Info
        Preference p = findPreference("pref_Version");
        // The version title combines the localized labels, the package versionName, the fixed
        // update flag 254 and a computed project number.
        if (p != null) {
            try {
                boolean premium =
                        (PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).
                                getBoolean("pref_DisableDemoMode", false));
                boolean rksvFlag =
                        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).
                                getBoolean("pref_Communication_UDP_TCP", true);

                int type = 0;
                int rksv = 10000;
                int updFlag = 254;
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                StringBuilder verString = new StringBuilder();
                verString.append(getResources().getText(R.string.pref_info_summary).toString());
                verString.append(" ");
                verString.append(pInfo.versionName);
                verString.append(", ");
                verString.append(getResources().getText(R.string.pref_info_updateflag_summary).toString());
                verString.append(" ");
                verString.append(String.valueOf(updFlag));
                verString.append(", ");
                verString.append(getResources().getText(R.string.pref_info_project_summary).toString());
                verString.append(" ");
                // The project number starts at 170000244, adds 1000 unless pref_DisableDemoMode is
                // true, and adds 10000 when pref_Communication_UDP_TCP is true (default true). For
                // example, with demo mode active and the default flag: 170000244 + 1000 + 10000 =
                // 170011244.
                verString.append(String.valueOf(170000244 + type + (premium ? 0 : (1000)) + (rksvFlag ? (rksv) : (0))));
                p.setTitle(verString.toString());
            } catch (Exception e) {
            }
            // The entry is clickable but the click is consumed without any action.
            p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    return true;
                }
            });
        }

        // Licences
        Preference mLicence = (Preference) findPreference("pref_License");
        if (mLicence != null) {
            mLicence.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Licences.addLicences receives the activity as context.
                    Licences.addLicences(getActivity());
                    return true;
                }
            });
        }

        Preference changeLog = findPreference("pref_ChangeLog");
        if (changeLog != null) {
            changeLog.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ChangeLogDialog cld = new ChangeLogDialog(preference.getContext());
                    // Passing true to createDialog builds the change log dialog, which is then
                    // shown.
                    cld.createDialog(true).show();
                    return true;
                }
            });
        }

        Preference reload_config_file = findPreference("reload_config_file");
        if (reload_config_file != null) {
            reload_config_file.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ConfigFile config = ConfigFile.getInstance(getActivity().getApplicationContext());
                    // Reloads the config file; the success toast appears only when load returns
                    // true, but the cloud refresh below starts either way.
                    boolean ret = config.load(ctx);
                    if(ret){
                    	ToastHelper.makeText(getActivity(), R.string.settings_reload_config_file_suc, Toast.LENGTH_SHORT).show();
                    }
                    // The three OdooLogin.retrieve calls run on a new thread so the click returns
                    // at once; any exception there is only logged.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (orderup.isCloudSupported(ctx)) {
                                    OdooLogin.retrieveBasicRetailVersion(ctx);
                                    OdooLogin.retrieveTablePlanner(ctx);
                                    OdooLogin.retrieveFilterProduct(ctx);
                                }
                            } catch (Exception e) {
                                AppLog.logException(TAG, e);
                            }
                        }
                    }).start();

                    return true;
                }
            });
        }
        // Runs last, after every preference from both resources exists, and receives the fragment
        // itself.
        SunmiScaleInfos.setSunmiScaleInfos(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = getActivity().getSharedPreferences(DB_ACCOUNT_PREFS_NAME, 0);
        String oauth2AccessToken = prefs.getString(DB_ACCESS_SECRET_NAME, null);
        // An existing stored token is kept; Auth is consulted only when none is stored.
        if (oauth2AccessToken == null) {
            oauth2AccessToken = Auth.getOAuth2Token();
            if (oauth2AccessToken != null) {
                prefs.edit().putString(DB_ACCESS_SECRET_NAME, oauth2AccessToken).apply();
            }
        }

        String userID = Auth.getUid();
        String storedUserID = prefs.getString(DB_ACCESS_USER_ID, null);
        if (userID != null && !userID.equals(storedUserID)) {
            prefs.edit().putString(DB_ACCESS_USER_ID, userID).apply();
        }

        DBCheckAuth();
   }
   
    /**
     * Clears the whole Dropbox preferences file, token and user id alike. commit is synchronous,
     * so the DBCheckAuth call that follows already sees the token key gone.
     */
    private void DBClearKeys() {
        SharedPreferences prefs = getActivity().getSharedPreferences(DB_ACCOUNT_PREFS_NAME, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();        
    }
    
    /**
     * Recomputes the connected flag and switches the button title between the stop and start
     * texts; it must run after any change to the token key.
     */
    private void DBCheckAuth() {
        SharedPreferences prefs = getActivity().getSharedPreferences(DB_ACCOUNT_PREFS_NAME, 0);
        mDBConnected = prefs.contains(DB_ACCESS_SECRET_NAME);
        Preference mDropboxPref = findPreference("pref_DropboxConnectDisconnect");
        
        if(mDBConnected){
        	mDropboxPref.setTitle(R.string.pref_dropbox_stop_title);
        }else{
        	mDropboxPref.setTitle(R.string.pref_dropbox_start_title);
        }
    }


    /**
     * Wires an IP text field with its enable checkbox. The text is filtered while typing, and the
     * summary shows the address while the checkbox is on, or the disabled resource text while it
     * is off.
     */
    private void initIPAddress(final String EditTextPrefStr,
                               final String CheckBoxPrefStr, final int defaultValue,
                               final int summaryDisableRef) {
        SharedPreferences sharedPref = getPreferenceScreen().getSharedPreferences();
        final EditTextPreference pref = (EditTextPreference) findPreference(EditTextPrefStr);
        // Accepts only inputs that keep the field a valid prefix of a dotted IPv4 address.
        InputFilter IP_ADDRESS = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Deletions (end equal to start) are always accepted; only inserted text is
                // checked.
                if (end > start) {

                    String destTxt = dest.toString();
                    // Builds the text as it would look after the edit, so the whole candidate is
                    // validated rather than just the inserted characters.
                    String resultingTxt = destTxt.substring(0, dstart)
                            + source.subSequence(start, end)
                            + destTxt.substring(dend);
                    if (!resultingTxt
                            .matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                        return "";
                    } else {
                        // split drops trailing empty strings, so "10." yields just "10". Each
                        // octet must be at most 255: typing "6" after "10.25" gives "10.256" and
                        // is refused by returning "".
                        String[] splits = resultingTxt.split("\\.");
                        for (int i = 0; i < splits.length; i++) {
                            if (Integer.valueOf(splits[i]) > 255) {
                                return "";
                            }
                        }
                    }
                }
                // Returning null tells the framework to keep the source text unchanged.
                return null;
            }
        };
        InputFilter[] filters = new InputFilter[1];
        filters[0] = IP_ADDRESS;
        // setFilters replaces any filters already on the field with this single IP filter.
        pref.getEditText().setFilters(filters);

        final CheckBoxPreference cb = (CheckBoxPreference) findPreference(CheckBoxPrefStr);
        // Toggling the checkbox re-renders the summary from the current text; turning it off shows
        // the disabled resource text instead.
        cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                EditTextPreference lp = (EditTextPreference) findPreference(EditTextPrefStr);
                boolean enableVal = (Boolean) newValue;
                String value = lp.getText();
                setEditTextSummary(lp, enableVal, value, summaryDisableRef);

                return true;
            }
        });

        // A text change always renders the value as enabled, whatever the checkbox state.
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                EditTextPreference lp = (EditTextPreference) findPreference(EditTextPrefStr);
                String value = (String) newValue;
                setEditTextSummary(lp, true, value, summaryDisableRef);
                ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
                return true;
            }
        });

        pref.setDefaultValue(String.valueOf(defaultValue));

        // The stored checkbox value wins; the widget's current state is only the fallback when
        // nothing is stored.
        boolean enableVal = sharedPref.getBoolean(CheckBoxPrefStr, cb.isChecked());
        String value = pref.getText();
        setEditTextSummary(pref, enableVal, value, summaryDisableRef);
    }

    /**
     * Keeps a list preference's summary equal to the label of its selected value.
     */
    private void initList(final String ListPrefStr) {

        SharedPreferences sharedPref = getPreferenceScreen().getSharedPreferences();
        final ListPreference lp = (ListPreference) findPreference(ListPrefStr);

        lp.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                String newValS = newValue.toString();
                // Update the summary
                setListSummary((ListPreference) preference, newValS);

                return true;
            }
        });

        // An unset value reads as "", which matches no entry unless one has an empty value, so the
        // summary then stays empty.
        setListSummary(lp, sharedPref.getString(ListPrefStr, ""));
    }

    /**
     * Like initList, but a change also stores the new function mode and restarts the activity so
     * that onCreate prunes the screen for the new mode.
     */
    private void initListOrderUpFunction(final String ListPrefStr) {

        SharedPreferences sharedPref = getPreferenceScreen().getSharedPreferences();
        final ListPreference lp = (ListPreference) findPreference(ListPrefStr);

        lp.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {

                String newValS = newValue.toString();
                // Update the summary
                setListSummary((ListPreference) preference, newValS);

                // Save the new function
                Integer configVal = 2;
                // An unparseable value leaves the default of 2.
                try {
                    configVal = Integer.valueOf(newValS);
                } catch (Exception e) {
                }
                // The mode is stored through orderup before the restart, so the new activity reads
                // it in onCreate.
                orderup.setOrderUpFunction(getActivity(), configVal);

                // Restart the activity
                startActivity(getActivity().getIntent());
                // Starting the same intent and finishing this activity gives a fresh instance
                // built from scratch.
                getActivity().finish();

                return true;
            }
        });

        setListSummary(lp, sharedPref.getString(ListPrefStr, ""));
    }

    /**
     * Summary echoes the entered text; summaryDisableRef is used only if setEditTextSummary is
     * called with enableVal false, which this helper never does.
     */
    private void initIntPref(final String EditTextPrefStr, int defaultValue,final int summaryDisableRef) {
        final EditTextPreference pref = (EditTextPreference) findPreference(EditTextPrefStr);
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                EditTextPreference lp = (EditTextPreference) findPreference(EditTextPrefStr);
                String value = (String) newValue;
                boolean enableVal = true;
                setEditTextSummary(lp, enableVal, value, summaryDisableRef);

                return true;
            }
        });

        pref.setDefaultValue(String.valueOf(defaultValue));
        boolean enableVal = true;
        String value = pref.getText();
        setEditTextSummary(pref, enableVal, value, summaryDisableRef);
    }

    /**
     * Plain text field whose summary shows the current text, updated on each change.
     */
    private void initStringPref(final String EditTextPrefStr, final String defaultValue,final int summaryDisableRef) {
        final EditTextPreference pref = (EditTextPreference) findPreference(EditTextPrefStr);
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                EditTextPreference lp = (EditTextPreference) findPreference(EditTextPrefStr);
                String value = (String) newValue;
                boolean enableVal = true;
                setEditTextSummary(lp, enableVal, value, summaryDisableRef);

                return true;
            }
        });

        pref.setDefaultValue(defaultValue);
        boolean enableVal = true;
        String value = pref.getText();
        setEditTextSummary(pref, enableVal, value, summaryDisableRef);
    }

    /**
     * Text field whose summary falls back to the given resource string while the value is null or
     * empty.
     */
    private void initStringPref(final String EditTextPrefStr, final int defaultValueResources,final int summaryDisableRef) {
        final EditTextPreference pref = (EditTextPreference) findPreference(EditTextPrefStr);
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                EditTextPreference lp = (EditTextPreference) findPreference(EditTextPrefStr);
                String value = (String) newValue;
                // The condition is true for null or for an empty string, because && binds tighter
                // than ||.
                if(value != null && value.length() == 0 || value == null){
                	String description = getResources()
                            .getString(defaultValueResources);
                	lp.setSummary(description);
                }else{
                    lp.setSummary(value);
                }

                return true;
            }
        });

        String value = pref.getText().toString();
        if(value != null && value.length() == 0 || value == null){
        	 String description = getResources()
                     .getString(defaultValueResources);
             pref.setSummary(description);
        }else{
            pref.setSummary(value);
        }
    }

    /**
     * AES key field whose summary never shows the key: a non-empty key shows the valid-key text
     * plus a four-character check value, an empty one shows the invalid-key text.
     */
    private void initStringAESSecretPref(final String EditTextPrefStr, final String defaultValue,final int summaryDisableRef) {
        final EditTextPreference pref = (EditTextPreference) findPreference(EditTextPrefStr);
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                EditTextPreference lp = (EditTextPreference) findPreference(EditTextPrefStr);
                String value = (String) newValue;
                boolean enableVal = true;
                String text = buildAESCheckKey(value);
                if(text!= null){
                	// AES valid
                	String description = getResources()
                        .getString(R.string.pref_rksv_header_aes_summary);
                	text = description + " " + text;
                	setEditTextSummary(lp, enableVal, text, summaryDisableRef);
                }else{
                	// AES not valid
                	String description = getResources()
                        .getString(R.string.pref_rksv_header_aes_summary_invalid);
                	setEditTextSummary(lp, enableVal, description, summaryDisableRef);
                }

                return true;
            }
        });

        pref.setDefaultValue(defaultValue);
        boolean enableVal = true;
        String value = pref.getText();
        String text = buildAESCheckKey(value);
        if(text!= null){
        	// AES valid
        	String description = getResources()
                .getString(R.string.pref_rksv_header_aes_summary);
        	text = description + " " + text;
        	setEditTextSummary(pref, enableVal, text, summaryDisableRef);
        }else{
        	// AES not valid
        	String description = getResources()
                .getString(R.string.pref_rksv_header_aes_summary_invalid);
        	setEditTextSummary(pref, enableVal, description, summaryDisableRef);
        }
    }

    /**
     * Secret text field: the summary shows one asterisk per character, or the given resource text
     * when the value is null or empty.
     */
    private void initStringSecretPref(final String EditTextPrefStr, 
    		final int defaultValueResources,
    		final int summaryDisableRef) {
        final EditTextPreference pref = (EditTextPreference) findPreference(EditTextPrefStr);
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                EditTextPreference lp = (EditTextPreference) findPreference(EditTextPrefStr);
                String value = (String) newValue;
                if(value != null && value.length() == 0 || value == null){
                	String description = getResources()
                            .getString(defaultValueResources);
                	lp.setSummary(description);
                }else{
                	// A zero-filled CharBuffer of the value's length becomes a run of '*' after
                	// replace; for example "1234" shows as "****".
                	CharBuffer c = CharBuffer.allocate(value.length());
                    lp.setSummary(c.toString().replace('\0','*'));
                }

                return true;
            }
        });

        String value = pref.getText().toString();
        if(value != null && value.length() == 0 ||value == null){
        	 String description = getResources()
                     .getString(defaultValueResources);
             pref.setSummary(description);
        }else{
        	CharBuffer c = CharBuffer.allocate(value.length());
            pref.setSummary(c.toString().replace('\0','*'));
        }
    }

    /**
     * Password field whose summary is always masked through
     * getStringWithLengthAndFilledWithCharacter and setEditTextSummary.
     */
    private void initPWDPref(final String EditTextPrefStr, final String defaultValue,final int summaryDisableRef) {
        final EditTextPreference pref = (EditTextPreference) findPreference(EditTextPrefStr);
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                EditTextPreference lp = (EditTextPreference) findPreference(EditTextPrefStr);
                String value = (String) newValue;
                boolean enableVal = true;
                setEditTextSummary(lp, enableVal, getStringWithLengthAndFilledWithCharacter(value.length(),'*'), summaryDisableRef);

                return true;
            }
        });

        pref.setDefaultValue(defaultValue);
        boolean enableVal = true;

        String value = pref.getText();
        setEditTextSummary(pref, enableVal, getStringWithLengthAndFilledWithCharacter(value.length(),'*'), summaryDisableRef);
    }

    /**
     * Returns length copies of fillChar, for example (3, '*') gives "***". Zero or a negative
     * length returns "", which also avoids a NegativeArraySizeException.
     */
    private String getStringWithLengthAndFilledWithCharacter(int length, char fillChar) {
        if (length > 0) {
            char[] chars = new char[length];
            Arrays.fill(chars, fillChar);
            return new String(chars);
        }
        return "";
    }

    /**
     * With enableVal true the value is shown. With false, the resource text is shown if
     * summaryDisableRef is non-zero, and otherwise the old summary stays. Either way the root
     * adapter is told to redraw.
     */
    private void setEditTextSummary(final EditTextPreference objPref,
                                    final Boolean enableVal, String value, int summaryDisableRef) {
        if(enableVal){
            objPref.setSummary(value);
        }else{
            if(summaryDisableRef != 0){
                objPref.setSummary(summaryDisableRef);
            }
        }
        ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
    }


    /**
     * Looks up val among the entry values and shows the label at the same index. No match gives an
     * empty summary, and if a value occurs twice the last match wins.
     */
    private void setListSummary(ListPreference lp, String val) {
        CharSequence[] entries = lp.getEntryValues();
        CharSequence summary = "";
        for (int i = 0; i < entries.length; i++) {

            if (val.equals(entries[i])) {
                summary = lp.getEntries()[i];
            }
        }
        lp.setSummary(summary);
        ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
    }

    /**
     * Picks the on or off summary text for the customer screen toggle.
     */
    private void setBenachrichtigungSummaryCustomerScreen(CheckBoxPreference pref, Boolean newVal) {
        if(newVal)
            pref.setSummary(R.string.pref_screenanzeige_customerscreen_summary_an);
        else
            pref.setSummary(R.string.pref_screenanzeige_customerscreen_summary_aus);
    }

    /**
     * Attaches the customer display toggle. Switching it on shows the video display, switching it
     * off hides the text, video and video menu displays.
     */
    private void initBenachrichtigungCustomerScreen(final String CheckBoxPrefStr) {
        SharedPreferences sharedPref = getPreferenceScreen().getSharedPreferences();
        final CheckBoxPreference pref = (CheckBoxPreference) findPreference(CheckBoxPrefStr);

        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                CheckBoxPreference cb = (CheckBoxPreference) preference;
                Boolean newVal = (Boolean) newValue;
                setBenachrichtigungSummaryCustomerScreen(cb, newVal);
                if(newVal) {
                    // The listener's true return persists the value only after this method
                    // returns, so it is written here first, before the display manager is
                    // recreated.
                    cb.getEditor().
                            putBoolean("pref_CustomerScreenEnable",newVal).commit();
                    CustomerDisplayManager cdm = CustomerDisplayManager.initialise(
                            getActivity().getApplicationContext());
                    cdm.recreate(getActivity().getApplicationContext());
                    cdm.showVideoDisplay();
                } else{
                    CustomerDisplayManager cdm = CustomerDisplayManager.initialise(
                            getActivity().getApplicationContext());
                    cdm.hideTextDisplay();
                    cdm.hideVideoDisplay();
                    cdm.hideVideoMenuDisplay();
                }
                return true;
            }
        });


        // An unset value counts as on, so the initial summary shows the "on" text.
        boolean value = sharedPref.getBoolean(CheckBoxPrefStr , true);

        setBenachrichtigungSummaryCustomerScreen(pref, value);
    }

    public static int parseIp(String ipAddress) {
        String[] ipElements = ipAddress.split(Pattern.quote("."));
        int res = 0;
        for (String s : ipElements) {
            res = res << 8;
            res |= Integer.parseInt(s);
        }
        return res;
    }

    /**
     * Generiere Randomkey und nutze diesen in der Preference
     */
    private String generateRandomKey(){
        // Generates and stores a new key in one step; the AES dialog field is filled with the
        // returned text.
        try{
            String aes = generateRandomKeyStr();

            // Speichere in den Preferences
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString("pref_ConfigRKSV_AES", aes);
            // The key is committed as soon as it is generated, before the user confirms the AES
            // dialog.
            edit.commit();

            ToastHelper.makeText(getActivity(), R.string.pref_rksv_header_aes_generate_message_suc, Toast.LENGTH_SHORT).show();
            return aes;
        }catch(Exception ex){
            AppLog.logException(TAG,ex);
            // On failure the empty string is returned, which clears the dialog field.
            return "";
        }
    }
    
    
    
    private String generateRandomKeyStr(){
        // Creates a fresh AES key with RKSVUtils, Base64-encodes its raw bytes and trims
        // surrounding whitespace.
        return RKSVUtils.base64Encode(RKSVUtils.createAESKey().getEncoded(), false).trim();
    }

    /**
     * Returns the first four characters of the checksum RKSVUtils computes from the key with
     * argument 3. It returns null for an empty key or when the digest algorithm is unavailable,
     * and callers treat null as an invalid key.
     */
    private String buildAESCheckKey(String AESKey){
    	String text = null;
    	try{
    		if(AESKey.length() > 0){
    			text = RKSVUtils.calcCheckSumFromKey(AESKey, 3).substring(0, 4);    	
            }
    	}catch(NoSuchAlgorithmException e){
    		AppLog.logException(TAG,e);
    	}
		return text;
    }
    

    /**
     * Enables or disables the communication fields after the password. Each lookup is null-checked
     * because the function mode may already have removed some of them; in mode 1, for example, the
     * server IP and server ports are gone.
     */
    private void lockNetworkPreferences(boolean enable) {
        Preference p = findPreference("pref_CommunicationStaticSSID_Enable");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_CommunicationStaticSSID");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_CommunicationStatic_Enable");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_Communication_UDP_TCP");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_Communication_ServerIP");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_Communication_ServerPort");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_Communication_ClientPort");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_Communication_TCPServerPort");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_Communication_TCPClientPort");
        if (p != null) {
            p.setEnabled(enable);
        }
    }


    /**
     * Same enable/disable gate for the external sync fields; they exist only in modes 0 and 1.
     */
    private void lockSyncPreferences(boolean enable) {
        Preference p = findPreference("pref_ExtSync_Enable");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ExtSync_ServerIP");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ExtSync_ServerPort");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ExtSync_Username");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ExtSync_Pwd");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ExtSync_Interval");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ExtSync_WorkingDir");
        if (p != null) {
            p.setEnabled(enable);
        }
    }

    /**
     * Only a correct password (enable true) leads to the confirmation dialog; the restore dialog
     * opens only from its positive button.
     */
    private void lockDropboxRestore(boolean enable) {
        if (enable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogStyle);
            builder.setTitle(R.string.info_dropbox_title);
            builder.setMessage(R.string.info_dropbox_description);
            builder.setPositiveButton(R.string.info_dropbox_restore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    FragmentManager fm = getActivity().getFragmentManager();
                    AppLog.debug("DropboxRestoreDialog", "newInstance()");
                    // The restore dialog is created with argument 0 and shown under the tag
                    // "DropboxRestoreDialog".
                    DropboxRestoreDialog dropboxRestoreDialog = new DropboxRestoreDialog(0);
                    dropboxRestoreDialog.show(fm, "DropboxRestoreDialog");

                }
            });
            builder.setNegativeButton(R.string.info_dropbox_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    /**
     * Same confirmation flow and texts as the Dropbox restore, but the positive button opens
     * StorageRestoreDialog.
     */
    private void lockFilesystemRestore(boolean enable) {
        if (enable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogStyle);
            builder.setTitle(R.string.info_dropbox_title);
            builder.setMessage(R.string.info_dropbox_description);
            builder.setPositiveButton(R.string.info_dropbox_restore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    FragmentManager fm = getActivity().getFragmentManager();
                    AppLog.debug("StorageRestoreDialog", "newInstance()");
                    StorageRestoreDialog storageRestoreDialog = new StorageRestoreDialog(0);
                    storageRestoreDialog.show(fm, "StorageRestoreDialog");

                }
            });
            builder.setNegativeButton(R.string.info_dropbox_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    /**
     * Toggles activation, print receipt, no validation and pref_CashbookForceInit; the reset,
     * incognito and other-payment checkboxes keep their enabled state.
     */
    private void lockExtraPreferences(boolean enable) {
        Preference p = findPreference("pref_CashbookActivation");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_CashbookPrintReceipt");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_CashbookNoValidation");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_CashbookForceInit");
        if (p != null) {
            p.setEnabled(enable);
        }
    }

    /**
     * Sets the enabled state of the RKSV fields. The standby, QR code size and timeout entries are
     * handled differently: whenever RKSV is active they lose their dependency and are enabled,
     * whatever the argument.
     */
    private void lockRKSVPreferences(boolean enable) {
        CheckBoxPreference rksvActivatePref = (CheckBoxPreference)findPreference("pref_RKSVActivate");
        if (rksvActivatePref != null) {
            rksvActivatePref.setEnabled(enable);
        }
        Preference p = findPreference("pref_ConfigCashID");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ConfigRKSV_AES");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ConfigRKSV_Signaturerstellungseinheit");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ConfigRKSV_SignaturerstellungseinheitStandby");
        // Clearing the dependency first matters, since a dependent preference would otherwise
        // follow its parent's enabled state rather than this setEnabled.
        if (p != null && rksvActivatePref.isChecked()) {
            p.setDependency(null);
            p.setEnabled(true);
        }
        p = findPreference("pref_ConfigRKSV_QRCodeSize");
        if (p != null && rksvActivatePref.isChecked()) {
            p.setDependency(null);
            p.setEnabled(true);
        }
        p = findPreference("pref_ConfigRKSV_DeviceAddress");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ConfigRKSV_webservice_tid");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ConfigRKSV_webservice_benid");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ConfigRKSV_webservice_pin");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ConfigRKSV_Signaturerstellungseinheit_User");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ConfigRKSV_Signaturerstellungseinheit_Passwort");
        if (p != null) {
            p.setEnabled(enable);
        }
        p = findPreference("pref_ConfigRKSV_Timeout");
        if (p != null && rksvActivatePref.isChecked()) {
            p.setDependency(null);
            p.setEnabled(true);
        }

        p = findPreference("pref_ConfigRKSV_LoadDB");
        if (p != null) {
            p.setEnabled(enable);
        }

    }

    /**
     * Enables or disables the core configuration entries after the password;
     * pref_ConfigDisableUpdates is the exception.
     */
    private void lockConfigPreferences(boolean enable) {

        Preference p = findPreference("pref_ConfigServerClient");
        if (p != null)
            p.setEnabled(enable);

        p = (Preference) findPreference("pref_ConfigActivation");
        if (p != null)
            p.setEnabled(enable);

        // Always stays disabled
        p = findPreference("pref_ConfigDisableUpdates");
        if (p != null)
            p.setEnabled(false);

        p = (Preference) findPreference("pref_DisableDemoMode");
        if (p != null)
            p.setEnabled(enable);

        p = findPreference("pref_ConfigCopyMasterDataAllowed");
        if (p != null)
            p.setEnabled(enable);

        p = findPreference("pref_StresstestEnabled");
        if (p != null)
            p.setEnabled(enable);

    }
    
    
    
    /**
     * Adjusts the access-data screen, the standby checkbox and the device address for the chosen
     * signature unit, then stores the address. Unit 2 enables access data and standby and uses a
     * fixed service address. Unit 4 disables standby and leaves access data as it is. Any other
     * unit disables access data and enables standby. Units other than 2 get an empty address.
     */
    private void reflectATrustOnlineAccount(Context ctx, int signaturerstellungseinheit){
        Preference mConfigSignatureStorageDeviceAccessData = (PreferenceScreen) findPreference(
                "pref_ConfigRKSV_Signaturerstellungseinheit_Zugang");
        Preference mConfigDeviceAddress = (EditTextPreference) findPreference(
                "pref_ConfigRKSV_DeviceAddress");
        Preference signatureCardStandby = (CheckBoxPreference) findPreference
                ("pref_ConfigRKSV_SignaturerstellungseinheitStandby");

        String defaultVal = "";
        if (signaturerstellungseinheit == 2) { // a-trust

            mConfigSignatureStorageDeviceAccessData.setEnabled(true);
            defaultVal = "https://rksv.a-trust.at/asignrkonline/v2";
            signatureCardStandby.setEnabled(true);
        } else if ( signaturerstellungseinheit == 4){
            signatureCardStandby.setEnabled(false);
        } else {
            mConfigSignatureStorageDeviceAccessData.setEnabled(false);
            signatureCardStandby.setEnabled(true);
        }

        // The summary and the stored address are overwritten on every call, including the calls
        // made while onCreate runs, so any address entered for a unit other than 2 is cleared.
        setEditTextSummary((EditTextPreference)mConfigDeviceAddress,true, defaultVal, 0);

        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);

        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString("pref_ConfigRKSV_DeviceAddress", defaultVal);
        // commit writes synchronously, so later readers of the default preferences see the new
        // address at once.
        edit.commit();
    }

}
