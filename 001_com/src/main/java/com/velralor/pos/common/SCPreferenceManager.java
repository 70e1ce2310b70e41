/*
 * Stores per-overlay on/off flags as booleans in the default shared preferences, each under a
 * fixed prefix plus the overlay id, and treats flags never written as true. getAllPrefs ANDs every
 * stored flag together. resetAllPrefs writes one value to every stored flag and sets
 * lastProduktgruppe to 2. Exceptions are swallowed throughout.
 */
package com.velralor.pos.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class SCPreferenceManager {

    private static final String OVERLAY_PREF_REFIX = "overlayPrefPrefix_";
    
    /**
     * Returns true when no prefixed key exists; a single stored false makes the result false.
     */
    public static boolean getAllPrefs(Activity activity) {

    	boolean ret = true;
    	
    	try {
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
	
	    	for (Map.Entry<String, ?> p: sp.getAll().entrySet()) {
	    		try {
	    			// indexOf finds the prefix anywhere in the key, and replace strips every
	    			// occurrence to get the id that getPref prefixes again.
	    			if (p.getKey().indexOf(OVERLAY_PREF_REFIX) != -1) {
	    				ret &= getPref(activity, p.getKey().replace(OVERLAY_PREF_REFIX, ""));
	    			}
	    		}
	    		catch (Exception e) {
	    			// do nothing
	    		}
	    	}
    	}
    	catch (Exception e) {
            // do nothing
    	}
    	
    	return ret;
    }

    public static boolean getPref(Activity activity, String id) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            // The default of true makes an id that was never saved count as enabled; a non-boolean
            // under the key throws and also yields true.
            return sp.getBoolean(OVERLAY_PREF_REFIX + id, true);
        }
        catch (Exception e) {
            return true;
        }
    }

    public static void resetAllPrefs(Activity activity, boolean value) {
    	try {
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
	    	
	    	for (Map.Entry<String, ?> p: sp.getAll().entrySet()) {
	    		try {
	    			String id = p.getKey();
	    			// Only keys already stored are reset, so ids never saved keep their default of
	    			// true whatever value is passed.
	    			if (id.indexOf(OVERLAY_PREF_REFIX) != -1) {
	    				setPref(activity, id.replace(OVERLAY_PREF_REFIX, ""), value);
	    			}
		    		}
		    		catch (Exception e) {
		    			// do nothing
		    		}
	    	}

            SharedPreferences.Editor e = sp.edit();
            e.putInt("lastProduktgruppe", 2);
            e.commit();
    	}
    	catch (Exception e) {
            // do nothing
    	}
    }

    public static void setPref(Activity activity, String id, boolean value) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            SharedPreferences.Editor e = sp.edit();

            e.putBoolean(OVERLAY_PREF_REFIX + id, value);
            // commit writes synchronously, so resetAllPrefs performs one blocking write per stored
            // id plus a final one.
            e.commit();
        }
        catch (Exception e) {
            // do nothing
        }
    }
}
