/*
 * Carries the notification and notification id for the keep-alive service and moves them through
 * Intent extras. A caller sets the fields and calls createServiceIntent. That method targets
 * WormKeepAliveService and puts in a low-importance default notification when none is set.
 * createFromIntent turns such an intent back into a configuration. A notification id of 0 is left
 * out of the intent, and reading an intent without an id extra yields DEFAULT_NOTIFICATION_ID.
 */
package com.dravozo.wormapi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

class KeepAliveServiceConfiguration
{
    private Notification notification;
    private int notificationId;

    /**
     * createServiceIntent writes both extra keys and createFromIntent reads them, so changing the
     * key on one side alone loses the configuration.
     */
    private static final String NOTIFICATION_EXTRA_NAME = "worm.keepalive.notification";
    private static final String NOTIFICATION_EXTRA_ID = "worm.keepalive.notification.id";

    private static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "worm.keepalive.notification.channel";
    private static final int DEFAULT_NOTIFICATION_ID = 1053485283;

    public KeepAliveServiceConfiguration()
    {
    }

    /**
     * The channel is registered only on Android O and later, where channels exist;
     * NotificationCompat ignores the channel id on older versions.
     */
    private Notification createDefaultNotification(Context context)
    {
        // Create the default notification

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID, "WORM KeepAlive-Service", NotificationManager.IMPORTANCE_LOW);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        return new NotificationCompat.Builder(context, DEFAULT_NOTIFICATION_CHANNEL_ID)
                .setContentTitle("WORM KeepAlive-Service")
                .setContentText("Keeps the TSE-Module alive (powered).")
                .setSmallIcon(android.R.drawable.ic_notification_overlay)
                .build();
    }

    /**
     * Returns null for a null intent and for one without the notification extra. Example: an
     * intent built with notificationId 0 carries no id extra, so the rebuilt configuration gets
     * DEFAULT_NOTIFICATION_ID instead of 0.
     */
    public static KeepAliveServiceConfiguration createFromIntent(Intent intent)
    {
        if (intent == null)
            return null;

        if (!intent.hasExtra(NOTIFICATION_EXTRA_NAME))
            return null;

        KeepAliveServiceConfiguration configuration = new KeepAliveServiceConfiguration();

        configuration.setNotification((Notification)intent.getParcelableExtra(NOTIFICATION_EXTRA_NAME));
        configuration.setNotificationId(intent.getIntExtra(NOTIFICATION_EXTRA_ID, DEFAULT_NOTIFICATION_ID));

        return configuration;
    }

    /**
     * The context is needed both to address the service and to build the default notification.
     */
    public Intent createServiceIntent(Context context)
    {
        Intent intent = new Intent(context, WormKeepAliveService.class);

        // The default notification is only used for this intent, the configured one stays unset
        Notification notification = this.notification;
        if (notification == null)
        {
            notification = createDefaultNotification(context);
        }

        intent.putExtra(NOTIFICATION_EXTRA_NAME, notification);
        // An id of 0 means none was configured, so the service falls back to the default id
        if (notificationId != 0)
            intent.putExtra(NOTIFICATION_EXTRA_ID, notificationId);

        return intent;
    }

    public Notification getNotification()
    {
        return notification;
    }

    public int getNotificationId()
    {
        return notificationId;
    }

    public void setNotification(Notification notification)
    {
        this.notification = notification;
    }

    public void setNotificationId(int notificationId)
    {
        this.notificationId = notificationId;
    }
}
