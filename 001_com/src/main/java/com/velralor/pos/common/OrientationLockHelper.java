/*
 * Pins an activity to the orientation it currently shows, or releases that pin. With lock set, it
 * reads the display's rotation and size, maps them to one of four fixed ActivityInfo orientations
 * and requests it. Without lock, it requests an unspecified orientation so the system decides
 * again. Any exception is logged and swallowed, which leaves the requested orientation as it was.
 */
package com.velralor.pos.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;

import app.log.AppLog;

public class OrientationLockHelper {

	private static final String TAG = "OrientationLockHelper";

    public static void doOrientationLock(Activity activity, boolean lock) {

    	try {
	    	if (lock) {
	    		AppLog.info(TAG, "Lock Screen Rotation");
	    		
	    		// Rotation is measured from the device's natural orientation, so the same value
	    		// can mean portrait on one device and landscape on another; comparing width with
	    		// height separates the two.
	    		int rotation    = activity.getWindowManager().getDefaultDisplay().getRotation();
	    		int actualWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
	    		int actualHeight= activity.getWindowManager().getDefaultDisplay().getHeight();
	    		// Fixed orientation derived from the current rotation and the display's aspect
	    		int orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    			
	    		// Example: rotation 180 with width 800 and height 1280 matches no inner
	    		// assignment, so the default reverse portrait is used.
	    		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
	    			if (actualWidth <= actualHeight) {
	    				if (rotation == Surface.ROTATION_0) {
	    					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	    				}
	    			}
	    			else {
	        			if (rotation == Surface.ROTATION_0) {
	    	                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	    	            }
	    	            else {
	    	                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	    	            }
	    			}
	    		}
	        	else 
	        		if (actualWidth <= actualHeight) {
	        			if (rotation == Surface.ROTATION_90) {
	        	            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	        	        }
	        	        else {
	        	            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	        	        }
	        		}
	            else {
	                // Example: rotation 90 with width 1280 and height 800 takes this branch and
	                // gives landscape, while rotation 270 gives reverse landscape.
	                if (rotation == Surface.ROTATION_90) {
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	                }
	                else {
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	                }
	            }
	        	
	        	AppLog.info(TAG, "rotation: "+rotation+", orientation: "+orientation+", actual: "+activity.getRequestedOrientation());
	        	activity.setRequestedOrientation(orientation);
	    	}
	    	else {
	    		AppLog.info(TAG, "Unlock Screen Rotation");
	            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    	}
    	}
        catch (Exception e) {
        	AppLog.exception(TAG, e);
        }
    }
}
