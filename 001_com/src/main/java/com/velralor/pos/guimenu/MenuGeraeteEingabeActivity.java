/*
 * Supplies a DeviceEntryFragment as the content of this SubMenuActivity screen, logging each time
 * it is created.
 */
package com.velralor.pos.guimenu;

import app.log.AppLog;

import androidx.fragment.app.Fragment;

import app.menu.SubMenuActivity;
import app.menu.DeviceEntryFragment;

public class MenuGeraeteEingabeActivity extends SubMenuActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuGeraeteEingabeActivity", "onMenuCreate()");
        return new DeviceEntryFragment();
    }
}
