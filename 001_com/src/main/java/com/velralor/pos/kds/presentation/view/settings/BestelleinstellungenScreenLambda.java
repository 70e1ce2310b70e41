/*
 * Supplies the two slot bodies used by the order-settings screen. Variant 0 draws the top bar with
 * a localized title and the captured back action, and any other variant draws a SnackbarHost for
 * the captured state. invoke follows the usual skippable-composable order: decide whether to skip,
 * open an optional trace section, emit the content, then close the trace.
 */
package com.velralor.pos.kds.presentation.view.settings;

import androidx.compose.material3.SnackbarHostKt;
import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class BestelleinstellungenScreenLambda implements Function2 {
    /**
     * Holds a Function0 for variant 0 and a SnackbarHostState otherwise; the cast in invoke fails
     * if the wrong type is supplied for the variant.
     */
    public final Object value;
    // 0: top bar, otherwise: snackbar host.
    public final int variant;

    public BestelleinstellungenScreenLambda(Object obj, int i) {
        this.variant = i;
        this.value = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                int iIntValue = ((Number) obj2).intValue();
                // The low two flag bits equal 2 when nothing the body reads has changed, for
                // example flags 6 gives 6 & 3 = 2; only when the composer is also skipping is the
                // whole group skipped.
                if ((iIntValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // Start and end of the trace section are guarded by the same check, so an end
                    // is emitted only when a start may have been.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1931522522, iIntValue, -1, "com.velralor.pos.kds.presentation.view.settings.BestelleinstellungenScreen.<anonymous> (BestelleinstellungenScreen.kt:35)");
                    }
                    // The title is resolved from a string resource on each composition, so it
                    // follows the current locale.
                    AppUtils.TopBar(StringResources_androidKt.stringResource(2131951887, composer, 6), (Function0) this.value, 0L, 0L, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                int iIntValue2 = ((Number) obj2).intValue();
                if ((iIntValue2 & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1059111960, iIntValue2, -1, "com.velralor.pos.kds.presentation.view.settings.BestelleinstellungenScreen.<anonymous> (BestelleinstellungenScreen.kt:40)");
                    }
                    // Only the host state is supplied; default mask 6 (0b110) marks the second and
                    // third parameters as defaults, so the nulls are replaced by SnackbarHost's
                    // own values.
                    SnackbarHostKt.SnackbarHost((SnackbarHostState) this.value, null, null, composer2, 0, 6);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
