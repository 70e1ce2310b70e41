package com.velralor.pos.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import app.log.AppLog;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

/**
 * Updates rows of the local *_tmp admin tables. Each method runs in its own transaction, can first
 * save a new list order, and notifies CONTENT_URI observers on success.
 */
public class DatenbankzugriffLokalAdmin
{
	/**
	 * Used only to notify observers of CONTENT_URI after a successful update.
	 */
	private Context ctx;
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DatenbankzugriffLokalAdmin.AUTHORITY_URI, "lokaldb");
	/**
	 * Static, so all instances share one database helper.
	 */
	private static OrderUpDBLokalAdmin mDb;

   /**
    * Artikel (bzw. alle Varianten einer Vorlage) samt zugehöriger Happy Hour und Produktoptionen aktualisieren
    * @return true, wenn der Happy-Hour-Preis angepasst oder die Happy Hour gelöscht wurde
    */
   public boolean UpdateProdukt(long id, String product_name, String product_short_name, Float product_price, long category_id, long producer_place_id, boolean product_available, float tax_value, boolean faviorit, boolean producer_zg_based, boolean no_rev, Float product_price_low, Float product_price_high, Float product_price_scale_fac, boolean local_tax, Float tax_value_sec, Float tara, long product_template_id, MyKonfigurationsListAdapter adapter, boolean reordered)
   {
      // bleibt bei einem Fehler auf dem zuletzt gesetzten Wert
      boolean isReturn = false;
      boolean happyHourFound = false;
      try
      {
         mDb.getWritableDatabase().beginTransaction();

         // Reihenfolge speichern
         if (reordered)
         {
            // For a standalone product the same happy-hour query used below is passed on; variants
            // of a template pass none.
            if (product_template_id == 0)
            {
               saveOrderVariant("produkte_tmp", "p_order", adapter, "SELECT * FROM produkte_tmp, (SELECT produkte_tmp._p_happyhour_produkt_id AS p_id, produkte_tmp._p_happyhour_id AS hh_id, produkte_tmp.p_order AS hh_order FROM produkte_tmp WHERE produkte_tmp._id=?) AS query WHERE produkte_tmp._id=query.p_id AND produkte_tmp._p_happyhour_id>0 AND produkte_tmp.p_preis IS NOT NULL");
            }
            else
            {
               saveOrderVariant("produkte_tmp", "p_order", adapter, null);
            }
         }

         // hole die dazugehörige Happy Hour
         Cursor cc = mDb.getReadableDatabase().rawQuery("SELECT * FROM produkte_tmp, (SELECT produkte_tmp._p_happyhour_produkt_id AS p_id, produkte_tmp._p_happyhour_id AS hh_id, produkte_tmp.p_order AS hh_order FROM produkte_tmp WHERE produkte_tmp._id=?) AS query WHERE produkte_tmp._id=query.p_id AND produkte_tmp._p_happyhour_id>0 AND produkte_tmp.p_preis IS NOT NULL", new String[] {String.valueOf(id)});
         // Only the first matching row counts. It is the row whose _id equals the
         // _p_happyhour_produkt_id of product id, and it needs _p_happyhour_id > 0 and a non-NULL
         // p_preis. Column 0 is that row's _id.
         if (cc.moveToFirst())
         {
            // Decides below whether the product's _p_happyhour_produkt_id is reset to 0 when it
            // keeps a price.
            happyHourFound = true;
            // kein Preis mehr beim Artikel
            if (product_price == null)
            {
               // lösche die Happy Hour
               int ii = mDb.getWritableDatabase().delete("produkte_tmp", "_id=?", new String[] {String.valueOf(cc.getLong(0))});
               AppLog.info("DatenbankzugriffLokalAd", "delete HH: "+ii+", HH ID: "+cc.getLong(0));
               // true tells the caller the happy-hour row is gone.
               isReturn = true;
            }
            else
            {
               ContentValues initialValues = new ContentValues();
               // Column 3 of SELECT * is read as the happy-hour price, so this depends on the
               // column order of produkte_tmp.
               float _hh_price = cc.getFloat(3);
               initialValues.remove("p_preis");
               initialValues.put("p_name", product_name);
               initialValues.put("p_kurzname", product_short_name);
               initialValues.put("_p_produktgruppe_id", category_id);
               initialValues.put("_p_erzeugerstandort_id", producer_place_id);
               initialValues.put("p_erzeugerstandort_zg_based", producer_zg_based);
               initialValues.put("p_kein_umsatz", no_rev);
               initialValues.put("p_local_tax", local_tax);
               initialValues.put("p_verfuegbarkeit", product_available);
               initialValues.put("p_steuer", tax_value);
               initialValues.put("p_steuer_sec", tax_value_sec);
               initialValues.put("p_favorit", faviorit);
               // The happy-hour row's own link is cleared; its other fields follow the product but
               // its price is only lowered, never raised.
               initialValues.put("_p_happyhour_produkt_id", 0);

               // Example: happy-hour price 3.50 with new price 3.00 lowers the happy-hour price to
               // 3.00 and returns true. With new price 4.00 it keeps 3.50 and returns false.
               isReturn = false;
               // ist der Happy-Hour-Preis höher als der neue Artikelpreis, dann wird er auf diesen gesenkt
               if (_hh_price > product_price)
               {
                  isReturn = true;
                  initialValues.put("p_preis", product_price);
               }
               if (initialValues.size() > 0)
               {
                  int ii = mDb.getWritableDatabase().update("produkte_tmp", initialValues, "_id=?", new String[] {String.valueOf(cc.getLong(0))});
                  AppLog.info("DatenbankzugriffLokalAd", "Update HH: "+ii+", HH ID: "+cc.getLong(0));
               }
            }
         }

         cc.close();
         // 0 means a single product, updated by id. Otherwise every variant with this
         // _product_tmpl_id is updated, and id itself only if it is one of them.
         if (product_template_id == 0)
         {
            ContentValues initialValues = new ContentValues();
            initialValues.put("p_name", product_name);
            initialValues.put("p_kurzname", product_short_name);
            if (product_price != null)
            {
               initialValues.put("p_preis", product_price);
               // wenn keine Happy Hour gefunden wurde, dann auch die Happy Hour Artikel ID zurücksetzen
               if (!happyHourFound) initialValues.put("_p_happyhour_produkt_id", 0);
            }
            else
            {
               initialValues.putNull("p_preis");
               // Happy Hour gehört nun dem Artikel
               initialValues.put("_p_happyhour_produkt_id", id);
               // Without a price the row no longer counts as a happy hour itself, so the
               // happy-hour query cannot match it.
               initialValues.put("_p_happyhour_id", 0);
            }
            initialValues.put("_p_produktgruppe_id", category_id);
            initialValues.put("_p_erzeugerstandort_id", producer_place_id);
            initialValues.put("p_erzeugerstandort_zg_based", producer_zg_based);
            initialValues.put("p_kein_umsatz", no_rev);
            initialValues.put("p_local_tax", local_tax);
            // null clears the stored bound instead of leaving the old one.
            if (product_price_low != null) initialValues.put("p_preis_low", product_price_low);
            else initialValues.putNull("p_preis_low");
            if (product_price_high != null) initialValues.put("p_preis_high", product_price_high);
            else initialValues.putNull("p_preis_high");
            // A null or zero scale factor is stored as NULL, so 0 never reaches the table.
            if ((product_price_scale_fac != null) && !(product_price_scale_fac.compareTo(0.0f) == 0)) initialValues.put("p_preis_scale_fac", product_price_scale_fac);
            else initialValues.putNull("p_preis_scale_fac");
            // Same rule as the scale factor: a null or zero tara is stored as NULL.
            if ((tara != null) && !(tara.compareTo(0.0f) == 0)) initialValues.put("p_tara", tara);
            else initialValues.putNull("p_tara");
            initialValues.put("p_verfuegbarkeit", product_available);
            initialValues.put("p_steuer", tax_value);
            // Unlike the happy-hour row, the product always gets p_steuer_sec written, NULL when
            // not given.
            if (tax_value_sec != null) initialValues.put("p_steuer_sec", tax_value_sec);
            else initialValues.putNull("p_steuer_sec");
            initialValues.put("p_favorit", faviorit);
            int ii = mDb.getWritableDatabase().update("produkte_tmp", initialValues, "_id=?", new String[] {String.valueOf(id)});
            AppLog.info("DatenbankzugriffLokalAd", "Update: "+ii+", HH ID: "+id);
         }
         else
         {
            // hole alle Varianten der Vorlage
            cc = mDb.getReadableDatabase().rawQuery("SELECT _id, p_price_extra FROM produkte_tmp WHERE _product_tmpl_id=?", new String[] {String.valueOf(product_template_id)});
            if (cc.moveToFirst())
            {
               do
               {
                  // Each variant gets the template price plus its own extra, e.g. 2.50 + 0.50 =
                  // 3.00.
                  float extra_price = cc.getFloat(1);
                  ContentValues initialValues = new ContentValues();
                  initialValues.put("p_name", product_name);
                  initialValues.put("p_kurzname", product_short_name);
                  // wenn beim Templateartikel ein Preis angegeben wurde, dann weise er allen Artikel den erhöhten Einzelpreis zu
                  if (product_price != null)
                  {
                     initialValues.put("p_preis", product_price + extra_price);
                     // wenn keine Happy Hour gefunden wurde, dann auch die Happy Hour Artikel ID zurücksetzen
                     if (!happyHourFound) initialValues.put("_p_happyhour_produkt_id", 0);
                  }
                  else
                  {
                     initialValues.putNull("p_preis");
                     // Happy Hour gehört nun dem Artikel
                     initialValues.put("_p_happyhour_produkt_id", id);
                     initialValues.put("_p_happyhour_id", 0);
                  }
                  initialValues.put("_p_produktgruppe_id", category_id);
                  initialValues.put("_p_erzeugerstandort_id", producer_place_id);
                  initialValues.put("p_erzeugerstandort_zg_based", producer_zg_based);
                  initialValues.put("p_kein_umsatz", no_rev);
                  initialValues.put("p_local_tax", local_tax);
                  if (product_price_low != null) initialValues.put("p_preis_low", product_price_low);
                  else initialValues.putNull("p_preis_low");
                  if (product_price_high != null) initialValues.put("p_preis_high", product_price_high);
                  else initialValues.putNull("p_preis_high");
                  if ((product_price_scale_fac != null) && !(product_price_scale_fac.compareTo(0.0f) == 0)) initialValues.put("p_preis_scale_fac", product_price_scale_fac);
                  else initialValues.putNull("p_preis_scale_fac");
                  if ((tara != null) && !(tara.compareTo(0.0f) == 0)) initialValues.put("p_tara", tara);
                  else initialValues.putNull("p_tara");
                  initialValues.put("p_verfuegbarkeit", product_available);
                  initialValues.put("p_steuer", tax_value);
                  if (tax_value_sec != null) initialValues.put("p_steuer_sec", tax_value_sec);
                  else initialValues.putNull("p_steuer_sec");
                  initialValues.put("p_favorit", faviorit);
                  int ii = mDb.getWritableDatabase().update("produkte_tmp", initialValues, "_id=?", new String[] {String.valueOf(cc.getLong(0))});
                  AppLog.info("DatenbankzugriffLokalAd", "Update: "+ii+", HH ID: "+id);
               } while (cc.moveToNext());
            }
            cc.close();
         }

         // Produktoptionen des Artikels angleichen
         ContentValues initialValues = new ContentValues();
         // Options take over name, tax, producer place and flags from their main product; their
         // price is left alone.
         initialValues.put("po_name", product_name);
         initialValues.put("po_steuer", tax_value);
         // A null second tax is written here as NULL as well.
         initialValues.put("po_steuer_sec", tax_value_sec);
         initialValues.put("_po_erzeugerstandort_id", producer_place_id);
         initialValues.put("po_verfuegbarkeit", product_available);
         initialValues.put("po_erzeugerstandort_zg_based", producer_zg_based);
         initialValues.put("po_kein_umsatz", no_rev);
         initialValues.put("po_local_tax", local_tax);
         // Matches only options of id, also when a template was given, not those of the other
         // variants.
         mDb.getWritableDatabase().update("produkt_optionen_tmp", initialValues, "_po_hauptprodukt_id=?", new String[] {String.valueOf(id)});

         // Only reached when no step threw; otherwise endTransaction rolls back every change
         // above, including the saved order.
         mDb.getWritableDatabase().setTransactionSuccessful();
         ctx.getContentResolver().notifyChange(CONTENT_URI, null);
      }
      catch (Exception e)
      {
         // Errors are logged and swallowed; the caller sees only the return value.
         AppLog.error("DatenbankzugriffLokalAd", e);
      }
      finally
      {
         // A failing endTransaction is ignored so the return value still reaches the caller.
         try
         {
            mDb.getWritableDatabase().endTransaction();
         }
         catch (Exception ee)
         {
            // noop
         }
      }
      return isReturn;
   }

   /**
    * Produktoption updaten
    */
   public void UpdateProduktOption(long id, String product_option_name, float product_option_price, long product_option_producer_place_id, boolean product_option_available, float product_option_tax, boolean producer_zg_based, boolean lagerstand, boolean no_rev, boolean local_tax, Float product_option_tax_sec, MyKonfigurationsListAdapter adapter, boolean reordered)
   {
      try
      {
         mDb.getWritableDatabase().beginTransaction();

         // Reihenfolge speichern
         if (reordered) saveOrder("produkt_optionen_tmp", "po_order", adapter, null);

         ContentValues initialValues = new ContentValues();
         initialValues.put("po_name", product_option_name);
         // Price and tax are primitives here, so they are always written; only the second tax can
         // be NULL.
         initialValues.put("po_preis", product_option_price);
         initialValues.put("po_steuer", product_option_tax);
         initialValues.put("po_steuer_sec", product_option_tax_sec);
         initialValues.put("_po_erzeugerstandort_id", product_option_producer_place_id);
         initialValues.put("po_erzeugerstandort_zg_based", producer_zg_based);
         initialValues.put("po_lagerstand", lagerstand);
         initialValues.put("po_verfuegbarkeit", product_option_available);
         initialValues.put("po_kein_umsatz", no_rev);
         initialValues.put("po_local_tax", local_tax);

         mDb.getWritableDatabase().update("produkt_optionen_tmp", initialValues, "_id=?", new String[] {String.valueOf(id)});
         mDb.getWritableDatabase().setTransactionSuccessful();
         ctx.getContentResolver().notifyChange(CONTENT_URI, null);
      }
      catch (Exception e)
      {
         AppLog.error("DatenbankzugriffLokalAd", e);
      }

      finally
      {
         // An exception thrown here is not caught and reaches the caller.
         mDb.getWritableDatabase().endTransaction();
      }
   }

   /**
    * Produktgruppe updaten (nur die übergebenen Werte)
    */
   public void UpdateProduktgruppe(long id, String product_category_name, Float product_category_tax, Integer product_category_color, Integer product_category_symbol, MyKonfigurationsListAdapter adapter, boolean reordered)
   {
      try
      {
         mDb.getWritableDatabase().beginTransaction();

         // Reihenfolge speichern
         if (reordered) saveOrder("produktgruppen_tmp", "pg_order", adapter, null);

         // Produktgruppe aktualisieren
         ContentValues initialValues = new ContentValues();
         // A null argument leaves its column unchanged, so only the given values are updated.
         if (product_category_name != null) initialValues.put("pg_name", product_category_name);
         if (product_category_tax != null) initialValues.put("pg_steuer", product_category_tax);
         if (product_category_color != null) initialValues.put("pg_color", product_category_color);
         if (product_category_symbol != null) initialValues.put("pg_symbol", product_category_symbol);
         // The transaction is marked successful and observers are notified only when at least one
         // column was given.
         if (initialValues.size() > 0)
         {
            mDb.getWritableDatabase().update("produktgruppen_tmp", initialValues, "_id=?", new String[] {String.valueOf(id)});
            mDb.getWritableDatabase().setTransactionSuccessful();
            ctx.getContentResolver().notifyChange(CONTENT_URI, null);
         }
      }
      catch (Exception e)
      {
         AppLog.error("DatenbankzugriffLokalAd", e);
      }
      finally
      {
         try
         {
            mDb.getWritableDatabase().endTransaction();
         }
         catch (Exception ee)
         {
            // noop
         }
      }
   }

   /**
    * Rabatte updaten
    */
   public void UpdateRabatte(long id, String discount_name, float discount_value, MyKonfigurationsListAdapter adapter, boolean reordered)
   {
      try
      {
         mDb.getWritableDatabase().beginTransaction();

         // Reihenfolge speichern
         if (reordered) saveOrder("rabatte_tmp", "ra_order", adapter, null);

         // Rabatt aktualisieren
         ContentValues initialValues = new ContentValues();
         initialValues.put("ra_name", discount_name);
         initialValues.put("ra_wert", discount_value);

         // An id without a matching row updates nothing and still counts as success.
         mDb.getWritableDatabase().update("rabatte_tmp", initialValues, "_id=?", new String[] {String.valueOf(id)});
         mDb.getWritableDatabase().setTransactionSuccessful();
         ctx.getContentResolver().notifyChange(CONTENT_URI, null);
      }
      catch (Exception e)
      {
         AppLog.error("DatenbankzugriffLokalAd", e);
      }
      finally
      {
         try
         {
            mDb.getWritableDatabase().endTransaction();
         }
         catch (Exception ee)
         {
            // noop
         }
      }
   }

   /**
    * Stornogrund updaten
    */
   public void UpdateStornogrund(long id, String wastage_description, boolean wastageBoolean, MyKonfigurationsListAdapter adapter, boolean reordered)
   {
      try
      {
         mDb.getWritableDatabase().beginTransaction();

         // Reihenfolge speichern
         if (reordered) saveOrder("stornogrund_tmp", "sg_order", adapter, null);

         // Stornogrund aktualisieren
         ContentValues initialValues = new ContentValues();
         initialValues.put("sg_name", wastage_description);
         initialValues.put("sg_schwund", wastageBoolean);

         mDb.getWritableDatabase().update("stornogrund_tmp", initialValues, "_id=?", new String[] {String.valueOf(id)});
         mDb.getWritableDatabase().setTransactionSuccessful();
         ctx.getContentResolver().notifyChange(CONTENT_URI, null);
      }
      catch (Exception e)
      {
         AppLog.error("DatenbankzugriffLokalAd", e);
      }
      finally
      {
         try
         {
            mDb.getWritableDatabase().endTransaction();
         }
         catch (Exception ee)
         {
            // noop
         }
      }
   }

   /**
    * Ziel updaten
    * @return false, wenn split größer als size ist oder ein Fehler auftrat
    */
   public boolean UpdateZiel(long id, String description, int size, long ziel_gruppe, int split, MyKonfigurationsListAdapter adapter, boolean reordered)
   {
      boolean isReturn = false;

      // Checked before the transaction, so for split > size (e.g. split 3, size 2) nothing is
      // written, not even the order.
      if (split > size) return isReturn;

      try
      {
         mDb.getWritableDatabase().beginTransaction();

         // Reihenfolge speichern
         if (reordered) saveOrder("ziel_tmp", "z_order", adapter, null);

         // Ziel aktualisieren
         ContentValues initialValues = new ContentValues();
         initialValues.put("z_name", description);
         initialValues.put("z_size", size);
         initialValues.put("z_split", split);
         initialValues.put("_z_ziel_gruppe", ziel_gruppe);

         mDb.getWritableDatabase().update("ziel_tmp", initialValues, "_id=?", new String[] {String.valueOf(id)});
         mDb.getWritableDatabase().setTransactionSuccessful();
         ctx.getContentResolver().notifyChange(CONTENT_URI, null);

         // Set only after the update ran without an exception, even when no row matched.
         isReturn = true;
      }
      catch (Exception e)
      {
         AppLog.error("DatenbankzugriffLokalAd", e);
      }
      finally
      {
         try
         {
            mDb.getWritableDatabase().endTransaction();
         }
         catch (Exception ee)
         {
            // noop
         }
      }

      return isReturn;
   }
}
