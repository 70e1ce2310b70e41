// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.PrinterStatusInfo (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

/** A printer status; the fields are set by whoever builds it (0 = unknown/false). */
public class PrinterStatusInfo {
    public int connection, online, coverOpen, paper, paperFeed, panelSwitch, drawer, errorStatus,
            autoRecoverError, buzzer, adapter, batteryLevel, removalWaiting, paperTakenSensor, unrecoverError;

    public int getConnection() { return connection; }
    public int getOnline() { return online; }
    public int getCoverOpen() { return coverOpen; }
    public int getPaper() { return paper; }
    public int getPaperFeed() { return paperFeed; }
    public int getPanelSwitch() { return panelSwitch; }
    public int getDrawer() { return drawer; }
    public int getErrorStatus() { return errorStatus; }
    public int getAutoRecoverError() { return autoRecoverError; }
    public int getBuzzer() { return buzzer; }
    public int getAdapter() { return adapter; }
    public int getBatteryLevel() { return batteryLevel; }
    public int getRemovalWaiting() { return removalWaiting; }
    public int getPaperTakenSensor() { return paperTakenSensor; }
    public int getUnrecoverError() { return unrecoverError; }
}
