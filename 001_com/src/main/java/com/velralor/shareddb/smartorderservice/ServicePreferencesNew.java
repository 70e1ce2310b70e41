/*
 * Keeps the service's settings as typed key/value pairs in one private SharedPreferences file and
 * mirrors every write into a blob table reached through ServiceStatesDBOpenHelper. Each public
 * getter or setter maps to a key prefixed with "globalprefskey_". Reads try SharedPreferences
 * first, then the deserialized blob, then a per-key default. getinstance or newinstance must run
 * before any getter or setter, because all of them use the static mPref those two open. On the
 * first getinstance against an unversioned file, values from ServicePreferences are copied over,
 * and the version marker is written in the same commit.
 */
package com.velralor.shareddb.smartorderservice;

import app.log.AppLog;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.velralor.shareddb.support.Support;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance fields. The single instance only routes calls to the shared static preferences
 * file and the blob store, so the Context passed to each method is what reaches the database.
 */
public class ServicePreferencesNew
{
  private static final String TAG = "ServicePreferencesNew";

  /**
   * Serves both as the SharedPreferences file name and as the key prefix, so key "dbPath" is
   * stored as "globalprefskey_dbPath" in the file and in the blob table.
   */
  private static final String GLOBALPREFS_KEY = "globalprefskey";
  /**
   * Key suffix of the migration marker. A missing or 0 value makes getinstance copy the old
   * ServicePreferences values.
   */
  private static final String PREFERENCE_VERSION_TAG = "prefVersion";
  /**
   * Written as the marker after migration and by newinstance. Any non-zero value makes getinstance
   * skip migration.
   */
  private static final int PREFERENCE_VERSION = 1;
  
  private static final int PRINTSERVICE_DEFAULT_CONNECT_TIMEOUT = 6000;  // 6 Sek
  /**
   * Used by setPrintStatusTimeout when it is given 0, in the same milliseconds unit as the connect
   * timeout.
   */
  private static final int PRINTSERVICE_DEFAULT_STATUS_TIMEOUT = 6000;    
  private static final int PRINTSERVICE_MIN_CONNECT_TIMEOUT = 5000;  // 5 Sek    
  /**
   * Floors used by the print timeout setters. A nonzero value below them is raised, while 0 is
   * replaced by the matching default above.
   */
  private static final int PRINTSERVICE_MIN_STATUS_TIMEOUT = 1500;
  
  /**
   * Opened lazily by getinstance or newinstance and shared by every instance. Any getter or setter
   * called before one of those two dereferences null.
   */
  protected static SharedPreferences mPref;
  /**
   * Upper bound applied by getServerseekdelay.
   */
  private static final int MAX_SERVERSEEK_DELAY = 120000;  // 2min
  
  /**
   * Created at most once, under the class lock, in getinstance or newinstance.
   */
  protected static ServicePreferencesNew m_instance;
  
  /**
   * Reads a Boolean previously written by storeBlob. If the context is null or no blob exists,
   * defaultValue is returned. It is also returned if the blob holds another type, in which case
   * the cast throws and the exception is logged.
   */
  private boolean getBlobBol(Context ctx, String prefName, boolean defaultValue){
	  AppLog.log(TAG, "getBlobBol()");
	  Object val = null;

	  try {
		  if (ctx != null) {
			  byte[] b = ServiceStatesDBOpenHelper.getinstance(ctx).getBlob(prefName);
			  if (b != null) {
				  // The cast expects the boxed type that storeBlob received. setPrefBoolean passes
				  // a boolean, which autoboxes to Boolean, so values written by this class match.
				  val = Support.deserializearray(b); 
				  return (Boolean)val;
			  }
	
		  } else {
			  AppLog.log(TAG, "ctx == null");
		  }
	  } catch (Exception e){
		  AppLog.logException(null, e);
	  }
	  return defaultValue;
  }
  
  /**
   * Same fallback rules as getBlobBol, but for Integer. A blob holding a Long or String yields
   * defaultValue rather than a conversion.
   */
  private int getBlobInt(Context ctx, String prefName, int defaultValue){
      AppLog.log(TAG, "getBlobInt()");
      Object val = null;

      try {
          if (ctx != null) {
              byte[] b = ServiceStatesDBOpenHelper.getinstance(ctx).getBlob(prefName);
              if (b != null) {
                  val = Support.deserializearray(b);
                  return (Integer) val;
              }
          } else {
              AppLog.log(TAG, "ctx == null");
          }
      } catch (Exception e) {
          AppLog.logException(null, e);
      }
      return defaultValue;
  }
  
  /**
   * Long variant. An Integer blob fails the boxed cast and returns defaultValue, since no widening
   * happens through it.
   */
  private long getBlobLong(Context ctx, String prefName, long defaultValue){	  
      AppLog.log(TAG, "getBlobLong()");	  
	  Object val = null;

	  try {
		  if (ctx != null) {
			  byte[] b = ServiceStatesDBOpenHelper.getinstance(ctx).getBlob(prefName);
			  if (b != null) {
				  val = Support.deserializearray(b); 
				  return (Long)val;
			  }
	
		  } else {
			  AppLog.log(TAG, "ctx == null");
		  }
	  } catch (Exception e) {
		  AppLog.logException(null, e);
	  }
	  return defaultValue;
  }
  
  /**
   * String variant, also used by getPrefSerializable to fetch stored JSON text.
   */
  private String getBlobString(Context ctx, String prefName, String defaultValue) {
	  String tag = "ServicePreferencesNew";
	  AppLog.log(tag, "getBlobString()");	    
	  Object val = null;

	  try {
		  if (ctx != null) {
			  byte[] b = ServiceStatesDBOpenHelper.getinstance(ctx).getBlob(prefName);
			  if (b != null) {
				  val = Support.deserializearray(b); 
				  return (String)val;
			  }
	
		  } else {
			  AppLog.log(tag, "ctx == null");
		  }
	  } catch (Exception e) {
		  AppLog.logException(null, e);
	  }
	  return defaultValue;
  }  
  
