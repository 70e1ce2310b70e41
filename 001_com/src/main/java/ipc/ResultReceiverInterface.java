/*
 * Binder contract for delivering a result code and an optional Bundle, implemented locally by
 * ResultReceiverBinder and remotely by ResultReceiverProxy.
 */
package ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ResultReceiverInterface extends IInterface {

    public static final String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

    void send(int resultCode, Bundle resultData) throws RemoteException;
}
