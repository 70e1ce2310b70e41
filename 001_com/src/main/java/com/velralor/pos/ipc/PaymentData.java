/*
 * Bundles a payment amount and a status code into a Parcelable for handing a payment to another
 * app. The public constructor sets both values. They cross the process boundary as a float and
 * then an int, and are read back in that order; the class defines no getters.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Amount and status of a payment that the POS asks another app to open.
 */
public class PaymentData implements Parcelable {
    private float amount;
    private int status;

    public PaymentData(float amount, int status) {
        this.amount = amount;
        this.status = status;
    }

    protected PaymentData(Parcel in) {
        // amount is a float, so 19.99, for example, is carried as the nearest float, about
        // 19.9899998.
        amount = in.readFloat();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(amount);
        out.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentData> CREATOR = new Creator<PaymentData>() {
        @Override
        public PaymentData createFromParcel(Parcel in) {
            return new PaymentData(in);
        }

        @Override
        public PaymentData[] newArray(int size) {
            return new PaymentData[size];
        }
    };
}
