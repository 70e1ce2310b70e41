/*
 * Shows a non-cancelable progress dialog while a LoadDBTask works on a database, then reports the
 * outcome to the host activity. newInstance writes its parameters into static fields, so they
 * outlive the fragment instance and are shared by every instance. onAttach makes the activity the
 * DialogClickListener3 receiver; onCreateDialog starts the task once or hands an already running
 * static task to the current fragment. taskFinished sends code 1010 with a result chosen by copy
 * mode, clears part of the static state and dismisses. onCancel first deletes the new database and
 * stops the service where the copy mode calls for it, then reports failure.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.log.AppLog;

import com.velralor.pos.R;
import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.shareddb.support.ServiceSupporter;

import java.lang.ref.WeakReference;

public class LoadDbDialog extends DialogFragment {

    // Use this instance of the interface to deliver action events
    public DialogClickListener3 receivingFragment;
    public View dialogView;
    public ProgressBar progressBar;
    public TextView messageView;
    public static String lastDbName;
    /**
     * Set to null by newInstance and taskFinished and restored from saved state; copy modes 0, 2
     * and 4 return it to the receiver, and onCancel deletes it.
     */
    public static String dbName;
    public static CDBInitValues initValues;

    public static boolean copyFlag;
    public static boolean lockDB;

    /**
     * Static so a running task survives the fragment being recreated; onCreateDialog creates a
     * task only while this is null, and taskFinished clears it.
     */
    public static LoadDBTask copyTask;

    /**
     * Read by cleanUpDatabase, onCreate and onCreateDialog, so onAttach must have set it first,
     * which the fragment lifecycle order provides.
     */
    public static WeakReference<Activity> activityRef;

    public static boolean copyLastOrder; // true, if copying latest order

    /**
     * Chooses the result in taskFinished and the cleanup in onCancel; mode 3 returns init values
     * and skips cleanup, mode 4 keeps its database.
     */
    public static int copyMode;

    public static LoadDbDialog newInstance(int copyMode, String lastDbName, CDBInitValues initValues,
                                           boolean lockDB, boolean copyLastOrder, boolean needsCopy) {

        AppLog.log("loadDBDialog", "newInstance(), copyMode: " + copyMode + ", lastDBName: " + lastDbName + ", lockDB: " + lockDB + ", copyLastOrder: " + copyLastOrder);
        LoadDbDialog f = new LoadDbDialog();
        LoadDbDialog.copyMode = copyMode;
        LoadDbDialog.lastDbName = lastDbName;
        // These writes go through the instance but hit static fields; clearing dbName keeps a name
        // from an earlier run out of this one.
        f.dbName = null;
        f.initValues = initValues;
        f.lockDB = lockDB;
        f.copyLastOrder = copyLastOrder;
        f.copyFlag = needsCopy;

        return f;
    }

    /**
     * A null name skips deletion but still stops the service. Any exception, including a null
     * activity from the weak reference, is swallowed, so the call never fails.
     */
    public static void cleanUpDatabase(String dbName) {
        // delete the given database, then stop the service
        if (dbName != null) {
            try {
                activityRef.get().getApplicationContext().deleteDatabase(dbName);
            } catch(Exception e) {}
            AppLog.log("loadDBDialog", "Datenbank wieder gelöscht: " + dbName);
        }
        try {
            ServiceSupporter.getinstance(activityRef.get().getApplicationContext()).stoppeservice();
        } catch(Exception e) {}
    }

    /**
     * Example: copyMode 3 with success sends a bundle holding copymode 3 and init_values with flag
     * true; copyMode 1 with success falls to default and is reported as false with a null bundle,
     * the same as a failure.
     */
    public void taskFinished(boolean successfull) {
        AppLog.log("loadDBDialog", "taskFinished(), successfull: " + successfull + ", mCopyMode: " + copyMode);

        if (receivingFragment != null) {

            if (successfull) {

                Bundle b = new Bundle();
                b.putInt("copymode", copyMode);

                switch (copyMode) {
                    case 0 :
                    case 2 :
                    case 4 :
                        b.putString("dbname", dbName);
                        b.putBoolean("lockDB", lockDB);
                        receivingFragment.onDialogClick(1010, true, b);
                        break;

                    case 3 :
                        b.putSerializable("init_values", initValues);
                        receivingFragment.onDialogClick(1010, true, b);
                        break;

                    default :
                        receivingFragment.onDialogClick(1010, false, null);
                        break;
                }
            }
            else {
                receivingFragment.onDialogClick(1010, false, null);
            }
        }

        // Clearing copyTask lets the next onCreateDialog start a new task. copyMode, initValues
        // and lockDB are not reset here; newInstance overwrites them.
        lastDbName = null;
        dbName = null;
        receivingFragment = null;
        copyTask = null;
        copyLastOrder = false;

        // A saved state loses the removal instead of keeping the dialog; dismiss can still throw
        // once the fragment is gone, and the error is logged, not rethrown.
        try {
            this.dismissAllowingStateLoss();
        } catch(Exception e) {
            AppLog.logException("loadDBDialog", e);
        }
    }

    // Override the Fragment.onAttach() method to instantiate the NoticeDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            receivingFragment = (DialogClickListener3) activity;
            // Replaced on every attach, so after recreation it points at the new activity, and
            // being weak it does not keep the old one alive.
            activityRef = new WeakReference(activity);
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AppLog.log("loadDBDialog", "onCancel()");

        // stop the servicecomsupp
        if (copyMode != 3) {

            // Mode 4, or a run copying the latest order, keeps the database it created.
            if (copyMode != 4) {
               if (!copyLastOrder) {
                  // try to delete the last created database if not copying latest orders
                  cleanUpDatabase(dbName);
               }
            }
            // When cleanUpDatabase ran it already stopped the service; this call also covers mode
            // 4 and the copyLastOrder case.
            ServiceSupporter.getinstance(activityRef.get().getApplicationContext()).stoppeservice();
        }
        // Call the 'cancel' callback
        taskFinished(false);

        // taskFinished dismisses before the base class handles the cancel.
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.log("loadDBDialog", "onCreate()");

        // Keeps this instance across activity recreation; onDestroyView relies on this when it
        // clears the dismiss listener.
        setRetainInstance(true);

        // Orientation stays locked while the dialog exists and is unlocked in onDestroyView.
        OrientationLockHelper.doOrientationLock(activityRef.get(), true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLog.log("loadDBDialog", "onCreateDialog()");

        // Back presses and outside touches will not cancel the dialog.
        setCancelable(false);

        LayoutInflater inflater = activityRef.get().getLayoutInflater();
        // Inflate and set the layout for the dialog

        dialogView = inflater.inflate(R.layout.dlg_loaddatabase, null);

        progressBar = (ProgressBar) dialogView.findViewById(R.id.db_progress);
        messageView = (TextView)dialogView.findViewById(R.id.db_progress_message);

        // restore saved state
        if (savedInstanceState != null) {
            // Saved values overwrite whatever the static fields currently hold.
            if (savedInstanceState.containsKey("dbname")) {
                dbName = savedInstanceState.getString("dbname");
            }
            if (savedInstanceState.containsKey("init_values")) {
                initValues = (CDBInitValues) savedInstanceState.getSerializable("init_values");
            }
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) activityRef.get());
        builder.setView(dialogView);
        builder.setTitle(getResources().getText(R.string.db_title_running));

        // A new task starts at progress 0 without an existing database; otherwise the running task
        // is only pointed at this fragment so its reports reach the current dialog.
        if (copyTask == null) {
            AppLog.log("loadDBDialog", "onCreateDialog() create new Task");
            LoadDBTask task = new LoadDBTask();

            task.progress = 0;
            task.useExistingDb = false;
            copyTask = task;
            // The fragment is linked before execute, so the task can reach it from its first
            // callback.
            task.fragment = this;

            task.execute();
        }
        else {
            AppLog.log("loadDBDialog", "onCreateDialog() resume old Task");
            copyTask.fragment = this;
        }

        return builder.create();
    }

    @Override
    public void onDestroy() {
        AppLog.log("loadDBDialog", "onDestroy()");
        dialogView = null;

        super.onDestroy(); // as last line
    }

    @Override
    public void onDestroyView() {
        AppLog.log("loadDBDialog", "onDestroyView()");
        OrientationLockHelper.doOrientationLock(activityRef.get(), false);

        // DialogFragment listens for its dialog's dismissal; clearing that listener keeps the
        // retained fragment from being dismissed when the view's dialog is torn down during
        // recreation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }

        super.onDestroyView(); // as a last line of code
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Results that arrive after detach and before the next attach are not delivered.
        receivingFragment = null;
    }

    /**
     * save state before orientation change
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        AppLog.log("loadDBDialog", "onSaveInstanceState()");
        // dbName is stored only when set, while initValues is stored even when null.
        if (dbName != null) {
            outState.putString("dbname", dbName);
        }
        outState.putSerializable("init_values", initValues);

        super.onSaveInstanceState(outState);
    }
}
