/*
 * Wraps card circuit names for a request. The entries are inline, so Simple XML writes each string
 * as its own CardCircuit element directly under the parent, and the list is kept by reference.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import org.simpleframework.xml.ElementList;

import java.util.List;

public class RequestCardCircuitCollection {

    @ElementList(required = false, entry = "CardCircuit", inline = true)
    private List<String> cardCircuitCollection;

    public RequestCardCircuitCollection(List<String> cardCircuitCollection) {
        this.cardCircuitCollection = cardCircuitCollection;
    }

    public List<String> cardCircuitCollection() {
        return cardCircuitCollection;
    }
}
