package eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine;

/**
 * Attended sale: the card payment request and result handling of SaleOpiNlStateMachine as they
 * are.
 */
public class AttendedSaleOpiNlStateMachine extends SaleOpiNlStateMachine {

    public static class Builder extends SaleOpiNlStateMachine.Builder {

        @Override
        protected AttendedSaleOpiNlStateMachine createConstruction() {
            return new AttendedSaleOpiNlStateMachine();
        }
    }
}
