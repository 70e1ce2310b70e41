/*
 * Called when the state machine it is registered on stops.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

public interface OnStateMachineStoppedListener {
    void onStateMachineStopped();
}
