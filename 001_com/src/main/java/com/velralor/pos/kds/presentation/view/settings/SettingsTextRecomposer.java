/*
 * Keeps a label, a value and the caller's changed flags so the Compose runtime can run a text
 * composable again on invalidation. The kind field picks the composable: 0 runs the section
 * header, and any other value runs the order meta row. Both branches pass the stored flags with
 * the lowest bit set.
 */
package com.velralor.pos.kds.presentation.view.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SettingsTextRecomposer implements Function2 {
    public final int kind;
    public final String label;
    public final String value;
    public final int changedFlags;

    /**
     * The arguments come in the order changedFlags, kind, label, value, which differs from the
     * field order, so take care when adding a new caller.
     */
    public SettingsTextRecomposer(int changedFlags, int kind, String label, String value) {
        this.kind = kind;
        this.label = label;
        this.value = value;
        this.changedFlags = changedFlags;
    }

    // Restarts the text composable selected by kind when its recompose scope is invalidated.
    @Override
    public final Object invoke(Object composer, Object changed) {
        // Only 0 is matched exactly, so kinds 1, 5 or -1 all fall through to the meta row branch.
        switch (this.kind) {
            case 0:
                ((Number) changed).intValue();
                SectionHeader.sectionHeader(this.label, this.value, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            default:
                ((Number) changed).intValue();
                // Label and value are passed in the same positions as for the header, so both
                // composables must take them in that order.
                components.AusgabestelleComponentsKt.orderMetaRow(this.label, this.value, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
