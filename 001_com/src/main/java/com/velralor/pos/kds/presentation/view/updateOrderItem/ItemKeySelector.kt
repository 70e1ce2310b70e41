package com.velralor.pos.kds.presentation.view.updateOrderItem

import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel

/**
 * Turns a per-product key function into an index-based one; an index outside items throws
 * IndexOutOfBoundsException.
 */
class ItemKeySelector(
    private val selector: (OrderProductUiModel) -> Any,
    private val items: List<OrderProductUiModel>,
) : (kotlin.Int) -> Any {
    override fun invoke(index: Int): Any {
        return selector(items[index])
    }
}
