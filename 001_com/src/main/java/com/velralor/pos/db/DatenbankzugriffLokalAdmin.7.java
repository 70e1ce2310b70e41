package com.velralor.pos.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.log.DeviceHelper;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.POSState;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;

public class DatenbankzugriffLokalAdmin {
	private static OrderUpDBLokalAdmin mDb;
	private OnCopyDBProgressListener mCopyDBProgressListener; 
	private Context ctx;

	/**
	 * Copies master data into the local database through CopyDB, from the staging tables in mode 0
	 * or from a transmitted file in modes 2 and 3. It is synchronized, so one copy runs at a time
	 * per instance. It returns false on a null listener, a missing file name or a failed query.
	 * Otherwise it returns CopyDB's result.
	 */
	public synchronized boolean copyDB(Activity activity, SharedDataBaseOpenHelper mdbHelper, int transmitMode, String transmitFilename, CDBInitValues initValues, boolean sonderFall, boolean bTransactionRunning, OnCopyDBProgressListener listener) 
	{
		// A null listener stops the copy before any database is touched.
		if(listener == null)
		{
			return false;
		}
		mCopyDBProgressListener = listener;
		
		Cursor cProduktgruppen = null;
		Cursor cProdukte = null;
		Cursor cOrderUpConfig = null;
		Cursor cBezahlart = null;
		Cursor cGang = null;
		Cursor cRabatte = null;
		Cursor cStornogrund = null;
		Cursor cPrinter = null;
		Cursor cUser = null;
		Cursor ce = null;
		Cursor cUnpaidProducts = null;
		Cursor cUnpaidOrders = null;
		Cursor cUnpaidProductOptions = null;
		Cursor cUnpaidOptionsParents = null;
		Cursor cHH = null;
		Cursor cproduktOptionenGruppe = null;
		Cursor cmasterproduktOptionen = null;
		Cursor cproduktOptionen = null;
		Cursor cproduktOptionenGruppeProduktOptionGroupLink = null;
		Cursor ckunden = null;
		Cursor cvariant = null;
		Cursor cvariantproduktlnk = null;
		Cursor cgutschein = null;
		Cursor cpf = null;
		Cursor cz = null;
		Cursor czg = null;
		Cursor cg = null;
		SQLiteDatabase dbTmp = null;
		

		// Mode 0 reads the staging "_tmp" tables of the local admin database. It never opens a
		// separate file, so dbTmp stays null.
		if(transmitMode == 0)
		{
			try
			{
				cProduktgruppen = mDb.getReadableDatabase().query("produktgruppen_tmp", null, null, null, null, null, null);
				ce = mDb.getReadableDatabase().query("erzeugerstandort_tmp", null, null, null, null, null, null);
				cProdukte = mDb.getReadableDatabase().query("produkte_tmp", null, null, null, null, null, null);
				cOrderUpConfig = mDb.getReadableDatabase().query("konfiguration_tmp", null, null, null, null, null, null);
				cBezahlart = mDb.getReadableDatabase().query("bezahlart_tmp", null, null, null, null, null, null);
				cGang = mDb.getReadableDatabase().query("gang_tmp", null, null, null, null, null, null);
				cRabatte = mDb.getReadableDatabase().query("rabatte_tmp", null, null, null, null, null, null);
				cStornogrund = mDb.getReadableDatabase().query("stornogrund_tmp", null, null, null, null, null, null);
				cPrinter = mDb.getReadableDatabase().query("printer_tmp", null, null, null, null, null, null);
				cUser = mDb.getReadableDatabase().query("user_tmp", null, null, null, null, null, null);
				cz = mDb.getReadableDatabase().query("ziel_tmp", null, null, null, null, null, null);
				czg = mDb.getReadableDatabase().query("ziel_gruppen_tmp", null, null, null, null, null, null);
				cmasterproduktOptionen = mDb.getReadableDatabase().query("master_produkt_optionen_tmp", null, null, null, null, null, null);
				cproduktOptionenGruppe = mDb.getReadableDatabase().query("produkt_optionen_gruppe_tmp", null, null, null, null, null, null);
				cproduktOptionen = mDb.getReadableDatabase().query("produkt_optionen_tmp", null, null, null, null, null, null);
				cg = mDb.getReadableDatabase().query("geraete_tmp", null, null, null, null, null, null);
				cHH = mDb.getReadableDatabase().query("happyhour_tmp", null, null, null, null, null, null);
				cproduktOptionenGruppeProduktOptionGroupLink = mDb.getReadableDatabase().query("produkt_optionen_produkt_optionen_gruppe_tmp", null, null, null, null, null, null);
				ckunden = mDb.getReadableDatabase().query("kunden_tmp", null, null, null, null, null, null);
				cvariantproduktlnk = mDb.getReadableDatabase().query("produkt_variant_produkt_tmp", null, null, null, null, null, null);
				cvariant = mDb.getReadableDatabase().query("produkt_variant_tmp", null, null, null, null, null, null);
				
				// Mode 0 supplies no unpaid-order data, vouchers or product filters. These cursors
				// are null on purpose.
				cUnpaidProducts = null;
				cUnpaidOrders = null;
				cUnpaidOptionsParents = null;
				cUnpaidProductOptions = null;	
				dbTmp = null;
				cgutschein = null;
				cpf = null;
			}
			catch(Exception e)
			{
				// Any failing staging query logs the error and returns false without calling
				// CopyDB.
				DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
				return false;
			}
		}
		else if(transmitMode == 2 || transmitMode == 3)
		{
			// Modes 2 and 3 need a file name to build the path.
			if(transmitFilename == null)
			{
				return false;
			}

			try{
				// For a transmitFilename "x.db", the path is the external path, then "/micropos/",
				// then ORDERUP_DB_PATH, then "/x.db".
				String strDb = VariantHelper.getExternalPath(ctx) + "/micropos/"+ orderup.ORDERUP_DB_PATH + "/" + transmitFilename;
				if(transmitMode == 2)
				{
					// Mode 2 opens the file read-write (flags 0); mode 3 opens it read-only.
					dbTmp = SQLiteDatabase.openDatabase(strDb, null, 0);
				}
				else
				{
					dbTmp = SQLiteDatabase.openDatabase(strDb, null, SQLiteDatabase.OPEN_READONLY);
				}
				//Nur aktive Datensaetze holen:
				String[] CMP_CONDARGS_STATUS_MODEL = {String.valueOf(2)};
				// The union queries have two placeholders, and both take the same threshold "2":
				// one for ">=" on active rows, one for "<" on the inactive rows still in use.
				String[] CMP_CONDARGS_STATUS_MODEL_TWICE = {String.valueOf(2), String.valueOf(2)};
				
				
				cProduktgruppen = dbTmp.query("produktgruppen", null, "pg_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);

				ce = dbTmp.query("erzeugerstandort", null, "e_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				if(sonderFall && transmitMode == 2)
				{
					// With sonderFall in mode 2, this keeps rows whose p_aktiv is at least 2, plus
					// any rows below 2 that unpaid order lines (bp_bezahlt=0) still reference, so
					// open orders can still resolve their products. UNION also drops rows that
					// would otherwise appear twice.
					String sQuery = "SELECT * FROM produkte WHERE p_aktiv>=? UNION SELECT * FROM produkte WHERE p_aktiv<? AND _id IN (SELECT _bp_produkt FROM bestellungen_produkte WHERE bp_bezahlt=0)";
					cProdukte = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cProdukte = dbTmp.query("produkte", null, "p_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				// Configuration and gutschein rows are read without a status filter.
				cOrderUpConfig = dbTmp.query("konfiguration", null, null, null, null, null, null);
				if(sonderFall && transmitMode == 2)
				{
					// Both payment columns of an order line count, _ba_bezahlart and
					// _ba_bezahlart_2, so a method is kept if either one refers to it.
					String sQuery = "SELECT * FROM bezahlart WHERE ba_aktiv>=? UNION SELECT * FROM bezahlart WHERE ba_aktiv<? AND (_id IN (SELECT _ba_bezahlart FROM bestellungen_produkte WHERE bp_bezahlt=0) OR _id IN (SELECT _ba_bezahlart_2 FROM bestellungen_produkte WHERE bp_bezahlt=0))";		
					cBezahlart = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cBezahlart = dbTmp.query("bezahlart", null, "ba_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null, null);
				}
				
				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM gang WHERE g_aktiv>=? UNION SELECT * FROM gang WHERE g_aktiv<? AND _id IN (SELECT _ba_gang FROM bestellungen_produkte WHERE bp_bezahlt=0)";
					cGang = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cGang = dbTmp.query("gang", null, "g_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null, null);
				}
				
				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM rabatte WHERE ra_aktiv>=? UNION SELECT * FROM rabatte WHERE ra_aktiv<? AND _id IN (SELECT _ba_rabatte FROM bestellungen_produkte WHERE bp_bezahlt=0)";
					cRabatte = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cRabatte = dbTmp.query("rabatte", null, "ra_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM stornogrund WHERE sg_aktiv>=? UNION SELECT * FROM stornogrund WHERE sg_aktiv<? AND _id IN (SELECT _ba_stornogrund FROM bestellungen_produkte WHERE bp_bezahlt=0)";
					cStornogrund = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cStornogrund = dbTmp.query("stornogrund", null, "sg_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null, null);
				}
				
				// Printers, happy hours and customers are always filtered by status only, even
				// with sonderFall.
				cPrinter = dbTmp.query("printer", null, 
						"pr_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				
				if(sonderFall && transmitMode == 2)
				{
					// A user is kept if they booked payment on an unpaid line or own an order that
					// still has an unpaid line.
					String sQuery = "SELECT * FROM user WHERE u_aktiv>=? UNION SELECT * FROM user WHERE u_aktiv<? AND (_id IN (SELECT _bp_bezahlt_user_id FROM bestellungen_produkte WHERE bp_bezahlt=0) OR _id IN (SELECT _b_user_id FROM bestellungen JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id WHERE bp_bezahlt=0))";
					cUser = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cUser = dbTmp.query("user", null, "u_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM ziel WHERE z_aktiv>=? UNION SELECT * FROM ziel WHERE z_aktiv<? AND _id IN (SELECT _b_ziel_id FROM bestellungen JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id WHERE bp_bezahlt=0)";
					cz = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cz = dbTmp.query("ziel", null, "z_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				if(sonderFall && transmitMode == 2)
				{
					// Target groups are reached through the target of each order with unpaid
					// lines, so this needs both joins.
					String sQuery = "SELECT * FROM ziel_gruppen WHERE zg_aktiv>=? UNION SELECT * FROM ziel_gruppen WHERE zg_aktiv<? AND _id IN (SELECT _z_ziel_gruppe FROM bestellungen JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id JOIN ziel ON ziel._id=bestellungen._b_ziel_id WHERE bp_bezahlt=0)";
					czg = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					czg = dbTmp.query("ziel_gruppen", null, "zg_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				// The option tables are read only when the file's schema version is at least 169,
				// variants at 236, gutschein at 244 and produkte_filter at 245. Below those
				// versions the cursor stays null and is passed to CopyDB as null.
				int iDbVersion = dbTmp.getVersion();
				
				cmasterproduktOptionen = null;
				if(iDbVersion >= 169)
				{
					cmasterproduktOptionen = dbTmp.query("master_produkt_optionen", null, "mpo_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				cproduktOptionenGruppe = null;
				if(iDbVersion >= 169)
				{
					cproduktOptionenGruppe = dbTmp.query("produkt_optionen_gruppe", null, "pog_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				cproduktOptionen = null;
				if(iDbVersion >= 169)
				{
					cproduktOptionen = dbTmp.query("produkt_optionen", null, "po_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				cproduktOptionenGruppeProduktOptionGroupLink = null;
				if(iDbVersion >= 169)
				{
					cproduktOptionenGruppeProduktOptionGroupLink = dbTmp.query("produkt_optionen_produkt_optionen_gruppe", null, "popog_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}

				if(sonderFall && transmitMode == 2)
				{
					String sQuery = "SELECT * FROM geraete WHERE g_aktiv>=? UNION SELECT * FROM geraete WHERE g_aktiv<? AND _id IN (SELECT _b_geraete_id FROM bestellungen JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id WHERE bp_bezahlt=0)";
					cg = dbTmp.rawQuery(sQuery, CMP_CONDARGS_STATUS_MODEL_TWICE);
				}
				else
				{
					cg = dbTmp.query("geraete", null, "g_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				
				cHH = dbTmp.query("happyhour", null, "hh_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				
				ckunden = dbTmp.query("kunden", null, "k_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);

				cvariantproduktlnk = null;
				cvariant = null;
				if( iDbVersion >= 236)
				{
					cvariantproduktlnk = dbTmp.query("produkt_variant_produkt", null, "pvp_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
					cvariant = dbTmp.query("produkt_variant", null, "pv_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null);
				}
				
				cgutschein = null;
				if(iDbVersion >= 244)
				{
					cgutschein = dbTmp.query("gutschein", null, null, null, null, null, null);
				}

				cpf = null;
				if(iDbVersion >= 245)
				{
					cpf = dbTmp.query("produkte_filter", null, "pf_aktiv>=?", CMP_CONDARGS_STATUS_MODEL, null, null, null, null);
				}

				if(sonderFall && transmitMode == 2)
				{
					try
					{
						//Selektiere Products aus den unbezahlten bestellungen_produkten
						cUnpaidProducts = dbTmp.rawQuery("SELECT * FROM bestellungen_produkte WHERE bp_bezahlt=0", null);
					}
					catch (Exception e) 
					{
						DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
						cUnpaidProducts = null;
					}
					
					// Orders and option rows are queried only when at least one unpaid line
					// exists. Otherwise those three cursors stay null.
					if (cUnpaidProducts.moveToFirst())//wenn auch nur 1 RS folgt, dann
					{
						try
						{
							//Selektiere Bestellungen aus den unbezahlten bestellungen_produkten
							cUnpaidOrders = dbTmp.rawQuery("SELECT DISTINCT bestellungen.* FROM bestellungen_produkte JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung WHERE bestellungen_produkte.bp_bezahlt=0", null);
						}
						catch (Exception e) 
						{
							// If any of the dependent unpaid queries fails, the whole copy is
							// abandoned before CopyDB runs.
							DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
							return false;
						}
						
						try
						{
							//Selektiere die bestellungen_produkte_optionen der unbezahlten bestellungen_produkte
							cUnpaidOptionsParents = dbTmp.rawQuery("SELECT bestellungen_produkte_optionen.* FROM bestellungen_produkte JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen WHERE bestellungen_produkte.bp_bezahlt=0", null);
						}
						catch (Exception e) 
						{
							DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
							return false;
						}
						
						try
						{
							//Selektiere die bestellungen_produkte_produkte_optionen der unbezahlten bestellungen_produkte
							cUnpaidProductOptions = dbTmp.rawQuery("SELECT bestellungen_produkte_produkte_optionen.* FROM bestellungen_produkte JOIN bestellungen_produkte_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id WHERE bestellungen_produkte.bp_bezahlt=0", null);
						}
						catch (Exception e) 
						{
							DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
							return false;
						}
					}
				}
			}
			catch(Exception e)
			{
				DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
				return false;
			}
			
		}
		// Other modes hand no cursors and no database to CopyDB.
		
		boolean bCopyResult = CopyDB.copyDB(activity, ctx, mDb, mCopyDBProgressListener, mdbHelper, dbTmp, transmitMode, initValues, 
				cProduktgruppen, ce, cProdukte, cOrderUpConfig, cBezahlart, cGang, cRabatte, cStornogrund, cPrinter, cUser, cz, czg, 
				cmasterproduktOptionen, cproduktOptionenGruppe, cproduktOptionen, cg, cHH, cproduktOptionenGruppeProduktOptionGroupLink, ckunden, 
				cUnpaidProducts, cUnpaidOrders, cUnpaidOptionsParents, cUnpaidProductOptions, cvariantproduktlnk, cvariant, 
				cgutschein, cpf, bTransactionRunning);

		
		// The temporary database is closed only after CopyDB returns, because CopyDB reads through
		// the cursors opened on it.
		if(dbTmp != null)
		{
			dbTmp.close();
		}
		
		// The blocking "database loaded" callback fires only after a successful copy in modes 0
		// and 2, never in mode 3. A failure in the callback is logged and does not change the
		// result.
		if(bCopyResult && (transmitMode == 2 || transmitMode == 0))
		{
			try
			{
				POSService.callOnBlockingDBLoadedCallback( new POSState(true, 1, 4, 
					orderup.getSystemType(ctx.getApplicationContext()), orderup.getRetailTableID(ctx.getApplicationContext())));
			}
			catch (Exception e) 
			{
				DeviceHelper.logExceptionWithTag("DatenbankzugriffLokalAd", e);
			}
		}
		
		// The listener is held only while the copy runs.
		mCopyDBProgressListener = null;
		
		return bCopyResult;
	}
	
	/**
	 * Receives progress updates during the copy. The listener given to copyDB is passed on to
	 * CopyDB.
	 */
	public interface OnCopyDBProgressListener
	{
		public void OnCopyDBProgress(int progress);
	}
}
