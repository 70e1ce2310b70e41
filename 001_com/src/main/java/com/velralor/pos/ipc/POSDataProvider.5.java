package com.velralor.pos.ipc;

import android.content.ContentProvider;
import android.content.UriMatcher;
import android.net.Uri;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;

/**
 * Each table gets three match codes. The base code addresses the whole table, base+1 a row keyed
 * by "_id", and base+2 a row keyed by "pk_auto_increment". Bases step by ten, so a new table must
 * take an unused base. The switch in delete relies on every code being distinct.
 */
public class POSDataProvider extends ContentProvider {
	
	/**
	 * Static, so one matcher is shared by every instance of this provider. Built with NO_MATCH, so
	 * an unrecognised URI yields -1, which no case handles.
	 */
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	private static final int PRINTER = 0;
	private static final int PRINTER_ID= 1;
	private static final int PRINTER_ID_AUTO_INCREMENT = 2;
	
	private static final int BEZAHLART = 10;
	private static final int BEZAHLART_ID= 11;
	private static final int BEZAHLART_ID_AUTO_INCREMENT = 12;
	
	private static final int STORNOGRUND = 20;
	private static final int STORNOGRUND_ID= 21;
	private static final int STORNOGRUND_ID_AUTO_INCREMENT = 22;
	
	private static final int RABATTARTEN = 30;
	private static final int RABATTARTEN_ID= 31;
	private static final int RABATTARTEN_ID_AUTO_INCREMENT = 32;
	
	private static final int KUNDEN = 40;
	private static final int KUNDEN_ID= 41;
	private static final int KUNDEN_ID_AUTO_INCREMENT = 42;
	
	private static final int PRODUKTE = 50;
	private static final int PRODUKTE_ID= 51;
	private static final int PRODUKTE_ID_AUTO_INCREMENT = 52;
	
	private static final int PRODUKTGRUPPEN = 60;
	private static final int PRODUKTGRUPPEN_ID= 61;
	private static final int PRODUKTGRUPPEN_ID_AUTO_INCREMENT = 62;
	
	private static final int PRODUKTOPTIONEN = 70;
	private static final int PRODUKTOPTIONEN_ID= 71;
	private static final int PRODUKTOPTIONEN_ID_AUTO_INCREMENT = 72;
	
	private static final int USER = 100;
	private static final int USER_ID= 101;
	private static final int USER_ID_AUTO_INCREMENT = 102;
	
	private static final int GERAETE = 110;
	private static final int GERAETE_ID= 111;
	private static final int GERAETE_ID_AUTO_INCREMENT = 112;
	
	private static final int ZIEL = 120;
	private static final int ZIEL_ID= 121;
	private static final int ZIEL_ID_AUTO_INCREMENT = 122;
	
	private static final int ERZEUGERSTANDORT = 140;
	private static final int ERZEUGERSTANDORT_ID= 141;
	private static final int ERZEUGERSTANDORT_ID_AUTO_INCREMENT = 142;
	
	private static final int ZIELGRUPPEN = 150;
	private static final int ZIELGRUPPEN_ID= 151;
	private static final int ZIELGRUPPEN_ID_AUTO_INCREMENT = 152;
	
	private static final int HAPPYHOUR = 160;
	private static final int HAPPYHOUR_ID= 161;
	private static final int HAPPYHOUR_ID_AUTO_INCREMENT = 162;
	
	private static final int GANG = 170;
	private static final int GANG_ID= 171;
	private static final int GANG_ID_AUTO_INCREMENT = 172;
	
	private static final int PRODUKT_OPTIONEN_GRUPPE = 180;
	private static final int PRODUKT_OPTIONEN_GRUPPE_ID= 181;
	private static final int PRODUKT_OPTIONEN_GRUPPE_ID_AUTO_INCREMENT = 182;
	
	private static final int PRODUKT_OPTIONEN_PRODUKT_OPTION_GRUPPE = 190;
	private static final int PRODUKT_OPTIONEN_PRODUKT_OPTION_GRUPPE_ID = 191;
	private static final int PRODUKT_OPTIONEN_PRODUKT_OPTION_GRUPPE_ID_AUTO_INCREMENT = 192;
	
	private static final int MASTER_PRODUKT_OPTIONEN = 200;
	private static final int MASTER_PRODUKT_OPTIONEN_ID = 201;
	private static final int MASTER_PRODUKT_OPTIONEN_ID_AUTO_INCREMENT = 202;
	
