/*
 * Sends an online agent request that can ask the terminal to show a window, to pass a command to a
 * card slot, or both, and converts the reply into an administration result. getServiceRequest
 * reads the OnlineAgentRequest set through the nested Builder and adds its parts to the context's
 * private data builder. On reply, the success path returns display and tunnel responses, and the
 * failure path returns only the tunnel response; both log the completed action first. The Optional
 * helpers follow the reply's private data, so missing parts give empty values instead of failing.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.DisplayRequest;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.request.TunnelRequest;
import eu.elnerex.mapi.core.api.response.CardSlotNo;
import eu.elnerex.mapi.core.api.response.CardStatus;
import eu.elnerex.mapi.core.api.response.result.DisplayResponse;
import eu.elnerex.mapi.core.api.response.result.TunnelResponse;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.BottomLineButton;
import eu.elnerex.mapi.opi.nl.transfer_objects.Button;
import eu.elnerex.mapi.opi.nl.transfer_objects.ButtonPressed;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tunnel;
import eu.elnerex.mapi.opi.nl.transfer_objects.Window;
import eu.elnerex.mapi.opi.nl.transfer_objects.WindowResponse;

import org.apache.commons.lang3.ObjectUtils;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class OnlineAgentStateMachine extends AbstractOpiNlStateMachine<OnlineAgentStateMachine, ServiceResponse> {

    /**
     * Set only by Builder.onlineAgentRequest; when null the request goes out with the default
     * application ID and whatever private data the context builder already holds.
     */
    private OnlineAgentRequest onlineAgentRequest;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // The builder comes from the context, so the window and tunnel entries are added to it,
        // and anything put on it earlier is sent as well.
        PrivateData.PrivateDataBuilder privateDataBuilder = context().privateData();

        // Default application ID, kept unless the request supplies a non-empty one.
        String applicationId = "OnlineAgent";
        if (ObjectUtils.isNotEmpty(onlineAgentRequest)) {
            if (ObjectUtils.isNotEmpty(onlineAgentRequest.displayRequest())) {
                DisplayRequest displayRequest = onlineAgentRequest.displayRequest();
                // A display request becomes a list with exactly one window; an empty button list
                // or bottom line button is sent as null, not as an empty value.
                privateDataBuilder.window(List.of(
                        Window.builder()
                                .targetWindow(displayRequest.name())
                                .delayedResponse(displayRequest.delayedResponse())
                                .timeout(displayRequest.timeout())
                                .screenBeep(displayRequest.screenBeep())
                                .displayLines(displayRequest.displayLines())
                                .buttons(!ObjectUtils.isEmpty(displayRequest.buttons()) ? displayRequest.buttons().stream().map(Button::new).collect(Collectors.toList()) : null)
                                .bottomLineButton(!ObjectUtils.isEmpty(displayRequest.bottomLineButton()) ? new BottomLineButton(displayRequest.bottomLineButton()) : null)
                                .eReceiptUrl(displayRequest.eReceiptUrl())
                                .build()
                ));
            }

            if (ObjectUtils.isNotEmpty(onlineAgentRequest.tunnelRequest())) {
                TunnelRequest tunnelRequest = onlineAgentRequest.tunnelRequest();
                // The card slot is sent as its value, not as the enum constant; the command is
                // passed through unchanged.
                privateDataBuilder.tunnel(Tunnel.builder()
                        .cardSlotNo(tunnelRequest.cardSlotNo().value())
                        .command(tunnelRequest.command())
                        .build());
            }

            // Example: an applicationId of "X" replaces "OnlineAgent", while a null or empty one
            // leaves the default in place.
            if (ObjectUtils.isNotEmpty(onlineAgentRequest.applicationId())) {
                applicationId = onlineAgentRequest.applicationId();
            }
        }

        return ServiceRequest.builder()
                .requestType(RequestType.ONLINE_AGENT.toString())
                .workstationId(context.workstationId())
                .applicationID(applicationId)
                .privateData(privateDataBuilder.build())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse response) {

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("OnlineAgent")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // The display response and the tunnel response are each null when the reply lacks the
        // matching private data part.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withDisplayResponse(getDisplayResponse(response))
                .withTunnel(getTunnelResponse(response))
                .withState(response.overallResultType().value())
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("OnlineAgent")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // The failure result leaves out the display response even when the reply has a window
        // response, but it keeps any tunnel response.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .withTunnel(getTunnelResponse(response))
                .build();
    }

    private DisplayResponse getDisplayResponse(ServiceResponse response) {
        // The pressed-button name uses the regular button first and falls back to the bottom line
        // button. When the window reported no result, "Unknown" is passed to ResultState.from.
        return response.privateData() != null && response.privateData().windowResponse() != null
                ? DisplayResponse.builder()
                .nameOfPressedButton(nameOfButtonPressed(response).or(() -> nameOfBottomLineButtonPressed(response)).orElse(null))
                .name(nameOfWindow(response).orElse(null))
                .result(ResultState.from(windowResult(response).orElse("Unknown")))
                .build()
                : null;
    }

    private TunnelResponse getTunnelResponse(ServiceResponse response) {
        // The slot and the card status are looked up from their raw values through findByValue.
        return ObjectUtils.isNotEmpty(response.privateData()) && ObjectUtils.isNotEmpty(response.privateData().tunnel())
                ? TunnelResponse.builder()
                .cardSlotNo(CardSlotNo.findByValue(response.privateData().tunnel().cardSlotNo()))
                .response(response.privateData().tunnel().response())
                .cardStatus(CardStatus.findByValue(response.privateData().tunnel().cardStatus()))
                .build()
                : null;
    }

    private Optional<String> nameOfWindow(ServiceResponse response) {
        // Each step gives empty on a null link, so a missing private data or window response gives
        // an empty name; the three helpers below follow the same chain.
        return Optional.ofNullable(response).map(ServiceResponse::privateData).map(PrivateData::windowResponse).map(WindowResponse::name);
    }

    private Optional<String> nameOfButtonPressed(ServiceResponse response) {
        return Optional.ofNullable(response).map(ServiceResponse::privateData).map(PrivateData::windowResponse).map(WindowResponse::buttonPressed).map(ButtonPressed::name);
    }

    private Optional<String> nameOfBottomLineButtonPressed(ServiceResponse response) {
        return Optional.ofNullable(response).map(ServiceResponse::privateData).map(PrivateData::windowResponse).map(WindowResponse::bottomLineButtonPressed).map(ButtonPressed::name);
    }

    private Optional<String> windowResult(ServiceResponse response) {
        return Optional.ofNullable(response).map(ServiceResponse::privateData).map(PrivateData::windowResponse).map(WindowResponse::result);
    }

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
     * createConstruction supplies the instance that onlineAgentRequest writes into.
     */
    public static class Builder extends AbstractAdministrationFlowBuilder<OnlineAgentStateMachine, Builder, ServiceResponse> {

        @Override
        protected OnlineAgentStateMachine createConstruction() {
            return new OnlineAgentStateMachine();
        }

        public Builder onlineAgentRequest(OnlineAgentRequest onlineAgentRequest) {
            construction.onlineAgentRequest = onlineAgentRequest;
            return this;
        }
    }
}
