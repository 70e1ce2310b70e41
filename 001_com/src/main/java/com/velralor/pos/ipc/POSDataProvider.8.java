package com.velralor.pos.ipc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import com.velralor.pos.db.CreateTable;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class POSDataProvider extends ContentProvider {

    /**
     * The matcher's root code is NO_MATCH (-1). A URI that was never registered matches as -1 and
     * reaches the default branch of update, which throws.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * synchronized serialises every update through this provider instance. Provider calls can
     * arrive on several binder threads at once, and only update holds the lock here.
     */
    @Override
    public synchronized int update(Uri uri,  ContentValues values, String where,
            String[] whereArgs) {
        
        int match = mUriMatcher.match(uri);

        String id = null;
        // The writable database is fetched before dispatch. It is obtained even for a URI that
        // ends in the IllegalArgumentException below, and for guarded order updates that return 0.
        SharedSQLiteDatabase database = getSharedWritableDB();

        // Each table uses three match codes: whole table, single row by _id, single row by pk_auto_increment.
        switch (match) {
        case 0:
            return updateInt(database, match, "printer", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRINTER, values, 104,
                    CreateTable.printerUpdateCol, "pr_aktiv",
                    CreateTable.printerForeignTables);

        case 1:
            // The id is the raw last path segment, handed on as a string. It isn't parsed or
            // range-checked here, and the where clause and its arguments are passed along beside
            // it unchanged.
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "printer",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRINTER, values,
                    104, CreateTable.printerUpdateCol,
                    "pr_aktiv", CreateTable.printerForeignTables);

        // Same row lookup as the _id case, but the segment is matched against pk_auto_increment
        // instead. The two keys can differ for the same row, so a caller must use the code that
        // fits the key it holds.
        case 2:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "printer", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_PRINTER, values,
                    104, CreateTable.printerUpdateCol,
                    "pr_aktiv", CreateTable.printerForeignTables);

        case 10:
            return updateInt(database, match, "bezahlart", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_BEZAHLART, values,
                    106, CreateTable.bezahlartUpdateCol,
                    "ba_aktiv", CreateTable.bezahlartForeignTables);

        case 11:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "bezahlart",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_BEZAHLART, values,
                    106,
                    CreateTable.bezahlartUpdateCol, "ba_aktiv",
                    CreateTable.bezahlartForeignTables);

        case 12:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bezahlart", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_BEZAHLART, values,
                    106,
                    CreateTable.bezahlartUpdateCol, "ba_aktiv",
                    CreateTable.bezahlartForeignTables);

        case 20:
            return updateInt(database, match, "stornogrund", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_STORNOGRUND, values,
                    110,
                    CreateTable.stornogrundUpdateCol, "sg_aktiv",
                    CreateTable.stornogrundForeignTables);

        case 21:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "stornogrund", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_STORNOGRUND, values,
                    110,
                    CreateTable.stornogrundUpdateCol, "sg_aktiv",
                    CreateTable.stornogrundForeignTables);

        case 22:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "stornogrund", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_STORNOGRUND, values,
                    110,
                    CreateTable.stornogrundUpdateCol, "sg_aktiv",
                    CreateTable.stornogrundForeignTables);

        case 30:
            return updateInt(database, match, "rabatte", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_RABATTE, values,
                    105, CreateTable.rabatteUpdateCol,
                    "ra_aktiv", CreateTable.rabatteForeignTables);

        case 31:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "rabatte",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_RABATTE, values,
                    105, CreateTable.rabatteUpdateCol,
                    "ra_aktiv", CreateTable.rabatteForeignTables);

        case 32:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "rabatte", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_RABATTE, values,
                    105, CreateTable.rabatteUpdateCol,
                    "ra_aktiv", CreateTable.rabatteForeignTables);

        case 40:
            return updateInt(database, match, "kunden", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_KUNDEN, values,
                    115, CreateTable.kundenUpdateCol,
                    "k_aktiv", CreateTable.kundenForeignTables);

        case 41:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "kunden",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_KUNDEN, values,
                    115, CreateTable.kundenUpdateCol,
                    "k_aktiv", CreateTable.kundenForeignTables);

        case 42:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "kunden", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_KUNDEN, values,
                    115, CreateTable.kundenUpdateCol,
                    "k_aktiv", CreateTable.kundenForeignTables);

        // produkte, produktgruppen, the product-option tables, the variant tables and
        // produkte_filter all pass CONTENT_URI_PRODUKTVERWALTUNG. A change to any of them goes out
        // under that one URI.
        case 50:
            return updateInt(database, match, "produkte", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    100,
                    CreateTable.produkteUpdateCol, "p_aktiv",
                    CreateTable.produkteForeignTables);

        case 51:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "produkte",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 100,
                    CreateTable.produkteUpdateCol, "p_aktiv",
                    CreateTable.produkteForeignTables);

        case 52:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkte", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    100,
                    CreateTable.produkteUpdateCol, "p_aktiv",
                    CreateTable.produkteForeignTables);

        case 60:
            return updateInt(database, match, "produktgruppen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    101,
                    CreateTable.produktgruppenUpdateCol, "pg_aktiv",
                    CreateTable.produktgruppenForeignTables);

        case 61:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produktgruppen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    101,
                    CreateTable.produktgruppenUpdateCol, "pg_aktiv",
                    CreateTable.produktgruppenForeignTables);

        case 62:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produktgruppen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    101,
                    CreateTable.produktgruppenUpdateCol, "pg_aktiv",
                    CreateTable.produktgruppenForeignTables);

        // 112 is passed for four different tables here and in the cases after it, so the number is
        // not unique to a table.
        case 70:
            return updateInt(database, match, "produkt_optionen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.produkt_optionenUpdateCol, "po_aktiv",
                    CreateTable.produkt_optionenForeignTables);

        case 71:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produkt_optionen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.produkt_optionenUpdateCol, "po_aktiv",
                    CreateTable.produkt_optionenForeignTables);

        case 72:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkt_optionen",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 112,
                    CreateTable.produkt_optionenUpdateCol, "po_aktiv",
                    CreateTable.produkt_optionenForeignTables);

        case 80:
            // Order-side tables refuse an update whose values touch any column declared in their
            // column class. Nothing is written and 0 is returned, the same result as an update
            // that matched no rows, so a caller can't tell the two apart by the count alone. The
            // same guard repeats in every whole-table and single-row case of these tables, always
            // before the id is read.
            if (containColumnsFromClass(values, OrderItemsColumns.class)) {
                return 0;
            }
            // Order-side tables pass 0 and null for the numeric argument, the update-column list,
            // the active-flag column and the foreign-table list. updateInt gets none of the
            // per-table metadata the catalogue tables supply.
            return updateInt(database, match, "bestellungen_produkte",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN,
                    values, 0,
                    null, null, null);

        case 81:
            if (containColumnsFromClass(values, OrderItemsColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "bestellungen_produkte", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 82:
            if (containColumnsFromClass(values, OrderItemsColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bestellungen_produkte",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN,
                    values, 0, null,
                    null, null);

        case 90:
            if (containColumnsFromClass(values, OrderColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "bestellungen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null, null, null);

        case 91:
            if (containColumnsFromClass(values, OrderColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "bestellungen",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN,
                    values, 0, null,
                    null, null);

        case 92:
            if (containColumnsFromClass(values, OrderColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bestellungen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 100:
            return updateInt(database, match, "user", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_USER, values,
                    111, CreateTable.userUpdateCol,
                    "u_aktiv", CreateTable.userForeignTables);

        case 101:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "user", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_USER, values,
                    111, CreateTable.userUpdateCol,
                    "u_aktiv", CreateTable.userForeignTables);

        case 102:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "user", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_USER, values,
                    111, CreateTable.userUpdateCol,
                    "u_aktiv", CreateTable.userForeignTables);

        // geraete passes null where most tables pass a CONTENT_URI_ constant. erzeugerstandort,
        // happyhour and konfiguration do the same.
        case 110:
            return updateInt(database, match, "geraete", where, whereArgs,
                    null, values,
                    113, CreateTable.geraeteUpdateCol,
                    "g_aktiv", CreateTable.geraeteForeignTables);

        case 111:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "geraete",
                    where, whereArgs, null, values,
                    113, CreateTable.geraeteUpdateCol,
                    "g_aktiv", CreateTable.geraeteForeignTables);

        case 112:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "geraete", where,
                    whereArgs, null, values,
                    113, CreateTable.geraeteUpdateCol,
                    "g_aktiv", CreateTable.geraeteForeignTables);

        case 120:
            return updateInt(database, match, "ziel", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ZIEL, values,
                    108, CreateTable.zielUpdateCol,
                    "z_aktiv", CreateTable.zielForeignTables);

        case 121:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "ziel", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ZIEL, values,
                    108, CreateTable.zielUpdateCol,
                    "z_aktiv", CreateTable.zielForeignTables);

        case 122:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "ziel", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ZIEL, values,
                    108, CreateTable.zielUpdateCol,
                    "z_aktiv", CreateTable.zielForeignTables);

        // rechnungen, bons, zwischenstand, gutschein_konto and the storno tables follow the order
        // pattern. Each has its own column-class guard, then 0 and null metadata, and all pass
        // CONTENT_URI_ALLE_BESTELLUNGEN.
        case 130:
            if (containColumnsFromClass(values, BillColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "rechnungen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 131:
            if (containColumnsFromClass(values, BillColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "rechnungen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 132:
            if (containColumnsFromClass(values, BillColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "rechnungen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 140:
            return updateInt(database, match, "erzeugerstandort", where,
                    whereArgs, null, values,
                    102,
                    CreateTable.erzeugerstandortUpdateCol, "e_aktiv",
                    CreateTable.erzeugerstandortForeignTables);

        case 141:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "erzeugerstandort", where, whereArgs, null, values,
                    102,
                    CreateTable.erzeugerstandortUpdateCol, "e_aktiv",
                    CreateTable.erzeugerstandortForeignTables);

        case 142:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "erzeugerstandort",
                    where, whereArgs, null, values,
                    102,
                    CreateTable.erzeugerstandortUpdateCol, "e_aktiv",
                    CreateTable.erzeugerstandortForeignTables);

        // ziel_gruppen shares CONTENT_URI_ZIEL with ziel rather than having its own.
        case 150:
            return updateInt(database, match, "ziel_gruppen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ZIEL, values,
                    109,
                    CreateTable.ziel_gruppenUpdateCol, "zg_aktiv",
                    CreateTable.ziel_gruppenForeignTables);

        case 151:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "ziel_gruppen", where, whereArgs, Datenbankzugriff.CONTENT_URI_ZIEL,
                    values, 109,
                    CreateTable.ziel_gruppenUpdateCol, "zg_aktiv",
                    CreateTable.ziel_gruppenForeignTables);

        case 152:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "ziel_gruppen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ZIEL, values,
                    109,
                    CreateTable.ziel_gruppenUpdateCol, "zg_aktiv",
                    CreateTable.ziel_gruppenForeignTables);

        case 160:
            return updateInt(database, match, "happyhour", where,
                    whereArgs, null, values,
                    114, CreateTable.happyhourUpdateCol,
                    "hh_aktiv", CreateTable.happyhourForeignTables);

        case 161:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "happyhour",
                    where, whereArgs, null, values,
                    114, CreateTable.happyhourUpdateCol,
                    "hh_aktiv", CreateTable.happyhourForeignTables);

        case 162:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "happyhour", where,
                    whereArgs, null, values,
                    114, CreateTable.happyhourUpdateCol,
                    "hh_aktiv", CreateTable.happyhourForeignTables);

        case 170:
            // gang passes the same active-flag column name, g_aktiv, as geraete. The flag name
            // alone doesn't identify the table.
            return updateInt(database, match, "gang", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_GANG, values, 107,
                    CreateTable.gangUpdateCol, "g_aktiv",
                    CreateTable.gangForeignTables);

        case 171:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id", "gang", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_GANG, values,
                    107, CreateTable.gangUpdateCol,
                    "g_aktiv", CreateTable.gangForeignTables);

        case 172:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "gang", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_GANG, values,
                    107, CreateTable.gangUpdateCol,
                    "g_aktiv", CreateTable.gangForeignTables);

        case 180:
            return updateInt(database, match, "produkt_optionen_gruppe", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.produkt_optionen_gruppeUpdateCol, "pog_aktiv",
                    CreateTable.produkt_optionen_gruppeForeignTables);

        case 181:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produkt_optionen_gruppe", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.produkt_optionen_gruppeUpdateCol, "pog_aktiv",
                    CreateTable.produkt_optionen_gruppeForeignTables);

        case 182:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkt_optionen_gruppe",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 112,
                    CreateTable.produkt_optionen_gruppeUpdateCol, "pog_aktiv",
                    CreateTable.produkt_optionen_gruppeForeignTables);

        case 190:
            return updateInt(database, match, "produkt_optionen_produkt_optionen_gruppe", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.produkt_optionen_produkt_optionen_gruppeUpdateCol, "popog_aktiv",
                    CreateTable.produkt_optionen_produkt_optionen_gruppeForeignTables);

        case 191:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produkt_optionen_produkt_optionen_gruppe", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.produkt_optionen_produkt_optionen_gruppeUpdateCol, "popog_aktiv",
                    CreateTable.produkt_optionen_produkt_optionen_gruppeForeignTables);

        case 192:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkt_optionen_produkt_optionen_gruppe",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 112,
                    CreateTable.produkt_optionen_produkt_optionen_gruppeUpdateCol, "popog_aktiv",
                    CreateTable.produkt_optionen_produkt_optionen_gruppeForeignTables);

        case 200:
            return updateInt(database, match, "master_produkt_optionen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.master_produkt_optionenUpdateCol, "mpo_aktiv",
                    CreateTable.master_produkt_optionenForeignTables);

        case 201:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "master_produkt_optionen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    112,
                    CreateTable.master_produkt_optionenUpdateCol, "mpo_aktiv",
                    CreateTable.master_produkt_optionenForeignTables);

        case 202:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "master_produkt_optionen",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 112,
                    CreateTable.master_produkt_optionenUpdateCol, "mpo_aktiv",
                    CreateTable.master_produkt_optionenForeignTables);

        case 210:
            if (containColumnsFromClass(values, ReceiptColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "bons", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 211:
            if (containColumnsFromClass(values, ReceiptColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "bons", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 212:
            if (containColumnsFromClass(values, ReceiptColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bons", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 220:
            if (containColumnsFromClass(values, SetOrderProductOptionsColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "bestellungen_produkte_produkte_optionen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 221:
            if (containColumnsFromClass(values, SetOrderProductOptionsColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "bestellungen_produkte_produkte_optionen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 222:
            if (containColumnsFromClass(values, SetOrderProductOptionsColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bestellungen_produkte_produkte_optionen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 230:
            if (containColumnsFromClass(values, OrderProductOptionColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "bestellungen_produkte_optionen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 231:
            if (containColumnsFromClass(values, OrderProductOptionColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "bestellungen_produkte_optionen", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 232:
            if (containColumnsFromClass(values, OrderProductOptionColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bestellungen_produkte_optionen", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 240:
            if (containColumnsFromClass(values, StandColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "zwischenstand", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 241:
            if (containColumnsFromClass(values, StandColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "zwischenstand", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 242:
            if (containColumnsFromClass(values, StandColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "zwischenstand", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        // konfiguration passes null for the active-flag column, as gutschein does, while keeping
        // its update-column and foreign-table lists.
        case 250:
            return updateInt(database, match, "konfiguration", where, whereArgs,
                    null, values,
                    103,
                    CreateTable.konfigurationUpdateCol, null,
                    CreateTable.konfigurationForeignTables);

        case 251:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "konfiguration", where, whereArgs, null, values,
                    103,
                    CreateTable.konfigurationUpdateCol, null,
                    CreateTable.konfigurationForeignTables);

        case 252:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "konfiguration",
                    where, whereArgs, null, values,
                    103,
                    CreateTable.konfigurationUpdateCol, null,
                    CreateTable.konfigurationForeignTables);

        case 260:
            if (containColumnsFromClass(values, OrderVoucherColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "gutschein_konto", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 261:
            if (containColumnsFromClass(values, OrderVoucherColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "gutschein_konto", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 262:
            if (containColumnsFromClass(values, OrderVoucherColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "gutschein_konto", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 270:
            return updateInt(database, match, "produkt_variant_produkt", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    116,
                    CreateTable.produkt_varianten_produktUpdateCol, "pvp_aktiv",
                    CreateTable.produkt_varianten_produktForeignTables);

        case 271:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produkt_variant_produkt", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    116,
                    CreateTable.produkt_varianten_produktUpdateCol, "pvp_aktiv",
                    CreateTable.produkt_varianten_produktForeignTables);

        case 272:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkt_variant_produkt",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 116,
                    CreateTable.produkt_varianten_produktUpdateCol, "pvp_aktiv",
                    CreateTable.produkt_varianten_produktForeignTables);

        case 280:
            return updateInt(database, match, "produkt_variant", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    116,
                    CreateTable.produkt_variantenUpdateCol, "pv_aktiv",
                    CreateTable.produkt_variantenForeignTables);

        case 281:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produkt_variant", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    116,
                    CreateTable.produkt_variantenUpdateCol, "pv_aktiv",
                    CreateTable.produkt_variantenForeignTables);

        case 282:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkt_variant",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 116,
                    CreateTable.produkt_variantenUpdateCol, "pv_aktiv",
                    CreateTable.produkt_variantenForeignTables);

        case 290:
            return updateInt(database, match, "gutschein", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_GUTSCHEINE, values,
                    117, CreateTable.gutscheinUpdateCol,
                    null, CreateTable.gutscheinForeignTables);

        case 291:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "gutschein", where, whereArgs, Datenbankzugriff.CONTENT_URI_GUTSCHEINE,
                    values, 117, CreateTable.gutscheinUpdateCol,
                    null, CreateTable.gutscheinForeignTables);

        case 292:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "gutschein",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_GUTSCHEINE, values,
                    117, CreateTable.gutscheinUpdateCol,
                    null, CreateTable.gutscheinForeignTables);

        case 300:
            return updateInt(database, match, "produkte_filter", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    118,
                    CreateTable.produktefilterUpdateCol, "pf_aktiv",
                    CreateTable.produktefilterForeignTables);

        case 301:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "produkte_filter", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, values,
                    118,
                    CreateTable.produktefilterUpdateCol, "pf_aktiv",
                    CreateTable.produktefilterForeignTables);

        case 302:
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "produkte_filter",
                    where, whereArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                    values, 118,
                    CreateTable.produktefilterUpdateCol, "pf_aktiv",
                    CreateTable.produktefilterForeignTables);

        case 310:
            if (containColumnsFromClass(values, OrderItemsCancellationColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "bestellungen_produkte_storno", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 311:
            if (containColumnsFromClass(values, OrderItemsCancellationColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "bestellungen_produkte_storno", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 312:
            if (containColumnsFromClass(values, OrderItemsCancellationColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bestellungen_produkte_storno", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 320:
            if (containColumnsFromClass(values, OrderProductOptionCancellationColumns.class)) {
                return 0;
            }
            return updateInt(database, match, "bestellungen_produkte_optionen_storno", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 321:
            if (containColumnsFromClass(values, OrderProductOptionCancellationColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id, "_id",
                    "bestellungen_produkte_optionen_storno", where, whereArgs,
                    Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        case 322:
            if (containColumnsFromClass(values, OrderProductOptionCancellationColumns.class)) {
                return 0;
            }
            id = uri.getLastPathSegment();
            return updateIdInt(database, match, id,
                    "pk_auto_increment", "bestellungen_produkte_optionen_storno", where,
                    whereArgs, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, values,
                    0, null,
                    null, null);

        // Every code without a case lands here, including -1 for an unregistered URI. So do codes
        // 3 to 9 inside a table's block of ten, even though uriTypeMatch accepts them for that
        // table.
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Reports true as soon as one field declared by columnsClass appears among the given column
     * names. A null array, an empty array or a null table name all give false. Repeated names
     * collapse in the set and don't change the result.
     */
    private boolean containColumnsFromClass(String[] columns, Class columnsClass) {
        boolean containSomeColumns = false;
        if (columns == null) {
            return containSomeColumns;
        }
        // A set gives one lookup per declared field instead of a scan of the array for each.
        HashSet<String> keys = new HashSet<>(Arrays.asList(columns));
        String tableField = getTableField(columnsClass);
        // Without a table name there is no qualified form to compare against, so the method
        // answers false even when bare column names would match.
        if (tableField == null) {
            return containSomeColumns;
        }
        // getDeclaredFields returns only the fields the class itself declares, in no fixed order.
        // Inherited fields are never checked, and order doesn't matter because the first hit ends
        // the loop.
        Field[] fields = columnsClass.getDeclaredFields();
        for (Field f : fields) {
            String textField = getField(f);
            // A column counts whether it is given bare or qualified with the table name. For table
            // "t" and field text "c", either "c" or "t.c" in the columns makes the result true.
            if (textField != null && keys.contains(textField) || keys.contains(tableField + "." + textField)) {
                containSomeColumns = true;
                break;
            }
        }
        return containSomeColumns;
    }

    // Maps every column of the class, plain and table-qualified, plus the common key columns to itself.
    private HashMap<String, String> buildProjectionMap(Class columnsClass) {
        // These key columns are added for every class, so a projection can name them even when the
        // column class doesn't declare them.
        String[] commonColumns = {"_id", "pk_auto_increment", "odoo_id", "odoo_modified_date", "odoo_create_date"};
        String tableField = getTableField(columnsClass);
        HashMap<String, String> projectionMap = new HashMap<>();
        Field[] fields = columnsClass.getDeclaredFields();
        for (Field f : fields) {
            String textField = getField(f);
            // Each entry maps a name to itself, once bare and once qualified with the table name.
            // A put on a name already present overwrites it with the same value, so a field that
            // is also a common column adds nothing twice. A class with 3 fields and no overlap
            // yields 3×2 + 5×2 = 16 entries.
            projectionMap.put(textField, textField);
            projectionMap.put(tableField + "." + textField, tableField + "." + textField);
        }
        for (String column : commonColumns) {
            projectionMap.put(column, column);
            projectionMap.put(tableField + "." + column, tableField + "." + column);
        }
        return projectionMap;
    }

    // A match code belongs to a table when it lies in the block of ten codes starting at the table's base.
    private boolean uriTypeMatch(int match, int baseMatch) {
        // Both ends are inclusive. For base 130 the codes 130 to 139 match and 140 belongs to the
        // next table, so blocks must stay ten apart for codes not to overlap.
        return match >= baseMatch && match <= baseMatch + 9;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI; getType always answers null.
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
