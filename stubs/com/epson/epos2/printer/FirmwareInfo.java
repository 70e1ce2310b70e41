// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.FirmwareInfo (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

import com.epson.epos2.Epos2Exception;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/** Firmware description as the SDK keeps it: a JSON text. */
public class FirmwareInfo {
    private final String mJson;

    public FirmwareInfo(String json) throws Epos2Exception {
        mJson = json;
    }

    public String getJson() { return mJson; }

    public String getJsonValue(String key) {
        try {
            return new JSONObject(mJson).optString(key, null);
        } catch (Exception e) {
            return null;
        }
    }

    public String getVersion() { return getJsonValue("version"); }
    public String getModel() { return getJsonValue("model"); }

    public static ArrayList<Map> makePrinterUnits(String json) {
        return new ArrayList<>();
    }
}
