/*
 * Supplies the external storage root path used for the export folder and database files.
 */
package com.velralor.exportlib;

import android.content.Context;
import android.os.Environment;

public class VariantHelper {
	
	private final static String TAG = "VariantHelper";
	
	public static String getExternalPath(Context ctx) {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
