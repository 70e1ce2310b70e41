// Stand-in for com.sunmi.externalprinterlibrary2.printer.CloudPrinter of the Sunmi external (cloud) printer SDK, externalprinterlibrary2 (vendor aar, not on Maven);
// only the members the app and the library pieces in the tree use.
package com.sunmi.externalprinterlibrary2.printer;

/** A printer found by a search (Bluetooth, LAN or USB). */
public class CloudPrinter {
    private final CloudPrinterInfo mInfo;

    public CloudPrinter(CloudPrinterInfo info) {
        mInfo = info;
    }

    public CloudPrinterInfo getCloudPrinterInfo() {
        return mInfo;
    }
}
