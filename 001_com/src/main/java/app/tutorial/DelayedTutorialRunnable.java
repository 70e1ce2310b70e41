/*
 * Shows the first tap target of a guided tour, or goes straight to the action-bar tour when there
 * is no anchor view. With an anchor, it builds one cancelable target from fixed texts and colours.
 * It then hands all stored views to a ClickThroughTutorial, whose dismissal handling clicks the
 * anchor and posts a delayed ActionRunnable. Any exception while building or showing is logged and
 * the step is dropped.
 */
package app.tutorial;

import app.log.AppLog;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.getkeepsafe.taptargetview.TapTarget;
import app.util.AppUtils;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class DelayedTutorialRunnable implements Runnable {
    public final FragmentActivity activity;
    public final View anchorView;
    public final View footerView;
    public final View parentView;
    public final View skipView;
    public final View headerView;
    public final boolean forceShow;

    public DelayedTutorialRunnable(View anchorView, View parentView, View headerView, View footerView, View skipView, FragmentActivity activity, boolean forceShow) {
        this.anchorView = anchorView;
        this.activity = activity;
        this.parentView = parentView;
        this.forceShow = forceShow;
        this.headerView = headerView;
        this.footerView = footerView;
        this.skipView = skipView;
    }

    @Override
    public final void run() {
        View anchorView = this.anchorView;
        // Only a null anchor changes the branch; visibility is not checked here.
        if (anchorView != null) {
            FragmentActivity activity = this.activity;
            View parentView = this.parentView;
            boolean forceShow = this.forceShow;
            View headerView = this.headerView;
            View footerView = this.footerView;
            View skipView = this.skipView;

            try {
                CharSequence title = activity.getText(2131952771);
                CharSequence description = activity.getText(2131952770);
                TapTarget target = TapTarget.forView(anchorView, title, description);
                target.cancelable(true);
                target.dimColor(2131100550);
                target.outerCircleColor(2131100551);
                target.targetCircleColor(2131100552);
                target.transparentTarget(true);
                target.tintTarget(true);
                // Radius 80 is smaller than the 100 and 150 used by the other tutorial targets.
                target.targetRadius(80);
                target.titleTextColor(2131100553);
                target.descriptionTextColor(2131100553);
                // Arguments are positional. The anchor becomes ClickThroughTutorial's targetView,
                // parentView its anchorView, headerView its nextView, footerView its skipView, and
                // skipView its prevView.
                TapTargetView.showFor(activity, target, new ClickThroughTutorial(anchorView, parentView, headerView, footerView, skipView, activity, forceShow));
            } catch (Exception error) {
                AppLog.error("TapTutorial", error);
            }
        } else {
            View headerView = this.headerView;
            FragmentActivity activity = this.activity;
            View parentView = this.parentView;
            boolean forceShow = this.forceShow;
            View footerView = this.footerView;
            View skipView = this.skipView;
            // null fills showActionBarTour's second slot, and the remaining views and the flag
            // pass through unchanged.
            AppUtils.showActionBarTour(parentView, (View) null, headerView, footerView, skipView, activity, forceShow);
        }
    }
}
