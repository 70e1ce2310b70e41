/*
 * Holds an e-receipt link read from XML: the URL as element text and an optional numeric UrlResult
 * attribute.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.payment.eReceipt.EReceiptUrlStatus;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class EReceipt {
    @XmlAttribute(name = "UrlResult")
    @Attribute(name = "UrlResult", required = false)
    private Integer status;

    @XmlValue
    @Text(required = false)
    private String url;

    /**
     * Converts the stored number to its decimal string and looks that string up with
     * EReceiptUrlStatus.findByValue; for example, 2 is looked up as "2".
     */
    public EReceiptUrlStatus status() {
        // the UrlResult attribute is optional
        return status == null ? null : EReceiptUrlStatus.findByValue(status.toString());
    }

    public String url() {
        return url;
    }

    @Override
    public String toString() {
        return "EReceipt{" +
                "url ='" + url + "'" +
                ", status ='" + status() + "'";
    }
}
