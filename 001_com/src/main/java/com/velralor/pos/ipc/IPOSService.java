/*
 * Defines the binder API of the service together with the code that carries calls across it. A
 * Proxy turns each method call into a request Parcel and sends it with transact; the Stub's
 * onTransact reads that Parcel, calls the matching abstract method on the implementation and
 * writes the reply. Requests open with the interface token, listeners travel as binders, and
 * Parcelable arguments or results pass through _Parcel with a presence marker. Each reply carries
 * the exception header first and any return value after it. Adding a method needs a new
 * transaction code plus matching write and read sequences on both sides.
 */
package com.velralor.pos.ipc;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface of POSService. The app binds the service in its own process, so asInterface
 * hands back the Stub itself; a binder from another process is wrapped in a Proxy. Stub and Proxy
 * must agree on the transaction codes and the parcel layout of every call.
 */
public interface IPOSService extends IInterface
{
    /**
     * DESCRIPTOR is the token every Proxy request writes, the value enforceInterface checks in the
     * Stub, and the key used by attachInterface and queryLocalInterface; changing it on one side
     * breaks every call.
     */
    String DESCRIPTOR = "com.velralor.pos.ipc.IPOSService";

    /**
     * Listener arguments travel as binders, so the receiving side gets a handle to the caller's
     * callback object rather than a copy.
     */
    void openPayment(IPOSServicePaymentCallback listener) throws RemoteException;
    void closePayment(boolean successfull, IPOSServicePaymentCallback listener, ClosePaymentData data) throws RemoteException;
    void cancelPaymentDlg() throws RemoteException;
    void closePaymentDlg(IPOSServicePaymentDlgCallback listener) throws RemoteException;
    void prePaymentDlg(IPOSServicePrePaymentDlgCallback listener) throws RemoteException;
    long getPOSId() throws RemoteException;
    String getPOSName() throws RemoteException;
    String getCustomerNumber() throws RemoteException;
    String getDeviceIdentifier() throws RemoteException;
    void setPrinterListener(IPOSServicePrinterCallback listener) throws RemoteException;
    void setBarcodeListener(IPOSServiceBarcodeCallback listener) throws RemoteException;
    void setShopCartListener(IPOSServiceShopCartCallback listener) throws RemoteException;
    void setDBListener(IPOSServiceDBCallback listener) throws RemoteException;
    POSState getState() throws RemoteException;
    void releaseDatabaseLock() throws RemoteException;
    boolean requestDatabaseLock() throws RemoteException;
    void createNotification(String title, String msg, Uri link) throws RemoteException;
    void transferConfig(String msg) throws RemoteException;
    void shopCartClick(long productId, long optionId, long variantId, boolean hasGangFolgen, float price, boolean freePrice, boolean directOptionClick) throws RemoteException;
    void shopCartLongClick(long productId, long optionId, long variantId, boolean hasGangFolgen, float price, boolean freePrice, boolean directOptionClick) throws RemoteException;
    /**
     * Each of the three order calls sends one Parcelable, which may be null, and gets one int back
     * from the implementation.
     */
    int newOrder(OrderData data) throws RemoteException;
    int newPaidOrder(PaidOrderData data) throws RemoteException;
    int updateOrder(UpdateOrderData data) throws RemoteException;

