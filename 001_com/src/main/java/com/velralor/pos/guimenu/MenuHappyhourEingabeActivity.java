/*
 * Supplies a HappyHourFragment as the content of this SubMenuActivity screen, logging each time it
 * is created.
 */
package com.velralor.pos.guimenu;

import app.log.AppLog;

import androidx.fragment.app.Fragment;

import app.menu.SubMenuActivity;
import app.menu.HappyHourFragment;

public class MenuHappyhourEingabeActivity extends SubMenuActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuHappyhourEingabeActivity", "onMenuCreate()");
        return new HappyHourFragment();
    }
}
