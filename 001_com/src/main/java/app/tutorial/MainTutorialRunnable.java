/*
 * Builds and starts tutorial 10, a tap-target sequence over up to five views plus one toolbar menu
 * item. Each view adds a target only when it is non-null and VISIBLE. Every target's id is the
 * list size at the moment it is added, so ids run 0, 1, 2… without gaps, whichever views were
 * skipped. Any exception is logged and calls markShown(activity, 10, true), which stores the
 * tutorial as shown and abandons the targets collected so far. The finished list goes to
 * TapTutorials.show with no handlers, so TutorialCallback's step actions do nothing for this tour.
 */
package app.tutorial;

import app.log.AppLog;
import com.getkeepsafe.taptargetview.TapTarget;
import com.velralor.pos.R;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import android.view.View;

import java.util.ArrayList;

public final class MainTutorialRunnable implements Runnable {
    public final View secondView;
    public final View thirdView;
    public final FragmentActivity activity;
    public final View firstView;
    public final View fourthView;
    public final View fifthView;

    public MainTutorialRunnable(FragmentActivity activity, View thirdView, View fifthView, View fourthView, View firstView, View secondView) {
        this.activity = activity;
        this.thirdView = thirdView;
        this.fifthView = fifthView;
        this.fourthView = fourthView;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public final void run() {
        FragmentActivity activity = this.activity;

        ArrayList targets;
        // Each step sits in its own try. On any failure it logs under the TapTutorial tag, marks
        // tutorial 10 shown and returns, so nothing is displayed.
        try {
            targets = new ArrayList();
        } catch (Exception error) {
            AppLog.error("TapTutorial", error);
            TapTutorials.markShown(activity, 10, true);
            return;
        }

        // These locals are shared by every block, and each block reassigns them before use.
        TapTarget target;
        View view;
        CharSequence title;
        CharSequence description;
        try {
            view = this.firstView;
            // Hidden or gone views get no target.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                title = activity.getText(R.string.taptut_txt_orderproductfirst1_titel);
                description = activity.getText(2131952732);
                target = TapTarget.forView(view, title, description);
                // cancelable(true) lets a tap outside dismiss this step; with show's
                // continueOnCancel, the sequence then moves on instead of stopping.
                target.cancelable(true);
                target.dimColor(2131100550);
                target.outerCircleColor(2131100551);
                target.targetCircleColor(2131100552);
                target.transparentTarget(true);
                target.tintTarget(true);
                target.targetRadius(100);
                target.titleTextColor(2131100553);
                target.descriptionTextColor(2131100553);
                // The id equals the current list size, so it is 0 here, since nothing precedes
                // this target.
                target.id(targets.size());
                targets.add(target);
            }
        } catch (Exception error) {
            AppLog.error("TapTutorial", error);
            TapTutorials.markShown(activity, 10, true);
            return;
        }

        try {
            view = this.secondView;
            // 0 is View.VISIBLE, the same test the first view spells out by name.
            if (view != null && view.getVisibility() == 0) {
                title = activity.getText(2131952735);
                description = activity.getText(2131952734);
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
                // If the first view was skipped, this target takes id 0; otherwise it takes id 1.
                target.id(targets.size());
                targets.add(target);
            }
        } catch (Exception error) {
            AppLog.error("TapTutorial", error);
            TapTutorials.markShown(activity, 10, true);
            return;
        }

        try {
            view = this.thirdView;
            if (view != null && view.getVisibility() == 0) {
                title = activity.getText(2131952737);
                description = activity.getText(2131952736);
                target = TapTarget.forView(view, title, description);
                target.cancelable(true);
                target.dimColor(2131100550);
                target.outerCircleColor(2131100551);
                target.targetCircleColor(2131100552);
                target.titleTextColor(2131100553);
                target.descriptionTextColor(2131100553);
                // Unlike its neighbours, this target is opaque, untinted and uses radius 150.
                target.transparentTarget(false);
                target.targetRadius(150);
                target.id(targets.size());
                targets.add(target);
            }

            // The toolbar target is added whatever the views' visibility, between the third and
            // fourth views. A failure anywhere in this block returns before show, so no tour
            // appears.
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            TapTarget toolbarTarget = TapTarget.forToolbarMenuItem(toolbar, 2131363173, activity.getText(R.string.taptut_txt_orderproductfirst2_titel), activity.getText(R.string.taptut_txt_orderproductfirst2_msg));
            toolbarTarget.cancelable(true);
            toolbarTarget.dimColor(2131100550);
            toolbarTarget.outerCircleColor(2131100551);
            toolbarTarget.targetCircleColor(2131100552);
            toolbarTarget.transparentTarget(true);
            toolbarTarget.titleTextColor(2131100553);
            toolbarTarget.descriptionTextColor(2131100553);
            // Example: with only the first and third views visible, they get ids 0 and 1, and this
            // toolbar target gets 2.
            toolbarTarget.id(targets.size());
            targets.add(toolbarTarget);
        } catch (Exception error) {
            AppLog.error("TapTutorial", error);
            TapTutorials.markShown(activity, 10, true);
            return;
        }

        try {
            view = this.fourthView;
            if (view != null && view.getVisibility() == 0) {
                title = activity.getText(R.string.taptut_txt_orderproductfirst3_titel);
                description = activity.getText(2131952740);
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
                // Continuing that example with the fourth view visible, it gets id 3.
                target.id(targets.size());
                targets.add(target);
            }
        } catch (Exception error) {
            AppLog.error("TapTutorial", error);
            TapTutorials.markShown(activity, 10, true);
            return;
        }

        try {
            View lastView = this.fifthView;
            // Like the others, the fifth view is added only when it is visible.
            if (lastView != null && lastView.getVisibility() == 0) {
                title = activity.getText(R.string.taptut_txt_orderproductfirst4_titel);
                description = activity.getText(2131952742);
                target = TapTarget.forView(lastView, title, description);
                target.cancelable(true);
                target.dimColor(2131100550);
                target.outerCircleColor(2131100551);
                target.targetCircleColor(2131100552);
                target.transparentTarget(true);
                target.tintTarget(true);
                target.targetRadius(100);
                target.titleTextColor(2131100553);
                target.descriptionTextColor(2131100553);
                // With all five views visible, the ids run 0 to 5, and the toolbar item takes 3,
                // between the third and fourth views.
                target.id(targets.size());
                targets.add(target);
            }

            // The list cannot be empty here because the toolbar target is always added first. show
            // therefore starts the sequence rather than only clearing the cache entry, and
            // tutorial 10 is stored as shown when the sequence finishes.
            TapTutorials.show(activity, 10, targets, null);
        } catch (Exception error) {
            AppLog.error("TapTutorial", error);
            TapTutorials.markShown(activity, 10, true);
        }
    }
}
