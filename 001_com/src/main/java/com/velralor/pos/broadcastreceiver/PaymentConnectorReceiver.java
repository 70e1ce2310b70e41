/*
 * Records payment connector start and stop broadcasts in PaymentConnectorState. On devices with a
 * customer display enabled in preferences, it also hides that display's content on start and
 * brings back the video display on stop, for a fixed set of protocol numbers.
 */
package com.velralor.pos.broadcastreceiver;

import app.display.CustomerDisplayManager;

import app.log.AppLog;
import app.log.DeviceHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.velralor.pos.common.PaymentConnectorState;

public class PaymentConnectorReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("com.velralor.pos.broadcastreceiver.pc".equals(intent.getAction()))
		{
			String action = intent.getStringExtra("action");
			// A missing protocol gives -1, which matches no case below, so the display is left
			// alone.
			int protocol = intent.getIntExtra("protocol", -1);

			AppLog.info("PaymentConnectorReceiver", "action: " + action + ", protocol: " + protocol);

			// Any other action changes neither the state nor, in the switch below, the display.
			if ("start".equals(action))
			{
				PaymentConnectorState.setActive("PaymentConnectorReceiver.start.protocol=" + protocol);
			}
			else if ("stop".equals(action))
			{
				PaymentConnectorState.setInactive("PaymentConnectorReceiver.stop.protocol=" + protocol);
			}

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// The customer screen preference counts as enabled when it was never set.
			if (DeviceHelper.hasCustomerDisplay(context.getApplicationContext()) && sp.getBoolean("pref_CustomerScreenEnable", true)) {
				switch(protocol)
				{
					case 10:
					case 13:
					case 15:
					case 16:
					case 17:
					case 18:
						CustomerDisplayManager cdManager = CustomerDisplayManager.initialise(context);
						if (cdManager != null)
						{
							if (action.equals("start"))
							{
								AppLog.info("PaymentConnectorReceiver", "hide ext display");
								cdManager.hideTextDisplay();
								cdManager.hideVideoDisplay();
								cdManager.hideVideoMenuDisplay();

								try {
									AppLog.info("PaymentConnectorReceiver", "NFC Water mark ON");
									// Writing a global setting can throw without the needed system
									// permission; the failure is only logged, and the display
									// changes above remain.
									Settings.Global.putInt(context.getContentResolver(), "nfc_flag_view", 100);
								} catch (Exception e) {
									AppLog.warn("PaymentConnectorReceiver", e.getMessage());
								}
							}
							else if (action.equals("stop"))
							{
								AppLog.info("PaymentConnectorReceiver", "show ext display");
								// Stop brings back only the video display; the text and video menu
								// displays hidden on start are not shown again here.
								cdManager.showVideoDisplay();

								try {
									AppLog.info("PaymentConnectorReceiver", "NFC Water mark OFF");
									Settings.Global.putInt(context.getContentResolver(), "nfc_flag_view", 0);
								} catch (Exception e) {
									AppLog.warn("PaymentConnectorReceiver", e.getMessage());
								}
							}
						}
						break;
				}
			}
		}
	}
}
