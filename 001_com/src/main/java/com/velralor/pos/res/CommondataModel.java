/*
 * Maps configuration records, each a type, a value and an optional value, between the table
 * htspos_commondata and konfiguration through POSModel. The overrides allow only updates under
 * Local, and creates and updates under POS. Deletes are refused on both sides.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.storage.ColumnType;
import app.storage.ColumnDef;

/**
 * Parameterdaten
 */
public class CommondataModel extends POSModel {

   /**
    * Each ColumnDef pairs a name and type on one side with a name and type on the other; here all
    * three columns are strings with the same name on both sides.
    */
   ColumnDef k_konfigurations_typ = new ColumnDef("k_konfigurations_typ",
         ColumnType.TString, "k_konfigurations_typ", ColumnType.TString);
   ColumnDef k_konfigurations_wert = new ColumnDef("k_konfigurations_wert",
         ColumnType.TString, "k_konfigurations_wert", ColumnType.TString);
   ColumnDef k_konfigurations_wert_opt = new ColumnDef("k_konfigurations_wert_opt",
         ColumnType.TString, "k_konfigurations_wert_opt", ColumnType.TString);

   /**
    * Konstruktor
    * @param btx Aktuelle Activity
    */
   public CommondataModel(Context btx) {
      super(btx);

      String tableName = "htspos_commondata";
      String pName = "konfiguration";

      init(tableName, pName, null, null);
   }

   @Override
   public boolean allowCreateRecordOnLocal() {
      return false;
   }

   @Override
   public boolean allowUpdateRecordOnLocal() {
      return true;
   }

   @Override
   public boolean allowDeleteRecordOnLocal() {
      return false;
   }

   @Override
   public boolean allowCreateRecordOnPOS() {
      return true;
   }

   @Override
   public boolean allowUpdateRecordOnPOS() {
      return true;
   }

   @Override
   public boolean allowDeleteRecordOnPOS() {
      return false;
   }

}
