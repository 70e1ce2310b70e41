/*
 * Holds the card circuits returned in a response, each as a repeated CardCircuit element directly
 * under the parent. The no-arg constructor lets XML libraries create the object before filling the
 * list.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.ElementList;

import java.util.List;

public class ResponseCardCircuitCollection {

    @XmlElement(name="CardCircuit")
    @ElementList(required = false, entry = "CardCircuit", inline = true)
    private List<CardCircuit> cardCircuits;

    public ResponseCardCircuitCollection(List<CardCircuit> cardCircuits) {
        this.cardCircuits = cardCircuits;
    }

    public ResponseCardCircuitCollection() {
    }

    public List<CardCircuit> cardCircuits() {
        return cardCircuits;
    }
}
