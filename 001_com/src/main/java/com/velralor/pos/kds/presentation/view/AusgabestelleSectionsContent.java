/*
 * Composable lambda that reads the current AusgabestelleUiState from a State holder. It renders
 * KDSScreen with that state, the state's prep summary and its non-actual course summary, together
 * with the captured selection callback and content slot.
 */
package com.velralor.pos.kds.presentation.view;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.State;

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class AusgabestelleSectionsContent implements Function2 {
    public final Function1 onSelect;
    public final Function3 content;
    public final State uiState;

    public AusgabestelleSectionsContent(Function1 onSelect, Function3 content, State uiState) {
        this.onSelect = onSelect;
        this.content = content;
        this.uiState = uiState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer2 = (Composer) obj;
        int intValue = ((Number) obj2).intValue();
        // The body is skipped when the low two bits of the changed flags equal 2 and the composer
        // allows skipping, so the previous output is kept.
        if ((intValue & 3) == 2 && composer2.getSkipping()) {
            composer2.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1967737678, intValue, -1, "com.velralor.pos.kds.presentation.view.AusgabestelleScreen.<anonymous> (AusgabestelleScreen.kt:92)");
            }
            // Each uiState.getValue() read registers this scope as a reader, so a new state value
            // recomposes the screen; null is passed in the modifier position.
            AusgabestelleScreenKt.KDSScreen((AusgabestelleUiState) this.uiState.getValue(), ((AusgabestelleUiState) this.uiState.getValue()).getPrepSummary(), ((AusgabestelleUiState) this.uiState.getValue()).getNonActualCourseSummary(), this.onSelect, this.content, null, composer2, 27648, 32);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
