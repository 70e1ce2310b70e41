package com.velralor.pos.ipc;

/**
 * Table name and columns of the table bestellungen_produkte_optionen, as POSDataProvider builds its projections from them.
 */
public class OrderProductOptionColumns implements POSBaseColumns {
    private OrderProductOptionColumns() {
    }

    public static final String TABLE = "bestellungen_produkte_optionen";
    public static final String FULL_ID = "bestellungen_produkte_optionen._id";
    public static final String FULL_PK_ID = "bestellungen_produkte_optionen.pk_auto_increment";
    public static final String BPO_PRODUKTE_OPTIONEN = "_bpo_produkte_optionen";
    public static final String BPO_BESTELLUNGEN_PRODUKTE_PRODUKTE_OPTIONEN = "_bpo_bestellungen_produkte_produkte_optionen";
    public static final String BPO_BEARBEITET = "bpo_bearbeitet";
}
