package com.velralor.pos.billing.util;

import com.velralor.pos.guiservice.PairingActivity;

import app.log.AppLog;

/**
 * Work of PairingActivity.runInBackground: runs the action on the executor's thread, then on the
 * main thread ends the busy state and runs the follow-up.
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
        try {
            action.run();
        } catch (Exception e) {
            AppLog.logException("PairingActivity", e);
        }
        activity.handler.post(() -> {
            activity.busy = false;
            activity.setButtonsEnabled(true);
            activity.dismissProgressDialog();
            run.run();
        });
    }
}
