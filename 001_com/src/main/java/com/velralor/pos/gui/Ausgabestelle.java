package com.velralor.pos.gui;

import android.os.Bundle;

import com.velralor.pos.kds.presentation.view.AusgabestelleComposeFragment;

import app.ui.ManagedActivity;

/**
 * Issue station (kitchen display) screen. Hosts one AusgabestelleComposeFragment; ManagedActivity
 * is its Hilt base and injects it through Ausgabestelle_GeneratedInjector.
 */
public class Ausgabestelle extends ManagedActivity {

    public AusgabestelleComposeFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = (AusgabestelleComposeFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new AusgabestelleComposeFragment();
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
