/*
 * Shows a navigation drawer with two entries, open orders at position 0 and receipts at position
 * 1, above a panel of cloud account details. Selection is permission-gated: a user without the
 * u_per_allebestellungen permission is held on position 1, and only a logged-in user (id > 0)
 * actually changes the selection. The host activity must implement DrawerListener, which onAttach
 * stores and onDetach clears; it receives each accepted position. Lifecycle order matters:
 * onCreate restores state before any views exist, onCreateView builds the list and panel, and the
 * host must call setUp afterwards to attach the DrawerLayout, after which the options menu is
 * hidden while the drawer is open.
 */
package com.velralor.pos.gui;

import app.ui.handlers.ActionRunnable;
import app.ui.handlers.ClickDispatcher;

import app.toast.ToastHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.branovex.core.account.OdooLogin;
import com.branovex.core.auth.OdooAccountManager;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.OExtraDomainFilter;
import com.branovex.core.utils.OPreferenceManager;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.ConfigFile;

import app.log.AppLog;

import app.storage.BackgroundTask;

import app.logout.UserSession;

import app.ui.DrawerListener;
import app.ui.NavigationDrawerToggle;

public class NavigationDrawerFragment extends Fragment {

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	public DrawerListener callbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	public NavigationDrawerToggle drawerToggle;

	/**
	 * Set only by setUp, so these stay null until the host calls it; selectItem and
	 * onCreateOptionsMenu check for that.
	 */
	public DrawerLayout drawerLayout;
	public ListView drawerList;
	public View drawerView;
	public TextView statusView;
	/**
	 * Kept as fields rather than locals so updateProductFilter can refresh them after onCreateView
	 * has returned.
	 */
	public TextView productFilterView;
	public TextView productFilterLabel;
	/**
	 * Index into the drawer list built in onCreateView: 0 is the open-orders entry, 1 the receipts
	 * entry.
	 */
	public int selectedPosition = 0;
	/**
	 * Snapshot of each options-menu item's original visibility, indexed like the menu; taken once
	 * in onCreateOptionsMenu and carried through saved state so hidden items can be restored.
	 */
	public boolean[] menuItemsVisible = null;

