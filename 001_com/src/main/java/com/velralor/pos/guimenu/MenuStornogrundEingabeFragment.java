/*
 * Edits Stornogrund records, each holding a name and a schwund flag, stored through
 * DatenbankzugriffLokalAdmin. onCreateView binds the name field and checkbox, then
 * onActivityCreated gets the database, builds the list adapter and starts cursor loader -7. Each
 * finished load fills the adapter and reselects the adapter's actID, whose record is re-read from
 * the database into the inputs. Typing a filter restarts the loader with a filter Bundle. New,
 * commit and delete all write through mLokalDB and track the row in mAdapter.actID, and onPause
 * destroys the loader.
 */
package com.velralor.pos.guimenu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CStornogrundInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

import java.math.BigInteger;

public class MenuStornogrundEingabeFragment extends SubMenuListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
    public static final String TAG = "MenuStornogrundEingabeFragment";

    public static MenuStornogrundEingabeFragment newInstance() {
        MenuStornogrundEingabeFragment f = new MenuStornogrundEingabeFragment();
	    return f;
    }

    /**
     * Parallel arrays handed to the adapter: entry i pairs column lv_from[i] with view lv_to[i]
     * and its search, check and currency flags, so all five must keep the same length and order.
     */
    private static final String[] lv_from = new String[] {"sg_name", "sg_schwund"};
    private static final boolean[] lv_from_search = new boolean[] {true, false};
    private static final int[] lv_from_check = new int[] {1, 0};
    private static final int[] lv_to = new int[] {R.id.sg_konf_item_name, R.id.sg_konf_item_schwund_cb};
    private static final boolean[] lv_isCurrency = new boolean[] {false, false};

	private DatenbankzugriffLokalAdmin mLokalDB;

    private CheckBox mSchwundCb;

    @Override
    protected boolean isInputEmpty() {
        // Only the name counts; the checkbox always has a value, so it never makes the input
        // empty.
        return mNameEt.getText().toString().length() == 0;
    }

    @Override
    public void onResume() {

        // Re-registered on every resume; the callback reports the change marker from StatusCheck
        // as a BigInteger.
        setCheckForChangeListener(new OnCheckForChangeListener() {
            @Override
            public BigInteger onCheckForChange() {
                return StatusCheck.checkForChangesStornogrund();
            }
        });

        super.onResume();
    }

    private void setInputsEnabled(boolean value) {
        mNameEt.setEnabled(value);
        mSchwundCb.setEnabled(value);
    }

    private void ClearInputs() {
        // Skips silently until onCreateView has bound both views; the checked default matches the
        // one setListSelection uses when no record is found.
        if (mNameEt != null && mSchwundCb != null) {
            mNameEt.setText("");
            mSchwundCb.setChecked(true);
        }
    }

    @Override
    protected void setListSelection(long actID) {
        if (mAdapter != null) {
            CStornogrundInfo sg = new CStornogrundInfo();

            // -1 means select the first row; with three rows actID becomes the id of row 0, but
            // with an empty adapter actID stays -1.
            if (actID == -1 && mAdapter.getCount() != 0) {
                mAdapter.actID = mAdapter.getItemId(0);
            } else {
                mAdapter.actID = actID;
            }

            // The inputs are filled from a fresh database read by id, not from the list cursor; a
            // null result blanks the name and rechecks the checkbox.
            sg = (CStornogrundInfo) mLokalDB.getStornogrund(mAdapter.actID);

            if (sg != null) {
                mNameEt.setText(sg.name);
                mSchwundCb.setChecked(sg.inventory_reduction);
            } else {
                mNameEt.setText("");
                mSchwundCb.setChecked(true);
            }
        }
    }

    @Override
    protected void delItem() {
        // Deletes whatever row actID points at, so a selection must exist; the list updates only
        // when a later load runs.
        mLokalDB.DeleteStornogrund(mAdapter.actID);
        keyboardOn(getActivity(), mNameEt, false);
    }


    @Override
    protected void newItem() {
        // An empty-named row is inserted at once to obtain an id, so the following commit updates
        // this row instead of inserting.
        long newSgID = mLokalDB.InsertStornogrund("");
        mAdapter.actID = newSgID;
        setInputsEnabled(true);
        mNameEt.requestFocus();
        ClearInputs();
	    keyboardOn(getActivity(), mNameEt, true);
    }

    @Override
    protected void commitItem(long actID, boolean newItem) {
        // The id is read before actID is overwritten: the edits go to the row being edited while
        // the selection moves to the caller's actID.
        long id      = mAdapter.actID;
        String name    = mNameEt.getText().toString();
        mAdapter.actID = actID;
        boolean schwund = mSchwundCb.isChecked();

        mLokalDB.UpdateStornogrund(id, name, schwund, mAdapter, newItem);
	    keyboardOn(getActivity(), mNameEt, false);
    }

    public MenuStornogrundEingabeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateView()");
        View mainView = inflater.inflate(R.layout.menu_stornogrund_eingabe, container, false);

        mNameEt = (FormEditText)mainView.findViewById(R.id.sg_konf_name_eingabe);
        mSchwundCb = (CheckBox)mainView.findViewById(R.id.sg_konf_schwund_eingabe);

        return mainView;
    }


	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		
        mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        mAdapter = new MyKonfigurationsListAdapter(getActivity(),
                R.layout.menu_stornogrund_eingabe_items,
                null,
                lv_from,
                lv_from_search,
                lv_to,
                lv_isCurrency,
                lv_from_check,
                mNormalColor,
                mErrorColor) {
            @Override
            protected boolean getStatus(int idx, Cursor cursor) {
                // A column is flagged valid only when its text is non-empty.
                return (cursor.getString(idx).length() != 0);
            }

            @Override
            protected String getValue(int idx, Cursor cursor) {
                return "";
            }

            @Override
            protected void notiyFilterChanged(String filter) {
                // An empty filter sends a null Bundle, which makes loadCursor query without a
                // filter.
                Bundle b = null;
                if (filter.length() > 0) {
                    b = new Bundle();
                    b.putString("filter", filter);
                }
                MenuStornogrundEingabeFragment.this.restartLoader(b);
            }
        };

        setListAdapter(mAdapter);
        
        // Every loader callback in this class handles only id -7; initLoader reuses an existing
        // loader with that id.
        getActivity().getSupportLoaderManager().initLoader(-7, null, this);
        
    }

    @Override
    public void restartLoader(Bundle bundle) {
        // The load runs asynchronously, so the selection below still uses the old cursor, and the
        // inputs stay blank until onLoadFinished selects a row again.
        getActivity().getSupportLoaderManager().restartLoader(-7, bundle, this);
        setListSelection(-1);
        ClearInputs();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle bundle) {
        SimpleCursorLoader loader = null;
        try {
            FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));
            switch (id) {
	            case -7:
	                loader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {
	
	                    @Override
	                    public Cursor loadCursor() {
	                        String filter = null;
	                        if (bundle != null) {
	                            filter = bundle.getString("filter");
	                        }
	                        // Without a Bundle the filter stays null, so the whole list is
	                        // queried.
	                        return mLokalDB.getStornogrund(filter);
	                    }
	                };
	                break;
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        return loader;
    }

    @Override
    synchronized public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id));
            switch (id) {
                case -7:
                    // With zero rows the inputs are cleared and disabled so nothing can be typed
                    // for a row that does not exist.
                    mAdapter.swapCursor(data);
                    if (data.getCount() == 0) {
                        ClearInputs();
                        setInputsEnabled(false);
                        lv.getEmptyView().setVisibility(View.VISIBLE);
                    } else {
                        setInputsEnabled(true);
                        lv.getEmptyView().setVisibility(View.INVISIBLE);
                    }
                    intCheckForChanges();
                    // Reselecting actID keeps a just inserted or committed row selected after the
                    // list reloads.
                    setListSelection(mAdapter.actID);
                break;
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    synchronized public void onLoaderReset(Loader<Cursor> loader) {
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(id));
            switch (id) {
                case -7:
                    // The adapter drops its cursor so the old one is no longer used after reset.
                    mAdapter.swapCursor(null);
                    lv.getEmptyView().setVisibility(View.INVISIBLE);
                break;
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }
    
	@Override
	public void refreshData() {
        FileLogger.d(TAG, "refreshData()");
        // The reload carries no filter, so any typed filter is dropped.
        getActivity().getSupportLoaderManager().restartLoader(-7, null, this);

        switchMenu();

		setListSelection(-1);
        ClearInputs();
	}

	@Override
	public void onPause() {

		super.onPause();

        // Destroying the loader releases its cursor while the fragment is paused; a later
        // refreshData or restartLoader creates it again.
        getActivity().getSupportLoaderManager().destroyLoader(-7);
    }
	
    @Override
    protected SortPref getListSortPrefs() {
        // Sorting uses the stornogrund_tmp preference entry with the sg_name and sg_order columns.
        return new SortPref("stornogrund_tmp", "sg_name", "sg_order");
    }
	
}
