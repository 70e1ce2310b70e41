package com.velralor.pos.kds.presentation.view.updateOrderItem

import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel

// Forwards a sub-item change under the product's id; the first argument is ignored.
class SubItemQuantityHandler(
    val onSubItemQuantityChanged: (String, List<String>, Int, Boolean) -> Unit,
    val product: OrderProductUiModel,
) : (String, @ParameterName("subKey") List<String>, @ParameterName("quantity") Int, @ParameterName("removed") Boolean) -> Unit {
    /**
     * The parameter names match the labels on the implemented function type.
     */
    override fun invoke(
        ignored: String,
        subKey: List<String>,
        quantity: Int,
        removed: Boolean,
    ) {
        // Only product.id reaches the callback, so every sub-item change lands on this row's
        // product.
        onSubItemQuantityChanged(product.id, subKey, quantity, removed)
    }
}
