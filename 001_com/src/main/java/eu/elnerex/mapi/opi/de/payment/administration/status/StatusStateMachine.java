/*
 * Asks an OPI terminal for its status and reports the result to a TerminalDelegate, using the
 * inherited delegate, error, response, latch and scheduler fields. status registers with the
 * OpiService and starts at CONNECT_TO_TERMINAL; connected moves to REQUEST_STATUS, whose send
 * blocks on a latch until received stores a reply or the error state releases it. After waking,
 * send hands the reply to the inherited handleMessageReceived, and runState handles service
 * responses, display-output device requests, device responses and errors. The success, failure and
 * error states all move to FINALISING, which disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.status;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.de.payment.CardServiceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import java.util.concurrent.CountDownLatch;

public class StatusStateMachine
        extends PaymentAdministrationStateMachine<TerminalDelegate, Void, Void> implements Channel0Client.Delegate {

    private CardServiceRequest request;

    public StatusStateMachine(XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal externalTerminal) {
        super(xmlSerializer, opiService, externalTerminal);
    }

    /**
     * Stores the caller's delegate in the inherited field and registers with the OpiService before
     * connecting; finalising undoes the registration.
     */
    public void status(TerminalDelegate delegate) {
        MPALogging.log("Status started");
        this.delegate = delegate;
        this.opiService.addDelegate(this);
        moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + state);

        // There is no default branch, so a state without a case here does nothing.
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                break;

            case REQUEST_STATUS:
                requestStatus();
                break;

            case DEVICE_REQUEST_RECEIVED:
                deviceRequestReceived();
                break;

            case FINALISING:
                finalising();
                break;

            case DISPLAY_OUTPUT:
                displayOutput();
                break;

            case SEND_DEVICE_RESPONSE:
                sendDeviceResponse();
                break;

            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;

            case COMMUNICATE_FAILURE_STATE:
                communicateFailureState();
                break;

            case COMMUNICATE_SUCCESS_STATE:
                communicateSuccessState();
                break;

            case SERVICE_RESPONSE_RECEIVED:
                serviceResponseReceived();
                break;
        }
    }

    private void finalising() {
        this.opiService.disconnect();
        this.opiService.removeDelegate(this);
    }

    private void communicateErrorState() {
        // The error is logged under the "status" action before the delegate is told.
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("status")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_result(error.description())
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );

        // One main-loop task reports the error twice, first as the MAPIError and then wrapped in a
        // result Error.
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
        });

        // FINALISING is entered before the latch is released; send checks for that state before it
        // would move to the error state again.
        moveTo(OpiStateMachine.State.FINALISING);
        // A send still waiting for a reply returns; the error has been reported here.
        if (latch != null) {
            latch.countDown();
        }
    }

    private void communicateFailureState() {
        // One failure result goes to both onPaymentAdministrationError and onError, which wraps it
        // with REQUEST_TERMINAL_STATUS_FAILED.
        androidMainLoopSchedulerInstance.execute(() -> {
            PaymentAdministrationResult result = PaymentAdministrationResult.failure(serviceResponse);
            delegate.onPaymentAdministrationError(result);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.REQUEST_TERMINAL_STATUS_FAILED, result));
        });

        moveTo(OpiStateMachine.State.FINALISING);
    }

    /**
     * Replies with DeviceResponse.from(deviceRequest, null, false, workstationId) and, through
     * send, waits for the terminal's next message.
     */
    private void sendDeviceResponse() {
        String text = toXml(DeviceResponse.from(deviceRequest, null, false, workstationId));
        send(text);
    }

    private void requestStatus() {
        // Entered from connected; the serialized request goes through send, which blocks until a
        // reply or an error.
        var serviceRequest = ServiceRequest.status(workstationId, SocketMode.SINGLE_SOCKET, terminal);
        var text = toXml(serviceRequest);
        send(text);
    }

    /**
     * An error from t2Timeout or connectionLost does not move to the error state here. The callback
     * has already done that and released the latch, so the delegate is not told twice.
     */
    protected void send(String text) {
        // Each send gets a fresh single-count latch.
        latch = new CountDownLatch(1);

        opiService.sendToTerminal(text);
        try {
            latch.await();
        } catch (InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            // An interrupted wait is reported as a lost connection.
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
            return;
        }

        // With no error, the stored reply is routed by the inherited handleMessageReceived.
        if (error == null) {
            handleMessageReceived();
        } else if (state != OpiStateMachine.State.FINALISING) {
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
        }
    }

    private void deviceRequestReceived() {
        // Only display-output requests are handled, through the inherited displayOutput step.
        if (deviceRequest.isDisplayOut()) {
            moveTo(OpiStateMachine.State.DISPLAY_OUTPUT);
        } else {
            // Any other device request ends the run as an unknown message.
            stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
        }
    }

    /**
     * The error is recorded before the move because communicateErrorState reads the field for
     * logging and for the delegate.
     */
    private void stopMachineWithError(MAPIError error) {
        this.error = error;
        moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    private void serviceResponseReceived() {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("status")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_result(String.valueOf(serviceResponse.overallResult()))
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );

        // Only SUCCESS counts as success; any other overall result, null included, takes the
        // failure path.
        if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
            moveTo(OpiStateMachine.State.COMMUNICATE_SUCCESS_STATE);
        } else {
            moveTo(OpiStateMachine.State.COMMUNICATE_FAILURE_STATE);
        }
    }

    private void communicateSuccessState() {
        // Success is reported through the inherited successCallback rather than a direct delegate
        // call.
        successCallback(PaymentAdministrationResult.success(serviceResponse));
        moveTo(OpiStateMachine.State.FINALISING);
    }

    @Override
    public void received(String text) {
        // Only stores the raw text and calls latchCountdown; parsing and routing happen after send
        // wakes.
        response = text;
        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        // Connecting never succeeded, so the error goes straight to the error state.
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // A lost connection after a response timeout is not reported again; the timeout stays the
        // reported error.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout() {
        // Recorded as RESPONSE_TIMEOUT so that a following connectionLost leaves it in place.
        error = MAPIError.RESPONSE_TIMEOUT;
        moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connected() {
        // The status request is only sent once the connection is up.
        moveTo(OpiStateMachine.State.REQUEST_STATUS);
    }
}
