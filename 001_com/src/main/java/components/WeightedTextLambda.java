/*
 * Captures the arguments of TextComponents.weightedText (modifier, text, style, color and font
 * weight) with both flag words, so invoking it with a Composer repeats the call.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class WeightedTextLambda implements Function2 {
    public final long color;
    /**
     * Forwarded alongside the style rather than merged into it here.
     */
    public final FontWeight fontWeight;
    public final TextStyle style;
    public final int $$changed;
    public final int $$default;
    public final Modifier modifier;
    public final String text;

    public WeightedTextLambda(Modifier modifier, String text, TextStyle style, long color, FontWeight fontWeight, int $$changed, int $$default) {
        this.modifier = modifier;
        this.text = text;
        this.style = style;
        this.color = color;
        this.fontWeight = fontWeight;
        this.$$changed = $$changed;
        this.$$default = $$default;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // $$changed gets bit 0 set and passes through updateChangedFlags, while $$default goes to
        // weightedText unchanged. The Integer argument is only cast.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        TextComponents.weightedText(modifier, text, style, color, fontWeight, composer, updateChangedFlags, $$default);
        return Unit.INSTANCE;
    }
}
