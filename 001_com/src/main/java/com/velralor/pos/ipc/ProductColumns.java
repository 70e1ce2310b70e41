/*
 * Names the SQL table produkte and its columns as string constants for projections and selections.
 * The private constructor keeps the class from being instantiated, so each name is used through a
 * static reference such as ProductColumns.P_NAME.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table produkte, as POSDataProvider builds its projections from them.
 */
public class ProductColumns implements POSBaseColumns {
    private ProductColumns() {
    }

    public static final String TABLE = "produkte";
    /**
     * Qualified key names such as produkte._id are for joins with tables like produktgruppen,
     * where a plain _id would match both tables.
     */
    public static final String FULL_ID = "produkte._id";
    public static final String FULL_PK_ID = "produkte.pk_auto_increment";
    public static final String P_NAME = "p_name";
    public static final String P_KURZNAME = "p_kurzname";
    public static final String P_PREIS = "p_preis";
    /**
     * The leading underscore is part of the column name. The string must match the database
     * exactly, because a wrong name only shows up as an error when the query runs.
     */
    public static final String P_PRODUKTGRUPPE_ID = "_p_produktgruppe_id";
    public static final String P_VERFUEGBARKEIT = "p_verfuegbarkeit";
    public static final String P_ERZEUGERSTANDORT_ID = "_p_erzeugerstandort_id";
    public static final String P_STEUER = "p_steuer";
    public static final String P_ORDER = "p_order";
    public static final String P_MASTER_PRODUKT_OPTIONEN_ID = "_p_master_produkt_optionen_id";
    public static final String P_FAVORIT = "p_favorit";
    public static final String P_AKTIV = "p_aktiv";
    public static final String P_HAPPYHOUR_ID = "_p_happyhour_id";
    public static final String P_HAPPYHOUR_PRODUKT_ID = "_p_happyhour_produkt_id";
    public static final String P_ERZEUGERSTANDORT_ZG_BASED = "p_erzeugerstandort_zg_based";
    public static final String P_KEIN_UMSATZ = "p_kein_umsatz";
    public static final String P_PREIS_LOW = "p_preis_low";
    public static final String P_PREIS_HIGH = "p_preis_high";
    public static final String P_PREIS_SCALE_FAC = "p_preis_scale_fac";
    public static final String P_EAN_CODE = "p_ean_code";
    public static final String P_LOCAL_TAX = "p_local_tax";
    public static final String P_DEFAULT_GANG = "_p_default_gang";
    public static final String P_TYPE = "p_type";
    public static final String P_STEUER_SEC = "p_steuer_sec";
    public static final String P_TARA = "p_tara";
    public static final String P_PRICE_EXTRA = "p_price_extra";
    public static final String PRODUCT_TMPL_ID = "_product_tmpl_id";
    /**
     * The same string, auto_uuid, is also ProductOptionColumns.AUTO_UUID, so a query joining both
     * tables must qualify it, for example as produkte.auto_uuid.
     */
    public static final String AUTO_UUID = "auto_uuid";
    public static final String P_FILTER_ID = "p_filter_id";
    public static final String P_NO_DISCOUNT = "p_no_discount";
    public static final String P_ERZEUGERSTANDORT_SEC_ID = "_p_erzeugerstandort_sec_id";
    public static final String P_GENERIC_CONFIG = "p_generic_config";
}
