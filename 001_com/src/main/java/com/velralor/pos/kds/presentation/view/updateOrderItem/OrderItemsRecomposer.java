/*
 * Keeps every argument of the update items dialog so the Compose runtime can compose it again when
 * its scope is invalidated. The stored values are the order, the order list, the header and item
 * content functions, the selection, save, cancel, retry and mode handlers, and the caller's
 * changed flags. Invoke passes all of them back in the same order, with the flags given the lowest
 * bit through updateChangedFlags.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

/**
 * Each field is final and set once, so a restart always uses the captured arguments, even if the
 * caller has since built new lambdas.
 */
public final class OrderItemsRecomposer implements Function2 {
    public final OrderUiModel order;
    public final List orders;
    public final Function3 headerContent;
    public final Function4 itemContent;
    public final Function1 onItemSelected;
    public final Function0 onSave;
    public final Function0 onCancel;
    public final Function0 onRetry;
    public final Function1 onModeChanged;
    public final int changedFlags;

    /**
     * The parameter order matches the argument order of UpdateItemsDialog, apart from the composer
     * that comes before changedFlags.
     */
    public OrderItemsRecomposer(OrderUiModel order, List orders, Function3 headerContent, Function4 itemContent, Function1 onItemSelected, Function0 onSave, Function0 onCancel, Function0 onRetry, Function1 onModeChanged, int changedFlags) {
        this.order = order;
        this.orders = orders;
        this.headerContent = headerContent;
        this.itemContent = itemContent;
        this.onItemSelected = onItemSelected;
        this.onSave = onSave;
        this.onCancel = onCancel;
        this.onRetry = onRetry;
        this.onModeChanged = onModeChanged;
        this.changedFlags = changedFlags;
    }

    // Restarts the update dialog composable when its recompose scope is invalidated.
    @Override
    public final Object invoke(Object composer, Object changed) {
        ((Number) changed).intValue();
        // The changed value from the runtime is unboxed and ignored, and the stored flags with bit
        // 1 set take its place; for example, 4 becomes 5 before updateChangedFlags.
        UpdateItemsDialogKt.UpdateItemsDialog(this.order, this.orders, this.headerContent, this.itemContent, this.onItemSelected, this.onSave, this.onCancel, this.onRetry, this.onModeChanged, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
