package com.velralor.pos.guihelper;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

public class RippleDrawableCompat {

    // returns part matching to
    // <ripple xmlns:android="http://schemas.android.com/apk/res/android"
    //        android:color="?colorControlHighlight">
    // <item android:drawable="@drawable/my_drawable"/>
    // original background drawable is shown underneath the ripple
    private static RippleDrawable getBackgroundDrawable(int rippleColor, Drawable originalBackground) {

        ColorStateList rippleState = getPressedState(rippleColor);

        // With a null mask the ripple is clipped to the content drawable. A null
        // originalBackground gives an unbounded ripple.
        return new RippleDrawable(rippleState, originalBackground, null);
    }

    // returns a color state list with the ripple color for every state
    private static ColorStateList getPressedState(int rippleColor) {

        // The empty state set matches every state, so the ripple always uses rippleColor.
        int[] stateEmpty = {};

        int[][] states  = { stateEmpty };

        // colors correspond to states
        int[] colors = { rippleColor };

        return new ColorStateList(states, colors );
    }


    // streamlines applying background with custom ripple effect
    public static void setBackground(View view, int rippleColor, Drawable originalBackground) {

        RippleDrawable rippleDrawable = getBackgroundDrawable(rippleColor, originalBackground);

        view.setBackground(rippleDrawable);
    }
}
