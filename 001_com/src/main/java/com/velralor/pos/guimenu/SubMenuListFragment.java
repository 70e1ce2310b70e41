/*
 * Base list fragment for configuration screens that edit rows in a drag-sortable list, with add,
 * remove, commit, sort and search actions in the options menu. Subclasses do the data work through
 * the abstract hooks, while this class decides when to call them. The mode field tracks whether a
 * freshly added row is still being filled in, and such a row is deleted instead of committed when
 * it is left empty. Search text is forwarded to the adapter as a filter. Change checks are
 * reported to the host activity only in dual-pane layouts.
 */
package com.velralor.pos.guimenu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.ListFragment;

import com.andreabaccega.widget.FormEditText;
import com.mobeta.android.dslv.DragSortListView;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

public abstract class SubMenuListFragment extends ListFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener{
    
    private final static String TAG = "SubMenuListFragment";
    
    /**
     * MODE_ADD is set after newItem has created a row that is not yet committed; MODE_DONE is the
     * starting value and the state after a delete.
     */
    protected static enum Modes {
        MODE_ADD, MODE_DONE
    }
    
    protected OnCheckForChangeListener mCheckForChangeListener; // Interner Listener
    protected OnStatusChangeListener mStatusChangeListener;
    protected MenuButtonStatus StatusCheck;
    /**
     * Adapter with no entries, set on spinners to show them blank; it is created in
     * onActivityCreated, so the spinner helpers rely on that having run.
     */
    private ArrayAdapter<Integer> empty_ad;
    
    private boolean mDualPane;
    
    protected DragSortListView lv;
    private SearchView mSearchView;
    protected MenuItem menuAddItem;
    protected MenuItem menuRemoveItem;
    protected MenuItem menuCommitItem;
    private MenuItem menuSortItem;
    
    /**
     * Set by the commit menu action and consumed by the next intCheckForChanges call, which then
     * scrolls the committed row into view.
     */
    private boolean mScrollTriggered;
    
    protected Modes mode = Modes.MODE_DONE;
    protected MyKonfigurationsListAdapter mAdapter;
    
    protected int mNormalColor, mErrorColor;
    
    protected FormEditText mNameEt;
    
    /**
     * Taken from getListSortPrefs when the menu is built; it is non-null exactly when the sort
     * item is visible.
     */
    private SortPref mSortPrefs;
    
    /**
     * Holds the table and the two field names passed to autoSorting, plus the direction chosen in
     * the sort dialog.
     */
    public static class SortPref {
        public String mTable;
        public String mSortField;
        public String mOrderField;
        public boolean mSortDown;
        
        public SortPref(String table, String sortField, String orderField) {
            mTable = table;
            mSortField = sortField;
            mOrderField = orderField;
        }
    }
    
