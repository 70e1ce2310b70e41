package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

public class BarCode {
    @Element(name = "Type", required = false)
    @XmlElement(name = "Type")
    private String barcodeType;
    /**
     * The barcode number is the element's own text content, while the type is a child Type
     * element.
     */
    @XmlValue
    @Text(required = false)
    private String barcodeNr;

    public BarCode(final String barcodeType, final String barcodeNr) {
        this.barcodeType = barcodeType;
        this.barcodeNr = barcodeNr;
    }

    public BarCode() {
    }

    public String barcodeType() {
        return barcodeType;
    }

    public String barcodeNr() {
        return barcodeNr;
    }
}
