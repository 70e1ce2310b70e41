/*
 * Plays the ringtone whose URI arrives in the start intent's "ringtone-uri" extra and stops it
 * after three seconds. Each new start command cancels the pending timer and stops the previous
 * ringtone before it plays the new one, so only the latest sound is heard. The service is started
 * rather than bound, and the system does not restart it after killing it.
 */
package com.velralor.pos.common;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;

import app.log.AppLog;

public class RingtonePlayingService extends Service {

    private static final String TAG = "RingtonePlayingService";
    private static final long RINGTONE_TIMEOUT = 3000;

    private Ringtone ringtone = null;
    private CountDownTimer waitTimeout = null;

	@Override
	public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Stops any sound still playing when the service is destroyed.
            this.waitTimeout.cancel();
            this.ringtone.stop();
            
            this.waitTimeout = null;
            this.ringtone    = null;
        }
        catch (Exception e) {
            AppLog.exception(TAG, e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A missing intent or extra throws here and is only logged, so nothing plays.
            Bundle extras = intent.getExtras();

            String ringtoneUriString = extras.getString("ringtone-uri");
            Uri	   ringtoneUri = Uri.parse(ringtoneUriString);
            // The old timer's onFinish stops whatever the ringtone field holds, so it must be
            // cancelled or it would cut the new sound short.
            if (waitTimeout != null) {
                waitTimeout.cancel();
            }
            if (ringtone != null) {
                ringtone.stop();
            }
            ringtone = RingtoneManager.getRingtone(this.getApplicationContext(), ringtoneUri);

            if (ringtone != null) {
                // Stop the ringtone after the timeout
                waitTimeout = new CountDownTimer(RINGTONE_TIMEOUT, RINGTONE_TIMEOUT) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (ringtone != null) {
                            ringtone.stop();
                        }
                    }
                };
                waitTimeout.start();

                ringtone.play();
            }
        }
        catch (Exception e) {
            AppLog.exception(TAG, e);
        }

        return START_NOT_STICKY;
    }
}
