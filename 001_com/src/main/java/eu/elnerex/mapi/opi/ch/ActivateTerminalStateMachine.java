/*
 * State machine that activates the terminal on the shared OPI NL flow. It sends a ServiceRequest
 * with the workstation id, POS data and private data, and parses a ServiceResponse. Success and
 * failure both log the overall result as a completed terminal action and return it as an
 * administration result. While the journal printer is being processed, it also prints the journal
 * receipt. No customer or merchant interaction is requested.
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

public class ActivateTerminalStateMachine extends AbstractOpiNlStateMachine<ActivateTerminalStateMachine, ServiceResponse> {

    public static class Builder extends AbstractAdministrationFlowBuilder<ActivateTerminalStateMachine, Builder, ServiceResponse> {
        @Override
        protected ActivateTerminalStateMachine createConstruction() {
            return new ActivateTerminalStateMachine();
        }
    }

    public ActivateTerminalStateMachine() {
        super();
    }

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Private data is a builder on the context and is built fresh for each request.
        return ServiceRequest
                .builder()
                .requestType(RequestType.ACTIVATE_TERMINAL.value())
                .workstationId(context.workstationId())
                .posData(context.posData())
                .privateData(context.privateData().build())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    @Override
    protected void handleProcessingJournalPrinter() {
        // The base processing runs first and the journal receipt is printed after it. Leaving out
        // the second call would skip the receipt.
        super.handleProcessingJournalPrinter();
        handlePrintJournalReceipt();
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse response) {
        // The log action type "activate terminal" identifies this flow in the terminal-action
        // logs.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("activate terminal")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // The state of the result is the raw overall result value from the terminal.
        return Result.builder().initialiseAsAdministrationResult().withState(response.overallResultType().value()).build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse response) {
        // The failure path matches the success path exactly, including status COMPLETED in the
        // log, so callers tell the outcome apart only by the state value.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("activate terminal")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        return Result.builder().initialiseAsAdministrationResult().withState(response.overallResultType().value()).build();
    }

    @Override
    protected boolean requestCustomerIdentification(ServiceResponse response) {
        // Activation needs no customer identification, customer signature or merchant signature,
        // so all three hooks return false.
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
