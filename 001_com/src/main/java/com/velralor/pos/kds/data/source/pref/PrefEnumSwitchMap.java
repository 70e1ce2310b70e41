/*
 * Holds two ordinal-to-case tables, one for IncompleteClickBehavior and one for
 * OrderListDisplayMode, so switches on these enums can branch on ints. Both tables are filled
 * once, when the class is initialised.
 */
package com.velralor.pos.kds.data.source.pref;

import com.velralor.pos.kds.domain.model.OrderListDisplayMode;
import com.velralor.pos.kds.presentation.viewmodel.IncompleteClickBehavior;

/**
 * Ordinal lookup tables used when switching over preference-backed enums.
 */
public abstract class PrefEnumSwitchMap {
    /**
     * DIALOG maps to 1 and UNDO_SNACKBAR to 2. Any other constant reads as 0.
     */
    public static final int[] $SwitchMap$com$orderup$pos$kds$presentation$viewmodel$IncompleteClickBehavior;
    /**
     * MIXED maps to 1, HORIZONTAL to 2 and VERTICAL to 3. For example, VERTICAL's ordinal indexes
     * the slot that holds 3.
     */
    public static final int[] $SwitchMap$com$orderup$pos$kds$domain$model$OrderListDisplayMode;

    static {
        int[] behaviorMap = new int[IncompleteClickBehavior.values().length];
        try {
            // A NoSuchFieldError for a constant absent at run time is swallowed. That slot stays
            // at 0, and the switch falls to its default branch.
            behaviorMap[IncompleteClickBehavior.DIALOG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            behaviorMap[IncompleteClickBehavior.UNDO_SNACKBAR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$orderup$pos$kds$presentation$viewmodel$IncompleteClickBehavior = behaviorMap;
        int[] displayModeMap = new int[OrderListDisplayMode.values().length];
        try {
            displayModeMap[OrderListDisplayMode.MIXED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            displayModeMap[OrderListDisplayMode.HORIZONTAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            displayModeMap[OrderListDisplayMode.VERTICAL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$orderup$pos$kds$domain$model$OrderListDisplayMode = displayModeMap;
    }
}
