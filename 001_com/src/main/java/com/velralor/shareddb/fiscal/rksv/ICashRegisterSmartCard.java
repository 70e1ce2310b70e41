/*
 * Contract for a signature unit: certificate data in several forms, JWS signing with a PIN, and
 * disconnecting.
 */
package com.velralor.shareddb.fiscal.rksv;

import javax.security.cert.X509Certificate;

/**
 * A signature unit as RKSVSignatureService uses it: certificate data and JWS signatures.
 */
public interface ICashRegisterSmartCard
{
    X509Certificate getCertificate() throws SmardCardException;

    String getCertificateSerialDecimal() throws SmardCardException;

    String getCertificateSerialHex() throws SmardCardException;

    String getCertificateStr() throws SmardCardException;

    void disconnect() throws SmardCardException;

    String getCIN() throws SmardCardException;

    String doSignatur(String pPlainData, String pPw) throws SmardCardException;

    /**
     * In APDUSmartCard doSignatur selects the signature application first; this variant expects it
     * to be selected already.
     */
    String doSignaturWithoutSelection(String pPlainData, String pPw) throws SmardCardException;
}
