/*
 * Sends a repeat-last-message request to the terminal and turns the reply into an administration
 * result that can wrap the repeated payment. After each reply, handleReturningResult does one of
 * two things: it delivers the result, or, on a management or device-unavailable outcome, it closes
 * the socket and schedules a new attempt ten seconds later on the timer thread. Either
 * returnResult or a failed reconnect cancels the timer, which ends the cycle. Instances come only
 * from the nested Builder.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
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

public class RepeatLastMessageOpiNlStateMachine extends AbstractOpiNlStateMachine<RepeatLastMessageOpiNlStateMachine, CardServiceResponse> {
    /**
     * Shared helper that copies card and transaction fields from the reply into the card and
     * details builders.
     */
    private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();
    /**
     * Daemon timer, so a pending retry does not keep the JVM alive. Once a Timer is cancelled it
     * cannot schedule again, so an instance supports only one retry cycle.
     */
    private final Timer timer = new Timer(true);
    // Limits the number of retries before the last received result is returned
    private final CountDownLatch countDownLatch = new CountDownLatch(31);

    /**
     * Only the workstation and POS data are sent, with no amount or request id.
     */
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        return CardServiceRequest.builder()
                .requestType(RequestType.REPEAT_LAST_MESSAGE.value())
                .workstationId(context().workstationId())
                .posData(context().posData())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    /**
     * The resolver walks tender, authorisation response and flag, and the flag counts as false
     * when it yields no value. The merchant signature and identification flags below follow the
     * same pattern.
     */
    @Override
    protected boolean requestCustomerSignature(CardServiceResponse response) {
        return PropertyResolver.resolve(() -> response.tender().authorisationResponse().requestCustomerSignature())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse response) {
        return PropertyResolver.resolve(() -> response.tender().authorisationResponse().requestMerchantSignature())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse response) {
        return PropertyResolver.resolve(() -> response.tender().authorisationResponse().requestCustomerIdentification())
                .orElse(Boolean.FALSE);
    }

    /**
     * Logs the action, then builds two nested results. The inner payment result takes its state
     * from the original header's overall result, which is the outcome of the transaction being
     * repeated. The outer administration result takes this reply's own overall result. For
     * example, a successful repeat of a declined payment gives an outer success state around an
     * inner declined state.
     */
    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse response) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(response.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        var cardBuilder = PaymentCard.builder();
        paymentCardHelper.convertCardCircuit(response, cardBuilder);
        paymentCardHelper.convertMaskedCardNumber(response, cardBuilder);

        var detailsBuilder = PaymentDetails.builder()
                .paymentCard(cardBuilder.build());

        paymentCardHelper.convertOriginalHeaderRequestId(response, detailsBuilder);
        paymentCardHelper.convertStan(response, detailsBuilder);
        paymentCardHelper.convertTerminalId(response, detailsBuilder);
        paymentCardHelper.convertCurrency(response, detailsBuilder);
        paymentCardHelper.convertAmount(response, detailsBuilder);
        paymentCardHelper.convertTimeStamp(response, detailsBuilder);
        paymentCardHelper.convertApprovalCode(response, detailsBuilder);
        paymentCardHelper.convertAcquirerBatch(response, detailsBuilder);
        paymentCardHelper.convertOriginalHeaderWorkstationId(response, detailsBuilder);
        paymentCardHelper.convertCardToken(response, detailsBuilder);

        // The tracking token is built only when both private data and its token item are present;
        // otherwise the result gets null.
        TrackingToken trackingToken =
                response.privateData() != null && response.privateData().tokenItem() != null
                        ? TrackingToken.builder()
                        .tokenPurpose(response.privateData().tokenItem().tokenPurpose())
                        .token(response.privateData().tokenItem().token())
                        .build()
                        : null;

        Result result =
                Result.builder()
                        .initialiseAsPaymentResult(detailsBuilder.build())
                        .withState(response.originalHeader().overallResult().value())
                        .trackingToken(trackingToken)
                        .build();

        return Result.builder()
                .initialiseAsAdministrationResult(result)
                .withState(response.overallResultType().value())
                .build();
    }

    /**
     * MANAGEMENT and DEVICE_UNAVAILABLE are the only outcomes that trigger a retry. Any other
     * outcome, successful or not, is returned at once.
     */
    @Override
    protected void handleReturningResult() {
        var response = context().serviceResponse();
        if (OverallResultType.MANAGEMENT.equals(response.overallResultType())
                || OverallResultType.DEVICE_UNAVAILABLE.equals(response.overallResultType())) {
            notifyAboutRetry();
            retryRepeatLastMessage();
        } else {
            returnResult();
        }
    }

    /**
     * Sends the same retry notice through both output callbacks, first as plain strings and then
     * as a TextLine list.
     */
    private void notifyAboutRetry() {
        List<String> lines = new ArrayList<String>();
        lines.add(MAPIError.RETRY_REPEAT_LAST_MESSAGE.description());
        context().delegate().showTerminalOutput(lines);

        context().delegate().showTerminalOutputLines(List.of(new TextLine(MAPIError.RETRY_REPEAT_LAST_MESSAGE.description())));
    }

    /**
     * Closing first means each attempt runs on a fresh connection opened by startStateMachine. The
     * task runs 10000 ms later on the timer thread. The latch starts at 31: attempts 1 to 30 bring
     * it down to 30 through 1 and restart the machine, and the 31st brings it to 0 and returns the
     * stored reply instead. That allows at most 30 restarts and about 310 seconds of waiting.
     */
    private void retryRepeatLastMessage() {
        socketManager.close();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countDownLatch.countDown();
                if (countDownLatch.getCount() == 0){
                    returnResult();
                } else {
                    startStateMachine();
                }
            }
        }, 10000);
    }

    /**
     * Connects and starts listening before start() runs the machine again. On IOException the
     * error is reported in both forms and the timer is cancelled, so no more attempts follow and
     * onResult is not called.
     */
    private void startStateMachine() {
        try {
            socketManager.connect();
            socketManager.startListeningForMessages();
            start();
        } catch (IOException e) {
            MPALogging.log("Failed to connect to the terminal: " + e, e);
            context().delegate().onError(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL);
            context().delegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL));
            timer.cancel();
        }
    }

    /**
     * Uses whatever reply the context holds now: SUCCESS goes through the success conversion and
     * every other outcome through the failure one. Cancelling the timer stops any pending retry
     * before the machine moves to its stopping state.
     */
    private void returnResult() {
        var response = context().serviceResponse();
        Result result = OverallResultType.SUCCESS.equals(response.overallResultType()) ?
                convertServiceResponseToSuccessResult(response) :
                convertServiceResponseToFailureResult(response);
        context().delegate().onResult(result);
        timer.cancel();
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    /**
     * The failure result is an empty administration result that carries only this reply's overall
     * state, with no payment details.
     */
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
     * Private, so instances come only from Builder.createConstruction.
     */
    private RepeatLastMessageOpiNlStateMachine() {
    }

    public static class Builder extends AbstractAdministrationFlowBuilder<RepeatLastMessageOpiNlStateMachine, Builder, CardServiceResponse> {

        @Override
        protected RepeatLastMessageOpiNlStateMachine createConstruction() {
            return new RepeatLastMessageOpiNlStateMachine();
        }
    }
}
