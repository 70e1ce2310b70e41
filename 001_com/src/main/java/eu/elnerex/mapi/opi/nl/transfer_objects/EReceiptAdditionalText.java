/*
 * Groups additional text for an e-receipt: a target device, a type, a processing step and a list
 * of text entries. Simple XML writes the list inline as repeated Text elements with no wrapper,
 * and JAXB also names each item Text.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import lombok.Builder;

import java.util.List;

@Builder
public class EReceiptAdditionalText {
    @Element(name = "DeviceTarget", required = false)
    @XmlElement(name = "DeviceTarget")
    private EReceiptDeviceTarget deviceTarget;

    @Element(name = "Type", required = false)
    @XmlElement(name = "Type")
    private String type;

    @Element(name = "ProcessingStep", required = false)
    @XmlElement(name = "ProcessingStep")
    private String processingStep;

    /**
     * When the XML has no Text entries, this list stays null rather than empty.
     */
    @ElementList(entry = "Text", inline = true, required = false)
    @XmlElement(name = "Text")
    private List<AdditionalText> text;

    public EReceiptDeviceTarget deviceTarget() {
        return deviceTarget;
    }

    public String type() {
        return type;
    }

    public String processingStep() {
        return processingStep;
    }

    public List<AdditionalText> text() {
        return text;
    }
}
