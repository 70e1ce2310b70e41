package com.velralor.pos.ipc;

/**
 * Table name and columns of the table bestellungen_produkte_produkte_optionen, as POSDataProvider builds its projections from them.
 */
public class SetOrderProductOptionsColumns implements POSBaseColumns {
    private SetOrderProductOptionsColumns() {
    }

    public static final String TABLE = "bestellungen_produkte_produkte_optionen";
    public static final String FULL_ID = "bestellungen_produkte_produkte_optionen._id";
    public static final String FULL_PK_ID = "bestellungen_produkte_produkte_optionen.pk_auto_increment";
    public static final String PRODUKT_OPTION_COUNT = "produkt_option_count";
}
