/*
 * Captures every argument of TextComponents.styledText except the Composer (text, modifier,
 * paddings, colors, font size, alpha and style), so invoking it with a Composer repeats that call.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.text.TextStyle;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class StyledTextLambda implements Function2 {
    public final float alpha;
    public final long background;
    public final long contentColor;
    public final float fontSize;
    public final float paddingHorizontal;
    public final float paddingVertical;
    public final int $$changed;
    public final Modifier modifier;
    /**
     * Held as a Color object, unlike background and contentColor, which are stored as raw long
     * color values.
     */
    public final Color color;
    public final TextStyle style;
    public final String text;

    /**
     * The parameter order matches styledText, so each value is forwarded in the position in which
     * it was received.
     */
    public StyledTextLambda(String text, Modifier modifier, float paddingHorizontal, float paddingVertical, long background, long contentColor, float fontSize, Color color, float alpha, TextStyle style, int $$changed) {
        this.text = text;
        this.modifier = modifier;
        this.paddingHorizontal = paddingHorizontal;
        this.paddingVertical = paddingVertical;
        this.background = background;
        this.contentColor = contentColor;
        this.fontSize = fontSize;
        this.color = color;
        this.alpha = alpha;
        this.style = style;
        this.$$changed = $$changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // Only the flags are recomputed: bit 0 is set, and the result passes through
        // updateChangedFlags. The value of the Integer argument is not used.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        TextComponents.styledText(text, modifier, paddingHorizontal, paddingVertical, background, contentColor, fontSize, color, alpha, style, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
