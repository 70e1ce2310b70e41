package com.velralor.pos.kds;

import static org.robolectric.Shadows.shadowOf;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import com.velralor.pos.PosTest;
import com.velralor.pos.authentication.FloatingLoggoutView;
import com.velralor.pos.gui.Ausgabestelle;
import org.robolectric.Robolectric;

/** The Compose screens' texts and clicks, read from their semantics (the kitchen display tests share them). */
public final class Compose {
    private Compose() { }

    /** The station screen, with the logout service its base binds (as KitchenDisplayTest binds it). */
    static Ausgabestelle station() {
        shadowOf(PosTest.ctx).setUnbindServiceShouldThrowIllegalArgument(true);
        ComponentName svc = new ComponentName(PosTest.ctx, FloatingLoggoutView.class);
        shadowOf(PosTest.ctx).setComponentNameAndServiceForBindService(svc,
                Robolectric.buildService(FloatingLoggoutView.class).create().get().onBind(new Intent().setComponent(svc)));
        return Robolectric.buildActivity(Ausgabestelle.class).setup().get();
    }

    /** Waits until the Compose screens under v show the text (or no longer show it). */
    static void await(View v, String text, boolean shown) {
        try {
            PosTest.await(() -> text(v).contains(text) == shown);
        } catch (AssertionError e) {
            throw new AssertionError((shown ? "not shown: " : "still shown: ") + text + " in " + text(v));
        }
    }

    /** The texts the Compose roots under v show, joined with spaces. */
    static String text(View v) {
        StringBuilder seen = new StringBuilder();
        find(v, "\u0000", seen);
        return seen.toString();
    }

    /** The nearest clickable node holding the text (the index-th such node), or null. */
    static SemanticsNode find(View v, String text, int index) {
        int[] left = {index};
        return find(v, text, new StringBuilder(), left);
    }

    /** The nearest clickable node holding the text, the texts passed on the way added to seen. */
    public static SemanticsNode find(View v, String text, StringBuilder seen) {
        return find(v, text, seen, new int[]{0});
    }

    private static SemanticsNode find(View v, String text, StringBuilder seen, int[] left) {
        SemanticsNode n = v instanceof ViewRootForTest
                ? walk(((ViewRootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode(), null, text, seen, left) : null;
        for (int i = 0; n == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            n = find(((ViewGroup) v).getChildAt(i), text, seen, left);
        return n;
    }

    private static SemanticsNode walk(SemanticsNode n, SemanticsNode clickable, String text, StringBuilder seen, int[] left) {
        if (n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()))
            clickable = n;
        Object t = n.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        seen.append(t == null ? "" : t + " ");
        if (t != null && t.toString().contains(text) && left[0]-- == 0)
            return clickable;
        SemanticsNode r = null;
        for (int i = 0; r == null && i < n.getChildren().size(); i++)
            r = walk(n.getChildren().get(i), clickable, text, seen, left);
        return r;
    }

    @SuppressWarnings("unchecked")
    public static void click(SemanticsNode n) {
        n.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
    }
}
