package androidx.work.impl.utils;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * A color of 0 is fully transparent, which hides that outline shadow.
 */
public abstract class e {

    public static void c(BottomAppBar bottomAppBar) {
        bottomAppBar.setOutlineAmbientShadowColor(0);
    }

    public static void e(BottomAppBar bottomAppBar) {
        bottomAppBar.setOutlineSpotShadowColor(0);
    }
}
