package com.velralor.pos.db;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import logging.AppLog;

import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CBezahlartInfo;
import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.Cryption;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;

import adapter.ContextFactory;

/**
 * Diese Klasse stellt die Methoden für den Zugriff auf die lokale Datenbank
 * im Managementmode zur Verfügung.
 */
public class DatenbankzugriffLokalAdmin
{
	/**
	 * Static, so every instance shares the same database helper.
	 */
	private static OrderUpDBLokalAdmin mDb;

    private Context ctx;

	public static final Uri CONTENT_URI = Uri.withAppendedPath(DatenbankzugriffLokalAdmin.AUTHORITY_URI, "lokaldb");

    public static final Uri CONTENT_URI_PRODUKT_OPTIONEN = Uri.withAppendedPath(DatenbankzugriffLokalAdmin.AUTHORITY_URI, "produkt_optionen");

	/**
	 * in der Konfiguration gespeicherten Konfigurationstypen und Werte werden ausgetauscht.
	 * Ist kein entsprechender Eintrag vorhanden, wird einer eingefügt. Werte null werden eingefügt.
	 * @return true, wenn ein neuer Eintrag eingefügt wurde
	 */
	public boolean setKonfigValue(String konfigurationsTyp, String konfigurationsWert, String konfigurationsWertOpt)
	{
		ContentValues c;
		boolean ret = false;
		if (mDb != null)
		{
			c = new ContentValues();
			c.put("k_konfigurations_wert", konfigurationsWert);
			c.put("k_konfigurations_wert_opt", konfigurationsWertOpt);
			try
			{
				// Update first; a count of 0 means no row of this type exists yet.
				if (mDb.getWritableDatabase().update("konfiguration_tmp", c, "konfiguration_tmp.k_konfigurations_typ=?", new String[]{konfigurationsTyp}) == 0) // falls noch kein eintrag vorhanden
				{
					// The type column is only needed for the insert, since the update selects the
					// row by it.
					c.put("k_konfigurations_typ", konfigurationsTyp);
					if (mDb.getWritableDatabase().insert("konfiguration_tmp", null, c) != -1)
					{
						ctx.getContentResolver().notifyChange( CONTENT_URI, null);
						ret = true;
					}
				}
			}
			catch (Exception e)
			{
				AppLog.logException("DatenbankzugriffLokalAd", e);
			}
		}
		return ret;
	}

