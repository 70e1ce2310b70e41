/*
 * Writes the current price to state 2 of the customer display, then posts an ActionRunnable with
 * code 15 to the main thread 2500 ms later. Display errors are only logged, so the follow-up step
 * is scheduled even when the update fails.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import app.display.CustomerDisplayManager;
import app.log.AppLog;
import app.ui.handlers.ActionRunnable;

import com.velralor.pos.common.PreisRunden;

/**
 * Runnable that shows the price on the customer display (state 2) and schedules the next step.
 */
public final class DisplayStateRunnable implements Runnable {

    public final OrderFragment fragment;
    public final float price;
    public final CustomerDisplayManager display;

    public DisplayStateRunnable(OrderFragment fragment, float price, CustomerDisplayManager display) {
        this.fragment = fragment;
        this.price = price;
        this.display = display;
    }

    @Override
    public final void run() {
        try {
            float amount = this.price;
            String line3 = null;
            String line4 = null;
            // A price of zero or below leaves line4 null, so the display gets no price text.
            if (amount > 0) {
                line4 = PreisRunden.PRunden(amount);
            }
            display.updateTextDisplay(2, line3, line4);
        } catch (Exception e) {
            AppLog.warn("BestellungFragment", "DBG_DISPLAY_STUCK timer1 (state 2): " + e);
        }

        // The Handler is bound to the main looper, so the next step runs on the UI thread
        // whichever thread ran this runnable.
        new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(this, 15), 2500);
    }
}
