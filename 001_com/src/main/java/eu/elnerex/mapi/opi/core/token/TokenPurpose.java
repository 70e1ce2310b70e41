/*
 * Maps token purpose labels to constants. byValue compares case-sensitively, so "web" or null
 * gives UNKNOWN rather than WEB, and it never returns null.
 */
package eu.elnerex.mapi.opi.core.token;

@Deprecated
public enum TokenPurpose {

    TRACKING("Tracking"),
    WEB("Web"),
    TRANSACTION("Transaction"),
    UNKNOWN("UNKNOWN");

    private String value;

    TokenPurpose(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static TokenPurpose byValue(String value) {
        for (TokenPurpose purpose : TokenPurpose.values()) {
            if (purpose.getValue().equals(value)) {
                return purpose;
            }
        }

        return UNKNOWN;
    }
}
