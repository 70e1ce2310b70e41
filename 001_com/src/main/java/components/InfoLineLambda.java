/*
 * Captures the arguments of InfoLine.infoLine, so invoking it with a Composer repeats that call
 * with the same text and colors.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class InfoLineLambda implements Function2 {
    public final int $$changed;
    public final String text;
    public final long textColor;
    public final long backgroundColor;

    /**
     * Takes the flags first, while infoLine takes them last. Each value is stored in its matching
     * field, so the order only matters at call sites.
     */
    public InfoLineLambda(int $$changed, long textColor, long backgroundColor, String text) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.$$changed = $$changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        InfoLine.infoLine(text, textColor, backgroundColor, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
