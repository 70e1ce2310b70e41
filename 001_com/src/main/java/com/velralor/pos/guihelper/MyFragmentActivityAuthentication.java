/*
 * Base activity that keeps a logged-in user for every screen built on it. On resume it reads the
 * device mode and timeout from UserSession. It shows the AuthenticationDialog when no user is set,
 * or when the timeout is zero and temporary logout is supported. Otherwise it starts and binds the
 * FloatingLoggoutView service, whose listener clears the user and reopens the dialog. On pause the
 * service is unbound and stopped and the two addimat broadcasts are unregistered, so binding and
 * registration live only between onResume and onPause. A login from the dialog or from an
 * addimat_login broadcast ends in setUser, while mDlgRunning and mMenuOpen decide whether the
 * floating logout view is visible.
 */
package com.velralor.pos.guihelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialogs.AuthenticationDialog;
import app.dialogs.DialogClickListener3;
import app.dialogs.KeyEventListener;
import app.log.AppLog;
import app.logout.LogoutListener;
import app.logout.ServiceBinder;
import app.logout.UserSession;
import app.menu.BaseDialogFragment;
import app.toast.ToastHelper;
import app.ipc.IpcHub;

import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.authentication.FloatingLoggoutView;
import com.velralor.pos.common.CUser;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.einstellungen.RKSVReceiptHelper;
import com.velralor.pos.guiservice.GlobalKeyListenerService;
import com.velralor.shareddb.support.ServiceSupporter;

/**
 * Subclasses supply the reaction to a timeout, the menu refresh, whether temporary logout applies,
 * and whether they handle a logout themselves; requestLogout returning false makes addimatLogout
 * show the login dialog.
 */
public abstract class MyFragmentActivityAuthentication extends MyFragmentActivity implements DialogClickListener3, KeyEventListener {
	private static final String TAG = "MyFragmentActivityA..";
	/**
	 * Bundle key under which mDlgRunning survives recreation, so a restored activity does not
	 * start the logout view visibly over a running dialog.
	 */
	private static final String DLG_IS_RUNNING = "dlg_is_running";
	
	private boolean mMenuOpen = false;
	private boolean mDlgRunning = false;
	/**
	 * Cached from UserSession in onResume; setUser relies on this value and on mTimeout, so it
	 * only restarts the logout service after onResume has run.
	 */
	private int mDeviceMode;
	/**
	 * Logout timeout from UserSession.deviceInfo: 0 logs the user out on every resume, a positive
	 * value starts the floating logout service, and -1 (device info not loadable) matches neither
	 * branch.
	 */
	private int mTimeout;
	private FloatingLoggoutView mLogoutService;
	/**
	 * True only between onServiceConnected and onPause or onServiceDisconnected; it guards the
	 * calls on mLogoutService.
	 */
	private boolean mBound;
	
	public abstract void LoginTimeoutExpired();
	public abstract void setMenuItems();
	public abstract boolean supportTemporaryLoggout();
	public abstract boolean requestLogout();
	
