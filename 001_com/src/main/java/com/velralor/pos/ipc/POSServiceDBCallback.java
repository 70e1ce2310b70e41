/*
 * Wraps an IPOSServiceDBCallback in a Parcelable type. The Creator rebuilds instances through the
 * private Parcel constructor, and writeToParcel is its counterpart. Both read and write nothing.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;

// Parcelable holder for an IPOSServiceDBCallback; the callback itself is not written to the parcel.

public class POSServiceDBCallback implements Parcelable {

    private IPOSServiceDBCallback mServiceDBCallback;

    /**
     * Only the callback is kept; clientIdentifier and handle are not stored.
     */
    public POSServiceDBCallback(String clientIdentifier, int handle, IPOSServiceDBCallback serviceDBCallback) {
        mServiceDBCallback = serviceDBCallback;
    }

    public POSServiceDBCallback() {
        mServiceDBCallback = null;
    }

    /**
     * Reads nothing from the parcel, so instances created here hold a null callback.
     */
    private POSServiceDBCallback(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

    }

    /**
     * Parcelable's required factory; newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<POSServiceDBCallback> CREATOR =
            new Parcelable.Creator<POSServiceDBCallback>() {
                public POSServiceDBCallback createFromParcel(Parcel in) {
                    return new POSServiceDBCallback(in);
                }

                public POSServiceDBCallback[] newArray(int size) {
                    return new POSServiceDBCallback[size];
                }
            };
}
