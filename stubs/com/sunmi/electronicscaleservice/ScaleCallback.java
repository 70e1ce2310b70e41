// Stand-in for com.sunmi.electronicscaleservice.ScaleCallback, the AIDL interface of the Sunmi S2 scale service (com.sunmi.electronicscaleservice, on the device only);
// only the members the app uses, no device behind it.
package com.sunmi.electronicscaleservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Callback of the scale service: weights, prices and errors. */
public interface ScaleCallback extends IInterface {
    void getData(int net, int pnet, int status) throws RemoteException;

    void getPrice(int unitPrice, int weight, int weightFlag, String total, String priceStatus, int totalStatus) throws RemoteException;

    void error(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements ScaleCallback {
        private static final String DESCRIPTOR = "com.sunmi.electronicscaleservice.ScaleCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
