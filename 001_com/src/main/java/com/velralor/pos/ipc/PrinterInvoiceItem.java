package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Additional line for the printed invoice, handed in by another app. The payment keeps the lines in
 * its History, which is copied by serialisation, so the item is Serializable too.
 */
public class PrinterInvoiceItem implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private String text;

    public PrinterInvoiceItem() {
    }

    public PrinterInvoiceItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    protected PrinterInvoiceItem(Parcel in) {
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(text);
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
