/*
 * Click handler for a course row: on invoke it reads the course id from $course and passes it to
 * $onEvent.
 */
package com.velralor.pos.kds.presentation.view.waiterControls;

import com.velralor.pos.kds.presentation.viewmodel.WaiterCourseUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class WaiterCourseIdClickLambda implements Function0 {
    /**
     * Picks the switch branch in invoke; each branch reads the course id and hands it to $onEvent.
     */
    public final int variant;
    public final Function1 $onEvent;
    public final WaiterCourseUiModel $course;

    public WaiterCourseIdClickLambda(Function1 onEvent, WaiterCourseUiModel waiterCourseUiModel, int variant) {
        this.variant = variant;
        this.$onEvent = onEvent;
        this.$course = waiterCourseUiModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0: {
                // getId yields a boxed Long, which matches the Long cast done in
                // WaiterCourseActionLambda.invoke when that lambda is the handler.
                Long id = this.$course.getId();
                this.$onEvent.invoke(id);
                return Unit.INSTANCE;
            }
            default: {
                Long id = this.$course.getId();
                this.$onEvent.invoke(id);
                return Unit.INSTANCE;
            }
        }
    }
}
