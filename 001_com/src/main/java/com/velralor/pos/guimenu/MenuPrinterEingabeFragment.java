/*
 * Edits the locally stored printer list: a cursor-backed list of printer rows sits beside inputs
 * for name, address, model type, sound, drawer, connection mode, display and a control flag.
 * Picking a row fills the inputs through setListSelection, and commitItem writes them back through
 * DatenbankzugriffLokalAdmin; a new printer is first inserted blank and then filled. The
 * connection mode spinner swaps the validator on the address field, and some type positions preset
 * an address and connection mode. A search dialog can fill the inputs from a found printer. Every
 * load uses loader id -4: it is created in onActivityCreated, restarted by restartLoader and
 * refreshData, and destroyed in onPause.
 */
package com.velralor.pos.guimenu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.DefaultEditTextValidator;
import com.andreabaccega.widget.FormEditText;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CPrinterInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.dialogs.OnDlgConfirmListener;
import com.velralor.pos.dialogs.PrinterSearchDialog;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;
import com.velralor.pos.validator.MACAddressValidator;

import java.math.BigInteger;

public class MenuPrinterEingabeFragment extends SubMenuListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    public static final String TAG = "MenuPrinterEingabeFragment";
    private DatenbankzugriffLokalAdmin mLokalDB = null;
    private Spinner mTypeSp = null;
    private ArrayAdapter<String> Type_ad = null;
    private FormEditText mIPAddrEt = null;
    private CheckBox mSoundCb = null;
    private Spinner mDrawerSp = null;
    private ArrayAdapter<String> Drawer_ad = null;
    private Spinner mConnectionModeSp = null;
    private ArrayAdapter<String> Connection_mode_ad = null;
    private Spinner mDisplaySp = null;
    private ArrayAdapter<String> Display_ad = null;
    private CheckBox mControlCb = null;
    /**
     * Cursor column indexes stay -1 until the first finished load resolves them in onLoadFinished.
     */
    private int mDrawerCol = -1;
    private int mConnectModeCol = -1;
    private int mIPAddrCol = -1;
    /**
     * Spinner position of the type read from the database, so the type listener can tell a
     * programmatic selection from a user choice; -1 means none is pending.
     */
    private int mLoadedTypePos = -1;

    /**
     * Parallel arrays for MyKonfigurationsListAdapter, indexed the same way: database column,
     * whether it is searched, check code, target view id and currency flag. Only pr_name is marked
     * as searchable, and no column is shown as currency.
     */
    private static final String[] lv_from = new String[]{
            "pr_name",
            "pr_addr",
            "pr_type",
            "pr_sound",
            "pr_drawer",
            "pr_connect_mode",
            "pr_control"
    };

    private static final boolean[] lv_from_search = new boolean[]{true, false, false, false, false, false, false};
    private static final int[] lv_from_check = new int[]{1, 1, 0, 0, 3, 3, 0};
    private static final int[] lv_to = new int[]{
            R.id.pr_konf_item_name,
            R.id.pr_konf_item_ipaddr,
            R.id.pr_konf_item_type,
            R.id.pr_konf_item_sound_eingabe,
            R.id.pr_konf_item_drawer_eingabe,
            R.id.pr_konf_item_connect_mode_eingabe,
            R.id.pr_konf_item_control_eingabe
    };
    private static final boolean[] lv_isCurrency = new boolean[]{false, false, false, false, false, false, false};

    private void checkAusgabestelleDeleted(long actPrinterId)
    {
        // The count is taken after the row has already been removed by delItem.
        int ausgabeStellenCount = mLokalDB.checkPrinterInErzeuger(actPrinterId);
        // Only a count of exactly one triggers the status notification; zero or several leave the
        // status unchanged.
        if (ausgabeStellenCount == 1)
        {
            if (mStatusChangeListener != null)
            {
                // The combined status starts from zero, and calcCombStatus adds arguments 3 and 3
                // before the listener receives it.
                BigInteger status = BigInteger.valueOf(0);
                BigInteger status_test = StatusCheck.calcCombStatus(status, 3, 3);

                mStatusChangeListener.onStatusChange(status_test);
            }
        }
    }

    public static MenuPrinterEingabeFragment newInstance()
    {
        MenuPrinterEingabeFragment fragment = new MenuPrinterEingabeFragment();

        return fragment;
    }

    @Override
    protected boolean isInputEmpty()
    {
        // The result is true only when the name is empty and the address field passes its current
        // validator. In any other case it is false, and the address error is cleared so a
        // half-filled form shows no stale message.
        boolean result = true;

        if (!((mNameEt.getText().toString().length() == 0) && mIPAddrEt.testValidity()))
        {
            result = false;
            mIPAddrEt.setError(null);
        }

        return result;
    }

    @Override
    public void onResume()
    {
        setCheckForChangeListener(new OnCheckForChangeListener() {
            @Override
            public BigInteger onCheckForChange()
            {
                // The status comes from StatusCheck.checkForChangesPrinter; the base class decides
                // what to do with it.
                BigInteger status_test = StatusCheck.checkForChangesPrinter();

                return status_test;
            }
        });

        super.onResume();
    }

    private void setInputsEnabled(boolean enabled)
    {
        mNameEt.setEnabled(enabled);
        mIPAddrEt.setEnabled(enabled);
        mTypeSp.setEnabled(enabled);
        mSoundCb.setEnabled(enabled);
        mDrawerSp.setEnabled(enabled);
        mConnectionModeSp.setEnabled(enabled);
        mDisplaySp.setEnabled(enabled);
        mControlCb.setEnabled(enabled);
    }

    /**
     * Resets only name, address, sound and drawer; type, connection mode, display and control keep
     * their values. It does nothing until every listed view exists, so calls that arrive before
     * onCreateView are harmless.
     */
    private void ClearInputs()
    {
        if (mNameEt == null || mIPAddrEt == null || mTypeSp == null || mSoundCb == null || mDrawerSp == null || mConnectionModeSp
                == null)
            return;

        mNameEt.setText("");
        mIPAddrEt.setText("");
        mSoundCb.setChecked(false);
        clearSpinnerInput(mDrawerSp);
    }

    @Override
    protected void setListSelection(long actID)
    {
        CPrinterInfo localPrinter = null;

        if (mAdapter == null) return;

        localPrinter = new CPrinterInfo();

        // An id of -1 means "no choice", which selects the first row when the list has one. With
        // an empty list actID stays -1, getPrinter is expected to return null, and the else branch
        // blanks the inputs.
        if (((actID == -1) && (mAdapter.getCount() != 0))) mAdapter.actID = mAdapter.getItemId(0);
        else mAdapter.actID = actID;

        localPrinter = mLokalDB.getPrinter(mAdapter.actID);
        if (localPrinter != null)
        {
            mNameEt.setText(localPrinter.Name);
            mIPAddrEt.setText(localPrinter.ipAddr);
            // Marked before the selection, whose listener may run at once.
            mLoadedTypePos = localPrinter.type != null ? Type_ad.getPosition(localPrinter.type) : -1;
            if (localPrinter.type != null) setSPSelection(mTypeSp, Type_ad, localPrinter.type);
            // A missing display name selects by the id 0L rather than by text.
            if (localPrinter.DisplayName == null) setSPSelection(mDisplaySp, Display_ad, 0L);
            else setSPSelection(mDisplaySp, Display_ad, localPrinter.DisplayName);
            mSoundCb.setChecked(localPrinter.sound);
            setSPSelection(mDrawerSp, Drawer_ad, localPrinter.drawer);
            // A stored connection mode of -1 is shown as position 0, which the mode listener
            // treats as TCP.
            setSPSelection(mConnectionModeSp, Connection_mode_ad,
                    localPrinter.connect_mode != -1 ? localPrinter.connect_mode : 0L);
            mControlCb.setChecked(localPrinter.control);
        } else
        {
            mNameEt.setText("");
            mIPAddrEt.setText("");
            mSoundCb.setChecked(false);
            clearSpinnerInput(mDrawerSp);
            mControlCb.setChecked(false);
        }
    }

    @Override
    protected void delItem()
    {
        mLokalDB.DeletePrinter(mAdapter.actID);
        checkAusgabestelleDeleted(mAdapter.actID);

        // Hides the soft keyboard once the row is gone.
        keyboardOn(getActivity(), mNameEt, false);
    }

    @Override
    protected void newItem()
    {
        intNewItem();
    }

    /**
     * Inserts an empty printer row right away, so the row id exists before anything is typed;
     * later commits update that row. The new id becomes the current selection and is returned so
     * the search dialog can commit straight into it.
     */
    protected long intNewItem()
    {
        long actID = 0;

        actID = mLokalDB.InsertPrinter("", "");

        mAdapter.actID = actID;
        setInputsEnabled(true);

        mNameEt.requestFocus();
        ClearInputs();
        keyboardOn(getActivity(), mNameEt, true);

        return actID;
    }

    @Override
    protected void commitItem(long actID, boolean refresh)
    {
        // The row that gets written is the one selected before this call; the actID argument only
        // becomes the new selection.
        long tmpID = mAdapter.actID;
        String Name, ipAddr;
        int drawer, connect_mode;
        boolean control;

        Name = mNameEt.getText().toString();
        ipAddr = mIPAddrEt.getText().toString();
        String Type = (String) mTypeSp.getSelectedItem();
        String Display = (String) mDisplaySp.getSelectedItem();
        // Drawer and connection mode are stored as spinner positions, and getValue turns them back
        // into labels with getItem. A position of -1, meaning nothing selected, is stored as 0.
        drawer = mDrawerSp.getSelectedItemPosition();
        if (drawer < 0) drawer = 0;
        connect_mode = mConnectionModeSp.getSelectedItemPosition();
        control = mControlCb.isChecked();
        // Validity is checked against whichever validator the connection mode listener last
        // installed.
        boolean isValid = mIPAddrEt.testValidity();
        if (connect_mode == -1) connect_mode = 0;

        // When the address fails validation nothing is written and the selection does not move,
        // but the keyboard is still hidden.
        if (isValid)
        {
            mAdapter.actID = actID;
            ipAddr = ipAddr.trim();
            // Bluetooth MAC addresses are stored in upper case
            if (connect_mode == 2) ipAddr = ipAddr.toUpperCase();
            mLokalDB.UpdatePrinter(tmpID, Name, ipAddr, Type,
                    mSoundCb.isChecked(), drawer, connect_mode, Display, control, mAdapter, refresh);
        }
        keyboardOn(getActivity(), mNameEt, false);
    }

    private OnDlgConfirmListener onDlgConfirmListener = new OnDlgConfirmListener() {
        @Override
        public void onDlgConfirm(
                String tag,
                Bundle args)
        {
            if (tag.equals("PrinterSearchDialog"))
            {
                if (args != null)
                {
                    // TypePosition counts the entries skipped before the first match, so it ends
                    // equal to the matched index or, when nothing matched, to the array length.
                    int TypePosition = 0;
                    long actID = 0;
                    String model = args.getString("printer_type_name");
                    String ip = args.getString("printer_address");
                    String protocol = args.getString("printer_connection_mode");
                    String type = args.getString("printer_model", null);
                    String[] stringsModel = getActivity().getResources().getStringArray(R.array.printer_type_entries);
                    // The detailed model string is preferred. Example: with entries {"A","B","C"}
                    // and a model "XB-1", "A" is skipped and "B" is contained, so type becomes "B"
                    // and TypePosition 1. With no match type becomes "" and the type spinner is
                    // left alone.
                    if (type != null)
                    {
                        for (String s : stringsModel)
                        {
                            if (type.contains(s))
                            {
                                type = s;
                                break;
                            }
                            TypePosition++;
                        }
                        if (TypePosition == stringsModel.length) type = "";
                    } else
                    {
                        type = "";
                        for (String mod : stringsModel)
                        {
                            if (model.contains(mod))
                            {
                                type = mod;
                                break;
                            }
                            TypePosition++;
                        }
                    }
                    // With a row already selected, actID stays 0: the found values go into the
                    // inputs but are not committed here. Otherwise a blank row is inserted first
                    // and then committed below.
                    if(mAdapter.actID != -1 && mAdapter.getCount()>0) actID = 0;
                    else actID = intNewItem();

                    if (type.length() > 0)
                    {
                        // The adapter is set again before selecting, and the spinner enabled, so
                        // the selection also applies while the inputs are disabled for an empty
                        // list.
                        mTypeSp.setAdapter(Type_ad);
                        mTypeSp.setEnabled(true);
                        mTypeSp.setSelection(TypePosition);
                    }
                    // Protocol names map to connection mode positions: Bluetooth 2, TCP 0, USB 1,
                    // the localized serial label 5, HTML 7 and an empty protocol 6. Any other text
                    // leaves the mode unchanged.
                    if (protocol.equals("Bluetooth")) mConnectionModeSp.setSelection(2);
                    else if (protocol.equals("TCP")) mConnectionModeSp.setSelection(0);
                    else if (protocol.equals("USB")) mConnectionModeSp.setSelection(1);
                    else if (protocol.equals(getActivity().getResources().getString(R.string.txt_printer_connection_mode_serial)))
                        mConnectionModeSp.setSelection(5);
                    else if (protocol.equals("HTML")) mConnectionModeSp.setSelection(7);
                    else if (protocol.equals("")) mConnectionModeSp.setSelection(6);
                    mIPAddrEt.setText(ip);
                    // The commit runs with refresh false and uses the values just placed in the
                    // inputs.
                    if (actID >0) commitItem(actID, false);
                }
            }
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        FileLogger.d(TAG, "onCreateView()");
        View rootView = inflater.inflate(R.layout.menu_printer_eingabe, container, false);

        this.mNameEt = (FormEditText) rootView.findViewById(R.id.pr_konf_name_eingabe);
        this.mIPAddrEt = (FormEditText) rootView.findViewById(R.id.pr_konf_ipaddr_eingabe);
        this.mTypeSp = (Spinner) rootView.findViewById(R.id.pr_konf_type_eingabe);
        this.mSoundCb = (CheckBox) rootView.findViewById(R.id.pr_konf_sound_eingabe);
        this.mDrawerSp = (Spinner) rootView.findViewById(R.id.pr_konf_drawer_eingabe);
        this.mConnectionModeSp =
                (Spinner) rootView.findViewById(R.id.pr_konf_connect_mode_eingabe);
        this.mDisplaySp = (Spinner) rootView.findViewById(R.id.pr_konf_display_eingabe);
        this.mControlCb = (CheckBox) rootView.findViewById(R.id.pr_konf_control_eingabe);

        this.mConnectionModeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Starts at 0, so an initial selection of position 0 does not reconfigure the address
            // validator.
            private int mOldPos = 0;

            @Override
            public void onItemSelected(
                    AdapterView<?> parent,
                    View view,
                    int pos,
                    long id)
            {
                // The validator is rebuilt only when the position changes, so selecting the same
                // mode again keeps what the user typed and the errors shown.
                if (pos != mOldPos)
                {
                    mIPAddrEt.setError(null);
                    switch (pos)
                    {
                        case 0: //TCP
                            // Each branch first resets the validators, then sets whether an empty
                            // address is allowed and which test applies.
                            mIPAddrEt.getEditTextValidator().resetValidators(getActivity());
                            ((DefaultEditTextValidator) mIPAddrEt.getEditTextValidator()).setEmptyAllowed(false, getActivity());
                            // test type 8: IP address
                            ((DefaultEditTextValidator) mIPAddrEt.getEditTextValidator()).setTestType(8, getActivity());
                            mIPAddrEt.setEnabled(true);
                            break;

                        // These modes allow an empty address and use test type 10.
                        case 1: //USB
                        case 5: //Serial
                        case 7: //HTML
                            mIPAddrEt.getEditTextValidator().resetValidators(getActivity());
                            ((DefaultEditTextValidator) mIPAddrEt.getEditTextValidator()).setEmptyAllowed(true, getActivity());
                            ((DefaultEditTextValidator) mIPAddrEt.getEditTextValidator()).setTestType(10, getActivity());
                            mIPAddrEt.setEnabled(true);
                            break;

                        case 2: //Bluetooth
                            // Bluetooth needs a non-empty address, checked by MACAddressValidator
                            // with its own error text.
                            mIPAddrEt.getEditTextValidator().resetValidators(getActivity());
                            ((DefaultEditTextValidator) mIPAddrEt.getEditTextValidator()).setEmptyAllowed(false, getActivity());
                            ((DefaultEditTextValidator) mIPAddrEt.getEditTextValidator()).setClassType(MACAddressValidator.class.getName(),
                            		getResources().getString(R.string.txt_srv_pr_konf_mac_validator), getActivity());
                            mIPAddrEt.setEnabled(true);
                            break;

                        // These modes clear the address and disable the field, so no address is
                        // stored for them.
                        case 3:
                        case 6:
                            mIPAddrEt.getEditTextValidator().resetValidators(getActivity());
                            ((DefaultEditTextValidator) mIPAddrEt.getEditTextValidator()).setEmptyAllowed(true, getActivity());
                            ((DefaultEditTextValidator) mIPAddrEt.getEditTextValidator()).setTestType(10, getActivity());
                            mIPAddrEt.setText("");
                            mIPAddrEt.setEnabled(false);
                            break;

                        // Mode 4 keeps test type 10 but does not accept an empty address.
                        case 4:
                            mIPAddrEt.getEditTextValidator().resetValidators(getActivity());
                            ((DefaultEditTextValidator) mIPAddrEt.getEditTextValidator()).setEmptyAllowed(false, getActivity());
                            ((DefaultEditTextValidator) mIPAddrEt.getEditTextValidator()).setTestType(10, getActivity());
                            mIPAddrEt.setEnabled(true);
                            break;
                    }
                    // Validating at once shows whether the current address fits the new mode.
                    mIPAddrEt.testValidity();
                }
                // Stored even when unchanged, so the next call compares against the latest
                // position.
                mOldPos = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        Button search_bt = rootView.findViewById(R.id.p_konf_search_bt);
        search_bt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The dialog reports its result through onDlgConfirmListener under the tag
                // "PrinterSearchDialog", which is the tag the listener checks.
                PrinterSearchDialog.newInstance(onDlgConfirmListener, null).show(fm, "PrinterSearchDialog");
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        FileLogger.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Datenbankverbindung wird geholt
        mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        // Type spinner positions are indexes into printer_type_entries, the same array the search
        // dialog matches against.
        String[] strings = getActivity().getResources().getStringArray(R.array.printer_type_entries);
        this.Type_ad = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, strings);
        this.Type_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mTypeSp.setAdapter(this.Type_ad);
        this.mTypeSp.setPromptId(R.string.txt_Type);
        this.mTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id)
            {

                // A selection equal to the loaded type is ignored once, and any other selection
                // clears the marker so later user choices apply their presets.
                if (position == mLoadedTypePos) return;
                mLoadedTypePos = -1;
                // Position 11 presets a serial device path and connection mode 5, which the mode
                // listener treats as Serial.
                if (position == 11)
                {
                    mIPAddrEt.setText("/dev/ttyS1");
                    mConnectionModeSp.setSelection(5);
                }
                if (position == 14 || position == 14)
                {
                    // This position presets a MAC-style address and connection mode 2, Bluetooth.
                    mIPAddrEt.setText("00:11:22:33:44:55");
                    mConnectionModeSp.setSelection(2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        strings = getActivity().getResources().getStringArray(R.array.display_type_entries);
        this.Display_ad = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, strings);
        this.Display_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mDisplaySp.setAdapter(this.Display_ad);
        this.mDisplaySp.setPromptId(R.string.txt_Display);

        strings = getActivity().getResources().getStringArray(R.array.printer_drawer_entries);
        this.Drawer_ad = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, strings);
        this.Drawer_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mDrawerSp.setAdapter(this.Drawer_ad);
        this.mDrawerSp.setPromptId(R.string.txt_Drawer);

        strings = getActivity().getResources().getStringArray(R.array.printer_connection_mode_entries);
        this.Connection_mode_ad = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, strings);
        this.Connection_mode_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mConnectionModeSp.setAdapter(this.Connection_mode_ad);
        this.mConnectionModeSp.setPromptId(R.string.txt_Connection_mode);

        this.mAdapter = new MyKonfigurationsListAdapter(getActivity(), R.layout.menu_printer_eingabe_items, null, lv_from,
                lv_from_search, lv_to, lv_isCurrency, lv_from_check, mNormalColor, mErrorColor)
        {
            @Override
            protected boolean getStatus(int col, Cursor item)
            {
                boolean result = false;

                // The address column always counts as valid here, because an empty address is
                // allowed in several connection modes.
                if (col == mIPAddrCol)
                {
                    result = true;
                } else
                {
                    // Every other checked column is valid only when its text is non-empty.
                    String name = item.getString(col);
                    if (name.length() == 0) result = false;
                    else result = true;
                }

                return result;
            }

            @Override
            protected String getValue(int col, Cursor cr)
            {
                String value = "";

                // Stored integers are turned into spinner labels. Example: a drawer value of 1
                // shows Drawer_ad's entry at index 1. Other columns return an empty string.
                if (col == mDrawerCol)
                {
                    int drawer = cr.getInt(col);

                    value = (String) Drawer_ad.getItem(drawer);
                } else if (col == mConnectModeCol)
                {
                    int connectmode = cr.getInt(col);

                    value = (String) Connection_mode_ad.getItem(connectmode);
                }

                return value;
            }

            @Override
            protected void notiyFilterChanged(String name)
            {
                Bundle bundle = null;
                // An empty filter passes a null bundle, so the loader fetches every printer.
                if (name.length() > 0)
                {
                    bundle = new Bundle();
                    bundle.putString("filter", name);
                }
                restartLoader(bundle);
            }
        };
        setListAdapter(mAdapter);

        // The same loader id -4 is used by restartLoader, refreshData and onPause.
        getActivity().getSupportLoaderManager().initLoader(-4, null, this);
    }

    @Override
    public void restartLoader(Bundle args)
    {
        getActivity().getSupportLoaderManager().restartLoader(-4, args, this);
        // The loader finishes asynchronously, so these two calls act on the old list;
        // onLoadFinished selects and fills the inputs again once the new data arrives.
        setListSelection(-1);
        ClearInputs();
    }

    @Override
    public Loader<Cursor> onCreateLoader(
            int id,
            final Bundle bundle)
    {
        SimpleCursorLoader loader = null;

        try
        {
            FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));
            if (id == -4)
            {
                // The filter is read from the bundle captured when the loader was created, and is
                // null when there is none.
                loader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI)
                {
                    @Override
                    public Cursor loadCursor()
                    {
                        String filter = null;

                        if (bundle != null) filter = bundle.getString("filter");

                        Cursor cursor = mLokalDB.getPrinters(filter);
                        return cursor;
                    }
                };
            }
        } catch (Exception ex)
        {
            FileLogger.e(TAG, ex);
        }

        // Returns null for an unknown id or when building the loader throws.
        return loader;
    }

    @Override
    public synchronized void onLoadFinished(
            Loader<Cursor> loader,
            Cursor data)
    {
        try
        {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id));
            if (id == -4)
            {
                // Column indexes are looked up only while one of them is still -1, so they are
                // resolved on the first load and then reused.
                if (mDrawerCol == -1 || mConnectModeCol == -1)
                {
                    mDrawerCol = data.getColumnIndex("pr_drawer");
                    mConnectModeCol = data.getColumnIndex("pr_connect_mode");
                    mIPAddrCol = data.getColumnIndex("pr_addr");
                }

                mAdapter.swapCursor(data);
                // With no rows the inputs are cleared and disabled and the empty view is shown;
                // with rows the inputs are enabled again.
                if (data.getCount() == 0)
                {
                    ClearInputs();
                    setInputsEnabled(false);
                    lv.getEmptyView().setVisibility(View.VISIBLE);
                } else
                {
                    setInputsEnabled(true);
                    lv.getEmptyView().setVisibility(View.INVISIBLE);
                }
                intCheckForChanges();
                // Fills the inputs again for the current row, or for the first row when actID is
                // -1.
                setListSelection(mAdapter.actID);
            }
        } catch (Exception ex)
        {
            FileLogger.e(TAG, ex);
        }
    }

    @Override
    public synchronized void onLoaderReset(Loader<Cursor> loader)
    {
        try
        {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(id));
            if (id == -4)
            {
                // Detaches the adapter from the cursor the loader is about to release.
                mAdapter.swapCursor(null);
                lv.getEmptyView().setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex)
        {
            FileLogger.e(TAG, ex);
        }
    }

    @Override
    public void refreshData()
    {
        FileLogger.d(TAG, "refreshData()");
        // Reloads without a filter, so any search text is dropped.
        getActivity().getSupportLoaderManager().restartLoader(-4, null, this);
        switchMenu();
        setListSelection(-1);
        ClearInputs();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The loader is destroyed on each pause, so the next load needs initLoader or
        // restartLoader again.
        getActivity().getSupportLoaderManager().destroyLoader(-4);
    }

    @Override
    protected SortPref getListSortPrefs()
    {
        // Sorting uses table printer_tmp, with pr_name as the label column and pr_order as the
        // order column.
        SortPref sortPref = new SortPref("printer_tmp", "pr_name", "pr_order");

        return sortPref;
    }
}
