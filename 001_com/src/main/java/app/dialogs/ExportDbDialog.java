/*
 * Dialog fragment for choosing a From and To entry from a list of stored databases, an export
 * format and a mail recipient; its buttons hand off to ExportClickListener. The loaded list
 * (dbInfos), the loader (loadTask) and the activity reference are static, so a load in progress
 * survives the fragment being recreated. onCreateDialog builds the view with the spinners and OK
 * button disabled, then either starts a new BackgroundTask or re-targets the running one and calls
 * populateSpinners. populateSpinners fills both spinners from dbInfos, enables them and reapplies
 * any selection saved in onSaveInstanceState. taskFinished clears the static state and dismisses
 * the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.log.AppLog;
import app.menu.BaseDialogFragment;
import app.storage.BackgroundTask;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.ObscuredSharedPreferences;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;


public class ExportDbDialog extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnFocusChangeListener {
    static final String TAG = "ExportDBDialog";
    /**
     * Public so ExportClickListener can read the recipient; that class looks the field up again
     * from dialogView when this is null.
     */
    public FormEditText mailToField;
    public View dialogView;
    public Spinner fromSpinner;
    public Spinner toSpinner;
    public ArrayAdapter fromAdapter;
    public ArrayAdapter toAdapter;
    public Spinner formatSpinner;
    /**
     * -1 means no selection to restore; it is set in onCreateDialog from the saved state and
     * applied in populateSpinners once items exist.
     */
    public int selectedFrom;
    public int selectedTo;

    /**
     * Shared by all instances and reset only in taskFinished.
     */
    public static BackgroundTask loadTask;
    /**
     * Holds CDBNameInfo entries whose indices match the positions in both spinners;
     * ExportClickListener maps the spinner positions back through this list. It is null before
     * loading and after taskFinished.
     */
    public static ArrayList dbInfos;
    /**
     * A weak reference, so the static fields do not keep the activity alive; it is set in onAttach
     * and set to null in onDetach.
     */
    public static WeakReference<Activity> activityRef;
    /**
     * Reads through the ObscuredSharedPreferences wrapper over the default preferences. It returns
     * "" when the key is missing or on any exception, including a null activityRef after onDetach.
     */
    public static String readPref(String preferenceName) {
        String retVal = "";
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext());
            SharedPreferences prefs = new ObscuredSharedPreferences(activityRef.get().getApplicationContext(), settings);
            retVal = prefs.getString(preferenceName, "");
        } catch(Exception ignored) {
        }
        return retVal;
    }

    /**
     * Does nothing but log while dbInfos is null, so the resume path in onCreateDialog is harmless
     * before the data arrives. Change notifications are turned off during the bulk add and sent
     * once per adapter afterwards.
     */
    public final void populateSpinners() {
        if(dbInfos != null) {
            fromAdapter.clear();
            toAdapter.clear();
            fromAdapter.setNotifyOnChange(false);
            toAdapter.setNotifyOnChange(false);
            AppLog.debug(TAG, "setData(), Count: " + dbInfos.size());

            String curDbName = Datenbankzugriff.getInstance(activityRef.get().getApplicationContext()).getDBName();
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            for(int i = 0; i < dbInfos.size(); i++) {
                CDBNameInfo dbInfo = (CDBNameInfo) dbInfos.get(i);
                String dbDateStr = df.format(dbInfo.DBDate);
                // An entry whose file name is contained in the name of the open database gets the
                // "current" label appended in both spinners.
                if(curDbName.contains(dbInfo.latestDBFileName)) {
                    dbDateStr += " " + getResources().getText(R.string.spinners_current);
                }
                // Both adapters get the same label at the same index, so position i in either
                // spinner means dbInfos.get(i).
                fromAdapter.add(dbDateStr);
                toAdapter.add(dbDateStr);
            }
            fromAdapter.notifyDataSetChanged();
            toAdapter.notifyDataSetChanged();

            // Turns the controls back on that onCreateDialog disabled. The dialog and its button
            // may be null, so both are checked.
            fromSpinner.setEnabled(true);
            toSpinner.setEnabled(true);
            AlertDialog alertDialog = (AlertDialog) getDialog();
            if(alertDialog != null) {
                Button btnOK = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                if(btnOK != null) btnOK.setEnabled(true);
            }
            // Selection is restored only after the items exist, so a saved position can point to
            // an entry.
            if(selectedFrom != -1)
                fromSpinner.setSelection(selectedFrom);
            if(selectedTo != -1)
                toSpinner.setSelection(selectedTo);
        } else {
            AppLog.debug(TAG, "setData(), mData == NULL");
        }
    }

    /**
     * Called from the OK and Cancel listeners, refresh and onCancel. Clearing both statics makes
     * the next onCreateDialog start a new load instead of resuming.
     */
    public final void taskFinished() {
        AppLog.debug(TAG, "taskFinished()");
        dbInfos = null;
        loadTask = null;
        dismiss();
    }

    @Override
    public final void refresh() {
        taskFinished();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            activityRef = new WeakReference<>(activity);
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    /**
     * Static state is cleared before the keyboard is hidden for the recipient field and the base
     * cancel handling runs.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        taskFinished();
        KeyboardHelper.toggleKeyboard(getActivity(), mailToField, false);
        super.onCancel(dialog);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreateDialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.AppTheme_Dialog);

        fromAdapter = new ArrayAdapter(activityRef.get(), android.R.layout.simple_spinner_item);
        toAdapter = new ArrayAdapter(activityRef.get(), android.R.layout.simple_spinner_item);
        fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dialogView = activityRef.get().getLayoutInflater().inflate(R.layout.export_db_dialog, null);
        builder.setView(dialogView);
        builder.setTitle(getResources().getText(R.string.exceldlg_title));
        builder.setCancelable(true);
        // Action 0 runs the export; action 1 only finishes the dialog.
        builder.setPositiveButton(R.string.exceldlg_ok, new ExportClickListener(this, 0));
        builder.setNegativeButton(R.string.exceldlg_cancel, new ExportClickListener(this, 1));

        mailToField = dialogView.findViewById(R.id.etMailTo);
        // Prefills the address saved by the previous export, or "" if none was saved.
        mailToField.setText(readPref("mail_to"));

        fromSpinner = dialogView.findViewById(R.id.spinFrom);
        toSpinner = dialogView.findViewById(R.id.spinTo);
        fromSpinner.setAdapter(fromAdapter);
        toSpinner.setAdapter(toAdapter);

        formatSpinner = dialogView.findViewById(R.id.spinFormat);
        // restore export format from preferences
        int exportFormatInt = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext());
            exportFormatInt = prefs.getInt("excelFormat", 0);
        } catch(Exception ignored) {
        }
        formatSpinner.setSelection(exportFormatInt);
        // Both positions fall back to -1 when there is no saved state or a key is absent, because
        // onSaveInstanceState leaves out unselected spinners.
        try {
            if(savedInstanceState != null) {
                if(savedInstanceState.containsKey("selectedFrom")) {
                    selectedFrom = savedInstanceState.getInt("selectedFrom");
                } else {
                    selectedFrom = -1;
                }
                if(savedInstanceState.containsKey("selectedTo")) {
                    selectedTo = savedInstanceState.getInt("selectedTo");
                } else {
                    selectedTo = -1;
                }
            } else {
                selectedFrom = -1;
                selectedTo = -1;
            }
        } catch(Exception e) {
            AppLog.error(TAG, e);
        }

        AlertDialog alertDialog = builder.create();
        // Stays disabled until populateSpinners runs, so OK cannot be pressed before dbInfos is
        // available.
        fromSpinner.setEnabled(false);
        toSpinner.setEnabled(false);
        Button btnOK = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
        if(btnOK != null) btnOK.setEnabled(false);

        // A surviving task is pointed at this new instance, and the spinners are filled at once in
        // case its data is already loaded.
        if(loadTask == null) {
            // create loader Task and store in static variable
            AppLog.debug(TAG, "onCreateDialog() create new Task");
            loadTask = new BackgroundTask(2);
            loadTask.target = this;
            loadTask.execute();
        } else {
            AppLog.debug(TAG, "onCreateDialog() resume old Task");
            loadTask.target = this;
            populateSpinners();
        }
        return alertDialog;
    }

    @Override
    public final void onDestroyView() {
        AppLog.debug(TAG, "onDestroyView()");
        if(getDialog() != null && getRetainInstance()) {
            //When you're creating a dialog, but its view is from a fragment that needs to persist, then you would need to manually overwrite the OnDismissListener.
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // Any later readPref call returns "" instead of failing.
        activityRef = null;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is checked only when the action is not DONE. An invalid field keeps its error,
        // and false is returned so the default editor handling still runs.
        if(actionId == EditorInfo.IME_ACTION_DONE
                || (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            FormEditText txtBox;
            try {
                txtBox = (FormEditText) v;
            } catch(Exception e) {
                return false;
            }
            if(txtBox.testValidity()) {
                txtBox.setError(null);
            }
        }
        return false;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        FormEditText txtBox;
        try {
            txtBox = (FormEditText) v;
        } catch(Exception e) {
            return;
        }
        txtBox.testValidity();
        if(!hasFocus) {
            if(txtBox.testValidity()) {
                txtBox.setError(null);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        AppLog.debug(TAG, "onSaveInstanceState()");
        try {
            // Only real positions are stored, so a missing key tells onCreateDialog to use -1.
            int selFrom = fromSpinner.getSelectedItemPosition();
            if(selFrom != -1)
                outState.putInt("selectedFrom", selFrom);
            int selTo = toSpinner.getSelectedItemPosition();
            if(selTo != -1)
                outState.putInt("selectedTo", selTo);
        } catch(Exception e) {
            AppLog.error(TAG, e);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        AppLog.debug(TAG, "onStart()");
        try {
            // The running-dialog flag is set only when the host is a
            // MyFragmentActivityAuthentication; otherwise the cast fails and is ignored.
            MyFragmentActivityAuthentication targetAuthAct = (MyFragmentActivityAuthentication) getActivity();
            targetAuthAct.setDlgRunning(true);
        } catch(Exception ignored) {
        }
        super.onStart();
        Dialog dialog = getDialog();
        Configuration config = getResources().getConfiguration();
        DisplayMetrics metrics = new DisplayMetrics();
        activityRef.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayMode = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int orientation = config.orientation;
        // use nearly the full screen width on small and normal screens in landscape mode
        if((displayMode == Configuration.SCREENLAYOUT_SIZE_SMALL || displayMode == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // don't hardcode the width!
            int _dialogWidth = (int) (metrics.widthPixels * .99);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = _dialogWidth;
            dialog.getWindow().setAttributes(lp);
        }
        // Orientation is locked while the dialog is shown and unlocked in onStop.
        OrientationLockHelper.doOrientationLock(getActivity(), true);
    }

    @Override
    public final void onStop() {
        AppLog.debug(TAG, "onStop()");
        try {
            MyFragmentActivityAuthentication targetAuthAct = (MyFragmentActivityAuthentication) getActivity();
            // Clears the flag set in onStart, and the orientation lock is released after the base
            // stop.
            targetAuthAct.setDlgRunning(false);
        } catch(Exception ignored) {
        }
        super.onStop();
        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }
}
