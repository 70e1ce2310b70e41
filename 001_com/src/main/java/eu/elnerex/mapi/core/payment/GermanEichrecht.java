/*
 * Holds a public key and a signed meter value as strings, with Lombok fluent getters and chainable
 * setters.
 */
package eu.elnerex.mapi.core.payment;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Accessors(fluent = true)
@Setter
@Getter
public class GermanEichrecht {
    private String publicKey;
    private String signedMeterValue;

    public GermanEichrecht(String publicKey, String signedMeterValue) {
        this.publicKey = publicKey;
        this.signedMeterValue = signedMeterValue;
    }
}
