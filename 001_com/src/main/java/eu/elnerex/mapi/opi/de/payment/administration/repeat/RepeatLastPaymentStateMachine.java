/*
 * Runs one repeat-last-payment exchange with a payment terminal and reports the earlier payment's
 * outcome to a TerminalDelegate. repeatLastPayment registers the machine with the OpiService and
 * starts connecting. connected() then leads to sending the request, and the sending state blocks
 * until received(), t2Timeout() or connectionLost() acts. The reply is routed to success or
 * failure handling. Busy, unavailable or timed-out results lead to a delayed reconnect, limited by
 * a five-count budget. Every ending passes through FINALISING, which disconnects, unregisters and
 * cancels the retry timer.
 */
package eu.elnerex.mapi.opi.de.payment.administration.repeat;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.payment.TextLine;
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
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import org.apache.commons.lang3.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class RepeatLastPaymentStateMachine extends PaymentAdministrationStateMachine<TerminalDelegate, PaymentResult, Void> implements Channel0Client.Delegate {

    /**
     * Holds the last parsed terminal reply, written by received() and read by the success, failure
     * and error states. It is null before the first reply, and it keeps an earlier attempt's value
     * when a retry's reply is not a card service response.
     */
    private CardServiceResponse cardServiceResponse;
    /**
     * Runs the delayed retry tasks on a daemon thread, so a pending retry does not keep the JVM
     * alive.
     */
    private final Timer timer = new Timer(true);
    /**
     * Serves only as a retry counter and is never awaited: each scheduled retry decrements it, and
     * the retry that takes it from 1 to 0 reports an error instead of reconnecting.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(5);

    public RepeatLastPaymentStateMachine(XmlSerializer xmlSerializer,
                                         OpiService opiService,
                                         ExternalTerminal terminal) {
        super(xmlSerializer, opiService, terminal);
    }

    /**
     * The delegate must be set before the first state runs, because every reporting state calls
     * it.
     */
    public void repeatLastPayment(TerminalDelegate delegate) {
        MPALogging.log("Repeat last payment started");
        this.delegate = delegate;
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
            case REQUEST_REPEAT_LAST_PAYMENT:
                requestRepeatLastPayment();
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
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(String.valueOf(cardServiceResponse.overallResult()))
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION).build());

        // Only these three results count as transient and are retried. For example, BUSY schedules
        // a reconnect in ten seconds, while any other non-success result is reported at once as
        // REPEAT_LAST_PAYMENT_FAILED with the terminal's result attached.
        if (ResultState.DEVICE_UNAVAILABLE.equals(cardServiceResponse.overallResult()) || ResultState.BUSY.equals(cardServiceResponse.overallResult()) || ResultState.TIMED_OUT.equals(cardServiceResponse.overallResult())) {
            notifyAboutRetry();
            retryRepeatLastMessage();
        } else {
            androidMainLoopSchedulerInstance.execute(() -> {
                PaymentAdministrationResult result = PaymentAdministrationResult.failure(cardServiceResponse.overallResult());
                delegate.onPaymentAdministrationError(result);
                delegate.onError(new Error(MAPIError.REPEAT_LAST_PAYMENT_FAILED, result));
            });
            moveTo(State.FINALISING);
        }
    }

    private void communicateErrorState() {
        // Falls back to a generic failure when no error was set. That is the case when the retry
        // budget runs out after a transient terminal result, because the failure state is reached
        // only with error still null.
        if (ObjectUtils.isEmpty(error)) {
            error = MAPIError.REPEAT_LAST_PAYMENT_FAILED;
        }

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION).build());
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            // The terminal's overall result is attached only when a reply was parsed and carries
            // one; a connection failure before any reply takes the plain branch.
            if (ObjectUtils.isNotEmpty(cardServiceResponse) && ObjectUtils.isNotEmpty(cardServiceResponse.overallResult())){
                delegate.onError(new Error(error, PaymentAdministrationResult.failure(cardServiceResponse.overallResult())));
            } else {
                delegate.onError(new Error(error));
            }
        });
        moveTo(State.FINALISING);
        // A send still waiting for a reply returns; the error has been reported here.
        if (latch != null) {
            latch.countDown();
        }
    }

    private void notifyAboutRetry() {
        List<String> textLines = new ArrayList<>();
        textLines.add(MAPIError.RETRY_REPEAT_LAST_MESSAGE.description());
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.showTerminalOutput(textLines);
            delegate.showTerminalOutputLines(List.of(new TextLine(MAPIError.RETRY_REPEAT_LAST_MESSAGE.description())));
        });
    }

    /**
     * Drops the connection and reconnects after 10000 ms rather than retrying on the open socket;
     * the new connection leads through connected() to a fresh request.
     */
    private void retryRepeatLastMessage() {
        opiService.disconnect();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countDownLatch.countDown();
                // Worked count: the first four retries leave 4, 3, 2 and 1 and reconnect. The
                // fifth reaches 0 and ends the run in the error state, which is called directly on
                // the timer thread rather than through moveTo.
                if (countDownLatch.getCount() == 0) {
                    communicateErrorState();
                } else {
                    moveTo(State.CONNECT_TO_TERMINAL);
                }
            }
        }, 10000);
    }

    private void finalising() {
        opiService.disconnect();
        opiService.removeDelegate(this);
        // A cancelled Timer rejects any further schedule, so this instance cannot retry again
        // after finalising.
        timer.cancel();

    }

    private void requestRepeatLastPayment() {
        sendToTerminal(toXml(CardServiceRequest.repeatLastPayment(workstationId, SocketMode.SINGLE_SOCKET, terminal)));
    }

    private void communicateSuccessState() {
        // The reply's own result was already SUCCESS to get here, while the original header's
        // result picks how the earlier payment is reported. For example, a SUCCESS reply whose
        // header shows a failure yields previousPaymentFailure, still delivered through the
        // success callback.
        successCallback(PaymentAdministrationResult.success(
                ResultState.SUCCESS.equals(ResultState.from(cardServiceResponse.originalHeader().overallResult())) ?
                        PaymentResult.previousPaymentSuccess(cardServiceResponse) : PaymentResult.previousPaymentFailure(cardServiceResponse)));
        moveTo(State.FINALISING);
    }


    private void sendToTerminal(String request) {
        // A fresh latch for each send, so a countdown left over from an earlier send cannot
        // release this one.
        latch = new CountDownLatch(1);
        opiService.sendToTerminal(request);
        // Blocks this state thread until received() hands over the terminal's reply, or the error
        // state, already run by t2Timeout() or connectionLost(), releases it.
        try {
            latch.await();
        } catch (InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(State.COMMUNICATE_ERROR_STATE);
            return;
        }
        // An error set while waiting, such as an unknown message in received(), means there is
        // nothing to parse. The error state is entered here only if it has not already run and
        // moved on to FINALISING.
        if (error == null) {
            handleMessageReceived();
        } else if (state != State.FINALISING) {
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    protected void handleMessageReceived() {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(String.valueOf(cardServiceResponse.overallResult()))
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION).build());
        // Only SUCCESS goes to the success state. Any other result, null included, goes to failure
        // handling, which decides whether to retry.
        if (ResultState.SUCCESS.equals(cardServiceResponse.overallResult())) {
            moveTo(State.COMMUNICATE_SUCCESS_STATE);
        } else {
            moveTo(State.COMMUNICATE_FAILURE_STATE);
        }
    }

    @Override
    public void received(String response) {
        this.response = response;
        // The reply is parsed before the latch is released, so the waiting send finds
        // cardServiceResponse already set.
        if (isCardServiceResponse(response)) {
            cardServiceResponse = fromXml(response, CardServiceResponse.class);
        } else {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
        }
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
        moveTo(State.REQUEST_REPEAT_LAST_PAYMENT);
    }
}
