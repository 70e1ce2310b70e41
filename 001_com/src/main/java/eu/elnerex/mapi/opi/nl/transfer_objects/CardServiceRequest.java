/*
 * Carries a card service request that adds an optional total amount and an optional card circuit
 * collection to the request fields inherited from AbstractServiceRequest. Lombok generates a
 * builder chained into the parent builder, an all-args constructor, and the no-args constructor
 * the XML binders use.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.nl.util.TotalAmountConverter;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@XmlRootElement
@SuperBuilder
@NoArgsConstructor(force = true)
@AllArgsConstructor
@Root(name = "CardServiceRequest")
public class CardServiceRequest extends AbstractServiceRequest {
    @XmlElement(name = "TotalAmount")
    @Element(name = "TotalAmount", required = false)
    @Convert(TotalAmountConverter.class)
    private TotalAmount totalAmount;
    @XmlElement(name = "CardCircuitCollection")
    @Element(name = "CardCircuitCollection", required = false)
    private RequestCardCircuitCollection requestCardCircuitCollection;

    public TotalAmount totalAmount() {
        return totalAmount;
    }

    public RequestCardCircuitCollection cardCircuitCollection() {
        return requestCardCircuitCollection;
    }
}
