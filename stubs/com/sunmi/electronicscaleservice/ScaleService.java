// Stand-in for com.sunmi.electronicscaleservice.ScaleService, the AIDL interface of the Sunmi S2 scale service (com.sunmi.electronicscaleservice, on the device only);
// only the members the app uses, no device behind it.
package com.sunmi.electronicscaleservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The scale service of the Sunmi S2. Only a service in this process (a local Stub) can be reached. */
public interface ScaleService extends IInterface {
    void getData(ScaleCallback callback) throws RemoteException;
    void cancelGetData() throws RemoteException;
    void tare() throws RemoteException;
    void digitalTare(int weight) throws RemoteException;
    void zero() throws RemoteException;
    int getCalStatus() throws RemoteException;
    int getFirmwareVersion() throws RemoteException;
    int getUnit() throws RemoteException;
    void setUnit(int unit) throws RemoteException;
    String getUnitPrice() throws RemoteException;
    void setUnitPrice(String price) throws RemoteException;
    int[] readAcceleData() throws RemoteException;
    int readSealState() throws RemoteException;
    void restart() throws RemoteException;

    abstract class Stub extends Binder implements ScaleService {
        private static final String DESCRIPTOR = "com.sunmi.electronicscaleservice.ScaleService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service behind the binder, or null when it is not in this process. */
        public static ScaleService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ScaleService ? (ScaleService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
