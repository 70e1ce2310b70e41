/*
 * Carries an order between processes as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in the same order: table id, user id, item list, info text.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * An order placed by another app: table, user, items, info text.
 */
public class OrderData implements Parcelable {
    private long tableId;
    private long userId;
    /**
     * May be null after unmarshalling when a null list was written, because createTypedArrayList
     * then returns null.
     */
    private ArrayList<OrderDataItems> orderDataItems;
    private String info;

    public long getTableId() {
        return tableId;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public ArrayList<OrderDataItems> getOrderDataItems() {
        return orderDataItems;
    }

    public String getInfo() {
        return info;
    }

    /**
     * This is the only constructor, so instances come from a Parcel through CREATOR or from a
     * subclass.
     */
    protected OrderData(Parcel in) {
        tableId = in.readLong();
        userId = in.readLong();
        orderDataItems = in.createTypedArrayList(OrderDataItems.CREATOR);
        info = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(tableId);
        out.writeLong(userId);
        out.writeTypedList(orderDataItems);
        out.writeString(info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel code uses CREATOR to rebuild single objects and newArray to size arrays of them.
     */
    public static final Creator<OrderData> CREATOR = new Creator<OrderData>() {
        @Override
        public OrderData createFromParcel(Parcel in) {
            return new OrderData(in);
        }

        @Override
        public OrderData[] newArray(int size) {
            return new OrderData[size];
        }
    };
}
