/*
 * Builds the click handlers for an order card. Each invoke reads the current event handler out of
 * a Compose State, wraps the captured order id in an AusgabestelleEvent chosen by variant and
 * sends it. Nothing is returned but Unit.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import androidx.compose.runtime.State;

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class OrderActionClickLambda implements Function0 {
    // Selects which order event is sent: 0 click, 1 pause, otherwise high priority toggle
    public final int variant;
    /**
     * Read on each invoke rather than once at construction, so a click always goes to whichever
     * handler the State holds at that moment.
     */
    public final State $eventProvider;
    /**
     * Same id is sent for every variant; only the event type changes.
     */
    public final String $orderId;

    public OrderActionClickLambda(State eventProvider, String orderId, int variant) {
        this.variant = variant;
        this.$eventProvider = eventProvider;
        this.$orderId = orderId;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                ((Function1) this.$eventProvider.getValue()).invoke(new AusgabestelleEvent.OnOrderClicked(this.$orderId));
                return Unit.INSTANCE;
            case 1:
                ((Function1) this.$eventProvider.getValue()).invoke(new AusgabestelleEvent.OnPauseOrder(this.$orderId));
                return Unit.INSTANCE;
            // Any variant other than 0 or 1, e.g. 2, sends OnToggleHighPriority.
            default:
                ((Function1) this.$eventProvider.getValue()).invoke(new AusgabestelleEvent.OnToggleHighPriority(this.$orderId));
                return Unit.INSTANCE;
        }
    }
}
