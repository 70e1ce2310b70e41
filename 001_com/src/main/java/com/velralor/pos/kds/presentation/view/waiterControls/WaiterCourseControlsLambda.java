/*
 * Restarts WaiterCourseRow when Compose invalidates its scope. The captured course, both click
 * callbacks, the selected flag and the modifier are passed back unchanged; only the changed mask
 * is adjusted with bit 0 set and updateChangedFlags.
 */
package com.velralor.pos.kds.presentation.view.waiterControls;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.velralor.pos.kds.presentation.viewmodel.WaiterCourseUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class WaiterCourseControlsLambda implements Function2 {
    public final WaiterCourseUiModel $course;
    /**
     * First callback argument of WaiterCourseRow; order matters since both callbacks share the
     * type Function0.
     */
    public final Function0 $onClick;
    public final Function0 $onSecondary;
    /**
     * Selection as it was at the original call; a restart reuses this value.
     */
    public final boolean $selected;
    public final Modifier $modifier;
    public final int $$changed;

    public WaiterCourseControlsLambda(WaiterCourseUiModel waiterCourseUiModel, Function0 function0, Function0 function02, boolean z, Modifier modifier, int i) {
        this.$course = waiterCourseUiModel;
        this.$onClick = function0;
        this.$onSecondary = function02;
        this.$selected = z;
        this.$modifier = modifier;
        this.$$changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Argument order must match WaiterCourseRow's parameters, because both callbacks are
        // Function0 and a swap would still compile.
        KdsWaiterCourseRow.WaiterCourseRow(this.$course, this.$onClick, this.$onSecondary, this.$selected, this.$modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
