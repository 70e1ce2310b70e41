// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.LogoKeyCode (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

public class LogoKeyCode {
    public int key1, key2;

    public LogoKeyCode(int key1, int key2) {
        this.key1 = key1;
        this.key2 = key2;
    }
}
