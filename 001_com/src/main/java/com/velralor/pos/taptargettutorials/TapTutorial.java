/*
 * Builds and starts step-by-step highlight tours over activity and dialog views, one tour per
 * integer id from 1 to 13. Each public show method returns early when StatusUtils.getCallOnce
 * reports true for its id. Otherwise it posts a 500 ms delayed runnable that collects a TapTarget
 * for each passed view that is non-null and visible, plus toolbar items and fixed bounds, and
 * hands the list with the id to StatusUtils.startSequence. Any exception while building stores
 * status true for that id, the same store resetTutorials writes for every id. The third order tour
 * can run in two stages and passes its expand button through a static field.
 */
package com.velralor.pos.taptargettutorials;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.branovex.core.account.OdooLogin;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.guihelper.MyActionBarCheckBox;
import com.velralor.shareddb.support.ServiceSupporter;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods are static. The only mutable state is the static expand field, which only the third
 * order tour writes and reads.
 */
public class TapTutorial {
    /**
     * Log tag for every FileLogger call in this class, both the reset messages and the exceptions
     * caught while building tours.
     */
    private static final String TAG = "TapTutorial";
    /**
     * Delay in milliseconds handed to Handler.postDelayed before each tour is built. The
     * intermediate stage of the third order tour waits the same delay again before building the
     * main sequence.
     */
    private static final long THROTTLE = 500;
    /**
     * Passed to cancelable() on every target of every tour, so changing it changes every step at
     * once.
     */
    private static final boolean CANCELABLE = true;
    /**
     * Radius passed to targetRadius for the larger targets: most of those built with iconAnimated,
     * plus the print, pay and discount steps of the payment dialog.
     */
    private static final int SWIPE_VIEW_RADIUS = 150;
    /**
     * Tour ids, each used as the key for getCallOnce, startSequence and storeTutorialStatus.
     * resetTutorials walks every integer from TUT_TABEL to TUT_MAX, so the values must stay
     * contiguous for each id to be reset.
     */
    private static final int TUT_TABEL = 1;
    private static final int TUT_TABLE_DLG = 2;
    private static final int TUT_ARCHIVE = 3;
    private static final int TUT_TABLE_CHANGE = 4;
    private static final int TUT_TABLE_PAYMENT = 5;
    private static final int TUT_TABLE_SHOW = 6;
    private static final int TUT_PAYMENT_DLG = 7;
    private static final int TUT_VOUCHER_DLG = 8;
    private static final int TUT_CUSTOMER_DLG = 9;
    private static final int TUT_CASHBOOK = 10;
    private static final int TUT_ORDER_PRODUCTFIRST = 11;
    private static final int TUT_ORDER_PRODUCTSECOND = 12;
    private static final int TUT_ORDER_PRODUCTTHIRD = 13;

    /**
     * Upper bound of both reset loops. A new id added after TUT_ORDER_PRODUCTTHIRD is only reset
     * if this constant points at it. With the current values the loops visit 13 ids, from 1 to 13
     * inclusive.
     */
    private static final int TUT_MAX = TUT_ORDER_PRODUCTTHIRD;

    /**
     * Writes status st for every tour id. When restart is true, it then recreates the activity so
     * its screens are built again and their show calls run anew. A failing recreate is only
     * logged, after all statuses have already been written.
     */
    public static void resetTutorials(Activity activity,boolean st,boolean restart) {
        FileLogger.d(TAG, "reset Tour Guide");
        // The loop is inclusive on both ends, so TUT_TABEL (1) and TUT_MAX (13) are both written.
        for (int xy = TUT_TABEL; xy <= TUT_MAX; xy++) {
            StatusUtils.storeTutorialStatus(activity, xy, st);
        }
        if (restart) {
            try {
                // Activity.recreate tears this instance down and builds a new one, so the passed
                // reference is stale once the call returns.
                activity.recreate();
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
            }
        }
    }

    /**
     * Same loop as the Activity overload but without the restart option, so any Context can be
     * passed and no screen is rebuilt.
     */
    public static void resetTutorials(Context activity, boolean st) {
        FileLogger.d(TAG, "reset Tour Guide");
        for (int xy = TUT_TABEL; xy <= TUT_MAX; xy++) {
            StatusUtils.storeTutorialStatus(activity, xy, st);
        }
    }


