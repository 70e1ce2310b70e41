/*
 * Joins the given messages with single spaces and writes them as one debug line under the tag
 * "OLog".
 */
package com.branovex.core.utils.logger;

import android.util.Log;

/**
 * Debug log of the sync framework.
 */
public class OLog {
    public static final String TAG = "OLog";

    public static void log(String... messages) {
        StringBuilder builder = new StringBuilder();
        for (String message : messages) {
            if (builder.length() > 0) builder.append(' ');
            builder.append(message);
        }
        Log.d(TAG, builder.toString());
    }
}
