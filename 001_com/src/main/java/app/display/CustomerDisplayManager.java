/*
 * Process-wide controller for the customer-facing display, kept in the static instance field. It
 * starts and binds CustomerDislpayService, and DisplayServiceConnection reports back when the
 * binding is made. After that, screen updates go to the service's LCD methods on isSunmiT2Mini
 * devices, or else to one of three presentations the service creates on demand through
 * initDisplay. Update methods act only while bound is true, apart from clearing the text cursor.
 * They answer failures with reinitialise, which unbinds and binds again. The preference
 * pref_CustomerScreenEnable, true when absent, gates both creation and binding.
 */
package app.display;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;

import aidl.AidlService;
import aidl.AidlServiceProxy;

import app.log.AppLog;
import app.log.DeviceHelper;

import com.velralor.pos.R;
import com.velralor.pos.present.CustomerDislpayService;


public final class CustomerDisplayManager {

    /**
     * The preference counts as enabled when never set. Disabling stops and unbinds the service,
     * clears the static reference and returns null.
     */
    public static synchronized CustomerDisplayManager initialise (Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = sharedPref.getBoolean("pref_CustomerScreenEnable", true);
        if (enabled) {
            // ensureInstance can still return null when the device has no customer display, so
            // callers must handle null on both branches.
            instance = ensureInstance(context);
        } else {
            AppLog.info("CustomerDisplay", "skip Customer screen");
            if (instance != null) {
                try {
                    instance.bound = false;
                    // The service is stopped before it is unbound; a failure in either step is
                    // logged, and the instance is dropped anyway.
                    context.stopService(new Intent(context, CustomerDislpayService.class));
                    context.unbindService(instance.connection);
                } catch (Exception e1) { AppLog.error("CustomerDisplay", e1); }
            }
            instance = null;
        }
        return instance;
    }

    /**
     * Creating the instance only starts the binding, so the returned manager has bound false until
     * onServiceConnected runs. With no customer display present, any existing instance is unbound
     * and dropped, and null is returned.
     */
    public static synchronized CustomerDisplayManager ensureInstance (Context context) {
        AppLog.info("CustomerDisplay", "Brand: " + Build.BRAND + ", Model: " + Build.MODEL);
        if (!DeviceHelper.hasCustomerDisplay(context)) {
            if (instance != null) {
                try {
                    AppLog.info("CustomerDisplay", "unBound");
                    // Unbind failures are only logged; the instance is cleared regardless.
                    instance.bound = false;
                    context.unbindService(instance.connection);
                } catch (Exception e1) { AppLog.error("CustomerDisplay", e1); }
                instance = null;
            }
            return null;
        }
        if (instance == null) {
            instance = new CustomerDisplayManager();
            // Type 1 makes the connection treat its result as this manager, so its callbacks set
            // service and bound here.
            instance.connection = new DisplayServiceConnection(instance, 1);
            // startDisplay still checks the preference and the 5 s window, so construction can end
            // without any bind request.
            instance.startDisplay(context);
        }
        return instance;
    }

    public void hideTextDisplay() {
        AppLog.info("CustomerDisplay", "hideTextDisplay()");
        try {
            // On isSunmiT2Mini devices, and while unbound, nothing is hidden.
            if (bound && !DeviceHelper.isSunmiT2Mini()) {
                // initDisplay is tried once when the presentation is missing; if it is still
                // missing, the call does nothing.
                if (service.secondaryPresentation == null) service.initDisplay(service.getApplicationContext());
                if (service.secondaryPresentation != null) service.secondaryPresentation.hide();
            }
        } catch (Exception e1) {
            AppLog.error("CustomerDisplay", e1);
            // Any failure is logged, and the binding is rebuilt through reinitialise.
            reinitialise();
        }
    }

