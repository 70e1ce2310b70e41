/*
 * Stands in for com.sunmi.peripheral.printer.InnerPrinterException of the Sunmi printer library
 * (device SDK, not served on Maven Central).
 */
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
