/*
 * Provides the content of a sub-menu screen: createContentFragment logs the call and returns a new
 * DiscountEntryFragment on every call.
 */
package com.velralor.pos.guimenu;

import app.log.AppLog;

import androidx.fragment.app.Fragment;

import app.menu.SubMenuActivity;
import app.menu.DiscountEntryFragment;

public class MenuRabatteEingabeActivity extends SubMenuActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuRabatteEingabeActivity", "onMenuCreate()");
        return new DiscountEntryFragment();
    }
}
