/*
 * Runs one terminal operation over an OPI connection as a state machine. terminalOperation
 * registers this object with the OpiService and starts at CONNECT_TO_TERMINAL, connected() moves
 * on to sending the request, and runState dispatches each state to its handler. Each send blocks
 * its thread on a CountDownLatch until received() or the error state releases it, and the stored
 * reply then goes to handleMessageReceived. Printer and receipt device requests fill the receipt
 * lists and are each answered with a device response before the next wait. The final service
 * response hands receipts, config data and the result to the delegate on the main loop, and
 * FINALISING disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.terminalOperation;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TerminalOperationStateMachine extends PaymentAdministrationStateMachine<TerminalDelegate, Void, Void> implements Channel0Client.Delegate {

    /**
     * Printer-out lines are appended here, so several printer requests in one run build a single
     * merchant receipt; it goes to the delegate only when it is non-empty.
     */
    private List<String> merchantReceipt = new ArrayList<>();
    /**
     * Replaced, not appended to, by each receipt-output request that carries text, so the last
     * such request wins.
     */
    private List<String> customerReceipt = new ArrayList<>();
    /**
     * Each constructor sets only one of these two fields and leaves the other null; the non-null
     * one selects the request that is sent, the start log text and the ELK log branch.
     */
    private RequestType requestType;
    private TerminalAdministrationOperationType terminalAdministrationOperationType;

    public TerminalOperationStateMachine(XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal terminal, RequestType requestType) {
        super(xmlSerializer, opiService, terminal);
        this.requestType = requestType;
    }

    public TerminalOperationStateMachine(XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal terminal, TerminalAdministrationOperationType terminalAdministrationOperationType) {
        super(xmlSerializer, opiService, terminal);
        this.terminalAdministrationOperationType = terminalAdministrationOperationType;
    }

    /**
     * The delegate is stored before the state change so later callbacks have a target, and
     * registration with opiService comes before CONNECT_TO_TERMINAL so the connection callbacks
     * below can reach this object.
     */
    public void terminalOperation(TerminalDelegate delegate) {
        if (requestType != null) {
            MPALogging.log(requestType.toString() + " started");
        } else {
            MPALogging.log(terminalAdministrationOperationType.description() + " started");
        }
        this.delegate = delegate;
        opiService.addDelegate(this);

        moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                break;
            case REQUEST_TERMINAL_OPERATION:
                terminalOperation();
                break;
            case DEVICE_REQUEST_RECEIVED:
                deviceRequestReceived();
                break;
            case DISPLAY_OUTPUT:
                displayOutput();
                break;
            case SEND_DEVICE_RESPONSE:
                sendDeviceResponse();
                break;
            case PRINTER_OUT:
                printerOut();
                break;
            case PRINTER_RECEIPT_OUT:
                printerReceiptOut();
                break;
            case SERVICE_RESPONSE_RECEIVED:
                serviceResponseReceived();
                break;
            case COMMUNICATE_SUCCESS_STATE:
                communicateSuccess();
                break;
            case COMMUNICATE_FAILURE_STATE:
                communicateFailure();
                break;
            case COMMUNICATE_ERROR_STATE:
                communicateMPAErrorState();
                break;
            case FINALISING:
                finalising();
                break;
        }
    }

    /**
     * Undoes the setup done in terminalOperation: the link is closed and this object is
     * unregistered, so later connection events no longer reach it.
     */
    private void finalising() {
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    private void communicateSuccess() {
        // Only the overall result goes into the success value; the callback runs on the main loop,
        // not on the thread that reached this state.
        androidMainLoopSchedulerInstance.execute(() -> delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(serviceResponse.overallResult())));
    }

    private void communicateFailure() {
        // A failed result is reported twice: as an administration error carrying the whole service
        // response, and as a generic error tagged INITIALISATION_ERROR that wraps the same result.
        androidMainLoopSchedulerInstance.execute(() -> {
            PaymentAdministrationResult result = PaymentAdministrationResult.failure(serviceResponse);
            delegate.onPaymentAdministrationError(result);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.INITIALISATION_ERROR, result));
        });
    }

    private void communicateMPAErrorState() {
        // The camel-case name is split into words for the log, so a name such as "TerminalStatus"
        // is logged as "Terminal Status"; which operation field the constructor set picks the
        // branch.
        if (requestType == null) {
            ElkLogger.instance().log(LogRequest.builder().terminal_action_type(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(terminalAdministrationOperationType.description()), ' ')).protocol(terminal.terminalType().toString()).terminal_action_result(error.description()).terminal_action_status(LogStatus.COMPLETED).type(LogType.TERMINAL_ACTION).build());
        } else if (terminalAdministrationOperationType == null) {
            ElkLogger.instance().log(LogRequest.builder().terminal_action_type(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(requestType.value()), ' ')).protocol(terminal.terminalType().toString()).terminal_action_result(error.description()).terminal_action_status(LogStatus.COMPLETED).type(LogType.TERMINAL_ACTION).build());
        }
        // The error goes to both onError overloads: once as the MAPIError and once wrapped in an
        // Error object.
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
        });
        // FINALISING is entered before the latch is released, so the blocked send resumes in that
        // state and does not move to the error state a second time.
        moveTo(OpiStateMachine.State.FINALISING);
        // A send still waiting for a reply returns; the error has been reported here.
        if (latch != null) {
            latch.countDown();
        }
    }

    private void serviceResponseReceived() {
        // Receipts gathered from earlier device requests are passed on before the result is
        // logged, each only when it has lines.
        if (!merchantReceipt.isEmpty()) {
            PaymentReceipt receipt = PaymentReceipt.builder().plainTextLines(merchantReceipt).build();
            androidMainLoopSchedulerInstance.execute(() -> delegate.printMerchantReceiptAndSignature(receipt));
        }

        if (!customerReceipt.isEmpty()) {
            PaymentReceipt receipt = PaymentReceipt.builder().plainTextLines(customerReceipt).build();
            androidMainLoopSchedulerInstance.execute(() -> delegate.printCustomerReceiptAndSignature(receipt));
        }

        // Config data is forwarded only when the response carries it.
        if(serviceResponse != null && serviceResponse.configData() != null) {
            androidMainLoopSchedulerInstance.execute(() -> delegate.configData(serviceResponse.configData()));
        }
        if (requestType == null) {
            ElkLogger.instance().log(LogRequest.builder()
                    .terminal_action_type(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(terminalAdministrationOperationType.description()), ' '))
                    .protocol(terminal.terminalType().toString())
                    .terminal_action_result(String.valueOf(serviceResponse.overallResult()))
                    .terminal_action_status(LogStatus.COMPLETED)
                    .type(LogType.TERMINAL_ACTION)
                    .build());
        } else if (terminalAdministrationOperationType == null) {
            ElkLogger.instance().log(LogRequest.builder()
                    .terminal_action_type(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(requestType.value()), ' '))
                    .protocol(terminal.terminalType().toString())
                    .terminal_action_result(String.valueOf(serviceResponse.overallResult()))
                    .terminal_action_status(LogStatus.COMPLETED)
                    .type(LogType.TERMINAL_ACTION)
                    .build());
        }
        // Any overall result other than SUCCESS, null included, takes the failure path; FINALISING
        // is requested right after either outcome state.
        if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
            moveTo(OpiStateMachine.State.COMMUNICATE_SUCCESS_STATE);
        } else {
            moveTo(OpiStateMachine.State.COMMUNICATE_FAILURE_STATE);
        }
        moveTo(OpiStateMachine.State.FINALISING);
    }

    private void deviceRequestReceived() {
        // The kind of device request picks the handler; a request of none of these three kinds
        // triggers no transition here.
        if (deviceRequest.isDisplayOut()) {
            moveTo(OpiStateMachine.State.DISPLAY_OUTPUT);
        } else if (deviceRequest.isPrinterOut()) {
            moveTo(OpiStateMachine.State.PRINTER_OUT);
        } else if (deviceRequest.isPrinterReceiptOutput()) {
            moveTo(OpiStateMachine.State.PRINTER_RECEIPT_OUT);
        }
    }

    private void sendDeviceResponse() {
        // Answers the current device request with a DeviceResponse built from it, then blocks
        // again until the terminal's next message arrives.
        send(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
    }

    private void terminalOperation() {
        // The request is built from whichever operation field the constructor set; both variants
        // use single-socket mode.
        if (requestType != null) {
            send(toXml(ServiceRequest.terminalOperation(workstationId, SocketMode.SINGLE_SOCKET, terminal, requestType)));
        } else {
            send(toXml(ServiceRequest.terminalAdministrationOperation(workstationId, SocketMode.SINGLE_SOCKET, terminal, terminalAdministrationOperationType)));
        }
    }

    private void printerOut() {
        // Lines are added to the lines of earlier printer requests, and the reply is sent even
        // when the request carried no text.
        List<String> list = deviceRequest.output().textLines();
        if (list != null && !list.isEmpty()) {
            merchantReceipt.addAll(list);
        }
        moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
    }

    private void printerReceiptOut() {
        List<String> list = deviceRequest.output().textLines();
        if (list != null && !list.isEmpty()) {
            customerReceipt = list;
        }
        moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
    }

    /**
     * Blocks the calling thread until received() counts the latch down, or the error state releases
     * it. An error from t2Timeout() or connectionLost() triggers no transition here, because the
     * callback has already moved to the error state.
     */
    protected void send(String message) {
        // A fresh latch for each send, so a countdown that belonged to an earlier message cannot
        // release this wait.
        latch = new CountDownLatch(1);
        opiService.sendToTerminal(message);
        try {
            latch.await();
        } catch (InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
            return;
        }
        // With no error set, received() released the wait, so the stored response is processed.
        if (error == null) {
            handleMessageReceived();
        } else if (state != OpiStateMachine.State.FINALISING) {
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void received(String message) {
        // The response is stored before the countdown so the woken send reads this message.
        response = message;
        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        // A failed connect goes straight to the error state; no request has been sent at this
        // point.
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // A drop that follows a response timeout keeps RESPONSE_TIMEOUT as the reported error and
        // starts no second error pass.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout() {
        error = MAPIError.RESPONSE_TIMEOUT;
        moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connected() {
        // Only a successful connection leads to sending the operation request.
        moveTo(OpiStateMachine.State.REQUEST_TERMINAL_OPERATION);
    }
}
