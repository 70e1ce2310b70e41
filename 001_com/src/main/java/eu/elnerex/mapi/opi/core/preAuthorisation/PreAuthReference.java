/*
 * Holds a pre-authorisation reference as element text with an optional Version attribute. Mapping
 * annotations are given for both Simple XML and JAXB. Lombok generates the builder and
 * constructors, and both accessors return their fields as they are, possibly null.
 */
package eu.elnerex.mapi.opi.core.preAuthorisation;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PreAuthReference {

    @Attribute(name = "Version", required = false)
    @XmlAttribute(name = "Version")
    private String version;

    @Text(required = false)
    @XmlValue
    private String authReference;

    public String version(){
        return version;
    }

    public String authReference() {
        return authReference;
    }
}
