package com.velralor.pos.ipc;

import app.log.AppLog;
import app.log.DeviceHelper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;
import androidx.compose.material3.d;

import com.velralor.pos.alarmmanager.AlarmOperations;
import com.velralor.pos.common.Cryption;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class POSDataProvider	
	extends ContentProvider {
	
	private ThreadLocal<Boolean> mSetHappyHourFlag;

	private final ThreadLocal<Set<Uri>> mChangedUris;
	private final ThreadLocal<Set<Integer>> mChangedAction;

	private void setHappyHour(boolean happyHour) {
		if(mSetHappyHourFlag == null) {
			mSetHappyHourFlag = new ThreadLocal<>();
		}
		mSetHappyHourFlag.set(happyHour);
	}
	
	/**
	 * Qualifies the requested columns with the table name given by the static final TABLE field of the contract class.
	 * Returns an empty array when no columns are given or the table name cannot be read.
	 */
	private String[] replaceAllColumns(String[] aColumns, Class<?> table) {
		Set<String> lColums = new HashSet<>();
		if(aColumns != null) {
			Set<String> lRequested = new HashSet<>(Arrays.asList(aColumns));
			
			String lTableName = null;
			try {
				Field f = table.getDeclaredField("TABLE");
				int modifiers = f.getModifiers();
				
				if(Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
					try { lTableName = (String) f.get(null); } catch (Exception e) {}
				}				
			} catch (NoSuchFieldException e) {
				AppLog.logException("POSDataProvider", e);
			}
			
			if(lTableName != null) {
				Field[] lFields = table.getDeclaredFields();
				for (Field field : lFields) {
					int lModifiers = field.getModifiers();
					if(Modifier.isStatic(lModifiers) && Modifier.isFinal(lModifiers)) {
						String lName = null;
						try { lName = (String) field.get(null); } catch (Exception e) {}
						
						if(lName != null && !lName.contains(".")){
							if(lRequested.contains(lTableName+"."+lName)) {
								lColums.add(lName);
							}
							else if(lRequested.contains(lName)) {
								lColums.add(lTableName+"."+lName+" AS "+lName);
							}
						}
					}
				}	
				
				for (String string : lRequested) {
					if(lColums.contains(string) != true && lColums.contains(lTableName+"."+string+" AS "+string) != true) {
						lColums.add(string);
					}
				}
			}			
		}

		return lColums.toArray(new String[lColums.size()]);
	}
	
	private String[] replaceColumns(String[] aColumns, String aColumn, String aTable, String aNewColumn) {
		if(aColumns != null) {
			String[] lColums = new String[aColumns.length];
			for (int i = 0; i < aColumns.length; i++) {
				if(aColumns[i].equals(aColumn) || aColumns[i].equals(aTable+"."+aColumn))
					lColums[i] = aNewColumn;
				else
					lColums[i] = aColumns[i];
			}
			
			return lColums;
		}
		
		return null;
	}
	
	private String[] replaceDuplicates(String[] aColumns, String aColumn, String aNewColumn) {
		if(aColumns != null) {
			LinkedHashSet<String> lSet = new LinkedHashSet<String>();
			
			for (int i = 0; i < aColumns.length; i++) {
				if(lSet.contains(aColumns[i]) && aColumns[i].contains(aColumn)) {
					int lTabIdx = aColumns[i].indexOf('.');
					if(lTabIdx != -1) {
						lSet.add(aNewColumn + aColumns[i].substring(lTabIdx));
					}
					else {
						lSet.add(aColumns[i]);
					}
				}
				else {
					lSet.add(aColumns[i]);
				}
			}
			
			return lSet.toArray(new String[lSet.size()]);
		}

		return null;
	}
	
	/**
	 * Returns the text between the last aEnd and the last aStart before it, or null if one of them is missing.
	 */
	private String substringBetween(String aText, String aStart, String aEnd) {
		if(aText != null && aStart != null && aEnd != null) {
			int lEndIdx = aText.lastIndexOf(aEnd);
			if(lEndIdx != -1) {
				int lStartIdx = aText.lastIndexOf(aStart, lEndIdx);
				if(lStartIdx != -1) {
					return aText.substring(aStart.length() + lStartIdx, lEndIdx);
				}
			}
		}
		
		return null;
	}
	
	private int updateIdInt(SharedSQLiteDatabase database, int aMatch, String aId, String aIdColumn, String aTable, String aSelection,
			String[] aSelectionArgs, Uri aUri, ContentValues aValues, int aAction, Set<String> aReplaceKeys, String aStatusColumn, String[] aDependentTables) {
		if(TextUtils.isEmpty(aSelection)) {
			return updateInt(database, aMatch, aTable, aIdColumn+"=?", new String[]{aId}, aUri, aValues, aAction, aReplaceKeys,
					aStatusColumn, aDependentTables);
		}
		
		String[] lArgs = new String[(aSelectionArgs != null ? aSelectionArgs.length : 0) + 1];
		lArgs[0] = aId;
		if(aSelectionArgs != null) {
			System.arraycopy(aSelectionArgs, 0, lArgs, 1, aSelectionArgs.length);
		}
		
		return updateInt(database, aMatch, aTable, aIdColumn+"=? and ("+aSelection+")", lArgs, aUri, aValues, aAction, aReplaceKeys, aStatusColumn, aDependentTables);
	}
	
	private int updateInt(SharedSQLiteDatabase database, int aMatch, String aTable, String aSelection, String[] aSelectionArgs, Uri aUri,
			ContentValues aValues, int aAction, Set<String> aReplaceKeys, String aStatusColumn, String[] aDependentTables) {
		if(!applyingBatch()) {
			mChangedUris.set(new HashSet<>());
			mChangedAction.set(new HashSet<>());
		}
		
		try {
			String lWhere = aSelection != null ? aSelection : "";
			boolean lIsProducts = uriTypeMatch(aMatch, 50);
			
			String lWherePart;
			String lStatusPart;
			if(aStatusColumn != null) {
				if(lWhere.length() > 0) {
					lWherePart = " WHERE ".concat(lWhere);
					if(lWhere.contains(aStatusColumn)) {
						lStatusPart = "";
					}
					else if(lIsProducts) {
						lStatusPart = " AND (("+aStatusColumn+">=2 AND _p_happyhour_id=0) OR ("+aStatusColumn
								+">=2 AND _p_happyhour_id>0  AND _p_happyhour_produkt_id>0))";
					}
					else {
						lStatusPart = " AND "+aStatusColumn+"=2";
					}
				}
				else {
					lStatusPart = lIsProducts
							? " WHERE (("+aStatusColumn+">=2 AND _p_happyhour_id=0) OR ("+aStatusColumn
							+">=2 AND _p_happyhour_id>0  AND _p_happyhour_produkt_id>0))"
							: " WHERE "+aStatusColumn+"=2";
					lWherePart = "";
				}
			}
			else {
				lStatusPart = "";
				lWherePart = "";
			}
			
			String[] lWhereArgs = lWherePart.length() > 0 ? aSelectionArgs : null;
			
			Cursor lCountCursor = getSharedReadableDB().rawQuery("SELECT COUNT(*) FROM "+aTable+lWherePart+lStatusPart, lWhereArgs);
			int lCount;
			if(lCountCursor.moveToFirst()) {
				lCount = lCountCursor.getInt(0);
			}
			else {
				lCount = 0;
			}
			lCountCursor.close();
			
			if(uriTypeMatch(aMatch, 100) && aValues.containsKey("u_pwd")) {
				aValues.put("u_pwd", Integer.valueOf(Cryption.decryptGlobal(aValues.getAsInteger("u_pwd").intValue())));
			}
			
			//happy hour price is not a column of the product row, it is handled by insertIntSpecialProduct
			Float lHappyHourPrice = 0.0F;
			if(lIsProducts && aValues.containsKey("p_preis_hh")) {
				lHappyHourPrice = aValues.getAsFloat("p_preis_hh");
				if(lHappyHourPrice == null) {
					lHappyHourPrice = 0.0F;
				}
				aValues.remove("p_preis_hh");
			}
			
			//rows are replaced (old one deactivated, new one inserted) when one of these keys is changed
			boolean lReplace = false;
			if(aReplaceKeys != null) {
				for (String lKey : aReplaceKeys) {
					if(aValues.containsKey(lKey)) {
						lReplace = true;
						break;
					}
				}
			}
			
			if(!applyingBatch()) {
				database.startcommandsequence();
			}
			
			if(lIsProducts || uriTypeMatch(aMatch, 160)) {
				setHappyHour(true);
			}
			
			if(!lReplace) {
				database.update(aTable, aValues, aSelection, aSelectionArgs);
				
				if(lIsProducts) {
					Cursor lHhCursor = getSharedReadableDB().rawQuery("SELECT _id, "+aStatusColumn
							+",_p_happyhour_produkt_id,_p_happyhour_id FROM "+aTable+lWherePart+lStatusPart, lWhereArgs);
					if(lHhCursor.moveToFirst()) {
						do {
							long lHhProductId = lHhCursor.getLong(2);
							long lHhId = lHhCursor.getLong(3);
							if(lHhProductId > 0L && lHhId > 0L) {
								database.update(aTable, aValues, "_id=?", new String[]{String.valueOf(lHhProductId)});
							}
						} while (lHhCursor.moveToNext());
					}
					lHhCursor.close();
				}
			}
			else {
				Cursor lCursor;
				if(lIsProducts) {
					lCursor = getSharedReadableDB().rawQuery("SELECT _id, "+aStatusColumn
							+",_p_happyhour_produkt_id,_p_happyhour_id FROM "+aTable+lWherePart+lStatusPart, lWhereArgs);
				}
				else {
					lCursor = getSharedReadableDB().rawQuery("SELECT _id, "+aStatusColumn+" FROM "+aTable+lWherePart+lStatusPart, lWhereArgs);
				}
				
				//deactivate the old rows
				if(lCursor.moveToFirst()) {
					do {
						String[] lIdArgs = new String[1];
						long lId = lCursor.getLong(0);
						int lStatus = lCursor.getInt(1);
						ContentValues lStatusValues = new ContentValues();
						lStatusValues.put(aStatusColumn, Integer.valueOf(lStatus - 2));
						lStatusValues.put("pk_auto_increment", Long.valueOf(database.getNegSequence()));
						lIdArgs[0] = String.valueOf(lId);
						database.update(aTable, lStatusValues, "_id=?", lIdArgs);
						
						if(lIsProducts) {
							long lHhProductId = lCursor.getLong(2);
							long lHhId = lCursor.getLong(3);
							if(lHhProductId > 0L && lHhId > 0L) {
								database.execSQL("UPDATE "+aTable+" SET "+aStatusColumn+"="+aStatusColumn
										+"-2, pk_auto_increment="
										+String.valueOf(database.getNegSequence())+" WHERE _id="
										+String.valueOf(lHhProductId));
							}
						}
					} while (lCursor.moveToNext());
				}
				lCursor.close();
				
				//insert the new rows with the changed values
				Cursor lRows = getSharedReadableDB().rawQuery("SELECT * FROM "+aTable+lWherePart+lStatusPart, lWhereArgs);
				if(lRows.moveToFirst()) {
					do {
						ContentValues lRowValues = new ContentValues();
						cursorRowToContentValuesEx(lRows, lRowValues);
						Long lOldId = lRowValues.getAsLong("_id");
						lRowValues.remove("_id");
						lRowValues.remove("odoo_create_date");
						lRowValues.remove("odoo_modified_date");
						
						if(lIsProducts) {
							if(!aValues.containsKey("_p_master_produkt_optionen_id")) {
								aValues.put("_p_master_produkt_optionen_id", Integer.valueOf(0));
							}
							if(!aValues.containsKey("_p_happyhour_id")) {
								aValues.put("_p_happyhour_id", Integer.valueOf(0));
								aValues.put(aStatusColumn, Integer.valueOf(3));
							}
							else {
								Long lHhId = aValues.getAsLong("_p_happyhour_id");
								if(lHhId == null || lHhId.longValue() == 0L) {
									aValues.put("p_aktiv", Integer.valueOf(3));
								}
							}
						}
						
						lRowValues.putAll(aValues);
						long lNewId = database.insert(aTable, null, lRowValues);
						
						if("produkte".equals(aTable) || "produktgruppen".equals(aTable)) {
							StringBuilder builder = new StringBuilder();
							builder.append("DBG-61dea7 REPLACE-INSERT table=");
							builder.append(aTable);
							builder.append(" oldId=");
							builder.append(lOldId);
							builder.append(" newId=");
							builder.append(lNewId);
							if(!"produkte".equals(aTable)) {
								builder.append(" pgName=");
								builder.append(lRowValues.getAsString("pg_name"));
								builder.append(" pgAktiv=");
								builder.append(lRowValues.getAsInteger("pg_aktiv"));
							}
							else {
								builder.append(" prodGroupFK=");
								builder.append(lRowValues.getAsLong("_p_produktgruppe_id"));
								builder.append(" issuePlaceFK=");
								builder.append(lRowValues.getAsLong("_p_erzeugerstandort_id"));
								builder.append(" name=");
								builder.append(lRowValues.getAsString("p_name"));
								builder.append(" preis=");
								builder.append(lRowValues.getAsFloat("p_preis"));
								builder.append(" valuesFromCaller=");
								builder.append(aValues);
							}
							DeviceHelper.logDebug("POSDataProvider", builder.toString());
						}
						
						//point the foreign keys of the dependent tables to the new row
						if(aDependentTables != null) {
							for (String lDepTable : aDependentTables) {
								Cursor lSqlCursor = getSharedReadableDB()
										.rawQuery("SELECT sql FROM sqlite_master WHERE name=?", new String[]{lDepTable});
								if(lSqlCursor.moveToFirst()) {
									String lSql = lSqlCursor.getString(0);
									if(lSql != null && lOldId != null) {
										String lFkColumn = substringBetween(lSql, "FOREIGN KEY (",
												")  REFERENCES "+aTable+"(_id)");
										ContentValues lFkValues = new ContentValues();
										lFkValues.put(lFkColumn, Long.valueOf(lNewId));
										lFkValues.put("odoo_modified_date", "remove_odoo_modified_date");
										database.update(lDepTable, lFkValues, lFkColumn+"=?",
												new String[]{String.valueOf(lOldId)});
									}
								}
								lSqlCursor.close();
							}
						}
						
						if(lIsProducts) {
							int lActive;
							int lActiveIdx = lRows.getColumnIndex("p_aktiv");
							if(lActiveIdx < 0) {
								lActive = 3;
							}
							else {
								lActive = lRows.getInt(lActiveIdx);
							}
							
							if(lRowValues.containsKey("odoo_id")) {
								Long lOdooId = lRowValues.getAsLong("odoo_id");
								if(lOdooId == null) {
									lOdooId = 0L;
								}
								float lPrice = lHappyHourPrice;
								long lOdooIdValue = lOdooId;
								insertIntSpecialProduct(database, aTable, lNewId, aValues, lPrice, lActive, lOdooIdValue);
							}
						}
					} while (lRows.moveToNext());
				}
				lRows.close();
			}
			
			ArrayList<Uri> lUris;
			if(aUri != null) {
				lUris = new ArrayList<>(Arrays.asList(new Uri[]{aUri}));
			}
			else {
				lUris = null;
			}
			
			//keep the optional flag of the master product options in sync
			if(uriTypeMatch(aMatch, 180) && aValues.containsKey("pog_optional")) {
				Cursor lOptCursor = getSharedReadableDB()
						.rawQuery("SELECT _pog_master_produkt_optionen_id,_id FROM "+aTable+lWherePart+lStatusPart, lWhereArgs);
				if(lOptCursor.moveToFirst()) {
					do {
						String[] lMasterArgs = new String[1];
						long lMasterId = lOptCursor.getLong(0);
						long lId = lOptCursor.getLong(1);
						lMasterArgs[0] = String.valueOf(lMasterId);
						Boolean lOptional = aValues.getAsBoolean("pog_optional");
						if(lOptional == null) {
							lOptional = Boolean.FALSE;
						}
						
						if(lOptional) {
							Cursor lGroupCursor = getSharedReadableDB()
									.rawQuery("SELECT _pog_master_produkt_optionen_id,_id FROM "+aTable
									+lWherePart+lStatusPart+" AND _pog_master_produkt_optionen_id="+lMasterId, lWhereArgs);
							if(lGroupCursor.moveToFirst()) {
								boolean lAllOptional = true;
								do {
									lAllOptional &= lId != lGroupCursor.getLong(1) ? lGroupCursor.getInt(0) > 0
											: lOptional.booleanValue();
								} while (lGroupCursor.moveToNext());
								ContentValues lMasterValues = new ContentValues();
								lMasterValues.put("mpo_optional", Boolean.valueOf(lAllOptional));
								lMasterValues.put("odoo_modified_date", "remove_odoo_modified_date");
								database.update("master_produkt_optionen", lMasterValues, "_id=?", lMasterArgs);
							}
							lGroupCursor.close();
						}
						else {
							ContentValues lMasterValues = new ContentValues();
							lMasterValues.put("mpo_optional", lOptional);
							lMasterValues.put("odoo_modified_date", "remove_odoo_modified_date");
							database.update("master_produkt_optionen", lMasterValues, "_id=?", lMasterArgs);
						}
					} while (lOptCursor.moveToNext());
				}
				lOptCursor.close();
			}
			
			if(!applyingBatch()) {
				if(!database.closecomandsequence(getAction(aAction), lUris)) {
					database.manualReleaseCommandSequenceLock();
					lCount = 0;
				}
				else if(getHappyHour()) {
					new AlarmOperations();
					AlarmOperations.cancelAlarms(getContext().getApplicationContext());
					AlarmOperations.scheduleAlarms(getContext().getApplicationContext());
				}
				setHappyHour(false);
			}
			else {
				mChangedUris.get().add(aUri);
				mChangedAction.get().add(aAction);
			}
			
			return lCount;
		} catch (Exception e) {
			AppLog.logException("POSDataProvider", e);
			database.manualReleaseCommandSequenceLock();
			throw new SQLException(d.B("Failed to update a record into ", aTable));
		}
	}
}
