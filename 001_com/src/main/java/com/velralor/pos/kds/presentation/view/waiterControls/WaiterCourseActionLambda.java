/*
 * Turns a course id into a KdsWaiterContract intent tied to the captured order and forwards it to
 * onIntent. variant 0 produces OnCourseClicked and any other value OnSendCourse; both carry the
 * order id from $order and the course id that was passed in.
 */
package com.velralor.pos.kds.presentation.view.waiterControls;

import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterContract;
import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WaiterCourseActionLambda implements Function1 {
    // Selects the course intent: 0 course clicked, otherwise send course
    public final int variant;
    public final Function1 $onIntent;
    public final WaiterOrderUiModel $order;

    public WaiterCourseActionLambda(Function1 onIntent, WaiterOrderUiModel waiterOrderUiModel, int variant) {
        this.variant = variant;
        this.$onIntent = onIntent;
        this.$order = waiterOrderUiModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be a Long; unboxing into a long below throws NullPointerException if
        // it is null.
        Long courseId = (Long) obj;
        switch (this.variant) {
            case 0: {
                long longValue = courseId;
                // Order id is read from $order at invoke time and paired with the course id just
                // received.
                this.$onIntent.invoke(new KdsWaiterContract.Intent.OnCourseClicked(this.$order.getId(), longValue));
                return Unit.INSTANCE;
            }
            // Any variant other than 0 sends OnSendCourse.
            default: {
                long longValue = courseId;
                this.$onIntent.invoke(new KdsWaiterContract.Intent.OnSendCourse(this.$order.getId(), longValue));
                return Unit.INSTANCE;
            }
        }
    }
}
