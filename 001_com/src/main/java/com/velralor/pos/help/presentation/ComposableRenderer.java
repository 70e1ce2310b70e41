/*
 * Bundles the arguments of one of six composable calls into a single Function2, so Compose can
 * call that composable again when its scope recomposes. invoke receives the Composer and an
 * Integer, picks the target by variant, casts primary, secondary and callback to the types that
 * target expects, and passes the stored flags along. The three argument fields must match the
 * chosen variant. If they do not, invoke fails with a ClassCastException, which construction does
 * not catch.
 */
package com.velralor.pos.help.presentation;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.velralor.pos.kds.presentation.view.updateOrderItem.OrderItemsKt;
import com.velralor.pos.kds.presentation.view.updateOrderItem.UpdateItemsDialogKt;
import com.velralor.pos.kds.presentation.view.updateOrderItem.UpdateItemRowKt;
import com.velralor.pos.kds.presentation.view.waiterControls.WaiterScreenKt;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiState;
import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel;
import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderUiModel;

import java.util.List;
import java.util.Set;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public final class ComposableRenderer implements Function2 {
    // Selects which composable is re-invoked on recomposition.
    public final int variant;

    /**
     * Changed-flag bits from the original call. Every case except 0 sets bit 0 on them before they
     * go through updateChangedFlags.
     */
    public final int changed;

    public final Function callback;

    public final Object primary;

    public final Object secondary;

    /**
     * Fixes variant to 1, so the state, callback and modifier line up with OrdersList's
     * parameters. Note that the modifier is stored in secondary, not callback.
     */
    public ComposableRenderer(AusgabestelleUiState state, Function1 callback, Modifier modifier, int changed) {
        this.variant = 1;
        this.primary = state;
        this.callback = callback;
        this.secondary = modifier;
        this.changed = changed;
    }

    /**
     * Variants 0 to 4 each pick a specific target, and any other value falls through to
     * OrdersContent.
     */
    public ComposableRenderer(Object primary, Object secondary, Function callback, int changed, int variant) {
        this.variant = variant;
        this.primary = primary;
        this.secondary = secondary;
        this.callback = callback;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0: {
                // Unlike the other cases, this one hands the Integer argument and the stored flags
                // to rerunWebHelpScreen unchanged, and returns that call's own result instead of
                // Unit.
                Composer composer = (Composer) obj;
                int intValue = (Integer) obj2;
                return WebHelpActivityKt.rerunWebHelpScreen((String) this.primary, (Function0) this.secondary, (Function1) this.callback, this.changed, composer, intValue);
            }
            case 1: {
                Composer composer = (Composer) obj;
                // Setting bit 0 before updateChangedFlags follows the Compose convention for a
                // forced re-run, so OrdersList executes even if its arguments look unchanged.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                OrderItemsKt.OrdersList((AusgabestelleUiState) this.primary, (Function1) this.callback, (Modifier) this.secondary, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            case 2: {
                Composer composer = (Composer) obj;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                UpdateItemsDialogKt.UpdateSectionHeader((String) this.primary, (List) this.secondary, (Function1) this.callback, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            case 3: {
                Composer composer = (Composer) obj;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                UpdateItemRowKt.UpdateItemRow((OrderProductUiModel) this.primary, (Function2) this.secondary, (Function4) this.callback, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            case 4: {
                Composer composer = (Composer) obj;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                WaiterScreenKt.OrderCardItem((WaiterOrderUiModel) this.primary, (Set) this.secondary, (Function1) this.callback, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            // Reached by any variant outside 0 to 4, for example 5 or -1. Here primary must be a
            // List and secondary a Set.
            default: {
                Composer composer = (Composer) obj;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                WaiterScreenKt.OrdersContent((List) this.primary, (Set) this.secondary, (Function1) this.callback, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
        }
    }

}
