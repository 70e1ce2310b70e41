/*
 * Shows a pending update as a status-bar notification with a settable title and description, and
 * tapping it launches the intent the caller supplies. notifyUser records the hash and builds the
 * notification. On Android O and later it also registers a notification channel through reflection
 * and tags the builder with it before posting. unNotifyUser clears the hash and removes every
 * notification this app posted. remind always returns false for this strategy.
 */
package com.torveria.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Configuration to deliver new pushs via status bar.
 *
 */
public final class StatusBarStrategy extends Strategy {

	private String statusBarTitle;
	private String statusBarDescription;
	/**
	 * Hash of the update being shown. notifyUser sets it and unNotifyUser resets it to null.
	 */
	private String hash;

	private static final String CHANNEL_ID = "pushlinkChannelId";
	private static final String CHANNEL_NAME = "Pushlink Notifications";
	/**
	 * Passed to the NotificationChannel constructor as its importance argument.
	 */
	private static final int CHANNEL_IMPORTANCE = 3;

	/**
	 * Package-private, so instances come from Strategy.createStrategy, which fills in the default
	 * title and description.
	 */
	StatusBarStrategy() {
	}

	public String getStatusBarTitle() {
		return statusBarTitle;
	}

	public void setStatusBarTitle(String statusBarTitle) {
		this.statusBarTitle = statusBarTitle;
	}

	public String getStatusBarDescription() {
		return statusBarDescription;
	}

	public void setStatusBarDescription(String statusBarDescription) {
		this.statusBarDescription = statusBarDescription;
	}

	@Override
	boolean remind() {
		return false;
	}

	@Override
	public String getHash() {
		return hash;
	}

	@Override
	public void setHash(String hash) {
		this.hash = hash;
	}

	@Override
	void notifyUser(Intent pushIntent, Context context, int smallIcon, String hash) {
		this.hash = hash;
		Notification.Builder builder;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// On Android M and later the pending intent is marked immutable. On older versions no
		// flags are passed.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, pushIntent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		builder = new Notification.Builder(context).setContentTitle(this.statusBarTitle)
				.setContentText(this.statusBarDescription).setSmallIcon(smallIcon).setContentIntent(pendingIntent);

		// The channel APIs are reached by reflection, so they are called only when the runtime
		// reports O or later. A failure in either step is only logged, and the notification is
		// still posted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel(mNotificationManager);
			setChannelId(builder);
		}

		Notification n = builder.build();
		// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action, and
		// DEFAULT_SOUND adds the default notification sound.
		n.flags |= Notification.FLAG_NO_CLEAR;
		n.defaults |= Notification.DEFAULT_SOUND;

		// The notification ID is the package name's hash code, so each call reuses one ID. The old
		// entry is cancelled before the new one is posted.
		mNotificationManager.cancel(context.getPackageName().hashCode());
		mNotificationManager.notify(context.getPackageName().hashCode(), n);
	}

	@Override
	void unNotifyUser(Context context) {
		this.hash = null;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification from this app, not only the one with the
		// package-hash ID.
		mNotificationManager.cancelAll();
	}

	/**
	 * Builds a NotificationChannel from the fixed ID, name and importance and passes it to the
	 * manager's createNotificationChannel. Any reflection failure is caught and logged.
	 */
	private void createNotificationChannel(NotificationManager manager) {
		try {
			Class notificationChannelClass = Class.forName("android.app.NotificationChannel");

			Object notificationChannel = notificationChannelClass
					.getDeclaredConstructor(String.class, CharSequence.class, int.class)
					.newInstance(CHANNEL_ID, CHANNEL_NAME, CHANNEL_IMPORTANCE);

			Method createNotificationChannel = manager.getClass().getDeclaredMethod(
					"createNotificationChannel", notificationChannelClass);
			createNotificationChannel.invoke(manager, notificationChannel);

			Log.d("PUSHLINK", "Notification channel created successfully");
		} catch (Exception e) {
			Log.e("PUSHLINK", "Creating notification channel failed", e);
		}
	}

	/**
	 * Looks up setChannelId on the builder's runtime class and calls it with CHANNEL_ID. If that
	 * fails, the error is logged and the builder stays without a channel.
	 */
	private void setChannelId(Notification.Builder builder) {
		try {
			Method setChannelId = builder.getClass().getDeclaredMethod("setChannelId", String.class);
			setChannelId.invoke(builder, CHANNEL_ID);
			Log.d("PUSHLINK", "Channel set successfully");
		} catch (Exception e) {
			Log.e("PUSHLINK", "Channel set failed", e);
		}
	}
}
