/*
 * Lays out one tab of table buttons in a grid from a loader cursor. onCreateView reads the tab
 * group from the arguments, registers the fragment's tag with the Tische activity, and starts or
 * restarts the loader whose id is that group. swapCursor walks the rows and turns each run of rows
 * with the same table id into a CZiel list; addButton places each list as a button and adds group
 * headings when a zg_name column exists. Buttons are cached by position, so a later cursor only
 * updates their state; reload clears the cache to force a full rebuild.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.gridlayout.widget.GridLayout;
import androidx.loader.content.Loader;

import com.velralor.pos.R;
import com.velralor.pos.common.CZiel;
import com.velralor.pos.common.ScreenDimensions;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.TableButton;

import java.util.ArrayList;
import java.util.Iterator;

import app.log.AppLog;

public class TischeButtonsFragment
extends Fragment
implements OrderListView {
    /**
     * Set when a non-null cursor is swapped in and cleared on null; rows are read only while it is
     * true.
     */
    public boolean hasData;
    public final TableClickListener buttonListener;
    public final TableLongClickListener buttonLongClickListener;
    /**
     * Buttons keyed by layout position; a non-empty cache makes swapCursor reuse the existing
     * views instead of clearing the grid.
     */
    public SparseArray<TableButton> buttonCache;
    public GridLayout tableGrid;
    public View rootView;
    public ScreenDimensions screenDimensions;
    /**
     * Layout position used by addButton: the next cache key, then the grid row and column. All
     * three are reset to zero at the start of each build.
     */
    public int buttonIndex;
    public int currentRow;
    public int currentColumn;
    public int tabGroup = 0;
    public TableButton firstButton;
    public Cursor cursor;
    /**
     * groupFlag stays false until the first heading decision; lastGroupName and currentGroupName
     * compare the groups of consecutive buttons.
     */
    public boolean groupFlag;
    public boolean newGroup;
    public String lastGroupName;
    public String currentGroupName;

    public TischeButtonsFragment() {
        this.firstButton = null;
        this.buttonListener = new TableClickListener(this);
        this.buttonLongClickListener = new TableLongClickListener(this);
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        // Returns the previous cursor to the caller, or null when the same cursor is passed again.
        Cursor oldCursor = this.cursor;
        CZiel pendingZiel = null;
        if (cursor == oldCursor) {
            return null;
        }
        this.cursor = cursor;
        if (cursor != null) {
            this.hasData = true;
            long startTime = System.currentTimeMillis();
            // The grid is missing when the view has not been created yet. The method then waits
            // once for 500 ms on the calling thread; if the root view is still missing, it returns
            // without building and leaves the new cursor stored.
            if (this.tableGrid == null) {
                AppLog.debug("TischeButtonsFragmentNormal", "grid == null");
                if (this.rootView == null) {
                    AppLog.debug("TischeButtonsFragmentNormal", "mView == null 1");
                    try {
                        Thread.sleep(500L);
                    }
                    catch (InterruptedException interruptedException) {
                        AppLog.error("TischeButtonsFragmentNormal", interruptedException);
                    }
                }
                if (this.rootView == null) {
                    AppLog.debug("TischeButtonsFragmentNormal", "mView == null 2");
                    return oldCursor;
                }
                AppLog.debug("TischeButtonsFragmentNormal", "mView != null");
                this.tableGrid = (GridLayout)this.rootView.findViewById(2131363597);
            }
            boolean fromCache = false;
            // A cached set means the buttons already sit in the grid, so the grid is left alone;
            // an empty cache drops all views and starts fresh.
            if (this.buttonCache != null && this.buttonCache.size() != 0) {
                fromCache = true;
                AppLog.debug("TischeButtonsFragmentNormal", "Tische laden(Cache), START");
            } else {
                this.buttonCache = null;
                this.buttonCache = new SparseArray<TableButton>();
                this.tableGrid.removeAllViews();
                AppLog.debug("TischeButtonsFragmentNormal", "Tische erstellen, START, Tab ID: " + this.tabGroup);
            }
            int margin = this.screenDimensions.getMargin();
            int columnCount = this.screenDimensions.getBtWeightSum();
            try {
                ((ViewGroup.MarginLayoutParams)this.tableGrid.getLayoutParams()).setMargins(margin, margin, margin, margin);
                this.tableGrid.setColumnCount(columnCount);
            }
            catch (Exception exception) {
                AppLog.debug("TischeButtonsFragmentNormal", "Komischer Bug???");
                AppLog.error("TischeButtonsFragmentNormal", exception);
            }
            String tableLabel = (String)this.getResources().getText(2131953177);
            if (this.hasData && this.cursor.moveToFirst()) {
                int groupColumn = this.cursor.getColumnIndex("zg_name");
                // An inflater is needed only for group headings, so it is fetched only when the
                // zg_name column exists.
                LayoutInflater inflater = groupColumn == -1 ? null : (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (this.cursor.getCount() > 0) {
                    this.newGroup = true;
                    this.groupFlag = false;
                    this.lastGroupName = null;
                    this.currentColumn = this.buttonIndex = (this.currentRow = 0);
                    this.currentGroupName = null;
                    String groupName = null;
                    long lastTableId = -1L;
                    // Consecutive rows with the same table id become one button; a row with a new id starts the next one
                    rows:
                    while (true) {
                        // pendingZiel holds the row that ended the previous button; it opens the
                        // new list together with its group name.
                        ArrayList<CZiel> arrayList = new ArrayList<CZiel>();
                        if (pendingZiel != null) {
                            arrayList.add(pendingZiel);
                            this.currentGroupName = groupName;
                        }
                        while (true) {
                            long tableId = this.cursor.getLong(3);
                            String tableName = this.cursor.getString(0);
                            int splitId = this.cursor.getInt(1);
                            int splitPart = this.cursor.getInt(2);
                            // A row counts as split when either column 1 or column 2 is not -1.
                            boolean isSplit = splitId != -1 || splitPart != -1;
                            if (groupColumn != -1) {
                                groupName = this.cursor.getString(groupColumn);
                            }
                            CZiel ziel = new CZiel(tableName, tableLabel + ": " + tableName, tableId, isSplit, this.cursor.getInt(4), this.cursor.getInt(5), splitPart, splitId != 0, 0);
                            boolean hasNext = this.cursor.moveToNext();
                            boolean keepCollecting;
                            boolean leftOver;
                            // Example: for ids 5, 5, 7, 8, row 7 differs from lastTableId 5. The
                            // two rows of table 5 then go out as one button, and row 7 waits as
                            // pendingZiel for the next list.
                            if (lastTableId != tableId && lastTableId != -1L) {
                                keepCollecting = false;
                                leftOver = true;
                            } else {
                                arrayList.add(ziel);
                                this.currentGroupName = groupName;
                                keepCollecting = hasNext;
                                leftOver = false;
                            }
                            if (!keepCollecting) {
                                Iterator<CZiel> iterator = arrayList.iterator();
                                while (iterator.hasNext()) {
                                    // tischSplitSize is the number of other rows in the button's
                                    // list, so a table with a single row gets 0.
                                    iterator.next().tischSplitSize = arrayList.size() - 1;
                                }
                                this.addButton(groupColumn, inflater, margin, columnCount, arrayList);
                                if (!hasNext) {
                                    // When the last row starts a new table, it was not added to
                                    // the list yet, so it gets its own one-entry button here.
                                    if (leftOver) {
                                        ArrayList<CZiel> lastList = new ArrayList<CZiel>();
                                        lastList.add(ziel);
                                        this.currentGroupName = groupName;
                                        this.addButton(groupColumn, inflater, margin, columnCount, lastList);
                                    }
                                    break rows;
                                }
                                pendingZiel = ziel;
                                lastTableId = tableId;
                                break;
                            }
                            // Reached only while rows of the same table continue and more rows
                            // remain.
                            lastTableId = tableId;
                        }
                    }
                }
            }
            if (fromCache) {
                AppLog.debug("TischeButtonsFragmentNormal", "Tische geladen(Cache), END, Time: " + (System.currentTimeMillis() - startTime) + "ms");
            } else {
                AppLog.debug("TischeButtonsFragmentNormal", "Tische erstellt, END, Time: " + (System.currentTimeMillis() - startTime) + "ms");
            }
        } else {
            this.hasData = false;
        }
        return oldCursor;
    }

    @Override
    public void setFilter(String filter) {
    }

    @Override
    public final View getEmptyView() {
        return this.firstButton;
    }

    @Override
    public final int getViewType() {
        return this.tabGroup;
    }

    /**
     * The cache is cleared but not set to null, so the next swapCursor takes the empty-cache path
     * and rebuilds the grid.
     */
    @Override
    public final void reload() {
        if (this.buttonCache != null) {
            this.buttonCache.clear();
        }
    }

    /**
     * Places a new button at buttonIndex, or only updates its state when the cache already holds
     * one. Row and column advance for every button, so new buttons follow the cached ones.
     */
    public final void addButton(int groupColumn, LayoutInflater layoutInflater, int margin, int columnCount, ArrayList<CZiel> list) {
        TableButton cachedButton = this.buttonCache.get(this.buttonIndex);
        if (groupColumn != -1) {
            // A heading starts when the group name differs from the previous non-null one, or for
            // the very first button.
            if (!this.currentGroupName.equals(this.lastGroupName) && this.lastGroupName != null || !this.groupFlag) {
                this.newGroup = true;
                this.groupFlag = true;
            } else {
                this.newGroup = false;
            }
            if (this.newGroup) {
                // Moves past the last button row so the heading gets a row of its own; at the top
                // it stays at row 0.
                if (this.currentRow != 0) {
                    ++this.currentRow;
                }
                // With a cached button the heading view is already in the grid, so only the row
                // counters move.
                if (cachedButton == null) {
                    View header = layoutInflater.inflate(R.layout.tischauswahl_tische_zielgruppe, null);
                    ((TextView)header.findViewById(R.id.table_buttons_title)).setText(this.currentGroupName);
                    GridLayout.LayoutParams headerParams = new GridLayout.LayoutParams(GridLayout.spec(this.currentRow, GridLayout.FILL), GridLayout.spec(0, columnCount, GridLayout.FILL));
                    headerParams.setMargins(margin, margin, margin, margin);
                    this.tableGrid.addView(header, headerParams);
                }
                ++this.currentRow;
                this.currentColumn = 0;
            }
            this.lastGroupName = this.currentGroupName;
        }
        // The button's width in columns comes from the size of the first entry, and a button that
        // does not fit in the remaining columns wraps to a new row. Example: with 4 columns, a
        // button of width 2 at column 3 wraps to column 0 of the next row.
        int btWeight = this.screenDimensions.getBtWeight(list.get(0).size);
        if (this.currentColumn + btWeight > columnCount) {
            this.currentColumn = 0;
            ++this.currentRow;
        }
        if (cachedButton == null) {
            TableButton tableButton = new TableButton(this.getActivity(), list, ((Tische)this.getActivity()).unpaidIcon, ((Tische)this.getActivity()).paidIcon, ((Tische)this.getActivity()).unprocessedIcon, this.buttonListener, this.buttonLongClickListener, false);
            GridLayout.LayoutParams buttonParams = new GridLayout.LayoutParams(GridLayout.spec(this.currentRow, GridLayout.FILL), GridLayout.spec(this.currentColumn, btWeight, GridLayout.FILL));
            buttonParams.setMargins(margin, margin, margin, margin);
            this.tableGrid.addView(tableButton, buttonParams);
            // The first button built becomes the view that getEmptyView returns.
            if (this.buttonIndex == 0) {
                this.firstButton = tableButton;
            }
            this.buttonCache.put(this.buttonIndex, tableButton);
        } else {
            cachedButton.setNewState(list);
        }
        this.currentColumn += btWeight;
        ++this.buttonIndex;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.tischauswahl_tische_fragment, viewGroup, false);
        AppLog.debug("TischeButtonsFragmentNormal", "onCreateView()");
        if (this.getArguments() != null) {
            this.tabGroup = this.getArguments().getInt("gruppe");
        }
        this.screenDimensions = ScreenDimensions.getInstance(this.getActivity());
        String tag = this.getTag();
        ((Tische)this.getActivity()).setTabFragment(this.tabGroup, tag);
        this.tableGrid = (GridLayout)this.rootView.findViewById(2131363597);
        int group = this.tabGroup;
        FragmentActivity activity = this.getActivity();
        // The loader id is the tab group. An existing loader that is not reset is restarted,
        // otherwise a new one is initialised, and both report to the activity's tischeFragment.
        Loader<?> loader = activity.getSupportLoaderManager().getLoader(group);
        if (loader != null && !loader.isReset()) {
            activity.getSupportLoaderManager().restartLoader(group, null, ((Tische)activity).tischeFragment);
            AppLog.debug("TischeButtonsFragmentNormal", "restart Loader: " + group);
        } else {
            activity.getSupportLoaderManager().initLoader(group, null, ((Tische)activity).tischeFragment);
            AppLog.debug("TischeButtonsFragmentNormal", "init Loader: " + group);
        }
        // A fresh cache here means the first swapCursor after the view is created builds every
        // button anew.
        this.buttonCache = new SparseArray<TableButton>();
        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        // The views and the cache are released together with the view; exceptions during cleanup
        // are ignored, so super.onDestroyView still runs.
        try {
            if (this.tableGrid != null) {
                this.tableGrid.removeAllViews();
                this.tableGrid = null;
            }
            if (this.buttonCache != null) {
                this.buttonCache.clear();
                this.buttonCache = null;
            }
            this.rootView = null;
        }
        catch (Exception exception) {
        }
        super.onDestroyView();
    }
}
