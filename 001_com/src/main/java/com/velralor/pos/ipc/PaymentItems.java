/*
 * Defines a Parcelable with no fields. writeToParcel writes nothing and the parcel constructor
 * reads nothing, so every instance that crosses a process boundary arrives as a new, empty object
 * of the same type.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a payment that another app closed.
 */
public class PaymentItems implements Parcelable {

    public PaymentItems() {
    }

    protected PaymentItems(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentItems> CREATOR = new Creator<PaymentItems>() {
        @Override
        public PaymentItems createFromParcel(Parcel in) {
            return new PaymentItems(in);
        }

        @Override
        public PaymentItems[] newArray(int size) {
            return new PaymentItems[size];
        }
    };
}
