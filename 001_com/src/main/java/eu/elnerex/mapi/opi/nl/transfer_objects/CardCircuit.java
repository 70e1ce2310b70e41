/*
 * Holds one card circuit entry read from XML: the DisplayName and Module attributes plus the
 * circuit name as element text. JAXB and Simple XML annotations map the same fields, and the
 * accessors only return them.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class CardCircuit {
    @XmlAttribute(name = "DisplayName")
    @Attribute(name = "DisplayName", required = false)
    private String displayName;

    @XmlAttribute(name = "Module")
    @Attribute(name = "Module", required = false)
    private String module;

    @XmlValue
    @Text(required = false)
    private String cardCircuit;


    public String displayName() {
        return displayName;
    }

    public String module() {
        return module;
    }

    public String cardCircuit() {
        return cardCircuit;
    }
}