	private static final int KONFIGURATION = 250;
	private static final int KONFIGURATION_ID= 251;
	private static final int KONFIGURATION_ID_AUTO_INCREMENT = 252;
	
	/**
	 * 272 is the pk_auto_increment code for this table even though its name lacks "_ID". delete
	 * refers to it by this name.
	 */
	private static final int PRODUKT_VARIANT_PRODUKT = 270;
	private static final int PRODUKT_VARIANT_PRODUKT_ID= 271;
	private static final int PRODUKT_VARIANT_PRODUKT_AUTO_INCREMENT = 272;
	
	private static final int PRODUKT_VARIANT = 280;
	private static final int PRODUKT_VARIANT_ID= 281;
	private static final int PRODUKT_VARIANT_ID_AUTO_INCREMENT = 282;

	private static final int GUTSCHEIN = 290;
	private static final int GUTSCHEIN_ID= 291;
	private static final int GUTSCHEIN_ID_AUTO_INCREMENT = 292;
	
	private static final int PRODUKT_FILTER = 300;
	private static final int PRODUKT_FILTER_ID= 301;
	private static final int PRODUKT_FILTER_ID_AUTO_INCREMENT = 302;
    
  	// Maps each URI match code to its table and deletes rows by selection, by "_id" or by "pk_auto_increment".
  	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		// delete is synchronized on the provider instance, so two deletes through the same
		// instance never run their helper calls concurrently. Other methods share this lock only
		// if they are synchronized too. Every case assigns count and the default throws, so the
		// returned value always comes from a helper.
		int count = 0;
		// The raw match code is handed on to the helpers as well as the table and column names.
		int i = mUriMatcher.match(uri);
		SharedSQLiteDatabase sqldb;
		// The writable handle is fetched before the URI is examined, so it is obtained even for a
		// URI that ends in the exception below.
		sqldb = getSharedWritableDB();
		
