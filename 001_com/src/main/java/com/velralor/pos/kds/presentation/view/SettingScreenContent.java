/*
 * Builds the settings screen as three nested composable layers, with mode choosing the layer. Any
 * mode other than 0 or 1 wraps AppTheme around a remembered mode 1 instance. Mode 1 draws a
 * Surface in the theme's background colour around a remembered mode 0 instance. Mode 0 reads the
 * fragment's setting view model and calls AppLog.SettingContent with it. Each layer skips itself
 * when the composer allows it and brackets its work with trace events while tracing is active.
 */
package com.velralor.pos.kds.presentation.view;

import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.log.AppLog;

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import theme.AppThemeKt;

public final class SettingScreenContent implements Function2 {
    /**
     * Captured by every layer and passed on when each layer builds the next inner instance.
     */
    public final AusgabestelleSettingComposeFragment fragment;
    // 0: setting content, 1: surface around it, otherwise: theme around the surface
    public final int mode;

    public SettingScreenContent(AusgabestelleSettingComposeFragment ausgabestelleSettingComposeFragment, int i) {
        this.mode = i;
        this.fragment = ausgabestelleSettingComposeFragment;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                // Every branch unboxes the changed flags from the Number argument before it
                // dispatches.
                return renderSettingContent(this.fragment, (Composer) obj, ((Number) obj2).intValue());
            case 1:
                return renderSurface(this.fragment, (Composer) obj, ((Number) obj2).intValue());
            default:
                return renderTheme(this.fragment, (Composer) obj, ((Number) obj2).intValue());
        }
    }

    private static Unit renderSettingContent(AusgabestelleSettingComposeFragment ausgabestelleSettingComposeFragment, Composer composer, int i) {
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(956881710, i, -1, "com.velralor.pos.kds.presentation.view.AusgabestelleSettingComposeFragment.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AusgabestelleSettingComposeFragment.kt:25)");
            }
            // Reads the view model through the fragment's holder each time this layer actually
            // runs.
            AusgabestelleSettingViewModel ausgabestelleSettingViewModel = (AusgabestelleSettingViewModel) ausgabestelleSettingComposeFragment.ausgabestelleSettingViewModel.getValue();
            // The callback is cached in the composition: a new androidx.room.f is built only when
            // the fragment instance changed or nothing was remembered yet, so recompositions
            // otherwise reuse the same Function0.
            composer.startReplaceGroup(5004770);
            boolean changedInstance = composer.changedInstance(ausgabestelleSettingComposeFragment);
            Object rememberedValue = composer.rememberedValue();
            if (changedInstance || rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = new androidx.room.f(ausgabestelleSettingComposeFragment, 8);
                composer.updateRememberedValue(rememberedValue);
            }
            Function0 function0 = (Function0) rememberedValue;
            composer.endReplaceGroup();
            // Passes the view model and the cached callback, with 0 as the changed flags.
            AppLog.SettingContent(ausgabestelleSettingViewModel, function0, composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Same skip and trace pattern as renderSettingContent, one level further out.
     */
    private static Unit renderSurface(AusgabestelleSettingComposeFragment ausgabestelleSettingComposeFragment, Composer composer, int i) {
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1069711507, i, -1, "com.velralor.pos.kds.presentation.view.AusgabestelleSettingComposeFragment.onCreate.<anonymous>.<anonymous>.<anonymous> (AusgabestelleSettingComposeFragment.kt:24)");
            }
            // rememberComposableLambda keeps the inner mode 0 lambda across recompositions. The
            // Surface gets the current colour scheme's background colour, and every argument
            // passed as null or zero is left for the callee to handle.
            SurfaceKt.Surface_T9BRK9s(null, null, MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getBackground_0d7_KjU(), 0L, 0.0F, 0.0F, null, (Function2) ComposableLambdaKt.rememberComposableLambda(956881710, true, new SettingScreenContent(ausgabestelleSettingComposeFragment, 0), composer, 54), composer, 12582912, 123);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Outermost layer: it is entered for any mode other than 0 or 1 and starts the nesting.
     */
    private static Unit renderTheme(AusgabestelleSettingComposeFragment ausgabestelleSettingComposeFragment, Composer composer, int i) {
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-694020808, i, -1, "com.velralor.pos.kds.presentation.view.AusgabestelleSettingComposeFragment.onCreate.<anonymous>.<anonymous> (AusgabestelleSettingComposeFragment.kt:23)");
            }
            // AppTheme receives false and the remembered mode 1 layer as its content, which
            // completes the theme, surface and content nesting.
            AppThemeKt.AppTheme(false, ComposableLambdaKt.rememberComposableLambda(1069711507, true, new SettingScreenContent(ausgabestelleSettingComposeFragment, 1), composer, 54), composer, 48);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
