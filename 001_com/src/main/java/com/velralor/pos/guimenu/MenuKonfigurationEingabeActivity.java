/*
 * Supplies a ConfigurationFragment as the content of this SubMenuActivity screen, logging each
 * time it is created.
 */
package com.velralor.pos.guimenu;

import app.log.AppLog;

import androidx.fragment.app.Fragment;

import app.menu.ConfigurationFragment;
import app.menu.SubMenuActivity;

public class MenuKonfigurationEingabeActivity extends SubMenuActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuKonfigurationEingabeActivity", "onMenuCreate()");
        return new ConfigurationFragment();
    }
}
