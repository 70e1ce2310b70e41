/*
 * Collects a flow of Pair values and, for each emission, sends AusgabestelleEvent.OnListNearEnd to
 * the handler currently held in nearEndState. The pair's contents are not read; only the fact that
 * a value arrived matters.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import androidx.compose.runtime.State;

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleEvent;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.FlowCollector;

public final class OrderListNearEndCollector implements FlowCollector {
    public final State nearEndState;

    public OrderListNearEndCollector(State state) {
        this.nearEndState = state;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        Pair pair = (Pair) obj;
        ((Function1) this.nearEndState.getValue()).invoke(AusgabestelleEvent.OnListNearEnd.INSTANCE);
        return Unit.INSTANCE;
    }
}
