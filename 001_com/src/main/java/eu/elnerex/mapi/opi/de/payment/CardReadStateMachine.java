/*
 * Runs one card read on an OPI terminal as a chain of states, each entered through moveTo, which
 * runs it at once, so the steps nest on whichever thread made the call. readCard registers with
 * the service and asks to connect; connected() sends the card service request, and send blocks on
 * a latch until received() has parsed the reply into shared fields. A device request gets its text
 * shown on the main loop and a device response, which waits again; a card service response is
 * reported and the connection closed. Connection failure, loss, timeout or an unknown message lead
 * to the error state, which reports and finalises.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.CardReadResult;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;

import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import static eu.elnerex.mapi.core.MAPIError.CARD_READ_FAILED;
import static eu.elnerex.mapi.core.MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
import static eu.elnerex.mapi.core.MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
import static eu.elnerex.mapi.core.MAPIError.RESPONSE_TIMEOUT;
import static eu.elnerex.mapi.core.MAPIError.TERMINAL_CONNECTION_LOST;
import static eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode.SINGLE_SOCKET;
import static eu.elnerex.mapi.core.requests.ResultState.SUCCESS;
import static eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State.CARD_SERVICE_RESPONSE_RECEIVED;
import static eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State.COMMUNICATE_ERROR_STATE;
import static eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State.CONNECT_TO_TERMINAL;
import static eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State.FINALISING;
import static eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State.REQUEST_CARD_READ;
import static eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State.SEND_DEVICE_RESPONSE;

public class CardReadStateMachine extends OpiOutputStateMachine<eu.elnerex.mapi.core.payment.CardReadDelegate> implements Channel0Client.Delegate {
    /**
     * Set by received() when a card service response arrives and read later on the main loop, so
     * it stays null until then.
     */
    private CardServiceResponse cardServiceResponse;
    private CardReadRequest cardReadRequest;
    private ExternalTerminal terminal;

    public CardReadStateMachine(XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal terminal, CardReadRequest cardReadRequest) {
        super(xmlSerializer, opiService, terminal);
        this.terminal = terminal;
        this.cardReadRequest = cardReadRequest;

    }

    /**
     * Registering with the service before moving to the connect state lets connected() and the
     * connection error callbacks reach this machine.
     */
    public void readCard(eu.elnerex.mapi.core.payment.CardReadDelegate delegate) {
        MPALogging.log("Card Read started");
        this.delegate = delegate;
        opiService.addDelegate(this);
        moveTo(CONNECT_TO_TERMINAL);
    }

    /**
     * States not listed in this switch do nothing, which ends the chain.
     */
    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + this.state);
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                break;
            case REQUEST_CARD_READ:
                requestCardRead();
                break;
            case SEND_DEVICE_RESPONSE:
                sendDeviceResponse();
                break;
            case CARD_SERVICE_RESPONSE_RECEIVED:
                cardServiceResponseReceived();
                break;
            case DEVICE_REQUEST_RECEIVED:
                deviceRequestReceived();
                break;
            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;
            case FINALISING:
                finalising();
                break;
        }
    }

    private void deviceRequestReceived() {
        // The output is shown only when there are text lines, but a device response is sent in
        // every case.
        if (deviceRequest.output() != null && !deviceRequest.output().textLines().isEmpty()) {
            androidMainLoopSchedulerInstance.execute(() -> {

                delegate.showTerminalOutput(deviceRequest.output().textLines());
                delegate.showTerminalOutputLines(deviceRequest.output().textLines().stream().map(TextLine::new).collect(Collectors.toList()));
            });
        }
        // Sending the device response blocks in send for the terminal's next message, so device
        // request exchanges repeat until a card service response or an error.
        moveTo(SEND_DEVICE_RESPONSE);
    }

    private void finalising() {
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    private void cardServiceResponseReceived() {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card read")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(String.valueOf(cardServiceResponse.overallResult()))
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // The delegate runs later on the main loop and reads cardServiceResponse then, while this
        // thread moves on to finalising, which may disconnect before the callback runs.
        androidMainLoopSchedulerInstance.execute(() -> {
            CardReadResult result = new CardReadResult(cardServiceResponse.overallResult());

            // On failure the result carries only the overall result, and the delegate gets both
            // onFailure and onError.
            if (SUCCESS.equals(cardServiceResponse.overallResult())) {
                if (cardServiceResponse.cardUID() != null) {
                    delegate.cardUID(cardServiceResponse.cardUID());
                }
                // Card data is copied into the result only when the overall result is SUCCESS.
                result.cardCircuit(cardServiceResponse.cardCircuit());
                result.expiryDate(cardServiceResponse.expiryDate());
                result.hashData(cardServiceResponse.hashData());
                result.track1(cardServiceResponse.track1());
                result.track2(cardServiceResponse.track2());
                result.track3(cardServiceResponse.track3());
                result.ageVerification(cardServiceResponse.ageVerification());

                delegate.onSuccess(result);

            } else {
                delegate.onFailure(cardServiceResponse.overallResult());
                delegate.onError(new Error(CARD_READ_FAILED, result));
            }
        });
        moveTo(FINALISING);
    }

    private void sendDeviceResponse() {
        send(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
    }

    private void requestCardRead() {
        // Asks for the card read in single socket mode, built from the workstation, terminal and
        // the request given to the constructor.
        send(toXml(CardServiceRequest.cardRead(workstationId, SINGLE_SOCKET, terminal, cardReadRequest)));
    }

    /**
     * Blocks until received() counts down the latch, or the error state releases it. The reply is
     * then handled on this same thread, so each device request exchange calls send again from
     * inside this call.
     */
    private void send(String message) {
        // Each send gets a fresh latch, so a countdown from an earlier reply cannot release this
        // wait.
        latch = new CountDownLatch(1);
        opiService.sendToTerminal(message);
        try {
            latch.await();
        } catch (InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            error = TERMINAL_CONNECTION_LOST;
            Thread.currentThread().interrupt();
        }
        // error is set by received() for an unknown message, or by the interrupt above. An error
        // from a connection callback has already passed the error state, which released the wait.
        if (error == null) {
            handleMessageReceived();
        } else if (state != FINALISING) {
            moveTo(COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    protected void handleMessageReceived() {
        // A device request is handled right here, while a card service response goes through
        // moveTo; an unknown message set error in received(), so send does not reach this method
        // for it.
        if (isDeviceRequest(this.response)) {
            deviceRequestReceived();
        } else if (isCardServiceResponse(this.response)) {
            moveTo(CARD_SERVICE_RESPONSE_RECEIVED);
        }
    }

    private void communicateErrorState() {
        // Both onError overloads are called, one with the raw error and one wrapped in an Error.
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new Error(error));
        });
        // Moving to FINALISING before releasing the latch makes the waiting send see that state
        // and not enter the error state a second time.
        moveTo(FINALISING);
        // A send still waiting for a reply returns; the error has been reported here.
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    protected void moveTo(OpiStateMachine.State state) {
        // The new state runs synchronously, so every transition adds to the call stack of the
        // current thread.
        this.state = state;
        runState();
    }

    @Override
    public void received(String data) {
        // The raw reply is kept so handleMessageReceived can check its type again after send
        // wakes.
        response = data;
        if (isCardServiceResponse(this.response)) {
            cardServiceResponse = fromXml(response, CardServiceResponse.class);
        } else if (isDeviceRequest(this.response)) {
            deviceRequest = fromXml(data, DeviceRequest.class);
        } else {
            error = RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
        }

        // Releases the send waiting for this reply, even when the message was unknown, so the
        // error is handled there.
        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        error = FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // After a timeout has been reported, a following connection loss is ignored, so the error
        // is not reported twice.
        if (!RESPONSE_TIMEOUT.equals(error)) {
            error = TERMINAL_CONNECTION_LOST;
            moveTo(COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout() {
        error = RESPONSE_TIMEOUT;
        moveTo(COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connected() {
        // The card read request is sent on the thread that delivers this callback, which then
        // blocks inside send until the terminal answers.
        moveTo(REQUEST_CARD_READ);
    }
}
