/*
 * Maps a lazy-layout index to the content type of the order at that index in the captured list. An
 * index outside the list throws from get.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel

class ItemContentTypeLambda(private val contentType: (OrderUiModel) -> Any?, private val items: List<OrderUiModel>) :
        (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.contentType.invoke(
            this.items.get(
                index
            )
        )
    }

}
