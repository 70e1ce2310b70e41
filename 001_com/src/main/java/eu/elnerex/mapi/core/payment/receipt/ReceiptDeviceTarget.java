/*
 * Receipt output targets. Each carries a display description, and PRINTER is the only target.
 */
package eu.elnerex.mapi.core.payment.receipt;

public enum ReceiptDeviceTarget {
    PRINTER("Printer");

    private String description;
    public String description() {
        return description;
    }

    ReceiptDeviceTarget(String description) {
        this.description = description;
    }
}
