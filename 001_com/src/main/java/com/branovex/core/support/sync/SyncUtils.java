/*
 * Wraps ContentResolver sync calls for one user's account and schedules the repeating alarm that
 * delivers SyncAlarm broadcasts. Each instance holds a context and a user, and uses that user's
 * account for every sync call. The bulk check and the bulk request both pick authorities whose
 * name contains "com.branovex" and "provider" but not "res_partner". requestSync only acts on
 * authorities with automatic sync on, so setAutoSync or setSyncPeriodic has to enable an authority
 * first.
 */
package com.branovex.core.support.sync;

import app.log.AppLog;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Build;
import android.os.Bundle;

import com.branovex.core.support.OUser;

import java.util.ArrayList;
import java.util.List;

public class SyncUtils {
    public static final String TAG = SyncUtils.class.getSimpleName();
    private Context mCtx = null;
    private OUser mUser = null;
    private PendingIntent pendingIntent = null;

    public SyncUtils(Context context, OUser user) {
        if (user != null) {
            mUser = user;
        } else {
            // A null user is resolved once, here, and the instance keeps that user for all later
            // calls.
            mUser = OUser.current(context);
        }
        mCtx = context;
    }

    public static SyncUtils get(Context context, OUser user) {
        return new SyncUtils(context, user);
    }

    public static SyncUtils get(Context context) {
        return new SyncUtils(context, null);
    }

    public void cancelSync(String authority) {
        ContentResolver.cancelSync(mUser.getAccount(), authority);
    }

