/*
 * Creates the two composable lambda singletons for the updated header, one of them wrapping the
 * index 6 header preview.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class UpdatedHeaderComposableLambdas {
    public static final ComposableLambda lambda419476774;
    public static final ComposableLambda lambda2077451424;

    static {
        lambda419476774 = ComposableLambdaKt.composableLambdaInstance(419476774, false, OrderItemsHeaderLambdaHolder.headerLambda);
        // The key -2077451424 matches the trace key emitted by the header preview branch.
        lambda2077451424 = ComposableLambdaKt.composableLambdaInstance(-2077451424, false, OrderItemsPreviewLambdas.updatedHeaderLambda);
    }
}
