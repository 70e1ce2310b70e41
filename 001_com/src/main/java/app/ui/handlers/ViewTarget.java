/*
 * Targets a single view for a tap target and delays work until that view has a real size. onReady
 * wraps the action in a task and runs it at once when the view is laid out with positive width and
 * height; otherwise a one-shot global layout listener runs it after the next layout pass.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

public class ViewTarget extends TapTarget {
    public final View view;

    public ViewTarget(View view, CharSequence charSequence, CharSequence charSequence2) {
        super(charSequence, charSequence2);
        if (view != null) {
            this.view = view;
            return;
        }
        throw new IllegalArgumentException("Given null view to target");
    }

    @Override
    public final void onReady(ActionRunnable action) {
        TaskRunnable task = new TaskRunnable(this, action, 0);
        View view = this.view;
        if (!ViewCompat.isLaidOut(view) || view.getWidth() <= 0 || view.getHeight() <= 0) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new OneShotLayoutListener(viewTreeObserver, view, task));
        } else {
            task.run();
        }
    }
}
