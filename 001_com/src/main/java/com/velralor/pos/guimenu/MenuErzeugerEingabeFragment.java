/*
 * Lists the Erzeuger records from the local admin database and edits the selected one through a
 * form with a name field and four spinners for mode, gang mode, printer and device. Three loaders
 * feed this screen: one fills the list and the other two fill the printer and device spinners.
 * Each finished load calls setListSelection, which fills the form from the record whose id is in
 * mAdapter.actID. That id is the state shared by the list, the form, the spinner listeners and the
 * newItem, commitItem and delItem overrides. Views and listeners are built in onCreateView, then
 * adapters and loaders in onActivityCreated. onPause destroys the loaders and refreshData restarts
 * them.
 */
package com.velralor.pos.guimenu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CErzeugerInfo;
import com.velralor.pos.common.CGeraeteInfo;
import com.velralor.pos.common.CPrinterInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

import java.math.BigInteger;

import me.drakeet.support.toast.ToastCompat;

/**
 * Formular zur Übergabe des Namens und des Modis eines Erzeugers
 */
public class MenuErzeugerEingabeFragment extends SubMenuListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "MenuErzeugerEingabeFragment";

    /**
     * Loader ids are matched in onCreateLoader, onLoadFinished and onLoaderReset, so each must
     * stay distinct.
     */
    private static final int LOADER_ERZEUGER_LV = -3;
    private static final int LOADER_PRINTER_SP = -4;
    private static final int LOADER_GERAET_SP = -10;

    private DatenbankzugriffLokalAdmin mLokalDB;

    /**
     * Shown in the printer or device list cell when getPrinter or getGeraete returns null for the
     * stored id. Both are read in onCreateView.
     */
    private String mErrorText1;
    private String mErrorText2;

    /**
     * Column indices in the list cursor. They stay -1 until the first list load resolves them from
     * the names in lv_from. getStatus and getValue compare the cell's columnIndex against them to
     * decide how to render it.
     */
    private int mPrinterCol = -1;
    private int mGeraetCol = -1;
    private int mNameCol = -1;
    private int mModeCol = -1;
    private int mGangModeCol = -1;

    /**
     * These arrays are parallel: entry i binds cursor column lv_from[i] to view lv_to[i].
     * onLoadFinished reads indices 0 to 4 by position, so the order and length of all of them must
     * stay in step. Only the name column has its search flag set.
     */
    private static final String[] lv_from = {"e_name", "e_mode", "_e_printer_id",
            "_e_geraete_id", "e_gang_mode"};
    private static final boolean[] lv_from_search = {true, false, false, false, false};
    private static final int[] lv_from_check = {1, 3, 3, 3, 3};
    private static final int[] lv_to = {R.id.e_konf_item_name,
            R.id.e_konf_item_mode, R.id.e_konf_item_printer, R.id.e_konf_item_geraet,
            R.id.e_konf_item_gang_mode};
    private static final boolean[] lv_isCurrency = {false, false, false, false, false};

    private Spinner mModeSp;
    private Spinner mGangModeSp;
    private Spinner mPrinterSp;
    private Spinner mGeraeteSp;

    /**
     * The printer and device adapters start with no cursor and get one from their loaders. The
     * mode and gang mode adapters hold fixed string arrays, so their item id is the position.
     */
    private SimpleCursorAdapter Printer_ad;
    private SimpleCursorAdapter Geraete_ad;
    private ArrayAdapter<String> Mode_ad;
    private ArrayAdapter<String> GangMode_ad;
    private static final String[] Printer_from = {"pr_name"};
    private static final int[] Printer_to = {android.R.id.text1};
    private static final String[] Geraet_from = {"g_name"};
    private static final int[] Geraet_to = {android.R.id.text1};

    @Override
    public void switchMenu() {
        // Dragging in the list is switched off again after the superclass has run its own switch.
        super.switchMenu();
        if (lv != null)
            lv.setDragEnabled(false);
        // While the hosting activity's mRuntimeCall flag is set, the remove menu item is disabled.
        if (((MyFragmentActivity) getActivity()).mRuntimeCall) {
            if (menuRemoveItem != null)
                menuRemoveItem.setEnabled(false);
        }
    }

    /**
     * Called after a delete. When the database reports the Erzeuger id as still referenced by a
     * product, or by a target group (a result of 1), a status mask built from zero is passed to
     * mStatusChangeListener. Both checks can match, which gives two separate notifications.
     * Nothing is reported when no listener is set.
     */
    private void checkProduktDeleted(long e_id) {
        if (mLokalDB.checkErzeugerInProdukt(e_id) == 1) {
            if (mStatusChangeListener != null) {
                BigInteger mask = BigInteger.valueOf(0);

                mask = StatusCheck.calcCombStatus(mask, 1, 3);
                mStatusChangeListener.onStatusChange(mask);
            }
        }

        if (mLokalDB.checkErzeugerInZielgruppe(e_id) == 1) {
            if (mStatusChangeListener != null) {
                BigInteger mask = BigInteger.valueOf(0);

                mask = StatusCheck.calcCombStatus(mask, 9, 3);
                mStatusChangeListener.onStatusChange(mask);
            }
        }
    }

    @Override
    protected boolean isInputEmpty() {
        // Only the name decides emptiness. A blank name with spinner choices still counts as
        // empty.
        return mNameEt.getText().toString().length() == 0;
    }

    public static MenuErzeugerEingabeFragment newInstance() {
        MenuErzeugerEingabeFragment f = new MenuErzeugerEingabeFragment();

        return f;
    }

    @Override
    public void onResume() {
        // Set before super.onResume(), so anything that call triggers already sees this listener.
        setCheckForChangeListener(new OnCheckForChangeListener() {

            @Override
            public BigInteger onCheckForChange() {
                return StatusCheck.checkForChangesErzeuger();
            }
        });
        super.onResume();
    }

    /**
     * Enables all five inputs at once. This also overrides the printer or device lock that the
     * mode listener applies, until the next mode selection event.
     */
    private void setInputsEnabled(boolean enabled) {
        mNameEt.setEnabled(enabled);
        mModeSp.setEnabled(enabled);
        mPrinterSp.setEnabled(enabled);
        mGeraeteSp.setEnabled(enabled);
        mGangModeSp.setEnabled(enabled);
    }

    private void ClearInputs() {
        // Does nothing unless all five views exist, because this runs from restartLoader and
        // onLoadFinished as well as from newItem.
        if (mNameEt != null && mPrinterSp != null && mModeSp != null
                && mGeraeteSp != null && mGangModeSp != null) {
            mNameEt.setText("");
            clearSpinnerInput(mPrinterSp);
            clearSpinnerInput(mGeraeteSp);
            clearSpinnerInput(mModeSp);
            clearSpinnerInput(mGangModeSp);
        }
    }

    @Override
    protected void setListSelection(long actID) {
        if (mAdapter != null) {
            CErzeugerInfo erzeuger = new CErzeugerInfo();
            // A request for -1 on a non-empty list picks the first row. For example, if the first
            // row's id is 7, actID becomes 7. On an empty list, -1 is kept as the id.
            if (actID == -1 && mAdapter.getCount() != 0)
                mAdapter.actID = mAdapter.getItemId(0);
            else
                mAdapter.actID = actID;
            // The form is always rebuilt from the stored record, not from the list row. When the
            // lookup returns null, the form is cleared instead.
            erzeuger = mLokalDB.getErzeuger(mAdapter.actID);
            if (erzeuger != null) {
                mNameEt.setText(erzeuger.Name);
                setSPSelection(mPrinterSp, Printer_ad, erzeuger.Printer);
                setSPSelection(mGeraeteSp, Geraete_ad, erzeuger.Geraet);
                setSPSelection(mModeSp, Mode_ad, erzeuger.Mode);
                setSPSelection(mGangModeSp, GangMode_ad, erzeuger.GangMode);
            } else {
                mNameEt.setText("");
                clearSpinnerInput(mPrinterSp);
                clearSpinnerInput(mGeraeteSp);
                clearSpinnerInput(mModeSp);
                clearSpinnerInput(mGangModeSp);
            }
        }
    }

    @Override
    protected void delItem() {
        // Deletes the row with the current actID, then checks references using that same id. actID
        // is not reset here.
        mLokalDB.DeleteErzeuger(mAdapter.actID);
        checkProduktDeleted(mAdapter.actID);
        keyboardOn(getActivity(), mNameEt, false);
    }

    @Override
    protected void newItem() {
        // The new row is written straight away with an empty name, mode 0, printer 0 and no
        // device. Its id becomes current, so the next commit updates that row.
        long id = mLokalDB.InsertErzeuger("", 0, 0L, null);
        mAdapter.actID = id;
        setInputsEnabled(true);
        mNameEt.requestFocus();
        // The inputs are cleared after focus moves to the name field, so the new row starts with a
        // blank form.
        ClearInputs();
        keyboardOn(getActivity(), mNameEt, true);

    }

    @Override
    protected void commitItem(long id, boolean restart) {

        // The update targets the previous actID, oldId. actID is switched to id before the update
        // runs.
        long oldId = mAdapter.actID;
        mAdapter.actID = id;
        String name = mNameEt.getText().toString();
        // The mode spinners use ArrayAdapter, so the item id is the selected position, and that
        // position is what gets stored.
        int mode = (int) mModeSp.getSelectedItemId();
        int g_mode = (int) mGangModeSp.getSelectedItemId();
        // The printer and device spinners use cursor adapters, so the item id is the row's _id.
        // With no selection, AdapterView reports Long.MIN_VALUE.
        long printerId = mPrinterSp.getSelectedItemId();
        Long geraetId = mGeraeteSp.getSelectedItemId();
        // Long.MIN_VALUE bedeutet: kein Gerät ausgewählt
        geraetId = (geraetId != Long.MIN_VALUE ? geraetId : null);

        // When the update fails, only a short toast is shown. The form keeps its entered values.
        if (!mLokalDB.UpdateErzeuger(oldId, name, mode, printerId, geraetId,
                g_mode, mAdapter, restart)) {
            ToastCompat
                    .makeText(
                            getActivity(),
                            getResources().getString(
                                    R.string.txt_srv_p_konf_ausgaebestelle_zuweisung),
                            Toast.LENGTH_SHORT).show();
        }
        keyboardOn(getActivity(), mNameEt, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateView()");
        // Only the views and their listeners are set up here. The spinner adapters and mLokalDB
        // are assigned later in onActivityCreated, and the listeners read those fields only when
        // an event arrives.
        View v = inflater.inflate(R.layout.menu_erzeuger_eingabe, container,
                false);

        mNameEt = (FormEditText) v.findViewById(R.id.e_konf_name_eingabe);
        mModeSp = (Spinner) v.findViewById(R.id.e_konf_mode_eingabe);
        mGangModeSp = (Spinner) v.findViewById(R.id.e_konf_gang_mode_eingabe);
        mPrinterSp = (Spinner) v.findViewById(R.id.e_konf_printer_eingabe);
        mGeraeteSp = (Spinner) v.findViewById(R.id.e_konf_geraet_eingabe);

        mErrorText1 = (String) v.getResources().getText(R.string.txt_srv_p_konf_error);
        mErrorText2 = (String) v.getResources().getText(
                R.string.txt_srv_p_konf_error2);

        // Mode position 0 clears and locks the printer and frees the device. Position 1 clears and
        // locks the device and frees the printer. Any other position frees both. This matches
        // getValue, which shows "---" for the printer when mode is 0 and for the device when mode
        // is 1.
        mModeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                int pos = position;

                if (pos == 0) {
                    clearSpinnerInput(mPrinterSp);
                    mPrinterSp.setEnabled(false);
                    mGeraeteSp.setEnabled(true);
                } else if (pos == 1) {
                    clearSpinnerInput(mGeraeteSp);
                    mGeraeteSp.setEnabled(false);
                    mPrinterSp.setEnabled(true);
                } else {
                    mPrinterSp.setEnabled(true);
                    mGeraeteSp.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Runs on every motion event, including down and up. Each time it reloads the stored
        // record and passes its mode to restoreSelection, or resets the adapter when no record
        // exists. It then hides the keyboard. Returning false lets the spinner handle the touch as
        // usual.
        mModeSp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                CErzeugerInfo erzeuger = new CErzeugerInfo();
                erzeuger = mLokalDB.getErzeuger(mAdapter.actID);
                if (erzeuger != null)
                    restoreSelection(mModeSp, Mode_ad, erzeuger.Mode);
                else
                    mModeSp.setAdapter(Mode_ad);
                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        // Same handling for key events, so both key down and key up reload the record.
        mModeSp.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                CErzeugerInfo erzeuger = new CErzeugerInfo();
                erzeuger = mLokalDB.getErzeuger(mAdapter.actID);
                if (erzeuger != null)
                    restoreSelection(mModeSp, Mode_ad, erzeuger.Mode);
                else
                    mModeSp.setAdapter(Mode_ad);
                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        // The same reload and restore pattern, applied to the printer spinner with the stored
        // printer id.
        mPrinterSp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                CErzeugerInfo erzeuger = new CErzeugerInfo();
                erzeuger = mLokalDB.getErzeuger(mAdapter.actID);
                if (erzeuger != null)
                    restoreSelection(mPrinterSp, Printer_ad, erzeuger.Printer);
                else
                    mPrinterSp.setAdapter(Printer_ad);
                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        mPrinterSp.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                CErzeugerInfo erzeuger = new CErzeugerInfo();
                erzeuger = mLokalDB.getErzeuger(mAdapter.actID);
                if (erzeuger != null)
                    restoreSelection(mPrinterSp, Printer_ad, erzeuger.Printer);
                else
                    mPrinterSp.setAdapter(Printer_ad);
                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        // The same pattern for the device spinner, using the stored device id.
        mGeraeteSp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                CErzeugerInfo erzeuger = new CErzeugerInfo();
                erzeuger = mLokalDB.getErzeuger(mAdapter.actID);
                if (erzeuger != null)
                    restoreSelection(mGeraeteSp, Geraete_ad, erzeuger.Geraet);
                else
                    mGeraeteSp.setAdapter(Geraete_ad);
                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        mGeraeteSp.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                CErzeugerInfo erzeuger = new CErzeugerInfo();
                erzeuger = mLokalDB.getErzeuger(mAdapter.actID);
                if (erzeuger != null)
                    restoreSelection(mGeraeteSp, Geraete_ad, erzeuger.Geraet);
                else
                    mGeraeteSp.setAdapter(Geraete_ad);
                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onActivityCreated()");
        // The superclass must run first, because lv is used right after.
        super.onActivityCreated(savedInstanceState);
        lv.setDragEnabled(false);
        // The database handle is bound to the application context. The spinner listeners and
        // loaders use it from here on.
        mLokalDB = DatenbankzugriffLokalAdmin
                .getInstance(getActivity().getApplicationContext());
        // Created without a cursor. The spinner shows nothing until the matching loader delivers
        // one in onLoadFinished.
        Printer_ad = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_item, null, Printer_from, Printer_to);
        Geraete_ad = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_item, null, Geraet_from, Geraet_to);
        String[] modes = getActivity().getResources().getStringArray(
                R.array.erzeuger_modes_entries);
        Mode_ad = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, modes);
        Mode_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mModeSp.setAdapter(Mode_ad);
        mModeSp.setPromptId(R.string.txt_Mode);
        modes = getActivity().getResources().getStringArray(R.array.erzeuger_gang_modes_entries);
        GangMode_ad = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, modes);
        GangMode_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGangModeSp.setAdapter(GangMode_ad);
        mGangModeSp.setPromptId(R.string.txt_Gang_Mode);
        Printer_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPrinterSp.setAdapter(Printer_ad);
        Geraete_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGeraeteSp.setAdapter(Geraete_ad);
        // This adapter subclass decides, for each cell, whether its text and status come from a
        // database lookup or from the spinner arrays.
        mAdapter = new MyKonfigurationsListAdapter(getActivity(),
                R.layout.menu_erzeuger_eingabe_items, null, lv_from, lv_from_search,
                lv_to, lv_isCurrency, lv_from_check, mNormalColor, mErrorColor) {

            @Override
            protected boolean getStatus(int columnIndex, Cursor cursor) {
                // Columns not matched below count as ready.
                boolean ready = true;
                long value = cursor.getLong(columnIndex);

                // A printer cell counts as ready without a lookup when the row's mode is 0.
                // Otherwise it asks getPrinterStatus with the stored printer id.
                if (columnIndex == mPrinterCol) {
                    Integer mode = cursor.getInt(mModeCol);

                    if (mode.intValue() == 0)
                        ready = true;
                    else
                        ready = mLokalDB.getPrinterStatus(value);
                } else if (columnIndex == mGeraetCol) {
                    ready = true;
                } else if (columnIndex == mModeCol) {
                    ready = true;
                } else if (columnIndex == mGangModeCol) {
                    ready = true;
                } else if (columnIndex == mNameCol) {
                    // The Erzeuger id is read from column 0 of the list cursor. checkErzeuger
                    // returning 0 marks the name cell as not ready.
                    long erzeugerId = cursor.getLong(0);

                    ready = mLokalDB.checkErzeuger(erzeugerId) == 0 ? false : true;
                }

                return ready;
            }

            @Override
            protected String getValue(int columnIndex, Cursor cursor) {
                CPrinterInfo printer;
                CGeraeteInfo geraet;
                String result = "";
                // Every column is read as a long, including the name, even though only some
                // branches use the value.
                long value = cursor.getLong(columnIndex);

                if (columnIndex == mPrinterCol) {
                    Integer mode = cursor.getInt(mModeCol);

                    // For example, a row with mode 0 shows "---" in the printer cell. A mode 1 row
                    // shows "---" in the device cell and the printer's name, or mErrorText1, in
                    // the printer cell.
                    if (mode.intValue() == 0)
                        return "---";
                    printer = mLokalDB.getPrinter(value);
                    if (printer == null)
                        result = mErrorText1;
                    else
                        result = printer.Name;
                } else if (columnIndex == mGeraetCol) {
                    Integer mode = cursor.getInt(mModeCol);

                    if (mode.intValue() == 1)
                        return "---";
                    geraet = mLokalDB.getGeraete(value);
                    if (geraet == null)
                        result = mErrorText2;
                    else
                        result = geraet.Name;
                } else if (columnIndex == mModeCol) {
                    // The stored number is used as a position in the string array adapter, so
                    // stored mode values must lie within that array.
                    result = (String) Mode_ad.getItem((int) value);
                } else if (columnIndex == mGangModeCol) {
                    result = (String) GangMode_ad.getItem((int) value);
                }

                return result;
            }

            @Override
            protected void notiyFilterChanged(String filter) {
                // An empty filter sends a null bundle, so the loader queries with a null filter.
                Bundle bndl = null;
                if (filter.length() > 0) {
                    bndl = new Bundle();
                    bndl.putString("filter", filter);
                }
                restartLoader(bndl);
            }
        };

        setListAdapter(mAdapter);
        // The list loader is started first. Each loader's result triggers setListSelection, so the
        // stored printer and device get selected even when their spinners load after the list.
        getActivity().getSupportLoaderManager().initLoader(LOADER_ERZEUGER_LV, null, this);
        getActivity().getSupportLoaderManager().initLoader(LOADER_GERAET_SP, null, this);
        getActivity().getSupportLoaderManager().initLoader(LOADER_PRINTER_SP, null, this);
    }

    @Override
    public void restartLoader(Bundle filter) {
        // Only the list loader is restarted with the filter. The form is then pointed at the first
        // row and cleared, and it is refilled when onLoadFinished calls setListSelection.
        getActivity().getSupportLoaderManager().restartLoader(LOADER_ERZEUGER_LV, filter, this);
        setListSelection(-1);
        ClearInputs();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle bndl) {
        SimpleCursorLoader ldr = null;
        try {
            FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));
            switch (id) {
                case LOADER_ERZEUGER_LV:
                    ldr = new SimpleCursorLoader(getActivity(),
                            DatenbankzugriffLokalAdmin.CONTENT_URI) {
                        @Override
                        public Cursor loadCursor() {
                            String filter = null;
                            if (bndl != null)
                                filter = bndl.getString("filter");
                            Cursor cursor = mLokalDB.getErzeuger(filter);
                            return cursor;
                        }
                    };
                    break;
                case LOADER_GERAET_SP:
                    ldr = new SimpleCursorLoader(getActivity(),
                            DatenbankzugriffLokalAdmin.CONTENT_URI) {
                        @Override
                        public Cursor loadCursor() {
                            Cursor cursor = mLokalDB.getGeraete(null);
                            return cursor;
                        }
                    };
                    break;
                case LOADER_PRINTER_SP:
                    ldr = new SimpleCursorLoader(getActivity(),
                            DatenbankzugriffLokalAdmin.CONTENT_URI) {
                        @Override
                        public Cursor loadCursor() {
                            Cursor cursor = mLokalDB.getPrinters(null);
                            return cursor;
                        }
                    };
                    break;
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        return ldr;
    }

    @Override
    public synchronized void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id));
            switch (id) {
                case LOADER_ERZEUGER_LV:
                    if (mNameCol == -1 || mModeCol == -1 || mPrinterCol == -1
                            || mGeraetCol == -1 || mGangModeCol == -1) {
                        mNameCol = cursor.getColumnIndex(lv_from[0]);
                        mModeCol = cursor.getColumnIndex(lv_from[1]);
                        mPrinterCol = cursor.getColumnIndex(lv_from[2]);
                        mGeraetCol = cursor.getColumnIndex(lv_from[3]);
                        mGangModeCol = cursor.getColumnIndex(lv_from[4]);
                    }
                    mAdapter.swapCursor(cursor);
                    // An empty list clears and disables the form and shows the empty view. A
                    // non-empty list re-enables the form.
                    if (cursor.getCount() == 0) {
                        ClearInputs();
                        setInputsEnabled(false);
                        lv.getEmptyView().setVisibility(View.VISIBLE);
                    } else {
                        setInputsEnabled(true);
                        lv.getEmptyView().setVisibility(View.INVISIBLE);
                    }
                    intCheckForChanges();
                    break;
                case LOADER_GERAET_SP:
                    Geraete_ad.swapCursor(cursor);
                    break;
                case LOADER_PRINTER_SP:
                    Printer_ad.swapCursor(cursor);
                    break;
            }
            // Runs for all three loaders, so the form is refreshed whenever any of its data
            // sources changes. Exceptions are logged and swallowed.
            setListSelection(mAdapter.actID);
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    public synchronized void onLoaderReset(Loader<Cursor> loader) {
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(id));
            switch (id) {
                case LOADER_ERZEUGER_LV:
                    mAdapter.swapCursor(null);
                    lv.getEmptyView().setVisibility(View.INVISIBLE);
                    break;
                case LOADER_GERAET_SP:
                    Geraete_ad.swapCursor(null);
                    break;
                case LOADER_PRINTER_SP:
                    Printer_ad.swapCursor(null);
                    break;
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    public void refreshData() {
        FileLogger.d(TAG, "refreshData()");
        // All three loaders restart without a filter. switchMenu then applies the drag and
        // remove-item settings again.
        getActivity().getSupportLoaderManager().restartLoader(LOADER_ERZEUGER_LV,
                null, this);
        getActivity().getSupportLoaderManager().restartLoader(LOADER_PRINTER_SP,
                null, this);
        getActivity().getSupportLoaderManager().restartLoader(LOADER_GERAET_SP,
                null, this);
        switchMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Loaders are destroyed after the superclass pause. Only initLoader in onActivityCreated,
        // or a restart via restartLoader or refreshData, brings them back.
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_ERZEUGER_LV);
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_PRINTER_SP);
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_GERAET_SP);
    }

    @Override
    protected SortPref getListSortPrefs() {
        // Returns null, so no sort preference is supplied for this list.
        return null;
    }

}
