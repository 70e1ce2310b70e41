/*
 * Maps a list index to the key LazyItemLambdas returns for the order there; an index outside the
 * list throws.
 */
package com.velralor.pos.kds.presentation.view.waiterControls

import com.velralor.pos.kds.presentation.view.incompleteProduct.LazyItemLambdas
import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderUiModel

internal class ItemKeyLambda(
    private val key: LazyItemLambdas,
    private val items: List<WaiterOrderUiModel>,
) : (Int) -> Any {
    override fun invoke(itemIndex: Int): Any = key(items[itemIndex])
}
