/*
 * Binder contract for sending one PrinterItem to a callback that may live in another process.
 * asInterface returns the Stub itself when the binder is local, otherwise a Proxy that marshals
 * the call. The Proxy writes the interface token and a null-aware item into a Parcel and sends
 * transaction 1. Stub.onTransact checks the token, rebuilds the item and calls printerCallback.
 * Default does nothing, and _Parcel holds the 1/0 presence-marker encoding that lets a null item
 * cross the boundary.
 */
package com.velralor.pos.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IPOSServicePrinterCallback extends IInterface
{
    /**
     * Both sides repeat this same literal as the interface token, so a changed descriptor must
     * change every copy at once.
     */
    String DESCRIPTOR = "com.velralor.pos.ipc.IPOSServicePrinterCallback";

    void printerCallback(PrinterItem item) throws RemoteException;

    abstract class Stub extends Binder implements IPOSServicePrinterCallback
    {
        /**
         * Code 1 equals IBinder.FIRST_CALL_TRANSACTION, so it lies in the range where onTransact
         * enforces the token.
         */
        static final int TRANSACTION_printerCallback = 1;

        public Stub()
        {
            // Registering under the descriptor lets queryLocalInterface in asInterface return this
            // object directly for callers in the same process.
            this.attachInterface(this, "com.velralor.pos.ipc.IPOSServicePrinterCallback");
        }

        public static IPOSServicePrinterCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local hit skips parceling entirely; a remote or foreign binder gets wrapped in a
            // Proxy instead.
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.velralor.pos.ipc.IPOSServicePrinterCallback");
            if (queryLocalInterface != null && queryLocalInterface instanceof IPOSServicePrinterCallback) {
                return (IPOSServicePrinterCallback)queryLocalInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Only user call transactions carry the interface token
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Reads the token the Proxy wrote first and throws on mismatch, which also moves
                // the read position to the payload.
                data.enforceInterface("com.velralor.pos.ipc.IPOSServicePrinterCallback");
            }
            // Interface transaction: answer with the descriptor
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.velralor.pos.ipc.IPOSServicePrinterCallback");
                return true;
            }
            // Codes other than 1 go to Binder's default handling, which answers framework codes
            // such as ping or dump.
            if (code != TRANSACTION_printerCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            // The item is read with the same marker scheme the Proxy used, so a null sent by the
            // caller arrives as null.
            this.printerCallback(_Parcel.<PrinterItem>readTypedObject(data, PrinterItem.CREATOR));
            // This status header is what the Proxy's readException consumes; without it the caller
            // would misread the reply.
            reply.writeNoException();
            return true;
        }

        public static class Proxy implements IPOSServicePrinterCallback
        {
            private IBinder mRemote;

            public Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.velralor.pos.ipc.IPOSServicePrinterCallback";
            }

            @Override
            public void printerCallback(final PrinterItem item) throws RemoteException {
                // Pooled parcels are returned in the finally block even when transact or
                // readException throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velralor.pos.ipc.IPOSServicePrinterCallback");
                    _Parcel.writeTypedObject(data, item, 0);
                    // Flags 0 makes this a blocking call that returns only after the remote
                    // onTransact finishes.
                    this.mRemote.transact(TRANSACTION_printerCallback, data, reply, 0);
                    // Rethrows here any exception the remote side recorded in the reply header.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation with no binder behind it.
     */
    class Default implements IPOSServicePrinterCallback
    {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void printerCallback(final PrinterItem printerItem) {
        }
    }

    class _Parcel {
        private static <T> T readTypedObject(final Parcel parcel, final Parcelable.Creator<T> creator) {
            // The int marker must be read before the object; a zero means the writer sent null and
            // no object bytes follow.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(final Parcel parcel, final T parcelable, final int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
            }
            else {
                parcel.writeInt(0);
            }
        }
    }
}
