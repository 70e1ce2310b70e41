/*
 * When an external memory transfer finishes, posts an ActionRunnable built with this listener and
 * action code 18 onto the UI thread of the activity's host activity.
 */
package app.ui;

import app.ui.handlers.ActionRunnable;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.gui.OrderUpActivity;

/**
 * listener to activity
 */
public final class ExternalMemoryTransferListener implements VariantHelper.OnTransferExternalMemoryFinishListener
{
    public final OrderUpActivity activity;

    public ExternalMemoryTransferListener(final OrderUpActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onTransferExternalMemoryFinishListener()
    {
        // runOnUiThread runs the runnable at once if already on the UI thread, otherwise it queues
        // it.
        activity.hostActivity.runOnUiThread(new ActionRunnable(this, 18));
    }
}
