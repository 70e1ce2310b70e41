/*
 * Hosts a menu screen made of a MenuFragment in R.id.menu_fragment_menu and a content fragment in
 * R.id.content_container. It routes toolbar actions, the back key, dialog results and purchase
 * results to them. Launch extras set the init values, per_benutzer and the runtime-call flag,
 * which hides the reset, import and export actions. While the activity is resumed, a receiver for
 * the license-expired broadcast is registered, and each resume refreshes both fragments.
 * initialiseFragments starts no new BackgroundTask while initRunning is set.
 */
package com.velralor.pos.guimenu;

import app.license.ActionReceiver;

import app.dialog.DialogClickListener;

import app.log.AppLog;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velralor.pos.R;
import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.Installation;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guiservice.PairingActivity;
import com.velralor.pos.ipc.POSService;

import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dialogs.PasswordDialog;
import app.dialogs.DialogClickListener3;

import app.ui.toast.DialogHelper;

import app.menu.MenuHost;
import app.menu.SubMenuFragment;
import app.menu.LicenseMenuFragment;
import app.menu.BaseMenuListFragment;
import app.menu.FragmentHolder;
import app.menu.MenuFragment;
import app.menu.ResetClickListener;
import app.menu.ImportExportClickListener;

import app.storage.BackgroundTask;

