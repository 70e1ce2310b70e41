/*
 * Sends a startup request to the terminal and reports the outcome as an administration result. The
 * request carries posData, plus private data built from the context's builder when the request is
 * made. After the inherited journal printer handling, the journal receipt is also printed. Success
 * and failure replies go through one converter, which logs the startup and returns only the
 * overall result as the state.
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

public class StartupStateMachine extends AbstractOpiNlStateMachine<StartupStateMachine, ServiceResponse> {
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // The private data builder is resolved here, so the request includes whatever it holds at
        // send time.
        return ServiceRequest.builder()
                .requestType(RequestType.STARTUP.value())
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
        super.handleProcessingJournalPrinter();
        handlePrintJournalReceipt();
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse response) {
        return convertServiceResponseToResult(response);
    }

    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse response) {
        return convertServiceResponseToResult(response);
    }

    /**
     * Used by both paths, so a failed startup is logged and reported in the same way and differs
     * only in its state value.
     */
    private Result convertServiceResponseToResult(ServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("startup")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        return Result.builder()
            .initialiseAsAdministrationResult()
            .withState(response.overallResultType().value())
            .build();
    }

    /**
     * Startup never asks for identification or signatures.
     */
    @Override
    protected boolean requestCustomerIdentification(ServiceResponse response) {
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

    public static class Builder
            extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<StartupStateMachine, StartupStateMachine.Builder, ServiceResponse> {

        @Override
        protected StartupStateMachine createConstruction() {
            return new StartupStateMachine();
        }
    }
}
