/*
 * Runs the table transfer screen. It sets up the toolbar and shows one TableTransferFragment,
 * reusing it after recreation. Logout and the Back key both go through that fragment's history:
 * logout always calls clearHistoryAndFinish, while Back asks for confirmation while the history
 * has entries.
 */
package com.velralor.pos.gui;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velralor.pos.R;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

import app.dialog.DialogClickListener;

import app.log.AppLog;

import app.ui.ConfirmDialogClickListener;
import app.ui.TableTransferFragment;

public class Tischwechsel
extends MyFragmentActivityAuthentication {
    public TableTransferFragment transferFragment;

    /**
     * Returns false here, while Tische returns true for the same check.
     */
    @Override
    public final boolean supportTemporaryLoggout() {
        return false;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppLog.log("Tischwechsel", "onCreate");
        this.setContentView(2131558756);
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        this.transferFragment = (TableTransferFragment)fragmentManager.findFragmentById(2131362073);
        if (this.transferFragment == null) {
            this.transferFragment = new TableTransferFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(2131362073, this.transferFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public final void setMenuItems() {
    }

    @Override
    public final boolean requestLogout() {
        // Logout always succeeds here and goes through the fragment's clearHistoryAndFinish.
        this.transferFragment.clearHistoryAndFinish();
        return true;
    }

    @Override
    public final void LoginTimeoutExpired() {
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        TableTransferFragment tableTransferFragment = this.transferFragment;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with a non-empty history shows a confirm dialog and consumes the key. With an
            // empty history, clearHistoryAndFinish runs and super still handles the key. With a
            // null history, only super runs.
            if (tableTransferFragment.history != null) {
                if (tableTransferFragment.history.HistorySize() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(tableTransferFragment.activity, R.style.MyAlertDialogTheme);
                    builder.setTitle(2131953210);
                    builder.setPositiveButton(2131953212, new ConfirmDialogClickListener(tableTransferFragment, 0));
                    builder.setNegativeButton(2131953211, new DialogClickListener(22));
                    builder.create().show();
                    return true;
                }
                tableTransferFragment.clearHistoryAndFinish();
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
