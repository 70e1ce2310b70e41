/*
 * Holds constants for the kunden table: the table name, the table-qualified _id and
 * pk_auto_increment names, and the plain column names. The private constructor keeps the class
 * from being instantiated.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table kunden, as POSDataProvider builds its projections from them.
 */
public class CustomerColumns implements POSBaseColumns {
    private CustomerColumns() {
    }

    public static final String TABLE = "kunden";
    /**
     * FULL_ID and FULL_PK_ID carry the table prefix so they stay unambiguous when a query joins
     * kunden with another table that has columns of the same name.
     */
    public static final String FULL_ID = "kunden._id";
    public static final String FULL_PK_ID = "kunden.pk_auto_increment";
    public static final String K_NAME = "k_name";
    public static final String K_ADRESSE = "k_adresse";
    public static final String K_TEL = "k_tel";
    public static final String K_MAIL = "k_mail";
    public static final String K_INFO = "k_info";
    public static final String K_KARTENNUMMER = "k_kartennummer";
    public static final String K_AKTIV = "k_aktiv";
    public static final String K_STEUER_NR = "k_steuer_nr";
    public static final String K_TEL_2 = "k_tel_2";
    public static final String K_TEL_3 = "k_tel_3";
    public static final String K_ZIP = "k_zip";
    public static final String K_CITY = "k_city";
    public static final String K_ROOM = "k_room";
    public static final String K_DISCOUNT_ID = "_k_discount_id";
    public static final String K_PAYMENTMETHOD_ID = "_k_paymentmethod_id";
}
