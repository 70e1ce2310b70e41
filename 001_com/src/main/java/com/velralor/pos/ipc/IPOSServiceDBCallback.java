/*
 * Lets the POS tell another app about database events and ask it for extra schema and row data,
 * across processes. Each interface method has a fixed code, FIRST_CALL_TRANSACTION plus 0 to 6.
 * Proxy writes the arguments under that code and Stub.onTransact reads them back in the same order
 * and calls the subclass. Since FIRST_CALL_TRANSACTION is 1, onDBLoadData travels as code 7. An
 * offset changed on one side only would send a call to the wrong method. Typed objects are written
 * with IPOSService._Parcel.writeTypedObject and read with its readTypedObject, so those two must
 * stay paired.
 */
package com.velralor.pos.ipc;

import android.content.ContentValues;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Listener of another app for database events: loading, start and end of a day, changed rows, added columns and extra row values. Stub is the base of an implementation; a binder from another process is called through Proxy.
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

    /**
     * Attaching under DESCRIPTOR makes asInterface return this object directly to callers in the
     * same process.
     */
    abstract class Stub extends Binder implements IPOSServiceDBCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in, null out. A local implementation is returned as is; a remote binder is wrapped
         * in a new Proxy.
         */
        public static IPOSServiceDBCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPOSServiceDBCallback ? (IPOSServiceDBCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // A token other than DESCRIPTOR makes enforceInterface throw before any argument is
            // read.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Cases 0 to 4 return nothing to the caller. They break out of the switch so the
                // shared writeNoException below answers them. Cases 5 and 6 write their own reply
                // and return inside the case.
                case FIRST_CALL_TRANSACTION:
                    onBlockingDBLoadedCallback(IPOSService._Parcel.readTypedObject(data, POSState.CREATOR));
                    break;
                case FIRST_CALL_TRANSACTION + 1:
                    onBlockingDBEndCallback(IPOSService._Parcel.readTypedObject(data, POSState.CREATOR));
                    break;
                case FIRST_CALL_TRANSACTION + 2:
                    onDBStartCallback(IPOSService._Parcel.readTypedObject(data, POSState.CREATOR));
                    break;
                case FIRST_CALL_TRANSACTION + 3:
                    onDBEndCallback(IPOSService._Parcel.readTypedObject(data, POSState.CREATOR));
                    break;
                case FIRST_CALL_TRANSACTION + 4:
                    // Read with createTypedArray to match writeTypedArray in
                    // Proxy.onDBUpdateCallback; the element count comes first in the parcel.
                    onDBUpdateCallback(data.createTypedArray(UpdateTableData.CREATOR));
                    break;
                case FIRST_CALL_TRANSACTION + 5: {
                    AlterTableData[] result = onDBAlterTableCallback();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells each element it is being written as a
                    // return value, not as an argument.
                    reply.writeTypedArray(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // tableName is read before the cursor because Proxy.onDBLoadData writes the string
                // first.
                case FIRST_CALL_TRANSACTION + 6: {
                    String tableName = data.readString();
                    ContentValues result = onDBLoadData(tableName, IPOSService._Parcel.readTypedObject(data, POSCursor.CREATOR));
                    reply.writeNoException();
                    IPOSService._Parcel.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Even a void call must write the exception header, because Proxy.call always runs
            // readException on the reply.
            reply.writeNoException();
            return true;
        }

        /** Calls a listener in another process: a blocking two-way call, readException rethrows what it reported. */
        public static class Proxy implements IPOSServiceDBCallback {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * data is always recycled here. A returned reply belongs to the caller, who must
             * recycle it; on failure it is recycled here and the exception is rethrown.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            /**
             * Serves the four POSState calls, which differ only in their transaction code.
             */
            private static Parcel data(Parcelable state) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                IPOSService._Parcel.writeTypedObject(data, state, 0);
                return data;
            }

            @Override
            public void onBlockingDBLoadedCallback(POSState state) throws RemoteException {
                // The reply holds nothing past the exception header, so it is recycled at once.
                call(FIRST_CALL_TRANSACTION, data(state)).recycle();
            }

            @Override
            public void onBlockingDBEndCallback(POSState state) throws RemoteException {
                call(FIRST_CALL_TRANSACTION + 1, data(state)).recycle();
            }

            @Override
            public void onDBStartCallback(POSState state) throws RemoteException {
                call(FIRST_CALL_TRANSACTION + 2, data(state)).recycle();
            }

            @Override
            public void onDBEndCallback(POSState state) throws RemoteException {
                call(FIRST_CALL_TRANSACTION + 3, data(state)).recycle();
            }

            @Override
            public void onDBUpdateCallback(UpdateTableData[] tables) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeTypedArray(tables, 0);
                call(FIRST_CALL_TRANSACTION + 4, data).recycle();
            }

            @Override
            public AlterTableData[] onDBAlterTableCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                Parcel reply = call(FIRST_CALL_TRANSACTION + 5, data);
                try {
                    // createTypedArray mirrors the writeTypedArray in case 5 of onTransact.
                    return reply.createTypedArray(AlterTableData.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public ContentValues onDBLoadData(String tableName, POSCursor cursor) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(tableName);
                IPOSService._Parcel.writeTypedObject(data, cursor, 0);
                Parcel reply = call(FIRST_CALL_TRANSACTION + 6, data);
                try {
                    // The finally block recycles the reply only after the ContentValues has been
                    // read out of it.
                    return IPOSService._Parcel.readTypedObject(reply, ContentValues.CREATOR);
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
