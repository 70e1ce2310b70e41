/*
 * Builds the non-variant product list. It registers items.size rows with a LazyListScope, keys
 * each row by its item's key, gives all rows the "non_actual_product" content type, and draws them
 * with ProductItemContent.
 */
package com.velralor.pos.kds.presentation.view.incompleteProduct

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.Dp
import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel

class ProductListContent(
    val items: List<PrepProductSummaryUiModel>,
    val itemVerticalPadding: Dp,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val items = this.items
        val itemVerticalPadding = this.itemVerticalPadding
        scope.items(
            count = items.size,
            key = ItemKeyLambda(LazyItemLambdas(1), items),
            contentType = ItemContentTypeLambda(LazyItemLambdas(2), items),
            itemContent = composableLambdaInstance(
                key = -632812321,
                tracked = true,
                block = ProductItemContent(items, itemVerticalPadding),
            ),
        )
    }

}
