/*
 * Shows the cash book by placing a CashbookFragment in the activity's content view. On recreation
 * it reuses the fragment the manager already restored. Logout closes the screen and answers true,
 * temporary logout is refused, and no menu items are added.
 */
package com.velralor.pos.gui;

import android.os.Bundle;

import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

import app.ui.CashbookFragment;

/**
 * Cash book. Hosts one CashbookFragment.
 */
public class Kassenbuch extends MyFragmentActivityAuthentication {

    public CashbookFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lookup first, so recreation does not stack a second fragment.
        fragment = (CashbookFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new CashbookFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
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
