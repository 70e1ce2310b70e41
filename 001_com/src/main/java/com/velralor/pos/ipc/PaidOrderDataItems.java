/*
 * Carries one paid product across a process boundary: the product, discount and payment method
 * ids, the option ids, an optional free price, a comment, a secondary-tax flag and extra
 * ContentValues. Like OrderDataItems it is built only from a parcel, but its fields travel in a
 * different order: the ids come first and freePrice comes before comment. Because of this, neither
 * class's CREATOR can read the other's parcel.
 */
package com.velralor.pos.ipc;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product of a paid order placed by another app.
 */
public class PaidOrderDataItems implements Parcelable {
    private long productId;
    private long discountId;
    private long paymentMethodId;
    private long[] productOptions;
    private Float freePrice;
    private String comment;
    private boolean secTaxIfPresent;
    private ContentValues additionalValues;

    public long getProductId() {
        return productId;
    }

    public long getDiscountId() {
        return discountId;
    }

    public long getPaymentMethodId() {
        return paymentMethodId;
    }

    public long[] getProductOptions() {
        return productOptions;
    }

    public Float getFreePrice() {
        return freePrice;
    }

    public String getComment() {
        return comment;
    }

    public boolean getSecTaxIfPresent() {
        return secTaxIfPresent;
    }

    public ContentValues getAdditionalValues() {
        return additionalValues;
    }

    /**
     * Mirrors writeToParcel field by field, so any change to one order must be made in both.
     */
    protected PaidOrderDataItems(Parcel in) {
        productId = in.readLong();
        discountId = in.readLong();
        paymentMethodId = in.readLong();
        // A null option array written by writeLongArray comes back as null, not as an empty array,
        // so callers of getProductOptions must allow for null.
        productOptions = in.createLongArray();
        // readValue keeps null distinct from 0f, so an absent free price stays null after the
        // round trip.
        freePrice = (Float) in.readValue(Float.class.getClassLoader());
        comment = in.readString();
        secTaxIfPresent = in.readInt() != 0;
        // Read last because it is written last; null ContentValues round-trip as null.
        additionalValues = in.readParcelable(ContentValues.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(productId);
        out.writeLong(discountId);
        out.writeLong(paymentMethodId);
        out.writeLongArray(productOptions);
        out.writeValue(freePrice);
        out.writeString(comment);
        out.writeInt(secTaxIfPresent ? 1 : 0);
        out.writeParcelable(additionalValues, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaidOrderDataItems> CREATOR = new Creator<PaidOrderDataItems>() {
        @Override
        public PaidOrderDataItems createFromParcel(Parcel in) {
            return new PaidOrderDataItems(in);
        }

        @Override
        public PaidOrderDataItems[] newArray(int size) {
            return new PaidOrderDataItems[size];
        }
    };
}
