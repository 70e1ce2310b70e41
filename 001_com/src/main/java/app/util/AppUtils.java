/*
 * Builds the tap-target tours of the order screen and resets which tutorials count as shown.
 * bindTourViews fills an AppContextHolder with the first product group entries and pane 1, while
 * showTourSteps takes its views as parameters and showActionBarTour looks up the cart, pay and
 * toolbar views itself. Both tour methods collect TapTargets in display order, style each one
 * through style or swipeTarget, and hand the list to TapTutorials.show. On any exception they log
 * it and mark their tour as shown instead of showing it. The static flags are plain shared fields
 * with no logic in this class.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import app.logout.UserSession;
import com.velralor.shareddb.support.ServiceSupporter;

import java.util.ArrayList;

import app.dispatch.AppContextHolder;
import app.log.AppLog;
import app.tutorial.TapTutorials;
import com.getkeepsafe.taptargetview.TapTarget;
import app.ui.holders.TutorialHolder;

/**
 * The order screen's tutorial tours (ids 11, 12 and 13) and the flags the waiter KDS screen sets
 * from its intent.
 */
public final class AppUtils {

    /** Whether the waiter KDS intent carried zielId, zielSplit and tableLabel. */
    public static boolean isReady;
    public static boolean isRunning;
    public static boolean isPaused;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private AppUtils() {
    }

    /** Stores shown for tutorials 1 to 13; with restart the activity is recreated. */
    public static void resetTourGuide(Activity activity, boolean shown, boolean restart) {
        // Every call logs, whichever way the flag is set.
        AppLog.debug("TapTutorial", "reset Tour Guide");
        // The bounds are inclusive, so this makes 13 markShown calls with the same value.
        for (int id = 1; id <= 13; id++) {
            TapTutorials.markShown(activity, id, shown);
        }
        // The flags are written before recreating, so a failed recreate still leaves them stored.
        if (restart) {
            try {
                activity.recreate();
            } catch (Exception e) {
                AppLog.error("TapTutorial", e);
            }
        }
    }

    /**
     * Finds the first product group entry of both product panes: firstView from pane 1 (list, else
     * grid), secondView from pane 2 or, without pane 1, from the activity; thirdView is pane 1.
     * Returns false only when a lookup throws.
     */
    public static boolean bindTourViews(FragmentActivity activity, AppContextHolder views) {
        // One try covers every lookup, so any exception, including a failed cast, ends in the
        // false return.
        try {
            View pane1 = activity.findViewById(R.id.Bestellung_Sub_Fragment_1);
            // Set even when the pane is absent, so an earlier thirdView is cleared to null.
            views.thirdView = pane1;
            if (pane1 != null) {
                // The same id may be a ListView or a GridView depending on the layout, hence the
                // two instanceof branches.
                View list = pane1.findViewById(R.id.Produktauswahl_Produktgruppe_list);
                if (list instanceof ListView) {
                    // getChildAt(0) is the first child currently laid out and is null when the
                    // list has no children yet.
                    views.firstView = ((ListView) list).getChildAt(0);
                } else if (list instanceof GridView) {
                    views.firstView = ((GridView) list).getChildAt(0);
                } else {
                    // If the view with this id is not a GridView, the cast throws and the method
                    // returns false.
                    GridView grid = (GridView) pane1.findViewById(R.id.Produktauswahl_Produktgruppe_grid);
                    if (grid != null) {
                        views.firstView = grid.getChildAt(0);
                    }
                }
            } else {
                // Without pane 1 the activity-wide lookup fills secondView, and firstView is left
                // as it was.
                setSecondView(views, activity.findViewById(R.id.Produktauswahl_Produktgruppe_list));
            }
            // Pane 2's entry replaces the one found above.
            View pane2 = activity.findViewById(R.id.Bestellung_Sub_Fragment_2);
            if (pane2 != null) {
                // Pane 2's list, when present, overrides whatever secondView the branch above
                // stored.
                setSecondView(views, pane2.findViewById(R.id.Produktauswahl_Produktgruppe_list));
            }
            // True even when every lookup found nothing; false only comes from an exception.
            return true;
        } catch (Exception e) {
            AppLog.error("TapTutorial", e);
            return false;
        }
    }

