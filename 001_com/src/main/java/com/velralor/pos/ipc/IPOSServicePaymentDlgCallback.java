package com.velralor.pos.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener of another app for the payment chosen in a payment dialog; false objects to it. Stub is the base of an implementation in this process.
 */
public interface IPOSServicePaymentDlgCallback extends IInterface {
    String DESCRIPTOR = "com.velralor.pos.ipc.IPOSServicePaymentDlgCallback";

    boolean closePaymentDlgCallback(ClosePaymentDlgData data) throws RemoteException;

    abstract class Stub extends Binder implements IPOSServicePaymentDlgCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPOSServicePaymentDlgCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPOSServicePaymentDlgCallback ? (IPOSServicePaymentDlgCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
