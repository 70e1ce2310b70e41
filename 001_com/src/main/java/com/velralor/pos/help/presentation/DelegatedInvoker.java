/*
 * Wraps one of two zero-argument actions as a Function0 callback. Variant 0 finishes the
 * WebHelpActivity held in receiver, and any other value asks a HelpMenuDelegate receiver to create
 * a view model.
 */
package com.velralor.pos.help.presentation;

import kotlin.jvm.functions.Function0;

public final class DelegatedInvoker implements Function0 {
    // Selects which target invoke() forwards to.
    public final int variant;

    public final Object receiver;

    public DelegatedInvoker(Object receiver, int variant) {
        this.variant = variant;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return WebHelpActivity$onCreate$composeView$1$1$1$1.finishActivity((WebHelpActivity) this.receiver);
            default:
                return ((HelpMenuDelegate) this.receiver).createViewModel();
        }
    }
}
