/*
 * Drives one card payment against an external terminal as a state machine: runState dispatches the
 * current state to a handler, and handlers advance by calling moveTo. After connecting, a card
 * service request built from the payment type is sent, and send blocks on a latch until received()
 * sees a device request or the card service response whose request id matches. Device requests
 * such as input, dispenser, display and printer output are each answered with a device response,
 * and that response again waits for the next message. The final card service response leads
 * through optional signature capture and receipt printing to finalising. Results and errors reach
 * the delegate on the main-loop scheduler, and the instance unregisters from the OPI service once
 * a result or error has been communicated.
 */
package eu.elnerex.mapi.opi.de.payment.machine;

import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.SignatureDelegate;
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
import eu.elnerex.mapi.opi.de.payment.OpiOutputStateMachine;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the OPI service's Channel0Client delegate, so connection and message callbacks from the
 * service trigger the state transitions below.
 */
public class PaymentStateMachine extends OpiOutputStateMachine<PaymentDelegate> implements Channel0Client.Delegate {

    /**
     * Upper bound, in seconds, that send waits on the latch for each terminal reply; when it runs
     * out, the OPI service's t2Timeout is invoked.
     */
    public final static long T2_TIMEOUT_IN_SECONDS = 150;
    /**
     * 60000 ms, i.e. 60 seconds, after which a signature draw that captured nothing fails the
     * payment with CUSTOMER_SIGNATURE_NOT_PROVIDED.
     */
    public final static long SIGNATURE_TIMEOUT_IN_MILLISECONDS = 60000;
    /**
     * Static, so shared by every instance and thread; once stopPayment clears it,
     * handleMessageReceived ignores whatever message released the latch.
     */
    private static volatile boolean paymentActive = false;
    private Payment payment;
    private CardCircuit cardCircuit;
    /**
     * Set only by directlyStartPayment and read only for the sale request built in the default
     * branch of requestPayment.
     */
    private boolean usePreSelectedCard;
    private SocketMode socketMode;
    private CardServiceRequest request;
    /**
     * Assigned both in received, for any card service response even with a different request id,
     * and in handleMessageReceived; later states read its authentication method and overall
     * result.
     */
    private CardServiceResponse cardServiceResponse;
    /**
     * Receipt lines come first from printer device requests and are replaced by the card service
     * response's lines when those are non-empty.
     */
    private List<String> merchantReceipt = new ArrayList<>();
    private List<String> customerReceipt = new ArrayList<>();
    /**
     * Stays null until the delegate returns a drawn signature; its presence decides whether the
     * signature question is asked and whether the signature timer fails the payment.
     */
    private byte[] customerSignature;
    private EReceiptRequest eReceiptRequest;
    /**
     * Answer values for the current device request, filled by the input or dispenser callbacks and
     * reset once each device response is built.
     */
    private boolean abort;
    private String input;
    private String command;

    public PaymentStateMachine(XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal externalTerminal) {
        super(xmlSerializer, opiService, externalTerminal);
        // Registering makes the service call received, connected, connectionLost and the other
        // callbacks here; the terminal result states and stopPayment remove it again.
        opiService.addDelegate(this);
    }

    public void directlyStartPayment(Payment payment, PaymentDelegate paymentDelegate) {
        MPALogging.log("Payment started directly: " + payment.toString());
        // Unlike startPayment, this keeps any previous cardCircuit and always uses single-socket
        // mode.
        this.usePreSelectedCard = true;
        paymentActive = true;
        this.payment = payment;
        this.delegate = paymentDelegate;
        this.socketMode = SocketMode.SINGLE_SOCKET;
        this.moveTo(State.CONNECT_TO_TERMINAL);
    }

    public void startPayment(Payment payment, PaymentDelegate paymentDelegate) {
        // Uses no card circuit and single-socket mode.
        startPayment(payment, null, paymentDelegate, SocketMode.SINGLE_SOCKET);
    }

    public void startPayment(Payment payment, CardCircuit cardCircuit, PaymentDelegate paymentDelegate, SocketMode socketMode) {
        MPALogging.log("Payment started: " + payment.toString());
        paymentActive = true;
        this.payment = payment;
        this.cardCircuit = cardCircuit;
        this.delegate = paymentDelegate;
        this.socketMode = socketMode;
        this.moveTo(State.CONNECT_TO_TERMINAL);
    }

