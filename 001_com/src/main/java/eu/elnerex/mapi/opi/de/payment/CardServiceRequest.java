/*
 * Builds Simple XML-mapped card terminal requests from a Payment, an ExternalTerminal and a work
 * station id. Each public static factory picks a RequestType. Most payment factories delegate to
 * buildPaymentRequest, which fills POS data, amount and private data, then add card circuits, card
 * value or original-transaction data on top. Private data is collected in the shared static
 * privateDataBuilder field: each factory that uses it first resets it, then
 * addPasswordLevelToPrivateData writes into it, then it is built. Every method that resets or
 * builds it is synchronized on the class, so concurrent calls cannot mix their private data.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.CardCircuitStateType;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.opi.de.payment.administration.NFCData;
import eu.elnerex.mapi.opi.de.payment.machine.AdditionalReceiptText;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

@Root(name = "CardServiceRequest")
public class CardServiceRequest extends Request {

    /**
     * Shared across all calls, so it is only valid between a factory's reset to a new
     * DefaultPrivateData builder and its build call, both of which happen under the class lock.
     */
    private static DefaultPrivateData.DefaultPrivateDataBuilder privateDataBuilder;
    /**
     * The three optional elements stay null unless a factory sets them, and Simple XML then leaves
     * them out of the message.
     */
    @Element(name = "CardCircuitCollection", required = false)
    protected CardCircuitCollection cardCircuitCollection;
    @Element(name = "CardValue", required = false)
    protected CardValue cardValue;
    @Element(name = "OriginalTransaction", required = false)
    protected OriginalTransaction originalTransaction;

    /**
     * Exposes the inherited request id.
     */
    public String requestId() {
        return requestId;
    }

    /**
     * Builds the common payment request, then replaces its POS data with a new one that copies
     * only the timestamp and merchant reference, so every other POS field is set again below,
     * including the language code.
     */
    public static CardServiceRequest sale(Payment payment, String workStationID, boolean usePreSelectedCard, SocketMode socketMode, ExternalTerminal externalTerminal) {
        CardServiceRequest request = buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.CARD_PAYMENT);
        POSData.POSDataBuilder posData = POSData.builder().timestamp(request.posData.getTimestamp())
                .merchantReference(request.posData.getMerchantReference());
        if (usePreSelectedCard) {
            posData.usePreSelectedCard(true);
        }

        if (payment.tipAmount() != null) {
            posData.tipAmount(payment.tipAmount().value());
        }

        if (payment.cashBackAmount() != null) {
            posData.cashBackAmount(payment.cashBackAmount().value());
        }

        if (externalTerminal.languageCode() != null) {
            posData.languageCode(externalTerminal.languageCode().value());
        }

        // A non-empty list of card circuit enums wins over the raw collection, and the raw
        // collection is used only when the enum list is empty; each enum is sent by its name, so a
        // list of two constants becomes their two names.
        if (payment.cardCircuitCollectionRequest() != null) {
            if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuits())) {
                request.cardCircuitCollection = new CardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuits().stream().map(Enum::name).collect(Collectors.toUnmodifiableList()), payment.cardCircuitCollectionRequest().cardCircuitState().toString());
            } else if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuitCollection())) {
                request.cardCircuitCollection = new CardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuitCollection(), payment.cardCircuitCollectionRequest().cardCircuitState().toString());
            }
        }

        if (payment.cardInformation() != null) {
            // Card data typed in by hand goes into CardValue with the leading flag true, the PAN,
            // CVV2 and expiry date, and the four other positions null.
            request.cardValue = new CardValue(true, payment.cardInformation().cardPan(), payment.cardInformation().cvv2(), null, null, null, null, payment.cardInformation().expiryDate());
        }

        // Assigned last so the rebuilt POS data overwrites the copy set by buildPaymentRequest.
        request.posData = posData.build();

        return request;
    }

    /**
     * Refund, voice authorisation, gift card balance, gift card activation and preauthorization
     * differ from the common payment request only in their RequestType.
     */
    public static CardServiceRequest refund(Payment payment, String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.PAYMENT_REFUND);
    }


    public static CardServiceRequest authorisationByVoice(Payment payment, String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.AUTHORISATION_BY_VOICE);
    }

    public static CardServiceRequest giftCardBalance(Payment payment, String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.GIFT_CARD_BALANCE);
    }

    public static CardServiceRequest giftCardActivation(Payment payment, String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.GIFT_CARD_ACTIVATION);
    }

    /**
     * Reversal references the earlier transaction, either in OriginalTransaction or in the private
     * data's ExternalTransaction.
     */
    public static CardServiceRequest reversal(Payment payment, String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal) {
        CardServiceRequest request = buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.PAYMENT_REVERSAL);
        // Created only when there is a transaction id or an approval code, so the stan and aid
        // calls below always have an object to write to.
        if (ObjectUtils.isNotEmpty(payment.transactionId()) || ObjectUtils.isNotEmpty(payment.approvalCode())) {
            request.originalTransaction = new OriginalTransaction();
        }
        if (ObjectUtils.isNotEmpty(payment.transactionId())) {
            request.originalTransaction.stan(payment.transactionId());
        }
        // With both an original request type and an approval code, the approval code goes to
        // ExternalTransaction instead of aid. For example, transactionId "123" and approval code
        // "A1" with no original type give stan "123" and aid "A1", while adding a type gives stan
        // "123" and an ExternalTransaction holding "A1" and that type.
        if (ObjectUtils.isNotEmpty(payment.originalTransactionRequestType()) && ObjectUtils.isNotEmpty(payment.approvalCode())) {
            ((DefaultPrivateData) request.privateData).externalTransaction = new ExternalTransaction(payment.approvalCode(), payment.originalTransactionRequestType().value());
        } else if (ObjectUtils.isNotEmpty(payment.approvalCode())) {
            request.originalTransaction.aid(payment.approvalCode());
        }
        return request;
    }

    public static CardServiceRequest preauthorization(Payment payment, String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal) {
        return buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.CARD_PREAUTHORIZATION);
    }

    /**
     * Unlike reversal, the advice and extended preauthorization factories always put the approval
     * code into aid through addOriginalTransactionToRequest.
     */
    public static CardServiceRequest extendedPreauthorization(Payment payment, String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal) {
        CardServiceRequest request = buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.CARD_EXTENDED_PREAUTHORIZATION);
        addOriginalTransactionToRequest(request, payment);
        return request;
    }

    public static CardServiceRequest financialAdvice(Payment payment, String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal) {
        CardServiceRequest request = buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.FINANCIAL_ADVICE);
        addOriginalTransactionToRequest(request, payment);
        return request;
    }

    public static CardServiceRequest extendedFinancialAdvice(Payment payment, String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal) {
        CardServiceRequest request = buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.EXTENDED_FINANCIAL_ADVICE);
        addOriginalTransactionToRequest(request, payment);
        return request;
    }

    /**
     * Sends a card payment limited to one card circuit marked ACCEPTED, in place of any circuits
     * the Payment itself carries.
     */
    public static CardServiceRequest cardCircuit(Payment payment, CardCircuit cardCircuit, String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal) {
        CardServiceRequest request = buildPaymentRequest(payment, workStationID, socketMode, externalTerminal, RequestType.CARD_PAYMENT);
        request.cardCircuitCollection = new CardCircuitCollection();
        request.cardCircuitCollection.cardCircuits.add(cardCircuit.name());
        request.cardCircuitCollection.cardCircuitState = CardCircuitStateType.ACCEPTED.toString();

        return request;
    }

    /**
     * Abort carries no amount and no payment data: only the language code, the password level and
     * a freshly generated request id.
     */
    public static synchronized CardServiceRequest abort(String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal) {
        POSData.POSDataBuilder posDataBuilder = POSData.builder();
        privateDataBuilder = DefaultPrivateData.builder();

        if (externalTerminal.languageCode() != null) {
            posDataBuilder.languageCode(externalTerminal.languageCode().value());
        }

        addPasswordLevelToPrivateData(externalTerminal);

        // Unlike payment requests, whose id comes from the Payment, abort and the other
        // non-payment factories generate a new id.
        return newBuilder().workStationID(workStationID).requestType(RequestType.ABORT_REQUEST).posData(posDataBuilder.build()).requestId(Id.generate())
                .privateData(privateDataBuilder.build()).elmeTunnelCallback(SocketMode.SINGLE_SOCKET.equals(socketMode) ? "true" : "false").build();
    }

    /**
     * Built through the private constructor instead of the Builder, so POS data must be set
     * explicitly here because the Builder's default is not applied.
     */
    public static synchronized CardServiceRequest repeatLastPayment(String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal) {
        privateDataBuilder = DefaultPrivateData.builder();

        addPasswordLevelToPrivateData(externalTerminal);

        CardServiceRequest request = new CardServiceRequest();
        request.requestType = RequestType.REPEAT_LAST_MESSAGE;
        request.workStationID = workStationID;
        request.elmeTunnelCallback = SocketMode.SINGLE_SOCKET.equals(socketMode) ? "true" : "false";
        request.posData = new POSData();
        request.requestId = Id.generate();
        request.privateData = privateDataBuilder.build();

        return request;

    }

    /**
     * Ticket reprint copies the merchant and customer email addresses only when they are
     * non-empty, so empty strings are not sent.
     */
    public static synchronized CardServiceRequest retrieveLastTicket(String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal) {
        privateDataBuilder = DefaultPrivateData.builder();

        if (StringUtils.isNotEmpty(externalTerminal.merchantEmailAddress())) {
            privateDataBuilder.merchantEmailAddress(externalTerminal.merchantEmailAddress());
        }

        if (StringUtils.isNotEmpty(externalTerminal.customerEmailAddress())) {
            privateDataBuilder.customerEmailAddress(externalTerminal.customerEmailAddress());
        }

        addPasswordLevelToPrivateData(externalTerminal);

        return newBuilder().requestType(RequestType.TICKET_REPRINT).elmeTunnelCallback(SocketMode.SINGLE_SOCKET.equals(socketMode) ? "true" : "false").posData(new POSData()).requestId(Id.generate()).workStationID(workStationID).privateData(privateDataBuilder.build()).build();

    }

    /**
     * A card read always enables contactless, magnetic stripe and chip reading; the request adds
     * optional NFC, age verification, hashing and salt settings.
     */
    public static synchronized CardServiceRequest cardRead(String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal, CardReadRequest cardReadRequest) {
        CardServiceRequest request = new CardServiceRequest();
        POSData.POSDataBuilder posDataBuilder = POSData.builder();
        CardRead.CardReadBuilder cardReadBuilder = CardRead.builder();
        privateDataBuilder = DefaultPrivateData.builder();

        if (externalTerminal.languageCode() != null) {
            posDataBuilder.languageCode(externalTerminal.languageCode().value());
        }

        request.requestType = RequestType.CARD_READ;
        request.elmeTunnelCallback = SocketMode.SINGLE_SOCKET.equals(socketMode) ? "true" : "false";
        cardReadBuilder.contactless(true).magneticStripe(true).chip(true);

        // The MIFARE UID flag is carried as NFCData in private data, not in CardRead.
        if (cardReadRequest.readMifareUID()) {
            privateDataBuilder.nfcData(new NFCData(true));
        }
        // Age verification is sent only when both the wrapper and its value are non-empty.
        if (!ObjectUtils.isEmpty(cardReadRequest.ageVerification()) && !ObjectUtils.isEmpty(cardReadRequest.ageVerification().value())) {
            privateDataBuilder.ageVerification(cardReadRequest.ageVerification());
        }

        if (cardReadRequest.hashAlgorithm() != null) {
            cardReadBuilder.hashAlgorithm(cardReadRequest.hashAlgorithm().value());
        }

        if (StringUtils.isNotEmpty(cardReadRequest.customerSaltIndex())) {
            cardReadBuilder.customerSaltIndex(cardReadRequest.customerSaltIndex());
        }

        // Must run after the reset above and before the build at the end, since it writes into the
        // shared builder.
        addPasswordLevelToPrivateData(externalTerminal);

        // CardRead is attached to the private data only now, after every optional hash and salt
        // field has been set on its builder.
        request.privateData = privateDataBuilder.cardRead(cardReadBuilder.build()).build();
        request.workStationID = workStationID;
        request.posData = posDataBuilder.build();
        request.requestId = Id.generate();

        return request;

    }

    /**
     * Common body for payment-type requests: maps Payment and terminal fields onto POS data,
     * merchandise data, card read and private data, with several fields limited to particular
     * request types.
     */
    private static synchronized CardServiceRequest buildPaymentRequest(Payment payment, String workStationID, SocketMode socketMode, ExternalTerminal externalTerminal, RequestType requestType) {
        POSData.POSDataBuilder posDataBuilder = POSData.builder();
        privateDataBuilder = DefaultPrivateData.builder();
        CardRead.CardReadBuilder cardReadBuilder = CardRead.builder();
        MerchandiseDataContainer.MerchandiseDataContainerBuilder merchandiseBuilder = MerchandiseDataContainer.builder();

        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            posDataBuilder.timestamp(payment.posTimestamp());
        }

        if (externalTerminal.languageCode() != null) {
            posDataBuilder.languageCode(externalTerminal.languageCode().value());
        }

        // Set even when the payment has no last receipt number, unlike the other fields, which are
        // checked first.
        privateDataBuilder.lastReceiptNumber(payment.lastReceiptNumber());

        if (StringUtils.isNotEmpty(payment.merchantReference())) {
            merchandiseBuilder.merchandiseData(payment.merchantReference());
        }

        if (StringUtils.isNotEmpty(payment.merchantReferenceIdentifier())) {
            merchandiseBuilder.merchandiseTag(payment.merchantReferenceIdentifier());
        }

        if (StringUtils.isNotEmpty(payment.additionalHostData())) {
            privateDataBuilder.additionalHostData(payment.additionalHostData());
        }

        if (StringUtils.isNotEmpty(payment.voiceReferralAID())) {
            privateDataBuilder.voiceReferralAID(payment.voiceReferralAID());
        }

        if (StringUtils.isNotEmpty(externalTerminal.merchantEmailAddress())) {
            privateDataBuilder.merchantEmailAddress(externalTerminal.merchantEmailAddress());
        }

        if (StringUtils.isNotEmpty(externalTerminal.customerEmailAddress())) {
            privateDataBuilder.customerEmailAddress(externalTerminal.customerEmailAddress());
        }

        // Each receipt text request's lines are joined with newlines, so lines "A" and "B" become
        // "A\nB", and are paired with their device target's description; an empty list sets no
        // additional text.
        if (payment.additionalReceiptTextRequestList() != null && payment.additionalReceiptTextRequestList().size() != 0) {
            privateDataBuilder.additionalText(
                    payment.additionalReceiptTextRequestList().stream().map(additionalReceiptTextRequest -> AdditionalReceiptText.builder()
                            .text(additionalReceiptTextRequest.text().stream().collect(Collectors.joining("\n")).toString())
                            .deviceTarget(additionalReceiptTextRequest.receiptDeviceTarget().description()).build()

                    ).collect(Collectors.toList()));
        }

        if (StringUtils.isNotEmpty(payment.paymentCorrelationId())) {
            privateDataBuilder.paymentCorrelationId(payment.paymentCorrelationId());
        }

        // Partial approval is offered only for SALE payments, and only when the terminal setting
        // is present.
        if (ObjectUtils.isNotEmpty(externalTerminal.partialApprovalAllowed()) && Payment.Type.SALE.equals(payment.type())) {
            privateDataBuilder.partialApprovalAllowed(externalTerminal.partialApprovalAllowed());
        }

        if (payment.sendDigitalReceiptURL() != null) {
            privateDataBuilder.sendDigitalReceiptURL(payment.sendDigitalReceiptURL());
        }

        // The terminal's receipt mode is applied after the payment's, so when both are set the
        // terminal's value wins.
        if (payment.receiptMode() != null) {
            privateDataBuilder.receiptMode(payment.receiptMode().name());
        }

        if (externalTerminal.receiptMode() != null) {
            privateDataBuilder.receiptMode(externalTerminal.receiptMode().name());
        }

        // Age verification applies only to card payments.
        if (RequestType.CARD_PAYMENT.equals(requestType) && ObjectUtils.isNotEmpty(payment.ageVerification()) && ObjectUtils.isNotEmpty(payment.ageVerification().value())) {
            privateDataBuilder.ageVerification(payment.ageVerification());
        }

        // The hash algorithm is requested for payments, refunds and preauthorizations, while the
        // hash data below is sent only for refunds.
        if ((RequestType.CARD_PAYMENT.equals(requestType) || RequestType.PAYMENT_REFUND.equals(requestType) || RequestType.CARD_PREAUTHORIZATION.equals(requestType)) && ObjectUtils.isNotEmpty(payment.hashAlgorithm())) {
            cardReadBuilder.hashAlgorithm(payment.hashAlgorithm().value());
        }

        if (RequestType.PAYMENT_REFUND.equals(requestType) && ObjectUtils.isNotEmpty(payment.hashData())) {
            privateDataBuilder.hashData(payment.hashData());
        }

        // The account is sent as a one-element list, and only for payment, refund, tip and
        // voice-authorisation requests.
        if (ObjectUtils.isNotEmpty(payment.account()) && (RequestType.CARD_PAYMENT.equals(requestType)
                || RequestType.PAYMENT_REFUND.equals(requestType)
                || RequestType.TIP.equals(requestType)
                || RequestType.AUTHORISATION_BY_VOICE.equals(requestType))) {
            privateDataBuilder.accounts(List.of(payment.account()));
        }

        // Adds the terminal's password level before the shared builder is built below.
        addPasswordLevelToPrivateData(externalTerminal);

        // elmeTunnelCallback is "true" only for SocketMode.SINGLE_SOCKET and "false" for every other
        // mode, including null.
        return newBuilder().requestType(requestType).amount(payment.amount())
                .workStationID(workStationID)
                .posData(posDataBuilder.build()).privateData(
                privateDataBuilder.merchandiseDataContainer(merchandiseBuilder.build()).cardRead(cardReadBuilder.build()).build())
                .elmeTunnelCallback(SocketMode.SINGLE_SOCKET.equals(socketMode) ? "true" : "false")
                .requestId(payment.requestId()).build();
    }

    /**
     * Reports only POS data, request type, request id and the total amount and currency, never
     * private data such as card or email details; its label reads CardPaymentRequest whatever the
     * request type.
     */
    @Override
    public String toString() {
        POSData posData = this.posData;
        RequestType requestType = this.requestType;
        String requestId = this.requestId;
        BigDecimal decimal = totalAmount.amount();
        String currency = totalAmount.currency();
        return "CardPaymentRequest{" +
                "posData=" + posData +
                ", requestType=" + requestType +
                ", requestId=" + requestId +
                ", value=" + decimal +
                ", currency=" + currency +
                '}';
    }

    /**
     * Defaults to CARD_PAYMENT, which the factories and the Builder then overwrite with the real
     * type.
     */
    private CardServiceRequest() {
        this.requestType = RequestType.CARD_PAYMENT;
    }

    public static CardServiceRequest.Builder newBuilder() {
        return new CardServiceRequest.Builder();
    }

    /**
     * Not synchronized itself; it relies on every caller holding the class lock, because it writes
     * to the shared static builder.
     */
    private static void addPasswordLevelToPrivateData(ExternalTerminal externalTerminal) {
        if (externalTerminal.passwordLevel() != null) {
            privateDataBuilder.passwordLevel(externalTerminal.passwordLevel().value());
        }
    }

    /**
     * Same logic as in reversal except that the approval code always goes to aid; the
     * OriginalTransaction is created only when at least one of the two values exists.
     */
    private static void addOriginalTransactionToRequest(CardServiceRequest request, Payment payment) {
        if (ObjectUtils.isNotEmpty(payment.transactionId()) || ObjectUtils.isNotEmpty(payment.approvalCode())) {
            request.originalTransaction = new OriginalTransaction();
        }
        if (ObjectUtils.isNotEmpty(payment.transactionId())) {
            request.originalTransaction.stan(payment.transactionId());
        }
        if (ObjectUtils.isNotEmpty(payment.approvalCode())) {
            request.originalTransaction.aid(payment.approvalCode());
        }
    }

    /**
     * Fluent builder around one fresh instance whose fields the setters write directly.
     */
    public static class Builder extends Request.Builder<Builder, CardServiceRequest> {

        public Builder() {
            super(new CardServiceRequest());
        }

        public Builder requestType(final RequestType requestType) {
            this.instance.requestType = requestType;
            return this;
        }

        public Builder requestId(final String requestId) {
            this.instance.requestId = requestId;
            return this;
        }

        /**
         * Fills in an empty POSData when none was set, then hands the instance over and clears its
         * own reference, so each Builder produces exactly one request.
         */
        public CardServiceRequest build() {
            if (this.instance.posData == null) {
                this.instance.posData = new POSData();
            }

            final CardServiceRequest instance = this.instance;
            this.instance = null;
            return instance;
        }
    }
}
