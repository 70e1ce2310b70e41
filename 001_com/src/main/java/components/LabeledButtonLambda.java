/*
 * Captures the arguments of LabeledButton.labeledButton (two texts, the enabled and selected
 * states, a click callback and a modifier), so invoking it with a Composer repeats that call.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LabeledButtonLambda implements Function2 {
    public final int $$changed;
    public final boolean enabled;
    /**
     * Forwarded as the same callback instance, not wrapped.
     */
    public final Function0 onClick;
    public final String primaryText;
    public final String secondaryText;
    public final Modifier modifier;
    public final boolean selected;

    public LabeledButtonLambda(String primaryText, String secondaryText, boolean enabled, Function0 onClick, Modifier modifier, boolean selected, int $$changed) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.enabled = enabled;
        this.onClick = onClick;
        this.modifier = modifier;
        this.selected = selected;
        this.$$changed = $$changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // The second invoke argument is unboxed only for its cast check. The flags passed on are
        // the stored ones with bit 0 set, run through updateChangedFlags.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        LabeledButton.labeledButton(primaryText, secondaryText, enabled, onClick, modifier, selected, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
