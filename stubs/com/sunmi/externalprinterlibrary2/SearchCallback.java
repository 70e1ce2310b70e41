// Stand-in for com.sunmi.externalprinterlibrary2.SearchCallback of the Sunmi external (cloud) printer SDK, externalprinterlibrary2 (vendor aar, not on Maven);
// only the members the app and the library pieces in the tree use.
package com.sunmi.externalprinterlibrary2;

import com.sunmi.externalprinterlibrary2.printer.CloudPrinter;

public interface SearchCallback {
    void onFound(CloudPrinter cloudPrinter);
}
