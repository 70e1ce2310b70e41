// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.linedisplay.DisplayStatusInfo (vendor jar + libepos2.so, not on Maven);
// only the members the app uses, no device behind it.
package com.epson.epos2.linedisplay;

public class DisplayStatusInfo {
    private final int connection;

    public DisplayStatusInfo(int connection) {
        this.connection = connection;
    }

    /** 1 while connected. */
    public int getConnection() { return connection; }
}
