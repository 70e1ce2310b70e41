/*
 * Builds two lookup tables from enum ordinals to small case numbers, one for WaiterOrderStatusUi
 * and one for WaiterOrderBadgeType, so switches on these enums can branch on fixed numbers instead
 * of ordinals. Each table is sized to the enum's value count and filled once in the static
 * initializer.
 */
package com.velralor.pos.kds.presentation.view.waiterControls;

import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderBadgeType;
import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderStatusUi;

public abstract class WaiterOrderSwitchMaps {
    public static final int[] $SwitchMap$com$orderup$pos$kds$presentation$viewmodel$WaiterOrderStatusUi;
    public static final int[] $SwitchMap$com$orderup$pos$kds$presentation$viewmodel$WaiterOrderBadgeType;

    static {
        // Slots for constants not listed below stay 0, so a switch reading such a slot matches no
        // numbered case.
        int[] statusMap = new int[WaiterOrderStatusUi.values().length];
        try {
            // Each assignment sits in its own try block: if a constant is absent at runtime,
            // NoSuchFieldError is ignored and the remaining entries are still filled.
            statusMap[WaiterOrderStatusUi.NEW.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            statusMap[WaiterOrderStatusUi.ACTION.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // E.g. statusMap[LATE.ordinal()] becomes 3, whatever LATE's ordinal actually is.
            statusMap[WaiterOrderStatusUi.LATE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            statusMap[WaiterOrderStatusUi.COMPLETED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$orderup$pos$kds$presentation$viewmodel$WaiterOrderStatusUi = statusMap;
        // Badge numbers run 1 for PAUSED, 2 for HIGH_PRIORITY and 3 for NONE, independent of
        // declaration order.
        int[] badgeMap = new int[WaiterOrderBadgeType.values().length];
        try {
            badgeMap[WaiterOrderBadgeType.PAUSED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            badgeMap[WaiterOrderBadgeType.HIGH_PRIORITY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            badgeMap[WaiterOrderBadgeType.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$orderup$pos$kds$presentation$viewmodel$WaiterOrderBadgeType = badgeMap;
    }
}
