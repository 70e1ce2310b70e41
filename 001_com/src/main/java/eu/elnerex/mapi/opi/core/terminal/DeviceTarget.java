/*
 * Lists the device kinds a request can target. Each kind is tied to a text label, which from
 * matches and toString returns.
 */
package eu.elnerex.mapi.opi.core.terminal;

/**
 * Type of requested device
 */
public enum DeviceTarget {
    CASHIER_DISPLAY("CashierDisplay"),
    CUSTOMER_DISPLAY("CustomerDisplay"),
    CASHIER_KEYBOARD("CashierKeyboard"),
    PRINTER("Printer"),
    PRINTER_RECEIPT("PrinterReceipt"),
    E_RECEIPT_SERVER("E-ReceiptServer");

    private String name;

    DeviceTarget(String name) {
        this.name = name;
    }

    /**
     * Matches case-insensitively against the labels, not the constant names, so "printer" gives
     * PRINTER and "e-receiptserver" gives E_RECEIPT_SERVER. Null or unmatched text gives null.
     */
    public static DeviceTarget from(String str) {
        if (str != null) {
            for (DeviceTarget deviceTarget : DeviceTarget.values()) {
                if (str.equalsIgnoreCase(deviceTarget.name)) {
                    return deviceTarget;
                }
            }
        }

        return null;
    }

    public String toString() {
        return name;
    }
}
