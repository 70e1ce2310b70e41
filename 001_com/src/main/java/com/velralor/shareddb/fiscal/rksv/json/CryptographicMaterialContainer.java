/*
 * Pairs a Base64 AES key with one signature device entry, as the content of the crypto material
 * file that JSONUtils.JSONWriter produces.
 */
package com.velralor.shareddb.fiscal.rksv.json;

public class CryptographicMaterialContainer {
    private String base64AESKey;
    private CertificateOrPublicKeyMap certificateOrPublicKeyMap;
    /**
     * Suggested name for the output file; JSONWriter takes its path from the caller and does not
     * read this constant.
     */
    public static final String FILENAME = "cryptographicMaterialContainer_start.json";

    public CryptographicMaterialContainer(String base64AESKey, CertificateOrPublicKeyMap pCertificateOrPublicKeyMap) {
        this.base64AESKey = base64AESKey;
        this.certificateOrPublicKeyMap = pCertificateOrPublicKeyMap;
    }

    public String getBase64AESKey() {
        return this.base64AESKey;
    }

    public CertificateOrPublicKeyMap getCertificateOrPublicKeyMap() {
        return this.certificateOrPublicKeyMap;
    }
}
