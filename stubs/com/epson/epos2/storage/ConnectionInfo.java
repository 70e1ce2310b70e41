// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.storage.ConnectionInfo (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.storage;

import android.content.Context;

public class ConnectionInfo {
    private static String sStoragePath = null;

    public static void setStoragePath(Context context) {
        sStoragePath = context.getFilesDir().getAbsolutePath();
    }

    public static String getStoragePath() {
        return sStoragePath;
    }
}
