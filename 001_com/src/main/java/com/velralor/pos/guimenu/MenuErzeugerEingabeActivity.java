/*
 * Supplies a ProducerInputFragment as the content of this SubMenuActivity screen, logging each
 * time it is created.
 */
package com.velralor.pos.guimenu;

import app.log.AppLog;

import androidx.fragment.app.Fragment;

import app.menu.SubMenuActivity;
import app.menu.ProducerInputFragment;

public class MenuErzeugerEingabeActivity extends SubMenuActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuErzeugerEingabeActivity", "onMenuCreate()");
        return new ProducerInputFragment();
    }
}
