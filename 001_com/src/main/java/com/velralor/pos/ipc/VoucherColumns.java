/*
 * Holds the gutschein table name, its column names and three integer voucher type codes as
 * constants, so code that uses them shares one spelling.
 */
package com.velralor.pos.ipc;

public class VoucherColumns implements POSBaseColumns {
    public static final String SINGLE_PRODUCT_ID = "_single_produkte_id";
    public static final String ORDER_VOUCHER_ID = "_gutschein_konto_id";
    public static final String CUSTOMER_ID = "_customer_id";

    public static final String USED_AT = "g_used_at";
    public static final String VALID_UNTIL = "g_valid_until";
    public static final String VALID_FROM = "g_valid_from";

    public static final String AMOUNT = "g_amount";
    public static final String TYPE = "g_type";
    public static final String CODE = "g_code";

    public static final String GENERIC_JSON = "g_json";

    public static final int TYPE_MULTIPURPOSE_VOUCHER = 1;
    public static final int TYPE_SINGLEPURPOSE_VOUCHER = 2;
    public static final int TYPE_TICKET = 3;

    public static final String TABLE = "gutschein";
    /**
     * Qualified with the table name, so the column stays unambiguous in SQL that joins other
     * tables having the same column names.
     */
    public static final String FULL_PK_ID = "gutschein.pk_auto_increment";
    public static final String FULL_ID = "gutschein._id";

    /**
     * Private constructor stops instantiation; the class is only used through its static
     * constants.
     */
    private VoucherColumns() {
    }
}
