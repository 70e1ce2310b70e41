/*
 * Shows the tables of one room tab as buttons placed on a zoomable, rotatable floor plan.
 * onCreateView binds the views, sets the shared SCALE and starts a loader keyed by the tab id. The
 * cursor the loader delivers reaches swapCursor, which runs CreateTables. CreateTables walks the
 * rows, collects consecutive rows with the same group id into lists of CZiel and passes each list
 * to drawTableButtons, which places one TableButton per group. Room walls from the room JSON are
 * drawn first as a DrawLine view. After the first full pass, redrawLayout enlarges the outer
 * layout, and table clicks are forwarded to the hosting activity.
 */
package com.velralor.pos.gui;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CZiel;
import com.velralor.pos.common.ScreenDimensions;
import com.velralor.pos.guihelper.DrawLine;
import com.velralor.pos.guihelper.RotationGestureDetector;
import com.velralor.pos.guihelper.TableButton;
import com.velralor.pos.guihelper.TableSubButton;
import com.otaliastudios.zoom.ZoomLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TischeButtonsFragmentGraph extends Fragment implements TischeButtonsFragment {

    /**
     * Divisor that turns the button width reported by ScreenDimensions into pixels per grid unit;
     * onCreateView sets SCALE to getBtWidth(0) divided by 4.
     */
    public static final int SCALE_FACTOR = 4;
    private static final String TAG = "TischeButtonsFragmentGraph";
    /**
     * Wall thickness in dip: 40 / 2 + 4 = 24, converted to pixels in createRoomBorder.
     */
    private static float LINE_TICKNESS = 40f / 2f + 4;
    /**
     * Pixels per grid unit for table positions and wall coordinates; static, so it is shared by
     * all instances and overwritten by each onCreateView.
     */
    public static float SCALE = 40f;

    private RelativeLayout mFrame;
    private View mView;
    private ScreenDimensions mScreenDimensions;
    private String mRoomJson;
    private int mTabID = 0;
    private float mRatio;
    private RotationGestureDetector mRotationDetector;
    private RelativeLayout mOuterLay;
    private ZoomLayout mZoomLayout;
    private ViewGroup.LayoutParams mParamsOuter;
    private RelativeLayout.LayoutParams mParamsFrame;
    /**
     * Set once a relayout has been queued or a saved layout restored, so later cursor swaps do not
     * resize the layout again.
     */
    private boolean mReLayoutRequest = false;
    /**
     * Maps the button index (mBtIdx order) to its TableButton; when it holds entries,
     * drawTableButtons updates those buttons instead of creating new ones, which relies on groups
     * arriving in the same order.
     */
    private SparseArray<TableButton> buttonCache;
    /**
     * Position of the group being drawn in the current pass; reset to 0 before each pass over the
     * cursor.
     */
    private int mBtIdx;
    private TableButton mFirstView;
    /**
     * True while a non-null cursor is held; CreateTables reads the cursor only when this is set.
     */
    private boolean mDataValid;
    private Cursor mCursor;

    private static final boolean mCachingEnabled = false;

    /**
     * Returns the previous cursor without closing it, leaving that to the caller; passing the
     * cursor already held does nothing and returns null.
     */
    public Cursor swapCursor(Cursor c)
    {
        if (c == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = c;
        if (c != null) {
            mDataValid = true;
            // Every new non-null cursor triggers a full pass over its rows.
            CreateTables();
        } else {
            mDataValid = false;
        }
        return oldCursor;
    }

    public View getFirstView() {
        return mFirstView;
    }

    /**
     * Column use as read below: 0 table name, 1 and 2 landed and flag values, 3 group id, 4 and 5
     * passed to CZiel, 6 position JSON.
     */
    private void CreateTables()
    {
        FileLogger.d(TAG, "CreateTables()");
        long millis = System.currentTimeMillis();

        if (mFrame == null) {
            FileLogger.d(TAG, "grid == null");
            if (mView == null) {
                FileLogger.d(TAG, "mView == null 1");
                try {
                    // If the view is not inflated yet, waits once for 500 ms; if it is still
                    // missing, the pass is skipped.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    FileLogger.e(TAG, e);
                }
            }
            if (mView == null) {
                FileLogger.d(TAG, "mView == null 2");
                return;
            }
            FileLogger.d(TAG, "mView != null");
            mFrame = mView.findViewById(R.id.table_buttons);
        }

        // Only chooses which log message ends the pass; the cache branch below does not stop
        // drawing.
        boolean drawBtns = true;
        // With cached buttons, the frame keeps its views and drawTableButtons calls setNewState on
        // them; with an empty cache, the frame is cleared and rebuilt.
        if (buttonCache != null) {
            if ((buttonCache == null) || (buttonCache.size() == 0)) {
                buttonCache = null;
                buttonCache = new SparseArray<>();
                mFrame.removeAllViews();
                FileLogger.d(TAG, "Tische erstellen, START, Tab ID: " + mTabID);
            }
            else {
                drawBtns = false;
                FileLogger.d(TAG, "Tische laden(Cache), START");
            }
        }
        else {
            // No cache yet: start an empty cache and clear the frame so that no old buttons or
            // walls remain.
            buttonCache = null;
            buttonCache = new SparseArray<>();
            mFrame.removeAllViews();
            FileLogger.d(TAG, "Tische erstellen, START, Tab ID: " + mTabID);
        }

        int cnt = 0;
        String tischText = (String) getResources().getText(R.string.txt_Tisch);

        if(mDataValid) {
            if (mCursor.moveToFirst() && mCursor.getCount() > 0) {

                createRoomBorder();

                mBtIdx = 0;
                CZiel newZiel = null;
                // Tables without position JSON are stacked at x 0 with y 0, 5, 10, … grid units.
                int lastXY = 0;
                // -1 means no row has been read yet, so the first row never counts as a group
                // change.
                long lastTischGruppe = -1;
                boolean tischGruppeNew = false;
                JSONObject json;

                // Each pass of this loop collects one group; newZiel, if set, is the first row of
                // that group, already read by the previous inner loop when it found the group
                // change.
                cycle_tabs:
                while (true){

                    ArrayList<CZiel> tischGruppe = new ArrayList<>();
                    if (newZiel != null) {
                        tischGruppe.add(newZiel);
                    }

                    do {
                        long curTischGruppe = mCursor.getLong(3);
                        String tisch = mCursor.getString(0);
                        boolean landed = false;
                        String tableJson = mCursor.getString(6);

                        int x,y,rotation, type;
                        try {
                            if ((tableJson == null) || (tableJson.length() <= 0)) {
                                json = new JSONObject();
                                json.put("x", 0);
                                json.put("y", lastXY);
                                lastXY += 5;
                                FileLogger.e(TAG, "No JSON data, table: " + tisch);
                            }
                            else {
                                json = new JSONObject(tableJson);
                            }

                            x = json.getInt("x");
                            y = json.getInt("y");
                            rotation = json.has("rotation") ? json.getInt("rotation") : 0;
                            type = json.has("type") ? json.getInt("type") : 0;

                            // Landed is false only when columns 1 and 2 are both -1; any other
                            // pair counts as landed.
                            if ((mCursor.getInt(1) == -1) && (mCursor.getInt(2) == -1)) {
                                landed = false;
                            }
                            else {
                                landed = true;
                            }

                            // The eighth argument is true for any non-zero column 1 value, -1
                            // included; the split size passed as 0 is set after the group is
                            // complete.
                            newZiel = new CZiel(tisch,
                                    tischText + ": " + tisch,
                                    curTischGruppe,
                                    landed,
                                    mCursor.getInt(4),
                                    mCursor.getInt(5),
                                    mCursor.getInt(2),
                                    mCursor.getInt(1) != 0 ? true : false,
                                    0,
                                    x,
                                    y,
                                    rotation,
                                    type);
                        } catch (JSONException e) {
                            // A row with malformed JSON gets no CZiel, but it still counts in cnt
                            // and its group id is still tracked.
                            FileLogger.e(TAG, "JSON parse error", e);
                            newZiel = null;
                        }

                        // The cursor advances before the group check, so a row that starts a new
                        // group is kept in newZiel and carried into the next outer pass.
                        boolean moveToNext = mCursor.moveToNext();
                        boolean groupContinues;
                        // Example with group ids 7, 7, 9: rows A and B join the list; at C the id
                        // changes, so [A, B] is drawn and C starts the next list.
                        if ((lastTischGruppe != curTischGruppe) && (lastTischGruppe != -1)){
                            groupContinues = false;
                            tischGruppeNew = true;
                        }
                        else {
                            if (newZiel != null) {
                                tischGruppe.add(newZiel);
                            }
                            // Inside one group, the inner loop continues only while the cursor has
                            // more rows.
                            groupContinues = moveToNext;
                            tischGruppeNew = false;
                        }
                        lastTischGruppe = curTischGruppe;
                        cnt++;

                        if (groupContinues == false) {
                            // Gruppe abgeschlossen
                            for (CZiel z : tischGruppe) {
                                // Group size minus one, so a group of 3 tables gets 2 and a single
                                // table gets 0.
                                z.tischSplitSize = tischGruppe.size() - 1;
                            }

                            if (tischGruppe.size() > 0) {
                                drawTableButtons(tischGruppe);
                            }
                            // The cursor is exhausted, so no further group will be collected.
                            if (!moveToNext) {
                                // neue Gruppe mit erstem Tisch, da in do-while verloren
                                if (tischGruppeNew && newZiel != null) {
                                    tischGruppeNew = false;
                                    tischGruppe = new ArrayList<>();
                                    tischGruppe.add(newZiel);
                                    drawTableButtons(tischGruppe);
                                }

                                // The layout is resized only on the first completed pass, or never
                                // if onCreateView restored a saved layout.
                                if (!mReLayoutRequest) {
                                    mReLayoutRequest = true;
                                    redrawLayout();
                                }

                                break cycle_tabs;
                            }
                            // Leaves only the inner loop; the outer loop starts the next group
                            // with the carried newZiel.
                            break;
                        }
                    } while(true);
                }
            }
        }

        if (drawBtns) {
            FileLogger.d(TAG, "Tische erstellt, END, " +
                    "Time: " + (System.currentTimeMillis() - millis) + "ms, cnt: " + cnt);
        } else {
            FileLogger.d(TAG, "Tische geladen(Cache), END, Time: " + (System.currentTimeMillis() - millis) + "ms");
        }
    }

    /**
     * Reads the room size and the wall list from the room JSON and adds one DrawLine view sized to
     * the walls. Any exception, such as a missing key or a bad color, is logged and the border is
     * skipped.
     */
    private void createRoomBorder() {

        if (mRoomJson == null) {
            return;
        }

        long millis = System.currentTimeMillis();

        try {
            JSONObject jsonRoot = new JSONObject(mRoomJson);
            JSONObject jsonRoom = (JSONObject) jsonRoot.get("room");
            int width = jsonRoom.getInt("w");
            int height = jsonRoom.getInt("h");

            DisplayMetrics dm = getResources().getDisplayMetrics();
            FileLogger.d(TAG, "DisplayMetrics: " + dm.toString());
            // Converts 24 dip to pixels, for example 48 px at a density of 2.0.
            float tickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LINE_TICKNESS, dm);
            FileLogger.d(TAG, "LINE_TICKNESS: " + LINE_TICKNESS + ", tickness: " + tickness);

            // Workaround für bestimmte Gerätemodelle
            if (Build.MODEL.equals("D3 PRO") || Build.MODEL.equals("T2") || Build.MODEL.equals("T2s")
            || Build.MODEL.equals("T2Lite")
            || Build.MODEL.equals("D2s_LITE_D")
            || Build.MODEL.equals("D2s_PLUS_2nd_STGL")
            || Build.MODEL.contains("T3 PRO")
            || Build.MODEL.contains("T3"))
            {
                tickness = 2.0f + LINE_TICKNESS * 2.0f;
                FileLogger.d(TAG, "Workaround new tickness: " + tickness);
            }


            JSONArray jsonWalls = (JSONArray) jsonRoot.get("walls");

            if (jsonWalls != null) {
                // Sized to all walls; entries for walls whose type is not 0 remain null.
                DrawLine.LinePoint lp[] = new DrawLine.LinePoint[jsonWalls.length()];

                int maxY = 0, maxX = 0;
                for (int i=0; i<jsonWalls.length(); i++) {

                    JSONObject jsonObj = jsonWalls.getJSONObject(i);
                    int type = jsonObj.getInt("type");
                    if (type == 0) { // nur type=0 wird als Linie gezeichnet
                        int x1 = jsonObj.getInt("x1");
                        int y1 = jsonObj.getInt("y1");
                        int x2 = jsonObj.getInt("x2");
                        int y2 = jsonObj.getInt("y2");
                        if (x1 > maxX) maxX = x1;
                        if (x2 > maxX) maxX = x2;
                        if (y1 > maxY) maxY = y1;
                        if (y2 > maxY) maxY = y2;
                        String mColor = jsonObj.getString("color");
                        // Each endpoint is shifted by half a cell to the centre of its grid cell,
                        // for example x1 = 3 at SCALE 40 gives 140 px.
                        lp[i] = new DrawLine.LinePoint(
                                x1 * SCALE+ SCALE/2, y1 * SCALE+ SCALE/2,
                                x2 * SCALE+ SCALE/2, y2 * SCALE+ SCALE/2,
                                Color.parseColor(mColor), tickness);
                    }
                }
                DrawLine dl = new DrawLine(getActivity(), lp);
                // A maximum of 0 falls back to the room size; otherwise one is added so that the
                // last cell is covered, for example max 19 gives 20 cells, 800 px at SCALE 40.
                if (maxX == 0) {
                    maxX = width;
                }
                else {
                    maxX++;
                }
                if (maxY == 0) {
                    maxY = height;
                }
                else {
                    maxY++;
                }

                FileLogger.d(TAG, "Room w: " + width + ", h: " + height + ", maxX: " + maxX + ", maxY: " + maxY);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(maxX * SCALE), (int)(maxY * SCALE));
                mFrame.addView(dl, params);
            }
        } catch (Exception e) {
            FileLogger.e(TAG, "createRoomBorder() error", e);
        }
        FileLogger.d(TAG, "createRoomBorder(), durration: " + (System.currentTimeMillis() - millis) + "ms");
    }

    /**
     * Shows one group as a single button, positioned and rotated from the group's first CZiel; the
     * return value is always null.
     */
    private View drawTableButtons(ArrayList<CZiel> tischArray) {
        TableButton btSng = buttonCache.get(mBtIdx);
        CZiel ziel = tischArray.get(0);
        if (btSng == null) {
            btSng = new TableButton(getActivity(), tischArray, ((Tische) getActivity()).mIconNichtBezahlt,
                    ((Tische) getActivity()).mIconBezahlt,
                    ((Tische) getActivity()).mIconNichtBearbeitet,
                    intTableClickListener, intTableLongClickListener, true);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Grid position to pixel margin, for example x 5 at SCALE 40 gives a left margin of
            // 200 px.
            params.leftMargin = (int)(ziel.x * SCALE);
            params.topMargin = (int)(ziel.y * SCALE);
            // Rotation is applied only to type 0 tables.
            if (ziel.type == 0) {
                btSng.setRotation(ziel.rotation);
            }
            mFrame.addView(btSng, params);
            // The first button of the pass is kept for getFirstView.
            if (mBtIdx == 0) {
                mFirstView = btSng;
            }

        }
        else
        {
            // A cached button keeps its position and only takes the new group state.
            btSng.setNewState(tischArray);
        }
        mBtIdx++;

        return null;
    }

    /**
     * Emptying the cache makes the next CreateTables clear the frame and create all buttons again.
     */
    public void resetButtons() {
        if (buttonCache != null) {
            buttonCache.clear();
        }
    }

    public int getTabId() {
        return mTabID;
    }

    /**
     * Stored only; the walls change on the next CreateTables.
     */
    public void swapJsonRoom(String roomJson) {
        mRoomJson = roomJson;
    }

    /**
     * Delegates to the detector created in onCreateView, so it needs the view to exist.
     */
    public void setRotation(float rotation) {
        mRotationDetector.setRotation(rotation);
    }

    /**
     * Forwards table taps to the hosting activity, which must implement onTableClickListener; the
     * cast throws if it does not, and nothing happens while the fragment is detached.
     */
    private TableButton.onIntTableClickListener intTableClickListener = new TableButton.onIntTableClickListener() {
        @Override
        public void onIntTableClick(TableSubButton button) {
            onTableClickListener tcl = (onTableClickListener) getActivity();
            if (tcl != null) {
                tcl.onTableClick(button);
            }
        }
    };

    /**
     * Reports the long click as consumed only when the activity received it.
     */
    private TableButton.onIntTableLongClickListener intTableLongClickListener = new TableButton.onIntTableLongClickListener()
    {
        @Override
        public boolean onIntTableLongClick(TableSubButton button) {
                onTableLongClickListener tcl = (onTableLongClickListener)getActivity();
                if (tcl != null) {
                    tcl.onTableLongClick(button);
                    return true;
                }
                return false;
        }
    };

    /**
     * Runs after layout so that measured sizes are known, then scales the outer layout by the
     * ratio of the diagonal to the width. Example: 1200 × 800 gives a diagonal of about 1442 and a
     * ratio of about 1.2, so the outer layout becomes 1442 × 961 and the frame margins become 80
     * at top and bottom and 121 at left and right.
     */
    private void redrawLayout() {

        mOuterLay.post(new Runnable() {
            @Override
            public void run() {

                int width = mOuterLay.getMeasuredWidth();
                int height = mOuterLay.getMeasuredHeight();
                mParamsOuter = mOuterLay.getLayoutParams();
                mParamsFrame = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();

                float hypo = (float)Math.sqrt(height * height + width * width);
                mRatio = hypo / width;

                mParamsOuter.height = (int)(height * mRatio);
                mParamsOuter.width = (int)(width * mRatio);

                mParamsFrame.topMargin = Math.abs(height - mParamsOuter.height) / 2;
                mParamsFrame.leftMargin = Math.abs(width - mParamsOuter.width) / 2;
                mParamsFrame.bottomMargin = Math.abs(height - mParamsOuter.height) / 2;
                mParamsFrame.rightMargin = Math.abs(width - mParamsOuter.width) / 2;

                FileLogger.d(TAG, "relayout measure outer (" +
                        mParamsOuter.width + "," + mParamsOuter.height + "), hypo: " + hypo + ", ratio: " + mRatio + ", top: " +
                        mParamsFrame.topMargin + ", left: " + mParamsFrame.leftMargin);

                mFrame.setLayoutParams(mParamsFrame);
                mOuterLay.setLayoutParams(mParamsOuter);

                // Zoom-Engine zurücksetzen
                mZoomLayout.getEngine().clear();

                // Zoom nach kurzer Wartezeit neu berechnen
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetZoom();
                    }
                }, 300);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments give the tab id ("gruppe"), which is also the loader id, and the room JSON
        // ("gruppe_json").
        mView = inflater.inflate(R.layout.tischauswahl_tische_fragment_graph, container, false);

        if (getArguments() != null) {
            Bundle args = getArguments();
            mTabID = args.getInt("gruppe");
            mRoomJson = args.getString("gruppe_json");
        }

        mScreenDimensions = ScreenDimensions.getInstance(getActivity());
        // SCALE is set here, before the loader can deliver a cursor, because all positions depend
        // on it.
        SCALE =  mScreenDimensions.getBtWidth(0) / SCALE_FACTOR;
        FileLogger.d(TAG, "SCALE_FACTOR: " + SCALE_FACTOR);

        String myTag = getTag();
        FileLogger.d(TAG, "onCreateView(), myTag: " + myTag);
        // Tisch Fragment Tag in der Activity setzen
        ((Tische)getActivity()).setTabFragment(mTabID, myTag);

        mZoomLayout = mView.findViewById(R.id.scroll_view_buttons);
        mOuterLay = mView.findViewById(R.id.table_buttons_outer_lay);
        mFrame = mView.findViewById(R.id.table_buttons);


        // Layout params saved from an earlier view of this fragment are reused, which also blocks
        // a second redrawLayout.
        if ((mParamsFrame != null) && (mParamsOuter != null)) {
            FileLogger.d(TAG, "saved layout applied");
            // Gespeichertes Layout wiederverwenden
            mFrame.setLayoutParams(mParamsFrame);
            mOuterLay.setLayoutParams(mParamsOuter);
            mReLayoutRequest = true;
        }

        mRotationDetector = new RotationGestureDetector(mOuterLay, mFrame, mZoomLayout);
        // Every touch on the root view goes to the rotation detector, which also receives the zoom
        // layout.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mRotationDetector.onTouchEvent(motionEvent);
            }
        });

        restartLoader(mTabID);

        buttonCache = new SparseArray<TableButton>();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Centres the zoom engine with mRatio as the zoom level, animated, and clears any rotation.
     */
    public void resetZoom() {
        mZoomLayout.getEngine().moveToCenter(mRatio,true);
        mRotationDetector.resetRotation();
    }

    /**
     * An existing loader that is not reset is restarted so that the query runs again; otherwise a
     * new one is started. The callbacks come from the activity's getFragmentContext.
     */
    private void restartLoader(int id) {
        FragmentActivity act = getActivity();

        Loader<Cursor> ld = act.getSupportLoaderManager().getLoader(id);
        if (ld != null && !ld.isReset()) {
            act.getSupportLoaderManager().restartLoader(id, null, ((Tische) act).getFragmentContext());
            FileLogger.d(TAG, "restart Loader: " + id);
        }
        else {
            act.getSupportLoaderManager().initLoader(id, null, ((Tische) act).getFragmentContext());
            FileLogger.d(TAG, "init Loader: " + id);
        }
    }
}
