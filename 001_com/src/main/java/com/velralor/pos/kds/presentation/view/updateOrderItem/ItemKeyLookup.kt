/*
 * Turns a per-item key selector into an index lookup by applying it to items[index].
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import com.velralor.pos.kds.presentation.view.incompleteProduct.LazyItemLambdas

class ItemKeyLookup<T>(private val selector: LazyItemLambdas<T>, private val items: List<T>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = selector(items[index])
}
