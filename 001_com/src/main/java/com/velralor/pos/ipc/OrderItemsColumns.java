/*
 * Holds the SQL table and column names for ordered product rows as string constants, used when
 * building projections and selections. The private constructor keeps the class from being
 * instantiated, so every name is used through a static reference.
 */
package com.velralor.pos.ipc;

/**
 * Table name and columns of the table bestellungen_produkte, as POSDataProvider builds its projections from them.
 */
public class OrderItemsColumns implements POSBaseColumns {
    private OrderItemsColumns() {
    }

    public static final String TABLE = "bestellungen_produkte";
    /**
     * The key is qualified with the table name. In a join with produkte, a plain _id would match
     * both tables, while bestellungen_produkte._id picks this table's row.
     */
    public static final String FULL_ID = "bestellungen_produkte._id";
    public static final String FULL_PK_ID = "bestellungen_produkte.pk_auto_increment";
    public static final String BP_PRODUKT = "_bp_produkt";
    public static final String BP_BESTELLUNG = "_bp_bestellung";
    public static final String BP_BEZAHLT = "bp_bezahlt";
    public static final String BP_BEARBEITET = "bp_bearbeitet";
    public static final String BP_BEZAHLT_ZEIT = "bp_bezahlt_zeit";
    public static final String BP_KOMMENTAR = "bp_kommentar";
    public static final String BA_BEZAHLART = "_ba_bezahlart";
    public static final String BA_RABATTE = "_ba_rabatte";
    public static final String BA_STORNOGRUND = "_ba_stornogrund";
    public static final String R_NUMMER = "_r_nummer";
    /**
     * Each value must match the database column exactly, because a misspelt name only fails when
     * the query runs, not at compile time.
     */
    public static final String BA_BESTELLUNGEN_PRODUKTE_PRODUKTE_OPTIONEN = "_ba_bestellungen_produkte_produkte_optionen";
    public static final String BA_GANG = "_ba_gang";
    public static final String BP_BEZAHLT_USER_ID = "_bp_bezahlt_user_id";
    public static final String BA_BEZAHLART_2 = "_ba_bezahlart_2";
    public static final String BA_BEZAHLART_2_VALUE = "_ba_bezahlart_2_value";
    public static final String UUID = "uuid";
    public static final String BP_STEUER_SELECTION = "bp_steuer_selection";
    public static final String BP_WEIGHT = "bp_weight";
    public static final String BP_TARA = "bp_tara";
    public static final String BP_FACTOR = "bp_factor";
    public static final String BP_GUTSCHEIN = "_bp_gutschein";
    public static final String BP_GUTSCHEIN_INFO = "bp_gutschein_info";
}
