/*
 * Carries one ordered product across a process boundary as a Parcelable. The only constructor
 * reads the fields from a parcel, and writeToParcel writes them in the same order, so these two
 * sequences together define the wire format. The getters return the values that were read, and
 * there are no setters, so an instance is only ever built by CREATOR from incoming data.
 */
package com.velralor.pos.ipc;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product of an order placed by another app.
 */
public class OrderDataItems implements Parcelable {
    private long productId;
    private long[] productOptions;
    private String comment;
    private boolean secTaxIfPresent;
    private Float freePrice;
    private ContentValues additionalValues;

    public long getProductId() {
        return productId;
    }

    public long[] getProductOptions() {
        return productOptions;
    }

    public String getComment() {
        return comment;
    }

    public boolean getSecTaxIfPresent() {
        return secTaxIfPresent;
    }

    public Float getFreePrice() {
        return freePrice;
    }

    public ContentValues getAdditionalValues() {
        return additionalValues;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later read and corrupts the object.
     */
    protected OrderDataItems(Parcel in) {
        productId = in.readLong();
        productOptions = in.createLongArray();
        comment = in.readString();
        secTaxIfPresent = in.readInt() != 0;
        // readValue restores the boxed Float including null, so a null freePrice written by
        // writeValue comes back as null rather than 0f.
        freePrice = (Float) in.readValue(Float.class.getClassLoader());
        additionalValues = in.readParcelable(ContentValues.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(productId);
        out.writeLongArray(productOptions);
        out.writeString(comment);
        out.writeInt(secTaxIfPresent ? 1 : 0);
        out.writeValue(freePrice);
        // The flags are passed on to the nested ContentValues. A null value is written as a null
        // marker, which readParcelable turns back into null.
        out.writeParcelable(additionalValues, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderDataItems> CREATOR = new Creator<OrderDataItems>() {
        @Override
        public OrderDataItems createFromParcel(Parcel in) {
            return new OrderDataItems(in);
        }

        @Override
        public OrderDataItems[] newArray(int size) {
            return new OrderDataItems[size];
        }
    };
}
