/*
 * Base state machine that holds the current state and an optional stop listener; subclasses decide
 * in handleState what each state does.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.opi.core.util.UsefulMethods;

@SuppressWarnings({"unused", "rawtypes"})
public abstract class AbstractStateMachine<E extends Enum<E>, S extends AbstractStateMachine<E, S>> implements StateMachine<S> {
    private E currentState;
    private OnStateMachineStoppedListener onStateMachineStoppedListener;

    public E currentState() {
        return currentState;
    }

    // Returns the concrete machine type so configuration calls can be chained.
    @SuppressWarnings( "unchecked" )
	public S onStateMachineStoppedListener( OnStateMachineStoppedListener onStateMachineStoppedListener ) {
        this.onStateMachineStoppedListener = onStateMachineStoppedListener;
        return (S) this;
    }

    protected OnStateMachineStoppedListener onStateMachineStoppedListener() {
        return onStateMachineStoppedListener;
    }

    protected void nextState( E currentState ) {
        // The state is recorded before handleState runs, so handling code and resolvers can read
        // it through currentState().
        this.currentState = currentState;
        handleState( currentState );
    }

    protected void notifyStopped() {
        // Without a listener, stopping has no effect.
        if( UsefulMethods.notNull( onStateMachineStoppedListener ) ) {
            onStateMachineStoppedListener.onStateMachineStopped();
        }
    }

    abstract protected void handleState( E currentState );
}
