/*
 * Defines a binder contract for three argument-less display commands and the plumbing that carries
 * them between processes. A caller gets a ScaleDisplay from Stub.asInterface. In the same process
 * that is the local Stub itself; across processes it is a Proxy that packs each call into a Parcel
 * tagged with the interface token and sends it through the binder. On the receiving side
 * Stub.onTransact reads the transaction code, checks the token and calls the matching method on
 * the implementation. If a transaction is not handled, the Proxy can fall back to a process-wide
 * default implementation. Default is an empty implementation that does nothing.
 */
package com.sunmi.scaledisplay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ScaleDisplay extends IInterface {

    void showDisplay() throws RemoteException;

    void showSubDisplay() throws RemoteException;

    void hideDisplay() throws RemoteException;

    public static abstract class Stub extends Binder implements ScaleDisplay {
        /**
         * The proxy writes this token into every request and onTransact checks it, so both sides
         * must use the identical string or every command fails.
         */
        private static final String DESCRIPTOR =
                "com.sunmi.scaledisplay.ScaleDisplay";
        public Stub() {
            // Registering the object under the descriptor lets queryLocalInterface in the same
            // process hand back this object instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }
        public static ScaleDisplay asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A null binder yields null; a binder owned by this process yields its local
            // ScaleDisplay with no marshalling; any other binder gets wrapped in a new Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ScaleDisplay))) {
                return ((ScaleDisplay) iin);
            }
            return new Proxy(obj);
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        public static ScaleDisplay getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
        /**
         * Only the first successful call takes effect; any later call throws. Passing null returns
         * false and leaves the slot empty, so a later call can still set it.
         */
        public static boolean setDefaultImpl(ScaleDisplay impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, so hideDisplay is
         * FIRST_CALL_TRANSACTION + 2. Both processes must agree on this order or a call runs the
         * wrong method.
         */
        static final int TRANSACTION_showDisplay = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_showSubDisplay = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_hideDisplay = (IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without requiring an interface token in
                // the request.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_showDisplay: {
                    // Throws if the caller's parcel carries a different interface token, so
                    // mismatched clients never reach the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    this.showDisplay();
                    // Writes the success marker that the proxy's readException expects; leaving it
                    // out would break the caller's reply parsing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showSubDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    this.showSubDisplay();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hideDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    this.hideDisplay();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside the three commands and the descriptor query are left to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ScaleDisplay {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            @Override
            public void showDisplay() throws RemoteException {
                // Both parcels come from a shared pool and are returned in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a synchronous call that blocks until the remote side has
                    // written its reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_showDisplay, _data, _reply, 0);
                    // When transact reports the code was not handled and a default implementation
                    // is set, the command runs locally instead and the empty reply is skipped.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().showDisplay();
                        return;
                    }
                    // Rethrows any exception that the remote side wrote into the reply; it returns
                    // normally after writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void showSubDisplay() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_showSubDisplay, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().showSubDisplay();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void hideDisplay() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_hideDisplay, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().hideDisplay();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Static, so one default implementation is shared by every Proxy instance and read
             * through Stub.getDefaultImpl.
             */
            public static ScaleDisplay sDefaultImpl;
        }

    }
    /**
     * Every command is a no-op and asBinder returns null, so this object cannot be sent through a
     * binder.
     */
    public static class Default implements ScaleDisplay {
        @Override
        public void showDisplay() {

        }
        @Override
        public void showSubDisplay() {

        }
        @Override
        public void hideDisplay() {

        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
