/*
 * Packs one value, one callback and the change flags so one of four composables can be called
 * again on recomposition, with the variant choosing which. Variant 0 passes a settings view model
 * with a Function0. Variant 1 passes a display mode, variant 2 a click behavior, and any other
 * variant a staggered grid state, each with a Function1. invoke casts both slots to the types of
 * the chosen composable, so the constructor argument must suit the variant.
 */
package com.velralor.pos.kds.presentation.view.settings;

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.log.AppLog;

import com.velralor.pos.kds.domain.model.OrderListDisplayMode;
import com.velralor.pos.kds.presentation.view.updateOrderItem.OrderItemsKt;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingViewModel;
import com.velralor.pos.kds.presentation.viewmodel.IncompleteClickBehavior;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SettingsSelectionLambda implements Function2 {
    /**
     * Untyped value slot; its real type depends on the variant, as given by the casts in invoke.
     */
    public final Object value;
    public final Function callback;
    /**
     * Flags from the original call, reused on every replay with the force bit added.
     */
    public final int changed;
    // Selects which composable is re-invoked on recomposition.
    public final int variant;

    public SettingsSelectionLambda(Object obj, Function function, int i, int i2) {
        this.variant = i2;
        this.value = obj;
        this.callback = function;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                AppLog.SettingsRoute((AusgabestelleSettingViewModel) this.value, (Function0) this.callback, composer, iUpdateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                DisplayModeSectionKt.DisplayModeSection((OrderListDisplayMode) this.value, (Function1) this.callback, composer2, iUpdateChangedFlags2);
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                IncompleteBehaviorSettings.IncompleteBehaviorSection((IncompleteClickBehavior) this.value, (Function1) this.callback, composer3, iUpdateChangedFlags3);
                return Unit.INSTANCE;
            // Every variant except 0, 1 and 2 reaches NearEndEffectGrid, so an unexpected variant
            // casts value to LazyStaggeredGridState.
            default:
                Composer composer4 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                OrderItemsKt.NearEndEffectGrid((LazyStaggeredGridState) this.value, (Function1) this.callback, composer4, iUpdateChangedFlags4);
                return Unit.INSTANCE;
        }
    }
}
