/*
 * Starts an external menu session with a START_MENU service request, then serves the terminal's
 * device requests until the service response arrives. Each time the cashier display is handled,
 * the text lines of the current device request become a Menu, with the first line as title and the
 * rest as numbered items. The delegate shows that menu with a callback. The callback sends an
 * empty output acknowledgement, moves to ABORT_REQUEST, or answers with the input value the
 * request's command asks for. Shared state is the context's deviceRequest, which sendEmptyResponse
 * clears, plus fields holding the last command, amount, decimal, selected item and shown menu.
 * When the service response arrives, it is stored, the state moves on and the delegate's menu is
 * stopped.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Menu;
import eu.elnerex.mapi.core.MenuInputCallback;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.TextlineFormatting;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.LogLevel;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OutDeviceTargetType;
import eu.elnerex.mapi.opi.nl.transfer_objects.OutResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TargetType;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class SubMenuStateMachine extends AbstractOpiNlStateMachine<SubMenuStateMachine, ServiceResponse> {


    /**
     * Holds the input command of the most recent request answered through sendResponse.
     */
    private String command;
    /**
     * The last amount sent. It is an int, because the menu's amount is narrowed with intValue
     * before it is stored.
     */
    public int amount = 0;
    public Integer decimal;
    private Integer selectedItem;
    /**
     * Holds the last menu that was built. handleOutput replaces it only when a new menu comes out,
     * so a request that yields no menu shows the previous one again in handleDisplayCashier.
     */
    private Optional<Menu> out = Optional.empty();
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // A new, empty PosData is sent rather than the context's, so nothing staged in the
        // context's POS data goes with this request.
        PosData data = new PosData();
        return ServiceRequest.builder()
                .requestType(RequestType.START_MENU.value())
                .target(TargetType.EXTERN.value())
                .workstationId(context.workstationId())
                .posData(data)
                .build();
    }

    @Override
    protected void handleDisplayCashier() {
        handleOutput();
        if (out.isPresent()) {
            context().delegate().showTerminalOutputMenu(callback(), out.get());
        }
    }

    @Override
    protected void handleSuccessDeviceResponse() {
        // The base handler runs in two cases: an output-only request to a non-printer device, or a
        // request that is an input request or printer output and has no text lines. For example,
        // printer output with lines is skipped here, while an input request with no lines is
        // passed to the base handler. With no pending request the method is null, so nothing runs.
        if (isRequestOutputToNonPrinterDevice() == Boolean.TRUE ||
                (isRequestOutputToNonPrinterDevice() == Boolean.FALSE &&
                        (context().deviceRequest().output().textLines() == null || context().deviceRequest().output().textLines().size() == 0 ))) {
            super.handleSuccessDeviceResponse();
        }

    }

    /**
     * Three results. Null means no pending device request. TRUE means output-only (no input) to a
     * target other than PRINTER. FALSE means an input request or printer output.
     */
    private Boolean isRequestOutputToNonPrinterDevice() {
        DeviceRequest deviceRequest = context().deviceRequest();
        if (deviceRequest == null) {
            return null;
        } else {
            return  (deviceRequest.input() == null && deviceRequest.output().outDeviceTarget() != OutDeviceTargetType.PRINTER);

        }
    }



    private MenuInputCallback callback() {
        return new MenuInputCallback() {
            @Override
            public void execute(Menu menu, boolean skipped, boolean aborted) {
                    // A skipped menu is acknowledged with an empty response only for input
                    // requests or printer output. For output-only non-printer requests, or when no
                    // request is pending, nothing is sent.
                    if (skipped) {
                        if(isRequestOutputToNonPrinterDevice() == Boolean.FALSE)
                        {
                            sendEmptyResponse();
                        }
                    } else {
                        if (aborted) {
                            nextState(OpiNlStateMachineStateType.ABORT_REQUEST);
                        } else {
                            sendResponse(menu);
                        }
                    }

            }
        };
    }


    /**
     * Picks the value to return from the pending request's input command. If the request has no
     * input, nothing is sent. Unknown commands get an empty output acknowledgement.
     */
    private void sendResponse(Menu menu) {
        if (context().deviceRequest().input() != null) {
            command = context().deviceRequest().input().command().command();
            switch (command) {
                case "GetAmount" -> {
                    // intValue drops any fraction, so an entered amount of 12.7 is sent as 12.
                    amount = menu.amount().intValue();
                    sendInputDeviceResponse(amount);
                }
                case "GetConfirmation" -> {
                    sendInputDeviceResponse(menu.confirmation());
                }
                case "GetChar" -> {
                    sendPasswordResponse(menu);
                }
                case "GetMenu" -> {

                    selectedItem =  menu.selectedItem();
                    sendInputDeviceResponse(selectedItem);
                }
                case "GetDecimals" -> {
                    decimal =  menu.decimal();
                    sendInputDeviceResponse(decimal);
                }
                default -> sendEmptyResponse();
            }

        }
    }



    /**
     * When the command carries an unpredictable number, the menu hashes the entry with it and the
     * hash is sent. Otherwise the raw characters are sent. If the hash algorithm is unavailable,
     * the delegate gets SEND_PASSWORD_ERROR and no device response is written.
     */
    private void sendPasswordResponse(Menu menu) {
        if (context().deviceRequest().input() != null && context().deviceRequest().input().command().unpredicatableNumber() != null) {
                try {
                    sendInputDeviceResponse(menu.generateHash(context().deviceRequest().input().command().unpredicatableNumber()));
                } catch (NoSuchAlgorithmException ex) {
                    context().delegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.SEND_PASSWORD_ERROR));
                }
        } else {
            sendInputDeviceResponse(menu.chars());
        }
    }

    private void handleOutput() {
        Optional<Menu> output = processCashierDisplayOutputRequest();
        if (output.isPresent()) {
            out = output;
        }
    }

    /**
     * Builds the menu from the request's text lines. With lines "Pay", "Yes", "No" the title is
     * "Pay" and the items are {"1":"Yes","2":"No"}. A first line with null text gives the title
     * "Info". Later lines with null text are stored as null items.
     */
    private Optional<Menu> processCashierDisplayOutputRequest() {
        Integer counter = 0;
        Menu menu = new Menu();
        Map<String,String> lines = new HashMap<>();
        List<TextLine> textLines = context().deviceRequest().output().textLines();
        if ( !(context().deviceRequest().output().textLines() == null || context().deviceRequest().output().textLines().size() <= 0 )) {
            for (TextLine textLine : textLines) {
                    if (counter == 0) {
                        if (textLine.text() == null) {
                            menu.title("Info");
                        } else {
                            menu.title(textLine.text());
                        }
                    } else {
                        lines.put(String.valueOf(counter), textLine.text());
                    }
                counter += 1;
            }
            if (context().deviceRequest().input() != null) {
                menu.command(context().deviceRequest().input().command().command());
                // Length and unpredictable number are copied only for commands that carry an
                // unpredictable number, so other inputs keep the menu's defaults.
                if (context().deviceRequest().input().command().unpredicatableNumber() != null) {
                    menu.length(context().deviceRequest().input().command().maxLength());
                    menu.unpredictableNumber(context().deviceRequest().input().command().unpredicatableNumber());
                }
            }

            menu.item(lines);
            List<eu.elnerex.mapi.core.payment.TextLine> textLinesList = new ArrayList<>();
            if (textLines != null) {
                for (TextLine textLine: textLines) {
                    // Each line is also kept with its formatting: text is trimmed, and null
                    // becomes "". Height and width go through TextlineFormatting.findByValue, and
                    // the menu-item value is passed unchanged.
                    textLinesList.add(new eu.elnerex.mapi.core.payment.TextLine(textLine.text() != null ? textLine.text().trim() : "",
                            TextlineFormatting.findByValue(textLine.height()),
                            TextlineFormatting.findByValue(textLine.width()), textLine.menuItem()));
                }
            }
            menu.textLines(textLinesList);
            // A menu is offered only when its title is non-empty. A first line of "" therefore
            // yields no menu, and out keeps its previous value.
            if (!menu.title().isEmpty()) {
                return Optional.of(menu);
            }
        } else if(textLines != null && textLines.size() == 1) {
            sendEmptyResponse();
            return Optional.empty();
        }
        return Optional.empty();
    }

    private void sendEmptyResponse()
    {
        // Acknowledges the pending output with SUCCESS for the same device target and request id.
        // This is the reply used when there is nothing to send back.
        DeviceResponse deviceResponse = DeviceResponse.builder()
                .requestType(RequestType.OUTPUT.value())
                .output(DeviceResponse.buildOutput(context().deviceRequest().output().outDeviceTarget(), OutResultType.SUCCESS))
                .requestId(context().deviceRequest().requestId())
                .workstationId(context().workstationId())
                .overallResult(OverallResultType.SUCCESS.value())
                .build();

        String deviceResponseXMLContent = xmlMapper.convertToString(deviceResponse);
        log(LogLevel.TRACE, deviceResponseXMLContent);
        // The XML is written as bytes in the machine's characterEncoding, so the bytes sent match
        // the encoding the terminal expects.
        communicationDelegate.write(deviceResponseXMLContent.getBytes(characterEncoding));
        context().deviceResponse(deviceResponse);
        // Clearing the pending request makes isRequestOutputToNonPrinterDevice return null
        // afterwards. That stops later callbacks and device handling from answering the same
        // request twice.
        context().deviceRequest(null);
    }


    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }


    @Override
    protected Result convertServiceResponseToSuccessResult(final ServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("display sub menu")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        return  Result.builder()
                .initialiseAsAdministrationResult()
                .withState(response.overallResultType().value())
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(final ServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("display sub menu")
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
    protected void handleServiceResponse() {
        // The response is parsed and stored in the context before the state changes, so the next
        // state can read it from the context.
        ServiceResponse response = xmlMapper.convertToInstance(context().newTerminalMessageText(), getServiceResponseClass());
        context().serviceResponse(response);

        // requestCustomerIdentification is false for this machine, so the flow always moves to
        // ASKING_SIGNATURE.
        if (requestCustomerIdentification(response)) {
            nextState(OpiNlStateMachineStateType.ASKING_CUSTOMER_IDENTIFICATION);
        } else {
            nextState(OpiNlStateMachineStateType.ASKING_SIGNATURE);
        }
        // The delegate's menu is stopped only after the next state is chosen, once the service
        // response has ended the session.
        context().delegate().stopMenu();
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

    public static class Builder extends AbstractAdministrationFlowBuilder<SubMenuStateMachine, Builder, ServiceResponse> {

        @Override
        protected SubMenuStateMachine createConstruction() {
            return new SubMenuStateMachine();
        }

    }
}
