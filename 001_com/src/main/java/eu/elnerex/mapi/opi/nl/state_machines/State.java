package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.Optional;

/**
 * One state of a registerable state machine. It returns the next state, or empty to let the
 * state resolvers decide.
 */
public interface State<E extends Enum<E>, C> {
    Optional<E> execute(C context);
}
