/*
 * Maps a lazy-layout index to the key of the order at that index. Lazy layouts need these keys to
 * be stable and unique.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel

class ItemKeyLambda(private val key: (OrderUiModel) -> Any, private val items: List<OrderUiModel>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        return this.key.invoke(
            this.items.get(
                index
            )
        )
    }

}
