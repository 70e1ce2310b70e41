/*
 * Captures the arguments of TextComponents.labeledText, including the style, bold flag and line
 * limits, so invoking it with a Composer repeats the call.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LabeledTextLambda implements Function2 {
    public final long color;
    public final Modifier modifier;
    public final String text;
    public final TextStyle style;

    public final int $$changed;

    /**
     * Forwarded unchanged as labeledText's last argument. Unlike $$changed, it gets no bit 0 and
     * no updateChangedFlags pass.
     */
    public final int $$default;
    public final boolean bold;
    public final int minLines;
    public final int maxLines;

    /**
     * The parameter order matches labeledText, with both flag words last.
     */
    public LabeledTextLambda(String text, Modifier modifier, long color, TextStyle style, boolean bold, int minLines, int maxLines, int $$changed, int $$default) {
        this.text = text;
        this.modifier = modifier;
        this.color = color;
        this.style = style;
        this.bold = bold;
        this.minLines = minLines;
        this.maxLines = maxLines;
        this.$$changed = $$changed;
        this.$$default = $$default;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // The Integer argument is checked by its cast and then ignored; only the stored flags
        // matter for the restarted call.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        TextComponents.labeledText(text, modifier, color, style, bold, minLines, maxLines, composer, updateChangedFlags, $$default);
        return Unit.INSTANCE;
    }
}
