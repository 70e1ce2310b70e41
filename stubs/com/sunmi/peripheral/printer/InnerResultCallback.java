/*
 * Stands in for com.sunmi.peripheral.printer.InnerResultCallback of the Sunmi printer library
 * (device SDK, not served on Maven Central): the result callback a printer call takes. The app passes
 * none of its own (null), so no callback method is declared.
 */
package com.sunmi.peripheral.printer;

public abstract class InnerResultCallback {
}
