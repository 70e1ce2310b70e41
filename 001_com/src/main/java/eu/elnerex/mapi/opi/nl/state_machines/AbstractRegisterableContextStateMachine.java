/*
 * State machine whose states are objects registered by identifier. Transitions come either from a
 * state's own result or from a chain of resolvers. start() merges the subclass registrations and
 * enters the initial state. Each handled state then runs against the context and picks the next
 * one until the last state, which signals stop.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class AbstractRegisterableContextStateMachine<E extends Enum<E>, S extends AbstractRegisterableContextStateMachine<E, S, C>, C> extends AbstractContextStateMachine<E, S, C> {
    private Map<E, State<E, C>> states;
    private List<StateResolver<E, C>> stateResolvers;

    protected AbstractRegisterableContextStateMachine( C context ) {
        super( context );

        states = new HashMap<>();
        stateResolvers = new ArrayList<>();
    }

    protected void registerState( E identifier, State<E, C> state ) {
        states.put( identifier, state );
    }

    protected void registerStateResolver( StateResolver<E, C> stateResolver ) {
        stateResolvers.add( stateResolver );
    }

    @Override
    public void start() {
        Map<E, State<E, C>> prebuiltStates = new HashMap<>();
        registerStates( prebuiltStates );
        // putAll lets a prebuilt state replace one registered earlier under the same identifier;
        // resolvers are appended after earlier ones instead.
        states.putAll( prebuiltStates );

        List<StateResolver<E, C>> prebuiltstateResolvers = new ArrayList<>();
        registerStateResolvers( prebuiltstateResolvers );
        stateResolvers.addAll( prebuiltstateResolvers );

        nextState( getInitialState() );
    }

    @Override
    protected void handleState( E currentState ) {
        // Every identifier the machine reaches must have a registered state, since the lookup
        // result is used directly.
        Optional<E> nextState = states.get( currentState ).execute( context() );

        // Whatever next state the last state returns is ignored; the stop listener is notified
        // instead.
        if( currentState != getLastState() ) {
            if( nextState.isPresent() ) {
                nextState( nextState.get() );
            } else {
                resolveNextState( currentState );
            }
        } else {
            notifyStopped();
        }
    }

    /**
     * Resolvers are asked in order and the first non-empty answer is taken. If none answers, no
     * further state is entered and no stop is notified.
     */
    private void resolveNextState( E currentState ) {
        for( StateResolver<E, C> stateResolver : stateResolvers ) {
            Optional<E> next = stateResolver.determineNextState( currentState(), context() );
            if( next.isPresent() ) {
                nextState( next.get() );
                break;
            }
        }
    }

    abstract protected E getInitialState();

    abstract protected E getLastState();

    abstract protected void registerStates( Map<E, State<E, C>> states );

    abstract protected void registerStateResolvers( List<StateResolver<E, C>> sStateResolvers );
}
