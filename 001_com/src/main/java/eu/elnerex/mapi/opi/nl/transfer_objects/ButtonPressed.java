/*
 * An XML element that names the pressed button in its optional Name attribute, mapped for both
 * Simple XML and JAXB.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ButtonPressed {

    @XmlAttribute(name = "Name")
    @Attribute(name = "Name", required = false)
    private String name;

    public ButtonPressed(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
