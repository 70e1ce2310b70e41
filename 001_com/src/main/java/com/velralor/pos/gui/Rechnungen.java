/*
 * Hosts the receipts screen: it sets up a toolbar, adds an open-orders mode view to it when the
 * device acts as server, and places a ReceiptsFragment in its container. The back key and a logout
 * request both call release, which detaches the fragment's static DialogTask and closes its
 * database. The back key also clears the fragment's list and adapter before finishing.
 */
package com.velralor.pos.gui;

import app.log.AppLog;

import android.database.sqlite.SQLiteClosable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velralor.pos.R;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.shareddb.support.ServiceSupporter;

import java.util.ArrayList;

import app.dialogs.DialogTask;

import app.ui.ReceiptsFragment;

public class Rechnungen extends MyFragmentActivityAuthentication {

    public ReceiptsFragment fragment;

    /**
     * @category LifeCycle
     */

    public Rechnungen() {
        super();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("Rechnungen", "onCreate");
        setContentView(R.layout.rechnungen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        // Only a server device gets the extra rechnungen_open_orders_mode view in its toolbar.
        if (ServiceSupporter.getinstance(getApplicationContext()).isServer()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View appView = inflater.inflate(R.layout.rechnungen_open_orders_mode, null);
            toolbar.addView(appView);
        }

        FragmentManager fm = getSupportFragmentManager();
        fragment = (ReceiptsFragment) fm.findFragmentById(R.id.RechnungenContainer);
        // After recreation the existing fragment is reused rather than added a second time.
        if (fragment == null) {
            fragment = new ReceiptsFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.RechnungenContainer, fragment);
            ft.commit();
        }

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.debug("RechnungenFragment", "MyOnKeyDown()");
        // Clears the receipt list and adapter contents and nulls both references, then releases
        // the task and database, and finishes before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // release the receipt data before leaving
            ArrayList receiptList = fragment.dbNameInfos;
            if (receiptList != null) {
                receiptList.clear();
                fragment.dbNameInfos = null;
            }
            ArrayAdapter receiptAdapter = fragment.navigationAdapter;
            if (receiptAdapter != null) {
                receiptAdapter.clear();
                fragment.navigationAdapter = null;
            }
            release();
            // Finishes through the fragment's stored activity reference.
            fragment.activity.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * dialogTask is static on ReceiptsFragment and outlives this activity: clearing its owner and the static field keeps
     * it from holding on to this screen. The database is closed and cleared, so the fragment no longer references it.
     */
    private void release() {
        // Every step is null-checked and nulls what it frees, so a second call, for example back
        // followed by logout, does nothing.
        DialogTask dialogTask = ReceiptsFragment.dialogTask;
        if (dialogTask != null) {
            dialogTask.host = null;
            ReceiptsFragment.dialogTask = null;
        }
        SQLiteClosable database = fragment.currentDatabase;
        if (database != null) {
            database.close();
            fragment.currentDatabase = null;
        }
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
        // Logout releases the dialog task and the database before finishing.
        release();
        // Unlike the back key, logout leaves the list and adapter in place and finishes this
        // activity directly.
        finish();
        return true;
    }

    @Override
    public final void setMenuItems() {
    }

    @Override
    public final boolean supportTemporaryLoggout() {
        // Opting out of temporary logout means a logout always releases the task and database and
        // finishes this screen.
        return false;
    }

}//End of Rechnungen
