/*
 * Parcelable element of UpdateOrderData naming one order item with a discount id and a payment
 * method id. Its only constructor reads a Parcel, so instances come from CREATOR, either directly
 * or through the typed list in UpdateOrderData.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One order item that another app pays or refunds.
 */
public class UpdateOrderDataItems implements Parcelable {
    private long orderItemId;
    private long discountId;
    private long paymentMethodId;

    public long getOrderItemId() {
        return orderItemId;
    }

    public long getDiscountId() {
        return discountId;
    }

    public long getPaymentMethodId() {
        return paymentMethodId;
    }

    protected UpdateOrderDataItems(Parcel in) {
        orderItemId = in.readLong();
        discountId = in.readLong();
        paymentMethodId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // All three values are untagged longs, so a change in this order would shift each one into
        // the wrong field on the reading side.
        out.writeLong(orderItemId);
        out.writeLong(discountId);
        out.writeLong(paymentMethodId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateOrderDataItems> CREATOR = new Creator<UpdateOrderDataItems>() {
        @Override
        public UpdateOrderDataItems createFromParcel(Parcel in) {
            return new UpdateOrderDataItems(in);
        }

        @Override
        public UpdateOrderDataItems[] newArray(int size) {
            return new UpdateOrderDataItems[size];
        }
    };
}
