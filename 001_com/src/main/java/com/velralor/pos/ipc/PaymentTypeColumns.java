package com.velralor.pos.ipc;

/**
 * Table name and columns of the table bezahlart, as POSDataProvider builds its projections from them.
 */
public class PaymentTypeColumns implements POSBaseColumns {
    private PaymentTypeColumns() {
    }

    public static final String TABLE = "bezahlart";
    public static final String FULL_ID = "bezahlart._id";
    public static final String FULL_PK_ID = "bezahlart.pk_auto_increment";
    public static final String BA_NAME = "ba_name";
    public static final String BA_ORDER = "ba_order";
    public static final String BA_AKTIV = "ba_aktiv";
    public static final String BA_FP_PAYMENTTYPEINDEX = "ba_fp_paymentTypeIndex";
    public static final String BA_EXTERNAL_CONTROL = "ba_external_control";
    public static final String BA_GENERIC_CONFIG = "ba_generic_config";
}
