/*
 * Holds constants for the geraete table: its name, the table-qualified _id and pk_auto_increment
 * names, and the plain column names, with a private constructor so no instance is ever made.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table geraete, as POSDataProvider builds its projections from them.
 */
public class DeviceColumns implements POSBaseColumns {
    private DeviceColumns() {
    }

    public static final String TABLE = "geraete";
    /**
     * The prefixed form keeps the column unambiguous in joined queries.
     */
    public static final String FULL_ID = "geraete._id";
    public static final String FULL_PK_ID = "geraete.pk_auto_increment";
    public static final String G_NAME = "g_name";
    public static final String G_UNIQUE_ID = "g_unique_id";
    public static final String G_MODE = "g_mode";
    public static final String G_TIMEOUT = "g_timeout";
    public static final String G_AKTIV = "g_aktiv";
    public static final String G_LAGERORT = "g_lagerort";
    public static final String G_TYPE = "g_type";
    public static final String G_RETAIL_ZIEL_ID = "_g_retail_ziel_id";
    public static final String G_INFORMATION = "g_information";
}