    /**
     * Schedules the table-screen tour. landscape only picks the iconAnimated number given to the
     * first screen target: 1 in landscape, 3 otherwise.
     */
    public static void showTutorialTable(final Activity ctx,final View table,final View screen,final boolean landscape) {
        // A true result skips the tour entirely: no runnable is posted and nothing is built.
        if (StatusUtils.getCallOnce(ctx, TUT_TABEL)) return;
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread. The views are examined when the runnable fires
        // 500 ms later, so their visibility is judged as it stands then, not at call time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _showTutorialTable(ctx,table, screen,landscape);
            }

        }, THROTTLE);
    }

    /**
     * Collects targets in display order: the screen hint if screen is visible, then either the
     * table view or a fallback pair on screen with an optional table plan, then two toolbar menu
     * items, the overflow menu and a fixed rectangle. Each id is targets.size() taken before the
     * add, so ids follow list position: the first target gets 0, the second 1, and so on.
     */
    private static void _showTutorialTable(Activity ctx, View table, View screen, boolean landscape) {
        try {
            List<TapTarget> targets = new ArrayList<>();
            // Uses the same title and message in both orientations. Only the iconAnimated argument
            // differs between the two branches.
            if (screen!=null &&
                    screen.getVisibility()==View.VISIBLE) {
                if(landscape) {
                    // transparentTarget(false) plus iconAnimated and SWIPE_VIEW_RADIUS is the
                    // pattern used here for the screen-wide hint steps, in contrast to the
                    // transparent, tinted view steps further down.
                    targets.add(TapTarget.forView(screen,
                            ctx.getText(R.string.taptut_txt_table1_titel),
                            ctx.getText(R.string.taptut_txt_table11_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .textColor(R.color.taptut_color_textColor)
                            .transparentTarget(false)
                            .iconAnimated(ctx, 1)
                            .targetRadius(SWIPE_VIEW_RADIUS)
                            .id(targets.size()));
                } else {
                    targets.add(TapTarget.forView(screen,
                            ctx.getText(R.string.taptut_txt_table1_titel),
                            ctx.getText(R.string.taptut_txt_table11_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .textColor(R.color.taptut_color_textColor)
                            .transparentTarget(false)
                            .iconAnimated(ctx, 3)
                            .targetRadius(SWIPE_VIEW_RADIUS)
                            .id(targets.size()));
                }
            }

            // When table is missing or not VISIBLE, the else branch puts two targets on screen
            // instead, with iconAnimated 5 and 6, and looks for table_plan inside screen. Example:
            // screen visible, table null and table_plan visible gives id 0 for the screen hint, 1
            // and 2 for the fallback pair and 3 for the table plan, before the toolbar steps.
            if (table!=null &&
                    table.getVisibility()==View.VISIBLE) {
                // Tinted, transparent target with radius 100, the same look the table plan gets in
                // the fallback branch.
                targets.add(TapTarget.forView(table,
                        ctx.getText(R.string.taptut_txt_table2_titel),
                        ctx.getText(R.string.taptut_txt_table2_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));
            } else {
                // First fallback step: it reuses table2 texts on screen, and unlike its neighbour
                // it keeps transparentTarget(true) while still animated.
                targets.add(TapTarget.forView(screen,
                        ctx.getText(R.string.taptut_txt_table2_titel),
                        ctx.getText(R.string.taptut_txt_table2_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .textColor(R.color.taptut_color_textColor)
                        .transparentTarget(true)
                        .iconAnimated(ctx, 5)
                        .targetRadius(SWIPE_VIEW_RADIUS)
                        .id(targets.size()));
                // Second fallback step on the same screen view, with the graph texts and
                // iconAnimated 6.
                targets.add(TapTarget.forView(screen,
                        ctx.getText(R.string.taptut_txt_table1_graph_titel),
                        ctx.getText(R.string.taptut_txt_table1_graph_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .textColor(R.color.taptut_color_textColor)
                        .transparentTarget(false)
                        .iconAnimated(ctx, 6)
                        .targetRadius(SWIPE_VIEW_RADIUS)
                        .id(targets.size()));
                // Only searched inside screen. A plan that is absent or not VISIBLE simply adds no
                // step.
                View table_plan = screen.findViewById(R.id.table_plan);
                if (table_plan!=null &&
                        table_plan.getVisibility()==View.VISIBLE) {
                    targets.add(TapTarget.forView(table_plan,
                            ctx.getText(R.string.taptut_txt_table2_graph_titel),
                            ctx.getText(R.string.taptut_txt_table2_graph_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .tintTarget(true)
                            .targetRadius(100)
                            .textColor(R.color.taptut_color_textColor)
                            .id(targets.size()));
                }

            }

            // Looked up in the activity, not in screen. The two menu items and the overflow below
            // are added without checking that the items are present or visible, unlike the
            // opt_ProduktGang and opt_ProduktRechnungen checks in the third order tour.
            Toolbar toolbar = (Toolbar)ctx.findViewById(R.id.toolbar_actionbar);
            targets.add(TapTarget.forToolbarMenuItem(toolbar,
                    R.id.opt_TischWechsel,
                    ctx.getText(R.string.taptut_txt_table3_titel),
                    ctx.getText(R.string.taptut_txt_table3_msg))
                    .cancelable(CANCELABLE)
                    .dimColor(R.color.taptut_color_dimColor)
                    .outerCircleColor(R.color.taptut_color_outerCircleColor)
                    .targetCircleColor(R.color.taptut_color_targetCircleColor)
                    .transparentTarget(true)
                    .textColor(R.color.taptut_color_textColor)
                    .id(targets.size()));

            // Second menu step, opt_TischRechnungen, always placed right after opt_TischWechsel.
            targets.add(TapTarget.forToolbarMenuItem(toolbar,
                    R.id.opt_TischRechnungen,
                    ctx.getText(R.string.taptut_txt_table4_titel),
                    ctx.getText(R.string.taptut_txt_table4_msg))
                    .cancelable(CANCELABLE)
                    .dimColor(R.color.taptut_color_dimColor)
                    .outerCircleColor(R.color.taptut_color_outerCircleColor)
                    .targetCircleColor(R.color.taptut_color_targetCircleColor)
                    .transparentTarget(true)
                    .textColor(R.color.taptut_color_textColor)
                    .id(targets.size()));

            // Message choice: server with getGeraeteType() 2 gives the table51 parken message,
            // server with any other type gives table51, and a non-server gives table52.
            // getGeraeteType is only called when server is true.
            boolean server= ServiceSupporter.getinstance(ctx.getApplicationContext()).isServer();
            CharSequence msg = server?
                    Authentication.getInstance(ctx.getApplicationContext()).getGeraeteType()==2?
                    ctx.getText(R.string.taptut_txt_table51_parken_msg):
                    ctx.getText(R.string.taptut_txt_table51_msg):
                    ctx.getText(R.string.taptut_txt_table52_msg);

            // The overflow target has the same title in every case. Only msg varies, as chosen
            // above.
            targets.add(TapTarget.forToolbarOverflow(toolbar,
                    ctx.getText(R.string.taptut_txt_table5_titel),
                    msg)
                    .cancelable(CANCELABLE)
                    .dimColor(R.color.taptut_color_dimColor)
                    .outerCircleColor(R.color.taptut_color_outerCircleColor)
                    .targetCircleColor(R.color.taptut_color_targetCircleColor)
                    .transparentTarget(true)
                    .textColor(R.color.taptut_color_textColor)
                    .id(targets.size()));

            // Fixed rectangle, not tied to any view. Left and top come from pixel2dp(ctx, 20),
            // right and bottom from pixel2dp(ctx, 70), so it does not follow the layout.
            Rect boundsrect = new Rect(StatusUtils.pixel2dp(ctx,20),StatusUtils.pixel2dp(ctx,20),
                    StatusUtils.pixel2dp(ctx, 70),StatusUtils.pixel2dp(ctx,70));
            CharSequence title = ctx.getText(R.string.taptut_txt_table6_titel);
            CharSequence message = ctx.getText(R.string.taptut_txt_tabel6_msg);
            // A true getBasicRetailVersion swaps both title and message to the 61 variants. The
            // rectangle stays the same.
            if(OdooLogin.getBasicRetailVersion(ctx.getApplicationContext())){
                title = ctx.getText(R.string.taptut_txt_table61_titel);
                message = ctx.getText(R.string.taptut_txt_tabel61_msg);
            }

            // Last step of this tour. Its id is whatever position it lands at, between 4 and 7
            // depending on which optional views were added.
            targets.add(TapTarget.forBounds(boundsrect,
                    title,
                    message)
                    .cancelable(CANCELABLE)
                    .dimColor(R.color.taptut_color_dimColor)
                    .outerCircleColor(R.color.taptut_color_outerCircleColor)
                    .targetCircleColor(R.color.taptut_color_targetCircleColor)
                    .transparentTarget(true)
                    .textColor(R.color.taptut_color_textColor)
                    .id(targets.size()));


            // The list holds at least five targets here: the table step, or the two fallback
            // steps, plus two menu items, the overflow and the bounds step.
            StatusUtils.startSequence(ctx, TUT_TABEL, targets, null);
        } catch (Exception ex) {
            // Any exception from building or from startSequence lands here. Storing true for
            // TUT_TABEL is the same write resetTutorials makes when called with st true.
            FileLogger.e(TAG, ex);
            StatusUtils.storeTutorialStatus(ctx, TUT_TABEL, true);
        }
    }


    /**
     * Dialog version of the scheduling pattern. The status check uses the dialog's Context, while
     * the Dialog itself is later handed to startSequence.
     */
    public static void showTutorialTableDlg(final Dialog ctx,final View ord1View,final View ord2View,final View ord3View) {
        if (StatusUtils.getCallOnce(ctx.getContext(), TUT_TABLE_DLG)) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _showTutorialTableDlg(ctx, ord1View, ord2View, ord3View);
            }

        }, THROTTLE);
    }

    /**
     * Adds up to three targets, one for each order view that is non-null and VISIBLE, in the order
     * ord1, ord2, ord3, all with radius 100 and a transparent, tinted target. With only ord2 and
     * ord3 visible their ids are 0 and 1, so ids count the added steps, not view positions.
     */
    private static void _showTutorialTableDlg(Dialog ctx,View ord1View, View ord2View, View ord3View) {
        try {
            List<TapTarget> targets = new ArrayList<>();

            // Texts come from the dialog's Context, since a Dialog has no getText of its own.
            if (ord1View!=null &&
                    ord1View.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(ord1View,
                        ctx.getContext().getText(R.string.taptut_txt_table_dlg1_titel),
                        ctx.getContext().getText(R.string.taptut_txt_table_dlg1_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));

            }

            if (ord2View!=null &&
                    ord2View.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(ord2View,
                        ctx.getContext().getText(R.string.taptut_txt_table_dlg2_titel),
                        ctx.getContext().getText(R.string.taptut_txt_table_dlg2_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));

            }

            if (ord3View!=null &&
                    ord3View.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(ord3View,
                        ctx.getContext().getText(R.string.taptut_txt_table_dlg3_titel),
                        ctx.getContext().getText(R.string.taptut_txt_table_dlg3_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));

            }

            // Called even when the list is empty, for example when none of the three order views
            // is visible.
            StatusUtils.startSequence(ctx, TUT_TABLE_DLG, targets, null);
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
            // On failure the status write goes through ctx.getContext(); the Dialog object itself
            // is only passed to startSequence.
            StatusUtils.storeTutorialStatus(ctx.getContext(), TUT_TABLE_DLG, true);
        }
    }

    /**
     * Schedules the archive tour. entry is the view searched for Rechnungen_Checkbox, and dbSelect
     * is optional.
     */
    public static void showTutorialArchive(final Activity ctx,final View entry,final View dbSelect) {
        if (StatusUtils.getCallOnce(ctx, TUT_ARCHIVE)) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _showTutorialArchive(ctx, entry, dbSelect);
            }

        }, THROTTLE);
    }

    /**
     * All five possible steps sit inside the entry-and-checkbox check. If entry or its
     * Rechnungen_Checkbox child is missing or not VISIBLE, the list stays empty. Otherwise the
     * order is entry, checkbox, the print menu item, the overflow, then dbSelect.
     */
    private static void _showTutorialArchive(Activity ctx,View entry, View dbSelect) {
        try {
            List<TapTarget> targets = new ArrayList<>();
            if (entry!=null &&
                    entry.getVisibility()==View.VISIBLE) {
                // Searched inside entry only, so the checkbox must be a descendant of the passed
                // view.
                View checkBox = entry.findViewById(R.id.Rechnungen_Checkbox);
                if(checkBox!=null &&
                        checkBox.getVisibility()==View.VISIBLE) {
                    // entry itself is the first step, with radius 80, before its own checkbox at
                    // radius 50.
                    targets.add(TapTarget.forView(entry,
                            ctx.getText(R.string.taptut_txt_archive1_titel),
                            ctx.getText(R.string.taptut_txt_archive1_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .tintTarget(true)
                            .targetRadius(80)
                            .textColor(R.color.taptut_color_textColor)
                            .id(targets.size()));

                    targets.add(TapTarget.forView(checkBox,
                            ctx.getText(R.string.taptut_txt_archive2_titel),
                            ctx.getText(R.string.taptut_txt_archive2_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .tintTarget(true)
                            .targetRadius(50)
                            .textColor(R.color.taptut_color_textColor)
                            .id(targets.size()));


                    // The toolbar comes from the activity. The print item and the overflow are
                    // added once the checkbox guard passes, with no further checks.
                    Toolbar toolbar = (Toolbar)ctx.findViewById(R.id.toolbar_actionbar);
                    targets.add(TapTarget.forToolbarMenuItem(toolbar,
                            R.id.opt_RechnungenPrint,
                            ctx.getText(R.string.taptut_txt_archive3_titel),
                            ctx.getText(R.string.taptut_txt_archive3_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .textColor(R.color.taptut_color_textColor)
                            .id(targets.size()));

                    // getGeraeteType() 2 selects the archive41 message and any other value
                    // archive42. The title is the same in both cases.
                    CharSequence msg = Authentication.getInstance(ctx.getApplicationContext()).getGeraeteType()==2?
                            ctx.getText(R.string.taptut_txt_archive41_msg):
                            ctx.getText(R.string.taptut_txt_archive42_msg);
                    targets.add(TapTarget.forToolbarOverflow(toolbar,
                            ctx.getText(R.string.taptut_txt_archive4_titel),
                            msg)
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .textColor(R.color.taptut_color_textColor)
                            .id(targets.size()));
                    // Only null is checked for dbSelect; a non-null view is added whatever its
                    // visibility.
                    if (dbSelect != null) {
                        targets.add(TapTarget.forView(dbSelect,
                                ctx.getText(R.string.taptut_txt_archive5_titel),
                                ctx.getText(R.string.taptut_txt_archive5_msg))
                                .cancelable(CANCELABLE)
                                .dimColor(R.color.taptut_color_dimColor)
                                .outerCircleColor(R.color.taptut_color_outerCircleColor)
                                .targetCircleColor(R.color.taptut_color_targetCircleColor)
                                .transparentTarget(true)
                                .tintTarget(true)
                                .targetRadius(100)
                                .textColor(R.color.taptut_color_textColor)
                                .id(targets.size()));
                    }
                }
            }

            // Receives an empty list when the checkbox guard fails.
            StatusUtils.startSequence(ctx, TUT_ARCHIVE, targets, null);
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
            StatusUtils.storeTutorialStatus(ctx, TUT_ARCHIVE, true);
        }
    }


    /**
     * Schedules the table-change tour. entry and its child checkbox are required, while check,
     * transfer and lselect are optional.
     */
    public static void showTutorialTableChange(final Activity ctx, final View entry, final View check,
                                               final View transfer,final View lselect) {
        if (StatusUtils.getCallOnce(ctx, TUT_TABLE_CHANGE)) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _showTutorialTableChange(ctx,entry,check,transfer,lselect);
            }

        }, THROTTLE);
    }

    /**
     * Same guard shape as the archive tour but with Tischwechsel_Checkbox. entry and the checkbox
     * come first with radii 80 and 50, then check, transfer and lselect, each only if non-null and
     * VISIBLE. Example: entry and checkbox visible, check null, transfer and lselect visible gives
     * ids 0 and 1, then 2 for transfer and 3 for lselect.
     */
    private static void _showTutorialTableChange(Activity ctx, View entry, View check, View transfer, View lselect) {
        try {
            List<TapTarget> targets = new ArrayList<>();
            if (entry!=null &&
                    entry.getVisibility()==View.VISIBLE) {
                // As in the archive tour, the checkbox must live inside entry; a checkbox
                // elsewhere in the layout is not found.
                View checkBox = entry.findViewById(R.id.Tischwechsel_Checkbox);
                if(checkBox!=null &&
                        checkBox.getVisibility()==View.VISIBLE) {
                    targets.add(TapTarget.forView(entry,
                            ctx.getText(R.string.taptut_txt_tabelchange1_titel),
                            ctx.getText(R.string.taptut_txt_tabelchange1_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .tintTarget(true)
                            .targetRadius(80)
                            .textColor(R.color.taptut_color_textColor)
                            .id(targets.size()));

                    targets.add(TapTarget.forView(checkBox,
                            ctx.getText(R.string.taptut_txt_tabelchange2_titel),
                            ctx.getText(R.string.taptut_txt_tabelchange2_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .tintTarget(true)
                            .targetRadius(50)
                            .textColor(R.color.taptut_color_textColor)
                            .id(targets.size()));
                    // The three optional steps are independent of each other; one being hidden
                    // never drops the others.
                    if(check!=null &&
                            check.getVisibility()==View.VISIBLE) {
                        targets.add(TapTarget.forView(check,
                                ctx.getText(R.string.taptut_txt_tabelchange3_titel),
                                ctx.getText(R.string.taptut_txt_tabelchange3_msg))
                                .cancelable(CANCELABLE)
                                .dimColor(R.color.taptut_color_dimColor)
                                .outerCircleColor(R.color.taptut_color_outerCircleColor)
                                .targetCircleColor(R.color.taptut_color_targetCircleColor)
                                .transparentTarget(true)
                                .tintTarget(true)
                                .targetRadius(50)
                                .textColor(R.color.taptut_color_textColor)
                                .id(targets.size()));
                    }
                    if(transfer!=null &&
                            transfer.getVisibility()==View.VISIBLE) {
                        targets.add(TapTarget.forView(transfer,
                                ctx.getText(R.string.taptut_txt_tabelchange4_titel),
                                ctx.getText(R.string.taptut_txt_tabelchange4_msg))
                                .cancelable(CANCELABLE)
                                .dimColor(R.color.taptut_color_dimColor)
                                .outerCircleColor(R.color.taptut_color_outerCircleColor)
                                .targetCircleColor(R.color.taptut_color_targetCircleColor)
                                .transparentTarget(true)
                                .tintTarget(true)
                                .targetRadius(80)
                                .textColor(R.color.taptut_color_textColor)
                                .id(targets.size()));
                    }
                    if(lselect  !=null &&
                            lselect.getVisibility()==View.VISIBLE) {
                        targets.add(TapTarget.forView(lselect,
                                ctx.getText(R.string.taptut_txt_tabelchange5_titel),
                                ctx.getText(R.string.taptut_txt_tabelchange5_msg))
                                .cancelable(CANCELABLE)
                                .dimColor(R.color.taptut_color_dimColor)
                                .outerCircleColor(R.color.taptut_color_outerCircleColor)
                                .targetCircleColor(R.color.taptut_color_targetCircleColor)
                                .transparentTarget(true)
                                .tintTarget(true)
                                .targetRadius(100)
                                .textColor(R.color.taptut_color_textColor)
                                .id(targets.size()));
                    }

                }
            }

            // Receives an empty list when entry or its Tischwechsel_Checkbox is missing or not
            // VISIBLE.
            StatusUtils.startSequence(ctx, TUT_TABLE_CHANGE, targets, null);
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
            StatusUtils.storeTutorialStatus(ctx, TUT_TABLE_CHANGE, true);
        }
    }


    /**
     * Schedules the payment tour. check is a MyActionBarCheckBox, reached through getView()
     * instead of being a View itself.
     */
    public static void showTutorialTablePayment(final Activity ctx, final View entry, final MyActionBarCheckBox check, final View sum,
                                                final View total, final View pay, final View collect) {
        if (StatusUtils.getCallOnce(ctx, TUT_TABLE_PAYMENT)) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _showTutorialTablePayment(ctx,entry,check,sum,total,pay,collect);
            }

        }, THROTTLE);
    }

    /**
     * Everything hangs on entry and its Bezahl_Checkbox: without both VISIBLE, nothing is added.
     * Unlike the archive and table-change tours, entry itself gets no target. The checkbox is the
     * first step, then the check view, sum, total, pay and collect when visible, followed by four
     * toolbar steps.
     */
    public static void _showTutorialTablePayment(Activity ctx,View entry,MyActionBarCheckBox check,View sum,
                                                 View total, View pay, View collect) {
        try {
            List<TapTarget> targets = new ArrayList<>();
            if (entry!=null &&
                    entry.getVisibility()==View.VISIBLE) {
                // Bezahl_Checkbox is searched inside entry, like the checkboxes of the other
                // row-based tours.
                View checkBox = entry.findViewById(R.id.Bezahl_Checkbox);
                if(checkBox!=null &&
                        checkBox.getVisibility()==View.VISIBLE) {

                    targets.add(TapTarget.forView(checkBox,
                            ctx.getText(R.string.taptut_txt_tabelpayment1_titel),
                            ctx.getText(R.string.taptut_txt_tabelpayment1_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .tintTarget(true)
                            .targetRadius(50)
                            .textColor(R.color.taptut_color_textColor)
                            .id(targets.size()));

                    // Only the wrapper is null-checked. The view returned by getView() decides the
                    // step through its visibility.
                    if(check!=null) {
                        View cv=check.getView();
                        if (cv.getVisibility()==View.VISIBLE) {
                            targets.add(TapTarget.forView(cv,
                                    ctx.getText(R.string.taptut_txt_tabelpayment2_titel),
                                    ctx.getText(R.string.taptut_txt_tabelpayment2_msg))
                                    .cancelable(CANCELABLE)
                                    .dimColor(R.color.taptut_color_dimColor)
                                    .outerCircleColor(R.color.taptut_color_outerCircleColor)
                                    .targetCircleColor(R.color.taptut_color_targetCircleColor)
                                    .transparentTarget(true)
                                    .tintTarget(true)
                                    .targetRadius(50)
                                    .textColor(R.color.taptut_color_textColor)
                                    .id(targets.size()));
                        }
                    }

                    // sum and total use radius 80, while pay and collect below use 100.
                    if(sum!=null &&
                            sum.getVisibility()==View.VISIBLE) {
                        targets.add(TapTarget.forView(sum,
                                ctx.getText(R.string.taptut_txt_tabelpayment3_titel),
                                ctx.getText(R.string.taptut_txt_tabelpayment3_msg))
                                .cancelable(CANCELABLE)
                                .dimColor(R.color.taptut_color_dimColor)
                                .outerCircleColor(R.color.taptut_color_outerCircleColor)
                                .targetCircleColor(R.color.taptut_color_targetCircleColor)
                                .transparentTarget(true)
                                .tintTarget(true)
                                .targetRadius(80)
                                .textColor(R.color.taptut_color_textColor)
                                .id(targets.size()));

                    }
                    if(total!=null &&
                            total.getVisibility()==View.VISIBLE) {
                        targets.add(TapTarget.forView(total,
                                ctx.getText(R.string.taptut_txt_tabelpayment4_titel),
                                ctx.getText(R.string.taptut_txt_tabelpayment4_msg))
                                .cancelable(CANCELABLE)
                                .dimColor(R.color.taptut_color_dimColor)
                                .outerCircleColor(R.color.taptut_color_outerCircleColor)
                                .targetCircleColor(R.color.taptut_color_targetCircleColor)
                                .transparentTarget(true)
                                .tintTarget(true)
                                .targetRadius(80)
                                .textColor(R.color.taptut_color_textColor)
                                .id(targets.size()));

                    }

                    if(pay!=null &&
                            pay.getVisibility()==View.VISIBLE) {
                        targets.add(TapTarget.forView(pay,
                                ctx.getText(R.string.taptut_txt_tabelpayment5_titel),
                                ctx.getText(R.string.taptut_txt_tabelpayment5_msg))
                                .cancelable(CANCELABLE)
                                .dimColor(R.color.taptut_color_dimColor)
                                .outerCircleColor(R.color.taptut_color_outerCircleColor)
                                .targetCircleColor(R.color.taptut_color_targetCircleColor)
                                .transparentTarget(true)
                                .tintTarget(true)
                                .targetRadius(100)
                                .textColor(R.color.taptut_color_textColor)
                                .id(targets.size()));

                    }

                    if (collect!=null &&
                            collect.getVisibility()==View.VISIBLE) {
                        targets.add(TapTarget.forView(collect,
                                ctx.getText(R.string.taptut_txt_tabelpayment6_titel),
                                ctx.getText(R.string.taptut_txt_tabelpayment6_msg))
                                .cancelable(CANCELABLE)
                                .dimColor(R.color.taptut_color_dimColor)
                                .outerCircleColor(R.color.taptut_color_outerCircleColor)
                                .targetCircleColor(R.color.taptut_color_targetCircleColor)
                                .transparentTarget(true)
                                .tintTarget(true)
                                .targetRadius(100)
                                .textColor(R.color.taptut_color_textColor)
                                .id(targets.size()));

                    }

                    // The expand/collapse, sorting and print menu items and the overflow are
                    // appended without a visibility check, after whatever optional views came
                    // before. With only the checkbox visible they get ids 1 to 4.
                    Toolbar toolbar = (Toolbar)ctx.findViewById(R.id.toolbar_actionbar);
                    targets.add(TapTarget.forToolbarMenuItem(toolbar,
                            R.id.opt_BezahlenExpandCollapse,
                            ctx.getText(R.string.taptut_txt_tabelpayment7_titel),
                            ctx.getText(R.string.taptut_txt_tabelpayment7_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .textColor(R.color.taptut_color_textColor)
                            .id(targets.size()));


                    // opt_BezahlenSortierung always follows opt_BezahlenExpandCollapse, and the
                    // print item follows it.
                    targets.add(TapTarget.forToolbarMenuItem(toolbar,
                            R.id.opt_BezahlenSortierung,
                            ctx.getText(R.string.taptut_txt_tabelpayment8_titel),
                            ctx.getText(R.string.taptut_txt_tabelpayment8_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .textColor(R.color.taptut_color_textColor)
                            .id(targets.size()));


                    targets.add(TapTarget.forToolbarMenuItem(toolbar,
                            R.id.opt_BezahlenPrint,
                            ctx.getText(R.string.taptut_txt_tabelpayment9_titel),
                            ctx.getText(R.string.taptut_txt_tabelpayment9_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .textColor(R.color.taptut_color_textColor)
                            .id(targets.size()));

                    // The overflow step is the last of this tour, with fixed tabelpayment10 texts
                    // and no device-type switch.
                    targets.add(TapTarget.forToolbarOverflow(toolbar,
                            ctx.getText(R.string.taptut_txt_tabelpayment10_titel),
                            ctx.getText(R.string.taptut_txt_tabelpayment10_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .textColor(R.color.taptut_color_textColor)
                            .id(targets.size()));

                }
            }

            // Receives an empty list when entry or its Bezahl_Checkbox is missing or not VISIBLE.
            StatusUtils.startSequence(ctx, TUT_TABLE_PAYMENT, targets, null);
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
            StatusUtils.storeTutorialStatus(ctx, TUT_TABLE_PAYMENT, true);
        }
    }

    /**
     * Schedules the table-show tour. total is shown only when show itself is visible.
     */
    public static void showTutorialTableShow(final Activity ctx, final View show,final View total) {
        if (StatusUtils.getCallOnce(ctx, TUT_TABLE_SHOW)) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _showTutorialTableShow(ctx,show,total);
            }

        }, THROTTLE);
    }

    /**
     * show gates the whole tour: when it is null or not VISIBLE, even the toolbar steps are
     * skipped and the list stays empty. Otherwise the order is show with radius 150, total if
     * visible, then the expand/collapse, sorting and filter menu items.
     */
    private static void _showTutorialTableShow(Activity ctx,View show,View total) {
        try {
            List<TapTarget> targets = new ArrayList<>();
            if (show!=null &&
                    show.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(show,
                        ctx.getText(R.string.taptut_txt_tabelshow1_titel),
                        ctx.getText(R.string.taptut_txt_tabelshow1_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(150)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));

                // Nested under show, so a visible total never appears without the show step before
                // it.
                if (total!=null &&
                        total.getVisibility()==View.VISIBLE) {
                    targets.add(TapTarget.forView(total,
                            ctx.getText(R.string.taptut_txt_tabelshow2_titel),
                            ctx.getText(R.string.taptut_txt_tabelshow2_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .tintTarget(true)
                            .targetRadius(80)
                            .textColor(R.color.taptut_color_textColor)
                            .id(targets.size()));

                }


                // Uses the same expand/collapse and sorting menu ids as the payment tour but with
                // tabelshow texts, and adds opt_BezahlenFilter as the last step.
                Toolbar toolbar = (Toolbar) ctx.findViewById(R.id.toolbar_actionbar);
                targets.add(TapTarget.forToolbarMenuItem(toolbar,
                        R.id.opt_BezahlenExpandCollapse,
                        ctx.getText(R.string.taptut_txt_tabelshow3_titel),
                        ctx.getText(R.string.taptut_txt_tabelshow3_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));


                targets.add(TapTarget.forToolbarMenuItem(toolbar,
                        R.id.opt_BezahlenSortierung,
                        ctx.getText(R.string.taptut_txt_tabelshow4_titel),
                        ctx.getText(R.string.taptut_txt_tabelshow4_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));


                targets.add(TapTarget.forToolbarMenuItem(toolbar,
                        R.id.opt_BezahlenFilter,
                        ctx.getText(R.string.taptut_txt_tabelshow5_titel),
                        ctx.getText(R.string.taptut_txt_tabelshow5_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));

            }
            StatusUtils.startSequence(ctx, TUT_TABLE_SHOW, targets, null);
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
            StatusUtils.storeTutorialStatus(ctx, TUT_TABLE_SHOW, true);
        }
    }


    /**
     * Schedules the payment-dialog tour with seven optional views. They reach the builder in the
     * same order as the parameters.
     */
    public static void showTutorialPaymentDlg(final Dialog ctx,final View qr
                                        ,final View print,final View pay,final View disc,
                                        final View tip,final View total,final View ret) {
        if (StatusUtils.getCallOnce(ctx.getContext(), TUT_PAYMENT_DLG)) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _showTutorialPaymentDlg(ctx, qr, print,pay,disc,tip,total,ret);
            }

        }, THROTTLE);
    }

    /**
     * Steps run in the order qr, print, pay, disc, total, tip, ret, each only when non-null and
     * VISIBLE. total comes before tip here although tip precedes it in the parameter list.
     */
    private static void _showTutorialPaymentDlg(Dialog ctx,View qr,View print, View pay,
                                         View disc,View tip, View total, View ret) {
        try {
            List<TapTarget> targets = new ArrayList<>();

            // If getOwnerActivity returns null, this line throws, the catch stores status true and
            // no tour is shown. getDefaultSensor returns null for a sensor type the device lacks.
            SensorManager manager = (SensorManager) ctx.getOwnerActivity().getSystemService(Activity.SENSOR_SERVICE);
            Sensor accel = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor mField = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            // The qr step needs a screen size class other than XLARGE and at least one of the
            // accelerometer or magnetic-field sensors. Example: a phone with an accelerometer but
            // no magnetometer gets the qr step, while an XLARGE tablet never does, whatever its
            // sensors.
            if (!((ctx.getContext().getResources()
                    .getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE) &&
                    (accel!=null ||
                     mField!=null)) {
                if (qr != null &&
                        qr.getVisibility() == View.VISIBLE) {
                    // Same animated, non-transparent look as the table screen hint, here with
                    // iconAnimated 4.
                    targets.add(TapTarget.forView(qr,
                            ctx.getContext().getText(R.string.taptut_txt_payment_dlg1_titel),
                            ctx.getContext().getText(R.string.taptut_txt_payment_dlg1_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .textColor(R.color.taptut_color_textColor)
                            .transparentTarget(false)
                            .iconAnimated(ctx.getContext(), 4)
                            .targetRadius(SWIPE_VIEW_RADIUS)
                            .id(targets.size()));
                }
            }

            // print and pay use SWIPE_VIEW_RADIUS although they are plain tinted targets, not
            // animated ones.
            if (print!=null &&
                    print.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(print,
                        ctx.getContext().getText(R.string.taptut_txt_payment_dlg2_titel),
                        ctx.getContext().getText(R.string.taptut_txt_payment_dlg2_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(SWIPE_VIEW_RADIUS)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));
            }

            if (pay!=null &&
                    pay.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(pay,
                        ctx.getContext().getText(R.string.taptut_txt_payment_dlg3_titel),
                        ctx.getContext().getText(R.string.taptut_txt_payment_dlg3_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(SWIPE_VIEW_RADIUS)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));
            }

            // Discount is also skipped when getBasicRetailVersion returns true, even if the view
            // is visible.
            if (disc!=null &&
                    disc.getVisibility()==View.VISIBLE &&
                    !OdooLogin.getBasicRetailVersion(ctx.getContext().getApplicationContext())) {
                targets.add(TapTarget.forView(disc,
                        ctx.getContext().getText(R.string.taptut_txt_payment_dlg4_titel),
                        ctx.getContext().getText(R.string.taptut_txt_payment_dlg4_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(SWIPE_VIEW_RADIUS)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));
            }

            // total, tip and ret use radius 100.
            if (total!=null &&
                    total.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(total,
                        ctx.getContext().getText(R.string.taptut_txt_payment_dlg5_titel),
                        ctx.getContext().getText(R.string.taptut_txt_payment_dlg5_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));

            }
            if (tip!=null &&
                    tip.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(tip,
                        ctx.getContext().getText(R.string.taptut_txt_payment_dlg6_titel),
                        ctx.getContext().getText(R.string.taptut_txt_payment_dlg6_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));

            }
            if (ret!=null &&
                    ret.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(ret,
                        ctx.getContext().getText(R.string.taptut_txt_payment_dlg7_titel),
                        ctx.getContext().getText(R.string.taptut_txt_payment_dlg7_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));

            }

            // Called with the Dialog, as in the other dialog tours. The list can be empty when no
            // view qualifies.
            StatusUtils.startSequence(ctx, TUT_PAYMENT_DLG, targets, null);
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
            StatusUtils.storeTutorialStatus(ctx.getContext(), TUT_PAYMENT_DLG, true);
        }
    }


    /**
     * Schedules the voucher-dialog tour. The runnable passes count before val, matching the
     * builder's parameter order, so each view still reaches the parameter of the same name.
     */
    public static void showTutorialVoucherDlg(final Dialog ctx,final View val,final View count,final View code) {
        if (StatusUtils.getCallOnce(ctx.getContext(), TUT_VOUCHER_DLG)) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _showTutorialVoucherDlg(ctx, count, val,code);
            }

        }, THROTTLE);
    }

    /**
     * Steps run val, count, code in that order, each with radius 100 and only when non-null and
     * VISIBLE.
     */
    private static void _showTutorialVoucherDlg(Dialog ctx,View count,View val,View code) {
        try {
            List<TapTarget> targets = new ArrayList<>();
            if (val!=null &&
                    val.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(val,
                        ctx.getContext().getText(R.string.taptut_txt_voucher_dlg1_titel),
                        ctx.getContext().getText(R.string.taptut_txt_voucher_dlg1_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));
            }
            if (count!=null &&
                    count.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(count,
                        ctx.getContext().getText(R.string.taptut_txt_voucher_dlg2_titel),
                        ctx.getContext().getText(R.string.taptut_txt_voucher_dlg2_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));
            }

            if (code!=null &&
                    code.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(code,
                        ctx.getContext().getText(R.string.taptut_txt_voucher_dlg3_titel),
                        ctx.getContext().getText(R.string.taptut_txt_voucher_dlg3_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));
            }

            // Empty when none of the three voucher views is visible; the status check already
            // passed before this point.
            StatusUtils.startSequence(ctx, TUT_VOUCHER_DLG, targets, null);
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
            StatusUtils.storeTutorialStatus(ctx.getContext(), TUT_VOUCHER_DLG, true);
        }
    }



    /**
     * Schedules the customer-dialog tour for a list view, a search view and an add view.
     */
    public static void showTutorialCustomerDlg(final Dialog ctx,final View list,final View sear,final View add) {
        if (StatusUtils.getCallOnce(ctx.getContext(), TUT_CUSTOMER_DLG)) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _showTutorialCustomerDlg(ctx, list, sear,add);
            }

        }, THROTTLE);
    }

    /**
     * Up to three steps: list with radius 150, then sear and add with radius 50. Ids count only
     * the added steps.
     */
    private static void _showTutorialCustomerDlg(Dialog ctx,View list,View sear,View add) {
        try {
            List<TapTarget> targets = new ArrayList<>();
            if (list!=null &&
                    list.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(list,
                        ctx.getContext().getText(R.string.taptut_txt_customer_dlg1_titel),
                        ctx.getContext().getText(R.string.taptut_txt_customer_dlg1_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(150)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));
            }
            if (sear!=null &&
                    sear.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(sear,
                        ctx.getContext().getText(R.string.taptut_txt_customer_dlg2_titel),
                        ctx.getContext().getText(R.string.taptut_txt_customer_dlg2_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(50)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));
            }

            if (add!=null &&
                    add.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(add,
                        ctx.getContext().getText(R.string.taptut_txt_customer_dlg3_titel),
                        ctx.getContext().getText(R.string.taptut_txt_customer_dlg3_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(50)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));
            }

            StatusUtils.startSequence(ctx, TUT_CUSTOMER_DLG, targets, null);
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
            StatusUtils.storeTutorialStatus(ctx.getContext(), TUT_CUSTOMER_DLG, true);
        }
    }


    /**
     * Schedules the cashbook tour. The argument order here differs from the order in which the
     * steps are shown.
     */
    public static void showTutorialCashbook(final Activity ctx,final View list,final View db,final View total,final View exp,final View rec) {
        if (StatusUtils.getCallOnce(ctx, TUT_CASHBOOK)) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _showTutorialCashbook(ctx, list, db,total,exp,rec);
            }

        }, THROTTLE);
    }

    /**
     * Step order: exp, rec, list (animated, radius SWIPE_VIEW_RADIUS), the print menu item, total,
     * then db. The print item is always added, so the list holds at least one target.
     */
    private static void _showTutorialCashbook(Activity ctx,View list,View db,View total,View exp,View rec) {
        try {
            List<TapTarget> targets = new ArrayList<>();
            if (exp!=null &&
                    exp.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(exp,
                        ctx.getText(R.string.taptut_txt_cashbook1_titel),
                        ctx.getText(R.string.taptut_txt_cashbook1_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));
            }
            if (rec!=null &&
                    rec.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(rec,
                        ctx.getText(R.string.taptut_txt_cashbook2_titel),
                        ctx.getText(R.string.taptut_txt_cashbook2_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));
            }

            // The list step uses iconAnimated 3 and a non-transparent target, the same combination
            // as the portrait table hint.
            if (list!=null &&
                    list.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(list,
                        ctx.getText(R.string.taptut_txt_cashbook3_titel),
                        ctx.getText(R.string.taptut_txt_cashbook3_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .textColor(R.color.taptut_color_textColor)
                        .transparentTarget(false)
                        .iconAnimated(ctx, 3)
                        .targetRadius(SWIPE_VIEW_RADIUS)
                        .id(targets.size()));
            }

            // Added without checking the menu item, so it sits between list and total in every
            // run.
            Toolbar toolbar = (Toolbar)ctx.findViewById(R.id.toolbar_actionbar);
            targets.add(TapTarget.forToolbarMenuItem(toolbar,
                    R.id.opt_KassenbuchPrint,
                    ctx.getText(R.string.taptut_txt_cashbook4_titel),
                    ctx.getText(R.string.taptut_txt_cashbook4_msg))
                    .cancelable(CANCELABLE)
                    .dimColor(R.color.taptut_color_dimColor)
                    .outerCircleColor(R.color.taptut_color_outerCircleColor)
                    .targetCircleColor(R.color.taptut_color_targetCircleColor)
                    .transparentTarget(true)
                    .textColor(R.color.taptut_color_textColor)
                    .id(targets.size()));


            if(total!=null &&
                    total.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(total,
                        ctx.getText(R.string.taptut_txt_cashbook5_titel),
                        ctx.getText(R.string.taptut_txt_cashbook5_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));

            }

            // db is added when non-null, without a visibility check, like dbSelect in the archive
            // tour.
            if (db != null) {
                targets.add(TapTarget.forView(db,
                        ctx.getText(R.string.taptut_txt_cashbook6_titel),
                        ctx.getText(R.string.taptut_txt_cashbook6_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(100)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));
            }

            StatusUtils.startSequence(ctx, TUT_CASHBOOK, targets, null);
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
            StatusUtils.storeTutorialStatus(ctx, TUT_CASHBOOK, true);
        }
    }




    /**
     * First order-product tour. After the delay it looks up the first child of the
     * Produktauswahl_Produktgruppe list or grid views, then shows add, child1 and child2 in that
     * order. If the lookup returns false, nothing is shown and no status is stored.
     */
    public static void showTutorialOrderProductFirst(final Activity ctx,final View add) {
        if (StatusUtils.getCallOnce(ctx, TUT_ORDER_PRODUCTFIRST)) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fresh holder on each run, so views found in an earlier run are never reused.
                ViewHolder vh=new ViewHolder();
                if(_showTutorialOrderProductFindViews(ctx,vh)) {
                    // v3 is null here, so the animated step nested under v2 never appears in the
                    // first tour.
                    _showTutorialOrderProduct(ctx,TUT_ORDER_PRODUCTFIRST, vh.child1,vh.child2,null,add);
                }
            }

        }, THROTTLE);
    }



    /**
     * Second order-product tour. It uses the same lookup, but child2 is shown before child1, frag1
     * follows as an animated step only when child1 was shown, and there is no add step.
     */
    public static void showTutorialOrderProductSecond(final Activity ctx,final View product) {
        if (StatusUtils.getCallOnce(ctx, TUT_ORDER_PRODUCTSECOND)) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewHolder vh=new ViewHolder();
                if(_showTutorialOrderProductFindViews(ctx,vh)) {
                    _showTutorialOrderProduct(ctx,TUT_ORDER_PRODUCTSECOND,vh.child2,vh.child1,vh.frag1,null);
                }
            }
        }, THROTTLE);
    }


    /**
     * Mutable out-parameter for _showTutorialOrderProductFindViews. All three fields start null
     * and stay null when their view is not found.
     */
    static class ViewHolder {
        /**
         * First child of the list or grid inside Bestellung_Sub_Fragment_1; only set when that
         * fragment view exists.
         */
        View child1=null;
        /**
         * First child of the list or grid found at activity level or inside
         * Bestellung_Sub_Fragment_2. The second-fragment lookup runs last and overwrites an
         * earlier value.
         */
        View child2=null;
        /**
         * The Bestellung_Sub_Fragment_1 view itself, or null when the activity has none.
         */
        View frag1=null;
    }


    /**
     * Fills vh from the activity's view tree. It returns true unless an exception is thrown, for
     * example a ClassCastException from the ListView or GridView casts; finding nothing still
     * returns true with null fields.
     */
    private static boolean _showTutorialOrderProductFindViews(Activity ctx, ViewHolder vh) {
        try {
            vh.frag1 = ctx.findViewById(R.id.Bestellung_Sub_Fragment_1);
            if (vh.frag1 != null) {
                // Inside frag1 the list id is cast straight to ListView, and the grid id is tried
                // only when no view with the list id is found.
                ListView listView = (ListView) vh.frag1.findViewById(R.id.Produktauswahl_Produktgruppe_list);
                if (listView!=null) {
                    // getChildAt(0) returns null when the list has no child views yet, which later
                    // drops this step.
                    vh.child1=listView.getChildAt(0);
                } else {
                    GridView grid= (GridView) vh.frag1.findViewById(R.id.Produktauswahl_Produktgruppe_grid);
                    if (grid!=null) {
                        vh.child1=grid.getChildAt(0);
                    }
                }
            } else {
                // Without frag1, the list id is looked up at activity level and classified with
                // instanceof, so a view of any other type leaves child2 unchanged.
                View grid = ctx.findViewById(R.id.Produktauswahl_Produktgruppe_list);
                if (grid instanceof ListView) {
                    ListView listView = (ListView)grid;
                    if (listView!=null) {
                        vh.child2=listView.getChildAt(0);
                    }
                } else if (grid instanceof GridView) {
                    GridView gridView = (GridView)grid;
                    if (gridView != null) {
                        vh.child2=gridView.getChildAt(0);
                    }
                }
            }
            // Runs in both branches. When Bestellung_Sub_Fragment_2 exists, its first list or grid
            // child replaces any child2 set above, or sets child2 to null if the list is empty.
            View sec2 = ctx.findViewById(R.id.Bestellung_Sub_Fragment_2);
            if (sec2 != null) {
                View grid = sec2.findViewById(R.id.Produktauswahl_Produktgruppe_list);
                if (grid instanceof ListView) {
                    ListView listView = (ListView)grid;
                    if (listView!=null) {
                        vh.child2=listView.getChildAt(0);
                    }
                } else if (grid instanceof GridView) {
                    GridView gridView = (GridView)grid;
                    if (gridView != null) {
                        vh.child2=gridView.getChildAt(0);
                    }
                }
            }
            // Success only means no exception; callers must still null-check each field, which
            // _showTutorialOrderProduct does.
            return true;
        } catch (Exception e) {
            FileLogger.e(TAG,e);
            return false;
        }

    }


    /**
     * Shared builder for both order-product tours. tut is the id used for startSequence and for
     * the failure status. The order is v4 (animated, radius SWIPE_VIEW_RADIUS), v1, v2, then v3
     * nested under v2. Example for the second tour: child2 visible but child1 null gives only id
     * 0, because frag1 is nested under v2.
     */
    private static void _showTutorialOrderProduct(Activity ctx,int tut, View v1,View v2,View v3,View v4) {
        try {
            List<TapTarget> targets = new ArrayList<>();

            if (v4!=null &&
                    v4.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(v4,
                        ctx.getText(R.string.taptut_txt_orderproductfirst1_titel),
                        ctx.getText(R.string.taptut_txt_orderproductfirst1_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .textColor(R.color.taptut_color_textColor)
                        .transparentTarget(false)
                        .iconAnimated(ctx, 2)
                        .targetRadius(SWIPE_VIEW_RADIUS)
                        .id(targets.size()));

            }

            // v1 and v2 both use the orderproductfirst2 and orderproductfirst3 texts in both
            // tours, even though the two callers swap which child fills each slot.
            if (v1!=null &&
                    v1.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(v1,
                        ctx.getText(R.string.taptut_txt_orderproductfirst2_titel),
                        ctx.getText(R.string.taptut_txt_orderproductfirst2_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(80)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));

            }

            if (v2!=null &&
                    v2.getVisibility()==View.VISIBLE) {
                targets.add(TapTarget.forView(v2,
                        ctx.getText(R.string.taptut_txt_orderproductfirst3_titel),
                        ctx.getText(R.string.taptut_txt_orderproductfirst3_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(80)
                        .textColor(R.color.taptut_color_textColor)
                        .id(targets.size()));

                // v3 depends on v2 having been added, so it never appears alone.
                if (v3!=null &&
                        v3.getVisibility()==View.VISIBLE) {
                    targets.add(TapTarget.forView(v3,
                            ctx.getText(R.string.taptut_txt_orderproductfirst4_titel),
                            ctx.getText(R.string.taptut_txt_orderproductfirst4_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .textColor(R.color.taptut_color_textColor)
                            .transparentTarget(false)
                            .iconAnimated(ctx, 2)
                            .targetRadius(SWIPE_VIEW_RADIUS)
                            .id(targets.size()));

                }
            }

            // tut is passed through, so each caller's id reaches startSequence here and
            // storeTutorialStatus in the catch.
            StatusUtils.startSequence(ctx, tut, targets, null);

        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
            StatusUtils.storeTutorialStatus(ctx, tut, true);
        }
    }



    /**
     * Third order-product tour. With a non-null screen it first shows a single target on screen
     * and continues from its dismissal; without one it goes straight to the sequence. On both
     * paths add is what the sequence builder receives as its screen parameter, and ex, sec, lan
     * and split pass through unchanged.
     */
    public static void showTutorialOrderThird(final Activity ctx,final View screen,final View add,
                                              final boolean ex,final View sec,final View lan,final View split) {
        if (StatusUtils.getCallOnce(ctx, TUT_ORDER_PRODUCTTHIRD)) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(screen!=null) {
                    _showTutorialOrderThirdIntermedia(ctx,screen, add,ex,sec,lan,split);
                } else {
                    // screen2 is null on this path, so the step with id 30 in the sequence clicks
                    // nothing.
                    _showTutorialOrderThird(ctx,add,ex,null,sec,lan,split);
                }
            }

        }, THROTTLE);
    }


    /**
     * Shows one standalone TapTargetView on screen outside startSequence, so there is no status
     * store on failure here; an exception is only logged.
     */
    private static void _showTutorialOrderThirdIntermedia(final Activity ctx,final View screen,final View add,
                                                          final boolean ex,final View sec,final View lan,final View split) {
        try {
            TapTargetView.showFor(ctx,
                    TapTarget.forView(screen,
                        ctx.getText(R.string.taptut_txt_orderproductthird1_titel),
                        ctx.getText(R.string.taptut_txt_orderproductthird1_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .tintTarget(true)
                        .targetRadius(80)
                        .textColor(R.color.taptut_color_textColor),
                        new TapTargetView.Listener() {
                            // Only delegates to the library default, which dismisses the view.
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                super.onTargetClick(view);
                            }

                            // The library's default outer-circle handler does nothing, so the
                            // explicit dismiss makes a tap on the outer circle end this stage as
                            // well.
                            @Override
                            public void onOuterCircleClick(TapTargetView view) {
                                super.onOuterCircleClick(view);
                                view.dismiss(true);
                            }

                            // Runs after every dismissal, whether or not the user started it.
                            @Override
                            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                                // Clicking screen runs its own click handler before the sequence
                                // is built, and that screen is then passed as screen2 so the step
                                // with id 30 can click it again.
                                screen.callOnClick();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The sequence starts another 500 ms after the click, so
                                        // the layout changes from that click are in place before
                                        // positions are measured.
                                        _showTutorialOrderThird(ctx,add,ex,screen,sec,lan,split);
                                    }

                                }, THROTTLE);
                            }
                        });
        } catch (Exception ex2) {
            FileLogger.e(TAG, ex2);
        }
    }




    /**
     * Holds the expand button found during the latest build. Each run of _showTutorialOrderThird
     * overwrites it and clears it again before the sequence starts, so the listener keeps its own
     * copy.
     */
    private static View expand=null;

    /**
     * Builds the main third-tour sequence. Parameter screen is the container searched for the
     * Spalte views (callers pass add), screen2 is the view clicked at step 30, and ex suppresses
     * the automatic expand click at step 20. Ids are fixed from 10 to 120 in steps of 10 rather
     * than list positions, because the step listener recognizes targets by id.
     */
    private static void _showTutorialOrderThird(final Activity ctx,final View screen,final boolean ex,
                                                final View screen2,final View sec,final View lan,final View split) {
        try {
            List<TapTarget> targets = new ArrayList<>();
            // When screen is null or not VISIBLE, every step, including the toolbar ones, is
            // skipped and an empty list is started.
            if (screen!=null &&
                    screen.getVisibility()==View.VISIBLE) {
                final TypedValue tv      = new TypedValue();
                int              actionBarHeight=0;

                // fix is the offset added to rectangles measured too high: the action bar height
                // plus 4 px, plus the on-screen top of Produktliste. Example: a 56 dp action bar
                // at density 2.0 gives 112 + 4 = 116, and a Produktliste top of 200 gives fix =
                // 316.
                if (ctx.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, ctx.getResources().getDisplayMetrics())+4;
                    FileLogger.d(TAG,"actionBarHeight: "+actionBarHeight);
                } else {
                    actionBarHeight = 0;
                }

                // Produktliste is looked up in the activity and used without a null check. A
                // missing view throws, and the catch stores status true.
                View p = ctx.findViewById(R.id.Produktliste);
                int[] location = new int[2];
                p.getLocationOnScreen(location);

                //Get the bottom location of the top view
                int heightAbove_plus_X = location[1];

                // fix is computed once and shared by all three rectangle targets below.
                int fix=actionBarHeight+heightAbove_plus_X;
                FileLogger.d(TAG,"actionBarHeight: "+actionBarHeight+", workaroundOffset: "+heightAbove_plus_X+", totalOffset: "+fix);

                View line = screen.findViewById(R.id.SpalteProdukt);
                if(line!=null &&
                        line.getVisibility()==View.VISIBLE) {
                    int[] xy = new int[2];
                    line.getLocationOnScreen(xy);
                    int top=xy[1];
                    // Only a top under 50 px is shifted by fix, and the bottom moves with it.
                    // Left and right stay as measured from xy and the view size.
                    if(top<50) {
                        top+=fix;
                    }
                    // Example with fix 316 and a height of 40: a top of 30 becomes 346 with bottom
                    // 386, while a top of 120 stays 120 with bottom 160.
                    Rect boundsrect = new Rect(xy[0], top,
                            xy[0] + line.getWidth(), top + line.getHeight());
                    // A bounds target rather than forView, so the possibly shifted rectangle is
                    // what gets highlighted, not the view's own position.
                    targets.add(TapTarget.forBounds(boundsrect,
                            ctx.getText(R.string.taptut_txt_orderproductthird2_titel),
                            ctx.getText(R.string.taptut_txt_orderproductthird2_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .tintTarget(true)
                            .targetRadius(50)
                            .textColor(R.color.taptut_color_textColor)
                            .id(10));

                }

                // The delete and add buttons form one rectangle from the delete button's left and
                // top to the add button's right and bottom, both taken from getGlobalVisibleRect.
                // Only non-null is checked, not visibility.
                line = screen.findViewById(R.id.SpalteDeleteBt);
                View line2 = screen.findViewById(R.id.SpalteAddBt);

                Rect nrect=null;
                if (line!=null && line2!=null) {
                    Rect rect1 = new Rect();
                    line.getGlobalVisibleRect(rect1);
                    Rect rect2 = new Rect();
                    line2.getGlobalVisibleRect(rect2);

                    int top=rect1.top;
                    int bottom=rect2.bottom;
                    // Both edges move together by fix, using the same 50 px threshold as the
                    // product column.
                    if(top<50) {
                        top+=fix;
                        bottom+=fix;
                    }
                    nrect = new Rect(rect1.left,top,rect2.right,bottom);
                }

                if (nrect!=null) {
                    targets.add(TapTarget.forBounds(nrect,
                            ctx.getText(R.string.taptut_txt_orderproductthird3_titel),
                            ctx.getText(R.string.taptut_txt_orderproductthird3_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .tintTarget(true)
                            .targetRadius(80)
                            .textColor(R.color.taptut_color_textColor)
                            .id(20));
                }

                // Assigned whenever screen is visible, even when the button is hidden, so the
                // button handed to the listener can be one that got no target of its own.
                expand = screen.findViewById(R.id.SpalteExpandBt);
                if(expand!=null &&
                        expand.getVisibility()==View.VISIBLE) {
                    Rect rect = new Rect();
                    expand.getGlobalVisibleRect(rect);
                    // getGlobalVisibleRect fills rect in place, so shifting top and bottom changes
                    // the rectangle passed to forBounds directly.
                    if(rect.top<50) {
                        rect.top+=fix;
                        rect.bottom+=fix;
                    }
                    targets.add(TapTarget.forBounds(rect,
                            ctx.getText(R.string.taptut_txt_orderproductthird4_titel),
                            ctx.getText(R.string.taptut_txt_orderproductthird4_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .tintTarget(true)
                            .targetRadius(50)
                            .textColor(R.color.taptut_color_textColor)
                            .id(30));

                }
                // Both title and message switch to the parken texts when getGeraeteType() returns
                // 2. The type is fetched twice, once for each text.
                if (sec!=null &&
                        sec.getVisibility()==View.VISIBLE) {
                    CharSequence title = Authentication.getInstance(ctx.getApplicationContext()).getGeraeteType()==2?
                            ctx.getText(R.string.taptut_txt_orderproductthird5_parken_titel):
                            ctx.getText(R.string.taptut_txt_orderproductthird5_titel);

                    CharSequence msg = Authentication.getInstance(ctx.getApplicationContext()).getGeraeteType()==2?
                            ctx.getText(R.string.taptut_txt_orderproductthird5_parken_msg):
                            ctx.getText(R.string.taptut_txt_orderproductthird5_msg);

                    targets.add(TapTarget.forView(sec,title,msg)
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .tintTarget(true)
                            .targetRadius(80)
                            .textColor(R.color.taptut_color_textColor)
                            .id(40));
                }
                if (lan!=null &&
                        lan.getVisibility()==View.VISIBLE) {
                    targets.add(TapTarget.forView(lan,
                            ctx.getText(R.string.taptut_txt_orderproductthird6_titel),
                            ctx.getText(R.string.taptut_txt_orderproductthird6_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .tintTarget(true)
                            .targetRadius(80)
                            .textColor(R.color.taptut_color_textColor)
                            .id(50));
                }
                // sec, lan and split each add a step only when non-null and VISIBLE, and they are
                // independent of the Spalte targets above.
                if (split !=null &&
                        split.getVisibility()==View.VISIBLE) {
                    targets.add(TapTarget.forView(split,
                            ctx.getText(R.string.taptut_txt_orderproductthird7_titel),
                            ctx.getText(R.string.taptut_txt_orderproductthird7_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .tintTarget(true)
                            .targetRadius(80)
                            .textColor(R.color.taptut_color_textColor)
                            .id(60));
                }
                // The toolbar is used without a null check. Its menu is queried so that the two
                // conditional items are added only when present, enabled and visible.
                Toolbar toolbar = (Toolbar)ctx.findViewById(R.id.toolbar_actionbar);

                // opt_ProduktGang (id 70) and opt_ProduktRechnungen (id 100) are conditional,
                // while opt_Produktsuchen (80), opt_ProduktAllesLoeschen (90) and the overflow
                // (110) are always added.
                MenuItem xy=toolbar.getMenu().findItem(R.id.opt_ProduktGang);
                if(xy!=null &&
                        xy.isEnabled() &&
                        xy.isVisible()) {
                    targets.add(TapTarget.forToolbarMenuItem(toolbar,
                            R.id.opt_ProduktGang,
                            ctx.getText(R.string.taptut_txt_orderproductthird8_titel),
                            ctx.getText(R.string.taptut_txt_orderproductthird8_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .textColor(R.color.taptut_color_textColor)
                            .id(70));
                }


                targets.add(TapTarget.forToolbarMenuItem(toolbar,
                        R.id.opt_Produktsuchen,
                        ctx.getText(R.string.taptut_txt_orderproductthird9_titel),
                        ctx.getText(R.string.taptut_txt_orderproductthird9_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .textColor(R.color.taptut_color_textColor)
                        .id(80));


                targets.add(TapTarget.forToolbarMenuItem(toolbar,
                        R.id.opt_ProduktAllesLoeschen,
                        ctx.getText(R.string.taptut_txt_orderproductthird10_titel),
                        ctx.getText(R.string.taptut_txt_orderproductthird10_msg))
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .textColor(R.color.taptut_color_textColor)
                        .id(90));


                xy=toolbar.getMenu().findItem(R.id.opt_ProduktRechnungen);
                if(xy!=null &&
                        xy.isEnabled() &&
                        xy.isVisible()) {
                    targets.add(TapTarget.forToolbarMenuItem(toolbar,
                            R.id.opt_ProduktRechnungen,
                            ctx.getText(R.string.taptut_txt_orderproductthird11_titel),
                            ctx.getText(R.string.taptut_txt_orderproductthird11_msg))
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .textColor(R.color.taptut_color_textColor)
                            .id(100));
                }



                // parken is true when getGeraeteType() returns 2. Together with server it selects
                // the overflow message, and on its own it decides whether the final bounds step is
                // added.
                boolean parken=Authentication.getInstance(ctx.getApplicationContext()).getGeraeteType()==2;

                boolean server= ServiceSupporter.getinstance(ctx.getApplicationContext()).isServer();
                // Only server and parken together pick the 121 parken message; every other
                // combination uses 122.
                CharSequence msg = server&& parken ?
                        ctx.getText(R.string.taptut_txt_orderproductthird121_parken_msg):
                            ctx.getText(R.string.taptut_txt_orderproductthird122_msg);


                targets.add(TapTarget.forToolbarOverflow(toolbar,
                        ctx.getText(R.string.taptut_txt_orderproductthird12_titel),
                            msg)
                        .cancelable(CANCELABLE)
                        .dimColor(R.color.taptut_color_dimColor)
                        .outerCircleColor(R.color.taptut_color_outerCircleColor)
                        .targetCircleColor(R.color.taptut_color_targetCircleColor)
                        .transparentTarget(true)
                        .textColor(R.color.taptut_color_textColor)
                        .id(110));

                // Same fixed rectangle and getBasicRetailVersion text switch as the table tour,
                // here with id 120 and only when parken is true.
                if (parken) {
                    Rect boundsrect = new Rect(StatusUtils.pixel2dp(ctx, 20), StatusUtils.pixel2dp(ctx, 20),
                            StatusUtils.pixel2dp(ctx, 70), StatusUtils.pixel2dp(ctx, 70));
                    CharSequence title = ctx.getText(R.string.taptut_txt_orderproductthird13_titel);
                    CharSequence message = ctx.getText(R.string.taptut_txt_orderproductthird13_msg);
                    if (OdooLogin.getBasicRetailVersion(ctx.getApplicationContext())) {
                        title = ctx.getText(R.string.taptut_txt_orderproductthird131_titel);
                        message = ctx.getText(R.string.taptut_txt_orderproductthird131_msg);
                    }


                    targets.add(TapTarget.forBounds(boundsrect,
                            title,
                            message)
                            .cancelable(CANCELABLE)
                            .dimColor(R.color.taptut_color_dimColor)
                            .outerCircleColor(R.color.taptut_color_outerCircleColor)
                            .targetCircleColor(R.color.taptut_color_targetCircleColor)
                            .transparentTarget(true)
                            .textColor(R.color.taptut_color_textColor)
                            .id(120));
                }
            }

            // Clearing the static field right after the copy means the next build starts from null
            // even when its screen is hidden and no lookup happens.
            final View expandBt = expand;
            expand = null;
            // The start flag is not examined, so the clicks below run on every onStep call for
            // those ids.
            StatusUtils.startSequence(ctx, TUT_ORDER_PRODUCTTHIRD, targets, new OnStepListener() {
                @Override
                public void onStep(TapTarget target,boolean start) {
                    // Ids are the fixed values set above, so a position shift from skipped
                    // optional steps does not change which step triggers a click.
                    int xy = target.id();
                    // At id 20, the rectangle over SpalteDeleteBt and SpalteAddBt, the expand
                    // button is clicked unless ex is true. At id 30, screen2 is clicked when
                    // present; it is null on the direct path from showTutorialOrderThird.
                    if(xy==20) {
                        if (!ex && expandBt != null) {
                            expandBt.callOnClick();
                        }
                    } else if (xy==30) {
                        if (screen2!=null) {
                            screen2.callOnClick();
                        }
                    }

                }
            });

        } catch (Exception ex1) {
            // Failure stores status true for TUT_ORDER_PRODUCTTHIRD; the intermediate stage has no
            // such store.
            FileLogger.e(TAG, ex1);
            StatusUtils.storeTutorialStatus(ctx, TUT_ORDER_PRODUCTTHIRD, true);
        }
    }



}