  /**
   * The existence check decides which store answers. Only when the prefixed key is absent from
   * SharedPreferences is the blob table consulted, so values that exist only there can still be
   * read.
   */
  private boolean getPrefBoolean(Context ctx, String key, boolean defaultValue){
    if (mPref.contains(GLOBALPREFS_KEY  + "_" + key)){
      return mPref.getBoolean(GLOBALPREFS_KEY  + "_" + key, defaultValue);
    }

    return getBlobBol(ctx, GLOBALPREFS_KEY  + "_" + key, defaultValue);
  }
  
  /**
   * Same two-step lookup. If the key is stored in SharedPreferences under another type, getInt
   * throws ClassCastException; it is not caught here and reaches the caller.
   */
  private int getPrefInt(Context ctx, String key, int defaultValue){
    if (mPref.contains(GLOBALPREFS_KEY  + "_" + key)){
    	return mPref.getInt(GLOBALPREFS_KEY  + "_" + key, defaultValue);
    }

    return getBlobInt(ctx, GLOBALPREFS_KEY  + "_" + key, defaultValue);
  }
  
  private long getPrefLong(Context ctx, String key, long defaultValue){
    if (mPref.contains(GLOBALPREFS_KEY  + "_" + key)){
      return mPref.getLong(GLOBALPREFS_KEY  + "_" + key, defaultValue);
    }

    return getBlobLong(ctx, GLOBALPREFS_KEY  + "_" + key, defaultValue);
  }  
  
  /**
   * Returns whatever Gson builds from the stored JSON. If neither store holds the key, the text is
   * "" and Gson yields null, so callers must handle null. With a raw map class, nested JSON
   * objects come back as LinkedTreeMap, which is why the conflict maps use that type.
   */
  private Object getPrefSerializable(Context ctx, String key, Class<?> classOf) {
      String val = "";
      if (mPref.contains(GLOBALPREFS_KEY  + "_" + key)){
        val = mPref.getString(GLOBALPREFS_KEY  + "_" + key, "");
      } else {
        val = getBlobString(ctx, GLOBALPREFS_KEY  + "_" + key, "");
      }

      Gson gson = new Gson();
      Object o = gson.fromJson(val, classOf);

      return o;
  }
  
  /**
   * Same lookup order as getPrefBoolean. The default applies only when both stores lack the key or
   * the blob read fails.
   */
  private String getPrefString(Context ctx, String key, String defaultValue){
    if (mPref.contains(GLOBALPREFS_KEY  + "_" + key)){
      return mPref.getString(GLOBALPREFS_KEY  + "_" + key, defaultValue);
    }

    return getBlobString(ctx, GLOBALPREFS_KEY  + "_" + key, defaultValue);
  }
  
