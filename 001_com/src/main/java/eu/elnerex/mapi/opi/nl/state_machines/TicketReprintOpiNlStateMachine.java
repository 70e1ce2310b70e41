/*
 * Asks the terminal to reprint the last ticket, using a TICKET_REPRINT card service request that
 * carries only the workstation id. On a first DEVICE_UNAVAILABLE answer it shows a retry message
 * and, after ten seconds on a daemon timer, re-enters the flow at the workstation id state. A
 * second DEVICE_UNAVAILABLE, or any other result, goes to the base result handling. A one-count
 * latch records whether the retry was made. Success and failure are both logged and built as
 * administration results holding the overall result value.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;

import org.apache.commons.lang3.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class TicketReprintOpiNlStateMachine extends AbstractOpiNlStateMachine<TicketReprintOpiNlStateMachine, CardServiceResponse> {

    /**
     * Daemon timer, so a pending retry does not keep the JVM running. It is cancelled when the
     * retry task runs or when a response other than DEVICE_UNAVAILABLE arrives.
     */
    private final Timer timer = new Timer(true);
    /**
     * Holds 1 until the single retry fires. At 0 the retry is used up, and the next
     * DEVICE_UNAVAILABLE is passed on as a normal result.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    /**
     * Private, so instances come only from the nested builder.
     */
    private TicketReprintOpiNlStateMachine() {
        super();
    }

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // No amount or POS data is set: the request type and workstation id are all this request
        // carries.
        return CardServiceRequest.builder()
                .requestType(RequestType.TICKET_REPRINT.value())
                .workstationId(context().workstationId())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected void handleReturningResult() {
        var serviceResponse = context().serviceResponse();

        // Example: the first DEVICE_UNAVAILABLE sees count 1, shows the message and schedules the
        // retry. The retried request's DEVICE_UNAVAILABLE sees count 0 and goes to the base
        // handler.
        if (OverallResultType.DEVICE_UNAVAILABLE.equals(serviceResponse.overallResultType())) {
            if (countDownLatch.getCount() > 0) {
                notifyAboutRetry();
                retryTicketReprint();
            } else {
                super.handleReturningResult();
            }
        } else {
            // Cancelling here stops any pending retry. Calling cancel on an already cancelled
            // Timer has no effect.
            timer.cancel();
            super.handleReturningResult();
        }
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {
        // The success and failure conversions log the same completed action and build the same
        // administration result, so only the state value tells them apart.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve last ticket")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve last ticket")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .build();
    }

    private void retryTicketReprint() {
        // Runs once, 10000 ms later, on the timer's thread, so the state change happens off the
        // thread that handled the response.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The one retry is made, so the timer's thread can end.
                timer.cancel();
                // Counting down before the state change ensures the retried response already finds
                // the latch at 0.
                countDownLatch.countDown();
                nextState(OpiNlStateMachineStateType.DETERMINING_WORKSTATION_ID);
            }
        }, 10000);
    }

    private void notifyAboutRetry() {
        ArrayList<String> textToBeDisplayed = new ArrayList<>();
        // The same retry description is sent both as plain terminal output and as a core text
        // line.
        textToBeDisplayed.add(MAPIError.RETRY_LAST_ACTION.description());

        context().delegate().showTerminalOutput(textToBeDisplayed);
        context().delegate().showTerminalOutputLines(List.of(new TextLine(MAPIError.RETRY_LAST_ACTION.description())));
    }

    private boolean isCloudConnectTerminal() {
        if (Boolean.getBoolean("isTest")) {
            return true;
        }

        return !ObjectUtils.isEmpty(context())
            && !ObjectUtils.isEmpty(context().terminal())
            && !ObjectUtils.isEmpty(context().terminal().communicationDelegate());
    }

    /**
     * A ticket reprint never asks for signatures or customer identification.
     */
    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        return false;
    }

    /**
     * Builds this machine through the administration flow builder rather than the token flow
     * builder used by the read-UID machines.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<
            TicketReprintOpiNlStateMachine,
            TicketReprintOpiNlStateMachine.Builder,
            CardServiceResponse> {

        @Override
        protected TicketReprintOpiNlStateMachine createConstruction() {
            return new TicketReprintOpiNlStateMachine();
        }
    }
}
