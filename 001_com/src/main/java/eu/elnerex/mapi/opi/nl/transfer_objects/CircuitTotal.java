/*
 * Holds one per-circuit total read from XML: the card circuit, acquirer and payment count as
 * attributes, and the amount as a nested TotalAmount element. All attributes stay strings, so the
 * payment count is neither parsed nor checked here.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.nl.util.TotalAmountConverter;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

public class CircuitTotal {
    @XmlAttribute(name = "CardCircuit")
    @Attribute(name = "CardCircuit", required = false)
    private String cardCircuit;
    @Attribute(name = "NumberOfPayments", required = false)
    @XmlAttribute(name = "NumberOfPayments")
    private String numberOfPayments;
    @Attribute(name = "Acquirer", required = false)
    @XmlAttribute(name = "Acquirer")
    private String acquirer;
    /**
     * Simple XML converts this element with TotalAmountConverter, while JAXB binds it with its own
     * default mapping.
     */
    @Element(name = "TotalAmount", required = false)
    @XmlElement(name = "TotalAmount")
    @Convert(TotalAmountConverter.class)
    private TotalAmount totalAmount;

    public String cardCircuit() {
        return cardCircuit;
    }

    public String numberOfPayments() {
        return numberOfPayments;
    }

    public String acquirer() {
        return acquirer;
    }

    public TotalAmount totalAmount() {
        return totalAmount;
    }
}
