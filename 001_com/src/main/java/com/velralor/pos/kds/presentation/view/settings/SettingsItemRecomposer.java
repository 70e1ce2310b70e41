/*
 * Keeps the title, resource id, enabled flag and click handler of one font size preset chip. When
 * the Compose runtime calls invoke, the chip runs again with these exact values and with the
 * stored changed flags, lowest bit set and passed through updateChangedFlags.
 */
package com.velralor.pos.kds.presentation.view.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SettingsItemRecomposer implements Function2 {
    public final String title;
    public final int titleResId;
    public final boolean enabled;
    public final Function0 onClick;
    public final int changedFlags;

    /**
     * Each constructor argument is stored unchanged, so each restart shows the same chip state
     * that was captured.
     */
    public SettingsItemRecomposer(String title, int titleResId, boolean enabled, Function0 onClick, int changedFlags) {
        this.title = title;
        this.titleResId = titleResId;
        this.enabled = enabled;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
    }

    // Restarts the preset chip composable when its recompose scope is invalidated.
    @Override
    public final Object invoke(Object composer, Object changed) {
        ((Number) changed).intValue();
        // The changed argument passed to invoke is ignored in favour of changedFlags | 1; for
        // example, stored flags of 6 are passed to updateChangedFlags as 7.
        FontSizeSettings.FontSizePresetChip(this.title, this.titleResId, this.enabled, this.onClick, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
