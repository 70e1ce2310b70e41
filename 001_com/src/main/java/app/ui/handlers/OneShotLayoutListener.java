package app.ui.handlers;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Removes itself before running the task, so the task runs on the first layout pass only.
 */
public final class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ViewTreeObserver observer;
    public final View view;
    public final TaskRunnable task;

    public OneShotLayoutListener(ViewTreeObserver observer, View view, TaskRunnable task) {
        this.observer = observer;
        this.view = view;
        this.task = task;
    }

    @Override
    public final void onGlobalLayout() {
        ViewTreeObserver viewTreeObserver = this.observer;
        // a dead observer can no longer be used, so remove the listener from the view's current one
        (!viewTreeObserver.isAlive() ? this.view.getViewTreeObserver() : viewTreeObserver).removeOnGlobalLayoutListener(this);
        this.task.run();
    }
}
