/*
 * Handles each periodic alarm broadcast by deciding whether to ask SyncUtils for a sync of all
 * matching providers. A round is skipped while any sync is still active or pending. Otherwise the
 * decision rests on the POS database state, read through a content provider call, and on a
 * countdown kept in default shared preferences under sync_alarm_off_cnt. While the POS is down,
 * each alarm lowers that countdown, and a running POS restores it to full.
 */
package com.branovex.core.support.sync;

import app.log.AppLog;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.velralor.pos.ipc.POSDataProviderTypes;

import app.storage.CloudSupporter;

public class SyncAlarm extends BroadcastReceiver {
    public static final String TAG = SyncAlarm.class.getName();

    /**
     * Number of alarm rounds that still sync after the POS database stops running, and the value
     * the stored countdown is reset to.
     */
    private static final int INACTIVE_SYNC_COUNTER = 5;

    /**
     * get POS state
     *
     * @param context - Context
     * @return true if the POS database is running, also if the state cannot be read
     */
    private boolean getPOSState(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            final Bundle result;
            result = resolver.call(POSDataProviderTypes.CONTENT_BASIC, "FUNCisDBRunning", null, null);
            boolean isRunning = result.getBoolean("isDBRunning");
            AppLog.info(TAG, "getPOSState(), isRunning: " + isRunning);
            return isRunning;
        } catch (Exception e) {
            // Any failure, including a null result bundle, counts as running, so the countdown
            // stays full and syncing continues.
            return true;
        }
    }

    @Override
    public void onReceive(Context context, Intent alarm) {
        AppLog.info(TAG, "Start periodic sync...");

        SyncUtils sync = SyncUtils.get(context.getApplicationContext());
        try {
            // isSyncAllFinished returns true while an automatically synced authority is still
            // active or pending, so a busy round ends here.
            if (sync.isSyncAllFinished(null)) {
                // if any sync is running, request new sync will be ignored
                AppLog.info(TAG, "Sync in pogress, abort");
                return;
            }

            int syncOffCnt = INACTIVE_SYNC_COUNTER;
            try {
                boolean isPOSRunning = getPOSState(context);
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                syncOffCnt = pref.getInt("sync_alarm_off_cnt", INACTIVE_SYNC_COUNTER);
                // Example with 5 stored: this round stores 4, but the local copy stays 5, so the
                // sync below still runs. Once 0 is stored, later rounds read 0 and skip.
                if (!isPOSRunning) {
                    if (syncOffCnt > 0) {
                        pref.edit().putInt("sync_alarm_off_cnt", syncOffCnt - 1).commit();
                    } else if (CloudSupporter.isSyncPending(context)) {
                        AppLog.info(TAG, "Sync not fine => reset standby");
                        pref.edit().putInt("sync_alarm_off_cnt", INACTIVE_SYNC_COUNTER).commit();
                    } else
                        AppLog.info(TAG, "Sync is complete");
                } else if (syncOffCnt < INACTIVE_SYNC_COUNTER) {
                    pref.edit().putInt("sync_alarm_off_cnt", INACTIVE_SYNC_COUNTER).commit();
                    syncOffCnt = INACTIVE_SYNC_COUNTER;
                } else {
                    syncOffCnt = INACTIVE_SYNC_COUNTER;
                }
            } catch (Exception e) {
                AppLog.warning(TAG, "Start sync error Counter");
            }
            if (syncOffCnt > 0) {
                AppLog.info(TAG, "Start sync, syncOffCnt: " + syncOffCnt);
                sync.requestSyncAll(null, null);
            } else {
                AppLog.info(TAG, "Start sync skipped, syncOffCnt: " + syncOffCnt);
            }

        } catch (Exception e) {
            AppLog.warning(TAG, "Start sync error");
        }
    }

}
