/*
 * Holds the SQL table name and column names of the order table as string constants. FULL_ID and
 * FULL_PK_ID are prefixed with the table name, so they stay unambiguous when the query joins other
 * tables that have columns of the same name.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table bestellungen, as POSDataProvider builds its projections from them.
 */
public class OrderColumns implements POSBaseColumns {
    /**
     * Private so the class serves only as a namespace for its constants.
     */
    private OrderColumns() {
    }

    public static final String TABLE = "bestellungen";
    public static final String FULL_ID = "bestellungen._id";
    public static final String FULL_PK_ID = "bestellungen.pk_auto_increment";
    public static final String B_ZEIT = "b_zeit";
    public static final String B_TISCHWECHSEL_COUNT = "b_tischwechsel_count";
    public static final String B_ZIEL_ID = "_b_ziel_id";
    public static final String B_USER_ID = "_b_user_id";
    public static final String B_GERAETE_ID = "_b_geraete_id";
    public static final String B_ZIEL_SPLIT = "b_ziel_split";
    public static final String B_PRODUKT_COUNT = "b_produkt_count";
    public static final String B_INFO = "b_info";
    public static final String TSE_DATA = "tse_data";
    public static final String B_ZEIT_START = "b_zeit_start";
    public static final String B_PRIORITY = "b_priority";
    public static final String B_TYPE = "b_type";
    public static final String B_ACTUAL_COURSE = "b_actual_course";
    public static final String B_STATUS = "b_status";
}
