/*
 * Lets the user pick a printer, or skips the choice when it can. Static flags set by newInstance
 * and by callers decide the path in onCreateDialog: it may confirm at once through the static
 * callback, using the first printer or a saved printer name. Otherwise it builds a list dialog
 * whose rows come from loader 300, with the preselected row restored in onLoadFinished. Clicks
 * update selectedPosition and printModeSelected through PrinterSelectionListener, and the OK
 * button hands off to DialogButtonHandler mode 0, which reads these fields and calls the callback.
 * activityRef is set in onAttach and used by dialog creation, loading and onStart, so these need
 * an attached activity.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.pos.R;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

import java.lang.ref.WeakReference;

import app.menu.BaseDialogFragment;
import app.log.AppLog;
import app.ui.handlers.ClickDispatcher;

/**
 * Dialog to choose printer to print to.
 */
public class PrintDialogFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Binds the pr_name column of each printer row to the spinner_text view of a list entry.
     */
    public final static String[] columns = {"pr_name"};
    public final static int[] bindViews = {R.id.spinner_text};
    /**
     * These flags are static and shared by every instance. newInstance sets printerEnabled,
     * autoSelect and hospitalityInfo. summaryMode, printMode and callback are not set in this
     * class and keep their last value.
     */
    public static boolean printerEnabled;
    public static boolean autoSelect;
    public static boolean summaryMode;
    public static boolean hospitalityInfo;
    // help to keep the user selection and pass it to the loader callback before loading is completed
    public int selectedPosition = 0; // zero is the list position so default
    /**
     * When this is nonzero, onLoadFinished checks the row with this id instead of using
     * selectedPosition.
     */
    public long selectedPrinterId = 0; // zero is no printer
    /**
     * Checked row of the print mode list. DialogButtonHandler resets it to 0 after confirming, and
     * it is forced to 1 when autoSelect is set.
     */
    public int printModeSelected = 0;
    public View dialogView;
    public Datenbankzugriff database;
    public ListView printerList;
    public SimpleCursorAdapter adapter;
    public CheckBox saveCheckBox;

    /**
     * Passed on unchanged as printer_mode_arg in each result bundle built here and by
     * DialogButtonHandler.
     */
    public static int printMode;
    public static ConfirmListener callback;
    public static ValueCallback dismissListener;
    /**
     * The reference is weak so that the static field does not keep the activity alive. Each
     * onAttach replaces it, so it points at the most recently attached activity.
     */
    public static WeakReference activityRef;
    /**
     * Optional bundle taken from the arguments and copied into each result, so the caller gets it
     * back.
     */
    public Bundle extra = null;

    public PrintDialogFragment() {

    }

    /**
     * Because the flags are static, creating an instance also changes them for any print dialog
     * already showing.
     */
    public static PrintDialogFragment newInstance(boolean enable, boolean autoPrinterSel) {
        AppLog.debug("PrintDialog", "newInstance()");
        PrintDialogFragment dialog = new PrintDialogFragment();
        printerEnabled = enable;
        autoSelect = autoPrinterSel;
        hospitalityInfo = false;
        return dialog;
    }

    @Override
    public final void refresh() {
        // Only notifies the dismiss listener; the printer list is not reloaded here.
        if (dismissListener != null) {
            dismissListener.onValueSelected("PrintDialog");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityRef = new WeakReference((MyFragmentActivity) activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLog.debug("PrintDialog", "onCreateDialog()");
        // Not cancelable, so the dialog closes only through its OK button or from code.
        setCancelable(false);
        database = Datenbankzugriff.getInstance(((MyFragmentActivity) activityRef.get()).getApplicationContext());
        Bundle args = getArguments();
        extra = null;
        if (args != null) extra = args.getBundle("printer_external_bundle_arg");
        // With printing disabled and summary mode off, no list is shown: the first printer id (0
        // if there is none) goes straight to the callback and a plain dialog is returned. A null
        // callback falls through to the list dialog.
        if (!printerEnabled && !summaryMode && (callback != null)) {
            Bundle bundle = new Bundle();
            long l = firstPrinterId(database);
            bundle.putLong("printer_arg", l);
            if (extra != null) bundle.putBundle("printer_external_bundle_arg", extra);
            bundle.putInt("printer_mode_arg", printMode);
            bundle.putBoolean("hospitality_info_arg", hospitalityInfo);
            callback.onDlgConfirm("PrintDialog", bundle);
        } else {
            adapter = new SimpleCursorAdapter((MyFragmentActivity) activityRef.get(), R.layout.spinner_entry, null, columns, bindViews, 0);
            final LayoutInflater inflater = ((MyFragmentActivity) activityRef.get()).getLayoutInflater();
            dialogView = inflater.inflate(R.layout.print_dialog, null);
            final View footer = inflater.inflate(R.layout.print_save, printerList, false);
            saveCheckBox = (CheckBox) footer.findViewById(R.id.printer_save_checkbox);
            saveCheckBox.setOnClickListener(new ClickDispatcher(this, 14));
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(((MyFragmentActivity) activityRef.get()).getApplicationContext());
            String printer = null;
            try {
                printer = preferences.getString("PrinterNameSave", null);
            } catch (Exception ex) {
                // ignore
            }
            // Outside summary mode, a saved printer name skips the list and confirms the printer
            // found by that name. In summary mode the id is only kept so that the list preselects
            // that row.
            if (printer != null) {
                long l = database.getPrinterByName(printer);
                if (!summaryMode && (callback != null)) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("printer_arg", l);
                    if (extra != null) bundle.putBundle("printer_external_bundle_arg", extra);
                    bundle.putInt("printer_mode_arg", printMode);
                    bundle.putBoolean("hospitality_info_arg", hospitalityInfo);
                    callback.onDlgConfirm("PrintDialog", bundle);
                    return super.onCreateDialog(savedInstanceState);
                }
                selectedPrinterId = l;
            }
            try {
                // The save box starts checked whenever a name was saved, so confirming again
                // writes the printer then checked back.
                saveCheckBox.setChecked(printer != null);
            } catch (Exception ex) {
                AppLog.error("PrintDialog", ex);
            }
            printerList = (ListView) dialogView.findViewById(R.id.list_printer);
            printerList.addFooterView(footer);
            printerList.setAdapter(adapter);
            printerList.setOnItemClickListener(new PrinterSelectionListener(this, 0));
            // A restored state takes priority over preferences for the list position; without one,
            // the last confirmed position from lastPrinter is used.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("PRINTER_ENABLED"))
                    printerEnabled = savedInstanceState.getBoolean("PRINTER_ENABLED", true);
                if (savedInstanceState.containsKey("LAST_PRINTER"))
                    selectedPosition = savedInstanceState.getInt("LAST_PRINTER", 0);
                else
                    selectedPosition = preferences.getInt("lastPrinter", 0);
                if (savedInstanceState.containsKey("PRINTMODE_SELECTED"))
                    printModeSelected = savedInstanceState.getInt("PRINTMODE_SELECTED", 0);
            } else {
                selectedPosition = preferences.getInt("lastPrinter", 0);
            }
            final ListView printModeList = (ListView) dialogView.findViewById(R.id.list_printmode);
            // autoSelect is applied after the restore, so it overrides a restored print mode
            // choice.
            if (autoSelect) printModeSelected = 1;
            // The print mode section is shown and filled only in summary mode; otherwise its list
            // has no adapter.
            if (summaryMode) {
                RelativeLayout relativeLayout = (RelativeLayout) dialogView.findViewById(R.id.linearLayout9);
                relativeLayout.setVisibility(View.VISIBLE);
                final String[] modes = ((MyFragmentActivity) activityRef.get()).getResources().getStringArray(R.array.myprintmodes);
                ArrayAdapter arrayAdapter = new ArrayAdapter((Context) activityRef.get(), R.layout.spinner_entry, modes);
                printModeList.setAdapter(arrayAdapter);
                printModeList.setOnItemClickListener(new PrinterSelectionListener(this, 1));
            }
            // The print mode row is checked before the printer loader starts; the printer rows
            // arrive later in onLoadFinished.
            printModeList.setItemChecked(printModeSelected, true);
            ((MyFragmentActivity) activityRef.get()).getSupportLoaderManager().initLoader(300, null, this);
            AlertDialog.Builder builder = new AlertDialog.Builder((Context) activityRef.get(), com.velralor.pos.R.style.Theme_LightDialogAlert2);
            builder.setView(dialogView);
            // The print mode list is passed as the handler's value so that the summary choice can
            // be read on OK.
            builder.setPositiveButton(R.string.button_ok, new DialogButtonHandler(this, printModeList, 0));
            return builder.create();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Returns column 0 of the first printer row, or 0 when the query gives no cursor or no rows.
     * The cursor is closed in both cases.
     */
    public static long firstPrinterId(Datenbankzugriff database) {
        Cursor c = database.getPrinters();
        long l = 0;
        if ((c != null) && c.moveToFirst()) {
            l = c.getLong(0);
        }
        if (c != null) c.close();
        return l;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader result = null;
        try {
            AppLog.debug("PrintDialog", "onCreateLoader: " + String.valueOf(id));
            // Only id 300 gets a loader and other ids return null; errors during creation are
            // logged and also give null.
            if (id == 300) {
                result = new FragmentCursorLoader2(this, (MyFragmentActivity) activityRef.get(),
                        Datenbankzugriff.CONTENT_URI_PRINTER, 5);
            }
        } catch (Exception ex) {
            AppLog.error("PrintDialog", ex);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        AppLog.debug("PrintDialog", "onDestroy()");
        // Detaches the list and releases the adapter's cursor before dropping the references, then
        // stops loader 300 if the activity is still reachable.
        if (printerList != null) {
            printerList.setAdapter(null);
            printerList = null;
        }
        if (adapter != null) {
            adapter.swapCursor(null);
            adapter = null;
        }
        dialogView = null;
        if ((activityRef != null) && (activityRef.get() != null)) {
            ((MyFragmentActivity) activityRef.get()).getSupportLoaderManager().destroyLoader(300);
        }
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor c = (Cursor) data;
        try {
            final int id = loader.getId();
            AppLog.debug("PrintDialog", "onLoadFinished: " + String.valueOf(id));
            switch (id) {
                case 300: {
                    if (printerList == null)
                        printerList = (ListView) dialogView.findViewById(R.id.list_printer);
                    adapter.swapCursor(c);
                    // Without a saved printer id, the remembered list position is checked
                    // directly.
                    if (selectedPrinterId == 0) {
                        printerList.setItemChecked(selectedPosition, true);
                    } else {
                        // select the row of the saved printer
                        try {
                            // Scans for the row whose column 0 matches the saved id: with id 7 in
                            // the third row, row 2 is checked. No match leaves the list unchecked,
                            // and errors are ignored.
                            if (c.moveToFirst()) {
                                int row = 0;
                                do {
                                    if (c.getLong(0) == selectedPrinterId) {
                                        printerList.setItemChecked(row, true);
                                        break;
                                    }
                                    row++;
                                } while (c.moveToNext());
                            }
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            AppLog.error("PrintDialog", ex);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        try {
            final int loaderId = loader.getId();
            AppLog.debug("PrintDialog", "onLoaderReset: " + String.valueOf(loaderId));
            switch (loaderId) {
                case 300: {
                    // Releases the old cursor so that the adapter no longer reads from it.
                    if (adapter != null) adapter.swapCursor(null);
                    break;
                }
            }
        } catch (Exception ex) {
            AppLog.error("PrintDialog", ex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.debug("PrintDialog", "onSaveInstanceState()");
        // onCreateDialog reads these keys back when the dialog is rebuilt.
        outState.putBoolean("PRINTER_ENABLED", printerEnabled);
        outState.putInt("LAST_PRINTER", selectedPosition);
        outState.putInt("PRINTMODE_SELECTED", printModeSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        AppLog.debug("PrintDialog", "onStart()");
        // Marks a dialog as running on the activity when the activity supports it; a failing cast
        // is ignored.
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
        } catch (Exception ex) {
            //ignore
        }
        super.onStart();
        final Dialog dlg = getDialog();
        final android.content.res.Configuration config = getResources().getConfiguration();
        final DisplayMetrics metrics = new DisplayMetrics();
        ((MyFragmentActivity) activityRef.get()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // In summary mode on a large or extra large screen in landscape, the dialog is widened to
        // 85% of the screen width; for example, 1280 px gives 1088 px.
        if (summaryMode
                && (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(dlg.getWindow().getAttributes());
            wlp.width = (int) (metrics.widthPixels * 0.85);
            dlg.getWindow().setAttributes(wlp);
        }
        // Orientation stays locked while the dialog is started and is released again in onStop.
        OrientationLockHelper.doOrientationLock(getActivity(), true);
    }

    @Override
    public void onStop() {
        AppLog.debug("PrintDialog", "onStop()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
        } catch (Exception ex) {
            //ignore
        }
        super.onStop();
        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }

    /* (non-Javadoc)
     * @see DialogFragment#show(FragmentManager, String)
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the activity saved its
        // state, and the back stack entry lets the back key remove it. An IllegalStateException is
        // only logged.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag).addToBackStack(null);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            AppLog.debug("PrintDialog", "Exception", ex);
        }
    }
}
