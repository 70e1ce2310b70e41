package com.velralor.pos.ipc;

/**
 * Table name and columns of the table konfiguration, as POSDataProvider builds its projections from them.
 */
public class CommonDataColumns implements POSBaseColumns {
    private CommonDataColumns() {
    }

    public static final String TABLE = "konfiguration";
    public static final String FULL_ID = "konfiguration._id";
    public static final String FULL_PK_ID = "konfiguration.pk_auto_increment";
    public static final String K_KONFIGURATIONS_TYP = "k_konfigurations_typ";
    public static final String K_KONFIGURATIONS_WERT = "k_konfigurations_wert";
    public static final String K_KONFIGURATIONS_WERT_OPT = "k_konfigurations_wert_opt";
}
