package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialogs.DialogClickListener3;
import app.license.ActionReceiver;
import app.log.AppLog;

import com.velralor.pos.R;
import com.velralor.pos.guihelper.MyFragmentActivity;

/**
 * Generic base class for menu sub-activities that host fragments.
 *
 * <p>A sub-activity hosts a single fragment chosen by the concrete subclass through
 * {@link #createContentFragment()}.  That fragment must be either a
 * {@link SubMenuFragment} or a {@link BaseMenuListFragment}.</p>
 *
 * <p>While resumed, the activity listens for the license-expired broadcast.</p>
 *
 * @see SubMenuFragment
 * @see BaseMenuListFragment
 */
public abstract class SubMenuActivity extends MyFragmentActivity implements DialogClickListener3
{
    /**
     * The fragment instance managed by this activity, obtained from
     * {@link #createContentFragment()} during {@link #onCreate(Bundle)}.
     */
    public Fragment contentFragment;
    public ActionReceiver activationReceiver;

    /**
     * Creates the content fragment via {@link #createContentFragment()}, inflates the
     * layout, sets up the Toolbar, and inserts the fragment.
     *
     * @param savedInstanceState The previously saved instance state, or {@code null}.
     *                           The fragment is only inserted when it is {@code null}.
     * @throws ClassCastException if {@link #createContentFragment()} returns a
     *         {@link Fragment} that is neither a {@link SubMenuFragment} nor a
     *         {@link BaseMenuListFragment}.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Created and checked before super.onCreate, so a wrong or null fragment fails before any
        // setup.
        contentFragment = createContentFragment();

        AppLog.debug("SubMenuActivity", "onCreate()");

        if (contentFragment == null || !((contentFragment instanceof SubMenuFragment) || (contentFragment instanceof BaseMenuListFragment)))
            throw new ClassCastException("onMenuCreate() muss vom Typ SubMenuFragment oder SubMenuListFragment sein");

        super.onCreate(savedInstanceState);

        setSkipSyncIndicator(true);

        // RESULT_OK is set up front, so every way of finishing, Up included, reports OK.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        setContentView(R.layout.menu_sub_activity);

        Toolbar toolbar = findViewById(R.id.menu_head_bar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.menu_title);

        boolean testActivities = false;

        BaseBundle params = getIntent().getExtras();
        if (params != null)
        {
            testActivities = params.getBoolean("force_activity_creation");
            // Defaults to false when the extra is absent.
            mRuntimeCall = params.getBoolean("at_runtime", false);

        }

        Configuration configuration = getResources().getConfiguration();
        int deviceSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // On extra-large landscape screens the activity finishes at once and no fragment is added,
        // unless "force_activity_creation" is true.
        if (!testActivities && (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && (deviceSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)))
        {
            finish();
            return;
        }

        // After recreation the FragmentManager restores the old fragment. Adding the new instance
        // again would put two fragments in the container.
        if (savedInstanceState == null)
        {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (contentFragment != null)
            {
                final FragmentTransaction ft = fragmentManager.beginTransaction();

                // The fragment receives the activity's intent extras as its arguments.
                contentFragment.setArguments(getIntent().getExtras());

                ft.add(R.id.fragment_container, contentFragment, contentFragment.getClass().getName());

                ft.commit();
            }
        }
    }

    /**
     * Inflates the action bar overflow menu from {@code R.menu.menu_sub}.
     *
     * @param menu The options menu to inflate into.
     * @return the result of the super class.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        AppLog.debug("SubMenuActivity", "onCreateOptionsMenu()");
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_sub, menu);

        // show icons in the overflow menu
        if (menu instanceof MenuBuilder)
            ((MenuBuilder) menu).setOptionalIconsVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Routes dialog choices to the content fragment, preferring the instance
     * found in the FragmentManager under the fragment's class name.
     *
     * @param clickId      Action to execute.
     * @param cancelButton Passed on to the fragment.
     * @param userData     Optional data.
     */
    @Override
    public final void onDialogClick(int clickId, boolean cancelButton, Bundle userData)
    {
        // The fragment is looked up under its class name as tag. When it is not found,
        // contentFragment is cast directly. Dialog clicks therefore need a BaseMenuListFragment,
        // because a SubMenuFragment would fail the cast.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(contentFragment.getClass().getName());
        if (fragment != null && (fragment instanceof BaseMenuListFragment))
            ((BaseMenuListFragment) fragment).onSecondaryAction(clickId, cancelButton, userData);
        else
            ((BaseMenuListFragment) contentFragment).onSecondaryAction(clickId, cancelButton, userData);
    }

    /**
     * Handles the Up/Home navigation item by calling {@link #finish()}.
     *
     * @param item The selected menu item.
     * @return {@code true} if the item was handled; otherwise delegates to the super class.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        AppLog.debug("SubMenuActivity", "onOptionsItemSelected()");

        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the broadcast receiver before the activity is paused.
     */
    @Override
    public final void onPause()
    {
        AppLog.debug("SubMenuActivity", "onPause()");
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two must stay balanced.
        unregisterReceiver(activationReceiver);
        activationReceiver = null;

        super.onPause();
    }

    /**
     * Registers the license-expired receiver and refreshes the content fragment.
     */
    @Override
    public final void onResume()
    {
        AppLog.debug("SubMenuActivity", "onResume()");
        activationReceiver = new ActionReceiver(this, 7);
        IntentFilter activationFilter = new IntentFilter("com.velralor.license_expired");
        // Registration is split at API 33 (TIRAMISU). Both paths register the same receiver with
        // the same filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            this.registerReceiver(activationReceiver, activationFilter, android.content.Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(activationReceiver, activationFilter);
        // Runs before super.onResume().
        refreshContent();

        super.onResume();
    }

    /**
     * Refreshes the currently active content fragment.
     */
    public final void refreshContent()
    {
        // Acts only when a fragment is found under the class-name tag. With no match, nothing is
        // refreshed.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(contentFragment.getClass().getName());
        if (fragment != null)
        {
            final ActionBar actionBar = getSupportActionBar();
            // The mask limits the change to DISPLAY_SHOW_CUSTOM, so only the custom title view set
            // in onCreate is hidden.
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);

            if (fragment instanceof BaseMenuListFragment)
                ((BaseMenuListFragment) fragment).refreshData();
            else if (fragment instanceof SubMenuFragment)
                ((SubMenuFragment) fragment).onRefreshContent();
        }
    }

    /**
     * Creates the content fragment to be displayed by this activity.
     *
     * @return The fragment to insert; must be a {@link SubMenuFragment} or a {@link BaseMenuListFragment}.
     */
    public abstract Fragment createContentFragment();
}
