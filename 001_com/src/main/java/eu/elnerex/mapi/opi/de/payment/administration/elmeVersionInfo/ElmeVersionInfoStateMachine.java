/*
 * Runs one version-info query against a payment terminal as a state machine.
 * elmeVersionInfo(delegate) registers with the OPI service and starts connecting, and the
 * connected callback leads to the query step. That step sends the request and blocks on a
 * one-count latch until received(), a timeout or a connection event releases it. The parsed
 * reply's overall result chooses success or failure, while connection problems, timeouts and
 * unrecognised replies go through the error state with the shared error field set. Each reporting
 * state hands its outcome to the delegate and then moves to FINALISING, which disconnects and
 * unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.elmeVersionInfo;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import java.util.concurrent.CountDownLatch;

import static eu.elnerex.mapi.core.MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
import static eu.elnerex.mapi.core.MAPIError.PAYMENT_ADMINISTRATION_ERROR;
import static eu.elnerex.mapi.core.MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
import static eu.elnerex.mapi.core.MAPIError.RESPONSE_TIMEOUT;
import static eu.elnerex.mapi.core.MAPIError.TERMINAL_CONNECTION_LOST;
import static eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode.SINGLE_SOCKET;
import static eu.elnerex.mapi.core.requests.ResultState.SUCCESS;
import static eu.elnerex.mapi.core.util.LogStatus.COMPLETED;
import static eu.elnerex.mapi.core.util.LogType.TERMINAL_ACTION;
import static eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State.COMMUNICATE_ERROR_STATE;
import static eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State.COMMUNICATE_FAILURE_STATE;
import static eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State.COMMUNICATE_SUCCESS_STATE;
import static eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State.CONNECT_TO_TERMINAL;
import static eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State.ELME_VERSION_INFO;
import static eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State.FINALISING;

public class ElmeVersionInfoStateMachine extends PaymentAdministrationStateMachine<TerminalDelegate, PaymentResult, Void> implements Channel0Client.Delegate {
    /**
     * Filled only by received() for a recognised service response; the success and failure states
     * and handleMessageReceived read it.
     */
    private ServiceResponse serviceResponse;

    public ElmeVersionInfoStateMachine(XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal terminal) {
        super(xmlSerializer, opiService, terminal);
    }

    /**
     * Registration with the OPI service comes before the first transition so connection callbacks
     * are delivered here.
     */
    public void elmeVersionInfo(final TerminalDelegate delegate) {

        MPALogging.log("Elme Version Info started");

        this.delegate = delegate;
        opiService.addDelegate(this);

        moveTo(CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {

        MPALogging.log("Handling state: " + state);

        // States absent from this switch are ignored by this machine.
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                break;

            case ELME_VERSION_INFO:
                elmeVersionInfo();
                break;

            case COMMUNICATE_SUCCESS_STATE:
                communicateSuccessState();
                break;

            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;

            case COMMUNICATE_FAILURE_STATE:
                communicateFailureState();
                break;

            case FINALISING:
                finalising();
                break;
        }

    }

    private void communicateFailureState() {
        androidMainLoopSchedulerInstance.execute(() -> {
            // A non-success result reaches the delegate only as a PAYMENT_ADMINISTRATION_ERROR
            // carrying the failure result.
            final PaymentAdministrationResult result = PaymentAdministrationResult.failure(serviceResponse.overallResult());
            delegate.onError(new Error(PAYMENT_ADMINISTRATION_ERROR, result));
        });
        moveTo(FINALISING);
    }

    private void communicateErrorState() {

        // Uses error.description(), so error must already be set; every transition into this state
        // sets it beforehand.
        ElkLogger.instance().log(
                LogRequest.builder()
                .terminal_action_type("elme version info")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(COMPLETED)
                .type(TERMINAL_ACTION)
                .build()
        );

        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(new Error(error));
        });
        moveTo(FINALISING);
        // A send still waiting for a reply returns; the error has been reported here.
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Ends the session by disconnecting and removing the delegate registered in
     * elmeVersionInfo(delegate).
     */
    private void finalising() {
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    /**
     * The request carries the workstation id, single-socket mode and this terminal; sendToTerminal
     * does not return until the latch opens.
     */
    private void elmeVersionInfo() {
        final ServiceRequest request = ServiceRequest.elmeVersionInfo(
                workstationId,
                SINGLE_SOCKET,
                this.terminal
        );
        sendToTerminal(toXml(request));
    }

    private void communicateSuccessState() {
        // Unlike the failure path, success is reported through the base class's successCallback
        // with the whole parsed response.
        successCallback(PaymentAdministrationResult.success(serviceResponse));
        moveTo(FINALISING);
    }

    private void sendToTerminal(final String request) {
        // create latch to wait for channel 0 response
        // latch is released from the delegate method received() (when response received)
        latch = new CountDownLatch(1);
        // Blocks until terminal responds, t2 timeout, or terminal or server disconnects
        opiService.sendToTerminal(request);
        try {
            latch.await();
        } catch (final InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            // An interrupted wait is treated as a lost connection.
            error = TERMINAL_CONNECTION_LOST;
            moveTo(COMMUNICATE_ERROR_STATE);
            return;
        }

        // A null error means received() stored a parsed ServiceResponse; an error set by received()
        // sends the flow to the error state, which a connection event has already passed.
        if (error == null) {
            handleMessageReceived();
        } else if (state != FINALISING) {
            moveTo(COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    protected void handleMessageReceived() {

        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("elme version info")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_result(String.valueOf(serviceResponse.overallResult()))
                        .terminal_action_status(COMPLETED)
                        .type(TERMINAL_ACTION)
                        .build()
        );

        if (SUCCESS.equals(serviceResponse.overallResult())) {
            moveTo(COMMUNICATE_SUCCESS_STATE);
        } else {
            moveTo(COMMUNICATE_FAILURE_STATE);
        }
    }

    @Override
    public void received(final String response) {
        // Stores the raw reply in the shared response field first.
        this.response = response;
        if (isServiceResponse(response)) {
            serviceResponse = fromXml(response, ServiceResponse.class);
        } else {
            // For an unrecognised reply serviceResponse is left unset and this error routes
            // sendToTerminal to the error state after the latch opens.
            error = RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
        }
        // latch is released from the delegate method received() when a response has been received
        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        error = FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // A disconnect that follows a t2 timeout is not reported again, because RESPONSE_TIMEOUT
        // is already stored.
        if(!RESPONSE_TIMEOUT.equals(error)){
            error = TERMINAL_CONNECTION_LOST;
            moveTo(COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout() {
        // connectionLost compares against this value.
        error = RESPONSE_TIMEOUT;
        moveTo(COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connected() {
        // Once connected, the version-info query is sent.
        moveTo(ELME_VERSION_INFO);
    }

}
