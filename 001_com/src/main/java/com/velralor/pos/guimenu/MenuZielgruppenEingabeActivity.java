/*
 * Provides the content of a sub-menu screen: createContentFragment logs the call and returns a new
 * ZielgruppenEingabeFragment on every call.
 */
package com.velralor.pos.guimenu;

import app.log.AppLog;

import androidx.fragment.app.Fragment;

import app.menu.SubMenuActivity;
import app.menu.ZielgruppenEingabeFragment;

public class MenuZielgruppenEingabeActivity extends SubMenuActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuZielgruppenEingabeActivity", "onMenuCreate()");
        return new ZielgruppenEingabeFragment();
    }
}
