/*
 * Calls a composable again with the argument captured from its first call. The incoming changed
 * argument is ignored; the stored flags, with bit 0 set, are used instead.
 */
package com.velralor.pos.kds.presentation.view;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.velralor.pos.kds.presentation.view.incompleteProduct.IncompleteProductsKt;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel;
import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Recompose callback: variant 0 redraws the Ausgabestelle screen, any other an incomplete product summary.
 */
public final class AusgabestelleContentLambda implements Function2 {
    public final int variant;
    /**
     * Cast in invoke to the type the variant needs. A target that does not match its variant
     * throws ClassCastException.
     */
    public final Object target;
    /**
     * Changed flags of the first call, reused on every restart.
     */
    public final int changed;

    public AusgabestelleContentLambda(Object target, int changed, int variant) {
        this.variant = variant;
        this.target = target;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int variant = this.variant;
        Composer composer = (Composer) composerArg;
        switch (variant) {
            case 0:
                {
                    // ORing in 1 sets the force bit before updateChangedFlags, so the restarted
                    // call runs its body instead of skipping. For example, stored flags 4 become
                    // 5.
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                    AusgabestelleScreenKt.AusgabestelleScreen((AusgabestelleViewModel) target, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            default:
                {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                    // Any variant other than 0 lands here and treats the target as a
                    // PrepProductSummaryUiModel.
                    IncompleteProductsKt.IncompleteProductSummary((PrepProductSummaryUiModel) target,
                            composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
        }
    }
}
