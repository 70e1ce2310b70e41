/*
 * Sends a startup request to an external payment terminal and reports the outcome through a small
 * state machine dispatched by runState. startup registers the machine with opiService as a
 * Channel0Client delegate and begins at CONNECT_TO_TERMINAL. connected() then moves to
 * SEND_STARTUP_MESSAGE, whose send blocks until received() or the error state counts the latch
 * down. received() parses service responses into serviceResponse and flags any other message as
 * unknown. handleMessageReceived then picks success or failure by the overall result. The success,
 * failure and error states each report to the delegate through the main loop scheduler and move to
 * FINALISING, which disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.startup;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import java.util.concurrent.CountDownLatch;

public class StartUpStateMachine
        extends PaymentAdministrationStateMachine<TerminalDelegate, PaymentResult, Void>
        implements Channel0Client.Delegate {
    /**
     * Set by received() from the terminal's reply. It is read by handleMessageReceived and by the
     * success and failure states, which in this file are reached only after a reply was parsed.
     */
    private ServiceResponse serviceResponse;

    public StartUpStateMachine(
            XmlSerializer xmlSerializer,
            OpiService opiService,
            ExternalTerminal terminal
    ) {
        super(xmlSerializer, opiService, terminal);
    }

    /**
     * The delegate and the registration must be in place before moveTo, because the callbacks and
     * the reporting states use both.
     */
    public void startup(TerminalDelegate terminalDelegate) {
        MPALogging.log("Repeat last payment started");
        delegate = terminalDelegate;
        opiService.addDelegate(this);
        moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + state);

        // States not listed here match no case and do nothing in this machine.
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                break;
            case SEND_STARTUP_MESSAGE:
                startup();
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
            // The failure is built from the response's overall result and reported under
            // PAYMENT_ADMINISTRATION_ERROR.
            PaymentAdministrationResult failure = PaymentAdministrationResult.failure(serviceResponse.overallResult());
            delegate.onPaymentAdministrationError(failure);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(
                    MAPIError.PAYMENT_ADMINISTRATION_ERROR, failure));
        });
        moveTo(OpiStateMachine.State.FINALISING);
    }

    /**
     * Covers transport and protocol errors. The error's description is logged, then the error is
     * given to the delegate as a raw MAPIError and again wrapped in an Error.
     */
    private void communicateErrorState() {
        LogRequest request = LogRequest.builder()
                .terminal_action_type("startup")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION).build();
        ElkLogger.instance().log(request);
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
        });
        moveTo(OpiStateMachine.State.FINALISING);
        // A send still waiting for a reply returns; the error has been reported here.
        if (latch != null) {
            latch.countDown();
        }
    }


    /**
     * Closes the terminal connection and removes this machine as an opiService delegate, ending
     * the session's callbacks.
     */
    private void finalising() {
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    /**
     * Runs after connected() and blocks in send until the reply or an error arrives.
     */
    private void startup() {
        send(toXml(ServiceRequest.startup(workstationId, SocketMode.SINGLE_SOCKET, terminal)));
    }

    private void communicateSuccessState() {
        // Reached only from handleMessageReceived when the overall result equals SUCCESS. The
        // result is mapped through its name to a ResultState; SUCCESS yields
        // previousPaymentSuccess built from the whole response, and any other value yields
        // previousPaymentFailure.
        successCallback(PaymentAdministrationResult.success(
                ResultState.SUCCESS.equals(ResultState.from(serviceResponse.overallResult().name()))
                        ? PaymentResult.previousPaymentSuccess(serviceResponse)
                        : PaymentResult.previousPaymentFailure(serviceResponse)
        ));
        moveTo(OpiStateMachine.State.FINALISING);
    }

    /**
     * Blocks until received() counts the latch down, or the error state does. If an error is set
     * by then, the response is not handled and the machine goes to the error state, unless a
     * connection callback has already taken it there.
     */
    private void send(String request) {
        // Each request gets a new latch, so only this exchange's reply or error releases the wait.
        latch = new CountDownLatch(1);
        opiService.sendToTerminal(request);

        try {
            latch.await();
        } catch (InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            // An interrupted wait is reported as a lost connection.
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
            return;
        }
        // Example: an unknown message sets error in received(), the state is not yet FINALISING,
        // so the error state runs now. After a timeout, the error state has already moved to
        // FINALISING before releasing the latch, so nothing more happens here.
        if (error == null)
            handleMessageReceived();
        else if (state != OpiStateMachine.State.FINALISING)
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    /**
     * Logs the overall result, then moves on. Only SUCCESS leads to the success state; any other
     * value, null included, goes to the failure state.
     */
    protected void handleMessageReceived() {
        LogRequest request = LogRequest.builder()
                .terminal_action_type("startup")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(String.valueOf(serviceResponse.overallResult()))
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION).build();
        ElkLogger.instance().log(request);
        if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
            moveTo(OpiStateMachine.State.COMMUNICATE_SUCCESS_STATE);
        } else {
            moveTo(OpiStateMachine.State.COMMUNICATE_FAILURE_STATE);
        }
    }

    @Override public void received(String response) {
        this.response = response;
        // Only service responses are parsed. Any other message leaves serviceResponse unchanged
        // and sets error, which sends the waiting send() to the error state.
        if (isServiceResponse(response)) {
            serviceResponse = fromXml(response, ServiceResponse.class);
        } else {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
        }
        latchCountdown();
    }

    @Override public void connectionFailed() {
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    @Override public void connectionLost() {
        // A connection loss after a response timeout is ignored, so the failure stays reported as
        // RESPONSE_TIMEOUT and the error state does not run twice.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
        }
    }

    /**
     * The error is set before the move, so a connection loss that comes after it is ignored by
     * connectionLost.
     */
    @Override public void t2Timeout() {
        error = MAPIError.RESPONSE_TIMEOUT;
        moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    @Override public void connected() {
        moveTo(OpiStateMachine.State.SEND_STARTUP_MESSAGE);
    }
}
