/*
 * Maps each IncompleteClickAction ordinal to a small case number so switch statements elsewhere
 * can branch on an int. The table is filled once, when the class is initialised.
 */
package com.velralor.pos.kds.data.repository;

import com.velralor.pos.kds.domain.model.IncompleteClickAction;

/**
 * Ordinal lookup table used when switching over {@link IncompleteClickAction}.
 */
public abstract class IncompleteClickActionSwitchMap {
    /**
     * CONFIRM_BEFORE_APPLY maps to 1 and INSTANT_UNDO to 2. Any other ordinal keeps the int
     * default 0, so a switch reading it takes its default branch.
     */
    public static final int[] $SwitchMap$com$orderup$pos$kds$domain$model$IncompleteClickAction;

    static {
        int[] map = new int[IncompleteClickAction.values().length];
        try {
            // Each entry has its own try, so a NoSuchFieldError for a constant absent at run time
            // leaves only that slot at 0.
            map[IncompleteClickAction.CONFIRM_BEFORE_APPLY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[IncompleteClickAction.INSTANT_UNDO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$orderup$pos$kds$domain$model$IncompleteClickAction = map;
    }
}
