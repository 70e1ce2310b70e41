/*
 * Renders one row of the variant product list. It records whether scope and index changed and
 * skips the row when Compose allows. Otherwise it draws items[index] through actualProductRow and
 * hands it onVariantClicked, so the row can call back with the item, an order product and a
 * string.
 */
package com.velralor.pos.kds.presentation.view.incompleteProduct

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.Dp
import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel

class VariantProductItemContent(
    val items: List<PrepProductSummaryUiModel>,
    val itemVerticalPadding: Dp,
    val onVariantClicked: (PrepProductSummaryUiModel, id.neo.shared.order.data.model.OrderProductModel, String) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {

        var dirty = changed
        // When the caller's changed bits for scope (0x6) are empty, the composer compares scope
        // and sets 0x4 if it changed or 0x2 if it did not.
        if ((changed and 0x6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 0x4 else 0x2)
        }
        // Index uses the next bit field: 0x20 for changed and 0x10 for unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Skip when neither the scope nor the index changed.
        if ((dirty and 0x93) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            // items[index] throws if index is outside items; VariantProductListContent keeps the
            // row count equal to items.size.
            val entry = items[index]
            composer.startReplaceGroup(1901834632)
            actualProductRow(
                entry = entry,
                itemVerticalPadding = itemVerticalPadding,
                onVariantClicked = onVariantClicked,
                composer = composer,
                changed = 0,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

}
