/*
 * Extends Result with token-specific data: a pre-authorisation reference, restriction codes, two
 * print-suppression flags and a total amount. SuperBuilder lets one builder set both these fields
 * and the inherited ones. The no-args constructor leaves every field null or false. The plain getX
 * methods repeat the fluent getters.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

@Getter
@Accessors(fluent = true)
@SuperBuilder
@NoArgsConstructor
@ToString(callSuper = true)
public class TokenResult extends Result {

    PreAuthReferenceRequest preAuthReference;
    /**
     * Holds the reference the builder received, and getRestrictionCodes returns that same list.
     */
    List<String> restrictionCodes;
    boolean suppressPrintVat;
    boolean suppressPrintAmount;
    Money totalAmount;

    /**
     * requestID, cardLanguageCode, authorisationResponse and trackingToken are inherited rather
     * than declared here, and these four getters only read them.
     */
    public String getRequestID() {
	return requestID;
    }

    public String getCardLanguageCode() {
	return cardLanguageCode;
    }

    public AuthorisationResponse getAuthorisationResponse() {
	return authorisationResponse;
    }

    public TrackingToken getTrackingToken() {
	return trackingToken;
    }

    public PreAuthReferenceRequest getPreAuthReference() {
	return preAuthReference;
    }

    public List<String> getRestrictionCodes() {
	return restrictionCodes;
    }

    public boolean isSuppressPrintVat() {
	return suppressPrintVat;
    }

    public boolean isSuppressPrintAmount() {
	return suppressPrintAmount;
    }

    public Money getTotalAmount() {
	return totalAmount;
    }
}
