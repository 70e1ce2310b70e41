/*
 * Wraps the pre-authorisation records read from XML. The list is inline, so each
 * PreAuthorisationRecord element sits directly under this one, and the list is null when none are
 * present.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.ElementList;

import java.util.List;

public class PreAuthorisationAdministration {

    @XmlElement(name="PreAuthorisationRecord")
    @ElementList(inline = true, name="PreAuthorisationRecord", required = false)
    private List<PreAuthorisationRecord> preAuthorisationRecords;

    public List<PreAuthorisationRecord> preAuthorisationRecords() {
        return preAuthorisationRecords;
    }
}
