/*
 * Runs one service-menu session on an external payment terminal as a chain of states dispatched by
 * runState. serviceMenu sets the delegate, registers the machine with opiService as a
 * Channel0Client delegate and starts at CONNECT_TO_TERMINAL. The connected callback then moves to
 * START_SERVICE_MENU, whose send blocks until received() or the error state counts the latch down.
 * Replies are handed to the inherited handleMessageReceived. From SERVICE_RESPONSE_RECEIVED the
 * overall result picks success or failure; from DEVICE_REQUEST_RECEIVED only a display-output
 * request continues. The success, failure and error states each report to the delegate through the
 * main loop scheduler, then move to FINALISING.
 */
package eu.elnerex.mapi.opi.de.payment.administration.serviceMenu;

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

public class ServiceMenuStateMachine
        extends PaymentAdministrationStateMachine<TerminalDelegate, Void, Void>
        implements Channel0Client.Delegate {

    private CardServiceRequest request;

    public ServiceMenuStateMachine(
            XmlSerializer xmlSerializer,
            OpiService opiService,
            ExternalTerminal terminal
    ) {
        super(xmlSerializer, opiService, terminal);
    }

    /**
     * The delegate must be set and the machine registered with opiService before the first state
     * runs, because the connection callbacks and the reporting states use both.
     */
    public void serviceMenu(TerminalDelegate terminalDelegate) {
        MPALogging.log("ServiceMenu started");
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
            case START_SERVICE_MENU:
                startServiceMenu();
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
            case COMMUNICATE_FAILURE_STATE:
                communicateFailureState();
                break;
            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;
            case DEVICE_REQUEST_RECEIVED:
                deviceRequestReceived();
                break;
            case FINALISING:
                finalising();
                break;
        }
    }

    /**
     * Closes the terminal connection and removes this machine as an opiService delegate, so the
     * session's callbacks stop here.
     */
    private void finalising() {
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    /**
     * Logs the error's description, then hands the error to the delegate twice: once as the raw
     * MAPIError and once wrapped in an Error result. Both calls go through the main loop
     * scheduler.
     */
    private void communicateErrorState() {
        LogRequest request = LogRequest.builder()
                .terminal_action_type("service menu")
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
     * Reached when the service response's overall result is not SUCCESS. The whole response goes
     * into the failure, which is reported both as a payment administration error and under
     * OPENING_SERVICE_MENU_FAILED.
     */
    private void communicateFailureState() {
        androidMainLoopSchedulerInstance.execute(() -> {
            PaymentAdministrationResult failure = PaymentAdministrationResult.failure(serviceResponse);
            delegate.onPaymentAdministrationError(failure);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(
                    MAPIError.OPENING_SERVICE_MENU_FAILED, failure));
        });
        moveTo(OpiStateMachine.State.FINALISING);
    }

    /**
     * Answers the pending device request, then waits in sendToTerminal for the terminal's next
     * message like any other send.
     */
    private void sendDeviceResponse() {
        sendToTerminal(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
    }

    /**
     * Runs after connected(). The request carries this workstation's id, single-socket mode and
     * the terminal.
     */
    private void startServiceMenu() {
        sendToTerminal(toXml(ServiceRequest.serviceMenu(workstationId, SocketMode.SINGLE_SOCKET, terminal)));
    }

    /**
     * Blocks the calling thread until the latch is counted down, which received() does for every
     * message and the error state does after a timeout or lost connection. An interrupt sends the
     * machine to the error state instead of handling a message; a timeout or lost connection has
     * already been through it.
     */
    protected void sendToTerminal(String request) {
        // Each send gets a fresh latch, so a countdown left over from an earlier exchange cannot
        // release this wait.
        latch = new CountDownLatch(1);
        opiService.sendToTerminal(request);

        try {
            latch.await();
        } catch (InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            // An interrupted wait is treated as a lost connection.
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
            return;
        }
        // When an error is set, the error state has either already run and moved to FINALISING, or
        // it is entered now; this check keeps the error from being reported twice.
        if (error == null)
            handleMessageReceived();
        else if (state != OpiStateMachine.State.FINALISING)
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    private void deviceRequestReceived() {
        // Only display-output requests are handled. Any other device request ends the session with
        // RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL.
        if (deviceRequest.isDisplayOut()) {
            moveTo(OpiStateMachine.State.DISPLAY_OUTPUT);
        } else {
            stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
        }
    }

    private void stopMachineWithError(MAPIError error) {
        this.error = error;
        moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    private void serviceResponseReceived() {
        LogRequest request = LogRequest.builder()
                .terminal_action_type("service menu")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(String.valueOf(serviceResponse.overallResult()))
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION).build();
        ElkLogger.instance().log(request);
        // Only SUCCESS counts as success. Any other overall result, null included, goes to the
        // failure state because equals returns false.
        if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
            moveTo(OpiStateMachine.State.COMMUNICATE_SUCCESS_STATE);
        } else {
            moveTo(OpiStateMachine.State.COMMUNICATE_FAILURE_STATE);
        }
    }

    private void communicateSuccessState() {
        // The delegate gets only the overall result here, whereas the failure path passes the
        // whole response.
        successCallback(PaymentAdministrationResult.success(serviceResponse.overallResult()));
        moveTo(OpiStateMachine.State.FINALISING);
    }

    /**
     * Stores the raw reply unparsed and releases the waiting send, which then handles it.
     */
    @Override public void received(String response) {
        this.response = response;
        latchCountdown();
    }

    @Override public void connectionFailed() {
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    @Override public void connectionLost() {
        // A connection loss after a response timeout is ignored. The error stays RESPONSE_TIMEOUT
        // and the error state is not entered a second time.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
        }
    }

    /**
     * The terminal did not answer in time. The error state reports this and releases the waiting
     * send.
     */
    @Override public void t2Timeout() {
        error = MAPIError.RESPONSE_TIMEOUT;
        moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    @Override public void connected() {
        moveTo(OpiStateMachine.State.START_SERVICE_MENU);
    }


}
