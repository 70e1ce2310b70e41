package com.velralor.pos.ipc;

import android.content.ContentValues;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener of another app for database events: loading, start and end of a day, changed rows, added columns and extra row values. Stub is the base of an implementation in this process.
 */
public interface IPOSServiceDBCallback extends IInterface {
    String DESCRIPTOR = "com.velralor.pos.ipc.IPOSServiceDBCallback";

    void onBlockingDBLoadedCallback(POSState state) throws RemoteException;
    void onBlockingDBEndCallback(POSState state) throws RemoteException;
    void onDBStartCallback(POSState state) throws RemoteException;
    void onDBEndCallback(POSState state) throws RemoteException;
    void onDBUpdateCallback(UpdateTableData[] data) throws RemoteException;
    AlterTableData[] onDBAlterTableCallback() throws RemoteException;
    ContentValues onDBLoadData(String tableName, POSCursor cursor) throws RemoteException;

    abstract class Stub extends Binder implements IPOSServiceDBCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPOSServiceDBCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPOSServiceDBCallback ? (IPOSServiceDBCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
