/*
 * Carries a paid order or refund from another app across a process boundary. It holds the table
 * and user, the list of paid items, the refund flag and id, the tip, the change money, the invoice
 * printer and an info text. Instances come only from parcels through CREATOR, and
 * getOrderDataItems returns the stored list itself rather than a copy.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * A paid order (or refund) placed by another app.
 */
public class PaidOrderData implements Parcelable {
    private long tableId;
    private long userId;
    private ArrayList<PaidOrderDataItems> orderDataItems;
    private boolean refund;
    private long refundId;
    private float tip;
    private float changeMoney;
    private long invoicePrinterId;
    private String info;

    public long getTableId() {
        return tableId;
    }

    public long getUserId() {
        return userId;
    }

    public ArrayList<PaidOrderDataItems> getOrderDataItems() {
        return orderDataItems;
    }

    public boolean isRefund() {
        return refund;
    }

    public long getRefundId() {
        return refundId;
    }

    public float getTip() {
        return tip;
    }

    public float getChangeMoney() {
        return changeMoney;
    }

    public long getInvoicePrinterId() {
        return invoicePrinterId;
    }

    public String getInfo() {
        return info;
    }

    protected PaidOrderData(Parcel in) {
        tableId = in.readLong();
        userId = in.readLong();
        // createTypedArrayList builds each item through PaidOrderDataItems.CREATOR, so that
        // class's read order governs the bytes inside the list. A null list written by
        // writeTypedList comes back as null.
        orderDataItems = in.createTypedArrayList(PaidOrderDataItems.CREATOR);
        refund = in.readInt() != 0;
        refundId = in.readLong();
        // tip and changeMoney are floats, so amounts carry float rounding; for example, 0.1f is
        // stored as about 0.100000001.
        tip = in.readFloat();
        changeMoney = in.readFloat();
        invoicePrinterId = in.readLong();
        info = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(tableId);
        out.writeLong(userId);
        // Writes the list length and then each item through its own writeToParcel. The list must
        // hold PaidOrderDataItems objects, to match the CREATOR used when reading.
        out.writeTypedList(orderDataItems);
        out.writeInt(refund ? 1 : 0);
        out.writeLong(refundId);
        out.writeFloat(tip);
        out.writeFloat(changeMoney);
        out.writeLong(invoicePrinterId);
        out.writeString(info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaidOrderData> CREATOR = new Creator<PaidOrderData>() {
        @Override
        public PaidOrderData createFromParcel(Parcel in) {
            return new PaidOrderData(in);
        }

        @Override
        public PaidOrderData[] newArray(int size) {
            return new PaidOrderData[size];
        }
    };
}
