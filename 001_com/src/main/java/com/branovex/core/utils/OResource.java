package com.branovex.core.utils;

import android.content.Context;

public class OResource {

    /**
     * Helper function to reference program texts with needed context.
     * @param ctx context
     * @param resId resource ID
     * @return text
     */
    public static String string(Context ctx, int resId) {
        // Throws Resources.NotFoundException for an unknown id.
        return ctx.getResources().getString(resId);
    }

    /**
     * Helper function to reference dimension resources with needed context.
     * @param ctx context
     * @param resId resource ID
     * @return dimension
     */
    public static Integer dimen(Context ctx, int resId) {
        // getDimension returns pixels as a float, and the cast truncates, so 12.75 becomes 12.
        return (int) ctx.getResources().getDimension(resId);
    }

    /**
     * Helper function to reference program colors with needed context.
     * @param ctx context
     * @param resId resource ID
     * @return color value
     */
    public static int color(Context ctx, int resId) {
        // Returns the colour as a packed ARGB int.
        return ctx.getResources().getColor(resId);
    }
}
