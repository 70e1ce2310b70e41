/*
 * Carries one column name and an int type code between processes. The parcel holds them as a
 * string followed by an int, and the two getters are the only way to read them once the object has
 * been decoded.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A column another app wants added to a table: name and type code.
 */
public class AlterTableItems implements Parcelable {
    private String field;
    private int fieldType;

    public String getField() {
        return field;
    }

    public int getFieldType() {
        return fieldType;
    }

    /**
     * The reads must mirror writeToParcel exactly, field first and fieldType second; swapping them
     * would misread this item and every value that follows it in the parcel.
     */
    protected AlterTableItems(Parcel in) {
        field = in.readString();
        fieldType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(field);
        out.writeInt(fieldType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlterTableItems> CREATOR = new Creator<AlterTableItems>() {
        @Override
        public AlterTableItems createFromParcel(Parcel in) {
            return new AlterTableItems(in);
        }

        @Override
        public AlterTableItems[] newArray(int size) {
            return new AlterTableItems[size];
        }
    };
}
