/*
 * Handles a terminal's pairing request broadcast and either rejects it, accepts it silently or
 * asks the user. Requests are ignored while the database is globally locked, and they need a
 * non-empty identifier and a non-negative counter. A reached terminal limit rejects them. A device
 * already known to the database, or any new device when auto pairing is on and demo mode is not
 * disabled, is accepted with an informational notification. Otherwise an ongoing notification and
 * PairingActivity ask the user. One notification builder serves all three outcomes.
 */
package com.velralor.pos.broadcastreceiver;

import app.toast.ToastHelper;

import app.log.AppLog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guiservice.PairingActivity;
import com.velralor.shareddb.support.ServiceSupporter;

public class PairingReceiver extends BroadcastReceiver {

	public PairingReceiver() {
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Declared outside the try so the catch block can pass it when rejecting; it is still null
		// if the failure comes before it is read.
		String identifier = null;
		try {
			if (intent.getAction().equals("com.velralor.client_name"))
			{
				String deviceName = intent.getStringExtra("deviceName");
				identifier = intent.getStringExtra("identifier");
				int nr = intent.getIntExtra("pairing_counter",-1);
				boolean is_server = intent.getBooleanExtra("is_server", false);
				if (orderup.GlobalLockDB)
				{
					AppLog.info("PairingReceiver", "Datenbank gesperrt, keine Teilnehmer zul\u00e4ssig, Identifier: " + identifier + " Nr: " + String.valueOf(nr));
				}
				else
				{
					// A missing counter arrives as -1 and, like an empty identifier, ends handling
					// here without a reply.
					if (identifier.length() > 0 && nr >= 0)
					{
						int terminalCounter = -1;
						int maxClients = -1;
						try
						{
							terminalCounter = ServiceSupporter.getinstance(context.getApplicationContext()).mBoundService.m_serverknoten.getpairedterminals().length;
							maxClients = OdooLogin.getMaxClients(context.getApplicationContext());
						}
						catch(Exception e)
						{
							AppLog.error("PairingReceiver", e);
						}
						AppLog.info("PairingReceiver", "Pairing Anfrage, Identifier: " + identifier + " Nr: " + String.valueOf(nr) +
								", terminalCounter: " + String.valueOf(terminalCounter) +
								", max Clients: " + String.valueOf(maxClients)
						);
						// If a lookup threw, its value stays -1 and the limit check is skipped, so
						// the request goes on. For example, 3 paired terminals with a maximum of 3
						// are rejected with code 6 and a toast.
						if (terminalCounter != -1 && maxClients != -1)
						{
							if (terminalCounter >= maxClients)
							{
								Resources res = context.getResources();
								String m = res.getString(R.string.TerminalLimitErreicht);
								ToastHelper.makeText(context, m, Toast.LENGTH_LONG).show();
								ServiceSupporter.getinstance(context.getApplicationContext()).mBoundService.m_serverknoten.pairingablehnen(identifier, 6);
								return;
							}
						}

						Datenbankzugriff db = Datenbankzugriff.getInstance(context.getApplicationContext());
						AppLog.info("PairingReceiver", "1, Identifier: " + identifier);
						boolean showNotification = true;
						// The counter is both the notification id and the PendingIntent request
						// code, so a repeated counter replaces the earlier notification instead of
						// adding one.
						int id = nr;
						CharSequence ticker;
						CharSequence contentTitle;
						Resources res = context.getResources();

						ticker = res.getText(R.string.TeilnehmeranfrageTicker);
						String teilnehmer = db.getGeraetName(identifier);
						// A device with no name in the database is shown under the name sent in
						// the request.
						if (teilnehmer.length() <= 0)
						{
							teilnehmer = deviceName;
						}
						contentTitle = res.getText(R.string.Teilnehmeranfrage);
						String contentText = res.getText(R.string.Teilnehmer) + " " + teilnehmer;
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						String pairingRingtone = sp.getString("pref_BenachrichtigungPairing_Ringtone", null);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						{
							NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
							// The channel is created only once, so its name and sound come from
							// the first request. Later ringtone changes do not reach an existing
							// channel, because Android fixes channel settings after creation.
							if (notificationManager.getNotificationChannel("8971568") == null) {
								NotificationChannel channel = new NotificationChannel("8971568", contentText, NotificationManager.IMPORTANCE_DEFAULT);
								if (pairingRingtone != null)
								{
									AudioAttributes audioAttributes = new AudioAttributes.Builder()
											.setUsage(AudioAttributes.USAGE_NOTIFICATION)
											.setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
											.build();
									channel.setSound(Uri.parse(pairingRingtone), audioAttributes);
								}
								notificationManager.createNotificationChannel(channel);
							}
						}

						NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "8971568");
						builder.setSmallIcon(R.drawable.notatio_icon);
						builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notatio_icon));
						builder.setTicker(ticker);
						builder.setWhen(System.currentTimeMillis());
						builder.setAutoCancel(true);
						builder.setContentTitle(contentTitle);
						builder.setLights(4, 500,300);

						AppLog.info("PairingReceiver", "2, Identifier: " + identifier);
						// A non-null result means the device is known: it is stored again and
						// accepted, and showNotification then skips the other two paths.
						if (db.existGeraet(identifier) != null)
						{
							AppLog.info("PairingReceiver", "3, Identifier: " + identifier);
							db.AddGeraet(identifier, null, null, null, null, null, null);
							AppLog.info("PairingReceiver", "4, Identifier: " + identifier);
							ServiceSupporter.getinstance(context.getApplicationContext()).mBoundService.m_serverknoten.pairingok(identifier);
							AppLog.info("PairingReceiver", "4.1, Identifier: " + identifier);
							builder.setContentText(contentText);
							Notification not = builder.build();
							NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							mNM.notify(id, not);
							AppLog.info("PairingReceiver", "4.2, Identifier: " + identifier);
							showNotification = false;
						}

						AppLog.info("PairingReceiver", "5, Identifier: " + identifier);
						if (showNotification)
						{
							ConfigFile configFile = ConfigFile.getInstance(context.getApplicationContext());

							boolean autoPairingNewDevicesEnabled = configFile.getBooleanValue("autoPairingNewDevicesEnabled");
							boolean pref_DisableDemoMode = sp.getBoolean("pref_DisableDemoMode", false);
							// Auto pairing needs the config flag on and pref_DisableDemoMode off;
							// the device is stored with its display name and zero defaults.
							if (autoPairingNewDevicesEnabled == true && pref_DisableDemoMode == false)
							{
								AppLog.info("PairingReceiver", "5, Identifier: " + identifier);
								db.AddGeraet(identifier, teilnehmer, 0 , 0 , Boolean.FALSE , 0 , (long)0 );
								AppLog.info("PairingReceiver", "6, Identifier: " + identifier);
								ServiceSupporter.getinstance(context.getApplicationContext()).mBoundService.m_serverknoten.pairingok(identifier);
								builder.setContentText(contentText);
								Notification not = builder.build();
								NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
								mNM.notify(id, not);
								showNotification = false;
							}
						}

						if (showNotification)
						{
							AppLog.info("PairingReceiver", "7, Identifier: " + identifier);
							// Sound and vibration are set only for the manual request; the pattern
							// waits 0 ms and then vibrates for 1000 ms.
							if (pairingRingtone != null)
							{
								Uri sound = Uri.parse(pairingRingtone);
								builder.setSound(sound);
							}

							boolean vibrateEnable = sp.getBoolean("pref_BenachrichtigungPairing_Vibration", true);
							if (vibrateEnable)
							{
								builder.setVibrate(new long[]{0, 1000});
							}

							Intent intentpa = new Intent(context.getApplicationContext(), PairingActivity.class);
							intentpa.putExtra("deviceName", teilnehmer);
							intentpa.putExtra("identifier", identifier);
							intentpa.putExtra("pairing_counter", id);
							intentpa.putExtra("is_server", is_server);
							intentpa.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
							PendingIntent retIntent;
							// From Android 12 a PendingIntent must declare its mutability, hence
							// FLAG_IMMUTABLE; CANCEL_CURRENT drops an earlier intent with the same
							// counter so the new extras apply.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
								retIntent = PendingIntent.getActivity(context, id, intentpa, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
							} else {
								retIntent = PendingIntent.getActivity(context, id, intentpa, PendingIntent.FLAG_CANCEL_CURRENT);
							}

							builder.setContentText(res.getText(R.string.TeilnehmeranfrageAnnehmen) + " " + identifier);
							builder.setContentIntent(retIntent);

							Notification not = builder.build();
							// Assigning flags replaces those the builder set, including auto
							// cancel, so the user cannot swipe the notification away.
							not.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
							NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							mNM.notify(id, not);
							// The activity is started directly only when it is not already
							// visible; otherwise only the notification is posted.
							if (((orderup) context.getApplicationContext()).pairingActivityVisible == false)
							{
								AppLog.info("PairingReceiver", "8, Identifier: " + identifier);
								context.startActivity(intentpa);
							}
						}
					}
				}
			}
		}
		catch(Exception f)
		{
			// Any exception in the handler, even one after an acceptance call, rejects the request
			// with code 1 and is logged.
			ServiceSupporter.getinstance(context.getApplicationContext()).mBoundService.m_serverknoten.pairingablehnen(identifier, 1);
			AppLog.error("PairingReceiver", f);
		}
	}
}
