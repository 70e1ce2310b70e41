/*
 * Links the action bar's drawer toggle to NavigationDrawerFragment. After the base class handles
 * each open or close, it rebuilds the activity's options menu and forwards the event to the
 * fragment's DrawerListener. Both handlers stop early when the fragment is not added, so the menu
 * is only touched while the fragment is attached to its activity.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.gui.NavigationDrawerFragment;

/**
 * Action bar drawer toggle; refreshes the options menu and notifies the fragment's callbacks
 * when the drawer opens or closes.
 */
public final class NavigationDrawerToggle extends ActionBarDrawerToggle {

    public final NavigationDrawerFragment fragment;

    public NavigationDrawerToggle(NavigationDrawerFragment fragment, FragmentActivity activity, DrawerLayout layout) {
        // The two resource ids are the base class's open and close drawer content descriptions.
        super(activity, layout, 2131953196, 2131953191);
        this.fragment = fragment;
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        NavigationDrawerFragment fragment = this.fragment;
        if (!fragment.isAdded()) {
            return;
        }
        fragment.getActivity().supportInvalidateOptionsMenu();
        // callbacks may be null when no listener is set; the event is then dropped after the menu
        // refresh.
        DrawerListener callbacks = fragment.callbacks;
        if (callbacks != null) {
            callbacks.onDrawerClosed();
        }
    }

    @Override
    public final void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        NavigationDrawerFragment fragment = this.fragment;
        if (!fragment.isAdded()) {
            return;
        }
        fragment.getActivity().supportInvalidateOptionsMenu();
        DrawerListener callbacks = fragment.callbacks;
        if (callbacks != null) {
            callbacks.onDrawerOpened();
        }
    }
}
