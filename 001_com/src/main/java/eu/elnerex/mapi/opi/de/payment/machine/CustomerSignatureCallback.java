package eu.elnerex.mapi.opi.de.payment.machine;

/**
 * Receives the signature the customer drew, as image bytes.
 */
public interface CustomerSignatureCallback {
    void signatureDrawn(byte[] signature);
}
