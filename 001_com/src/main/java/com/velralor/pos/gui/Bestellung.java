/*
 * Order screen whose layout is built entirely in code: a 56 dp toolbar holding the table-name and
 * product-layer labels, and a frame below it for the OrderFragment. Almost all work is passed on
 * to that fragment: product clicks and long clicks, key events, dialog answers, menu items and the
 * logout decision. The activity itself keeps only small shared state, namely the map from tab
 * number to fragment tag and a few flags and saved list states.
 */
package com.velralor.pos.gui;

import app.log.AppLog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.velralor.pos.R;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

import java.util.HashMap;

import app.ui.OrderFragment;
import app.ui.ProductListFragment;

/**
 * Order screen. Hosts one OrderFragment; its product pages report clicks, tabs, paging and list
 * state through this activity. The toolbar carries the fragment's options menu, the table name
 * (ProduktTischNummer in ProduktTischNummerLay) and the product layer (ProduktEbene in ProduktEbeneLay) the fragment writes.
 */
public class Bestellung extends MyFragmentActivityAuthentication
        implements ProductListFragment.ProductClickTarget, ProductListFragment.ProductLongClickTarget {

    /**
     * Set in onCreate, either to the fragment restored by the fragment manager or to a new one.
     * The click callbacks and requestLogout use it without a null check, so they rely on onCreate
     * having run.
     */
    public OrderFragment orderFragment;
    /**
     * Points to the same fragment object as orderFragment, which is also what getFragmentContext
     * returns.
     */
    public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    public boolean tabletMode = false;
    public boolean inlineNavigation = false;
    public boolean skipPagingCheck = false;
    public Parcelable listState;
    public Parcelable mListState;
    /**
     * Tab number to fragment tag. A second put for the same number replaces the old tag, and an
     * unknown number gives null.
     */
    private final HashMap<Integer, String> tabFragments = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("Bestellung", "onCreate");
        Toolbar toolbar = new Toolbar(this);
        RelativeLayout tableLay = new RelativeLayout(this);
        tableLay.setId(R.id.ProduktTischNummerLay);
        TextView title = new TextView(this);
        title.setId(R.id.ProduktTischNummer);
        tableLay.addView(title);
        LinearLayout layerLay = new LinearLayout(this);
        layerLay.setId(R.id.ProduktEbeneLay);
        TextView layer = new TextView(this);
        layer.setId(R.id.ProduktEbene);
        layerLay.addView(layer);
        toolbar.addView(tableLay);
        toolbar.addView(layerLay);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fragment_container);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 56 dp converted to pixels; for example, density 2.0 gives a 112 px toolbar.
        root.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, (int) (56 * getResources().getDisplayMetrics().density));
        // Height 0 with weight 1 lets the fragment frame take all the space below the toolbar.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        // Making the toolbar the action bar is what lets the fragment's options menu appear in it.
        setSupportActionBar(toolbar);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already put the old fragment back into
        // fragment_container, so it is looked up first and a second copy is not added.
        orderFragment = (OrderFragment) fm.findFragmentById(R.id.fragment_container);
        if (orderFragment == null) {
            orderFragment = OrderFragment.newInstance();
            fm.beginTransaction().add(R.id.fragment_container, orderFragment).commit();
        }
        loaderCallbacks = orderFragment;
    }

    public LoaderManager.LoaderCallbacks<Cursor> getFragmentContext() {
        return orderFragment;
    }

    public String getTabFragment(int num) {
        return tabFragments.get(num);
    }

    public void setTabFragment(int num, String tag) {
        tabFragments.put(num, tag);
    }

    /**
     * This and setRabattRotationHelper do nothing while no fragment exists.
     */
    public void setPagingEnabled(boolean enabled) {
        if (orderFragment != null) orderFragment.setPagingEnabled(enabled);
    }

    public void setRabattRotationHelper(CRabatteInfo info) {
        if (orderFragment != null) orderFragment.setRabattRotationHelper(info);
    }

    @Override
    public void onBestellungListClick(long id, long optionId, long varianId, boolean hasGangFolgen, Float price,
                                      boolean optionClick, int productType) {
        // The extra arguments of onProductClick are fixed here to null and false; only the list
        // values are passed through.
        orderFragment.onProductClick(id, optionId, varianId, hasGangFolgen, price, optionClick, null, false, productType);
    }

    @Override
    public void onBestellungLongListClick(long id, long optionId, long varianId, boolean hasGangFolgen, Float price,
                                          boolean optionClick, int productType) {
        orderFragment.onProductLongClick(id, optionId, varianId, hasGangFolgen, price, optionClick, false, productType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the key first, and a true answer consumes it, so the activity's
        // default handling (for example back) does not run.
        if (orderFragment != null && orderFragment.MyOnKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // dispatchKeyEvent sees every key event before onKeyDown does, so the fragment can
        // intercept keys here as well.
        if (orderFragment != null && orderFragment.MyDispatchKeyEvent(event)) return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDialogClick(int requestCode, boolean positive, Bundle data) {
        // The base class handles the answer first, then the fragment gets the same request code
        // and data.
        super.onDialogClick(requestCode, positive, data);
        if (orderFragment != null) orderFragment.onDialogClick(requestCode, positive, data);
    }

    @Override
    public void LoginTimeoutExpired() {
    }

    @Override
    public boolean requestLogout() {
        // Whether logout proceeds is decided entirely by the fragment's answer.
        return orderFragment.exitImmediatly();
    }

    @Override
    public void setMenuItems() {
        if (orderFragment != null) orderFragment.setMenuItems();
    }

    @Override
    public boolean supportTemporaryLoggout() {
        return false;
    }
}
