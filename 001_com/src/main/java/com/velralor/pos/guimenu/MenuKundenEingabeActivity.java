/*
 * Supplies a CustomerEntryFragment as the content of this SubMenuActivity screen, logging each
 * time it is created.
 */
package com.velralor.pos.guimenu;

import app.log.AppLog;

import androidx.fragment.app.Fragment;

import app.menu.CustomerEntryFragment;
import app.menu.SubMenuActivity;

public class MenuKundenEingabeActivity extends SubMenuActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuKundenEingabeActivity", "onMenuCreate()");
        return new CustomerEntryFragment();
    }
}
