/*
 * Restarts the LoadingFooter composable when Compose invalidates its scope: invoke takes the
 * Composer, ignores the second argument and calls LoadingFooter again with the stored changed
 * mask.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DefaultRecomposeLambda implements Function2 {
    public final int $flags;

    public DefaultRecomposeLambda(int i) {
        this.$flags = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // ORing 1 sets the lowest bit of the stored mask, and updateChangedFlags turns the result
        // into the mask the runtime expects for a restarted call.
        OrderItemsKt.LoadingFooter(composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
        return Unit.INSTANCE;
    }
}
