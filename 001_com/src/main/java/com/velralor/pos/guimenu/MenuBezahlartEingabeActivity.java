/*
 * Supplies a PaymentTypeFragment as the content of this SubMenuActivity screen, logging each time
 * it is created.
 */
package com.velralor.pos.guimenu;

import app.log.AppLog;

import androidx.fragment.app.Fragment;

import app.menu.SubMenuActivity;
import app.menu.PaymentTypeFragment;

public class MenuBezahlartEingabeActivity extends SubMenuActivity {
    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuBezahlartEingabeActivity", "onMenuCreate()");
        return new PaymentTypeFragment();
    }
}
