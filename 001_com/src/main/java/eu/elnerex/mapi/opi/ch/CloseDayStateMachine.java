/*
 * State machine for the day-closing request on the shared OPI NL flow. It sends a ServiceRequest
 * whose POS data has the shift number set to "0", together with the workstation id and private
 * data, and parses a ServiceResponse. Both outcomes are logged as a completed "close day" terminal
 * action and returned as an administration result carrying the overall result value. After the
 * base journal-printer handling, it also prints the journal receipt.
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
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

public class CloseDayStateMachine extends AbstractOpiNlStateMachine<CloseDayStateMachine, ServiceResponse> {

    public static class Builder extends AbstractAdministrationFlowBuilder<CloseDayStateMachine, Builder, ServiceResponse> {
        @Override
        protected CloseDayStateMachine createConstruction() {
            return new CloseDayStateMachine();
        }
    }

    public CloseDayStateMachine() {
        super();
    }

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // posData gets whatever calling shiftNumber("0") on the context's POS data returns, so the
        // shift number is fixed to "0" for this request. Private data is built fresh from the
        // context.
        return ServiceRequest
                .builder()
                .requestType(RequestType.CLOSE_DAY.value())
                .workstationId(context.workstationId())
                .posData(context.posData().shiftNumber("0"))
                .privateData(context.privateData().build())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    @Override
    protected void handleProcessingJournalPrinter() {
        // The base handling has to run before the receipt print. Removing the second call would
        // stop the journal receipt from printing.
        super.handleProcessingJournalPrinter();
        handlePrintJournalReceipt();
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse response) {
        // The action type "close day" is the label searched for in the terminal-action logs.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("close day")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        return Result.builder().initialiseAsAdministrationResult().withState(response.overallResultType().value()).build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse response) {
        // The failure log and result are the same as on success, so only the state value shows how
        // the day closing ended.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("close day")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        return Result.builder().initialiseAsAdministrationResult().withState(response.overallResultType().value()).build();
    }

    @Override
    protected boolean requestCustomerIdentification(ServiceResponse response) {
        // Closing the day is an administration action with no cardholder or merchant involved, so
        // none of the three prompts is ever requested.
        return false;
    }

    @Override
    protected boolean requestCustomerSignature(ServiceResponse response) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(ServiceResponse response) {
        return false;
    }

}
