/*
 * Sends an abort CardServiceRequest to the terminal and reports the outcome to a TerminalDelegate
 * through a chain of states. abort stores the delegate and enters START_ABORT. That state sends
 * the request and waits up to T2_TIMEOUT_IN_SECONDS on a latch, which received releases when a
 * response with the same request id arrives. FINALIZING_ABORT then picks a success, abort-error or
 * general-error state, and those states hand the result to the delegate through
 * androidMainLoopSchedulerInstance. Connection callbacks from the OpiService can set error and
 * move straight to COMMUNICATE_ERROR_STATE.
 */
package eu.elnerex.mapi.opi.de.payment.machine;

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
import eu.elnerex.mapi.opi.de.payment.CardServiceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiOutputStateMachine;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AbortStateMachine extends OpiOutputStateMachine<TerminalDelegate> implements Channel0Client.Delegate {

    /**
     * Seconds START_ABORT waits for the matching response before recording RESPONSE_TIMEOUT.
     */
    protected static final long T2_TIMEOUT_IN_SECONDS = 6;

    /**
     * Created fresh for each abort in START_ABORT and released once by received.
     */
    private CountDownLatch latch;

    private CardServiceRequest request;
    private CardServiceResponse response;

    /**
     * Stays null only on the path where a matching response arrived. START_ABORT or the connection
     * callbacks set it, and FINALIZING_ABORT reads it to pick the next state.
     */
    private MAPIError error;

    public AbortStateMachine(XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal terminal) {
        super(xmlSerializer, opiService, terminal);
        // Registers for the service's received and connection callbacks. FINALIZING_ABORT removes
        // the registration.
        opiService.addDelegate(this);
    }

    public void abort(TerminalDelegate delegate) {
        MPALogging.log("Aborting");
        // Stored before the state change because every COMMUNICATE_* state calls this delegate.
        this.delegate = delegate;
        moveTo(OpiStateMachine.State.START_ABORT);
    }

    @Override
    protected void runState() {
        switch (state) {
            case START_ABORT:
                // Created before request is assigned. received checks request first, so a non-null
                // request always comes with a latch.
                latch = new CountDownLatch(1);

                // Built in single-socket mode, matching the "abort on same connection" action
                // logged below.
                request = CardServiceRequest.abort(workstationId, SocketMode.SINGLE_SOCKET, terminal);

                if (opiService != null && opiService.isConnected()) {
                    opiService.sendToTerminal(toXml(request));

                    try {
                        // await returns false when the time runs out with no countDown. error is
                        // set before opiService.t2Timeout() is called.
                        if (!latch.await(T2_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)) {
                            MPALogging.log("T2 timeout while waiting for terminal response");
                            error = MAPIError.RESPONSE_TIMEOUT;
                            opiService.t2Timeout();
                        }
                    } catch (InterruptedException e) {
                        error = MAPIError.TERMINAL_CONNECTION_LOST;
                    }
                } else {
                    error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
                }
                // Reached on every branch: response received, timeout, interruption or no
                // connection.
                moveTo(OpiStateMachine.State.FINALIZING_ABORT);
                break;
            case FINALIZING_ABORT:
                OpiStateMachine.State nextState;
                // A null error here means the latch was released by received, which assigned
                // response first, so response can be read.
                if (error == null) {
                    ElkLogger.instance().log(
                            LogRequest.builder()
                                    .terminal_action_type("abort on same connection")
                                    .protocol(terminal.terminalType().toString())
                                    .terminal_action_result(String.valueOf(response.overallResult()))
                                    .terminal_action_status(LogStatus.COMPLETED)
                                    .type(LogType.TERMINAL_ACTION)
                                    .build());

                    // Both SUCCESS and ABORTED count as a successful abort. Any other overall
                    // result, including null, goes to the abort-error state.
                    if (ResultState.SUCCESS.equals(response.overallResult()) || ResultState.ABORTED.equals(response.overallResult())) {
                        nextState = OpiStateMachine.State.COMMUNICATE_ABORT_SUCCESS_STATE;
                    } else {
                        nextState = OpiStateMachine.State.COMMUNICATE_ABORT_ERROR_STATE;
                    }
                } else {
                    nextState = OpiStateMachine.State.COMMUNICATE_ERROR_STATE;
                }

                moveTo(nextState);
                // Unregisters after the final state is chosen, so later service callbacks no
                // longer reach this machine.
                opiService.removeDelegate(this);
                break;
            case COMMUNICATE_ERROR_STATE:
                ElkLogger.instance().log(
                        LogRequest.builder()
                                .terminal_action_type("abort on same connection")
                                .protocol(terminal.terminalType().toString())
                                .terminal_action_result(error.description())
                                .terminal_action_status(LogStatus.COMPLETED)
                                .type(LogType.TERMINAL_ACTION)
                                .build());

                // The same error is sent twice: once as the raw MAPIError and once wrapped in an
                // Error result.
                androidMainLoopSchedulerInstance.execute(() -> {
                    delegate.onError(error);
                    delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
                });
                break;
            case COMMUNICATE_ABORT_ERROR_STATE:
                androidMainLoopSchedulerInstance.execute(() -> {
                    // The terminal's overall result is sent both as a payment-administration
                    // failure and inside an ABORT_ERROR Error.
                    PaymentAdministrationResult paymentAdministrationResult = PaymentAdministrationResult.failure(response.overallResult());
                    delegate.onPaymentAdministrationError(paymentAdministrationResult);
                    delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.ABORT_ERROR, paymentAdministrationResult));
                });
                break;
            case COMMUNICATE_ABORT_SUCCESS_STATE:
                androidMainLoopSchedulerInstance.execute(() -> {
                    delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(response.overallResult()));
                });
                break;
        }
    }

    @Override
    public void received(String message) {
        CardServiceResponse response = fromXml(message, CardServiceResponse.class);
        
        // Keeps only a response whose request id equals that of the abort sent. Responses to other
        // requests and null parse results are ignored, and the latch is not released for them.
        if (response != null && request != null && request.requestId().equals(response.requestId())) {
            this.response = response;
            latch.countDown();
        }
    }

    @Override
    public void connected() {
        // not used
    }

    @Override
    public void connectionFailed() {
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // If the drop follows a timeout, RESPONSE_TIMEOUT stays as the reported error and no
        // second error state is entered.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout() {
        // A timeout already recorded by this machine is reported once, in FINALIZING_ABORT.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
            error = MAPIError.RESPONSE_TIMEOUT;
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
        }
    }

}
