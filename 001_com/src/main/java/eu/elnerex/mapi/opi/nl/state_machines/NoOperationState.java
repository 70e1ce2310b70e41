/*
 * A state whose execute does nothing and returns no next state; instance() creates a new object on
 * each call.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.Optional;

public class NoOperationState<E extends Enum<E>, C> implements State<E, C> {

    private NoOperationState() {
    }

    @Override
    public Optional<E> execute(C context) {
        return Optional.empty();
    }

    public static <E extends Enum<E>, C> NoOperationState<E, C> instance() {
        return new NoOperationState<>();
    }
}
