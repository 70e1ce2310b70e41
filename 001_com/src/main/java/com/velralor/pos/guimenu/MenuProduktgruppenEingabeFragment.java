/*
 * Edits product groups in a list-plus-form screen: a loader with id -2 reads groups from the local
 * admin database, optionally filtered, into a MyKonfigurationsListAdapter. The name and tax of the
 * selected row fill two input fields. The adapter's actID field is the shared selection, and
 * setListSelection, commitItem, delItem, newItem and the color and icon pickers all read or write
 * it. commitItem saves the fields into the row that was active before it stores the new id, so a
 * change of selection must pass through it for edits to be kept. The loader is created in
 * onActivityCreated, restarted on filtering and refresh, and destroyed in onPause.
 */
package com.velralor.pos.guimenu;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CProduktgruppeInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;
import com.velralor.pos.guihelper.MyProdukteCursorListAdapter;
import com.velralor.pos.validator.ProzentValidator;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorIconPickerSwatch;
import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerDialog;

import java.math.BigInteger;

public class MenuProduktgruppenEingabeFragment extends SubMenuListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "MenuProduktgruppenEingabeFragment";
    /**
     * Database accessor assigned in onActivityCreated; every method that uses it relies on that
     * step having run first.
     */
    private DatenbankzugriffLokalAdmin mLokalDB;

    // **********************************************************************
    // LIST VIEW ========================================================
    // the Cursor mapping
    private static final String[] lv_from = new String[]{
            "pg_name", "pg_steuer",
            "pg_color", "pg_symbol"
    };
    /**
     * lv_from, lv_from_search, lv_to, lv_isCurrency and lv_from_check are parallel arrays, with
     * entry i of each describing cursor column lv_from[i] shown in view lv_to[i]. All five must
     * therefore keep four entries in the same order. Only the name column is flagged true in
     * lv_from_search.
     */
    private static final boolean[] lv_from_search = {
            true, false, false, false
    };
    private static final int[] lv_from_check = {
            1, 1, 5, 6
    };
    private static final int[] lv_to = new int[]{
            R.id.pg_konf_item_name, R.id.pg_konf_item_steuer, R.id.pg_konf_item_color, R.id.pg_konf_item_icon
    };
    private static final boolean[] lv_isCurrency = {
            false, false, false, false
    };

    /**
     * Factory that takes no arguments; the fragment keeps no constructor state and builds its
     * views and data in onCreateView and onActivityCreated.
     */
    public static MenuProduktgruppenEingabeFragment newInstance() {
        MenuProduktgruppenEingabeFragment f = new MenuProduktgruppenEingabeFragment();
        return f;
    }

    /**
     * Reports empty only when the name is blank and the tax field passes its validator. Otherwise
     * it clears any validator error on the tax field and returns false, so a blank name with an
     * invalid tax counts as not empty.
     */
    protected boolean isInputEmpty() {
        if (mNameEt.getText().toString().length() == 0 && mSteuerEt.testValidity()) {
            return true;
        }
        mSteuerEt.setError(null);
        return false;
    }

    /**
     * Tax input that carries a ProzentValidator, attached in onCreateView.
     */
    private FormEditText mSteuerEt;
    /**
     * Cursor index of pg_name, which stays -1 until the first load finishes; getStatus compares
     * column positions against it to choose the database check for the name.
     */
    private int mNameCol = -1;

    /**
     * After a delete, asks the database whether the group id still appears in products. Only when
     * that call returns 1 and a listener is registered does it send a status, built from zero with
     * StatusCheck.calcCombStatus.
     */
    private void checkProduktDeleted(long pg_id) {
        if (mLokalDB.checkProduktgruppeInProdukt(pg_id) == 1) {
            if (mStatusChangeListener != null) {
                BigInteger ret = BigInteger.valueOf(0);
                ret = StatusCheck.calcCombStatus(ret, 1, 3);
                mStatusChangeListener.onStatusChange(ret);
            }

        }

    }


    @Override
    public void onResume() {
        // The change check for this screen delegates to StatusCheck's product-group check and is
        // installed before super.onResume() runs.
        OnCheckForChangeListener listener = new OnCheckForChangeListener() {

            @Override
            public BigInteger onCheckForChange() {
                return StatusCheck.checkForChangesProduktgruppen();
            }
        };

        setCheckForChangeListener(listener);
        super.onResume();
    }

    /**
     * Enables or disables both fields together; onLoadFinished disables them when no groups exist.
     */
    private void setInputsEnabled(boolean enabled) {
        mNameEt.setEnabled(enabled);
        mSteuerEt.setEnabled(enabled);
    }

    /**
     * Checks only mNameEt for null; both fields are assigned one after the other in onCreateView,
     * so a non-null name field means the tax field is set as well.
     */
    private void ClearInputs() {
        if (mNameEt != null) {
            mNameEt.setText("");
            mSteuerEt.setText("");
        }

    }

    /**
     * Makes itemId the active row and loads that group into the fields. With itemId -1 and a
     * non-empty list the first row's id is chosen, while with an empty list actID becomes -1. If
     * the lookup returns null, the fields are blanked.
     */
    @Override
    protected void setListSelection(long itemId) {
        if (mAdapter != null) {
            CProduktgruppeInfo info = new CProduktgruppeInfo();
            if (itemId == -1 && mAdapter.getCount() != 0) {
                mAdapter.actID = mAdapter.getItemId(0);
            } else {
                mAdapter.actID = itemId;
            }
            info = mLokalDB.getProduktgruppe(mAdapter.actID);

            if (info != null) {
                mNameEt.setText(info.Name);
                mSteuerEt.setText(String.valueOf(info.Steuer));
            } else {
                mNameEt.setText("");
                mSteuerEt.setText("");
            }
        }

    }

    @Override
    protected void delItem() {
        // Deletes the active group, then checks the same id against products so the status
        // listener can react, and finally hides the keyboard.
        mLokalDB.DeleteProduktgruppe(mAdapter.actID);
        checkProduktDeleted(mAdapter.actID);
        keyboardOn(getActivity(), mNameEt, false);
    }

    @Override
    protected void newItem() {
        // Inserts a blank group with an empty name and tax 0.0 at once, so the row exists before
        // the user types; making its id active means the next commitItem writes into it.
        long actID = mLokalDB.InsertProduktgruppe("", 0.0f);
        mAdapter.actID = actID;
        setInputsEnabled(true);
        mNameEt.requestFocus();
        ClearInputs();
        keyboardOn(getActivity(), mNameEt, true);
    }

    @Override
    protected void commitItem(long itemId, boolean redraw) {
        // Saves the fields into the row that was active on entry and only then makes itemId
        // active. Reading oldActId before actID is overwritten is what sends the edit to the
        // previous row when the user switches selection.
        long oldActId = mAdapter.actID;
        String name = mNameEt.getText().toString();
        String steuer = mSteuerEt.getText().toString();

        // An invalid tax is replaced by 0.0 in both the saved value and the field. A valid entry
        // reaches Float.valueOf unchanged, so it must parse as a float.
        if (!mSteuerEt.testValidity()) {
            steuer = "0.0";
            mSteuerEt.setText(steuer);
        }

        mAdapter.actID = itemId;
        // Passes name, tax, adapter and redraw flag; the color and icon arguments are null here
        // because the picker listeners set those values separately.
        mLokalDB.UpdateProduktgruppe(oldActId, name, Float.valueOf(steuer), null, null, mAdapter, redraw);
        keyboardOn(getActivity(), mNameEt, false);

    }

    // Override Methods of Fragment======================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.menu_produktgruppen_eingabe, container, false);

        mNameEt = ((FormEditText) v.findViewById(R.id.pg_konf_name_eingabe));
        mSteuerEt = ((FormEditText) v.findViewById(R.id.pg_konf_steuer_eingabe));
        mSteuerEt.addValidator(new ProzentValidator(v.getResources().getString(R.string.txt_srv_pg_konf_steuer_validator)));

        Button cb = (Button) v.findViewById(R.id.pg_konf_color_eingabe_bt);
        cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Commits pending edits first, so the group read back below, and the color
                // preselected in the dialog, match what was just saved.
                commitItem(mAdapter.actID, true);
                CProduktgruppeInfo info = new CProduktgruppeInfo();
                info = mLokalDB.getProduktgruppe(mAdapter.actID);
                int color = 0;
                // The stored color is an index into Produktgruppen_colors, and the modulo keeps it
                // in range: with an array of length n, index n+2 maps to 2. A missing group or a
                // negative index leaves 0 as the preselected value.
                if (info != null && info.color >= 0) {
                    color = MyProdukteCursorListAdapter.Produktgruppen_colors[info.color % MyProdukteCursorListAdapter.Produktgruppen_colors.length];
                }
                // dialog size: 1 on tablets, 2 otherwise
                int screenLayout = isTablet(getActivity()) ? 1 : 2;
                // Tablets (screenLayout 1) get five columns and other devices get four.
                int numColumns = (screenLayout != 2) ? 5
                        : 4;
                // Initialize a new instance of ColorPickerDialog to display just the palette
                ColorPickerDialog cdialogo = ColorPickerDialog.newInstance(
                        R.string.txt_srv_pg_konf_dlg_color_title,
                        MyProdukteCursorListAdapter.Produktgruppen_colors,
                        color,
                        numColumns,
                        screenLayout,
                        false);


                cdialogo.setOnColorSelectedListener(colorListener);


                cdialogo.show(getActivity().getSupportFragmentManager(), "ColorPickerDialog");
            }
        });

        Button ib = (Button) v.findViewById(R.id.pg_konf_icon_eingabe_bt);
        ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // As with the color button, edits are committed before the group is read back.
                commitItem(mAdapter.actID, true);
                CProduktgruppeInfo info = new CProduktgruppeInfo();
                info = mLokalDB.getProduktgruppe(mAdapter.actID);
                int icon = 0;
                // Icons are stored as plain indices, so the stored value is passed directly as the
                // preselected item; a missing group or a negative value gives 0.
                if (info != null && info.icon >= 0) {
                    icon = info.icon;
                }
                // dialog size: 1 on tablets, 2 otherwise
                int screenLayout = isTablet(getActivity()) ? 1 : 2;
                int numColumns = (screenLayout != 2) ? 5
                        : 4;
                // The icon dialog receives the indices 0 to 85 in place of color values. Its last
                // argument is true, where the color dialog passes false.
                int[] icon_items = new int[86];
                for (int index = 0; index < icon_items.length; index++) {
                    icon_items[index] = index;
                }
                // Initialize a new instance of ColorPickerDialog to display the icons
                ColorPickerDialog cdialogo = ColorPickerDialog.newInstance(
                        R.string.txt_srv_pg_konf_dlg_icon_title,
                        icon_items,
                        icon,
                        numColumns,
                        screenLayout,
                        true);


                cdialogo.setOnColorSelectedListener(iconListener);


                cdialogo.show(getActivity().getSupportFragmentManager(), "ColorPickerDialog");
            }
        });

        return v;
    }

    /**
     * Counts the large and larger size classes as tablets by comparing the masked screen-size bits
     * with SCREENLAYOUT_SIZE_LARGE.
     */
    private boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Receives a color value from the dialog and stores that color's position in
     * Produktgruppen_colors, not the color itself.
     */
    private ColorIconPickerSwatch.OnColorSelectedListener colorListener = new ColorIconPickerSwatch.OnColorSelectedListener() {

        @Override
        public void onColorSelected(int color) {

            int i;

            // the index of the selected color is stored
            for (i = 0; i < MyProdukteCursorListAdapter.Produktgruppen_colors.length; i++) {
                if (MyProdukteCursorListAdapter.Produktgruppen_colors[i] == color)
                    break;
            }

            // Writes only the color index for the active row, with redraw set to false.
            mLokalDB.UpdateProduktgruppe(mAdapter.actID, null, null, i, null, mAdapter, false);
        }
    };

    private ColorIconPickerSwatch.OnColorSelectedListener iconListener = new ColorIconPickerSwatch.OnColorSelectedListener() {

        @Override
        public void onColorSelected(int icon) {
            // Stores the icon index from the dialog unchanged for the active row.
            mLokalDB.UpdateProduktgruppe(mAdapter.actID, null, null, null, icon, mAdapter, false);
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);

        // ////////////////////////////////////////////////////////////////////////
        // Database
        // ////////////////////////////////////////////////////////////////////////
        mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        // Adapter subclass that decides per column whether a row's value passes its check, and
        // turns filter text into a loader restart.
        mAdapter = new MyKonfigurationsListAdapter(getActivity(),
                R.layout.menu_produktgruppen_eingabe_items, null, lv_from, lv_from_search, lv_to, lv_isCurrency, lv_from_check, mNormalColor, mErrorColor) {

            // For the name column the check runs in the database using the group id from cursor
            // column 0, and it fails only when checkProduktgruppe returns 0. Every other column
            // passes when its text is non-empty.
            protected boolean getStatus(int pos, Cursor cValue) {
                boolean bRet = true;
                if (pos == mNameCol)
                {
                    long pg_id = cValue.getLong(0);
                    int ret = mLokalDB.checkProduktgruppe(pg_id);
                    if (ret == 0)
                        bRet = false;
                }
                else if (cValue.getString(pos).length() > 0)
                    bRet = true;
                else
                    bRet = false;
                return bRet;
            }

            protected String getValue(int pos, Cursor cValue) {
                return "";
            }

            // An empty filter passes a null bundle, so loadCursor requests all groups; any other
            // text travels in the bundle under the key filter.
            protected void notiyFilterChanged(String filterString) {
                Bundle b = null;
                if (filterString.length() > 0) {
                    b = new Bundle();
                    b.putString("filter", filterString);
                }
                restartLoader(b);
            }

        };


        setListAdapter(mAdapter);

        // Prepare the loader. Either re-connect with an existing one,
        // or start a new one.
        LoaderManager manager = getActivity().getSupportLoaderManager();
        // -2 is this screen's loader id; onCreateLoader, both callbacks, restartLoader,
        // refreshData and onPause all use the same value.
        manager.initLoader(-2, null, this);

    }

    /**
     * Restarts the loader with the filter bundle, then resets the selection to the first row of
     * the adapter's current cursor and clears the fields. onLoadFinished applies actID again once
     * the new cursor arrives.
     */
    public void restartLoader(Bundle b) {


        LoaderManager manager = getActivity().getSupportLoaderManager();
        manager.restartLoader(-2, b, this);
        setListSelection(-1);
        ClearInputs();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle b) {
        // Stays null for any id other than -2, or when building the loader throws, in which case
        // the exception is only logged.
        Loader<Cursor> loader = null;
        try {

            FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));

            if (id == -2) {

                // #############################################################
                // Loads the product groups, optionally filtered
                loader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {

                    @Override
                    public Cursor loadCursor() {
                        // Reads the filter from the bundle captured when the loader was created;
                        // without a bundle, null is passed as the filter.
                        String filter = null;
                        if (b != null)
                            filter = b.getString("filter");
                        return mLokalDB.getProduktgruppen(filter);
                    }
                };
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        return loader;
    }

    @Override
    public synchronized void onLoadFinished(Loader<Cursor> loader,
                                            Cursor cvalue) {
        // Installs the new cursor and records the name column index on the first load. It then
        // switches the inputs and the empty view according to the row count, runs the change check
        // again and restores the selection from actID. Exceptions are logged, not rethrown.
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id));

            // #############################################################
            // This will update the adapter with the Cursor that has been
            // loaded
            if (id == -2) {
                // The index is read only on the first load and reused afterwards, which relies on
                // the column order staying the same.
                if (mNameCol == -1) {
                    mNameCol = cvalue.getColumnIndex("pg_name");
                }
                mAdapter.swapCursor(cvalue);

                if (cvalue.getCount() == 0) {
                    ClearInputs();
                    setInputsEnabled(false);
                    lv.getEmptyView().setVisibility(View.VISIBLE);
                } else {
                    setInputsEnabled(true);
                    lv.getEmptyView().setVisibility(View.INVISIBLE);
                }

                intCheckForChanges();
                // Restores the row that was active before the reload; the fields are blanked if
                // the lookup for that id returns null.
                setListSelection(mAdapter.actID);
            }

        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }


    @Override
    public synchronized void onLoaderReset(Loader<Cursor> loader) {
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(id));

            // #############################################################
            // This callback simply clears the data of the adapter because the
            // loaded data is not valid any longer.
            if (id == -2) {
                // Removes the cursor from the adapter so no stale rows are shown, and hides the
                // empty view.
                mAdapter.swapCursor(null);
                lv.getEmptyView().setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    public void refreshData() {
        // Reloads the groups without a filter and calls switchMenu, then resets the selection and
        // clears the fields in the same order as restartLoader.
        FileLogger.d(TAG, "refreshData()");
        LoaderManager manager = getActivity().getSupportLoaderManager();
        manager.restartLoader(-2, null, this);
        switchMenu();
        setListSelection(-1);
        ClearInputs();
    }


    @Override
    public void onPause() {
        super.onPause();
        LoaderManager manager = getActivity().getSupportLoaderManager();
        // Destroying the loader makes LoaderManager call onLoaderReset, which removes the cursor
        // from the adapter.
        manager.destroyLoader(-2);
    }

    @Override
    protected SortPref getListSortPrefs() {
        // Sort settings built from produktgruppen_tmp, the pg_name column and the pg_order column.
        SortPref sort = new SortPref("produktgruppen_tmp", "pg_name", "pg_order");
        return sort;
    }

}
