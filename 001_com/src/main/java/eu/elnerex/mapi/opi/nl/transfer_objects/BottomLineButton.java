/*
 * A button in XML, with Name and KeyBeep attributes and its value as element text, mapped for both
 * Simple XML and JAXB.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.request.type.KeyBeep;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class BottomLineButton {

    @XmlAttribute(name = "Name")
    @Attribute(name = "Name", required = false)
    private String name;

    /**
     * KeyBeep is written by its constant name, ON or OFF, and either attribute may be absent when
     * the element is read.
     */
    @XmlAttribute(name = "KeyBeep")
    @Attribute(name = "KeyBeep", required = false)
    private KeyBeep keyBeep;

    @XmlValue
    @Text(required = false)
    private String value;

    /**
     * Copies the name, key beep and value of the request button, so a null button throws
     * NullPointerException.
     */
    public BottomLineButton(eu.elnerex.mapi.core.api.request.type.Button button) {
        this.name = button.name();
        this.keyBeep = button.keyBeep();
        this.value = button.value();
    }

    public String name() {
        return name;
    }

    public KeyBeep keyBeep() {
        return keyBeep;
    }

    public String value() {
        return value;
    }
}
