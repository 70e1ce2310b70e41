/*
 * Logs the wall-clock time and the time since boot for every broadcast it receives, without
 * checking the action, and changes no state.
 */
package com.velralor.pos.broadcastreceiver;

import app.log.AppLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

//########################################################
//-- Class: TimeChangedReceiver
//--
//-- Änderung der Systemzeit
//##########################################################
public class TimeChangedReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {

		// elapsedRealtime is not moved by clock changes, so logging both values shows how far the
		// wall clock jumped.
		AppLog.log("TimeChangedReceiver", "Time Changed!!!, currentTimeMillis: " + System.currentTimeMillis() + ", elapsedRealtime: " + SystemClock.elapsedRealtime());
	}
}
