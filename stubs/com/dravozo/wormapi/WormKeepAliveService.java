// Stand-in for com.dravozo.wormapi.WormKeepAliveService of the Swissbit TSE "WORM API" Android
// SDK (vendor aar + native library, not on Maven). It only runs in the foreground with the
// configured notification; there is no TSE to keep powered.
package com.dravozo.wormapi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WormKeepAliveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KeepAliveServiceConfiguration config = KeepAliveServiceConfiguration.createFromIntent(intent);
        if (config != null) {
            startForeground(config.getNotificationId(), config.getNotification());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
