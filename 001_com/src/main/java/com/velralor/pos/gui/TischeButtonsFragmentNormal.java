/*
 * Shows one tab's tables as a grid of buttons, built from a cursor that the host activity's loader
 * passes in through swapCursor. CreateTables walks the cursor and merges consecutive rows that
 * share a group id (column 3) into one list, and drawTableButtons places each list as a
 * TableButton in a GridLayout, adding a header row when the zg_name value changes. Row, column,
 * button index and header state are fields shared by the two methods and are reset at the start of
 * each pass. Buttons are cached by draw index, so later passes refresh them through setNewState
 * instead of rebuilding them, and resetButtons empties the cache to force a full rebuild.
 */
package com.velralor.pos.gui;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.gridlayout.widget.GridLayout;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CZiel;
import com.velralor.pos.common.ScreenDimensions;
import com.velralor.pos.guihelper.TableButton;
import com.velralor.pos.guihelper.TableSubButton;

import java.util.ArrayList;

public class TischeButtonsFragmentNormal extends Fragment implements TischeButtonsFragment {

    private static final String TAG = "TischeButtonsFragmentNormal";

    /**
     * Read from the "gruppe" argument; also used as the loader id in restartLoader.
     */
    private int mTabID = 0;
    private View mView;
    private GridLayout grid;

    private Cursor mCursor;
    private boolean mDataValid;

    /**
     * The button drawn at index 0, set only when that button is newly created.
     */
    private View mFirstView = null;

    /**
     * Keyed by mBtIdx, the position of a button in draw order; a non-empty cache puts CreateTables
     * into update mode.
     */
    private SparseArray<TableButton> buttonCache;

    private ScreenDimensions mScreenDimensions;
    private static final boolean mCachingEnabled = true;


    /**
     * Current grid cell and next button index, reset by CreateTables and advanced by
     * drawTableButtons.
     */
    int mCol, mRow, mBtIdx;
    boolean mNewLine;
    boolean mFirstNewLine;
    String mLastZielgruppeStr, mZielgruppeStr;

