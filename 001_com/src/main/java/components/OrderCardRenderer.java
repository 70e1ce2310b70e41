/*
 * Function2 that captures all twelve arguments of one AusgabestelleComponentsKt.orderCard call
 * (ten card parameters plus the change flags and the default mask) and, on invoke, replays that
 * call with the Composer it is given. The fields are final, so every replay uses the values seen
 * at construction; different values need a new instance.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Recompose callback that re-invokes the order card with the captured arguments.
public final class OrderCardRenderer implements Function2 {
    public final Function0 $onDismiss;
    public final boolean $expanded;
    public final OrderUiModel $order;
    public final Function0 $onLongPress;
    public final Function0 $onPrimaryAction;
    public final Function0 $onSecondaryAction;
    public final Function0 $onTertiaryAction;
    public final Modifier $contentModifier;
    public final int $$changed;
    public final int $$default;
    public final Modifier $modifier;
    public final String $title;

    /**
     * The parameter order matches the orderCard argument order used in invoke and by the preview
     * callers. A swap here would still compile and would misroute callbacks such as onLongPress
     * and onDismiss, which share the Function0 type.
     */
    public OrderCardRenderer(OrderUiModel order, Function0 onPrimaryAction, Function0 onSecondaryAction, Function0 onTertiaryAction, boolean expanded, Function0 onLongPress, Function0 onDismiss, String title, Modifier modifier, Modifier contentModifier, int changed, int defaults) {
        this.$order = order;
        this.$onPrimaryAction = onPrimaryAction;
        this.$onSecondaryAction = onSecondaryAction;
        this.$onTertiaryAction = onTertiaryAction;
        this.$expanded = expanded;
        this.$onLongPress = onLongPress;
        this.$onDismiss = onDismiss;
        this.$title = title;
        this.$modifier = modifier;
        this.$contentModifier = contentModifier;
        this.$$changed = changed;
        this.$$default = defaults;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        ((Number) changedObject).intValue();
        // The caller's flag argument is unboxed and dropped. The stored changed value gets its low
        // bit set and goes through updateChangedFlags, so 0 becomes 1; the default mask is passed
        // as stored.
        AusgabestelleComponentsKt.orderCard(this.$order, this.$onPrimaryAction, this.$onSecondaryAction, this.$onTertiaryAction, this.$expanded, this.$onLongPress, this.$onDismiss, this.$title, this.$modifier, this.$contentModifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1), this.$$default);
        return Unit.INSTANCE;
    }
}
