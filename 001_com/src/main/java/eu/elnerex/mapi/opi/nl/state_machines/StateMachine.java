/*
 * A startable state machine whose stop listener setter returns S for chaining.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

public interface StateMachine<S> {

    void start();

    S onStateMachineStoppedListener(OnStateMachineStoppedListener onStateMachineStoppedListener);
}
