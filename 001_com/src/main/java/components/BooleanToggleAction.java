/*
 * Function0 callback that, when invoked, flips a captured boolean and hands the result to a
 * captured one-argument callback, then returns Unit. The instance keeps no state between calls, so
 * every invoke sends the same value: built with true, the callback always receives false.
 */
package components;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Passes the negated value to the change callback; both variants behave the same.
public final class BooleanToggleAction implements Function0 {
    public final int classId;
    public final Function1 $onChanged;
    public final boolean $value;

    public BooleanToggleAction(int classId, boolean value, Function1 onChanged) {
        this.classId = classId;
        this.$onChanged = onChanged;
        this.$value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                this.$onChanged.invoke(Boolean.valueOf(!this.$value));
                return Unit.INSTANCE;
            default:
                this.$onChanged.invoke(Boolean.valueOf(!this.$value));
                return Unit.INSTANCE;
        }
    }
}
