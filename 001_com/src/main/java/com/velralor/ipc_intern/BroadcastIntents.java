/*
 * Defines string constants that name broadcast actions and the extra keys sent with them, grouped
 * by feature. A sender and a receiver exchange a message only when both use the same constant,
 * because matching is by exact string.
 */
package com.velralor.ipc_intern;

public class BroadcastIntents {

    /**
     * Actions share the "com.velralor.pos.ipc." prefix. Constants containing "_ARG_" are extra
     * keys, not actions.
     */
    public final static String DLG_DISMISS = "com.velralor.pos.ipc.dlg_dismiss";

    /**
     * Barcode Scan
     */
    public final static String BARCODE_SCAN = "com.velralor.pos.ipc.barcode_scan";
    /**
     * Extra key for the data sent with BARCODE_SCAN.
     */
    public final static String BARCODE_SCAN_ARG_DATA = "barcode_scan_arg_data";

    /**
     * addiMat
     */
    public final static String ADDIMAT_LOGIN = "com.velralor.pos.ipc.addimat_login";
    public final static String ADDIMAT_LOGOUT = "com.velralor.pos.ipc.addimat_logout";
    public final static String ADDIMAT_LOGIN_ARG_DATA = "addimat_login_arg_data";

    /**
     * PrintService
     */
    public final static String PRINT_SERVICE = "com.velralor.pos.ipc.print_service";
    /**
     * Extra key for the data sent with PRINT_SERVICE.
     */
    public final static String PRINT_SERVICE_ARG_DATA = "print_service_arg_data";

    /**
     * DatenbankService
     */
    public final static String DB_UPDATE_LOCAL_SERVICE = "com.velralor.pos.ipc.db_update_local_service";
    /**
     * Unlike most extra keys here, this one and the two state keys below carry the full action
     * prefix in their values.
     */
    public final static String DB_UPDATE_LOCAL_SERVICE_ARG_DATA = "com.velralor.pos.ipc.db_update_local_service_arg_data";
    public final static String DB_START_SERVICE = "com.velralor.pos.ipc.db_start_service";
    public final static String DB_START_SERVICE_ARG_STATE = "com.velralor.pos.ipc.db_start_service_arg_state";
    /**
     * The value ends in "db_endservice", so code matching on the literal must use this exact
     * spelling.
     */
    public final static String DB_END_SERVICE = "com.velralor.pos.ipc.db_endservice";
    public final static String DB_END_SERVICE_ARG_STATE = "com.velralor.pos.ipc.db_end_service_arg_state";

    /**
     * Shopcart Click
     */
    public final static String SHOPCART_CLICK = "com.velralor.pos.ipc.shop_cart_click";
    /**
     * These key values mix lower and camel case. Matching is case-sensitive, so the exact spelling
     * must be kept.
     */
    public final static String SHOPCART_CLICK_ARG_LONGCLICK = "shop_cart_click_arg_longclick";
    public final static String SHOPCART_CLICK_ARG_DIRECTOPTIONCLICK = "shop_cart_click_arg_directOptionClick";
    public final static String SHOPCART_CLICK_ARG_PRODUCTID = "shop_cart_click_arg_productId";
    public final static String SHOPCART_CLICK_ARG_VARIANTID = "shop_cart_click_arg_variantId";
    public final static String SHOPCART_CLICK_ARG_OPTIONID = "shop_cart_click_arg_optionId";
    public final static String SHOPCART_CLICK_ARG_PRICE = "shop_cart_click_arg_price";
    public final static String SHOPCART_CLICK_ARG_HASGANGFOLGEN = "shop_cart_click_arg_hasGangFolgen";

    /**
     * Payment
     */
    public static final String OPEN_PAYMENT = "com.velralor.pos.ipc.open_payment";
    public static final String CLOSE_PAYMENT = "com.velralor.pos.ipc.close_payment";
    /**
     * A separate action from CLOSE_PAYMENT, so a receiver registered for one does not get the
     * other.
     */
    public static final String CLOSE_CANCEL_PAYMENT_DLG = "com.velralor.pos.ipc.close_cancel_payment_dlg";

    /**
     * Extra keys for OPEN_PAYMENT_SERVICE, which is declared below. Their values are plain names
     * without the action prefix.
     */
    public static final String OPEN_PAYMENT_SERVICE_ARG_AMOUNT = "open_payment_service_arg_amount";
    public static final String OPEN_PAYMENT_SERVICE_ARG_STATUS = "open_payment_service_arg_status";
    public static final String CLOSE_PAYMENT_ARG_DATA = "close_payment_arg_data";
    public static final String CLOSE_PAYMENT_ARG_SUCCESSFULL = "close_payment_arg_successfull";
    public static final String OPEN_PAYMENT_SERVICE = "com.velralor.pos.ipc.open_payment_service";
    public static final String CLOSE_PAYMENT_SERVICE = "com.velralor.pos.ipc.close_payment_service";
    /**
     * A different key from CLOSE_PAYMENT_ARG_DATA, so data put under one is not found under the
     * other.
     */
    public static final String CLOSE_PAYMENT_SERVICE_ARG_DATA = "close_payment_service_arg_data";
}
