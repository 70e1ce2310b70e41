/*
 * Wraps an upstream Flow so that every collection passes values through one of three collector
 * adapters before they reach the caller. The adapter is picked by the fixed variant, and a fresh
 * one is built around the caller's collector on each collect call.
 */
package com.velralor.pos.kds.data.repository;

import com.velralor.pos.kds.presentation.view.updateOrderItem.ListPageThresholdCollector;
import com.velralor.pos.kds.presentation.view.updateOrderItem.GridPageThresholdCollector;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Flow that collects the upstream flow through a collector chosen by {@code variant}.
 */
public final class WrappedFlow implements Flow {
    /**
     * 0 selects DisplaySettingsCollector and 1 selects ListPageThresholdCollector. Any other
     * value, including negatives, selects GridPageThresholdCollector.
     */
    public final int variant;
    public final Flow upstream;

    public WrappedFlow(Flow upstream, int variant) {
        this.variant = variant;
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        switch (variant) {
            case 0:
                {
                    // The adapter receives the caller's collector and sits between it and the
                    // upstream emissions.
                    DisplaySettingsCollector wrapped = new DisplaySettingsCollector(collector);
                    Object result = upstream.collect(wrapped, continuation);
                    // When upstream collection suspends, the COROUTINE_SUSPENDED marker is
                    // returned so the caller suspends too. A finished collection is reported as
                    // Unit, whatever upstream returned.
                    return result != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : result;
                }
            case 1:
                {
                    ListPageThresholdCollector wrapped = new ListPageThresholdCollector(collector);
                    Object result = upstream.collect(wrapped, continuation);
                    return result != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : result;
                }
            default:
                {
                    GridPageThresholdCollector wrapped = new GridPageThresholdCollector(collector);
                    Object result = upstream.collect(wrapped, continuation);
                    return result != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : result;
                }
        }
    }
}
