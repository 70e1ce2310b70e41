// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.storage.ConnectionInfo (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.storage;

import android.content.Context;

public class ConnectionInfo {
    /** Where the SDK keeps its files: the app's files folder. No device stand-in writes any. */
    public static void setStoragePath(Context context) {
    }
}
