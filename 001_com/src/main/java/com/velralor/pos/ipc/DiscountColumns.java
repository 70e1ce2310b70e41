package com.velralor.pos.ipc;

/**
 * Table name and columns of the table rabatte, as POSDataProvider builds its projections from them.
 */
public class DiscountColumns implements POSBaseColumns {
    private DiscountColumns() {
    }

    public static final String TABLE = "rabatte";
    public static final String FULL_ID = "rabatte._id";
    public static final String FULL_PK_ID = "rabatte.pk_auto_increment";
    public static final String RA_NAME = "ra_name";
    public static final String RA_WERT = "ra_wert";
    public static final String RA_ORDER = "ra_order";
    public static final String RA_AKTIV = "ra_aktiv";
}
