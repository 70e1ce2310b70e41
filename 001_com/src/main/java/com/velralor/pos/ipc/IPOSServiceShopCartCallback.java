/*
 * Binder contract for two cart callbacks, click and long click, which share one argument list of
 * three longs, a boolean, a float and two booleans and return a boolean. asInterface gives callers
 * either the local Stub or a Proxy around a remote binder. The Proxy writes the interface token,
 * then the arguments in declaration order, with booleans as ints, and sends code 1 or 2.
 * Stub.onTransact reads them back in the same order, calls the implementation, and replies with a
 * status header followed by the result as an int. Read and write order must stay identical on both
 * sides, because the Parcel carries no field names.
 */
package com.velralor.pos.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPOSServiceShopCartCallback extends IInterface
{
    String DESCRIPTOR = "com.velralor.pos.ipc.IPOSServiceShopCartCallback";

    /**
     * The declared parameter order is the wire order used by both Proxy and Stub.
     */
    boolean shopCartClickCallback(final long firstId, final long secondId, final long thirdId, final boolean firstFlag, final float amount, final boolean secondFlag, final boolean thirdFlag) throws RemoteException;

    boolean shopCartLongClickCallback(final long firstId, final long secondId, final long thirdId, final boolean firstFlag, final float amount, final boolean secondFlag, final boolean thirdFlag) throws RemoteException;

    abstract class Stub extends Binder implements IPOSServiceShopCartCallback
    {
        /**
         * Code 1 selects click and code 2 long click; both fall inside the user call range checked
         * in onTransact.
         */
        static final int TRANSACTION_shopCartClickCallback = 1;
        static final int TRANSACTION_shopCartLongClickCallback = 2;

        public Stub()
        {
            // Makes this object findable by queryLocalInterface so same-process callers bypass
            // marshalling.
            this.attachInterface(this, "com.velralor.pos.ipc.IPOSServiceShopCartCallback");
        }

        public static IPOSServiceShopCartCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns the Stub itself when local, otherwise wraps the binder in a Proxy; a null
            // binder yields null.
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.velralor.pos.ipc.IPOSServiceShopCartCallback");
            if (queryLocalInterface != null && queryLocalInterface instanceof IPOSServiceShopCartCallback) {
                return (IPOSServiceShopCartCallback)queryLocalInterface;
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
                // Verifies and consumes the leading token so the later reads start at the first
                // long.
                data.enforceInterface("com.velralor.pos.ipc.IPOSServiceShopCartCallback");
            }
            // Interface transaction: answer with the descriptor
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.velralor.pos.ipc.IPOSServiceShopCartCallback");
                return true;
            }
            // Java evaluates arguments left to right, so the reads run long, long, long, int,
            // float, int, int, matching the Proxy's writes; any nonzero int decodes as true.
            if (code == TRANSACTION_shopCartClickCallback) {
                final boolean shopCartClickCallback = this.shopCartClickCallback(data.readLong(), data.readLong(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                // The result int comes after the status header, which is the order the Proxy reads
                // them in.
                reply.writeInt(shopCartClickCallback ? 1 : 0);
                return true;
            }
            // Anything other than codes 1 and 2 goes to Binder's default handling, so code 2 is
            // the only value that reaches the lines below.
            if (code != TRANSACTION_shopCartLongClickCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            // Same decoding as the click branch; only the invoked method differs.
            final boolean shopCartLongClickCallback = this.shopCartLongClickCallback(data.readLong(), data.readLong(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readInt() != 0, data.readInt() != 0);
            reply.writeNoException();
            reply.writeInt(shopCartLongClickCallback ? 1 : 0);
            return true;
        }

        public static class Proxy implements IPOSServiceShopCartCallback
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
                return "com.velralor.pos.ipc.IPOSServiceShopCartCallback";
            }

            @Override
            public boolean shopCartClickCallback(final long firstId, final long secondId, final long thirdId, final boolean firstFlag, final float amount, final boolean secondFlag, final boolean thirdFlag) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                // The returned value comes only from the reply; this initial false is never
                // returned, because a failure throws instead.
                boolean result = false;
                try {
                    // For example, (5, 7, 9, true, 2.5f, false, true) is written as the token, 5,
                    // 7, 9, 1, 2.5, 0, 1.
                    data.writeInterfaceToken("com.velralor.pos.ipc.IPOSServiceShopCartCallback");
                    data.writeLong(firstId);
                    data.writeLong(secondId);
                    data.writeLong(thirdId);
                    // Starting at 0 and raising to 1 only when thirdFlag is set gives the same
                    // encoding as the if/else used for the other flags.
                    int thirdFlagValue = 0;
                    int firstFlagValue;
                    if (firstFlag) {
                        firstFlagValue = 1;
                    }
                    else {
                        firstFlagValue = 0;
                    }
                    data.writeInt(firstFlagValue);
                    // The float sits between the first and second flag ints, and Stub reads it at
                    // that same position.
                    data.writeFloat(amount);
                    int secondFlagValue;
                    if (secondFlag) {
                        secondFlagValue = 1;
                    }
                    else {
                        secondFlagValue = 0;
                    }
                    data.writeInt(secondFlagValue);
                    if (thirdFlag) {
                        thirdFlagValue = 1;
                    }
                    data.writeInt(thirdFlagValue);
                    // Flags 0 blocks until the remote implementation returns, so its boolean
                    // result is available here.
                    this.mRemote.transact(TRANSACTION_shopCartClickCallback, data, reply, 0);
                    // The status header precedes the result, so readException must run before
                    // readInt; a remote exception is rethrown here.
                    reply.readException();
                    int resultValue;
                    // The remote side writes 1 or 0, and any nonzero value is taken as true.
                    if (reply.readInt() != 0) {
                        resultValue = 1;
                    }
                    else {
                        resultValue = 0;
                    }
                    result = (resultValue != 0);
                    return result;
                }
                finally {
                    // Recycling in finally hands both parcels back to the pool on success and on
                    // exception alike.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean shopCartLongClickCallback(final long firstId, final long secondId, final long thirdId, final boolean firstFlag, final float amount, final boolean secondFlag, final boolean thirdFlag) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.velralor.pos.ipc.IPOSServiceShopCartCallback");
                    data.writeLong(firstId);
                    data.writeLong(secondId);
                    data.writeLong(thirdId);
                    int thirdFlagValue = 0;
                    int firstFlagValue;
                    if (firstFlag) {
                        firstFlagValue = 1;
                    }
                    else {
                        firstFlagValue = 0;
                    }
                    data.writeInt(firstFlagValue);
                    data.writeFloat(amount);
                    int secondFlagValue;
                    if (secondFlag) {
                        secondFlagValue = 1;
                    }
                    else {
                        secondFlagValue = 0;
                    }
                    data.writeInt(secondFlagValue);
                    if (thirdFlag) {
                        thirdFlagValue = 1;
                    }
                    data.writeInt(thirdFlagValue);
                    // Code 2 routes the call to shopCartLongClickCallback on the remote Stub.
                    this.mRemote.transact(TRANSACTION_shopCartLongClickCallback, data, reply, 0);
                    reply.readException();
                    int resultValue;
                    if (reply.readInt() != 0) {
                        resultValue = 1;
                    }
                    else {
                        resultValue = 0;
                    }
                    result = (resultValue != 0);
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No binder behind it; both callbacks return false without doing anything.
     */
    class Default implements IPOSServiceShopCartCallback
    {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean shopCartClickCallback(final long firstId, final long secondId, final long thirdId, final boolean firstFlag, final float amount, final boolean secondFlag, final boolean thirdFlag) {
            return false;
        }

        @Override
        public boolean shopCartLongClickCallback(final long firstId, final long secondId, final long thirdId, final boolean firstFlag, final float amount, final boolean secondFlag, final boolean thirdFlag) {
            return false;
        }
    }
}
