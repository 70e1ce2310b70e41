/*
 * Edits the device records of the local admin database through a list and a form. The list is fed
 * by loader -10, and the form holds the name, the mode and type spinners, the table spinner, the
 * timeout field and the storage checkbox. onCreateView binds the widgets and their listeners.
 * onActivityCreated then builds the spinner and list adapters before starting loaders -10 (device
 * list) and -8 (the table spinner's cursor). Each finished load swaps its cursor in and calls
 * loadItem, which reads the record with id listAdapter.actID into the form. saveItem, deleteItem
 * and onAddItem write through db. onPause destroys both loaders and refreshData restarts them.
 */
package app.menu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialog.DialogClickListener;
import app.ui.handlers.LongClickDispatcher;
import app.dialogs.FragmentCursorLoader;
import app.dialogs.FragmentCursorLoader2;
import app.log.AppLog;
import table.TableSpec;
import app.toast.ToastHelper;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CGeraeteInfo;
import com.velralor.pos.common.Installation;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.validator.TimeoutValidator;

public class DeviceEntryFragment extends BaseMenuListFragment implements LoaderManager.LoaderCallbacks
{
    public Spinner modeSpinner;
    public Spinner typeSpinner2;
    public Spinner tableSpinner;
    public CheckBox storageCheckBox;
    public FormEditText timeoutField;

    public SimpleCursorAdapter tableAdapter;
    public ArrayAdapter modeAdapter;
    public ArrayAdapter typeAdapter2;

    /**
     * Column indexes taken from the first device cursor; -1 means not yet looked up, and all five
     * are looked up again while any one is still -1.
     */
    public int nameColumn = -1;
    public int modeColumn = -1;
    public int timeoutColumn = -1;
    public int typeColumn = -1;
    public int retailTargetColumn = -1;

    /**
     * Starts false; setFormEnabled only changes typeSpinner2 when this is true.
     */
    public boolean hasTypeSpinner = false;
    public String emptyText;

    public DatenbankzugriffLokalAdmin db;

    /**
     * Maps the z_name column of the -8 cursor to the single text view of each table spinner row.
     */
    public static final String[] spinnerFromColumns =
    {
        "z_name"
    };
    public static final int[] spinnerToViews =
    {
        android.R.id.text1
    };

    /**
     * Parallel arrays: index i of listFromColumns, listFromNullable, listTypes, listViewIds and
     * listFlags all describe the same list column, and each has six entries, so a new column needs
     * an entry in every array.
     */
    public static final String[] listFromColumns =
    {
        "g_name",
        "g_mode",
        "g_timeout",
        "g_lagerort",
        "g_type",
        "_g_retail_ziel_id"
    };
    public static final boolean[] listFromNullable =
    {
        true,
        false,
        false,
        false,
        false,
        false
    };

    public static final int[] listTypes =
    {
        1,
        3,
        1,
        0,
        3,
        3
    };

    public static final int[] listViewIds =
    {
        2131362713,
        R.id.g_konf_item_mode,
        R.id.g_konf_item_timeout,
        R.id.g_konf_item_lagerort,
        R.id.g_konf_item_type,
        R.id.g_konf_item_ziel
    };

    public static final boolean[] listFlags = new boolean[]
    {
        false, false, false, false, false, false
    };

    /**
     * The table spinner is enabled only for mode positions above 2, and the timeout field only for
     * positions other than 0; the other widgets simply follow enable. Example with enable true and
     * mode 1: the table spinner is disabled and the timeout field is enabled.
     */
    public final void setFormEnabled(boolean enable)
    {
        nameEdit.setEnabled(enable);
        // ArrayAdapter item ids are positions. With no selection, INVALID_ROW_ID (Long.MIN_VALUE)
        // cast to int gives 0, so both the table spinner and the timeout field end up disabled.
        int mode = (int) modeSpinner.getSelectedItemId();
        modeSpinner.setEnabled(enable);
        if (hasTypeSpinner) typeSpinner2.setEnabled(enable);
        if (mode <= 2) tableSpinner.setEnabled(false);
        else tableSpinner.setEnabled(enable);
        if ((int) modeSpinner.getSelectedItemId() == 0) timeoutField.setEnabled(false);
        else timeoutField.setEnabled(enable);
        storageCheckBox.setEnabled(enable);
    }

