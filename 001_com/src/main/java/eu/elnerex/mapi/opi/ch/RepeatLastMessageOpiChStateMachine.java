/*
 * Asks the terminal to repeat its last message and gives the outcome to the delegate. While the
 * terminal answers MANAGEMENT or DEVICE_UNAVAILABLE, it retries. getServiceRequest builds the
 * request and the inherited state machine sends it. handleReturningResult then checks the reply:
 * it either calls returnResult, or it closes the socket and schedules a retry on a daemon timer.
 * Each timer tick counts down the shared latch and calls startStateMachine, which reconnects and
 * runs the whole flow again, so the latch, timer and socket manager are shared by every attempt.
 * returnResult and a failed reconnect both cancel the timer, which ends the loop.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineStateType;
import eu.elnerex.mapi.opi.nl.state_machines.PaymentCardHelper;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class RepeatLastMessageOpiChStateMachine extends AbstractOpiNlStateMachine<RepeatLastMessageOpiChStateMachine, CardServiceResponse> {

    private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();
    /**
     * Daemon timer, so a pending retry does not keep the JVM alive. A cancelled Timer cannot
     * schedule again, so once returnResult or a connect failure has cancelled it, this instance
     * cannot retry.
     */
    private final Timer timer = new Timer(true);
    /**
     * Limits the retry loop. Each timer tick counts down once; the first 30 ticks reconnect, and
     * the 31st returns whatever reply the last attempt left in the context. With the 10 second
     * delay, that is at least about 310 seconds of waiting before giving up.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(31);

    /**
     * Private, so instances come only from Builder.createConstruction.
     */
    private RepeatLastMessageOpiChStateMachine() {
    }

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Only the request type and workstation are sent; there is no posData or amount.
        return CardServiceRequest.builder()
                                 .requestType(RequestType.REPEAT_LAST_MESSAGE.value())
                                 .workstationId(context().workstationId())
                                 .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // The card is converted first because PaymentDetails takes the already built card.
        final PaymentCard.PaymentCardBuilder paymentCardBuilder = PaymentCard.builder();
        paymentCardHelper.convertCardCircuit(response, paymentCardBuilder);
        paymentCardHelper.convertMaskedCardNumber(response, paymentCardBuilder);

        final PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder = PaymentDetails.builder()
                                                                          .paymentCard(paymentCardBuilder.build());

        paymentCardHelper.convertOriginalHeaderRequestId(response, paymentDetailsBuilder);
        paymentCardHelper.convertStan(response, paymentDetailsBuilder);
        paymentCardHelper.convertTerminalId(response, paymentDetailsBuilder);
        paymentCardHelper.convertCurrency(response, paymentDetailsBuilder);
        paymentCardHelper.convertAmount(response, paymentDetailsBuilder);
        paymentCardHelper.convertTimeStamp(response, paymentDetailsBuilder);
        paymentCardHelper.convertApprovalCode(response, paymentDetailsBuilder);
        paymentCardHelper.convertAcquirerBatch(response, paymentDetailsBuilder);
        paymentCardHelper.convertTrxReferenceNumber(response, paymentDetailsBuilder);
        paymentCardHelper.convertOriginalHeaderWorkstationId(response, paymentDetailsBuilder);

        // The inner result describes the repeated transaction: its state comes from the original
        // header's overall result, not from this request's result.
        final Result paymentResult = Result.builder()
                                                 .initialiseAsPaymentResult(
                                                         paymentDetailsBuilder.build())
                                                 .withState(
                                                         response.originalHeader().overallResult().value())
                                                 .build();

        // The outer administration result wraps the payment result and carries the state of the
        // repeat request itself, so the two states can differ.
        return Result.builder().initialiseAsAdministrationResult(paymentResult)
                     .withState(response.overallResultType().value())
                     .build();
    }

    @Override
    protected void handleReturningResult() {
        final CardServiceResponse serviceResponse = context().serviceResponse();
        // Only these two results trigger a retry. Every other result, success or failure, goes
        // straight to returnResult.
        if (OverallResultType.MANAGEMENT.equals(serviceResponse.overallResultType())
            || OverallResultType.DEVICE_UNAVAILABLE.equals(serviceResponse.overallResultType())) {
            notifyAboutRetry();
            retryRepeatLastMessage();
        } else {
            returnResult();
        }
    }

    /**
     * Shows the same retry notice on both delegate output channels, once as plain strings and once
     * as text lines.
     */
    private void notifyAboutRetry() {
        List<String> messages = new ArrayList<>();
        messages.add(MAPIError.RETRY_REPEAT_LAST_MESSAGE.description());
        context().delegate().showTerminalOutput(messages);
        context().delegate().showTerminalOutputLines(List.of(new TextLine(MAPIError.RETRY_REPEAT_LAST_MESSAGE.description())));
    }

    private void retryRepeatLastMessage() {
        // The socket is closed before the wait so that startStateMachine can open a new connection
        // for the next attempt.
        socketManager.close();
        // The task runs once, after 10,000 ms, on the timer thread, so the restart and any result
        // delivery happen there and not on the caller's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Counting down before the check lets the 31st tick see zero. Example: after the
                // first MANAGEMENT reply the count goes from 31 to 30 and the flow restarts; if
                // every reply asks for a retry, the 31st tick reaches 0 and returns.
                countDownLatch.countDown();
                if (countDownLatch.getCount() == 0) {
                    returnResult();
                } else {
                    startStateMachine();
                }
            }
        }, 10_000);
    }

    private void startStateMachine() {
        // The listener is started before the flow so that a reader is running when the reply to
        // the resent request arrives.
        try {
            socketManager.connect();
            socketManager.startListeningForMessages();
            this.start();
        } catch (IOException e) {
            // On a failed connect the error is reported twice, as the error code and as a wrapped
            // Error, and the timer is cancelled. onResult is not called on this path.
            MPALogging.log("Failed to connect to the terminal: " + e, e);
            context().delegate().onError(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL);
            context().delegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL));
            timer.cancel();
        }
    }

    private void returnResult() {
        // Reads the latest attempt's reply. After retries run out, this is still a MANAGEMENT or
        // DEVICE_UNAVAILABLE reply, so it goes to the failure conversion.
        final CardServiceResponse serviceResponse = context().serviceResponse();
        final Result result;
        if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())) {
            result = convertServiceResponseToSuccessResult(serviceResponse);
        } else {
            result = convertServiceResponseToFailureResult(serviceResponse);
        }
        context().delegate().onResult(result);
        // Cancelled after the delegate has the result, so no later tick can restart the flow.
        timer.cancel();
        this.nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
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

    /**
     * This flow never asks for identification or signatures.
     */
    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse response) {
        return false;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse response) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse response) {
        return false;
    }

    public static class Builder
            extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<RepeatLastMessageOpiChStateMachine, RepeatLastMessageOpiChStateMachine.Builder, CardServiceResponse> {

        @Override
        protected RepeatLastMessageOpiChStateMachine createConstruction() {
            return new RepeatLastMessageOpiChStateMachine();
        }
    }

}
