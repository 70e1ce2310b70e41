/*
 * Maps status strings to constants, with UNKNOWN as the fallback for unrecognised input.
 */
package eu.elnerex.mapi.core.payment.eReceipt;

public enum EReceiptUrlStatus {
    SUCCESS("0"),
    SERVER_NOT_AVAILABLE("1"),
    REQUEST_TIMEOUT("2"),
    TERMINAL_SOFTWARE_ERROR("999"),
    UNKNOWN("unknown");

    public String value;
    public String value() {
        return value;
    }

    EReceiptUrlStatus(String value) {
        this.value = value;
    }

    /**
     * The match uses equals on the stored string, so it is exact and case-sensitive. Null, or an
     * unlisted value such as "3", returns UNKNOWN.
     */
    public static EReceiptUrlStatus findByValue(String value) {
        for(EReceiptUrlStatus status : values()) {
            if(status.value().equals(value)) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