    /**
     * The record with id oldID is updated, while listAdapter.actID is moved to id first, so the
     * list can point at another item after the save.
     */
    @Override
    public final void saveItem(long id, boolean redirect)
    {
        long oldID = listAdapter.actID;
        listAdapter.actID = id;

        String name = nameEdit.getText().toString();
        int mode = (int) modeSpinner.getSelectedItemId();
        String timeout = timeoutField.getText().toString();
        boolean lagerort = storageCheckBox.isChecked();

        // Only mode 1 keeps a timeout. An invalid entry is replaced by 5 and shown in the field.
        // Any other mode stores 0 and blanks the field and its error.
        if (mode == 1)
        {
            if (!timeoutField.testValidity())
            {
                timeout = "5";
                timeoutField.setText(timeout);
            }
        }
        else
        {
            timeout = "0";
            timeoutField.setText("");
            timeoutField.setError(null);
        }

        // A table id is stored only for type position 2. The SimpleCursorAdapter gives that row's
        // _id, and every other type stores 0.
        int type = (int) typeSpinner2.getSelectedItemId();
        long table = 0;
        if (type == 2) table = tableSpinner.getSelectedItemId();

        db.UpdateGeraete(oldID, name, mode, Integer.valueOf(timeout), lagerort, type, table, listAdapter, redirect);
        toggleKeyboard(getActivity(), nameEdit, false);
    }

    @Override
    public final void deleteItem()
    {
        // Compares the record's UniqueID with this installation's id from Installation.id.
        CGeraeteInfo gi = db.getGeraete(listAdapter.actID);
        String temp = Installation.id(getActivity().getApplicationContext());
        // the entry of this installation's own device is never deleted
        if (!gi.UniqueID.equals(temp))
        {
            db.DeleteGeraete(listAdapter.actID);
            toggleKeyboard(getActivity(), nameEdit, false);
        }
    }

    /**
     * No TableSpec is given for this list; list dragging is switched off in onActivityCreated and
     * setMenuItemsEnabled.
     */
    @Override
    public final TableSpec getTableConfig()
    {
        return null;
    }

    /**
     * Returns true only when the name is empty and neither the mode spinner nor the type spinner
     * has a selection; on the false path the timeout error is cleared.
     */
    @Override
    public final boolean isInputEmpty()
    {
        String name = nameEdit.getText().toString();
        long mode = modeSpinner.getSelectedItemId();
        long type = typeSpinner2.getSelectedItemId();

        if ((name.length() != 0) || (mode != Spinner.INVALID_ROW_ID) || ((mode == 1) && !timeoutField.testValidity()) || (type != Spinner.INVALID_ROW_ID))
        {
            timeoutField.setError(null);
            return false;
        }
        return true;
    }

    /**
     * A blank record is inserted first and made the current item, so the next saveItem updates it
     * by its new id.
     */
    @Override
    public final void onAddItem()
    {
        long id = db.InsertGeraete("", 0, 0, false);
        listAdapter.actID = id;
        setFormEnabled(true);
        nameEdit.requestFocus();
        clearFields();
        toggleKeyboard(getActivity(),nameEdit,true);
    }

    /**
     * Runs after onCreateView, so the spinners it fills already exist. The adapters are set before
     * the loaders start because onLoadFinished swaps cursors into listAdapter and tableAdapter.
     */
    @Override
    public final void onActivityCreated(Bundle state)
    {
        AppLog.debug("MenuGeraeteEingabeFragment", "onActivityCreated()");
        super.onActivityCreated(state);
        listView.setDragEnabled(false);

        db = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        String[] array = getActivity().getResources().getStringArray(R.array.geraete_modes_entries);
        modeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, array);
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setPromptId(R.string.txt_Device_Type);

