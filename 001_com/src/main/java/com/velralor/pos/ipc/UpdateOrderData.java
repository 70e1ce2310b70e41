/*
 * Parcelable request that lists the order items to settle, together with table, user, refund flag
 * and refund id, invoice printer and a free text. Each listed item carries its own discount id and
 * payment method id. The only constructor reads a Parcel, so every instance is built by
 * unparcelling, and the fields are exposed only through getters.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Payment or refund of existing order items by another app.
 */
public class UpdateOrderData implements Parcelable {
    private long tableId;
    private long userId;
    private boolean refund;
    private long refundId;
    private ArrayList<UpdateOrderDataItems> orderDataItems;
    private long invoicePrinterId;
    private String info;

    public long getTableId() {
        return tableId;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isRefund() {
        return refund;
    }

    public long getRefundId() {
        return refundId;
    }

    public ArrayList<UpdateOrderDataItems> getOrderDataItems() {
        return orderDataItems;
    }

    public long getInvoicePrinterId() {
        return invoicePrinterId;
    }

    public String getInfo() {
        return info;
    }

    protected UpdateOrderData(Parcel in) {
        tableId = in.readLong();
        userId = in.readLong();
        // The flag travels as an int; 1 is written for true, and any nonzero value reads back as
        // true.
        refund = in.readInt() != 0;
        refundId = in.readLong();
        // Each element is rebuilt with UpdateOrderDataItems.CREATOR, paired with writeTypedList on
        // the writing side; a null list written there reads back as null.
        orderDataItems = in.createTypedArrayList(UpdateOrderDataItems.CREATOR);
        invoicePrinterId = in.readLong();
        info = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must mirror the Parcel constructor field for field; swapping two longs would not fail
        // but would silently exchange their values.
        out.writeLong(tableId);
        out.writeLong(userId);
        out.writeInt(refund ? 1 : 0);
        out.writeLong(refundId);
        out.writeTypedList(orderDataItems);
        out.writeLong(invoicePrinterId);
        out.writeString(info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateOrderData> CREATOR = new Creator<UpdateOrderData>() {
        @Override
        public UpdateOrderData createFromParcel(Parcel in) {
            return new UpdateOrderData(in);
        }

        @Override
        public UpdateOrderData[] newArray(int size) {
            return new UpdateOrderData[size];
        }
    };
}
