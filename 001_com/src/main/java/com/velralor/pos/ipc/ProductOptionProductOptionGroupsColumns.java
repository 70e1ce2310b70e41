/*
 * Names the SQL table produkt_optionen_produkt_optionen_gruppe and its columns as string constants
 * for queries; the class cannot be instantiated.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table produkt_optionen_produkt_optionen_gruppe, as POSDataProvider builds its projections from them.
 */
public class ProductOptionProductOptionGroupsColumns implements POSBaseColumns {
    private ProductOptionProductOptionGroupsColumns() {
    }

    public static final String TABLE = "produkt_optionen_produkt_optionen_gruppe";
    /**
     * Qualified keys such as produkt_optionen_produkt_optionen_gruppe._id keep a join with
     * produkt_optionen or produkt_optionen_gruppe from mixing up their _id columns.
     */
    public static final String FULL_ID = "produkt_optionen_produkt_optionen_gruppe._id";
    public static final String FULL_PK_ID = "produkt_optionen_produkt_optionen_gruppe.pk_auto_increment";
    public static final String POPOG_PRODUKT_OPTIONEN_ID = "_popog_produkt_optionen_id";
    public static final String POPOG_PRODUKT_OPTIONEN_GRUPPE_ID = "_popog_produkt_optionen_gruppe_id";
    public static final String POPOG_AKTIV = "popog_aktiv";
    public static final String POPOG_ORDER = "popog_order";
}
