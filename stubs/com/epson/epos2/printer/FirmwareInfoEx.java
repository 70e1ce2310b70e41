// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.FirmwareInfoEx (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

public class FirmwareInfoEx {
    private final int mMode;
    private final FirmwareInfo mInfo;
    private final String mBootId;

    public FirmwareInfoEx(int mode, FirmwareInfo info, String bootId) {
        mMode = mode;
        mInfo = info;
        mBootId = bootId;
    }

    public int getMode() { return mMode; }
    public FirmwareInfo getFirmwareInfo() { return mInfo; }
    public String getBootId() { return mBootId; }
}
