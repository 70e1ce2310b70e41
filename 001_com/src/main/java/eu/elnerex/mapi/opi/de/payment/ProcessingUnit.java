/*
 * Maps a processing unit whose number is the optional PUNumber attribute and whose name is the
 * optional element text; the no-arg constructor lets Simple build it when reading.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class ProcessingUnit {

    @Attribute(name = "PUNumber", required = false)
    private Integer processingUnitNumber;

    @Text(required = false)
    private String processingUnitName;

    public ProcessingUnit(Integer processingUnitNumber, String processingUnitName) {
        this.processingUnitNumber = processingUnitNumber;
        this.processingUnitName = processingUnitName;
    }

    public ProcessingUnit() {
    }

    public Integer processingUnitNumber() {
        return processingUnitNumber;
    }

    public String processingUnitName() {
        return processingUnitName;
    }
}
