/*
 * Adapts a domain Result to the PaymentResultConvertible interface. Most values are read from the
 * result's payment details and become null when those details are absent. Nested card fields also
 * need the payment card to be present. Collections and response objects are handed over exactly as
 * the result holds them. originalResult and originalRequestId read the last payment result without
 * guards, so callers need it to be present. Four accessors return null unconditionally.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.PaymentAuthenticationDetails;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.DisplayResponse;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.api.response.result.TunnelResponse;
import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.FlexoParameter;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.nl.domain.Result;

import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

public class ConvertibleResultWrapper implements PaymentResultConvertible {

    /**
     * Nothing is cached. Every accessor reads the wrapped result again on each call.
     */
    private final Result result;

    /**
     * The result is not checked here, so a null result makes every accessor except the four
     * constant-null ones throw a NullPointerException.
     */
    public ConvertibleResultWrapper(Result result) {
        this.result = result;
    }

    @Override
    public String originalResult() {
        // This is the state of the last payment result, whereas overallResult maps the state of
        // the result as a whole.
        return result.lastPaymentResult().state();
    }

    @Override
    public String originalRequestId() {
        return result.lastPaymentResult().paymentDetails().requestId();
    }

    @Override
    public ResultState overallResult() {
        // The raw state string is converted through ResultState.from, so any mapping of unknown
        // values happens there.
        return ResultState.from(result.state());
    }

    @Override
    public String stan() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().stan();
        }
        return null;
    }

    @Override
    public String terminalId() {
        // The payment details take priority even when their terminal id is null. The top-level id
        // is used only when there are no details, and an empty top-level id is turned into null.
        // Example: no details and terminalId "" gives null.
        if (result.paymentDetails() != null) {
            return result.paymentDetails().terminalId();
        }
        if (StringUtils.isNotEmpty(result.terminalId())) {
            return result.terminalId();
        }
        return null;
    }

    @Override
    public BigDecimal amount() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().amount();
        }
        return null;
    }

    @Override
    public Currency currency() {
        if (result.paymentDetails() != null) {
            // Currency.getInstance throws NullPointerException for a null code and
            // IllegalArgumentException for a code that is not ISO 4217. Either happens whenever
            // details exist but carry such a currency.
            return Currency.getInstance(result.paymentDetails().currency());
        }
        return null;
    }

    @Override
    public String timestamp() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().timestamp();
        }
        return null;
    }

    @Override
    public String acquirerId() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().acquirerId();
        }
        return null;
    }

    @Override
    public String requestId() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().requestId();
        }
        return null;
    }

    @Override
    public String workstationId() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().workstationId();
        }
        return null;
    }

    @Override
    public String cardCircuit() {
        // All three levels must be non-null: details, card and circuit. A missing level at any
        // point gives null.
        if (result.paymentDetails() != null && result.paymentDetails().paymentCard() != null && result.paymentDetails().paymentCard().cardCircuit() != null) {
            return result.paymentDetails().paymentCard().cardCircuit();
        }
        return null;
    }

    @Override
    public String cardPAN() {
        // The PAN, and likewise the expiry date below, need both the details and the payment card.
        // The value itself may still be null.
        if (result.paymentDetails() != null && result.paymentDetails().paymentCard() != null) {
            return result.paymentDetails().paymentCard().pan();
        }
        return null;
    }

    @Override
    public String expiryDate() {
        if (result.paymentDetails() != null && result.paymentDetails().paymentCard() != null) {
            return result.paymentDetails().paymentCard().expiryDate();
        }
        return null;
    }

    @Override
    public String merchantId() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().merchantId();
        }
        return null;
    }

    @Override
    public String approvalCode() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().approvalCode();
        }
        return null;
    }

    /**
     * The pass-through accessors from here on return the result's objects unchanged, null
     * included.
     */
    @Override
    public TransactionOverview transactionOverview() {
        return result.transactionOverview();
    }

    @Override
    public List<CardCircuits> cardCircuits() {
        return result.cardCircuits();
    }

    @Override
    public TerminalConfiguration terminalConfiguration() {
        return result.terminalConfiguration();
    }

    @Override
    public TransactionDeclineInformation transactionDeclineInformation() {
        return result.transactionDeclineInformation();
    }

    @Override
    public PaymentAuthenticationDetails paymentAuthenticationDetails() {
        // All three request flags must be present before any authentication details are built.
        // Example: customer identification and signature set but merchant signature null gives
        // null for the whole object, not a partial one.
        if (result.paymentDetails() != null && result.paymentDetails().requestCustomerIdentification() != null
                && result.paymentDetails().requestCustomerSignature() != null && result.paymentDetails().requestMerchantSignature() != null) {
            return new PaymentAuthenticationDetails(
                    result.paymentDetails().requestCustomerIdentification(),
                    result.paymentDetails().requestCustomerSignature(),
                    result.paymentDetails().requestMerchantSignature()
            );
        }
        return null;
    }

    @Override
    public String trxReferenceNumber() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().trxReferenceNumber();
        }
        return null;
    }

    @Override
    public TrackingToken trackingToken() {
        return result.trackingToken();
    }

    @Override
    public List<OpenPreAuthorisation> openPreAuthorisations() {
        return result.openPreAuthorisations();
    }

    @Override
    public String token() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().token();
        }
        return null;
    }

    @Override
    public DisplayResponse displayResponse() {
        return result.displayResponse();
    }

    @Override
    public String cardToken() {
        if (result.paymentDetails() != null) {
            return result.paymentDetails().cardToken();
        }
        return null;
    }

    @Override
    public AuthorisationResponse authorisationResponse() {
        return result.authorisationResponse();
    }

    @Override
    public String cardLanguageCode() {
        return result.cardLanguageCode();
    }

    @Override
    public List<FlexoParameter> flexoParameters() {
        return result.flexoParameters();
    }

    @Override
    public TunnelResponse tunnelResponse() {
        return result.tunnelResponse();
    }

    /**
     * errorCode, errorText, panHash and receiptNumber ignore the result entirely and always return
     * null.
     */
    @Override
    public String errorCode() {
        return null;
    }

    @Override
    public String errorText() {
        return null;
    }

    @Override
    public String panHash() {
        return null;
    }

    @Override
    public String receiptNumber() {
        return null;
    }
}
