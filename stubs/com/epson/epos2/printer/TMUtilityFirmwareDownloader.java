// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.TMUtilityFirmwareDownloader (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

public class TMUtilityFirmwareDownloader extends FirmwareDownloader {
    public TMUtilityFirmwareDownloader(FirmwareInfo info) {
    }

    public TMUtilityFirmwareDownloader(String model, String option) {
    }
}
