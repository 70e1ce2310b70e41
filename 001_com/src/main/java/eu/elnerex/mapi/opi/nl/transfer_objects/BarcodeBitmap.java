/*
 * Holds a barcode as bitmap data plus its type and number. Each is an optional child element
 * mapped for both Simple XML and Jakarta XML Binding, and the bitmap is a nested BitmapData.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;

public class BarcodeBitmap {
    @Element(name = "BitmapData", required = false)
    @XmlElement(name = "BitmapData")
    private BitmapData bitmapData;
    @Element(name = "BarcodeType", required = false)
    @XmlElement(name = "BarcodeType")
    private String barcodeType;
    @Element(name = "BarcodeNr", required = false)
    @XmlElement(name = "BarcodeNr")
    private String barcodeNr;

    /**
     * Stores all three values as given, without checks or defaults.
     */
    public BarcodeBitmap(final BitmapData bitmapData, final String barcodeType, final String barcodeNr) {
        this.bitmapData = bitmapData;
        this.barcodeType = barcodeType;
        this.barcodeNr = barcodeNr;
    }

    public BarcodeBitmap() {
    }

    public BitmapData bitmapData() {
        return bitmapData;
    }

    public String barcodeType() {
        return barcodeType;
    }

    public String barcodeNr() {
        return barcodeNr;
    }
}
