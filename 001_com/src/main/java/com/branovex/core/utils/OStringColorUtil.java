/*
 * Maps a string to one of the colors in the letter_tile_colors array, keyed on its first character
 * after upper-casing, so strings that start with the same letter always get the same color.
 */
package com.branovex.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.talvemex.adapter.R;

import java.util.Locale;

public class OStringColorUtil {
    public static final String TAG = OStringColorUtil.class.getSimpleName();

    /**
     * Generate string color.
     *
     * @param context the context
     * @param string  the string
     * @return the int
     */
    public static int getStringColor(Context context, String string) {
        TypedArray ta = context.getResources()
                .obtainTypedArray(R.array.letter_tile_colors);
        int n = ta.length();
        // The string must be non-empty. With eight colors, for example, "bob" becomes 'B' (66),
        // and 66 % 8 gives index 2.
        int index = string.toUpperCase(Locale.getDefault()).charAt(0) % n;
        int color = ta.getColor(index > n - 1 ? index / 2 : index, Color.WHITE);
        // Recycles the TypedArray after the color is read, so it is not used again.
        ta.recycle();
        return color;
    }


}
