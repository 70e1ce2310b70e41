/*
 * Builds the composable lambda singletons for the order list previews and the lazy list items
 * once, when the class is first initialised. Each field wraps a Function2 or item lambda under a
 * fixed group key. The preview lambdas refer to these fields from inside one another, so a preview
 * composes by going from one singleton to the next.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

/**
 * The field names drop the sign of their key, so lambda1178733533 is registered under -1178733533;
 * match the key, not the name, when tracing.
 */
public abstract class OrderItemsComposableLambdas {
    public static final ComposableLambda lambda1131215163;
    public static final ComposableLambda lambda1475882302;
    public static final ComposableLambda lambda1178733533;
    public static final ComposableLambda lambda1155918922;
    public static final ComposableLambda lambda1692793233;
    public static final ComposableLambda lambda901467336;
    public static final ComposableLambda lambda1675286557;
    public static final ComposableLambda lambda1212064658;
    public static final ComposableLambda lambda863289129;

    static {
        // The second argument is the tracked flag, and false creates the lambda untracked.
        lambda1131215163 = ComposableLambdaKt.composableLambdaInstance(1131215163, false, OrderItemLambdas.lazyItemLambda);
        lambda1475882302 = ComposableLambdaKt.composableLambdaInstance(1475882302, false, OrderItemLambdas.lazyItemSecondLambda);
        lambda1178733533 = ComposableLambdaKt.composableLambdaInstance(-1178733533, false, OrderItemLambdas.staggeredItemLambda);
        // This wraps the preview whose index is 3, and the Surface previews at index 1 refer to
        // this field.
        lambda1155918922 = ComposableLambdaKt.composableLambdaInstance(1155918922, false, OrderItemsPreviewLambdas.verticalLambda);
        lambda1692793233 = ComposableLambdaKt.composableLambdaInstance(-1692793233, false, OrderItemsPreviewLambdas.singleItemLambda);
        // Index 4 of the preview lambdas wraps this one in a Surface.
        lambda901467336 = ComposableLambdaKt.composableLambdaInstance(-901467336, false, OrderItemsPreviewLambdas.horizontalLambda);
        lambda1675286557 = ComposableLambdaKt.composableLambdaInstance(1675286557, false, OrderItemsPreviewLambdas.surfaceLambda);
        // Index 5 of the preview lambdas wraps this one, and its key matches the trace key used in
        // case 0.
        lambda1212064658 = ComposableLambdaKt.composableLambdaInstance(-1212064658, false, OrderItemsPreviewLambdas.defaultModeLambda);
        lambda863289129 = ComposableLambdaKt.composableLambdaInstance(863289129, false, OrderItemsPreviewLambdas.headerLambda);
    }
}
