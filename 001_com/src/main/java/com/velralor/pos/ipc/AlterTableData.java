/*
 * Carries a table name and the columns to add to it across processes. The parcel holds the name
 * string, then a typed array of AlterTableItems, and CREATOR rebuilds the object by reading them
 * in that same order.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Columns another app wants added to one table.
 */
public class AlterTableData implements Parcelable {
    private String tableName;
    private AlterTableItems[] items;

    protected AlterTableData(Parcel in) {
        tableName = in.readString();
        // createTypedArray decodes each element with AlterTableItems.CREATOR, so the element
        // layout must match what writeTypedArray produces in writeToParcel.
        items = in.createTypedArray(AlterTableItems.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(tableName);
        out.writeTypedArray(items, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlterTableData> CREATOR = new Creator<AlterTableData>() {
        @Override
        public AlterTableData createFromParcel(Parcel in) {
            return new AlterTableData(in);
        }

        @Override
        public AlterTableData[] newArray(int size) {
            return new AlterTableData[size];
        }
    };
}
