/*
 * Replays one of two styled text composables from TextComponents with captured arguments: variant
 * 0 calls primaryStyledText, and any other value calls secondaryStyledText. Both receive the same
 * modifier, text, style, color and default mask, so one class serves both restart paths.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ModifiedTextLambda implements Function2 {
    public final long color;
    public final Modifier modifier;
    public final String text;
    public final TextStyle style;
    public final int $$changed;
    public final int $$default;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) p1;
                ((Integer) p2).intValue();
                // Bit 0 is set on the stored flags before updateChangedFlags; $$default goes
                // through as it is.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                TextComponents.primaryStyledText(modifier, text, style, color, composer, updateChangedFlags, $$default);
                return Unit.INSTANCE;
            // Covers any nonzero variant.
            default:
                Composer composer2 = (Composer) p1;
                ((Integer) p2).intValue();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                TextComponents.secondaryStyledText(modifier, text, style, color, composer2, updateChangedFlags2, $$default);
                return Unit.INSTANCE;
        }
    }

    /**
     * Declared after invoke but assigned first in the constructor. Because it is final, each
     * instance keeps one target for its whole lifetime.
     */
    public final int variant;

    public ModifiedTextLambda(Modifier modifier, String text, TextStyle style, long color, int $$changed, int $$default, int variant) {
        this.variant = variant;
        this.modifier = modifier;
        this.text = text;
        this.style = style;
        this.color = color;
        this.$$changed = $$changed;
        this.$$default = $$default;
    }
}
