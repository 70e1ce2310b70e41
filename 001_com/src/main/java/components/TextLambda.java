/*
 * Captures the arguments of TextComponents.text (text, modifier and font size) along with both
 * flag words, so invoking it with a Composer repeats the call.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TextLambda implements Function2 {
    public final int $$changed;
    public final int $$default;
    public final Modifier modifier;
    public final String text;
    /**
     * Stored as a raw float and forwarded without conversion.
     */
    public final float fontSize;

    public TextLambda(String text, Modifier modifier, float fontSize, int $$changed, int $$default) {
        this.text = text;
        this.modifier = modifier;
        this.fontSize = fontSize;
        this.$$changed = $$changed;
        this.$$default = $$default;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // $$changed gets bit 0 set and goes through updateChangedFlags; $$default is passed on as
        // stored.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        TextComponents.text(text, modifier, fontSize, composer, updateChangedFlags, $$default);
        return Unit.INSTANCE;
    }
}
