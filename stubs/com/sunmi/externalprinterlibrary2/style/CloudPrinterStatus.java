// Stand-in for com.sunmi.externalprinterlibrary2.style.CloudPrinterStatus of the Sunmi external (cloud) printer SDK, externalprinterlibrary2 (vendor aar, not on Maven);
// only the members the app and the library pieces in the tree use.
package com.sunmi.externalprinterlibrary2.style;

public enum CloudPrinterStatus {
    RUNNING, OFFLINE, COVER, OUT_PAPER, JAM_PAPER, PICK_PAPER, OVER_HOT, MOTOR_HOT, NEAR_OUT_PAPER, UNKNOWN
}
