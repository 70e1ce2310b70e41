/*
 * Re-invokes one of four single-text composables with the captured string and flags. Variant 0
 * gives the slider value label, 1 a time label, 2 an action label and any other value a table
 * label. The text is held as a String, so only the Composer and Integer arguments are cast.
 */
package com.velralor.pos.kds.presentation.view.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import components.TextComponentKt;

public final class SettingsTextLambda implements Function2 {
    // Selects which text composable is re-invoked on recomposition.
    public final int variant;
    public final String text;
    public final int changed;

    /**
     * Parameters arrive as text, flags, variant, which differs from the field declaration order.
     */
    public SettingsTextLambda(String str, int i, int i2) {
        this.variant = i2;
        this.text = str;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // The Integer argument is discarded; the stored flags with bit 0 set, for example
                // 2 becoming 3, force the label to run again.
                int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                StatusThresholdSectionEinstellungenKt.SliderValueLabel(this.text, composer, iUpdateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                TextComponentKt.TimeLabelText(this.text, composer2, iUpdateChangedFlags2);
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                TextComponentKt.ActionLabelText(this.text, composer3, iUpdateChangedFlags3);
                return Unit.INSTANCE;
            default:
                Composer composer4 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                TextComponentKt.TableLabelText(this.text, composer4, iUpdateChangedFlags4);
                return Unit.INSTANCE;
        }
    }
}
