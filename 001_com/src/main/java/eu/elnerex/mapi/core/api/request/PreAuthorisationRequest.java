/*
 * Immutable pre-authorisation parameters made through the Lombok builder, the all-args constructor
 * or a seven-argument constructor. Fields are read through fluent getters, and none is validated
 * here.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Reserves an amount on the card. A null requestId makes the state machine draw a random one.
 */
@Builder
@Getter
@ToString
@AllArgsConstructor
@Accessors(fluent = true)
public class PreAuthorisationRequest {
    private final String requestId;
    private final Money totalAmount;
    private final Money postAuthorisationMargin;
    private final Environment environment;
    private final Integer validMinutes;
    private final TokenPurpose tokenPurpose;
    private final Money minimumAmount;
    private final String merchantReference;
    private final Integer referenceNumber;

    /**
     * Takes the first seven fields in declaration order and sets merchantReference and
     * referenceNumber to null. validMinutes and referenceNumber are Integer, so either can also
     * arrive null through the other constructors.
     */
    public PreAuthorisationRequest(String requestId, Money totalAmount, Money postAuthorisationMargin,
                                   Environment environment, Integer validMinutes, TokenPurpose tokenPurpose,
                                   Money minimumAmount) {
        this(requestId, totalAmount, postAuthorisationMargin, environment, validMinutes, tokenPurpose,
                minimumAmount, null, null);
    }
}
