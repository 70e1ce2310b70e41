/*
 * Picks the next state from the current state and context, or returns empty.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.Optional;

public interface StateResolver<E extends Enum<E>, C> {
    Optional<E> determineNextState(E currentState, C context);
}
