package com.velralor.pos.ipc;

/**
 * Table name and columns of the table ziel_gruppen, as POSDataProvider builds its projections from them.
 */
public class RoomColumns implements POSBaseColumns {
    private RoomColumns() {
    }

    public static final String TABLE = "ziel_gruppen";
    public static final String FULL_ID = "ziel_gruppen._id";
    public static final String FULL_PK_ID = "ziel_gruppen.pk_auto_increment";
    public static final String ZG_NAME = "zg_name";
    public static final String ZG_ORDER = "zg_order";
    public static final String ZG_AKTIV = "zg_aktiv";
    public static final String ZG_ERZEUGERSTANDORT_ID = "_zg_erzeugerstandort_id";
    public static final String ZG_HIDE = "zg_hide";
    public static final String ZG_DRAW_DATA = "zg_draw_data";
}
