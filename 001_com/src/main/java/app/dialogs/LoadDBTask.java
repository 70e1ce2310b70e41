/*
 * Prepares the shared order service, then builds or opens the SQLite database chosen in
 * LoadDbDialog and reports progress and outcome back to it. onPreExecute writes network, sync,
 * RKSV, TSE and print settings into ServicePreferencesNew, picks the database path, runs checks
 * that may set aborted, and calls ServiceSupporter.prepareservice. doInBackground copies the
 * previous database into a new file, or opens and upgrades the existing one. onPostExecute
 * cross-checks identifiers and file size, cleans up on failure and may strip unpaid orders from
 * the old file. State passes through LoadDbDialog's static fields and this task's aborted,
 * useExistingDb and progress fields.
 */
package app.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.branovex.core.account.OdooLogin;
import com.branovex.core.auth.OdooAccountManager;
import com.branovex.core.support.OUser;
import com.velralor.exportlib.Encryption;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.Cryption;
import com.velralor.pos.common.Installation;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.db.CreateTable;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.einstellungen.StartScreenEinstellungenFragment;
import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.ServiceSupporter;

import app.log.AppLog;
import app.task.BackgroundTask;
import app.toast.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The Boolean result is true only when the database step and every later cross check succeed.
 * fragment must be set before the task runs: onPreExecute reads it when copyMode is not 3, and
 * onPostExecute calls taskFinished on it in every case.
 */
public final class LoadDBTask extends BackgroundTask<Void, Void, Boolean> {
    /**
     * Assigned in doInBackground only when copyMode is not 3, and cleared at the start of
     * onPostExecute; onPreExecute works with its own local ServiceSupporter instance instead.
     */
    public ServiceSupporter supporter;
    /**
     * Receives progress updates and the final taskFinished call, and is set to null right after
     * that call.
     */
    public LoadDbDialog fragment;
    /**
     * Set in onPreExecute when copyMode is 4 and a previous name exists. It selects
     * open-and-upgrade instead of copy in doInBackground, is passed negated to prepareservice, and
     * keeps cleanUpDatabase from deleting that file on failure.
     */
    public boolean useExistingDb;
    /**
     * Percentage shown by onProgress, where values above 100 are clamped. The open-existing path
     * sets it straight to 100; the copy path hands this task to a CopyDbProgressListener.
     */
    public int progress;
    /**
     * Set only by the checks in onPreExecute. It makes doInBackground return false without
     * touching any database, and it stops onPostExecute from deleting the new dbName, which was
     * never prepared.
     */
    private boolean aborted;

    public LoadDBTask() {
    }

