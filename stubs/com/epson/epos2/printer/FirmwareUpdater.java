// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.FirmwareUpdater (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Firmware write images; without the SDK none is made. */
public class FirmwareUpdater {
    public enum UpdateRequiredType { UPDATE_NOT_REQUIRED, UPDATE_REQUIRED, UPDATE_REQUIRED_WITH_REPEAT }

    public static int checkFirmwareInfo(RcxHeaderAnalyzer analyzer, String json, String version, boolean[] signed) {
        return 255;
    }

    public static ByteArrayOutputStream createWriteImage(byte[] image, RcxHeaderAnalyzer analyzer, ArrayList<Map> units, int[] writeCount, int[] error) {
        return null;
    }

    public static ByteArrayOutputStream createWriteImageSecure(byte[] image, RcxHeaderAnalyzer analyzer, ArrayList<Map> units, int[] writeCount, int[] error) {
        return null;
    }

    public static ByteArrayOutputStream createWriteImage_MOT(byte[] image, int[] writeCount, int[] error) {
        return null;
    }

    public static List<Pair<Integer, UpdateRequiredType>> enumUpdateAreas(RcxHeaderAnalyzer analyzer, String json) {
        return new ArrayList<>();
    }
}
