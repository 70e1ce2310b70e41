/*
 * Handles a broadcast carrying a "hash" extra. It relaunches the app once the installed APK's hash
 * matches that value, and otherwise only logs that it is still waiting.
 */
package com.torveria.android;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class NinjaReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("PUSHLINK", "NINJA - NinjaReceiver called...");

        // A fresh handler is made on each broadcast, so the installed APK is hashed anew rather
        // than read from an earlier cached value.
        HashHandler hashHandler = new HashHandler(context);
        String lastUpdate = intent.getStringExtra("hash");

        if (lastUpdate.equals(hashHandler.getCurrentInstalledApkHash())) {
            // FLAG_CANCEL_CURRENT replaces any PendingIntent matching this intent, and cancelling
            // the result stops that broadcast from being sent through it again.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            pendingIntent.cancel();

            Log.e("PUSHLINK", "NINJA - Restarting application...");

            final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TOP
            // brings the launch activity to the top of the task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } else {
            Log.e("PUSHLINK", "NINJA - waiting for the new package installation...");
        }
    }
}
