package com.velralor.pos.ipc;

import logging.AppLog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;

/**
 * Content provider through which other processes insert rows into the shared POS database. Each
 * matched URI code maps to one table, and all of them go through insertInt with that table's
 * settings.
 */
public class POSDataProvider extends ContentProvider
{
    /**
     * Static, so every instance of the provider shares one matcher. The codes it returns are the
     * case labels in insert. NO_MATCH is -1, which lets 0 serve as a real code (printer).
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);



    /**
     * Synchronized on the provider instance, so inserts arriving on several binder threads run one
     * at a time against the shared database.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Create the requested row.

        int u = mUriMatcher.match(uri);
        // Stays null only if a case leaves it unset. Every listed case assigns it, and any other
        // code throws instead.
        Uri newUri = null;
        // The writable database is taken before the URI is checked, so it is fetched even for a
        // URI that ends in the exception below.
        SharedSQLiteDatabase db = this.getSharedWritableDB();

        switch (u)
        {
            //erzeugerstandort
            case 140:

                // No second URI is passed here. The same holds for konfiguration, happyhour and
                // geraete.
                newUri = insertInt(
                        db,
                        u,
                        "erzeugerstandort",
                        null,
                        POSDataProviderTypes.CONTENT_ISSUEPLACE_TABLE,
                        values,
                        "e_order",
                        102,
                        false,
                        "e_aktiv"
                );
                break;

            //kunden
            case 40:

                // Customers pass no order column, unlike most tables in this switch.
                newUri = insertInt(
                        db,
                        u,
                        "kunden",
                        Datenbankzugriff.CONTENT_URI_KUNDEN,
                        POSDataProviderTypes.CONTENT_CUSTOMER_TABLE,
                        values,
                        null,
                        115,
                        false,
                        "k_aktiv"
                );
                break;

            //produkte
            case 50:

                newUri = insertInt(
                        db,
                        u,
                        "produkte",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCT_TABLE,
                        values,
                        "p_order",
                        100,
                        false,
                        "p_aktiv"
                );
                break;

            //produktgruppen
            case 60:

                newUri = insertInt(
                        db,
                        u,
                        "produktgruppen",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTGROUP_TABLE,
                        values,
                        "pg_order",
                        101,
                        false,
                        "pg_aktiv"
                );
                break;


            //rabatte
            case 30:

                newUri = insertInt(
                        db,
                        u,
                        "rabatte",
                        Datenbankzugriff.CONTENT_URI_RABATTE,
                        POSDataProviderTypes.CONTENT_DISCOUNT_TABLE,
                        values,
                        "ra_order",
                        105,
                        false,
                        "ra_aktiv"
                );
                break;


            //ziel_gruppen
            case 150:

                newUri = insertInt(
                        db,
                        u,
                        "ziel_gruppen",
                        Datenbankzugriff.CONTENT_URI_ZIEL,
                        POSDataProviderTypes.CONTENT_ROOM_TABLE,
                        values,
                        "zg_order",
                        109,
                        false,
                        "zg_aktiv"
                );
                break;

            //tische
            case 120:

                // The label says tische, but the table written is "ziel". That is a different
                // table from "ziel_gruppen" in case 150, though both cases pass the same
                // CONTENT_URI_ZIEL.
                newUri = insertInt(
                        db,
                        u,
                        "ziel",
                        Datenbankzugriff.CONTENT_URI_ZIEL,
                        POSDataProviderTypes.CONTENT_TABLE_TABLE,
                        values,
                        "z_order",
                        108,
                        false,
                        "z_aktiv"
                );
                break;


            //bezahlarten
            case 10:

                newUri = insertInt(
                        db,
                        u,
                        "bezahlart",
                        Datenbankzugriff.CONTENT_URI_BEZAHLART,
                        POSDataProviderTypes.CONTENT_PAYMENTTYPE_TABLE,
                        values,
                        "ba_order",
                        106,
                        false,
                        "ba_aktiv"
                );
                break;


            //produkt_optionen_gruppe
            case 180:

                // The value 112 is shared by all four option tables (cases 180, 70, 190 and 200).
                // Changing it for one case leaves the others as they are.
                newUri = insertInt(
                        db,
                        u,
                        "produkt_optionen_gruppe",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTOPTIONGROUP_TABLE,
                        values,
                        null,
                        112,
                        false,
                        "pog_aktiv"
                );
                break;

            //produkt_optionen
            case 70:

                newUri = insertInt(
                        db,
                        u,
                        "produkt_optionen",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTOPTION_TABLE,
                        values,
                        "po_order",
                        112,
                        false,
                        "po_aktiv"
                );
                break;


            //produkt_optionen_produkt_optionen_gruppe
            case 190:

                newUri = insertInt(
                        db,
                        u,
                        "produkt_optionen_produkt_optionen_gruppe",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTOPTION_PRODUCTOPTIONGROUP_TABLE,
                        values,
                        "popog_order",
                        112,
                        false,
                        "popog_aktiv"
                );
                break;


            //commondata
            case 250:

                // The commondata code writes to the table "konfiguration". It passes neither an
                // order nor an active column.
                newUri = insertInt(
                        db,
                        u,
                        "konfiguration",
                        null,
                        POSDataProviderTypes.CONTENT_COMMONDATA_TABLE,
                        values,
                        null,
                        103,
                        false,
                        null
                );
                break;

            //deletereason
            case 20:

                newUri = insertInt(
                        db,
                        u,
                        "stornogrund",
                        Datenbankzugriff.CONTENT_URI_STORNOGRUND,
                        POSDataProviderTypes.CONTENT_DELETEREASON_TABLE,
                        values,
                        "sg_order",
                        110,
                        false,
                        "sg_aktiv"
                );
                break;

            //happyhour
            case 160:

                newUri = insertInt(
                        db,
                        u,
                        "happyhour",
                        null,
                        POSDataProviderTypes.CONTENT_HAPPYHOUR_TABLE,
                        values,
                        null,
                        114,
                        false,
                        "hh_aktiv"
                );
                break;

            //devices
            case 110:

                // The active column here is "g_aktiv", the same name the gang case (170) passes
                // for its own table.
                newUri = insertInt(
                        db,
                        u,
                        "geraete",
                        null,
                        POSDataProviderTypes.CONTENT_DEVICE_TABLE,
                        values,
                        null,
                        113,
                        false,
                        "g_aktiv"
                );
                break;

            //user
            case 100:

                newUri = insertInt(
                        db,
                        u,
                        "user",
                        Datenbankzugriff.CONTENT_URI_USER,
                        POSDataProviderTypes.CONTENT_USER_TABLE,
                        values,
                        null,
                        111,
                        false,
                        "u_aktiv"
                );
                break;

            //gang
            case 170:

                newUri = insertInt(
                        db,
                        u,
                        "gang",
                        Datenbankzugriff.CONTENT_URI_GANG,
                        POSDataProviderTypes.CONTENT_SEQUENCEORDER_TABLE,
                        values,
                        "g_order",
                        107,
                        false,
                        "g_aktiv"
                );
                break;

            //master_produkt_optionen
            case 200:

                newUri = insertInt(
                        db,
                        u,
                        "master_produkt_optionen",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_SET_PRODUCTOPTIONGROUP_TABLE,
                        values,
                        null,
                        112,
                        false,
                        "mpo_aktiv"
                );
                break;

            //printer
            case 0:

                newUri = insertInt(
                        db,
                        u,
                        "printer",
                        Datenbankzugriff.CONTENT_URI_PRINTER,
                        POSDataProviderTypes.CONTENT_PRINTER_TABLE,
                        values,
                        "pr_order",
                        104,
                        false,
                        "pr_aktiv"
                );
                break;


            //voucher
            case 290:

                // Vouchers pass no active column, the only table besides konfiguration to do so.
                newUri = insertInt(
                        db,
                        u,
                        "gutschein",
                        Datenbankzugriff.CONTENT_URI_GUTSCHEINE,
                        POSDataProviderTypes.CONTENT_VOUCHER_TABLE,
                        values,
                        null,
                        117,
                        false,
                        null
                );
                break;



            //produkt_variants
            case 280:

                // Variants and the variant-product link table (case 270) both pass 116.
                newUri = insertInt(
                        db,
                        u,
                        "produkt_variant",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_VARIANT_TABLE,
                        values,
                        "pv_order",
                        116,
                        false,
                        "pv_aktiv"
                );
                break;


            //produkt_variants_produkt
            case 270:

                newUri = insertInt(
                        db,
                        u,
                        "produkt_variant_produkt",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTVARIANT_PRODUCT_TABLE,
                        values,
                        null,
                        116,
                        false,
                        "pvp_aktiv"
                );
                break;


            //produkte_filter
            case 300:

                newUri = insertInt(
                        db,
                        u,
                        "produkte_filter",
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                        POSDataProviderTypes.CONTENT_PRODUCTFILTER_TABLE,
                        values,
                        null,
                        118,
                        false,
                        "pf_aktiv"
                );
                break;


            //default
            default:
                // Any URI the matcher does not recognise lands here, NO_MATCH included. Binder
                // carries IllegalArgumentException back to a caller in another process, so that
                // caller sees it thrown from its own insert call.
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        // The value returned is whatever insertInt produced for the matched table.
        return newUri;

    }

    /**
     * Runs when the provider is loaded, on the main thread of the hosting process. It only logs,
     * so no database work happens at startup.
     */
    @Override
    public boolean onCreate()
    {
        AppLog.log("POSDataProvider" ,"POSDataProvider created");

        // Returning true tells the platform the provider loaded successfully and may receive
        // calls.
        return true;
    }
}
