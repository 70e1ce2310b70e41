/*
 * Holds the arguments of one of five composable calls so the Compose runtime can call it again
 * when its scope is recomposed. A constructor captures up to three objects, one function, the
 * caller's changed flags and a variant. invoke receives the Composer and an unused Integer. It
 * casts the captured fields back to the parameter types of the chosen composable and calls it with
 * newly derived flags. Each variant maps the fields to parameters differently, so the constructor
 * and argument order used must match the casts in the matching case, or invoke throws
 * ClassCastException.
 */
package com.velralor.pos.kds.presentation.view.incompleteProduct;

import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.log.DeviceHelper;

import com.velralor.pos.kds.presentation.view.updateOrderItem.UpdateItemsDialogKt;
import com.velralor.pos.kds.presentation.view.updateOrderItem.UpdateItemsHeaderKt;
import com.velralor.pos.kds.presentation.view.waiterControls.WaiterScreenKt;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingsState;
import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterContract;
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel;

import java.util.List;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

import kotlinx.coroutines.flow.Flow;

public final class IncompleteProductSectionLambda implements Function2 {
    /**
     * Untyped slots whose meaning depends on the variant; for example, in variant 3 first holds
     * the item list and second holds the OrderUiModel.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Function function;
    /**
     * Changed-flag bits passed by the caller when the call was first made; they are reused
     * unchanged on every replay.
     */
    public final int changed;
    // Selects which composable is re-invoked on recomposition.
    public final int variant;

    /**
     * Stores obj3 in third and the function in function; the next overload takes the same values
     * with the last two swapped in its parameter list, so either overload can fill the same
     * fields.
     */
    public IncompleteProductSectionLambda(Object obj, Object obj2, Object obj3, Function function, int i, int i2) {
        this.variant = i2;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.function = function;
        this.changed = i;
    }

    public IncompleteProductSectionLambda(Object obj, Object obj2, Function function, Object obj3, int i, int i2) {
        this.variant = i2;
        this.first = obj;
        this.second = obj2;
        this.function = function;
        this.third = obj3;
        this.changed = i;
    }

    /**
     * Fixed to variant 3: the list goes into first and the order into second, which matches the
     * casts in case 3 rather than the parameter order.
     */
    public IncompleteProductSectionLambda(OrderUiModel orderUiModel, List list, Function0 function0, Function1 function1, int i) {
        this.variant = 3;
        this.second = orderUiModel;
        this.first = list;
        this.third = function0;
        this.function = function1;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // OR-ing 1 sets the low force bit, so stored flags 0b110 reach updateChangedFlags
                // as 0b111, which then adjusts the per-parameter bits for the replay.
                int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                IncompleteProductsKt.IncompleteProductsPanel((List) this.first, (List) this.second, (Modifier) this.third, (Function3) this.function, composer, iUpdateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                DeviceHelper.SettingsScreen((AusgabestelleSettingsState) this.first, (SnackbarHostState) this.second, (Function1) this.third, (Function0) this.function, composer2, iUpdateChangedFlags2);
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Variant 2 reads second as the Function1 and third as the Function4, unlike
                // variant 1, where third is the Function1.
                UpdateItemsDialogKt.UpdateItemsList((List) this.first, (Function1) this.second, (Function3) this.function, (Function4) this.third, composer3, iUpdateChangedFlags3);
                return Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                UpdateItemsHeaderKt.UpdateItemsHeader((OrderUiModel) this.second, (List) this.first, (Function0) this.third, (Function1) this.function, composer4, iUpdateChangedFlags4);
                return Unit.INSTANCE;
            // Any variant other than 0 to 3 lands here, including negative values.
            default:
                Composer composer5 = (Composer) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags5 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                WaiterScreenKt.KdsWaiterScreen((KdsWaiterContract.State) this.first, (Flow) this.second, (Function1) this.function, (Modifier) this.third, composer5, iUpdateChangedFlags5);
                return Unit.INSTANCE;
        }
    }
}
