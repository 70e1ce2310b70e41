/*
 * Restarts one of two list effects, NearEndEffect or NearEndScrollEffect, when Compose invalidates
 * its scope. The captured list state, event handler and changed mask are passed back unchanged, so
 * both effects see the same LazyListState and handler they were first composed with.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LazyListRecomposeLambda implements Function2 {
    // Selects which list effect is restarted on recomposition
    public final int variant;
    /**
     * The same LazyListState instance is handed to the effect on every restart, so scroll position
     * read by the effect is the live one.
     */
    public final LazyListState $listState;
    public final Function1 $onEvent;
    /**
     * Kept raw; bit 0 is set and the value adjusted with updateChangedFlags only at invoke time.
     */
    public final int $flags;

    public LazyListRecomposeLambda(LazyListState lazyListState, Function1 function1, int i, int variant) {
        this.variant = variant;
        this.$listState = lazyListState;
        this.$onEvent = function1;
        this.$flags = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Only 0 selects NearEndEffect; any other value, e.g. 1 or 5, restarts
        // NearEndScrollEffect.
        switch (this.variant) {
            case 0:
                OrderItemsKt.NearEndEffect(this.$listState, this.$onEvent, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            default:
                OrderItemsKt.NearEndScrollEffect(this.$listState, this.$onEvent, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
        }
    }
}
