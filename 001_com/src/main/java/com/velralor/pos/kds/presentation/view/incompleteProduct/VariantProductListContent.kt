/*
 * Builds the variant product list. It registers items.size rows with a LazyListScope and keys each
 * row by its item's key. Each row is tagged "actual_product" through LazyItemLambdas(0) and drawn
 * by VariantProductItemContent with the given padding and click handler.
 */
package com.velralor.pos.kds.presentation.view.incompleteProduct

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.Dp
import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel

class VariantProductListContent(
    val items: List<PrepProductSummaryUiModel>,
    val itemVerticalPadding: Dp,
    val onVariantClicked: (PrepProductSummaryUiModel, id.neo.shared.order.data.model.OrderProductModel, String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val items = this.items
        val itemVerticalPadding = this.itemVerticalPadding
        val onVariantClicked = this.onVariantClicked
        scope.items(
            count = items.size,
            key = VariantItemKeyLambda({ item -> item.key }, items),
            contentType = VariantItemContentTypeLambda(LazyItemLambdas(0), items),
            itemContent = composableLambdaInstance(
                key = -632812321,
                tracked = true,
                block = VariantProductItemContent(items, itemVerticalPadding, onVariantClicked),
            ),
        )
    }
}
