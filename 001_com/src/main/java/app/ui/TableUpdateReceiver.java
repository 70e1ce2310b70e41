/*
 * Restarts TischeFragment's loader -6 when a zielgruppen_update_action broadcast arrives, after
 * first flagging the fragment for refresh. Broadcasts with another action are ignored. So are any
 * that arrive while that loader does not exist or has been reset, which means the receiver never
 * creates the loader itself.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import app.log.AppLog;

/**
 * Receives zielgruppen_update_action broadcast to refresh the table fragment loader.
 */
public final class TableUpdateReceiver extends BroadcastReceiver {

    public final TischeFragment fragment;

    public TableUpdateReceiver(TischeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        if (intent == null || !intent.getAction().equals("zielgruppen_update_action")) {
            return;
        }
        FragmentActivity activity = this.fragment.getActivity();
        Loader ldr = activity.getSupportLoaderManager().getLoader(-6);
        if (ldr == null || ldr.isReset()) {
            return;
        }
        // Set before restartLoader, so it is already true when the callbacks in fragment.instance
        // are invoked.
        this.fragment.needsRefresh = true;
        activity.getSupportLoaderManager().restartLoader(-6, null, this.fragment.instance);
        AppLog.info("TischeFragment", "restart Loader: " + -6);
    }
}
