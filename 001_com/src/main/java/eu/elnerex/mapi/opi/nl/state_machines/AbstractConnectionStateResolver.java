/*
 * Table-driven resolver that picks a state machine's next state from registered transitions. Each
 * transition holds a from-state, a to-state and a condition tested against a context. Subclasses
 * supply the transitions once, during construction. determineNextState then scans the current
 * state's transitions in registration order.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@SuppressWarnings("unused")
public abstract class AbstractConnectionStateResolver<E extends Enum<E>, C> implements StateResolver<E, C> {
    /**
     * Keyed by from-state; each list keeps registration order, which sets priority among
     * transitions from the same state.
     */
    private final Map<E, List<Connection<E, C>>> connections;

    protected AbstractConnectionStateResolver() {
        connections = new HashMap<>();

        List<Connection<E, C>> prebuiltConnections = new ArrayList<>();
        // This abstract call runs inside the superclass constructor, so subclass instance fields
        // are not yet initialised when registerConnections executes.
        registerConnections( prebuiltConnections );
        for( Connection<E, C> connection : prebuiltConnections ) {
            registerConnection( connection );
        }
    }

    @Override
    public Optional<E> determineNextState( E currentState, C context ) {
        Optional<E> next = Optional.empty();
        if( connections.containsKey( currentState ) ) {
            for( Connection<E, C> connection : connections.get( currentState ) ) {
                if( connection.condition.evaluate( context ) ) {
                    next = Optional.of( connection.toState );
                    break;
                }
            }
        }
        return next;
    }

    protected void registerConnection( Connection<E, C> connection ) {
        // Creates the list on first use so several connections can share one from-state.
        if( !connections.containsKey( connection.fromState ) ) {
            connections.put( connection.fromState, new ArrayList<>() );
        }
        connections.get( connection.fromState ).add( connection );
    }

    abstract protected void registerConnections( List<Connection<E, C>> connections );

    public interface ConnectionCondition<C> {
        boolean evaluate( C context );
    }

    public static class Connection<E extends Enum<E>, C> {
        private E fromState;
        private E toState;
        private ConnectionCondition<C> condition;

        private Connection( E fromState, E toState, ConnectionCondition<C> condition ) {
            this.fromState = fromState;
            this.toState = toState;
            this.condition = condition;
        }

        public static <E extends Enum<E>, C> Connection<E, C> create( E fromState, E toState, ConnectionCondition<C> condition ) {
            return new Connection<E, C>( fromState, toState, condition );
        }

        public E fromState() {
            return fromState;
        }

        public E toState() {
            return toState;
        }

        public ConnectionCondition<C> condition() {
            return condition;
        }
    }
}
