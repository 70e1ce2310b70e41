package com.branovex.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Images as the Odoo server sends them (base64 text).
 */
public class BitmapUtils {

    /** The image of base64 text, or null when it is no image. */
    public static Bitmap getBitmapImage(Context context, String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
