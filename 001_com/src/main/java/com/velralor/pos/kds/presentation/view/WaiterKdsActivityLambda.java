/*
 * Builds the waiter KDS activity content in two nested levels. The default variant applies
 * KdsTheme with a remembered variant 0 lambda as content. Variant 0 draws a Surface in the
 * background colour, with a remembered WaiterKdsContentLambda for the activity as content. The
 * remember keys equal the ids the inner lambdas trace: -1095269173 for variant 0 and 1144486416
 * for the content lambda.
 */
package com.velralor.pos.kds.presentation.view;

import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import theme.KdsThemeKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Content lambdas of the waiter KDS activity: variant 0 is the surface, any other the theme wrapper.
 */
public final class WaiterKdsActivityLambda implements Function2 {
    public final int variant;
    /**
     * Handed to the inner lambdas so they can reach the activity's view model.
     */
    public final WaiterKdsControllerActivity activity;

    public WaiterKdsActivityLambda(WaiterKdsControllerActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (variant) {
            case 0:
                {
                    Composer composer = (Composer) composerArg;
                    int intValue = ((Number) changedArg).intValue();
                    // For example, a changed value of 6 has low bits 2, so the body is skipped if
                    // the composer is skipping. A value of 7 has low bits 3 and always runs the
                    // body.
                    if ((intValue & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Trace start and end are each guarded by isTraceInProgress, so nothing is
                        // recorded while tracing is off.
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(-1095269173, intValue, -1,
                                    "com.velralor.pos.kds.presentation.view.WaiterKdsControllerActivity.onCreate.<anonymous>.<anonymous> (WaiterKdsControllerActivity.kt:45)");
                        }
                        // The background colour is read from the MaterialTheme colour scheme in
                        // effect here, inside the KdsTheme call of the default variant.
                        SurfaceKt.Surface_T9BRK9s(null, null,
                                MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable)
                                .getBackground_0d7_KjU(), 0L, 0.0F, 0.0F, null,
                                (Function2) ComposableLambdaKt.rememberComposableLambda(1144486416, true, new WaiterKdsContentLambda(activity),
                                composer, 54), composer, 12582912, 123);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return Unit.INSTANCE;
                }
            // Outermost level, reached for any variant other than 0.
            default:
                {
                    Composer composer = (Composer) composerArg;
                    int intValue = ((Number) changedArg).intValue();
                    if ((intValue & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(1117349958, intValue, -1,
                                    "com.velralor.pos.kds.presentation.view.WaiterKdsControllerActivity.onCreate.<anonymous> (WaiterKdsControllerActivity.kt:44)");
                        }
                        // Passes false as KdsTheme's first argument, with the variant 0 lambda
                        // remembered under key -1095269173 as its content.
                        KdsThemeKt.KdsTheme(false,
                                ComposableLambdaKt.rememberComposableLambda(-1095269173, true, new WaiterKdsActivityLambda(activity, 0), composer,
                                54), composer, 48);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
