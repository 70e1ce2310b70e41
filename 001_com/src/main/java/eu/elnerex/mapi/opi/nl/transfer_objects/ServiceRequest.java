/*
 * Models a service request whose Simple XML root element is ServiceRequest, adding an optional
 * target string and event to the fields of AbstractServiceRequest. Lombok's SuperBuilder generates
 * a builder alongside the two explicit constructors.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;


import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@lombok.experimental.SuperBuilder
@Root(name = "ServiceRequest")
@XmlRootElement
public class ServiceRequest extends AbstractServiceRequest {

    @XmlElement(name="Target")
    @Element(name="Target", required = false)
    private String target;

    @XmlElement(name = "Event")
    @Element(name = "Event", required = false)
    protected Event event;

    public ServiceRequest() {
    }

    public ServiceRequest(String target, Event event) {
        this.target = target;
        this.event = event;
    }

    public String target() {
        return target;
    }

    public Event event() {
        return event;
    }

    /**
     * Converts the raw target on every call and returns null when TargetType finds no match.
     */
    public TargetType targetType() {
        return TargetType.findByValue(target).orElse(null);
    }

}