  /**
   * Synchronized so that the lazy open, the one-time migration and the singleton creation cannot
   * interleave between threads. Returns null when the migration throws. In that case nothing from
   * the batch has been committed, the marker stays 0, and the next call tries again.
   */
  public static synchronized ServicePreferencesNew getinstance(Context ctx) {
    if (mPref == null) {
      mPref = ctx.getSharedPreferences(GLOBALPREFS_KEY, ctx.MODE_PRIVATE);
    }
    
    // A marker of 0 also covers a fresh file with no keys at all, so a first run copies whatever
    // the old ServicePreferences reports, defaults included.
    if (mPref.getInt(GLOBALPREFS_KEY + "_" + PREFERENCE_VERSION_TAG, 0) == 0) {
      AppLog.log(TAG, "Alle werte von alten DB (Blob) Werten auf sharedpreferences \u00fcbertragen. Nur beim on the fly update notwendig");
      try {
        // Wenn Version 0. Alle Werte aus den alten ServicePreferences in die sharedpreferences setzen
        ServicePreferences SP = ServicePreferences.getinstance(ctx);
        // All puts go into one editor and are committed together at the end, so the file never
        // holds a partial copy with the marker set.
        SharedPreferences.Editor editor = mPref.edit();
        
        editor.putInt(GLOBALPREFS_KEY  + "_" + "printConnectTimeout",SP.getPrintConnectTimeout());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "printStatusTimeout",SP.getPrintStatusTimeout());
        editor.putBoolean(GLOBALPREFS_KEY  + "_" + "printFastConnectMode",SP.getPrintFastConnectMode());
        
        editor.putBoolean(GLOBALPREFS_KEY  + "_" + "RKSVEnable",SP.getRKSVEnable());
        editor.putString(GLOBALPREFS_KEY  + "_" + "RKSVAESKey",SP.getRKSVAESKey());
        editor.putString(GLOBALPREFS_KEY  + "_" + "RKSVCashId",SP.getRKSVCashId());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "RKSVSignatureDevicePort",SP.getRKSVSignatureDevicePort());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "RKSVSignatureDeviceTimeout",SP.getRKSVSignatureDeviceTimeout());      
        editor.putBoolean(GLOBALPREFS_KEY  + "_" + "RKSVSignatureDeviceStandby",SP.getRKSVSignatureDeviceStandby());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "RKSVSignatureQRSize",SP.getRKSVSignatureQRSize());
        editor.putString(GLOBALPREFS_KEY  + "_" + "RKSVCertSerial",SP.getRKSVCertSerial());      
        editor.putString(GLOBALPREFS_KEY  + "_" + "RKSVDeviceAddress",SP.getRKSVDeviceAddress());
        editor.putString(GLOBALPREFS_KEY  + "_" + "RKSVTurnoverPreviuosReceiptTable",SP.getRKSVTurnoverPreviuosReceiptTable());      
        editor.putString(GLOBALPREFS_KEY  + "_" + "RKSVTurnoverPreviuosReceiptField",SP.getRKSVTurnoverPreviuosReceiptField());
        editor.putString(GLOBALPREFS_KEY  + "_" + "RKSVTurnoverPreviuosReceiptKey",SP.getRKSVTurnoverPreviuosReceiptKey());
        editor.putString(GLOBALPREFS_KEY  + "_" + "RKSVTurnoverValue",SP.getRKSVTurnoverValue());
        editor.putString(GLOBALPREFS_KEY  + "_" + "RKSVPreviuosReceiptValue",SP.getRKSVPreviuosReceiptValue());
        editor.putString(GLOBALPREFS_KEY  + "_" + "RKSVNetPwd",SP.getRKSVNetPwd());
        editor.putString(GLOBALPREFS_KEY  + "_" + "RKSVNetUser",SP.getRKSVNetUser());
        
        editor.putString(GLOBALPREFS_KEY  + "_" + "dbPath", SP.getDbPath());
        editor.putBoolean(GLOBALPREFS_KEY  + "_" + "syncEnable", SP.getSyncEnable());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "syncServerIP", SP.getSyncServerIP());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "syncServerPort", SP.getSyncServerPort());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "syncServerInterval", SP.getSyncServerInterval());
        editor.putString(GLOBALPREFS_KEY  + "_" + "syncServerUserName", SP.getSyncServerUserName());
        editor.putString(GLOBALPREFS_KEY  + "_" + "syncServerPWD", SP.getSyncServerPWD());
        editor.putString(GLOBALPREFS_KEY  + "_" + "syncWorkingDir", SP.getSyncWorkingDir());
        editor.putBoolean(GLOBALPREFS_KEY  + "_" + "lockSSID", SP.getLockSSID());
        editor.putString(GLOBALPREFS_KEY  + "_" + "staticSSID", SP.getStaticSSID());
        editor.putBoolean(GLOBALPREFS_KEY  + "_" + "ipStaticDynamic", SP.getStaticDynamic());
        editor.putBoolean(GLOBALPREFS_KEY  + "_" + "TCPoverUDP", SP.getTCPoverUDP());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "serverIP", SP.getServerIP());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "UDPserverPort", SP.getUDPServerPort());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "UDPclientPort", SP.getUDPClientPort());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "TCPserverPort", SP.getTCPServerPort());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "TCPclientPort", SP.getTCPClientPort());
        editor.putBoolean(GLOBALPREFS_KEY  + "_" + "wifiLockType", SP.getWIFILockType());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "version", SP.getVersion());
        editor.putBoolean(GLOBALPREFS_KEY  + "_" + "istserver", SP.isIstserver());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "geraeteMode", SP.getGeraeteMode());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "geraeteTimeout", SP.getGeraeteTimeout());
        editor.putLong(GLOBALPREFS_KEY  + "_" + "ausgabestelleId", SP.getAusgabestelleId());
        
        // The old store returns a Class, and only its name is kept. A null class becomes "", so
        // getClassvonhomeactivity later yields null through ClassNotFoundException.
        editor.putString(GLOBALPREFS_KEY  + "_" + "Classvonhomeactivity", SP.getClassvonhomeactivity() == null ? "" : SP.getClassvonhomeactivity().getName());
        editor.putString(GLOBALPREFS_KEY  + "_" + "notificationTitle", SP.getNotificationTitle());
        editor.putString(GLOBALPREFS_KEY  + "_" + "notificationText", SP.getNotificationText());
        editor.putString(GLOBALPREFS_KEY  + "_" + "notificationScrollText", SP.getNotificationScrollText());
        editor.putBoolean(GLOBALPREFS_KEY  + "_" + "dbExt", SP.getdbExt());
        editor.putBoolean(GLOBALPREFS_KEY  + "_" + "knotengestartet", SP.isKnotengestartet());
        
        editor.putLong(GLOBALPREFS_KEY  + "_" + "maxbriefdelay", SP.getMaxbriefdelay());
        editor.putString(GLOBALPREFS_KEY  + "_" + "identifier", SP.getIdentifier());
        editor.putString(GLOBALPREFS_KEY  + "_" + "deviceName", SP.getDeviceName());
        editor.putInt(GLOBALPREFS_KEY  + "_" + "pollingdelay", SP.getPollingdelay());
        editor.putBoolean(GLOBALPREFS_KEY  + "_" + "lizenzgestoppt", SP.isLizenzgestoppt());
        
        // Umkonvertierung von HashMap<String, Boolean> auf LinkedTreeMap<String, Boolean>
        HashMap<String, LinkedTreeMap<String, Boolean>> compTableKonv = null;
        // Copies each table's column map into a LinkedTreeMap so the JSON written here reads back
        // in the shape getConflictColumns expects. With no tables, the timeStampCol key is left
        // untouched.
        for (String tableName : SP.timeStampCol.keySet()) {
          LinkedTreeMap<String, Boolean> compColKonv = new LinkedTreeMap<String, Boolean>();
          HashMap<String, Boolean> compCol = SP.timeStampCol.get(tableName);
          
          for (Map.Entry<String, Boolean> e: compCol.entrySet()) {
            compColKonv.put(e.getKey(), e.getValue());
          }
          
          // Der Editor ist noch nicht committed, daher nur einmal aus mPref lesen und danach weiter sammeln
          if (compTableKonv == null) {
            // This empty map only supplies the raw HashMap class for Gson; the next line replaces
            // it with the parse result.
            compTableKonv = new HashMap<String, LinkedTreeMap<String, Boolean>>();
            // Reads any map already committed under timeStampCol so existing tables are kept. An
            // absent key gives "" and therefore null, which is handled just below.
            compTableKonv= new Gson().fromJson(mPref.getString(GLOBALPREFS_KEY + "_timeStampCol", ""), compTableKonv.getClass());
          }
          
          if (compTableKonv == null) {
            compTableKonv = new HashMap<String, LinkedTreeMap<String,Boolean>>();
          }
          // Each pass adds one table and rewrites the whole JSON into the editor. The last
          // putString wins, so with tables A and B the committed value holds both.
          compTableKonv.put(tableName, compColKonv);
          editor.putString(GLOBALPREFS_KEY  + "_timeStampCol", new Gson().toJson(compTableKonv));
        }
        
        // Written last in the same batch, so a failure before commit leaves the marker at 0.
        editor.putInt(GLOBALPREFS_KEY  + "_" + PREFERENCE_VERSION_TAG, PREFERENCE_VERSION);
        editor.commit();
        AppLog.log(TAG, "\u00dcbertragung auf sharedpreferences fertig");
      } catch (Exception e){
          AppLog.logException(null, e);
    	  // Callers receive null here instead of an instance and must check for it.
    	  return null;
      }
    }

      // Reached after the migration succeeds or is skipped; later calls reuse the same object.
      if (m_instance == null) {
          m_instance = new ServicePreferencesNew();
      }
      return m_instance;
  }
  
  /**
   * Resets the store. It removes every SharedPreferences entry, sets the marker so later
   * getinstance calls do not migrate, and asks the blob store to clear the prefixed names, after
   * which every getter returns its default.
   */
  public static synchronized ServicePreferencesNew newinstance(Context ctx) {
    if (mPref == null) {
      mPref = ctx.getSharedPreferences(GLOBALPREFS_KEY, ctx.MODE_PRIVATE);
    }
    // The clear and the marker write are two separate commits. The marker must come after the
    // clear, or the clear would remove it.
    mPref.edit().clear().commit();
    mPref.edit().putInt(GLOBALPREFS_KEY  + "_" + PREFERENCE_VERSION_TAG, PREFERENCE_VERSION).commit();
    ServiceStatesDBOpenHelper.getinstance(ctx).clearAllBlob(GLOBALPREFS_KEY  + "_" + "%");
      if (m_instance == null) {
          m_instance = new ServicePreferencesNew();
      }
      return m_instance;
  }
  
  /**
   * Commits to SharedPreferences synchronously, then writes the blob. A blob failure is only
   * logged, so the two stores can then differ, and reads keep preferring SharedPreferences.
   */
  private void setPrefBoolean(Context ctx, String key, boolean val){
    String prefName = GLOBALPREFS_KEY  + "_" + key; 
    mPref.edit().putBoolean(prefName, val).commit();
    storeBlob(ctx, prefName, val);
  }

  private void setPrefInt(Context ctx, String key, int val){
    String prefName = GLOBALPREFS_KEY  + "_" + key;
    mPref.edit().putInt(prefName, val).commit();
    storeBlob(ctx, prefName, val);
  }
  
  private void setPrefLong(Context ctx, String key, long val){
    String prefName = GLOBALPREFS_KEY  + "_" + key;
    mPref.edit().putLong(prefName, val).commit();
    storeBlob(ctx, prefName, val);
  }
  
  /**
   * Stores the value as Gson JSON text in both stores, so getPrefSerializable can parse it back
   * from either. The blob therefore holds a serialized String, not the object itself.
   */
  private void setPrefSerializable(Context ctx, String key, Object val) {
      String prefName = GLOBALPREFS_KEY + "_" + key;
      Gson gson = new Gson();
      String json = gson.toJson(val);

      mPref.edit().putString(prefName, json).commit();
      storeBlob(ctx, prefName, json);
  }
  
  private void setPrefString(Context ctx, String key, String val){
    String prefName = GLOBALPREFS_KEY  + "_" + key;
    mPref.edit().putString(prefName, val).commit();
    storeBlob(ctx, prefName, val);
  }
  
  /**
   * Serializes with Support.serializeobject, the counterpart of the deserializearray calls in the
   * getBlob methods. A null context skips the database write without an error.
   */
  private void storeBlob(Context ctx, String prefName, Object val){
	  try {
		  // Wert nicht loggen, er kann Passwoerter und Schluessel enthalten
		  AppLog.log(TAG, "storeBlob(), prefName: " +  prefName);
		  if (ctx != null) {
			  byte[] b = Support.serializeobject(val);
			  ServiceStatesDBOpenHelper.getinstance(ctx).putBlob(prefName, b);
		  } else {
			  AppLog.log(TAG, "ctx == null");
		  }
	  } catch (Exception e) {
		  AppLog.logException(null, e);
	  }
  }

  /**
   * Returns -1 when no id has ever been stored.
   */
  public long getAusgabestelleId(Context ctx) {
      return getPrefLong(ctx,"ausgabestelleId", -1);
  }

  /**
   * An empty or unknown stored name makes Class.forName throw ClassNotFoundException, which is
   * logged and turned into null.
   */
  public Class<?> getClassvonhomeactivity(Context ctx)   {
      String clsname = getPrefString(ctx, "Classvonhomeactivity", "");

      Class<?> res = null;
      try {
          res = Class.forName(clsname);
      } catch (ClassNotFoundException e) {
          AppLog.logException(null, e);
          res = null;
      }

      return res;
  }
  
  /**
   * Returns the column map for one table. The result is null when the table is absent, when
   * nothing is stored (the null map throws, and the exception is caught below) or when the JSON
   * does not parse.
   */
  @SuppressWarnings("unchecked")
  public LinkedTreeMap<String, Boolean> getConflictColumns(Context ctx, String tablename) {
    LinkedTreeMap<String, Boolean> conflictColumns = null;
    
    try {
      HashMap<String, LinkedTreeMap<String, Boolean>> compTableKonv = new HashMap<String, LinkedTreeMap<String,Boolean>>();
      Object o = getPrefSerializable(ctx, "timeStampCol", compTableKonv.getClass());
      // Unchecked cast: Gson built a raw HashMap whose values are LinkedTreeMaps, because nested
      // JSON objects parse that way.
      compTableKonv = (HashMap<String, LinkedTreeMap<String, Boolean>>)o;
      conflictColumns = compTableKonv.get(tablename);
    } catch (Exception e) {
      AppLog.logException(null, e);
      conflictColumns = null;
    }
    
    return conflictColumns;
  }
  
  /**
   * Turns the parsed map into bytes with Support.serializeobject, so it can be restored through
   * putConflictTableRaw. With nothing stored, the value passed on is null.
   */
  public byte[] getConflictColumnsRaw(Context ctx) {
    return Support.serializeobject(getPrefSerializable(ctx, "timeStampCol", new HashMap<String, LinkedTreeMap<String, Boolean>>().getClass()));
  }
  
  public String getDbPath(Context ctx) {
      return getPrefString(ctx, "dbPath", "");
  }

  public String getDeviceName(Context ctx) {
      return getPrefString(ctx, "deviceName", "");
  }

  public int getGeraeteMode(Context ctx) {
      return getPrefInt(ctx, "geraeteMode", 0);
  }

  public int getGeraeteTimeout(Context ctx) {
      return getPrefInt(ctx, "geraeteTimeout", 0);
  }

  public String getIdentifier(Context ctx) {
      return getPrefString(ctx, "identifier", "");
  }

  /**
   * Unlike most flags, defaults to true when unset.
   */
  public boolean getLockSSID(Context ctx) {
      return getPrefBoolean(ctx, "lockSSID", true);
  }

  /**
   * The default of 60000 also makes getServerseekdelay return 30000 when nothing is stored.
   */
  public long getMaxbriefdelay(Context ctx) {
      return getPrefLong(ctx, "maxbriefdelay", 60000);
  }

  public String getNotificationScrollText(Context ctx) {
      return getPrefString(ctx, "notificationScrollText", "");
  }

  public String getNotificationText(Context ctx) {
      return getPrefString(ctx, "notificationText", "");
  }

  public String getNotificationTitle(Context ctx) {
      return getPrefString(ctx, "notificationTitle", "");
  }

  public int getPollingdelay(Context ctx) {
      return getPrefInt(ctx, "pollingdelay", 1000);
  }
  
  /**
   * The setter never stores 0, so 0 here means the value came in through migration or was never
   * set.
   */
  public int getPrintConnectTimeout(Context ctx){
    return getPrefInt(ctx, "printConnectTimeout", 0);
  }
  
  public boolean getPrintFastConnectMode(Context ctx){
      return getPrefBoolean(ctx, "printFastConnectMode", false);
  }
  
  public int getPrintStatusTimeout(Context ctx){
    return getPrefInt(ctx, "printStatusTimeout", 0);
  }
  
  public String getRKSVAESKey(Context ctx) {
      return getPrefString(ctx, "RKSVAESKey", "");
  }
  
  public String getRKSVCashId(Context ctx) {
      return getPrefString(ctx, "RKSVCashId", "");
  }

  public String getRKSVCertSerial(Context ctx){
      return getPrefString(ctx, "RKSVCertSerial", "");
  }

  public String getRKSVDeviceAddress(Context ctx){
      return getPrefString(ctx, "RKSVDeviceAddress", "");
  }

  public boolean getRKSVEnable(Context ctx){
      return getPrefBoolean(ctx, "RKSVEnable", false);
  }

  public String getRKSVNetPwd(Context ctx){
      return getPrefString(ctx, "RKSVNetPwd", "");
  }  
    
  public String getRKSVNetUser(Context ctx){
      return getPrefString(ctx, "RKSVNetUser", "");
  } 
      
  public String getRKSVPreviuosReceiptValue(Context ctx){
      return getPrefString(ctx, "RKSVPreviuosReceiptValue", "");
  }  

  public int getRKSVSignatureDevicePort(Context ctx){
      return getPrefInt(ctx, "RKSVSignatureDevicePort", 0);
  }

  public boolean getRKSVSignatureDeviceStandby(Context ctx){
      return getPrefBoolean(ctx, "RKSVSignatureDeviceStandby", false);
  }  

  /**
   * Defaults to 2000 when unset.
   */
  public int getRKSVSignatureDeviceTimeout(Context ctx){
      return getPrefInt(ctx, "RKSVSignatureDeviceTimeout", 2000);
  }  

  public int getRKSVSignatureQRSize(Context ctx){
      return getPrefInt(ctx, "RKSVSignatureQRSize", 0);
  }  

  public String getRKSVTurnoverPreviuosReceiptField(Context ctx){
      return getPrefString(ctx, "RKSVTurnoverPreviuosReceiptField", "");
  }  

  public String getRKSVTurnoverPreviuosReceiptKey(Context ctx){
      return getPrefString(ctx, "RKSVTurnoverPreviuosReceiptKey", "");
  }  
    
  public String getRKSVTurnoverPreviuosReceiptTable(Context ctx){
      return getPrefString(ctx, "RKSVTurnoverPreviuosReceiptTable", "");
  }  

  public String getRKSVTurnoverValue(Context ctx){ 
      return getPrefString(ctx, "RKSVTurnoverValue", "");
  }  
  
  public int getServerIP(Context ctx) {
      return getPrefInt(ctx, "serverIP", 0);
  }
  
  public long getServerseekdelay(Context ctx) {
      // Half of the max brief delay, capped: 60000 gives 30000, and 300000 gives 150000, which is
      // cut to 120000. Only the upper bound is checked, so a negative stored delay gives a
      // negative result.
      long res = getMaxbriefdelay(ctx) / 2;
      if (res > MAX_SERVERSEEK_DELAY) {
    	  res = MAX_SERVERSEEK_DELAY;
      }
      return res;
  }
 
  public boolean getStaticDynamic(Context ctx) {
      return getPrefBoolean(ctx, "ipStaticDynamic", false);
  } 
  
  public String getStaticSSID(Context ctx) {
      return getPrefString(ctx, "staticSSID", "");
  }  

  public boolean getSyncEnable(Context ctx) {
      return getPrefBoolean(ctx, "syncEnable", false);
  }  
  
  public int getSyncServerIP(Context ctx) {
      return getPrefInt(ctx, "syncServerIP", 0);
  }  
    
  public int getSyncServerInterval(Context ctx) {
      return getPrefInt(ctx, "syncServerInterval", 0);
  }  
   
  public String getSyncServerPWD(Context ctx) {
      return getPrefString(ctx, "syncServerPWD", "");
  }  
    
  public int getSyncServerPort(Context ctx) {
      return getPrefInt(ctx, "syncServerPort", 0);
  }  
  
  public String getSyncServerUserName(Context ctx) {
      return getPrefString(ctx, "syncServerUserName", "");
  }  

  public String getSyncWorkingDir(Context ctx) {
      return getPrefString(ctx, "syncWorkingDir", "");
  }  
  
  public int getTCPClientPort(Context ctx) {
      return getPrefInt(ctx, "TCPclientPort", 0);
  }  
    
  public int getTCPServerPort(Context ctx) {
      return getPrefInt(ctx, "TCPserverPort", 0);
  }  

  public boolean getTCPoverUDP(Context ctx) {
      return getPrefBoolean(ctx, "TCPoverUDP", false);
  }    
  
  public String getTSEApiKey(Context ctx) {
      return getPrefString(ctx, "TSEApiKey", "");
  } 

  /**
   * The setter stores this key as an int, but it is first read as a String.
   * SharedPreferences.getString then throws ClassCastException and the int is reread, so a stored
   * 3 comes back as "3". A value held only in the blob table fails its String cast inside
   * getBlobString and gives "" instead.
   */
  public String getTSEApiModel(Context ctx) {
      try {
          return getPrefString(ctx, "TSEApiModel", "");
      } catch (ClassCastException e) {
          return String.valueOf(getPrefInt(ctx, "TSEApiModel", 0));
      }
  }
  
  public String getTSEApiSecret(Context ctx) {
      return getPrefString(ctx, "TSEApiSecret", "");
  } 
  
  public String getTSEDeviceType(Context ctx) {
      return getPrefString(ctx, "TSEDeviceType", "");
  } 

  public boolean getTSEEnable(Context ctx) {
      return getPrefBoolean(ctx, "TSEEnable", false);
  } 
  
  public String getTSEId(Context ctx) {
      return getPrefString(ctx, "TSEId", "");
  }

  public String getTSEApiPIN(Context ctx) {
      return getPrefString(ctx, "TSEApiPIN", "");
  }
  
  public String getTSEApiPUK(Context ctx) {
      return getPrefString(ctx, "TSEApiPUK", "");
  }

  /** Base address of the fiskaly TSE API; without a stored one the fiskaly middleware the device names. */
  public String getTSEApiUrl(Context ctx, String def) {
      return getPrefString(ctx, "TSEApiUrl", def);
  }           
  
  public int getUDPClientPort(Context ctx) {
      return getPrefInt(ctx, "UDPclientPort", 0);
  }  
  
  public int getUDPServerPort(Context ctx) {
      return getPrefInt(ctx, "UDPserverPort", 0);
  }  
 
  /**
   * Defaults to 1 when unset. This stored setting is separate from the migration marker.
   */
  public int getVersion(Context ctx) {
      return getPrefInt(ctx, "version", 1);
  }  

  /**
   * Defaults to true when unset.
   */
  public boolean getWIFILockType(Context ctx) {
      return getPrefBoolean(ctx, "wifiLockType", true);
  }  
  
  /**
   * Boxed result of a primitive lookup, so it is never null.
   */
  public Boolean getdbExt(Context ctx) {
      return getPrefBoolean(ctx, "dbExt", false);
  }

  public boolean isIstserver(Context ctx) {
      return getPrefBoolean(ctx, "istserver", false);
  }
  
  public boolean isKnotengestartet(Context ctx) {
      return getPrefBoolean(ctx, "knotengestartet", false);
  }  
  
  public boolean isLizenzgestoppt(Context ctx) {
    return getPrefBoolean(ctx, "lizenzgestoppt", false);
  }
      
  /**
   * Read-modify-write of the whole map. It reads the stored JSON, replaces or adds one table and
   * writes everything back to both stores. Returns false if any step throws.
   */
  @SuppressWarnings("unchecked")
  public boolean putConflictTable(Context ctx, String tablename, LinkedTreeMap<String, Boolean> conflictColumns) {
    try {
      HashMap<String, LinkedTreeMap<String, Boolean>> compTableKonv = new HashMap<String, LinkedTreeMap<String,Boolean>>();
      // The class of an empty HashMap is passed only so Gson parses into a raw HashMap.
      Object o = getPrefSerializable(ctx, "timeStampCol", compTableKonv.getClass());
      compTableKonv= (HashMap<String, LinkedTreeMap<String, Boolean>>)o;
      
      // Covers the first table ever stored, when the lookup found no JSON.
      if (compTableKonv == null) {
        compTableKonv = new HashMap<String, LinkedTreeMap<String,Boolean>>();
      }
      compTableKonv.put(tablename, conflictColumns);
      setPrefSerializable(ctx, "timeStampCol", compTableKonv);
      return true;
    } catch (Exception e){
    	return false;
    }
  }

    /**
     * Inverse of getConflictColumnsRaw. The bytes must deserialize to a Map or the cast throws,
     * and that exception is not caught here.
     */
    public void putConflictTableRaw(Context ctx, byte[] timestampobj) {
    setPrefSerializable(ctx, "timeStampCol", (Map<?, ?>) Support.deserializearray(timestampobj));
  }

  public void setAusgabestelleId(Context ctx, long ausgabestelleId) {
      setPrefLong(ctx, "ausgabestelleId", ausgabestelleId);
  }

  /**
   * Stores only the class name. A null argument throws NullPointerException before anything is
   * written.
   */
  public void setClassvonhomeactivity(Context ctx, Class<?> classvonhomeactivity) {
      setPrefString(ctx, "Classvonhomeactivity", classvonhomeactivity.getName());
  }  
  
  public void setDbPath(Context ctx, String dbPath) {
      setPrefString(ctx, "dbPath", dbPath);
  }
  
  public void setDeviceName(Context ctx, String deviceName) {
      setPrefString(ctx, "deviceName", deviceName);
  }
  
  public void setGeraeteMode(Context ctx, int geraeteMode) {
      setPrefInt(ctx, "geraeteMode", geraeteMode);
  }
  
  public void setGeraeteTimeout(Context ctx, int geraeteTimeout) {
      setPrefInt(ctx, "geraeteTimeout", geraeteTimeout);
  }
 
  public void setIdentifier(Context ctx, String identifier) {
      setPrefString(ctx, "identifier", identifier);
  }
  
  public void setIstserver(Context ctx, boolean istserver) {
      setPrefBoolean(ctx, "istserver", istserver);
  }

  public void setKnotengestartet(Context ctx,boolean knotengestartet) {
      setPrefBoolean(ctx, "knotengestartet", knotengestartet);
  }
  
  public void setLizenzgestoppt(Context ctx, boolean lizenzgestoppt) {
      setPrefBoolean(ctx, "lizenzgestoppt", lizenzgestoppt);
  }
  
  public void setLockSSID(Context ctx, boolean lockSSID) {
      setPrefBoolean(ctx, "lockSSID", lockSSID);
  }
  
  public void setMaxbriefdelay(Context ctx, long maxbriefdelay) {
      setPrefLong(ctx, "maxbriefdelay", maxbriefdelay);
  }

  public void setNotificationScrollText(Context ctx, String notificationScrollText) {
      setPrefString(ctx, "notificationScrollText", notificationScrollText);
  }
  
  public void setNotificationText(Context ctx, String notificationText) {
      setPrefString(ctx, "notificationText", notificationText);
  }
  
  public void setNotificationTitle(Context ctx,String notificationTitle)  {
      setPrefString(ctx, "notificationTitle", notificationTitle);
  }

  public void setPollingdelay(Context ctx, int pollingdelay) {
      setPrefInt(ctx, "pollingdelay", pollingdelay);
  }  
  
  /**
   * 0 selects the default, and any nonzero value below the floor is raised to it: 0 stores 6000,
   * 3000 stores 5000 and 7000 is kept. Negative values also count as below the floor and store
   * 5000.
   */
  public void setPrintConnectTimeout(Context ctx, int printConnectTimeout){
      if (printConnectTimeout == 0) {
          setPrefInt(ctx, "printConnectTimeout", PRINTSERVICE_DEFAULT_CONNECT_TIMEOUT);
      } else {
          if (printConnectTimeout < PRINTSERVICE_MIN_CONNECT_TIMEOUT) {
              setPrefInt(ctx, "printConnectTimeout", PRINTSERVICE_MIN_CONNECT_TIMEOUT);
          } else {
              setPrefInt(ctx, "printConnectTimeout", printConnectTimeout);
          }
      }
  }
  
  public void setPrintFastConnectMode(Context ctx, boolean printFastConnectMode){
      setPrefBoolean(ctx, "printFastConnectMode", printFastConnectMode);
  }
  
  /**
   * Same rule with its own limits: 0 stores 6000, 1000 stores 1500 and 2000 is kept.
   */
  public void setPrintStatusTimeout(Context ctx, int printStatusTimeout){
      if (printStatusTimeout == 0) {
          setPrefInt(ctx, "printStatusTimeout", PRINTSERVICE_DEFAULT_STATUS_TIMEOUT);
      } else {
          if (printStatusTimeout < PRINTSERVICE_MIN_STATUS_TIMEOUT) {
              setPrefInt(ctx, "printStatusTimeout", PRINTSERVICE_MIN_STATUS_TIMEOUT);
          } else {
              setPrefInt(ctx, "printStatusTimeout", printStatusTimeout);
          }
      }
  }
  
  public void setRKSVAESKey(Context ctx, String RKSVAESKey)  {
      setPrefString(ctx, "RKSVAESKey", RKSVAESKey);
  }
  
  public void setRKSVCashId(Context ctx, String RKSVCashId)  {
      setPrefString(ctx, "RKSVCashId", RKSVCashId);
  }  
  
  public void setRKSVCertSerial(Context ctx, String RKSVCertSerial){
      setPrefString(ctx, "RKSVCertSerial", RKSVCertSerial);
  }

  public void setRKSVDeviceAddress(Context ctx, String RKSVDeviceAddress){
      setPrefString(ctx, "RKSVDeviceAddress", RKSVDeviceAddress);
  }

  public void setRKSVEnable(Context ctx, boolean RKSVEnable) {
      setPrefBoolean(ctx, "RKSVEnable", RKSVEnable);
  }

  public void setRKSVNetPwd(Context ctx, String RKSVNetPwd){
      setPrefString(ctx, "RKSVNetPwd", RKSVNetPwd);
  }  
    
  public void setRKSVNetUser(Context ctx, String RKSVNetUser){
	  setPrefString(ctx, "RKSVNetUser", RKSVNetUser);
  } 
      
  public void setRKSVPreviuosReceiptValue(Context ctx, String RKSVPreviuosReceiptValue){
      setPrefString(ctx, "RKSVPreviuosReceiptValue", RKSVPreviuosReceiptValue);
  } 
 
  public void setRKSVSignatureDevicePort(Context ctx, int RKSVSignatureDevicePort){
      setPrefInt(ctx, "RKSVSignatureDevicePort", RKSVSignatureDevicePort);
  } 

  public void setRKSVSignatureDeviceStandby(Context ctx, boolean RKSVSignatureDeviceStandby){
      setPrefBoolean(ctx, "RKSVSignatureDeviceStandby", RKSVSignatureDeviceStandby);
  } 
 
  public void setRKSVSignatureDeviceTimeout(Context ctx, int RKSVSignatureDeviceTimeout){
      setPrefInt(ctx, "RKSVSignatureDeviceTimeout", RKSVSignatureDeviceTimeout);
  } 
 
  public void setRKSVSignatureQRSize(Context ctx, int RKSVSignatureQRSize){
      setPrefInt(ctx, "RKSVSignatureQRSize", RKSVSignatureQRSize);
  } 
 
  public void setRKSVTurnoverPreviuosReceiptField(Context ctx, String RKSVTurnoverPreviuosReceiptField){
      setPrefString(ctx, "RKSVTurnoverPreviuosReceiptField", RKSVTurnoverPreviuosReceiptField);
  } 
      
  public void setRKSVTurnoverPreviuosReceiptKey(Context ctx, String RKSVTurnoverPreviuosReceiptKey){
      setPrefString(ctx, "RKSVTurnoverPreviuosReceiptKey", RKSVTurnoverPreviuosReceiptKey);
  } 
        
  public void setRKSVTurnoverPreviuosReceiptTable(Context ctx, String RKSVTurnoverPreviuosReceiptTable){
      setPrefString(ctx, "RKSVTurnoverPreviuosReceiptTable", RKSVTurnoverPreviuosReceiptTable);
  } 
 
  public void setRKSVTurnoverValue(Context ctx, String RKSVTurnoverValue){
      setPrefString(ctx, "RKSVTurnoverValue", RKSVTurnoverValue);
  } 
      
  public void setServerIP(Context ctx,int serverIP){
      setPrefInt(ctx, "serverIP", serverIP);
  }
  
  public void setStaticDynamic(Context ctx, boolean staticDynamic) {
      setPrefBoolean(ctx, "ipStaticDynamic", staticDynamic);
  }  
  
  public void setStaticSSID(Context ctx, String staticSSID) {
      setPrefString(ctx, "staticSSID", staticSSID);
  }  

  public void setSyncEnable(Context ctx, boolean syncEnable) {
      setPrefBoolean(ctx, "syncEnable", syncEnable);
  }  
  
  public void setSyncServerIP(Context ctx, int syncServerIP) {
      setPrefInt(ctx, "syncServerIP", syncServerIP);
  }  
    
  public void setSyncServerInterval(Context ctx, int syncServerInterval) {
      setPrefInt(ctx, "syncServerInterval", syncServerInterval);
  }  
    
  public void setSyncServerPWD(Context ctx, String syncServerPWD) {
      setPrefString(ctx, "syncServerPWD", syncServerPWD);
  }  
   
  public void setSyncServerPort(Context ctx, int syncServerPort) {
      setPrefInt(ctx, "syncServerPort", syncServerPort);
  }  
  
  public void setSyncServerUserName(Context ctx, String syncServerUserName) {
      setPrefString(ctx, "syncServerUserName", syncServerUserName);
  }  
  
  public void setSyncWorkingDir(Context ctx, String syncWorkingDir) {
      setPrefString(ctx, "syncWorkingDir", syncWorkingDir);
  }
  
  public void setTCPClientPort(Context ctx, int tCPclientPort) {
      setPrefInt(ctx, "TCPclientPort", tCPclientPort);
  }  

  public void setTCPServerPort(Context ctx, int tCPserverPort) {
      setPrefInt(ctx, "TCPserverPort", tCPserverPort);
  }  

  public void setTCPoverUDP(Context ctx, boolean tCPoverUDP) {
      setPrefBoolean(ctx, "TCPoverUDP", tCPoverUDP);
  }     
  
  public void setTSEApiKey(Context ctx, String TSEApiKey) {
      setPrefString(ctx, "TSEApiKey", TSEApiKey);
  }    
  
  /**
   * Stores an int; getTSEApiModel converts it to its decimal text when read.
   */
  public void setTSEApiModel(Context ctx, int TSEApiModel) {
      setPrefInt(ctx, "TSEApiModel", TSEApiModel);
  }  
  
  public void setTSEApiSecret(Context ctx, String TSEApiSecret) {
      setPrefString(ctx, "TSEApiSecret", TSEApiSecret);
  }
  
  public void setTSEDeviceType(Context ctx, String TSEDeviceType) {
      setPrefString(ctx, "TSEDeviceType", TSEDeviceType);
  }
  
  public void setTSEEnable(Context ctx, boolean TSEEnable) {
      setPrefBoolean(ctx, "TSEEnable", TSEEnable);
  }  
  
  public void setTSEId(Context ctx, String TSEId) {
      setPrefString(ctx, "TSEId", TSEId);
  }            
  
  public void setTSEApiPIN(Context ctx, String TSEApiPIN) {
      setPrefString(ctx, "TSEApiPIN", TSEApiPIN);
  }            

  public void setTSEApiPUK(Context ctx, String TSEApiPUK) {
      setPrefString(ctx, "TSEApiPUK", TSEApiPUK);
  }

  public void setTSEApiUrl(Context ctx, String TSEApiUrl) {
      setPrefString(ctx, "TSEApiUrl", TSEApiUrl);
  }
  
  public void setUDPClientPort(Context ctx, int uDPclientPort) {
      setPrefInt(ctx, "UDPclientPort", uDPclientPort);
  }  
  
  public void setUDPServerPort(Context ctx, int uDPPClientPort) {
      setPrefInt(ctx, "UDPserverPort", uDPPClientPort);
  }   
  
  /**
   * Overwrites only this setting; the migration marker under prefVersion is a separate key.
   */
  public void setVersion(Context ctx, int version) {
      setPrefInt(ctx, "version", version);
  }  
  
  public void setWIFILockType(Context ctx, boolean wIFILockType) {
      setPrefBoolean(ctx, "wifiLockType", wIFILockType);
  }  
  
  /**
   * The Boolean is unboxed when passed on, so a null argument throws NullPointerException.
   */
  public void setdbExt(Context ctx, Boolean dbExt) {
      setPrefBoolean(ctx, "dbExt", dbExt);
  }  
  
}
