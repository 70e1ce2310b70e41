/*
 * Reports payments that open and close in the POS to another app over binder. Stub.asInterface
 * gives either the local implementation or a Proxy. openPaymentCallback goes as transaction
 * FIRST_CALL_TRANSACTION and closePaymentCallback as the next code. Stub.onTransact reads the
 * object with IPOSService._Parcel.readTypedObject, matching the writeTypedObject in Proxy, and
 * calls the subclass. Neither method returns a value, but every reply still carries an exception
 * header, so the caller waits until the listener has finished.
 */
package com.velralor.pos.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Listener of another app for payments the POS opens and closes. Stub is the base of an implementation; a binder from another process is called through Proxy.
 */
public interface IPOSServicePaymentCallback extends IInterface {
    String DESCRIPTOR = "com.velralor.pos.ipc.IPOSServicePaymentCallback";

    void openPaymentCallback(PaymentData data) throws RemoteException;
    void closePaymentCallback(PaymentItems data) throws RemoteException;

    /**
     * The constructor's attachInterface is what lets asInterface hand same-process callers this
     * object instead of a Proxy.
     */
    abstract class Stub extends Binder implements IPOSServicePaymentCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local implementation skips parcels entirely. Any other
         * binder is wrapped in a new Proxy.
         */
        public static IPOSServicePaymentCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPOSServicePaymentCallback ? (IPOSServicePaymentCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The interface query is answered before the token check; unknown codes go to
         * Binder.onTransact.
         */
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // enforceInterface throws unless the parcel starts with the DESCRIPTOR token written
            // by Proxy.data().
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case FIRST_CALL_TRANSACTION:
                    openPaymentCallback(IPOSService._Parcel.readTypedObject(data, PaymentData.CREATOR));
                    // Written after the listener returns; an exception thrown by it is reported
                    // through the reply instead.
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 1:
                    closePaymentCallback(IPOSService._Parcel.readTypedObject(data, PaymentItems.CREATOR));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Calls a listener in another process: a blocking two-way call, readException rethrows what it reported. */
        public static class Proxy implements IPOSServicePaymentCallback {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Recycles data on every path. Returns a reply that the caller must recycle, or
             * recycles it itself and rethrows when the transaction or readException fails.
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
             * Each request begins with this token, which enforceInterface checks on the receiving
             * side.
             */
            private static Parcel data() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void openPaymentCallback(PaymentData paymentData) throws RemoteException {
                Parcel data = data();
                IPOSService._Parcel.writeTypedObject(data, paymentData, 0);
                // The reply has no payload beyond the exception header, so it is recycled right
                // away.
                call(FIRST_CALL_TRANSACTION, data).recycle();
            }

            @Override
            public void closePaymentCallback(PaymentItems paymentItems) throws RemoteException {
                Parcel data = data();
                IPOSService._Parcel.writeTypedObject(data, paymentItems, 0);
                // Uses code FIRST_CALL_TRANSACTION + 1, matching the second case in onTransact.
                call(FIRST_CALL_TRANSACTION + 1, data).recycle();
            }
        }
    }
}
