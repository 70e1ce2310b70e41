package com.velralor.pos.guimenu;

import log.AppLog;

import androidx.fragment.app.Fragment;

import menu.ConfigHostActivity;
import app.menu.ZielgruppenEingabeFragment;

/**
 * Configuration screen host whose content is always a new ZielgruppenEingabeFragment instance.
 */
public class MenuZielgruppenEingabeActivity extends ConfigHostActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuZielgruppenEingabeActivity", "onMenuCreate()");
        return new ZielgruppenEingabeFragment();
    }
}
