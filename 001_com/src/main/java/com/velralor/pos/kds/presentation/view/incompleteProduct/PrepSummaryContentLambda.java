/*
 * Re-invokes actualProductRow with the captured summary, width, content lambda and change flags
 * whenever Compose re-executes that row's scope.
 */
package com.velralor.pos.kds.presentation.view.incompleteProduct;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class PrepSummaryContentLambda implements Function2 {
    public final PrepProductSummaryUiModel summary;
    public final float width;
    public final Function3 content;
    public final int changed;

    public PrepSummaryContentLambda(PrepProductSummaryUiModel prepProductSummaryUiModel, float f, Function3 function3, int i) {
        this.summary = prepProductSummaryUiModel;
        this.width = f;
        this.content = function3;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The incoming Integer is unboxed and discarded; the force bit is OR-ed into the stored
        // flags, so the row runs again even if its inputs compare equal.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        IncompleteProductsKt.actualProductRow(this.summary, this.width, this.content, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
