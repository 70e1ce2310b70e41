/*
 * Turns a checkbox toggle on one sub item of a product into a four-argument callback: product id,
 * sub item id, position and checked state. Toggles are dropped while the row is disabled.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel;
import com.velralor.pos.kds.presentation.viewmodel.SubOrderItemUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class SubOrderItemCallback implements Function1 {
    public final boolean enabled;
    public final int index;
    public final Function4 callback;
    public final OrderProductUiModel product;
    public final SubOrderItemUiModel subItem;

    /**
     * The product and sub item are held by reference, and their ids are read each time invoke
     * runs.
     */
    public SubOrderItemCallback(boolean enabled, int index, Function4 callback, OrderProductUiModel product, SubOrderItemUiModel subItem) {
        this.enabled = enabled;
        this.index = index;
        this.callback = callback;
        this.product = product;
        this.subItem = subItem;
    }

    // Reports the product and sub item ids with the index when checked, 0 when unchecked, only while enabled.
    @Override
    public final Object invoke(Object checked) {
        // The argument must be a Boolean, because a null or a different type fails while it is
        // unboxed.
        boolean isChecked = ((Boolean) checked).booleanValue();
        Unit unit = Unit.INSTANCE;
        if (this.enabled) {
            // For index 3, checking sends (productId, subItemId, 3, true) and unchecking sends
            // (productId, subItemId, 0, false). With index 0 the third value is the same both
            // ways, so only the flag tells them apart.
            this.callback.invoke(this.product.getId(), this.subItem.getId(), isChecked ? Integer.valueOf(this.index) : 0, Boolean.valueOf(isChecked));
            unit = Unit.INSTANCE;
        }
        // Unit is returned whether or not the callback ran, so callers cannot tell a dropped
        // toggle from a reported one.
        return unit;
    }
}
