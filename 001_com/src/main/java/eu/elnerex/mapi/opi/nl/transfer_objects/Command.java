/*
 * Represents a command element whose text is the command itself, with optional length limits, a
 * timeout and an unpredictable number as attributes. Outside code can create one only through the
 * Lombok builder, because both constructors are private; the no-args constructor also lets the XML
 * binders create it.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Command {
    /**
     * The length and timeout attributes are boxed Integers, so an absent attribute stays null
     * instead of becoming zero.
     */
    @Attribute(name = "MinLength", required = false)
    @XmlAttribute(name = "MinLength")
    private Integer minLength;

    @Attribute(name = "MaxLength", required = false)
    @XmlAttribute(name = "MaxLength")
    private Integer maxLength;

    @Attribute(name = "TimeOut", required = false)
    @XmlAttribute(name = "TimeOut")
    private Integer timeOut;

    @Attribute(name = "UnpredictableNumber", required = false)
    @XmlAttribute(name = "UnpredictableNumber")
    private String unpredictableNumber;

    @Text(required = false)
    @XmlValue
    private String command;

    public Integer minLength() {
        return minLength;
    }

    public Integer maxLength() {
        return maxLength;
    }

    public Integer timeOut() {
        return timeOut;
    }

    public String unpredicatableNumber() {
        return unpredictableNumber;
    }

    public String command() {
        return command;
    }
}
