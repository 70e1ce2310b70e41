/*
 * Enumerates agent kinds, each paired with a fixed text returned by description().
 */
package eu.elnerex.mapi.core.payment;

public enum Agent {
    TAXFREE("Taxfree"),
    MOBILE_PHONE_PREPAID("MobilePhonePrepaid");

    private String description;

    public String description() {
        return description;
    }

    Agent(String description) {
        this.description = description;
    }
}
