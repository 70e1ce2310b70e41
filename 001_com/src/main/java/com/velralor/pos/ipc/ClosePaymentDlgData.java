/*
 * Moves the outcome of a payment dialog between processes. Both public constructors fill the same
 * payment fields, the longer one also setting items, while paymentConfig is set only through its
 * setter. writeToParcel emits longs, floats and ints in field order, with the boolean as an int
 * and items as a typed list, and the Parcel constructor reads them back in that same order.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Payment chosen in a payment dialog (up to two methods with amount and type, tip, refund flag, provider data, cart items), sent to the payment-dialog listeners.
 */
public class ClosePaymentDlgData implements Parcelable {
    private long method1;
    private float amount1;
    private int type1;
    private long method2;
    private float amount2;
    private int type2;
    private float tip;
    private boolean refund;
    private String providerData;
    private ArrayList<ShopCartDataItems> items;
    private String paymentConfig;

    /**
     * Leaves items and paymentConfig null; writeTypedList then writes a null list, which reads
     * back as null on the other side.
     */
    public ClosePaymentDlgData(long method1, float amount1, int type1, long method2, float amount2, int type2, float tip, boolean refund, String providerData) {
        this.method1 = method1;
        this.amount1 = amount1;
        this.type1 = type1;
        this.method2 = method2;
        this.amount2 = amount2;
        this.type2 = type2;
        this.tip = tip;
        this.refund = refund;
        this.providerData = providerData;
    }

    public ClosePaymentDlgData(long method1, float amount1, int type1, long method2, float amount2, int type2, float tip, boolean refund, String providerData, ArrayList<ShopCartDataItems> items) {
        this.method1 = method1;
        this.amount1 = amount1;
        this.type1 = type1;
        this.method2 = method2;
        this.amount2 = amount2;
        this.type2 = type2;
        this.tip = tip;
        this.refund = refund;
        this.providerData = providerData;
        this.items = items;
    }

    public long getMethod1() {
        return method1;
    }

    public long getMethod2() {
        return method2;
    }

    /**
     * method1 and method2 can be changed after construction, as can paymentConfig; every other
     * field is fixed once the object is built.
     */
    public void setMethod1(long method1) {
        this.method1 = method1;
    }

    public void setMethod2(long method2) {
        this.method2 = method2;
    }

    public void setPaymentConfig(String paymentConfig) {
        this.paymentConfig = paymentConfig;
    }

    protected ClosePaymentDlgData(Parcel in) {
        method1 = in.readLong();
        amount1 = in.readFloat();
        type1 = in.readInt();
        method2 = in.readLong();
        amount2 = in.readFloat();
        type2 = in.readInt();
        tip = in.readFloat();
        // refund travels as an int, 1 for true and 0 for false, because writeToParcel writes it
        // with writeInt.
        refund = in.readInt() != 0;
        providerData = in.readString();
        items = in.createTypedArrayList(ShopCartDataItems.CREATOR);
        // paymentConfig is written last and read last; adding a field on only one side, or at a
        // different position, shifts every read that follows it.
        paymentConfig = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(method1);
        out.writeFloat(amount1);
        out.writeInt(type1);
        out.writeLong(method2);
        out.writeFloat(amount2);
        out.writeInt(type2);
        out.writeFloat(tip);
        out.writeInt(refund ? 1 : 0);
        out.writeString(providerData);
        out.writeTypedList(items);
        out.writeString(paymentConfig);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClosePaymentDlgData> CREATOR = new Creator<ClosePaymentDlgData>() {
        @Override
        public ClosePaymentDlgData createFromParcel(Parcel in) {
            return new ClosePaymentDlgData(in);
        }

        @Override
        public ClosePaymentDlgData[] newArray(int size) {
            return new ClosePaymentDlgData[size];
        }
    };
}