public class MenuActivity extends MyFragmentActivity
        implements
        MenuHost,
        DialogClickListener3 {
    /**
     * Set by initialiseFragments before it starts its task and not cleared in this class; while it
     * is true, every later call only logs and returns.
     */
    public final AtomicBoolean initRunning = new AtomicBoolean(false);
    /**
     * Read from the init_values extra in onCreate; stays null when the intent has no extras.
     */
    public CDBInitValues initValues;
    /**
     * From the per_benutzer extra; false when the extra or the whole extras bundle is missing.
     */
    public boolean perBenutzer;
    /**
     * Created and registered in onResume, then unregistered and nulled in onPause, so it exists
     * only while the activity is resumed.
     */
    public ActionReceiver licenseReceiver;

    /**
     * Gives the content fragment first say on a result. If that fragment is missing, is not a
     * LicenseMenuFragment or throws, the exception is caught and the result is handled here as if
     * the fragment had passed it on.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        AppLog.log("MenuActivity", "onActivityResult()");

        boolean result;
        try {
            LicenseMenuFragment lizensFragment;
            lizensFragment = (LicenseMenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.content_container);
            result = lizensFragment.onPurchaseResult(requestCode, resultCode, data);
        } catch (Exception e) {
            result = true;
        }
        if (result) {
            // A cancelled result ends the menu with RESULT_OK and resets POSService.mDBLock to 0
            // before finishing. A handled result is then passed to the superclass either way.
            if (resultCode == RESULT_CANCELED) {
                final Intent resultIntent = new Intent();
                this.setResult(RESULT_OK, resultIntent);

                POSService.mDBLock = 0;
                this.finish();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads launch extras, then installs the toolbar as action bar with an up arrow, no title and
     * a custom view. The MenuFragment is added only when the fragment manager does not already
     * hold one, so a fragment restored after recreation is not added twice.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.log("MenuActivity", "onCreate()");
        this.setSkipSyncIndicator(true);

        final Bundle b = this.getIntent().getExtras();
        if (b != null) {
            this.initValues = (CDBInitValues) b.getSerializable("init_values");
            // mRuntimeCall is inherited; when true, onCreateOptionsMenu hides the three data
            // actions.
            mRuntimeCall = b.getBoolean("at_runtime", false/*default value*/);
            this.perBenutzer = b.getBoolean("per_benutzer", false/*default value*/);
        }

        this.setContentView(R.layout.activity_menu);

        final Toolbar mToolbar = this.findViewById(R.id.main_toolbar);
        this.setSupportActionBar(mToolbar);
        // inflate actionbar custom view:
        final ActionBar mActionBar = this.getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        // create a custom action bar view
        mActionBar.setCustomView(R.layout.actionbar_view);

        final FragmentManager fm = this.getSupportFragmentManager();
        MenuFragment fragment = (MenuFragment) fm.findFragmentById(R.id.menu_fragment_menu);
        if (fragment == null) {
            // add menu fragment to activity
            fragment = new MenuFragment();
            final FragmentTransaction ft1 = fm.beginTransaction();
            ft1.add(R.id.menu_fragment_menu, fragment);
            ft1.commit();
        }
    }

    /* overwrite default behavior of the context menu: */
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // Clearing first keeps items from an earlier call from being doubled when the menu is
        // built again.
        menu.clear();
        final boolean bResult = super.onCreateOptionsMenu(menu);

        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        // show the icons of the overflow menu items
        if (menu instanceof MenuBuilder) ((MenuBuilder) menu).setOptionalIconsVisible(true);
        // All three item ids must be in R.menu.menu, or findItem returns null.
        if (mRuntimeCall) {
            menu.findItem(R.id.action_menu_clear_bookings).setVisible(false);
            menu.findItem(R.id.action_menu_import_db).setVisible(false);
            menu.findItem(R.id.action_menu_export_db).setVisible(false);
        }

        return bResult;
    }

    /**
     * Routes results by request code. 1010 opens pairing with the copied database, 4935 may end
     * the activity, and any other code goes to the content fragment's onSecondaryAction. Nothing
     * happens when the MenuFragment is missing.
     */
    @Override
    public final void onDialogClick(int requestCode, boolean positiveResult, Bundle extras) {
        final FragmentManager fm = this.getSupportFragmentManager();
        final MenuFragment menuFragment = (MenuFragment) fm.findFragmentById(R.id.menu_fragment_menu);
        if (menuFragment == null)
            return;
        if (requestCode == 1010) {
            if ((positiveResult) && (extras != null)) {

                String fileName = extras.getString("dbname");
                int copyMode = extras.getInt("copymode");
                AppLog.log("MenuFragment", "copy DB succesfull");
                Intent intent = new Intent(menuFragment.getActivity(), PairingActivity.class);
                intent.putExtra("identifier", Installation.id(menuFragment.getActivity().getApplicationContext()));
                intent.putExtra("is_server", true);
                // Copy mode 4 sends no db_file. A missing copymode extra reads as 0, so the file
                // name is still sent.
                if (copyMode != 4  )
                    intent.putExtra("db_file", fileName);
                // NO_HISTORY keeps the pairing screen out of the back stack once the user leaves
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                menuFragment.startActivity(intent);
            }
        } else if (requestCode == 4935) {
            // Confirming returns result 1465 with RESULT_OK to the caller and finishes; declining
            // only shows a short toast.
            if (positiveResult) {
                final Intent returnIntent = new Intent();
                returnIntent.putExtra("result", 1465);
                menuFragment.getActivity().setResult(RESULT_OK, returnIntent);
                menuFragment.getActivity().finish();
            } else {
                DialogHelper.showToast(menuFragment, R.string.string_16, menuFragment.getActivity(), Toast.LENGTH_SHORT);
            }
        } else {
            BaseMenuListFragment baseMenuListfragment;
            // The content fragment must be a BaseMenuListFragment or the cast throws; a null
            // fragment manager or fragment skips the call.
            FragmentManager fragmentManager = menuFragment.fragmentManager;
            if (fragmentManager != null) {
                baseMenuListfragment = (BaseMenuListFragment) fragmentManager.findFragmentById(R.id.content_container);
                if (baseMenuListfragment != null)
                    baseMenuListfragment.onSecondaryAction(requestCode, positiveResult, extras);
            }
        }
    }

    /**
     * Back opens the exit dialog instead of closing. Every other key returns false without calling
     * super, so the activity's default key handling does not run for them.
     */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.showExitDialog();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        final int itemId = item.getItemId();

        // Handle presses on the action bar items
        if (itemId == R.id.action_menu_clear_bookings) {
            // The positive button goes to ResetClickListener with code 1; the exit dialog uses the
            // same listener with 0.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.myDialog);
            alertDialog.setTitle(R.string.string_reset_message);

            alertDialog.setPositiveButton(R.string.string_reset_button, new ResetClickListener(this, 1));
            alertDialog.setNegativeButton(R.string.string_cancel_button, new DialogClickListener(24));

            AlertDialog dialog = alertDialog.create();
            dialog.show();

            return true;
        }
        if (itemId == android.R.id.home) {
            this.showExitDialog();
            return true;
        } else if (itemId == R.id.action_menu_import_db) {
            // Import and export both ask for a password first, using the framework fragment
            // manager rather than the support one, and differ only in mode 0 or 1.
            PasswordDialog.newInstance("azx", new ImportExportClickListener(this, this, 0)).show(getFragmentManager(), "SystemFunctionPWDDialog");
            return true;
        } else if (itemId == R.id.action_menu_export_db) {
            PasswordDialog.newInstance("azx", new ImportExportClickListener(this, this, 1)).show(getFragmentManager(), "SystemFunctionPWDDialog");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume; unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    @Override
    public final void onPause() {
        AppLog.log("MenuActivity", "onPause()");

        this.unregisterReceiver(this.licenseReceiver);
        this.licenseReceiver = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        AppLog.log("MenuActivity", "onResume()");
        // A fresh receiver is made on every resume. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps from reaching it.
        this.licenseReceiver = new ActionReceiver(this, 6);
        final IntentFilter lic_filter = new IntentFilter("com.velralor.license_expired");    //  license expired
        // From API 33 registration passes RECEIVER_NOT_EXPORTED; below that, plain registerReceiver.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            this.registerReceiver(this.licenseReceiver, lic_filter, android.content.Context.RECEIVER_NOT_EXPORTED);
        }else{
            this.registerReceiver(this.licenseReceiver, lic_filter);
        }
        // Runs before super.onResume and needs the MenuFragment to be found in
        // R.id.menu_fragment_menu.
        refreshFragments();

        super.onResume();
    }

    /**
     * While the content list fragment shows its search view, nothing happens here and the search
     * stays open. Otherwise an exit confirmation appears, and its positive button goes to
     * ResetClickListener with code 0.
     */
    public final void showExitDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        if (      (fragment != null)
                && (fragment instanceof BaseMenuListFragment)
                && (((BaseMenuListFragment)fragment).searchView != null)
                && (((BaseMenuListFragment)fragment).searchView.isShown()) ) {
            // search view is shown: no exit dialog
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.myDialog);
            alertDialog.setIcon(R.drawable.ic_info_black_24dp);
            alertDialog.setTitle  (R.string.string_exit_message);
            alertDialog.setPositiveButton(R.string.string_exit_button,  new ResetClickListener(this, 0));
            alertDialog.setNegativeButton(R.string.string_cancel_button, new DialogClickListener(23));

            AlertDialog dialog = alertDialog.create();
            dialog.show();

        }
    }

    /**
     * Hands the status value to the MenuFragment's setMenuButtons. A missing fragment does
     * nothing, and any exception, such as a failed cast, is swallowed.
     */
    public final void updateStatus(BigInteger status) {

        AppLog.log("MenuActivity", "onStatusChange()");
        MenuFragment menuFragment;
        try {
            menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment_menu);

            if (menuFragment != null) {
                menuFragment.setMenuButtons(status);

            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * synchronized together with the flag means two callers cannot both start a task; the
     * fragments are handed to a BackgroundTask created with code 8.
     */
    public final synchronized void initialiseFragments(FragmentHolder fragments) {
        if (this.initRunning.get()) {
            AppLog.log("MenuActivity", "InitialiseFragmentsStatus(), running=>abort");
        } else {
            this.initRunning.set(true);
            AppLog.log("MenuActivity", "onStatusChange()");

            BackgroundTask initialiseTask = new BackgroundTask(this, 8);
            initialiseTask.execute(fragments);
            }
    }


    public final void refreshFragments() {

        // With mask DISPLAY_SHOW_CUSTOM and options 0, only the custom-view flag is cleared, which
        // hides the custom action bar view set in onCreate.
        this.getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        // refresh menu fragment:
        final FragmentManager fm = this.getSupportFragmentManager();
        final MenuFragment menuFragment = (MenuFragment) fm.findFragmentById(R.id.menu_fragment_menu);
        menuFragment.initialiseFragments();

        // The content fragment is refreshed according to its type; any other type, or no fragment,
        // is left as it is.
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.content_container);
        if (fragment != null) {
            if (fragment instanceof BaseMenuListFragment) {
                ((BaseMenuListFragment) fragment).refreshData();
            } else if (fragment instanceof SubMenuFragment) {
                ((SubMenuFragment) fragment).onRefreshContent();
            }
        }
    }
}
