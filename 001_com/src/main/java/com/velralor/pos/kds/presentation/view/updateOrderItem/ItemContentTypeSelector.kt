/*
 * Turns a per-product content-type function into the index-based form lazy lists take, by looking
 * up each index in items.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel

class ItemContentTypeSelector(
    private val contentType: (OrderProductUiModel) -> Any,
    private val items: List<OrderProductUiModel>,
) : (kotlin.Int) -> Any {
    override fun invoke(`it`: Int): Any {
        return contentType(items[`it`])
    }
}
