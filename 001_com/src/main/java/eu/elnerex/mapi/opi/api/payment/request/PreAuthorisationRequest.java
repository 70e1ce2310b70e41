/*
 * Deprecated pre-authorisation request that keeps a five-argument constructor and forwards every
 * value to the core request type.
 */
package eu.elnerex.mapi.opi.api.payment.request;

import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;

/**
 * An request for a pre-authorisation payment is proposed
 * {@link Money}
 */
@Deprecated()
public class PreAuthorisationRequest extends eu.elnerex.mapi.core.api.request.PreAuthorisationRequest {

    public PreAuthorisationRequest(Money amount,
                                   Money postAuthorisationMargin,
                                   Environment environment,
                                   Integer validMinutes,
                                   TokenPurpose tokenPurpose) {
        // The core constructor takes seven values, so this passes null for the first and the last.
        super(null, amount, postAuthorisationMargin, environment, validMinutes, tokenPurpose, null);
    }
}
