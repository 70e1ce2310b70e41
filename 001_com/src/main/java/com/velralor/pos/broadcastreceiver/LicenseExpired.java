/*
 * Opens LicenseExpiredActivity when a license_expired broadcast carries stop=true, but only while
 * the service reports running and neither the license menu fragment flag nor the orderUpActivity
 * flag is set on the application.
 */
package com.velralor.pos.broadcastreceiver;

import app.log.AppLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velralor.pos.application.orderup;
import com.velralor.pos.guiservice.LicenseExpiredActivity;
import com.velralor.shareddb.support.ServiceSupporter;

public class LicenseExpired extends BroadcastReceiver {

	public LicenseExpired() {
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.velralor.license_expired"))
		{
			boolean stop = intent.getBooleanExtra("stop", false);
			AppLog.info("LicenseExpired", "Lizenz Status. Stop: " + String.valueOf(stop));
			if (stop == true)
			{
				if (ServiceSupporter.getinstance(context.getApplicationContext()).isknotengeRunning())
				{
					if (((orderup)context.getApplicationContext()).menuLizenzFragmentVisible == false &&
						((orderup)context.getApplicationContext()).orderUpActivity == false)
					{
						Intent licenseExpired = new Intent(context, LicenseExpiredActivity.class);
						// NEW_TASK is required because a receiver's context is not an activity.
						licenseExpired.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(licenseExpired);
					}
				}
			}
		}
	}
}
