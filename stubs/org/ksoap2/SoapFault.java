/*
 * Stands in for org.ksoap2.SoapFault of ksoap2-android (served by no registry here): the Fault element of a SOAP
 * 1.1 answer (faultcode, faultstring), which the envelope puts into bodyIn; BMFWebService logs it.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
