/*
 * Restarts orderCardRowItem when Compose invalidates its scope. It stores the order, a flag for
 * the secondary action, two click callbacks, two intent handlers and a modifier, and passes all of
 * them back unchanged along with the changed mask, which gets bit 0 set and goes through
 * updateChangedFlags.
 */
package com.velralor.pos.kds.presentation.view.waiterControls;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class WaiterOrderCardLambda implements Function2 {
    public final WaiterOrderUiModel $order;
    /**
     * Passed as the second argument of orderCardRowItem, ahead of both callbacks.
     */
    public final boolean $showSecondaryAction;
    /**
     * $onAction and $onSecondaryAction are both Function0, so their order in the constructor must
     * match orderCardRowItem's parameters.
     */
    public final Function0 $onAction;
    public final Function0 $onSecondaryAction;
    /**
     * $onIntent and $onCourseIntent are both Function1 and are forwarded in this order; swapping
     * them would still compile.
     */
    public final Function1 $onIntent;
    public final Function1 $onCourseIntent;
    public final Modifier $modifier;
    public final int $$changed;

    public WaiterOrderCardLambda(WaiterOrderUiModel waiterOrderUiModel, boolean z, Function0 function0, Function0 function02, Function1 function1, Function1 function12, Modifier modifier, int i) {
        this.$order = waiterOrderUiModel;
        this.$showSecondaryAction = z;
        this.$onAction = function0;
        this.$onSecondaryAction = function02;
        this.$onIntent = function1;
        this.$onCourseIntent = function12;
        this.$modifier = modifier;
        this.$$changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Argument order mirrors the constructor, which is why the two same-typed callback pairs
        // must be built in matching order.
        KdsWaiterOrderCardItemKt.orderCardRowItem(this.$order, this.$showSecondaryAction, this.$onAction, this.$onSecondaryAction, this.$onIntent, this.$onCourseIntent, this.$modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
