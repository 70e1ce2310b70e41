/*
 * Holds the SQL table name and column names for one table as string constants. FULL_ID and
 * FULL_PK_ID carry the table name as a prefix, so a query joining several tables can name this
 * table's keys without ambiguity.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table erzeugerstandort, as POSDataProvider builds its projections from them.
 */
public class IssuePlaceColumns implements POSBaseColumns {
    /**
     * A private constructor keeps this a holder of constants only.
     */
    private IssuePlaceColumns() {
    }

    public static final String TABLE = "erzeugerstandort";
    public static final String FULL_ID = "erzeugerstandort._id";
    public static final String FULL_PK_ID = "erzeugerstandort.pk_auto_increment";
    public static final String E_NAME = "e_name";
    public static final String E_MODE = "e_mode";
    public static final String E_PRINTER_ID = "_e_printer_id";
    public static final String E_GERAETE_ID = "_e_geraete_id";
    public static final String E_ORDER = "e_order";
    public static final String E_AKTIV = "e_aktiv";
    public static final String E_GANG_MODE = "e_gang_mode";
}