    public void hideVideoDisplay() {
        AppLog.info("CustomerDisplay", "hideVideoDisplay()");
        try {
            // Same steps as hideTextDisplay, applied to the main presentation.
            if (bound && !DeviceHelper.isSunmiT2Mini()) {
                if (service.mainPresentation == null) service.initDisplay(service.getApplicationContext());
                if (service.mainPresentation != null) service.mainPresentation.hide();
            }
        } catch (Exception e1) {
            AppLog.error("CustomerDisplay", e1);
            reinitialise();
        }
    }

    public void hideVideoMenuDisplay() {
        AppLog.info("CustomerDisplay", "hideVideoMenuDisplay()");
        try {
            // Same steps as hideTextDisplay, applied to the aux presentation.
            if (bound && !DeviceHelper.isSunmiT2Mini()) {
                if (service.auxPresentation == null) service.initDisplay(service.getApplicationContext());
                if (service.auxPresentation != null) service.auxPresentation.hide();
            }
        } catch (Exception e1) {
            AppLog.error("CustomerDisplay", e1);
            reinitialise();
        }
    }

    // Set Video images
    public void changeImageVideoCursor(Cursor cursor) {
        AppLog.info("CustomerDisplay", "imageVideoChangeCursor()");
        try {
            if (bound && !DeviceHelper.isSunmiT2Mini()) {
                if (service.auxPresentation == null) service.initDisplay(service.getApplicationContext());
                VideoDisplay videoDisplay = service.auxPresentation;
                // Skipped when the aux presentation or its video adapter is missing.
                if (videoDisplay != null && videoDisplay.mvideoAdapter != null) {
                    videoDisplay.mvideoAdapter.swapCursor(cursor);
                    // Jumps and scrolls to the last row; for example, a 5-row cursor gives
                    // position 4.
                    videoDisplay.mlv.setSelection(videoDisplay.mvideoAdapter.getCount() - 1);
                    videoDisplay.mlv.smoothScrollToPosition(videoDisplay.mvideoAdapter.getCount() - 1);
                }
            }
        } catch (Exception e1) {
            AppLog.error("CustomerDisplay", e1);
            reinitialise();
        }
    }

    public void recreate(Context context) {
        try {
            AppLog.info("CustomerDisplay", "reCreate");
            // bound is cleared only after a successful unbind, and with it the last bind time, so
            // startDisplay binds again at once. startDisplay runs either way and binds only when
            // bound is false.
            if (bound) {
                context.unbindService(connection);
                bound = false;
                lastBindTime = 0;
            }
        } catch (Exception e1) { AppLog.error("CustomerDisplay", e1); }

        startDisplay(context);
    }

    public void startDisplay(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = sharedPref.getBoolean("pref_CustomerScreenEnable", true);
        if (!enabled) { AppLog.info("CustomerDisplay", "skip Customer screen"); return; }
        try {
            AppLog.info("CustomerDisplay", "initCustomerDisplay");
            // At most one bind request per 5 s. Example: with the last bind at 10000 ms, a call at
            // 14000 ms sees 4000 ≤ 5000 and only logs. lastBindTime 0 lets the first call through.
            if (bound || ( (System.currentTimeMillis() - lastBindTime) <= 5000L) ) AppLog.info("CustomerDisplay", "just bounded");
            else {
                AppLog.info("CustomerDisplay", "bound new...");
                Intent intent = new Intent(context, CustomerDislpayService.class);
                // Stopping before starting restarts the service. bound is not set here but only
                // once the connection reports back, so a call 5 s later that finds bound still
                // false binds again.
                context.stopService(intent);
                context.startService(intent);
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                // Recorded only after all three calls succeed, so a call that throws leaves the
                // old time in place.
                lastBindTime = System.currentTimeMillis();
            }
        } catch (Exception e1) { AppLog.error("CustomerDisplay", e1);  }
    }

    /**
     * Takes its context from the bound service, so service must already have been set by a
     * connection.
     */
    public void reinitialise() {
        AppLog.info("CustomerDisplay", "reInitialise()");
        recreate(service.getApplicationContext());
    }

