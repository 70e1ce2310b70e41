/*
 * Immutable request made through the Lombok builder or one of two constructors, with each field
 * exposed by a fluent getter of the same name. No field is checked, so any of them may be null
 * unless the caller sets it.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.GermanEichrecht;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Completes a pre-authorisation with the final amount. A null requestId makes the state machine
 * draw a random one.
 */
@Builder
@Getter
@ToString
@AllArgsConstructor
@Accessors(fluent = true)
public class FinancialAdviceRequest {
    private final String requestId;
    private final Money totalAmount;
    private final Environment environment;
    private final PreAuthReferenceRequest preAuthReferenceRequest;
    private final String merchantReference;
    private final GermanEichrecht germanEichrecht;
    private final List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList;
    private final FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode;

    /**
     * Leaves merchantReference, germanEichrecht, the receipt text list and the cancellation reason
     * code null. Example: new FinancialAdviceRequest(null, amount, env, ref) leaves requestId null
     * as well.
     */
    public FinancialAdviceRequest(String requestId, Money totalAmount, Environment environment,
                                  PreAuthReferenceRequest preAuthReferenceRequest) {
        this(requestId, totalAmount, environment, preAuthReferenceRequest, null, null, null, null);
    }
}
