/*
 * Holds the terminal identifier and STAN attributes of a terminal response, both optional strings
 * that stay null when absent.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class TerminalResponse {

    @XmlAttribute(name = "TerminalID")
    @Attribute(name = "TerminalID", required = false)
    private String terminalId;

    @XmlAttribute(name = "STAN")
    @Attribute(name = "STAN", required = false)
    private String stan;

    private TerminalResponse(String s) {}

    /**
     * The only public way to build one; the no-argument constructor is private, left for
     * reflective creation while reading XML.
     */
    public TerminalResponse(String terminalId, String stan) {
        this.terminalId = terminalId;
        this.stan = stan;
    }

    public String terminalId() {
        return terminalId;
    }

    public String stan() {
        return stan;
    }

}
