package com.velralor.pos.ipc;

/**
 * Table name and columns of the table produkte_filter, as POSDataProvider builds its projections from them.
 */
public class ProductFilterColumns implements POSBaseColumns {
    private ProductFilterColumns() {
    }

    public static final String TABLE = "produkte_filter";
    public static final String FULL_ID = "produkte_filter._id";
    public static final String FULL_PK_ID = "produkte_filter.pk_auto_increment";
    public static final String PF_NAME = "pf_name";
    public static final String PF_ORDER = "pf_order";
    public static final String PF_AKTIV = "pf_aktiv";
}