    	switch(i) {
    	case PRINTER:
    		// Both helpers take the same tail of arguments: table name, caller's selection and
    		// args, a content URI, the table's *_aktiv column name and a trailing number.
    		// deleteIdInt also takes the id string and the key column before the table. All three
    		// cases of a table pass identical values for the tail, so keep them aligned when one
    		// is edited.
    		count = deleteInt(sqldb, i, "printer", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRINTER, "pr_aktiv", 104);
    		break;
    	case PRINTER_ID:
    	    // The id is the raw last path segment passed as a string. A URI ending in "/printer/5"
    	    // yields "5". Nothing is parsed or checked here, so a non-numeric segment reaches
    	    // deleteIdInt unchanged.
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "printer", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRINTER, "pr_aktiv", 104);
    	    break;
    	case PRINTER_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "printer", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRINTER, "pr_aktiv", 104);
    	    break;
    	
    	case BEZAHLART:
    		count = deleteInt(sqldb, i, "bezahlart", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_BEZAHLART, "ba_aktiv", 106);
    		break;
    	case BEZAHLART_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "bezahlart", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_BEZAHLART, "ba_aktiv", 106);
    	    break;
    	case BEZAHLART_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "bezahlart", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_BEZAHLART, "ba_aktiv", 106);
    	    break;
    	    
    	case STORNOGRUND:
    		count = deleteInt(sqldb, i, "stornogrund", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_STORNOGRUND, "sg_aktiv", 110);
    		break;
    	case STORNOGRUND_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "stornogrund", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_STORNOGRUND, "sg_aktiv", 110);
    	    break;
    	case STORNOGRUND_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "stornogrund", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_STORNOGRUND, "sg_aktiv", 110);
    	    break;

    	case RABATTARTEN:
    		count = deleteInt(sqldb, i, "rabatte", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_RABATTE, "ra_aktiv", 105);
    		break;
    	case RABATTARTEN_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "rabatte", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_RABATTE, "ra_aktiv", 105);
    	    break;
    	case RABATTARTEN_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "rabatte", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_RABATTE, "ra_aktiv", 105);
    	    break;

    	case KUNDEN:
    		count = deleteInt(sqldb, i, "kunden", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_KUNDEN, "k_aktiv", 115);
    		break;
    	case KUNDEN_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "kunden", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_KUNDEN, "k_aktiv", 115);
    	    break;
    	case KUNDEN_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "kunden", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_KUNDEN, "k_aktiv", 115);
    	    break;

    	case PRODUKTE:
    		count = deleteInt(sqldb, i, "produkte", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "p_aktiv", 100);
    		break;
    	case PRODUKTE_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkte", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "p_aktiv", 100);
    	    break;
    	case PRODUKTE_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkte", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "p_aktiv", 100);
    	    break;

    	case PRODUKTGRUPPEN:
    		// All product-related tables pass CONTENT_URI_PRODUKTVERWALTUNG. These are products,
    		// groups, options, option groups, variants and filters.
    		count = deleteInt(sqldb, i, "produktgruppen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pg_aktiv", 101);
    		break;
    	case PRODUKTGRUPPEN_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produktgruppen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pg_aktiv", 101);
    	    break;
    	case PRODUKTGRUPPEN_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produktgruppen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pg_aktiv", 101);
    	    break;

    	case PRODUKTOPTIONEN:
    		// The trailing number 112 is shared by produkt_optionen and the three option-group
    		// tables below. 116 is likewise shared by both variant tables.
    		count = deleteInt(sqldb, i, "produkt_optionen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "po_aktiv", 112);
    		break;
    	case PRODUKTOPTIONEN_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkt_optionen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "po_aktiv", 112);
    	    break;
    	case PRODUKTOPTIONEN_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkt_optionen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "po_aktiv", 112);
    	    break;

    	case USER:
    		count = deleteInt(sqldb, i, "user", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_USER, "u_aktiv", 111);
    		break;
    	case USER_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "user", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_USER, "u_aktiv", 111);
    	    break;
    	case USER_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "user", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_USER, "u_aktiv", 111);
    	    break;
    	    
    	case GERAETE:
    		// geraete passes null in place of a content URI, as do erzeugerstandort, happyhour and
    		// konfiguration.
    		count = deleteInt(sqldb, i, "geraete", selection, selectionArgs, null, "g_aktiv", 113);
    		break;
    	case GERAETE_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "geraete", selection, selectionArgs, null, "g_aktiv", 113);
    	    break;
    	case GERAETE_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "geraete", selection, selectionArgs, null, "g_aktiv", 113);
    	    break;

    	case ZIEL:
    		count = deleteInt(sqldb, i, "ziel", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_ZIEL, "z_aktiv", 108);
    		break;
    	case ZIEL_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "ziel", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_ZIEL, "z_aktiv", 108);
    	    break;
    	case ZIEL_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "ziel", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_ZIEL, "z_aktiv", 108);
    	    break;

    	case ERZEUGERSTANDORT:
    		count = deleteInt(sqldb, i, "erzeugerstandort", selection, selectionArgs, null, "e_aktiv", 102);
    		break;
    	case ERZEUGERSTANDORT_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "erzeugerstandort", selection, selectionArgs, null, "e_aktiv", 102);
    	    break;
    	case ERZEUGERSTANDORT_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "erzeugerstandort", selection, selectionArgs, null, "e_aktiv", 102);
    	    break;

    	case ZIELGRUPPEN:
    		// ziel_gruppen passes CONTENT_URI_ZIEL, the same URI as ziel, but its own column
    		// "zg_aktiv".
    		count = deleteInt(sqldb, i, "ziel_gruppen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_ZIEL, "zg_aktiv", 109);
    		break;
    	case ZIELGRUPPEN_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "ziel_gruppen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_ZIEL, "zg_aktiv", 109);
    	    break;    	    
    	case ZIELGRUPPEN_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "ziel_gruppen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_ZIEL, "zg_aktiv", 109);
    	    break;
    	    
    	case HAPPYHOUR:
    		count = deleteInt(sqldb, i, "happyhour", selection, selectionArgs, null, "hh_aktiv", 114);
    		break;
    	case HAPPYHOUR_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "happyhour", selection, selectionArgs, null, "hh_aktiv", 114);
    	    break;    	    
    	case HAPPYHOUR_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "happyhour", selection, selectionArgs, null, "hh_aktiv", 114);
    	    break;
    	    
    	case GANG:
    		// "g_aktiv" is the same column name geraete passes. Since the table name is passed
    		// alongside, each refers to its own table's column.
    		count = deleteInt(sqldb, i, "gang", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_GANG, "g_aktiv", 107);
    		break;
    	case GANG_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "gang", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_GANG, "g_aktiv", 107);
    	    break;    	    
    	case GANG_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "gang", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_GANG, "g_aktiv", 107);
    	    break;

    	case PRODUKT_OPTIONEN_GRUPPE:
    		count = deleteInt(sqldb, i, "produkt_optionen_gruppe", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pog_aktiv", 112);
    		break;
    	case PRODUKT_OPTIONEN_GRUPPE_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkt_optionen_gruppe", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pog_aktiv", 112);
    	    break;    	    
    	case PRODUKT_OPTIONEN_GRUPPE_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkt_optionen_gruppe", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pog_aktiv", 112);
    	    break;    	    
    	    
    	case PRODUKT_OPTIONEN_PRODUKT_OPTION_GRUPPE:
    		count = deleteInt(sqldb, i, "produkt_optionen_produkt_optionen_gruppe", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "popog_aktiv", 112);
    		break;
    	case PRODUKT_OPTIONEN_PRODUKT_OPTION_GRUPPE_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkt_optionen_produkt_optionen_gruppe", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "popog_aktiv", 112);
    	    break;    	    
    	case PRODUKT_OPTIONEN_PRODUKT_OPTION_GRUPPE_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkt_optionen_produkt_optionen_gruppe", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "popog_aktiv", 112);
    	    break;    	    

    	case MASTER_PRODUKT_OPTIONEN:
    		count = deleteInt(sqldb, i, "master_produkt_optionen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "mpo_aktiv", 112);
    		break;
    	case MASTER_PRODUKT_OPTIONEN_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "master_produkt_optionen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "mpo_aktiv", 112);
    	    break;    	    
    	case MASTER_PRODUKT_OPTIONEN_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "master_produkt_optionen", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "mpo_aktiv", 112);
    	    break;    	    
    	    
    	case KONFIGURATION:
    		// konfiguration passes null for both the content URI and the *_aktiv column. gutschein
    		// passes null only for the column.
    		count = deleteInt(sqldb, i, "konfiguration", selection, selectionArgs, null, null, 103);
    		break;
    	case KONFIGURATION_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "konfiguration", selection, selectionArgs, null, null, 103);
    	    break;    	    
    	case KONFIGURATION_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "konfiguration", selection, selectionArgs, null, null, 103);
    	    break; 
    	    
		case PRODUKT_VARIANT_PRODUKT:
			count = deleteInt(sqldb, i, "produkt_variant_produkt", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pvp_aktiv", 116);
    		break;
    	case PRODUKT_VARIANT_PRODUKT_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkt_variant_produkt", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pvp_aktiv", 116);
    	    break;
    	case PRODUKT_VARIANT_PRODUKT_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkt_variant_produkt", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pvp_aktiv", 116);
    	    break;
    	    
    	case PRODUKT_VARIANT:
    		count = deleteInt(sqldb, i, "produkt_variant", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pv_aktiv", 116);
    		break;
    	case PRODUKT_VARIANT_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkt_variant", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pv_aktiv", 116);
    	    break;
    	case PRODUKT_VARIANT_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkt_variant", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pv_aktiv", 116);
    	    break;	    
    	    
    	case GUTSCHEIN:
    		count = deleteInt(sqldb, i, "gutschein", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_GUTSCHEINE, null, 117);
    		break;
    	case GUTSCHEIN_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "gutschein", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_GUTSCHEINE, null, 117);
    	    break;    	    
    	case GUTSCHEIN_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "gutschein", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_GUTSCHEINE, null, 117);
    	    break; 
    	    
    	case PRODUKT_FILTER:
    		count = deleteInt(sqldb, i, "produkte_filter", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pf_aktiv", 118);
    		break;
    	case PRODUKT_FILTER_ID:
    	    count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "_id", "produkte_filter", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pf_aktiv", 118);
    	    break;
    	case PRODUKT_FILTER_ID_AUTO_INCREMENT:
    		count = deleteIdInt(sqldb, i, uri.getLastPathSegment(), "pk_auto_increment", "produkte_filter", selection, selectionArgs, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, "pf_aktiv", 118);
    	    break;	    
    	    
    	// Also reached for -1, which the matcher returns for any URI it does not know. It is
    	// equally reached for a code that matches but has no case here. Such a URI throws
    	// IllegalArgumentException instead of reporting 0 deleted rows.
    	default:
    		throw new IllegalArgumentException("Unknown URI: " + uri);
    	}
    	return count;    	
    }    
}