    protected void keyboardOn(Context context, View view, boolean status) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        KeyboardHelper.toggleKeyboard(context, view, status);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mStatusChangeListener = (OnStatusChangeListener) activity;
            mDualPane = !(activity instanceof SubMenuActivity);
        } catch (ClassCastException e) {
            FileLogger.e(TAG, e);
        }
    }
    
    @Override
    public void onResume() {
        FileLogger.d(TAG, "onResume()");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }
    
    protected void switchMenu() {
        // All four items must exist, so this does nothing before onCreateOptionsMenu has run; it
        // only enables items and list dragging and never disables anything.
        if (menuRemoveItem != null && menuAddItem != null && menuCommitItem != null && menuSortItem != null) {
            menuRemoveItem.setEnabled(true);
            menuAddItem.setEnabled(true);
            menuCommitItem.setEnabled(true);
            menuSortItem.setEnabled(true);
            if (lv != null) {
                lv.setDragEnabled(true);
            }
        }
    }
    
    /**
     * Registrierung des Callback-Interfaces
     * 
     * @param listener Interface
     */
    public void setCheckForChangeListener(OnCheckForChangeListener listener) {
        mCheckForChangeListener = listener;
    }
    
    /**
     * Interner Listener CallBack
     */
    protected void intCheckForChanges() {
        try {
            if (mDualPane && mStatusChangeListener != null && mCheckForChangeListener != null) {
                mStatusChangeListener.onStatusChange(mCheckForChangeListener);
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        // Runs even when no change check was forwarded, so a pending scroll also happens in
        // single-pane layouts.
        if (mScrollTriggered) {
            mScrollTriggered = false;
            scrollToPos();
        }
    }
    
    @Override
    public void onPause() {
        // saveAndCleanUp ends in intCheckForChanges, which needs mCheckForChangeListener, so the
        // listener is cleared only afterwards; the search view is then collapsed so it does not
        // stay open across a pause.
        saveAndCleanUp();
        mCheckForChangeListener = null;
        if (mSearchView != null) {
            if (!mSearchView.isIconified()) {
                mSearchView.setIconified(true);
            }
        }
        super.onPause();
    }
    
    public void saveAndCleanUp() {
        try {
            // Any failure in these steps, such as lv still being null before onActivityCreated, is
            // logged and skips the remaining steps.
            lv.getEmptyView().setVisibility(View.INVISIBLE);
            // A row that was added but left empty is deleted rather than saved; the commit below
            // still runs with the adapter's current id and drop flag.
            if (mode == Modes.MODE_ADD && isInputEmpty()) {
                delItem();
                mode = Modes.MODE_DONE;
            }
            commitItem(mAdapter.actID, mAdapter.mWasDropped);
            mAdapter.mWasDropped = false;
            intCheckForChanges();
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }
    
    public abstract void refreshData();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreate()");
        // Without this call the fragment never receives onCreateOptionsMenu, and the menu item
        // fields stay null.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        
        inflater.inflate(R.menu.konfigurationsaddremovemenue, menu);
        menuRemoveItem = menu.findItem(R.id.opt_KonfigurationRemove);
        menuAddItem = menu.findItem(R.id.opt_KonfigurationAdd);
        menuCommitItem = menu.findItem(R.id.opt_KonfigurationCommit);
        menuSortItem = menu.findItem(R.id.opt_KonfigurationSort);
        if ((mSortPrefs = getListSortPrefs()) != null) {
            menuSortItem.setVisible(true);
        } else {
            menuSortItem.setVisible(false);
        }
        MenuItem searchItem = menu.findItem(R.id.opt_KonfigurationSearch);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Collapsing the search item clears both the filter and the query text; returning false
        // when there is no adapter keeps the item expanded.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                
                return true;
            }
            
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (mAdapter != null) {
                    mAdapter.setFilter("");
                    if (mSearchView != null) {
                        mSearchView.setQuery("", false);
                        mSearchView.clearFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        mSearchView.setOnQueryTextListener(this);
        
        // Each of the two background changes below fails silently when the view is not found or
        // has another type, which leaves the default look.
        try {
            int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            EditText searchPlate = ((EditText) mSearchView.findViewById(id));
            searchPlate.setBackgroundResource(R.drawable.my_textfield_searchview_holo_light);
        } catch (Exception e) {
        }
        try {
            int id = R.id.search_plate;
            LinearLayout searchPlate = ((LinearLayout) mSearchView.findViewById(id));
            searchPlate.setBackgroundResource(R.drawable.my_textfield_searchview_holo_light);
        } catch (Exception e) {
        }
        switchMenu();
    }
    
    @Override
    public boolean onQueryTextChange(String newText) {
        if (mAdapter != null) {
            mAdapter.setFilter(newText);
        }
        // Returning false keeps the search view's default handling; the filter is applied on each
        // keystroke and again on submit.
        return false;
    }
    
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (mAdapter != null) {
            mAdapter.setFilter(query);
        }
        return false;
    }
    
    @Override
    public boolean onClose() {
        if (mAdapter != null) {
            mAdapter.setFilter("");
        }
        return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.opt_KonfigurationRemove:
            delItem();
            mode = Modes.MODE_DONE;
            // Deletes through the subclass, ends add mode and passes -1 so the subclass clears the
            // list selection.
            setListSelection(-1);
            break;
        case R.id.opt_KonfigurationAdd:
            Cursor c = mAdapter.getCursor();
            if (c != null) {
                int cnt = c.getCount();
                // A row is added only when a cursor exists and the current input is not empty or
                // the list has no rows: with 0 rows an add always proceeds, but with 3 rows and an
                // empty input nothing happens.
                if (!isInputEmpty() || cnt == 0) {
                    // A previously added row that is still open is committed before the next one
                    // is created.
                    if (mode == Modes.MODE_ADD) {
                        commitItem(mAdapter.actID, mAdapter.mWasDropped);
                        mAdapter.mWasDropped = false;
                    }
                    newItem();
                    mode = Modes.MODE_ADD;
                }
            }
            break;
        case R.id.opt_KonfigurationCommit:
            commitItem(mAdapter.actID, mAdapter.mWasDropped);
            mAdapter.mWasDropped = false;
            // The scroll itself happens later, when intCheckForChanges next runs.
            mScrollTriggered = true;
            break;
        case R.id.opt_KonfigurationSort:
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
            builder.setTitle(R.string.txt_dlg_konf_sort_title);
            // Each time the dialog opens, the direction resets to match the first choice, which is
            // preselected; picking any other entry sets mSortDown.
            mSortPrefs.mSortDown = false;
            builder.setSingleChoiceItems(R.array.dialog_konf_sort, 0, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSortPrefs.mSortDown = which != 0;
                    
                }
            });
            builder.setPositiveButton(R.string.txt_dlg_konf_sort_ok, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // mSortPrefs is non-null here because the sort item is only visible when
                    // getListSortPrefs returned a value.
                    DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext()).autoSorting(mSortPrefs.mTable, mSortPrefs.mSortField, mSortPrefs.mOrderField, mSortPrefs.mSortDown);
                    dialog.dismiss();
                    
                }
            });
            builder.setNegativeButton(R.string.txt_dlg_konf_sort_cancel, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    
                }
            });
            builder.create().show();
            break;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    protected abstract void setListSelection(long pos);
    
    protected abstract SortPref getListSortPrefs();
    
    private void scrollToPos() {
        // Posting defers the scroll to a later pass of the current thread's message loop, so it
        // runs after the calling code has returned.
        new Handler().post(new Runnable() {
            
            @Override
            public void run() {
                try {
                    // Nothing happens when actID is 0 or less, and any exception during the lookup
                    // is ignored.
                    if (mAdapter.actID > 0) {
                        int pos1 = lv.getFirstVisiblePosition();
                        int pos2 = lv.getLastVisiblePosition();
                        Cursor c = mAdapter.getCursor();
                        int pos = 0;
                        // Column 0 of each cursor row is compared with actID to find its index; if
                        // no row matches, pos ends equal to the row count.
                        if (c.moveToFirst()) {
                            do {
                                if (c.getLong(0) == mAdapter.actID) {
                                    break;
                                } else {
                                    pos++;
                                }
                            } while (c.moveToNext());
                        }
                        FileLogger.d(TAG, "pos1: " + pos1 + ", pos2: " + pos2+ ", pos: " + pos + ", mAdapter.actID: " + mAdapter.actID);
                        // Scrolls only when the row is at or beyond an edge of the visible range:
                        // with rows 5 to 12 visible, pos 3 or 12 calls setSelection, while pos 8
                        // does not.
                        if (pos <= pos1 || pos >= pos2) {
                            lv.setSelection(pos);
                        }
                    }
                } catch (Exception e) {
                }
                
            }
        });
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Hides the keyboard of the name field before the selection moves.
        keyboardOn(getActivity(), mNameEt, false);
        
        if (mode == Modes.MODE_ADD && isInputEmpty()) {
            delItem();
            mode = Modes.MODE_DONE;
        } else {
            // Commits using the clicked row's id rather than actID, then clears the drop flag.
            commitItem(id, mAdapter.mWasDropped);
            mAdapter.mWasDropped = false;
        }
        
        super.onListItemClick(l, v, position, id);
    }
    
    protected abstract void commitItem(long id, boolean refresh);
    
    protected abstract void delItem();
    
    public abstract void restartLoader(Bundle args);
    
    protected abstract void newItem();
    
    protected abstract boolean isInputEmpty();
    
    /**
     * Empty hook that subclasses can override to receive dialog results.
     */
    public void onDlgClick(int id, boolean status, Bundle args) {
    };
    
    public boolean checkSearchBarOpen() {
        if (mSearchView != null) {
            // isShown is true only if the search view and all its ancestors are visible, and this
            // returns false before the menu exists.
            return mSearchView.isShown();
        }
        return false;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must be set before any spinner helper below runs, since they fall back to this empty
        // adapter.
        empty_ad = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_dropdown_item);
        // The layout must supply a DragSortListView as the list, otherwise this cast throws.
        lv = (DragSortListView) getListView();
        lv.setDragEnabled(true);
        StatusCheck = new MenuButtonStatus(getActivity().getApplicationContext());
        // Colors that subclasses use to mark invalid input and to restore normal text.
        mErrorColor = getResources().getColor(R.color.produkte_error);
        mNormalColor = getResources().getColor(R.color.textfarbe);
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * Scans linearly by item id and returns the first match, or -1 when nothing matches or the
     * adapter is empty.
     */
    private int getPosById(Spinner sp, long toSet) {
        BaseAdapter adapter = (BaseAdapter) sp.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == toSet) {
                return i;
            }
        }
        return -1;
    }
    
    private int getPosByValue(Spinner sp, String toSet) {
        BaseAdapter adapter = (BaseAdapter) sp.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Uses String equality, so only items whose value equals toSet match.
            if (toSet.equals(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Unlike setSPSelection, a missing id keeps the new adapter with its default selection.
     */
    protected void restoreSelection(Spinner sp, BaseAdapter adapter, long toSet) {
        sp.setAdapter(adapter);
        int pos = getPosById(sp, toSet);
        if (pos != -1) {
            sp.setSelection(pos);
        }
    }
    
    /**
     * When toSet is not found, the spinner gets the empty adapter so it shows no value at all.
     */
    protected void setSPSelection(Spinner sp, BaseAdapter adapter, long toSet) {
        sp.setAdapter(adapter);
        int pos = getPosById(sp, toSet);
        if (pos != -1) {
            sp.setSelection(pos);
        } else {
            sp.setAdapter(empty_ad);
        }
    }
    
    /**
     * Works like the id version but matches by item value.
     */
    protected void setSPSelection(Spinner sp, BaseAdapter adapter, String toSet) {
        sp.setAdapter(adapter);
        int pos = getPosByValue(sp, toSet);
        if (pos != -1) {
            sp.setSelection(pos);
        } else {
            sp.setAdapter(empty_ad);
        }
    }
    
    protected void clearSpinnerInput(Spinner sp) {
        sp.setAdapter(empty_ad);
    }
    
}
