package com.velralor.pos.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener of another app for scanned barcodes; answers the id of a payment or 0. Stub is the base of an implementation in this process.
 */
public interface IPOSServiceBarcodeCallback extends IInterface {
    String DESCRIPTOR = "com.velralor.pos.ipc.IPOSServiceBarcodeCallback";

    long barcodeCallback(String barcode) throws RemoteException;

    abstract class Stub extends Binder implements IPOSServiceBarcodeCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPOSServiceBarcodeCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPOSServiceBarcodeCallback ? (IPOSServiceBarcodeCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
