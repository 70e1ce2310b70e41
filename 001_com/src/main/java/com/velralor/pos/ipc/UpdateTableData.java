/*
 * Parcelable pair of a table name and a list of Long values. The sending side fills it through the
 * no-argument constructor and the setters, and the receiving side rebuilds it from a Parcel
 * through CREATOR.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Rows of one table changed in the database, reported to the database listeners.
 */
public class UpdateTableData implements Parcelable {
    private String tableName;
    private ArrayList<Long> updateData;

    public UpdateTableData() {
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setUpdateData(ArrayList<Long> updateData) {
        this.updateData = updateData;
    }

    @SuppressWarnings("unchecked")
    protected UpdateTableData(Parcel in) {
        tableName = in.readString();
        // The list goes through Java serialization, and a null list comes back as null; the
        // generic cast is unchecked, which the annotation above silences.
        updateData = (ArrayList<Long>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(tableName);
        out.writeSerializable(updateData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateTableData> CREATOR = new Creator<UpdateTableData>() {
        @Override
        public UpdateTableData createFromParcel(Parcel in) {
            return new UpdateTableData(in);
        }

        @Override
        public UpdateTableData[] newArray(int size) {
            return new UpdateTableData[size];
        }
    };
}
