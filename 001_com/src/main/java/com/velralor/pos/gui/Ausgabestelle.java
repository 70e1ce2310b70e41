package com.velralor.pos.gui;

import android.os.Bundle;

import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.kds.presentation.view.AusgabestelleComposeFragment;
import com.velralor.shareddb.support.ServiceSupporter;

import app.ui.ManagedActivity;

/**
 * Issue station (kitchen display) screen. Hosts one AusgabestelleComposeFragment; ManagedActivity
 * is its Hilt base and injects it through Ausgabestelle_GeneratedInjector.
 */
public class Ausgabestelle extends ManagedActivity {

    public AusgabestelleComposeFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the station this device serves (set at pairing); the KDS queries and print jobs read it
        Datenbankzugriff.ausgabestelleId = ServiceSupporter.getinstance(getApplicationContext()).getAusgabestelleId();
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
