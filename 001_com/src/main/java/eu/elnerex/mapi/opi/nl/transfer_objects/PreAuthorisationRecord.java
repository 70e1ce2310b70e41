/*
 * Models one pre-authorisation record parsed from XML, grouping its private data, tender and
 * terminal response. All three child elements are optional and there are no setters, so each
 * getter can return null.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PreAuthorisationRecord")
public class PreAuthorisationRecord {
    @XmlElement(name="PrivateData")
    @Element(name="PrivateData", required = false)
    private PrivateData privateData;

    @XmlElement(name="Tender")
    @Element(name="Tender", required = false)
    private Tender tender;

    /**
     * The child element is named Terminal but binds to a TerminalResponse.
     */
    @XmlElement(name="Terminal")
    @Element(name="Terminal", required = false)
    private TerminalResponse terminal;

    public TerminalResponse terminal() {
        return terminal;
    }

    public Tender tender() {
        return tender;
    }

    public PrivateData privateData() {
        return privateData;
    }
}
