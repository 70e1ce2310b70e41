/*
 * Runs LogoutDialog's server cash close on a background thread, reporting each stage as text for
 * the dialog's message view. onPreExecute caches the database, application context and bound
 * OrderUpService. doInBackground and onPostExecute rely on those cached values. doInBackground
 * unpairs clients, stores the receipt sequences and broadcasts the end of the database service. It
 * then optionally syncs with the cloud and sends the auto mail export, and finally waits for
 * client logout acknowledgements and the print queue. A result of true means the cloud step
 * refused: the dialog is cancelled with an error toast. Otherwise onPostExecute destroys the
 * database and either starts a BackupTask or ends the app.
 */
package app.dialogs;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.log.AppLog;
import app.storage.CloudSupporter;
import app.task.BackgroundTask;
import app.toast.ToastHelper;

import com.branovex.core.account.OdooLogin;
import com.velralor.exportlib.Encryption;
import com.velralor.exportlib.ExportService;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.pos.R;
import com.velralor.pos.alarmmanager.AlarmOperations;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.Installation;
import com.velralor.pos.common.ObscuredSharedPreferences;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.POSState;
import com.velralor.shareddb.databasehelper.AbmeldeACKEmpfangsLauscher;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Server logout (cash close) of LogoutDialog: ends the pairing of the clients, stores the receipt
 * sequences, ends the business day (cloud sync when licensed), runs the auto mail export, waits for
 * the clients' logout ACK and the printer, then destroys the DB and starts the backup or ends the app.
 */
public final class LogoutTask extends BackgroundTask<Void, String, Boolean> {
    private static final String TAG = "AbmeldenDialog";
    /**
     * All four limits are milliseconds: 5 s for client logout ACKs, 5 s before polling the export
     * service, 4 s per fixed print wait phase and 100 s for the export service to finish.
     */
    public static final long CLIENT_ANSWER_TIMEOUT = 5000L;
    public static final int FINISH_APP_AUTOEXPORT_STARTSERVICE_TIMEOUT = 5000;
    public static final int FINISH_APP_PRINT_TIMEOUT = 4000;
    public static final int FINISH_APP_AUTOEXPORT_ENDSERVICE_TIMEOUT = 100000;

    /**
     * Must be assigned before the task runs; its activity supplies resources, preferences and the
     * context for starting the export service.
     */
    public LogoutDialog dialog;
    /**
     * Fallback context for when the dialog's activity can no longer be reached; cleared at the end
     * of onPostExecute.
     */
    private Context mAppCtx;
    private OrderUpService mService;
    private Datenbankzugriff mDB;

