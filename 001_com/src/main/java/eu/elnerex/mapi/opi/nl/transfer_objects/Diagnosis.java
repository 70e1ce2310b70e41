/*
 * Holds the diagnosis attributes of a message: the module and the decline reasons given by the
 * host and by the terminal. Each attribute is optional, so any of them may be null, and the
 * accessors return the raw strings.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

public class Diagnosis {
    @XmlAttribute(name = "Module")
    @Attribute(name = "Module", required = false)
    private String module;

    @XmlAttribute(name = "HostDeclineReason")
    @Attribute(name = "HostDeclineReason", required = false)
    private String hostDeclineReason;

    @XmlAttribute(name = "TerminalDeclineReason")
    @Attribute(name = "TerminalDeclineReason", required = false)
    private String terminalDeclineReason;

    public String module() {
        return module;
    }

    public String hostDeclineReason() {
        return hostDeclineReason;
    }

    public String terminalDeclineReason() {
        return terminalDeclineReason;
    }
}
