/*
 * Re-runs one of two composables with the arguments captured when it was built, so Compose can
 * restart that call with the same inputs. The constructor that takes an onClick sets variant 0,
 * and invoke then calls TopBar.topBar. The constructor that takes a Modifier sets variant 1, and
 * invoke then calls ProcessInfo.processInfo. Both constructors store their second-position object
 * in the shared modifier field, so that field's runtime type depends on the variant.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import topbar.TopBar;

public final class ButtonContentLambda implements Function2 {
    public final int variant;
    /**
     * Holds a Function0 for variant 0 and a Modifier for variant 1. invoke casts it by variant, so
     * a mismatched value throws ClassCastException.
     */
    public final Object modifier;
    public final String text;

    public final long contentColor;
    public final long containerColor;
    public final int flags;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        switch (variant) {
            case 0:
                Composer composer = (Composer) p1;
                ((Integer) p2).intValue();
                // Bit 0 is set on the stored flags, and the result goes through updateChangedFlags
                // before reaching the callee. The Integer argument is unboxed, but its value is
                // not used.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                long color = contentColor;
                long background = containerColor;
                Function0 text = (Function0) modifier;
                TopBar.topBar(this.text, (Function0<Unit>) text, color, background, composer, updateChangedFlags);
                return Unit.INSTANCE;
            // Any variant other than 0 lands here; the constructors only ever set 0 or 1.
            default:
                Composer composer2 = (Composer) p1;
                ((Integer) p2).intValue();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                Modifier modifier = (Modifier) this.modifier;
                long containerColorValue = containerColor;
                ProcessInfo.processInfo(this.text, contentColor, modifier, containerColorValue, composer2, updateChangedFlags2);
                return Unit.INSTANCE;
        }
    }

    public ButtonContentLambda(String text, long contentColor, Modifier modifier, long containerColor, int flags) {
        this.variant = 1;
        this.text = text;
        this.contentColor = contentColor;
        this.modifier = modifier;
        this.containerColor = containerColor;
        this.flags = flags;
    }

    public ButtonContentLambda(String text, Function0 onClick, long contentColor, long containerColor, int flags) {
        this.variant = 0;
        this.text = text;
        this.modifier = onClick;
        this.contentColor = contentColor;
        this.containerColor = containerColor;
        this.flags = flags;
    }
}
