/*
 * Clears a BottomAppBar's outline ambient or spot shadow by setting that shadow color to 0, a
 * fully transparent color int.
 */
package androidx.work.impl.utils;

import com.google.android.material.bottomappbar.BottomAppBar;

public abstract class BottomAppBarShadows {

    public static void hideAmbientShadow(BottomAppBar bottomAppBar) {
        bottomAppBar.setOutlineAmbientShadowColor(0);
    }

    public static void hideSpotShadow(BottomAppBar bottomAppBar) {
        bottomAppBar.setOutlineSpotShadowColor(0);
    }
}
