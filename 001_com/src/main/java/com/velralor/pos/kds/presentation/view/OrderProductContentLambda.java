/*
 * Calls an order product composable again with the product, modifier and changed flags captured
 * from its first call. The incoming changed argument is ignored in favour of the stored flags with
 * bit 0 set.
 */
package com.velralor.pos.kds.presentation.view;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel;

import components.AusgabestelleComponentsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Recompose callback for an order product composable; {@code variant} selects which one.
 */
public final class OrderProductContentLambda implements Function2 {
    /**
     * 0 selects OrderProductItem. Every other value, including 1, selects OrderProductCard.
     */
    public final int variant;
    public final OrderProductUiModel product;
    /**
     * Passed unchanged to the restarted call.
     */
    public final Modifier modifier;
    public final int changed;

    public OrderProductContentLambda(OrderProductUiModel product, Modifier modifier, int changed, int variant) {
        this.variant = variant;
        this.product = product;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int variant = this.variant;
        Composer composer = (Composer) composerArg;
        switch (variant) {
            case 0:
                {
                    // ORing in 1 sets the force bit, so the composable runs its body. For example,
                    // stored flags 6 become 7 before updateChangedFlags.
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                    OrderProductItemKt.OrderProductItem(product, this.modifier, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                    AusgabestelleComponentsKt.OrderProductCard(product, this.modifier, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            // Carries the same OrderProductCard call as variant 1, so only 0 behaves differently.
            default:
                {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                    AusgabestelleComponentsKt.OrderProductCard(product, this.modifier, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
        }
    }
}
