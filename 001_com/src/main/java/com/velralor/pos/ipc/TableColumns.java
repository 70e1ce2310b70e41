/*
 * Holds constants naming the ziel table and its columns: the table name, two id columns qualified
 * with the table name, and plain column names.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table ziel, as POSDataProvider builds its projections from them.
 */
public class TableColumns implements POSBaseColumns {
    /**
     * Private, so the class serves only as a holder of constants.
     */
    private TableColumns() {
    }

    public static final String TABLE = "ziel";
    public static final String FULL_ID = "ziel._id";
    public static final String FULL_PK_ID = "ziel.pk_auto_increment";
    public static final String Z_NAME = "z_name";
    public static final String Z_SIZE = "z_size";
    public static final String Z_ZIEL_GRUPPE = "_z_ziel_gruppe";
    public static final String Z_ORDER = "z_order";
    public static final String Z_AKTIV = "z_aktiv";
    public static final String Z_SPLIT = "z_split";
    public static final String Z_HIDE = "z_hide";
    public static final String Z_DRAW_DATA = "z_draw_data";
    public static final String AUTO_UUID = "auto_uuid";
}
