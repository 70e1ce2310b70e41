package com.velralor.pos.ipc;

/**
 * Table name and columns of the table gang, as POSDataProvider builds its projections from them.
 */
public class SequenceOrderColumns implements POSBaseColumns {
    private SequenceOrderColumns() {
    }

    public static final String TABLE = "gang";
    public static final String FULL_ID = "gang._id";
    public static final String FULL_PK_ID = "gang.pk_auto_increment";
    public static final String G_NAME = "g_name";
    public static final String G_ORDER = "g_order";
    public static final String G_AKTIV = "g_aktiv";
}
