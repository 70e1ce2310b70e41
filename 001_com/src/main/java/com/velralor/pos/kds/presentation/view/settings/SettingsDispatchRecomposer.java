/*
 * Holds the captured arguments of a settings section so the Compose runtime can run that section
 * again when its recompose scope is invalidated. The kind field picks which of four section
 * composables invoke calls. Every branch passes the stored checked flag, the stored content
 * function and the stored changed flags with the lowest bit set, then returns Unit.
 */
package com.velralor.pos.kds.presentation.view.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SettingsDispatchRecomposer implements Function2 {
    public final int kind;
    public final boolean checked;
    public final Function content;
    public final int changedFlags;

    /**
     * Constructor order differs from field order: checked, content, changedFlags, kind, and
     * callers must keep that order.
     */
    public SettingsDispatchRecomposer(boolean checked, Function content, int changedFlags, int kind) {
        this.kind = kind;
        this.checked = checked;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    // Restarts the settings section selected by kind when its recompose scope is invalidated.
    @Override
    public final Object invoke(Object composer, Object changed) {
        // Kinds 0 to 2 need content to be a Function1 and any other kind needs a ComposableLambda,
        // so a mismatched kind and content pair throws ClassCastException at the cast.
        switch (this.kind) {
            case 0:
                ((Number) changed).intValue();
                // The incoming changed value is unboxed and dropped, and the stored flags are used
                // in its place; a value that is not a Number throws ClassCastException here.
                NewOrderDialogSection.newOrderDialogSection(this.checked, (Function1) this.content, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 1:
                ((Number) changed).intValue();
                NotificationSection.notificationSection(this.checked, (Function1) this.content, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 2:
                ((Number) changed).intValue();
                StatusSourceSection.statusSourceSection(this.checked, (Function1) this.content, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            default:
                ((Number) changed).getClass();
                // Unlike the other branches, the changed argument is only dereferenced here, so a
                // null value throws NullPointerException before the section is called.
                OrderColors.composableLambda.sectionContent(this.checked, (ComposableLambda) this.content, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
