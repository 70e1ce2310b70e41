/*
 * Binder that carries a direct reference to CustomerDislpayService, so onServiceConnected can
 * reach the service object.
 */
package app.display;

import android.os.Binder;

import com.velralor.pos.present.CustomerDislpayService;

public final class LocalBinder extends Binder {

    public LocalBinder(CustomerDislpayService service) {
        this.service = service;
    }

    public final CustomerDislpayService service;
}
