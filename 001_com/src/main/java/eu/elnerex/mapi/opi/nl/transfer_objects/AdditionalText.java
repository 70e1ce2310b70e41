/*
 * An XML element whose text content is the additional text, with an optional Type attribute; it is
 * mapped for both Simple XML and JAXB.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.NoArgsConstructor;

/**
 * The XML readers create an instance through this no-argument constructor and then fill in the
 * fields.
 */
@NoArgsConstructor
public class AdditionalText {

    @Text(required = false)
    @XmlValue
    private String text;

    @Attribute(name = "Type", required = false)
    @XmlAttribute(name = "Type")
    private String type;

    public AdditionalText(String text, String type) {
        this.text = text;
        this.type = type;
    }

    public String text() {
        return text;
    }

    public String type() {
        return type;
    }
}