    /**
     * Only re-runs the query and stores its result in mDataValid; the grid is not redrawn here.
     */
    protected void onContentChanged() {
        if (mCursor != null && !mCursor.isClosed()) {
            mDataValid = mCursor.requery();
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor again returns null rather than handing it back as the old
        // one.
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;

        mCursor = newCursor;
        if (newCursor != null) {
            mDataValid = true;
            // A non-null cursor triggers a redraw; a null cursor only marks the data invalid and
            // leaves the grid as it is.
            CreateTables();
        } else {
            mDataValid = false;
        }
        return oldCursor;
    }

    @Override
    public View getFirstView() {
        return mFirstView;
    }

    private void CreateTables() {

        long start = System.currentTimeMillis();
        boolean FirstLoadFromCache = false;

        // The grid is null if this runs before onCreateView or after onDestroyView; it waits once
        // for 500 ms on the calling thread and then gives up if the view is still missing.
        if (grid == null) {
            FileLogger.d(TAG, "grid == null");
            if (mView == null) {
                FileLogger.d(TAG, "mView == null 1");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    FileLogger.e(TAG, e);
                }
            }
            if (mView == null)
            {
                FileLogger.d(TAG, "mView == null 2");
                return;
            }
            FileLogger.d(TAG, "mView != null");

            grid = (GridLayout) mView.findViewById(R.id.table_buttons);
        }


        // mCachingEnabled is a constant true, so the cache decides: an empty cache means a full
        // rebuild from an empty grid, otherwise the existing views stay and are updated by index.
        if (!mCachingEnabled || (buttonCache == null || buttonCache.size() == 0)) {
            buttonCache = null;
            buttonCache = new SparseArray<TableButton>();
            FirstLoadFromCache = true;

            grid.removeAllViews();
            FileLogger.d(TAG, "Tische erstellen, START, " + "Tab ID: " + mTabID);
        } else {
            FileLogger.d(TAG, "Tische laden(Cache), START");
        }


        int margin = mScreenDimensions.getMargin();
        int weightSum = mScreenDimensions.getBtWeightSum();
        LayoutInflater mLayoutInflater = null;

        try {
            ViewGroup.MarginLayoutParams gridParams = (ViewGroup.MarginLayoutParams) grid.getLayoutParams();
            gridParams.setMargins(margin, margin, margin, margin);
            // The column count equals the weight sum, so a button with weight w spans w columns.
            grid.setColumnCount(weightSum);
        } catch (Exception e) {
            FileLogger.d(TAG, "Komischer Bug???");
            FileLogger.e(TAG, e);
        }



        String mTisch = (String) getResources().getText(R.string.txt_Tisch);
        int zgCol = -1;
        String zgName = null;

        if (mDataValid) {
            // On an empty cursor moveToFirst fails and nothing is drawn.
            if (mCursor.moveToFirst()) {
                zgCol = mCursor.getColumnIndex("zg_name");

                // The inflater is needed only for group headers, which drawTableButtons draws only
                // when the zg_name column exists.
                if (zgCol != -1) {
                    mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }

                if (mCursor.getCount() > 0) {

                    // Resetting these on each pass restarts mBtIdx at 0, so button positions line
                    // up with the cache keys from the first build.
                    mNewLine = true;
                    mFirstNewLine = false;
                    mLastZielgruppeStr = null;
                    mRow = 0;
                    mCol = 0;
                    mBtIdx = 0;
                    mZielgruppeStr = null;


                    long gruppe = -1, gruppeTmp;
                    String tischName;
                    boolean multiBelegung = false;
                    CZiel mZiel = null;
                    int tischSize = 0;
                    boolean tischShowStatus = false;

                    boolean moveToNext = false;

                    boolean continueGruppe;
                    boolean gruppeChanged;

                    // consecutive rows of the same group are combined into one button
                    do {
                        // mZiel holds the row that ended the previous group; it was read but not
                        // added, so it becomes the first entry of the new list.
                        ArrayList<CZiel> tischList = new ArrayList<>();
                        if (mZiel != null) {
                            tischList.add(mZiel);
                            mZielgruppeStr = zgName;
                        }

                        do {
                            gruppeTmp = gruppe;
                            // Column layout: 0 table name, 1 status flag, 2 size, 3 group id;
                            // columns 4 and 5 are passed straight to CZiel.
                            gruppe = mCursor.getLong(3);

                            tischName = mCursor.getString(0);
                            tischShowStatus = (mCursor.getInt(1) != 0);
                            tischSize = mCursor.getInt(2);

                            // False only when both columns 1 and 2 hold -1.
                            multiBelegung = (mCursor.getInt(1) != -1 || mCursor.getInt(2) != -1);

                            if (zgCol != -1) {
                                zgName = mCursor.getString(zgCol);
                            }

                            mZiel = new CZiel(tischName, mTisch + ": " + tischName, gruppe, multiBelegung, mCursor.getInt(4), mCursor.getInt(5), tischSize, tischShowStatus, 0);

                            // The cursor moves on before the group check, so a row that starts a
                            // new group is already consumed and survives only in mZiel.
                            moveToNext = mCursor.moveToNext();

                            // Example with groups 5, 5, 7: rows 1 and 2 are added, while row 3
                            // differs from 5, is not added and sets gruppeChanged; [r1, r2] is
                            // drawn and then, since the cursor is exhausted, [r3] is drawn alone.
                            if (gruppeTmp != gruppe && gruppeTmp != -1) {
                                continueGruppe = false;
                                gruppeChanged = true;
                            } else {
                                tischList.add(mZiel);
                                mZielgruppeStr = zgName;
                                // The inner loop also ends at the end of the cursor.
                                continueGruppe = moveToNext;
                                gruppeChanged = false;
                            }

                        } while (continueGruppe);

                        // Counts the extra entries: a single table gets 0 and a group of three
                        // gets 2.
                        for (CZiel tmp : tischList) {
                            tmp.tischSplitSize = tischList.size() - 1;
                        }
                        drawTableButtons(zgCol, mLayoutInflater, margin, weightSum, tischList);

                        // At the end of the cursor, a last row that opened a new group is still
                        // pending in mZiel and is drawn on its own; otherwise it is already in the
                        // list just drawn.
                        if (!moveToNext) {
                            if (gruppeChanged) {

                                tischList = new ArrayList<>();
                                tischList.add(mZiel);
                                mZielgruppeStr = zgName;
                                drawTableButtons(zgCol, mLayoutInflater, margin, weightSum, tischList);
                            }
                            break;
                        }

                    } while (true);
                }
            }
        }

        if (FirstLoadFromCache) {
            FileLogger.d(TAG, "Tische erstellt, END, Time: " + ((System.currentTimeMillis() - start)) + "ms");
        } else {
            FileLogger.d(TAG, "Tische geladen(Cache), END, Time: " + ((System.currentTimeMillis() - start)) + "ms");
        }
    }

