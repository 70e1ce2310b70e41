// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.firmwareUpdateException (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

public class firmwareUpdateException extends Exception {
    private final int mErrorStatus;

    public firmwareUpdateException(int errorStatus) {
        super("firmware update error " + errorStatus);
        mErrorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return mErrorStatus;
    }
}
