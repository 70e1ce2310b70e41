/*
 * Edits producer records on a list-plus-form screen: the list shows every record, and the form
 * holds a name field and spinners for mode, gang mode, printer and device. Three loaders feed it:
 * -3 supplies the records, -4 the printers and -10 the devices. Each delivery ends with loadItem
 * for the current id, so the form matches the latest data. Add, delete and save go straight to the
 * local admin database, and a delete can also send status bits to the MenuActivity. Loaders are
 * destroyed in onPause and restarted by refreshData.
 */
package app.menu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CErzeugerInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guimenu.MenuActivity;

import java.math.BigInteger;

import app.dialogs.FragmentCursorLoader;
import app.dialogs.ItemSelectionListener;
import app.ui.handlers.LongClickDispatcher;
import app.log.AppLog;
import app.toast.ToastHelper;
import table.TableSpec;

public class ProducerInputFragment extends BaseMenuListFragment implements LoaderManager.LoaderCallbacks
{
    private final static String TAB = "MenuErzeugerEingabeFragment";

    public DatenbankzugriffLokalAdmin database;

    public Spinner modeSpinner;
    /**
     * While this is false, setFieldsEnabled4 never touches modeSpinner, so it keeps the disabled
     * state set in onCreateView.
     */
    public boolean modeSpinnerEnabled = false;

    public Spinner printerSpinner;
    public Spinner deviceSpinner;
    public Spinner gangModeSpinner;

    /**
     * A cursor adapter reports the row's _id as item id, so printer and device are saved as
     * database ids.
     */
    public SimpleCursorAdapter printerAdapter;
    /**
     * An ArrayAdapter reports the position as item id, so the mode and gang mode saved are indexes
     * into their string arrays.
     */
    public ArrayAdapter modeAdapter;
    public ArrayAdapter gangModeAdapter;
    public SimpleCursorAdapter deviceAdapter;

    /**
     * Each of these five arrays has five entries, one per column in cursorColumns, and all are
     * handed together to KonfigurationsListAdapter.
     */
    public static final String[] cursorColumns = { "e_name", "e_mode", "_e_printer_id", "_e_geraete_id", "e_gang_mode"};
    public static final boolean[] columnFlagsOn = { true, false, false, false, false};
    public static final boolean[] columnReadOnly = { false, false, false, false, false};
    public static final int[] columnTypes2 = { 1, 3, 3, 3, 3};
    public static final int[] viewIds = { R.id.menu_list_item_entry, R.id.menu_list_item_check, R.id.menu_intern_nr, R.id.menu_extern_nr, R.id.menu_preis };

    /**
     * Each printer spinner row shows only the name column, in the standard text1 view.
     */
    public static final String[] printerColumns = { "pr_name" };
    public static final int[] printerViewIds = { android.R.id.text1 };

    public static final String[] deviceColumns = { "g_name" };
    public static final int[] deviceViewIds = { android.R.id.text1 };

    /**
     * Column indexes in the -3 cursor; they stay -1 until a load of that cursor resolves them.
     */
    public int printerIdColumn = -1;
    public int deviceIdColumn = -1;
    public int nameColumn = -1;
    public int modeColumn = -1;
    public int gangModeColumn = -1;
    public String noNameText;

    public String noDataText;

    @Override
    public final TableSpec getTableConfig()
    { return null; }

    @Override
    public final void loadItem(long id)
    {
        // Nothing happens before onActivityCreated has created listAdapter.
        if (listAdapter != null)
        {
            CErzeugerInfo erzeugerInfo = new CErzeugerInfo();
            // -1 means nothing chosen yet. With rows present the first row is taken, so list ids 7
            // and 9 give 7; with no rows, -1 stays and is looked up as it is.
            if (id == -1 && (listAdapter.getCount() != 0))
                id = listAdapter.getItemId(0);
            listAdapter.actID = id;

            erzeugerInfo = database.getErzeuger(listAdapter.actID);
            // A null result, as for an id with no record, empties the name and resets every
            // spinner.
            if (erzeugerInfo != null)
            {
                nameEdit.setText(erzeugerInfo.Name);
                selectSpinnerById(printerSpinner, printerAdapter, erzeugerInfo.Printer);
                selectSpinnerById(deviceSpinner, deviceAdapter, erzeugerInfo.Geraet);
                selectSpinnerById(modeSpinner, modeAdapter, erzeugerInfo.Mode);
                selectSpinnerById(gangModeSpinner, gangModeAdapter, erzeugerInfo.GangMode);
            }
            else {
                nameEdit.setText("");
                resetSpinner(printerSpinner);
                resetSpinner(deviceSpinner);
                resetSpinner(modeSpinner);
                resetSpinner(gangModeSpinner);
            }
        }
    }