    public void setTotal(String value) {
        AppLog.info("CustomerDisplay", "setTotal()");
        try {
            if (bound) {
                // On isSunmiT2Mini devices the value goes to service.sendTopText; elsewhere it
                // goes to the aux presentation's title view, when that view exists.
                if (DeviceHelper.isSunmiT2Mini()) service.sendTopText(value);
                else {
                    if (service.auxPresentation == null) service.initDisplay(service.getApplicationContext());
                    if (service.auxPresentation != null && service.auxPresentation.titleView != null) service.auxPresentation.titleView.setText(value);
                }
            }
        } catch (Exception e1) {
            AppLog.error("CustomerDisplay", e1);
            reinitialise();
        }
    }

    /**
     * DisplayServiceConnection calls this right after binding, so the main presentation is the
     * first one shown on non-isSunmiT2Mini devices.
     */
    public void showVideoDisplay() {
        AppLog.info("CustomerDisplay", "showVideoDisplay()");
        try {
            if (bound) {
                if (DeviceHelper.isSunmiT2Mini()) {
                    AidlService lcdService = service.displayService;
                    if (lcdService != null) {
                        // A RemoteException from the LCD command is only logged and does not
                        // trigger reinitialise.
                        try {
                            ((AidlServiceProxy) lcdService).sendLCDCommand(4);
                        } catch (RemoteException e) { AppLog.error("CustomerDislpayService", e); }
                    }
                } else {
                    if (service.mainPresentation == null) service.initDisplay(service.getApplicationContext());
                    if (service.mainPresentation != null) service.mainPresentation.show();
                }
            }
        } catch (Exception e1) {
            AppLog.error("CustomerDisplay", e1);
            reinitialise();
        }
    }

    public void showVideoMenuDisplay() {
        AppLog.info("CustomerDisplay", "showVideoMenuDisplay()");
        try  {
            if (bound) {
                // On isSunmiT2Mini devices this passes null to sendTopText; elsewhere it shows the
                // aux presentation.
                if (DeviceHelper.isSunmiT2Mini()) service.sendTopText(null);
                else {
                    if (service.auxPresentation == null) service.initDisplay(service.getApplicationContext());
                    if (service.auxPresentation != null) service.auxPresentation.show();
                }
            }
        } catch (Exception e1) {
            AppLog.error("CustomerDisplay", e1);
            reinitialise();
        }
    }

    //Set data standard text cursor
    public void changeTextCursor(Cursor cursor) {
        AppLog.info("CustomerDisplay", "textChangeCursor()");
        try {
            if (bound) {
                // On isSunmiT2Mini devices a null cursor sends LCD command 4, and a non-empty
                // cursor has its ba_name column copied into service.lines.
                if (DeviceHelper.isSunmiT2Mini()) {
                    CustomerDislpayService customerDislpayService = service;
                    if (cursor == null) {
                        AidlService lcdService = customerDislpayService.displayService;
                        if (lcdService != null) {
                            try {
                                ((AidlServiceProxy) lcdService).sendLCDCommand(4);
                            } catch (RemoteException e) {AppLog.error("CustomerDislpayService", e); } }
                    }
                    else if (cursor.moveToFirst()) {
                        int baColumnIndex = cursor.getColumnIndex("ba_name");
                        if (baColumnIndex != -1) {
                            // Sized from getCount before the walk, so 3 rows fill lines[0] to
                            // lines[2] in cursor order; an empty cursor or a missing ba_name
                            // column leaves lines unchanged.
                            customerDislpayService.lines = new String[cursor.getCount()];
                            int i = 0;
                            // Leaves the cursor past its last row.
                            while (true) {
                                String string = cursor.getString(baColumnIndex);
                                customerDislpayService.lines[i] = string;
                                i++;
                                if (!cursor.moveToNext()) {
                                    break;
                                }
                            }
                        }
                    } }
                else {
                    if (service.secondaryPresentation == null) service.initDisplay(service.getApplicationContext());
                    if (service.secondaryPresentation != null) {
                        AppLog.info("TextDisplay", "changeCursor");
                        service.secondaryPresentation.mAdapter.swapCursor(cursor);
                    }
                }
            }
            else {
                // While unbound, only clearing is forwarded: a null cursor still goes to an
                // existing secondary presentation's adapter.
                if (cursor == null && service != null && service.secondaryPresentation != null) {
                    AppLog.info("TextDisplay", "changeCursor");
                    service.secondaryPresentation.mAdapter.swapCursor(null);
                }
            }
        }
        catch (Exception e1) { AppLog.error("CustomerDisplay", e1); reinitialise(); }
    }

