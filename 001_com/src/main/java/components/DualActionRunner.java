/*
 * Function0 that chains two captured callbacks and returns Unit. The second runs only after the
 * first returns; if the first throws, nothing catches the exception, so the second never runs.
 */
package components;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Runs two actions in order; both variants behave the same.
public final class DualActionRunner implements Function0 {
    public final int classId;
    public final Function0 $first;
    public final Function0 $second;

    public DualActionRunner(Function0 first, Function0 second, int classId) {
        this.classId = classId;
        this.$first = first;
        this.$second = second;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                this.$first.invoke();
                this.$second.invoke();
                return Unit.INSTANCE;
            default:
                this.$first.invoke();
                this.$second.invoke();
                return Unit.INSTANCE;
        }
    }
}
