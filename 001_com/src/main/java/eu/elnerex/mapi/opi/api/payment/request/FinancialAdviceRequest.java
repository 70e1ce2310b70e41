package eu.elnerex.mapi.opi.api.payment.request;

import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;

/**
 * FinancialAdviceRequest built from an amount, an environment and a pre-authorisation reference
 * {@link Money}
 * {@link Environment} {@link PreAuthReferenceRequest}
 */
@Deprecated
public class FinancialAdviceRequest extends eu.elnerex.mapi.core.api.request.FinancialAdviceRequest {

    public FinancialAdviceRequest(Money money,
                                  Environment environment,
                                  PreAuthReferenceRequest transactionReference) {
        // The first argument of the core constructor is always null; only the amount, environment
        // and pre-authorisation reference come from the caller.
        super(null, money, environment, transactionReference);
    }

}
