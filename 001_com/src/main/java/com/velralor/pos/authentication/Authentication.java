/*
 * Keeps the logged-in user of the device and answers three questions: who that user is, which
 * device settings apply, and whether the user holds a given right. getInstance returns one
 * process-wide instance. Building it restores the last user id from the default shared
 * preferences, and the static device info and rights cache load lazily. setUserId writes every
 * change of user back to those preferences. Device getters reload the device info from the
 * database after resetData has cleared it. Per-user basket add and remove counters load from the
 * konfiguration table on the first change and are written back only when saveChangeProductCnt is
 * called.
 */
package com.velralor.pos.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import androidx.collection.LongSparseArray;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CGeraeteInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.Installation;
import com.velralor.pos.db.Datenbankzugriff;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Klasse für das Rechtesystem und Geräte infos
 *
 */
public class Authentication {
	private static final String TAG = "Authentication";
	/**
	 * Preference keys under which setUserId stores the current user, the constructor reads it back
	 * and destroySingleton removes it.
	 */
	private static final String USER_ID = "user_id";
	private static final String USER_ID_STR = "user_id_str";
	/**
	 * Application context set by the constructor; it is static so fetchDeviceInfo can use it,
	 * which is why getInstance builds the instance before fetching device info.
	 */
	private static Context ctx;
	private static Authentication mInstance;
	/**
	 * Cached device record, null until fetched and again after resetData or destroySingleton; the
	 * getters retry the fetch when it is null.
	 */
	private static CGeraeteInfo mDeviceInfo;
	
	// aktuellen User Daten
	private long mCurrentUserId = 0;
	/**
	 * Decimal form of mCurrentUserId; empty until a user is restored or set, and "0" after
	 * setUserId(0) from another id.
	 */
	private String mCurrentUserIdStr = "";
	
	// Basket Zählung User bezogen
	private Map<Long,Integer> mAddProductCnt = null;
	/**
	 * Counters keyed by user id; both stay null until the first changeProductCnt call runs
	 * loadChangeProductCnt.
	 */
	private Map<Long,Integer> mRemoveProductCnt = null;
	/**
	 * Set by closeChangeProductCnt so that only the next negative change is swallowed instead of
	 * counted.
	 */
	private boolean mRemoveProductAll;
	
	// Map für User Rights Cache
	private static LongSparseArray<CRights> mUserRightsMap;

	/**
	 * Any failure while reading preferences leaves user 0 with an empty id string, the same state
	 * as when nothing was stored.
	 */
	private Authentication(final Context context) {
		ctx = context.getApplicationContext();
		try{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			mCurrentUserId = sp.getLong(USER_ID, 0);
			mCurrentUserIdStr = sp.getString(USER_ID_STR, "");
			ConfigFile.getInstance(ctx);
		} catch (Exception ignore) {
			mCurrentUserId = 0;
			mCurrentUserIdStr = "";
		} 
	}
	
	/**
	 * Löschen der Singleton Instanz der Authentication Klasse
	 * 
	 * @param context Context 
	 * 
	 */
	public static void destroySingleton(Context context) {
		// The user keys are removed with a synchronous commit, so the next getInstance starts with
		// user 0; ctx is kept.
		FileLogger.d(TAG, "destroySingleton()");

		if (mInstance != null) {
			mInstance = null;
		}
		
		// Letzte UserID löschen
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			final SharedPreferences.Editor prefsEd = sp.edit();
			prefsEd.remove(USER_ID);
			prefsEd.remove(USER_ID_STR);
			prefsEd.commit();
		} catch (Exception ignore) {}

