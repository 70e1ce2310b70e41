/*
 * Lets the user pick a range of database files, a recipient address and an export format, then
 * starts ExportService with everything the export and its mail need. onCreateDialog builds the
 * view with the spinners and OK button disabled, then either starts a SearchDBTask or reattaches a
 * running one. The task's onPostExecute stores its result in the static mData and calls setData,
 * which fills both spinners and enables them. mData, mTask and mActivity are static, so a
 * recreated dialog instance resumes the same search instead of repeating it. taskFinished clears
 * that shared state and dismisses the dialog, and every exit path goes through it.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.andreabaccega.widget.FormEditText;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.exportlib.ExportService;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.CSearchDBFiles;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.ObscuredSharedPreferences;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guimenu.MyDialogFragment;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.drakeet.support.toast.ToastCompat;

public class ExportDBDialog extends MyDialogFragment implements
        TextView.OnEditorActionListener,
        View.OnFocusChangeListener {
    public static final int TAG_INT = 5046;
    public static final String TAG = "ExportDBDialog";
    public static final String BUNDLE_DBNAME = "dbname";
    public static final String BUNDLE_DBDATE = "dbdate";
    /**
     * Search result shared by all instances and by SearchDBTask; spinner positions equal indices
     * into this list, because setData adds exactly one entry per element in list order.
     */
    private static ArrayList<CDBNameInfo> mData = null;
    /**
     * Set in onAttach and cleared in onDetach; while it is null, the preference helpers fail
     * inside their try blocks and fall back to their defaults.
     */
    private static WeakReference<Activity> mActivity = null;
    private ArrayAdapter<String> mAdapterFrom;
    private ArrayAdapter<String> mAdapterTo;
    /**
     * Survives dialog recreation so onCreateDialog can reattach the running search; cleared by
     * taskFinished, or by onBackgroundError when this is still the current task.
     */
    private static SearchDBTask mTask = null;
    /**
     * Spinner positions restored from saved state, -1 meaning none; they are applied in setData
     * only after the adapters hold items to select.
     */
    private int mSpFromSelection;
    private int mSpToSelection;
    private Spinner mFromSp;
    private Spinner mToSp;
    private Spinner mExcelFormat;
    private FormEditText mToEt;
    private View mView;

    public static ExportDBDialog newInstance() {
        FileLogger.d(TAG, "newInstance()");

        return new ExportDBDialog();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Kept only as a weak reference, so the static field does not keep a destroyed
            // activity alive.
            mActivity = new WeakReference<>(activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void forceClose() {
        // Goes through taskFinished so the static search state is released as well as the dialog
        // closed.
        taskFinished();
    }

    /**
     * Call from on detach method
     * Remove complete reference to main class/activity
     * else a memory leak can happen
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        FileLogger.d(TAG, "onDestroyView()");

        Dialog dialog = getDialog();

        // a retained dialog must not dismiss itself while its view is destroyed
        if ((dialog != null) && getRetainInstance()) {
            dialog.setOnDismissListener(null);
        }

        super.onDestroyView();
    }

    private void taskFinished() {
        FileLogger.d(TAG, "taskFinished()");

        // With both statics cleared, the next dialog instance starts a fresh search instead of
        // resuming this one.
        mData = null;
        mTask = null;

        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        taskFinished();
        // Hides the soft keyboard that may still be open for the recipient field.
        KeyboardHelper.toggleKeyboard(getActivity(), mToEt, false);
        super.onCancel(dialog);
    }

    /**
     * Loading a preference value from default share preferences
     *
     * @param prefname is the "String" with the pref name
     */
    private int getIntPref(String prefname) {
        // Returns 0 when the key is missing or the activity reference is gone, because any
        // exception is swallowed; for "excelFormat", 0 selects the first format.
        int ret = 0;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity.get().getApplicationContext());
            ret = pref.getInt(prefname, 0);
        } catch (Exception ignored) {
        }

        return ret;
    }

    /**
     * Setting an int value in default share preferences
     *
     * @param prefname is the "String" with the pref name
     * @param value    is the "int" that will be stored
     */
    private void setIntPref(String prefname, int value) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity.get().getApplicationContext());
            SharedPreferences.Editor edit_pref = pref.edit();
            edit_pref.putInt(prefname, value);
            // commit writes synchronously, so a value saved here is readable as soon as the call
            // returns.
            edit_pref.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Loading a preference value from default share preferences
     *
     * @param prefname is the "String" with the pref name
     */
    private String getStrSecurePref(String prefname) {
        // Falls back to the empty string on a missing key or any failure, and that empty string is
        // then used as the prefilled value or mail setting.
        String ret = "";
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity.get().getApplicationContext());
            // Reads go through the same ObscuredSharedPreferences wrapper that setStrSecurePref
            // writes with, so a key is only readable when both sides use the wrapper.
            SharedPreferences securePref = new ObscuredSharedPreferences(mActivity.get().getApplicationContext(), pref);
            ret = securePref.getString(prefname, "");
        } catch (Exception ignored) {
        }

        return ret;
    }

    /**
     * Setting a String value in default share preferences
     *
     * @param prefname is the "String" with the pref name
     * @param value    is the "String" that will be stored
     */
    private void setStrSecurePref(String prefname, String value) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity.get().getApplicationContext());
            SharedPreferences securePref = new ObscuredSharedPreferences(mActivity.get().getApplicationContext(), pref);

            SharedPreferences.Editor edit_pref = securePref.edit();
            edit_pref.putString(prefname, value);
            edit_pref.commit();
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onStop() {
        FileLogger.d(TAG, "onStop()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
        } catch (Exception ignored) {

        }
        super.onStop();
        // Releases the orientation lock taken in onStart.
        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }

    /**
     * On start
     */
    @Override
    public void onStart() {
        FileLogger.d(TAG, "onStart()");

        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
        } catch (Exception ignored) {

        }
        super.onStart();

        // The dialog window exists only after super.onStart, so the width adjustment has to come
        // after it.
        adjustDlg(getDialog());
        OrientationLockHelper.doOrientationLock(getActivity(), true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        FileLogger.d(TAG, "onCreateDialog()");

        // Depends on onAttach having stored the activity; the builder, adapters and layout all
        // come from that reference.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get(), R.style.MyAlertDialogTheme);

        // Both adapters start empty and are filled by setData once the search result is available.
        mAdapterFrom = new ArrayAdapter<>(mActivity.get(), android.R.layout.simple_spinner_item);
        mAdapterTo = new ArrayAdapter<>(mActivity.get(), android.R.layout.simple_spinner_item);

        mAdapterFrom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAdapterTo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mView = mActivity.get().getLayoutInflater().inflate(R.layout.dialog_export, null);
        builder.setView(mView);

        builder.setTitle(getResources().getText(R.string.txt_dlg_export_title));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.txt_dlg_export_antwort_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Looks the field up again if the reference is missing, so the read below does not
                // hit a null field.
                if (mToEt == null) {
                    mToEt = (FormEditText) mView.findViewById(R.id.dlg_export_konto_to);
                }
                int fromIdx = mFromSp.getSelectedItemPosition();
                int toIdx = mToSp.getSelectedItemPosition();
                String mailto = mToEt.getText().toString();
                // The address is saved before any checks, so the next dialog shows it again even
                // if this export is refused.
                setStrSecurePref("mail_to", mailto);
                String hostname = getStrSecurePref("mail_host");
                String username = getStrSecurePref("mail_user");
                String password = getStrSecurePref("mail_pwd");
                String mailFrom = getStrSecurePref("mail_from");
                // Format positions: 0 produces .xlsm, 1 produces _DEP.json and 2 produces
                // _DSFinV_K.zip; any other position leaves the name without an extension.
                int exType = mExcelFormat.getSelectedItemPosition();
                setIntPref("excelFormat", mExcelFormat.getSelectedItemPosition());

                // A position of -1 means the spinner has no selection, for example when it is
                // empty, and mData is null once taskFinished has run.
                if ((fromIdx != -1) && (toIdx != -1) && (mData != null)) {
                    Intent startServiceIntent = new Intent(mActivity.get(), ExportService.class);

                    String[] dbFiles;
                    // Both branches fill the array from the higher index down to the lower,
                    // whichever spinner holds it; indices 1 and 3 in either order give {mData[3],
                    // mData[2], mData[1]}.
                    if (fromIdx > toIdx) {
                        int size = (fromIdx - toIdx) + 1;
                        dbFiles = new String[size];
                        for (int i = toIdx; i <= fromIdx; ++i) {
                            dbFiles[fromIdx - i] = mData.get(i).latestDBFileName;
                        }
                    } else {
                        int size = (toIdx - fromIdx) + 1;
                        dbFiles = new String[size];
                        for (int i = fromIdx; i <= toIdx; ++i) {
                            dbFiles[toIdx - i] = mData.get(i).latestDBFileName;
                        }
                    }

                    String fileName;
                    String subject;
                    // This pattern uses only dashes and an underscore between day-month-year and
                    // hour-minute, so its output is safe to put in a file name; the locale format
                    // below is used for the mail subject.
                    SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm");
                    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
                    // The start date always comes from the "from" spinner and the end date from
                    // the "to" spinner, even when "from" is the later entry.
                    Date startDate = mData.get(fromIdx).DBDate;
                    String startDateOnlyStr = dateOnlyFormat.format(startDate);
                    String startDateStr = format.format(startDate);
                    Date endDate = mData.get(toIdx).DBDate;
                    String endDateOnlyStr = dateOnlyFormat.format(endDate);
                    String endDateStr = format.format(endDate);
                    // When one entry is chosen, the file name and subject carry a single date
                    // instead of a range.
                    if (fromIdx == toIdx) {
                        fileName = getResources().getString(R.string.txt_dlg_export_filename_prefix) + "_" + startDateOnlyStr;
                        subject = getResources().getString(R.string.txt_dlg_export_betreff_manuell) + " " + startDateStr;
                    } else {
                        fileName = getResources().getString(R.string.txt_dlg_export_filename_prefix) + "_" + startDateOnlyStr + "--" + endDateOnlyStr;
                        subject = getResources().getString(R.string.txt_dlg_export_betreff_manuell) + " " + startDateStr + " - " + endDateStr;
                    }

                    // The JSON and ZIP formats are refused with a demo toast unless this
                    // preference is true (default false); the return skips both the service start
                    // and taskFinished.
                    boolean disableDemo = PreferenceManager.getDefaultSharedPreferences(mActivity.get().getApplicationContext()).getBoolean("pref_DisableDemoMode", false);
                    if (exType == 0) {
                        fileName += ".xlsm";
                    } else if (exType == 1) {
                        fileName += "_DEP.json";
                        if (!disableDemo) {
                            ToastCompat.makeText(mActivity.get(), getResources().getString(R.string.txt_dlg_export_demo), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (exType == 2) {
                        fileName += "_DSFinV_K.zip";
                        if (!disableDemo) {
                            ToastCompat.makeText(mActivity.get(), getResources().getString(R.string.txt_dlg_export_demo), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    ToastCompat.makeText(mActivity.get(), getResources().getString(R.string.txt_dlg_export_start), Toast.LENGTH_LONG).show();

                    startServiceIntent.putExtra("db_ext_int", true);
                    startServiceIntent.putExtra("db_files", dbFiles);
                    startServiceIntent.putExtra("exp_file", fileName);
                    // The recipient is passed as a one-element array.
                    startServiceIntent.putExtra("mail_to", new String[]{mailto});
                    startServiceIntent.putExtra("mail_subject", subject);
                    startServiceIntent.putExtra("mail_text", getResources().getString(R.string.txt_dlg_export_mail_text));
                    startServiceIntent.putExtra("mail_from", mailFrom);
                    startServiceIntent.putExtra("mail_from_pwd", password);
                    startServiceIntent.putExtra("mail_host", hostname);
                    startServiceIntent.putExtra("mail_username", username);
                    startServiceIntent.putExtra("export_directory", "micropos/export");
                    startServiceIntent.putExtra("db_suffix", "pos");
                    startServiceIntent.putExtra("internal_directory", "micropos/internal");

                    ConfigFile pref = ConfigFile.getInstance(mActivity.get().getApplicationContext());
                    Integer smtp_port = pref.getIntValue("auto_mail_smtp_port");
                    Boolean smtp_starttls = pref.getBooleanValue("auto_mail_starttls_enable");
                    // The port and STARTTLS extras are added only when the config file holds those
                    // values; otherwise the intent omits them.
                    if (smtp_port != null) {
                        startServiceIntent.putExtra("mail_smtp_port", smtp_port);
                    }
                    if (smtp_starttls != null) {
                        startServiceIntent.putExtra("mail_startttlsenable", smtp_starttls);
                    }

                    String tax_nm = pref.getStringValue("localTaxStr");
                    // Local tax extras are sent only when a non-empty tax name is configured, and
                    // the value and name are always sent together.
                    if ((tax_nm != null) && (tax_nm.length() > 0)) {
                        startServiceIntent.putExtra("localtax_value", pref.getFloatValue("localTaxValue"));
                        startServiceIntent.putExtra("localtax_name", tax_nm);
                    }
                    Bundle b = new Bundle();
                    b.putString("extra_kasse_sw_brand", getString(R.string.app_name));
                    String version = "";

                    try {
                        // If the package lookup fails, the version stays the empty string and is
                        // still put in the bundle.
                        version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    b.putString("extra_kasse_sw_version", version);

                    // TSE fallback texts from the "tseInfo" config entry are added only when
                    // present and non-empty.
                    CKonfigInfo cKonfigInfo = Datenbankzugriff.getInstance(mActivity.get().getApplicationContext()).getKonfigValue("tseInfo", null);
                    if (null != cKonfigInfo) {
                        if (cKonfigInfo.Value.length() > 0) {
                            b.putString("extra_tse_info_fallback", cKonfigInfo.Value);
                        }
                        if (cKonfigInfo.valueOpt.length() > 0) {
                            b.putString("extra_tse_client_info_fallback", cKonfigInfo.valueOpt);
                        }
                    }
                    startServiceIntent.putExtra("extra_info", b);

                    // After the service starts, taskFinished clears the shared search state and
                    // dismisses the dialog.
                    mActivity.get().startService(startServiceIntent);
                    taskFinished();
                } else {
                    ToastCompat.makeText(mActivity.get(), getResources().getString(R.string.txt_dlg_export_toast_no_selection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // cancel button
        builder.setNegativeButton(R.string.txt_dlg_export_antwort_abbrechen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel clears the shared state exactly like a completed export.
                taskFinished();
            }
        });

        // view to and from konto
        mToEt = (FormEditText) mView.findViewById(R.id.dlg_export_konto_to);

        // Prefills the recipient with the last address saved by the OK handler.
        String mailTo = getStrSecurePref("mail_to");
        mToEt.setText(mailTo);

        mFromSp = (Spinner) mView.findViewById(R.id.dlg_export_von_spinner);
        mToSp = (Spinner) mView.findViewById(R.id.dlg_export_bis_spinner);

        mFromSp.setAdapter(mAdapterFrom);
        mToSp.setAdapter(mAdapterTo);

        mExcelFormat = (Spinner) mView.findViewById(R.id.dlg_export_format_spinner);
        // Restores the last chosen format; position 0 when nothing was stored.
        mExcelFormat.setSelection(getIntPref("excelFormat"));

        // restore spinner selection (if changed)
        try {
            // Either key may be absent because onSaveInstanceState writes only real selections; a
            // missing key becomes -1, meaning no selection to restore.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("selectedFrom")) {
                    mSpFromSelection = savedInstanceState.getInt("selectedFrom");
                } else {
                    mSpFromSelection = -1;
                }
                if (savedInstanceState.containsKey("selectedTo")) {
                    mSpToSelection = savedInstanceState.getInt("selectedTo");
                } else {
                    mSpToSelection = -1;
                }
            } else {
                mSpFromSelection = -1;
                mSpToSelection = -1;
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }

        AlertDialog d = builder.create();

        // The spinners stay disabled until setData has filled them.
        mFromSp.setEnabled(false);
        mToSp.setEnabled(false);

        // The button may not exist yet at this point, hence the null check; setData enables it
        // once data is loaded.
        Button btnOk = d.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btnOk != null) {
            btnOk.setEnabled(false);
        }

        // After a recreation the static task is still set. setFragment then points it at this
        // instance, and setData fills the spinners immediately if the result is already in mData.
        // Otherwise the task's onPostExecute fills them later.
        if (mTask == null) {
            FileLogger.d(TAG, "onCreateDialog() create new Task");
            mTask = new SearchDBTask();
            mTask.setFragment(this);
            mTask.execute();
        } else {
            FileLogger.d(TAG, "onCreateDialog() resume old Task");
            mTask.setFragment(this);
            setData();
        }
        // Create the AlertDialog object and return it
        return d;
    }

    /**
     * Save variables
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onSaveInstanceState()");

        try {
            // A selection is written only when it exists, so on restore a missing key reads as -1.
            int currentSp = mFromSp.getSelectedItemPosition();
            if (currentSp != -1) {
                savedInstanceState.putInt("selectedFrom", currentSp);
            }
            currentSp = mToSp.getSelectedItemPosition();
            if (currentSp != -1) {
                savedInstanceState.putInt("selectedTo", currentSp);
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Adjust the dialog with the screen format
     *
     * @param dlg is the "Dialog" for the adjustment
     */
    private void adjustDlg(Dialog dlg) {
        Configuration config = getResources().getConfiguration();

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenLayout = config.screenLayout;
        // Keeps only the screen-size bits of screenLayout so they can be compared with the size
        // constants.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        int orientation = config.orientation;
        // Only small or normal screens in landscape widen the dialog, to 99% of the display width;
        // 1280 px gives (int) 1267.2 = 1267.
        if (((screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) || (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL))
                && (orientation == Configuration.ORIENTATION_LANDSCAPE)) {

            double dpWidht = metrics.widthPixels;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dlg.getWindow().getAttributes());
            params.width = (int) (0.99D * dpWidht);
            dlg.getWindow().setAttributes(params);
        }
    }

    private void setData() {
        if (mData != null) {
            mAdapterFrom.clear();
            mAdapterTo.clear();
            // Change notifications are turned off so that one notifyDataSetChanged after the loop
            // replaces a refresh for each added item.
            mAdapterFrom.setNotifyOnChange(false);
            mAdapterTo.setNotifyOnChange(false);

            FileLogger.d(TAG, "setData(), Count: " + String.valueOf(mData.size()));

            String latestDBName = Datenbankzugriff.getInstance(mActivity.get().getApplicationContext()).getDBName();
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            for (CDBNameInfo dbInfo : mData) {
                String dateStr = format.format(dbInfo.DBDate);
                // An entry whose file name appears in the current database name gets the "current"
                // label, and both spinners show the same strings.
                if (latestDBName.contains(dbInfo.latestDBFileName)) {
                    dateStr = dateStr + " " + getResources().getText(R.string.txt_dlg_export_von_aktuelle);
                }
                mAdapterFrom.add(dateStr);
                mAdapterTo.add(dateStr);
            }
            mAdapterFrom.notifyDataSetChanged();
            mAdapterTo.notifyDataSetChanged();

            mFromSp.setEnabled(true);
            mToSp.setEnabled(true);

            AlertDialog dlg = (AlertDialog) getDialog();
            if (dlg != null) {
                Button btnOk = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btnOk != null) {
                    btnOk.setEnabled(true);
                }
            }

            // Restored selections are applied last, once the spinners have items to select.
            if (mSpFromSelection != -1) {
                mFromSp.setSelection(mSpFromSelection);
            }
            if (mSpToSelection != -1) {
                mToSp.setSelection(mSpToSelection);
            }
        } else {
            FileLogger.d(TAG, "setData(), mData == NULL");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        //ActionId == 6 means click on the DONE button on the on screen keyboard
        //a key event carries the hardware Enter key
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            FormEditText fvt;
            try {
                // Views that are not a FormEditText fail the cast and are left alone.
                fvt = (FormEditText) v;
            } catch (Exception ignored) {
                return false;
            }
            changeInput(fvt);
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        FormEditText fvt;
        try {
            fvt = (FormEditText) v;
        } catch (Exception e) {
            return;
        }

        // Validates on every focus change; changeInput runs only when the field loses focus.
        fvt.testValidity();
        if (!hasFocus)
            changeInput(fvt);
    }

    /**
     * Returns true and clears the error when the field is valid; when it is invalid, the error set
     * by testValidity stays visible.
     */
    private boolean changeInput(FormEditText fvt) {

        //do nothing if there are errors....
        if (fvt.testValidity()) {
            fvt.setError(null);
            return true;
        }
        return false;
    }

    /**
     * Declared as a static nested class, so it holds no implicit reference to a dialog instance;
     * setFragment decides which instance receives the result.
     */
    public static class SearchDBTask extends AdvancedAsyncTask<Void, Void, ArrayList<CDBNameInfo>> {
        private ExportDBDialog mFragment = null;
        private WeakReference<Activity> mActivityRef = null;

        void setFragment(ExportDBDialog frag) {
            mFragment = frag;
            // Captures the dialog's static activity reference as it is at the moment the fragment
            // is attached.
            mActivityRef = mActivity;
        }

        @Override
        protected ArrayList<CDBNameInfo> doInBackground(Void input) {
            FileLogger.d(TAG, "SearchDBTask doInBackground()");

            WeakReference<Activity> ref = mActivityRef;
            // Passes null to the search when the activity is already gone.
            return CSearchDBFiles.search((ref != null) ? ref.get() : null, false, false, false, null, 0, 0);
        }

        @Override
        protected void onPostExecute(ArrayList<CDBNameInfo> data) {

            if (mFragment != null) {
                // The result goes into the static list first, so an instance recreated later can
                // reuse it through setData.
                mData = data;
                mFragment.setData();
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
            FileLogger.d(TAG, "onBackgroundError", e);
            // Clears the shared field only when it still points to this task, so a newer task is
            // not lost; the spinners and OK button stay disabled.
            if (mTask == this) {
                mTask = null;
            }
        }
    }
}
