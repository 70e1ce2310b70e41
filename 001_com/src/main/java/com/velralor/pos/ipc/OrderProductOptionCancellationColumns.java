/*
 * Holds the table and column names for another database table as constants, in the same layout as
 * the items table but with a bpos prefix. A private constructor blocks instantiation.
 */
package com.velralor.pos.ipc;

public class OrderProductOptionCancellationColumns implements POSBaseColumns {
    private OrderProductOptionCancellationColumns(){}

    public static final String TABLE = "bestellungen_produkte_optionen_storno";
    /**
     * Qualified with the table name so the column stays unambiguous in multi-table queries.
     */
    public static final String FULL_ID = "bestellungen_produkte_optionen_storno._id";
    public static final String FULL_PK_ID = "bestellungen_produkte_optionen_storno.pk_auto_increment";
    public static final String ORDER_ID = "_bpos_bestellung";
    public static final String PRODUCT_OPTION_ID = "_bpos_produkte_optionen";
    public static final String CANCEL_TIME = "bpos_storno_zeit";
    public static final String TAX_SELECTION = "bpos_steuer_selection";
    public static final String DISCOUNT_ID = "_bpos_rabatte";
    public static final String QTY = "bpos_qty";
    public static final String USER_ID = "_bpos_user_id";
}