    @Override
    public final void onPreExecute() {
        AppLog.info("loadDBDialog", "LoadDBTask onPreExecute()");

        // With copyMode 3 the whole preparation is skipped, so no service settings are written and
        // no database name is chosen here.
        if (LoadDbDialog.copyMode != 3) {
            Context ctx = fragment.getActivity().getApplicationContext();
            ServiceSupporter supporter = ServiceSupporter.getinstance(LoadDbDialog.activityRef.get().getApplicationContext());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            // If the service is already running it is stopped and this load is abandoned; a toast
            // tells the user and aborted makes the later steps fail.
            if (supporter.isknotengeRunning()) {
                supporter.stoppeservice();
                ToastHelper.makeText(LoadDbDialog.activityRef.get(), LoadDbDialog.activityRef.get().getResources().getString(R.string.loaddb_service_running), Toast.LENGTH_SHORT).show();
                aborted = true;
                return;
            }

            // The installation id stored here as the service identifier is compared with
            // Installation.id again in the first cross check of onPostExecute.
            String Identifier = Installation.id(ctx);
            ServicePreferencesNew servicePrefs=ServicePreferencesNew.newinstance(ctx);
            servicePrefs.setIstserver(ctx,true);
            servicePrefs.setIdentifier(ctx,Identifier);
            servicePrefs.setClassvonhomeactivity(ctx, OrderUpActivity.class);
            servicePrefs.setNotificationTitle(ctx,(String)LoadDbDialog.activityRef.get().getResources().getText(R.string.app_name));
            servicePrefs.setNotificationText(ctx,(String)LoadDbDialog.activityRef.get().getResources().getText(R.string.notification_text));
            servicePrefs.setNotificationScrollText(ctx,(String)LoadDbDialog.activityRef.get().getResources().getText(R.string.notification_scrolltext));
            servicePrefs.setdbExt(ctx,true);
            // The ports, delay, interval and flags start at the same values that are passed as
            // defaults to the preference reads below.
            int maxbriefdelay = 60000;
            int udpclientport = 5001;
            int udpserverport = 5002;
            int tcpclientport = 6001;
            int tcpserverport = 6002;
            boolean staticSSIDEnable = true;
            String staticSSID = "";
            boolean boolTCPoverUDP = true;
            boolean demoModeDisabled = false;
            boolean syncEnable = false;
            int syncServerIP = -1062731676;
            int syncServerPort = 22;
            int syncServerInterval = 300;
            String syncServerUserName = "";
            String syncServerPWD = "";
            String syncWorkingDir = "/";

            // a read error leaves all remaining values at their defaults
            try{
                // Port and delay preferences are held as strings and parsed with Integer.valueOf,
                // so a stored text such as "abc" throws NumberFormatException here.
                maxbriefdelay = Integer.valueOf(preferences.getString(
                        "pref_BenachrichtigungWLANTimeout_Value", "60000"));
                udpclientport = Integer.valueOf(preferences.getString(
                        "pref_Communication_ClientPort", String.valueOf(5001)));
                udpserverport = Integer.valueOf(preferences.getString(
                        "pref_Communication_ServerPort", String.valueOf(5002)));
                tcpclientport = Integer.valueOf(preferences.getString(
                        "pref_Communication_TCPClientPort", String.valueOf(6001)));
                tcpserverport = Integer.valueOf(preferences.getString(
                        "pref_Communication_TCPServerPort", String.valueOf(6002)));
                staticSSIDEnable = preferences.getBoolean("pref_CommunicationStaticSSID_Enable",
                        true);
                staticSSID = preferences
                        .getString("pref_CommunicationStaticSSID", "");
                boolTCPoverUDP = preferences.getBoolean("pref_Communication_UDP_TCP", true);
                syncEnable = preferences.getBoolean("pref_ExtSync_Enable", false);
                // The sync server address goes through StartScreenEinstellungenFragment.parseIp
                // rather than Integer.valueOf; its default is the decimal string of the int
                // default above.
                syncServerIP = StartScreenEinstellungenFragment.parseIp(preferences.getString("pref_ExtSync_ServerIP", String.valueOf(-1062731676)));
                syncServerPort = Integer.valueOf(preferences.getString("pref_ExtSync_ServerPort", String.valueOf(22)));
                syncServerInterval = Integer.valueOf(preferences.getString("pref_ExtSync_Interval", String.valueOf(300)));
                syncServerUserName = preferences.getString(
                        "pref_ExtSync_Username", "");
                syncServerPWD = preferences.getString(
                        "pref_ExtSync_Pwd", "");
                syncWorkingDir = preferences.getString(
                        "pref_ExtSync_WorkingDir", "/");
                demoModeDisabled = preferences.getBoolean("pref_DisableDemoMode", false);
            }catch(Exception ex0){

            }
            servicePrefs.setMaxbriefdelay(ctx,maxbriefdelay);
            servicePrefs.setUDPClientPort(ctx,udpclientport);
            servicePrefs.setUDPServerPort(ctx,udpserverport);
            servicePrefs.setTCPClientPort(ctx,tcpclientport);
            servicePrefs.setTCPServerPort(ctx,tcpserverport);
            servicePrefs.setLockSSID(ctx,staticSSIDEnable);
            servicePrefs.setStaticSSID(ctx,staticSSID);
            servicePrefs.setTCPoverUDP(ctx,boolTCPoverUDP);
            servicePrefs.setWIFILockType(ctx,true);
            // Worked values: demo mode left enabled with TCP over UDP on gives 170000244 + 1000 +
            // 10000 = 170011244, while demo mode disabled with TCP over UDP off gives 170000244.
            int demoModeVal = 0;
            if (!demoModeDisabled)
                demoModeVal = 1000;
            int serviceVal = 0;
            if(boolTCPoverUDP)
                serviceVal = 10000;
            // service version carries the demo mode and TCP-over-UDP flags
            int version = 170000244 + demoModeVal + serviceVal;
            servicePrefs.setVersion(ctx, version);
            // The service gets a relative path, while dbName below is built with
            // VariantHelper.getExternalPath in front of the same "/micropos/" + ORDERUP_DB_PATH.
            servicePrefs.setDbPath(ctx, "/micropos/" + orderup.ORDERUP_DB_PATH);
            servicePrefs.setSyncEnable(ctx, syncEnable);
            servicePrefs.setSyncServerIP(ctx, syncServerIP);
            servicePrefs.setSyncServerPort(ctx, syncServerPort);
            servicePrefs.setSyncServerInterval(ctx, syncServerInterval);
            servicePrefs.setSyncServerUserName(ctx, syncServerUserName);
            servicePrefs.setSyncServerPWD(ctx, syncServerPWD);
            servicePrefs.setSyncWorkingDir(ctx, syncWorkingDir);
            AppLog.info("loadDBDialog", "Identifier Server: " + Identifier);

            // Cloud values are written into the default preferences and committed before the RKSV
            // settings below are read from them, so the service receives the cloud values. A key
            // whose first element is null leaves the local preference unchanged.
            if(orderup.isCloudSupported(ctx)) {
                SharedPreferences.Editor ed=preferences.edit();
                OUser user= OdooAccountManager.getActiveUser(ctx);
                String[] rksvEnabled=OdooLogin.getCommonDataValue(ctx,user, "rksvEnabled");
                if (rksvEnabled[0] != null) {
                    try {
                        // Boolean.parseBoolean does not throw; any text other than "true"
                        // (ignoring case) stores false.
                        boolean rksvEnabledBool = Boolean.parseBoolean(rksvEnabled[0]);
                        ed.putBoolean("pref_RKSVActivate", rksvEnabledBool);
                    }catch (Exception ex1){}
                }
                String[] rksvAESCash=OdooLogin.getCommonDataValue(ctx,user, "aes_cashid");
                // The AES key and cash id are written only as a pair, and the key is passed
                // through Cryption.decryptGlobal before storage.
                if ((rksvAESCash[0] != null) && (rksvAESCash[1] != null)) {
                    ed.putString("pref_ConfigRKSV_AES", Cryption.decryptGlobal(rksvAESCash[0]));
                    ed.putString("pref_ConfigCashID", rksvAESCash[1]);
                }
                String[] rksvDeviceTypeMac=OdooLogin.getCommonDataValue(ctx,user, "devicetype_devicemac");
                if ((rksvDeviceTypeMac[0] != null) && (rksvDeviceTypeMac[1] != null)) {
                    ed.putString("pref_ConfigRKSV_Signaturerstellungseinheit", rksvDeviceTypeMac[0]);
                    ed.putString("pref_ConfigRKSV_DeviceAddress", rksvDeviceTypeMac[1]);
                }
                String[] rksvWSTid = OdooLogin.getCommonDataValue(ctx, user, "tid");
                if (rksvWSTid[0] != null) {
                    ed.putString("pref_ConfigRKSV_webservice_tid", rksvWSTid[0]);
                }
                String[] rksvWSBenid = OdooLogin.getCommonDataValue(ctx, user, "benid");
                if (rksvWSBenid[0] != null) {
                    ed.putString("pref_ConfigRKSV_webservice_benid", rksvWSBenid[0]);
                }
                String[] rksvWSPin = OdooLogin.getCommonDataValue(ctx, user, "pin");
                if (rksvWSPin[0] != null) {
                    ed.putString("pref_ConfigRKSV_webservice_pin", Cryption.decryptGlobal(rksvWSPin[0]));
                }
                String[] rksvTimeout=OdooLogin.getCommonDataValue(ctx,user, "timeout");
                if (rksvTimeout[0] != null) {
                    ed.putString("pref_ConfigRKSV_Timeout", rksvTimeout[0]);
                }
                // Element 0 is stored as the user and element 1, after Cryption.decryptGlobal, as
                // the password.
                String[] netPWDUserValue = OdooLogin.getCommonDataValue(ctx, user, "net_pwd_user");
                if (netPWDUserValue[0] != null) {
                    ed.putString("pref_ConfigRKSV_Signaturerstellungseinheit_Passwort",
                            Cryption.decryptGlobal(netPWDUserValue[1]));
                    ed.putString("pref_ConfigRKSV_Signaturerstellungseinheit_User",
                            netPWDUserValue[0]);
                }
                ed.commit();
            }
            // Whether or not the cloud block ran, the RKSV settings come from local preferences,
            // with "" or "0" defaults when a key is absent.
            boolean rksvEnabled = preferences.getBoolean("pref_RKSVActivate", false);
            AppLog.info("loadDBDialog", "rksvEnabled: " + rksvEnabled);
            servicePrefs.setRKSVEnable(ctx, rksvEnabled);
            servicePrefs.setRKSVAESKey(ctx, preferences.getString("pref_ConfigRKSV_AES", ""));
            servicePrefs.setRKSVCashId(ctx, preferences.getString("pref_ConfigCashID", "0"));
            // An empty port text gives 0, a number such as "12" gives 12, and non-numeric text is
            // logged and also falls back to 0.
            String rksvSignaturePort = preferences.getString("pref_ConfigRKSV_Signaturerstellungseinheit", "0");
            try {
                if (rksvSignaturePort.length()>0)
                    servicePrefs.setRKSVSignatureDevicePort(ctx, Integer.valueOf(rksvSignaturePort));
                else
                    servicePrefs.setRKSVSignatureDevicePort(ctx, 0);
            }catch(Exception ex0){
                AppLog.error("loadDBDialog", ex0);
                servicePrefs.setRKSVSignatureDevicePort(ctx, 0);
            }

            // Same pattern as the port, with 2000 as the fallback for empty or unparsable text.
            String rksvSignatureTimeout = preferences.getString("pref_ConfigRKSV_Timeout", "2000");
            try {
                if (rksvSignatureTimeout.length()>0)
                    servicePrefs.setRKSVSignatureDeviceTimeout(ctx, Integer.valueOf(rksvSignatureTimeout));
                else
                    servicePrefs.setRKSVSignatureDeviceTimeout(ctx, 2000);
            }catch(Exception ex0){
                AppLog.error("loadDBDialog", ex0);
                servicePrefs.setRKSVSignatureDeviceTimeout(ctx, 2000);
            }
            try {
                // There is no empty check here; an empty string makes Integer.valueOf throw and
                // lands on the fallback 0.
                String rksvSignatureQRSize = preferences.getString("pref_ConfigRKSV_QRCodeSize", "0");
                servicePrefs.setRKSVSignatureQRSize(ctx, Integer.valueOf(rksvSignatureQRSize));
            }catch(Exception ex0){
                AppLog.error("loadDBDialog", ex0);
                servicePrefs.setRKSVSignatureQRSize(ctx, 0);
            }
            servicePrefs.setRKSVDeviceAddress(ctx, preferences.getString("pref_ConfigRKSV_DeviceAddress", ""));
            servicePrefs.setRKSVSignatureDeviceStandby(ctx, preferences.getBoolean("pref_ConfigRKSV_SignaturerstellungseinheitStandby", false));
            // These five settings are constant table, column and key names given to the service,
            // not values read from preferences.
            servicePrefs.setRKSVTurnoverPreviuosReceiptTable(ctx, "konfiguration");
            servicePrefs.setRKSVTurnoverPreviuosReceiptField(ctx, "k_konfigurations_typ");
            servicePrefs.setRKSVTurnoverPreviuosReceiptKey(ctx, "ustCounter_prevReceipt");
            servicePrefs.setRKSVTurnoverValue(ctx, "k_konfigurations_wert");
            servicePrefs.setRKSVPreviuosReceiptValue(ctx, "k_konfigurations_wert_opt");
            servicePrefs.setRKSVNetPwd(ctx, preferences.getString("pref_ConfigRKSV_Signaturerstellungseinheit_Passwort", ""));
            servicePrefs.setRKSVNetUser(ctx, preferences.getString("pref_ConfigRKSV_Signaturerstellungseinheit_User", ""));

            // TSE settings come from OdooLogin getters rather than from the default preferences.
            boolean tseEnabled = OdooLogin.getTSEEnabled(ctx);
            String tseId = OdooLogin.getTSEId(ctx);
            String tseDeviceType = OdooLogin.getTSEDeviceType(ctx);
            String tseApiKey = OdooLogin.getTSEApiKey(ctx);
            String tseApiSecret = OdooLogin.getTSEApiSecret(ctx);
            String tseApiPUK = OdooLogin.getTSEApiPUK(ctx);
            String tseApiPIN = OdooLogin.getTSEApiPIN(ctx);
            int tseApiModel = OdooLogin.getTSEApiModel(ctx);
            String tseApiUrl = OdooLogin.getTSEApiUrl(ctx);

            servicePrefs.setTSEEnable(ctx, tseEnabled);
            servicePrefs.setTSEId(ctx, tseId);
            servicePrefs.setTSEDeviceType(ctx, tseDeviceType);
            servicePrefs.setTSEApiKey(ctx, tseApiKey);
            servicePrefs.setTSEApiSecret(ctx, tseApiSecret);
            servicePrefs.setTSEApiPUK(ctx, tseApiPUK);
            servicePrefs.setTSEApiPIN(ctx, tseApiPIN);
            servicePrefs.setTSEApiModel(ctx, tseApiModel);
            // An empty URL means setTSEApiUrl is not called; every other TSE value is written
            // whether empty or not.
            if (!tseApiUrl.isEmpty()) servicePrefs.setTSEApiUrl(ctx, tseApiUrl);

            ConfigFile configFile = ConfigFile.getInstance(ctx);
            int printServiceConnectTimeout = configFile.getIntValue("printServiceConnectTimeout");
            int printServiceStatusTimeout = configFile.getIntValue("printServiceStatusTimeout");
            boolean printServiceFastConnectMode = configFile.getBooleanValue("printServiceFastConnectMode");

            servicePrefs.setPrintConnectTimeout(ctx, printServiceConnectTimeout);
            servicePrefs.setPrintStatusTimeout(ctx, printServiceStatusTimeout);
            servicePrefs.setPrintFastConnectMode(ctx, printServiceFastConnectMode);

            // One timestamp serves both as the new file's name and as the current time in the
            // clock check against the previous database.
            Date date = new Date();
            // use existing DB
            if (LoadDbDialog.copyMode == 4 && LoadDbDialog.lastDbName != null) {
                // copyMode 4 reuses the previous file in place. Without a lastDbName, even mode 4
                // falls through to creating a new file.
                LoadDbDialog.dbName = VariantHelper.getExternalPath((Context)LoadDbDialog.activityRef.get()) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + LoadDbDialog.lastDbName;
                useExistingDb = true;
            }
            // new DB, the old one gets copied
            else {
                // New names take the shape yyyy-MM-dd_HH-mm-ss__pos.db under the external path.
                // The "__" separator is what the date check below splits on once this file becomes
                // lastDbName.
                LoadDbDialog.dbName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(date) + "__pos";
                LoadDbDialog.dbName = VariantHelper.getExternalPath((Context)LoadDbDialog.activityRef.get()) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + LoadDbDialog.dbName;
                LoadDbDialog.dbName += ".db";

                if (LoadDbDialog.lastDbName != null) {
                    // Only names containing "__" are date checked; the part before it is parsed
                    // with the same pattern used to build names.
                    int idx = LoadDbDialog.lastDbName.indexOf("__", 0);
                    if (idx != -1) {
                        String lastDateTime = LoadDbDialog.lastDbName.substring(0, idx);
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                        try {
                            Date lDate = formatter.parse(lastDateTime);
                            // A previous database stamped later than the current clock stops the
                            // service and aborts the load.
                            if (date.before(lDate)) {
                                AppLog.warn("loadDBDialog", "Date check(), wrong Time!!!, actual Time: " + date + ", old Time: " + lDate);
                                ToastHelper.makeText(LoadDbDialog.activityRef.get(), R.string.start_invalid_time, Toast.LENGTH_LONG).show();
                                supporter.stoppeservice();
                                aborted = true;
                                return;
                            } else
                                AppLog.info("loadDBDialog", "Date check() OK");
                        } catch (Exception e1) {
                            // A prefix that fails to parse is only logged, and the load continues
                            // as if the check had passed.
                            AppLog.warn("loadDBDialog", "Date check()", e1);
                        }
                    }
                }

                // Requiring a length above 1 excludes empty and one-character names before any
                // file is inspected.
                if (LoadDbDialog.lastDbName != null && LoadDbDialog.lastDbName.length() > 1) {
                    String lastDb = VariantHelper.getExternalPath((Context)LoadDbDialog.activityRef.get()) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + LoadDbDialog.lastDbName;
                    File fileDB = new File(lastDb);
                    // File.length returns 0 for a missing file, so a lastDbName that no longer
                    // exists also fails the 100000-byte check below.
                    long dbFileSize = fileDB.length();
                    AppLog.info("loadDBDialog", "LoadDBTask before cross check, DB file: " + lastDb);
                    AppLog.info("loadDBDialog", "LoadDBTask before cross check, DB file size: " + dbFileSize);
                    // db file to small?
                    if (dbFileSize < 100000) {
                        AppLog.info("loadDBDialog", "LoadDBTask before cross check FAILED => ABORT");
                        supporter.stoppeservice();
                        try {
                            // The undersized previous file is deleted before aborting; a failed
                            // delete is only logged.
                            fileDB.delete();
                        } catch (Exception ex) {
                            AppLog.error("loadDBDialog", ex);
                        }
                        ToastHelper.makeText(LoadDbDialog.activityRef.get(), LoadDbDialog.activityRef.get().getResources().getString(R.string.loaddb_cross_check_error), Toast.LENGTH_SHORT).show();
                        aborted = true;
                        return;
                    } else
                        AppLog.info("loadDBDialog", "LoadDBTask before cross check OK => CONTINUE");
                } else
                    AppLog.info("loadDBDialog", "LoadDBTask before cross check, mLastDBName = NULL");
            }

            AppLog.info("loadDBDialog", "DB Last Name: " + LoadDbDialog.lastDbName);
            AppLog.info("loadDBDialog", "DB Name: " + LoadDbDialog.dbName);

            if (LoadDbDialog.copyMode != 3) {
                // remove journal files from old database (if any)...
                try {
                    AppLog.info("loadDBDialog", "Journal Files s\u00e4ubern");
                    String path2 = VariantHelper.getExternalPath((Context) LoadDbDialog.activityRef.get()) + "/micropos/" + orderup.ORDERUP_DB_PATH;
                    File dir = new File(path2);
                    // The filter matches the journal of any database named with the "__pos"
                    // scheme, including the previous one. listFiles returns null when the
                    // directory is absent; the resulting exception is caught and only logged.
                    File[] journalFiles = dir.listFiles((d, name) -> name.contains("__pos.db-journal"));
                    int countSuccessfull = 0;
                    int countNotSuccessfull = 0;
                    for (int idx = 0; idx < journalFiles.length; idx++) {
                        if (!journalFiles[idx].delete())
                            countNotSuccessfull++;
                        else
                            countSuccessfull++;
                    }
                    AppLog.info("loadDBDialog", "Journal Files s\u00e4ubern, Anzahl erfolgreich: " + countSuccessfull + ", Anzahl nicht erfolgreich: " + countNotSuccessfull);
                } catch (Exception e) {
                    AppLog.error("loadDBDialog", e);
                }
            }

            ServiceSupporter supporter2 = ServiceSupporter.getinstance(LoadDbDialog.activityRef.get().getApplicationContext());
            // A new helper for dbName at schema version 254 is handed to the service, and the last
            // argument is true only when a new file is created. doInBackground later obtains its
            // database helper from the same ServiceSupporter through getdatabasehelper.
            supporter2.prepareservice(servicePrefs, new SharedDbOpenHelper(LoadDbDialog.activityRef.get().getApplicationContext(), LoadDbDialog.dbName, 254), !useExistingDb);
        }
    }

