/*
 * Provides the content of a sub-menu screen: createContentFragment logs the call and returns a new
 * ProduktgruppeEditFragment on every call.
 */
package com.velralor.pos.guimenu;

import app.log.AppLog;

import androidx.fragment.app.Fragment;

import app.menu.SubMenuActivity;
import app.menu.ProduktgruppeEditFragment;

public class MenuProduktgruppenEingabeActivity extends SubMenuActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuProduktgruppenEingabeActivity", "onMenuCreate()");
        return new ProduktgruppeEditFragment();
    }
}