    @Override
    public final void onAddItem()
    {
        // A blank record is inserted at once and made current, so the next save updates this row
        // instead of adding another.
        long id = database.InsertErzeuger("", 0, 0, null);
        listAdapter.actID = id;

        setFieldsEnabled4(true);
        nameEdit.requestFocus();
        clearFields();
        toggleKeyboard(getActivity(), nameEdit, true);
    }

    @Override
    public final void deleteItem()
    {
        long id;
        database.DeleteErzeuger(listAdapter.actID);
        id = listAdapter.actID;
        if (database.checkErzeugerInProdukt(id) == 1)
        {
            if(parentActivity != null)
            {
                BigInteger status = BigInteger.valueOf(0);
                status = BigIntegerHelper.setStatusBits(status, 1, 3);
                ((MenuActivity) parentActivity).updateStatus(status);
            }
        }

        if (database.checkErzeugerInZielgruppe(id) == 1)
        {
            if(parentActivity != null)
            {
                BigInteger status = BigInteger.valueOf(0);
                status = BigIntegerHelper.setStatusBits(status, 9, 3);
                ((MenuActivity) parentActivity).updateStatus(status);
            }
        }

        toggleKeyboard(getActivity(), nameEdit, false);
    }

    public final void clearFields()
    {
        // Before onCreateView has found all five views this does nothing.
        if((nameEdit != null) && (printerSpinner != null) && (modeSpinner != null)  && (deviceSpinner != null) && (gangModeSpinner != null))
        {
            nameEdit.setText("");
            resetSpinner(printerSpinner);
            resetSpinner(deviceSpinner);
            resetSpinner(modeSpinner);
            resetSpinner(gangModeSpinner);
        }
    }

    /**
     * Only the name decides emptiness; spinner selections are ignored.
     */
    @Override
    public final boolean isInputEmpty()
    { return (nameEdit.getText().toString().length() == 0); }

    @Override
    public final void saveItem(long groupId, boolean checkOnly)
    {
        long nErzeugerId;
        String strErzeugerName;
        int nErzeugerMode;
        int nErzeugerGang;
        long nErzeugerPrinterId;
        long nErzeugerDeviceId;
        Long nErzeugerDeviceIdl;

        // The current record is the one updated. actID is switched to groupId before the update,
        // so listAdapter already carries that id when UpdateErzeuger receives it.
        nErzeugerId = listAdapter.actID;
        listAdapter.actID = groupId;
        //aktuelle id merken

        strErzeugerName = nameEdit.getText().toString();
        nErzeugerMode = (int)modeSpinner.getSelectedItemId();
        nErzeugerGang = (int)gangModeSpinner.getSelectedItemId();
        nErzeugerPrinterId = printerSpinner.getSelectedItemId();
        // With nothing selected, getSelectedItemId returns AdapterView.INVALID_ROW_ID.
        nErzeugerDeviceId = deviceSpinner.getSelectedItemId();

        // no selected device is passed on as null
        nErzeugerDeviceIdl = (nErzeugerDeviceId == AdapterView.INVALID_ROW_ID) ? null : nErzeugerDeviceId;

        // A false result shows a short error toast. checkOnly is passed through unchanged, and the
        // keyboard is hidden either way.
        if (!database.UpdateErzeuger(nErzeugerId, strErzeugerName, nErzeugerMode,
                nErzeugerPrinterId, nErzeugerDeviceIdl,nErzeugerGang, listAdapter, checkOnly))
        {
            ToastHelper.makeText(getActivity(), this.getResources().getString(2131954447), Toast.LENGTH_SHORT).show();
        }
        toggleKeyboard(getActivity(), nameEdit, false);   //edit beenden
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        AppLog.log(TAB, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Rows cannot be reordered here; setMenuItemsEnabled switches drag off again each time it
        // runs.
        listView.setDragEnabled(false);

        database = DatenbankzugriffLokalAdmin.getInstance(this.getActivity().getApplicationContext());

        // Both cursor adapters start with no cursor and show nothing until loaders -4 and -10
        // deliver.
        printerAdapter = new SimpleCursorAdapter (getActivity(), android.R.layout.simple_spinner_item, null, printerColumns, printerViewIds);
        deviceAdapter = new SimpleCursorAdapter (getActivity(), android.R.layout.simple_spinner_item, null, deviceColumns, deviceViewIds);

        String[] items = getActivity().getResources().getStringArray(2130903061);
        modeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setPromptId(R.string.txt_Mode);

        String[] gangItems = getActivity().getResources().getStringArray(2130903060);
        gangModeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, gangItems);
        gangModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gangModeSpinner.setAdapter(gangModeAdapter);
        gangModeSpinner.setPromptId(R.string.txt_Gang_Mode);

        printerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        printerSpinner.setAdapter(printerAdapter);
        deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(deviceAdapter);

        // create listadapter
        listAdapter = new KonfigurationsListAdapter( this, getActivity(),
                cursorColumns, columnFlagsOn, viewIds, columnReadOnly, columnTypes2,
                selectedColor, defaultColor);

        // set Adapter to the ListView
        setListAdapter(listAdapter);

        // load Data: producers (-3), devices (-10), printers (-4)
        getActivity().getSupportLoaderManager().initLoader(-3, null, this);
        // initLoader reuses a loader that still exists, so data it already holds is delivered
        // again instead of being queried anew.
        getActivity().getSupportLoaderManager().initLoader(-10, null, this);
        getActivity().getSupportLoaderManager().initLoader(-4, null, this);
    }

