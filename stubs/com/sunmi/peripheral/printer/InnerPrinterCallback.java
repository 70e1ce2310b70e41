/*
 * Stands in for com.sunmi.peripheral.printer.InnerPrinterCallback of the Sunmi printer library
 * (device SDK, not served on Maven Central): tells when the printer service is bound.
 */
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();

    final void connected(SunmiPrinterService service) {
        onConnected(service);
    }

    final void disconnected() {
        onDisconnected();
    }
}