		// Clearing both caches makes the next getInstance refetch device info and start an empty
		// rights map.
		mDeviceInfo = null;
		mUserRightsMap = null;
	}
	
	private static void fetchDeviceInfo() {
		// The result may be null; the getters treat that as unknown and return -1.
		mDeviceInfo = Datenbankzugriff.getInstance(ctx).getGeraetInfo(Installation.id(ctx));
	}

	public synchronized static Authentication getInstance(final Context context) {
		if (mInstance == null) {
			// neuer Start
			mInstance = new Authentication(context);
			FileLogger.d(TAG, "new Instance");
		} else {
			// weitere Activitys
			FileLogger.d(TAG, "get Instance");
		}

		// These checks run on every call, so caches cleared by resetData between calls are rebuilt
		// here.
		if (mDeviceInfo == null) {
			fetchDeviceInfo();
		}
		
		if (mUserRightsMap == null) {
			mUserRightsMap = new LongSparseArray<>();
		}
		
		return mInstance;
	}
	
	/**
	 * Reset gecachte Informationen ...
	 * 
	 */
	public synchronized static void resetData() {
		// The current user stays; getInstance, the device getters and the rights lookups rebuild
		// these caches lazily.
		mDeviceInfo = null;
		mUserRightsMap = null;
	}

	public void setUserDefault() {
		FileLogger.d(TAG, "setUserDefault()");

		long iId = Datenbankzugriff.getInstance(ctx).getUserDefault();
		setUserId(iId);
	}

	public void setUserId(long id) {
		FileLogger.d(TAG, "setUserId(), userId: " + id);

		// The same id is a no-op: no rights load and no preference write.
		if (mCurrentUserId != id) {
			if (mUserRightsMap == null) {
				mUserRightsMap = new LongSparseArray<>();
			}
			// Ids of zero or below are never looked up, and a null result from the database is not
			// cached, so getAccessBooleanInt later retries it.
			if ((id > 0) && (mUserRightsMap.get(id) == null)) {
				final CRights userRights = Datenbankzugriff.getInstance(ctx).getUserRights(id, false);
				if (userRights != null) {
					mUserRightsMap.put(id, userRights);
					FileLogger.d(TAG, "setUserId(), cache Rights");
				}
			}
			mCurrentUserId = id;
			// Example: setUserId(7) stores 7 and "7" under the two keys.
			mCurrentUserIdStr = String.valueOf(mCurrentUserId);
			try {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(ctx);
				final SharedPreferences.Editor prefsEd = sp.edit();
				prefsEd.putLong(USER_ID, mCurrentUserId);
				prefsEd.putString(USER_ID_STR, mCurrentUserIdStr);
				prefsEd.commit();
			} catch (Exception ignore) {}
		}
	}
	
	public long getUserId() {
		return mCurrentUserId;
	}
		
	public String getUserName() {
		// Ids of zero or below yield the no-user resource text in angle brackets instead of a
		// database lookup.
		if (mCurrentUserId > 0) 
			return Datenbankzugriff.getInstance(ctx).getUserFromId(mCurrentUserId);
		else
			return "<" + ctx.getText(R.string.txt_auth_no_user) + ">";	
	}	

	public String getUserIdStr() {
		return mCurrentUserIdStr;		
	}

	public int getGeraeteMode() {
		// The device getters share one pattern: use the cached info, else refetch once, else
		// return -1 as the unknown value.
		if (mDeviceInfo != null) {
			return mDeviceInfo.Mode;
		} else {
			fetchDeviceInfo();
			if (mDeviceInfo != null) {
				return mDeviceInfo.Mode;
			}
		}
		return -1;
	}


	public Integer getGeraeteErzeugerMode() {
		if (mDeviceInfo != null) {
			return mDeviceInfo.ErzeugerMode;
		} else {
			fetchDeviceInfo();
			if (mDeviceInfo != null) {
				return mDeviceInfo.ErzeugerMode;
			}
		}
		return -1;
	}

	public int getGeraeteTimeout() {
		if (mDeviceInfo != null) {
			return mDeviceInfo.Timeout;
		} else {
			fetchDeviceInfo();
			if (mDeviceInfo != null) {
				return mDeviceInfo.Timeout;
			}
		}
		return -1;
	}

	public long getGeraeteId() {
		if (mDeviceInfo != null) {
			return mDeviceInfo.id;
		} else {
			fetchDeviceInfo();
			if (mDeviceInfo != null) {
				return mDeviceInfo.id;
			}
		}
		return -1L;
	}

	public int getGeraeteType() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        long rTableDef = sp.getLong("pref_Retail_default_Table", 0);
        int systemType = sp.getInt("pref_systemType", 0);

		// 2 = Retail Geraet
		if (mDeviceInfo != null) {
			// A default retail table above 0 or system type 1 in preferences reports type 2
			// whatever the stored type; for example, pref_Retail_default_Table 5 gives 2.
			if ((rTableDef > 0) || (systemType == 1)) {
				return 2;
			}
			return mDeviceInfo.Type;
		} else {
			fetchDeviceInfo();
			if (mDeviceInfo != null) {
				// After a refetch, the same preference overrides force type 2 here.
				if ((rTableDef > 0) || (systemType == 1)) {
					return 2;
				}
				return mDeviceInfo.Type;
			}
		}
		return -1;
	}

	public long getGeraeteRetailZielId() {
		if (mDeviceInfo != null) {
			// Checks the stored device type directly, so the preference overrides of
			// getGeraeteType do not apply; other types give -1.
			if (mDeviceInfo.Type == 2) {
				return mDeviceInfo.Table;
			}
		} else {
			fetchDeviceInfo();
			if (mDeviceInfo != null) {
				if (mDeviceInfo.Type == 2) {
					return mDeviceInfo.Table;
				}
			}
		}
		return -1L;
	}

	public boolean getAccessBoolean(final String sRight) {
		return getAccessBooleanInt(sRight, mCurrentUserId);
	}
	
	public boolean getAccessBooleanInt(final String sRight, long iId) {
		// testVar only feeds the log line: 0 no user, 1 cache hit, 2 database returned nothing, 3
		// loaded and cached, -1 exception.
		int testVar = 0;
		boolean retValue = false;
		
		if (iId > 0) {
			try {				
				if (mUserRightsMap == null) {
					mUserRightsMap = new LongSparseArray<>();
				}
				CRights userRights = mUserRightsMap.get(iId);
				if (userRights == null) {
					testVar = 2;
					// Rights nicht vorhanden aus DB holen
					userRights = Datenbankzugriff.getInstance(ctx).getUserRights(iId, false);
					if (userRights != null) {
						// Rights ok, in Cache speichern
						mUserRightsMap.put(iId, userRights);
						testVar = 3;
						FileLogger.d(TAG, "getAccessBoolean(), cache Rights");
					} 
				} else {
					testVar = 1;
				}
				
				// A missing rights object, or a right name absent from the map, throws here and
				// the catch leaves the answer false, so only a stored true grants access.
				if (userRights.mBooleanRights.get(sRight)) {
					retValue = true;
				}
			} catch (Exception e) {
				testVar = -1;
			}
		}
		FileLogger.d(TAG, "getAccessBoolean(), userId: " + iId + " Right: " + sRight + " Value: " + retValue+ " testVar" + testVar);
		return retValue;
	}
	
	public void changeProductCnt(final int inc) {
		try {
			if ((mAddProductCnt == null) || (mRemoveProductCnt == null)) {
				loadChangeProductCnt();
			}
			
			// An inc of 0 changes nothing.
			if(inc > 0) {
				// erhöhen
				int curValue = 0;
				if (mAddProductCnt.containsKey(mCurrentUserId)) {
					curValue = mAddProductCnt.get(mCurrentUserId);
				}
				curValue += inc;
				mAddProductCnt.put(mCurrentUserId, curValue);
				FileLogger.d(TAG, "Basketcase (CHANGE), User: " + mCurrentUserId + ", (" + curValue + ", " + mRemoveProductCnt.get(mCurrentUserId) + ")");
			} else if(inc < 0) {
				if (mRemoveProductAll) {
					mRemoveProductAll = false;
					FileLogger.d(TAG, "Basketcase (CLEAR), User: " + mCurrentUserId + ", (" +  mAddProductCnt.get(mCurrentUserId) + ", " + mRemoveProductCnt.get(mCurrentUserId) + ")");
					return;
				}
				// vermindern
				int curValue = 0;
				if (mRemoveProductCnt.containsKey(mCurrentUserId)) {
					curValue = mRemoveProductCnt.get(mCurrentUserId);
				}
				// inc is negative, so subtracting it adds its size: a remove count of 3 with inc
				// -2 becomes 5.
				curValue -= inc;
				mRemoveProductCnt.put(mCurrentUserId, curValue);
				FileLogger.d(TAG, "Basketcase (CHANGE), User: " + mCurrentUserId + ", (" +  mAddProductCnt.get(mCurrentUserId) + ", " + curValue + ")");
			}
		} catch (Exception e) {
			FileLogger.e(TAG, e);
		}
	}

	public void closeChangeProductCnt() {
		mRemoveProductAll = true;
	}
	
	private void loadChangeProductCnt() {
		Cursor cur = null;
		try {
			FileLogger.d(TAG, "saveChangeProductCnt()");
			mAddProductCnt = new HashMap<>();
			mRemoveProductCnt = new HashMap<>();

			final String sSQL = "SELECT konfiguration.k_konfigurations_typ, konfiguration.k_konfigurations_wert, konfiguration.k_konfigurations_wert_opt"
				+ " FROM konfiguration"
				+ " WHERE konfiguration.k_konfigurations_typ like ? ORDER BY _id DESC";
			// Reads every saved row of the form Basket_cnt_<userId> that saveChangeProductCnt
			// writes.
			cur = Datenbankzugriff.getInstance(ctx).getSharedReadableDB().rawQuery(sSQL, new String[] {"Basket_cnt_%"} );

			long _userId;
			String typStr;
			String addProductCntStr;
			String removeProductCntStr;
			int addProductCnt;
			int removeProductCnt;

			if (cur.moveToFirst()) {
				do {
					// Typ hat die Form Basket_cnt_<userId>
					typStr = cur.getString(0);
					// Drops the 11-character prefix "Basket_cnt_", so "Basket_cnt_42" yields "42".
					typStr = typStr.substring(11);
					if (typStr != null && typStr.length() > 0) {
						try {
							// An unparsable id becomes 0, and the row is then skipped.
							_userId = Integer.parseInt(typStr);
						} catch (Exception e) {
							_userId = 0;
							FileLogger.e(TAG, "parse _userId error");
						}
						if (_userId > 0) {
							addProductCntStr = cur.getString(1);
							try {
								addProductCnt = Integer.parseInt(addProductCntStr);
							} catch (Exception e) {
								// -1 marks a failed parse; that side is left out of its map, while
								// the other side may still be kept.
								addProductCnt = -1;
								FileLogger.e(TAG, "parse addProductCnt error");
							}

							removeProductCntStr = cur.getString(2);
							try {
								removeProductCnt = Integer.parseInt(removeProductCntStr);
							} catch (Exception e) {
								removeProductCnt = -1;
								FileLogger.e(TAG, "parse removeProductCnt error");
							}

							// Rows come highest _id first, so when one type appears twice, the row
							// read later (the lower _id) overwrites the earlier one.
							if (addProductCnt != -1) {
								mAddProductCnt.put(_userId,addProductCnt);
							}
							if (removeProductCnt != -1) {
								mRemoveProductCnt.put(_userId,removeProductCnt);
							}
						} 
					}
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			FileLogger.e(TAG, e);
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
					FileLogger.e(TAG, e);
				}
			}
		}
	}
	
	public void saveChangeProductCnt() {
		try {
			FileLogger.d(TAG, "saveChangeProductCnt()");
			// Nothing is written before the first change has loaded the maps.
			if ((mAddProductCnt != null) && (mRemoveProductCnt != null)) {
				final Datenbankzugriff dbz = Datenbankzugriff.getInstance(ctx); 
				Set<Long> userIds = new HashSet<>(mAddProductCnt.keySet());
				userIds.addAll(mRemoveProductCnt.keySet());
				Iterator<Long> userApi = userIds.iterator();
				while(userApi.hasNext()) {
					Long _userId = userApi.next();
					Integer addCnt = mAddProductCnt.get(_userId);
					Integer removeCnt = mRemoveProductCnt.get(_userId);

					// A user present in only one map is saved with 0 for the other side.
					String addProductValue = String.valueOf(addCnt != null ? addCnt : 0);
					String removeProductValue = String.valueOf(removeCnt != null ? removeCnt : 0);

					String konfTyp = "Basket_cnt_" + _userId; 
					FileLogger.d(TAG, "ProductCnt saved, " + konfTyp + " (" + addProductValue + ", " + removeProductValue + "), ret: " + dbz.setKonfigValue(konfTyp, addProductValue, removeProductValue, null));
				}
			}
		} catch (Exception e) {
			FileLogger.e(TAG, e);
		}
	}   
}
