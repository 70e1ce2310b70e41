/*
 * Local Binder for the result-receiver interface: onTransact unpacks incoming transactions and
 * passes them through send to the wrapped ResultReceiver, while callers in the same process call
 * send directly. ResultReceiverProxy writes the matching parcel layout on the calling side.
 */
package ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.os.ResultReceiver;

public final class ResultReceiverBinder extends Binder implements ResultReceiverInterface {
    
    public static final int DEFAULT_FLAGS;

    public final ResultReceiver receiver;

    static {
        DEFAULT_FLAGS = 0;
    }

    public ResultReceiverBinder(ResultReceiver resultReceiver) {
        this.receiver = resultReceiver;
        // Registering this object under DESCRIPTOR lets queryLocalInterface hand it to callers in
        // the same process.
        attachInterface(this, ResultReceiverInterface.DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void send(int resultCode, Bundle resultData) {
        ResultReceiver resultReceiver = this.receiver;
        // getClass() throws NullPointerException here when receiver is null, before any send is
        // attempted.
        resultReceiver.getClass();
        resultReceiver.send(resultCode, resultData);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String descriptor = ResultReceiverInterface.DESCRIPTOR;
        // Only call-range codes carry an interface token; system codes such as
        // INTERFACE_TRANSACTION skip the check.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(descriptor);
        }
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString(descriptor);
            return true;
        } else if (code == IBinder.FIRST_CALL_TRANSACTION) {
            Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
            // Reads the result code, then an int flag: nonzero means a Bundle follows, and 0 means
            // null, matching the order in which the proxy writes.
            send(data.readInt(), data.readInt() != 0 ? creator.createFromParcel(data) : null);
            return true;
        } else {
            // Codes other than these two go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }



}
