// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.FirmwareUpdate (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

/** Firmware image helpers; without the SDK no image is accepted. */
public class FirmwareUpdate {
    public static int convertEpos2exToEpos2CallbackCode(int code) {
        return code;
    }

    public static RcxHeaderAnalyzer getRcxHeaderAnalyzer(byte[] image) {
        return new RcxHeaderAnalyzer();
    }

    public static int validateFirmware(byte[] image, FirmwareInfo info, String bootId) {
        return 255;
    }

    public static byte[] extract(String dir, String file) throws firmwareUpdateException {
        throw new firmwareUpdateException(255);
    }
}
