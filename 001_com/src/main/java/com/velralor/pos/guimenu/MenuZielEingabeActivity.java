package com.velralor.pos.guimenu;

import log.AppLog;

import androidx.fragment.app.Fragment;

import menu.ConfigHostActivity;
import app.menu.ZielEingabeFragment;

/**
 * Configuration screen host whose content is always a new ZielEingabeFragment.
 */
public class MenuZielEingabeActivity extends ConfigHostActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuZielEingabeActivity", "onMenuCreate()");
        return new ZielEingabeFragment();
    }
}
