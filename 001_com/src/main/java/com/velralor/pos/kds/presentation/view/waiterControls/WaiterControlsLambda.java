/*
 * One restart lambda shared by three composables: variant picks the order header, a dotted line or
 * the order number text. $content is cast to the type the chosen composable needs,
 * WaiterOrderUiModel, Modifier or String, and $value is passed as the long second argument to
 * each. The changed mask gets bit 0 set and goes through updateChangedFlags before every call.
 */
package com.velralor.pos.kds.presentation.view.waiterControls;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import components.DottedLine;
import components.TextComponentKt;

public final class WaiterControlsLambda implements Function2 {
    // Selects which composable is restarted: 0 order header, 1 dotted line, otherwise order number text
    public final int variant;
    /**
     * Must match variant: 0 needs a WaiterOrderUiModel, 1 a Modifier, any other value a String; a
     * mismatch throws ClassCastException when invoke runs.
     */
    public final Object $content;
    /**
     * Passed unchanged as the long argument of whichever composable variant selects.
     */
    public final long $value;
    public final int $$changed;

    public WaiterControlsLambda(Object content, long j, int i, int variant) {
        this.variant = variant;
        this.$content = content;
        this.$value = j;
        this.$$changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        switch (this.variant) {
            case 0:
                ((Integer) obj2).intValue();
                KdsWaiterOrderCardItemKt.orderCardHeaderContent((WaiterOrderUiModel) this.$content, this.$value, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
                return Unit.INSTANCE;
            case 1:
                ((Integer) obj2).intValue();
                DottedLine.drawDottedLine((Modifier) this.$content, this.$value, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
                return Unit.INSTANCE;
            // Any variant other than 0 or 1 lands here and requires $content to be a String.
            default:
                ((Integer) obj2).intValue();
                TextComponentKt.OrderNumberText((String) this.$content, this.$value, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
                return Unit.INSTANCE;
        }
    }
}
