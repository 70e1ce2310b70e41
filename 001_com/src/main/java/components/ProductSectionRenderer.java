/*
 * Function2 that holds a product list, a section title, four padding floats and a flags int from
 * one AusgabestelleComponentsKt.sectionItemsContent call, and replays it with the Composer passed
 * to invoke. It captures no default mask, matching that call's single trailing flags argument.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Recompose callback that re-invokes the section item list with the captured arguments.
public final class ProductSectionRenderer implements Function2 {
    public final float $paddingBottom;
    public final float $paddingEnd;
    public final float $paddingStart;
    public final float $paddingTop;
    public final List $products;
    public final String $sectionTitle;
    public final int $$changed;

    /**
     * Padding comes in as start, top, end, bottom, an order that differs from
     * OrderCourseRenderer's start, end, top, bottom. Keep each call site aligned with its own
     * signature.
     */
    public ProductSectionRenderer(List products, String sectionTitle, float paddingStart, float paddingTop, float paddingEnd, float paddingBottom, int changed) {
        this.$products = products;
        this.$sectionTitle = sectionTitle;
        this.$paddingStart = paddingStart;
        this.$paddingTop = paddingTop;
        this.$paddingEnd = paddingEnd;
        this.$paddingBottom = paddingBottom;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        ((Number) changedObject).intValue();
        // Ignores the caller's flags. The stored value gets its low bit set before
        // updateChangedFlags, so 2 becomes 3.
        AusgabestelleComponentsKt.sectionItemsContent(this.$products, this.$sectionTitle, this.$paddingStart, this.$paddingTop, this.$paddingEnd, this.$paddingBottom, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
