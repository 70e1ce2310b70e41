/*
 * Builds the lookup table that switch statements on OrderListDisplayMode use to turn an enum
 * ordinal into a fixed case number. The table is filled once, during class initialisation.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import com.velralor.pos.kds.domain.model.OrderListDisplayMode;

public abstract class OrderListDisplayModeMapper {
    public static final int[] $SwitchMap$com$orderup$pos$kds$domain$model$OrderListDisplayMode;

    // Maps each display mode ordinal to the case label used by switch statements.
    static {
        // The array is sized to the enum's length at run time, so an ordinal without an entry
        // reads as 0 and goes to the switch default.
        int[] ordinals = new int[OrderListDisplayMode.values().length];
        // If a constant has been removed from the enum, NoSuchFieldError skips only that entry and
        // the others are still filled.
        try {
            ordinals[OrderListDisplayMode.VERTICAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinals[OrderListDisplayMode.HORIZONTAL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinals[OrderListDisplayMode.MIXED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$orderup$pos$kds$domain$model$OrderListDisplayMode = ordinals;
    }
}
