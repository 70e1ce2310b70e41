/*
 * Restarts StableOrderCard when Compose invalidates its scope. invoke passes back the captured
 * order, its State, the height MutableState, the card action string, both modifiers and the two
 * masks. Only the changed mask is adjusted before the call; everything else reaches
 * StableOrderCard exactly as captured.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.State;
import androidx.compose.ui.Modifier;

import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class OrderItemContentLambda implements Function2 {
    public final OrderUiModel $order;
    public final State $orderState;
    /**
     * The same MutableState instance is passed on every restart, so any height StableOrderCard
     * stores in it is kept across restarts.
     */
    public final MutableState $totalHeightPx$delegate;
    public final String $cardAction;
    public final Modifier $this_orderItem;
    public final Modifier $modifier;
    /**
     * Changed mask from the original call; gets bit 0 set and goes through updateChangedFlags at
     * invoke time.
     */
    public final int $$changed;
    /**
     * Default-argument mask; passed through untouched, since which parameters used defaults does
     * not change on a restart.
     */
    public final int $$default;

    public OrderItemContentLambda(OrderUiModel orderUiModel, State state, MutableState mutableState, String str, Modifier modifier, Modifier modifier2, int i, int i2) {
        this.$order = orderUiModel;
        this.$orderState = state;
        this.$totalHeightPx$delegate = mutableState;
        this.$cardAction = str;
        this.$this_orderItem = modifier;
        this.$modifier = modifier2;
        this.$$changed = i;
        this.$$default = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        OrderItemsKt.StableOrderCard(this.$order, this.$orderState, this.$totalHeightPx$delegate, this.$cardAction, this.$this_orderItem, this.$modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1), this.$$default);
        return Unit.INSTANCE;
    }
}
