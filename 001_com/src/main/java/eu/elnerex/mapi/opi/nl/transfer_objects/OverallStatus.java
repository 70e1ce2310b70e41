/*
 * Holds a terminal's overall status for XML exchange, and each field maps to the same element name
 * under both the JAXB and Simple XML annotations. Values are stored as raw strings. The terminal
 * state and sub-state become TerminalState and TerminalAction only when their accessors are
 * called. Instances are filled either by an XML library through the fields or by the nested
 * single-use Builder.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.response.result.TerminalAction;
import eu.elnerex.mapi.core.api.response.result.TerminalState;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.Arrays;
import java.util.List;

public class OverallStatus {

    @XmlElement(name="Identification")
    @Element(name="Identification", required = false)
    private Identification identification;

    @XmlElement(name="ConfigurationName")
    @Element(name="ConfigurationName", required = false)
    private String configurationName;

    @XmlElement(name="ConfigurationVersion")
    @Element(name="ConfigurationVersion", required = false)
    private String configurationVersion;

    /**
     * Inline, so each ReaderStatus appears as a repeated element directly under the parent with no
     * wrapper element. The list stays null when no entries are present.
     */
    @XmlElement(name="ReaderStatus")
    @ElementList(inline = true, name="ReaderStatus", required = false)
    private List<ReaderStatus> readerStatusList;

    @XmlElement(name="LocalPrinterStatus")
    @Element(name="LocalPrinterStatus", required = false)
    private String localPrinterStatus;

    /**
     * The TerminalStatus and TerminalSubStatus elements feed fields named terminalState and
     * terminalAction, and the typed accessors below convert those fields.
     */
    @XmlElement(name="TerminalStatus")
    @Element(name="TerminalStatus", required = false)
    private String terminalState;

    @XmlElement(name="TerminalSubStatus")
    @Element(name="TerminalSubStatus", required = false)
    private String terminalAction;

    public Identification identification() {
        return identification;
    }

    public String configurationName() {
        return configurationName;
    }

    public String configurationVersion() {
        return configurationVersion;
    }

    public List<ReaderStatus> readerStatusList() {
        return readerStatusList;
    }

    public String localPrinterStatus() {
        return localPrinterStatus;
    }

    /**
     * The lookup runs on every call, so a string set through the Builder is first checked against
     * TerminalState here, not when it is stored.
     */
    public TerminalState terminalState() {
        return TerminalState.findByValue(terminalState);
    }

    public TerminalAction terminalAction() {
        return TerminalAction.findByValue(terminalAction);
    }

    public static class Builder {

        /**
         * Every setter writes into this one instance. build hands the instance out and nulls this
         * field, so the Builder is single-use: a later setter call throws NullPointerException and
         * a second build returns null.
         */
        private OverallStatus underConstruction = new OverallStatus();

        public Builder identification(Identification identification) {
            underConstruction.identification = identification;
            return this;
        }

        public Builder configurationName(String configurationName) {
            underConstruction.configurationName = configurationName;
            return this;
        }

        public Builder configurationVersion(String configurationVersion) {
            underConstruction.configurationVersion = configurationVersion;
            return this;
        }

        public Builder localPrinterStatus(String localPrinterStatus) {
            underConstruction.localPrinterStatus = localPrinterStatus;
            return this;
        }

        public Builder terminalState(String terminalState) {
            underConstruction.terminalState = terminalState;
            return this;
        }

        public Builder terminalAction(String terminalAction) {
            underConstruction.terminalAction = terminalAction;
            return this;
        }

        /**
         * Arrays.asList wraps the varargs array in a fixed-size list, so the stored list cannot
         * grow. Calling with no arguments stores an empty list rather than null.
         */
        public Builder readerStatusList(ReaderStatus... statuses) {
            underConstruction.readerStatusList = Arrays.asList(statuses);
            return this;
        }

        public OverallStatus build() {
            OverallStatus underConstruction = this.underConstruction;
            this.underConstruction = null;
            return underConstruction;
        }
    }
}
