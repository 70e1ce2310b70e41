/*
 * Has no public constructor; instances come from CREATOR decoding a Parcel, as the Stub does for
 * closePayment, and the getters then read the decoded fields. Write order and read order must stay
 * identical: string, float, two longs, then the two typed lists.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Data with which another app closes a payment: provider data, tip, printer, customer, extra cart items and invoice lines.
 */
public class ClosePaymentData implements Parcelable {
    public String providerData;
    private float tip;
    private long printerId;
    private long customerId;
    private ArrayList<ShopCartDataItems> additionalShopCartDataItems;
    private ArrayList<PrinterInvoiceItem> printerInvoiceItems;

    public String getPaymentProviderData() {
        return providerData;
    }

    public float getTip() {
        return tip;
    }

    public long getPrinterId() {
        return printerId;
    }

    public long getCustomerId() {
        return customerId;
    }

    /**
     * The getter returns the list field itself, so changes the caller makes to it show up in this
     * object.
     */
    public ArrayList<ShopCartDataItems> getAdditionalShopCartDataItems() {
        return additionalShopCartDataItems;
    }

    public ArrayList<PrinterInvoiceItem> getPrinterInvoiceItems() {
        return printerInvoiceItems;
    }

    protected ClosePaymentData(Parcel in) {
        providerData = in.readString();
        tip = in.readFloat();
        printerId = in.readLong();
        customerId = in.readLong();
        // createTypedArrayList returns null when the writer passed a null list to writeTypedList,
        // so either list may be null on the receiving side.
        additionalShopCartDataItems = in.createTypedArrayList(ShopCartDataItems.CREATOR);
        printerInvoiceItems = in.createTypedArrayList(PrinterInvoiceItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(providerData);
        out.writeFloat(tip);
        out.writeLong(printerId);
        out.writeLong(customerId);
        out.writeTypedList(additionalShopCartDataItems);
        out.writeTypedList(printerInvoiceItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClosePaymentData> CREATOR = new Creator<ClosePaymentData>() {
        @Override
        public ClosePaymentData createFromParcel(Parcel in) {
            return new ClosePaymentData(in);
        }

        @Override
        public ClosePaymentData[] newArray(int size) {
            return new ClosePaymentData[size];
        }
    };
}
