/*
 * Mutable holder for a list of card circuits, a circuit state and a list of strings. Lombok adds a
 * builder, an all-args constructor and fluent getters and setters, and any field left unset stays
 * null.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.CardCircuitStateType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Builder
@AllArgsConstructor
@Getter
@Setter
@Accessors(fluent = true)
public class CardCircuitCollectionRequest {
    private List<CardCircuit> cardCircuits;
    private CardCircuitStateType cardCircuitState;
    private List<String> cardCircuitCollection;
}
