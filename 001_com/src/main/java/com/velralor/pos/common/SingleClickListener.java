/*
 * Debounces clicks: onClick forwards a click to onClicked only when more than one second has
 * passed since the previous click, timed on the elapsed-realtime clock.
 */
package com.velralor.pos.common;

import android.os.SystemClock;
import android.view.View;

import app.log.AppLog;

public abstract class SingleClickListener implements View.OnClickListener {

    private static final String TAG = "SingleClickListener";

    private static final long THRESHOLD_MILLIS = 1000L;

    private long mLastClickMillis;

    @Override
    public void onClick(View v) {
        long nowMillis = SystemClock.elapsedRealtime();
        if (nowMillis - mLastClickMillis > THRESHOLD_MILLIS) {
            onClicked(v);
        } else {
            AppLog.d(TAG,"click debounced");
        }
        // This is updated even for dropped clicks, so steady tapping faster than once a second
        // keeps every later click blocked.
        mLastClickMillis = nowMillis;
    }

    public abstract void onClicked(View v);
}
