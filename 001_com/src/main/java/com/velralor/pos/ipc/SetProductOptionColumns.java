package com.velralor.pos.ipc;

/**
 * Table name and columns of the table master_produkt_optionen, as POSDataProvider builds its projections from them.
 */
public class SetProductOptionColumns implements POSBaseColumns {
    private SetProductOptionColumns() {
    }

    public static final String TABLE = "master_produkt_optionen";
    public static final String FULL_ID = "master_produkt_optionen._id";
    public static final String FULL_PK_ID = "master_produkt_optionen.pk_auto_increment";
    public static final String MPO_OPTIONAL = "mpo_optional";
    public static final String MPO_NAME = "mpo_name";
    public static final String MPO_AKTIV = "mpo_aktiv";
}
