/*
 * Base activity for the app's screens: it wires lifecycle callbacks to IpcHub listeners, a sync
 * indicator in the toolbar, NFC reader mode and a finish receiver. onCreate reads options,
 * registers the finish receiver, starts the customer display and takes the NFC adapter. onResume
 * registers this activity with IpcHub for the change-money box, external notifications,
 * print-service notifications and manual sync, and onPause unregisters them, so they are active
 * only between those two callbacks. Messages arrive in onReceiveBroadcast, which dispatches on the
 * key and shows a CookieBar, a dialog or a print job on the UI thread. The static
 * showChangeMoneyBox is the sending side, and onDestroy strips listeners and drawables from the
 * view tree.
 */
package com.velralor.pos.guihelper;

import app.display.CustomerDisplayManager;

import app.log.AppLog;

import app.util.AppUtils;

import app.storage.CloudSupporter;

import app.dialogs.PrintDialogFragment;

import app.ui.ReceiptsFragment;

import app.tutorial.TapTutorials;

import app.toast.ToastHelper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LiveData;

import com.branovex.OdooActivity;
import com.branovex.core.support.sync.SyncStatusUtils;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.help.presentation.HelpMenuDelegate;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.ServiceSupporter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Hashtable;
import java.util.Objects;

import app.ipc.BroadcastListener;
import app.ipc.IpcHub;

import org.aviran.cookiebar2.CookieBar;

/**
 * Implements BroadcastListener so that IpcHub can call onReceiveBroadcast for each key that
 * onResume registers.
 */
public class MyFragmentActivity extends AppCompatActivity implements BroadcastListener {
    /**
     * Key and bundle keys read by onReceiveBroadcast for an external notification; title, message
     * and link are each optional, and a missing one is simply not applied.
     */
    public static final String EXTERNAL_NOTIFICATION = "external_notification";
    public static final String EXTERNAL_NOTIFICATION_TITLE = "external_notification_title";
    public static final String EXTERNAL_NOTIFICATION_MSG = "external_notification_msg";
    public static final String EXTERNAL_NOTIFICATION_LINK = "external_notification_link";
    /**
     * Upper bound in milliseconds for the retry loop in showChangeMoneyBox; with a 100 ms sleep
     * per attempt this gives around 20 sends before giving up.
     */
    private static final int CHANGE_MONEY_BOX_REDIRECT_TIMEOUT = 2000;
    private static final String TAG = "MyFragmentActivity";
    /**
     * Channel id used by ExitReceiver for its notification; on Android O and later the channel is
     * created on first use if it does not exist.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "52345351";
    /**
     * IPC key and bundle keys shared by the sender showChangeMoneyBox and the receiver
     * onReceiveBroadcast; both sides must use the same strings.
     */
    private static final String LUNCH_CHANGE_MONEY_BOX = "change_money_box_action";
    private static final String CHANGE_MONEY_BOX_VALUE = "change_money_box_val";
    private static final String CHANGE_MONEY_BOX_TOAST_RES = "change_money_box_toast_res";
    /**
     * Set to this in onCreate and cleared in onDestroy; the dialog builders, tutorial reset and
     * ExitReceiver go through it, so they rely on the activity not yet being destroyed.
     */
    public MyFragmentActivity mBaseActivity;
    // Processing Global Variablen
    public boolean mLockDB;
    public boolean mRuntimeCall = false;
    /**
     * Map from tab number to a fragment string, filled by setTabFragment. Hashtable rejects null
     * keys and values, so setTabFragment with a null fragment throws NullPointerException, and
     * getTabFragment returns null for an unknown number.
     */
    private final Hashtable<Integer, String> mTabsFragments = new Hashtable<>();
    /**
     * Display time in ms for the change-money CookieBar. It is overwritten in onCreate from the
     * pref_ListeBestellMoneyBox preference; a value of 0 or below turns the box off in favour of
     * the toast.
     */
    private int mMoneyBoxTimeout = 5000;
    private ExitReceiver mExitReceiver;
    // sync indicator
    private AVLoadingIndicatorView mIndicatorView;
    /**
     * True while a sync is running or pending; a tap on the indicator then only logs and starts
     * nothing.
     */
    private boolean mDisableSyncAction;
    /**
     * Protected so subclasses can set it; it must be true before setSupportActionBar runs for the
     * toolbar indicator to be left out.
     */
    protected boolean mSkipSyncIndicator = false;
    /**
     * Created and observed on the first onResume only; the null check keeps later resumes from
     * adding a second observer.
     */
    private LiveData<SyncStatusUtils.SyncState> mSyncStateLiveData;
    private HelpMenuDelegate mHelpMenuDelegate;
    /**
     * Dialog of the most recent external notification shown by this instance; a following
     * notification updates its title and message in place.
     */
    private AlertDialog mExtDialog;
    private NfcAdapter mNfcAdapter;
    /**
     * Count of views handled by unbindViewReferences; onDestroy resets it to 0 before the teardown
     * and logs it afterwards.
     */
    private int viewCount;

