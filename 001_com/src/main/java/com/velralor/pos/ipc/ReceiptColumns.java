/*
 * Holds string constants naming the bons table and its columns; the private constructor keeps the
 * class from being instantiated. TABLE is the bare table name, FULL_ID and FULL_PK_ID put the
 * table name in front of a column, and the remaining constants are unqualified column names.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table bons, as POSDataProvider builds its projections from them.
 */
public class ReceiptColumns implements POSBaseColumns {
    private ReceiptColumns() {
    }

    public static final String TABLE = "bons";
    /**
     * The table prefix keeps the column unambiguous in a query over several tables that share the
     * name _id.
     */
    public static final String FULL_ID = "bons._id";
    public static final String FULL_PK_ID = "bons.pk_auto_increment";
    public static final String B_ZEIT = "b_zeit";
    public static final String B_SUM = "b_sum";
    public static final String B_HASH = "b_hash";
    public static final String B_PRINTED = "b_printed";
    public static final String B_FP_NUMBER = "b_fp_number";
    public static final String B_FP_DATETIME = "b_fp_datetime";
    public static final String B_FP_AMOUNT = "b_fp_amount";
    public static final String B_REFUND = "b_refund";
    public static final String B_HAS_REFUND = "b_has_refund";
    public static final String B_PAYMENTPROVIDERDATA = "b_paymentProviderData";
    public static final String B_LOCATION = "b_location";
    public static final String B_TIP = "b_tip";
    public static final String B_CHANGE = "b_change";
    public static final String TSE_DATA = "tse_data";
    public static final String B_TYPE = "b_type";
    public static final String BONS_SEQUENCE = "bons_sequence";
}
