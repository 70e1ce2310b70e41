package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class BarCode {
    @Attribute(name = "Type", required = false)
    @XmlAttribute(name = "Type")
    private String barcodeType;
    /**
     * The barcode number is the element's own text content, while the type is its Type
     * attribute.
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
