package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Additional line for the printed invoice, handed in by another app.
 */
public class PrinterInvoiceItem implements Parcelable {

    public PrinterInvoiceItem() {
    }

    protected PrinterInvoiceItem(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrinterInvoiceItem> CREATOR = new Creator<PrinterInvoiceItem>() {
        @Override
        public PrinterInvoiceItem createFromParcel(Parcel in) {
            return new PrinterInvoiceItem(in);
        }

        @Override
        public PrinterInvoiceItem[] newArray(int size) {
            return new PrinterInvoiceItem[size];
        }
    };
}
