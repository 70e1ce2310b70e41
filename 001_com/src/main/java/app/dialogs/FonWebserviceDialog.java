/*
 * Shows a non-cancelable spinner dialog while a FonUploadTask sends a FonRequest built from three
 * webservice credentials in the default shared preferences and from the fragment arguments. The
 * "action" argument chooses the request: 1 sends the init data (register id, aes, vda, certificate
 * count) and 2 sends them as null and 0. If the action is 0 or any credential is empty, no dialog
 * content is built; the fragment schedules a delayed action (only when cloud support is on) and
 * dismisses itself. onStart enables the close button from taskFinished and locks the orientation,
 * and onStop unlocks it.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CStartBelegData;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.shareddb.databasehelper.ClientDispatcher;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.databasehelper.ServerDispatcher;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.support.ServiceSupporter;

import app.log.AppLog;
import app.task.BackgroundTask;
import app.ui.handlers.ActionRunnable;

public class FonWebserviceDialog extends DialogFragment {

	/**
	 * Set in onCreateDialog only for actions 1 and 2; it stays null for any other action and on
	 * the close path.
	 */
	public BackgroundTask task;
	public boolean started;
	public boolean stopped;
	/**
	 * Public so the running task can set it; onStart reads it to decide whether the close button
	 * is enabled.
	 */
	public boolean taskFinished;
	/**
	 * Bundle.getInt returns 0 for a missing "action" key, and 0 sends onCreateDialog down the
	 * close path.
	 */
	public int action = 0;

	public FonWebserviceDialog() {
		super();
	}

	/**
	 * Static so the task can reach a dialog it holds. A null dialog or a missing progress view
	 * throws inside the try and is only logged.
	 */
	public static void hideProgressBar(FonWebserviceDialog dialogFragment) {
		try {
			Dialog dialog = dialogFragment.getDialog();
			ProgressBar progress = (ProgressBar) dialog.findViewById(android.R.id.progress);
			progress.setVisibility(android.view.View.INVISIBLE);
		} catch (Exception e) {
			AppLog.error("FONWebserviceDialog", e);
		}
	}

	/**
	 * The cast assumes the dialog built in onCreateDialog. On the close path it is a plain Dialog,
	 * so the cast fails and the failure is only logged.
	 */
	public void setPositiveEnabled(boolean enabled) {
		try {
			ProgressDialog dialog = (ProgressDialog) getDialog();
			Button buttonPos = dialog.getButton(Dialog.BUTTON_POSITIVE);
			if(buttonPos != null) {
				buttonPos.setEnabled(enabled);
			}
		} catch (Exception e) {
			AppLog.error("FONWebserviceDialog", e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);// disable back button
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Each credential defaults to "", so a missing preference counts as empty and leads to the
		// close path below.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String tid = prefs.getString("pref_ConfigRKSV_webservice_tid", "");
		String benId = prefs.getString("pref_ConfigRKSV_webservice_benid", "");
		String pin = prefs.getString("pref_ConfigRKSV_webservice_pin", "");

		action = getArguments().getInt("action");

		// optional init data
		String idKasse = getArguments().getString("kassen_id");
		String aes = getArguments().getString("aes");
		String vda = getArguments().getString("vda");
		// Missing keys give 0 here and null for the string arguments, which action 2 ignores
		// anyway.
		int sigDefCount = getArguments().getInt("zertifikat");

		// additional data
		String belegData = getArguments().getString("belegData");
		int belegType = getArguments().getInt("type");
		CStartBelegData zertifikatBelegData = (CStartBelegData) getArguments().getSerializable("zertifikatBelegData");

		// All four checks must pass; for example, action 1 with an empty pin still closes the
		// dialog.
		if ((action != 0) && (tid.length() != 0) && (benId.length() != 0) && (pin.length() != 0)) {
			ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.BedienterDialog);
			dialog.setTitle(getString(R.string.title_rksv_upload_configuration));
			dialog.setIndeterminate(true);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The close button gets a listener bound to this fragment. onStart keeps it disabled
			// until taskFinished is true.
			dialog.setButton(Dialog.BUTTON_POSITIVE, this.getText(R.string.button_rksv_close), new RksvResetListener(this));

			// prepare the communication with the RKSV server
			switch (action) {
			case 1:
				// Action 1 builds the task with flag 1 and passes the optional init data. Action 2
				// below uses flag 0 and replaces that data with null and 0, but keeps the receipt
				// data and type.
				task = new FonUploadTask(this, 1);
				task.execute(new FonRequest(tid, benId, pin, idKasse, aes, vda, sigDefCount, belegData, zertifikatBelegData, belegType));
				break;
			case 2:
				task = new FonUploadTask(this, 0);
				task.execute(new FonRequest(tid, benId, pin, null, null, null, 0, belegData, zertifikatBelegData, belegType));
				break;

			// Any other non-zero action still returns the spinner dialog, but no task is started.
			default:
				break;
			}

			return dialog;
		} else {
			// no tid, benId or pin or wrong arguments (action)
			postDelayedClose(5000);
			// The delayed action is posted before dismiss(), so it still runs after the fragment
			// is gone. The super call below only supplies the Dialog that onCreateDialog must
			// return.
			dismiss();
		}

		return super.onCreateDialog(savedInstanceState);
	}

	/**
	 * Takes the context now, because the runnable fires after the delay, when the fragment may be
	 * detached. new Handler() binds to the calling thread's looper, which here is the UI thread.
	 */
	public void postDelayedClose(int delayInMS) {
		final Context context = getContext();
		// only when cloud is supported
		if (orderup.isCloudSupported(context)) {
			new Handler().postDelayed(new ActionRunnable(context, 12), delayInMS);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The close button stays disabled until the task finishes (taskFinished), and setPositiveEnabled is the way to enable it.
		// Orientation is locked here and unlocked in onStop.
		setPositiveEnabled(taskFinished);
		OrientationLockHelper.doOrientationLock(getActivity(), true);
	}

	@Override
	public void onStop() {
		AppLog.debug("FONWebserviceDialog", "onStop()");
		super.onStop();
		OrientationLockHelper.doOrientationLock(getActivity(), false);
	}

	/**
	 * Returns the server dispatcher's SQL listener when there is a server dispatcher, otherwise
	 * the client's. It returns null when the service is not bound or neither dispatcher exists.
	 */
	public static DispatcherSQLCommandListener getSqlListener (Context context) {
		DispatcherSQLCommandListener listener = null;
		ServiceSupporter supporter = ServiceSupporter.getinstance(context);
		OrderUpService service = supporter.mBoundService;

		if (service != null) {

			ServerDispatcher server = service.getServerDispatcher();
			ClientDispatcher client = service.getClientDispatcher();

			if (server != null) {
				listener = server.sqllistener;
			} else if (client != null) {
				listener = client.sqllistener;
			}
		}
		return listener;
	}
}
