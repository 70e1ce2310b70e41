// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.linedisplay.ReceiveListener (vendor jar + libepos2.so, not on Maven);
// only the members the app uses, no device behind it.
package com.epson.epos2.linedisplay;

public interface ReceiveListener {
    void onDispReceive(LineDisplay display, int code);
}
