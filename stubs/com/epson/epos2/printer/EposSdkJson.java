// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.EposSdkJson (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

/** JSON conversions of the printer settings (passed through unchanged). */
public class EposSdkJson {
    public static String jsonToSdkJsonDeprecated(String json) { return json; }
    public static String jsonToSdkJson(String json) { return json; }
    public static String convertJsonValue(String json, String key, boolean toSdk) { return json; }
    public static String appendPasswordToJson(String json, String password) { return json; }
}
