// Stand-in for com.sunmi.externalprinterlibrary2.ResultCallback of the Sunmi external (cloud) printer SDK, externalprinterlibrary2 (vendor aar, not on Maven);
// only the members the app and the library pieces in the tree use.
package com.sunmi.externalprinterlibrary2;

import com.sunmi.externalprinterlibrary2.style.CloudPrinterStatus;

public interface ResultCallback {
    void onComplete();

    void onFailed(CloudPrinterStatus status);
}