	@Override
	public boolean onKey(KeyEvent event) {
		// Events flagged as coming from the soft keyboard are refused by returning false; all
		// other key events go through the activity's normal dispatch.
		return (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) > 0 ? false : dispatchKeyEvent(event);
	}
	@Override
	public void onDialogClick(int dialogId, boolean ok, Bundle args) {
		AppLog.log(TAG, "onDialogClick()");
		// Only a positive result from the dialog with id 8926 logs a user in; its args must carry
		// user_id, and focus is cleared from the window afterwards.
		if (dialogId == 8926 && ok) {
			if (args != null) {
				setUser(args.getLong("user_id"));
				getWindow().getDecorView().clearFocus();
			}
		}
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey(DLG_IS_RUNNING)) {
			mDlgRunning = savedInstanceState.getBoolean(DLG_IS_RUNNING);
		}
    }
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(DLG_IS_RUNNING, mDlgRunning);
        super.onSaveInstanceState(savedInstanceState);
     }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			//Check if the application has been started by tapping recent button
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
				ServiceSupporter helper = ServiceSupporter.getinstance(getApplicationContext());
				// A null database helper on a launch from history is taken as the process having
				// been shut down, so the whole app is killed instead of resumed.
				if (helper != null && helper.getdatabasehelper() == null) {
					AppLog.log(TAG,"onCreate(): App wurde schon beendet und wird versucht neu \u00fcber Recent zu starten, das geht nicht => wieder beenden");
					((orderup)getApplicationContext()).killApp();
				}
			}
			// With the addimatEnabled config flag, the GlobalKeyListenerService accessibility
			// service must be enabled. Errors here are only logged, so super.onCreate always runs.
			if (ConfigFile.getInstance(getApplicationContext()).getBooleanValue("addimatEnabled")) {
				checkAccessibilityPermission();
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		super.onCreate(savedInstanceState);
	}
	private boolean checkAccessibilityPermission() {
		// Returns false after opening the accessibility settings in a new task and showing a hint
		// toast, and returns true when the service is already enabled.
		if (false == isAccessibilityServiceEnabled(getApplicationContext(), GlobalKeyListenerService.class)) {
			Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			ToastHelper.makeText(this, getResources().getText(R.string.activate_accessibility_service), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	private static boolean isAccessibilityServiceEnabled(Context context, Class<?> service) {
        // The platform stores enabled services as a colon-separated list such as
        // pkg/com.velralor.pos.guiservice.GlobalKeyListenerService:other/X. The match ignores case
        // and also requires the global accessibility switch to be 1.
        String expectedComponentName = context.getPackageName() + "/" + service.getName();

        String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        int accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);

        if (accessibilityEnabled == 1 && enabledServices != null) {
            String[] componentNames = enabledServices.split(":");
            for (String componentName : componentNames) {
                if (componentName.equalsIgnoreCase(expectedComponentName)) {
                    return true;
                }
            }
        }

        return false;
    }
	@Override
	public void onPause() {
		AppLog.log(TAG, "onPause()");
		try {
			// The view is hidden before unbinding; exceptions are swallowed because the service
			// may not have been bound or started in this resume cycle.
			if (mBound) {
				mLogoutService.setViewVisible(false);
			}
		} catch (Exception e) {}
		try {
			unbindService(mConnection);
			stopService(new Intent(MyFragmentActivityAuthentication.this, FloatingLoggoutView.class));
		} catch (Exception e) {}
		// Cleared here because unbinding does not deliver onServiceDisconnected.
		mBound = false;
		super.onPause();
		
		// Mirrors the registration at the end of onResume, so addimat login and logout only reach
		// a resumed activity.
		IpcHub.broadcastBus.unregister(this, "com.velralor.pos.ipc.addimat_login");
		IpcHub.broadcastBus.unregister(this, "com.velralor.pos.ipc.addimat_logout");
	}
	@Override
	public void onReceiveBroadcast(String name, Bundle args) {
		super.onReceiveBroadcast(name, args);
		// The login broadcast must carry args; its addimat_login_arg_data string is passed on to
		// the dialog or to the direct user lookup.
		if (name.equals("com.velralor.pos.ipc.addimat_login")) {
			addimatLogin(args.getString("addimat_login_arg_data"));
		} else if (name.equals("com.velralor.pos.ipc.addimat_logout")) {
			addimatLogout();
		}
	}
	private void addimatLogin(String data) {
		AppLog.log(TAG, "Addimat login");
		dismissAuthenticationDlg(data);
		try {
			Window window = getWindow();
			View content = window.getDecorView().findViewById(android.R.id.content);
			// findFocus can return null when nothing has focus; the resulting exception is
			// swallowed.
			View view = content.findFocus();
			view.clearFocus();
		} catch (Exception e) {}
	}
	public void addimatLogout() {
		// Every open BaseDialogFragment is refreshed first, then a dlg_dismiss broadcast is sent
		// with an empty bundle; the login dialog follows only if the subclass does not take over
		// the logout.
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			try {
				if (f instanceof BaseDialogFragment) {
					BaseDialogFragment dlg = (BaseDialogFragment) f;
					AppLog.log(TAG, "dlg, tag: " + dlg.getTag());
					dlg.refresh();
				}
			}catch (Exception e) {
				AppLog.logException(TAG, e);
			}
		}
		Bundle bundle = new Bundle();
		AppLog.log(TAG, "send Dialog dismiss broadcast, ret: " + IpcHub.broadcastBus.send(this, "com.velralor.pos.ipc.dlg_dismiss", bundle));
		
		if (!requestLogout()) {
			showAuthenticationDlg();
		}
	}
	@Override
	public void onResume() {
		AppLog.log(TAG, "onResume");
		UserSession us = UserSession.getInstance(this.getApplicationContext());
		mDeviceMode = UserSession.getDeviceMode();
		// Device info is loaded lazily; if it is still null, the timeout becomes -1 and neither
		// timeout branch below runs.
		if (UserSession.deviceInfo != null) {
			mTimeout = UserSession.deviceInfo.Timeout;
		} else {
			UserSession.loadDeviceInfo();
			mTimeout = UserSession.deviceInfo != null ? UserSession.deviceInfo.Timeout : -1;
		}
		// Read once: after the zero-timeout branch resets the session, this local value stays
		// positive, so the userId == 0 check does not show the dialog a second time.
		long userId = us.userId;
		
		boolean supportTemporaryLoggout = supportTemporaryLoggout();
		// In the basic retail version no login is asked; the default user from the database is set
		// instead.
		if (!OdooLogin.getBasicRetailVersion(getApplicationContext())) {
			// Example: with device mode 1, user 5 and timeout 0, the user is logged out on each
			// resume and must log in again; with timeout 60, the floating logout service is
			// started with 60 instead.
			if (supportTemporaryLoggout && mDeviceMode > 0 && userId > 0 && mTimeout == 0) {
				us.setUserId(0);
				showAuthenticationDlg();
			}
			if (userId == 0) {
				showAuthenticationDlg();
			}
			if (supportTemporaryLoggout && mDeviceMode > 0 && userId > 0 && mTimeout > 0) {
				// Without overlay permission, only the system settings page is opened and no
				// service starts in this resume; a later resume with the permission granted starts
				// it.
				if (!Settings.canDrawOverlays(this)) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, 1234);
				} else {
					Intent intent = new Intent(MyFragmentActivityAuthentication.this, FloatingLoggoutView.class);
					intent.putExtra("timeout", mTimeout);
					// The floating view starts hidden while a dialog is running.
					intent.putExtra("show_view", !mDlgRunning);
					startService(intent);
					bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				}
			}
		} else {
			AppLog.log("Authentication", "setUserDefault()");
			us.setUserId(Datenbankzugriff.getInstance(UserSession.appContext).getUserDefault());
		}
		
		// A positive new-month or new-year counter in the default preferences triggers a null
		// receipt; failures are only logged so resuming continues.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		int assignNewMonthAfterRestartCounter = sp.getInt("pref_rksv_new_month_cnt", 0);
		int assignNewYearAfterRestartCounter = sp.getInt("pref_rksv_new_year_cnt", 0);
		
		if (assignNewMonthAfterRestartCounter > 0 || assignNewYearAfterRestartCounter > 0) {
			try {
				AppLog.log(TAG, "createNullReceipt()");
				RKSVReceiptHelper.createNullReceipt(this, true);
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
		}
		super.onResume();
		// Registered after super.onResume, paired with the unregister in onPause.
		IpcHub.broadcastBus.register(this, "com.velralor.pos.ipc.addimat_login", this);
		IpcHub.broadcastBus.register(this, "com.velralor.pos.ipc.addimat_logout", this);
    }
	public void showAuthenticationDlg() {
		AppLog.log(TAG, "showAuthenticationDlg()");
		// The logout service is stopped first, so no floating logout view stays active while the
		// login dialog is up.
		if (!OdooLogin.getBasicRetailVersion(getApplicationContext())) {
			try {
				unbindService(mConnection);
				stopService(new Intent(MyFragmentActivityAuthentication.this, FloatingLoggoutView.class));
			} catch (Exception e) {}
				
			try {
				AppLog.log("AuthenticationDialog", "newInstance()");
				DialogFragment newFragment = new AuthenticationDialog();
				FragmentManager fm = getSupportFragmentManager();
				// An existing dialog with the same tag is removed before the new one is shown, so
				// one call does not stack a second AuthenticationDialog.
				Fragment prev = fm.findFragmentByTag("AuthenticationDialog");
				if (prev != null) {
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					fragmentTransaction.remove(prev);
					fragmentTransaction.commit();
				}
				newFragment.show(fm, "AuthenticationDialog");
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
		}
	}
	public void dismissAuthenticationDlg(String data) { //do this, regardless if the dlg is visible or not
		// With the dialog present, the data goes through its submitPin. Without it, the user is
		// looked up directly, and an unknown user only produces the log line.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("AuthenticationDialog");
		if (prev != null) {
			AuthenticationDialog dlg = (AuthenticationDialog)prev;
			dlg.submitPin(this, data);
		} else {
			AppLog.log(TAG, "no AuthenticationDialog fragment");
			CUser user = Datenbankzugriff.getInstance(getApplicationContext()).getUserFromAddimat(data, false);
			//User may be null
			if (user != null) {
				ToastHelper.makeText(getApplicationContext(), user.mUserName +" " +getResources().getText(R.string.user_logged_in), Toast.LENGTH_SHORT).show();
				setUser(user.mId);
				AppLog.log(TAG, "logged in User set, ID: " + user.mId);
			}
		}
	}
	private void setUser(long userID) {
		UserSession.getInstance(getApplicationContext()).setUserId(userID);
		setMenuItems();
		
		// Unlike onResume, this path never asks for the overlay permission; without it the user is
		// set but no logout service starts. The condition uses the cached mTimeout, while the
		// value passed to the service is read again from device info.
		if (supportTemporaryLoggout() && mDeviceMode > 0 && userID > 0 && mTimeout > 0 && Settings.canDrawOverlays(this)) {
			Intent intent = new Intent(MyFragmentActivityAuthentication.this, FloatingLoggoutView.class);
			int timeout;
			if (UserSession.deviceInfo != null) {
				timeout = UserSession.deviceInfo.Timeout;
			} else {
				UserSession.loadDeviceInfo();
				timeout = UserSession.deviceInfo != null ? UserSession.deviceInfo.Timeout : -1;
			}
			intent.putExtra("timeout", timeout);
			startService(intent);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}
	/**
	 * The binder is cast to ServiceBinder to reach the FloatingLoggoutView instance directly, and
	 * the logout listener is attached on connect and detached on disconnect.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,  IBinder ibinder) {
			// Cast the IBinder and get the FloatingLoggoutView instance
			ServiceBinder binder = (ServiceBinder) ibinder;
			mLogoutService = binder.service;
			mLogoutService.logoutListener = mLogoutListener;
			mBound = true;
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mLogoutService.logoutListener = null;
			mBound = false;
		}
	};
	
    /**
     * Called from the floating view: it clears the user and shows the login dialog only when the
     * subclass supports temporary logout.
     */
    private LogoutListener mLogoutListener = new LogoutListener() {
		@Override
		public void logoutRequest() {
			if (supportTemporaryLoggout()) {
				UserSession.getInstance(getApplicationContext()).setUserId(0);
				showAuthenticationDlg();
			}
		}
	};
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
    	AppLog.log(TAG, "onMenuOpened(), featureId: " + featureId);
    	if (!mMenuOpen && (featureId == Window.FEATURE_OPTIONS_PANEL || featureId == Window.FEATURE_ACTION_BAR)) { //prevent from calling this multiple times
    		// Hides the floating logout view while the options menu or action bar menu is open.
    		showLogoutView(false);
        	mMenuOpen = true;
    	}
       return super.onMenuOpened(featureId, menu);
    }
    @Override
    public void onPanelClosed(int featureId, android.view.Menu menu) {
    	AppLog.log(TAG, "onPanelClosed(), featureId: " + featureId);
    	if (mMenuOpen && (featureId == Window.FEATURE_OPTIONS_PANEL || featureId == Window.FEATURE_ACTION_BAR)) { //prevent from calling this multiple times
    		// On close, the view is shown again only if no dialog is running, because a running
    		// dialog keeps it hidden.
    		if (!mDlgRunning) {
    			showLogoutView(true);
    		}
    		mMenuOpen = false;
    	}
    }
    /**
     * When the service is not bound, for example before onServiceConnected arrives, this only
     * logs.
     */
    public void showLogoutView(boolean val) {
		try {
			if (mBound && mLogoutService != null) {
				mLogoutService.setViewVisible(val);
			} else {
				AppLog.log(TAG, "showLogoutView(), bound: " + mBound + ", show: " + val);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
    }
    /**
     * Called as dialogs open and close; the flag also survives recreation and sets show_view when
     * the service is started in onResume.
     */
    public void setDlgRunning(boolean dlgRunning) {
    	mDlgRunning = dlgRunning;
    	showLogoutView(!dlgRunning);
    }
}
