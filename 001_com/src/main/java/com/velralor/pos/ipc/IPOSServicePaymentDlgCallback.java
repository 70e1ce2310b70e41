/*
 * Asks another app's listener about the payment chosen in a payment dialog, across processes.
 * Stub.asInterface gives a Proxy for a remote binder. Proxy.closePaymentDlgCallback sends the
 * ClosePaymentDlgData under FIRST_CALL_TRANSACTION. Stub.onTransact reads it back, calls the
 * subclass and returns the boolean as an int.
 */
package com.velralor.pos.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Listener of another app for the payment chosen in a payment dialog; false objects to it. Stub is the base of an implementation; a binder from another process is called through Proxy.
 */
public interface IPOSServicePaymentDlgCallback extends IInterface {
    String DESCRIPTOR = "com.velralor.pos.ipc.IPOSServicePaymentDlgCallback";

    boolean closePaymentDlgCallback(ClosePaymentDlgData data) throws RemoteException;

    /**
     * Attaching under DESCRIPTOR makes a same-process caller get this object back from
     * asInterface.
     */
    abstract class Stub extends Binder implements IPOSServicePaymentDlgCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a local implementation is returned directly; any other binder gets a
         * fresh Proxy.
         */
        public static IPOSServicePaymentDlgCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPOSServicePaymentDlgCallback ? (IPOSServicePaymentDlgCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * DESCRIPTOR answers the interface query. Other codes outside the one case fall through to
         * Binder.onTransact.
         */
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // enforceInterface throws if the leading token is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case FIRST_CALL_TRANSACTION: {
                    boolean result = closePaymentDlgCallback(IPOSService._Parcel.readTypedObject(data, ClosePaymentDlgData.CREATOR));
                    reply.writeNoException();
                    // Parcel has no boolean field here, so true travels as 1 and false as 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Calls a listener in another process: a blocking two-way call, readException rethrows what it reported. */
        public static class Proxy implements IPOSServicePaymentDlgCallback {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * data is recycled whatever happens. A successful reply is the caller's to recycle; a
             * failed one is recycled here before the exception is rethrown.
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
            public boolean closePaymentDlgCallback(ClosePaymentDlgData dlgData) throws RemoteException {
                Parcel data = data();
                IPOSService._Parcel.writeTypedObject(data, dlgData, 0);
                Parcel reply = call(FIRST_CALL_TRANSACTION, data);
                try {
                    // Any nonzero int reads as true, so only 0 counts as an objection.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
