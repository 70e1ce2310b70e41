/*
 * Read-only holder for one signature device entry: its id, its device type and its certificate or
 * public key. JSONUtils writes it as a nested object keyed by that same id.
 */
package com.velralor.shareddb.fiscal.rksv.json;

public class CertificateOrPublicKeyMap {
    private String signatureCertificateOrPublicKey;
    private String signatureDeviceType;
    private String id;

    /**
     * The parameters run id, device type, then certificate or key, which is not the order the
     * fields are declared in.
     */
    public CertificateOrPublicKeyMap(String pID, String pSignatureDeviceType, String pSignatureCertificateOrPublicKey) {
        this.id = pID;
        this.signatureDeviceType = pSignatureDeviceType;
        this.signatureCertificateOrPublicKey = pSignatureCertificateOrPublicKey;
    }

    public String getId() {
        return this.id;
    }

    public String getSignatureCertificateOrPublicKey() {
        return this.signatureCertificateOrPublicKey;
    }

    public String getSignatureDeviceType() {
        return this.signatureDeviceType;
    }
}
