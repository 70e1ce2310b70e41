package com.velralor.pos.guimenu;

import log.AppLog;

import androidx.fragment.app.Fragment;

import menu.ConfigHostActivity;
import app.menu.ProduktgruppeEditFragment;

/**
 * Configuration screen host whose content is always a new ProduktgruppeEditFragment instance.
 */
public class MenuProduktgruppenEingabeActivity extends ConfigHostActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuProduktgruppenEingabeActivity", "onMenuCreate()");
        return new ProduktgruppeEditFragment();
    }
}
