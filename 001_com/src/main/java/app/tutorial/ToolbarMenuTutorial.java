/*
 * Builds and starts tutorial 1, a tap-target sequence that begins at the anchor view and then
 * moves to a second view. If the second view is not visible, it falls back to the anchor twice
 * more and an optional table_plan child. It ends with four targets that are always added: two
 * toolbar menu items, the navigation icon, and a fixed 20–70 dp square. Each target's id is the
 * list size when it is added, so ids are gapless from 0. Any exception logs under TapTutorial,
 * marks tutorial 1 shown and returns without showing anything.
 */
package app.tutorial;

import app.logout.UserSession;
import app.log.AppLog;
import com.getkeepsafe.taptargetview.TapTarget;

import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.shareddb.support.ServiceSupporter;

import android.graphics.Rect;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public final class ToolbarMenuTutorial implements Runnable {
    public final FragmentActivity activity;
    public final View firstView;
    public final View anchorView;
    public final boolean showSecondary;

    public ToolbarMenuTutorial(FragmentActivity activity, View firstView, View anchorView, boolean showSecondary) {
        this.activity = activity;
        this.firstView = firstView;
        this.anchorView = anchorView;
        this.showSecondary = showSecondary;
    }

    @Override
    public final void run() {
        FragmentActivity activity = this.activity;

        ArrayList targets;
        // Every try block follows one pattern: on failure it logs, stores tutorial 1 as shown and
        // returns, dropping every target gathered so far.
        try {
            targets = new ArrayList();
        } catch (Exception error) {
            AppLog.error("TapTutorial", error);
            TapTutorials.markShown(activity, 1, true);
            return;
        }

        TapTarget target;
        View view;
        CharSequence title;
        CharSequence description;
        try {
            view = this.anchorView;
            // The anchor target is opaque with radius 150 and comes first, so it takes id 0
            // whenever the anchor is visible.
            if (view != null && view.getVisibility() == 0) {
                // Both branches use the same texts (the forked library's icon position, 1 versus 3,
                // has no counterpart in taptargetview).
                if (this.showSecondary) {
                    title = activity.getText(2131952850);
                    description = activity.getText(2131952846);
                    target = TapTarget.forView(view, title, description);
                    target.cancelable(true);
                    target.dimColor(2131100550);
                    target.outerCircleColor(2131100551);
                    target.targetCircleColor(2131100552);
                    target.titleTextColor(2131100553);
                    target.descriptionTextColor(2131100553);
                    target.transparentTarget(false);
                    target.targetRadius(150);
                    target.id(targets.size());
                    targets.add(target);
                } else {
                    title = activity.getText(2131952850);
                    description = activity.getText(2131952846);
                    target = TapTarget.forView(view, title, description);
                    target.cancelable(true);
                    target.dimColor(2131100550);
                    target.outerCircleColor(2131100551);
                    target.targetCircleColor(2131100552);
                    target.titleTextColor(2131100553);
                    target.descriptionTextColor(2131100553);
                    target.transparentTarget(false);
                    target.targetRadius(150);
                    target.id(targets.size());
                    targets.add(target);
                }
            }
        } catch (Exception error) {
            AppLog.error("TapTutorial", error);
            TapTutorials.markShown(activity, 1, true);
            return;
        }

        try {
            view = this.firstView;
            // The second view is used when it is visible; only otherwise does the fallback run.
            if (view != null && view.getVisibility() == 0) {
                // This target is transparent and tinted at radius 100, the same look as the tour's
                // other regular view targets.
                title = activity.getText(R.string.taptut_txt_table2_titel);
                description = activity.getText(2131952853);
                target = TapTarget.forView(view, title, description);
                target.cancelable(true);
                target.dimColor(2131100550);
                target.outerCircleColor(2131100551);
                target.targetCircleColor(2131100552);
                target.transparentTarget(true);
                target.tintTarget(true);
                target.targetRadius(100);
                target.titleTextColor(2131100553);
                target.descriptionTextColor(2131100553);
                target.id(targets.size());
                targets.add(target);
            } else if (this.anchorView != null) {
                title = activity.getText(R.string.taptut_txt_table2_titel);
                description = activity.getText(2131952853);
                // Because the fallback reuses the anchor view, a visible anchor is highlighted
                // three times in a row: ids 0, 1 and 2.
                target = TapTarget.forView(this.anchorView, title, description);
                target.cancelable(true);
                target.dimColor(2131100550);
                target.outerCircleColor(2131100551);
                target.targetCircleColor(2131100552);
                target.titleTextColor(2131100553);
                target.descriptionTextColor(2131100553);
                target.transparentTarget(true);
                target.targetRadius(150);
                target.id(targets.size());
                targets.add(target);
                title = activity.getText(R.string.taptut_txt_table1_graph_titel);
                description = activity.getText(2131952848);
                TapTarget scanTarget = TapTarget.forView(this.anchorView, title, description);
                scanTarget.cancelable(true);
                scanTarget.dimColor(2131100550);
                scanTarget.outerCircleColor(2131100551);
                scanTarget.targetCircleColor(2131100552);
                scanTarget.titleTextColor(2131100553);
                scanTarget.descriptionTextColor(2131100553);
                scanTarget.transparentTarget(false);
                scanTarget.targetRadius(150);
                scanTarget.id(targets.size());
                targets.add(scanTarget);
                // table_plan is looked up inside the anchor's own view hierarchy, and it adds a
                // target only when it is found and VISIBLE.
                View reservationView = this.anchorView.findViewById(R.id.table_plan);
                if (reservationView != null && reservationView.getVisibility() == 0) {
                    title = activity.getText(R.string.taptut_txt_table2_graph_titel);
                    description = activity.getText(2131952851);
                    TapTarget reservationTarget = TapTarget.forView(reservationView, title, description);
                    reservationTarget.cancelable(true);
                    reservationTarget.dimColor(2131100550);
                    reservationTarget.outerCircleColor(2131100551);
                    reservationTarget.targetCircleColor(2131100552);
                    reservationTarget.transparentTarget(true);
                    reservationTarget.tintTarget(true);
                    reservationTarget.targetRadius(100);
                    reservationTarget.titleTextColor(2131100553);
                    reservationTarget.descriptionTextColor(2131100553);
                    reservationTarget.id(targets.size());
                    targets.add(reservationTarget);
                }
            }

            // From here on targets are added unconditionally. The list therefore holds at least
            // four entries when show is called, and the sequence always starts.
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            // Example ids: anchor visible, second view gone and table_plan visible give anchor 0,
            // fallback targets 1 and 2, and table_plan 3. This menu item then gets 4, the next 5,
            // the navigation icon 6 and the square 7.
            TapTarget toolbarTarget = TapTarget.forToolbarMenuItem(toolbar, 2131363235, activity.getText(R.string.taptut_txt_table3_titel), activity.getText(2131952855));
            toolbarTarget.cancelable(true);
            toolbarTarget.dimColor(2131100550);
            toolbarTarget.outerCircleColor(2131100551);
            toolbarTarget.targetCircleColor(2131100552);
            toolbarTarget.transparentTarget(true);
            toolbarTarget.titleTextColor(2131100553);
            toolbarTarget.descriptionTextColor(2131100553);
            toolbarTarget.id(targets.size());
            targets.add(toolbarTarget);
            // If instead only the second view is visible, it gets id 0, and the four fixed targets
            // get ids 1 to 4.
            toolbarTarget = TapTarget.forToolbarMenuItem(toolbar, 2131363231, activity.getText(R.string.taptut_txt_table4_titel), activity.getText(2131952857));
            toolbarTarget.cancelable(true);
            toolbarTarget.dimColor(2131100550);
            toolbarTarget.outerCircleColor(2131100551);
            toolbarTarget.targetCircleColor(2131100552);
            toolbarTarget.transparentTarget(true);
            toolbarTarget.titleTextColor(2131100553);
            toolbarTarget.descriptionTextColor(2131100553);
            toolbarTarget.id(targets.size());
            targets.add(toolbarTarget);
            // The description depends on role: a server with device type 2 gets one text, any
            // other server another, and a non-server a third. The title stays the same in all
            // three cases.
            CharSequence switchDescription;
            if (ServiceSupporter.getinstance(activity.getApplicationContext()).isServer()) {
                if (UserSession.getInstance(activity.getApplicationContext()).getDeviceType() == 2) {
                    switchDescription = activity.getText(2131952860);
                } else {
                    switchDescription = activity.getText(2131952859);
                }
            } else {
                switchDescription = activity.getText(2131952861);
            }

            // forToolbarNavigationIcon highlights the toolbar's navigation button rather than a
            // menu item.
            toolbarTarget = TapTarget.forToolbarNavigationIcon(toolbar, activity.getText(2131952862), switchDescription);
            toolbarTarget.cancelable(true);
            toolbarTarget.dimColor(2131100550);
            toolbarTarget.outerCircleColor(2131100551);
            toolbarTarget.targetCircleColor(2131100552);
            toolbarTarget.transparentTarget(true);
            toolbarTarget.titleTextColor(2131100553);
            toolbarTarget.descriptionTextColor(2131100553);
            toolbarTarget.id(targets.size());
            targets.add(toolbarTarget);
            // Left and top are 20 dp, right and bottom 70 dp, giving a 50 dp square; at density 2
            // that is Rect(40, 40, 140, 140).
            Rect rect = new Rect(TapTutorials.dpToPx(activity, 20), TapTutorials.dpToPx(activity, 20), TapTutorials.dpToPx(activity, 70), TapTutorials.dpToPx(activity, 70));
            CharSequence rectTitle = activity.getText(R.string.taptut_txt_table6_titel);
            CharSequence rectDescription = activity.getText(2131952805);
            // When getBasicRetailVersion is true, both the title and the description switch to the
            // alternative pair; otherwise the defaults above stay.
            if (OdooLogin.getBasicRetailVersion(activity.getApplicationContext())) {
                rectTitle = activity.getText(R.string.taptut_txt_table61_titel);
                rectDescription = activity.getText(2131952804);
            }

            // This target takes the rectangle directly instead of a view.
            toolbarTarget = TapTarget.forBounds(rect, rectTitle, rectDescription);
            toolbarTarget.cancelable(true);
            toolbarTarget.dimColor(2131100550);
            toolbarTarget.outerCircleColor(2131100551);
            toolbarTarget.targetCircleColor(2131100552);
            toolbarTarget.transparentTarget(true);
            toolbarTarget.titleTextColor(2131100553);
            toolbarTarget.descriptionTextColor(2131100553);
            toolbarTarget.id(targets.size());
            targets.add(toolbarTarget);
            // No handlers are passed, so TutorialCallback's actions for ids 20 and 30 never run.
            // With at most eight targets, the ids stop at 7 anyway.
            TapTutorials.show(activity, 1, targets, null);
        } catch (Exception error) {
            AppLog.error("TapTutorial", error);
            // A failure here, even in the last toolbar target or inside show, still leaves
            // tutorial 1 stored as shown.
            TapTutorials.markShown(activity, 1, true);
        }
    }
}
