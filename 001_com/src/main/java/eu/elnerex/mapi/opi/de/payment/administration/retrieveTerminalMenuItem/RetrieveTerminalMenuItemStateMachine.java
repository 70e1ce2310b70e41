/*
 * Runs one terminal menu-item request for a given menu path and relays the terminal's dialogue to
 * a TerminalDelegate. After connected(), the service request is sent and the state thread blocks
 * in sendToTerminal until received() stores the reply, which handleMessageReceived then parses.
 * Device requests for input, display or printing are each answered with a device response. Each
 * such send blocks again for the next terminal message, so the exchange loops until a service
 * response arrives. That final response triggers receipt printing and success or failure
 * reporting. Every ending passes through FINALISING, which disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.retrieveTerminalMenuItem;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.de.payment.CardServiceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import org.apache.commons.lang3.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class RetrieveTerminalMenuItemStateMachine extends PaymentAdministrationStateMachine<TerminalDelegate, Void, Void> implements Channel0Client.Delegate {

    /**
     * Set by the abort callback, sent once in the next device response, then cleared.
     */
    private boolean abort;
    /**
     * The value the user entered, sent once in the next device response and then cleared.
     */
    private String input;
    /**
     * The command that the entered input answers, copied from the device request by the input
     * callback. It stays null when the user aborted.
     */
    private String command;
    private String menuPath;
    private CardServiceRequest request;
    private ServiceResponse serviceResponse;
    /**
     * Filled from printer device requests, then replaced by the service response's merchant
     * receipt when that is non-empty. Printed only once the service response arrives.
     */
    private List<String> merchantReceipt = new ArrayList<>();
    /**
     * Filled from printer-receipt device requests, then replaced by the service response's
     * customer receipt when that is non-empty.
     */
    private List<String> customerReceipt = new ArrayList<>();

    public RetrieveTerminalMenuItemStateMachine(
            XmlSerializer xmlSerializer,
            OpiService opiService,
            ExternalTerminal terminal) {
        super(xmlSerializer, opiService, terminal);

    }

    /**
     * menuPath is kept until the connection succeeds and START_MENU sends it.
     */
    public void menu(TerminalDelegate delegate, String menuPath) {
        MPALogging.log("Retrieve terminal menu item started");
        this.delegate = delegate;
        this.menuPath = menuPath;
        opiService.addDelegate(this);
        moveTo(State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + state);
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                break;
            case START_MENU:
                startMenu();
                break;
            case SERVICE_RESPONSE_RECEIVED:
                serviceResponseReceived();
                break;
            case COMMUNICATE_SUCCESS_STATE:
                communicateSuccessState();
                break;
            case SEND_DEVICE_RESPONSE:
                sendDeviceResponse();
                break;
            case DISPLAY_OUTPUT:
                displayOutput();
                break;
            case INPUT_COMMAND:
                inputCommand();
                break;
            case COMMUNICATE_FAILURE_STATE:
                communicateFailureState();
                break;
            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;
            case DEVICE_REQUEST_RECEIVED:
                deviceRequestReceived();
                break;
            case PRINTER_OUT:
                printerOut();
                break;
            case PRINTER_RECEIPT_OUT:
                printerReceiptOut();
                break;
            case FINALISING:
                finalising();
                break;
        }
    }

    private void finalising() {
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    /**
     * Requires error to be set; every move to this state within this class sets it first.
     */
    private void communicateErrorState() {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve terminal menu item")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION).build());
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(new Error(error));
        });
        moveTo(State.FINALISING);
        // A send still waiting for a reply returns; the error has been reported here.
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Reached only from serviceResponseReceived, so serviceResponse is the final terminal reply,
     * and the whole reply is attached to the GETTING_MENU_FAILED error.
     */
    private void communicateFailureState() {
        androidMainLoopSchedulerInstance.execute(() -> {
            PaymentAdministrationResult result = PaymentAdministrationResult.failure(serviceResponse);
            delegate.onError(new Error(MAPIError.GETTING_MENU_FAILED, result));
        });
        moveTo(State.FINALISING);
    }

    private void sendDeviceResponse() {
        // input, command and abort are cleared once used, so a later printer or display
        // acknowledgement carries no earlier entry.
        DeviceResponse deviceResponse = DeviceResponse.from(deviceRequest, input, abort, command, workstationId);
        input = null;
        command = null;
        abort = false;
        sendToTerminal(toXml(deviceResponse));
    }

    private void startMenu() {
        // The single-socket request carries the menu path given to menu().
        sendToTerminal(toXml(ServiceRequest.retrieveTerminalMenuItem(workstationId, SocketMode.SINGLE_SOCKET, terminal, menuPath)));
    }

    protected void sendToTerminal(String request) {
        latch = new CountDownLatch(1);
        opiService.sendToTerminal(request);
        try {
            // Waits for received() to release the latch with the next terminal message. The error
            // state can also release it after a timeout or a lost connection.
            latch.await();
        } catch (InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(State.COMMUNICATE_ERROR_STATE);
            return;
        }
        // An error set while waiting means there is no reply to parse. The error state is entered
        // here only if it has not already run and moved on to FINALISING.
        if (error == null) {
            handleMessageReceived();
        } else if (state != State.FINALISING) {
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    protected void handleMessageReceived() {
        // Parsing happens here on the state thread, because received() only stores the raw text. A
        // service response ends the dialogue, while a device request continues it.
        if (isServiceResponse(response)) {
            serviceResponse = fromXml(response, ServiceResponse.class);
            // Receipt lines from the service response override those captured from printer device
            // requests, but only when non-empty. For example, an empty merchant receipt here keeps
            // the lines an earlier PRINTER_OUT request supplied.
            if (ObjectUtils.isNotEmpty(serviceResponse.customerReceipt())) {
                customerReceipt = serviceResponse.customerReceipt();
            }
            if (ObjectUtils.isNotEmpty(serviceResponse.merchantReceipt())) {
                merchantReceipt = serviceResponse.merchantReceipt();
            }
            moveTo(State.SERVICE_RESPONSE_RECEIVED);
        } else if (isDeviceRequest(response)) {
            deviceRequest = fromXml(response, DeviceRequest.class);
            // A message recognised as a device request that still fails to parse is treated as
            // unknown.
            if (deviceRequest != null) {
                moveTo(State.DEVICE_REQUEST_RECEIVED);
                return;
            }
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(State.COMMUNICATE_ERROR_STATE);
        } else {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    private void deviceRequestReceived() {
        // The checks run in this order, so a request flagged as both input and display is handled
        // as input. A kind matching none of the four ends the run with an error.
        if (deviceRequest.isInput()) {
            moveTo(State.INPUT_COMMAND);
        } else if (deviceRequest.isDisplayOut()) {
            moveTo(State.DISPLAY_OUTPUT);
        } else if (deviceRequest.isPrinterOut()) {
            moveTo(State.PRINTER_OUT);
        } else if (deviceRequest.isPrinterReceiptOutput()) {
            moveTo(State.PRINTER_RECEIPT_OUT);
        } else {
            stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
        }
    }

    private void stopMachineWithError(MAPIError error) {
        this.error = error;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    private void serviceResponseReceived() {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve terminal menu item")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(String.valueOf(serviceResponse.overallResult()))
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION).build());
        // The merchant receipt is posted before the customer receipt, and both before the result
        // is reported; an empty list prints nothing.
        if (!merchantReceipt.isEmpty()) {
            PaymentReceipt paymentReceipt = PaymentReceipt.builder().plainTextLines(merchantReceipt).build();
            androidMainLoopSchedulerInstance.execute(() -> delegate.printMerchantReceiptAndSignature(paymentReceipt));
        }

        if (!customerReceipt.isEmpty()) {
            PaymentReceipt paymentReceipt = PaymentReceipt.builder().plainTextLines(customerReceipt).build();
            androidMainLoopSchedulerInstance.execute(() -> delegate.printCustomerReceiptAndSignature(paymentReceipt));
        }
        // Only SUCCESS reports success; any other overall result, null included, goes to failure.
        if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
            moveTo(State.COMMUNICATE_SUCCESS_STATE);
        } else {
            moveTo(State.COMMUNICATE_FAILURE_STATE);
        }
    }

    private void communicateSuccessState() {
        successCallback(PaymentAdministrationResult.success(serviceResponse.overallResult()));
        moveTo(State.FINALISING);
    }

    private void inputCommand() {
        List<String> textLines = deviceRequest.output().textLines();
        // This local shadows the field. The callback copies it to the field only on input, so
        // after an abort the field stays null from the last clearing in sendDeviceResponse.
        String command = deviceRequest.input().command();
        input = null;
        abort = false;
        // Both prompt lines and a command are required. For example, a request with text lines but
        // an empty command ends the run with RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL.
        if (textLines != null && !textLines.isEmpty() && command != null && !command.isEmpty()) {
            // No device response is sent until the delegate calls input() or abort() on this
            // callback, either of which moves to SEND_DEVICE_RESPONSE.
            delegate.inputCommand(textLines, command, deviceRequest.input().length(), new InputCommandCallback() {
                @Override
                public void input(String value) {
                    input = value;
                    RetrieveTerminalMenuItemStateMachine.this.command = command;
                    moveTo(State.SEND_DEVICE_RESPONSE);
                }

                @Override
                public void abort() {
                    abort = true;
                    moveTo(State.SEND_DEVICE_RESPONSE);
                }
            });

        } else {
            stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
        }

    }

    /**
     * The printer text is not printed here but stored as the merchant receipt and acknowledged. It
     * is printed when the service response arrives, unless that response brings its own merchant
     * receipt.
     */
    private void printerOut() {
        if (ObjectUtils.isNotEmpty(deviceRequest.output())) {
            List<String> textLines = deviceRequest.output().textLines();
            if (ObjectUtils.isNotEmpty(textLines)) {
                merchantReceipt = textLines;
            }
        }
        moveTo(State.SEND_DEVICE_RESPONSE);
    }

    /**
     * Works like printerOut, but stores the text as the customer receipt.
     */
    private void printerReceiptOut() {
        if (ObjectUtils.isNotEmpty(deviceRequest.output())) {
            List<String> textLines = deviceRequest.output().textLines();
            if (ObjectUtils.isNotEmpty(textLines)) {
                customerReceipt = textLines;
            }
        }
        moveTo(State.SEND_DEVICE_RESPONSE);
    }

    @Override
    public void received(String response) {
        // Only stores the raw reply and releases the waiting send; unlike the repeat flow, no
        // parsing or error check happens on this callback.
        this.response = response;
        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // A lost connection after a response timeout is not reported again, because t2Timeout()
        // has already moved to the error state.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout() {
        error = MAPIError.RESPONSE_TIMEOUT;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connected() {
        // A connection leads straight to sending the menu request; there is no retry path here, so
        // a failed connection ends in the error state.
        moveTo(State.START_MENU);
    }
}
