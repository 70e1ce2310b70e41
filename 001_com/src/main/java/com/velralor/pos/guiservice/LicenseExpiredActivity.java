/*
 * Shows a full-screen licence notice that cannot be left with the Back key. onCreate wakes the
 * screen through a wake lock, sets the lizenz_loeschen_dialog layout and title, and swaps in
 * license_expire_msg2 when orderup.betaEndDate is set. It then routes the OK button to
 * ClickDispatcher with the value 22.
 */
package com.velralor.pos.guiservice;

import app.ui.handlers.ClickDispatcher;

import app.log.AppLog;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.guihelper.MyFragmentActivity;

public class LicenseExpiredActivity extends MyFragmentActivity {

    public PowerManager.WakeLock wakeLock;
    public LicenseExpiredActivity self;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppLog.log("LicenseExpiredActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        self = this;
        setTitle(R.string.gui_android_lizenz_version_loeschen_titel);
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP combined with SCREEN_BRIGHT_WAKE_LOCK turns the display on when
        // the lock is acquired. The lock is released at the end of onCreate, so it only wakes the
        // screen and does not keep it on.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "LicenseExpiredActivity");
        wakeLock.acquire();
        setContentView(R.layout.lizenz_loeschen_dialog);
        // A non-null beta end date replaces the info text with license_expire_msg2. Otherwise the
        // layout's own text stays.
        if (orderup.betaEndDate != null) {
            TextView textView = (TextView) findViewById(R.id.license_expire_info);
            textView.setText(R.string.license_expire_msg2);
        }
        Button button = (Button) findViewById(R.id.btnOK);
        button.setOnClickListener(new ClickDispatcher(this, 22));
        if (wakeLock.isHeld()) wakeLock.release();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back keeps the user on this screen. Every other key returns false without
        // calling super, so it is reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else
            return false;
    }
}
