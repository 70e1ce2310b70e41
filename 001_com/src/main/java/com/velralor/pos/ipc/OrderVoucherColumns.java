/*
 * Names the SQL table gutschein_konto and its columns as string constants for queries; the private
 * constructor keeps the class from being instantiated.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table gutschein_konto, as POSDataProvider builds its projections from them.
 */
public class OrderVoucherColumns implements POSBaseColumns {
    private OrderVoucherColumns() {
    }

    public static final String TABLE = "gutschein_konto";
    /**
     * Table-qualified keys such as gutschein_konto._id are needed where a join brings in more than
     * one _id column.
     */
    public static final String FULL_ID = "gutschein_konto._id";
    public static final String FULL_PK_ID = "gutschein_konto.pk_auto_increment";
    public static final String GK_DIFF_SUM = "gk_diff_sum";
    public static final String GK_VALUE = "gk_value";
    public static final String GK_BEZAHLART_ID = "_gk_bezahlart_id";
    public static final String GK_RABATT_ID = "_gk_rabatt_id";
    public static final String GK_USER_ID = "_gk_user_id";
    public static final String GK_RECHNUNG_ID = "_gk_rechnung_id";
    public static final String GK_BON_ID = "_gk_bon_id";
    public static final String GK_EXTRADATA = "gk_extradata";
}
