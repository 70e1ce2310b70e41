/*
 * Provides an editable list of Ziel records, with a form of one text field and three spinners for
 * the selected record, backed by the local admin database. Two loaders feed it: the Ziel list
 * cursor goes into a MyKonfigurationsListAdapter, and the Zielgruppen cursor fills the group
 * spinner. Picking a row copies the record into the form through setListSelection, and commitItem
 * writes the form back. mAdapter.actID holds the current record id and links list, form and
 * database calls. Loaders start in onActivityCreated, restart on filter or refresh, and are
 * destroyed in onPause.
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
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.mobeta.android.dslv.Bounds;
import com.mobeta.android.dslv.DragSortListView;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CZielInfo;
import com.velralor.pos.common.CZielgruppenInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;
import com.velralor.pos.validator.TischValidator;

import java.math.BigInteger;

import me.drakeet.support.toast.ToastCompat;

public class MenuZielEingabeFragment extends SubMenuListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    public static final String TAG = "MenuZielEingabeFragment";

    /**
     * Cursor-backed adapter for the group spinner; its item ids are the cursor's _id values, so
     * the group value saved and restored is a Zielgruppen row id.
     */
    private SimpleCursorAdapter Zielgruppe_ad;
    /**
     * Size and split spinners use plain ArrayAdapters, whose item id equals the position, so these
     * fields are stored as list positions.
     */
    private ArrayAdapter<String> Size_ad;
    private ArrayAdapter<String> Split_ad;

    /**
     * Obtained in onActivityCreated; every method that reads or writes records needs it set first.
     */
    private DatenbankzugriffLokalAdmin mLokalDB;
    private TischValidator mTischValidator;

    private Spinner mSizeSp;
    private Spinner mSplitSp;
    private Spinner mZielgruppeSp;

    /**
     * Column indexes of the Ziel cursor, resolved on the first finished list load; -1 means not
     * yet resolved.
     */
    private int mZielgruppeCol = -1;
    private int mNameCol = -1;
    private int mSizeCol = -1;
    private int mSplitCol = -1;

    /**
     * Shown in the list when a stored group id no longer matches a Zielgruppen record.
     */
    private String mErrorText;

    /**
     * Parallel arrays, index-aligned with each other and with lv_to: entry i describes the cursor
     * column lv_from[i] shown in view lv_to[i].
     */
    private static final String[] lv_from = {"z_name", "z_size", "_z_ziel_gruppe", "z_split"};
    /**
     * Marks the name and group columns as searchable by the list filter.
     */
    private static final boolean[] lv_from_search = {true, false, true, false};
    private static final int[] lv_from_check = {1, 3, 3, 3};
    private static final int[] lv_to = {
            R.id.z_konf_item_name, R.id.z_konf_item_size,
            R.id.z_konf_item_zielgruppe, R.id.z_konf_item_split
    };
    private static final boolean[] lv_isCurrency = {false, false, false, false};

    /**
     * The group spinner shows only each group's zg_name column in the standard text view.
     */
    private static final String[] Zielgruppe_from = {"zg_name"};
    private static final int[] Zielgruppe_to = {android.R.id.text1};


    private static final int TISCH_LEN_SMALL = 3;
    private static final int TISCH_LEN_MEDIUM = 5;
    private static final int TISCH_LEN_BIG = 14;

    /**
     * Receives the id of the record just deleted; when the database check returns 1 and a listener
     * is registered, a status built from zero with StatusCheck.calcCombStatus is reported to that
     * listener.
     */
    private void checkZielDeleted(long gruppe_id)
    {
        int ret = mLokalDB.checkZielInGeraete(gruppe_id);

        if (ret == 1 && (mStatusChangeListener != null))
        {
            BigInteger NewStz = BigInteger.valueOf(0);
            NewStz = StatusCheck.calcCombStatus(NewStz, 11, 3);
            mStatusChangeListener.onStatusChange(NewStz);
        }
    }

    /**
     * True only when the name is empty and all three spinners have no selection at all; a single
     * filled input makes it false.
     */
    protected boolean isInputEmpty()
    {
        String n = mNameEt.getText().toString();
        long z = mSizeSp.getSelectedItemId();
        long s = mSplitSp.getSelectedItemId();
        long g = mZielgruppeSp.getSelectedItemId();

        return (n.length() == 0
                && z == AdapterView.INVALID_ROW_ID
                && s == AdapterView.INVALID_ROW_ID
                && g == AdapterView.INVALID_ROW_ID);
    }
    public static MenuZielEingabeFragment newInstance()
    {
        MenuZielEingabeFragment f = new MenuZielEingabeFragment();
        return f;
    }

    /**
     * The listener is set before the base resume runs, so it is already in place when the base
     * class works with it.
     */
    @Override
    public void onResume()
    {
        setCheckForChangeListener(new OnCheckForChangeListener()
        {
            @Override
            public BigInteger onCheckForChange()
            {
                return StatusCheck.checkForChangesZiel();
            }
        });
        super.onResume();
    }

    /**
     * After the base class builds the menu, the remove action is turned off whenever the hosting
     * activity's mRuntimeCall flag is set.
     */
    @Override
    public void switchMenu()
    {
        super.switchMenu();

        if(((MyFragmentActivity)getActivity()).mRuntimeCall)
        {
            if(menuRemoveItem != null)
                menuRemoveItem.setEnabled(false);
        }
    }
    private void setInputsEnabled(boolean enabled)
    {
        mNameEt.setEnabled(enabled);
        mSizeSp.setEnabled(enabled);
        mSplitSp.setEnabled(enabled);
        mZielgruppeSp.setEnabled(enabled);
    }
    /**
     * The null checks make this a no-op when the views are not yet inflated, since restartLoader
     * and onLoadFinished can reach it.
     */
    private void ClearInputs()
    {
        if (mNameEt != null && mZielgruppeSp != null && mSizeSp != null && mSplitSp != null)
        {
            mNameEt.setText("");
            clearSpinnerInput(mZielgruppeSp);
            clearSpinnerInput(mSizeSp);
            clearSpinnerInput(mSplitSp);
        }
    }

    /**
     * Chooses the record to show and fills the form from the database copy, not from the list
     * cursor.
     */
    protected void setListSelection(long ID)
    {
        if(mAdapter != null)
        {
            CZielInfo zOjt = new CZielInfo();

            // An id of -1 with a non-empty adapter falls back to the first row's id. With an empty
            // adapter, -1 is kept, and the lookup below then finds nothing and clears the form.
            if (ID == -1L && mAdapter.getCount() != 0)
                mAdapter.actID = mAdapter.getItemId(0);
            else
                mAdapter.actID = ID;

            zOjt = mLokalDB.getZiel(mAdapter.actID);

            if (zOjt != null)
            {
                mNameEt.setText(zOjt.Name);
                // Each spinner is positioned from a stored value: a group row id for the group
                // spinner, a position for size and split.
                setSPSelection(mZielgruppeSp, Zielgruppe_ad, zOjt.Zielgruppe);
                setSPSelection(mSizeSp, Size_ad, zOjt.Size);
                setSPSelection(mSplitSp, Split_ad, zOjt.Split);
            }
            else
            {
                mNameEt.setText("");
                clearSpinnerInput(mZielgruppeSp);
                clearSpinnerInput(mSizeSp);
                clearSpinnerInput(mSplitSp);
            }
        }
    }

    /**
     * Deletion happens first, so the device check below runs against data without the record.
     */
    protected void delItem()
    {
        mLokalDB.DeleteZiel(mAdapter.actID);

        checkZielDeleted(mAdapter.actID);

        keyboardOn(getActivity(), mNameEt, false);
    }

    /**
     * A blank record is inserted at once and made current, so the later commit updates an existing
     * row by id.
     */
    protected void newItem()
    {
        final long id = mLokalDB.InsertZiel("", 0, -1L, 0);

        mAdapter.actID = id;
        setInputsEnabled(true);
        mNameEt.requestFocus();

        // Clearing comes after enabling, so the user starts from an empty, editable form.
        ClearInputs();

        keyboardOn(getActivity(), mNameEt, true);
    }

    /**
     * The record is updated under the id that was current before this call. newCount becomes the
     * current id first, and the adapter receives it too.
     */
    protected void commitItem(long newCount, boolean isNew)
    {
        final long oldID = mAdapter.actID;
        mAdapter.actID = newCount;

        // Size and split are ArrayAdapter ids, that is, positions. Zielgruppe is the cursor row id
        // of the chosen group.
        int Size = (int) mSizeSp.getSelectedItemId();
        long Zielgruppe = mZielgruppeSp.getSelectedItemId();
        int Split = (int) mSplitSp.getSelectedItemId();

        // Runs the field's validators so any error is marked on the field; the name is saved
        // whatever the result.
        mNameEt.testValidity();
        String Name = mNameEt.getText().toString();

        // A false result only produces the split warning toast; the form keeps what was entered.
        boolean bOK = mLokalDB.UpdateZiel(oldID, Name, Size, Zielgruppe, Split, mAdapter, isNew);
        if(!bOK)
            ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_srv_z_konf_toast_split), Toast.LENGTH_SHORT).show();

        keyboardOn(getActivity(), mNameEt, false);
    }
    /**
     * Inflates the form and wires listeners only; adapters and the database handle are attached
     * later, in onActivityCreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FileLogger.d(TAG, "onCreateView()");

        View view = inflater.inflate(R.layout.menu_ziel_eingabe, container, false);

        mNameEt = (FormEditText) view.findViewById(R.id.z_konf_name_eingabe);
        mSizeSp = (Spinner) view.findViewById(R.id.z_konf_size_eingabe);
        mSplitSp = (Spinner) view.findViewById(R.id.z_konf_split_eingabe);
        mZielgruppeSp = (Spinner) view.findViewById(R.id.z_konf_zielgruppe_eingabe);
        mErrorText = (String) view.getResources().getText(R.string.txt_srv_p_konf_error);

        // Keeps the split at or below the size position. For example, with split id 2 selected and
        // size changed to position 1, 2 > 1, so the split resets to position 0 and a toast
        // appears.
        mSizeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                long split = mSplitSp.getSelectedItemId();
                if (split > pos)
                {
                    setSPSelection(mSplitSp, Split_ad, 0);
                    ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_srv_z_konf_toast_split), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
        // Same rule when the split changes: with size at position 1, picking split position 2
        // resets the split to 0 and shows the toast.
        mSplitSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                long size = mSizeSp.getSelectedItemId();
                if (pos > size)
                {
                    setSPSelection(mSplitSp, Split_ad, 0);
                    ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_srv_z_konf_toast_split), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        // Before the spinner opens, its selection is reset to the value saved in the database for
        // the current record. If no record is found, the adapter is set again, which resets the
        // selection. The keyboard is also hidden.
        mSizeSp.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                CZielInfo zOjt = new CZielInfo();
                zOjt = mLokalDB.getZiel(mAdapter.actID);
                if (zOjt != null)
                    restoreSelection(mSizeSp, Size_ad, zOjt.Size);
                else
                    mSizeSp.setAdapter(Size_ad);

                keyboardOn(getActivity(), mNameEt, false);
                // Returning false lets the spinner handle the touch itself and open its dropdown.
                return false;
            }
        });

        // The same restore runs when the spinner is driven by keys.
        mSizeSp.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                CZielInfo zOjt = new CZielInfo();
                zOjt = mLokalDB.getZiel(mAdapter.actID);
                if (zOjt != null)
                    restoreSelection(mSizeSp, Size_ad, zOjt.Size);
                else
                    mSizeSp.setAdapter(Size_ad);

                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        // Same restore for the group spinner, using the stored group id.
        mZielgruppeSp.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                CZielInfo zOjt = new CZielInfo();
                zOjt = mLokalDB.getZiel(mAdapter.actID);
                if (zOjt != null)
                    restoreSelection(mZielgruppeSp, Zielgruppe_ad, zOjt.Zielgruppe);
                else
                    mZielgruppeSp.setAdapter(Zielgruppe_ad);

                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });
        mZielgruppeSp.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                CZielInfo zOjt = new CZielInfo();
                zOjt = mLokalDB.getZiel(mAdapter.actID);
                if (zOjt != null)
                    restoreSelection(mZielgruppeSp, Zielgruppe_ad, zOjt.Zielgruppe);
                else
                    mZielgruppeSp.setAdapter(Zielgruppe_ad);

                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });
        return view;
    }


    public void onActivityCreated(Bundle savedInstanceState)
    {
        FileLogger.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // Fetched here and not in onCreateView, because it needs the activity's application
        // context.
        mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());


        // Created without a cursor; the group loader later supplies one through swapCursor.
        Zielgruppe_ad = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, Zielgruppe_from, Zielgruppe_to);

        // Size labels come from a resource array, and a stored size n is shown as entry n.
        String[] groessen_werte = getActivity().getResources().getStringArray(R.array.ziel_modes_entries);
        this.Size_ad = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, groessen_werte);
        Size_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSizeSp.setAdapter(Size_ad);
        mSizeSp.setPromptId(R.string.txt_Size);

        Zielgruppe_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mZielgruppeSp.setAdapter(Zielgruppe_ad);
        mZielgruppeSp.setPromptId(R.string.txt_Zielgruppe);


        String[] groessen_werte_split = getActivity().getResources().getStringArray(R.array.ziel_split_entries);
        this.Split_ad = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, groessen_werte_split);
        Split_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSplitSp.setAdapter(Split_ad);
        mSplitSp.setPromptId(R.string.txt_Split);


        // Created with no cursor; the list loader fills it in onLoadFinished.
        mAdapter = new MyKonfigurationsListAdapter( getActivity(), R.layout.menu_ziel_eingabe_items,
                                                    null, lv_from, lv_from_search, lv_to, lv_isCurrency,
                                                    lv_from_check, mNormalColor, mErrorColor)
        {
            // Only the group column can report false here: it takes the database status for the
            // stored group id. Every other column keeps true.
            @Override
            protected boolean getStatus(int cIdx, Cursor c)
            {
                boolean rc = true;

                long value = c.getLong(cIdx);

                if (cIdx == mZielgruppeCol)
                {
                    rc = mLokalDB.getZielgruppeStatus(value);
                }
                else if (cIdx == mSizeCol)
                {

                } else if (cIdx == mSplitCol)
                {

                }
                else if (cIdx == mNameCol)
                {

                }
                return rc;
            }
            // Turns stored numbers into display text: a group id becomes the group's name or
            // mErrorText, and a size or split position becomes its resource label, e.g. stored
            // size 2 shows Size_ad.getItem(2).
            @Override
            protected String getValue(int cIdx, Cursor c)
            {
                String value = "";

                long tmpFromDB = c.getLong(cIdx);

                if (cIdx == mZielgruppeCol)
                {
                    CZielgruppenInfo pOjt = mLokalDB.getZielgruppen(tmpFromDB);
                    if (pOjt != null)
                        value = pOjt.Name;
                    else
                        value = mErrorText;
                }
                else if (cIdx == mSizeCol)
                    value = (String) Size_ad.getItem((int)tmpFromDB);
                else if (cIdx == mSplitCol)
                    value = (String) Split_ad.getItem((int)tmpFromDB);

                return value;
            }
            // An empty filter passes null args, so the loader reads with a null filter.
            @Override
            protected void notiyFilterChanged(String filterText)
            {
                Bundle args = null;
                if (filterText.length() > 0)
                {
                    args = new Bundle();
                    args.putString("filter", filterText);
                }
                restartLoader(args);
            }
        };
        setListAdapter(mAdapter);

        // Limits dragging to a run of adjacent rows sharing column 3's value. For rows whose
        // column 3 reads 0,1,1,1,2 and from = 2, the backward scan stops at row 0 so begin = 1,
        // and the forward scan stops at row 4 so end = 3.
        lv.setBoundarysListener(new DragSortListView.BoundarysListener()
        {
            @Override
            public synchronized Bounds getBounds(int from)
            {
                Bounds bounds = new Bounds();
                Cursor c = mAdapter.getCursor();

                // Both scans change the shared adapter cursor, so it is returned to from before
                // each scan and again before returning.
                c.moveToPosition(from);
                bounds.begin = from;
                bounds.end = from;

                // Items with the same value in column 3 form one block
                long fromSplit = c.getLong(3);
                if (c.moveToPrevious())
                {
                    do
                    {
                        long split = c.getLong(3);
                        if (split != fromSplit)
                            break;

                        bounds.begin--;
                    } while (c.moveToPrevious());
                }

                c.moveToPosition(from);
                if (c.moveToNext())
                {
                    do
                    {
                        long split = c.getLong(3);
                        if (split != fromSplit)
                            break;

                        bounds.end++;
                    } while (c.moveToNext());
                }
                c.moveToPosition(from);
                FileLogger.d(TAG, "getBounds from: " + from + ", begin: " + bounds.begin + ", end: " + bounds.end);
                return bounds;
            }
        });

        // -8: Ziel list, -9: Zielgruppen
        FragmentActivity a = getActivity();
        // initLoader reuses an existing loader with the same id, or starts one; both are destroyed
        // again in onPause.
        LoaderManager lm = a.getSupportLoaderManager();
        lm.initLoader(-8, null, this);
        lm.initLoader(-9, null, this);
    }

    /**
     * Restarts only the list loader with the given filter. The selection reset runs at once on the
     * adapter's current cursor, and onLoadFinished sets it again once new data arrives.
     */
    public void restartLoader(Bundle args)
    {
        FragmentActivity a = getActivity();
        LoaderManager lm = a.getSupportLoaderManager();
        lm.restartLoader(-8, args, this);
        setListSelection(-1L);
        ClearInputs();
    }
    /**
     * Unknown ids, and any exception while building a loader, give null after logging.
     */
    public Loader<Cursor> onCreateLoader(int id, final Bundle args)
    {
        SimpleCursorLoader ret = null;
        try
        {
            FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));

            switch(id)
            {
                case -8:
                {
                    ret = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI)
                    {
                        @Override
                        public Cursor loadCursor()
                        {
                            // A null filter asks getZiel for all records.
                            String filterText = null;
                            if (args != null)
                                filterText = args.getString("filter");

                            Cursor c = mLokalDB.getZiel(filterText);
                            return c;
                        }
                    };
                    break;
                }
                case -9:
                {
                    ret = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI)
                    {
                        @Override
                        public Cursor loadCursor()
                        {
                            Cursor c = mLokalDB.getZielgruppen(null);
                            return c;
                        }
                    };
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception ex)
        {
            FileLogger.e(TAG, ex);
        }
        return ret;
    }
    @Override
    public synchronized void onLoadFinished(Loader<Cursor> loader, Cursor c)
    {
        try
        {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id));

            switch(id)
            {
                case -8:
                    // Indexes are looked up only while one of them is still -1, so later loads
                    // reuse them.
                    if (        (mNameCol == -1)
                            ||  (mSizeCol == -1)
                            ||  (mZielgruppeCol == -1)
                            ||  (mSplitCol == -1)
                            )
                    {
                        mNameCol = c.getColumnIndex("z_name");
                        mSizeCol = c.getColumnIndex("z_size");
                        mZielgruppeCol = c.getColumnIndex("_z_ziel_gruppe");
                        mSplitCol = c.getColumnIndex("z_split");
                    }
                    // The getStatus and getValue overrides compare against these indexes, so they
                    // are set before the cursor is swapped in.
                    mAdapter.swapCursor(c);

                    // An empty list clears and locks the form and shows the empty view; any rows
                    // unlock it again.
                    if (c.getCount() == 0)
                    {
                        ClearInputs();
                        setInputsEnabled(false);
                        lv.getEmptyView().setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        setInputsEnabled(true);
                        lv.getEmptyView().setVisibility(View.INVISIBLE);
                    }
                    // Change detection runs after each list load, so it sees the data just swapped
                    // in.
                    intCheckForChanges();
                    break;
                case -9:
                    Zielgruppe_ad.swapCursor(c);
                    break;
                default:
                    break;
            }
            // Runs after either loader, so the form is refilled after the list changes and after
            // the group spinner gets its cursor.
            setListSelection(mAdapter.actID);
        }
        catch (Exception ex)
        {
            FileLogger.e(TAG, ex);
        }
    }

    public synchronized void onLoaderReset(Loader<Cursor> loader)
    {
        try
        {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(id));

            switch(id)
            {
                case -8:
                    // Drops the list cursor and hides the empty view while no data is held.
                    mAdapter.swapCursor(null);
                    lv.getEmptyView().setVisibility(View.INVISIBLE);
                    break;
                case -9:
                    Zielgruppe_ad.swapCursor(null);
                    break;
                default:
                    break;
            }
        }
        catch (Exception ex)
        {
            FileLogger.e(TAG, ex);
        }
    }
    /**
     * Reloads both the list, unfiltered, and the groups, then updates the menu state.
     */
    public void refreshData()
    {
        FileLogger.d(TAG, "refreshData()");

        FragmentActivity a = getActivity();
        LoaderManager lm = a.getSupportLoaderManager();
        lm.restartLoader(-8, null, this);
        lm.restartLoader(-9, null, this);

        switchMenu();
    }

    /**
     * Loaders are destroyed after the base pause; onActivityCreated creates them again.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        FragmentActivity a = getActivity();
        LoaderManager lm = a.getSupportLoaderManager();
        lm.destroyLoader(-8);
        lm.destroyLoader(-9);
    }

    @Override
    protected SortPref getListSortPrefs()
    {
        // The sort settings for this list are these three fixed names, passed to SortPref in this
        // order.
        return new SortPref("ziel_tmp", "z_name", "z_order");
    }
}
