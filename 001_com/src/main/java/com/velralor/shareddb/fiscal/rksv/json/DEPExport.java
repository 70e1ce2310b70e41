/*
 * Wraps the receipt groups that JSONUtils writes as the Belege-Gruppe array of a DEP export file.
 */
package com.velralor.shareddb.fiscal.rksv.json;

public class DEPExport {
    private BelegGruppe[] belegGruppe;

    public BelegGruppe[] getBelegGruppe() {
        return this.belegGruppe;
    }

    public DEPExport(BelegGruppe[] DEP) {
        this.belegGruppe = DEP;

    }
}
