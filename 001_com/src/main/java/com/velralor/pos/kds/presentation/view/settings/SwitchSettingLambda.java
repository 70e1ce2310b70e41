/*
 * Re-invokes ColumnsSection with a captured count, enabled flag, change callback and the caller's
 * flags when its scope is recomposed.
 */
package com.velralor.pos.kds.presentation.view.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SwitchSettingLambda implements Function2 {
    public final int count;
    public final boolean enabled;
    public final Function1 onChange;
    public final int changed;

    /**
     * The arguments arrive as count, flags, enabled, callback; count is later passed after the
     * Composer rather than with the other inputs.
     */
    public SwitchSettingLambda(int i, int i2, boolean z, Function1 function1) {
        this.count = i;
        this.enabled = z;
        this.onChange = function1;
        this.changed = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The Integer parameter is ignored; bit 0 is OR-ed into the stored flags before replay.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        ColumnsSectionKt.ColumnsSection(this.enabled, this.onChange, composer, this.count, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
