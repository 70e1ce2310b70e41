/*
 * Restarts ProgressHeader when Compose invalidates its scope, passing back the three captured
 * ints, the modifier and the adjusted changed mask.
 */
package com.velralor.pos.kds.presentation.view.waiterControls;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class WaiterControlsRecomposeLambda implements Function2 {
    public final int $totalPositions;
    public final int $currentPosition;
    public final int $progressValue;
    public final Modifier $modifier;
    public final int $$changed;

    /**
     * Arguments are stored in the order given and passed to ProgressHeader in that same order, so
     * swapping i, i2 and i3 at the call site changes which value the header sees.
     */
    public WaiterControlsRecomposeLambda(int i, int i2, int i3, Modifier modifier, int i4) {
        this.$totalPositions = i;
        this.$currentPosition = i2;
        this.$progressValue = i3;
        this.$modifier = modifier;
        this.$$changed = i4;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Bit 0 is set on the stored mask before updateChangedFlags, the mask form used for a
        // restarted call.
        OrderProgressHeader.ProgressHeader(this.$totalPositions, this.$currentPosition, this.$progressValue, this.$modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
