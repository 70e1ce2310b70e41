/*
 * Binds a fixed integer to a one-argument callback so it can serve as a no-argument click action.
 */
package com.velralor.pos.kds.presentation.view.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class IntValueClickAction implements Function0 {
    public final int value;
    public final Function1 onClick;

    public IntValueClickAction(Function1 onClick, int value) {
        this.value = value;
        this.onClick = onClick;
    }

    @Override
    public final Object invoke() {
        // Boxes the stored value on each click; the callback's own return value is dropped and
        // Unit returned.
        this.onClick.invoke(Integer.valueOf(this.value));
        return Unit.INSTANCE;
    }
}
