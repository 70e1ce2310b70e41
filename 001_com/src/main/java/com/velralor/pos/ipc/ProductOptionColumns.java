/*
 * Names the SQL table produkt_optionen and its columns as string constants for queries; the
 * private constructor keeps the class from being instantiated.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table produkt_optionen, as POSDataProvider builds its projections from them.
 */
public class ProductOptionColumns implements POSBaseColumns {
    private ProductOptionColumns() {
    }

    public static final String TABLE = "produkt_optionen";
    /**
     * Table-qualified keys such as produkt_optionen._id keep joins with produkte or
     * produkt_optionen_gruppe unambiguous.
     */
    public static final String FULL_ID = "produkt_optionen._id";
    public static final String FULL_PK_ID = "produkt_optionen.pk_auto_increment";
    public static final String PO_NAME = "po_name";
    public static final String PO_PREIS = "po_preis";
    public static final String PO_STEUER = "po_steuer";
    public static final String PO_ERZEUGERSTANDORT_ID = "_po_erzeugerstandort_id";
    public static final String PO_ORDER = "po_order";
    public static final String PO_AKTIV = "po_aktiv";
    public static final String PO_VERFUEGBARKEIT = "po_verfuegbarkeit";
    public static final String PO_HAUPTPRODUKT_ID = "_po_hauptprodukt_id";
    public static final String PO_ERZEUGERSTANDORT_ZG_BASED = "po_erzeugerstandort_zg_based";
    public static final String PO_LAGERSTAND = "po_lagerstand";
    public static final String PO_KEIN_UMSATZ = "po_kein_umsatz";
    public static final String PO_LOCAL_TAX = "po_local_tax";
    public static final String PO_STEUER_SEC = "po_steuer_sec";
    /**
     * auto_uuid also appears in ProductColumns, so a joined query must qualify it, for example as
     * produkt_optionen.auto_uuid.
     */
    public static final String AUTO_UUID = "auto_uuid";
    public static final String PO_NO_DISCOUNT = "po_no_discount";
}
