/*
 * Subclasses Android's BroadcastReceiver and publishes two public string constants: the
 * license-expired action name and a "stop" value, for use by code that sends or registers this
 * broadcast.
 */
package com.velralor.shareddb.smartorderservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LicenseExpiredBroadcastReciever extends BroadcastReceiver {
	public static String SQL_LICENSE_EXPIRED = "com.velralor.license_expired";
	public static final String SQL_LICENSE_EXPIRED_STOP = "stop";

	private static final String TAG = "LicenseExpiredBroadcastReciever";
	
	public LicenseExpiredBroadcastReciever(){
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
