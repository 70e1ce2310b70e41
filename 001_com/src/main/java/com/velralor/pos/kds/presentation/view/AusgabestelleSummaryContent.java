/*
 * Restart lambda that calls one of two composables again with the arguments captured at
 * construction. Mode 0 calls KDSScreen, and any other mode calls r_2.a. The two calls take the
 * same fields cast to different types.
 */
package com.velralor.pos.kds.presentation.view;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiState;

import java.util.List;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class AusgabestelleSummaryContent implements Function2 {
    public final Function content;
    public final int changedFlags;
    /**
     * Typed Object because their meaning depends on mode: for mode 0 these are the KDSScreen
     * arguments, and for other modes four of them are Strings.
     */
    public final Object uiState;
    public final Object prepSummary;
    public final Object nonActualSummary;
    public final Object onCourseSelected;
    public final Object modifier;
    // Selects which composable is recomposed: 0 for the screen, anything else for the dialog
    public final int mode;

    public AusgabestelleSummaryContent(Object uiState, Object prepSummary, Object nonActualSummary, Object onCourseSelected, Function content, Object modifier, int changedFlags, int mode) {
        this.uiState = uiState;
        this.prepSummary = prepSummary;
        this.nonActualSummary = nonActualSummary;
        this.onCourseSelected = onCourseSelected;
        this.content = content;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                Composer composer = (Composer) obj;
                // ORs 1 into the captured flags and passes the result through updateChangedFlags,
                // as the Compose runtime expects when a call is restarted.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                AusgabestelleScreenKt.KDSScreen((AusgabestelleUiState) this.uiState, (List) this.prepSummary, (List) this.nonActualSummary, (Function1) this.onCourseSelected, (Function3) this.content, (Modifier) this.modifier, composer, updateChangedFlags);
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                int changed = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                // Uses the same flag handling as mode 0, but the first four fields are cast to
                // String and content and modifier are cast to Function0.
                javax.mail.internet.r_2.a((String) this.uiState, (String) this.prepSummary, (String) this.nonActualSummary, (String) this.onCourseSelected, (Function0) this.content, (Function0) this.modifier, composer2, changed);
                return Unit.INSTANCE;
        }
    }
}
