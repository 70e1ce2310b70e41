/*
 * Models the reply to a card service request: the inherited response fields plus optional
 * Terminal, Tender, PrivateData, OriginalHeader and Flexo elements. Every element is optional for
 * Simple XML, so a missing one leaves its field null and the matching accessor returns null.
 * Lombok supplies the builder chained to AbstractResponse and the constructors the binders need.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@XmlRootElement
@Root(name = "CardServiceResponse")
@SuperBuilder
@NoArgsConstructor(force = true)
@AllArgsConstructor
public class CardServiceResponse extends AbstractResponse {
    @XmlElement(name = "Terminal")
    @Element(name = "Terminal", required = false)
    private TerminalResponse terminal;
    @XmlElement(name = "Tender")
    @Element(name = "Tender", required = false)
    private Tender tender;
    /**
     * PrivateData is the type from the shared core transfer objects package, not one from this
     * package.
     */
    @XmlElement(name = "PrivateData")
    @Element(name = "PrivateData", required = false)
    private PrivateData privateData;

    @XmlElement(name = "OriginalHeader")
    @Element(name = "OriginalHeader", required = false)
    private OriginalHeader originalHeader;

    @XmlElement(name = "Flexo")
    @Element(name = "Flexo", required = false)
    private Flexo flexo;

    public TerminalResponse terminal() {
        return terminal;
    }

    public Tender tender() {
        return tender;
    }

    public PrivateData privateData() {
        return privateData;
    }

    public OriginalHeader originalHeader() {
        return originalHeader;
    }

    public Flexo flexo() {
        return flexo;
    }
}
