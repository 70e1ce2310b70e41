/*
 * Sub-menu screen whose content is a LicenseMenuFragment. It keeps the last attached fragment and
 * lets it handle activity results first, passing a result to the superclass only when
 * onPurchaseResult returns true.
 */
package com.velralor.pos.guimenu;

import app.log.AppLog;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.menu.SubMenuActivity;
import app.menu.LicenseMenuFragment;

public class MenuLizensEingabeActivity extends SubMenuActivity {

    public LicenseMenuFragment lizensFragment;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.log("MenuLizensEingabeActivity", "onActivityResultInternal called");
        // With no fragment attached yet, the result is dropped.
        if (lizensFragment != null) {
            if (lizensFragment.onPurchaseResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final Fragment createContentFragment() {
        AppLog.log("MenuLizensEingabeActivity", "onMenuCreate()");
        return new LicenseMenuFragment();
    }

    /**
     * Every attached fragment is cast, so one of another type throws ClassCastException.
     */
    @Override
    public final void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        lizensFragment = (LicenseMenuFragment) fragment;
    }

}
