/*
 * Draws a captured integer as medium body text inside a composable slot, skipping the work when
 * the composer reports there is nothing to redo.
 */
package com.velralor.pos.kds.presentation.view.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import components.TextComponentKt;

public final class ColumnsSectionLabel implements Function2 {
    public final int value;

    public ColumnsSectionLabel(int i) {
        this.value = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int iIntValue = ((Number) obj2).intValue();
        // Flags whose low two bits are 2 mean no input changed; combined with a skipping composer
        // the text call is bypassed entirely.
        if ((iIntValue & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1301082365, iIntValue, -1, "com.velralor.pos.kds.presentation.view.settings.ColumnsSection.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ColumnsSectionEinstellungen.kt:60)");
            }
            // String.valueOf turns 3 into "3" and keeps the minus sign on negatives; default mask
            // 29 (0b11101) clears only bit 1, so every parameter except the text takes its
            // default.
            TextComponentKt.TextBodyMedium(null, String.valueOf(this.value), null, 0L, null, composer, 0, 29);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
