/*
 * Lists gang records from the local admin database in a filterable list and edits the selected
 * record's name in one input field. onActivityCreated builds the list adapter and starts a loader
 * whose cursor comes from mLokalDB.getGang, with an optional name filter. Typing into the
 * adapter's filter restarts that loader with a "filter" bundle. Each finished load swaps the
 * cursor, enables or disables the input, runs the inherited change check and selects
 * mAdapter.actID again. The create, delete and commit hooks from the parent class write through
 * mLokalDB and keep the current record in mAdapter.actID.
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
import com.velralor.pos.common.CGangInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

import java.math.BigInteger;

public class MenuGangEingabeFragment extends SubMenuListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "MenuGangEingabeFragment";

    /**
     * The same id is used for init, restart and destroy, and the loader callbacks ignore any other
     * id.
     */
    private static final int GANG_EINGABE_ID_LOADER = -13;

    /**
     * Parallel arrays with one entry per column: only g_name is bound, to the name view, marked
     * searchable and not a currency.
     */
    private static final String lv_from[] = {"g_name"};
    private static final boolean lv_from_search[] = {true};
    private static final int lv_from_check[] = {1};
    private static final int lv_to[] = {R.id.ga_konf_item_name};
    private static final boolean lv_isCurrency[] = {false};

    private DatenbankzugriffLokalAdmin mLokalDB;


    public static MenuGangEingabeFragment newInstance() {
        return new MenuGangEingabeFragment();
    }

    @Override
    protected boolean isInputEmpty() {
        // An empty name counts as empty input for the parent class.
        return mNameEt.getText().toString().length() == 0;
    }

    @Override
    public void onResume() {
        // The change check for this screen goes through StatusCheck.checkForChangesGang and is set
        // before super.onResume runs.
        setCheckForChangeListener(new OnCheckForChangeListener() {
            @Override
            public BigInteger onCheckForChange() {
                return StatusCheck.checkForChangesGang();
            }
        });
        super.onResume();
    }

    private void setInputsEnabled(boolean value) {
        mNameEt.setEnabled(value);
    }

    private void ClearInputs() {
        if (mNameEt != null) mNameEt.setText("");
    }


    @Override
    protected void setListSelection(long Id) {
        if (mAdapter != null) {
            CGangInfo tmp = new CGangInfo();

            if ((Id == -1) && (mAdapter.getCount() != 0)) {
                //Listendaten vorhanden -> Wert setzen
                mAdapter.actID = mAdapter.getItemId(0);
            } else mAdapter.actID = Id;

            tmp = mLokalDB.getGang(mAdapter.actID);
            if (tmp != null) mNameEt.setText(tmp.Name);
            else mNameEt.setText("");
        }
    }

    @Override
    protected void delItem() {
        mLokalDB.DeleteGang(mAdapter.actID);
        keyboardOn(getActivity(), mNameEt, false);
    }

    @Override
    protected void newItem() {
        // A row with an empty name is inserted at once and becomes the current record; commitItem
        // later writes the entered name.
        long tmp = mLokalDB.InsertGang("");
        mAdapter.actID = tmp; //neuer Satz

        setInputsEnabled(true);
        mNameEt.requestFocus();
        ClearInputs();

        keyboardOn(getActivity(), mNameEt, true);
    }

    @Override
    protected void commitItem(long actId, boolean vaildData) {
        // The name is written under the id that was current before, while actID has already moved
        // to actId when UpdateGang also receives the adapter and the validity flag.
        long oldId = mAdapter.actID;
        String NewName = mNameEt.getText().toString();
        mAdapter.actID = actId;

        mLokalDB.UpdateGang(oldId, NewName, mAdapter, vaildData);

        keyboardOn(getActivity(), mNameEt, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateView()");

        View view = inflater.inflate(R.layout.menu_gang_eingabe, container, false);
        mNameEt = (FormEditText) view.findViewById(R.id.ga_konf_name_eingabe);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);

        mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        mAdapter = new MyKonfigurationsListAdapter(getActivity(), R.layout.menu_gang_eingabe_items, null,
                lv_from, lv_from_search, lv_to, lv_isCurrency, lv_from_check, mNormalColor, mErrorColor) {

            @Override
            protected boolean getStatus(int pos, Cursor cur) {
                // True only when the column at pos holds a non-empty string, so a row inserted by
                // newItem with an empty name returns false.
                return cur.getString(pos).length() != 0;
            }

            @Override
            protected String getValue(int pos, Cursor cur) {
                return "";
            }

            @Override
            protected void notiyFilterChanged(String filter) {
                // An empty filter passes a null bundle, so loadCursor calls getGang with a null
                // filter.
                Bundle bundle = null;
                if (filter.length() > 0) {
                    bundle = new Bundle();
                    bundle.putString("filter", filter);
                }
                MenuGangEingabeFragment.this.restartLoader(bundle);
            }
        };
        setListAdapter(mAdapter);
        getActivity().getSupportLoaderManager().initLoader(
                GANG_EINGABE_ID_LOADER, null, this);
    }

    @Override
    public void restartLoader(Bundle value) {
        // The new query arrives later through onLoadFinished, so the selection and clearing below
        // act on the current cursor until then.
        getActivity().getSupportLoaderManager()
                .restartLoader(GANG_EINGABE_ID_LOADER, value, this);
        setListSelection(-1);
        ClearInputs();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        Loader<Cursor> loader = null;
        try {
            FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(loaderId));

            // The anonymous loader captures this call's bundle, so each restart with a new bundle
            // queries with its own filter. For other ids, or if construction throws, null is
            // returned and the exception is logged.
            if (loaderId == GANG_EINGABE_ID_LOADER) {
                loader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {
                    @Override
                    public Cursor loadCursor() {
                        String filter = null;
                        if (bundle != null) {
                            filter = bundle.getString("filter");
                        }

                        return mLokalDB.getGang(filter);
                    }
                };
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
        return loader;
    }


    @Override
    public synchronized void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        try {
            int loaderId = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(loaderId));

            if (loaderId == GANG_EINGABE_ID_LOADER) {
                mAdapter.swapCursor(c);

                // An empty result clears and disables the name field and shows the list's empty
                // view.
                if (c.getCount() == 0) {
                    ClearInputs();
                    setInputsEnabled(false);
                    lv.getEmptyView().setVisibility(View.VISIBLE);
                } else {
                    setInputsEnabled(true);
                    lv.getEmptyView().setVisibility(View.INVISIBLE);
                }

                intCheckForChanges();

                // Selects the record held in actID again, so a new or edited row stays selected
                // after the reload.
                setListSelection(mAdapter.actID);
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }

    }

    @Override
    public synchronized void onLoaderReset(Loader<Cursor> loader) {
        try {
            int loaderId = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(loaderId));

            if (loaderId == GANG_EINGABE_ID_LOADER) {
                // Drops the cursor so the adapter no longer holds a reference to it once the
                // loader releases it.
                mAdapter.swapCursor(null);
                lv.getEmptyView().setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
    }

    @Override
    public void refreshData() {
        FileLogger.d(TAG, "refreshData()");

        // A null bundle drops any active filter.
        getActivity().getSupportLoaderManager()
                .restartLoader(GANG_EINGABE_ID_LOADER, null, this);
        switchMenu();

        setListSelection(-1);
        // This clears the name field even though setListSelection just filled it; the next
        // onLoadFinished fills it again from actID.
        ClearInputs();
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().getSupportLoaderManager().destroyLoader(GANG_EINGABE_ID_LOADER);
    }

    @Override
    protected SortPref getListSortPrefs() {
        // Table and column names given to the parent's sort handling.
        return new SortPref("gang_tmp", "g_name", "g_order");
    }

}
