package com.velralor.pos.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener of another app for payments the POS opens and closes. Stub is the base of an implementation in this process.
 */
public interface IPOSServicePaymentCallback extends IInterface {
    String DESCRIPTOR = "com.velralor.pos.ipc.IPOSServicePaymentCallback";

    void openPaymentCallback(PaymentData data) throws RemoteException;
    void closePaymentCallback(PaymentItems data) throws RemoteException;

    abstract class Stub extends Binder implements IPOSServicePaymentCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPOSServicePaymentCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPOSServicePaymentCallback ? (IPOSServicePaymentCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
