/*
 * Captures the arguments of TextComponents.coloredText, so that invoking it with a Composer
 * re-runs that call with the same text, modifier and color.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ColoredTextLambda implements Function2 {
    public final long color;
    public final Modifier modifier;
    public final String text;

    public final int $$changed;

    public ColoredTextLambda(String text, Modifier modifier, long color, int $$changed) {
        this.text = text;
        this.modifier = modifier;
        this.color = color;
        this.$$changed = $$changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // Bit 0 is OR-ed into the stored flags before updateChangedFlags. The Integer argument is
        // unboxed, but its value is not used.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        TextComponents.coloredText(text, modifier, color, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
