/*
 * Returns the absolute path of the primary external storage directory as reported by Android's
 * Environment.
 */
package com.velralor.shareddb;

import android.content.Context;
import android.os.Environment;

public class VariantHelper
{
    private static final String TAG = "VariantHelper";

    public static String getExternalPath(Context context)
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
