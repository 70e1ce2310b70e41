/*
 * Asks the terminal for its status and turns the reply into an administration Result. The
 * GET_STATUS request carries the workstation id and POS data. A successful reply is logged as a
 * completed "status" terminal action and mapped to a TerminalConfiguration plus a terminal id; a
 * failed reply is logged the same way and carries only the result state. All three prompt hooks
 * return false, so a status query never asks for identification or signatures. Instances come from
 * the nested Builder.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ReaderStatus;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

public class StatusStateMachine extends AbstractOpiNlStateMachine<StatusStateMachine, ServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        return ServiceRequest.builder()
                .requestType(RequestType.GET_STATUS.value())
                .workstationId(context.workstationId())
                .posData(context.posData())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse serviceResponse) {

        // Both the success and failure paths log LogStatus.COMPLETED, so the success or failure
        // outcome is found only in terminal_action_result.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION )
                .build());

        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .terminalConfiguration(terminalConfiguration(serviceResponse))
                .terminalId((serviceResponse.overallStatus().identification() != null) ? serviceResponse.overallStatus().identification().identification() : null)
                .build();
    }

    /**
     * Builds the configuration field by field; anything the reply lacks stays unset in the builder
     * rather than failing.
     */
    private TerminalConfiguration terminalConfiguration(ServiceResponse serviceResponse) {
        TerminalConfiguration.TerminalConfigurationBuilder builder = TerminalConfiguration.builder();
        if (serviceResponse.overallStatus().identification() != null) {
            builder.hardware(serviceResponse.overallStatus().identification().hardware())
                    .serialNumber(serviceResponse.overallStatus().identification().serialNumber());
        }
        // A null or empty reader list skips the reader mapping, so all three reader statuses stay
        // unset.
        if (serviceResponse.overallStatus().readerStatusList() != null && serviceResponse.overallStatus().readerStatusList().size() != 0) {
            for (ReaderStatus nextStatus : serviceResponse.overallStatus().readerStatusList()) {

                // Reader names are lower-cased first, so "ICC" and "icc" both match. A name other
                // than the three cases matches nothing and is skipped. If the same reader appears
                // twice, the later entry wins.
                switch (nextStatus.getReader().toLowerCase()) {
                    // The fully qualified core ReaderStatus is needed because the imported
                    // ReaderStatus is the transfer object being read.
                    case "magstripe" -> builder.magstripeReaderStatus(eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(nextStatus.getValue()));

                    case "icc" -> builder.iccReaderStatus(eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(nextStatus.getValue()));

                    case "ctls" -> builder.ctlsReaderStatus(eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(nextStatus.getValue()));
                }
            }
        }
        return builder.configurationName(serviceResponse.overallStatus().configurationName())
                .configurationVersion(serviceResponse.overallStatus().configurationVersion())
                .terminalState(serviceResponse.overallStatus().terminalState())
                .terminalAction(serviceResponse.overallStatus().terminalAction())
                .localPrinterStatus(PrinterStatusType.findByValue(serviceResponse.overallStatus().localPrinterStatus()).orElse(null))
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse serviceResponse) {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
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
    protected boolean requestCustomerIdentification(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestCustomerSignature(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(ServiceResponse serviceResponse) {
        return false;
    }

    /**
     * Creates the machine through createConstruction; the rest of the setup belongs to the
     * administration flow builder it extends.
     */
    public static class Builder extends AbstractAdministrationFlowBuilder<StatusStateMachine, Builder, ServiceResponse> {

        @Override
        protected StatusStateMachine createConstruction() {
            return new StatusStateMachine();
        }
    }
}
