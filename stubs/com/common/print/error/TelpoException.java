// Stand-in for com.common.print.error.TelpoException of the Telpo printer SDK (vendor jar, not
// on Maven).
package com.common.print.error;

public class TelpoException extends Exception {
    public TelpoException(String message) {
        super(message);
    }
}
