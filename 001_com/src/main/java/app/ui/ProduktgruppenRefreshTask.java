/*
 * Runs after the delay scheduled by BestellungBroadcastReceiver. It restarts the activity's
 * product-group status loader, then clears groupRefreshPending so that later broadcasts can
 * schedule a refresh again.
 */
package app.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.log.AppLog;
import com.velralor.pos.gui.Bestellung;

public final class ProduktgruppenRefreshTask implements Runnable {
    public final OrderFragment fragment;

    public ProduktgruppenRefreshTask(OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        OrderFragment f = fragment;

        try {
            AppLog.debug("BestellungFragment", "send Produktgruppen refresh, running: " + f.groupRefreshPending);

            FragmentActivity activity = f.getActivity();
            LoaderManager manager = activity.getSupportLoaderManager();

            Loader<Object> loader = manager.getLoader(OrderFragment.loaderIdGroupStatus);
            // Only a loader that exists and is not reset gets restarted; otherwise nothing is
            // reloaded.
            if (loader != null && !loader.isReset()) {
                manager.restartLoader(OrderFragment.loaderIdGroupStatus, new Bundle(), ((Bestellung) activity).loaderCallbacks);
                AppLog.debug("BestellungFragment", "restart Loader: " + OrderFragment.loaderIdGroupStatus);
            }
        } catch (Exception e) {
            AppLog.error("BestellungFragment", e);
        }
        // Cleared after the try block, so even a failed restart lets later broadcasts schedule a
        // new refresh.
        f.groupRefreshPending = false;
    }
}
