/*
 * Tracks consecutive failed responses and gates the next request. onResponseCode clears the count
 * on 2xx, 401 or 404, otherwise increments it and sets a deadline from getBackoffDelay, which
 * isRequestAllowed then enforces; every method synchronizes on the instance so count and deadline
 * change together.
 */
package app.ui.toast;

import java.util.concurrent.TimeUnit;

import app.tabzoom.TabZoomHelper;
import dialog.DialogActionListener;

public final class BackoffPolicy {
    public final DialogActionListener clock;
    public int failureCount;
    public long nextRequestTimeMillis;

    /**
     * Creates the shared TabZoomHelper and DialogActionListener singletons on first use, building
     * the latter from the former.
     */
    public BackoffPolicy() {
        if (TabZoomHelper.instance == null) {
            TabZoomHelper.instance = new TabZoomHelper();
        }
        TabZoomHelper appContext = TabZoomHelper.instance;
        if (DialogActionListener.instance == null) {
            DialogActionListener.instance = new DialogActionListener(appContext);
        }
        clock = DialogActionListener.instance;
    }

    public synchronized boolean isRequestAllowed() {
        // At zero failures the old deadline is ignored, so reset can leave nextRequestTimeMillis
        // as it is.
        return failureCount == 0
                || System.currentTimeMillis() > nextRequestTimeMillis;
    }

    public synchronized void reset() {
        this.failureCount = 0;
    }

    public synchronized void onResponseCode(int responseCode) {

        if ((responseCode >= 200 && responseCode < 300)
                || responseCode == 401
                || responseCode == 404) {
            reset();
            return;
        }

        failureCount++;
        long delay = getBackoffDelay(responseCode);
        nextRequestTimeMillis = System.currentTimeMillis() + delay;
    }

    public synchronized long getBackoffDelay(int responseCode) {
        boolean shouldIncreaseDelay = responseCode == 429
                || (responseCode >= 500 && responseCode < 600);
        if (!shouldIncreaseDelay) {
            // Other failing codes, such as 400, wait a flat 86400000 ms (24 hours).
            return fallbackDelayMillis;
        }
        // The count is already incremented, so a first 503 waits 2 ms plus jitter; from 21
        // failures 2^21 alone exceeds the 1800000 ms cap.
        double exponentialBackoff = Math.pow(2, failureCount);
        // Up to one second of random jitter.
        long jitterMillis = (long) (Math.random() * 1000);

        double delay = exponentialBackoff + jitterMillis;

        return (long) Math.min(delay, maxBackoffMillis);
    }

    public static final long fallbackDelayMillis =
            TimeUnit.HOURS.toMillis(24);


    public static final long maxBackoffMillis =
            TimeUnit.MINUTES.toMillis(30);
}
