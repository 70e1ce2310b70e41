/*
 * Re-invokes StatusThresholdSection with two captured integers, a two-argument change callback and
 * the caller's flags whenever Compose re-runs that scope.
 */
package com.velralor.pos.kds.presentation.view.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SettingsRangeLambda implements Function2 {
    public final int firstValue;
    public final int secondValue;
    public final Function2 onChange;
    public final int changed;

    public SettingsRangeLambda(int firstValue, int secondValue, Function2 onChange, int changed) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.onChange = onChange;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // OR-ing 1 forces the replay; for example, stored flags 0 become 1 before
        // updateChangedFlags adjusts them.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        StatusThresholdSectionEinstellungenKt.StatusThresholdSection(this.firstValue, this.secondValue, this.onChange, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
