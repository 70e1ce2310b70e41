package eu.elnerex.mapi.opi.core.preAuthorisation;

import hidden.jakarta.xml.bind.annotation.XmlAttribute;
import hidden.jakarta.xml.bind.annotation.XmlValue;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Text;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

/**
 * Mapped for both Simple XML and JAXB. The optional Version attribute and the text content may
 * each be null when absent.
 */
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
