package com.velralor.pos.guimenu;

import log.AppLog;

import androidx.fragment.app.Fragment;

import menu.ConfigHostActivity;
import app.menu.DiscountEntryFragment;

/**
 * Configuration screen host whose content is always a new DiscountEntryFragment.
 */
public class MenuRabatteEingabeActivity extends ConfigHostActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuRabatteEingabeActivity", "onMenuCreate()");
        return new DiscountEntryFragment();
    }
}