    @Override
    public final Boolean doInBackground(Void params) {
        AppLog.info("loadDBDialog", "LoadDBTask doInBackground()");
        // An abort skips all database work. onPostExecute still runs its cross checks when
        // copyMode is not 3, and it reports failure without deleting any file.
        if (aborted)
            return false;

        Boolean result;
        Context ctx = LoadDbDialog.activityRef.get().getApplicationContext();

        if (LoadDbDialog.copyMode != 3)
            supporter = ServiceSupporter.getinstance(ctx);

        try {
            DatenbankzugriffLokalAdmin dbAdmin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);

            orderup.isCloudSupported(ctx);

            // Without cloud support the three feature flags are forced off rather than left at
            // earlier values.
            if (orderup.isCloudSupported(ctx)) {
                OdooLogin.retrieveBasicRetailVersion(ctx);
                OdooLogin.retrieveTablePlanner(ctx);
                OdooLogin.retrieveFilterProduct(ctx);
            } else {
                OdooLogin.setBasicRetailVersion(ctx, false);
                OdooLogin.setTablePlanner(ctx, false);
                OdooLogin.setFilterProduct(ctx, false);
            }

            if (!useExistingDb) {
                // copy old DB
                SharedDataBaseOpenHelper smartOrderDbHelper = ServiceSupporter.getinstance(ctx).getdatabasehelper();
                boolean copyLastOrder = LoadDbDialog.copyLastOrder;
                AppLog.info("loadDBDialog", "mCopyLastOrder: " + copyLastOrder);
                // copyDB takes the copy options from LoadDbDialog's static fields and receives
                // this task wrapped in a CopyDbProgressListener.
                result = dbAdmin.copyDB(
                        LoadDbDialog.activityRef.get(),
                        smartOrderDbHelper,
                        LoadDbDialog.copyMode,
                        LoadDbDialog.lastDbName,
                        LoadDbDialog.initValues,
                        copyLastOrder,
                        LoadDbDialog.copyFlag,
                        new CopyDbProgressListener(this));
                // the start amount typed in the journal dialog is the new journal's cash stand (sollStand), where the cash close and DSFinV-K read it
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                // The starting cash value is stored only after a successful copy, and the
                // preference is then removed so it applies to this one new database. For example,
                // a stored 150.0f is written as the encrypted form of "150.0".
                if (result && prefs.contains("pref_CashbookForceInitValue")) {
                    Datenbankzugriff.getInstance(ctx).setKonfigValue("sollStand", Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16])
                            .encryptOrNull(String.valueOf(prefs.getFloat("pref_CashbookForceInitValue", 0f))), null, null);
                    prefs.edit().remove("pref_CashbookForceInitValue").commit();
                }
            } else {
                // open existing DB
                SharedDataBaseOpenHelper smartOrderDbHelper = ServiceSupporter.getinstance(ctx).getdatabasehelper();
                result = dbAdmin.setupDB(smartOrderDbHelper, LoadDbDialog.initValues);

                // upgrade db schema if needed
                SQLiteDatabase db = smartOrderDbHelper.getbackgroundreadabledb();
                // A file at a version other than 254 is upgraded from its own version to 254
                // through CreateTable.onUpgradeDB. For example, a file at 250 is brought to 254,
                // while a file already at 254 is left as is.
                int currentDBVersion = db.getVersion();
                AppLog.info("loadDBDialog", "DB Versions, currentDBVersion: " + currentDBVersion + ", DB Version: " + 254);
                if (currentDBVersion != 254)
                    CreateTable.onUpgradeDB(ctx, db, currentDBVersion, 254, false);

                // Opening reports no intermediate steps, so the bar jumps straight to 100 with a
                // single publish.
                progress = 100;
                this.publishProgress(null);
            }
        }
        catch (Exception e) {
            // Any exception, whether from copyDB, setupDB or the upgrade, turns into false; the
            // exception itself is not logged here.
            result = false;
        }

        if (LoadDbDialog.copyMode != 3) {
            // A missing fragment stops the service and forces false, even after a successful
            // database step. Any other failure also stops the service.
            if (fragment == null) {
                supporter.stoppeservice();
                result = false;
            }
            else if (!result)
                supporter.stoppeservice();
        }

        return result;
    }

    @Override
    public final void onProgress(Void progressParams) {
        if (this.fragment == null)
            AppLog.info("loadDBDialog", "onProgressUpdate() mFragment=null");
        else {
            int progress2 = progress;
            // For example, a progress of 130 is shown as 100 on the bar and as "100%" in the text.
            if (progress2 > 100) progress2 = 100;
            fragment.progressBar.setProgress(progress2);
            fragment.messageView.setText(String.valueOf(progress2) + "%");
        }
    }

    @Override
    public final void onPostExecute(Boolean result) {
        AppLog.info("loadDBDialog", "LoadDBTask onPostExecute() result: " + result);
        supporter = null;

        boolean invalidDate = false;

        if (LoadDbDialog.copyMode != 3) {
            try {
                AppLog.info("loadDBDialog", "LoadDBTask start cross check...");
                // Cross checks compare what onPreExecute wrote into the service preferences with
                // the current device state. Any failure, or any exception, sets result to false
                // and sets invalidDate, which selects the cross-check toast below.
                Context ctx = fragment.getActivity().getApplicationContext();

                //InstallationIdentifier check
                String identifier = Installation.id(ctx);
                AppLog.info("loadDBDialog", "LoadDBTask cross check, identifier: " + identifier);
                ServicePreferencesNew servicePrefs = ServicePreferencesNew.getinstance(ctx);
                String dbIdentifier = servicePrefs.getIdentifier(ctx);
                AppLog.info("loadDBDialog", "LoadDBTask cross check, savedIdentifier: " + dbIdentifier);
                if (!identifier.equals(dbIdentifier)) {
                    result = false;
                    invalidDate = true;
                    AppLog.info("loadDBDialog", "LoadDBTask cross check 1 FAILED => ABORT");
                } else
                    AppLog.info("loadDBDialog", "LoadDBTask cross check 1 OK => CONTINUE");

                //KassenId check
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                String id = preferences.getString("pref_ConfigCashID", "0");
                AppLog.info("loadDBDialog", "LoadDBTask cross check, cashId: " + id);
                String dbCashId = servicePrefs.getRKSVCashId(ctx);
                AppLog.info("loadDBDialog", "LoadDBTask cross check, savedCashId: " + dbCashId);
                // A cash id of "0", the preference default, skips check 2. Any other id must equal
                // the RKSV cash id held by the service preferences.
                if ((!id.equals("0")) && (!id.equals(dbCashId))) {
                    result = false;
                    invalidDate = true;
                    AppLog.info("loadDBDialog", "LoadDBTask cross check 2 FAILED => ABORT");
                } else
                    AppLog.info("loadDBDialog", "LoadDBTask cross check 2 OK => CONTINUE");

                //DB File check
                String lastDb = LoadDbDialog.dbName;
                File fileDB = new File(lastDb);
                long dbFileSize = fileDB.length();
                AppLog.info("loadDBDialog", "LoadDBTask cross check, DB file: " + lastDb);
                AppLog.info("loadDBDialog", "LoadDBTask cross check, DB file size: " + dbFileSize);
                // Check 3 runs only when SharedDataBaseOpenHelper.WRITE_AHEAD is false. The new
                // file must then reach 100000 bytes, the same limit applied to the previous file
                // in onPreExecute.
                if (!SharedDataBaseOpenHelper.WRITE_AHEAD) {
                    // db file to small?
                    if (dbFileSize < 100000) {
                        result = false;
                        invalidDate = true;
                        AppLog.info("loadDBDialog", "LoadDBTask cross check 3 FAILED => ABORT");
                    } else
                        AppLog.info("loadDBDialog", "LoadDBTask cross check 3 OK => CONTINUE");
                }
            } catch (Exception e) {
                AppLog.error("loadDBDialog", e);
                result = false;
                invalidDate = true;
            }
        }


        Context ctx = LoadDbDialog.activityRef.get().getApplicationContext();


        if (result != null) {
            if (!result) {
                // A failed new database is removed. A reused existing file never is, and nothing
                // is removed after an abort, because each abort happens before prepareservice is
                // reached.
                if (!useExistingDb && !aborted)
                    LoadDbDialog.cleanUpDatabase(LoadDbDialog.dbName);


                // invalidDate is true only when a cross check failed, so a plain database failure
                // gets the generic import-failed toast instead.
                if (invalidDate)
                    ToastHelper.makeText(LoadDbDialog.activityRef.get(), LoadDbDialog.activityRef.get().getResources().getString(R.string.loaddb_cross_check_error), Toast.LENGTH_LONG).show();
                else
                    ToastHelper.makeText(LoadDbDialog.activityRef.get(), LoadDbDialog.activityRef.get().getResources().getString(R.string.import_failed), Toast.LENGTH_SHORT).show();
            } else {
                // close && delete open orders from old DB if flag is set
                if (LoadDbDialog.copyLastOrder) {
                    ToastHelper.makeText(LoadDbDialog.activityRef.get(), LoadDbDialog.activityRef.get().getResources().getString(R.string.import_copy_open_orders), Toast.LENGTH_LONG).show();

                    // The previous database is reopened read-write after the new one has been
                    // filled, and its unpaid orders are stripped only in copyMode 2.
                    String dbName = VariantHelper.getExternalPath((Context)LoadDbDialog.activityRef.get()) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + LoadDbDialog.lastDbName;
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READWRITE);
                    if (db != null) {
                        // save backup file before open orders are deleted
                        if (LoadDbDialog.copyMode == 2) {
                            // The backup goes to OPEN_ORDER_BACKUP_FILE + ".db" in the same
                            // directory, overwriting any earlier backup, and is copied 1024 bytes
                            // at a time. An IOException is logged, and the deletions below still
                            // run.
                            String newname = VariantHelper.getExternalPath((Context)LoadDbDialog.activityRef.get()) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + orderup.OPEN_ORDER_BACKUP_FILE + ".db";
                            File file = new File(dbName);
                            File newfile = new File(newname);
                            try (FileInputStream inStream = new FileInputStream(file);
                                 FileOutputStream outStream = new FileOutputStream(newfile)) {
                                int bytesRead;
                                byte[] buffer = new byte[1024];
                                while ((bytesRead = inStream.read(buffer)) > 0)
                                    outStream.write(buffer, 0, bytesRead);
                            } catch (IOException e) {
                                AppLog.error("loadDBDialog", e);
                            }
                            // first reference, then delete...
                            db.execSQL("DELETE FROM bestellungen_produkte_optionen WHERE _id IN (SELECT bestellungen_produkte_optionen._id  AS _id FROM bestellungen_produkte JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen WHERE bestellungen_produkte.bp_bezahlt=0)");
                            // Like the delete before it, this one finds its rows by joining to
                            // bestellungen_produkte rows with bp_bezahlt=0, so it must run before
                            // the delete that removes those rows.
                            db.execSQL("DELETE FROM bestellungen_produkte_produkte_optionen WHERE _id IN (SELECT bestellungen_produkte_produkte_optionen._id  AS _id FROM bestellungen_produkte JOIN bestellungen_produkte_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id WHERE bestellungen_produkte.bp_bezahlt=0)");
                            // Only now are the unpaid product rows themselves deleted; paid rows
                            // and all other tables are left untouched.
                            db.execSQL("DELETE FROM bestellungen_produkte WHERE _id IN (SELECT _id FROM bestellungen_produkte WHERE bp_bezahlt=0)");
                        }
                        db.close();
                    }
                }
            }

            if (result) {
                try {
                    boolean rksvEnabled = Datenbankzugriff.isRKSVEnabledDB();
                    if (result && rksvEnabled) {
                        // The previous database's date comes from its name. When no date can be
                        // read from it, both counters are left alone.
                        Date dbDateOld = SearchDbDialog.parseDbDate(LoadDbDialog.lastDbName);
                        Date dbDateNow = new Date();

                        AppLog.info("loadDBDialog", "RKSV Nullbeleg check, lastDBDate: " + dbDateOld + ", actualDBDate: " + dbDateNow);
                        if (dbDateOld != null) {
                            Calendar dbCalendarOld = Calendar.getInstance();
                            dbCalendarOld.setTime(dbDateOld);
                            int yearOld = dbCalendarOld.get(Calendar.YEAR);
                            int monthOld = dbCalendarOld.get(Calendar.MONTH);
                            Calendar dbCalendarNow = Calendar.getInstance();
                            dbCalendarNow.setTime(dbDateNow);
                            int yearNow = dbCalendarNow.get(Calendar.YEAR);
                            int monthNow = dbCalendarNow.get(Calendar.MONTH);

                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

                            // Year and month are compared independently. A previous file from
                            // December (month 11) opened in January (month 0) sets only the year
                            // counter, while one from March of last year opened in May sets both
                            // counters to 3.
                            if (yearNow > yearOld) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("pref_rksv_new_year_cnt", 3);
                                editor.commit();
                                AppLog.info("loadDBDialog", "RKSV Nullbeleg check, NEW YEAR");
                            }
                            if (monthNow > monthOld) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("pref_rksv_new_month_cnt", 3);
                                editor.commit();
                                AppLog.info("loadDBDialog", "RKSV Nullbeleg check, NEW MONTH");
                            }
                        }
                    }
                } catch (Exception ex) {
                    AppLog.warn("loadDBDialog", "RKSV Nullbeleg check error", ex);
                }
            }// rksv

            // The fragment receives the result after any downgrade by the cross checks.
            fragment.taskFinished(result);

            // give our Fragment free for Garbage Collector
            fragment = null;
        } else {
            // A null result reports false to the fragment without cleanup, toast or RKSV check.
            fragment.taskFinished(false);

            // give our Fragment free for Garbage Collector
            fragment = null;
        }
    }

    @Override
    public final void onBackgroundError(Exception e) {
        // Errors from the background step are only logged; no cleanup or fragment call happens
        // here.
        AppLog.info("loadDBDialog", "onBackgroundError", e);
    }
}
