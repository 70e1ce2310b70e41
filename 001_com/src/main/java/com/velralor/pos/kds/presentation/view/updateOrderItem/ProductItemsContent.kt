/*
 * Draws the product row at a lazy-list index with updateItemRowOne, after wrapping both quantity
 * callbacks in handlers tied to that row's product.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel
import components.DialogLambda

class ProductItemsContent(
    private val items: List<OrderProductUiModel>,
    private val onItemQuantityChanged: (String, Int, Boolean) -> Unit,
    private val onSubItemQuantityChanged: (String, List<String>, Int, Boolean) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val model = items.get(index)
        // Keyed on the callback and the model, remember keeps the same handler across
        // recompositions until either changes, so the row gets a stable object.
        val onQuantityChanged = remember(onItemQuantityChanged, model) {
            DialogLambda(onItemQuantityChanged, model, 2)
        }
        // Sub-item changes from this row are forwarded under model.id.
        val onSubQuantityChanged = remember(onSubItemQuantityChanged, model) {
            SubItemQuantityHandler(onSubItemQuantityChanged, model)
        }
        updateItemRowOne(
                model,
            onQuantityChanged,
            onSubQuantityChanged,
        )
    }
}
