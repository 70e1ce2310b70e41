/*
 * Replays TextComponents.primaryText when variant is 0, and TextComponents.secondaryText for any
 * other variant, passing the same captured modifier, text, color and default mask. Invoking it
 * with a Composer repeats the chosen call with the stored arguments.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SizedTextLambda implements Function2 {
    public final long color;
    public final Modifier modifier;
    public final String text;

    public final int $$changed;

    public final int $$default;

    public final int variant;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) p1;
                ((Integer) p2).intValue();
                // The stored $$changed gets bit 0 set and goes through updateChangedFlags, while
                // $$default is forwarded unchanged.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                TextComponents.primaryText(modifier, text, color, composer, updateChangedFlags, $$default);
                return Unit.INSTANCE;
            // Reached for every nonzero variant.
            default:
                Composer composer2 = (Composer) p1;
                ((Integer) p2).intValue();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                TextComponents.secondaryText(modifier, text, color, composer2, updateChangedFlags2, $$default);
                return Unit.INSTANCE;
        }
    }

    /**
     * variant is the last parameter, and it fixes the target text function for the lifetime of
     * this instance.
     */
    public SizedTextLambda(Modifier modifier, String text, long color, int $$changed, int $$default, int variant) {
        this.variant = variant;
        this.modifier = modifier;
        this.text = text;
        this.color = color;
        this.$$changed = $$changed;
        this.$$default = $$default;
    }
}
