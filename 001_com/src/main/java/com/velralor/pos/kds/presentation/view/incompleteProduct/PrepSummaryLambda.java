/*
 * Re-invokes nonActualProductRow with the captured summary, width and caller flags when Compose
 * restarts that scope.
 */
package com.velralor.pos.kds.presentation.view.incompleteProduct;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PrepSummaryLambda implements Function2 {
    public final PrepProductSummaryUiModel summary;
    public final float width;
    public final int changed;

    public PrepSummaryLambda(PrepProductSummaryUiModel prepProductSummaryUiModel, float f, int i) {
        this.summary = prepProductSummaryUiModel;
        this.width = f;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The passed Integer is ignored; the stored flags with the force bit set (for example 4
        // becomes 5) drive the replay instead.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        IncompleteProductsKt.nonActualProductRow(this.summary, this.width, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
