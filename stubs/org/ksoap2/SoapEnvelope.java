/*
 * Stands in for org.ksoap2.SoapEnvelope of ksoap2-android (served by no registry here), written from the calls of
 * BMFWebService (FinanzOnline) and PrintService (Epson fiscal printer): a SOAP 1.1 envelope holding the request
 * body (bodyOut) and, after HttpTransportSE.call, the answer's body (bodyIn).
 */
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1, the only version the callers use. */
    public static final int VER11 = 11;
    /** The SOAP 1.1 envelope namespace. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
