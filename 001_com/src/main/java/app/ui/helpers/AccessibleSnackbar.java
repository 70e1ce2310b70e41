/*
 * Custom bottom bar built on the Material transient bar. It keeps the accessibility service of its
 * parent view's context and an active flag, and lets callers dismiss it with an event code they
 * choose.
 */
package app.ui.helpers;

import android.content.Context;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class AccessibleSnackbar extends BaseTransientBottomBar<AccessibleSnackbar> {

    public static final int[] THEME_ATTRS = new int[]{
            2130969795, 2130969797
    };
    public final AccessibilityManager accessibilityManager;
    public boolean active;

    public AccessibleSnackbar(Context context,
            ViewGroup group,
            SnackbarContentLayout layout,
            SnackbarContentLayout layout2) {
        super(context, group, layout, layout2);
        // The manager comes from the parent group's context, not from the context argument.
        this.accessibilityManager = (AccessibilityManager) group.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Exposes the base bar's protected dismissal dispatch; SnackbarActionListener passes 1 after
     * an action click.
     */
    public void dismiss(int event) { dispatchDismiss(event); }
}
