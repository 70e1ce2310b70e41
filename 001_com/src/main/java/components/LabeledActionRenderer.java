/*
 * Function2 that stores every argument of one outlined-button call, so
 * ButtonComponentKt.KdsOutlinedButton can be called again with the same label, click callback,
 * modifier, enabled flag, two colours and flags. All fields are final, so a replay always uses the
 * values captured at construction.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Recompose callback that re-invokes the outlined button with the captured arguments.
public final class LabeledActionRenderer implements Function2 {
    public final long $contentColor;
    public final boolean $enabled;
    public final String $label;
    public final Function0 $onClick;
    public final long $outlineColor;
    public final Modifier $this_LabeledActionButton;
    public final int $$changed;
    public final int $$default;

    /**
     * The modifier argument lands in $this_LabeledActionButton. The changed flags and the defaults
     * mask are kept as given and reused on each call.
     */
    public LabeledActionRenderer(String label, Function0 onClick, Modifier modifier, boolean enabled, long outlineColor, long contentColor, int changed, int defaults) {
        this.$label = label;
        this.$onClick = onClick;
        this.$this_LabeledActionButton = modifier;
        this.$enabled = enabled;
        this.$outlineColor = outlineColor;
        this.$contentColor = contentColor;
        this.$$changed = changed;
        this.$$default = defaults;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        ((Number) changedObject).intValue();
        // The incoming flag argument is unboxed but ignored. The captured changed value is ORed
        // with 1 before updateChangedFlags, so a stored 6 becomes 7 and a stored 7 stays 7; the
        // default mask passes through unchanged.
        ButtonComponentKt.KdsOutlinedButton(this.$label, this.$onClick, this.$this_LabeledActionButton, this.$enabled, this.$outlineColor, this.$contentColor, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1), this.$$default);
        return Unit.INSTANCE;
    }
}
