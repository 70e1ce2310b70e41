/*
 * Renders one row of the non-variant product list. It works out whether scope and index changed
 * and skips the row when Compose allows. Otherwise it draws items[index] through
 * nonActualProductRow inside a replace group.
 */
package com.velralor.pos.kds.presentation.view.incompleteProduct

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.Dp
import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel

class ProductItemContent(val items: List<PrepProductSummaryUiModel>, val itemVerticalPadding: Dp) : Function4<LazyItemScope, Int, Composer, Int, Unit> {


    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        // When bits 0x6 are clear, the caller gave no state for scope, so the composer is asked;
        // for example, an unchanged scope gives dirty 0x2.
        if ((changed and 0x6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 0x4 else 0x2)
        }
        // The same check for index uses bits 0x30, setting 0x20 when the index changed and 0x10
        // when it did not.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Skip when neither the scope nor the index changed.
        if ((dirty and 0x93) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            val entry: PrepProductSummaryUiModel = items[index]
            composer.startReplaceGroup(1728246674)
            // Passing 0 as changed leaves nonActualProductRow to compare entry and padding itself.
            nonActualProductRow(entry, itemVerticalPadding, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }


}
