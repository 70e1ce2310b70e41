/*
 * Holds only the event type, which both Simple XML and JAXB read and write as the optional Type
 * attribute.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

import lombok.NoArgsConstructor;

/**
 * The Event element of a ServiceRequest of type Event.
 */
@NoArgsConstructor
public class Event {

    @XmlAttribute(name = "Type")
    @Attribute(name = "Type", required = false)
    private String type;

    public Event(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }
}
