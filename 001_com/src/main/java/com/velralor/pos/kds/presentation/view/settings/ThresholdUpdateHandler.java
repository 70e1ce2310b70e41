/*
 * Adapts a two-argument call to one of three targets selected by variant. Variant 0 reads two
 * Integers, wraps them in an UpdateStatusThresholds intent and hands it to the target callback.
 * Variant 1 and every other variant forward their arguments to helper functions and return that
 * result unchanged.
 */
package com.velralor.pos.kds.presentation.view.settings;

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingsIntent;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.flow.internal.SafeCollector;
import kotlinx.coroutines.flow.internal.SafeCollector_commonKt;
import kotlinx.coroutines.future.FutureKt;

public final class ThresholdUpdateHandler implements Function2 {
    public final Object target;
    public final int variant;

    public ThresholdUpdateHandler(Object obj, int i) {
        this.variant = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                // Argument order is preserved: the first Integer becomes the intent's first value,
                // so (5, 10) yields UpdateStatusThresholds(5, 10).
                int iIntValue = ((Integer) obj).intValue();
                int iIntValue2 = ((Integer) obj2).intValue();
                ((Function1) this.target).invoke(new AusgabestelleSettingsIntent.UpdateStatusThresholds(iIntValue, iIntValue2));
                return Unit.INSTANCE;
            case 1:
                // The target must be a SafeCollector here and the second argument a context
                // element; the result of a is returned as given.
                return SafeCollector_commonKt.a((SafeCollector) this.target, ((Integer) obj).intValue(), (CoroutineContext.Element) obj2);
            default:
                // Any other variant expects a CompletableDeferred target and a Throwable or null
                // second argument; the first argument passes through untyped.
                return FutureKt.c((CompletableDeferred) this.target, obj, (Throwable) obj2);
        }
    }
}
