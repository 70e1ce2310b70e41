/*
 * Edits discounts with the same list-plus-form flow as the product group screen. Loader -5 reads
 * discounts, optionally filtered, from the local admin database into a
 * MyKonfigurationsListAdapter, and the active row's name and value fill two fields. The adapter's
 * actID is the shared selection, and commitItem writes the fields into the row active on entry
 * before it switches to the new id. The loader starts in onActivityCreated, restarts on filter
 * changes and refresh, and is destroyed in onPause, which clears the adapter through
 * onLoaderReset.
 */
package com.velralor.pos.guimenu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.CTextWatcher;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;
import com.velralor.pos.validator.ProzentValidator;

import java.math.BigInteger;

public class MenuRabatteEingabeFragment extends SubMenuListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "MenuRabatteEingabeFragment";
    /**
     * Database accessor assigned in onActivityCreated; the loader and every edit method depend on
     * it.
     */
    private DatenbankzugriffLokalAdmin mLokalDB;

    /**
     * Discount value input; onCreateView attaches a percentage validator and a CTextWatcher to it.
     */
    private FormEditText mWertEt;
    /**
     * Cursor index of ra_name, which stays -1 until the first load finishes.
     */
    private int mNameCol = -1;
    // **********************************************************************
    // LIST VIEW ========================================================
    // the Cursor mapping
    private static final String[] lv_from = new String[]{
            "ra_name", "ra_wert",
    };

    /**
     * Parallel column arrays in which entry i of each describes column lv_from[i] shown in view
     * lv_to[i]. All must keep two entries in the same order, and only the name is flagged true in
     * lv_from_search.
     */
    private static final boolean[] lv_from_search = {
            true, false,
    };
    private static final int[] lv_from_check = {
            1, 0
    };
    private static final int[] lv_to = new int[]{
            R.id.ra_konf_item_name, R.id.ra_konf_item_wert,
    };
    private static final boolean[] lv_isCurrency = {
            false, false,
    };

    public static MenuRabatteEingabeFragment newInstance() {
        MenuRabatteEingabeFragment f = new MenuRabatteEingabeFragment();

        return f;
    }

    /**
     * Empty means a blank name together with a value that passes validation. Otherwise the value
     * field's error is cleared and false is returned.
     */
    protected boolean isInputEmpty() {
        if (mNameEt.getText().toString().length() == 0 && mWertEt.testValidity()) {
            return true;
        }
        mWertEt.setError(null);
        return false;
    }

    @Override
    public void onResume() {
        // The change check delegates to StatusCheck's discount check and is installed before
        // super.onResume() runs.
        OnCheckForChangeListener listener = new OnCheckForChangeListener() {

            @Override
            public BigInteger onCheckForChange() {
                return StatusCheck.checkForChangesRabatte();
            }
        };

        setCheckForChangeListener(listener);
        super.onResume();
    }

    /**
     * Toggles both fields together; onLoadFinished disables them when no discounts exist.
     */
    void setInputsEnabled(boolean enabled) {
        mNameEt.setEnabled(enabled);
        mWertEt.setEnabled(enabled);
    }

    private void ClearInputs() {
        // Checks both fields for null, so a call made before onCreateView does nothing.
        if (mNameEt != null && mWertEt != null) {
            mNameEt.setText("");
            mWertEt.setText("");
        }

    }

    @Override
    protected void setListSelection(long itemId) {
        // Selects itemId, or the first row's id when itemId is -1 and the list has rows. It then
        // loads that discount into the fields, or blanks them if the lookup returns null.
        if (mAdapter != null) {
            CRabatteInfo info = new CRabatteInfo();
            if (itemId == -1 && mAdapter.getCount() != 0) {
                mAdapter.actID = mAdapter.getItemId(0);
            } else {
                mAdapter.actID = itemId;
            }
            info = mLokalDB.getRabatt(mAdapter.actID);

            if (info != null) {
                mNameEt.setText(info.Name);
                mWertEt.setText(String.valueOf(info.Wert));
            } else {
                mNameEt.setText("");
                mWertEt.setText("");
            }
        }

    }

    protected void delItem() {
        // Deletes the discount with the active id, then hides the keyboard.
        mLokalDB.DeleteRabatte(mAdapter.actID);
        keyboardOn(getActivity(), mNameEt, false);
    }

    protected void newItem() {
        // Creates a blank discount with an empty name and value 0.0 at once, and makes it active
        // so the next commitItem updates that row.
        long actID = mLokalDB.InsertRabatte("", 0.0f);
        mAdapter.actID = actID;
        setInputsEnabled(true);
        mNameEt.requestFocus();
        ClearInputs();
        keyboardOn(getActivity(), mNameEt, true);
    }

    protected void commitItem(long itemId, boolean redraw) {
        // Saves into the row active on entry and then makes itemId active; reading oldActId first
        // is what lets a change of selection save the previous row.
        long oldActId = mAdapter.actID;
        String name = mNameEt.getText().toString();
        String wert = mWertEt.getText().toString();
        // An invalid value is replaced by 100.0, which is shown in the field and saved.
        if (!mWertEt.testValidity()) {
            wert = "100.0";
            mWertEt.setText(wert);
        }

        mAdapter.actID = itemId;
        // Commas become dots before parsing, so 12,5 is stored as 12.5, a form that Float.valueOf
        // can parse.
        mLokalDB.UpdateRabatte(oldActId, name, Float.valueOf(wert.replace(",", ".")), mAdapter, redraw);
        keyboardOn(getActivity(), mNameEt, false);

    }

	// Override Methods of Fragment======================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.menu_rabatte_eingabe, container, false);

        mNameEt = ((FormEditText) v.findViewById(R.id.ra_konf_name_eingabe));
        mWertEt = ((FormEditText) v.findViewById(R.id.ra_konf_wert_eingabe));
        // Uses the same validator message resource as the tax field of the product group screen.
        mWertEt.addValidator(new ProzentValidator(v.getResources().getString(R.string.txt_srv_pg_konf_steuer_validator)));
        mWertEt.addTextChangedListener(new CTextWatcher(mWertEt,1));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);

        // ////////////////////////////////////////////////////////////////////////
        // Database
        // ////////////////////////////////////////////////////////////////////////
        mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        // Adapter subclass that passes a column only when its text is non-empty, and maps filter
        // text to a loader restart.
        mAdapter = new MyKonfigurationsListAdapter(getActivity(),
                R.layout.menu_rabatte_eingabe_items, null,
                lv_from, lv_from_search, lv_to, lv_isCurrency, lv_from_check, mNormalColor, mErrorColor) {
            protected boolean getStatus(int pos, Cursor cValue) {
                boolean bRet = true;

                // Every column, including the name, passes only when its string is non-empty; no
                // database check is made here.
                if (cValue.getString(pos).length() > 0)
                    bRet = true;
                else
                    bRet = false;
                return bRet;
            }

            protected String getValue(int pos, Cursor cValue) {
                return "";
            }

            // An empty filter gives a null bundle and an unfiltered load; any other text goes into
            // the bundle under the key filter.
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
        // -5 is the loader id used by every loader call and callback in this class.
        manager.initLoader(-5, null, this);

    }

    /**
     * Restarts with the filter bundle, then selects the first row of the current cursor and clears
     * the fields; onLoadFinished applies actID again when the new data arrives.
     */
    public void restartLoader(Bundle b) {
        LoaderManager manager = getActivity().getSupportLoaderManager();
        manager.restartLoader(-5, b, this);
        setListSelection(-1);
        ClearInputs();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle b) {
        // Stays null for other ids, or when construction throws and the exception is logged.
        Loader<Cursor> loader = null;
        try {

            FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));

            if (id == -5) {

                // #############################################################
                // Loads the discounts, optionally filtered
                loader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {
                    @Override
                    public Cursor loadCursor() {
                        // Without a bundle, null is passed to getRabatte as the filter.
                        String filter = null;
                        if (b != null)
                            filter = b.getString("filter");
                        return mLokalDB.getRabatte(filter, false);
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
        // Swaps in the new cursor and switches the inputs and the empty view according to the row
        // count. It then runs the change check again and restores actID, logging any exception
        // without rethrowing it.
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id));

            // #############################################################
            // This will update the adapter with the Cursor that has been
            // loaded
            if (id == -5) {
                if (mNameCol == -1) {
                    mNameCol = cvalue.getColumnIndex("ra_name");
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
            if (id == -5) {
                // Removes the cursor from the adapter so no stale rows remain, and hides the empty
                // view.
                mAdapter.swapCursor(null);
                lv.getEmptyView().setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    public void refreshData() {
        // Reloads without a filter and calls switchMenu, then resets the selection and clears the
        // fields.
        FileLogger.d(TAG, "refreshData()");
        LoaderManager manager = getActivity().getSupportLoaderManager();
        manager.restartLoader(-5, null, this);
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
        manager.destroyLoader(-5);
    }

    @Override
    protected SortPref getListSortPrefs() {
        // Sort settings from rabatte_tmp with ra_wert and ra_order; here the column passed second
        // is the value, not the name.
        return new SortPref("rabatte_tmp", "ra_wert", "ra_order");
    }

}
