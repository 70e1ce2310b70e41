/*
 * Function2 that keeps the course, title, modifier, four spacing floats, a colour long and both
 * flag ints from one AusgabestelleComponentsKt.orderSectionBlock call, and repeats that call with
 * the supplied Composer on each invoke.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.velralor.pos.kds.presentation.viewmodel.OrderCourseUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Recompose callback that re-invokes the course section block with the captured arguments.
public final class OrderCourseRenderer implements Function2 {
    public final long $backgroundColor;
    public final float $bottomSpacing;
    public final float $endSpacing;
    public final OrderCourseUiModel $course;
    public final Modifier $modifier;
    public final float $startSpacing;
    public final String $title;
    public final float $topSpacing;
    public final int $$changed;
    public final int $$default;

    /**
     * Spacing arrives as start, end, top, bottom and is passed on in that same order. The four
     * floats share one type, so reordering them here would not be caught at compile time.
     */
    public OrderCourseRenderer(OrderCourseUiModel course, String title, Modifier modifier, float startSpacing, float endSpacing, float topSpacing, float bottomSpacing, long backgroundColor, int changed, int defaults) {
        this.$course = course;
        this.$title = title;
        this.$modifier = modifier;
        this.$startSpacing = startSpacing;
        this.$endSpacing = endSpacing;
        this.$topSpacing = topSpacing;
        this.$bottomSpacing = bottomSpacing;
        this.$backgroundColor = backgroundColor;
        this.$$changed = changed;
        this.$$default = defaults;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        ((Number) changedObject).intValue();
        // Caller flags are unboxed and ignored. The stored changed value gets bit 0 set before
        // updateChangedFlags, so 8 becomes 9, and the default mask is passed unchanged.
        AusgabestelleComponentsKt.orderSectionBlock(this.$course, this.$title, this.$modifier, this.$startSpacing, this.$endSpacing, this.$topSpacing, this.$bottomSpacing, this.$backgroundColor, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1), this.$$default);
        return Unit.INSTANCE;
    }
}
