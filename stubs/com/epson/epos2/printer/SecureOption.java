// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.SecureOption (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

public class SecureOption {
    private String printerPassword = null;
    private Boolean doVerification = Boolean.TRUE;

    public String getPrinterPassword() { return printerPassword; }
    public void setPrinterPassword(String password) { printerPassword = password; }
    public Boolean getDoVerification() { return doVerification; }
    public void setDoVerification(Boolean verify) { doVerification = verify; }
}
