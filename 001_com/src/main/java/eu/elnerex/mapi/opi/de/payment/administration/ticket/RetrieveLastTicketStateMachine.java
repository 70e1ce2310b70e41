/*
 * Asks the payment terminal over an OPI connection for its last receipt again and hands the result
 * to a TerminalDelegate. retrieveLastTicket registers this object with the OpiService and starts
 * the connect; connected() triggers the request, and each send blocks on a CountDownLatch until
 * received() or the error state releases it, after which handleMessageReceived parses the reply.
 * Display, printer and receipt device requests are each answered with a device response, and the
 * printer text and QR data are kept; the final card service response may replace them. Error paths
 * and the final response all pass through FINALISING, which reports the outcome or routes to the
 * error state, then disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.ticket;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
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
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class RetrieveLastTicketStateMachine extends PaymentAdministrationStateMachine<TerminalDelegate, Void, Void> implements Channel0Client.Delegate {

    /**
     * A printer device request with text replaces these lines, and a card service response that
     * carries a merchant receipt replaces them again.
     */
    private List<String> merchantReceipt = new ArrayList<>();
    /**
     * Filled the same way as the merchant lines, from receipt-output device requests and then from
     * the card service response.
     */
    private List<String> customerReceipt = new ArrayList<>();
    /**
     * Set from the final reply; finalising reads its overall result whenever no error is set.
     */
    private CardServiceResponse cardServiceResponse;
    /**
     * Declared here, it hides any inherited field of the same name, so this class's callbacks go
     * through AndroidMainLoopScheduler.instance().
     */
    private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();
    /**
     * Built from a QR code found in a receipt device request or in the card service response, and
     * passed to delegate.eReceipt when not empty.
     */
    private EReceiptRequest eReceiptRequest;

    public RetrieveLastTicketStateMachine(XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal terminal) {
        super(xmlSerializer, opiService, terminal);
    }

    public void retrieveLastTicket(TerminalDelegate delegate) {
        // The delegate is set and this object registered before the move to CONNECT_TO_TERMINAL,
        // so the connection callbacks below have a target.
        MPALogging.log("Retrieve last ticket started");
        this.delegate = delegate;
        opiService.addDelegate(this);

        moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        // Every state is logged before dispatch; COMMUNICATE_SUCCESS_STATE only forwards to
        // FINALISING, where success is reported.
        MPALogging.log("Handling state: " + state);
        switch (state) {
            case CONNECT_TO_TERMINAL:
                opiService.connect();
                break;
            case REQUEST_REPRINT_LAST_TICKET:
                requestRetrieveLastTicket();
                break;
            case COMMUNICATE_SUCCESS_STATE:
                moveTo(OpiStateMachine.State.FINALISING);
                break;
            case DEVICE_REQUEST_RECEIVED:
                handleDeviceRequest();
                break;
            case DISPLAY_OUTPUT:
                displayOutput();
                break;
            case SEND_DEVICE_RESPONSE:
                sendDeviceResponse();
                break;
            case PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED:
                printerDeviceRequestMessageReceived();
                break;
            case FINALISING:
                finalising();
                break;
            case PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED:
                printerReceiptDeviceRequestMessageReceived();
                break;
            case CARD_SERVICE_RESPONSE_RECEIVED:
                printReceipts();
                break;
            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;
        }
    }

    private void communicateErrorState() {
        // Logs the error's description under a fixed action name; the only way in, from
        // finalising, enters this state only when error is set.
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("retrieve last ticket").protocol(terminal.terminalType().toString()).terminal_action_result(error.description()).terminal_action_status(LogStatus.COMPLETED).type(LogType.TERMINAL_ACTION).build());
        // The error goes to both onError overloads: once as the MAPIError and once wrapped in an
        // Error object.
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
        });
        // A send still waiting for a reply returns; the error has been reported here.
        if (latch != null) {
            latch.countDown();
        }
    }

    private void finalising() {
        // A set error skips the result log and the result callbacks; the error state reports it,
        // and the disconnect below still runs after that move.
        if (error != null) {
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
        } else {
            ElkLogger.instance().log(LogRequest.builder().terminal_action_type("retrieve last ticket").protocol(terminal.terminalType().toString()).terminal_action_result(String.valueOf(cardServiceResponse.overallResult())).terminal_action_status(LogStatus.COMPLETED).type(LogType.TERMINAL_ACTION).build());

            // Any overall result other than SUCCESS, null included, is reported as a failure.
            if (ResultState.SUCCESS.equals(cardServiceResponse.overallResult())) {
                handleSuccess();
            } else {
                handleFailure();
            }
        }

        // Runs on both the success and the error path, so the link is closed and this object
        // unregistered either way.
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    private void sendDeviceResponse() {
        // Answers the current device request, then blocks again until the terminal sends its next
        // message.
        send(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
    }

    private void requestRetrieveLastTicket() {
        // Sent once the connection is up; the thread stays blocked until the first reply or an
        // error arrives.
        send(toXml(CardServiceRequest.retrieveLastTicket(workstationId, SocketMode.SINGLE_SOCKET, terminal)));
    }

    private void handleFailure() {
        // A failed result goes out as an administration error carrying the card service response
        // and as a generic error tagged REPRINT_LAST_TICKET_FAILED.
        androidMainLoopSchedulerInstance.execute(() -> {
            PaymentAdministrationResult result = PaymentAdministrationResult.failure(cardServiceResponse);
            delegate.onPaymentAdministrationError(result);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.REPRINT_LAST_TICKET_FAILED, result));
        });
    }

    private void handleSuccess() {
        // The whole card service response is passed into the success result.
        androidMainLoopSchedulerInstance.execute(() -> delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(cardServiceResponse)));
    }

    private void printReceipts() {
        // Each receipt goes to the delegate only when it has lines.
        if (!merchantReceipt.isEmpty()) {
            PaymentReceipt receipt = PaymentReceipt.builder().plainTextLines(merchantReceipt).build();
            androidMainLoopSchedulerInstance.execute(() -> delegate.printMerchantReceiptAndSignature(receipt));
        }

        if (!customerReceipt.isEmpty()) {
            PaymentReceipt receipt = PaymentReceipt.builder().plainTextLines(customerReceipt).build();
            androidMainLoopSchedulerInstance.execute(() -> delegate.printCustomerReceiptAndSignature(receipt));
        }

        // ObjectUtils.isEmpty treats null as empty, so this runs only when a QR code was seen.
        if(!ObjectUtils.isEmpty(eReceiptRequest)) {
            androidMainLoopSchedulerInstance.execute(() -> delegate.eReceipt(eReceiptRequest));
        }

        // FINALISING reads the card service response, or the error, to report the outcome.
        moveTo(OpiStateMachine.State.FINALISING);
    }

    private void printerReceiptDeviceRequestMessageReceived() {
        // Text lines replace the customer receipt as a whole; a request without text leaves the
        // earlier lines in place.
        List<String> list = deviceRequest.output().textLines();
        if (list != null && !list.isEmpty()) {
            customerReceipt = list;
        }
        // A non-empty QR code yields an e-receipt request holding that URL and its expiry date.
        if(deviceRequest.output() != null && StringUtils.isNotEmpty(deviceRequest.output().qrCode())) {
            eReceiptRequest = EReceiptRequest.builder()
                    .expirationDate(deviceRequest.output().digitalReceiptUrlExpirationDate())
                    .url(deviceRequest.output().qrCode()).build();
        }
        moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
    }

    private void printerDeviceRequestMessageReceived() {
        // Replaces the merchant lines rather than appending to them, so the last printer request
        // with text wins.
        List<String> list = deviceRequest.output().textLines();
        if (list != null && !list.isEmpty()) {
            merchantReceipt = list;
        }
        moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
    }

    /**
     * Interruption and connection errors go to FINALISING, which routes them to the error state
     * and disconnects. An error from a connection callback has already been through there, and
     * the error state released this wait.
     */
    protected void send(String message) {
        latch = new CountDownLatch(1);
        opiService.sendToTerminal(message);
        try {
            latch.await();
        } catch (InterruptedException e) {
            MPALogging.log("Unable to await on CountDownLatch " + e);
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(OpiStateMachine.State.FINALISING);
            return;
        }
        // With no error set, received() released the wait, so the stored response is parsed.
        if (error == null) {
            handleMessageReceived();
        } else if (state != OpiStateMachine.State.COMMUNICATE_ERROR_STATE) {
            moveTo(OpiStateMachine.State.FINALISING);
        }
    }

    /**
     * Unknown device requests end in the error state through FINALISING.
     */
    private void handleDeviceRequest() {
        if (deviceRequest.isDisplayOut()) {
            moveTo(OpiStateMachine.State.DISPLAY_OUTPUT);
        } else if (deviceRequest.isPrinterOut()) {
            moveTo(OpiStateMachine.State.PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED);
        } else if (deviceRequest.isPrinterReceiptOutput()) {
            moveTo(OpiStateMachine.State.PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED);
        } else {
            stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
        }
    }

    private void stopMachineWithError(MAPIError error) {
        // The error is set before the move so finalising routes to the error state rather than
        // reading a card service response that may not exist.
        this.error = error;
        moveTo(OpiStateMachine.State.FINALISING);
    }

    @Override
    protected void handleMessageReceived() {
        // A card service response is tested first, then a device request; a reply that is neither
        // leaves the state unchanged.
        if (isCardServiceResponse(response)) {
            cardServiceResponse = fromXml(response, CardServiceResponse.class);
            // A failed parse sets the error but still moves on to CARD_SERVICE_RESPONSE_RECEIVED;
            // printReceipts then goes to FINALISING, which sends the error to the error state.
            if (cardServiceResponse == null) {
                error = MAPIError.CARD_SERVICE_RESPONSE_DESERIALIZATION_FAILED;
            }

            // Receipts and QR data in the final response replace anything taken from earlier
            // device requests; parts that are missing or empty leave the earlier values as they
            // are.
            if(!ObjectUtils.isEmpty(cardServiceResponse)) {
                if(!ObjectUtils.isEmpty(cardServiceResponse.customerReceipt())) {
                    customerReceipt = cardServiceResponse.customerReceipt();
                }
                if(!ObjectUtils.isEmpty(cardServiceResponse.merchantReceipt())) {
                    merchantReceipt = cardServiceResponse.merchantReceipt();
                }
                if(!ObjectUtils.isEmpty(cardServiceResponse.qrCode())) {
                    eReceiptRequest = EReceiptRequest.builder()
                            .expirationDate(cardServiceResponse.digitalReceiptUrlExpirationDate())
                            .url(cardServiceResponse.qrCode()).build();
                }
            }

            moveTo(OpiStateMachine.State.CARD_SERVICE_RESPONSE_RECEIVED);
        } else if (isDeviceRequest(response)) {
            deviceRequest = fromXml(response, DeviceRequest.class);
            // A device request that cannot be parsed ends the run through FINALISING and the error
            // state.
            if (deviceRequest == null) {
                stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
                return;
            }
            moveTo(OpiStateMachine.State.DEVICE_REQUEST_RECEIVED);
        }
    }


    @Override
    public void received(String message) {
        // The response is stored before the countdown so the woken send reads this message.
        response = message;
        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        // Connection callbacks route through FINALISING, which moves on to the error state because
        // error is set.
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(OpiStateMachine.State.FINALISING);
    }

    @Override
    public void connectionLost() {
        // A drop that follows a response timeout keeps RESPONSE_TIMEOUT as the reported error and
        // starts no second error pass.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(OpiStateMachine.State.FINALISING);
        }
    }

    @Override
    public void t2Timeout() {
        error = MAPIError.RESPONSE_TIMEOUT;
        moveTo(OpiStateMachine.State.FINALISING);
    }

    @Override
    public void connected() {
        // Only a successful connection leads to sending the retrieve-last-ticket request.
        moveTo(OpiStateMachine.State.REQUEST_REPRINT_LAST_TICKET);
    }
}
