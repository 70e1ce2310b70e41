/*
 * Asks the terminal to reprint its last ticket and reports only the outcome. The TICKET_REPRINT
 * card service request carries just the workstation id. The success and failure converters both
 * log a completed "retrieve last ticket" terminal action and return an administration Result that
 * holds only the overall result state. All three prompt hooks return false. The constructor is
 * private, so the nested Builder is the only way to obtain an instance.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;

public class TicketReprintOpiChStateMachine extends AbstractOpiNlStateMachine<TicketReprintOpiChStateMachine, CardServiceResponse> {

    /**
     * The constructor is private, so only the nested Builder can create instances.
     */
    private TicketReprintOpiChStateMachine() {
    }

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Only the workstation id is sent, and it is read through context(); unlike the status
        // request, no POS data is included.
        return CardServiceRequest.builder()
                .requestType(RequestType.TICKET_REPRINT.value())
                .workstationId(context().workstationId())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve last ticket")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION )
                .build());

        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .build();
    }

    /**
     * Failure returns the same shape as success, so callers tell the two apart only by the state
     * value.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve last ticket")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION )
                .build());

        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .build();
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        return false;
    }

    /**
     * Supplies new instances to the administration flow builder, which handles the rest of the
     * setup.
     */
    public static class Builder extends AbstractAdministrationFlowBuilder<TicketReprintOpiChStateMachine, Builder, CardServiceResponse> {

        @Override
        protected TicketReprintOpiChStateMachine createConstruction() {
            return new TicketReprintOpiChStateMachine();
        }
    }
}
