package app.ui;

import android.os.Bundle;

/**
 * Runs on the UI thread once the payment service has closed its dialog for a cashbook booking: a
 * successful payment books the pending arguments; a failed one drops them.
 */
public final class ActivityRunnable implements Runnable {
    public final CashbookFragment fragment;
    public final boolean success;
    public final Bundle args;

    public ActivityRunnable(CashbookFragment fragment, boolean success, Bundle args) {
        this.fragment = fragment;
        this.success = success;
        this.args = args;
    }

    @Override
    public void run() {
        if (success && args != null) {
            fragment.processBookingArgs(args);
        }
    }
}
