/*
 * A named parameter in XML, with a Name attribute and the value as element text, mapped for Simple
 * XML and JAXB.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.NoArgsConstructor;

/**
 * Both XML readers build the object through this no-argument constructor and then set its fields.
 */
@NoArgsConstructor
public class Param {

    @XmlAttribute(name = "Name")
    @Attribute(name = "Name", required = false)
    private String name;

    @XmlValue
    @Text(required = false)
    private String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String name() {
        return name;
    }

    public String value() {
        return value;
    }
}
