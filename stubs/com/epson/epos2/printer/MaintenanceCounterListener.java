// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.MaintenanceCounterListener (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

public interface MaintenanceCounterListener {
    void onGetMaintenanceCounter(int code, int type, int value);

    void onResetMaintenanceCounter(int code, int type);
}
