package com.velralor.pos.ipc;

/**
 * Table name and columns of the table produktgruppen, as POSDataProvider builds its projections from them.
 */
public class ProductGroupColumns implements POSBaseColumns {
    private ProductGroupColumns() {
    }

    public static final String TABLE = "produktgruppen";
    public static final String FULL_ID = "produktgruppen._id";
    public static final String FULL_PK_ID = "produktgruppen.pk_auto_increment";
    public static final String PG_NAME = "pg_name";
    public static final String PG_COLOR = "pg_color";
    public static final String PG_STEUER = "pg_steuer";
    public static final String PG_ORDER = "pg_order";
    public static final String PG_AKTIV = "pg_aktiv";
    public static final String PG_SYMBOL = "pg_symbol";
}