    private View drawTableButtons(int zgCol, LayoutInflater mLayoutInflater, int margin, int weightSum, ArrayList<CZiel> tischList) {

        // On a cache hit only the button state changes, and the row, column and headers stay as
        // placed in the build pass.
        TableButton mButton = buttonCache.get(mBtIdx);
        if (mButton == null) {

            if (zgCol != -1) {

                // A header is drawn before the first button, because mFirstNewLine starts false,
                // and again whenever the group name differs from the previous one.
                if ((mZielgruppeStr.equals(mLastZielgruppeStr) || mLastZielgruppeStr == null) && mFirstNewLine) {
                    mNewLine = false;
                } else {
                    mNewLine = true;
                    mFirstNewLine = true;
                }

                if (mNewLine) {
                    // A header takes a row of its own across all weightSum columns; the row moves
                    // on first unless still at the top, so a partly filled row is never shared.
                    if (mRow != 0) {
                        mRow++;
                    }

                    View vi = mLayoutInflater.inflate(R.layout.tischauswahl_tische_zielgruppe, null);
                    ((TextView) vi.findViewById(R.id.table_buttons_title)).setText(mZielgruppeStr);
                    GridLayout.LayoutParams mParams = new GridLayout.LayoutParams(
                            GridLayout.spec(mRow, GridLayout.FILL),
                            GridLayout.spec(0, weightSum, GridLayout.FILL));
                    mParams.setMargins(margin, margin, margin, margin);
                    grid.addView(vi, mParams);
                    mRow++;
                    mCol = 0;
                }

                mLastZielgruppeStr = mZielgruppeStr;
            }

            // Wraps when the button would overflow: with weightSum 6, mCol 4 and weight 3, 7 > 6
            // moves it to column 0 of the next row.
            int weight = mScreenDimensions.getBtWeight(tischList.get(0).size);
            if (mCol + weight > weightSum) {
                mCol = 0;
                mRow++;
            }

            // The host activity must be a Tische, which supplies the three state icons.
            mButton = new TableButton(getActivity(), tischList, ((Tische) getActivity()).mIconNichtBezahlt, ((Tische) getActivity()).mIconBezahlt, ((Tische) getActivity()).mIconNichtBearbeitet,
                    intTableClickListener, intTableLongClickListener, false);
            GridLayout.LayoutParams mParams = new GridLayout.LayoutParams(
                    GridLayout.spec(mRow, GridLayout.FILL),
                    GridLayout.spec(mCol, weight, GridLayout.FILL));
            mParams.setMargins(margin, margin, margin, margin);
            grid.addView(mButton, mParams);

            if (mBtIdx == 0 && mCachingEnabled) {
                mFirstView = mButton;
            }

            if (mCachingEnabled) {
                buttonCache.put(mBtIdx, mButton);
            }

            // The next button starts right after this one's span.
            mCol += weight;
        } else {
            mButton.setNewState(tischList);
        }
        // The index advances on hits and misses alike, so it keeps counting lists in draw order;
        // the return value is always null.
        mBtIdx++;
        return null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.tischauswahl_tische_fragment, container, false);

