/*
 * Keeps a font size section index, its content function and the caller's changed flags so the
 * Compose runtime can run that section again on invalidation. Each restart uses the stored values
 * with the lowest flag bit set.
 */
package com.velralor.pos.kds.presentation.view.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SettingsSectionRecomposer implements Function2 {
    public final int sectionIndex;
    public final Function1 content;
    public final int changedFlags;

    /**
     * The order is sectionIndex, changedFlags, content, which differs from the field order.
     */
    public SettingsSectionRecomposer(int sectionIndex, int changedFlags, Function1 content) {
        this.sectionIndex = sectionIndex;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    // Restarts the section composable when its recompose scope is invalidated.
    @Override
    public final Object invoke(Object composer, Object changed) {
        ((Number) changed).intValue();
        // The changed argument is unboxed and discarded, so only the stored flags affect how the
        // section recomposes.
        FontSizeSettings.FontSizeSection(this.sectionIndex, this.content, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
