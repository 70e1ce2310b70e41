package eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine;

import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;

/**
 * Attended abort: the abort request and result handling of AbortStateMachine as they are.
 */
public class AttendedAbortStateMachine extends AbortStateMachine {

  public static class Builder extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<AbortStateMachine, AttendedAbortStateMachine.Builder, CardServiceResponse> {

    @Override
    protected AttendedAbortStateMachine createConstruction() {
      return new AttendedAbortStateMachine();
    }
  }
}
