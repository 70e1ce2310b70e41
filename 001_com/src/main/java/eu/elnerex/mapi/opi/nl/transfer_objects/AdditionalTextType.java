/*
 * Two additional text kinds, each paired with the text form that description() returns.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

public enum AdditionalTextType {
    PUBLIC_KEY("PublicKey"), SIGNED_METER_VALUE("SignedMeterValue");

    private String description;


    public String description() {
        return description;
    }

    AdditionalTextType(String description) {
        this.description = description;
    }
}
