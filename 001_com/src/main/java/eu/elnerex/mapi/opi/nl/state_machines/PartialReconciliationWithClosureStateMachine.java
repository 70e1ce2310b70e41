/*
 * Runs the partial reconciliation with closure administration request and turns the terminal's
 * reply into an administration Result. The request is built from the shared context: the optional
 * shift number is first written into the context's PosData, then private data and PosData are
 * attached. Success and failure responses are both logged to ElkLogger with the same fields before
 * a Result is built, and only the failure path attaches decline information. The customer
 * identification and signature hooks all return false.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

public class PartialReconciliationWithClosureStateMachine
        extends AbstractOpiNlStateMachine<PartialReconciliationWithClosureStateMachine, ServiceResponse> {

    /**
     * Optional; set only through the Builder, and when null no shift number is sent.
     */
    private Integer shiftNumber;

    /**
     * Writes the shift number into the context's cached PosData before reading it back for the
     * request, so the value also remains on the context for any later step that reads posData().
     */
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        if (shiftNumber != null ) {
            context.posData().shiftNumber(String.valueOf(shiftNumber));
        }
        return ServiceRequest
                .builder()
                .requestType(RequestType.PARTIAL_RECONCILIATION_WITH_CLOSURE.value())
                .workstationId(context.workstationId())
                .privateData(context.privateData().build())
                .posData(context.posData())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse response) {

        // Requires context().terminal() to be set; the terminal type becomes the logged protocol.
        ElkLogger.instance().log(LogRequest
                .builder()
                .terminal_action_type("partial period closing")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        return Result
                .builder()
                .initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .build();
    }

    /**
     * Logs the same COMPLETED status and fields as the success path; only the overall result value
     * in the log tells the two apart.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse response) {
        ElkLogger.instance().log(LogRequest
                .builder()
                .terminal_action_type("partial period closing")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        return Result
                .builder()
                .initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .transactionDeclineInformation(
                        response.diagnosis() != null ?
                                new TransactionDeclineInformation(
                                        response.diagnosis().module(),
                                        response.diagnosis().hostDeclineReason(),
                                        response.diagnosis().terminalDeclineReason()
                                ) : null
                )
                .build();
    }

    /**
     * This administration flow asks for neither identification nor signatures, whatever the
     * response holds.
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
            extends AbstractAdministrationFlowBuilder<
                PartialReconciliationWithClosureStateMachine,
                Builder,
                ServiceResponse> {

        @Override
        protected PartialReconciliationWithClosureStateMachine createConstruction() {
            return new PartialReconciliationWithClosureStateMachine();
        }

        /**
         * Stores the shift number on the state machine under construction and returns the builder
         * for chaining.
         */
        public Builder shiftNumber(Integer shiftNumber) {
            construction.shiftNumber = shiftNumber;
            return this;
        }
    }
}
