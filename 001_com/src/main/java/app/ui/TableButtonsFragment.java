/*
 * Lays out one group's tables as buttons on a zoomable, rotatable grid, with an optional room
 * outline drawn from JSON. onCreateView reads the group and room JSON from its arguments, sets
 * cellSize from the screen, and starts or restarts the loader whose ID is the group; that loader
 * then hands rows to swapCursor. On a fresh build, swapCursor draws the walls, then walks the
 * rows, merging consecutive rows with the same ID into one button placed in cell units. Buttons
 * are reused by position from the buttons cache until reload clears it, which forces a full
 * rebuild on the next cursor.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.velralor.pos.R;
import com.velralor.pos.common.CZiel;
import com.velralor.pos.common.ScreenDimensions;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.DrawLine;
import com.velralor.pos.guihelper.RotationGestureDetector;
import com.velralor.pos.guihelper.TableButton;
import com.otaliastudios.zoom.ZoomEngine;
import com.otaliastudios.zoom.ZoomLayout;

import java.util.ArrayList;

import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.handlers.ActionRunnable;
import app.log.AppLog;

public class TableButtonsFragment extends Fragment implements OrderListView {

    /**
     * Pixel size of one grid cell; being static it is shared by all instances, and onCreateView
     * overwrites it with a quarter of the screen's button width. Table and wall coordinates are
     * multiplied by it.
     */
    public static float cellSize = 40f;
    public View rootView;
    public RelativeLayout grid;
    public RelativeLayout wrapper;
    public ZoomLayout zoomLayout;
    /**
     * Zoom level that resetZoomCenter applies after clamping it into the engine's limits.
     */
    public float zoomScale;
    public int group = 0;

    public RelativeLayout.LayoutParams savedGridParams;
    public ViewGroup.LayoutParams savedWrapperParams;
    /**
     * Set when saved layout params are restored in onCreateView or when the initial layout action
     * is posted, so that action is queued at most once per instance.
     */
    public boolean layoutApplied = false;

    /**
     * Room description, from the arguments or setFilter; it is parsed for a room object with w and
     * h and a walls array.
     */
    public String roomJson;

    /**
     * Raw SparseArray of TableButton keyed by creation position. When it is null or empty, the
     * next swapCursor rebuilds the grid from scratch.
     */
    public SparseArray buttons;
    public RotationGestureDetector rotationDetector;
    /**
     * Position of the next button to create or refresh; it is reset to 0 each pass and advanced by
     * addTableButton.
     */
    public int buttonIndex;
    public Cursor cursor;
    public boolean cursorReady;

    public TableButton firstButton;


    public final TableClickForwarder tableClickListener = new TableClickForwarder(this);
    public final TableLongClickForwarder tableLongClickListener = new TableLongClickForwarder(this);

    private static final float LINE_THICKNESS = 4f;
    /**
     * Stroke width in dp before scaling: with the initial cellSize of 40 it is 20 + 4 = 24. It is
     * fixed at class load, so the later change to cellSize in onCreateView does not alter it.
     */
    public static final float lineThickness = (cellSize / 2) + LINE_THICKNESS;

    @Override
    public final View getEmptyView() {
        // Returns the button created at position 0, or null before any has been created.
        return firstButton;
    }

    @Override
    public final int getViewType() {
        return group;
    }

    @Override
    public final void reload() {
        // Only empties the cache; the next non-null cursor then sees size 0, clears the grid and
        // builds every button again.
        if (buttons != null) {
            buttons.clear();
        }
    }

    @Override
    public final void setFilter(String selection) {
        // The selection is kept as the room JSON and is drawn only on the next fresh build.
        this.roomJson = selection;
    }

    @Override
    public final Cursor swapCursor(Cursor tables) {
        // When the same cursor is passed again, nothing is redrawn and null is returned.
        if (tables == cursor) {
            return null;
        }

        // The previous cursor is returned on every later path, including the early exit when no
        // root view exists.
        Cursor oldCursor = cursor;
        this.cursor = tables;
        if (tables != null) {
            this.cursorReady = true;

            String text;
            int tabellenAnzahl = 0;

            long tischeErstellenFuncStartTime = System.currentTimeMillis();

            AppLog.info("TischeButtonsFragmentGraph", "CreateTables()");
            // grid can be missing if rows arrive before onCreateView has found it. The method
            // waits 500 ms once for rootView; if it is still null, it stops, keeping the new
            // cursor but returning the old one.
            if (grid == null) {
                AppLog.info("TischeButtonsFragmentGraph", "grid == null");

                if (rootView == null) {
                    AppLog.info("TischeButtonsFragmentGraph", "mView == null 1");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        AppLog.error("TischeButtonsFragmentGraph", e);
                    }
                }
                if (rootView == null) {
                    AppLog.info("TischeButtonsFragmentGraph", "mView == null 2");
                    return oldCursor;
                }

                AppLog.info("TischeButtonsFragmentGraph", "mView != null");

                grid = rootView.findViewById(R.id.tischeRelativGrid);
            }

            boolean recreate = false;
            // A fresh build drops every cached button and every child of grid, including a
            // previous wall outline. Otherwise, existing buttons are refreshed in place by
            // position.
            if (buttons == null || buttons.size() <= 0) {
                recreate = true;
                buttons = null;
                buttons = new SparseArray();
                grid.removeAllViews();

                AppLog.info("TischeButtonsFragmentGraph", "Tische erstellen, START, Tab ID: " + group);
            } else {
                AppLog.info("TischeButtonsFragmentGraph", "Tische laden(Cache), START");
            }

            text = (String) getResources().getText(R.string.table);

            // moveToFirst fails on an empty cursor, so an empty result builds nothing and logs a
            // count of 0.
            if (cursorReady && cursor.moveToFirst() && cursor.getCount() > 0) {

                // ID of the previous row, or -1 before the first row; it marks where one table's
                // rows end.
                long letzterTischSplit = -1;

                // room border
                if (recreate && roomJson != null) {
                    // Walls are drawn only on a fresh build, because a cached pass keeps the
                    // grid's children. Any JSON or color error is logged and skips the outline
                    // without stopping button creation.
                    long startDurration = System.currentTimeMillis();
                    int room_w = 0;
                    int room_h = 0;
                    DrawLine.LinePoint[] points = null;

                    try {
                        JSONObject json = new JSONObject(roomJson);

                        // This local roomJson is the nested room object and hides the field of the
                        // same name.
                        JSONObject roomJson = (JSONObject) json.get("room");
                        room_w = roomJson.getInt("w");
                        room_h = roomJson.getInt("h");

                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        AppLog.info("TischeButtonsFragmentGraph", "DisplayMetrics: " + displayMetrics.toString());

                        float tickness = lineThickness;
                        // Converts the dp stroke to pixels, so 24 dp at density 1.5 becomes 36 px.
                        tickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tickness, displayMetrics);
                        AppLog.info("TischeButtonsFragmentGraph", "LINE_TICKNESS: " + lineThickness + ", tickness: " + tickness);

                        final String model = Build.MODEL;
                        // On these device models the density conversion is replaced by a fixed
                        // value: 24 * 2 + 2 = 50.
                        if (model.equals("D3 PRO") || model.equals("T2") || model.equals("T2s") || model.equals("T2Lite") ||
                                model.equals("D2s_LITE_D") || model.equals("D2s_PLUS_2nd_STGL") || model.contains("T3 PRO") || model.contains("T3")) {
                            tickness = (lineThickness * 2) + 2f;
                            AppLog.info("TischeButtonsFragmentGraph", "Workaround new tickness: " + tickness);
                        }

                        JSONArray wallsJson = (JSONArray) json.get("walls");
                        if (wallsJson != null) {

                            // There is one slot per wall entry; entries whose type is not 0 leave
                            // their slot null.
                            points = new DrawLine.LinePoint[wallsJson.length()];

                            int maxX = 0;
                            int maxY = 0;
                            for (int i = 0; i < wallsJson.length(); i++) {
                                JSONObject pointJson = wallsJson.getJSONObject(i);

                                int type = pointJson.getInt("type");
                                if (type == 0) {
                                    int x1 = pointJson.getInt("x1");
                                    int y1 = pointJson.getInt("y1");
                                    int x2 = pointJson.getInt("x2");
                                    int y2 = pointJson.getInt("y2");

                                    if (x1 > maxX) {
                                        maxX = x1;
                                    }
                                    if (x2 > maxX) {
                                        maxX = x2;
                                    }
                                    if (y1 > maxY) {
                                        maxY = y1;
                                    }
                                    if (y2 > maxY) {
                                        maxY = y2;
                                    }

                                    int color = Color.parseColor(pointJson.getString("color"));

                                    // Grid coordinates map to the center of a cell: with cellSize
                                    // 40, point (2, 3) lands at 2*40+20 = 100 and 3*40+20 = 140
                                    // px.
                                    points[i] = new DrawLine.LinePoint((cellSize / 2) + ((float) x1 * cellSize)
                                            , ((float) y1 * cellSize) + (cellSize / 2)
                                            , ((float) x2 * cellSize) + (cellSize / 2)
                                            , ((float) y2 * cellSize) + (cellSize / 2)
                                            , color
                                            , tickness);
                                }
                            }

                            DrawLine line = new DrawLine(getActivity(), points);

                            // The drawing area spans the largest wall coordinate plus one cell. If
                            // no wall goes beyond 0 on an axis, the room size from JSON is used
                            // instead. For walls reaching x=9 with cellSize 40, the width is 10 *
                            // 40 = 400 px.
                            if (maxX == 0) {
                                maxX = room_w;
                            } else {
                                maxX++;
                            }
                            if (maxY == 0) {
                                maxY = room_h;
                            } else {
                                maxY++;
                            }

                            AppLog.info("TischeButtonsFragmentGraph", "Room w: " + room_w + ", h: " + room_h + ", maxX: " + maxX + ", maxY: " + maxY);

                            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) ((float) maxX * cellSize), (int) ((float) maxY * cellSize));
                            grid.addView(line, layoutParams1);
                        }
                    } catch (Exception ex) {
                        AppLog.warn("TischeButtonsFragmentGraph", "createRoomBorder() error", ex);
                    }

                    AppLog.info("TischeButtonsFragmentGraph", "createRoomBorder(), durration: " + (System.currentTimeMillis() - startDurration) + "ms");
                }

                // Numbering restarts each pass, so on a cached pass the n-th group of rows updates
                // the n-th button built earlier.
                buttonIndex = 0;
                int static_table_cnt = 0;
                // ziel carries the last row read across iterations: when a row with a new ID ends
                // the inner loop, that row seeds the next group.
                CZiel ziel = null;

                while (true) {
                    ArrayList<CZiel> innerLoop = new ArrayList<>();

                    if (ziel != null) {
                        innerLoop.add(ziel);
                    }

                    boolean hasNext;
                    boolean newTable;
                    while (true) {
                        // Columns read are 0 name, 1 split, 2 split size, 3 ID, 4 and 5 passed
                        // straight to CZiel, and 6 position JSON.
                        long ID = cursor.getLong(3);
                        String tableName = cursor.getString(0);
                        int split = cursor.getInt(1);
                        int tischSplitSize = cursor.getInt(2);
                        String jsonDataStr = cursor.getString(6);

                        try {
                            boolean condition = false;
                            JSONObject jsonData = null;
                            // Rows without position JSON are stacked in column 0, five cells apart
                            // in read order: the first at y 0, the second at y 5.
                            if (jsonDataStr != null && jsonDataStr.length() > 0) {
                                jsonData = new JSONObject(jsonDataStr);
                            } else {
                                jsonData = new JSONObject();
                                jsonData.put("x", 0);
                                jsonData.put("y", static_table_cnt++ * 5);
                                AppLog.warn("TischeButtonsFragmentGraph", "No JSON data, table: " + tableName);
                            }

                            int x = jsonData.getInt("x");
                            int y = jsonData.getInt("y");

                            int rotation = 0;
                            if (jsonData.has("rotation")) {
                                rotation = jsonData.getInt("rotation");
                            }

                            int type = 0;
                            if (jsonData.has("type")) {
                                type = jsonData.getInt("type");
                            }

                            condition = ((split != -1) || (tischSplitSize != -1));

                            // The split size taken from the cursor here is later overwritten with
                            // the group's size minus one.
                            ziel = new CZiel(tableName
                                    , text + ": " + tableName
                                    , ID
                                    , condition
                                    , cursor.getInt(4)
                                    , cursor.getInt(5)
                                    , tischSplitSize
                                    , split != 0
                                    , 0
                                    , x
                                    , y
                                    , rotation
                                    , type);
                        } catch (JSONException e) {
                            // After a parse error, ziel is cleared and the row is left out of
                            // every group.
                            ziel = null;
                            AppLog.warn("TischeButtonsFragmentGraph", "JSON parse error", e);
                        }

                        hasNext = cursor.moveToNext();

                        // A row with another ID belongs to the next table
                        boolean sameTable;
                        // The first row, and any row with the same ID as the previous one, joins
                        // the current group. A row with a new ID ends the group without being
                        // added, because it already sits in ziel for the next pass. For example,
                        // IDs 5, 5, 7 give a group of two for ID 5, and then 7 starts the next
                        // group.
                        if (letzterTischSplit != ID && letzterTischSplit != -1) {
                            sameTable = false;
                            newTable = true;
                        } else {
                            if (ziel != null) {
                                innerLoop.add(ziel);
                            }
                            // Within the same table, the group continues only while more rows
                            // remain.
                            sameTable = hasNext;
                            newTable = false;
                        }

                        // Counts every row read, including rows merged into one button and rows
                        // dropped after a parse error, so the logged count is rows, not buttons.
                        tabellenAnzahl++;
                        letzterTischSplit = ID;

                        if (!sameTable) {
                            break;
                        }
                    }

                    // Each member gets the number of other rows in its group: a table read from
                    // three rows gets 2, and a single row gets 0.
                    for (CZiel c : innerLoop) {
                        c.tischSplitSize = innerLoop.size() - 1;
                    }

                    // The group can be empty when its only row failed to parse.
                    if (innerLoop.size() > 0) {
                        addTableButton(innerLoop);
                    }

                    // After the final row, a last row with a new ID sits only in ziel, so it gets
                    // a button of its own here; otherwise it would be lost.
                    if (!hasNext) {

                        if (newTable && ziel != null) {
                            ArrayList<CZiel> last = new ArrayList<CZiel>();
                            last.add(ziel);
                            addTableButton(last);
                        }

                        // Apply any pending initial layout only if not already applied.
                        if (!layoutApplied) {
                            // ActionRunnable with code 20 is queued on the wrapper after the first
                            // pass that reaches the final row, unless onCreateView already
                            // restored a saved layout.
                            layoutApplied = true;
                            wrapper.post(new ActionRunnable(this, 20));
                        }

                        break;
                    }
                }
            } else {
                tabellenAnzahl = 0;
            }
            if (recreate) {
                AppLog.info("TischeButtonsFragmentGraph", "Tische erstellt, END, Time: " + (System.currentTimeMillis() - tischeErstellenFuncStartTime) + "ms, cnt: " + tabellenAnzahl);
            } else {
                AppLog.info("TischeButtonsFragmentGraph", "Tische geladen(Cache), END, Time: " + (System.currentTimeMillis() - tischeErstellenFuncStartTime) + "ms");
            }
            return oldCursor;
        } else {
            // A null cursor only marks data as unavailable; existing buttons stay on screen.
            cursorReady = false;
            return oldCursor;
        }
    }

    /**
     * Creates or refreshes the button at buttonIndex for one table group whose rows are all in
     * ziele. ziele must not be empty, because its first entry supplies position, type and
     * rotation. The activity must be a Tische, whose icons each new button receives along with
     * this fragment's forwarders.
     */
    public final void addTableButton(ArrayList<CZiel> ziele) {
        TableButton btn = (TableButton) buttons.get(buttonIndex);
        CZiel ziel = ziele.get(0);
        if (btn == null) {
            btn = new TableButton(getActivity()
                    , ziele
                    , ((Tische) getActivity()).unpaidIcon
                    , ((Tische) getActivity()).paidIcon
                    , ((Tische) getActivity()).unprocessedIcon
                    , tableClickListener
                    , tableLongClickListener
                    , true);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Placement uses margins in cell units: x=3, y=2 with cellSize 40 puts the button at
            // 120, 80 px.
            layoutParams.leftMargin = (int) (ziel.x * cellSize);
            layoutParams.topMargin = (int) (ziel.y * cellSize);

            // Only type 0 buttons are rotated; other types ignore the rotation value.
            if (ziel.type == 0) {
                btn.setRotation(ziel.rotation);
            }

            grid.addView(btn, layoutParams);

            // The button at position 0 becomes the view returned by getEmptyView.
            if (buttonIndex == 0) {
                firstButton = btn;
            }
        } else {
            // A cached button keeps its position and rotation; only its state is refreshed from
            // the new rows.
            btn.setNewState(ziele);
        }

        // Advancing on both paths keeps positions aligned with the order in which groups are read.
        buttonIndex++;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tischegraphen_layout, container, false);

        // Read group arguments if provided.
        if (getArguments() != null) {
            // The group number serves as both this fragment's tab and its loader ID.
            group = getArguments().getInt("gruppe");
            roomJson = getArguments().getString("gruppe_json");
        }

        // With a screen button width of 160 px, a cell becomes 40 px. Being static, the new value
        // applies to every instance.
        cellSize = ScreenDimensions.getInstance(getActivity()).getBtWidth(0) / 4;
        AppLog.info("TischeButtonsFragmentGraph", "SCALE_FACTOR: " + 4);

        String myTag = getTag();
        AppLog.info("TischeButtonsFragmentGraph", "onCreateView(), myTag: " + myTag);

        ((Tische) getActivity()).setTabFragment(group, myTag);

        zoomLayout = rootView.findViewById(R.id.myZoomGraphLayout);
        wrapper = rootView.findViewById(R.id.tischeGraphWrapper);
        grid = rootView.findViewById(R.id.tischeRelativGrid);

        // Apply saved layout params
        if (savedGridParams != null && savedWrapperParams != null) {
            // Restored params mark the layout as applied, so swapCursor will not post the initial
            // layout action.
            AppLog.info("TischeButtonsFragmentGraph", "saved layout applied");
            grid.setLayoutParams(savedGridParams);
            wrapper.setLayoutParams(savedWrapperParams);
            layoutApplied = true;
        }

        // Rotation gestures act on the wrapper and grid together with the zoom layout;
        // resetZoomCenter resets rotation through this detector.
        rotationDetector = new RotationGestureDetector(wrapper, grid, zoomLayout);
        rootView.setOnTouchListener(new MultiTouchListener(this, 0));

        int ID = group;

        FragmentActivity ini = getActivity();
        // A loader that exists and has not been reset is restarted so it delivers fresh rows to
        // the activity's tischeFragment callbacks; otherwise a new one is initialised.
        final Loader<Object> loader = ini.getSupportLoaderManager().getLoader(ID);

        if (loader == null || loader.isReset()) {
            ini.getSupportLoaderManager().initLoader(ID, null, ((Tische) ini).tischeFragment);
            AppLog.info("TischeButtonsFragmentGraph", "init Loader: " + ID);
        } else {
            ini.getSupportLoaderManager().restartLoader(ID, null, ((Tische) ini).tischeFragment);
            AppLog.info("TischeButtonsFragmentGraph", "restart Loader: " + ID);
        }

        // An empty cache here makes the next swapCursor build every button into this newly
        // inflated grid.
        buttons = new SparseArray();

        return rootView;
    }

    public final void resetZoomCenter() {
        // Clamp the zoom to the engine's limits and move the content to the center.
        final ZoomEngine engine = zoomLayout.getEngine();
        // For example, a zoomScale of 0.5 with limits 1 to 4 centers at zoom 1, and the move is
        // made without animation.
        final float zoom = RangesKt.coerceIn(zoomScale, engine.getMinZoom(), engine.getMaxZoom());
        engine.moveToCenter(zoom, false);
        // Rotation is reset together with zoom, so the grid returns to an unrotated, centered
        // view.
        rotationDetector.resetRotation();
    }
}