    @Override // LoaderManager.LoaderCallbacks
    public final Loader onCreateLoader(int id, Bundle args)
    {
        SimpleCursorLoader cr = null;
        try {
            AppLog.log(TAB, "onCreateLoader: "+String.valueOf(id));
            // An unknown id falls through and yields null, and so does an exception while a loader
            // is built, which is logged.
            switch(id)
            {
                case -10:
                    // Devices and printers share DeviceCursorLoader, told apart by the last
                    // argument, 0 or 1.
                    cr = new DeviceCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, 0);
                    break;

                case -3:
                    cr = new FragmentCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 6);
                    break;

                case -4:
                    cr = new DeviceCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, 1);
                    break;
            }
        }
        catch( Exception ex )
        {
            AppLog.logException(TAB, ex);
        }
        return cr;
    }

    @Override // Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppLog.log(TAB, "onCreateView()");
        View result;

        result = inflater.inflate(2131558595, container, false);

        nameEdit = (FormEditText) result.findViewById(R.id.menu_erzeuger_input_edit);
        modeSpinner = (Spinner) result.findViewById(R.id.menu_erzeuger_mode_spinner);
        View modeLayout = result.findViewById(R.id.linearLayoutMode);
        // A long press on the mode row goes to dispatcher code 4, while the mode spinner itself
        // starts disabled.
        modeLayout.setOnLongClickListener(new LongClickDispatcher(this, 4));
        modeSpinner.setEnabled(false);
        gangModeSpinner = (Spinner) result.findViewById(R.id.menu_erzeuger_gang_mode_spinner);

        printerSpinner = (Spinner) result.findViewById(R.id.menu_erzeuger_printer_spinner);
        deviceSpinner = (Spinner) result.findViewById(R.id.menu_erzeuger_device_spinner);

        noNameText = (String) result.getResources().getText(R.string.txt_srv_p_konf_error);
        noDataText = (String) result.getResources().getText(R.string.txt_srv_p_konf_error2);

        modeSpinner.setOnItemSelectedListener(new ItemSelectionListener(this, 3));

        // The touch and key listeners carry 0 for mode, 1 for printer and 2 for device; the gang
        // mode spinner gets neither.
        modeSpinner.setOnTouchListener(new ErzeugerTouchListener(this, 0));
        modeSpinner.setOnKeyListener(new ErzeugerKeyListener(this, 0));
        printerSpinner.setOnTouchListener(new ErzeugerTouchListener(this, 1));
        printerSpinner.setOnKeyListener(new ErzeugerKeyListener(this, 1));
        deviceSpinner.setOnTouchListener(new ErzeugerTouchListener(this, 2));
        deviceSpinner.setOnKeyListener(new ErzeugerKeyListener(this, 2));

        return(result);
    }

    @Override // LoaderManager.LoaderCallbacks
    public final void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor)data;
        int id;
        // Uses the same monitor as onLoaderReset, so a cursor swap and a reset never interleave.
        synchronized (ProducerInputFragment.this)
        {
            try
            {
                id = loader.getId();
                AppLog.log(TAB, "onLoadFinished: " + String.valueOf(id));
                switch (id)
                {
                    case -10:
                        deviceAdapter.swapCursor(cursor);
                        break;

                    case -3:

                        // Lookup runs while any index is still -1. getColumnIndex returns -1 for a
                        // missing column, so a cursor without one repeats the lookup on every -3
                        // load.
                        if ((nameColumn == -1) || (modeColumn == -1) || (printerIdColumn == -1) || (deviceIdColumn == -1) || (gangModeColumn == -1))
                        {
                            nameColumn = cursor.getColumnIndex("e_name");
                            modeColumn = cursor.getColumnIndex("e_mode");
                            printerIdColumn = cursor.getColumnIndex("_e_printer_id");
                            deviceIdColumn = cursor.getColumnIndex("_e_geraete_id");
                            gangModeColumn = cursor.getColumnIndex("e_gang_mode");
                        }

                        listAdapter.swapCursor(cursor);
                        // An empty record list clears and disables the form and shows the empty
                        // view; once rows exist, the form is enabled again and the empty view
                        // hidden.
                        if (cursor.getCount() == 0)
                        {
                            clearFields();
                            setFieldsEnabled4(false);
                            listView.getEmptyView().setVisibility(View.VISIBLE);
                        } else {
                            setFieldsEnabled4(true);
                            listView.getEmptyView().setVisibility(View.INVISIBLE);
                        }

                        notifyMenuUpdate();
                        break;

                    case -4:
                        printerAdapter.swapCursor(cursor);
                        break;
                }
                // Runs after each of the three loaders. A record shown before the printer cursor
                // arrives therefore gets its printer selection applied again when -4 finishes.
                loadItem(listAdapter.actID);
            }
            catch( Exception ex )
            { AppLog.logException(TAB, ex); }
        }
    }

    @Override // LoaderManager.LoaderCallbacks
    public final void onLoaderReset(Loader loader)
    {
        synchronized (ProducerInputFragment.this)
        {
            try {
                int id = loader.getId();
                AppLog.log(TAB, "onLoaderReset: " + String.valueOf(id));
                switch (id) {
                    case -10:
                        // The cursor must be dropped here, because after a reset the loader may
                        // close it.
                        deviceAdapter.swapCursor(null);
                        break;

                    case -3:
                        listAdapter.swapCursor(null);
                        listView.getEmptyView().setVisibility(View.INVISIBLE);
                        break;

                    case -4:
                        printerAdapter.swapCursor(null);
                        break;
                }
            } catch (Exception ex) {
                AppLog.logException(TAB, ex);
            }
        }
    }

    @Override // Fragment
    public final void onPause()
    {
        super.onPause();

        // Destroying all three loaders releases their cursors while the fragment is paused;
        // refreshData starts them again.
        getActivity().getSupportLoaderManager().destroyLoader(-3);
        getActivity().getSupportLoaderManager().destroyLoader(-4);
        getActivity().getSupportLoaderManager().destroyLoader(-10);
    }

    @Override
    public final void onResume()
    {
        pendingTask = new FragmentHolder(this, 2);

        super.onResume();
    }

    @Override
    public final void refreshData()
    {
        AppLog.log(TAB, "refreshData()");
        // restartLoader discards old data and queries again, unlike the initLoader calls in
        // onActivityCreated.
        getActivity().getSupportLoaderManager().restartLoader(-3, null, this);
        getActivity().getSupportLoaderManager().restartLoader(-4, null, this);
        getActivity().getSupportLoaderManager().restartLoader(-10, null, this);
        setMenuItemsEnabled();
    }

    @Override
    public final void setMenuItemsEnabled()
    {
        super.setMenuItemsEnabled();

        // Drag stays off after the base class has set up the menu; listView is null until the view
        // exists.
        if(listView != null)
            listView.setDragEnabled(false);

        // Deleting is not offered in runtime-call mode; the delete item may not exist yet, hence
        // the null check.
        if(((MyFragmentActivity)getActivity()).mRuntimeCall)
        {
            if (deleteMenuItem != null)
                deleteMenuItem.setEnabled(false);
        }
    }

    public final void setFieldsEnabled4( boolean enable )
    {
        nameEdit.setEnabled(enable);
        if(modeSpinnerEnabled)
            modeSpinner.setEnabled(enable);
        printerSpinner.setEnabled(enable);
        deviceSpinner.setEnabled(enable);
        gangModeSpinner.setEnabled(enable);
    }
}
