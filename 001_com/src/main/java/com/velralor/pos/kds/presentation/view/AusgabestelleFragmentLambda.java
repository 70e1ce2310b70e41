/*
 * Builds the fragment's Compose content in three nested levels selected by variant. The default
 * variant applies KdsTheme with a remembered variant 1 lambda as content. Variant 1 draws a
 * Surface in the background colour, with a remembered variant 0 lambda as content. Variant 0 draws
 * AusgabestelleScreen with the fragment's view model. The key given to rememberComposableLambda
 * for each inner lambda equals the id that lambda traces, for example -205348033 for variant 1.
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
 * Content lambdas of the Ausgabestelle fragment: variant 0 is the screen, 1 the surface, any other the theme wrapper.
 */
public final class AusgabestelleFragmentLambda implements Function2 {
    public final int variant;
    /**
     * Queried through getViewModel each time variant 0 runs, rather than holding the view model
     * itself.
     */
    public final AusgabestelleComposeFragment fragment;

    public AusgabestelleFragmentLambda(AusgabestelleComposeFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (variant) {
            case 0:
                {
                    Composer composer = (Composer) composerArg;
                    int intValue = ((Number) changedArg).intValue();
                    // Skips only when the low two bits of the changed value are exactly 2 and the
                    // composer allows skipping. For example, 6 & 3 is 2 and may skip, while 7 & 3
                    // is 3 and always runs the body.
                    if ((intValue & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Trace start and end are each guarded by isTraceInProgress, so nothing is
                        // recorded while tracing is off.
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(461255386, intValue, -1,
                                    "com.velralor.pos.kds.presentation.view.AusgabestelleComposeFragment.onCreateView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AusgabestelleComposeFragment.kt:115)");
                        }
                        // Passes 0 as the changed flags, which gives the screen no hints about
                        // whether its argument changed.
                        AusgabestelleScreenKt.AusgabestelleScreen(fragment.getViewModel(), composer, 0);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    Composer composer = (Composer) composerArg;
                    int intValue = ((Number) changedArg).intValue();
                    if ((intValue & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(-205348033, intValue, -1,
                                    "com.velralor.pos.kds.presentation.view.AusgabestelleComposeFragment.onCreateView.<anonymous>.<anonymous>.<anonymous> (AusgabestelleComposeFragment.kt:114)");
                        }
                        // The background colour is read from the MaterialTheme colour scheme in
                        // effect here, inside the KdsTheme call of the default variant.
                        SurfaceKt.Surface_T9BRK9s(null, null,
                                MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable)
                                .getBackground_0d7_KjU(), 0L, 0.0F, 0.0F, null,
                                (Function2) ComposableLambdaKt.rememberComposableLambda(461255386, true, new AusgabestelleFragmentLambda(fragment, 0),
                                composer, 54), composer, 12582912, 123);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return Unit.INSTANCE;
                }
            // Outermost level, reached for any variant other than 0 or 1.
            default:
                {
                    Composer composer = (Composer) composerArg;
                    int intValue = ((Number) changedArg).intValue();
                    if ((intValue & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(1542046436, intValue, -1,
                                    "com.velralor.pos.kds.presentation.view.AusgabestelleComposeFragment.onCreateView.<anonymous>.<anonymous> (AusgabestelleComposeFragment.kt:113)");
                        }
                        // Passes false as KdsTheme's first argument. The content is the variant 1
                        // lambda, remembered under key -205348033.
                        KdsThemeKt.KdsTheme(false,
                                ComposableLambdaKt.rememberComposableLambda(-205348033, true, new AusgabestelleFragmentLambda(fragment, 1), composer,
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
