package androidx.tracing;

import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;

import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * Each method makes a single platform call that exists only from a newer API level, so callers
 * must check the device SDK version before calling.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Needs API 23; returns null while the view is detached.
     */
    public static /* synthetic */ WindowInsets m(DrawerLayout drawerLayout) {
        return drawerLayout.getRootWindowInsets();
    }

    /**
     * Needs API 25.
     */
    public static /* synthetic */ void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static /* synthetic */ void m(DrawerLayout drawerLayout, View.OnApplyWindowInsetsListener onApplyWindowInsetsListener) {
        drawerLayout.setOnApplyWindowInsetsListener(onApplyWindowInsetsListener);
    }

    /**
     * Outline and elevation calls need API 21.
     */
    public static /* synthetic */ void m(TapTargetView tapTargetView) {
        tapTargetView.invalidateOutline();
    }

    public static /* synthetic */ void m(TapTargetView tapTargetView, float f) {
        tapTargetView.setElevation(f);
    }

    public static /* synthetic */ void m(TapTargetView tapTargetView, ViewOutlineProvider viewOutlineProvider) {
        tapTargetView.setOutlineProvider(viewOutlineProvider);
    }
}
