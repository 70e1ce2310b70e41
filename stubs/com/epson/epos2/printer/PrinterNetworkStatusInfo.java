// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.PrinterNetworkStatusInfo (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

public class PrinterNetworkStatusInfo {
    public int connection, wifiSignalStatus;
    public String connectApMacAddress = "", ssid = "";

    public int getConnection() { return connection; }
    public int getWifiSignalStatus() { return wifiSignalStatus; }
    public String getConnectApMacAddress() { return connectApMacAddress; }
    public String getSsid() { return ssid; }
}
