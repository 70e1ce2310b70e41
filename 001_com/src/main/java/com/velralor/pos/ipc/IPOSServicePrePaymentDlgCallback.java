package com.velralor.pos.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener of another app asked before a payment dialog closes; false objects to the payment. Stub is the base of an implementation in this process.
 */
public interface IPOSServicePrePaymentDlgCallback extends IInterface {
    String DESCRIPTOR = "com.velralor.pos.ipc.IPOSServicePrePaymentDlgCallback";

    boolean prePaymentDlgCallback(ClosePaymentDlgData data) throws RemoteException;

    abstract class Stub extends Binder implements IPOSServicePrePaymentDlgCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPOSServicePrePaymentDlgCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPOSServicePrePaymentDlgCallback ? (IPOSServicePrePaymentDlgCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
