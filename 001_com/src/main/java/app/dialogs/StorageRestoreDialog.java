/*
 * Shows a non-cancelable status dialog while a BackgroundTask created with 4 runs. The fragment is
 * retained, so a re-created dialog hands itself to the running task through setTarget instead of
 * starting a second task. The activity is kept in a static weak reference, set in onAttach and
 * cleared in onDetach. onCreateDialog uses that reference for the inflater and builder, so it must
 * run while attached.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velralor.pos.R;

import java.lang.ref.WeakReference;

import app.log.AppLog;
import app.storage.BackgroundTask;

public class StorageRestoreDialog extends DialogFragment {
	
	/**
	 * Kept across recreation by setRetainInstance; non-null after the first onCreateDialog.
	 */
	public BackgroundTask task;
	/**
	 * Points at the view of the current dialog instance and is reassigned on each onCreateDialog.
	 */
	public TextView statusText;

	public static WeakReference activityRef;
	
	public StorageRestoreDialog() {
		super();
	}

    @Override
    public void onAttach(Activity activity) {
    	AppLog.debug("StorageRestoreDialog", "onAttach()");
    	super.onAttach(activity);
        try {
            activityRef = new WeakReference(activity);
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug("StorageRestoreDialog", "onCreate()");
		super.onCreate(savedInstanceState);
        // Without retention the task field would be lost on rotation and onCreateDialog would
        // start a new task.
        setRetainInstance(true);
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AppLog.debug("StorageRestoreDialog", "onCreateDialog()");
		setCancelable(false);// disable back button

		LayoutInflater inflater = ((Activity) activityRef.get()).getLayoutInflater();
		View view = inflater.inflate(R.layout.simple_storage_restore, null);

		statusText = (TextView) view.findViewById(R.id.textView_storage_restore_status);
		
		AlertDialog.Builder builder = new AlertDialog.Builder((Context) activityRef.get());
		builder.setView(view);
		builder.setTitle(R.string.storage);

		// The status view may be missing from the layout, in which case the initial text is
		// skipped.
		if(statusText != null) {
			statusText.setText(R.string.storage_reset_software);
		}
		
		// resume Updater
		if(task == null) {
			AppLog.debug("StorageRestoreDialog", "create new BackupTask");
    		BackgroundTask updateTask = new BackgroundTask(4);
    		task = updateTask;
    		// The target is assigned under the task's monitor and before execute(), so the task
    		// already has its target when its thread starts.
    		synchronized (updateTask) {
    			updateTask.target = this;
			}
    		task.execute(); // start the Thread
		} else {
			AppLog.debug("StorageRestoreDialog", "resume old BackupTask");
			// Rebinds the surviving task to the new fragment instance; the task is not restarted.
			task.setTarget(this);
		}
		
		return builder.create();
	}

	@Override
	public void onDetach() {
		AppLog.debug("StorageRestoreDialog", "onDetach()");
		super.onDetach();
		activityRef = null;
	}
	
	@Override
	public void onDestroyView() {
		AppLog.debug("StorageRestoreDialog", "onDestroyView()");
		// Clears the dismiss listener on the retained fragment's old dialog, so destroying that
		// dialog on recreation does not dismiss the fragment.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}

	public StorageRestoreDialog(int i) {}
}
