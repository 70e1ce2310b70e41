package com.velralor.pos.ipc;

/**
 * Table name and columns of the table produkt_variant, as POSDataProvider builds its projections from them.
 */
public class ProductVariantColumns implements POSBaseColumns {
    private ProductVariantColumns() {
    }

    public static final String TABLE = "produkt_variant";
    public static final String FULL_ID = "produkt_variant._id";
    public static final String FULL_PK_ID = "produkt_variant.pk_auto_increment";
    public static final String PV_NAME = "pv_name";
    public static final String PV_ORDER = "pv_order";
    public static final String PV_ATTRIBUT = "pv_attribut";
    public static final String PV_AKTIV = "pv_aktiv";
}
