/*
 * Names the SQL table produkt_optionen_gruppe and its columns as string constants for queries; the
 * private constructor keeps the class from being instantiated.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table produkt_optionen_gruppe, as POSDataProvider builds its projections from them.
 */
public class ProductOptionGroupsColumns implements POSBaseColumns {
    private ProductOptionGroupsColumns() {
    }

    public static final String TABLE = "produkt_optionen_gruppe";
    /**
     * Table-qualified keys such as produkt_optionen_gruppe._id tell this table's key apart in
     * joins with tables that have their own _id.
     */
    public static final String FULL_ID = "produkt_optionen_gruppe._id";
    public static final String FULL_PK_ID = "produkt_optionen_gruppe.pk_auto_increment";
    public static final String POG_NAME = "pog_name";
    public static final String POG_AUSWAHLTYP = "pog_auswahltyp";
    public static final String POG_OPTIONAL = "pog_optional";
    public static final String POG_MASTER_PRODUKT_OPTIONEN_ID = "_pog_master_produkt_optionen_id";
    public static final String POG_AKTIV = "pog_aktiv";
    public static final String POG_ORDER_ALL = "pog_order_all";
    public static final String POG_ORDER = "pog_order";
}
