/*
 * Holds the table name, column names and two integer type codes for a single database table as
 * constants. The private constructor keeps the class from being instantiated.
 */
package com.velralor.pos.ipc;

public class OrderItemsCancellationColumns implements POSBaseColumns {
    private OrderItemsCancellationColumns(){}

    public static final String TABLE = "bestellungen_produkte_storno";
    /**
     * Table-qualified forms stay unambiguous in queries that join several tables having the same
     * _id or pk_auto_increment column.
     */
    public static final String FULL_ID = "bestellungen_produkte_storno._id";
    public static final String FULL_PK_ID = "bestellungen_produkte_storno.pk_auto_increment";
    public static final String ORDER_ID = "_bps_bestellung";
    public static final String SCALE_FACTOR = "bps_factor";
    public static final String SCALE_WEIGHT = "bps_weight";
    public static final String SCALE_TARA = "bps_tara";
    public static final String CANCEL_TIME = "bps_storno_zeit";
    public static final String PRODUCT_ID = "_bps_produkt";
    public static final String TAX_SELECTION = "bps_steuer_selection";
    public static final String DISCOUNT_ID = "_bps_rabatte";
    public static final String QTY = "bps_qty";
    public static final String USER_ID = "_bps_user_id";

    /**
     * Two distinct integer codes, 0 and 1, kept next to this table's columns.
     */
    public static final int TYPE_PRODUCT = 0;
    public static final int TYPE_PRODUCTOPTION = 1;

}
