/*
 * Static one-line wrappers that forward to platform members of a DrawerLayout, an EditorInfo or a
 * TapTargetView, holding no state and adding no checks of their own.
 */
package androidx.tracing;

import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;

import com.getkeepsafe.taptargetview.TapTargetView;

public final class NewerApiCalls {
    /**
     * The platform returns null here while the view is not attached to a window.
     */
    public static /* synthetic */ WindowInsets getRootWindowInsets(DrawerLayout drawerLayout) {
        return drawerLayout.getRootWindowInsets();
    }

    public static /* synthetic */ void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        // Stores the caller's array itself, not a copy, so later changes to it show through the
        // field.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static /* synthetic */ void setOnApplyWindowInsetsListener(DrawerLayout drawerLayout, View.OnApplyWindowInsetsListener onApplyWindowInsetsListener) {
        drawerLayout.setOnApplyWindowInsetsListener(onApplyWindowInsetsListener);
    }

    /**
     * Makes the view ask its outline provider from setOutlineProvider again, so the shadow from
     * setElevation follows a changed shape.
     */
    public static /* synthetic */ void invalidateOutline(TapTargetView tapTargetView) {
        tapTargetView.invalidateOutline();
    }

    public static /* synthetic */ void setElevation(TapTargetView tapTargetView, float elevation) {
        tapTargetView.setElevation(elevation);
    }

    public static /* synthetic */ void setOutlineProvider(TapTargetView tapTargetView, ViewOutlineProvider viewOutlineProvider) {
        tapTargetView.setOutlineProvider(viewOutlineProvider);
    }
}