	public NavigationDrawerFragment() {

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both keys must match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState
					.getInt("selected_navigation_drawer_position");
			menuItemsVisible = savedInstanceState
					.getBooleanArray("menu_items_visible");
		}
		// The list and drawer do not exist yet, so selectItem only stores the position and, for a
		// logged-in user, notifies the callbacks attached in onAttach.
		selectItem(selectedPosition, false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		drawerList = (ListView) v.findViewById(R.id.drawer_list);
		TextView appVersion = (TextView) v.findViewById(R.id.app_version);
		// Taps pass show_warning = true, so a refused choice shows a toast, while programmatic
		// calls stay silent.
		drawerList
				.setOnItemClickListener((parent, view, position, id) -> selectItem(position, true));

		
		// This replaces any position restored in onCreate: a user with the permission starts on
		// open orders (0), anyone else on receipts (1).
		if (UserSession.hasPermission(UserSession.getInstance(getActivity().getApplicationContext()).userId, "u_per_allebestellungen")) {
			selectedPosition = 0;
		} else {
			selectedPosition = 1;
		}
		// The order of the two strings defines the positions used everywhere else; the themed
		// wrapper applies R.style.BlackText to the item text.
		drawerList.setAdapter(new ArrayAdapter<String>(new ContextThemeWrapper(
				getActivity(), R.style.BlackText), R.layout.drawer_list_item,
				R.id.drawer_list_item_textview, new String[]{
				getString(R.string.navigation_drawer_item_open),
				getString(R.string.navigation_drawer_item_receipt)}));
		drawerList.setItemChecked(selectedPosition, true);
		View viewCloud = v.findViewById(R.id.drawer_layout_cloud);
		// In the basic retail version the whole cloud section is hidden and the config button is
		// never wired.
		if (OdooLogin.getBasicRetailVersion(getActivity().getApplicationContext())) {
			viewCloud.setVisibility(View.GONE);
		} else {
			viewCloud.setVisibility(View.VISIBLE);
			Button configBtn = (Button) v
					.findViewById(R.id.drawer_btnChangeCloudConfig);
			configBtn.setOnClickListener(new ClickDispatcher(this, 16));
		}

		// Status Anzeigen
		statusView = (TextView) v
				.findViewById(R.id.drawer_cloud_text_status);
		Context c = getActivity().getApplicationContext();
		ConfigFile.getInstance(c);

		TextView txtPosNumber = (TextView) v
				.findViewById(R.id.drawer_cloud_pos);
		TextView txtLicense = (TextView) v
				.findViewById(R.id.drawer_cloud_text_license);
		TextView txtUser = (TextView) v
				.findViewById(R.id.drawer_cloud_text_user);
		TextView txtCompany = (TextView) v
				.findViewById(R.id.drawer_cloud_text_company);
		TextView txtCustomerNumber = (TextView) v
				.findViewById(R.id.drawer_cloud_text_customer_number);
		TextView txtLicenseLabel = (TextView) v
				.findViewById(R.id.drawer_cloud_text_license_label);
		TextView txtSessionLabel = (TextView) v
				.findViewById(R.id.drawer_cloud_text_session_label);
		TextView sessionNameView = (TextView) v
				.findViewById(R.id.drawer_cloud_text_session_name);
        productFilterView = (TextView) v
                .findViewById(R.id.drawer_cloud_text_product_filter);

        productFilterLabel = (TextView) v
                .findViewById(R.id.drawer_cloud_text_product_filter_label);

		// Any failure while filling the panel is logged and the view is still returned, possibly
		// only partly filled.
		try {
			if (orderup.isCloudSupported(getActivity())) {
				txtPosNumber.setVisibility(View.VISIBLE);
				txtLicense.setVisibility(View.VISIBLE);
				txtUser.setVisibility(View.VISIBLE);
				txtCompany.setVisibility(View.VISIBLE);
				txtCustomerNumber.setVisibility(View.VISIBLE);
				txtLicenseLabel.setVisibility(View.VISIBLE);
				String companyName = "";
				String customerNumber = "";
				String userName = "";
				String posConfigName = "";
				// Without a cloud setup the fields are shown but receive the empty strings above,
				// and the license text is left unchanged.
				if (OdooLogin.isCloudSetup(c)) {
					// get Company Name
					OUser user = OdooAccountManager.getActiveUser(c);
					companyName = OdooLogin.getCompanyName(c, user);
					// get CustomerNumber
					customerNumber = OdooLogin.getCustomerNumber(c,
							user);
					// The label is prefixed, so a customer number 12345 appears as the label text,
					// then ": 12345".
					customerNumber = getString(R.string.drawer_cloud_text_customer_number)
							+ ": " + customerNumber;
					// get Username from OdooAccountManager
					userName = user.getUsername();
					// get Pos Configuration Name
					OPreferenceManager pf = new OPreferenceManager(c, true);
					posConfigName = pf.getString("posConfigName", "");
					int color;
					String license = "";
					// A result of 0 counts as an invalid license shown in red-orange; any other
					// value counts as valid and is shown in green.
					if (OdooLogin.isLicenseActiv(c) == 0) {
						license = getString(R.string.drawer_cloud_license_invalid);
						color = getResources().getColor(R.color.RedOrange);
					} else {
						license = getString(R.string.drawer_cloud_license_valid);
						color = getResources().getColor(R.color.Green);

					}
					txtLicense.setText(license);
					txtLicense.setTextColor(color);
				}
				txtPosNumber.setText(posConfigName);
				txtUser.setText(userName);
				txtCompany.setText(companyName);
				txtCustomerNumber.setText(customerNumber);

                updateProductFilter();

                // A null session location hides both its label and its value instead of showing
                // empty text.
                String sessionName = OExtraDomainFilter.getSessionLocation(getActivity().getApplication());
                if (sessionName != null) {
                    sessionNameView.setVisibility(View.VISIBLE);
                    txtSessionLabel.setVisibility(View.VISIBLE);
                    sessionNameView.setText(sessionName);
                } else {
                    sessionNameView.setVisibility(View.GONE);
                    txtSessionLabel.setVisibility(View.GONE);
                }
			} else {
				// Outside cloud mode every panel field is hidden, the product filter included.
				txtPosNumber.setVisibility(View.GONE);
				txtLicense.setVisibility(View.GONE);
				txtUser.setVisibility(View.GONE);
				txtCompany.setVisibility(View.GONE);
				txtCustomerNumber.setVisibility(View.GONE);
				txtLicenseLabel.setVisibility(View.GONE);
				txtSessionLabel.setVisibility(View.GONE);
				sessionNameView.setVisibility(View.GONE);
				productFilterView.setVisibility(View.GONE);
				productFilterLabel.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			AppLog.error("NavigationDrawerFragment", ex);
		}

		return v;
	}

    /**
     * Shows the current product filter, or hides it and its label when there is none; call only
     * after onCreateView has set the two views and while an activity is attached.
     */
    public final void updateProductFilter() {
        String productFilterString = OExtraDomainFilter.getProductFilter(getActivity().getApplication());
        if (productFilterString != null) {
            productFilterView.setVisibility(View.VISIBLE);
            productFilterLabel.setVisibility(View.VISIBLE);
            productFilterView.setText(productFilterString);
        } else {
            productFilterView.setVisibility(View.GONE);
            productFilterLabel.setVisibility(View.GONE);
        }
    }

	/**
	 * With visible = false every item is hidden; with visible = true each item gets back its
	 * snapshot value, or is left untouched if no snapshot exists yet. The menu must be at least as
	 * long as the snapshot. A BackgroundTask is started after either branch.
	 */
	public final void setMenuItemsVisible(Menu menu, boolean visible) {
		for (int i = 0; i < menu.size(); i++) {
			if (visible) {
				if (menuItemsVisible != null)
					menu.getItem(i).setVisible(menuItemsVisible[i]);
			} else {
				menu.getItem(i).setVisible(false);
			}

		}
		new BackgroundTask(this, 7).execute();
	}

	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 *
	 * @param fragmentId
	 *            The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 */
	public final void setUp(DrawerLayout drawerLayout, int fragmentId) {
		// Must run after the fragment is attached and its view is part of the activity layout; any
		// exception is logged and swallowed, which can leave the toggle or drawer only partly set
		// up.
		try {
			drawerView = getActivity().findViewById(fragmentId);
			this.drawerLayout = drawerLayout;

			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					GravityCompat.START);

			// The host must be an AppCompatActivity with a support action bar.
			ActionBar actionBar = ((AppCompatActivity) getActivity())
					.getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			// ActionBarDrawerToggle ties together the the proper interactions
			// between the navigation drawer and the action bar app icon.
			drawerToggle = new NavigationDrawerToggle(this,
					getActivity(), drawerLayout);
			drawerToggle.setDrawerIndicatorEnabled(true);

			// Posting defers the ActionRunnable until the drawer layout processes its message
			// queue rather than running it during setup.
			drawerLayout.post(new ActionRunnable(this, 16));

			drawerLayout.setDrawerListener(drawerToggle);
		} catch (Exception ex) {
			AppLog.error("NavigationDrawerFragment", ex);
		}
	}

