package eu.elnerex.mapi.core.payment.preAuthorisation;

/**
 * The environment sent in the private data of pre-authorisation, financial advice and card
 * detection requests.
 */
public enum Environment {
    EVCHARGING("EVCharging");

    public final String value;

    Environment(String value) {
        this.value = value;
    }
}