    public void stopPayment() {
        // Clearing the flag before releasing the latch lets a send blocked in await fall through
        // to handleMessageReceived, which then does nothing because no payment is active.
        paymentActive = false;
        opiService.disconnect();
        opiService.removeDelegate(this);
        latchCountdown();
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + state);
        // connectToTerminal and displayOutput are not defined in this class and come from the
        // superclass.
        switch (state) {
            case CONNECT_TO_TERMINAL:
                this.connectToTerminal();
                break;
            case REQUEST_PAYMENT:
                this.requestPayment();
                break;
            case DEVICE_REQUEST_RECEIVED:
                this.deviceRequestReceived();
                break;
            case DISPLAY_OUTPUT:
                this.displayOutput();
                break;
            case INPUT_COMMAND:
                this.inputCommand();
                break;
            case DISPENSER:
                this.dispenser();
                break;
            case SEND_DEVICE_RESPONSE:
                sendDeviceResponse();
                break;
            case PRINTER_OUT:
                this.printerOut();
                break;
            case CARD_SERVICE_RESPONSE_RECEIVED:
                this.cardServiceResponseReceived();
                break;
            case DRAW_CUSTOMER_SIGNATURE:
                drawCustomerSignature();
                break;
            case ASK_FOR_CUSTOMER_SIGNATURE:
                askForCustomerSignature();
                break;
            case PRINT_RECEIPTS:
                printerReceipts();
                break;
            case PRINT_CUSTOMER_RECEIPT:
                printCustomerReceipts();
                break;
            case PRINT_E_RECEIPT:
                printEReceipt();
                break;
            case PRINT_MERCHANT_RECEIPT:
                printMerchantReceipt();
                break;
            case PRINTER_RECEIPT_OUT:
                this.printerReceiptOut();
                break;
            case FINALISING:
                finalizingPayment();
                break;
            case DISCONNECT_FROM_TERMINAL:
                // Only disconnects; finalizingPayment itself moves on to the result state after
                // requesting this.
                opiService.disconnect();
                break;
            case COMMUNICATE_PAYMENT_SUCCESS_STATE:
                communicatePaymentSuccessState();
                break;
            case COMMUNICATE_PAYMENT_ERROR_STATE:
                communicatePaymentErrorState();
                break;
            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;
            default:
                // Any State value without a case here fails at once instead of leaving the machine
                // idle.
                throw new UnsupportedOperationException("Unsupported state: " + state);
        }
    }

    private void finalizingPayment() {
        // The disconnect is requested before the transaction is logged and before the result state
        // is chosen.
        moveTo(State.DISCONNECT_FROM_TERMINAL);
        // transaction_result falls back to "UNKNOWN" when there is no card service response or it
        // has no overall result.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(payment.type().toString())
                .protocol(terminal.terminalType().toString())
                .transaction_result(cardServiceResponse != null && cardServiceResponse.overallResult() != null ? cardServiceResponse.overallResult().toString() : "UNKNOWN")
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());
        // Only an overall result equal to SUCCESS counts; for example a non-success result, or a
        // null response after an early error, goes to the payment error state.
        if (cardServiceResponse != null && ResultState.SUCCESS.equals(cardServiceResponse.overallResult())) {
            moveTo(State.COMMUNICATE_PAYMENT_SUCCESS_STATE);
        } else {
            moveTo(State.COMMUNICATE_PAYMENT_ERROR_STATE);
        }
    }

    private void communicateErrorState() {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(payment.type().toString())
                .protocol(terminal.terminalType().toString())
                .transaction_result(error.description())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());
        opiService.disconnect();
        MPALogging.log("OpiService disconnected");
        // The delegate gets the error twice, once as the raw MAPIError and once wrapped in an
        // Error.
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new Error(error));
        });
        // Unlike the payment result states, this one also releases the latch so a pending send
        // returns; with none pending, the last message is not handled again.
        opiService.removeDelegate(this);
        if (latch != null) {
            latch.countDown();
        }
    }

    private void communicatePaymentErrorState() {
        // Without a card service response the delegate is not notified here, and the machine only
        // unregisters.
        if (cardServiceResponse != null) {
            androidMainLoopSchedulerInstance.execute(() -> {
                PaymentResult paymentResult = PaymentResult.failure(cardServiceResponse);
                if (delegate instanceof PaymentDelegate)
                    delegate.onPaymentError(paymentResult);

                delegate.onError(new Error(MAPIError.PAYMENT_ERROR, paymentResult));
            });
        }
        opiService.removeDelegate(this);
    }

    private void communicatePaymentSuccessState() {
        // The success result wraps the final card service response.
        androidMainLoopSchedulerInstance.execute(() -> delegate.onPaymentSuccess(PaymentResult.success(cardServiceResponse)));
        opiService.removeDelegate(this);
    }

    private void printMerchantReceipt() {
        // The merchant receipt carries the drawn signature, which is null when none was captured.
        PaymentReceipt paymentReceipt = PaymentReceipt.builder()
                .plainTextLines(merchantReceipt)
                .signature(customerSignature)
                .build();
        androidMainLoopSchedulerInstance.execute(() -> delegate.printMerchantReceiptAndSignature(paymentReceipt));
    }

    private void printCustomerReceipts() {
        androidMainLoopSchedulerInstance.execute(() -> delegate.printCustomerReceiptAndSignature(PaymentReceipt.builder()
                .plainTextLines(customerReceipt)
                .signature(customerSignature)
                .build()));
    }

    private void printEReceipt() {
        androidMainLoopSchedulerInstance.execute(() -> delegate.eReceipt(eReceiptRequest));
    }

    private void printerReceipts() {
        // Each non-empty receipt gets its own print state, in the order merchant, customer,
        // e-receipt, and the signature question always comes last; for example, customer lines
        // plus a QR code give PRINT_CUSTOMER_RECEIPT, PRINT_E_RECEIPT, then
        // ASK_FOR_CUSTOMER_SIGNATURE.
        if (merchantReceipt != null && !merchantReceipt.isEmpty())
            moveTo(State.PRINT_MERCHANT_RECEIPT);
        if (customerReceipt != null && !customerReceipt.isEmpty())
            moveTo(State.PRINT_CUSTOMER_RECEIPT);
        if (eReceiptRequest != null && StringUtils.isNotEmpty(eReceiptRequest.url()))
            moveTo(State.PRINT_E_RECEIPT);
        moveTo(State.ASK_FOR_CUSTOMER_SIGNATURE);
    }

    private void askForCustomerSignature() {
        // Asks only when authentication was "Signature" and a signature was actually drawn;
        // finalising then waits for the delegate's signatureAsked callback.
        if ("Signature".equals(cardServiceResponse.cardHolderAuthentication()) && customerSignature != null)
            androidMainLoopSchedulerInstance.execute(() -> delegate.askCustomerSignature(new SignatureDelegate.SignatureAsked() {

                        @Override
                        public void signatureAsked() {
                            moveTo(State.FINALISING);
                        }
                    }
            ));
        else
            moveTo(State.FINALISING);
    }

    private void drawCustomerSignature() {
        // The callback stores the signature before moving to receipt printing, so the printed
        // receipts carry it.
        androidMainLoopSchedulerInstance.execute(() -> delegate.drawCustomerSignature(signature -> {
            customerSignature = signature;
            moveTo(State.PRINT_RECEIPTS);
        }));
        // Fail the payment if no signature has been drawn within the timeout
        final Timer signatureTimer = new Timer();
        // The task runs once on the timer's own thread, and cancel inside run ends that thread; if
        // a signature arrived within the 60 seconds, it does nothing.
        signatureTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                signatureTimer.cancel();
                if (ObjectUtils.isEmpty(customerSignature)) {
                    error = MAPIError.CUSTOMER_SIGNATURE_NOT_PROVIDED;
                    moveTo(State.COMMUNICATE_ERROR_STATE);
                }
            }
        }, SIGNATURE_TIMEOUT_IN_MILLISECONDS);
    }

    private void cardServiceResponseReceived() {
        // Signatures are drawn only for successful payments authenticated by signature; declined
        // or non-signature payments go straight to receipts.
        if ("Signature".equals(cardServiceResponse.cardHolderAuthentication())
                && cardServiceResponse.overallResult() != null && cardServiceResponse.overallResult().equals(ResultState.SUCCESS))
            moveTo(State.DRAW_CUSTOMER_SIGNATURE);
        else
            moveTo(State.PRINT_RECEIPTS);
    }

    private void printerOut() {
        // PRINTER_OUT lines replace the merchant receipt; an empty or missing output keeps the
        // previous lines.
        if (deviceRequest.output() != null && !deviceRequest.output().textLines().isEmpty())
            merchantReceipt = deviceRequest.output().textLines();
        moveTo(State.SEND_DEVICE_RESPONSE);
    }

    private void printerReceiptOut() {
        // PRINTER_RECEIPT_OUT lines replace the customer receipt, and a QR code becomes the
        // e-receipt URL with its expiration date.
        if (deviceRequest.output() != null && !deviceRequest.output().textLines().isEmpty())
            customerReceipt = deviceRequest.output().textLines();
        if (deviceRequest.output() != null && StringUtils.isNotEmpty(deviceRequest.output().qrCode()))
            eReceiptRequest = EReceiptRequest.builder()
                    .expirationDate(deviceRequest.output().digitalReceiptUrlExpirationDate())
                    .url(deviceRequest.output().qrCode()).build();
        moveTo(State.SEND_DEVICE_RESPONSE);
    }

    private void inputCommand() {
        // Text lines come from the request's output part, while the command and expected length
        // come from its input part.
        List<String> textLines = deviceRequest.output().textLines();
        String command = deviceRequest.input().command();
        this.input = null;
        this.abort = false;
        // Without both text lines and a command the delegate is not asked and the terminal gets a
        // device response without input.
        if (textLines != null && !textLines.isEmpty() && command != null && !command.isEmpty()) {
            // The delegate answers later through this callback; both the input and abort paths end
            // in SEND_DEVICE_RESPONSE.
            delegate.inputCommand(textLines, command, deviceRequest.input().length(), new InputCommandCallback() {
                @Override
                public void input(String userInput) {
                    input = userInput;
                    // The local command shadows the field, so the qualified assignment is what
                    // stores it on the instance for the device response.
                    PaymentStateMachine.this.command = command;
                    moveTo(State.SEND_DEVICE_RESPONSE);
                }

                @Override
                public void abort() {
                    abort = true;
                    moveTo(State.SEND_DEVICE_RESPONSE);
                }
            });
        } else {
            moveTo(State.SEND_DEVICE_RESPONSE);
        }
    }

    private void dispenser() {
        // Declining delivery answers the terminal with abort; the response is sent straight from
        // the callback rather than through a state change.
        delegate.onDeliverGoodsOrServices(new DeliveryBoxCallback() {
            @Override
            public void proceed(boolean proceed) {
                if (!proceed)
                    abort = true;
                sendDeviceResponse();
            }
        });
    }

    private void sendDeviceResponse() {
        // Input, command and abort are cleared once built into the response.
        String deviceResponse = toXml(DeviceResponse.from(deviceRequest, input, abort, command, workstationId));
        this.input = null;
        this.command = null;
        this.abort = false;
        send(deviceResponse);
    }

    private void requestPayment() {
        // Each listed payment type picks its own request factory; any other type gets a sale
        // request, which alone uses usePreSelectedCard.
        switch (payment.type()) {
            case REFUND:
                request = CardServiceRequest.refund(payment, workstationId, socketMode, terminal);
                break;
            case VOID:
                request = CardServiceRequest.reversal(payment, workstationId, socketMode, terminal);
                break;
            case PREAUTHORIZATION:
                request = CardServiceRequest.preauthorization(payment, workstationId, socketMode, terminal);
                break;
            case EXTENDED_PREAUTHORIZATION:
                request = CardServiceRequest.extendedPreauthorization(payment, workstationId, socketMode, terminal);
                break;
            case FINANCIAL_ADVICE:
                request = CardServiceRequest.financialAdvice(payment, workstationId, socketMode, terminal);
                break;
            case EXTENDED_FINANCIAL_ADVICE:
                request = CardServiceRequest.extendedFinancialAdvice(payment, workstationId, socketMode, terminal);
                break;
            case CARD_CIRCUIT:
                request = CardServiceRequest.cardCircuit(payment, cardCircuit, workstationId, socketMode, terminal);
                break;
            case AUTHORISATION_BY_VOICE:
                request = CardServiceRequest.authorisationByVoice(payment, workstationId, socketMode, terminal);
                break;
            case GIFT_CARD_BALANCE:
                request = CardServiceRequest.giftCardBalance(payment, workstationId, socketMode, terminal);
                break;
            case ACTIVATE_RECHARGE_GIFT_CARD:
                request = CardServiceRequest.giftCardActivation(payment, workstationId, socketMode, terminal);
                break;
            default:
                request = CardServiceRequest.sale(payment, workstationId, usePreSelectedCard, socketMode, terminal);
        }
        // Blocks until the terminal replies or times out, then dispatches the reply.
        send(toXml(request));
    }

    private void deviceRequestReceived() {
        // The order of checks decides which handler is used if a request matches several kinds; a
        // request matching none is reported as an unknown message.
        if (deviceRequest.isInput())
            moveTo(State.INPUT_COMMAND);
        else if (deviceRequest.isDispenser())
            moveTo(State.DISPENSER);
        else if (deviceRequest.isDisplayOut())
            moveTo(State.DISPLAY_OUTPUT);
        else if (deviceRequest.isPrinterOut())
            moveTo(State.PRINTER_OUT);
        else if (deviceRequest.isPrinterReceiptOutput())
            moveTo(State.PRINTER_RECEIPT_OUT);
        else {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    protected void send(String request) {
        // With an error already set, nothing is sent and the payment goes to finalising.
        if (error == null) {
            // A fresh latch for each send makes each wait count exactly one release, from
            // received, stopPayment or communicateErrorState.
            latch = new CountDownLatch(1);
            opiService.sendToTerminal(request);
            try {
                // Wait for a payment related response, released in received()
                boolean onTime = latch.await(T2_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
                if (!onTime) {
                    MPALogging.log("T2 timeout while waiting for terminal response");
                    opiService.t2Timeout();
                }
            } catch (InterruptedException e) {
                MPALogging.log("Unable to await on CountDownLatch " + e);
                // An interrupted wait is treated as a lost connection and moved to the error state
                // below.
                error = MAPIError.TERMINAL_CONNECTION_LOST;
            }
            // RESPONSE_TIMEOUT is set by the t2Timeout callback and a lost connection by its own
            // callback, both of which already move to the error state, so only other errors are
            // moved there here.
            if (error == null)
                handleMessageReceived();
            else if (!MAPIError.RESPONSE_TIMEOUT.equals(error) && !State.COMMUNICATE_ERROR_STATE.equals(state))
                moveTo(State.COMMUNICATE_ERROR_STATE);
        } else
            moveTo(State.FINALISING);
    }

    @Override
    public void received(String response) {
        // Every incoming message overwrites response, but only payment-related ones release the
        // waiting send.
        this.response = response;
        if (paymentRelatedResponse(response))
            latchCountdown();
    }

    private boolean paymentRelatedResponse(String response) {
        if (isDeviceRequest(response))
            return true;
        // This also assigns cardServiceResponse for any card service response; for example, one
        // whose request id differs from the sent request's is stored but does not release the
        // latch.
        return isCardServiceResponse(response) && (cardServiceResponse = fromXml(response, CardServiceResponse.class)).requestId().equals(request.requestId());
    }

    @Override
    protected void handleMessageReceived() {
        // The nested if has no braces, so the final else belongs to the inner chain; with no
        // active payment nothing happens and no exception is thrown.
        if (paymentActive)
            if (isDeviceRequest(response)) {
                deviceRequest = fromXml(response, DeviceRequest.class);
                if (deviceRequest == null) {
                    error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
                    moveTo(State.COMMUNICATE_ERROR_STATE);
                } else {
                    moveTo(State.DEVICE_REQUEST_RECEIVED);
                }
            } else if (isCardServiceResponse(response)) {
                cardServiceResponse = fromXml(response, CardServiceResponse.class);
                // A response whose request id does not match causes no state change, so nothing
                // further happens for that message.
                if (response != null && cardServiceResponse.requestId().equals(request.requestId())) {
                    // Non-empty receipts in the response override those collected from printer
                    // device requests.
                    if (ObjectUtils.isNotEmpty(cardServiceResponse.customerReceipt()))
                        customerReceipt = cardServiceResponse.customerReceipt();
                    if (ObjectUtils.isNotEmpty(cardServiceResponse.merchantReceipt()))
                        merchantReceipt = cardServiceResponse.merchantReceipt();
                    if (StringUtils.isNotEmpty(cardServiceResponse.qrCode()))
                        eReceiptRequest = EReceiptRequest.builder()
                                .expirationDate(cardServiceResponse.digitalReceiptUrlExpirationDate())
                                .url(cardServiceResponse.qrCode()).build();
                    moveTo(State.CARD_SERVICE_RESPONSE_RECEIVED);
                }
            } else
                throw new UnsupportedOperationException("Unable to process response: " + this.response);
    }

    @Override
    public void connectionFailed() {
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // Connection loss is ignored after a response timeout, which is already reported, and
        // while in SEND_DEVICE_RESPONSE.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error) &&
                !State.SEND_DEVICE_RESPONSE.equals(state)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout() {
        // The error is set before moving, so communicateErrorState reports it and send skips its
        // own move to the error state.
        error = MAPIError.RESPONSE_TIMEOUT;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connected() {
        // Once the connection is established, the machine goes on to build and send the card
        // service request.
        moveTo(State.REQUEST_PAYMENT);
    }
}
