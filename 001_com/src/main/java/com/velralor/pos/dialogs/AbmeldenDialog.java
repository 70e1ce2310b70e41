/*
 * Runs the logout and shutdown sequence of the point-of-sale app inside a non-cancelable dialog.
 * Each run goes through startAbmelden, whose AwaitDBTask briefly waits for running loaders and
 * database work. On the UI thread it then starts ServerAbmeldeTask or ClientAbmeldeTask, chosen by
 * the static flags that newInstance sets. The server task ends pairing with clients, saves
 * counters, syncs, exports and waits for printing; on success it calls destroyDb and then restarts
 * the app, after a BackupTask when a backup target is enabled. The client task announces the end
 * of pairing, optionally deletes the local databases, then calls destroyDb and kills the app. The
 * static fields are shared by every instance, and each task reaches the dialog through the
 * mFragment field that setFragment sets before execute.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.branovex.core.account.OdooLogin;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.exportlib.Encryption;
import com.velralor.exportlib.ExportService;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.CloudSupporter;
import com.velralor.pos.R;
import com.velralor.pos.alarmmanager.AlarmOperations;
import com.velralor.pos.application.orderup;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.CDBFileInfo;
import com.velralor.pos.common.CDBFileInfoList;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.Installation;
import com.velralor.pos.common.ObscuredSharedPreferences;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.POSState;
import com.velralor.shareddb.WlanKnoten.WlanClientKnoten;
import com.velralor.shareddb.databasehelper.AbmeldeACKEmpfangsLauscher;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.smartorderservice.PairingListener;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import me.drakeet.support.toast.ToastCompat;

/**
 * Retained DialogFragment; the nested tasks call back into it through destroyDb, destroyApp,
 * setDlgTitle, setDlgMsg and updateProgress.
 */
public class AbmeldenDialog extends DialogFragment {

    /**
     * Log tag shared by the dialog and all nested task classes.
     */
    public static final String TAG = "AbmeldenDialog";

    /**
     * Weak reference to the host activity, set in onAttach; onCreate and onCreateDialog
     * dereference it, so they rely on onAttach having run first, and get() yields null once the
     * activity has been collected.
     */
    private WeakReference<Activity> mActivity;
    private TextView mProgressMsg;

    /**
     * Chosen by newInstance; when true, AwaitDBTask starts ServerAbmeldeTask, otherwise
     * ClientAbmeldeTask.
     */
    private static boolean mServer;
    /**
     * When true, onCreateDialog shows a 60 s countdown with a cancel button before logout starts;
     * when false, logout starts at once.
     */
    private static boolean mAutoClose;
    /**
     * True while a running countdown may still start the logout; the cancel button sets it to
     * false so the timer's onFinish does nothing.
     */
    private static boolean mAutoCloseBreak;

    /**
     * Upper bound in ms for the server to wait on its monitor until every paired client has
     * acknowledged the logout.
     */
    public static final long CLIENT_ANSWER_TIMEOUT = 5000L;
    /**
     * Time in ms the client task spins after sending the end-of-pairing message, before it may
     * delete database files.
     */
    public static final int FINISH_APP_TIMEOUT = 4000;
    /**
     * Time in ms the server task spins after starting ExportService, before it begins polling
     * whether that service is still running.
     */
    public static final int FINISH_APP_AUTOEXPORT_STARTSERVICE_TIMEOUT = 5000;
    /**
     * Bound in ms for each of the first two phases of waitForPrint: waiting for an interim
     * statement, and the optional fixed extra wait.
     */
    public static final int FINISH_APP_PRINT_TIMEOUT = 4000;
    public static final int FINISH_APP_CONNECTION_TIMEOUT = 4000;
    /**
     * Upper bound in ms (100 s) for polling the running-service list until ExportService
     * disappears.
     */
    public static final int FINISH_APP_AUTOEXPORT_ENDSERVICE_TIMEOUT = 100000;

    /**
     * Writes the mode into the static fields, not into the fragment's arguments, so the values
     * apply to whichever instance reads them next, and a later call overwrites them for a dialog
     * that is already showing.
     */
    public static AbmeldenDialog newInstance(boolean server, boolean autoClose)
    {
        FileLogger.d(TAG, "newInstance()");

        AbmeldenDialog f = new AbmeldenDialog();

        mServer = server;
        mAutoClose = autoClose;

        return f;
    }

