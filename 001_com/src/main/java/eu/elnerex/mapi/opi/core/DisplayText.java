/*
 * Wraps a single string that serializes as the element's text content under both JAXB and Simple
 * XML; Lombok adds a no-arg constructor and an extendable builder.
 */
package eu.elnerex.mapi.opi.core;

import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Text;

import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
public class DisplayText {

    @XmlValue
    @Text(required = false)
    private String text;

    public DisplayText(String text) {
        this.text = text;
    }

    public String text() {
        return this.text;
    }
}
