/*
 * Shows a progress dialog that cannot be cancelled while a DropboxRestoreTask runs, and passes the
 * task's progress text and result to the user. The fragment is retained, so after the activity is
 * recreated onCreateDialog finds the old task and binds it to itself instead of starting another.
 * The current activity is held in a static weak reference: onAttach sets it and onDetach clears
 * it. The task reads the activity from that reference for its Context, and it uses the constants
 * declared here.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velralor.pos.R;

import app.log.AppLog;

import java.lang.ref.WeakReference;

public class DropboxRestoreDialog extends DialogFragment {
    /**
     * Static, so the task can reach the current activity without holding the fragment's host. It
     * is null from onDetach until the next onAttach.
     */
    public static WeakReference activityRef;
    /**
     * Kept across activity recreation because the instance is retained; null only until the first
     * onCreateDialog.
     */
    public DropboxRestoreTask task;
    /**
     * Replaced on every onCreateDialog with the view from the new layout, so progress text always
     * goes to the dialog currently shown.
     */
    public TextView messageView;

    public DropboxRestoreDialog() {
    }

    public DropboxRestoreDialog(int i) {
    }

    @Override
    public void onAttach(Activity activity) {
        AppLog.log(DropboxRestoreDialog.TAG, "onAttach()");
        super.onAttach(activity);
        try {
            DropboxRestoreDialog.activityRef = new WeakReference(activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(DropboxRestoreDialog.TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLog.log(DropboxRestoreDialog.TAG, "onCreateDialog()");
        // The user cannot dismiss the dialog; only the task's onPostExecute ends it.
        setCancelable(false);

        final AlertDialog.Builder builder;
        @SuppressLint("InflateParams") View progressDialogView = ((Activity) DropboxRestoreDialog.activityRef.get()).getLayoutInflater().inflate(R.layout.dialog_progress, null);
        this.messageView = progressDialogView.findViewById(R.id.message);
        builder = new AlertDialog.Builder((Context) DropboxRestoreDialog.activityRef.get());
        builder.setView(progressDialogView);
        builder.setTitle(R.string.restore_database);
        if (this.messageView != null)
            this.messageView.setText(R.string.db_reading);

        // Since the fragment is retained, a recreated dialog sees the task it started earlier;
        // rebinding that task keeps a second download run from starting.
        if (task == null) {
            AppLog.log(DropboxRestoreDialog.TAG, "create new DBTask");
            task = new DropboxRestoreTask();
            task.setDialog(this);
            task.execute();
        } else {
            AppLog.log(DropboxRestoreDialog.TAG, "resume old DBTask");
            task.setDialog(this);
        }

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        AppLog.log(DropboxRestoreDialog.TAG, "onDestroyView()");

        // drop the dismiss listener of the retained dialog
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setOnDismissListener(null);

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        AppLog.log(DropboxRestoreDialog.TAG, "onDetach()");
        super.onDetach();
        // From here until the next onAttach, activityRef is null, so reads of activityRef.get()
        // have no activity to return.
        DropboxRestoreDialog.activityRef = null;
    }

    static final String TAG = "DropboxRestoreDialog";
    /**
     * Client identifier passed to DbxRequestConfig when the task builds its Dropbox client.
     */
    static final String USER_AGENT = "octobox-db-v2";
    static final String PREFS_NAME = "octobox_db_prefs";
    /**
     * Preference key, inside the PREFS_NAME file, under which onPreExecute looks up the Dropbox
     * access token.
     */
    static final String PREF_ACCESS_SECRET = "DB_ACCESS_SECRET";
}
