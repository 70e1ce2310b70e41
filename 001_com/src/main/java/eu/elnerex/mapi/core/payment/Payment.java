/*
 * Describes one payment request as a value built through the Lombok super-builder, with fluent
 * getters named after each field. Callers set only the fields their request type needs, while
 * requestId and socketMode get builder defaults when left unset. checkAmountNotNullAndPositive
 * lets a caller detect a request whose amount is missing or not above zero.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.AgeVerification;
import eu.elnerex.mapi.core.api.request.CardCircuitCollectionRequest;
import eu.elnerex.mapi.core.api.request.CardInformation;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.receipt.AdditionalReceiptTextRequest;
import eu.elnerex.mapi.core.util.Id;

import net.jcip.annotations.Immutable;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

import java.math.BigDecimal;
import java.util.List;

@Getter
@SuperBuilder
@ToString
@Accessors(fluent = true)
@Immutable
public class Payment {

    private static String defaultRequestId() { return Id.generate(); }

    private static SocketMode defaultSocketMode() { return SocketMode.SINGLE_SOCKET; }

    @Builder.Default
    private String requestId = defaultRequestId();

    @NonNull
    private final Type type;

    private final Money amount;

    private final Money tipAmount;

    private final Money cashBackAmount;

    private final String transactionId;

    private final String lastReceiptNumber;

    private final String merchantReference;

    private final String merchantReferenceIdentifier;

    private final String approvalCode;

    private final RequestType originalTransactionRequestType;

    private final String additionalHostData;

    /**
     * When the builder leaves it unset, this falls back to SINGLE_SOCKET rather than null.
     */
    @Builder.Default
    private SocketMode socketMode = defaultSocketMode();

    private final CardCircuit cardCircuit;

    private final List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList;

    private final List<AdditionalReceiptTextRequest> additionalReceiptTextRequestList;

    private final GermanEichrecht germanEichrecht;

    private final String posTimestamp;

    private final CardInformation cardInformation;

    private final String voiceReferralAID;

    private final String paymentCorrelationId;

    private final CardCircuitCollectionRequest cardCircuitCollectionRequest;

    private final Integer referenceNumber;

    private final String token;

    private final Boolean sendDigitalReceiptURL;

    @Deprecated
    private final ReceiptMode receiptMode;

    private AgeVerification ageVerification;

    private HashAlgorithm hashAlgorithm;

    private String hashData;

    private String account;

    private boolean supportOfPartialApproval;

    private String acquirerDiscretionaryData;

    public enum Type {
        SALE,
        REFUND,
        PREAUTHORIZATION,
        EXTENDED_PREAUTHORIZATION,
        FINANCIAL_ADVICE,
        EXTENDED_FINANCIAL_ADVICE,
        CARD_CIRCUIT,
        VOID,
        RESERVATION,
        AUTHORISATION_BY_VOICE,
        AUTHORISE,
        CAPTURE,
        GIFT_CARD_BALANCE,
        ACTIVATE_RECHARGE_GIFT_CARD
    }

    /**
     * Returns true when the amount is unusable for a type that needs one: for any type other than
     * VOID, GIFT_CARD_BALANCE and ACTIVATE_RECHARGE_GIFT_CARD, a null amount, a null value or a
     * value at or below zero yields true. Example: SALE with 0.00 gives true, SALE with 12.50
     * gives false, and VOID with no amount gives false. compareTo is used so that 0.00 and 0 both
     * count as zero regardless of scale.
     */
    public boolean checkAmountNotNullAndPositive() {
        return !Type.VOID.equals(type())
                && !Type.GIFT_CARD_BALANCE.equals(type())
                && !Type.ACTIVATE_RECHARGE_GIFT_CARD.equals(type())
                && (amount() == null || amount().value() == null || amount().value().compareTo(BigDecimal.ZERO) <= 0);
    }

    /**
     * Alias of the generated getter eReceiptAdditionalTextRequestList(); both return the same list
     * reference, which is null when the builder never set it.
     */
    public List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequests() {
        return this.eReceiptAdditionalTextRequestList;
    }

    /**
     * Same value as the generated requestId() getter, exposed under a shorter name.
     */
    public String id() {
        return requestId;
    }
}
