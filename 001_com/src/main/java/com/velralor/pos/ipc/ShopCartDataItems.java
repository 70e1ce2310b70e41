/*
 * Carries one cart line across a process boundary as a Parcelable: product id, option ids, an
 * optional free price, a discount id and a comment. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, because a Parcel is a flat stream without field names.
 * CREATOR is what Android calls to rebuild an instance or an array on the receiving side.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the shop cart handed between the POS and another app.
 */
public class ShopCartDataItems implements Parcelable {
    private long productId;
    private long[] productOptions;
    /**
     * Boxed so that null can stand for no free price; writeValue and readValue carry that null
     * through the parcel.
     */
    private Float freePrice;
    private long discountId;
    private String comment;

    public ShopCartDataItems(long productId, long[] productOptions, Float freePrice, long discountId, String comment) {
        this.productId = productId;
        this.productOptions = productOptions;
        this.freePrice = freePrice;
        this.discountId = discountId;
        this.comment = comment;
    }

    public long getProductId() {
        return productId;
    }

    public long[] getProductOptions() {
        return productOptions;
    }

    public Float getFreePrice() {
        return freePrice;
    }

    public long getDiscountId() {
        return discountId;
    }

    public String getComment() {
        return comment;
    }

    protected ShopCartDataItems(Parcel in) {
        productId = in.readLong();
        // createLongArray returns null when a null array was written, so a missing option list
        // survives the round trip.
        productOptions = in.createLongArray();
        freePrice = (Float) in.readValue(Float.class.getClassLoader());
        discountId = in.readLong();
        comment = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(productId);
        out.writeLongArray(productOptions);
        out.writeValue(freePrice);
        out.writeLong(discountId);
        out.writeString(comment);
    }

    @Override
    public int describeContents() {
        // Zero because none of the written fields is a file descriptor.
        return 0;
    }

    public static final Creator<ShopCartDataItems> CREATOR = new Creator<ShopCartDataItems>() {
        @Override
        public ShopCartDataItems createFromParcel(Parcel in) {
            return new ShopCartDataItems(in);
        }

        @Override
        public ShopCartDataItems[] newArray(int size) {
            return new ShopCartDataItems[size];
        }
    };
}
