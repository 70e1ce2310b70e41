/*
 * Asks the terminal to show its start menu and reports the reply as an administration result with
 * no payment details. The request targets the local device. Success and failure replies share one
 * conversion, which logs the action and copies only the reply's overall state.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TargetType;

public class StartMenuStateMachine extends AbstractOpiNlStateMachine<StartMenuStateMachine, ServiceResponse> {
    /**
     * Uses the plain ServiceRequest rather than a card request, so no amount or request id is
     * sent.
     */
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        return ServiceRequest.builder()
                .requestType(RequestType.START_MENU.value())
                .target(TargetType.LOCAL.value())
                .workstationId(context.workstationId())
                .posData(context.posData())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    /**
     * Builds an empty administration result whose only content is the reply's overall result
     * value.
     */
    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse response) {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("display start menu")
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
     * A failed start menu gives the same kind of result, told apart only by its state.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse response) {
        return convertServiceResponseToSuccessResult(response);
    }

    /**
     * No signature or identification is ever requested for this flow, whatever the reply says.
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

    /**
     * Registers this machine as an administration flow.
     */
    public static class Builder extends AbstractAdministrationFlowBuilder<StartMenuStateMachine, Builder, ServiceResponse> {

        @Override
        protected StartMenuStateMachine createConstruction() {
            return new StartMenuStateMachine();
        }
    }
}
