// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.PrinterSettingListener (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

public interface PrinterSettingListener {
    void onGetPrinterSetting(int code, int type, int value);

    void onSetPrinterSetting(int code);
}
