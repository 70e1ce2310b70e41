package com.velralor.pos.gui;

import android.os.Bundle;

import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

import app.ui.PaymentCancelFragment;

/**
 * Pay or cancel the items of a table. Hosts one PaymentCancelFragment; PaymentDialog reaches it as cancelFragment.
 */
public class BezahlenStornieren extends MyFragmentActivityAuthentication {

    public PaymentCancelFragment cancelFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFragment = (PaymentCancelFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (cancelFragment == null) {
            cancelFragment = new PaymentCancelFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, cancelFragment).commit();
        }
    }

    @Override
    public void LoginTimeoutExpired() {
    }

    @Override
    public boolean requestLogout() {
        finish();
        return true;
    }

    @Override
    public void setMenuItems() {
    }

    @Override
    public boolean supportTemporaryLoggout() {
        return false;
    }
}
