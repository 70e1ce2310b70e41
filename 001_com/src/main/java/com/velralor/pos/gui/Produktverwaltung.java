/*
 * Hosts the product-management screen: it sets up a toolbar with an up button, then places a
 * ProductManagementFragment in its container. Both the back key and a logout request go through
 * fragment.saveAndClose. Temporary logout is not supported and a login timeout does nothing.
 */
package com.velralor.pos.gui;

import app.log.AppLog;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velralor.pos.R;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

import app.ui.ProductManagementFragment;

public class Produktverwaltung extends MyFragmentActivityAuthentication {

    public ProductManagementFragment fragment;

    /**
     * @category LifeCycle
     */

    public Produktverwaltung() {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("Produktverwaltung", "onCreate");
        setContentView(R.layout.produktverwaltung);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        FragmentManager fm = getSupportFragmentManager();
        fragment = (ProductManagementFragment) fm.findFragmentById(R.id.ProduktverwaltungsContainer);
        // After recreation the fragment manager already holds the old fragment, so it is reused
        // instead of adding a duplicate.
        if (fragment == null) {
            fragment = new ProductManagementFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.ProduktverwaltungsContainer, fragment);
            ft.commit();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // saveAndClose runs before the default back handling, which still happens through
                // super.
                fragment.saveAndClose();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.velralor.pos.guihelper.MyFragmentActivityAuthentication#LoginTimeoutExpired
     * ()
     */
    @Override
    public final void LoginTimeoutExpired() {
        //nothing to do here
    }

    @Override
    public final boolean requestLogout() {
        // The fragment saves and closes, and true tells the caller the logout was handled.
        fragment.saveAndClose();
        return true;
    }

    @Override
    public final void setMenuItems() {
    }

    @Override
    public final boolean supportTemporaryLoggout() {
        // Opting out of temporary logout means this screen is never kept behind a temporary login.
        return false;
    }

}//End of Produktverwaltung
