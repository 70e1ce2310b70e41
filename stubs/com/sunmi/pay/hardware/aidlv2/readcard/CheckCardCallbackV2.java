// Stand-in for the AIDL callback com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2 of the
// Sunmi pay SDK (on Sunmi devices only; not on Maven).
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface CheckCardCallbackV2 extends IInterface {
    void findMagCard(Bundle info) throws RemoteException;

    void findICCard(String atr) throws RemoteException;

    void findICCardEx(Bundle info) throws RemoteException;

    void findRFCard(String uuid) throws RemoteException;

    void findRFCardEx(Bundle info) throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    void onErrorEx(Bundle error) throws RemoteException;

    abstract class Stub extends Binder implements CheckCardCallbackV2 {
        private static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
