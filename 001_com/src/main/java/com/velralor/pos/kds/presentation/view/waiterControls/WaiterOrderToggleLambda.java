/*
 * Builds the pause and priority toggle handlers for a waiter order. On invoke it wraps the
 * captured order's id in a KdsWaiterContract intent, OnTogglePause for variant 0 and
 * OnTogglePriority otherwise, and sends it to onIntent.
 */
package com.velralor.pos.kds.presentation.view.waiterControls;

import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterContract;
import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class WaiterOrderToggleLambda implements Function0 {
    // Selects the toggle: 0 pause, otherwise priority
    public final int variant;
    public final Function1 $onIntent;
    public final WaiterOrderUiModel $order;

    public WaiterOrderToggleLambda(Function1 onIntent, WaiterOrderUiModel waiterOrderUiModel, int variant) {
        this.variant = variant;
        this.$onIntent = onIntent;
        this.$order = waiterOrderUiModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                // Order id is read from $order at click time, not at construction.
                this.$onIntent.invoke(new KdsWaiterContract.Intent.OnTogglePause(this.$order.getId()));
                return Unit.INSTANCE;
            // Any variant other than 0, e.g. 1, sends OnTogglePriority.
            default:
                this.$onIntent.invoke(new KdsWaiterContract.Intent.OnTogglePriority(this.$order.getId()));
                return Unit.INSTANCE;
        }
    }
}
