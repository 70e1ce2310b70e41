// Stand-in for com.sunmi.externalprinterlibrary2.exceptions.SearchException of the Sunmi external (cloud) printer SDK, externalprinterlibrary2 (vendor aar, not on Maven);
// only the members the app and the library pieces in the tree use.
package com.sunmi.externalprinterlibrary2.exceptions;

public class SearchException extends Exception {
    public SearchException(String message) {
        super(message);
    }
}
