package com.velralor.pos.billing.util;

import android.widget.Toast;

import com.velralor.pos.guiservice.PairingActivity;

import app.log.AppLog;
import app.toast.ToastHelper;

/**
 * Work of PairingActivity.runInBackground: runs the action on the executor's thread, then on the
 * main thread ends the busy state. A failed action shows its error and gives the buttons back
 * without the follow-up; otherwise the follow-up runs.
 */
public final class BackgroundTask implements Runnable {
    private final PairingActivity activity;
    private final Runnable action;
    private final Runnable run;
    private final int variant;

    public BackgroundTask(PairingActivity activity, Runnable action, Runnable run, int variant) {
        this.activity = activity;
        this.action = action;
        this.run = run;
        this.variant = variant;
    }

    @Override
    public void run() {
        Throwable failed = null;
        try {
            action.run();
        } catch (Exception e) {
            AppLog.logException("PairingActivity", e);
            failed = e;
        }
        final Throwable error = failed;
        activity.handler.post(() -> {
            activity.busy = false;
            activity.dismissProgressDialog();
            // Nothing else is touched once the activity is finishing or destroyed.
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (error != null) {
                activity.setButtonsEnabled(true);
                try {
                    ToastHelper.make(activity.self, error.getMessage() != null ? error.getMessage() : "DB error", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
                return;
            }
            try {
                run.run();
            } catch (Throwable t) {
                AppLog.error("PairingActivity", t);
                activity.setButtonsEnabled(true);
            }
        });
    }
}
