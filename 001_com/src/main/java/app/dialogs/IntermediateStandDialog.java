/*
 * Builds the options dialog for an interim report and keeps it in step with a background task and
 * a printer loader. onCreateDialog reads the current user's permissions, fills the user spinner
 * from the database, restores the saved spinner positions and checkbox preferences, then either
 * starts the static standTask or re-targets an existing one. It also starts loader 500, whose
 * cursor arrives in onLoadFinished. setData turns the static standData list into from/to spinner
 * entries and relies on the adapters that onCreateDialog creates, so it must not run before that.
 * Checkbox states are written to default SharedPreferences on cancel, refresh and state save.
 * onDestroyView tears down the loader, listeners, standData and the task.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

import app.log.AppLog;
import app.logout.UserSession;
import app.menu.BaseDialogFragment;
import app.storage.BackgroundTask;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Options dialog for an interim report: a user, a from/to pair picked from standData entries,
 * detail checkboxes and a printer list loaded under loader id 500. All context lookups go through
 * the static activityRef, which newInstance sets and onCreateDialog points at the current host.
 */
public class IntermediateStandDialog extends BaseDialogFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Position 0 holds a fixed resource text and later positions hold user names from column 1 of
     * getUsers(null).
     */
    public Spinner userSpinner;
    public Spinner fromSpinner;
    public Spinner toSpinner;
    public CheckBox productCheck;
    public CheckBox productDetailsCheck;
    public CheckBox productGroupCheck;
    public CheckBox cashbookCheck;
    public CheckBox rangeCheck;
    /**
     * Stored under "singleUserDetails" only when standEnabled is true; otherwise it is forced
     * unchecked and disabled.
     */
    public CheckBox singleUserCheck;

    /**
     * Set from the "u_per_zwischenstand" permission. It enables the period spinners, the user
     * spinner, the single-user checkbox, the neutral button and the background task.
     */
    public boolean standEnabled;
    /**
     * Set from the "u_per_kassenbuch" permission; it controls whether the cashbook checkbox is
     * visible and whether its state is saved as checked.
     */
    public boolean singleUserMode;

    public SimpleCursorAdapter printerCursorAdapter;

    public View dialogView;

    /**
     * Restored from the "selectedFrom" state key; -1 means nothing was saved, and setData then
     * leaves the spinner's own selection alone.
     */
    public int fromPosition;
    /**
     * Counterpart of fromPosition for the "selectedTo" key, with the same -1 rule.
     */
    public int toPosition;
    /* Position des zuletzt gewählten Druckers */
    public int lastPrinter;

    /**
     * Static so it outlives one dialog instance across recreation. onCreateDialog reuses it when
     * it is non-null, and onDestroyView cancels it and sets it to null.
     */
    public static BackgroundTask standTask;
    /**
     * Holds CDBNameInfo entries that setData casts one by one; null means no data yet, and
     * onDestroyView resets it to null.
     */
    public static ArrayList standData;

    /**
     * Every context, resource and preference lookup in this class goes through this reference.
     * Once get() returns null those lookups throw, and only the ones wrapped in try/catch survive.
     */
    public static WeakReference activityRef;

    /**
     * The printer cursor's "pr_name" column is shown in the standard_num view of each printer row.
     */
    public static final String[] FROM_COLUMNS = {
            "pr_name"
    };

    public static final int[] TO_VIEW_IDS = {
            R.id.standard_num
    };

    public ArrayAdapter userAdapter;
    public ArrayAdapter fromAdapter;
    public ArrayAdapter toAdapter;

    /**
     * Index of the chosen user in userAdapter; -1 when the list was replaced by the single
     * placeholder entry.
     */
    public int userPosition;

    public ListView printerList;
    public Datenbankzugriff database;

    /**
     * Must be called with a live activity: it sets the static activityRef before any dialog exists
     * and hides the soft keyboard on that activity's window.
     */
    public static IntermediateStandDialog newInstance(MyFragmentActivity activity) {

        AppLog.debug("ZwischenstandDialog", "newInstance()");

        activityRef = new WeakReference(activity);

        WeakReference<MyFragmentActivity> callingActivity = new WeakReference(activity);

        callingActivity.get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return new IntermediateStandDialog();
    }

    /**
     * Any exception returns true, whatever defaultValue is. For example, with activityRef cleared,
     * getPref("productDetails", false) yields true.
     */
    public static boolean getPref(String key, boolean defaultValue) {
        boolean result;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(((MyFragmentActivity) activityRef.get()).getApplicationContext());

            result = prefs.getBoolean(key, defaultValue);
        } catch (Exception ex) {
            result = true;
        }
        return result;
    }

    /**
     * commit() writes synchronously; if the lookup fails, the exception is swallowed and nothing
     * is stored.
     */
    public static void putPref(String key, boolean value) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(((MyFragmentActivity) activityRef.get()).getApplicationContext());

            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean(key, value);
            e.commit();
        } catch (Exception ex) {
        }
    }

    @Override
    public final void refresh() {
        // Saves before dismissing, so the checkbox states persist even when the dialog is closed
        // this way.
        saveSettings();
        this.dismiss();
    }

    /**
     * Looks the spinners up again because onDestroyView nulls them. The range box is enabled and
     * checked only when the two positions differ: positions 2 and 2 give disabled and unchecked,
     * while 0 and 3 give enabled and checked. A manual choice by the user is overwritten each time
     * this runs.
     */
    public final void updateRangeCheck() {
        int from;
        int to;

        if (this.fromSpinner == null) {
            this.fromSpinner = (Spinner) this.dialogView.findViewById(R.id.zeitraumVon);
        }

        if (this.toSpinner == null) {
            this.toSpinner = (Spinner) this.dialogView.findViewById(R.id.zeitraumBis);
        }

        from = this.fromSpinner.getSelectedItemPosition();
        to = this.toSpinner.getSelectedItemPosition();

        if (from == to) {
            this.rangeCheck.setEnabled(false);
            this.rangeCheck.setChecked(false);
        } else {
            this.rangeCheck.setEnabled(true);
            this.rangeCheck.setChecked(true);
        }
    }

    /**
     * Requires fromAdapter, toAdapter and the spinners that onCreateDialog creates. When standData
     * is null it only logs.
     */
    public final void setData() {
        if (standData != null) {
            CDBNameInfo cdb;
            DateFormat formatter;
            AlertDialog dialog;
            StringBuilder sb;
            View positiveButton;

            this.fromAdapter.clear();
            this.toAdapter.clear();

            // Batching the adds means the spinners redraw once, through the notifyDataSetChanged
            // calls after the loop, rather than once per entry; the clear calls above still notify
            // with the default setting.
            this.fromAdapter.setNotifyOnChange(false);
            this.toAdapter.setNotifyOnChange(false);

            AppLog.debug("ZwischenstandDialog", "setData(), Count: " + standData.size());

            // Name of the current database. Any entry whose latestDBFileName appears inside it
            // gets a fixed resource text appended to its date label.
            String name = Datenbankzugriff.getInstance(((MyFragmentActivity) activityRef.get()).getApplicationContext()).getDBName();
            String info;
            formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.SHORT);

            for (Object o : standData) {
                sb = new StringBuilder();

                cdb = (CDBNameInfo) o;

                // Dates use a medium date with a short time.
                info = formatter.format(cdb.DBDate);

                if (name.contains(cdb.latestDBFileName)) {
                    sb.append(info);
                    sb.append(" ");
                    sb.append(getResources().getText(2131953442));
                    info = sb.toString();
                }

                // Both adapters receive identical labels in the same order, so a position means
                // the same entry in the from and to spinners.
                this.fromAdapter.add(info);
                this.toAdapter.add(info);
            }

            this.fromAdapter.notifyDataSetChanged();
            this.toAdapter.notifyDataSetChanged();

            this.fromSpinner.setEnabled(true);
            this.toSpinner.setEnabled(true);
            this.updateRangeCheck();

            // The positive button is enabled only here, once entries exist.
            dialog = (AlertDialog) this.getDialog();
            if (dialog != null) {
                positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setEnabled(true);
                }
            }

            // Restores saved positions only after the entries are in place, so the index refers to
            // a filled list.
            if (this.fromPosition != -1) {
                this.fromSpinner.setSelection(this.fromPosition);
            }

            if (this.toPosition != -1) {
                this.toSpinner.setSelection(this.toPosition);
            }
        } else {
            AppLog.debug("ZwischenstandDialog", "setData(), mData == NULL");
        }
    }

    /**
     * The cashbook value is written only when the cashbook feature is enabled, and it is saved as
     * false whenever singleUserMode is off. Any exception, such as null checkboxes, is logged and
     * skips the rest.
     */
    public final void saveSettings() {
        try {
            putPref("productDetails", this.productCheck.isChecked());
            putPref("productDetailsDetails", this.productDetailsCheck.isChecked());
            putPref("productgroupDetails", this.productGroupCheck.isChecked());

            if (OdooLogin.getCashBookEnabled(((MyFragmentActivity) activityRef.get()).getApplicationContext())) {
                putPref("cashbookDetails", (this.singleUserMode ? this.cashbookCheck.isChecked() : false));
            }

            if (this.standEnabled) {
                putPref("singleUserDetails", this.singleUserCheck.isChecked());
            }
        } catch (Exception ex) {
            AppLog.error("ZwischenstandDialog", ex);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling also keeps the checkbox choices.
        this.saveSettings();

        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases the orientation lock that onStart sets.
        OrientationLockHelper.doOrientationLock(getActivity(), false);
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AppLog.debug("ZwischenstandDialog", "onCreateDialog()");

        Cursor users;
        SharedPreferences prefs;
        UserSession benutzerSes;

        View line;

        Spinner.OnItemSelectedListener l;

        AlertDialog.Builder builder;

        // Re-points activityRef at the current host so that, after recreation, lookups do not
        // reach the old activity; a host of another type keeps the reference set by newInstance.
        if (this.getActivity() instanceof MyFragmentActivity) {
            activityRef = new WeakReference(this.getActivity());
        }

        database = Datenbankzugriff.getInstance(((MyFragmentActivity) activityRef.get()).getApplicationContext());

        // Names are copied into userAdapter and the cursor is closed right after, so no cursor
        // outlives this method.
        users = database.getUsers(null);

        this.userAdapter = new ArrayAdapter((Context) activityRef.get(), android.R.layout.simple_spinner_item);
        this.fromAdapter = new ArrayAdapter((Context) activityRef.get(), android.R.layout.simple_spinner_item);
        this.toAdapter = new ArrayAdapter((Context) activityRef.get(), android.R.layout.simple_spinner_item);

        this.userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        benutzerSes = UserSession.getInstance(((MyFragmentActivity) activityRef.get()).getApplicationContext());

        this.standEnabled = UserSession.hasPermission(benutzerSes.userId, "u_per_zwischenstand");
        this.singleUserMode = UserSession.hasPermission(benutzerSes.userId, "u_per_kassenbuch");

        // The placeholder sits at position 0, so adapter position i matches cursor row i-1.
        this.userAdapter.add((String) ((MyFragmentActivity) activityRef.get()).getResources().getText(2131954599));

        if (users.moveToFirst()) {
            do {
                this.userAdapter.add(users.getString(1));
            } while (users.moveToNext());
        }

        users.close();

        this.dialogView = ((MyFragmentActivity)activityRef.get()).getLayoutInflater().inflate(R.layout.dialog_zwischenstand, null);

        line = this.dialogView.findViewById(R.id.HappyHourZielhorizontalLine0);
        // Hides the separator line when getBasicRetailVersion is true.
        if (OdooLogin.getBasicRetailVersion(((MyFragmentActivity) activityRef.get()).getApplicationContext())) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        this.userSpinner = (Spinner) this.dialogView.findViewById(R.id.userTurnover);
        this.fromSpinner = (Spinner) this.dialogView.findViewById(R.id.zeitraumVon);
        this.toSpinner = (Spinner) this.dialogView.findViewById(R.id.zeitraumBis);

        this.userSpinner.setAdapter(this.userAdapter);
        this.fromSpinner.setAdapter(this.fromAdapter);
        this.toSpinner.setAdapter(this.toAdapter);

        this.productCheck = (CheckBox) this.dialogView.findViewById(R.id.groupProduct);
        this.productDetailsCheck = (CheckBox) this.dialogView.findViewById(R.id.groupProductDetails);
        this.productGroupCheck = (CheckBox) this.dialogView.findViewById(R.id.groupProductGrouptDetails);
        this.cashbookCheck = (CheckBox) this.dialogView.findViewById(R.id.groupCashbook);
        this.rangeCheck = (CheckBox) this.dialogView.findViewById(R.id.limitTimeRange);
        this.singleUserCheck = (CheckBox) this.dialogView.findViewById(R.id.singleUserTurnover);

        // The two product checkboxes share one listener class, told apart by the indices 0 and 1.
        this.productDetailsCheck.setOnCheckedChangeListener(new MutualCheckListener(this, 0));
        this.productCheck.setOnCheckedChangeListener(new MutualCheckListener(this, 1));

        // Keys that were absent give -1, which setData reads as "no saved selection".
        if (savedInstanceState != null) {
            //gesetzte Auswahl merken
            if (savedInstanceState.containsKey("selectedFrom")) {
                this.fromPosition = savedInstanceState.getInt("selectedFrom");
            } else {
                this.fromPosition = -1;
            }

            if (savedInstanceState.containsKey("selectedTo")) {
                this.toPosition = savedInstanceState.getInt("selectedTo");
            } else {
                this.toPosition = -1;
            }
        } else {
            this.fromPosition = -1;
            this.toPosition = -1;
        }

        // The cashbook box defaults to checked. When the feature is off it is unchecked, disabled
        // and hidden; when the feature is on it stays enabled but is visible only in
        // singleUserMode.
        try {
            this.productCheck.setChecked(getPref("productDetails", false));
            this.productDetailsCheck.setChecked(getPref("productDetailsDetails", false));
            this.productGroupCheck.setChecked(getPref("productgroupDetails", false));
            this.cashbookCheck.setChecked(getPref("cashbookDetails", true));

            if (!OdooLogin.getCashBookEnabled(((MyFragmentActivity) activityRef.get()).getApplicationContext())) {
                this.cashbookCheck.setChecked(false);
                this.cashbookCheck.setEnabled(false);
                this.cashbookCheck.setVisibility(View.GONE);
            } else {
                if (this.singleUserMode) {
                    this.cashbookCheck.setVisibility(View.VISIBLE);
                } else {
                    this.cashbookCheck.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            AppLog.error("ZwischenstandDialog", ex);
        }

        // With stand permission the user spinner starts on the placeholder entry, and the period
        // spinners get listeners with indices 0 and 1.
        if (this.standEnabled) {
            this.userSpinner.setSelection(0);

            this.userSpinner.setEnabled(true);
            this.userPosition = 0;

            this.fromSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
            this.toSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));

            // When a task from an earlier instance exists, it is re-targeted here and setData
            // fills the spinners at once from whatever standData holds; if that is still null,
            // setData just logs.
            if (standTask == null) {
                AppLog.debug("ZwischenstandDialog", "onCreateDialog() create new Task");

                standTask = new BackgroundTask(5);
                standTask.target = this;

                standTask.execute();
            } else {
                AppLog.debug("ZwischenstandDialog", "onCreateDialog() resume old Task");
                standTask.target = this;
                this.setData();
            }

            this.singleUserCheck.setChecked(getPref("singleUserDetails", false));

            this.singleUserCheck.setEnabled(true);
        } else {
            this.rangeCheck.setChecked(false);
            this.rangeCheck.setEnabled(false);
            this.fromSpinner.setEnabled(false);
            this.toSpinner.setEnabled(false);

            // User id 0 replaces the whole list with one placeholder entry and sets userPosition
            // to -1.
            if (benutzerSes.userId == 0L) {
                this.userAdapter.clear();
                this.userAdapter.add((String) ((MyFragmentActivity) activityRef.get()).getResources().getText(2131953247));
                this.userPosition = -1;
            } else {
                String arbeiter;
                arbeiter = benutzerSes.getUserName();

                //Fester Wert --> Spinner deaktivieren
                int i;
                // Finds the session user's name by exact match. When no match is found, the list
                // falls back to the same placeholder and -1 as for user id 0.
                i = this.userAdapter.getPosition(arbeiter);
                if (i != -1) {
                    this.userSpinner.setSelection(i);
                    this.userPosition = i;
                } else {
                    this.userAdapter.clear();
                    this.userAdapter.add((String) ((MyFragmentActivity) activityRef.get()).getResources().getText(2131953247));
                    this.userPosition = -1;
                }
            }

            this.userSpinner.setEnabled(false);

            this.singleUserCheck.setChecked(false);
            this.singleUserCheck.setEnabled(false);
        }

        // The user spinner listener uses index 2 and is attached after the selections above were
        // set.
        l = new SpinnerSelectionListener(this, 2);
        this.userSpinner.setOnItemSelectedListener(l);

        builder = new AlertDialog.Builder((Context) activityRef.get(), R.style.MyAlertDialogTheme);

        builder.setTitle((String) ((MyFragmentActivity) activityRef.get()).getResources().getText(2131954598));
        builder.setView(dialogView);

        //FragmentCursorLoader2 und Adapter für die Druckerliste ------------------------------
        this.printerCursorAdapter = new SimpleCursorAdapter((Context) activityRef.get(), R.layout.dialog_bezahlen_storno_printer_items,
                null, FROM_COLUMNS, TO_VIEW_IDS, 0);

        // Tapping a row only updates lastPrinter in memory.
        this.printerList = (ListView) this.dialogView.findViewById(R.id.printerlist);
        this.printerList.setAdapter(this.printerCursorAdapter);

        this.printerList.setOnItemClickListener((parent, view, position, id) -> this.lastPrinter = position);
        //FragmentCursorLoader2 und Adapter für die Druckerliste ------------------------------

        //Zuletzt gewählten Drucker vorauswählen
        prefs = PreferenceManager.getDefaultSharedPreferences(((MyFragmentActivity)activityRef.get()).getApplicationContext());
        // A missing "lastStandPrinter" key gives 0, so the first printer row is checked once the
        // cursor loads. Loader 500 is then started on the activity's loader manager, not the
        // fragment's, which is why onDestroyView has to destroy it explicitly.
        this.lastPrinter = prefs.getInt("lastStandPrinter", 0);

        // Prepare the loader.  Either re-connect with an existing one, or start a new one.
        ((MyFragmentActivity) activityRef.get()).getSupportLoaderManager().initLoader(500, null, this);

        // The neutral button's enabled state is set later in onStart, because the buttons exist
        // only after the dialog is shown.
        builder.setPositiveButton(R.string.txt_zwischenstand_dialog_antwort_ok, new StandPrintClickListener(this));
        builder.setNegativeButton(R.string.txt_zwischenstand_dialog_antwort_abbrechen, new ZwischenstandClickListener(this, 0));
        builder.setNeutralButton(R.string.txt_zwischenstand_dialog_antwort_archiv, new ZwischenstandClickListener(this, 1));

        return builder.create();
    }

    /**
     * Only id 500 yields a loader. Type 10 makes FragmentCursorLoader2 cast this dialog and call
     * database.getPrinters(). Other ids, or an exception, return null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        FragmentCursorLoader2 cursorLoader;

        cursorLoader = null;

        try {
            AppLog.debug("ZwischenstandDialog", "onCreateLoader: " + String.valueOf(id));

            switch (id) {
                case 500:
                    cursorLoader = new FragmentCursorLoader2(this, (Context) activityRef.get(), Datenbankzugriff.CONTENT_URI_PRINTER, 10);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            AppLog.error("ZwischenstandDialog", ex);
        }
        return cursorLoader;
    }

    @Override
    public void onDestroyView() {
        AppLog.debug("ZwischenstandDialog", "onDestroyView()");

        try {
            this.getActivity().getSupportLoaderManager().destroyLoader(500);

            if (this.printerList != null) {
                //Adapter von der Liste lösen
                this.printerList.setAdapter(null);
                this.printerList = null;
            }

            if (this.printerCursorAdapter != null) {
                this.printerCursorAdapter.swapCursor(null);
                this.printerCursorAdapter = null;
            }

            if (this.fromSpinner != null) {
                this.fromSpinner.setOnItemSelectedListener(null);
                this.fromSpinner = null;
            }

            if (this.toSpinner != null) {
                this.toSpinner.setOnItemSelectedListener(null);
                this.toSpinner = null;
            }

            // Clearing the static list means a later instance starts without the old entries.
            standData = null;
        } catch (Exception ex) {
        }

        // A null standTask throws inside the try and is ignored, so this step works whether or not
        // a task ran.
        try {
            //Task abbrechen
            standTask.cancel();
            standTask = null;
        } catch (Exception ex) {
        }

        // For a retained instance, removing the dismiss listener keeps the dialog's destruction
        // with the view from dismissing the fragment.
        if ((this.getDialog() != null) && (this.getRetainInstance())) {
            this.getDialog().setOnDismissListener(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        int loaderId;
        try {
            loaderId = loader.getId();
            AppLog.debug("ZwischenstandDialog", "onLoaderReset: " + String.valueOf(loaderId));

            switch (loaderId) {
                case 500:
                    if (this.printerCursorAdapter != null) {
                        this.printerCursorAdapter.swapCursor(null);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            AppLog.error("ZwischenstandDialog", ex);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor;
        int loaderId;

        cursor = (Cursor) data;
        try {
            loaderId = loader.getId();
            AppLog.debug("ZwischenstandDialog", "onLoadFinished: " + String.valueOf(loaderId));

            switch (loaderId) {
                case 500:
                    this.printerCursorAdapter.swapCursor(cursor);

                    if (this.printerList != null) {
                        this.printerList.setItemChecked(this.lastPrinter, true);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            AppLog.error("ZwischenstandDialog", ex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        int fromPos;
        int toPos;

        AppLog.debug("ZwischenstandDialog", "onSaveInstanceState()");

        try {
            fromPos = this.fromSpinner.getSelectedItemPosition();
            if (fromPos != -1) {
                outState.putInt("selectedFrom", fromPos);
            }

            toPos = this.toSpinner.getSelectedItemPosition();
            if (toPos != -1) {
                outState.putInt("selectedTo", toPos);
            }

            this.saveSettings();
        } catch (Exception ex) {
            AppLog.error("ZwischenstandDialog", ex);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        AppLog.debug("ZwischenstandDialog", "onStart()");

        int screenLayout;
        int orientation;
        android.content.res.Configuration conf;
        DisplayMetrics metrics;
        Dialog dialog;
        View buddy;
        AlertDialog alert;

        try {
            ((MyFragmentActivityAuthentication) this.getActivity()).setDlgRunning(true);
        } catch (Exception ex) {
        }

        super.onStart();

        dialog = getDialog();

        conf = getResources().getConfiguration();

        metrics = new DisplayMetrics();
        ((MyFragmentActivity) activityRef.get()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //normale und kleinere Geräte im Querformat
        screenLayout = conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        orientation = conf.orientation;

        if (((screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) ||
                (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL))
                && (orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            int width;

            //97% breit
            width = (int) (metrics.widthPixels * 0.97);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = width;

            dialog.getWindow().setAttributes(layoutParams);
        }

        alert = (AlertDialog) dialog;
        // Read after super.onStart, once the dialog is shown and its buttons exist.
        buddy = alert.getButton(DialogInterface.BUTTON_NEUTRAL);

        if (this.standEnabled) {
            buddy.setEnabled(true);
        } else {
            buddy.setEnabled(false);
        }

        // Orientation stays locked while the dialog is visible and is released in onDismiss.
        OrientationLockHelper.doOrientationLock(getActivity(), true);
    }

    @Override
    public void onStop() {
        // Clears the running flag that onStart set.
        AppLog.debug("ZwischenstandDialog", "onStop()");
        try {
            ((MyFragmentActivityAuthentication) this.getActivity()).setDlgRunning(false);
        } catch (Exception ex) {
        }

        super.onStop();
    }

    /**
     * Re-finds the period spinners after onDestroyView nulled them; it needs dialogView to be set.
     */
    public static void initSpinners(IntermediateStandDialog zwischenstandDlg) {
        if (zwischenstandDlg.fromSpinner == null) {
            zwischenstandDlg.fromSpinner = (Spinner) zwischenstandDlg.dialogView.findViewById(R.id.zeitraumVon);
        }

        if (zwischenstandDlg.toSpinner == null) {
            zwischenstandDlg.toSpinner = (Spinner) zwischenstandDlg.dialogView.findViewById(R.id.zeitraumBis);
        }
    }
}
