/*
 * Holds a scanned barcode with its optional price as an immutable pair, and logs both values when
 * it is created.
 */
package app.ui;

import app.log.AppLog;

public final class BarcodeData {
    public final String barcode;
    public final Float price;

    public BarcodeData(String barcode, Float price) {
        this.barcode = barcode;
        this.price = price;
        AppLog.debug("BestellungFragment", "TAG Barcode: " + barcode + ", Price: " + price);
    }
}
