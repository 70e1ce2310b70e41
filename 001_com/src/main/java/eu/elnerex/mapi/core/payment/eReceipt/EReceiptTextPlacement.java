package eu.elnerex.mapi.core.payment.eReceipt;

/**
 * Where additional text goes on the e-receipt; its value is sent as the processing step.
 */
public enum EReceiptTextPlacement {
    HEADER("Header"),
    FOOTER("Footer");

    public final String value;

    EReceiptTextPlacement(String value) {
        this.value = value;
    }
}
