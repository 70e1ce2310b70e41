/*
 * Keeps the save, cancel and retry handlers, the enabled flag and the caller's changed flags for
 * the update dialog's action row. When the Compose runtime calls invoke, the action row is
 * composed again with these values. The stored flags are sent with the lowest bit set.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class OrderItemsActionRecomposer implements Function2 {
    public final Function0 onSave;
    public final Function0 onCancel;
    public final Function0 onRetry;
    public final boolean enabled;
    public final int changedFlags;

    /**
     * The handlers are stored by reference, so a restart calls the same lambda instances that were
     * captured.
     */
    public OrderItemsActionRecomposer(Function0 onSave, Function0 onCancel, Function0 onRetry, boolean enabled, int changedFlags) {
        this.onSave = onSave;
        this.onCancel = onCancel;
        this.onRetry = onRetry;
        this.enabled = enabled;
        this.changedFlags = changedFlags;
    }

    // Restarts the dialog actions composable when its recompose scope is invalidated.
    @Override
    public final Object invoke(Object composer, Object changed) {
        ((Number) changed).intValue();
        // The changed value from the runtime is unboxed and not used; for example, stored flags of
        // 0 are sent as updateChangedFlags(1).
        UpdateItemsDialogKt.UpdateItemsActions(this.onSave, this.onCancel, this.onRetry, this.enabled, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
