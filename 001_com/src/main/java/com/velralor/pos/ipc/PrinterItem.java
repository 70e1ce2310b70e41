/*
 * Carries a rendered document to the printer listeners across a process boundary: the file name,
 * order type, copy number and document data as one string. The public constructor sets all four
 * fields, writeToParcel writes them in that order, and the parcel constructor reads them back in
 * the same order. No getters are defined.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A printed document (PDF, as Base64) handed to the printer listeners.
 */
public class PrinterItem implements Parcelable {
    private String fileName;
    private int orderType;
    private long copyNumber;
    private String pdfData;

    public PrinterItem(String fileName, int orderType, long copyNumber, String pdfData) {
        this.fileName = fileName;
        this.orderType = orderType;
        this.copyNumber = copyNumber;
        this.pdfData = pdfData;
    }

    protected PrinterItem(Parcel in) {
        fileName = in.readString();
        orderType = in.readInt();
        copyNumber = in.readLong();
        pdfData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fileName);
        out.writeInt(orderType);
        out.writeLong(copyNumber);
        // pdfData is written as a single string, so its full length counts toward the binder
        // transaction size. Base64 text is about four thirds the size of the bytes it encodes.
        out.writeString(pdfData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrinterItem> CREATOR = new Creator<PrinterItem>() {
        @Override
        public PrinterItem createFromParcel(Parcel in) {
            return new PrinterItem(in);
        }

        @Override
        public PrinterItem[] newArray(int size) {
            return new PrinterItem[size];
        }
    };
}
