/*
 * Builds its layout in code: a 56 dp toolbar holding only the table-name label, with a frame below
 * it into which one PaymentCancelFragment is placed. After recreation the fragment restored by the
 * fragment manager is reused, so only one copy ever sits in the frame. The screen adds no menu
 * items of its own, does not support temporary logout, and finishes at once on a logout request.
 */
package com.velralor.pos.gui;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velralor.pos.R;

import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

import app.ui.PaymentCancelFragment;

/**
 * Pay or cancel the items of a table. Hosts one PaymentCancelFragment; PaymentDialog reaches it as cancelFragment.
 * The toolbar carries the fragment's options menu (select all, receipt, undo ...) and the table name
 * (ProduktTischNummer) the fragment writes.
 */
public class BezahlenStornieren extends MyFragmentActivityAuthentication {

    public PaymentCancelFragment cancelFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = new Toolbar(this);
        TextView title = new TextView(this);
        title.setId(R.id.ProduktTischNummer);
        toolbar.addView(title);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fragment_container);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 56 dp scaled by the display density; for example, density 3.0 gives 168 px.
        root.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, (int) (56 * getResources().getDisplayMetrics().density));
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setSupportActionBar(toolbar);
        // The fragment is looked up before one is created, because a recreated activity already
        // has it restored.
        cancelFragment = (PaymentCancelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (cancelFragment == null) {
            cancelFragment = new PaymentCancelFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, cancelFragment).commit();
        }
    }

    @Override
    public void LoginTimeoutExpired() {
    }

    @Override
    public boolean requestLogout() {
        // Closing the screen is the whole logout handling here, and true reports that logout may
        // go on.
        finish();
        return true;
    }

    @Override
    public void setMenuItems() {
    }

    @Override
    public boolean supportTemporaryLoggout() {
        return false;
    }
}
