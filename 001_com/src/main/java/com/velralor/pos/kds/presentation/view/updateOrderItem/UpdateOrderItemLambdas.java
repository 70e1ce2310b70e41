/*
 * Creates the four composable lambda singletons used by the update order item view, each under a
 * fixed group key, when the class is first initialised.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class UpdateOrderItemLambdas {
    public static final ComposableLambda lambda628926794;
    public static final ComposableLambda lambda464279015;
    public static final ComposableLambda lambda1793203738;
    public static final ComposableLambda lambda451465316;

    static {
        // The false argument creates an untracked lambda, and the key is -628926794 even though
        // the field name drops the sign.
        lambda628926794 = ComposableLambdaKt.composableLambdaInstance(-628926794, false, ButtonIconLabelContent.INSTANCE);
        lambda464279015 = ComposableLambdaKt.composableLambdaInstance(464279015, false, OrderItemLambdas.textButtonLambda);
        lambda1793203738 = ComposableLambdaKt.composableLambdaInstance(1793203738, false, OrderItemLambdas.buttonLambda);
        // The content here is a shared INSTANCE, so every use of this field composes the same
        // object.
        lambda451465316 = ComposableLambdaKt.composableLambdaInstance(451465316, false, AppetizersSectionContent.INSTANCE);
    }
}