    /** The default preferences, read through the dialog's activity, else the application context. */
    private SharedPreferences prefs(String name) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(dialog.getActivity().getApplicationContext());
        } catch (Exception e) {
            AppLog.e(TAG, name + " 1", e);
            return PreferenceManager.getDefaultSharedPreferences(mAppCtx);
        }
    }

    private boolean getBooleanPref(String key, boolean def) {
        try {
            return prefs("getBooleanPref()").getBoolean(key, def);
        } catch (Exception e2) {
            AppLog.e(TAG, "getBooleanPref() 2", e2);
            return true;
        }
    }

    private void setBooleanPref(String key, boolean state) {
        // commit() writes synchronously, so the flag is stored before the next step runs; failures
        // are only logged.
        try {
            prefs("setBooleanPref()").edit().putBoolean(key, state).commit();
        } catch (Exception e2) {
            AppLog.e(TAG, "setBooleanPref() 2", e2);
        }
    }

    /**
     * Uses the same context fallback through ObscuredSharedPreferences; any failure yields an
     * empty string, which the auto export treats as a missing setting.
     */
    private String getStrSecurePref(String key) {
        try {
            Context ctx;
            try {
                ctx = dialog.getActivity().getApplicationContext();
            } catch (Exception e) {
                AppLog.e(TAG, "getStrSecurePref() 1", e);
                ctx = mAppCtx;
            }
            return new ObscuredSharedPreferences(ctx, PreferenceManager.getDefaultSharedPreferences(ctx)).getString(key, "");
        } catch (Exception e2) {
            AppLog.e(TAG, "getStrSecurePref() 2", e2);
            return "";
        }
    }

    private String text(int id) {
        // Throws if the dialog has lost its activity, so background callers wrap it in try blocks.
        return (String) dialog.getActivity().getResources().getText(id);
    }

    @Override
    public void onPreExecute() {
        // Runs before doInBackground and caches the database, application context and bound
        // service used by the background steps.
        try {
            AppLog.d(TAG, "ServerAbmeldeTask: onPreExecute()");
            mDB = Datenbankzugriff.getInstance(dialog.getActivity().getApplicationContext());
            mAppCtx = dialog.getActivity().getApplicationContext();
            mService = (ServiceSupporter.getinstance(mAppCtx)).mBoundService;
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
    }

    @Override
    public Boolean doInBackground(Void params) {
        AppLog.d(TAG, "ServerAbmeldeTask: doInBackground()");
        Datenbankzugriff db = Datenbankzugriff.getInstance(mAppCtx);
        // Counted once before unpairing; the same number later decides whether to wait for logout
        // ACKs and how many ACKs end that wait.
        final int clientcount = mService.m_serverknoten.getpairedterminals().length;
        try {
            if (clientcount > 0) {
                String txtProgressMsg = text(R.string.txt_Kassaschluss_Progress);
                Cursor terminals = mDB.getGeraete();
                String guid = Installation.id(dialog.getActivity().getApplicationContext());
                // Each device row gives the name in column 1 and the device id in column 2. The
                // server's own installation id is skipped, as are terminals the server node does
                // not know, so only paired clients are unpaired.
                if (terminals.moveToFirst()) {
                    do {
                        String devid = terminals.getString(2);
                        if (!devid.equals(guid) && mService.m_serverknoten.bekannteterminals.containsKey(devid)) {
                            publishProgress(terminals.getString(1) + " " + txtProgressMsg);
                            (mService.m_serverknoten).clientpairingbeenden(devid);
                        }
                    } while (terminals.moveToNext());
                }
                terminals.close();
            }
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }

        AppLog.d(TAG, "Check 1");
        // Waiting for NeueBestellTransaktionAbschliessen or NeueBestellTransaktionUpdaten
        while (Datenbankzugriff.insideDBLock()) {
            try {
                Thread.sleep(100);
                AppLog.d(TAG, "Waiting for NeueBestellTransaktionAbschliessen or NeueBestellTransaktionUpdaten...");
            } catch (InterruptedException ex) {
            }
        }
        AppLog.d(TAG, "Check 2");

        ServiceStatesDBOpenHelper serviceHelper = ServiceStatesDBOpenHelper.getinstance(mAppCtx);
        // Copies the current counters for invoices, bons and interim stands from the service state
        // DB into the config values RechnungNr, BonNr and StandNr; the returned ids are only
        // logged.
        long lRG = serviceHelper.getSeq("rechnungen");
        long lBN = serviceHelper.getSeq("bons");
        long lZ = serviceHelper.getSeq("zwischenstand");
        AppLog.d(TAG, "Sequences Nr, rechnungen: " + lRG + ", bons: " + lBN + ", zwischenstand: " + lZ);
        long RG = db.setKonfigValue("RechnungNr", String.valueOf(lRG), "", null);
        long BN = db.setKonfigValue("BonNr", String.valueOf(lBN), "", null);
        long Z = db.setKonfigValue("StandNr", String.valueOf(lZ), "", null);
        AppLog.d(TAG, "Sequences Ret, rechnungen: " + RG + ", bons: " + BN + ", zwischenstand: " + Z);

        AppLog.d(TAG, "Check 3");
        setBooleanPref("pref_CashClose", true);

        Bundle args = new Bundle();
        // 2 when unpaid entries remain, 1 otherwise. The value is carried in the POSState sent
        // with the end-of-service broadcast and handed to the POSService callback and the cloud
        // step.
        int unbezahlt = db.unBezahlt() ? 2 : 1;
        POSState state = new POSState(true, 1, unbezahlt, orderup.getSystemType(mAppCtx), orderup.getRetailTableID(mAppCtx));
        args.putParcelable("com.velralor.pos.ipc.db_end_service_arg_state", state);
        LocalMessenger.getInstance().sendBlockingBroadcast(mAppCtx, "com.velralor.pos.ipc.db_endservice", args);

        AppLog.d(TAG, "Check 4");
        setBooleanPref("pref_CashClose", true);
        ConfigFile cf = ConfigFile.getInstance(mAppCtx);
        String jsonZBon = null;
        float istStand = 0.0f;
        boolean isCloudLicenseSupported = orderup.isCloudSupported(mAppCtx);
        // Read before the cloud step and passed to onBlockingDbEnd; a missing preference counts as
        // false.
        boolean isRKSVKassaSicherheitsVerordnungSupported = getBooleanPref("pref_RKSVActivate", false);
        try {
            POSService.callOnBlockingDBEndCallback(state);
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }

        AppLog.d(TAG, "Check 5");
        setBooleanPref("pref_CashClose", true);
        // Only with a cloud license: wait for the Z-Bon, read the expected stand, copy the RKSV
        // counters and hand all of it to CloudSupporter. The progress text is switched back
        // afterwards.
        if (isCloudLicenseSupported) {
            try {
                publishProgress(text(R.string.txt_Kassaschluss_Progress_cloud_sync));
            } catch (Exception e) {
                AppLog.error(TAG, e);
            }
            try {
                CloudSupporter cs = new CloudSupporter(mAppCtx);
                jsonZBon = db.getLastZBonData();
                long startcount = System.currentTimeMillis();
                boolean timeout = false;
                //max 60 sec
                while (jsonZBon == null && !timeout) {
                    try {
                        Thread.sleep(500);
                        AppLog.d(TAG, "Waiting for Z-Bon...");
                    } catch (InterruptedException ex) {
                        // nothing
                    }
                    jsonZBon = db.getLastZBonData();
                    if (System.currentTimeMillis() >= startcount + 60000)
                        timeout = true;
                }
                AppLog.d(TAG, "jsonZBon: " + (jsonZBon != null));

                CKonfigInfo ckonfig = db.getKonfigValue("sollStand", null);
                // istStand stays 0.0 when sollStand is absent or empty, cannot be decrypted or
                // does not parse as a float.
                if (ckonfig != null && ckonfig.Value != null && ckonfig.Value.length() > 0) {
                    String key = "ENCRYPTION_KEY_PLACEHOLDER";
                    String iv_key = "ENCRYPTION_SALT_PLACEHOLDER";
                    final byte[] iv = new byte[16];
                    Encryption enc = Encryption.getDefault(key, iv_key, iv);
                    String istStandStr = enc.decryptOrNull(ckonfig.Value);
                    if (istStandStr != null && istStandStr.length() > 0) {
                        try {
                            istStand = Float.valueOf(istStandStr);
                        } catch (Exception iex) {
                            AppLog.e(TAG, "istStand error, istStandStr: " + istStandStr);
                        }
                    }
                }
                AppLog.d(TAG, "istStand: " + istStand);

                try {
                    AppLog.d(TAG, "RKSV Workaround: start, rewrite values");
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mAppCtx);
                    // The counters are copied into ustCounter_prevReceipt only when the updated
                    // flag is set and both turnOverVal and prevReceiptVal exist. turnOverVal goes
                    // into the value and prevReceiptVal into the second text field.
                    if (pref.getBoolean("prevReceiptVal_turnOverVal_updated", false)) {
                        boolean sharedTurnOverValExist = pref.contains("turnOverVal");
                        long sharedTurnOverVal = pref.getLong("turnOverVal", 0);
                        boolean sharedPrevReceiptValExist = pref.contains("prevReceiptVal");
                        String sharedPrevReceiptVal = pref.getString("prevReceiptVal", null);
                        AppLog.d(TAG, "RKSV Workaround: sharedTurnOverValExist: " + sharedTurnOverValExist + ", sharedPrevReceiptValExist: " + sharedPrevReceiptValExist + ", (sharedTurnOverVal: " + sharedTurnOverVal + "), (sharedPrevReceiptVal: " + sharedPrevReceiptVal + ")");
                        if (sharedTurnOverValExist && sharedPrevReceiptValExist) {
                            //RKSV Workaround
                            long ret = db.setKonfigValue("ustCounter_prevReceipt", String.valueOf(sharedTurnOverVal), sharedPrevReceiptVal, null);
                            AppLog.d(TAG, "RKSV Workaround: ret: " + ret);
                        }
                    } else {
                        AppLog.e(TAG, "RKSV Workaround: prevReceiptVal_turnOverVal_updated == false");
                    }
                    AppLog.d(TAG, "RKSV Workaround: end");
                } catch (Exception e) {
                    AppLog.error(TAG, e);
                }

                // A false answer ends the task with true, which makes onPostExecute show the error
                // toast and cancel the dialog instead of destroying the database. An exception in
                // this block is only logged and the close continues.
                if (!cs.onBlockingDbEnd(state, isRKSVKassaSicherheitsVerordnungSupported, jsonZBon, istStand))
                    return true; //show error toast and abort
                OdooLogin.retrieveFilterProduct(mAppCtx);
            } catch (Exception e) {
                AppLog.error(TAG, e);
            }
            try {
                publishProgress(text(R.string.txt_Kassaschluss_Progress));
            } catch (Exception e) {
                AppLog.error(TAG, e);
            }
        }

        POSService.mOctobxState = 0;
        AppLog.d(TAG, "pref_CashClose set true");
        setBooleanPref("pref_CashClose", true);
        try {
            // SQLite VACUUM rebuilds the database file, dropping free pages before the file is
            // exported.
            db.getBackgroundDB().execSQL("VACUUM");
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }

        if (getBooleanPref("mail_auto_send", false)) {
            AppLog.d(TAG, "ServerAbmeldeTask: AutoExport");
            try {
                publishProgress(text(R.string.txt_Kassaschluss_Progress_export));
                AppLog.d(TAG, "ServerAbmeldeTask: Auto Mail Export");
                String mail_to = getStrSecurePref("mail_to");
                String mail_host = getStrSecurePref("mail_host");
                String mail_user = getStrSecurePref("mail_user");
                String mail_pwd = getStrSecurePref("mail_pwd");
                String mail_from = getStrSecurePref("mail_from");
                // The password is not required, but recipient, host, user and sender must all be
                // non-empty; otherwise the export is skipped without a message.
                boolean isValid = mail_to.length() > 0 && mail_host.length() > 0 && mail_user.length() > 0 && mail_from.length() > 0;
                if (isValid) {
                    String[] fnames = new String[]{new File(db.getDBName()).getName()};
                    // The database file name must start with a yyyy-MM-dd_HH-mm-ss timestamp
                    // followed by "__". Without the separator no export is sent, and a prefix that
                    // fails to parse throws into the catch below.
                    int idxStart = fnames[0].indexOf("__", 0);
                    if (idxStart != -1) {
                        Date currdate = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").parse(fnames[0].substring(0, idxStart));
                        // The parsed time is reformatted as dd-MM-yyyy_HH-mm for the .xlsm
                        // attachment name and as a long localized date with short time for the
                        // mail subject.
                        String timeStamp = new SimpleDateFormat("dd-MM-yyyy_HH-mm").format(currdate);
                        String timeStamp2 = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(currdate);
                        String exportname = dialog.getActivity().getResources().getString(R.string.txt_dlg_export_filename_prefix) + "_" + timeStamp + ".xlsm";
                        String subject = dialog.getActivity().getResources().getString(R.string.txt_dlg_export_betreff_manuell) + " " + timeStamp2;

                        Intent mailIntent = new Intent(dialog.getActivity(), ExportService.class);
                        mailIntent.putExtra("db_ext_int", true);
                        mailIntent.putExtra("db_files", fnames);
                        mailIntent.putExtra("exp_file", exportname);
                        mailIntent.putExtra("mail_to", new String[]{mail_to});
                        mailIntent.putExtra("mail_subject", subject);
                        mailIntent.putExtra("mail_text", dialog.getActivity().getResources().getString(R.string.txt_dlg_export_mail_text));
                        mailIntent.putExtra("mail_from", mail_from);
                        mailIntent.putExtra("mail_from_pwd", mail_pwd);
                        mailIntent.putExtra("mail_host", mail_host);
                        mailIntent.putExtra("mail_username", mail_user);
                        mailIntent.putExtra("export_directory", "micropos/export");
                        mailIntent.putExtra("db_suffix", "pos");
                        mailIntent.putExtra("internal_directory", "micropos/internal");
                        // Port and STARTTLS are only put into the intent when the config file
                        // defines them.
                        Integer intVal = cf.getIntValue("auto_mail_smtp_port");
                        Boolean boolVal = cf.getBooleanValue("auto_mail_starttls_enable");
                        if (intVal != null)
                            mailIntent.putExtra("mail_smtp_port", intVal.intValue());
                        if (boolVal != null)
                            mailIntent.putExtra("mail_startttlsenable", boolVal.booleanValue());
                        String localTaxStr = cf.getStringValue("localTaxStr");
                        // Local tax name and value are sent only when a non-empty localTaxStr is
                        // configured.
                        if (localTaxStr != null && localTaxStr.length() > 0) {
                            mailIntent.putExtra("localtax_value", cf.getFloatValue("localTaxValue"));
                            mailIntent.putExtra("localtax_name", localTaxStr);
                        }
                        dialog.getActivity().startService(mailIntent);

                        AppLog.d(TAG, "ServerAbmeldeTask: AutoExport, wait for starting service...");
                        long startcount = System.currentTimeMillis();
                        // Spins for 5 s so the export service can start before its presence is
                        // polled.
                        while (System.currentTimeMillis() < startcount + FINISH_APP_AUTOEXPORT_STARTSERVICE_TIMEOUT)
                            ; //nothing

                        ActivityManager manager = (ActivityManager) mAppCtx.getSystemService(Context.ACTIVITY_SERVICE);
                        int counter = 0;
                        boolean exist = true;
                        long starttimer = System.currentTimeMillis();
                        AppLog.d(TAG, "ServerAbmeldeTask: AutoExport, wait for finishing service");
                        // Checks the running services once per second and stops when ExportService
                        // is no longer listed or 100000 ms have passed, so at most about 100
                        // polls.
                        while (exist) {
                            exist = false;
                            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                                if (ExportService.class.getName().equals(service.service.getClassName()))
                                    exist = true;
                            }
                            Thread.sleep(1000);
                            AppLog.d(TAG, "ServerAbmeldeTask: AutoExport, wait for finishing service, count: " + counter);
                            counter++;
                            if (exist && System.currentTimeMillis() >= starttimer + FINISH_APP_AUTOEXPORT_ENDSERVICE_TIMEOUT)
                                exist = false;
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.error(TAG, e);
            }
        }

        try {
            AlarmOperations ao = new AlarmOperations();
            // Cancels the alarms handled by AlarmOperations; a failure is logged and the close
            // continues.
            ao.cancelAlarms(mAppCtx);
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }

        // Without clients there is no ACK to wait for. The print wait adds its fixed 4 s phase
        // only when no cloud sync ran, then the task ends with null. If the print wait throws,
        // control falls through to the general path below, which waits for print again.
        if (clientcount == 0) {
            try {
                waitForPrint(!isCloudLicenseSupported);
                return null;
            } catch (Exception e) {
                AppLog.error(TAG, e);
            }
        }

        try {
            final Object waitmonitor = new Object();
            if (clientcount != 0) {
                // The listener counts ACKs and wakes the waiting thread once their number equals
                // clientcount. Otherwise wait(CLIENT_ANSWER_TIMEOUT) returns after at most 5 s,
                // for example with 3 clients and only 2 ACKs.
                mService.setabmeldeackempfangslauscher(new AbmeldeACKEmpfangsLauscher() {
                    final int clientcount1 = clientcount;
                    int ackcount = 0;

                    @Override
                    public void onabmeldeackempfangen(String mac) {
                        ackcount++;
                        if (clientcount1 == ackcount) {
                            synchronized (waitmonitor) {
                                waitmonitor.notify();
                            }
                        }
                    }
                });
                // wait until all client abmelden send ACK or timeout
                synchronized (waitmonitor) {
                    waitmonitor.wait(CLIENT_ANSWER_TIMEOUT);
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }

        try {
            // Reached on the client path, and also when the no-client print wait above threw.
            waitForPrint(false);
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
        return null;
    }

    @Override
    public void onProgress(String message) {
        try {
            AppLog.d(TAG, "ServerAbmeldeTask: onProgressUpdate()");
            // Shows each published stage text; if the dialog has no messageView, the text is
            // dropped.
            if (dialog.messageView != null)
                dialog.messageView.setText(message);
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        AppLog.d(TAG, "ServerAbmeldeTask: onPostExecute()");
        // Only the cloud abort returns true; every other path returns null, which means the close
        // proceeds.
        if (result != null && result == true) {
            ToastHelper.makeText(mAppCtx, R.string.txt_Kassaschluss_Toast_error, Toast.LENGTH_LONG).show();
            Dialog dlg = dialog.getDialog();
            dlg.cancel();
            return;
        }
        try {
            AppLog.d(TAG, "AbmeldeTask: Service Stoppen");
            // Removes the ACK listener and stops the license timer before the database is
            // destroyed.
            mService.setabmeldeackempfangslauscher(null);
            ((orderup) mAppCtx).stopLicenseTimer();
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
        try {
            LogoutDialog.destroyDb(dialog);
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
        // Each enabled backup preference sets its own bit, 1 or 2, so both enabled give 3. With no
        // bit set the app is ended directly instead of backing up.
        int mask = 0;
        if (getBooleanPref("pref_DropboxEnable", false))
            mask += 1;
        if (getBooleanPref("pref_FilesystemEnable", false))
            mask += 2;
        if (mask > 0) {
            AppLog.d(TAG, "create new BackupTask");
            BackupTask task = new BackupTask();
            task.dialog = dialog;
            task.context = mAppCtx;
            task.backupDir = mAppCtx.getCacheDir();
            task.execute(mask);
        } else {
            try {
                LogoutDialog.destroyApp(dialog, true);
            } catch (Exception e) {
                AppLog.error(TAG, e);
            }
        }
        // Dropped once the follow-up work has been handed off; the started BackupTask holds its
        // own context reference.
        mAppCtx = null;
    }

    @Override
    public void onBackgroundError(Exception e) {
        AppLog.error(TAG, e);
    }

    private void waitForPrint(boolean blockTwo) {
        // Waits in three phases, bracketed by progress texts, so pending printouts can finish
        // before the database goes away.
        AppLog.d(TAG, "waitForPrint() begin");
        publishProgress(text(R.string.txt_Kassaschluss_waiting_for_print));
        long startcount;
        // wait while the interim statement is still running
        if (Datenbankzugriff.mZwischstandRunning) {
            AppLog.d(TAG, "waiting for print... 1");
            startcount = System.currentTimeMillis();
            while (System.currentTimeMillis() < startcount + FINISH_APP_PRINT_TIMEOUT && Datenbankzugriff.mZwischstandRunning)
                ;//nothing
        }
        // Phase 2 is an unconditional 4 s pause, taken only when blockTwo is set.
        if (blockTwo) {
            startcount = System.currentTimeMillis();
            while (System.currentTimeMillis() < startcount + FINISH_APP_PRINT_TIMEOUT)
                ;//nothing  (timeout: 4 sec)
        }
        // normal printing hack
        startcount = System.currentTimeMillis();
        AppLog.d(TAG, "getPrintQueueCount(): " + mService.getPrintQueueCount());
        // Phase 3 checks the print queue once per second for up to 60 s and ends on the first
        // check that finds it empty.
        while ((System.currentTimeMillis() < startcount + 60000) && (mService.getPrintQueueCount() > 0)) { //timeout: 60 sec
            AppLog.d(TAG, "waiting for print... 2");
            // another second for printing
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
        }
        AppLog.d(TAG, "waitForPrint() end");
        publishProgress(text(R.string.txt_Kassaschluss_Progress));
    }
}
