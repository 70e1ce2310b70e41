/*
 * Calling side of the result-receiver interface: send packs the token, the result code, a presence
 * flag and the optional Bundle into one parcel and sends it to the remote binder.
 */
package ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ResultReceiverProxy implements ResultReceiverInterface {
    
    /**
     * Must be set before send; with a null remote the call fails at transact.
     */
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void send(int resultCode, Bundle resultData) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(ResultReceiverInterface.DESCRIPTOR);
            data.writeInt(resultCode);
            if (resultData != null) {
                data.writeInt(1);
                resultData.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is passed;
            // the request parcel is recycled in finally even when transact throws.
            this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
