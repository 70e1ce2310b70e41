/*
 * Carries one call from the POS to another app's barcode listener. Stub.asInterface turns a binder
 * into either the local implementation or a Proxy. Proxy.barcodeCallback sends the string as
 * transaction FIRST_CALL_TRANSACTION, and Stub.onTransact unpacks it, calls the subclass and
 * returns the long. Both sides must keep the same order: interface token, then barcode; in the
 * reply, the exception header, then the long.
 */
package com.velralor.pos.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Listener of another app for scanned barcodes; answers the id of a payment or 0. Stub is the base of an implementation; a binder from another process is called through Proxy.
 */
public interface IPOSServiceBarcodeCallback extends IInterface {
    String DESCRIPTOR = "com.velralor.pos.ipc.IPOSServiceBarcodeCallback";

    long barcodeCallback(String barcode) throws RemoteException;

    /**
     * The constructor registers this object under DESCRIPTOR, which lets queryLocalInterface in
     * asInterface find it when both ends share a process.
     */
    abstract class Stub extends Binder implements IPOSServiceBarcodeCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process returns the implementation itself,
         * so no parcels are built. Any other binder gets a new Proxy on each call.
         */
        public static IPOSServiceBarcodeCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPOSServiceBarcodeCallback ? (IPOSServiceBarcodeCallback) local : new Proxy(binder);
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
            // enforceInterface throws when the token Proxy.data() wrote is not DESCRIPTOR, so a
            // parcel meant for another interface is refused before it is read.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case FIRST_CALL_TRANSACTION: {
                    long result = barcodeCallback(data.readString());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Calls a listener in another process: a blocking two-way call, readException rethrows what it reported. */
        public static class Proxy implements IPOSServiceBarcodeCallback {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * data is recycled on every path, so callers must not reuse it. On success the caller
             * owns the returned reply and must recycle it; on failure it is recycled here before
             * rethrowing.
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

            private static Parcel data() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public long barcodeCallback(String barcode) throws RemoteException {
                Parcel data = data();
                data.writeString(barcode);
                Parcel reply = call(FIRST_CALL_TRANSACTION, data);
                try {
                    // The reply holds only the exception header, already consumed by call(), and
                    // the long.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
