/*
 * Plain holder for one receipt group of a DEP export: the signing certificate, the certificates of
 * the certification authorities and the compact receipts. JSONUtils writes these under the keys
 * Signaturzertifikat, Zertifizierungsstellen and Belege-kompakt.
 */
package com.velralor.shareddb.fiscal.rksv.json;

public class BelegGruppe {
    private String Signaturzertifikat;
    private String[] Zertifizierungsstellen;
    private String[] Belege_kompakt;

    public BelegGruppe() {
    }

    public String[] getBelege_kompakt() {
        return this.Belege_kompakt;
    }

    public String getSignaturzertifikat() {
        return this.Signaturzertifikat;
    }

    public String[] getZertifizierungsstellen() {
        return this.Zertifizierungsstellen;
    }

    /**
     * Keeps the arrays it is given. A null array is later written by JSONUtils as [null].
     */
    public BelegGruppe(String pSignaturzertifikat, String[] pZertifizierungsstellen, String[] pBelege_Kompakt) {
        this.Signaturzertifikat = pSignaturzertifikat;
        this.Zertifizierungsstellen = pZertifizierungsstellen;
        this.Belege_kompakt = pBelege_Kompakt;
    }

}