    /**
     * Because the fragment is retained, this runs again with the new activity after a
     * configuration change and replaces the weak reference, so later calls use the current
     * activity.
     */
    @Override
    public void onAttach(Activity activity) {
        FileLogger.d(TAG, "onAttach()");

        super.onAttach(activity);
        
        try {
            mActivity = new WeakReference<Activity>(activity);

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onDetach() {
        FileLogger.d(TAG, "onDetach()");
        super.onDetach();
    }

    /**
     * Releases the orientation lock taken in onCreate.
     */
    @Override
    public void onDestroyView() {
        FileLogger.d(TAG, "onDestroyView()");

        OrientationLockHelper.doOrientationLock(mActivity.get(), false);

        // With a retained instance, the dialog is destroyed on rotation while the fragment lives
        // on; clearing the dismiss listener stops that destruction from dismissing the fragment
        // and ending the logout UI.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    /**
     * Called after onAttach, so mActivity is already set when the orientation is locked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        // Keeps the fragment across configuration changes, so the tasks holding it in mFragment
        // still reach a live instance after rotation.
        setRetainInstance(true);

        // Locks the screen orientation for the whole logout; onDestroyView unlocks it again.
        OrientationLockHelper.doOrientationLock(mActivity.get(), true);
    }

    /**
     * Clears the host's running-dialog flag that onStart set; if the host is not a
     * MyFragmentActivityAuthentication, the cast fails and the exception is ignored.
     */
    @Override
    public void onStop() {
        FileLogger.d(TAG, "onStop()");
        try {
            MyFragmentActivityAuthentication activity = (MyFragmentActivityAuthentication) getActivity();
            activity.setDlgRunning(false);
        } catch (Exception e) {
        }
        super.onStop();
    }

    /**
     * Marks a dialog as running on the host activity while the dialog is visible; a failed cast is
     * silently ignored.
     */
    public void onStart() {
        FileLogger.d(TAG, "onStart()");
        try {
            MyFragmentActivityAuthentication activity = (MyFragmentActivityAuthentication) getActivity();
            activity.setDlgRunning(true);
        } catch (Exception e) {
        }
        super.onStart();
    }

    /**
     * Builds the dialog view and starts the logout, either right away or after the countdown, so
     * the sequence begins while this method runs.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        FileLogger.d(TAG, "onCreateDialog()");

        // Back press and touches outside cannot close the dialog; only the cancel button of the
        // countdown ends it early.
        setCancelable(false);

        View v = mActivity.get().getLayoutInflater().inflate(R.layout.dialog_abmelden, null);

        mProgressMsg = (TextView)v.findViewById(R.id.dlgAbmeldenMsg);

        // Holds the cancel button; it is shown only in auto-close mode.
        LinearLayout buttonpanel = (LinearLayout)v.findViewById(R.id.dlgAbmeldenButtonPanel);

        Button cancelbt = (Button)v.findViewById(R.id.dlgAbmelden_cancel_bt);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get());
        builder.setView(v);
        builder.setTitle(R.string.txt_PairingAbmelden);

        setDlgMsg(R.string.txt_db_schliessen);

        // Cancelling clears mAutoCloseBreak first, so the countdown's onFinish will not start
        // logout, then removes both screen flags added below, cancels the dialog and finishes the
        // host activity without logging out.
        cancelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mAutoCloseBreak = false;
                    mActivity.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    mActivity.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                    getDialog().cancel();
                    mActivity.get().finish();
                } catch (Exception e) {
                    FileLogger.e(TAG, e);
                }
            }
        });

        //turn screen always on
        mActivity.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //turn screen on if off
        mActivity.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Auto-close mode: logout starts only when the countdown finishes and mAutoCloseBreak is
        // still true.
        if (mAutoClose == true) {
            final String countDownMsgLocal = getString(R.string.txt_db_schliessen_countdown);

            buttonpanel.setVisibility(View.VISIBLE);

            // With the cash book enabled, the cancel button is disabled from the start, so the
            // countdown cannot be aborted.
            if (OdooLogin.getCashBookEnabled(mActivity.get().getApplicationContext()) == true) {
                cancelbt.setEnabled(false);
            }

            mAutoCloseBreak = true;

            // Runs for 60000 ms and ticks every 1000 ms; the shown seconds use integer division,
            // so 45500 ms left shows as 45s.
            new CountDownTimer(60000, 1000) {

                public void onTick(long millisUntilFinished) {
                    setDlgMsg(countDownMsgLocal + " " + millisUntilFinished / 1000 + "s");
                }

                public void onFinish() {
                    // The timer keeps running after a cancel, so this check keeps it from logging
                    // out; disabling the button stops a late cancel while the tasks are running.
                    if (mAutoCloseBreak) {
                        cancelbt.setEnabled(false);
                        startAbmelden();
                    }
                }
            }.start();
        } else {
            // Without auto-close the panel is hidden and logout starts while the dialog is still
            // being built; the task callbacks reach the dialog later on the UI thread.
            buttonpanel.setVisibility(View.GONE);

            startAbmelden();
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Entry point of the task chain; AwaitDBTask always runs first and its onPostExecute starts
     * the server or client task.
     */
    private void startAbmelden() {
        FileLogger.d(TAG, "onCreateDialog() create new Task");

        AwaitDBTask task = new AwaitDBTask();
        task.setFragment(this);
        task.execute();
    }

    /**
     * Null-safe because getDialog() returns null before the dialog exists or after it is gone.
     */
    private void setDlgTitle(int resid) {
        Dialog dlg = this.getDialog();
        if (dlg != null) {
            dlg.setTitle(resid);
        }

    }

    /**
     * Does nothing until onCreateDialog has assigned mProgressMsg.
     */
    private void setDlgMsg(int msgid) {
        if (mProgressMsg != null) {
            mProgressMsg.setText(msgid);
        }
    }

    private void setDlgMsg(String message) {
        if (mProgressMsg != null) {
            mProgressMsg.setText(message);
        }
    }

    /**
     * Target of the tasks' onProgress callbacks, which run on the UI thread.
     */
    private void updateProgress(String message) {
        if (mProgressMsg != null) {
            setDlgMsg(message);
        }
    }

    /**
     * Synchronized because on a client both ClientAbmeldeTask.onPostExecute and the pairing
     * listener set in AwaitDBTask may call it; the calls then run one after the other. Each of the
     * three steps has its own try block, so a failure in one still lets the later steps run.
     */
    private synchronized void destroyDb() {
        FileLogger.d(TAG, "destroyDb()");

        Context appCtx = mActivity.get().getApplicationContext();

        try {
            ServicePreferencesNew spn = ServicePreferencesNew.getinstance(appCtx);
            String rksvmacadr = spn.getRKSVDeviceAddress(appCtx);

            SharedPreferences default_sp = PreferenceManager.getDefaultSharedPreferences(appCtx);
            SharedPreferences.Editor edit = default_sp.edit();

            // Only a non-empty address is copied into the default preferences; otherwise the
            // existing default entry is left unchanged.
            if (rksvmacadr != null && rksvmacadr.length() > 0) {
                edit.putString("pref_ConfigRKSV_DeviceAddress", rksvmacadr);
                FileLogger.d(TAG, "RKSV MAC Adresse gespeichert: " + rksvmacadr);
            } else {
                FileLogger.d(TAG, "Keine RKSV MAC Adresse gespeichert");
            }

            String staticssid = spn.getStaticSSID(appCtx);

            if (staticssid != null && staticssid.length() > 0) {
                edit.putString("pref_CommunicationStaticSSID", staticssid);
                FileLogger.d(TAG, "Static SSID gespeichert: " + staticssid);
            } else {
                FileLogger.d(TAG, "Keine Static SSID gespeichert");
            }

            // commit writes synchronously, so the values are stored before the service is stopped
            // below.
            edit.putBoolean("pref_TutorialForceInitReset", false);
            edit.commit();
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }

        // If getinstance(appCtx) or stoppeservice throws, the stop is tried once more through
        // getinstance(null).
        try {
            ServiceSupporter.getinstance(appCtx).stoppeservice();
        } catch (Exception e) {
            FileLogger.e(TAG, e);

            try {
                ServiceSupporter.getinstance(null).stoppeservice();
            } catch (Exception e1) {
                FileLogger.e(TAG, e1);
            }
        }

        try {
            // Runs after the service has been stopped; a throw from the first call also skips the
            // second.
            Datenbankzugriff.destroySingleton();
            Authentication.destroySingleton(appCtx);
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    /**
     * false kills the app through the orderup application object; true starts OrderUpActivity as
     * the root of a fresh task and finishes the current activities.
     */
    private synchronized void destroyApp(boolean restartApp) {
        FileLogger.d(TAG, "destroyApp()");

        if (!restartApp) {
            try {
                FileLogger.d(TAG, "POS beenden und killen!!!!!!!!!!!!!!");

                // Uses getActivity() instead of mActivity; any exception here, including a
                // detached fragment, is silently ignored.
                orderup app = (orderup) getActivity().getApplicationContext();
                app.killApp();
            } catch (Exception e) {
            }
        } else {
            try {
                Intent dialogIntent = new Intent(mActivity.get(), OrderUpActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity of the existing task
                // and makes OrderUpActivity the only one.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(dialogIntent);

                try {
                    this.getActivity().finishAffinity();
                } catch (Exception e) {
                    FileLogger.e(TAG, e);
                }

                try {
                    // If finishing through the weak reference throws, for example when it is
                    // already cleared, it falls back to the fragment's current activity.
                    mActivity.get().finish();
                } catch (Exception e) {
                    FileLogger.e(TAG, e);

                    try {
                        this.getActivity().finish();
                    } catch (Exception e1) {
                        FileLogger.e(TAG, e1);
                    }
                }
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class ClientAbmeldeTask extends AdvancedAsyncTask<Void, Void, Boolean> {
        /**
         * Client side of the logout: notifies the server and local listeners, then hands over to
         * destroyDb and destroyApp(false) in onPostExecute.
         */
        private AbmeldenDialog mFragment;
        private Context mCtx;

        //----------------------------------------------------------------------------------------------
        synchronized void setFragment(AbmeldenDialog fragment)
        {
            // Must run before execute and while the fragment is attached, since it reads the
            // application context from getActivity().
            mFragment = fragment;
            mCtx = mFragment.getActivity().getApplicationContext();
        }

        //----------------------------------------------------------------------------------------------
        private boolean isDemoMode() {
            // Demo mode is the default: it is false only when pref_DisableDemoMode is stored as
            // true.
            SharedPreferences defsp = PreferenceManager.getDefaultSharedPreferences(mFragment.getActivity().getApplicationContext());
            boolean disableDemoMode = defsp.getBoolean("pref_DisableDemoMode", false);
            boolean demoMode = disableDemoMode ? false : true;

            return demoMode;
        }

        //----------------------------------------------------------------------------------------------
        @Override
        protected Boolean doInBackground(Void params) {
            // Runs on a background thread; every step after the broadcast has its own try block,
            // so a failure in one does not skip the others, and the method returns null in every
            // case.
            FileLogger.d(TAG, "ClientAbmeldeTask: doInBackground()");

            Bundle args = new Bundle();
            // Unlike the server task, this state has false as its first argument and 0 in the
            // third position.
            POSState state = new POSState(false,
                    1,
                    0,
                    orderup.getSystemType(mCtx), orderup.getRetailTableID(mCtx));
            args.putParcelable("com.velralor.pos.ipc.db_end_service_arg_state", state);
            // The broadcast blocks, so local receivers handle the end state before the callback
            // below runs.
            LocalMessenger.getInstance().sendBlockingBroadcast(mCtx, "com.velralor.pos.ipc.db_endservice", args);

            try {
                POSService.callOnBlockingDBEndCallback(state);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }

            // Resets the shared static state of POSService back to 0.
            POSService.mOctobxState = 0;

            ////////////////////////////////////////////////////////////////////////////////////////
            try {
                AbmeldenDialog.cleanLogDirectory(mCtx);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
            ////////////////////////////////////////////////////////////////////////////////////////

            try {
                // Only with a bound service and an existing client node is the end-of-pairing
                // message sent and the spin wait run; without them the method skips to its return.
                OrderUpService serviceconn = (ServiceSupporter.getinstance(mCtx)).mBoundService;

                if (serviceconn != null) {
                    WlanClientKnoten clientKnoten = serviceconn.m_clientknoten;

                    if (clientKnoten != null) {
                        clientKnoten.pairingendebriefversenden();

                        // The wait spins on the clock for FINISH_APP_TIMEOUT (4000 ms) without
                        // sleeping or handlers, keeping this background thread busy the whole
                        // time.
                        long startcount = System.currentTimeMillis();
                        // hier ohne Handler oder Threads

                        while (System.currentTimeMillis() < startcount + FINISH_APP_TIMEOUT)
                            ; //nichts

                        // Because demo mode is on unless explicitly disabled, by default every
                        // file directly inside the database directory is deleted; listFiles
                        // returns null for a missing directory, so that case is skipped.
                        if (isDemoMode()) {
                            String DBPath = VariantHelper.getExternalPath(mCtx) + "/micropos/" + orderup.ORDERUP_DB_PATH;

                            File files = new File(DBPath);
                            File[] flist = files.listFiles();

                            if (flist != null) {
                                for (File f : flist) {
                                    //delete demo and normal databases and files
                                    f.delete();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }

            return null;
        }

        //----------------------------------------------------------------------------------------------
        @Override
        protected void onPostExecute(Boolean result) {
            // Ignores the result; it clears the databases and then kills the app without a
            // restart.
            FileLogger.d(TAG, "ClientAbmeldeTask: onPostExecute()");

            try {
                mFragment.destroyDb();
                mFragment.destroyApp(false);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
        }

        //----------------------------------------------------------------------------------------------
        @Override
        protected void onBackgroundError(Exception e) {

        }
    }

    //----------------------------------------------------------------------------------------------
    public static class ServerAbmeldeTask extends AdvancedAsyncTask<Void, String, Boolean> {

        /**
         * Server side of the logout. doInBackground returns true only when the cloud callback
         * reports failure; every other path returns null, which onPostExecute treats as success.
         */
        private Context mAppCtx;
        private AbmeldenDialog mFragment;
        /**
         * Bound service taken from ServiceSupporter in onPreExecute; doInBackground uses its
         * server node without a null check.
         */
        private OrderUpService mService;
        private Datenbankzugriff mDB;

        //----------------------------------------------------------------------------------------------
        synchronized void setFragment(AbmeldenDialog fragment)
        {
            mFragment = fragment;
        }

        //----------------------------------------------------------------------------------------------
        private boolean getBooleanPref(String key, boolean def) {
            // Reads through the activity's context first, then through mAppCtx; if both fail it
            // returns true, not def.
            try {
                SharedPreferences defsp = PreferenceManager.getDefaultSharedPreferences(mFragment.getActivity().getApplicationContext());

                return defsp.getBoolean(key, def);
            } catch (Exception e) {
                FileLogger.e(TAG, "getBooleanPref() 1", e);

                try {
                    SharedPreferences defsp = PreferenceManager.getDefaultSharedPreferences(mAppCtx);

                    return defsp.getBoolean(key, def);
                } catch (Exception e2) {
                    FileLogger.e(TAG, "getBooleanPref() 2", e2);
                    return true;
                }
            }
        }
        //----------------------------------------------------------------------------------------------
        private void setBooleanPref(String key, boolean state) {
            // Same two-step context fallback as getBooleanPref; commit stores the value
            // synchronously, and a double failure is only logged.
            try {
                SharedPreferences defsp = PreferenceManager.getDefaultSharedPreferences(mFragment.getActivity().getApplicationContext());
                defsp.edit().putBoolean(key, state).commit();
            } catch (Exception e) {
                FileLogger.e(TAG, "setBooleanPref() 1", e);

                try {
                    SharedPreferences defsp = PreferenceManager.getDefaultSharedPreferences(mAppCtx);
                    defsp.edit().putBoolean(key, state).commit();
                } catch (Exception e2) {
                    FileLogger.e(TAG, "setBooleanPref() 2", e2);
                }
            }
        }

        //----------------------------------------------------------------------------------------------
        private String getStrSecurePref(String key) {
            // Reads a value through the ObscuredSharedPreferences wrapper with the same context
            // fallback; the default is an empty string, and it is also used when both attempts
            // fail.
            String value;
            try {
                SharedPreferences defsp = PreferenceManager.getDefaultSharedPreferences(mFragment.getActivity().getApplicationContext());
                value = new ObscuredSharedPreferences(mFragment.getActivity().getApplicationContext(), defsp).getString(key, "");
            } catch (Exception e) {
                FileLogger.e(TAG, "getStrSecurePref() 1", e);
                try {
                    SharedPreferences defsp = PreferenceManager.getDefaultSharedPreferences(mAppCtx);
                    value = new ObscuredSharedPreferences(mAppCtx, defsp).getString(key, "");
                } catch (Exception e2) {
                    value = "";
                    FileLogger.e(TAG, "getStrSecurePref() 2", e2);
                }
            }

            return value;
        }

        //----------------------------------------------------------------------------------------------
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and caches the database, the application
            // context and the bound service; if it throws, the fields set after the failing step
            // stay null.
            try {
                FileLogger.d(TAG, "ServerAbmeldeTask: onPreExecute()");

                mDB = Datenbankzugriff.getInstance(mFragment.getActivity().getApplicationContext());

                mAppCtx = mFragment.getActivity().getApplicationContext();
                mService = (ServiceSupporter.getinstance(mAppCtx)).mBoundService;
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
        }

        //----------------------------------------------------------------------------------------------
        @Override
        protected Boolean doInBackground(Void params) {
            // Steps in order: end pairing with clients, wait for the database lock, store sequence
            // numbers, broadcast the end state, optional cloud sync and Z receipt, VACUUM,
            // optional mail export, cancel alarms, then wait for client ACKs and printing.
            FileLogger.d(TAG, "ServerAbmeldeTask: doInBackground()");

            Datenbankzugriff db = Datenbankzugriff.getInstance(mAppCtx);

            // Taken once and final so the ACK listener below can compare against it; a missing
            // service or server node throws here, before any try block.
            final int clientcount = mService.m_serverknoten.getpairedterminals().length;

            try {
                if (clientcount > 0) {
                    String txtProgressMsg = (String) (mFragment.getActivity()).getResources().getText(R.string.txt_Kassaschluss_Progress);

                    // Column 2 is read as the device id and column 1 as the text shown in the
                    // progress message.
                    Cursor terminals = mDB.getGeraete();

                    String guid = Installation.id(mFragment.getActivity().getApplicationContext());

                    if (terminals.moveToFirst()) {
                        do {
                            String devid = terminals.getString(2);

                            // Skips this device's own installation id and any terminal the server
                            // node does not know.
                            if (!devid.equals(guid) && mService.m_serverknoten.bekannteterminals.containsKey(devid)) {
                                String termtxt = terminals.getString(1);

                                // Progress shows "<terminal text> <progress text>" before the
                                // pairing with that terminal is ended.
                                publishProgress(termtxt + " " + txtProgressMsg);

                                (mService.m_serverknoten).clientpairingbeenden(devid);
                            }
                        } while (terminals.moveToNext());
                    }
                    // Closed only on the normal path; an exception inside the loop skips the
                    // close.
                    terminals.close();
                }
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }

            //----------------------------------------------------------------------------------------------

            FileLogger.d(TAG, "Check 1");

            // Waiting for NeueBestellTransaktionAbschliessen or NeueBestellTransaktionUpdaten
            while (Datenbankzugriff.insideDBLock())
            {
                // The loop polls every 100 ms with no upper bound, so the logout stays here until
                // Datenbankzugriff.insideDBLock() returns false.
                try {
                    Thread.sleep(100);

                    FileLogger.d(TAG, "Waiting for NeueBestellTransaktionAbschliessen or NeueBestellTransaktionUpdaten...");
                } catch (InterruptedException ex) {
                }
            }

            FileLogger.d(TAG, "Check 2");

            //----------------------------------------------------------------------------------------------

            ServiceStatesDBOpenHelper serviceHelper = ServiceStatesDBOpenHelper.getinstance(mAppCtx);

            // The three sequence values are copied into the config keys RechnungNr, BonNr and
            // StandNr; the return values are only logged.
            long lRG = serviceHelper.getSeq("rechnungen");
            long lBN = serviceHelper.getSeq("bons");
            long lZ = serviceHelper.getSeq("zwischenstand");

            FileLogger.d(TAG, "Sequences Nr, rechnungen: " + lRG + ", bons: " + lBN + ", zwischenstand: " + lZ);

            long RG = db.setKonfigValue("RechnungNr", String.valueOf(lRG),"", null);
            long BN = db.setKonfigValue("BonNr", String.valueOf(lBN),"", null);
            long Z = db.setKonfigValue("StandNr", String.valueOf(lZ),"", null);

            FileLogger.d(TAG, "Sequences Ret, rechnungen: " + RG + ", bons: " + BN + ", zwischenstand: " + Z);

            //----------------------------------------------------------------------------------------------

            FileLogger.d(TAG, "Check 3");

            // pref_CashClose is set to true again after several later phases; each write stores
            // the same value.
            setBooleanPref("pref_CashClose", true);

            //----------------------------------------------------------------------------------------------
            Bundle args = new Bundle();

            // 2 when db.unBezahlt() is true, otherwise 1; this is the third argument of the end
            // state.
            int unbezahlt = db.unBezahlt()?2:1;
            POSState state = new POSState(true, 1,
                    unbezahlt,
                    orderup.getSystemType(mAppCtx), orderup.getRetailTableID(mAppCtx));
            args.putParcelable("com.velralor.pos.ipc.db_end_service_arg_state", state);
            // Blocking broadcast of the server end state, sent before the blocking callback that
            // follows.
            LocalMessenger.getInstance().sendBlockingBroadcast(mAppCtx, "com.velralor.pos.ipc.db_endservice", args);

            //----------------------------------------------------------------------------------------------

            FileLogger.d(TAG, "Check 4");

            setBooleanPref("pref_CashClose", true);

            ConfigFile cf = ConfigFile.getInstance(mAppCtx);
            String jsonZBon = null;
            float istStand = 0.0f;
            boolean isCloudLicenseSupported = orderup.isCloudSupported(mAppCtx);
            // Defaults to false, but getBooleanPref returns true if neither context can be read.
            boolean isRKSVKassaSicherheitsVerordnungSupported = getBooleanPref("pref_RKSVActivate", false);

            try {
                POSService.callOnBlockingDBEndCallback(state);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }

            //----------------------------------------------------------------------------------------------

            FileLogger.d(TAG, "Check 5");

            setBooleanPref("pref_CashClose", true);

            // The cloud progress text is shown only with cloud support; after the cloud block the
            // normal progress text is restored.
            if (isCloudLicenseSupported) {
                try {
                    String txtProgressMsg = (String) (mFragment.getActivity()).getResources().getText(R.string.txt_Kassaschluss_Progress_cloud_sync);
                    publishProgress(txtProgressMsg);
                } catch (Exception e) {
                    FileLogger.e(TAG, e);
                }
            }

            if (isCloudLicenseSupported) {
                try {
                    CloudSupporter cs = new CloudSupporter(mAppCtx);

                    //----------------------------------------------------------------------------------------------

                    jsonZBon = db.getLastZBonData();
                    // If no Z receipt is stored yet, the loop below polls every 500 ms for at most
                    // 60000 ms; when time runs out the sync goes on with jsonZBon still null.
                    long startcount = System.currentTimeMillis();
                    boolean timeout = false;

                    // The timeout is checked after each read, so one last read happens at about
                    // the 60 s mark.
                    if (jsonZBon == null) {
                        //max 60 sec
                        while (jsonZBon == null && !timeout) {
                            try {
                                Thread.sleep(500);
                                FileLogger.d(TAG, "Waiting for Z-Bon...");
                            } catch (InterruptedException ex) {
                                // nothing
                            }

                            jsonZBon = db.getLastZBonData();

                            long currenttime = System.currentTimeMillis();

                            if (currenttime >= startcount + 60000) {
                                timeout = true;
                            }
                        }
                    }

                    FileLogger.d(TAG, "jsonZBon: " + (jsonZBon != null));


                    //----------------------------------------------------------------------------------------------

                    CKonfigInfo ckonfig = db.getKonfigValue("sollStand", null);

                    // istStand stays 0.0f when sollStand is missing or empty, when decryption
                    // returns null, or when the text is not a valid float.
                    String istStandStr = null;
                    if (ckonfig != null && ckonfig.Value != null && ckonfig.Value.length() > 0) {
                        String key = "28w3SER23d6sd";
                        String iv_key = "as7ZsD3Ds324d";
                        final byte[] iv = new byte[16];
                        Encryption enc = Encryption.getDefault(key, iv_key, iv);

                        istStandStr = enc.decryptOrNull(ckonfig.Value);

                        if (istStandStr != null && istStandStr.length() > 0) {
                            try {
                                istStand = Float.valueOf(istStandStr);
                            } catch (Exception iex) {
                                FileLogger.e(TAG, "istStand error, istStandStr: " + istStandStr);
                            }
                        }
                    }

                    FileLogger.d(TAG, "istStand: " + istStand);

                    //----------------------------------------------------------------------------------------------

                    try {
                        FileLogger.d(TAG, "RKSV Workaround: start, rewrite values");
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mAppCtx);
                        // Runs only when the prevReceiptVal_turnOverVal_updated flag is set;
                        // otherwise the state is logged as an error and nothing is rewritten.
                        boolean prevReceipt_turnOverVal_updated = pref.getBoolean("prevReceiptVal_turnOverVal_updated", false);

                        if (prevReceipt_turnOverVal_updated) {
                            boolean sharedTurnOverValExist = pref.contains("turnOverVal");
                            long sharedTurnOverVal = pref.getLong("turnOverVal", 0);
                            boolean sharedPrevReceiptValExist = pref.contains("prevReceiptVal");
                            String sharedPrevReceiptVal = pref.getString("prevReceiptVal", null);

                            FileLogger.d(TAG, "RKSV Workaround: sharedTurnOverValExist: " + sharedTurnOverValExist + ", sharedPrevReceiptValExist: " + sharedPrevReceiptValExist + ", (sharedTurnOverVal: " + sharedTurnOverVal + "), (sharedPrevReceiptVal: " + sharedPrevReceiptVal + ")");

                            // Both preference keys must exist; the turnover value is stored as the
                            // config value and the previous receipt value as the second field of
                            // ustCounter_prevReceipt.
                            if (sharedTurnOverValExist && sharedPrevReceiptValExist) {
                                //RKSV Workaround
                                long ret = db.setKonfigValue("ustCounter_prevReceipt", String.valueOf(sharedTurnOverVal), sharedPrevReceiptVal, null);

                                FileLogger.d(TAG, "RKSV Workaround: ret: " + ret);
                            }

                        } else {
                            FileLogger.e(TAG, "RKSV Workaround: prevReceiptVal_turnOverVal_updated == false");
                        }

                        FileLogger.d(TAG, "RKSV Workaround: end");
                    } catch (Exception e) {
                        FileLogger.e(TAG, e);
                    }

                    //----------------------------------------------------------------------------------------------

                    boolean cloudorderprocessed = cs.onCloudBlockingDBEndCallback(state, isRKSVKassaSicherheitsVerordnungSupported, jsonZBon, istStand);
                    // A false result makes doInBackground return true, so onPostExecute shows the
                    // error toast and leaves the app running. An exception in this block is only
                    // logged, and the logout then continues as if the sync had worked.
                    if (cloudorderprocessed == false)
                        return true; //show error toast and abort

                    else
                        OdooLogin.retrieveFilterProduct(mAppCtx);
                } catch (Exception e) {
                    FileLogger.e(TAG, e);
                }

                try {
                    String txtProgressMsg = (String) (mFragment.getActivity()).getResources().getText(R.string.txt_Kassaschluss_Progress);
                    publishProgress(txtProgressMsg);
                } catch (Exception e) {
                    FileLogger.e(TAG, e);
                }
            }

            // Resets the shared POSService state before the database is vacuumed.
            POSService.mOctobxState = 0;

            FileLogger.d(TAG, "pref_CashClose set true");
            setBooleanPref("pref_CashClose", true);

            try {
                // VACUUM rebuilds the database file on the background connection; a failure is
                // logged and the logout continues.
                db.getBackgroundDB().execSQL("VACUUM");
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }

            //----------------------------------------------------------------------------------------------
            if (getBooleanPref("mail_auto_send", false) == true) {
                // The export starts only when mail_auto_send is true and the stored mail settings
                // pass the check below.
                FileLogger.d(TAG, "ServerAbmeldeTask: AutoExport");

                try {
                    String txtProgressMsg = (String) (mFragment.getActivity()).getResources().getText(R.string.txt_Kassaschluss_Progress_export);
                    publishProgress(txtProgressMsg);

                    FileLogger.d(TAG, "ServerAbmeldeTask: Auto Mail Export");

                    String mail_to = getStrSecurePref("mail_to");
                    String mail_host = getStrSecurePref("mail_host");
                    String mail_user = getStrSecurePref("mail_user");
                    String mail_pwd = getStrSecurePref("mail_pwd");
                    String mail_from = getStrSecurePref("mail_from");

                    // Recipient, host, user and sender must be non-empty; the password may be
                    // empty.
                    boolean isValid = mail_to.length() > 0 && mail_host.length() > 0 && mail_user.length() > 0 && mail_from.length() > 0;

                    if (isValid) {
                        File dbpath = new File(db.getDBName());
                        String[] fnames = new String[1];
                        fnames[0] = dbpath.getName();

                        // The database file name must start with a timestamp in
                        // yyyy-MM-dd_HH-mm-ss format before "__"; with no "__" the export is
                        // skipped silently, and a malformed timestamp makes parse throw into the
                        // catch below.
                        int idxStart = fnames[0].indexOf("__", 0);

                        if (idxStart != -1) {
                            String fileDate = fnames[0].substring(0, idxStart);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            Date currdate = sdf.parse(fileDate);

                            // The attachment name uses the compact dd-MM-yyyy_HH-mm pattern, while
                            // the subject uses the locale's long date with a short time.
                            String subjecttimestamp = "dd-MM-yyyy_HH-mm";
                            SimpleDateFormat stf = new SimpleDateFormat(subjecttimestamp);

                            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

                            String timeStamp = stf.format(currdate);
                            String timeStamp2 = df.format(currdate);

                            String exportname = (String) (mFragment.getActivity()).getResources().getString(R.string.txt_dlg_export_filename_prefix) + "_" + timeStamp + ".xlsm";
                            String subject = (String) (mFragment.getActivity()).getResources().getString(R.string.txt_dlg_export_betreff_manuell) + " " + timeStamp2;

                            Intent mailIntent = new Intent(mFragment.getActivity(), ExportService.class);
                            mailIntent.putExtra("db_ext_int", true);
                            mailIntent.putExtra("db_files", fnames);
                            mailIntent.putExtra("exp_file", exportname);
                            mailIntent.putExtra("mail_to", new String[]{mail_to});
                            mailIntent.putExtra("mail_subject", subject);
                            mailIntent.putExtra("mail_text", (String) (mFragment.getActivity()).getResources().getString(R.string.txt_dlg_export_mail_text));
                            mailIntent.putExtra("mail_from", mail_from);
                            mailIntent.putExtra("mail_from_pwd", mail_pwd);
                            mailIntent.putExtra("mail_host", mail_host);
                            mailIntent.putExtra("mail_username", mail_user);
                            mailIntent.putExtra("export_directory", "micropos/export");
                            mailIntent.putExtra("db_suffix", "pos");
                            mailIntent.putExtra("internal_directory", "micropos/internal");

                            // Port and STARTTLS extras are added only when the config file defines
                            // them, so the service falls back to its own defaults otherwise.
                            Integer intVal = cf.getIntValue("auto_mail_smtp_port");
                            Boolean boolVal = cf.getBooleanValue("auto_mail_starttls_enable");

                            if (intVal != null) {
                                mailIntent.putExtra("mail_smtp_port", intVal.intValue());
                            }

                            if (boolVal != null) {
                                mailIntent.putExtra("mail_startttlsenable", boolVal.booleanValue());
                            }


                            String localTaxStr = cf.getStringValue("localTaxStr");

                            // The local tax extras are sent only when localTaxStr is non-empty.
                            if (localTaxStr != null && localTaxStr.length() > 0) {
                                mailIntent.putExtra("localtax_value", cf.getFloatValue("localTaxValue"));
                                mailIntent.putExtra("localtax_name", localTaxStr);
                            }

                            (mFragment.getActivity()).startService(mailIntent);

                            // Before polling, the thread spins
                            // FINISH_APP_AUTOEXPORT_STARTSERVICE_TIMEOUT (5000 ms) after
                            // startService, so the service has time to appear in the running list.
                            FileLogger.d(TAG, "ServerAbmeldeTask: AutoExport, wait for starting service...");

                            long startcount = System.currentTimeMillis();

                            while (System.currentTimeMillis() < startcount + FINISH_APP_AUTOEXPORT_STARTSERVICE_TIMEOUT)
                                ; //nothing


                            // Polls the running services about once a second until ExportService
                            // is no longer listed or FINISH_APP_AUTOEXPORT_ENDSERVICE_TIMEOUT
                            // (100000 ms) has passed; counter only feeds the log.
                            ActivityManager manager = (ActivityManager) mAppCtx.getSystemService(Context.ACTIVITY_SERVICE);
                            int counter = 0;
                            boolean exist = true;
                            long starttimer = System.currentTimeMillis();

                            FileLogger.d(TAG, "ServerAbmeldeTask: AutoExport, wait for finishing service");

                            while (exist) {
                                exist = false;
                                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
                                {
                                    if (ExportService.class.getName().equals(service.service.getClassName())) {
                                        exist = true;
                                    }
                                }

                                Thread.sleep(1000);
                                FileLogger.d(TAG, "ServerAbmeldeTask: AutoExport, wait for finishing service, count: " + counter);
                                counter++;

                                if (exist)
                                {
                                    long currenttimer = System.currentTimeMillis();
                                    if (currenttimer >= starttimer + FINISH_APP_AUTOEXPORT_ENDSERVICE_TIMEOUT) {
                                        exist = false;
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {

                    FileLogger.e(TAG, e);
                }
            }

            //----------------------------------------------------------------------------------------------

            try {
                // Cancels the scheduled alarms through AlarmOperations; a failure is logged and
                // the logout goes on.
                AlarmOperations ao = new AlarmOperations();
                ao.cancelAlarms(mAppCtx);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }

            //----------------------------------------------------------------------------------------------

            if (clientcount == 0) {
                // With no paired clients there is no ACK to wait for: the longer print wait runs,
                // where blockTwo adds 4000 ms when there is no cloud support, and the method
                // returns. An exception here falls through to the generic path below.
                try {
                    waitForPrint(!isCloudLicenseSupported);

                    AbmeldenDialog.cleanLogDirectory(mAppCtx);

                    return null;
                } catch (Exception e) {
                    FileLogger.e(TAG, e);
                }
            }

            try {
                // The listener counts ACKs and calls notify when the count reaches the number of
                // paired clients; each call counts, so a repeated ACK from one terminal counts
                // again.
                final Object waitmonitor = new Object();

                if (clientcount != 0) {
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
                    synchronized (waitmonitor)
                    {
                        // Returns on notify or after CLIENT_ANSWER_TIMEOUT (5000 ms), whichever
                        // comes first, so missing ACKs delay the logout by at most that long.
                        waitmonitor.wait(CLIENT_ANSWER_TIMEOUT);
                    }
                }
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }

            //----------------------------------------------------------------------------------------------
            try {
                // With clients present there is no extra fixed block, only the interim-statement
                // and print-queue waits.
                waitForPrint(false);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }


            try {
                AbmeldenDialog.cleanLogDirectory(mAppCtx);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
            return null;
        }

        //----------------------------------------------------------------------------------------------
        @Override
        protected void onProgress(String message) {
            // Runs on the UI thread and forwards each message to the dialog's progress text.
            try {
                FileLogger.d(TAG, "ServerAbmeldeTask: onProgressUpdate()");
                mFragment.updateProgress(message);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
        }

        //----------------------------------------------------------------------------------------------
        @Override
        protected void onPostExecute(Boolean result) {
            // result is true only after a cloud failure. Then it shows a toast and cancels the
            // dialog, and nothing is destroyed, so the app keeps running.
            FileLogger.d(TAG, "ServerAbmeldeTask: onPostExecute()");

            if (result != null && result == true)
            {
                ToastCompat.makeText(mAppCtx, R.string.txt_Kassaschluss_Toast_error, Toast.LENGTH_LONG).show();

                Dialog dlg = (Dialog) mFragment.getDialog();
                dlg.cancel();
            }
            else
            {
                try {
                    FileLogger.d(TAG, "AbmeldeTask: Service Stoppen");
                    // Removes the ACK listener registered in doInBackground and stops the license
                    // timer on the application object.
                    mService.setabmeldeackempfangslauscher(null);

                    ((orderup) mAppCtx).stopLicenseTimer();
                } catch (Exception e) {
                    FileLogger.e(TAG, e);
                }

                try {
                    mFragment.destroyDb();
                } catch (Exception e) {
                    FileLogger.e(TAG, e);
                }

                // Bit mask of backup targets: 1 for Dropbox and 2 for the file system, so both
                // enabled gives 3, which BackupTask checks as 1 or 3 and 2 or 3.
                int mask = 0;

                boolean dropbox_enable = getBooleanPref("pref_DropboxEnable", false);
                boolean filesystem_enable = getBooleanPref("pref_FilesystemEnable", false);

                if (dropbox_enable == true)
                {
                    mask += 1;
                }

                if (filesystem_enable == true)
                {
                    mask += 2;
                }

                // The backup runs after destroyDb, and BackupTask then restarts the app itself;
                // without a target the app restarts right away.
                if (mask > 0) {
                    FileLogger.d(TAG, "create new BackupTask");

                    BackupTask task = new BackupTask();
                    task.setFragment(mFragment);
                    task.execute(mask);
                }
                else {
                    try {
                        mFragment.destroyApp(true);
                    } catch (Exception e) {
                        FileLogger.e(TAG, e);
                    }
                }
                // Cleared last; the preference fallbacks above still needed mAppCtx.
                mAppCtx = null;
            }
        }

        //----------------------------------------------------------------------------------------------
        @Override
        protected void onBackgroundError(Exception e) {
            FileLogger.e(TAG, e);
        }

        //----------------------------------------------------------------------------------------------
        private void waitForPrint(boolean blockTwo) {
            // Three waits in a row: spin while an interim statement runs (at most 4000 ms), an
            // optional fixed 4000 ms spin, then poll the print queue once a second for at most
            // 60000 ms. The worst case is therefore a little over 68 s before the normal progress
            // text is restored.
            FileLogger.d(TAG, "waitForPrint() begin");
            String progrestxt = (String) (mFragment.getActivity()).getResources().getText(R.string.txt_Kassaschluss_waiting_for_print);

            publishProgress(progrestxt);

            long startcount = 0;

            // wait while the interim statement is still running
            if (Datenbankzugriff.mZwischstandRunning) {
                FileLogger.d(TAG, "waiting for print... 1");
                startcount = System.currentTimeMillis();
                // max FINISH_APP_PRINT_TIMEOUT
                while (System.currentTimeMillis() < startcount + FINISH_APP_PRINT_TIMEOUT &&
                        Datenbankzugriff.mZwischstandRunning)
                    ;//nothing
            }

            if (blockTwo) {
                startcount = System.currentTimeMillis();

                while (System.currentTimeMillis() < startcount + FINISH_APP_PRINT_TIMEOUT)
                    ;//nothing  (timeout: 4 sec) FINISH_APP_PRINT_TIMEOUT
            }


            // normal printing hack
            startcount = System.currentTimeMillis();
            FileLogger.d(TAG, "getPrintQueueCount(): " + mService.getPrintQueueCount());
            while ((System.currentTimeMillis() < startcount + 60000) && (mService.getPrintQueueCount() > 0)) //timeout: 60 sec
            {
                FileLogger.d(TAG, "waiting for print... 2");
                // another second for printing
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
            }

            FileLogger.d(TAG, "waitForPrint() end");
            progrestxt = (String) (mFragment.getActivity()).getResources().getText(R.string.txt_Kassaschluss_Progress);
            publishProgress(progrestxt);
        }
    }

    public static void cleanLogDirectory(Context ctx)
    {
    }

    //----------------------------------------------------------------------------------------------
    public static class BackupTask extends AdvancedAsyncTask<Integer, String, Boolean> {
        /**
         * Copies changed database, config and template files to Dropbox and/or a local folder,
         * chosen by the mask, and keeps a fileinfo.json index at each target so unchanged files
         * are skipped next time.
         */
        private AbmeldenDialog mFragment;

        //----------------------------------------------------------------------------------------------
        synchronized void setFragment(AbmeldenDialog fragment)
        {
            mFragment = fragment;
        }

        /**
         * Set in onPreExecute only when a Dropbox token is stored; if it stays null, the Dropbox
         * branch throws, the error is logged, and the file-system branch can still run.
         */
        private DbxClientV2 sDbxClient;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread; the token is read from the private octobox_db_prefs
            // preferences.
            FileLogger.d(TAG, "DBTask: onPreExecute()");

            try {
                SharedPreferences appInfo = mFragment.getActivity().getSharedPreferences("octobox_db_prefs", Context.MODE_PRIVATE);

                if (appInfo.contains("DB_ACCESS_SECRET")) {
                    String txtProgressMsg = (String) (mFragment.getActivity()).getResources().getText(R.string.txt_Kassaschluss_Progress_db_start);
                    publishProgress(txtProgressMsg);

                    String TOKEN = appInfo.getString("DB_ACCESS_SECRET", null);
                    // Create Dropbox client
                    DbxRequestConfig config = DbxRequestConfig.newBuilder("octobox-db-v2")
                            .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                            .build();
                    sDbxClient = new DbxClientV2(config, TOKEN);

                }

            } catch (Exception e) {
                FileLogger.d(TAG, "Error retriving Dropbox Session");
                FileLogger.e(TAG, e);
            }
        }

        @Override
        protected Boolean doInBackground(Integer params) {
            // Handles the mask from ServerAbmeldeTask.onPostExecute; the two branches are
            // independent, so a failure in the Dropbox part does not stop the file-system part.
            FileLogger.d(TAG, "DBTask: doInBackground()");


            if (params == 1 || params == 3) //Bit 0: Dropbox
            {
                try {
                    InputStream inputstream = null;
                    CDBFileInfoList dropboxlist = null;

                    try {
                        // Remote index from the previous backup; if it cannot be read, dropboxlist
                        // stays null and every local file is uploaded.
                        inputstream = sDbxClient.files().download("/Octobox_Backup" + File.separator + "fileinfo.json").getInputStream();

                        dropboxlist = new CDBFileInfoList(inputstream);
                    } catch (Exception e) {
                        FileLogger.d(TAG, "DBTask INFO: Couldn't read fileList file");
                    }

                    //-------------------------------------------------------------------------------------------
                    CDBFileInfoList fileinfolist = new CDBFileInfoList();

                    // listFiles returns null for a missing directory; the loop below then throws
                    // and the generic handler ends the Dropbox branch.
                    String DBPath = VariantHelper.getExternalPath(mFragment.getActivity()) + File.separator + "micropos" + File.separator + orderup.ORDERUP_DB_PATH;

                    File files = new File(DBPath);
                    File[] dblist = files.listFiles();

                    for (File f : dblist) {
                        String name = f.getName();
                        // Only main database files are taken: names containing "__pos.db" but not
                        // journal, demo or pos_tmp. Unlike the file-system branch, wal and shm
                        // files are not excluded here.
                        if (name.contains("__pos.db") && !name.contains("journal") && !name.contains("demo") && !name.contains("pos_tmp")) {
                            CDBFileInfo fi = new CDBFileInfo(name, f.getParent(), f.length(), f.lastModified());

                            fileinfolist.mFileList.put(name, fi);
                        }
                    }

                    String filepath = VariantHelper.getExternalPath(mFragment.getActivity());

                    File file = new File(filepath + File.separator + "micropos" + File.separator + "config.cfg");

                    if (file.exists()) {
                        // Files are keyed by name, so a later entry with the same name replaces an
                        // earlier one.
                        CDBFileInfo fi = new CDBFileInfo(file.getName(), file.getParent(), file.length(), file.lastModified());

                        fileinfolist.mFileList.put(file.getName(), fi);
                    }

                    File fileXlsx = new File(filepath + File.separator + "micropos/export" + File.separator + "template_xlsx.xlsm");

                    if (fileXlsx.exists()) {
                        CDBFileInfo fi = new CDBFileInfo(fileXlsx.getName(), fileXlsx.getParent(), fileXlsx.length(), fileXlsx.lastModified());

                        fileinfolist.mFileList.put(fileXlsx.getName(), fi);
                    }

                    File fileXls = new File(filepath + File.separator + "micropos/export" + File.separator + "template_xls.xls");

                    if (fileXls.exists()) {
                        CDBFileInfo fi = new CDBFileInfo(fileXls.getName(), fileXls.getParent(), fileXls.length(), fileXls.lastModified());

                        fileinfolist.mFileList.put(fileXls.getName(), fi);
                    }

                    for (Map.Entry<String, CDBFileInfo> entry : fileinfolist.mFileList.entrySet()) {
                        String keyfile = entry.getKey();
                        CDBFileInfo da = entry.getValue();
                        boolean download = true;

                        if (dropboxlist != null) {
                            CDBFileInfo ka = dropboxlist.mFileList.get(keyfile);
                            if (ka != null) {
                                // A file is skipped when both its modified time and its size match
                                // the previous index entry; any difference uploads it again.
                                if (ka.mModified == da.mModified && ka.mSize == da.mSize) {
                                    download = false;
                                }
                            }
                        }

                        if (download) { //copy file from internal storage to dropbox
                            File downloaditem = new File(da.mPath, keyfile);
                            FileInputStream fInput = new FileInputStream(downloaditem);
                            String serverfilename = "/Octobox_Backup" + File.separator + downloaditem.getName();

                            try {
                                String formatedname = formatFileName(keyfile);
                                publishProgress(formatedname);
                            } catch (Exception e) {
                            }

                            // OVERWRITE replaces the remote copy with the same name.
                            sDbxClient.files().uploadBuilder(serverfilename).withMode(WriteMode.OVERWRITE).uploadAndFinish(fInput);

                            try {
                                fInput.close();
                            } catch (IOException io) {
                                FileLogger.d(TAG, "DBTask: copy inputstream error");
                                FileLogger.e(TAG, io);
                            }
                        }
                    }

                    // The new index lists only the local files found in this run, and it is
                    // written to the cache directory and then uploaded under the same remote
                    // folder.
                    if (fileinfolist.mFileList.size() > 0) {
                        File filetowrite = new File(mFragment.getActivity().getCacheDir(), "fileinfo.json");
                        FileOutputStream fOut = new FileOutputStream(filetowrite);
                        fileinfolist.writeJsonStream(fOut);
                        // Flushed before the same file is reopened for reading, so the upload sees
                        // the complete JSON.
                        fOut.flush();

                        File filetoread = new File(mFragment.getActivity().getCacheDir(), "fileinfo.json");
                        InputStream finput = new FileInputStream(filetoread);
                        String txtProgressMsg = (String) (mFragment.getActivity()).getResources().getText(R.string.txt_Kassaschluss_Progress_db_end);
                        String serverfilename = "/Octobox_Backup" + File.separator + "fileinfo.json";

                        try {
                            // The progress text has no "__", so formatFileName returns it
                            // unchanged.
                            String formatedname = formatFileName(txtProgressMsg);
                            publishProgress(formatedname);
                        } catch (Exception e) {
                        }

                        FileLogger.d(TAG, "DBTask: upload file list...");

                        sDbxClient.files().uploadBuilder(serverfilename).withMode(WriteMode.OVERWRITE).uploadAndFinish(finput);

                        FileLogger.d(TAG, "DBTask: upload file list finished");

                        try {
                            finput.close();
                        } catch (IOException io) {
                            FileLogger.d(TAG, "DBTask: copy inputstream error");
                            FileLogger.e(TAG, io);
                        }

                        try {
                            fOut.close();
                        } catch (IOException io) {
                            FileLogger.d(TAG, "DBTask: copy outputstream error");
                            FileLogger.e(TAG, io);
                        }
                    }
                } catch (Exception e) {
                    FileLogger.d(TAG, "DBTask ERROR: Generic Exception.");
                    FileLogger.e(TAG, e);
                }
            }

            if (params == 2 || params == 3) //Bit 1: File Storage
            {
                try {
                    SharedPreferences defsp = PreferenceManager.getDefaultSharedPreferences(mFragment.getActivity().getApplicationContext());
                    // Target folder from preferences, "/" when unset; the index and the copies are
                    // written there.
                    String filepath = defsp.getString("pref_FilesystemLocation", "/");

                    //for current backup
                    CDBFileInfoList filesystemlist = null;

                    // If the previous index cannot be read, filesystemlist stays null and every
                    // file is copied.
                    try {
                        File filetough = new File(filepath + File.separator + "fileinfo.json");
                        FileInputStream listinput = new FileInputStream(filetough);
                        filesystemlist = new CDBFileInfoList(listinput);
                    } catch (Exception e) {
                        FileLogger.d(TAG, "StorageTask INFO: Couldn't read fileList file");
                    }

                    //-------------------------------------------------------------------------------------------
                    CDBFileInfoList fileinfolist = new CDBFileInfoList();

                    // The same selection as the Dropbox branch, except that wal and shm files are
                    // excluded as well.
                    String DBPath = VariantHelper.getExternalPath(mFragment.getActivity()) + File.separator + "micropos" + File.separator + orderup.ORDERUP_DB_PATH;

                    File dbpath = new File(DBPath);
                    File[] dblist = dbpath.listFiles();

                    for (File f : dblist) {
                        String name = f.getName();
                        if (name.contains("__pos.db") &&
                                (!name.contains("journal") &&
                                        !name.contains("wal") &&
                                        !name.contains("shm") &&
                                        !name.contains("demo") &&
                                        !name.contains("pos_tmp"))
                                ) {
                            CDBFileInfo fi = new CDBFileInfo(name, f.getParent(), f.length(), f.lastModified());

                            fileinfolist.mFileList.put(name, fi);
                        }
                    }

                    String expectedpath = VariantHelper.getExternalPath(mFragment.getActivity());

                    File file = new File(expectedpath + File.separator + "micropos" + File.separator + "config.cfg");

                    if (file.exists()) {
                        CDBFileInfo fi = new CDBFileInfo(file.getName(), file.getParent(), file.length(), file.lastModified());

                        fileinfolist.mFileList.put(file.getName(), fi);
                    }

                    File fileXlsx = new File(expectedpath + File.separator + "micropos/export" + File.separator + "template_xlsx.xlsm");

                    if (fileXlsx.exists()) {
                        CDBFileInfo fi = new CDBFileInfo(fileXlsx.getName(), fileXlsx.getParent(), fileXlsx.length(), fileXlsx.lastModified());

                        fileinfolist.mFileList.put(fileXlsx.getName(), fi);
                    }

                    File fileXls = new File(expectedpath + File.separator + "micropos/export" + File.separator + "template_xls.xls");

                    if (fileXls.exists()) {
                        CDBFileInfo fi = new CDBFileInfo(fileXls.getName(), fileXls.getParent(), fileXls.length(), fileXls.lastModified());

                        fileinfolist.mFileList.put(fileXls.getName(), fi);
                    }

                    for (Map.Entry<String, CDBFileInfo> entry : fileinfolist.mFileList.entrySet()) {
                        String keyfile = entry.getKey();
                        CDBFileInfo da = entry.getValue();
                        boolean download = true;

                        // Same skip rule as for Dropbox: equal modified time and size means the
                        // copy at the target is left alone.
                        if (filesystemlist != null) {
                            CDBFileInfo ka = filesystemlist.mFileList.get(keyfile);
                            if (ka != null) {
                                if (ka.mModified == da.mModified && ka.mSize == da.mSize) {
                                    download = false;
                                }
                            }
                        }

                        if (download) { //copy file from internal storage to filesystem
                            File filetobackuped = new File(da.mPath, keyfile);
                            FileInputStream finput = new FileInputStream(filetobackuped);

                            // Copies under the same file name into the target folder, replacing
                            // any existing file there.
                            File fileout = new File(filepath, keyfile);

                            FileOutputStream fOutput = new FileOutputStream(fileout);

                            publishProgress(formatFileName(keyfile));

                            copyStream(finput, fOutput);

                            try {
                                finput.close();
                            } catch (IOException io) {
                                FileLogger.d(TAG, "StorageTask: copy inputstream error");
                                FileLogger.e(TAG, io);
                            }

                            try {
                                fOutput.close();
                            } catch (IOException io) {
                                FileLogger.d(TAG, "StorageTask: copy outputstream error");
                                FileLogger.e(TAG, io);
                            }
                        }
                    }
                    // The index is written to the cache directory first and then copied next to
                    // the backups as fileinfo.json.
                    if (fileinfolist.mFileList.size() > 0) {
                        File filetowrite = new File(mFragment.getActivity().getCacheDir(), "fileinfo.json");
                        FileOutputStream fOut = new FileOutputStream(filetowrite);
                        fileinfolist.writeJsonStream(fOut);
                        fOut.flush();

                        File filetoread = new File(mFragment.getActivity().getCacheDir(), "fileinfo.json");
                        InputStream finput = new FileInputStream(filetoread);

                        File fileout = new File(filepath, "fileinfo.json");

                        FileOutputStream fOutput = new FileOutputStream(fileout);

                        // The index name is shown as is, without formatFileName.
                        publishProgress("fileinfo.json");
                        copyStream(finput, fOutput);

                        try {
                            finput.close();
                        } catch (IOException io) {
                            FileLogger.d(TAG, "StorageTask: copy inputstream error");
                            FileLogger.e(TAG, io);
                        }

                        try {
                            fOut.close();
                        } catch (IOException io) {
                            FileLogger.d(TAG, "StorageTask: copy outputstream error");
                            FileLogger.e(TAG, io);
                        }

                        try {
                            fOutput.close();
                        } catch (IOException io) {
                            FileLogger.d(TAG, "StorageTask: copy outputstream error");
                            FileLogger.e(TAG, io);
                        }
                    }
                } catch (Exception e) {
                    FileLogger.d(TAG, "StorageTask ERROR: Generic Exception.");
                    FileLogger.e(TAG, e);
                }
            }
            return null;
        }

        @Override
        protected void onProgress(String message) {
            try {
                FileLogger.d(TAG, "DBTask: onProgressUpdate()");
                mFragment.updateProgress(message);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Restarts the app once both branches are done, whatever happened in them.
            try {
                FileLogger.d(TAG, "DBTask: onPostExecute()");
                mFragment.destroyApp(true);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
        }

        //----------------------------------------------------------------------------------------------
        @Override
        protected void onBackgroundError(Exception e) {
            FileLogger.e(TAG, e);
        }

        /**
         * For "yyyy-MM-dd_HH-mm-ss__pos.db" style names, the part before "__" is parsed and shown
         * as "DB: " plus the locale's long date and short time; with no "__" or an unparsable
         * prefix, the input is returned unchanged.
         */
        private String formatFileName(String inputname) {
            int idxStart = inputname.indexOf("__", 0);
            String fileDate;
            if (idxStart != -1) {
                fileDate = inputname.substring(0, idxStart);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

                try {
                    Date currdate = sdf.parse(fileDate);

                    fileDate = "DB: " + formatter.format(currdate);
                } catch (Exception e) {
                    fileDate = inputname;
                }
            } else {
                fileDate = inputname;
            }

            return fileDate;
        }

        /**
         * Copies in 2048-byte chunks until read returns 0 or less and returns the number of bytes
         * written; it flushes but does not close either stream, so the caller closes them.
         */
        public static int copyStream(InputStream input, OutputStream output) throws Exception {
            byte[] buffer = new byte[2048]; // Adjust if you want
            int bytesRead = 0;
            int data = 0;

            while ((bytesRead = input.read(buffer, 0, buffer.length)) > 0) {
                output.write(buffer, 0, bytesRead);
                data += bytesRead;
            }

            output.flush();
            return data;
        }
    }

    /**
     * First stage of every logout: it stops a running stress test and gives running database work
     * a short time to end before the server or client task starts.
     */
    public static class AwaitDBTask extends AdvancedAsyncTask<Void, Void, Boolean> {
        private AbmeldenDialog mFragment;

        synchronized void setFragment(AbmeldenDialog fragment) {
            mFragment = fragment;
        }

        @Override
        protected Boolean doInBackground(Void params) {
            // Runs on a background thread; any exception is logged and the method returns null, so
            // onPostExecute still starts the next task.
            FileLogger.d(TAG, "AwaitDBTask: doInBackground()");

            //----------------------------------------------------------------------------------------------
            try {
                SharedPreferences defsp = PreferenceManager.getDefaultSharedPreferences(mFragment.getActivity().getApplicationContext());
                boolean stresstest = defsp.getBoolean("pref_StresstestEnabled", false);

                // Stops the stress test only when the preference is on and one exists; the static
                // reference is cleared even if stopping fails.
                if (stresstest == true && orderup.stressTest != null) {
                    try {
                        MyFragmentActivity activity = (MyFragmentActivity) mFragment.getActivity();
                        orderup.stressTest.stopStress(activity);
                    } catch (Exception se) { }


                    orderup.stressTest = null;
                }

                // While loaders run, the dialog text is changed on the UI thread, and the thread
                // then spins up to 2000 ms while the database is busy and up to another 2000 ms
                // while loaders run, about 4 s at most.
                if ((mFragment.getActivity()).getSupportLoaderManager().hasRunningLoaders()) {
                    mFragment.getActivity().runOnUiThread(() -> {
                        mFragment.setDlgTitle(R.string.txt_App_beenden_titel);
                        mFragment.setDlgMsg(R.string.txt_App_beenden_msg);
                    });

                    // read operation start here, NeueBestellung, NeueBestellungTransact
                    // wait another 2 seconds for running DBConn in singleton
                    long startcount = System.currentTimeMillis();
                    while (Datenbankzugriff.DBBusy() && System.currentTimeMillis() < startcount + 2000) ;//nothing

                    startcount = System.currentTimeMillis();
                    while (((MyFragmentActivity)(mFragment.getActivity())).getSupportLoaderManager().hasRunningLoaders() && System.currentTimeMillis() < startcount + 2000) ;//nothing
                }
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }

            return null;
        }

        /**
         * Chooses the next task from the static mServer flag set by newInstance.
         */
        protected void onPostExecute(Boolean result) {
            FileLogger.d(TAG, "AwaitDBTask: onPostExecute()");

            try {
                if (mServer) {
                    mFragment.setDlgTitle(R.string.txt_App_beenden_titel);
                    mFragment.setDlgMsg(R.string.txt_Kassaschluss_Progress);

                    FileLogger.d(TAG, "create new ServerAbmeldeTask");
                    //Datenbank schliessen im Hintergrund
                    ServerAbmeldeTask task = new ServerAbmeldeTask();
                    // The server task gets the fragment before execute, so its onPreExecute can
                    // reach the activity.
                    task.setFragment(mFragment);
                    task.execute();
                } else { //CLIENT
                    mFragment.setDlgTitle(R.string.txt_PairingAbmelden);
                    mFragment.setDlgMsg(R.string.txt_PairingAbmeldenText);

                    //Datenbank schliessen im Hintergrund
                    FileLogger.d(TAG, "create new ClientAbmeldeTask");
                    ClientAbmeldeTask task = new ClientAbmeldeTask();
                    task.setFragment(mFragment);
                    task.execute();

                    // Wait for Server
                    final Context appCtx = mFragment.getActivity().getApplicationContext();

                    // On a client, a pairing listener is added next to the client task; a missing
                    // bound service makes the call below throw, which is logged after the client
                    // task has already started.
                    ServiceSupporter spt = ServiceSupporter.getinstance(appCtx);
                    OrderUpService serviceconn = spt.mBoundService;

                    serviceconn.setpairinglistener(new PairingListener() {
                        @Override
                        public void servergefunden(String servername, String serveraddress) {
                        }

                        @Override
                        public void pairingok(int pairingerror) {
                        }

                        @Override
                        public void pairingabgelehnt(Object terminalid, int errorcode, String errordescription) {
                            // A rejection from the server ends this client as well: the listener
                            // removes itself, then calls destroyDb and destroyApp(false), the same
                            // calls ClientAbmeldeTask.onPostExecute makes.
                            FileLogger.d(TAG, "regulaer vom server abgemeldet");

                            ServiceSupporter sprt = ServiceSupporter.getinstance(appCtx);
                            sprt.mBoundService.setpairinglistener(null);

                            mFragment.destroyDb();
                            mFragment.destroyApp(false);
                        }
                    });

                }
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
        }

        //----------------------------------------------------------------------------------------------
        protected void onBackgroundError(Exception e) {
            FileLogger.e(TAG, e);
        }
    }
}