    //Set selection (highlight)
    public void setTextSelection(int position) {
        AppLog.info("CustomerDisplay", "textChangeSetSelection()");
        try {
            if (bound) {
                if (DeviceHelper.isSunmiT2Mini()) service.showLine(position);
                else {
                    if (service.secondaryPresentation == null) service.initDisplay(service.getApplicationContext());
                    if (service.secondaryPresentation != null) {
                        ItemCursorAdapter adapter = service.secondaryPresentation.mAdapter;
                        // CursorRecyclerAdapter.onBindViewHolder compares each row's cursor
                        // position with selectedPosition, so notifyDataSetChanged rebinds the rows
                        // and moves the highlight.
                        adapter.selectedPosition = position;
                        adapter.notifyDataSetChanged();
                        service.secondaryPresentation.mRvDisplay.smoothScrollToPosition(position);
                    }
                }
            }
        } catch (Exception e1) {
            AppLog.error("CustomerDisplay", e1);
            reinitialise(); }
    }

    /**
     * The weight and price panel of the image/video presentation while it is shown, else null.
     */
    public View getScaleView() {
        // Failures here are only logged, with no reinitialise, and the method returns null.
        try {
            if (bound && service.mainPresentation != null && service.mainPresentation.shown)
                return service.mainPresentation.findViewById(R.id.lay_customer_scale);
        } catch (Exception e1) { AppLog.error("CustomerDisplay", e1); }
        return null;
    }

    // Update info top bar and bottom bar for the Standard text dislpay.
    public void updateTextDisplay(int state, String topText, String bottomText) {
        AppLog.info("CustomerDisplay", "textDisplayUpdate(), state: " + state);
        try {
            if (bound) {
                if (DeviceHelper.isSunmiT2Mini()) {
                    CustomerDislpayService customerDislpayService = service;
                    // topText is stored even when no LCD service is connected; it is sent with
                    // currentLine only when both are non-null and non-empty.
                    customerDislpayService.topText = topText;
                    if (customerDislpayService.displayService != null) {
                        if (topText != null) {
                            try {
                                if (customerDislpayService.currentLine != null && topText.length() > 0 && customerDislpayService.currentLine.length() > 0)
                                    ((AidlServiceProxy) customerDislpayService.displayService).sendLCDTwoLines(customerDislpayService.topText, customerDislpayService.currentLine);
                            } catch (RemoteException e) {AppLog.error("CustomerDislpayService", e); }
                        }
                    }
                }
                else {
                    if (service.secondaryPresentation == null) service.initDisplay(service.getApplicationContext());
                    // Elsewhere state, topText and bottomText all go to the secondary
                    // presentation's updateState.
                    if (service.secondaryPresentation != null) service.secondaryPresentation.updateState(state, topText, bottomText);
                }
            }
        } catch (Exception e1) {
            AppLog.error("CustomerDisplay", e1);
            reinitialise(); }
    }



    public DisplayServiceConnection connection;
    /**
     * Set by DisplayServiceConnection on connect; cleared on disconnect, on unbind and when
     * disabled. The update methods check it before using service.
     */
    public boolean bound;
    /**
     * Taken from the LocalBinder on connection and not cleared on disconnect or unbind, so only
     * bound tells whether it is live.
     */
    public CustomerDislpayService service;
    public static CustomerDisplayManager instance;
    /**
     * Time in ms of the last bind request; recreate resets it to 0 so the next startDisplay binds
     * at once.
     */
    public long lastBindTime;
}
