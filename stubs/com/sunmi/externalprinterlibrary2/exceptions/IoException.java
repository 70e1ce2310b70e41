// Stand-in for com.sunmi.externalprinterlibrary2.exceptions.IoException of the Sunmi external (cloud) printer SDK, externalprinterlibrary2 (vendor aar, not on Maven);
// only the members the app and the library pieces in the tree use.
package com.sunmi.externalprinterlibrary2.exceptions;

public class IoException extends Exception {
    public IoException(String message) {
        super(message);
    }
}
