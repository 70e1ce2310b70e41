/*
 * Turns a checkbox toggle into a two-argument callback with an index and the checked state, and
 * drops the toggle while disabled.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ToggleIndexCallback implements Function1 {
    public final boolean enabled;
    public final int index;
    public final Function2 callback;

    public ToggleIndexCallback(boolean enabled, int index, Function2 callback) {
        this.enabled = enabled;
        this.index = index;
        this.callback = callback;
    }

    // Reports the index when checked, 0 when unchecked, only while enabled.
    @Override
    public final Object invoke(Object checked) {
        boolean isChecked = ((Boolean) checked).booleanValue();
        Unit unit = Unit.INSTANCE;
        if (this.enabled) {
            // For index 2, checking sends (2, true) and unchecking sends (0, false), and the
            // callback's result is discarded.
            this.callback.invoke(isChecked ? Integer.valueOf(this.index) : 0, Boolean.valueOf(isChecked));
            unit = Unit.INSTANCE;
        }
        return unit;
    }
}
