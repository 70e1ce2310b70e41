/*
 * Re-invokes visibilitySection with two captured toggle states, their two change callbacks and the
 * caller's flags when Compose restarts the scope.
 */
package com.velralor.pos.kds.presentation.view.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DualToggleLambda implements Function2 {
    /**
     * firstChecked pairs with onFirstChange and secondChecked with onSecondChange; invoke passes
     * them to visibilitySection in that order.
     */
    public final boolean firstChecked;
    public final boolean secondChecked;
    public final Function1 onFirstChange;
    public final Function1 onSecondChange;
    public final int changed;

    public DualToggleLambda(boolean z, boolean z2, Function1 function1, Function1 function12, int i) {
        this.firstChecked = z;
        this.secondChecked = z2;
        this.onFirstChange = function1;
        this.onSecondChange = function12;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The unboxed Integer is discarded; setting bit 0 on the stored flags forces the section
        // to run again during the replay.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        VisibilitySectionKt.visibilitySection(this.firstChecked, this.secondChecked, this.onFirstChange, this.onSecondChange, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
