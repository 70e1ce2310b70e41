// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.VerifyPasswordListener (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

public interface VerifyPasswordListener {
    void onVerifyPassword(Printer printer, int code);
}
