package ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ResultReceiverProxy implements ResultReceiverInterface {
    
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void send(int resultCode, Bundle resultData) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            // The write order is token, code, presence flag, then bundle. It must match the read
            // order in ResultReceiverBinder.onTransact.
            obtain.writeInterfaceToken(ResultReceiverInterface.DESCRIPTOR);
            obtain.writeInt(resultCode);
            if (resultData != null) {
                obtain.writeInt(1);
                resultData.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            // Flag 1 is FLAG_ONEWAY, so the call does not wait for the receiver and no reply
            // parcel is passed.
            this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }
}
