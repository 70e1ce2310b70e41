/*
 * Function2 that holds the order, two long values, a boolean and four callbacks from one
 * AusgabestelleComponentsKt.orderCardHeader call, and replays that call with the given Composer
 * when invoked. Unlike the card and section renderers it stores no default mask, matching the
 * header's parameter list, which ends with a single flags int.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Recompose callback that re-invokes the order card header with the captured arguments.
public final class OrderCardSizedRenderer implements Function2 {
    public final Function0 $onPrimaryAction;
    public final Function0 $onSecondaryAction;
    public final Function0 $onTapCard;
    public final Function0 $onTertiaryAction;
    public final boolean $showTrainingBadge;
    public final OrderUiModel $order;
    public final long $subtotalCents;
    public final long $totalCents;
    public final int $$changed;

    /**
     * The two longs must keep their order: both have the same type, so a swap would compile
     * unnoticed.
     */
    public OrderCardSizedRenderer(OrderUiModel order, long totalCents, long subtotalCents, boolean showTrainingBadge, Function0 onTapCard, Function0 onPrimaryAction, Function0 onSecondaryAction, Function0 onTertiaryAction, int changed) {
        this.$order = order;
        this.$totalCents = totalCents;
        this.$subtotalCents = subtotalCents;
        this.$showTrainingBadge = showTrainingBadge;
        this.$onTapCard = onTapCard;
        this.$onPrimaryAction = onPrimaryAction;
        this.$onSecondaryAction = onSecondaryAction;
        this.$onTertiaryAction = onTertiaryAction;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        ((Number) changedObject).intValue();
        // Only the captured flags are used. They are ORed with 1 and passed through
        // updateChangedFlags, so a stored 4 becomes 5; the caller's flag argument is unboxed and
        // ignored.
        AusgabestelleComponentsKt.orderCardHeader(this.$order, this.$totalCents, this.$subtotalCents, this.$showTrainingBadge, this.$onTapCard, this.$onPrimaryAction, this.$onSecondaryAction, this.$onTertiaryAction, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