        String[] array2 = getActivity().getResources().getStringArray(R.array.geraete_types_entries);
        typeAdapter2 = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, array2);
        typeAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner2.setAdapter(typeAdapter2);
        typeSpinner2.setPromptId(R.string.txt_Type);

        // Starts without a cursor; the -8 loader supplies one in onLoadFinished.
        tableAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, spinnerFromColumns, spinnerToViews);
        tableAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tableSpinner.setAdapter(tableAdapter);
        tableSpinner.setPromptId(R.string.txt_Ziel);

        listAdapter = new KonfigurationsListAdapter(this, getActivity(), listFromColumns, listFromNullable, listViewIds, listFlags, listTypes, selectedColor, defaultColor);
        setListAdapter(listAdapter);

        // The ids -10 and -8 must match the cases in onCreateLoader, onLoadFinished,
        // onLoaderReset, onPause and refreshData.
        getActivity().getSupportLoaderManager().initLoader(-10, null, this);
        getActivity().getSupportLoaderManager().initLoader(-8, null, this);
    }

    /**
     * Builds the device list loader for -10 and the table loader for -8. For any other id, or if
     * construction throws (the error is logged), it returns null.
     */
    @Override
    public final Loader onCreateLoader(int id, Bundle args)
    {
        SimpleCursorLoader cursorLoader = null;
        try
        {
            AppLog.debug("MenuGeraeteEingabeFragment", "onCreateLoader: " + String.valueOf(id));

            switch (id)
            {
                case -10:
                    cursorLoader = new FragmentCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 8);
                    break;
                case -8:
                    cursorLoader = new FragmentCursorLoader2(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, 11);
                    break;
            }
        }
        catch (Exception e)
        {
            AppLog.error("MenuGeraeteEingabeFragment", e);
        }
        return cursorLoader;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Only when the activity's mRuntimeCall flag is set is the extra item shown;
        // onOptionsItemSelected answers it with showDeleteDialog(false).
        if (((MyFragmentActivity) getActivity()).mRuntimeCall)
        {
            MenuItem m = menu.findItem(2131363184);
            m.setEnabled(true);
            m.setVisible(true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppLog.debug("MenuGeraeteEingabeFragment", "onCreateView()");
        View view = inflater.inflate(R.layout.menu_geraete_eingabe, container, false);

        nameEdit = (FormEditText) view.findViewById(R.id.g_konf_name_eingabe);
        modeSpinner = (Spinner) view.findViewById(R.id.g_konf_mode_eingabe);
        timeoutField = (FormEditText) view.findViewById(R.id.g_konf_timeout_eingabe);
        timeoutField.addValidator(new TimeoutValidator(view.getResources().getString(R.string.txt_srv_g_konf_timeout_validator)));
        storageCheckBox = (CheckBox) view.findViewById(R.id.g_konf_lagerort_eingabe);
        typeSpinner2 = (Spinner) view.findViewById(R.id.g_konf_type_eingabe);
        view.findViewById(R.id.g_konf_type_txt).setOnLongClickListener(new LongClickDispatcher(this, 5));
        tableSpinner = (Spinner) view.findViewById(R.id.g_konf_table_eingabe);

        emptyText = (String) view.getResources().getText(R.string.txt_srv_p_konf_error);

        // Starts disabled; setFormEnabled re-enables it only when hasTypeSpinner is true.
        typeSpinner2.setEnabled(false);

        modeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener3(this,0));
        modeSpinner.setOnTouchListener(new DeviceTouchListener(this,1));
        modeSpinner.setOnKeyListener(new DeviceKeyListener(this,2));

        typeSpinner2.setOnItemSelectedListener(new SpinnerSelectionListener3(this, 1));
        typeSpinner2.setOnTouchListener(new DeviceTouchListener(this,2));
        typeSpinner2.setOnKeyListener(new DeviceKeyListener(this,0));

        tableSpinner.setOnTouchListener(new DeviceTouchListener(this,0));
        tableSpinner.setOnKeyListener(new DeviceKeyListener(this,1));

        return view;
    }

    /**
     * Synchronized on this, the same monitor as the synchronized onLoaderReset, so cursor swaps
     * from the two callbacks do not interleave.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor) data;
        synchronized (this)
        {
            try
            {
                int id = loader.getId();

                AppLog.debug("MenuGeraeteEingabeFragment", "onLoadFinished: " + String.valueOf(id));

                switch (id)
                {
                    case -10:
                        if ((nameColumn == -1) || (modeColumn == -1) || (timeoutColumn == -1) || (typeColumn == -1) || (retailTargetColumn == -1))
                        {
                            nameColumn = cursor.getColumnIndex("g_name");
                            modeColumn = cursor.getColumnIndex("g_mode");
                            timeoutColumn = cursor.getColumnIndex("g_timeout");
                            typeColumn = cursor.getColumnIndex("g_type");
                            retailTargetColumn =  cursor.getColumnIndex("_g_retail_ziel_id");
                        }
                        listAdapter.swapCursor(cursor);
                        // An empty device list blanks and disables the form and shows the list's
                        // empty view; otherwise the form is enabled and the empty view hidden.
                        if (cursor.getCount() == 0)
                        {
                            clearFields();
                            setFormEnabled(false);
                            listView.getEmptyView().setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            setFormEnabled(true);
                            listView.getEmptyView().setVisibility(View.INVISIBLE);
                        }
                        notifyMenuUpdate();
                        break;
                    case -8:
                        tableAdapter.swapCursor(cursor);
                        break;
                }

                // Runs after either loader finishes. The table cursor may arrive after the device
                // list, so reloading here lets the stored table be selected once tableAdapter has
                // rows.
                loadItem(listAdapter.actID);
            }
            catch (Exception e)
            {
                AppLog.error("MenuGeraeteEingabeFragment", e);
            }
        }
    }

    /**
     * Drops the cursor of the reset loader so the adapters stop reading from it.
     */
    @Override
    public final synchronized void onLoaderReset(Loader loader)
    {
        try
        {
            int id = loader.getId();

            AppLog.debug("MenuGeraeteEingabeFragment", "onLoaderReset: " + String.valueOf(id));

            switch (id)
            {
                case -10:
                    listAdapter.swapCursor(null);
                    listView.getEmptyView().setVisibility(View.INVISIBLE);
                    break;
                case -8:
                    tableAdapter.swapCursor(null);
                    break;
            }
        }
        catch (Exception e)
        {
            AppLog.error("MenuGeraeteEingabeFragment", e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // For the remove option in a runtime call, the dialog is shown with action true and the
        // base class is not asked. Otherwise the base handles it only when checkDeviceId returns a
        // unique id; it returns null for this installation's own device or a missing record.
        switch (item.getItemId())
        {
            case R.id.opt_KonfigurationRemove:
                if (((MyFragmentActivity) getActivity()).mRuntimeCall)
                {
                    showDeleteDialog(true);
                    return false;
                }
                else
                {
                    String result = checkDeviceId();
                    return (result == null) ? false : super.onOptionsItemSelected(item);
                }
            // Shows the dialog with action false, then falls through to the base class handling.
            case 2131363184:
                showDeleteDialog(false);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both loaders are torn down here. refreshData recreates them with restartLoader.
     */
    @Override
    public final void onPause()
    {
        super.onPause();
        getActivity().getSupportLoaderManager().destroyLoader(-8);
        getActivity().getSupportLoaderManager().destroyLoader(-10);
    }

    @Override
    public final void onResume()
    {
        // pendingTask is assigned before super.onResume() runs.
        pendingTask = new FragmentHolder(this, 4);
        super.onResume();
    }

    /**
     * Recreates the loaders that onPause destroyed and then resets the menu items; the form is
     * refilled when onLoadFinished calls loadItem.
     */
    @Override
    public final void refreshData()
    {
        AppLog.debug("MenuGeraeteEingabeFragment", "refreshData()");
        getActivity().getSupportLoaderManager().restartLoader(-10, null, this);
        getActivity().getSupportLoaderManager().restartLoader(-8, null, this);
        setMenuItemsEnabled();
    }

    @Override
    public final void loadItem(long id)
    {
        if (listAdapter != null)
        {
            CGeraeteInfo di = new CGeraeteInfo();

            // An id of -1 selects the first row when the list has rows. With an empty list, actID
            // stays -1 and the form is blanked by the null branch.
            if ((id == -1) && (listAdapter.getCount() != 0))
            {
                listAdapter.actID = listAdapter.getItemId(0);
            }
            else
            {
                listAdapter.actID = id;
            }

            di = db.getGeraete(listAdapter.actID);

            if (di != null)
            {
                nameEdit.setText(di.Name);
                selectSpinnerById(modeSpinner, modeAdapter, di.Mode);
                // A timeout is shown only for mode 1 and a table only for type 2, matching what
                // saveItem stores.
                if (di.Mode == 1)
                {
                    timeoutField.setText(String.valueOf(di.Timeout));
                }
                else
                {
                    timeoutField.setText("");
                    timeoutField.setError(null);
                }
                storageCheckBox.setChecked(di.Lagerort);
                selectSpinnerById(typeSpinner2, typeAdapter2, di.Type);
                if (di.Type == 2)
                {
                    selectSpinnerById(tableSpinner, tableAdapter, di.Table);
                }
                else
                {
                    resetSpinner(tableSpinner);
                }
            }
            else
            {
                nameEdit.setText("");
                resetSpinner(modeSpinner);
                resetSpinner(typeSpinner2);
                resetSpinner(tableSpinner);
                timeoutField.setText("");
                timeoutField.setError(null);
                storageCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Save and delete are enabled and add is disabled, but only once all three menu items exist.
     */
    @Override
    public final void setMenuItemsEnabled()
    {
        if ((deleteMenuItem != null) && (addMenuItem != null) && (saveMenuItem != null))
        {
            deleteMenuItem.setEnabled(true);
            saveMenuItem.setEnabled(true);
            addMenuItem.setEnabled(false);
        }
        if (listView != null) listView.setDragEnabled(false);
    }

    /**
     * Does nothing until the views from onCreateView exist, because it can be reached from loader
     * callbacks.
     */
    public final void clearFields()
    {
        if ((nameEdit != null) && (modeSpinner != null) && (storageCheckBox != null) && (typeSpinner2 != null) && (tableSpinner != null))
        {
            nameEdit.setText("");
            resetSpinner(modeSpinner);
            resetSpinner(typeSpinner2);
            resetSpinner(tableSpinner);
            timeoutField.setText("");
            storageCheckBox.setChecked(false);
        }
    }

    /**
     * The dialog cannot be dismissed without a button. action is passed to the positive button's
     * ClientDisconnectListener.
     */
    public final void showDeleteDialog(boolean action)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        builder.setCancelable(false);
        builder.setTitle(2131953012);
        builder.setPositiveButton(2131953014, new ClientDisconnectListener(this, action));
        builder.setNegativeButton(2131953013, new DialogClickListener(25));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns the unique id of the selected device, or null (after showing a
     * message) when it is this installation's own device.
     */
    public final String checkDeviceId()
    {
        String result = null;
        CGeraeteInfo gi = db.getGeraete(listAdapter.actID);
        // A missing record also gives null, but without a message.
        if (gi == null)
            return null;
        String temp = Installation.id(getActivity().getApplicationContext());
        if (gi.UniqueID != null && gi.UniqueID.equals(temp))
        {
            ToastHelper.makeToast(getActivity(), getResources().getString(2131953573), 0).show();
        }
        else result = gi.UniqueID;
        return result;
    }
}
