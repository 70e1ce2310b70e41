// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.FirmwareUpdateListener (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

public interface FirmwareUpdateListener {
    void onReceiveFirmwareInformation(FirmwareInfo firmwareInfo);

    void onDownloadFirmwareList(int code, FirmwareInfo[] firmwareList);

    void onFirmwareUpdateProgress(String task, float progress);

    void onUpdateFirmware(int code, int maxWaitTime);

    void onUpdateVerify(int code);
}
