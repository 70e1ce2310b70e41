/*
 * Maps a set of card circuit names plus an optional state attribute to and from XML through Simple
 * XML, with public fields set directly or through the constructor.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

public class CardCircuitCollection {
    /**
     * Inline means each CardCircuit element sits directly in the parent with no wrapping list
     * element; the list starts empty when nothing is read.
     */
    @ElementList(entry = "CardCircuit", inline = true, required = false)
    public List<String> cardCircuits = new ArrayList<>();

    @Attribute(name = "CardCircuitState", required = false)
    public String cardCircuitState;

    /**
     * Keeps the given list reference as it is, so passing null leaves the field null.
     */
    public CardCircuitCollection(List<String> cardCircuits, String cardCircuitState) {
        this.cardCircuits = cardCircuits;
        this.cardCircuitState = cardCircuitState;
    }

    /**
     * The no-argument constructor lets the serializer build an instance before filling the fields.
     */
    public CardCircuitCollection() {

    }
}
