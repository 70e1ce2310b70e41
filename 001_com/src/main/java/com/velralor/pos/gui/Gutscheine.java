/*
 * Shows the voucher list by putting a VoucherListFragment directly into the activity's content
 * view. On recreation it reuses the fragment the manager restored. It has no menu items, never
 * supports temporary logout, and on logout it just finishes and answers true.
 */
package com.velralor.pos.gui;

import android.os.Bundle;

import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

import app.ui.VoucherListFragment;

/**
 * Voucher list. Hosts one VoucherListFragment.
 */
public class Gutscheine extends MyFragmentActivityAuthentication {

    public VoucherListFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment is found here, so a second copy is not added.
        fragment = (VoucherListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new VoucherListFragment();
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
