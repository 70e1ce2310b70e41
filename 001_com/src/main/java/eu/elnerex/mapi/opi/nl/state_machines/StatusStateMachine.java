/*
 * Sends a GET_STATUS service request to the terminal and turns the returned ServiceResponse into
 * an administration Result. The nested Builder can set a flag before the machine runs;
 * getServiceRequest then asks for the list of open pre-authorisations through the context's POS
 * data. On success the Result holds the overall state, a TerminalConfiguration built from the
 * response's overall status, the open pre-authorisations and the terminal id. On failure it holds
 * only the state. Both paths first log a completed "status" terminal action, and all three prompt
 * hooks return false, so the flow never asks for identification or signatures.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ReaderStatus;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

import org.apache.commons.lang3.ObjectUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class StatusStateMachine extends AbstractOpiNlStateMachine<StatusStateMachine, ServiceResponse> {

    /**
     * False unless Builder.requestListOfOpenPreAuthorisations sets it. It is read once, when
     * getServiceRequest builds the request.
     */
    private boolean requestListOfOpenPreAuthorisations;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Only a true flag is written. When the flag is false, the context's POS data keeps
        // whatever value it already held, because this code never writes false.
        if (requestListOfOpenPreAuthorisations) {
            context.posData().requestListOfOpenPreAuthorisations(true);
        }
        // The context's own posData instance goes into the request, so the flag set just above
        // reaches the terminal.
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
    protected Result convertServiceResponseToSuccessResult(final ServiceResponse response) {
        // The action status is logged as COMPLETED whatever the overall result value is; the
        // result value itself goes in terminal_action_result.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .terminalConfiguration(terminalConfiguration(response))
                .withOpenPreAuthorisations(openPreAuthorisations(response))
                .terminalId(null != response.overallStatus().identification() ? response.overallStatus().identification().identification() : null)
                .build();
    }

    /**
     * Turns each pre-authorisation record into an OpenPreAuthorisation. It pairs a TrackingToken,
     * built from the purpose and token of the record's private token item, with the optional
     * pre-auth reference, or null when that reference is absent. ObjectUtils.isEmpty counts a null
     * object as empty, and a null or empty collection too. If the administration block or its
     * record list is null or empty, the method returns an empty list, not null.
     */
    private List<OpenPreAuthorisation> openPreAuthorisations(final ServiceResponse response) {
        if (!ObjectUtils.isEmpty(response.preAuthorisationAdministration())
                && !ObjectUtils.isEmpty(response.preAuthorisationAdministration().preAuthorisationRecords())) {
            return response.preAuthorisationAdministration().preAuthorisationRecords()
                    .stream()
                    .map(preAuthorisationRecord -> {
                        TrackingToken trackingToken = TrackingToken.builder()
                                        .tokenPurpose(preAuthorisationRecord.privateData().tokenItem().tokenPurpose())
                                        .token(preAuthorisationRecord.privateData().tokenItem().token())
                                        .build();
                        return new OpenPreAuthorisation(trackingToken, preAuthorisationRecord.privateData().preAuthReferenceRequest().orElse(null));
                    }).collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Identification fields are set only when identification is present. Reader statuses come
     * next, then the configuration, terminal state, action and printer fields, which are always
     * copied even if they are null.
     */
    private TerminalConfiguration terminalConfiguration(final ServiceResponse response) {
        TerminalConfiguration.TerminalConfigurationBuilder terminalConfigurationBuilder = TerminalConfiguration.builder();
        if (null != response.overallStatus().identification()) {
            terminalConfigurationBuilder
                    .hardware(response.overallStatus().identification().hardware())
                    .serialNumber(response.overallStatus().identification().serialNumber());
        }
        // Reader names are compared in lower case, so "ICC" and "icc" both fill the ICC slot.
        // Names other than icc, ctls or magstripe are ignored, and if the list repeats a reader,
        // each later entry is passed to the builder again.
        if (null != response.overallStatus().readerStatusList() && response.overallStatus().readerStatusList().size() != 0) {
            for (ReaderStatus readerStatus : response.overallStatus().readerStatusList()) {
                switch (readerStatus.getReader().toLowerCase()) {
                    case "icc" -> terminalConfigurationBuilder.iccReaderStatus(eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(readerStatus.getValue()));
                    case "ctls" -> terminalConfigurationBuilder.ctlsReaderStatus(eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(readerStatus.getValue()));
                    case "magstripe" -> terminalConfigurationBuilder.magstripeReaderStatus(eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(readerStatus.getValue()));
                }
            }
        }
        return terminalConfigurationBuilder
                .configurationName(response.overallStatus().configurationName())
                .configurationVersion(response.overallStatus().configurationVersion())
                .terminalState(response.overallStatus().terminalState())
                .terminalAction(response.overallStatus().terminalAction())
                .localPrinterStatus(PrinterStatusType.findByValue(response.overallStatus().localPrinterStatus()).orElse(null))
                .build();
    }

    /**
     * Returning false here and in the two hooks below means a status query never enters the
     * identification or signature steps.
     */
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
     * Unlike the success path, this Result carries no terminal configuration, pre-authorisations
     * or terminal id.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(final ServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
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

    public static class Builder extends AbstractAdministrationFlowBuilder<StatusStateMachine, StatusStateMachine.Builder, ServiceResponse> {


        @Override
        protected StatusStateMachine createConstruction() {
            return new StatusStateMachine();
        }

        /**
         * Writes the flag straight into the machine under construction. It must be called before
         * the machine sends its request, because getServiceRequest reads the flag at that point.
         */
        public StatusStateMachine.Builder requestListOfOpenPreAuthorisations(boolean requestListOfOpenPreAuthorisations) {
            this.construction.requestListOfOpenPreAuthorisations = requestListOfOpenPreAuthorisations;
            return this;
        }
    }

}