    /** The list id may name a ListView or a GridView; any other view leaves secondView as it is. */
    private static void setSecondView(AppContextHolder views, View list) {
        // A null view fails both instanceof checks, so secondView stays unchanged.
        if (list instanceof ListView) {
            views.secondView = ((ListView) list).getChildAt(0);
        } else if (list instanceof GridView) {
            views.secondView = ((GridView) list).getChildAt(0);
        }
    }

    /** Product tour 11 or 12: steps on v4, v1, v2 and, after a visible v2, v3. */
    public static void showTourSteps(FragmentActivity activity, int tutorialId, View v1, View v2, View v3, View v4) {
        try {
            // Step ids here are positional: each step gets the list size at the moment it is
            // added. For example, with v4 hidden and v1 and v2 visible, v1 gets id 0 and v2 gets
            // id 1.
            ArrayList targets = new ArrayList();
            // The v4 step comes first and uses the opaque, untinted swipe style.
            if (v4 != null && v4.getVisibility() == View.VISIBLE) {
                targets.add(swipeTarget(activity, TapTarget.forView(v4, activity.getText(R.string.taptut_txt_orderproductfirst1_titel),
                        activity.getText(R.string.taptut_txt_orderproductfirst1_msg)), targets.size()));
            }
            if (v1 != null && v1.getVisibility() == View.VISIBLE) {
                targets.add(style(TapTarget.forView(v1, activity.getText(R.string.taptut_txt_orderproductfirst2_titel),
                        activity.getText(R.string.taptut_txt_orderproductfirst2_msg)), true, 80, targets.size()));
            }
            if (v2 != null && v2.getVisibility() == View.VISIBLE) {
                targets.add(style(TapTarget.forView(v2, activity.getText(R.string.taptut_txt_orderproductfirst3_titel),
                        activity.getText(R.string.taptut_txt_orderproductfirst3_msg)), true, 80, targets.size()));
                // v3 is considered only inside the v2 branch, so a hidden v2 also drops the v3
                // step.
                if (v3 != null && v3.getVisibility() == View.VISIBLE) {
                    targets.add(swipeTarget(activity, TapTarget.forView(v3, activity.getText(R.string.taptut_txt_orderproductfirst4_titel),
                            activity.getText(R.string.taptut_txt_orderproductfirst4_msg)), targets.size()));
                }
            }
            // No TutorialHolder is passed, so these steps carry no click actions.
            TapTutorials.show(activity, tutorialId, targets, null);
        } catch (Exception e) {
            AppLog.error("TapTutorial", e);
            // A failed tour is recorded as shown rather than left pending.
            TapTutorials.markShown(activity, tutorialId, true);
        }
    }

