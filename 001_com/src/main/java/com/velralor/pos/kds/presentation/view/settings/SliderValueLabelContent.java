/*
 * Draws the slider's value text as a small label in the theme's surface color, padded 6 dp
 * horizontally and 2 dp vertically. The body is skipped when the composer signals that nothing
 * changed.
 */
package com.velralor.pos.kds.presentation.view.settings;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import components.TextComponentKt;

public final class SliderValueLabelContent implements Function2 {
    public final String text;

    public SliderValueLabelContent(String str) {
        this.text = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int iIntValue = ((Number) obj2).intValue();
        // Low bits equal to 2 mean the text is unchanged; with a skipping composer the label is
        // left as it was.
        if ((iIntValue & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-109705019, iIntValue, -1, "com.velralor.pos.kds.presentation.view.settings.SliderValueLabel.<anonymous> (StatusThresholdSectionEinstellungen.kt:146)");
            }
            // The color is read from the current MaterialTheme on each run, so a theme change
            // alters the label color on the next composition.
            long surface_0d7_KjU = MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getSurface_0d7_KjU();
            // padding_VpY3zN4 takes horizontal then vertical padding, giving 6 dp left and right
            // and 2 dp top and bottom; the flags 6 are passed as given.
            TextComponentKt.TextLabelSmall(PaddingKt.padding_VpY3zN4(Modifier.Companion_2, Dp.constructor_impl(6), Dp.constructor_impl(2)), this.text, surface_0d7_KjU, composer, 6, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
