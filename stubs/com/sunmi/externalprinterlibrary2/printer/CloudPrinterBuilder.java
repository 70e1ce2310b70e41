// Stand-in for com.sunmi.externalprinterlibrary2.printer.CloudPrinterBuilder of the Sunmi external (cloud) printer SDK, externalprinterlibrary2 (vendor aar, not on Maven);
// only the members the app and the library pieces in the tree use.
package com.sunmi.externalprinterlibrary2.printer;

public class CloudPrinterBuilder {
    public static CloudPrinter buildPrinter(String name, String mac) {
        return new CloudPrinter(new CloudPrinterInfo(name, mac));
    }

    public static CloudPrinter buildPrinter(String name, String address, int port) {
        return new CloudPrinter(new CloudPrinterInfo(name, address, port));
    }

    public static CloudPrinter buildPrinter(String name, int vid, int pid) {
        return new CloudPrinter(new CloudPrinterInfo(name, vid, pid));
    }
}
