/*
 * Stands in for org.ksoap2.transport.HttpTransportSE of ksoap2-android (served by no registry here), written from
 * the calls of BMFWebService and PrintService: posts the envelope's request to the URL it was made for (SOAP 1.1
 * over HTTP: text/xml and the SOAPAction header) and lets the envelope read the answer, a fault answer (HTTP
 * 500) included. With debug set it keeps both documents for the callers' logs.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private final String url;
    private final int timeout;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    /** timeout in milliseconds, for connecting and for reading the answer */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
        String request = soap.toXml();
        if (debug) {
            requestDump = request;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream answerStream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (answerStream == null) {
                throw new IOException("no answer from " + url + " (HTTP " + status + ")");
            }
            byte[] answer;
            try (InputStream in = answerStream) {
                answer = in.readAllBytes();
            }
            if (debug) {
                responseDump = new String(answer, StandardCharsets.UTF_8);
            }
            soap.parseResponse(answer);
        } finally {
            connection.disconnect();
        }
    }
}
