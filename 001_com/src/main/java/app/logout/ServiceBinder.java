package app.logout;

import android.os.Binder;

import com.velralor.pos.authentication.FloatingLoggoutView;

/**
 * Binder of the FloatingLoggoutView service; a bound activity reads the service from it.
 */
public final class ServiceBinder extends Binder {
    public final FloatingLoggoutView service;

    public ServiceBinder(FloatingLoggoutView service) {
        this.service = service;
    }
}