	/**
	 * Overwrites the Waehrung row only; if that row does not exist nothing is written, but
	 * observers are still notified.
	 */
	public void setWaehrung_tmp(String waehrungName, String waehrungSymbol)
	{
		ContentValues c;
		c = new ContentValues();
		c.put("k_konfigurations_wert", waehrungName);
		c.put("k_konfigurations_wert_opt", waehrungSymbol);
		try
		{
			mDb.getWritableDatabase().update("konfiguration_tmp", c, "konfiguration_tmp.k_konfigurations_typ=?", new String[]{"Waehrung"});
			ctx.getContentResolver().notifyChange( CONTENT_URI, null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/**
	 * Same as setWaehrung_tmp for the Waehrung2 row.
	 */
	public void setWaehrung2_tmp(String waehrungName, String waehrungSymbol)
	{
		ContentValues c;
		c = new ContentValues();
		c.put("k_konfigurations_wert", waehrungName);
		c.put("k_konfigurations_wert_opt", waehrungSymbol);
		try
		{
			mDb.getWritableDatabase().update("konfiguration_tmp", c, "konfiguration_tmp.k_konfigurations_typ=?", new String[]{"Waehrung2"});
			ctx.getContentResolver().notifyChange( CONTENT_URI, null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}
	
	public interface OnCopyDBProgressListener
	{
		public void OnCopyDBProgress(int step);
	}

	
	
	/**
	 * Returns null when the query fails; otherwise the caller owns the cursor and must close it.
	 * The same holds for the other filter getters below.
	 */
	public Cursor getHappyHour(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_HAPPYHOUR_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}	
	
	public Cursor getBenutzer(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_BENUTZER_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	public Cursor getKunden(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_KUNDEN_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}


	public Cursor getBezahlart(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_BEZAHLART_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	public Cursor getGeraete(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_GERAETE_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	public Cursor getErzeuger(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_ERZEUGERSTANDORT_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	public Cursor getZiel(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_ZIEL_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	public Cursor getStornogrund(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_STORNOGRUND_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	public Cursor getZielgruppen(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_ZIELGRUPPEN_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}

	public Cursor getGang(String filter)
	{
		Cursor ret = null;
		try
		{
			ret = mDb.getReadableDatabase().rawQuery(
					TabellenOperationen
							.SQL_SELECT_ALL_GANG_TMP(filter), null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}
	
	/**
	 * liefert die Bezahlart zum Bezahlungstyp
	 */
	public synchronized CBezahlartInfo getBezahlart(int bezahlungTyp)
	{
		CBezahlartInfo ret = null;
		Cursor cBezahlart;
		try
		{
			cBezahlart = mDb.getReadableDatabase().rawQuery(
					"SELECT ba_name FROM bezahlart_tmp WHERE ba_fp_paymentTypeIndex=?", 
							new String[] {String.valueOf(bezahlungTyp)});
			if (cBezahlart.moveToFirst())
			{
				ret = new CBezahlartInfo(cBezahlart.getString(0), bezahlungTyp);
				cBezahlart.close();
			}
			else
				cBezahlart.close();
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		return ret;
	}  
        
	/**
	 * Swaps the popog_order of the two rows at the given list positions, e.g. moving from 2 to 5
	 * writes 5 into the row at position 2 and 2 into the row at position 5.
	 */
	public void saveProduktOptionOrder(ContextFactory cf, int fromPosition, int toPosition)
	{
		boolean ok = true;
		String fromId;
		String toId;
		ContentValues toSet;
		try
		{
			mDb.getWritableDatabase().beginTransaction();
			fromId = String.valueOf(cf.getItemId(fromPosition));
			toId = String.valueOf(cf.getItemId(toPosition));
			toSet = new ContentValues();
			toSet.put("popog_order", toPosition);
			ok = mDb.getWritableDatabase().update("produkt_optionen_produkt_optionen_gruppe_tmp", toSet, BaseColumns._ID + "=?", new String[] {fromId}) > 0;
			toSet = new ContentValues();
			toSet.put("popog_order", fromPosition);
			// Non-short-circuit & makes sure the second update runs even when the first matched no
			// row.
			ok = ok & mDb.getWritableDatabase().update("produkt_optionen_produkt_optionen_gruppe_tmp", toSet, BaseColumns._ID + "=?", new String[] {toId}) > 0;
			mDb.getWritableDatabase().setTransactionSuccessful();
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		finally
		{
			mDb.getWritableDatabase().endTransaction();
		}
		// Observers are only notified when both rows were updated.
		if (ok)
		{
			ctx.getContentResolver().notifyChange( CONTENT_URI_PRODUKT_OPTIONEN, null);
		}
	}
	        
	/**
	 * Starting numbers come from dbInitialValues first, then from the cloud sequence store,
	 * otherwise 0.
	 */
	public synchronized boolean setupDB(SharedDataBaseOpenHelper sharedDbHelper, CDBInitValues dbInitialValues)
	{
		boolean ok = true;

		Long rechnungNummerTmp = 0L;
		Long bonsNummerTmp = 0L;
		Long zwischenstandNummerTmp = 0L;
		if (dbInitialValues != null)
		{
			rechnungNummerTmp = dbInitialValues.rechnungsNummer;
			bonsNummerTmp = dbInitialValues.bonsNummer;
			zwischenstandNummerTmp = dbInitialValues.zwischenstandNummer;
		}
		else if (orderup.isCloudSupported(ctx))
		{
			ServiceStatesDBOpenHelper serviceStateDb = ServiceStatesDBOpenHelper
					.getinstance(ctx.getApplicationContext());
			rechnungNummerTmp = serviceStateDb.getSeq("rechnungen");
			// getSeq returns -1 for an unknown sequence, which is mapped to 0.
			rechnungNummerTmp = rechnungNummerTmp == -1 ? 0 : rechnungNummerTmp;
			bonsNummerTmp = serviceStateDb.getSeq("bons");
			bonsNummerTmp = bonsNummerTmp == -1 ? 0 : bonsNummerTmp;
			zwischenstandNummerTmp = serviceStateDb.getSeq("zwischenstand");
			zwischenstandNummerTmp = zwischenstandNummerTmp == -1 ? 0 : zwischenstandNummerTmp;
		}
				
		// & instead of && so every table is set up even after an earlier one fails; the result is
		// false if any single call failed.
		ok = sharedDbHelper.getWritableDatabase().setupTable("bestellungen", new String[] {"b_tischwechsel_count"}, null);
		ok = ok & sharedDbHelper.getWritableDatabase().setupTable("bestellungen_produkte", new String[] {"bp_bezahlt"}, null); 
		ok = ok & sharedDbHelper.getWritableDatabase().setupTable("rechnungen", null, rechnungNummerTmp);
		ok = ok & sharedDbHelper.getWritableDatabase().setupTable("bons", null, bonsNummerTmp);
		ok = ok & sharedDbHelper.getWritableDatabase().setupTable("zwischenstand", null, zwischenstandNummerTmp);
		ok = ok & sharedDbHelper.getWritableDatabase().setupTable("ziel", new String[] {"z_split"}, null);
		return ok;
	}
		
	/**
	 * updatet das Produkt
	 */
	public boolean updateProductEANCode(long produktId, String eanCode)
	{
		ContentValues cvProdukt;
		boolean ok = true;
		String[] produktIdArr;
		boolean tmp;
		try
		{
			mDb.getWritableDatabase().beginTransaction();
			produktIdArr = new String[] { String.valueOf(produktId) };
			cvProdukt = new ContentValues();
			// A null code clears p_ean_code.
			if (eanCode != null)
				cvProdukt.put("p_ean_code", eanCode);
			else
				cvProdukt.putNull("p_ean_code");

			// update
			tmp = mDb.getWritableDatabase().update("produkte_tmp", cvProdukt, BaseColumns._ID + "=?", produktIdArr) > 0;
			// ok becomes false when no row matched, but the transaction is still committed and
			// observers are still notified.
			ok = ok & tmp;
			mDb.getWritableDatabase().setTransactionSuccessful();
			ctx.getContentResolver().notifyChange( CONTENT_URI, null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
			ok = false;
		}
		finally
		{
			try
			{
				mDb.getWritableDatabase().endTransaction();
			}
			catch (Exception e)
			{
			}
		}
		return ok;
	}
        

	/**
	 * setzt das verschlüsselte Addimat-Passwort des Benutzers
	 */
	public boolean updateProductAddimat(long produktId, String addimatPwd)
	{
		ContentValues cvProdukt;
		boolean ok = true;
		String[] produktIdArr;
		boolean tmp;
		try
		{
			mDb.getWritableDatabase().beginTransaction();
			produktIdArr = new String[] { String.valueOf(produktId) };
			cvProdukt = new ContentValues();
			if (addimatPwd != null)
				cvProdukt.put("u_addimat_pwd", Cryption.encryptGlobal(addimatPwd));
			else
				cvProdukt.putNull("u_addimat_pwd");

			// update
			tmp = mDb.getWritableDatabase().update("user_tmp", cvProdukt, BaseColumns._ID + "=?", produktIdArr) > 0;
			ok = ok & tmp;
			mDb.getWritableDatabase().setTransactionSuccessful();
			ctx.getContentResolver().notifyChange( CONTENT_URI, null);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
			ok = false;
		}
		finally
		{
			try
			{
				mDb.getWritableDatabase().endTransaction();
			}
			catch (Exception e)
			{
			}
		}
		return ok;
	}

	/**
	 * updatet das Produkt
	 */
	public void setProduktHappHour(long produktId, float price, long produktHappHourId)
	{
		String[] produktIdArr;
		ContentValues d;
		Cursor cProdukt;
		long produktHHId;
		try
		{
			cProdukt = mDb.getReadableDatabase().rawQuery(
					"SELECT * FROM produkte_tmp, " +
					"(SELECT produkte_tmp._p_happyhour_produkt_id AS p_id, " +
					"produkte_tmp._p_happyhour_id AS hh_id, " +
					"produkte_tmp.p_order AS hh_order" +
					" FROM produkte_tmp" +
					" WHERE produkte_tmp._id=?) AS query" +
					" WHERE produkte_tmp._id=query.p_id AND produkte_tmp._p_happyhour_id>0" +
					" AND produkte_tmp.p_preis IS NOT NULL"
					, new String[] {String.valueOf(produktId)});
			mDb.getWritableDatabase().beginTransaction();
			// Column 0 of the joined row is taken as the id of the existing happy-hour copy of the
			// product; it only matches when the product already points at a copy that has a happy
			// hour set and a price.
			if (cProdukt.moveToFirst())
			{
				produktHHId = cProdukt.getLong(0);
				d = new ContentValues();
				d.put("p_preis", price);
				d.put("_p_happyhour_id", produktHappHourId);
				mDb.getWritableDatabase().update("produkte_tmp", d, BaseColumns._ID + "=?", new String[] {String.valueOf(produktHHId)});
			}
			else
			{
				cProdukt.close();
				cProdukt = mDb.getReadableDatabase().rawQuery(
						"SELECT * FROM produkte_tmp WHERE produkte_tmp._id=?" 
						, new String[] {String.valueOf(produktId)});
				if (cProdukt.moveToFirst())
				{
					// No copy exists yet, so the product is cloned as a new row with the
					// happy-hour price, p_aktiv 2 and _p_happyhour_produkt_id 0; the numeric
					// indices depend on the column order of produkte_tmp, so reordering its
					// columns shifts every value here.
					d = new ContentValues();
					d.put("p_name", cProdukt.getString(1));
					d.put("p_kurzname", cProdukt.getString(2));
					d.put("p_preis", price);
					d.put("_p_produktgruppe_id", cProdukt.getLong(4));
					d.put("p_verfuegbarkeit", cProdukt.getInt(5));
					d.put("_p_erzeugerstandort_id", cProdukt.getLong(6));
					d.put("p_steuer", cProdukt.getFloat(7));
					d.put("p_steuer_sec", cProdukt.getFloat(23));
					d.put("p_order", cProdukt.getInt(8));
					d.put("_p_master_produkt_optionen_id", cProdukt.getLong(9));
					d.put("p_favorit", cProdukt.getInt(10));
					d.put("p_aktiv", 2);
					d.put("_p_happyhour_id", produktHappHourId);
					d.put("_p_happyhour_produkt_id", 0);
					d.put("p_erzeugerstandort_zg_based", cProdukt.getInt(14));
					d.put("p_kein_umsatz", cProdukt.getInt(15));
					d.put("p_ean_code", cProdukt.getString(19));
					d.put("p_local_tax", cProdukt.getInt(20));
					produktHHId = mDb.getWritableDatabase().insert("produkte_tmp", null, d);
				}
				else
					produktHHId = 0;
			}
			cProdukt.close();
			// Only a found or inserted copy marks the transaction successful; if the product id
			// does not exist, produktHHId stays 0 and the transaction ends without being marked
			// successful.
			if (produktHHId > 0)
			{
				// setze die aktuelle happyhour des Produktes
				d = new ContentValues();
				d.put("_p_happyhour_id", produktHappHourId);
				d.put("_p_happyhour_produkt_id", produktHHId);
				produktIdArr = new String[] { String.valueOf(produktId) };
				mDb.getWritableDatabase().update("produkte_tmp", d, BaseColumns._ID + "=?", produktIdArr);
				mDb.getWritableDatabase().setTransactionSuccessful();
				ctx.getContentResolver().notifyChange( CONTENT_URI, null);
			}
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
		finally
		{
			// The first query runs before beginTransaction, so an exception there leaves no
			// transaction open; endTransaction is only called when one is active.
			if (mDb.getWritableDatabase().inTransaction())
			{
				try
				{
					mDb.getWritableDatabase().endTransaction();
				}
				catch (Exception e)
				{
				}
			}
		}
	}         
        
	/**
	 * setzt für die PopOg die Produkt-Optionen
	 */
	public void updateProduktOption(long popogId, Long poId, boolean withNotify)
	{
		ContentValues until;
		String[] popogIdArr;
		boolean ok = false;
		try
		{
			until = new ContentValues();
			if (poId != null)
				until.put("_popog_produkt_optionen_id", poId);
			if (until.size() > 0)
			{
				popogIdArr = new String[] {String.valueOf(popogId)};
				ok = mDb.getWritableDatabase().update("produkt_optionen_produkt_optionen_gruppe_tmp", until, BaseColumns._ID + "=?", popogIdArr) != 0;
				if (ok && withNotify)
					ctx.getContentResolver().notifyChange( CONTENT_URI_PRODUKT_OPTIONEN, null);				
			}
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/**
	 * setzt für die Produkt-Optionen-Gruppe den Auswahltyp
	 */
	public void setAuswahlTyp(long popogId, boolean produktOptionenGruppeAuswahlTyp)
	{
		ContentValues until;
		String[] popogIdArr;
		try
		{
			until = new ContentValues();
			until.put("pog_auswahltyp", produktOptionenGruppeAuswahlTyp);
			popogIdArr = new String[] {String.valueOf(popogId)};
			mDb.getWritableDatabase().update("produkt_optionen_gruppe_tmp", until, BaseColumns._ID + "=?", popogIdArr);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/**
	 * Stored as 1 or 0 in pog_order_all; observers are not notified.
	 */
	public void setOrderAll(long popogId, boolean bestellungVorUmschaltungAufOptionenUmschalten)
	{
		ContentValues until;
		String[] popogIdArr;
		try
		{
			until = new ContentValues();
			until.put("pog_order_all", bestellungVorUmschaltungAufOptionenUmschalten);
			popogIdArr = new String[] {String.valueOf(popogId)};
			mDb.getWritableDatabase().update("produkt_optionen_gruppe_tmp", until, BaseColumns._ID + "=?", popogIdArr);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}

	/**
	 * Stored as 1 or 0 in pog_optional; observers are not notified.
	 */
	public void setOptional(long popogId, boolean produktOptionenGruppeOptional)
	{
		ContentValues until;
		String[] popogIdArr;
		try
		{
			until = new ContentValues();
			until.put("pog_optional", produktOptionenGruppeOptional);
			popogIdArr = new String[] {String.valueOf(popogId)};
			mDb.getWritableDatabase().update("produkt_optionen_gruppe_tmp", until, BaseColumns._ID + "=?", popogIdArr);
		}
		catch (Exception e)
		{
			AppLog.logException("DatenbankzugriffLokalAd", e);
		}
	}	
}
