/*
 * Sends an abort request to a payment terminal and turns the card service response into an
 * administration result. getServiceRequest builds the request, and the response is read as
 * CardServiceResponse. Both the success and the failure conversion log one terminal action and
 * copy the overall result type into the result's state. The silentAbort flag is kept here so that
 * subclasses and their builders share it, though this class never reads it. Abort never asks for
 * customer identification or for any signature.
 */
package eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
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

public abstract class AbortStateMachine extends AbstractOpiNlStateMachine<AbortStateMachine, CardServiceResponse> {

    /**
     * Defaults to false and is set through the subclass builders. Subclasses read it when they
     * build the request and the log entry.
     */
    protected boolean silentAbort = false;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        return CardServiceRequest.builder()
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
        // When no terminal is attached to the context, the protocol is logged as ATTENDED_OPI_NL
        // instead of being read from the missing terminal.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort")
                .protocol((context().terminal() != null ? context().terminal().terminalType() : ExternalTerminal.TerminalType.ATTENDED_OPI_NL).toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        return Result.builder().initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        // Failure is reported exactly like success: the same COMPLETED log entry, and a result
        // whose state carries the failing overall result type, with no error attached.
        return convertServiceResponseToSuccessResult(response);
    }

    /**
     * Abort needs no customer or merchant interaction, so all three prompt checks return false
     * whatever the response holds.
     */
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
}