        FileLogger.d(TAG, "onCreateView()");


        if (getArguments() != null) {
            mTabID = getArguments().getInt("gruppe");
        }

        // Screen metrics must be set before any cursor arrives, because CreateTables reads margin
        // and weights from them.
        mScreenDimensions = ScreenDimensions.getInstance(getActivity());
        String mTag = this.getTag();

        ((Tische) getActivity()).setTabFragment(mTabID, mTag);

        grid = mView.findViewById(R.id.table_buttons);

        restartLoader(mTabID);


        // Each new view starts with an empty cache, so the first cursor after it causes a full
        // build.
        if (mCachingEnabled) {
            buttonCache = new SparseArray<TableButton>();
        }

        return mView;
    }

    @Override
    public void swapJsonRoom(String roomJson) {

    }


    /**
     * Clearing grid and cache means the next view begins with a full build; any exception here is
     * dropped.
     */
    public void onDestroyView() {
        try {
            if (grid != null) {
                grid.removeAllViews();
                grid = null;
            }
            if (buttonCache != null) {
                buttonCache.clear();
                buttonCache = null;
            }
            mView = null;
        } catch (Exception e) {

        }
        super.onDestroyView();
    }


    @Override
    public void resetButtons() {
        // An empty cache makes the next CreateTables pass rebuild every view.
        if (mCachingEnabled && buttonCache != null) {
            buttonCache.clear();
        }
    }

    @Override
    public int getTabId() {
        return mTabID;
    }

    private void restartLoader(int id) {
        FragmentActivity ac = getActivity();
        // Restarts a loader that exists and is not reset, otherwise initialises it; the activity's
        // getFragmentContext supplies the callbacks in both cases.
        Loader l = ac.getSupportLoaderManager().getLoader(id);
        if (l != null && !l.isReset()) {
            ac.getSupportLoaderManager().restartLoader(id, null, ((Tische) ac).getFragmentContext());
            FileLogger.d(TAG, "restart Loader: " + id);
        } else {
            ac.getSupportLoaderManager().initLoader(id, null, ((Tische) ac).getFragmentContext());
            FileLogger.d(TAG, "init Loader: " + id);
        }
    }


    /**
     * Forwards a table tap to the host activity, which is cast to onTableClickListener.
     */
    private TableButton.onIntTableClickListener intTableClickListener = new TableButton.onIntTableClickListener() {

        @Override
        public void onIntTableClick(TableSubButton item) {

            onTableClickListener mCallback = (onTableClickListener) getActivity();

            if (mCallback != null) {
                mCallback.onTableClick(item);
            }
        }
    };


    private TableButton.onIntTableLongClickListener intTableLongClickListener = new TableButton.onIntTableLongClickListener() {

        // Reports the long click as handled only when a host activity is attached to receive it.
        @Override
        public boolean onIntTableLongClick(TableSubButton item) {

            onTableLongClickListener mCallback = (onTableLongClickListener) getActivity();

            if (mCallback != null) {
                mCallback.onTableLongClick(item);
                return true;
            }
            return false;
        }
    };


    /**
     * A change redraws the grid at once, while invalidation only clears mDataValid.
     */
    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            mDataValid = true;
            CreateTables();
        }

        @Override
        public void onInvalidated() {
            mDataValid = false;
        }
    }

    /**
     * The Handler binds to the Looper of the thread that builds the observer, and onChange runs a
     * requery through onContentChanged, self-caused changes included.
     */
    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }
}
