/*
 * Sends an ADMINISTRATION request whose private data has type SET_CONFIG_DATA and carries settings
 * from the TerminalAdministrationRequest given to the Builder. The terminal id, display
 * orientation and local network settings are each copied into the context's private data only when
 * they are non-empty. Success and failure both log a completed "terminal administration" action
 * and return an administration Result with only the overall state, and the prompt hooks return
 * false, so no identification or signatures are asked for.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationRequest;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.LocalNetworkData;
import eu.elnerex.mapi.opi.nl.transfer_objects.PrivateDataType;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

import org.apache.commons.lang3.ObjectUtils;

public class TerminalAdministrationStateMachine extends AbstractOpiNlStateMachine<TerminalAdministrationStateMachine, ServiceResponse> {

    /**
     * Set through Builder.administrationRequest. getServiceRequest reads its fields without a null
     * check, so it must be set before the machine sends its request.
     */
    private TerminalAdministrationRequest terminalAdministrationRequest;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // ObjectUtils.isNotEmpty rejects null, and for strings it also rejects "", so empty fields
        // are skipped. Private data that is not set here keeps whatever the context already held.
        if (ObjectUtils.isNotEmpty(terminalAdministrationRequest.terminalID())) {
            context.privateData().terminalID(terminalAdministrationRequest.terminalID());
        }
        if (ObjectUtils.isNotEmpty(terminalAdministrationRequest.displayOrientation())) {
            context.privateData().displayOrientation(terminalAdministrationRequest.displayOrientation().value());
        }
        if(ObjectUtils.isNotEmpty(terminalAdministrationRequest.terminalLocalNetworkSettings())) {
            // LocalNetworkData is built by position: dhcp, IP address, subnet mask, gateway, DNS
            // 1, DNS 2. Changing either this argument order or the constructor breaks the mapping
            // without a compile error whenever the types match.
            context.privateData().localNetworkData(new LocalNetworkData(terminalAdministrationRequest.terminalLocalNetworkSettings()
                    .dhcp(),terminalAdministrationRequest.terminalLocalNetworkSettings().ipAddress(),terminalAdministrationRequest.terminalLocalNetworkSettings()
                    .subnetMask(),terminalAdministrationRequest.terminalLocalNetworkSettings().gateway(),terminalAdministrationRequest.terminalLocalNetworkSettings()
                    .dns1(),terminalAdministrationRequest.terminalLocalNetworkSettings().dns2()));
        }

        return ServiceRequest.builder()
                .requestType(RequestType.ADMINISTRATION.value())
                .workstationId(context.workstationId())
                .posData(context.posData())
                .privateData(context.privateData()
                        .type(PrivateDataType.SET_CONFIG_DATA.value())
                        .build())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(final ServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("terminal administration")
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

    @Override
    protected boolean requestCustomerIdentification(final ServiceResponse response) {
        return false;
    }

    @Override
    protected boolean requestCustomerSignature(final ServiceResponse response) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(final ServiceResponse response) {
        return false;
    }


    /**
     * Same shape as the success result. Only the logged result value and the Result state show the
     * difference.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(final ServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("terminal administration")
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

    public static class Builder extends AbstractAdministrationFlowBuilder<TerminalAdministrationStateMachine, Builder, ServiceResponse> {

        @Override
        protected TerminalAdministrationStateMachine createConstruction() {
            return new TerminalAdministrationStateMachine();
        }

        /**
         * Stores the request directly on the machine under construction. getServiceRequest reads
         * it when the request is built.
         */
        public Builder administrationRequest(final TerminalAdministrationRequest terminalAdministrationRequest) {
            this.construction.terminalAdministrationRequest = terminalAdministrationRequest;
            return this;
        }

    }
}
