/*
 * Pairs a tracking token with a pre-authorisation reference. Both are set only by the constructor
 * and read through the fluent getters trackingToken() and preAuthReference(), since there are no
 * setters.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * callSuper adds Object's toString output, the class name and hash code, to the generated string.
 */
@ToString(callSuper = true)
public class OpenPreAuthorisation {

    @Getter
    @Accessors(fluent = true)
    TrackingToken trackingToken;

    @Getter
    @Accessors(fluent = true)
    PreAuthReferenceRequest preAuthReference;

    public OpenPreAuthorisation(TrackingToken trackingToken, PreAuthReferenceRequest preAuthReference) {
        super();
        this.trackingToken = trackingToken;
        this.preAuthReference = preAuthReference;
    }

}
