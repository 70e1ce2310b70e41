package com.velralor.pos.common;

import app.log.AppLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Central flag tracking whether a payment connector flow is currently active.
 *
 * Lifecycle is explicit: {@link #setActive(String)} marks the start, {@link #setInactive(String)}
 * the end. As a safety net the flag also has a {@link #WATCHDOG_MS watchdog} that auto-clears
 * stale {@code true} values.
 */
public final class PaymentConnectorState {

    private static final String TAG = "PaymentConnectorState";

    /** Safety net: after this duration the flag auto-clears even if we never see a setInactive(). */
    public static final long WATCHDOG_MS = 5L * 60L * 1000L;

    private static final AtomicBoolean ACTIVE = new AtomicBoolean(false);
    private static volatile long sActivatedAtMs = 0L;
    private static volatile String sActivatedReason = "";

    private PaymentConnectorState() {
    }

    /** True while the flag is set. Also auto-clears after {@link #WATCHDOG_MS}. */
    public static boolean isActive() {
        if (!ACTIVE.get()) {
            return false;
        }
        long elapsed = System.currentTimeMillis() - sActivatedAtMs;
        // Reading has a side effect. The first isActive() call more than 300000 ms after
        // activation logs a warning and clears the flag.
        if (elapsed > WATCHDOG_MS) {
            AppLog.warn(TAG, "watchdog expired after " + elapsed + "ms (activatedBy="
                    + sActivatedReason + ") - clearing flag");
            setInactive("watchdog");
            return false;
        }
        return true;
    }

    /** Marks the connector as active. {@code reason} is used only for logging. */
    public static void setActive(String reason) {
        // Calling this while already active restarts the watchdog window and replaces the logged
        // reason.
        boolean prev = ACTIVE.getAndSet(true);
        sActivatedAtMs = System.currentTimeMillis();
        sActivatedReason = reason != null ? reason : "";
        AppLog.info(TAG, "setActive(" + reason + "), wasActive=" + prev);
    }

    /** Marks the connector as inactive and resets the activation data. */
    public static void setInactive(String reason) {
        boolean prev = ACTIVE.getAndSet(false);
        // Duration is only meaningful if the flag was set. Otherwise it logs 0.
        long durationMs = prev ? (System.currentTimeMillis() - sActivatedAtMs) : 0L;
        AppLog.info(TAG, "setInactive(" + reason + "), wasActive=" + prev
                + ", durationMs=" + durationMs + ", activatedBy=" + sActivatedReason);
        // Reset only after logging, so the log line still shows who activated the flag.
        sActivatedAtMs = 0L;
        sActivatedReason = "";
    }

    /** Milliseconds since activation, or 0 when inactive. */
    public static long getActiveDurationMs() {
        // No watchdog check here. The value can exceed WATCHDOG_MS until isActive() clears the
        // flag.
        if (!ACTIVE.get()) {
            return 0L;
        }
        return System.currentTimeMillis() - sActivatedAtMs;
    }
}