    /**
     * Returns true while a sync is still running or pending for an authority with automatic sync
     * on, and false once all are idle. With a null argument, every authority containing "com.branovex"
     * and "provider", except res_partner ones, is checked.
     */
    public boolean isSyncAllFinished(String sync_all_authority) {
        // Turns true at the first authority found active or pending, so an empty list, or
        // authorities that all have automatic sync off, yield false.
        boolean all_not_finished = false;
        Account acc = mUser.getAccount();
        if (sync_all_authority == null) {
            List<String> odoo_calendar_authority = new ArrayList<>();
            for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
                String name = type.authority;
                if (name.contains("com.branovex") && name.contains("provider") && !name.contains("res_partner")) {
                    odoo_calendar_authority.add(type.authority);
                }
            }
            AppLog.info(TAG, "check sync status, list count: " + odoo_calendar_authority.size());
            for (String authority : odoo_calendar_authority) {
                // Authorities with automatic sync off are ignored, even while a sync for them is
                // running.
                if (ContentResolver.getSyncAutomatically(acc, authority)) {
                    boolean active = ContentResolver.isSyncActive(acc, authority);
                    boolean pending = ContentResolver.isSyncPending(acc, authority);
                    AppLog.info(TAG, "authority: " + authority + " active: " + active + " pending: " + pending);
                    if (active | pending) {
                        all_not_finished = true;
                        AppLog.info(TAG, "sync status ongoing => break");
                        break;
                    }
                }
            }
            if (!all_not_finished) {
                AppLog.info(TAG, "sync status finished");
            }
        } else {
            if (ContentResolver.getSyncAutomatically(acc, sync_all_authority)) {
                boolean active = ContentResolver.isSyncActive(acc, sync_all_authority);
                boolean pending = ContentResolver.isSyncPending(acc, sync_all_authority);
                AppLog.info(TAG, "authority: " + sync_all_authority + " active: " + active + " pending: " + pending);
                if (active | pending) {
                    all_not_finished = true;
                    AppLog.info(TAG, "sync status ongoing => break");
                }
            }
        }
        return all_not_finished;
    }

    public void requestSync(String key, Bundle extras) {
        try {
            Account acc = mUser.getAccount();
            boolean active = ContentResolver.getSyncAutomatically(acc, key);
            // The ongoing status is only logged; the request below goes out whether or not a sync
            // is already running.
            boolean ongoing = isSyncAllFinished(key);
            AppLog.info(TAG, "isSyncActive: " + active + ", ongoing: " + ongoing);
            if (active) {
                Bundle bundle = new Bundle();
                // Manual and expedited ask the framework to run the sync now. Caller extras are
                // added afterwards, so they can override these two keys.
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                if (extras != null) { // Set Sync related params
                    bundle.putAll(extras);
                }
                AppLog.info(TAG, "Request synch for: " + key);
                ContentResolver.requestSync(acc, key, bundle);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so callers get no sign that the request
            // failed.
            AppLog.warning(TAG, "requestSync() Error: " + e.getMessage());
        }
    }

    public void requestSyncAll(String authority, Bundle extra) {
        if (authority != null) {
            requestSync(authority, extra);
        } else {
            // Each matching authority is requested in turn, and requestSync drops those with
            // automatic sync off.
            List<String> odoo_calendar_authority = new ArrayList<>();
            for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
                String name = type.authority;
                if (name.contains("com.branovex") && name.contains("provider") && !name.contains("res_partner")) {
                    odoo_calendar_authority.add(type.authority);
                }
            }

            for (String auth : odoo_calendar_authority) {
                requestSync(auth, extra);
            }
        }
    }


    public void setAutoSync(String authority, boolean sync) {
        try {
            Account acc = mUser.getAccount();
            ContentResolver.setIsSyncable(acc, authority, 1);
            // A request to turn automatic sync off is skipped while a sync for the authority is
            // active, so it stays on. A request to turn it on always applies.
            if (sync || !ContentResolver.isSyncActive(acc, authority)) {
                ContentResolver.setSyncAutomatically(acc, authority, sync);
            }
        } catch (NullPointerException e) {
            AppLog.warning(TAG, e.getMessage());
            AppLog.error(null, e);
        }
    }

    public void setSyncPeriodic(String authority, long min, long hour, long day) {
        Account acc = mUser.getAccount();
        Bundle bundle = new Bundle();
        setAutoSync(authority, true);
        ContentResolver.setIsSyncable(acc, authority, 1);
        // The period passed to addPeriodicSync, in seconds, is the product of the three arguments;
        // for example 60, 60 and 24 give 86400.
        ContentResolver.addPeriodicSync(acc, authority, bundle, (min * hour) * day);
    }

    /**
     * set alarm periodically
     *
     * @param min     - long
     * @param hour    - long
     * @param day     - long
     * @param install - bool
     */
    public void setSyncPeriodicAlarm(long min, long hour, long day, boolean install) {
        long sync_interval;
        // sync_interval is the distance between alarms in msec
        switch ((int) min) {
            case 1:
                sync_interval = (5 * 1000) * hour * day;
                break;
            case 5:
                sync_interval = (15 * 1000) * hour * day;
                break;
            case 10:
                sync_interval = (30 * 1000) * hour * day;
                break;
            case 20:
                sync_interval = (60 * 1000) * hour * day;
                break;
            case 40:
                sync_interval = (120 * 1000) * hour * day;
                break;
            case 60:
                sync_interval = (360 * 1000) * hour * day;
                break;
            case 1440:
                sync_interval = (1440 * 1000) * hour * day;
                break;
            default:
                sync_interval = (15 * 1000) * hour * day;
                break;
        }

        Context appCtx = mCtx.getApplicationContext();
        AlarmManager mgr = (AlarmManager) appCtx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appCtx, SyncAlarm.class);
        PendingIntent broadcast;
        // From API level S on, a PendingIntent needs an explicit mutability flag, so
        // FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The fixed request code and the same explicit intent make getBroadcast match the same
            // PendingIntent on every call, which lets cancel below remove the alarm set earlier.
            broadcast = PendingIntent.getBroadcast(appCtx, 5234531, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            broadcast = PendingIntent.getBroadcast(appCtx, 5234531, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Any existing alarm is cancelled first, so install false just stops the periodic alarm
        // and install true replaces the old interval.
        mgr.cancel(broadcast);
        if (install) {
            AppLog.info(TAG, "setSyncPeriodicAlarm(), sync_interval: " + sync_interval + ", install: " + install);
            // RTC_WAKEUP at the current time fires the first broadcast right away and wakes the
            // device for each repeat; the platform may deliver repeating alarms inexactly.
            mgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), sync_interval, broadcast);
        }
    }


}
