/*
 * Tap-target listener for one click-through step. Tapping the target or its outer circle dismisses
 * the overlay, and every dismissal then clicks the target view and posts an ActionRunnable for
 * this listener 500 ms later.
 */
package app.tutorial;

import app.ui.handlers.ActionRunnable;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.getkeepsafe.taptargetview.TapTargetView;

public final class ClickThroughTutorial extends TapTargetView.Listener {
    public final FragmentActivity activity;
    public final View anchorView;
    public final View nextView;
    public final View skipView;
    public final View prevView;
    public final View targetView;
    public final boolean autoAdvance;

    public ClickThroughTutorial(View targetView, View anchorView, View nextView, View skipView, View prevView, FragmentActivity activity, boolean autoAdvance) {
        this.targetView = targetView;
        this.activity = activity;
        this.anchorView = anchorView;
        this.autoAdvance = autoAdvance;
        this.nextView = nextView;
        this.skipView = skipView;
        this.prevView = prevView;
    }

    @Override
    public final void onOuterCircleClick(TapTargetView view) {
        view.dismiss(true);
    }

    @Override
    public final void onTargetClick(TapTargetView view) {
        view.dismiss(true);
    }

    @Override
    public final void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        // userInitiated is not checked, so a non-user dismissal also clicks the target view.
        // callOnClick runs synchronously, so the delayed runnable, posted to a Handler on the
        // calling thread's looper, always starts after the click.
        this.targetView.callOnClick();
        (new Handler()).postDelayed(new ActionRunnable(this, 4), 500L);
    }
}
