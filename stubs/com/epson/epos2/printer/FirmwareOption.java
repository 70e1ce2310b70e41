// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.FirmwareOption (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

public class FirmwareOption {
    private String printerId = "";
    private String printerPassword = "";
    private Boolean doVerification = Boolean.TRUE;

    public String getPrinterId() { return printerId; }
    public void setPrinterId(String id) { printerId = id; }
    public String getPrinterPassword() { return printerPassword; }
    public void setPrinterPassword(String password) { printerPassword = password; }
    public Boolean getDoVerification() { return doVerification; }
    public void setDoVerification(Boolean verify) { doVerification = verify; }
}
