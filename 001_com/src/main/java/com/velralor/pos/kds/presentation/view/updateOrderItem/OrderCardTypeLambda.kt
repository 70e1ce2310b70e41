package com.velralor.pos.kds.presentation.view.updateOrderItem

import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel

/**
 * Gives every card the same content type, yet an index outside items still throws.
 */
class OrderCardTypeLambda(private val items: List<OrderUiModel>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        // Every order card shares one content type; the item is still looked up by index.
        items[index]
        return "order_card"
    }
}