    /**
     * Called from onReceiveBroadcast with the unpacked extras. Example: value 3.5 with the default
     * 5000 ms timeout shows a bottom CookieBar for 5000 ms with the amount formatted by
     * PreisRunden.PRunden; value 0 with a toast resource shows only a short toast.
     */
    private void displayChangeMoneyBox(float changeMoneyVal, int confirmToastRes) {
        // The box needs both a positive change value and a positive timeout. Otherwise the toast
        // is shown, but only for a resource id above 0; with neither, nothing is shown. Both are
        // posted to the UI thread: the broadcast may come from the sender's thread.
        if (changeMoneyVal > 0 && mMoneyBoxTimeout > 0) {
            AppLog.info(TAG, "displayChangeMoneyBox(), activity: " + mBaseActivity.getComponentName());
            runOnUiThread(() -> CookieBar.build(this)
                    .setDuration(mMoneyBoxTimeout)
                    .setCustomView(R.layout.cookie_change_money)
                    .setTitle(getString(R.string.change_money_title))
                    .setMessage(PreisRunden.PRunden(changeMoneyVal))
                    .setCookiePosition(Gravity.BOTTOM)
                    .show());
        } else if (confirmToastRes > 0) {
            runOnUiThread(() -> ToastHelper.makeText(MyFragmentActivity.this, confirmToastRes, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Static bridge used by the LiveData observer registered in onResume; it forwards the state to
     * the private updateSyncIndicator of the given activity.
     */
    public static void applySyncState(MyFragmentActivity fromActivity, SyncStatusUtils.SyncState syncState) {
        fromActivity.updateSyncIndicator(syncState);
    }

    /**
     * Receives tags from the reader-mode callback that onResume installs and passes them on to
     * handleTag.
     */
    public static void onTagDiscovered(Tag tag) {
        handleTag(tag);
    }

    private static void handleTag(Tag tag){
        // not used yet
    }

    /**
     * The three register methods add this activity under one key each; onResume calls them and the
     * static unregister helpers undo them in onPause.
     */
    private void registerChangeMoneyBoxReceiver() {
        IpcHub.INSTANCE.register(getApplicationContext(), LUNCH_CHANGE_MONEY_BOX, this);
    }

    private void registerExternalNotification() {
        IpcHub.INSTANCE.register(getApplicationContext(), EXTERNAL_NOTIFICATION, this);
    }

    private void registerPrinterServiceNotification() {
        IpcHub.INSTANCE.register(getApplicationContext(), "printservice_notification", this);
    }

    /**
     * Returns null for a tab number that setTabFragment never stored.
     */
    public String getTabFragment(int nr) {
        return mTabsFragments.get(nr);
    }

    public void setTabFragment(int nr, String fragment) {
        mTabsFragments.put(nr, fragment);
    }

    /**
     * Sync indicator in toolbar
     */
    private void updateSyncIndicator(SyncStatusUtils.SyncState syncState) {
        // Driven by the sync-state LiveData. It has the same outcome as the callback in
        // setSyncIndicatorState, but takes the state from the two running-or-pending flags.
        // Example: both false with CloudSupporter reporting a pending sync switches the color to
        // red, hides the spinner and re-enables tap-to-sync.
        boolean masterPending = syncState.masterRunningOrPending;
        boolean orderPending = syncState.orderRunningOrPending;
        try {
            // mIndicatorView exists only if setSupportActionBar created it; without it, and when
            // cloud support is off or skipped, nothing changes.
            if ((mIndicatorView != null) && (orderup.isCloudSupported(this) && !mSkipSyncIndicator)) {
                if (!masterPending && !orderPending) {
                    AppLog.info(TAG, "inactive");
                    mDisableSyncAction = false;
                    boolean status = CloudSupporter.isSyncPending(getApplicationContext());
                    AppLog.info(TAG, "status: " + status);
                    if (status) {
                        AppLog.info(TAG, "red");
                        mIndicatorView.setIndicatorColor(0xFFFF2424);
                    }
                    mIndicatorView.hide();
                } else {
                    AppLog.info(TAG, "active");
                    mIndicatorView.show();
                    mIndicatorView.setIndicatorColor(Color.WHITE);
                    mDisableSyncAction = true;
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, ex);
        }
    }

    /**
     * Sync indicator in toolbar
     */
    private void setSyncIndicatorState() {
        // Asks SyncStatusUtils for the current state asynchronously, so the indicator changes when
        // the callback runs, not when this method returns. It is called from setSupportActionBar,
        // onResume, onPause and the manual_sync_action broadcast.
        try {
            if ((mIndicatorView != null) && (orderup.isCloudSupported(this) && !mSkipSyncIndicator)) {
                SyncStatusUtils.querySyncStateAsync(getApplicationContext(),
                        syncState -> {
                            if (syncState.isAnyActive()) {
                                AppLog.info(TAG, "active");
                                mIndicatorView.show();
                                mIndicatorView.setIndicatorColor(Color.WHITE);
                                mDisableSyncAction = true;
                            } else {
                                AppLog.info(TAG, "inactive");
                                mDisableSyncAction = false;
                                boolean status = CloudSupporter.isSyncPending(getApplicationContext());
                                AppLog.info(TAG, "status: " + status);
                                if (status) {
                                    AppLog.info(TAG, "red");
                                    mIndicatorView.setIndicatorColor(0xFFFF2424);
                                }
                                mIndicatorView.hide();
                            }
                        });
            }
        } catch (Exception ex) {
            AppLog.error(TAG, ex);
        }
    }

    /**
     * Sender side of the change-money box. The Intent only serves to build the extras Bundle. With
     * async set, the current registration is removed first and the loop retries until some
     * activity registers again in its onResume and send returns 1. If none registers within about
     * 2000 ms, the message is dropped after roughly 20 attempts.
     */
    public static void showChangeMoneyBox(Context context, float changeMoneyVal, int toastRes, boolean async) {
        Intent msgIntent = new Intent();
        msgIntent.setAction(LUNCH_CHANGE_MONEY_BOX);
        msgIntent.putExtra(CHANGE_MONEY_BOX_VALUE, changeMoneyVal);
        msgIntent.putExtra(CHANGE_MONEY_BOX_TOAST_RES, toastRes);
        if (async) {
            unregisterChangeMoneyBoxReceiver(context);
            // retry until a receiver takes the broadcast or the timeout is reached
            new Thread(() -> {
                long currentTime = System.currentTimeMillis();
                int counter = 0;
                boolean sent;
                do {
                    // A return value of 1 counts as delivered; any other value leads to another
                    // attempt after the sleep.
                    sent = IpcHub.INSTANCE.send(context, LUNCH_CHANGE_MONEY_BOX, msgIntent.getExtras()) == 1;
                    counter++;
                    try {
                        // The sleep also runs after a successful send; an interrupt ends only the
                        // sleep and the loop goes on.
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                    }
                } while (!sent && (System.currentTimeMillis() - currentTime) < CHANGE_MONEY_BOX_REDIRECT_TIMEOUT);
                // counter is the number of send attempts made, including the successful one.
                AppLog.info(TAG, "waiting for lunch ChangeMoneyBox: " + counter);
            }).start();
        } else {
            // Delivered to the receiver already registered, on the calling thread, before
            // returning; there is no retry here.
            IpcHub.INSTANCE.send(context, LUNCH_CHANGE_MONEY_BOX, msgIntent.getExtras());
        }
    }

    /**
     * The unregister helpers are static and take a Context because the static showChangeMoneyBox
     * uses one of them as well as onPause.
     */
    private static void unregisterChangeMoneyBoxReceiver(Context context) {
        IpcHub.INSTANCE.unregister(context, LUNCH_CHANGE_MONEY_BOX);
    }

    private static void unregisterExternalNotification(Context context) {
        IpcHub.INSTANCE.unregister(context, EXTERNAL_NOTIFICATION);
    }

    private static void unregisterPrinterServiceNotification(Context context) {
        IpcHub.INSTANCE.unregister(context, "printservice_notification");
    }

    /**
     * Called from onDestroy. It walks the decor view, clears references from each view and then
     * hints a garbage collection. Any Throwable is swallowed so the rest of onDestroy still runs.
     */
    private void unbindReferences(Activity activity) {
        try {
            View rootView = activity.getWindow().getDecorView();
            if (rootView != null) {
                unbindViewReferences(rootView);
                if (rootView instanceof ViewGroup) {
                    unbindViewGroupReferences((ViewGroup) rootView);
                }
            }
            System.gc();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Depth-first walk: each child is cleared, and its own children cleared, before removeAllViews
     * detaches them. The child count is read once before the loop, which is valid because nothing
     * is removed until the loop ends.
     */
    private void unbindViewGroupReferences(ViewGroup viewGroup) {
        int nrOfChildren = viewGroup.getChildCount();
        for (int i = 0; i < nrOfChildren; i++) {
            View childView = viewGroup.getChildAt(i);
            unbindViewReferences(childView);
            if (childView instanceof ViewGroup) {
                unbindViewGroupReferences((ViewGroup) childView);
            }
        }
        try {
            viewGroup.removeAllViews();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Each listener is cleared in its own try so that one failure does not skip the rest. A
     * drawable's callback is its view, so nulling it drops the drawable-to-view reference.
     * ImageView drawables are detached, WebViews destroyed, and every call adds one to viewCount.
     */
    private void unbindViewReferences(View view) {
        try {
            view.setOnClickListener(null);
        } catch (Throwable ignore) {
        }
        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Throwable ignore) {
        }
        try {
            view.setOnFocusChangeListener(null);
        } catch (Throwable ignore) {
        }
        try {
            view.setOnKeyListener(null);
        } catch (Throwable ignore) {
        }
        try {
            view.setOnLongClickListener(null);
        } catch (Throwable ignore) {
        }
        try {
            view.setOnClickListener(null);
        } catch (Throwable ignore) {
        }
        Drawable d = view.getBackground();
        if (d != null) {
            d.setCallback(null);
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            d = imageView.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        }
        if (view instanceof WebView) {
            view.destroyDrawingCache();
            ((WebView) view).destroy();
        }
        viewCount++;
    }

    /**
     * resultCode is read as a bit set. Bit 0x10 is checked first and excludes the other branch.
     * Example: 0x30 only updates the WLAN delay, with no group reset and no recreate. RESULT_OK
     * (-1) has every bit set and so also takes the 0x10 branch, while RESULT_CANCELED (0) does
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // aktualisiere WLAN Notification Einstellung in laufendem Service
        if ((resultCode & 0x10) != 0) {
            ServicePreferencesNew smartordersrvp = ServicePreferencesNew.getinstance(getApplicationContext());
            int maxbriefdelay;
            try {
                // The preference is stored as a string; a missing value gives 60000, and text that
                // is not an integer is caught and also gives 60000.
                maxbriefdelay = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_BenachrichtigungWLANTimeout_Value", "60000"));
            } catch (Exception ger) {
                maxbriefdelay = 60000;
            }
            // The service value is written only when it differs from the new one.
            if (smartordersrvp.getMaxbriefdelay(getApplicationContext()) != maxbriefdelay)
                smartordersrvp.setMaxbriefdelay(getApplicationContext(), maxbriefdelay);
        } else if ((resultCode & 0x40) != 0 ||
                        (resultCode & 0x4) != 0 ||
                        (resultCode & 0x400) != 0 ||
                        (resultCode & 0x10000) != 0 ||
                        (resultCode & 0x20) != 0 ||
                        (resultCode & 0x200) != 0 ||
                        (resultCode & 0x80000) != 0 ||
                        (resultCode & 0x400000) != 0 ||
                        (resultCode & 0x800000) != 0 ||
                        (resultCode & 0x2000) != 0 ||
                        (resultCode & 0x8000) != 0 ||
                        (resultCode & 0x40000) != 0 ||
                        (resultCode & 0x80) != 0 ||
                        (resultCode & 0x1000) != 0 ||
                        (resultCode & 0x200000) != 0 ||
                        (resultCode & 0x20000) != 0 ||
                        (resultCode & 0x100000) != 0 ||
                        (resultCode & 0x4000) != 0 ||
                        (resultCode & 0x100) != 0) {

            // aktuelle Produktgruppe auf Schankraum stellen (auch Betreiber Produktgruppe)
            if ((resultCode & 0x20) != 0) {
                // commit writes synchronously, so lastProduktgruppe is stored before recreate
                // starts the new instance that reads it.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mBaseActivity.getApplicationContext());
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putInt("lastProduktgruppe", 2);
                prefsEdit.commit();
            }

            // Activity neu initialisieren
            recreate();
        }
    }

    /**
     * mBaseActivity is set before HelpMenuDelegate is built because the delegate receives it. The
     * money-box preference is parsed outside any try, so it must hold an integer string; otherwise
     * NumberFormatException leaves onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info(TAG, "onCreate");
        mBaseActivity = this;
        mExitReceiver = new ExitReceiver();
        mHelpMenuDelegate = new HelpMenuDelegate(mBaseActivity);
        mHelpMenuDelegate.onAttach();

        // Options
        mMoneyBoxTimeout = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_ListeBestellMoneyBox", "5000"));

        // DB lock and other configurations
        Bundle bundle = getIntent().getExtras();
        // Without extras, mLockDB keeps false and orderup.GlobalLockDB is left untouched; with
        // extras, a missing db_lock reads as false and is copied to the shared static.
        if (bundle != null) {
            mLockDB = bundle.getBoolean("db_lock");
            orderup.GlobalLockDB = mLockDB;
        }

        // reset tutorials if requested by the configuration
        try {
            // A true disableTutorial config value marks tutorials 1 to 13 as shown and is then set
            // back to false, so this happens once per time the flag is set.
            ConfigFile conf = ConfigFile.getInstance(getApplicationContext());

            boolean disable_taptourguide = conf.getBooleanValue("disableTutorial");
            AppLog.info(TAG, "disableTutorial: " + disable_taptourguide);
            if (disable_taptourguide) {
                Context context = getApplicationContext();
                AppLog.info("TapTutorial", "reset Tour Guide");
                for (int i = 1; i <= 13; i++) {
                    TapTutorials.markShown(context, i, true);
                }
                conf.setBooleanValue(getApplicationContext(), "disableTutorial", false);
            }
        } catch (Exception ex) {
            AppLog.error(TAG, ex);
        }

        // finish Receiver
        IntentFilter intentFilter = new IntentFilter("com.velralor.finish");
        // The overload with a receiver export flag exists from API 33 on; RECEIVER_NOT_EXPORTED
        // keeps other apps from delivering com.velralor.finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mExitReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mExitReceiver, intentFilter);
        }

        // initialise may return null, in which case no customer display is started.
        CustomerDisplayManager display = CustomerDisplayManager.initialise(this);
        if (display != null) {
            display.startDisplay(getApplicationContext());
        }

        // getDefaultAdapter returns null on a device without NFC; onResume and onPause check for
        // that before using reader mode.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    /**
     * Items appear in inflation order: main menu, help items, then the tutorial-reset menu, which
     * is added only while pref_TutorialForceInitReset is false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_main, menu);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mHelpMenuDelegate.onCreateOptionsMenu(menu, inflater);

        if (!prefs.getBoolean("pref_TutorialForceInitReset", false)) {
            inflater.inflate(R.menu.activity_reset_tutorial, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * super.onDestroy runs first and the view teardown follows. The exit receiver registered in
     * onCreate is unregistered here, so ExitReceiver cannot run after mBaseActivity is cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCount = 0;
        unbindReferences(this);

        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setIcon(null);
                actionBar.setCustomView(null);
                actionBar.removeAllTabs();
            }
        } catch (Throwable ignore) {
        }

        AppLog.info(TAG, "onDestroy(): destroying: " + (viewCount) + " Views");

        // Destroy receivers
        if (mExitReceiver != null)
            unregisterReceiver(mExitReceiver);

        // Release objects
        mBaseActivity = null;
    }

    /**
     * The help delegate gets the first chance to handle the item. For the tutorial item, choice 0
     * calls resetTourGuide with false, true and any other choice calls it with true, false. The
     * call still falls through to super afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if ((mHelpMenuDelegate != null) && mHelpMenuDelegate.onOptionsItemSelected(item))
            return true;

        int itemId = item.getItemId();
        if (itemId == R.id.tutorial_show_reset) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mBaseActivity, R.style.MyAlertDialogStyle);

            // set dialog attributes
            alertDialog.setTitle(getResources().getText(R.string.action_reset_tutorial));
            alertDialog.setCancelable(true);

            alertDialog.setSingleChoiceItems(R.array.tutorial_reset_options, -1, (dialog, which) -> {
                if (which == 0) {
                    AppUtils.resetTourGuide(mBaseActivity, false, true);
                } else {
                    AppUtils.resetTourGuide(mBaseActivity, true, false);
                }
                dialog.dismiss();
            });

            // create alert dialog
            alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The three IpcHub listeners are removed before super.onPause, so a message sent after this
     * point is not delivered here. A retrying showChangeMoneyBox then waits for the next onResume.
     * Reader mode is disabled to match the enable in onResume.
     */
    @Override
    public void onPause() {
        AppLog.info(TAG, "onPause(), Activity: " + this.getComponentName());
        Context context = getApplicationContext();
        unregisterChangeMoneyBoxReceiver(context);
        unregisterExternalNotification(context);
        unregisterPrinterServiceNotification(context);
        super.onPause();
        if (orderup.isCloudSupported(this) && !mSkipSyncIndicator) {
            try {
                setSyncIndicatorState();
                IpcHub.INSTANCE.unregister(this.getApplicationContext(), "manual_sync_action");
            } catch (Exception ex) {
                AppLog.error(TAG, ex);
            }
        }
        if (mNfcAdapter != null)
            mNfcAdapter.disableReaderMode(this);
    }

    /**
     * Dispatches on the IpcHub key. data is read without a null check, so a sender must always
     * pass a Bundle.
     */
    @Override
    public void onReceiveBroadcast(String intent, Bundle data) {
        if (Objects.equals(intent, LUNCH_CHANGE_MONEY_BOX)) {
            // Missing extras read as 0, and displayChangeMoneyBox then shows neither the box nor a
            // toast.
            float changeMoneyVal = data.getFloat(CHANGE_MONEY_BOX_VALUE, 0);
            int res = data.getInt(CHANGE_MONEY_BOX_TOAST_RES, 0);

            displayChangeMoneyBox(changeMoneyVal, res);
        } else if (Objects.equals(intent, EXTERNAL_NOTIFICATION)) {
            final String title = data.getString(EXTERNAL_NOTIFICATION_TITLE);
            final String msg = data.getString(EXTERNAL_NOTIFICATION_MSG);
            final String uriStr = data.getString(EXTERNAL_NOTIFICATION_LINK);
            // orderup.mExtDialogActive is a static shared by all activities: it is set before the
            // dialog is posted and cleared only by a button, so one external dialog exists at a
            // time. A later message updates mExtDialog of this instance; if the open dialog
            // belongs to another activity, mExtDialog here is null and nothing changes.
            if (!orderup.mExtDialogActive) {
                orderup.mExtDialogActive = true;
                AppLog.info(TAG, "ExtDlg start");

                runOnUiThread(() -> {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mBaseActivity, R.style.MyAlertDialogStyle);

                    // set dialog attributes
                    if (title != null)
                        alertDialog.setTitle(title);
                    if (msg != null)
                        alertDialog.setMessage(msg);
                    // Not cancelable, so only the buttons clear the shared flag.
                    alertDialog.setCancelable(false);

                    alertDialog.setNegativeButton(R.string.button_external_dlg_abbruch, (dialog, which) -> {
                        dialog.dismiss();
                        orderup.mExtDialogActive = false;
                    });
                    // The link button is added only when a link was sent. Uri.parse gives an
                    // ACTION_VIEW target, and a failure such as no matching handler is logged.
                    if (uriStr != null) {
                        final Uri uri = Uri.parse(uriStr);
                        alertDialog.setPositiveButton(R.string.button_external_dlg_link, (dialog, which) -> {
                            dialog.dismiss();
                            orderup.mExtDialogActive = false;
                            try {
                                Intent uriIntent = new Intent();
                                uriIntent.setAction(Intent.ACTION_VIEW);
                                uriIntent.setData(uri);

                                startActivity(uriIntent);
                            } catch (Exception Ex) {
                                AppLog.warn(TAG, "ERROR send Intent", Ex);
                            }
                        });
                    }

                    // create alert dialog
                    mExtDialog = alertDialog.create();
                    mExtDialog.show();
                });
            } else {
                AppLog.info(TAG, "ExtDlg just running... skipped but updated");
                runOnUiThread(() -> {
                    if (mExtDialog != null) {
                        if (title != null) {
                            AppLog.info(TAG, "title" + title);
                            mExtDialog.setTitle(title);
                        }
                        if (msg != null) {
                            AppLog.info(TAG, "msg" + msg);
                            mExtDialog.setMessage(msg);
                        }
                    }
                });
            }
        } else if (Objects.equals(intent, "manual_sync_action")) {
            setSyncIndicatorState();
        } else if (Objects.equals(intent, "printservice_notification")) {
            // The copy dialog runs only when the printCopyDialog config value is true; otherwise
            // the shared dialog flag is reset to false.
            if (ConfigFile.getInstance(getApplicationContext()).getBooleanValue("printCopyDialog")) {
                final long id = data.getLong("printservice_notification_id");
                final int type = data.getInt("printservice_notification_type");
                final long token = data.getLong("printservice_notification_token");
                AppLog.info(TAG, "printer notify, id: " + id + ", type: " + type + ", token: " + token);
                // type 1: Rechnung, type 0: Bon
                if (type == 1 || type == 0) {
                    // Types other than 0 and 1 are ignored. The static flag allows one print
                    // dialog at a time across activities, and later messages are dropped while it
                    // is set.
                    if (!orderup.mPrintServiceDialogActive) {
                        orderup.mPrintServiceDialogActive = true;

                        runOnUiThread(() -> {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mBaseActivity, R.style.MyAlertDialogStyle);

                            // set dialog attributes
                            if (type == 1)
                                alertDialog.setTitle(R.string.print_service_rechnung_title);
                            else
                                alertDialog.setTitle(R.string.print_service_bon_title);
                            alertDialog.setCancelable(false);

                            alertDialog.setNegativeButton(R.string.print_service_nein, (dialog, which) -> {
                                dialog.dismiss();
                                orderup.mPrintServiceDialogActive = false;
                            });
                            // Yes looks up the first printer; an id of 0 or an empty cursor prints
                            // nothing. The token is the lookup key for the bill or the receipt,
                            // and the cursor is closed in every case.
                            alertDialog.setPositiveButton(R.string.print_service_ja, (dialog, which) -> {
                                dialog.dismiss();
                                orderup.mPrintServiceDialogActive = false;
                                Datenbankzugriff datenbank = Datenbankzugriff.getInstance(getApplicationContext());
                                long printerID = PrintDialogFragment.firstPrinterId(datenbank);

                                if (type == 1) {
                                    Cursor cursorRechnungen = datenbank.getRechnung(token);
                                    if ((printerID != 0) && cursorRechnungen.moveToFirst()) {
                                        ReceiptsFragment.printRechnungReceipt(getApplicationContext(), datenbank, null, null, null, null, cursorRechnungen, printerID, false);
                                    }
                                    cursorRechnungen.close();
                                } else if (type == 0) {
                                    Cursor cursorBons = datenbank.getBon(token);
                                    if ((printerID != 0) && cursorBons.moveToFirst()) {
                                        ReceiptsFragment.printBonReceipt(getApplicationContext(), datenbank, null, null, null, null, cursorBons, printerID, false);
                                    }
                                    cursorBons.close();
                                }
                            });

                            // create alert dialog
                            alertDialog.show();
                        });
                    } else {
                        AppLog.info(TAG, "PrintServiceDlg just running... skipped");
                    }
                }
            } else {
                // Turning printCopyDialog off also releases a flag left set by a dialog that is
                // still waiting.
                orderup.mPrintServiceDialogActive = false;
            }
        }
    }

    /**
     * The standby bucket is logged only on Android P and later. The preference defaults,
     * keep-screen-on flag and IpcHub registration share one try whose exception is ignored, so a
     * failure there also skips the registration.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppLog.info(TAG, "onResume(), Activity: " + this.getComponentName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
                if (usm != null) {
                    AppLog.info(TAG, "Standby Bucket:" + usm.getAppStandbyBucket());
                }
            } catch (Exception ex) {
                AppLog.warn(TAG, "Standby Bucket error", ex);
            }
        }

        // set screen option
        try {
            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // First-run defaults come from the screen size. Example: a large or xlarge screen
            // stores pref_ScreenEnable true and font size "1"; a normal phone stores false and
            // "0". An existing value is never overwritten.
            if (!shared.contains("pref_ScreenEnable")) {
                boolean enableScreenOption = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE; // only tablets
                SharedPreferences.Editor prefsEditor = shared.edit();
                prefsEditor.putBoolean("pref_ScreenEnable", enableScreenOption);
                prefsEditor.commit();
            }
            if (!shared.contains("pref_ListeBestellSchrift")) {
                String sizeValue = "0"; // default phone
                if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
                    sizeValue = "1"; // only tablets
                SharedPreferences.Editor prefsEditor = shared.edit();
                prefsEditor.putString("pref_ListeBestellSchrift", sizeValue);
                prefsEditor.commit();
            }
            // FLAG_KEEP_SCREEN_ON keeps the display on only while this window is visible, so every
            // resume sets or clears it again from the preference.
            boolean screenOption = shared.getBoolean("pref_ScreenEnable", false);
            if (screenOption) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                AppLog.info(TAG, "Screen always ON");
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                AppLog.info(TAG, "Screen always OFF");
            }

            // register listener
            registerChangeMoneyBoxReceiver();
            registerExternalNotification();
            registerPrinterServiceNotification();
        } catch (Exception ex) {
        }
        if (orderup.isCloudSupported(this) && !mSkipSyncIndicator) {
            try {
                // Observing with this as LifecycleOwner delivers states only while the activity is
                // started and removes the observer on destroy.
                if (mSyncStateLiveData == null) {
                    mSyncStateLiveData = SyncStatusUtils.getSyncStateLiveData(this.getApplicationContext());
                    mSyncStateLiveData.observe(this, syncState -> applySyncState(this, syncState));
                }
                setSyncIndicatorState();
                // Registered here and unregistered in onPause, so manual_sync_action reaches only
                // a resumed activity.
                IpcHub.INSTANCE.register(this.getApplicationContext(), "manual_sync_action", this);
            } catch (Exception ex) {
                AppLog.error(TAG, ex);
            }
        }
        if (mNfcAdapter != null) {
            // While reader mode is on, tags of all four NFC types go to onTagDiscovered without an
            // NDEF check, instead of being dispatched as intents.
            mNfcAdapter.enableReaderMode(this, tag -> onTagDiscovered(tag), NfcAdapter.FLAG_READER_NFC_A |
                    NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F |
                    NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        }
    }

    /**
     * Any touch or key on this activity dismisses the change-money CookieBar; exceptions from the
     * dismiss are ignored.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // close a visible cookie on any user interaction
        try {
            CookieBar.dismiss(MyFragmentActivity.this);
        } catch (Exception ge) {
        }
    }

    /* Restart the activity with its current intent */
    @Override
    public void recreate() {
        // A new instance is started with the same intent and this one is finished. It gets no
        // saved state, unlike the framework recreate.
        startActivity(getIntent());
        finish();
    }

    /**
     * Has an effect on the toolbar only if called before setSupportActionBar; later calls still
     * affect onResume, onPause and indicator updates.
     */
    public void setSkipSyncIndicator(boolean skipSyncIndicator) {
        mSkipSyncIndicator = skipSyncIndicator;
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);

       // With cloud support on and the indicator not skipped, toolbar must not be null because a
       // view is added to it.
       if (orderup.isCloudSupported(this) && !mSkipSyncIndicator) {
            View customToolbar = LayoutInflater.from(this).inflate(R.layout.sync_toolbar_indicator, null);

            // Gravity.LEFT pins the indicator at the start of the toolbar, and an inset of 0
            // removes the gap after the navigation icon.
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(Gravity.LEFT);

            toolbar.addView(customToolbar, params);
            toolbar.setContentInsetStartWithNavigation(0);

            mIndicatorView = customToolbar.findViewById(R.id.syncspin);

            setSyncIndicatorState();

            // A tap starts an order sync and then a master sync, but only while no sync is running
            // or pending, as tracked in mDisableSyncAction.
            mIndicatorView.setOnClickListener(view -> {
                if (!mDisableSyncAction) {
                    OdooActivity.synchOrderData(getApplicationContext());
                    OdooActivity.synchMasterData(getApplicationContext(), false);
                } else {
                    AppLog.info(TAG, "skip manual sync...");
                }
            });
        }
    }

    /**
     * Handles com.velralor.finish: posts a notification, stops the order service, stores exitFlag,
     * asks FinishReceiver to kill the app, then finishes this activity.
     */
    public class ExitReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread for com.velralor.finish, which the receiver registered in
         * onCreate only while the activity exists. synchronized locks this receiver instance.
         */
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.velralor.finish")) {
                // Alle Activities und Service beenden
                AppLog.info(TAG, "App beendet vom Server = Activity schliesen");

                // Notification senden
                // Resources
                Resources res = context.getResources();
                CharSequence tickerText = res.getText(R.string.app_exit_server);
                CharSequence contentTitle = res.getText(R.string.app_name);
                CharSequence contentText = res.getText(R.string.app_exit_server_notification);

                // The builder is given the channel id up front; on Android O and later the channel
                // is created below before notify, so the notification has a channel to post to.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
                notificationBuilder.setSmallIcon(R.drawable.stat_notify_ticker);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_ticker));
                notificationBuilder.setTicker(tickerText);
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentTitle(contentTitle);
                notificationBuilder.setContentText(contentText);

                // notification channel
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = getSystemService(NotificationManager.class);
                    if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, contentTitle, importance);
                        notificationChannel.setDescription((String) contentText);
                        notificationChannel.enableVibration(true);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }

                // The content intent wraps an empty Intent. Android S and later require a
                // mutability flag, so FLAG_IMMUTABLE is added there.
                Intent intentMsg = new Intent();
                PendingIntent contentIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    contentIntent = PendingIntent.getActivity(context, 0, intentMsg, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    contentIntent = PendingIntent.getActivity(context, 0, intentMsg, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                notificationBuilder.setContentIntent(contentIntent);

                Notification notification = notificationBuilder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed id, so a repeated exit replaces the earlier notification instead of
                // adding another.
                int notifyID = 10000000;
                notificationManager.notify(notifyID, notification);

                // stop smart order service
                ServiceSupporter smartOrderSupporter = ServiceSupporter.getinstance(context.getApplicationContext());
                // getinstance may return null, in which case no service is stopped.
                if (smartOrderSupporter != null)
                    smartOrderSupporter.stoppeservice();

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                SharedPreferences.Editor prefsEditor = preferences.edit();
                // commit writes exitFlag synchronously, so it is stored before the kill broadcast
                // below is sent.
                prefsEditor.putBoolean("exitFlag", true);
                prefsEditor.commit();

                Intent final_intent = new Intent();
                final_intent.putExtra("normal_kill", true);
                final_intent.setAction("com.velralor.killApp");
                // An explicit component sends the kill broadcast only to FinishReceiver in this
                // package, with normal_kill set to true.
                final_intent.setComponent(new ComponentName(getPackageName(), "com.velralor.pos.broadcastreceiver.FinishReceiver"));
                sendBroadcast(final_intent);

                // Finishing comes last, after the notification, service stop, flag and kill
                // request have been issued.
                mBaseActivity.finish();
            }
        }
    }
}
