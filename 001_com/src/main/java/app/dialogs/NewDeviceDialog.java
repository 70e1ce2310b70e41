/*
 * Builds and runs a form dialog for entering a new device: a name field prefilled from the "name"
 * argument, a device-type spinner and a time-unit spinner fed from string arrays, a validated
 * timeout field, and an account spinner whose rows come from a cursor loaded asynchronously
 * through loader 1. The host activity must implement DialogClickListener3; onAttach keeps it as
 * the listener and stores the activity in a static weak reference that onCreateDialog dereferences
 * and onDetach clears. Button presses go to DialogButtonListener instances, cancelling dismisses
 * through notifyTaskFinished, and screen orientation is locked from onStart until onStop.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.log.AppLog;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.validator.TimeoutValidator;

import java.lang.ref.WeakReference;

public class NewDeviceDialog extends DialogFragment implements LoaderManager.LoaderCallbacks {

    final static private String TAG = "NeuesGeraetDialog";

    /**
     * Read from the long "args" argument, replaced by the saved "mode_arg" value when the dialog
     * is recreated, and written back in onSaveInstanceState.
     */
    public long mode;

    /**
     * Static, so every instance of this dialog shares it; onAttach sets it and onDetach sets it to
     * null, and onCreateDialog calls get() on it without a null check, so it must be set before
     * the dialog is built.
     */
    public static WeakReference activityRef = null;
    /**
     * Set to the host activity in onAttach and cleared in onDetach.
     */
    public DialogClickListener3 listener = null;

    public Datenbankzugriff database;
    public FormEditText nameField;
    public FormEditText timeoutField;
    public Spinner typeSpinner;
    public Spinner unitSpinner;
    public Spinner accountSpinner;

    public ArrayAdapter typeAdapter;
    public ArrayAdapter emptyAdapter;
    public ArrayAdapter unitAdapter;
    public SimpleCursorAdapter accountCursorAdapter;
    public String name;

    /**
     * The cursor's "z_name" column is bound to the text1 view of each account spinner row.
     */
    public static final String[] fromColumns = {"z_name"};
    public static final int[] toViews = {android.R.id.text1};

    /**
     * Used as the cancel path: logs the event, then dismisses the fragment.
     */
    public final void notifyTaskFinished() {
        AppLog.log(TAG, "taskFinished()");
        dismiss();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            listener = (DialogClickListener3) activity;
            // The weak reference lets the activity be collected even while this static field still
            // points at it.
            activityRef = new WeakReference(activity);
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The dialog is dismissed before the superclass handles the cancel.
        notifyTaskFinished();
        super.onCancel(dialog);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = ((Activity)activityRef.get()).getLayoutInflater();

        //get arguments
        Bundle argsBundle = getArguments();
        // Bundle.getLong returns 0 when "args" is absent, so mode defaults to 0.
        mode = argsBundle.getLong("args");
        name = getArguments().getString("name");

        database = Datenbankzugriff.getInstance(((Activity)activityRef.get()).getApplicationContext());

        View dialogView = inflater.inflate(R.layout.new_device_dialog, null);

        nameField = (FormEditText) dialogView.findViewById(R.id.caMaintainText1Input);
        // Only a non-empty name is copied in; selecting the whole text means the first keystroke
        // replaces it.
        if(name != null && name.length() > 0) {
            nameField.setText(this.name);
            nameField.setSelection(0, this.name.length());
        }
        typeSpinner = (Spinner) dialogView.findViewById(R.id.caMaintainSpinner);
        timeoutField = (FormEditText) dialogView.findViewById(R.id.caMaintainNumericInput1);
        // The timeout field is checked by TimeoutValidator, which reports failures with the
        // field_cannot_be_zero string.
        timeoutField.addValidator(new TimeoutValidator(dialogView.getResources().getString(R.string.field_cannot_be_zero)));
        // The type spinner, not the name field, gets the initial focus.
        typeSpinner.requestFocus();

        unitSpinner = (Spinner) dialogView.findViewById(R.id.caMaintainSpinner2);
        accountSpinner = (Spinner) dialogView.findViewById(R.id.caMaintainSpinner3);


        /*
        * Lade Liste mit Typen
        */
        String[] items = getActivity().getResources().getStringArray(R.array.ca_device_types);
        typeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setPromptId(R.string.promptDeviceType);

        // A saved mode takes precedence over the value from the arguments, so a rotated dialog
        // keeps its current mode.
        if(savedInstanceState != null)
            mode = savedInstanceState.getLong("mode_arg");
        // Listener index 0 handles type selections; the unit spinner gets index 1 below.
        typeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this, 0 ));

        /*
        * Lade Liste mit Zeiteinheiten
        */
        String[] items2 = getActivity().getResources().getStringArray(R.array.ca_time_units);
        unitAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items2);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);
        unitSpinner.setPromptId(R.string.promptTimeUnit);

        /*
        * Lade Liste mit Accounts
        */
        emptyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item);
        // Created with a null cursor, so the account spinner stays empty until onLoadFinished
        // swaps in the loaded cursor.
        accountCursorAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, fromColumns, toViews, 0);
        accountCursorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(accountCursorAdapter);
        accountSpinner.setPromptId(R.string.promptAccount);

        unitSpinner.setOnItemSelectedListener(
                new SpinnerSelectionListener2(this, 1 ));

        // initLoader reuses an existing loader with id 1 if one is present, so a recreated dialog
        // gets the cursor already loaded instead of a new query.
        getActivity().getSupportLoaderManager().initLoader(1, null, this);

        AlertDialog.Builder builder = new AlertDialog.Builder(((Activity)activityRef.get()), R.style.MyAlertDialogTheme);

        builder.setView(dialogView);
        builder.setTitle(R.string.titleNewDevice);

        // Add action buttons
        builder.setPositiveButton(R.string.action_ok, null);
        // Negative button uses DialogButtonListener index 0; the positive button's handler is
        // attached in onShow below.
        builder.setNegativeButton(R.string.action_cancel, new DialogButtonListener(this, 0));

        final AlertDialog dialog = builder.create();
        // Index 1 of DialogButtonListener carries the OK action.
        final DialogButtonListener okListener = new DialogButtonListener(this, 1);
        // The OK button is handled here, so the dialog stays open when the entry is incomplete.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton only returns the button once the dialog is shown, and replacing its
                // click listener removes AlertDialog's automatic dismiss, so the dialog closes
                // only if the OK handler dismisses it.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        okListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader stays only for the dialog recreated after a configuration change.
        if (getActivity() != null && !getActivity().isChangingConfigurations()) {
            getActivity().getSupportLoaderManager().destroyLoader(1);
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // Stays null for any id other than 1 or if creating the loader throws; the exception is
        // only logged.
        FragmentCursorLoader2 cl = null;
        try {
            AppLog.log(TAG, "onCreateLoader: " + String.valueOf(id));
            switch (id) {
                case 1:
                    cl = new FragmentCursorLoader2(this, getActivity(),
                            DatenbankzugriffLokalAdmin.CONTENT_URI,
                            4);
                    break;
            }
        } catch (final Exception e) {
            AppLog.logException(TAG, e);
        }
        return cl;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Both references are dropped so neither the listener nor the static field keeps the
        // detached activity; because activityRef is static this also clears it for any other
        // instance.
        listener = null;
        activityRef = null;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor)data;

        try {
            final int loaderId = loader.getId();

            AppLog.log(TAG, "onLoadFinished: " + String.valueOf(loaderId));

            switch (loaderId) {
                case 1:
                    // swapCursor hands the new cursor to the account spinner and returns the
                    // previous one without closing it.
                    accountCursorAdapter.swapCursor(cursor);
                    break;
            }

        } catch (final Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        try {
            final int loaderId = loader.getId();

            AppLog.log(TAG, "onLoaderReset: " + String.valueOf(loaderId));

            switch (loaderId) {
                case 1:
                    // On reset the adapter lets go of the cursor it was showing.
                    accountCursorAdapter.swapCursor(null);
                    break;
            }
        } catch (final Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        //Save your dialog state, here

        outState.putLong("mode_arg", mode);
        // The key "mode_arg" must match the one read in onCreateDialog.
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        AppLog.log(TAG, "onStart()");
        super.onStart();

        // Locked while visible, released in onStop with false.
        OrientationLockHelper.doOrientationLock(getActivity(), true);
    }

    @Override
    public final void onStop() {
        AppLog.log(TAG, "onStop()");
        super.onStop();

        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }


}
