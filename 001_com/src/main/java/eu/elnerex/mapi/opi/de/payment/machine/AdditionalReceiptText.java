/*
 * Holds one extra receipt text and its target device, mapped to optional DeviceTarget and Text
 * elements for both JAXB and Simple XML, and built through the Lombok builder on its
 * package-private constructor.
 */
package eu.elnerex.mapi.opi.de.payment.machine;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import lombok.Builder;

public class AdditionalReceiptText {

    @XmlElement(name = "DeviceTarget")
    @Element(name = "DeviceTarget", required = false)
    private String deviceTarget;
    @XmlElement(name = "Text")
    @Element(name = "Text", required = false)
    private String text;

    @Builder
    AdditionalReceiptText(String deviceTarget, String text) {
        this.deviceTarget = deviceTarget;
        this.text = text;
    }

    public String deviceTarget() {
        return deviceTarget;
    }

    public String text() {
        return text;
    }

}
