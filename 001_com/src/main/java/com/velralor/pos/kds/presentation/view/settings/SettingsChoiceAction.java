/*
 * Turns a one-argument callback into a no-argument action by fixing the value it receives, chosen
 * by variant. Variants 0 to 2 pass a display mode, 3 to 5 pass the integers 12, 14 and 18, 6 and 7
 * pass an incomplete-click behavior, and 8 to 10 pass settings events. Variant 11 passes the
 * confirm-send-course intent, and every other variant passes the dismiss intent. The callback is a
 * raw Function1, so the caller must pair each variant with a callback that accepts that value's
 * type.
 */
package com.velralor.pos.kds.presentation.view.settings;

import com.velralor.pos.kds.domain.model.OrderListDisplayMode;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleEvent;
import com.velralor.pos.kds.presentation.viewmodel.IncompleteClickBehavior;
import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterContract;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SettingsChoiceAction implements Function0 {
    public final Function1 callback;
    // Selects which fixed value is passed to the callback.
    public final int variant;

    public SettingsChoiceAction(Function1 callback, int variant) {
        this.variant = variant;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                this.callback.invoke(OrderListDisplayMode.MIXED);
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(OrderListDisplayMode.HORIZONTAL);
                return Unit.INSTANCE;
            case 2:
                this.callback.invoke(OrderListDisplayMode.VERTICAL);
                return Unit.INSTANCE;
            case 3:
                // Passed as a boxed Integer; the three numeric variants differ only in this
                // constant.
                this.callback.invoke(12);
                return Unit.INSTANCE;
            case 4:
                this.callback.invoke(14);
                return Unit.INSTANCE;
            case 5:
                this.callback.invoke(18);
                return Unit.INSTANCE;
            case 6:
                this.callback.invoke(IncompleteClickBehavior.DIALOG);
                return Unit.INSTANCE;
            case 7:
                this.callback.invoke(IncompleteClickBehavior.UNDO_SNACKBAR);
                return Unit.INSTANCE;
            case 8:
                // Events are singleton INSTANCE objects, so each click passes the same object
                // rather than a new one.
                this.callback.invoke(AusgabestelleEvent.OnApplyChanges.INSTANCE);
                return Unit.INSTANCE;
            case 9:
                this.callback.invoke(AusgabestelleEvent.OnApplyAllAndClose.INSTANCE);
                return Unit.INSTANCE;
            case 10:
                this.callback.invoke(AusgabestelleEvent.OnDismissDialog.INSTANCE);
                return Unit.INSTANCE;
            case 11:
                this.callback.invoke(KdsWaiterContract.Intent.OnConfirmSendCourse.INSTANCE);
                return Unit.INSTANCE;
            // Any variant outside 0 to 11, negative ones included, sends the dismiss intent.
            default:
                this.callback.invoke(KdsWaiterContract.Intent.OnDismissSendCourse.INSTANCE);
                return Unit.INSTANCE;
        }
    }
}
