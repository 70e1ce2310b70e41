package com.velralor.pos.ipc;

import android.net.Uri;

/**
 * Content URIs of POSDataProvider: the provider itself and one URI per table.
 */
public final class POSDataProviderTypes {
    private POSDataProviderTypes() {
    }

    /**
     * Must equal the authority under which the provider is registered, because Android resolves
     * content URIs by this string. Changing it here alone leaves every URI below unresolvable.
     */
    public static final String AUTHORITY = "com.velralor.pos.ipc.POSDataProvider";
    /**
     * Declared before the table URIs because each of them is built from it; Java rejects a forward
     * reference to it in a static initialiser.
     */
    public static final Uri CONTENT_BASIC = Uri.parse("content://" + AUTHORITY);

    /**
     * withAppendedPath adds the segment after a slash. The segments printer, bezahlart, produkte,
     * produktgruppen, produkt_optionen, produkt_optionen_gruppe, produkt_variant and
     * produkte_filter equal the TABLE constants of the matching column classes.
     */
    public static final Uri CONTENT_PRINTER_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "printer");
    public static final Uri CONTENT_PAYMENTTYPE_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "bezahlart");
    public static final Uri CONTENT_DELETEREASON_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "stornogrund");
    public static final Uri CONTENT_DISCOUNT_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "rabatte");
    public static final Uri CONTENT_CUSTOMER_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "kunden");
    public static final Uri CONTENT_PRODUCT_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "produkte");
    public static final Uri CONTENT_PRODUCTGROUP_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "produktgruppen");
    public static final Uri CONTENT_PRODUCTOPTION_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "produkt_optionen");
    public static final Uri CONTENT_USER_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "user");
    public static final Uri CONTENT_DEVICE_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "geraete");
    public static final Uri CONTENT_TABLE_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "ziel");
    public static final Uri CONTENT_ISSUEPLACE_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "erzeugerstandort");
    public static final Uri CONTENT_ROOM_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "ziel_gruppen");
    public static final Uri CONTENT_HAPPYHOUR_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "happyhour");
    public static final Uri CONTENT_SEQUENCEORDER_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "gang");
    public static final Uri CONTENT_PRODUCTOPTIONGROUP_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "produkt_optionen_gruppe");
    public static final Uri CONTENT_PRODUCTOPTION_PRODUCTOPTIONGROUP_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "produkt_optionen_produkt_optionen_gruppe");
    public static final Uri CONTENT_SET_PRODUCTOPTIONGROUP_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "master_produkt_optionen");
    public static final Uri CONTENT_COMMONDATA_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "konfiguration");
    public static final Uri CONTENT_PRODUCTVARIANT_PRODUCT_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "produkt_variant_produkt");
    public static final Uri CONTENT_VARIANT_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "produkt_variant");
    public static final Uri CONTENT_VOUCHER_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "gutschein");
    public static final Uri CONTENT_PRODUCTFILTER_TABLE = Uri.withAppendedPath(CONTENT_BASIC, "produkte_filter");
}
