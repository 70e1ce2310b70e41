package com.velralor.pos.ipc;

import logging.QuickToast;
import app.storage.CloudSupporter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.velralor.pos.alarmmanager.AlarmOperations;
import com.velralor.pos.common.Cryption;
import com.velralor.shareddb.databasehelper.SQLArgs;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;
import com.velralor.shareddb.support.ServiceSupporter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class POSDataProvider extends ContentProvider {
	private ThreadLocal<Boolean> mSetHappyHourFlag;
	private final ThreadLocal<Set<Uri>> mChangedUris;
	private final ThreadLocal<Set<Integer>> mChangedAction;
	private ThreadLocal<HashMap<String,Integer>> mOrderMap;
	
	// Master-Produkt-Optionen
	// optionale P-Optionen Gruppe
	private void calcMPOOptionalFromSet(SharedSQLiteDatabase sdb,long masterId,boolean pog_optional){
		boolean mpo_optional_tmp;
		mpo_optional_tmp = pog_optional;
		SQLiteDatabase db = getSharedReadableDB();
	    Cursor cursor = db.rawQuery("SELECT pog_optional"  + 
	    		" FROM produkt_optionen_gruppe"+
	    		" WHERE _pog_master_produkt_optionen_id=?" + 
	    		"",
	    		new String[] { String.valueOf(masterId) });
	    
	    if (cursor.moveToFirst()) {
			do{
				mpo_optional_tmp &= (cursor.getInt(0) > 0);
			}while(cursor.moveToNext());
			{
				ContentValues values = new ContentValues();
				values.put("mpo_optional", mpo_optional_tmp);
				sdb
						.update("master_produkt_optionen", values, "_id=?", 
								new String[]{String.valueOf(masterId)});
			}
	    }else{
			Cursor masterCursor = db.rawQuery("SELECT mpo_optional" + 
		    		" FROM master_produkt_optionen"+
		    		" WHERE _id="+masterId+"" +
		    		"",
		    		null);
			if(masterCursor.moveToFirst()){
				mpo_optional_tmp &= (masterCursor.getInt(0) > 0);
				{
					ContentValues values = new ContentValues();
					values.put("mpo_optional", mpo_optional_tmp);
					sdb
							.update("master_produkt_optionen", values, "_id=?",
									new String[]{String.valueOf(masterId)});
				}
			}
			masterCursor.close();
	    }
	    cursor.close();
	}
	
	private boolean containColumnFromClass(String[] columns,String fieldName) {
		try{
		if(columns != null){
			HashSet<String> s = new HashSet<String>(Arrays.asList(columns));
			if(s.contains(fieldName))
				return true;
		}
	}catch(Exception ex){
	}
		
		return false;
	}

	
	private boolean containColumns(String[] columns,String fieldName,String prefix) {
		if(columns != null){
			HashSet<String> s = new HashSet<String>(Arrays.asList(columns));
			if(s.contains(fieldName) || s.contains(prefix+"."+fieldName))
				return true;
		}
		return false;
	}
	
	private boolean containColumnsFromClass(ContentValues values,Class createClass){
		final String[] valueNames = new String[values.size()];
		Iterator<String> names = (Iterator<String>)values.keySet().iterator();
		int x;
		
		x = -1;
		while(names.hasNext()){
			valueNames[++x] = names.next();
		}
		
		return containColumnsFromClass(valueNames,createClass);
	}
	
	@SuppressWarnings("deprecation")
	private void cursorRowToContentValuesEx(Cursor cusor, ContentValues values) {
		AbstractWindowedCursor mCursor = null;
		if(cusor instanceof AbstractWindowedCursor){
			mCursor = (AbstractWindowedCursor)cusor;
		}
		
		String[] columns_arr = cusor.getColumnNames();
		int columns_arr_length = columns_arr.length;
		
		for (int i = 0; i < columns_arr_length; i++) {
			if(mCursor != null && mCursor.isBlob(i))
				values.put(columns_arr[i], cusor.isNull(i) ? null : cusor
					.getBlob(i));
			else
				values.put(columns_arr[i], cusor.isNull(i) ? null : cusor
					.getString(i));
		}
	}

	private int deleteIdInt(SharedSQLiteDatabase db,int uriType,String Identity,String IdentityField,String tableName,String selection,String[] selectionArgs,
			Uri uri,String deleteApplyCounterName,int action) {
		if (TextUtils.isEmpty(selection)) {
			selection = IdentityField+"=?";
			selectionArgs = new String[]{Identity};
			return deleteInt(db,uriType,tableName
					, selection , selectionArgs ,uri,deleteApplyCounterName,action);
		} else {
			return deleteInt(db,uriType,tableName
					, IdentityField+"=? and ("+selection+")" , prependArg(Identity, selectionArgs) ,uri,deleteApplyCounterName,action);
		}
	}

	private String[] prependArg(String first, String[] rest) {
		int restLength = rest != null ? rest.length : 0;
		String[] args = new String[restLength + 1];
		args[0] = first;
		if (restLength > 0)
			System.arraycopy(rest, 0, args, 1, restLength);
		return args;
	}
	
	private int deleteInt(SharedSQLiteDatabase db,int uriType,String tableName,String selection,String[] selectionArgs
			,Uri uri,String deleteApplyCounterName,int action) {
		int returnvalue = 0;
		try {
			Cursor cr ;
			if(!applyingBatch()){
				mChangedUris.set(new HashSet<Uri>());
				mChangedAction.set(new HashSet<Integer>());
			}
			if(deleteApplyCounterName != null){
			ContentValues cv = new ContentValues();
			cv.put(deleteApplyCounterName,deleteApplyCounterName+"-"+String.valueOf(2));
			if(uriTypeMatch(uriType, 50)){
				cr = getSharedReadableDB().query(tableName,new String[]{"_p_happyhour_produkt_id", "_p_happyhour_id"}, selection, selectionArgs, null, null, null);
				if(cr.moveToFirst()){
					do{
						long happyhourID = cr.getLong(0);
						long HappyhourIdEx = cr.getLong(1);
						if(happyhourID > 0 && HappyhourIdEx > 0)
							returnvalue = db.update(tableName,cv
								,"_id=?"
								,new String[]{String.valueOf(happyhourID)});

					}while(cr.moveToNext());
				}
				cr.close();
				
			}
			String queryTxt = "";
			if(uriTypeMatch(uriType, 50)){
				queryTxt = deleteApplyCounterName + "=3";
			}else{
				queryTxt = deleteApplyCounterName + "=2";
			}
			
			String[] queryArgs = null;
			if(!TextUtils.isEmpty(selection)){
				queryTxt += " AND (" + selection + ")";
				queryArgs = selectionArgs;
			}
			cr=getSharedReadableDB().rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE " + queryTxt,queryArgs);
            if (cr.moveToFirst()) {
            	returnvalue = cr.getInt(0);
            }
			cr.close();
			ContentValues counterValues = new ContentValues();
			counterValues.put(deleteApplyCounterName, uriTypeMatch(uriType, 50) ? 1 : 0);
			if( db.update(tableName, counterValues, queryTxt, queryArgs) < 0){
				returnvalue = 0;
			}
			}
			else{
				returnvalue = db.delete(tableName, selection, selectionArgs);
			}
			
			ArrayList<Uri> uriArray = null;
			if(uri != null)
				 uriArray = new ArrayList<Uri>(Arrays.asList(uri));
			if(!applyingBatch()){
				if(!db.closecomandsequence(getAction(action), uriArray)){
					db.manualReleaseCommandSequenceLock();
					return 0;
				}
			}else{
				mChangedUris.get().add(uri);
				mChangedAction.get().add(action);
			}
			return returnvalue;
		} catch (Exception e) {
			db.manualReleaseCommandSequenceLock();
			throw new SQLException("Failed to delete a record from: "
					+ tableName);
		}
	}
	private SQLArgs getAction(int action){
		SQLArgs q = null;
		if(action != -1){
			q = new SQLArgs();
			q.info = action;
		}
		return q;
	}
	private String getField(Field field){
		String fieldName = null;
		int modifiers = field.getModifiers();
		if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
			try {
				fieldName = (String) field.get(null);
			} catch (Exception e) {
			}
		}
		return fieldName ;
	}

	private boolean getHappyHour(){
		try{
		if(mSetHappyHourFlag != null)
			return mSetHappyHourFlag.get();
		}catch (Exception e) {
	}
		return false;
	}

	private int getNewOrder(String db,String order_field,boolean increase_seqences){
		 int order = 0;
		 try{
		  	Cursor cursor = getSharedReadableDB().rawQuery("SELECT MAX("+order_field+") FROM "+db,null);
            if (cursor.moveToFirst()) {
            	order = cursor.getInt(0) + 1;
            }else
            	order = 0;
            cursor.close();

            if(increase_seqences){
            	HashMap<String,Integer> map = mOrderMap.get();
            	Integer o = map.get(db);
            	if(o == null)
            		o = 0;
            	o = o + 1;
            	map.put(db, o);
            	order += o;
            }
		}catch(Exception ex){
			QuickToast.logException("POSDataProvider", ex);
		}
		return order;
	}

	private SQLiteDatabase getSharedReadableDB() {
		try{
			if(!ServiceSupporter.hasinstance())
				throw new SQLException("getSharedReadableDB(), Database service not running 4");
			ServiceSupporter supporter = ServiceSupporter.getinstance(getContext().getApplicationContext());
			if(supporter == null || !supporter.isknotengeRunning())
				throw new SQLException("getSharedReadableDB(), Database service not running 1");
			SharedDataBaseOpenHelper dbHelper = supporter.getdatabasehelper();
			if(dbHelper ==  null)
				throw new SQLException("getSharedReadableDB(), Database service not running 2");
			SQLiteDatabase readableDB =dbHelper.getReadableDatabase();
			if(readableDB ==  null)
				throw new SQLException("getSharedReadableDB(), Database service not running 3");
			return readableDB;
		}catch (Exception e) {
			QuickToast.logException("POSDataProvider", e);
		}
		return null;
	}
	
	private SharedSQLiteDatabase getSharedWritableDB() {
		try{
			if(!ServiceSupporter.hasinstance())
				throw new SQLException("getSharedWritableDB(), Database service not running 4");
			ServiceSupporter supporter = ServiceSupporter.getinstance(getContext().getApplicationContext());
			if(supporter == null || !supporter.isknotengeRunning())
				throw new SQLException("getSharedWritableDB(), Database service not running 1");
			SharedDataBaseOpenHelper dbHelper = supporter.getdatabasehelper();
			if(dbHelper ==  null)
				throw new SQLException("getSharedWritableDB(), Database service not running 2");
			SharedSQLiteDatabase writeableDB = dbHelper.getWritableDatabase();
			if(writeableDB ==  null)
				throw new SQLException("getSharedWritableDB(), Database service not running 3");
			return writeableDB;
		}catch (Exception e) {
			QuickToast.logException("POSDataProvider", e);
		}
		return null;
	}
	
	
	private String getTableField(Class createClass){
		String TABLE = null;
		Field tableField;
		try {
			tableField = createClass.getDeclaredField("TABLE");
			int modifiers = tableField.getModifiers();
			if (Modifier.isStatic(modifiers)) {
				if(Modifier.isFinal(modifiers))
				try {
					TABLE= (String) tableField.get(null);
				} catch (Exception e) {
				}
			}
		} catch (NoSuchFieldException e) {
			QuickToast.logException("POSDataProvider", e);
			return TABLE;
		}
		return TABLE;
	}

	private String getTableNameFromUri(int uri){

		String tableName = null;
		switch(uri){

			case 10 :
				tableName = "bezahlart";
			break;			
			case 20 :
				tableName = "stornogrund";
			break;	
			case 30 :
				tableName = "rabatte";
			break;
			case 40 :
				tableName = "kunden";
			break;
			case 50 :
				tableName = "produkte";
			break;		
			case 60 :
				tableName = "produktgruppen";
			break;	
			case 70 :
				tableName = "produkt_optionen";
			break;	

			case 100 :
				tableName = "user";
			break;
			case 110 :
				tableName = "geraete";
			break;
			case 120 :
				tableName = "ziel";
			break;
			case 140 :
				tableName = "erzeugerstandort";
			break;
			case 150 :
				tableName = "ziel_gruppen";
			break;
			case 160 :
				tableName = "happyhour";
			break;			
			case 170 :
				tableName = "gang";
			break;			
			case 180 :
				tableName = "produkt_optionen_gruppe";
			break;			
			case 190 :
				tableName = "produkt_optionen_produkt_optionen_gruppe";
			break;
			case 200 :
				tableName = "master_produkt_optionen";
			break;	

			case 250 :
				tableName = "konfiguration";
			break;
			case 270 :
				tableName = "produkt_variant_produkt";
			break;			
			case 280 :
				tableName = "produkt_variant";
			break;	
			case 290 :
				tableName = "gutschein";
			break;		
			case 300 :
				tableName = "produkte_filter";
			break;			
			case 0 :
				tableName = "printer";
			break;
	}

		return tableName;
	}
	
	private Uri insertInt(SharedSQLiteDatabase db,int uriType,String tableName,Uri uri,Uri baseUri,ContentValues values,String order_field,int action,boolean b,String delete_row_field) throws SQLException {
		Uri returnUri = null;
		long aff = 0;
		try {
			
			boolean dbchanged = false; // chheck ob fuer die db update noetig sind
			
			if(uriTypeMatch(uriType, 100)){
				if (values.containsKey("u_pwd"))
					values.put("u_pwd", Cryption
						.decryptGlobal((Integer) values.getAsInteger("u_pwd")));
			}
			
			Long odoo_id = null;
			int delete_row_value = 2;
			if(delete_row_field != null && !values.containsKey(delete_row_field)){
				if(uriTypeMatch(uriType, 50))
					delete_row_value = 3;
				values.put(delete_row_field, delete_row_value);
			}
				
			Float preis = 0.0f;
			if(uriTypeMatch(uriType, 50) && values.containsKey("p_preis_hh")){
				preis = values.getAsFloat("p_preis_hh");
				if(preis == null){
					preis = 0.0f;
				}
				values.remove("p_preis_hh");
			}
			
			if(applyingBatch() || b){
				
					if(order_field != null && !values.containsKey(order_field))
						values.put(order_field, getNewOrder(tableName,order_field, true));

					if(uriTypeMatch(uriType, 200))
							values.put("mpo_optional", true);
					
					aff  = db.insert(tableName, null, values);
					if(uriTypeMatch(uriType, 50)){
						odoo_id = null;
						if(values.containsKey("odoo_id")){
							odoo_id = values.getAsLong("odoo_id");
							if(odoo_id == null)
								odoo_id = 0l;
						}
						dbchanged =	insertIntSpecialProduct(db,tableName,aff,values,preis,delete_row_value,(odoo_id != null ? odoo_id : 0l));
						setHappyHour(true);
					}else if(uriTypeMatch(uriType, 180)){
						Long MasterOptId = 0l;
						try{
						if(values.containsKey("_pog_master_produkt_optionen_id"))
							MasterOptId = values.getAsLong("_pog_master_produkt_optionen_id");		    	
						}catch(Exception ex){
							QuickToast.logException("POSDataProvider", ex);
						}
						if(MasterOptId != null && MasterOptId > 0){ 
							Boolean pog_optional = values.getAsBoolean("pog_optional");
							calcMPOOptionalFromSet(db, MasterOptId,pog_optional != null ? pog_optional : false);
						}
						dbchanged = false;
					}else if(uriTypeMatch(uriType, 160)){
						setHappyHour(true);
					}else
						dbchanged = false;
					

					mChangedUris.get().add(uri);
					mChangedAction.get().add(action);
				
					returnUri = ContentUris.withAppendedId(baseUri, aff);
					
					if(dbchanged){
						new CloudSupporter(getContext().getApplicationContext()).syncProductsOffline2(getCallingPackage());
					}
					return returnUri;
				
			}else{
				mChangedUris.set(new HashSet<Uri>());
				mChangedAction.set(new HashSet<Integer>());
				db.startcommandsequence();

				if(order_field != null && !values.containsKey(order_field))
					values.put(order_field, getNewOrder(tableName,order_field, false));

				if(uriTypeMatch(uriType, 200))
						values.put("mpo_optional", true);
				
				aff  = db.insert(tableName, null, values);
				if(uriTypeMatch(uriType, 50)){
					odoo_id = null;
					if(values.containsKey("odoo_id")){
						odoo_id = values.getAsLong("odoo_id");
						if(odoo_id == null)
							odoo_id = 0l;
					}
					dbchanged =	insertIntSpecialProduct(db,tableName,aff,values,preis,delete_row_value,(odoo_id != null ? odoo_id : 0l));
					setHappyHour(true);
				}else if(uriTypeMatch(uriType, 180)){
					Long MasterOptId = values.getAsLong("_pog_master_produkt_optionen_id");
					if(MasterOptId != null && MasterOptId > 0){ 
						Boolean pog_optional = values.getAsBoolean("pog_optional");
						calcMPOOptionalFromSet(db, MasterOptId,pog_optional != null ? pog_optional : false);
					}
					dbchanged = false;
				}else if(uriTypeMatch(uriType, 160)){
					setHappyHour(true);
				}else
					dbchanged = false;
			}
			ArrayList<Uri> uriArray = null;
			if(uri != null)
				 uriArray = new ArrayList<Uri>(Arrays.asList(new Uri[]{uri}));
			boolean closed = db.closecomandsequence(getAction(action), uriArray);
			returnUri = ContentUris.withAppendedId(baseUri, aff);
			returnUri = appendPK(returnUri,tableName,aff);
			if(!closed){
				db.manualReleaseCommandSequenceLock();
				return null;
			}
			if(getHappyHour()){
				new AlarmOperations();
				AlarmOperations.scheduleAlarms(getContext().getApplicationContext());
				AlarmOperations.scheduleAlarmsManual(getContext().getApplicationContext());
			}
			setHappyHour(false);
			if(dbchanged){
				new CloudSupporter(getContext().getApplicationContext()).syncProductsOffline2(getCallingPackage());
			}
		} catch (Exception e) {
			QuickToast.logException("POSDataProvider", e);
			db.manualReleaseCommandSequenceLock();
			throw new SQLException("Failed to add a record into: " + tableName);
		}
		
		return returnUri;
	}
		
	private boolean insertIntSpecialProduct(SharedSQLiteDatabase db,String tableName,final long id, ContentValues values,float pref,int action,long odoo_id){
		boolean dbchanged = false;
		Float preis = values.getAsFloat("p_preis");
		String odoo_modified_date = values.getAsString("odoo_modified_date");
		if(preis == null){
			ContentValues cv = new ContentValues();
			if(odoo_modified_date != null)
				cv.put("odoo_modified_date", odoo_modified_date);
			cv.put("_p_happyhour_produkt_id", id);
			db.update(tableName, cv, "_id=?", new String[]{String.valueOf(id)});
			dbchanged = true;
		}else{
			boolean resetHappyHour = true;
			if(values.containsKey("_p_happyhour_id")){
				Long happyhourId = values.getAsLong("_p_happyhour_id");
				if(happyhourId != null && happyhourId > 0){
					long returnvalue = 0l;

					int action_tmp_org = 3;
					int action_tmp = 2;
					if(action == 2){
						action_tmp_org = 2;
						action_tmp = 3;
					}

					ContentValues cv = new ContentValues();
					cv.putAll(values);
					cv.put("p_aktiv", action_tmp);
					cv.put("p_preis", pref);
					cv.put("pk_auto_increment",db.getNegSequence());
					cv.put("odoo_id",odoo_id);

					returnvalue = db.insert(tableName, null, cv);
					cv = new ContentValues();
					cv.put("p_aktiv", action_tmp_org);
					cv.put("_p_happyhour_produkt_id", returnvalue);
					if(odoo_modified_date != null)
						cv.put("odoo_modified_date", odoo_modified_date);
					db.update(tableName, cv, "_id=?", new String[]{String.valueOf(id)});
					resetHappyHour = false;
				}
			}

			if(resetHappyHour){
				ContentValues cv = new ContentValues();
				cv.put("_p_happyhour_produkt_id", 0);
				if(odoo_modified_date != null)
					cv.put("odoo_modified_date", odoo_modified_date);
				db.update(tableName, cv, "_id=?", new String[]{String.valueOf(id)});
			}
		}
		values.put("p_aktiv", action);
		return dbchanged;
	}
	
	private String[] removeColumns(String[] columns,String fieldName,String prefix) {
		if(columns != null){
			LinkedHashSet<String> s = new LinkedHashSet<String>(Arrays.asList(columns));
			if(s.contains(fieldName) || s.contains(prefix+"."+fieldName)){
				s.remove(fieldName);
				String [] c = new String[s.size()];
				return s.toArray(c);
			}
		}
		return columns;
	}
}
