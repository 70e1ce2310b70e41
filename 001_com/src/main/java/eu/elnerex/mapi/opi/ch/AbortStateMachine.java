/*
 * State machine for an abort request on the shared OPI NL flow. It supplies the request to send,
 * the response type to parse, and how a response becomes a result. Success and failure responses
 * are handled the same way: the overall result is logged as a completed terminal action and
 * returned as an administration result. Customer identification and both signature prompts are
 * always declined.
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

public class AbortStateMachine extends AbstractOpiNlStateMachine<AbortStateMachine, CardServiceResponse> {

    /**
     * Builders for administration flows create a fresh machine through this hook.
     */
    public static class Builder extends AbstractAdministrationFlowBuilder<AbortStateMachine, Builder, CardServiceResponse> {
        @Override
        protected AbortStateMachine createConstruction() {
            return new AbortStateMachine();
        }
    }

    public AbortStateMachine() {
        super();
    }

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // The workstation id comes from this machine's own context(), while the POS data comes
        // from the context argument. Unlike the ServiceRequest flows, no private data is sent.
        return CardServiceRequest
                .builder()
                .requestType(RequestType.ABORT_REQUEST.value())
                .workstationId(context().workstationId())
                .posData(context.posData())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // The state of the result is the raw overall result value from the terminal's response.
        return Result.builder().initialiseAsAdministrationResult().withState(response.overallResultType().value()).build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        // Failure goes through the success path, so a failed abort is also logged with status
        // COMPLETED and returned as an administration result.
        return convertServiceResponseToSuccessResult(response);
    }

    @Override
    protected void handleSuccessDeviceResponse() {
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse response) {
        // An abort never asks the customer or merchant for input; this and the two signature hooks
        // below all return false.
        return false;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse response) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse response) {
        return false;
    }

}
