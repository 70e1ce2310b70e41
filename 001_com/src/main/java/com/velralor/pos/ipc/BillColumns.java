/*
 * Holds constants for the rechnungen table: its name, the table-qualified _id and
 * pk_auto_increment names, and the bare column names. The private constructor means the class is
 * never instantiated and only its static fields are used.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table rechnungen, as POSDataProvider builds its projections from them.
 */
public class BillColumns implements POSBaseColumns {
    private BillColumns() {
    }

    public static final String TABLE = "rechnungen";
    /**
     * The qualified names carry the table prefix, so a projection or selection stays unambiguous
     * when a query joins this table with others that share these column names.
     */
    public static final String FULL_ID = "rechnungen._id";
    public static final String FULL_PK_ID = "rechnungen.pk_auto_increment";
    public static final String R_ZEIT = "r_zeit";
    public static final String R_SUM = "r_sum";
    public static final String R_HASH = "r_hash";
    public static final String R_FP_NUMBER = "r_fp_number";
    public static final String R_FP_DATETIME = "r_fp_datetime";
    public static final String R_FP_AMOUNT = "r_fp_amount";
    public static final String R_DEBITOR_BEZAHLART = "r_debitor_bezahlart";
    public static final String R_KUNDE_ID = "_r_kunde_id";
    public static final String R_REFUND = "r_refund";
    public static final String R_HAS_REFUND = "r_has_refund";
    public static final String R_PAYMENTPROVIDERDATA = "r_paymentProviderData";
    public static final String R_LOCATION = "r_location";
    public static final String R_TIP = "r_tip";
    public static final String R_CHANGE = "r_change";
    public static final String TSE_DATA = "tse_data";
    public static final String RECHNUNGEN_SEQUENCE = "rechnungen_sequence";
}