    abstract class Stub extends Binder implements IPOSService
    {
        /**
         * The codes are consecutive offsets from FIRST_CALL_TRANSACTION in declaration order.
         * Client and service must use the same numbering, so a new method should take the next
         * free offset rather than shift the existing ones.
         */
        static final int TRANSACTION_openPayment = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_closePayment = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancelPaymentDlg = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_closePaymentDlg = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_prePaymentDlg = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getPOSId = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getPOSName = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getCustomerNumber = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getDeviceIdentifier = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setPrinterListener = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setBarcodeListener = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setShopCartListener = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setDBListener = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_releaseDatabaseLock = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_requestDatabaseLock = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_createNotification = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_transferConfig = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_shopCartClick = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_shopCartLongClick = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_newOrder = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_newPaidOrder = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_updateOrder = IBinder.FIRST_CALL_TRANSACTION + 22;

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface on it
         * returns the object itself; that is what lets asInterface skip the Proxy.
         */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. queryLocalInterface yields an object only for a binder that
         * called attachInterface with DESCRIPTOR; any other binder, including one whose local
         * interface is of a different type, is wrapped in a new Proxy.
         */
        public static IPOSService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface instanceof IPOSService) {
                return (IPOSService) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Handles one incoming call: it reads the arguments in the exact order the Proxy wrote
         * them, invokes the implementation, then writes writeNoException and any result into
         * reply. Returning true marks the code as handled.
         */
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Only user call transactions carry the interface token
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // enforceInterface reads the token written by writeInterfaceToken and throws if it
                // is not DESCRIPTOR, so a parcel meant for another interface is rejected before
                // any argument is read.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // INTERFACE_TRANSACTION is a system query for the descriptor and is answered with
                // the string alone, with no exception header.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_openPayment:
                    // writeNoException is reached only when the implementation returns normally.
                    this.openPayment(IPOSServicePaymentCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_closePayment: {
                    // The boolean arrives as an int, where nonzero means true, matching the 1 or 0
                    // the Proxy writes.
                    boolean successfull = data.readInt() != 0;
                    IPOSServicePaymentCallback listener = IPOSServicePaymentCallback.Stub.asInterface(data.readStrongBinder());
                    // The ClosePaymentData is null when the Proxy sent a 0 marker.
                    this.closePayment(successfull, listener, _Parcel.readTypedObject(data, ClosePaymentData.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelPaymentDlg:
                    this.cancelPaymentDlg();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_closePaymentDlg:
                    this.closePaymentDlg(IPOSServicePaymentDlgCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_prePaymentDlg:
                    this.prePaymentDlg(IPOSServicePrePaymentDlgCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPOSId: {
                    long result = this.getPOSId();
                    reply.writeNoException();
                    // Return values are written after the exception header because the Proxy calls
                    // readException before it reads the value.
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getPOSName: {
                    String result = this.getPOSName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getCustomerNumber: {
                    String result = this.getCustomerNumber();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getDeviceIdentifier: {
                    String result = this.getDeviceIdentifier();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // Each setter receives one callback binder, which the Stub converts with that
                // callback type's asInterface before calling the implementation.
                case TRANSACTION_setPrinterListener:
                    this.setPrinterListener(IPOSServicePrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setBarcodeListener:
                    this.setBarcodeListener(IPOSServiceBarcodeCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setShopCartListener:
                    this.setShopCartListener(IPOSServiceShopCartCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setDBListener:
                    this.setDBListener(IPOSServiceDBCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getState: {
                    POSState result = this.getState();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells the POSState it is being written as a
                    // return value; a null state goes out as the 0 marker.
                    _Parcel.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_releaseDatabaseLock:
                    this.releaseDatabaseLock();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestDatabaseLock: {
                    boolean result = this.requestDatabaseLock();
                    reply.writeNoException();
                    // true goes back as 1 and false as 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_createNotification: {
                    String title = data.readString();
                    String msg = data.readString();
                    // The Uri is read together with its presence marker, so a null link from the
                    // caller arrives here as null.
                    this.createNotification(title, msg, _Parcel.readTypedObject(data, Uri.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_transferConfig:
                    this.transferConfig(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_shopCartClick:
                    // Java evaluates arguments left to right, so these reads follow the Proxy's write order.
                    this.shopCartClick(data.readLong(), data.readLong(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                // Uses the same argument layout as shopCartClick, which the Proxy builds with the
                // same data helper.
                case TRANSACTION_shopCartLongClick:
                    this.shopCartLongClick(data.readLong(), data.readLong(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_newOrder: {
                    // A null order is passed on to the implementation as null.
                    int result = this.newOrder(_Parcel.readTypedObject(data, OrderData.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_newPaidOrder: {
                    int result = this.newPaidOrder(_Parcel.readTypedObject(data, PaidOrderData.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_updateOrder: {
                    int result = this.updateOrder(_Parcel.readTypedObject(data, UpdateOrderData.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's own handling, which covers the other
                    // system transactions and returns false for codes it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation: each method builds a request with one of the data helpers,
         * sends it through call and reads its result from the reply, recycling every Parcel it
         * obtained.
         */
        public static class Proxy implements IPOSService
        {
            /**
             * Holds the binder that every request is sent to through transact; asBinder hands out
             * this same object.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /** A blocking two-way call: readException rethrows what the service reported; both parcels go back to the pool. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                final Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // The reply must be read in this order, header first, because the Stub writes
                    // the exception header before any result.
                    reply.readException();
                } catch (RuntimeException | RemoteException e) {
                    // On failure the reply is recycled here because the caller never receives it.
                    // On success ownership of the reply passes to the caller, which must recycle
                    // it after reading.
                    reply.recycle();
                    throw e;
                } finally {
                    // The request Parcel is recycled in every case, so a caller must not touch it
                    // after passing it to call.
                    data.recycle();
                }
                return reply;
            }

            /**
             * Every request starts with the interface token, and the other data helpers build on
             * this one so the token is never left out.
             */
            private static Parcel data() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private static Parcel data(IInterface listener) {
                Parcel data = data();
                // A null listener is written as a null binder.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                return data;
            }

            /**
             * The field order here is the contract with the Stub's reads for shopCartClick and
             * shopCartLongClick: three longs, an int flag, the float price, then two int flags.
             * Each boolean is written as 1 or 0.
             */
            private static Parcel data(long productId, long optionId, long variantId, boolean hasGangFolgen, float price, boolean freePrice, boolean directOptionClick) {
                Parcel data = data();
                data.writeLong(productId);
                data.writeLong(optionId);
                data.writeLong(variantId);
                data.writeInt(hasGangFolgen ? 1 : 0);
                data.writeFloat(price);
                data.writeInt(freePrice ? 1 : 0);
                data.writeInt(directOptionClick ? 1 : 0);
                return data;
            }

            /**
             * Writes the Parcelable with its presence marker and flags 0, as for an argument; the
             * three order calls use this helper.
             */
            private static Parcel data(Parcelable value) {
                Parcel data = data();
                _Parcel.writeTypedObject(data, value, 0);
                return data;
            }

            @Override
            public void openPayment(IPOSServicePaymentCallback listener) throws RemoteException {
                // Methods without a result recycle the reply at once; by this point call has
                // already rethrown any exception the service reported.
                call(TRANSACTION_openPayment, data(listener)).recycle();
            }

            @Override
            public void closePayment(boolean successfull, IPOSServicePaymentCallback listener, ClosePaymentData closeData) throws RemoteException {
                // Writes in the order the Stub reads: the flag as 1 or 0, the listener binder,
                // then the ClosePaymentData with its marker.
                Parcel data = data();
                data.writeInt(successfull ? 1 : 0);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                _Parcel.writeTypedObject(data, closeData, 0);
                call(TRANSACTION_closePayment, data).recycle();
            }

            @Override
            public void cancelPaymentDlg() throws RemoteException {
                call(TRANSACTION_cancelPaymentDlg, data()).recycle();
            }

            @Override
            public void closePaymentDlg(IPOSServicePaymentDlgCallback listener) throws RemoteException {
                call(TRANSACTION_closePaymentDlg, data(listener)).recycle();
            }

            @Override
            public void prePaymentDlg(IPOSServicePrePaymentDlgCallback listener) throws RemoteException {
                call(TRANSACTION_prePaymentDlg, data(listener)).recycle();
            }

            @Override
            public long getPOSId() throws RemoteException {
                // Reads the long directly and recycles the reply in finally, even when reading
                // throws.
                Parcel reply = call(TRANSACTION_getPOSId, data());
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getPOSName() throws RemoteException {
                return readString(call(TRANSACTION_getPOSName, data()));
            }

            @Override
            public String getCustomerNumber() throws RemoteException {
                return readString(call(TRANSACTION_getCustomerNumber, data()));
            }

            @Override
            public String getDeviceIdentifier() throws RemoteException {
                return readString(call(TRANSACTION_getDeviceIdentifier, data()));
            }

            @Override
            public void setPrinterListener(IPOSServicePrinterCallback listener) throws RemoteException {
                call(TRANSACTION_setPrinterListener, data(listener)).recycle();
            }

            @Override
            public void setBarcodeListener(IPOSServiceBarcodeCallback listener) throws RemoteException {
                call(TRANSACTION_setBarcodeListener, data(listener)).recycle();
            }

            @Override
            public void setShopCartListener(IPOSServiceShopCartCallback listener) throws RemoteException {
                call(TRANSACTION_setShopCartListener, data(listener)).recycle();
            }

            @Override
            public void setDBListener(IPOSServiceDBCallback listener) throws RemoteException {
                call(TRANSACTION_setDBListener, data(listener)).recycle();
            }

            @Override
            public POSState getState() throws RemoteException {
                Parcel reply = call(TRANSACTION_getState, data());
                try {
                    // A 0 marker in the reply yields null.
                    return _Parcel.readTypedObject(reply, POSState.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void releaseDatabaseLock() throws RemoteException {
                call(TRANSACTION_releaseDatabaseLock, data()).recycle();
            }

            @Override
            public boolean requestDatabaseLock() throws RemoteException {
                // Any nonzero int counts as true.
                return readInt(call(TRANSACTION_requestDatabaseLock, data())) != 0;
            }

            @Override
            public void createNotification(String title, String msg, Uri link) throws RemoteException {
                Parcel data = data();
                data.writeString(title);
                data.writeString(msg);
                // The Uri passes through _Parcel, so a null link is allowed and is sent as the 0
                // marker.
                _Parcel.writeTypedObject(data, link, 0);
                call(TRANSACTION_createNotification, data).recycle();
            }

            @Override
            public void transferConfig(String msg) throws RemoteException {
                Parcel data = data();
                data.writeString(msg);
                call(TRANSACTION_transferConfig, data).recycle();
            }

            @Override
            public void shopCartClick(long productId, long optionId, long variantId, boolean hasGangFolgen, float price, boolean freePrice, boolean directOptionClick) throws RemoteException {
                call(TRANSACTION_shopCartClick, data(productId, optionId, variantId, hasGangFolgen, price, freePrice, directOptionClick)).recycle();
            }

            @Override
            public void shopCartLongClick(long productId, long optionId, long variantId, boolean hasGangFolgen, float price, boolean freePrice, boolean directOptionClick) throws RemoteException {
                call(TRANSACTION_shopCartLongClick, data(productId, optionId, variantId, hasGangFolgen, price, freePrice, directOptionClick)).recycle();
            }

            @Override
            public int newOrder(OrderData order) throws RemoteException {
                return readInt(call(TRANSACTION_newOrder, data(order)));
            }

            @Override
            public int newPaidOrder(PaidOrderData order) throws RemoteException {
                return readInt(call(TRANSACTION_newPaidOrder, data(order)));
            }

            @Override
            public int updateOrder(UpdateOrderData order) throws RemoteException {
                return readInt(call(TRANSACTION_updateOrder, data(order)));
            }

            /**
             * Shared final step for int results: it reads one int and recycles the reply either
             * way. newOrder and requestDatabaseLock, for example, both end here.
             */
            private static int readInt(Parcel reply) {
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * String counterpart of readInt, used by the three name and identifier getters.
             */
            private static String readString(Parcel reply) {
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }
        }
    }

    /**
     * Each object is preceded by an int marker, 1 when present and 0 for null. Writer and reader
     * must keep the marker first.
     */
    class _Parcel {
        /**
         * Returns null when the marker is 0; any nonzero marker means the object follows and is
         * decoded by creator.
         */
        static <T> T readTypedObject(final Parcel parcel, final Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * flags is passed to writeToParcel unchanged, so the object receives the Stub's
         * PARCELABLE_WRITE_RETURN_VALUE for return values and the Proxy's 0 for arguments.
         */
        static <T extends Parcelable> void writeTypedObject(final Parcel parcel, final T parcelable, final int flags) {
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
