/*
 * Holds the top-level ServiceResponse XML message, readable and writable through both JAXB and
 * Simple XML since every field carries matching annotations from both libraries. Each of its five
 * child parts is optional: when an element is absent on reading, the field stays null and its
 * accessor returns null, so callers must check before use. Objects come from the no-argument
 * constructor while reading XML, or from the builder or the full constructor when built in code.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
@Root(name = "ServiceResponse")
@XmlRootElement
public class ServiceResponse extends AbstractResponse {

    /**
     * Each field uses the same element name for both libraries, so a rename must change both
     * annotations to keep the two mappings in step.
     */
    @XmlElement(name = "OverallStatus")
    @Element(name = "OverallStatus", required = false)
    private OverallStatus overallStatus;

    @XmlElement(name = "Reconciliation")
    @Element(name = "Reconciliation", required = false)
    private Reconciliation reconciliation;

    @XmlElement(name = "CardCircuitCollection")
    @Element(name = "CardCircuitCollection", required = false)
    private ResponseCardCircuitCollection cardCircuitCollection;

    @XmlElement(name = "PreAuthorisationAdministration")
    @Element(name = "PreAuthorisationAdministration", required = false)
    private PreAuthorisationAdministration preAuthorisationAdministration;

    @XmlElement(name = "PrivateData")
    @Element(name = "PrivateData", required = false)
    private PrivateData privateData;

    /**
     * Sets only this class's fields; whatever AbstractResponse holds is left as its no-argument
     * constructor sets it.
     */
    public ServiceResponse(OverallStatus overallStatus, Reconciliation reconciliation,
            ResponseCardCircuitCollection cardCircuitCollection,
            PreAuthorisationAdministration preAuthorisationAdministration, PrivateData privateData) {
        this.overallStatus = overallStatus;
        this.reconciliation = reconciliation;
        this.cardCircuitCollection = cardCircuitCollection;
        this.preAuthorisationAdministration = preAuthorisationAdministration;
        this.privateData = privateData;
    }

    public OverallStatus overallStatus() {
        return overallStatus;
    }

    public Reconciliation reconciliation() {
        return reconciliation;
    }

    public ResponseCardCircuitCollection cardCircuitCollection() {
        return cardCircuitCollection;
    }

    public PreAuthorisationAdministration preAuthorisationAdministration() {
        return preAuthorisationAdministration;
    }

    public PrivateData privateData() {
        return privateData;
    }

}
