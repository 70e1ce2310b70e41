/*
 * Singleton preview body that builds a course with two sample products and draws it through
 * AusgabestelleComponentsKt.orderSectionBlock inside 10 dp of padding. It uses the same skip check
 * and trace bracketing as the other preview singletons.
 */
package components;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;

import com.velralor.pos.kds.presentation.viewmodel.OrderCourseUiModel;
import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

// Preview content showing a course section with two sample products.
public final class CourseSectionPreview implements Function2 {
    public static final CourseSectionPreview INSTANCE = new CourseSectionPreview();

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        int changed = ((Number) changedObject).intValue();
        // Draws unless the low two bits equal 2 and the composer is skipping.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1213599939, changed, -1, "com.velralor.pos.kds.component.ComposableSingletons$AusgabestelleComponentsKt.lambda$-1213599939.<anonymous> (AusgabestelleComponents.kt:522)");
        }
        // Nothing here is remembered, so the list is rebuilt on every composition that is not
        // skipped. The two products differ in quantity (2 and 1), name, the sixth argument (false,
        // then true) and the trailing int.
        List products = CollectionsKt.listOf(new OrderProductUiModel[]{new OrderProductUiModel("preview-section-spring-rolls", 2, "Spring Rolls", null, false, false, 0, false, false, null, null, 1784, null), new OrderProductUiModel("preview-section-garlic-bread", 1, "Garlic Bread", null, false, true, 0, false, false, null, null, 1752, null)});
        // Passes a null title and zero for each spacing float and for the colour long, so only the
        // course, the padded modifier and the trailing flags carry values.
        AusgabestelleComponentsKt.orderSectionBlock(new OrderCourseUiModel("Appetizers", 2131231300, products, false), null, PaddingKt.padding_3ABfNKs(Modifier.Companion, Dp.constructor_impl(10)), 0.0f, 0.0f, 0.0f, 0.0f, 0L, composer, 384, 250);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
