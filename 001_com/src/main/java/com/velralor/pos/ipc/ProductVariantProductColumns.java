package com.velralor.pos.ipc;

/**
 * Table name and columns of the table produkt_variant_produkt, as POSDataProvider builds its projections from them.
 */
public class ProductVariantProductColumns implements POSBaseColumns {
    private ProductVariantProductColumns() {
    }

    public static final String TABLE = "produkt_variant_produkt";
    public static final String FULL_ID = "produkt_variant_produkt._id";
    public static final String FULL_PK_ID = "produkt_variant_produkt.pk_auto_increment";
    public static final String PVP_PRODUKT_VARIANT_ID = "_pvp_produkt_variant_id";
    public static final String PVP_PRODUKT_ID = "_pvp_produkt_id";
    public static final String PVP_AKTIV = "pvp_aktiv";
}