	/**
	 * Returns silently once the fragment has no context. Example: a logged-in user without the
	 * permission taps position 0, sees a toast, and the position becomes 1, so the list is
	 * re-checked at 1, the drawer closes and callbacks receive 1. With an id of 0 or less nothing
	 * is stored or notified.
	 */
	public final void selectItem(int position, boolean show_warning) {
		// follows is workaround for checking if the fragment still exists
		Context ctx = getContext();
		if (ctx == null)
			return;

		UserSession us = UserSession.getInstance(ctx);
		if (us != null) {
			long id = us.userId;
			// userstatus allows now only open->receipt not the other way
			// around
			if (!UserSession.hasPermission(id, "u_per_allebestellungen") ) {
				if (position != 1) {
					if(show_warning) { //if we change the index if using wrong permission give feedback to user
						if(id > 0) { //only show warning if logged in
							ToastHelper.makeText(getActivity(),
									getResources().getString(
											R.string.open_orders_state_anonymous),
									0).show();
						}
					}
					position = 1;
				}
			}

			// The only real place where we set the new position
			if (id > 0) {
				selectedPosition = position;

				if (drawerList != null) {
					checkSelectedItem();
				}
				if (drawerLayout != null) {
					// drawerView is assigned together with drawerLayout in setUp, so it is set
					// whenever this branch runs.
					drawerLayout.closeDrawer(drawerView);
				}
				if (callbacks != null) {
					callbacks.onItemSelected(position);

				}
			}
		}
	}

	/**
	 * Reapplies the stored position to the list, for example after the list was rebuilt.
	 */
	public final void checkSelectedItem() {
		if (drawerList != null) {
			drawerList.setItemChecked(selectedPosition, true);
		}
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails early with a clear message if the host activity does not implement
			// DrawerListener.
			callbacks = (DrawerListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// Clearing the reference keeps selectItem from notifying an activity that is no longer
		// attached.
		callbacks = null;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putInt("selected_navigation_drawer_position",
				selectedPosition);
		outState.putBooleanArray("menu_items_visible", menuItemsVisible);
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Remember the initial visibility of the menu items and hide them
		// while the drawer is open.
		if (menuItemsVisible == null) {
			// Taken only on the first call; a later snapshot made while the drawer is open would
			// record every item as hidden and lose the originals.
			menuItemsVisible = new boolean[menu.size()];
			for (int i = 0; i < menu.size(); i++) {
				menuItemsVisible[i] = menu.getItem(i).isVisible();
			}
		}

		// Before setUp there is no drawer, so the menu keeps its inflated visibility.
		if (drawerLayout != null) {
			if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerView)) {
				setMenuItemsVisible(menu, false);
			} else {
				setMenuItemsVisible(menu, true);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The toggle gets the first chance at the item; when it consumes it, the superclass never
		// sees the event.
		if (drawerToggle != null) {
			if (drawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

}
