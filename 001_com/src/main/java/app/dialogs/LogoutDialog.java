/*
 * Shows a logout dialog that the user cannot cancel. When a restart is pending it runs a countdown
 * on the restart button; otherwise it starts a background task. newInstance writes the
 * pending-logout flag into static fields and clears the restart flag and last logout time, so
 * every instance shares that state. onAttach must run before onCreateDialog, which reads the
 * activity through the weak reference. The static destroyDb and destroyApp helpers lock on the
 * dialog. They save a few preferences, stop the service and drop the database and user session,
 * then either kill the app or relaunch the main activity in a fresh task.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.log.AppLog;
import app.logout.UserSession;
import app.storage.BackgroundTask;
import app.ui.handlers.ClickDispatcher;

import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.ServiceSupporter;

import java.lang.ref.WeakReference;

public class LogoutDialog extends DialogFragment {
    /**
     * Weak so the retained fragment does not pin a destroyed activity; onCreate, onDestroyView and
     * destroyApp null-check get(), while onCreateDialog calls it directly.
     */
    public WeakReference<Activity> activityRef;
    public static boolean isLogoutPending;
    public static boolean isRestartPending;
    public static boolean isLogoutActive;
    /**
     * Application context taken in onAttach; destroyDb and destroyApp use it even after the
     * activity is gone, and destroyApp casts it to orderup to kill the app.
     */
    public Context context;
    public static long lastLogoutTime;

    public TextView messageView;


    /**
     * The flags are static, so calling this again also resets them for any dialog already showing.
     */
    public static LogoutDialog newInstance(boolean logoutPending) {
        AppLog.log("AbmeldenDialog", "newInstance()");
        LogoutDialog fragment = new LogoutDialog();

        isLogoutPending = logoutPending;
        isRestartPending = false;
        lastLogoutTime = 0L;
        return fragment;
    }

    public final void showLoadingDialog() {

        AppLog.log("AbmeldenDialog", "onCreateDialog() create new Task");
        // The target is assigned under the task's monitor before execute(), so the background run
        // finds this dialog set.
        BackgroundTask task = new BackgroundTask(1);
        synchronized (task) {
            task.target = this;
        }
        task.execute();
    }

    @Override
    public void onAttach(Activity activity) {
        AppLog.log("AbmeldenDialog", "onAttach()");
        super.onAttach(activity);
        try {
            activityRef = new WeakReference<>(activity);
            context = activity.getApplicationContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle e) {
        AppLog.log("AbmeldenDialog", "onCreate()");
        super.onCreate(e);
        // Retaining the instance keeps the running task or countdown alive across configuration
        // changes, and onAttach refreshes activityRef and context for the new activity. The
        // orientation lock taken here is released in onDestroyView.
        setRetainInstance(true);
        // Erkennt Orienteierungsaenderungen und bloockt diese.
        Activity activity = null;

        if (activityRef != null)
            activity = activityRef.get();

        if (activity != null) {
            OrientationLockHelper.doOrientationLock(activity, true);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle e) {
        AppLog.log("AbmeldenDialog", "onCreateDialog()");

        // Back presses and outside touches cannot close the dialog; only code can.
        setCancelable(false);

        android.view.LayoutInflater inflater = activityRef.get().getLayoutInflater();
        View logoutView = inflater.inflate(R.layout.dialog_abmelden, null);
        messageView = logoutView.findViewById(R.id.dlgAbmeldenMsg);
        LinearLayout restartMessageView = logoutView.findViewById(2131362435);
        String restartButtonText = null;
        // The layout's cancel button serves as the restart button and is wired to the handler with
        // code 11.
        Button restartButton = (Button) logoutView.findViewById(R.id.dlgAbmelden_cancel_bt);

        AlertDialog.Builder logoutDialogBuilder = new AlertDialog.Builder(activityRef.get());
        logoutDialogBuilder.setView(logoutView);
        logoutDialogBuilder.setTitle(2131953120);
        if (messageView != null) {
            messageView.setText(2131953344);
        }
        restartButton.setOnClickListener(new ClickDispatcher(this, 11));
        activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // With a restart pending, the countdown timer drives the button text. Otherwise the
        // background task starts at once, so each call of onCreateDialog without a pending restart
        // starts a new task, including re-creation after a configuration change.
        if (isRestartPending) {

            restartButtonText = this.getString(R.string.txt_db_schliessen_countdown);
            restartMessageView.setVisibility(View.VISIBLE);
            // The button starts disabled when cash book is enabled; the timer receives both the
            // button and its countdown text.
            if (OdooLogin.getCashBookEnabled(context)) {
                restartButton.setEnabled(false);
            }
            isLogoutActive = true;
            ReportCountDownTimer ct = new ReportCountDownTimer(this, restartButtonText, restartButton);
            ct.start();
        } else {
            restartMessageView.setVisibility(View.GONE);

            showLoadingDialog();
        }
        return logoutDialogBuilder.create();
    }

    /**
     * Runs three steps in order, each in its own try so that a failure is logged and the next step
     * still runs. It copies the device address and static SSID from the service settings into
     * default preferences and resets the tutorial flag, then stops the service, then destroys the
     * database singleton and user session.
     */
    public static void destroyDb(LogoutDialog dialog) {
        synchronized (dialog) {
            AppLog.log("AbmeldenDialog", "destroyDb()");
            Context context = dialog.context;

            try {
                // System Konfiguration ermitteln
                ServicePreferencesNew settings = ServicePreferencesNew.getinstance(context);
                String deviceMacAddress = settings.getRKSVDeviceAddress(context);

                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();

                // Null or empty values are not written, so any previously stored value stays.
                if (deviceMacAddress != null && deviceMacAddress.length() > 0) {
                    prefs.putString("pref_ConfigRKSV_DeviceAddress", deviceMacAddress);
                    AppLog.log("AbmeldenDialog", "RKSV MAC Adresse gespeichert: " + deviceMacAddress);
                } else
                    AppLog.log("AbmeldenDialog", "Keine RKSV MAC Adresse gespeichert");

                String staticSSID = settings.getStaticSSID(context);

                if (staticSSID != null && staticSSID.length() > 0) {
                    prefs.putString("pref_CommunicationStaticSSID", staticSSID);
                    AppLog.log("AbmeldenDialog", "Static SSID gespeichert: " + staticSSID);
                } else
                    AppLog.log("AbmeldenDialog", "Keine Static SSID gespeichert");

                prefs.putBoolean("pref_TutorialForceInitReset", false);

                // commit() writes synchronously, so the preferences are saved before the service
                // is stopped and the database dropped.
                prefs.commit();
            } catch (Exception ex) {
                AppLog.logException("AbmeldenDialog", ex);
            }

            // Server stoppen.
            try {
                ServiceSupporter.getinstance(context).stoppeservice();
            } catch (Exception ex) {
                AppLog.logException("AbmeldenDialog", ex);
                try {
                    // If stopping through the app context throws, it is tried once more through
                    // getinstance with a null context.
                    ServiceSupporter.getinstance((Context) null).stoppeservice();
                } catch (Exception ex1) {
                    AppLog.logException("AbmeldenDialog", ex1);
                }
            }

            // Datenbank loeschen.
            try {
                Datenbankzugriff.destroySingleton();
                UserSession.destroyInstance(context);
            } catch (Exception ex) {
                AppLog.logException("AbmeldenDialog", ex);
            }
        }

    }

    /**
     * When restart is false, the process is killed through the application object. When it is
     * true, OrderUpActivity is started with NEW_TASK and CLEAR_TASK, then the affinity and the
     * referenced activity are finished.
     */
    public static void destroyApp(LogoutDialog dialog, boolean restart) {
        synchronized (dialog) {
            AppLog.log("AbmeldenDialog", "destroyApp()");

            try {
                if (restart == false) {
                    // App beenden.
                    try {
                        AppLog.log("AbmeldenDialog", "POS beenden und killen!!!!!!!!!!!!!!");
                        ((orderup) dialog.context).killApp();
                    } catch (Exception ex) {
                        AppLog.logException("AbmeldenDialog", ex);
                    }
                } else {
                    Activity activity = null;

                    if (dialog.activityRef != null)
                        activity = dialog.activityRef.get();

                    // App neu starten.
                    try {
                        // Uses the fragment's startActivity while the referenced activity still
                        // exists; otherwise the application context starts it, which needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (activity != null) {
                            Intent intent = new Intent(activity, OrderUpActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            dialog.startActivity(intent);
                        } else {
                            Intent intent = new Intent(dialog.context, OrderUpActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            dialog.context.startActivity(intent);
                        }
                    } catch (Exception ex) {
                        AppLog.logException("AbmeldenDialog", ex);
                    }

                    try {
                        // Each finish step has its own try, so one failure does not stop the
                        // others.
                        Activity actv = dialog.getActivity();
                        if (actv != null) actv.finishAffinity();
                    } catch (Exception ex) {
                        AppLog.logException("AbmeldenDialog", ex);
                    }

                    // activity beenden.
                    if (activity != null) {
                        try {
                            // If finishing the referenced activity throws, the fragment's current
                            // activity is finished instead.
                            activity.finish();

                        } catch (Exception ex) {
                            AppLog.logException("AbmeldenDialog", ex);
                            try {
                                Activity actv = dialog.getActivity();
                                if (actv != null) actv.finish();

                            } catch (Exception ex1) {
                                AppLog.logException("AbmeldenDialog", ex1);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                AppLog.logException("AbmeldenDialog", ex);
            }
        }

    }

    @Override
    public void onDestroyView() {
        AppLog.log("AbmeldenDialog", "onDestroyView()");

        Activity activity = null;

        if (activityRef != null)
            activity = activityRef.get();

        if (activity != null) {
            // Releases the orientation lock taken in onCreate.
            OrientationLockHelper.doOrientationLock(activity, false);
        }

        // Keep the retained dialog from being dismissed with its view
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        AppLog.log("AbmeldenDialog", "onDetach()");
        super.onDetach();
    }

    @Override
    public void onStart() {
        AppLog.log("AbmeldenDialog", "onStart()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
        } catch (Exception ex) {

        }

        super.onStart();
    }

    @Override
    public void onStop() {
        AppLog.log("AbmeldenDialog", "onStop()");

        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
        } catch (Exception ex) {

        }

        super.onStop();
    }

}
