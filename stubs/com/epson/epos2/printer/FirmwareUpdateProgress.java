// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.FirmwareUpdateProgress (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

public class FirmwareUpdateProgress implements FirmwareHttpsUpdater.OnProgressListener {
    public FirmwareUpdateProgress(FirmwareUpdateListener listener) {
    }

    public void startMonitor(long handle) {
    }

    public void stopMonitor() {
    }

    @Override
    public void onProgress(int sent, int total) {
    }
}
