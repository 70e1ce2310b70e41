// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.FirmwareHttpsUpdater (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

import android.content.Context;

/** Sends a firmware image over HTTPS; there is no printer, so it always fails. */
public class FirmwareHttpsUpdater {
    public interface OnProgressListener {
        void onProgress(int sent, int total);
    }

    public FirmwareHttpsUpdater(FirmwareOption option) {
    }

    public String createFirmwareFile(Context context, byte[] image, String name) {
        return name;
    }

    public int checkSecurity(String address, int timeout) {
        return -1;
    }

    public int preUpdate(String address, int timeout) {
        return -1;
    }

    public int update(Context context, String address, String fileName, OnProgressListener listener) {
        return -1;
    }

    public void deleteFirmwareFile(String fileName) {
    }
}
