/*
 * Asks an OPI terminal for the state of its card reader and reports the outcome to a
 * CardReaderStatusDelegate through the Android main loop scheduler. cardReaderStatus registers the
 * machine with the OpiService and starts at CONNECT_TO_TERMINAL; the connected callback moves on
 * to the request, and runState dispatches each state to its handler. Sending blocks on a
 * CountDownLatch that received or the error state releases, so the terminal callbacks and the
 * sending code share the response, parsed message and error fields. A parsed device request is
 * answered and the wait repeats until a service response arrives, whose overall result picks the
 * success or failure path; the success, failure and error states all move to FINALISING, which
 * disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.status;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.CardReaderResult;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;

import java.util.concurrent.CountDownLatch;

public class CardReaderStatusStateMachine extends OpiStateMachine implements Channel0Client.Delegate {

    /**
     * Set on each cardReaderStatus call; every result and error callback in this class goes to it.
     */
    private CardReaderStatusDelegate delegate;

    private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();
    /**
     * Raw text of the latest terminal message, checked again by handleMessageReceived to tell a
     * service response from a device request.
     */
    private String response;
    /**
     * Only the parsed field matching the latest message type is replaced; the other keeps its
     * earlier value.
     */
    private ServiceResponse serviceResponse;
    private DeviceRequest deviceRequest;
    /**
     * Null while the exchange goes well; set by received, the connection callbacks or an
     * interrupted wait, and read by send after waking to choose between routing the reply and the
     * error state.
     */
    private MAPIError error;
    /**
     * A new single-count latch per send, released by received or by the error state.
     */
    private CountDownLatch latch;

    public CardReaderStatusStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal externalTerminal) {
        super(serializer, opiService, externalTerminal);
    }

    /**
     * The machine is added as an OpiService delegate before connecting; finalising removes it
     * again.
     */
    public void cardReaderStatus(CardReaderStatusDelegate delegate) {
        MPALogging.log("Card reader status started");
        this.delegate = delegate;
        opiService.addDelegate(this);

        moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + state);
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                break;

            case REQUEST_CARD_READER_STATUS:
                requestCardReaderStatus();
                break;

            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;

            case COMMUNICATE_SUCCESS_STATE:
                communicateSuccessState();
                break;

            case COMMUNICATE_FAILURE_STATE:
                communicateFailureState();
                break;

            case SEND_DEVICE_RESPONSE:
                sendDeviceResposne();
                break;

            case FINALISING:
                finalising();
                break;

            default:
                break;
        }
    }

    /**
     * Answers a device request with DeviceResponse.from(deviceRequest, null, false,
     * workstationId); send then waits again for the next terminal message, so the exchange loops
     * until a service response or an error.
     */
    private void sendDeviceResposne() {
        send(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
    }

    private void communicateFailureState() {
        // The delegate gets onError with CARD_READER_STATUS_FAILED wrapping a failure result, then
        // onFailure with a separately built failure result, both from the same serviceResponse.
        androidMainLoopSchedulerInstance.execute(() -> delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.CARD_READER_STATUS_FAILED, CardReaderResult.failure(serviceResponse))));
        androidMainLoopSchedulerInstance.execute(() -> delegate.onFailure(CardReaderResult.failure(serviceResponse)));

        moveTo(OpiStateMachine.State.FINALISING);
    }

    private void communicateSuccessState() {
        androidMainLoopSchedulerInstance.execute(() -> delegate.onSuccess(CardReaderResult.success(serviceResponse)));

        moveTo(OpiStateMachine.State.FINALISING);
    }

    private void communicateErrorState() {
        // The error description is logged through ElkLogger before the delegate hears of it.
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("card reader status")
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

    private void finalising() {
        // Unregistering here pairs with the addDelegate in cardReaderStatus.
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    private void requestCardReaderStatus() {
        // Entered from connected; the XML request goes through send, which blocks until a reply or
        // an error.
        var serviceRequest = ServiceRequest.cardReaderStatus(workstationId, SocketMode.SINGLE_SOCKET, terminal);

        var text = toXml(serviceRequest);

        send(text);
    }

    /**
     * Blocks the calling thread until received() counts the latch down, or the error state does.
     * Once it wakes, a null error means a reply was stored and is routed; any error set meanwhile
     * leads to the error state instead, unless a connection callback has already been there.
     */
    private void send(String text) {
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

        // No error means received stored a parsed message, which is routed here after the wait.
        if (error == null) {
            handleMessageReceived();
        } else if (state != OpiStateMachine.State.FINALISING) {
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    protected void handleMessageReceived() {
        // Only a service response ends the exchange; any other message that reached this point
        // without error was a parsed device request and gets an answer.
        if (isServiceResponse(response)) {
            ElkLogger.instance().log(
                    LogRequest.builder()
                            .terminal_action_type("card reader status")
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
        } else {
            moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
        }
    }

    @Override
    public void received(String text) {
        // Only parses and records the message; routing is left to send after the countdown.
        response = text;

        if (isServiceResponse(response)) {
            serviceResponse = fromXml(response, ServiceResponse.class);
        } else if (isDeviceRequest(response)) {
            deviceRequest = fromXml(response, DeviceRequest.class);
            // A device request that fails to parse counts as an unknown message, as does text of
            // neither known type.
            if (deviceRequest == null) {
                error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            }
        } else {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
        }
        // The latch is released in every branch, so the waiting send always wakes, with or without
        // an error.
        latch.countDown();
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
        // The request is only sent once the connection is up.
        moveTo(OpiStateMachine.State.REQUEST_CARD_READER_STATUS);
    }
}