    /**
     * Order tour 13 on the shopping cart screen, then the pay buttons and the toolbar. Step ids
     * are fixed (10 to 120): step 20 clicks the expand button unless blockExpand is set, step 30
     * clicks screen2.
     */
    public static void showActionBarTour(View screen, View screen2, View park, View pay, View split,
                                         FragmentActivity activity, boolean blockExpand) {
        try {
            ArrayList targets = new ArrayList();
            // Stays null unless the screen is visible; whatever value it ends with goes into the
            // holder.
            View expand = null;
            // With no visible screen the list stays empty, but show is still called with the
            // holder.
            if (screen != null && screen.getVisibility() == View.VISIBLE) {
                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();
                // If actionBarSize does not resolve, the height stays 0 and the offset is the
                // list's screen position alone.
                if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    // For example, a 56 dp bar at density 2 gives 112 px, plus 4 gives 116.
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics()) + 4;
                }
                int[] location = new int[2];
                // If Produktliste is missing, this throws and the tour is marked shown.
                activity.findViewById(R.id.Produktliste).getLocationOnScreen(location);
                // Targets whose top lies above 50 px are moved down by the action bar and list offset.
                int fix = actionBarHeight + location[1];
                AppLog.debug("TapTutorial", "actionBarHeight: " + actionBarHeight + ", totalOffset: " + fix);

                View line = screen.findViewById(R.id.SpalteProdukt);
                if (line != null && line.getVisibility() == View.VISIBLE) {
                    int[] xy = new int[2];
                    line.getLocationOnScreen(xy);
                    // With fix=316, a top of 10 becomes 326, while a top of 80 is kept as it is.
                    int top = xy[1] < 50 ? xy[1] + fix : xy[1];
                    // The rectangle keeps the view's own width and height; only its top moves.
                    Rect bounds = new Rect(xy[0], top, xy[0] + line.getWidth(), top + line.getHeight());
                    targets.add(style(TapTarget.forBounds(bounds, activity.getText(R.string.taptut_txt_orderproductthird2_titel),
                            activity.getText(R.string.taptut_txt_orderproductthird2_msg)), true, 50, 10));
                }
                View delete = screen.findViewById(R.id.SpalteDeleteBt);
                View add = screen.findViewById(R.id.SpalteAddBt);
                if (delete != null && add != null) {
                    Rect rect1 = new Rect();
                    delete.getGlobalVisibleRect(rect1);
                    Rect rect2 = new Rect();
                    add.getGlobalVisibleRect(rect2);
                    // The delete button's top decides whether the shift applies to the combined
                    // box.
                    int top = rect1.top < 50 ? rect1.top + fix : rect1.top;
                    // The box spans from the delete button's left and top to the add button's
                    // right and bottom. The bottom gets the same shift as the top, so the height
                    // stays rect2.bottom minus rect1.top: with tops 20, bottom 70 and fix 316, the
                    // box runs from 336 to 386.
                    targets.add(style(TapTarget.forBounds(new Rect(rect1.left, top, rect2.right, rect2.bottom + top - rect1.top),
                            activity.getText(R.string.taptut_txt_orderproductthird3_titel),
                            activity.getText(R.string.taptut_txt_orderproductthird3_msg)), true, 80, 20));
                }
                // Kept for the holder even when the button is hidden, in which case it gets no
                // step of its own.
                expand = screen.findViewById(R.id.SpalteExpandBt);
                if (expand != null && expand.getVisibility() == View.VISIBLE) {
                    Rect rect = new Rect();
                    expand.getGlobalVisibleRect(rect);
                    // Both edges move together so the rectangle keeps its height.
                    if (rect.top < 50) {
                        rect.top += fix;
                        rect.bottom += fix;
                    }
                    targets.add(style(TapTarget.forBounds(rect, activity.getText(R.string.taptut_txt_orderproductthird4_titel),
                            activity.getText(R.string.taptut_txt_orderproductthird4_msg)), true, 50, 30));
                }
                // Device type 2 switches the park step, and the overflow text on a server, to
                // their parken variants, and adds step 120.
                boolean parken = UserSession.getInstance(activity.getApplicationContext()).getDeviceType() == 2;
                if (park != null && park.getVisibility() == View.VISIBLE) {
                    targets.add(style(TapTarget.forView(park,
                            activity.getText(parken ? R.string.taptut_txt_orderproductthird5_parken_titel : R.string.taptut_txt_orderproductthird5_titel),
                            activity.getText(parken ? R.string.taptut_txt_orderproductthird5_parken_msg : R.string.taptut_txt_orderproductthird5_msg)),
                            true, 80, 40));
                }
                if (pay != null && pay.getVisibility() == View.VISIBLE) {
                    targets.add(style(TapTarget.forView(pay, activity.getText(R.string.taptut_txt_orderproductthird6_titel),
                            activity.getText(R.string.taptut_txt_orderproductthird6_msg)), true, 80, 50));
                }
                if (split != null && split.getVisibility() == View.VISIBLE) {
                    targets.add(style(TapTarget.forView(split, activity.getText(R.string.taptut_txt_orderproductthird7_titel),
                            activity.getText(R.string.taptut_txt_orderproductthird7_msg)), true, 80, 60));
                }
                // A missing toolbar makes shownItem throw, so the whole tour falls to the catch.
                Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
                // Gang and Rechnungen are offered only when present, enabled and visible.
                if (shownItem(toolbar, R.id.opt_ProduktGang)) {
                    targets.add(style(TapTarget.forToolbarMenuItem(toolbar, R.id.opt_ProduktGang, activity.getText(R.string.taptut_txt_orderproductthird8_titel),
                            activity.getText(R.string.taptut_txt_orderproductthird8_msg)), false, 0, 70));
                }
                // Search and delete-all get steps without the enabled and visible check used for
                // Gang and Rechnungen.
                targets.add(style(TapTarget.forToolbarMenuItem(toolbar, R.id.opt_Produktsuchen, activity.getText(R.string.taptut_txt_orderproductthird9_titel),
                        activity.getText(R.string.taptut_txt_orderproductthird9_msg)), false, 0, 80));
                targets.add(style(TapTarget.forToolbarMenuItem(toolbar, R.id.opt_ProduktAllesLoeschen, activity.getText(R.string.taptut_txt_orderproductthird10_titel),
                        activity.getText(R.string.taptut_txt_orderproductthird10_msg)), false, 0, 90));
                if (shownItem(toolbar, R.id.opt_ProduktRechnungen)) {
                    targets.add(style(TapTarget.forToolbarMenuItem(toolbar, R.id.opt_ProduktRechnungen, activity.getText(R.string.taptut_txt_orderproductthird11_titel),
                            activity.getText(R.string.taptut_txt_orderproductthird11_msg)), false, 0, 100));
                }
                boolean server = ServiceSupporter.getinstance(activity.getApplicationContext()).isServer();
                // The parken overflow text needs both a server device and device type 2; any other
                // combination gets the 122 text.
                CharSequence overflowMessage = activity.getText(server && parken
                        ? R.string.taptut_txt_orderproductthird121_parken_msg : R.string.taptut_txt_orderproductthird122_msg);
                targets.add(style(TapTarget.forToolbarOverflow(toolbar, activity.getText(R.string.taptut_txt_orderproductthird12_titel),
                        overflowMessage), false, 0, 110));
                if (parken) {
                    // A fixed square from 20 to 70 dp in the top-left corner, 50 dp on each side.
                    Rect rect = new Rect(TapTutorials.dpToPx(activity, 20), TapTutorials.dpToPx(activity, 20),
                            TapTutorials.dpToPx(activity, 70), TapTutorials.dpToPx(activity, 70));
                    // The basic retail flag picks the 131 texts over the 13 texts.
                    boolean basic = OdooLogin.getBasicRetailVersion(activity.getApplicationContext());
                    targets.add(style(TapTarget.forBounds(rect,
                            activity.getText(basic ? R.string.taptut_txt_orderproductthird131_titel : R.string.taptut_txt_orderproductthird13_titel),
                            activity.getText(basic ? R.string.taptut_txt_orderproductthird131_msg : R.string.taptut_txt_orderproductthird13_msg)),
                            false, 0, 120));
                }
            }
            // The holder tells the steps what to click: expand at step 20 unless blocked, and
            // screen2 at step 30.
            TutorialHolder handlers = new TutorialHolder();
            handlers.blocked = blockExpand;
            handlers.view = screen2;
            handlers.expand = expand;
            TapTutorials.show(activity, 13, targets, handlers);
        } catch (Exception e) {
            AppLog.error("TapTutorial", e);
            TapTutorials.markShown(activity, 13, true);
        }
    }

    /**
     * False for a missing item as well as for one that is disabled or hidden.
     */
    private static boolean shownItem(Toolbar toolbar, int itemId) {
        MenuItem item = toolbar.getMenu().findItem(itemId);
        return item != null && item.isEnabled() && item.isVisible();
    }

    /** The colours all tour steps share; tint and a radius (0 keeps the default) per step. */
    private static TapTarget style(TapTarget target, boolean tint, int radius, int id) {
        // Every step can be dismissed.
        target.cancelable(true);
        target.dimColor(2131100550);
        target.outerCircleColor(2131100551);
        target.targetCircleColor(2131100552);
        target.titleTextColor(2131100553);
        target.descriptionTextColor(2131100553);
        target.transparentTarget(true);
        // Toolbar steps pass false for tint and 0 for the radius.
        target.tintTarget(tint);
        // A radius of 0 or less leaves the library's default radius.
        if (radius > 0) {
            target.targetRadius(radius);
        }
        // The id is positional in showTourSteps and fixed in showActionBarTour.
        target.id(id);
        return target;
    }

    /** An untinted, opaque step with radius 150. */
    private static TapTarget swipeTarget(Activity activity, TapTarget target, int id) {
        // style first sets the target transparent, so the override on the next line must come
        // after it.
        style(target, false, 150, id);
        target.transparentTarget(false);
        return target;
    }
}
