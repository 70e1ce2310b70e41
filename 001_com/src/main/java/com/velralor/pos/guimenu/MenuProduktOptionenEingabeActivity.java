package com.velralor.pos.guimenu;

import log.AppLog;

import androidx.fragment.app.Fragment;

import menu.ConfigHostActivity;
import app.menu.ProduktOptionEingabeFragment;

/**
 * Configuration screen host whose content is always a new ProduktOptionEingabeFragment.
 */
public class MenuProduktOptionenEingabeActivity extends ConfigHostActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuProduktOptionenEingabeActivity", "onMenuCreate()");
        return new ProduktOptionEingabeFragment();
    }
}
